/*
 * Signals a locked account after too many failed log-ins, and is declared by
 * verifyAgainstPasswordPolicy, changePassword and passwordAuthentication. The no-argument form and
 * the cause-only form both use the fixed lockout text, and the cause-only form appends the cause's
 * message after a colon.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class AccountLockoutException
  extends TCXSecurityException
{
  static final String ACCOUNT_LOCKOUT_MESSAGE = "The account is locked out due to too many failed log-in attempts.";
  
  public AccountLockoutException()
  {
    super(ACCOUNT_LOCKOUT_MESSAGE);
  }
  
  public AccountLockoutException(String msg)
  {
    super(msg);
  }
  
  public AccountLockoutException(Exception cause)
  {
    super(ACCOUNT_LOCKOUT_MESSAGE, cause);
  }
  
  public AccountLockoutException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}

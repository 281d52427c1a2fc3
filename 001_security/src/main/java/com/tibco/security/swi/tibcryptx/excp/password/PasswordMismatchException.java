/*
 * Signals that a supplied password does not match the stored one, and is declared by
 * changePassword and passwordAuthentication. The no-argument and cause-only forms use the fixed
 * mismatch text.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class PasswordMismatchException
  extends TCXSecurityException
{
  static final String MISMATCH_MESSAGE = "Password mismatch.";
  
  public PasswordMismatchException()
  {
    super(MISMATCH_MESSAGE);
  }
  
  public PasswordMismatchException(String msg)
  {
    super(msg);
  }
  
  public PasswordMismatchException(Exception cause)
  {
    super(MISMATCH_MESSAGE, cause);
  }
  
  public PasswordMismatchException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}

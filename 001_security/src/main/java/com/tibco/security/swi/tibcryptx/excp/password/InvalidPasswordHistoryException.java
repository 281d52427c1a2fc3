/*
 * Signals an error while processing a password history, and is declared by daysToChangePassword,
 * verifyAgainstPasswordPolicy, changePassword and passwordAuthentication. The no-argument and
 * cause-only constructors use the fixed internal-error text, and the cause-only one appends the
 * cause's message after a colon.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class InvalidPasswordHistoryException
  extends TCXSecurityException
{
  static final String INTERNAL_ERROR_MESSAGE = "Internal Errors in processing of the password History object.";
  
  public InvalidPasswordHistoryException()
  {
    super(INTERNAL_ERROR_MESSAGE);
  }
  
  public InvalidPasswordHistoryException(String msg)
  {
    super(msg);
  }
  
  public InvalidPasswordHistoryException(Exception cause)
  {
    super(INTERNAL_ERROR_MESSAGE, cause);
  }
  
  public InvalidPasswordHistoryException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}

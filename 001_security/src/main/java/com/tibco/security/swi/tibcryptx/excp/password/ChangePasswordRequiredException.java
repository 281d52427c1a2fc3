/*
 * Signals that the password must be changed. Only passwordAuthentication declares it. The
 * no-argument constructor uses a fixed message, and the other takes the caller's text with no
 * cause.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class ChangePasswordRequiredException
  extends TCXSecurityException
{
  static final String PASSWORD_CHANGE_REQUIRED_MESSAGE = "The password has to be changed.";
  
  public ChangePasswordRequiredException()
  {
    super(PASSWORD_CHANGE_REQUIRED_MESSAGE);
  }
  
  public ChangePasswordRequiredException(String msg)
  {
    super(msg);
  }
}

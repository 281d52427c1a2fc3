/*
 * Signals an expired password, and is declared by daysToChangePassword and passwordAuthentication.
 * The no-argument form uses a fixed message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class PasswordExpiredException
  extends TCXSecurityException
{
  static final String EXPIRED_MESSAGE = "The password already expired.";
  
  public PasswordExpiredException()
  {
    super(EXPIRED_MESSAGE);
  }
  
  public PasswordExpiredException(String msg)
  {
    super(msg);
  }
}

/*
 * Signals an attempt to reuse a past password, and is declared by verifyAgainstPasswordPolicy,
 * changePassword and resetPassword.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class ReusePasswordException
  extends TCXSecurityException
{
  static final String REUSE_MESSAGE = "Trying to reuse a past password.";
  
  public ReusePasswordException()
  {
    super(REUSE_MESSAGE);
  }
  
  public ReusePasswordException(String msg)
  {
    super(msg);
  }
}

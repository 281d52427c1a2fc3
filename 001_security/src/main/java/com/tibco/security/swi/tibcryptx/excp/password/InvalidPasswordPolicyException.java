/*
 * Signals an error in reading or setting a password policy, and is declared by most PasswordPolicy
 * accessors and by every enforcement method that takes a policy. The default text speaks of XML
 * processing errors, and the cause-only form appends the cause's message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class InvalidPasswordPolicyException
  extends TCXSecurityException
{
  static final String XML_ERROR_MESSAGE = "XML Errors in processing of the password policy object.";
  
  public InvalidPasswordPolicyException()
  {
    super(XML_ERROR_MESSAGE);
  }
  
  public InvalidPasswordPolicyException(String msg)
  {
    super(msg);
  }
  
  public InvalidPasswordPolicyException(Exception cause)
  {
    super(XML_ERROR_MESSAGE, cause);
  }
  
  public InvalidPasswordPolicyException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}

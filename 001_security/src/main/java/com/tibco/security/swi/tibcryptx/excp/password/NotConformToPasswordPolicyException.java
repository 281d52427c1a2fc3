/*
 * Signals that a password broke a policy rule, with the failing PasswordPolicy.errors code
 * embedded in the message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;

public class NotConformToPasswordPolicyException
  extends TCXSecurityException
{
  static final String NOT_CONFORM_MESSAGE = "The Password does not conform to the password policy.";
  
  public NotConformToPasswordPolicyException(PasswordPolicy.errors e)
  {
    // The code prints through its own toString, so PASSWORD_TOO_SHORT yields "... Error code =
    // 101: PASSWORD_TOO_SHORT", and the second form appends the info text after a space.
    super(NOT_CONFORM_MESSAGE + " Error code = " + e);
  }
  
  public NotConformToPasswordPolicyException(PasswordPolicy.errors e, String info)
  {
    super(NOT_CONFORM_MESSAGE + " Error code = " + e + " " + info);
  }
}

/*
 * Signals a password change attempted before the minimum aging period has passed, with the
 * PasswordPolicy.errors code in the message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;

public class NotMeetPasswordAgingException
  extends TCXSecurityException
{
  static final String TOO_SOON_MESSAGE = "Too soon to change password. It does not meet minimum password aging requirement.";
  
  public NotMeetPasswordAgingException(PasswordPolicy.errors e)
  {
    // For example, TOO_SOON_TO_CHANGE_PASSWORD_ERROR gives "... Error code = 122:
    // TOO_SOON_TO_CHANGE_PASSWORD_ERROR".
    super(TOO_SOON_MESSAGE + " Error code = " + e);
  }
  
  public NotMeetPasswordAgingException(PasswordPolicy.errors e, String info)
  {
    super(TOO_SOON_MESSAGE + " Error code = " + e + " " + info);
  }
}

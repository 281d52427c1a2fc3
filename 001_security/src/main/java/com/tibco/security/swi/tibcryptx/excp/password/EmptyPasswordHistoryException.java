/*
 * Signals that the password history holds no record, and is declared by the getters that return
 * the current password value. The no-argument form uses a fixed message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class EmptyPasswordHistoryException
  extends TCXSecurityException
{
  static final String NO_PASSWORD_RECORD_MESSAGE = "No password record found in the password history";
  
  public EmptyPasswordHistoryException()
  {
    super(NO_PASSWORD_RECORD_MESSAGE);
  }
  
  public EmptyPasswordHistoryException(String msg)
  {
    super(msg);
  }
}

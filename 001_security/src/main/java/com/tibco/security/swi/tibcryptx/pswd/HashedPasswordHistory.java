/*
 * A password history that can return the current password as hash bytes, raising
 * EmptyPasswordHistoryException when it holds none.
 */
package com.tibco.security.swi.tibcryptx.pswd;

import com.tibco.security.swi.tibcryptx.excp.password.EmptyPasswordHistoryException;

public interface HashedPasswordHistory
  extends PasswordHistory
{
   byte[] getHashedPasswordValue()
    throws EmptyPasswordHistoryException;
}

/*
 * Per-account password state: a list of past passwords, a reset flag and a failed-log-in counter.
 * getPasswordValue returns the current password and declares EmptyPasswordHistoryException when
 * the history has none. The counter changes only through resetFailureCount and
 * increaseFailureCount, with no setter.
 */
package com.tibco.security.swi.tibcryptx.pswd;

import com.tibco.security.swi.tibcryptx.excp.password.EmptyPasswordHistoryException;

import java.util.List;

public abstract interface PasswordHistory
{
  public abstract List<Password> getHistory();
  
  public abstract void setHistory(List<Password> history);
  
  public abstract int getPasswordHistoryLength();
  
  public abstract String getPasswordValue()
    throws EmptyPasswordHistoryException;
  
  public abstract void setPasswordReset(boolean passwordReset);
  
  public abstract boolean isPasswordReset();
  
  public abstract int getFailureCount();
  
  public abstract void resetFailureCount();
  
  public abstract void increaseFailureCount();
}

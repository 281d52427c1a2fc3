/*
 * Policy settings for hashed storage: the hash algorithm name, the iteration count, and whether
 * passwords are limited to ASCII characters.
 */
package com.tibco.security.swi.tibcryptx.pswd;

public interface HashedPasswordPolicy
  extends PasswordPolicy
{
  public abstract int getIterationCount();
  
  public abstract void setIterationCount(int iterationCount);
  
  public abstract String getHashAlgorithm();
  
  public abstract void setHashAlgorithm(String hashAlgorithm);
  
  public abstract boolean isOnlyASCII();
  
  public abstract void setOnlyASCII(boolean onlyASCII);
}

/*
 * Adds a previous hash algorithm and iteration count, for migrating from them, to the current
 * hashed-policy settings.
 */
package com.tibco.security.swi.tibcryptx.pswd;

public abstract interface HashedPasswordPolicy2
  extends HashedPasswordPolicy
{
  public abstract String getMigratingFromHashAlgorithm();
  
  public abstract void setMigratingFromHashAlgorithm(String hashAlgorithm);
  
  public abstract int getMigratingFromIterationCount();
  
  public abstract void setMigratingFromIterationCount(int iterationCount);
}

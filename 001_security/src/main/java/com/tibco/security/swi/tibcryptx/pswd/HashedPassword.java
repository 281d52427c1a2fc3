/*
 * A password entry that also carries salt and hashed-value bytes beside the creation date and
 * value inherited from Password.
 */
package com.tibco.security.swi.tibcryptx.pswd;

public abstract interface HashedPassword
  extends Password
{
  public abstract byte[] getSalt();
  
  public abstract void setSalt(byte[] salt);
  
  public abstract byte[] getHashedValue();
  
  public abstract void setHashedValue(byte[] hashedValue);
}

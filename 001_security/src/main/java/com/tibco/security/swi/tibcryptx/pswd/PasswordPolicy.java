/*
 * Settings a password is checked against: length bounds, a lockout count, minimum and maximum
 * aging days, history depth, character rules and a policy name. It also switches between hash and
 * encrypt storage modes and can write itself to a stream. The nested errors enum supplies the
 * numbered codes that NotConformToPasswordPolicyException and NotMeetPasswordAgingException embed
 * in their messages.
 */
package com.tibco.security.swi.tibcryptx.pswd;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface PasswordPolicy
{
  /**
   * Numeric getters and setters all declare InvalidPasswordPolicyException, so an implementation
   * may refuse to read or store a value instead of returning a default.
   */
  public abstract int getMinPasswordLength()
    throws InvalidPasswordPolicyException;
  
  public abstract void setMinPasswordLength(int minPasswordLength)
    throws InvalidPasswordPolicyException;
  
  public abstract int getMaxPasswordLength()
    throws InvalidPasswordPolicyException;
  
  public abstract void setMaxPasswordLength(int maxPasswordLength)
    throws InvalidPasswordPolicyException;
  
  public abstract int getAccountLockout()
    throws InvalidPasswordPolicyException;
  
  public abstract void setAccountLockout(int accountLockout)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean isForceInitialPasswordChange()
    throws InvalidPasswordPolicyException;
  
  public abstract void setForceInitialPasswordChange(boolean forceInitialPasswordChange)
    throws InvalidPasswordPolicyException;
  
  public abstract int getMinAgingDays()
    throws InvalidPasswordPolicyException;
  
  public abstract void setMinAgingDays(int minAgingDays)
    throws InvalidPasswordPolicyException;
  
  public abstract int getMaxAgingDays()
    throws InvalidPasswordPolicyException;
  
  public abstract void setMaxAgingDays(int maxAgingDays)
    throws InvalidPasswordPolicyException;
  
  public abstract int getHistoryCount()
    throws InvalidPasswordPolicyException;
  
  public abstract void setHistoryCount(int historyCount)
    throws InvalidPasswordPolicyException;
  
  /**
   * Unlike the numeric getters, the boolean character-rule getters and getMinimumRequirement
   * declare no checked exception, though all their setters do.
   */
  public abstract boolean getNoSpace();
  
  public abstract void setNoSpace(boolean noSpace)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getContainUserId();
  
  public abstract void setContainUserId(boolean containUserId)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getContainCurrentPassword();
  
  public abstract void setContainCurrentPassword(boolean containCurrentPassword)
    throws InvalidPasswordPolicyException;
  
  public abstract int getMinimumRequirement();
  
  public abstract void setMinimumRequirement(int minimumRequirement)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getHasUppercase();
  
  public abstract void setHasUppercase(boolean hasUppercase)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getHasLowercase();
  
  public abstract void setHasLowercase(boolean hasLowercase)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getHasNumber();
  
  public abstract void setHasNumber(boolean hasNumber)
    throws InvalidPasswordPolicyException;
  
  public abstract boolean getHasSpecialCharacters();
  
  public abstract void setHasSpecialCharacters(boolean hasSpecialCharacters)
    throws InvalidPasswordPolicyException;
  
  /**
   * The two mode setters take no argument, and isHashPasswordMode reads back which one was applied
   * last.
   */
  public abstract void setToHashPasswordMode()
    throws InvalidPasswordPolicyException;
  
  public abstract void setToEncryptPasswordMode()
    throws InvalidPasswordPolicyException;
  
  public abstract boolean isHashPasswordMode()
    throws InvalidPasswordPolicyException;
  
  public abstract String getPolicyName()
    throws InvalidPasswordPolicyException;
  
  public abstract void setPolicyName(String policyName)
    throws InvalidPasswordPolicyException;
  
  /**
   * Declares only IOException, so a failed write surfaces as an I/O error rather than as a policy
   * exception.
   */
  public abstract void savePasswordPolicy(OutputStream out)
    throws IOException;
  
  /**
   * String names for the four character classes that the hasUppercase, hasLowercase, hasNumber and
   * hasSpecialCharacters flags cover.
   */
  public static final String NUMBERS = "Numbers";
  public static final String SPECIAL_CHAR = "SpecialCharacters";
  public static final String UPPER_CASE = "UpperCase";
  public static final String LOWER_CASE = "LowerCase";
  
  /**
   * The numbers are not contiguous (101, 102, 109 to 112, 114, 121, 122), and each constant
   * carries its own fixed number.
   */
  public static enum errors
  {
    PASSWORD_TOO_SHORT(101),
    
    PASSWORD_LENGTH_ERROR(102),
    
    PASSWORD_HAS_NON_ASCII_CHARACTERS(109),
    
    PASSWORD_HAS_SPACE(110),
    
    PASSWORD_CONTAIN_CURRENT_PASSWORD(111),
    
    PASSWORD_CONTAIN_USER_ID(112),
    
    PASSWORD_COMPLEXITY_ERROR(114),
    
    MISSING_PASSWORD_DATE_ERROR(121),
    
    TOO_SOON_TO_CHANGE_PASSWORD_ERROR(122);
    
    /**
     * No getter exists, so this number is visible only through toString.
     */
    private final int id;
    
    private errors(int id)
    {
      this.id = id;
    }
    
    /**
     * Puts the number before the constant name, so PASSWORD_HAS_SPACE prints as "110:
     * PASSWORD_HAS_SPACE". The exception messages depend on this form.
     */
    public String toString()
    {
      return this.id + ": " + super.toString();
    }
  }
}

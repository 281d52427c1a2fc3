package com.tibco.security.tibcryptx.password;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Hasher;
import com.tibco.security.ObfuscationEngine;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.swi.tibcryptx.excp.password.AccountLockoutException;
import com.tibco.security.swi.tibcryptx.excp.password.ChangePasswordRequiredException;
import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordHistoryException;
import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotConformToPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotMeetPasswordAgingException;
import com.tibco.security.swi.tibcryptx.excp.password.PasswordExpiredException;
import com.tibco.security.swi.tibcryptx.excp.password.PasswordMismatchException;
import com.tibco.security.swi.tibcryptx.excp.password.ReusePasswordException;
import com.tibco.security.swi.tibcryptx.pswd.HashedPassword;
import com.tibco.security.swi.tibcryptx.pswd.HashedPasswordHistory;
import com.tibco.security.swi.tibcryptx.pswd.HashedPasswordPolicy;
import com.tibco.security.swi.tibcryptx.pswd.HashedPasswordPolicy2;
import com.tibco.security.swi.tibcryptx.pswd.Password;
import com.tibco.security.swi.tibcryptx.pswd.PasswordHistory;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;
import com.tibco.security.tibcryptx.util.PasswordPolicyHelperUtil;
import com.tibco.security.util.TibcryptUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class PasswordEnforcementMgr {
	
	protected static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	static final boolean ENABLED = false;
	
	protected abstract Password buildNewPassword(String obfuscated);
	
	/** This version returns a HashedPassword.
	 *  It is valid to call this method on a PasswordEnforcementMgr that
	 *  doesn't produce HashedPasswords, but doing so will always throw
	 *  UnsupportedOperationException.
	 */
	protected HashedPassword buildNewHashedPassword(byte[] hashedValue, byte[] salt) {
		throw new UnsupportedOperationException();
	}
	
	public int daysToChangePassword(PasswordPolicy passPolicy, PasswordHistory history)
	         throws InvalidPasswordHistoryException, PasswordExpiredException, InvalidPasswordPolicyException {
	    if (passPolicy == null) {
	         throw new IllegalArgumentException("null password policy found");
	    }
	    
	    int maxAgingDays = 0;
	    try {
		maxAgingDays = passPolicy.getMaxAgingDays();
	     }
		catch(Exception e) {
			throw new InvalidPasswordPolicyException(e);
		}

	    if (maxAgingDays == Integer.MAX_VALUE) {
			//password never expires.
			return maxAgingDays;
	    }

	    if (history.getPasswordHistoryLength() == 0) {
			// no password yet, so nothing can expire
	        return Integer.MAX_VALUE;
	    }

	    Password currPassword = history.getHistory().get(0);
	     if (currPassword == null) {
	         throw new InvalidPasswordHistoryException("null Password in history.");
	     }
	    Date pwCreationDate = currPassword.getCreationDate();
	    if (pwCreationDate == null) {
	         throw new InvalidPasswordHistoryException("Password history does not have date.");
	     }
	    Date now = new Date();
	    long timesince = now.getTime() - pwCreationDate.getTime();
	    if (timesince > maxAgingDays * MILLIS_PER_DAY) { //current password  aged out
	        throw new PasswordExpiredException();
	    }
	     return (int) ((maxAgingDays * MILLIS_PER_DAY - timesince)/MILLIS_PER_DAY);
	}

	/**
	 * 1. Checks the length and complexity of the given password does that they conform to password policy
	 * 2. Checks for the reuse of password, if password history is kept
	 * 3. Checks for the password aging that the minimum aging days is met
	 * 
	 * @see com.tibco.security.tibcryptx.password.PasswordEnforcementMgr#changePassword(String, char[], char[], PasswordPolicy, PasswordHistory) 
	 */
	public void verifyAgainstPasswordPolicy(String userName, char[] newPassword, char[] oldPassword, PasswordPolicy passPolicy, PasswordHistory history)
			                                                                         throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, 
			                                                                                ReusePasswordException, NotMeetPasswordAgingException, 
			                                                                                InvalidPasswordHistoryException, AccountLockoutException, AXSecurityException 
    {
		try {
	        if (passPolicy == null) {
		        throw new IllegalArgumentException("null password policy found");
		    }
	
		    if (isAccountLockout(passPolicy, history)) {
		        throw new AccountLockoutException();
		    }
	
	       PasswordPolicyHelperUtil.checkPasswordLengthAndComplexity(userName, newPassword, oldPassword, passPolicy);
	
		    // the forced change after a reset may be made at once; every other change waits the minimum age
	       if (!(passPolicy.isForceInitialPasswordChange() && history.isPasswordReset())) {
			   checkMinimumPasswordAging(passPolicy, history);
		   }
		    // We are passing all other checks, now check for reuse of password
		    int historyCount = passPolicy.getHistoryCount();
		    if (historyCount != 0) {
		    	if (Arrays.equals(newPassword, oldPassword)) {
		    	   throw new ReusePasswordException();
		    	}
			 	checkPasswordReuse(newPassword, historyCount, history, 1, passPolicy);
		    }
	    } finally {
	        TibcryptUtil.wipe(newPassword);
	        TibcryptUtil.wipe(oldPassword);
	    }
	}
		
	/**
	* Changes the password, subject to the required password policy enforcement on
	* password length and complexity and password aging, and the required password 
	* history enforcement on password reuse.
    *
	* <p></p>
	* <p>
	* When password policy enforcement and password history enforcement pass, 
	* the password history will be updated with the new changed password, 
	* and the failed password authentication count will be reset.
	* </p>
	*
	* @param userName the user name
	* @param newPassword the new password
	* @param oldPassword the old password
	*
	* @param passPolicy the passwordPolicy
	* @param history the passwordHistory
	*
	* @throws InvalidPasswordPolicyException - if password policy is invalid.
	* @throws NotConformToPasswordPolicyException - if password does not conform to the password policy.
	* @throws ReusePasswordException - if password is reused.
	* @throws NotMeetPasswordAgingException - if password aging does not meet requirement.
	* @throws InvalidPasswordHistoryException - if password history is invalid.
	* @throws PasswordMismatchException if old password does not match the current one
	* @throws AccountLockoutException - if password is locked out 
	*/
	public void changePassword(String userName, char[] newPassword, char[] oldPassword, PasswordPolicy passPolicy, PasswordHistory history) 
                                          throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, 
                                                 ReusePasswordException, NotMeetPasswordAgingException, InvalidPasswordHistoryException, 
                                                 PasswordMismatchException, AccountLockoutException, AXSecurityException 
    {
		try {
			if (passPolicy == null) {
		       throw new IllegalArgumentException("null password policy found");
		    }
	
		    //check if old password is correct
		    try {
		    	passwordAuthentication(oldPassword.clone(), passPolicy, history);
		    } catch (IllegalStateException e) {
		   	    //  passwordAuthentication throws ISE when there is no password history
		    } catch (PasswordExpiredException e) {
		        // an expired password may still be changed, so ignore it here.
		    } catch (ChangePasswordRequiredException e) {
		       // a required change is exactly what is being done here
		    }
	
		    //this shifts the failureCount to zero and if at the end
		    //verification is successful no need to change failureCount
		    //if at the end verification fails then need to change failureCount
		    history.resetFailureCount();
	
		    verifyAgainstPasswordPolicy(userName, newPassword.clone(), oldPassword, passPolicy, history);
	
		    addPasswordToHistoryAfterChecking(newPassword, passPolicy, history);  
	
		    //if password is changed lets set it to false
	    history.setPasswordReset(false);      
		} finally {
				TibcryptUtil.wipe(newPassword);
				TibcryptUtil.wipe(oldPassword);
		}
	}
		
    /**
    * Check if the given password matches the existing password from the password history.
    *
    * <p>
    * This method also checks for password expiration. In the case when 
    * <code>forceInitialPasswordChange</code> password policy is set, the user is 
    * forced to change his password on the first authentication.
	* </p>
    * 
    * @param password the password to check
    * @param passPolicy the passwordPolicy
    * @param history the passwordHistory
    *
    * @throws AccountLockoutException
    * @throws ChangePasswordRequiredException if the password policy indicates
    * that the initial change of password is required.
    * @throws IllegalStateException if there is no password history is found.
    * @throws PasswordExpiredException if password was not changed in MaxAgingDays 
    * @throws InvalidPasswordPolicyException if password policy is invalid
    * @throws InvalidPasswordHistoryException if there is issue with password history
    * @throws PasswordMismatchException if the password does not match the existing one
    * @throws IllegalArgumentException if the passwordPolicy is not set.
    */
    public void passwordAuthentication(char[] password, PasswordPolicy passPolicy, PasswordHistory history)
	                     throws InvalidPasswordPolicyException, PasswordExpiredException, 
	                            InvalidPasswordHistoryException, ChangePasswordRequiredException,
	                            PasswordMismatchException, AccountLockoutException, AXSecurityException 
    {
	   try {
		    if (passPolicy == null) {
		        throw new IllegalArgumentException("null password policy found");
		    }
		    if (history.getPasswordHistoryLength() == 0) {
			    throw new IllegalStateException("Should use initialPasswordAdd method first.");
		    }
	
		    if (isAccountLockout(passPolicy, history)) {
		        throw new AccountLockoutException();
		    }
	
		    if (!passwordComparison(password, history, passPolicy)) {
			    try {
				    checkPasswordReuse(password, 2, history, 1, passPolicy);
     			    history.increaseFailureCount();
			    } catch (ReusePasswordException rpex) {
			        // matching the previous password does not count as a failure
			        throw new PasswordMismatchException();
			    }
			    throw new PasswordMismatchException();
		    }
	
   		    history.resetFailureCount();
	
		    //check for password expiration and force password change if needed.
		    daysToChangePassword(passPolicy, history);
		    if (passPolicy.isForceInitialPasswordChange() && history.isPasswordReset()) {
			   throw new ChangePasswordRequiredException();
		    }
	   } finally {
		      TibcryptUtil.wipe(password);
	   }
   }
    
    /**
     * Initial password add with password policy enforcement and initial password change enforcement set with given passwordPolicy.
     * <font color=red>This method should be used only for adding the very first password.</font>
     * 
     * @param userName
     * @param password to be set as initial password
     * @param passPolicy
     * @param history 
     */
     public void initialPasswordAdd (String userName, char[] password, PasswordPolicy passPolicy, PasswordHistory history)
                                    throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, AXSecurityException 
    {
   	 try {
		 if (passPolicy == null) {
		     throw new IllegalArgumentException("null password policy found");
	     }
	     if (password == null) {
		     throw new IllegalArgumentException("null password is passed");
	     }
	     if (history.getPasswordHistoryLength() != 0) {
		     throw new IllegalStateException("Should use changePassword method instead");
	     }
	
	     PasswordPolicyHelperUtil.checkPasswordLengthAndComplexity(userName, password, null, passPolicy);
	
	     addPasswordToHistory(password, passPolicy, history);
	     if (passPolicy.isForceInitialPasswordChange()) {
		     history.setPasswordReset(true);
	     }
	
   	 } finally {
		     TibcryptUtil.wipe(password);
   			 password = null;
   	}
    }
    
    /**
     * Reset Password user if is changing password under resetpassword interface then user doesn't need to know old password
     * so just check policy and set new password
     * @param userName
     * @param password
     * @param passPolicy
     * @param history
     * @throws InvalidPasswordPolicyException
     * @throws NotConformToPasswordPolicyException
     * @throws ReusePasswordException
     * 
     * @see {@link #changePassword(String, char[], char[], PasswordPolicy, PasswordHistory)}
     */
    public void resetPassword(String userName, char[] password, PasswordPolicy passPolicy, PasswordHistory history)
            throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, ReusePasswordException, AXSecurityException {
		try {
			if (passPolicy == null) {
				throw new IllegalArgumentException("null password policy found");
			}
		
			if (password == null) {
				throw new IllegalArgumentException("null password is passed");
			}
		
			PasswordPolicyHelperUtil.checkPasswordLengthAndComplexity(userName, password, null, passPolicy);
			// If we need initialPasswordChange no need to check for reuse of password
			if (!passPolicy.isForceInitialPasswordChange()) {
				int historyCount = passPolicy.getHistoryCount();
				if (historyCount != 0) {
					checkPasswordReuse(password, historyCount, history, 0, passPolicy);
				}
			}
			addPasswordToHistory(password, passPolicy, history);
			history.setPasswordReset(true);
			history.resetFailureCount();
		} finally {
			TibcryptUtil.wipe(password);
			password = null;
		}
	}

	/**
	 * This method deletes the oldest passwords from history so that, after adding the present
	 * password, the history holds at most the policy history count (at least one) entries.
	 * @param password
	 * @param passPolicy
	 * @param passHistory
	 * @throws InvalidPasswordPolicyException
	 * @throws AXSecurityException
	 */
	protected void addPasswordToHistoryAfterChecking(char[] password, PasswordPolicy passPolicy, PasswordHistory passHistory)
                                             throws InvalidPasswordPolicyException, AXSecurityException 
    {
		if (passPolicy == null) {
            throw new IllegalArgumentException("null password policy found");
        }
		int final_size = passPolicy.getHistoryCount();
		if (final_size <=0) final_size = 1;
		
         List history = passHistory.getHistory();
         if (history != null && !history.isEmpty() && history.size() >= final_size) {
         int size = history.size();
        	 for (int i=0; i < size-final_size+1; i++) {
                    //delete the oldest one from the list
                    history.remove(size-1-i);
             }
		}
         passHistory.setHistory(history);
         addPasswordToHistory(password, passPolicy, passHistory); 
     }

    /** 
     * Creates password and then adds the password to password history.
     * this method obfuscates it if password policy says so.
     * @param password Password to be added to password history
     */
    private void addPasswordToHistory(char[] password, PasswordPolicy passPolicy, PasswordHistory passHistory)throws InvalidPasswordPolicyException, AXSecurityException {
        if (password == null) {
            throw new IllegalArgumentException("null password is passed");
        }
        String obfusPass = null;
        
        try {
	        List history = passHistory.getHistory();
	        
	        if (history == null) {
	        	history = new ArrayList();
	        }
	        if (history.isEmpty()) {
                //then create
        		history = new ArrayList();
           }      
	        
	    Password pass;
	    if(passHistory instanceof HashedPasswordHistory && passPolicy instanceof HashedPasswordPolicy){

	    	HashedPasswordPolicy hashPolicy=(HashedPasswordPolicy)passPolicy;

	    	int iterationCount=hashPolicy.getIterationCount();
			byte[] salt = null;
			byte[] hashedValue;
			char[] passClone=password.clone();
			try{
			int saltSize = saltLengthFor(hashPolicy.getHashAlgorithm());
			salt = new byte[saltSize];
			TIBCOSecurity.getSecureRandom().nextBytes(salt);
			
			hashedValue = Hasher.generateHash(iterationCount, salt, hashPolicy.getHashAlgorithm(), passClone);
			
			pass=buildNewHashedPassword(hashedValue, salt);

			hashedValue = null;
			} finally{
				TibcryptUtil.wipe(passClone);
			}

	    }else if (passPolicy.isHashPasswordMode()) {
        	 	obfusPass = Hasher.getHashDigest(password);
	    		pass=buildNewPassword(obfusPass);
         } else {
        	 	obfusPass = ObfuscationEngine.encrypt(password);
	    		pass=buildNewPassword(obfusPass);
         }
        
	     history.add(0, pass);
	     passHistory.setHistory(history);
	     
	     pass=null;
        } finally {
   		obfusPass=null;
        }
    }

   /**
    * Check if password has been used before based on the password policy history count.
    * If history count is 5 then it means the current password and four previous passwords
    * can not be reused.
    *
    * @param password to check
    * @param numHistory e.g. if 5, then the check is against current and previous four passwords.
    * @param passHistory of passwords with first in list being current, last being oldest password
    * @param passPolicy - given password policy.
    * @param startingIndex - starts checking from this offset. Zero should indicate the current password.
    * @throws ReusePasswordException if password was used before.
    * @throws AXSecurityException if error happens for security operation
    */
    private void checkPasswordReuse (char[] password, int numHistory, PasswordHistory passHistory, int startingIndex, PasswordPolicy passPolicy)
                          throws ReusePasswordException, AXSecurityException 
    {
    	if (numHistory == 0) return;

        List history = passHistory.getHistory(); //this is the primary list
        if (history == null || history.isEmpty()) {
        	return;
        }
    	for (int i = startingIndex; i < history.size(); i++) {
    		if (i > numHistory - 1) break;
    		if (matchesPassword(password, (Password) history.get(i), passPolicy)) {
    			// password was used before.
    			throw new ReusePasswordException();
    		}
    	}
    }

    /**
	* Check if old password aging is met.
    */
	protected static void checkMinimumPasswordAging(PasswordPolicy passPolicy, PasswordHistory history)
	                throws NotMeetPasswordAgingException, InvalidPasswordPolicyException, InvalidPasswordHistoryException 
                      {
		int minAgingDays = 0;
		try {
			minAgingDays = passPolicy.getMinAgingDays();
	    	if (minAgingDays == 0) {
		        return; // no limit set.
		    }
		} catch(Exception e) {
			throw new InvalidPasswordPolicyException(e);
		}
	
	    List historyList = history.getHistory();
	    if (historyList == null || historyList.isEmpty()) {
	        return; // no password history yet, don't check minimum password aging
	    }
	    Password currPassword = (Password)historyList.get(0);
		if (currPassword != null) {
			Date pwCreationDate = currPassword.getCreationDate();
			if (pwCreationDate == null) {
				throw new InvalidPasswordHistoryException("Password history does not have date.");
			}
			Date now = new Date();
			long timesince = now.getTime() - pwCreationDate.getTime();
			if (timesince < minAgingDays * MILLIS_PER_DAY) {
				throw new NotMeetPasswordAgingException(PasswordPolicy.errors.TOO_SOON_TO_CHANGE_PASSWORD_ERROR, 
				                                        "Too soon to change password");
			}
		}
    }

    /**
    * Check if we hit the password policy limit on number of failed login attempt for account lockout.
	*/
    protected static boolean isAccountLockout(PasswordPolicy passPolicy, PasswordHistory history)
                                     throws InvalidPasswordPolicyException 
    {
    	int accountLockout = 0;
    	try {
	    accountLockout = passPolicy.getAccountLockout();
	
        if (accountLockout <= 0) {
            return false;
        }
    	}catch(Exception e) {
    		throw new InvalidPasswordPolicyException(e);
    	}
        if (history.getFailureCount() >= accountLockout) {
            return true;
        } else {
            return false;
        }
    }
   
	/**
	* Check whether the given password matches the current password in the history.
	* If one of the passwords is hash digest and the other one is not,
	* the matching will be unsuccessful. Change to the same obfuscation mode
	* for the two passwords before call this method to check for matching.
	*
	* @param password the password to compare
	* @param history the password history holding the current password
	* @param passPolicy the password policy
	*
	*/
	protected boolean passwordComparison(char[] password, PasswordHistory history, PasswordPolicy passPolicy) throws AXSecurityException, PasswordMismatchException {
	  
	  if (password == null) {
	      throw new PasswordMismatchException("Got a null password");
	  }
	  if (history == null) {
	      throw new IllegalArgumentException("null password history is passed");
	  }
	  if (history.getPasswordHistoryLength() == 0) {
	      throw new PasswordMismatchException("0 Password History Length");
	  }
	  Password pass = history.getHistory().get(0);
	  return matchesPassword(password, pass, passPolicy);
	}
	
	private boolean matchesStoredValue(char[] password, String storedValue) throws AXSecurityException{
		//First check if storedValue is a Hash String else decrypt and check ObfuscationEngine
		if (Hasher.isValidHashString(storedValue)){
			return Hasher.compareHash(new String(password), storedValue);
		} else {
			char [] passwordClone = password.clone();
			String passwordValueToCheck=null;
	    	
	    	if (new String(password).equals(storedValue)) {
	    		return true;
	    	}
	    	else {
	    		if ((ObfuscationEngine.hasEncryptionPrefix(storedValue))) {
		    		
	    			char[] decryptedStoredValue = ObfuscationEngine.decrypt(storedValue);
	    			if((ObfuscationEngine.hasEncryptionPrefix(new String(password)))){
		    			passwordClone = ObfuscationEngine.decrypt(new String(password));
		    		}
	    			if ((Arrays.equals(passwordClone,decryptedStoredValue))){
			    		return true;
			    	}
		    	}
	    	}
	    			
	    }

		return false;
	}
	
	private boolean matchesPassword(char[] password, Password pass, PasswordPolicy passPolicy) throws AXSecurityException {
		if (pass instanceof HashedPassword) {
			char[] passClone = null;

			passClone=password.clone();
			try {
				HashedPassword hpass=(HashedPassword)pass;
				HashedPasswordPolicy hpolicy=(HashedPasswordPolicy)passPolicy;
				int iterationCount = hpolicy.getIterationCount();
				byte[] salt = hpass.getSalt();

				byte[] newHash = Hasher.generateHash(iterationCount, salt, hpolicy.getHashAlgorithm(), passClone);

				if (MessageDigest.isEqual(newHash, hpass.getHashedValue())) {
					return true;
				}
				
				// If we can't match the currently-configured algorithms, but we're polite enough to
				// permit upgrades, try the "migrating from" algorithms.
				if (!(hpolicy instanceof HashedPasswordPolicy2)) {
					return false;
				}
				
				HashedPasswordPolicy2 hpolicy2 = (HashedPasswordPolicy2) hpolicy;
				if (hpolicy2.getMigratingFromHashAlgorithm() == null) {
					return false;
				}
				
				newHash = Hasher.generateHash(hpolicy2.getMigratingFromIterationCount(),
						hpass.getSalt(), hpolicy2.getMigratingFromHashAlgorithm(),
						passClone);
				if (!MessageDigest.isEqual(newHash, hpass.getHashedValue())) {
					return false;
				}
				
				// The password matched the old params, so we can replace the hash value and salt
				// with hashed values using the currently-configured algorithms.

				int saltSize = saltLengthFor(hpolicy.getHashAlgorithm());
				salt = new byte[saltSize];
				TIBCOSecurity.getSecureRandom().nextBytes(salt);
				
				newHash = Hasher.generateHash(iterationCount, salt, hpolicy.getHashAlgorithm(), passClone.clone());
				hpass.setSalt(salt);
				hpass.setHashedValue(newHash);
				
				return true;
				
			} finally {
				TibcryptUtil.wipe(passClone);
			}
		} else if (pass != null && matchesStoredValue(password, pass.getValue())) {
			return true;
		}
			
		return false;
	}
	
	private int saltLengthFor(String algorithm) {
		if ("PBKDF2WithHmacSHA512".equalsIgnoreCase(algorithm)) {
			return 64;
		}
		if ("PBKDF2WithHmacSHA256".equalsIgnoreCase(algorithm)) {
			return 32;
		}
		if ("PBKDF2WithHmacSHA1".equalsIgnoreCase(algorithm)) {
			return 20;
		}
		return 16;
	}
}

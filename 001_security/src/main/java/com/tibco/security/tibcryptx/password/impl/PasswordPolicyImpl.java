package com.tibco.security.tibcryptx.password.impl;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;
import com.tibco.security.tibcryptx.password.x.PasswordPolicyDoc;
import com.tibco.security.tibcryptx.password.x.pp.ComplexityType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordAgingType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordComplexityType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordLengthType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordPolicyElement;
import com.tibco.security.tibcryptx.xsd.types.SchemaBoolean;
import com.tibco.security.tibcryptx.xsd.types.SchemaInt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to load a password policy from file/stream, manipulate
 * password policy values and store a modified policy back to xml
 */
public class PasswordPolicyImpl implements PasswordPolicy
{
	/**
	 * Reference to the schema instance doc representing the Policy
	 */
	protected PasswordPolicyElement myPolicy = null;
	/**
	 * A loaded document is accepted only if its root element has exactly this namespace URI.
	 */
	public static final String PASSWORD_POLICY_NAMESPACE = "http://xsd.tns.tibco.com/security/passwordpolicy/2005";


	/**
	 * Creates a PasswordPolicy object with empty constructs 
	 */
	public PasswordPolicyImpl()
	{
		// On an empty policy getMinPasswordLength throws until setMinPasswordLength has been
		// called, while the other getters return their defaults.
		myPolicy = new PasswordPolicyElement();
	}

	/**
	 * Creates a PasswordPolicy object initalized with the XML specified in  the
	 * given File. 
	 */
	public PasswordPolicyImpl(String file) throws FileNotFoundException, InvalidPasswordPolicyException
	{
		// Replaces the policy with the file contents; a wrong namespace throws
		// InvalidPasswordPolicyException.
		loadPolicyFromFile(file);
	}

	/**
	 * Creates a Password Policy Object using Inputstream 
	 */
	public PasswordPolicyImpl(InputStream in) throws FileNotFoundException, InvalidPasswordPolicyException
	{
		// Replaces the policy with the stream contents; a wrong namespace throws
		// InvalidPasswordPolicyException.
		setPasswordPolicyFromStream(in);
	}

	/**
	 * Replaces any existing password constraints with those from the file
	 */
	protected void loadPasswordPolicy(String filename) throws FileNotFoundException, InvalidPasswordPolicyException
	{
		loadPolicyFromFile(filename);
	}

	/**
	 * Replaces any existing policy with that loaded from the stream
	 */
	protected void loadPasswordPolicy(InputStream in) throws InvalidPasswordPolicyException
	{
		setPasswordPolicyFromStream(in);
	}

	/**
	 * Gets the minimum password length specified by the policy
	 * return Integer value 
	 * @throws InvalidPasswordPolicyException 
	 */
	public int getMinPasswordLength() throws InvalidPasswordPolicyException
	{
		// The minimum length has no default: a policy without PasswordLength throws instead of
		// returning a value, and any failure reading Min is wrapped the same way.
		if (!myPolicy.hasPasswordLength()) {
			throw new InvalidPasswordPolicyException("Invalid password policy");
		}
		try{
			return myPolicy.getPasswordLength().getMin().getValue();
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * sets the minimum password length specified by the policy
	 * @throws InvalidPasswordPolicyException
	 */
	public void setMinPasswordLength(int value) throws InvalidPasswordPolicyException{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			PasswordLengthType passwordLength = null;
			// The PasswordLength container is created on first use, so setting a minimum also
			// works on an empty policy.
			if(!myPolicy.hasPasswordLength()){
				passwordLength = new PasswordLengthType(); 
				myPolicy.addPasswordLength(passwordLength);
			}else{
				passwordLength = myPolicy.getPasswordLength();
			}
			if(passwordLength.hasMin()){
				// Replacing at index 0 instead of adding keeps a single Min element however often
				// this is called.
				passwordLength.replaceMinAt(new SchemaInt(value), 0);
			}else{
				passwordLength.addMin(new SchemaInt(value));
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * gets the maximum password length specified by the policy
	 */
	public int getMaxPasswordLength() throws InvalidPasswordPolicyException
	{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		if (!myPolicy.hasPasswordLength()) {
			// A missing PasswordLength, or one without Max, means no upper bound and returns
			// Integer.MAX_VALUE.
			return Integer.MAX_VALUE;
		}
		try{
			PasswordLengthType passwordLength = myPolicy.getPasswordLength();
			if(passwordLength.hasMax()){
				return passwordLength.getMax().getValue();
			}
			return Integer.MAX_VALUE;
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * sets the maximum password length specified by the policy
	 */
	public void setMaxPasswordLength(int value) throws InvalidPasswordPolicyException
	{
		try{
			PasswordLengthType passwordLength = null;
			if(!myPolicy.hasPasswordLength()){
				 passwordLength = new PasswordLengthType();
				 myPolicy.addPasswordLength(passwordLength);
			}else{
			 passwordLength = myPolicy.getPasswordLength();
			}
			if(passwordLength.hasMax()){
				// Replacing at index 0 keeps a single Max element; Min is left as it is.
				passwordLength.replaceMaxAt(new SchemaInt(value), 0);
			}else{
				passwordLength.addMax(new SchemaInt(value));
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}

	}
	
	/**
	 * Gets the number of the failed attempt before lockout.
	 * return Integer value 
	 * @throws InvalidPasswordPolicyException 
	 */
	public int getAccountLockout() throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasAccountLockout()){
				// Without an AccountLockout element, Integer.MAX_VALUE stands for no lockout
				// limit.
				return Integer.MAX_VALUE;
			}
			return myPolicy.getAccountLockout().getValue();
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	
	/**
	 * Sets the number of attempt before lockout.
	 */
	public void setAccountLockout(int value)throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasAccountLockout()){
				// The first call adds the element; later calls overwrite it at index 0 so only one
				// value exists.
				myPolicy.addAccountLockout(new SchemaInt(value));
			}else{
				myPolicy.replaceAccountLockoutAt(new SchemaInt(value), 0);
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * Gets the policy value to force the user to change an initial/default password when a user logs in first time.
	 */
	public boolean isForceInitialPasswordChange()throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasForceInitialPasswordChange()){
				// An absent element means no forced change on first login.
				return false;
			}
			return myPolicy.getForceInitialPasswordChange().getValue();
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	/**
	 * Sets the policy value to force the user to change an initial/default password when a user logs in first time
	 */
	public void setForceInitialPasswordChange(boolean value) throws InvalidPasswordPolicyException{
		try{
			if(myPolicy.hasForceInitialPasswordChange()){
				// Replacing at index 0 keeps a single ForceInitialPasswordChange element.
				myPolicy.replaceForceInitialPasswordChangeAt(new SchemaBoolean(value), 0);
			}else{
				myPolicy.addForceInitialPasswordChange(new SchemaBoolean(value));
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * Gets the minimum age of password in days.
	 */
	public int getMinAgingDays()throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasPasswordAging()){
				return 0; //default zero days
			}
			PasswordAgingType passwordAging = myPolicy.getPasswordAging();
			if(!passwordAging.hasMin()){
				return 0; //default zero days
			}
			return passwordAging.getMin().getValue();
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	/**
	 * Sets the minimum age of password in days.
	 */
	public void setMinAgingDays(int value)throws InvalidPasswordPolicyException {
		try{
			PasswordAgingType passwordAging = null;
			// Creates the PasswordAging container on first use; the Max value, if any, is left as
			// it is.
			if(!myPolicy.hasPasswordAging()){
				passwordAging = new PasswordAgingType();
				myPolicy.addPasswordAging(passwordAging);
			}else{
			 passwordAging = myPolicy.getPasswordAging();
			}
			if(passwordAging.hasMin()){
				passwordAging.replaceMinAt(new SchemaInt(value), 0);
			}else{
				passwordAging.addMin(new SchemaInt(value));
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * Gets the maximum age of password in days.
	 */
	public int getMaxAgingDays()throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasPasswordAging()){
				return Integer.MAX_VALUE; //default no limit
			}
			PasswordAgingType passwordAging = myPolicy.getPasswordAging();
			if(!passwordAging.hasMax()){
				return Integer.MAX_VALUE; //default no limit
			}
			int result = passwordAging.getMax().getValue();
			// A stored maximum of zero is read as no limit, so setMaxAgingDays(0) reads back as
			// Integer.MAX_VALUE, the same as an absent element.
			return result== 0 ? Integer.MAX_VALUE:result;
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	/**
	 * Sets the maximum age of password in days.
	 */
	public void setMaxAgingDays(int value)throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			PasswordAgingType passwordAging = null;
			// Creates the PasswordAging container on first use; the Min value, if any, is left as
			// it is.
			if(!myPolicy.hasPasswordAging()){
				passwordAging = new PasswordAgingType();
				myPolicy.addPasswordAging(passwordAging);
			}else{
			 passwordAging = myPolicy.getPasswordAging();
			}
			if(passwordAging.hasMax()){
				
				passwordAging.replaceMaxAt(new SchemaInt(value), 0);
			}else{
				passwordAging.addMax(new SchemaInt(value));
			}
		}catch (Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}

	}

	/**
	 * Gets the number of previous passwords kept to prevent
	 * rapid reuse during changing password
	 */
	public int getHistoryCount()throws InvalidPasswordPolicyException {
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("null password policy found");
	    }
		try{
			if(!myPolicy.hasPasswordHistory()){
				// An absent PasswordHistory means no previous passwords are kept.
				return 0;
			}
			return myPolicy.getPasswordHistory().getValue();
			
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	/**
	 * Sets the number of previous passwords kept to prevent
	 * rapid reuse during changing password
	 */
	public void setHistoryCount(int value) throws InvalidPasswordPolicyException
	{
		try{
			// The first call adds the element; later calls overwrite index 0.
			if(!myPolicy.hasPasswordHistory()){
				myPolicy.addPasswordHistory(new SchemaInt(value));
			}else{
				myPolicy.replacePasswordHistoryAt(new SchemaInt(value), 0);
			}
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * returns true if the policy contains a rule which forces passwords
	 * to contain no spaces char 
	 */
	public boolean getNoSpace()
	{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			// Missing elements and any read failure both give false; this getter throws no checked
			// exception.
			if(!myPolicy.hasPasswordComplexity()){
				return false;//default false
			}
			PasswordComplexityType complexity = myPolicy.getPasswordComplexity();
			if(!complexity.hasNoSpace()){
				return false;//default false
			}
			return complexity.getNoSpace().booleanValue();
			
		}catch(Exception exp){
		}
		// Reached only when reading the document failed; the exception is swallowed and the rule
		// reads as off.
		return false;
	}
	/**
	 * Sets a rule which forces passwords to contain no spaces char 
	 * @throws InvalidPasswordPolicyException
	 */
	public void setNoSpace(boolean value) throws InvalidPasswordPolicyException
	{
		PasswordComplexityType complexity = getOrCreatePasswordComplexity();
		if(complexity.hasNoSpace()){
			complexity.replaceNoSpaceAt(new SchemaBoolean(value), 0);
		}else{
			complexity.addNoSpace(new SchemaBoolean(value));
		}
	}
	
	/**
	 * Adds an empty PasswordComplexity element when none exists, so any complexity setter changes
	 * the document structure, even setHasUppercase(false) on a policy without one.
	 */
	private PasswordComplexityType getOrCreatePasswordComplexity()
			throws InvalidPasswordPolicyException
	{
		try{
			PasswordComplexityType complexity = null;
			if(!myPolicy.hasPasswordComplexity()){
				complexity = new PasswordComplexityType();
				myPolicy.addPasswordComplexity(complexity);
			}else{
				complexity = myPolicy.getPasswordComplexity();
			}
			return complexity;
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}

	/**
	 * returns true if the policy contains a rule which forces passwords
	 * to not contain the logged in user's user ID.   
	 */
	public boolean getContainUserId()
	{
		try{
			// Missing elements and any read failure both give false.
			if(!myPolicy.hasPasswordComplexity()){
				return false;//default false
			}
			PasswordComplexityType complexity = myPolicy.getPasswordComplexity();
			if(!complexity.hasContainUserId()){
				return false;//default false
			}
			return complexity.getContainUserId().booleanValue();
			
		}catch(Exception exp){
		}
		return false;
	}
	/**
	 * Sets a rule which forces passwords to not contain the logged in user's
	 * user ID
	 */
	public void setContainUserId(boolean value) throws InvalidPasswordPolicyException
	{
		PasswordComplexityType complexity = getOrCreatePasswordComplexity();
		if(complexity.hasContainUserId()){
			complexity.replaceContainUserIdAt(new SchemaBoolean(value), 0);
		}else{
			complexity.addContainUserId(new SchemaBoolean(value));
		}
	}

	/**
	 * returns true if the policy contains a rule which forces
	 * passwords to not contain the current password
	 */
	public boolean getContainCurrentPassword()
	{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			// Missing elements and any read failure both give false.
			if(!myPolicy.hasPasswordComplexity()){
				return false;//default false
			}
			PasswordComplexityType complexity = myPolicy.getPasswordComplexity();
			if(!complexity.hasContainCurrentPassword()){
				return false;//default false
			}
			return complexity.getContainCurrentPassword().booleanValue();
			
		}catch(Exception exp){
		}
		return false;
	}
	/**
	 * Sets a rule which forces
	 * passwords to not contain the current password
	 */
	public void setContainCurrentPassword(boolean value) throws InvalidPasswordPolicyException
	{
		PasswordComplexityType complexity = getOrCreatePasswordComplexity();
		if(complexity.hasContainCurrentPassword()){
			complexity.replaceContainCurrentPasswordAt(new SchemaBoolean(value), 0);
		}else{
			complexity.addContainCurrentPassword(new SchemaBoolean(value));
		}
	}

	/**
	 * Gets the minimum number of complexity rules which must be
	 * met when specifying a new password 
	 */
	public int getMinimumRequirement()
	{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			// Missing elements and any read failure both give 0.
			if(!myPolicy.hasPasswordComplexity()){
				return 0;//default
			}
			PasswordComplexityType complexity = myPolicy.getPasswordComplexity();
			// An explicit MinRequirement wins; without it, every listed requirement counts as
			// mandatory, e.g. three Requirement entries and no MinRequirement return 3.
			if(complexity.hasMinRequirement()){
				return complexity.getMinRequirement().getValue();
			}else if(complexity.hasRequirement()){
				return complexity.getRequirementCount();
			}
			return 0;
			
		}catch(Exception exp){
		}
		return 0;
	}
	/**
	 * sets the minimum number of complexity rules which must be
	 * met when specifying a new password 
	 */
	public void setMinimumRequirement(int value) throws InvalidPasswordPolicyException
	{
		PasswordComplexityType complexity = getOrCreatePasswordComplexity();
		if(complexity.hasMinRequirement()){
			complexity.replaceMinRequirementAt(new SchemaInt(value), 0);
		}else{
			complexity.addMinRequirement(new SchemaInt(value));
		}
	}

	private boolean hasRequirement(String schemaData)
	{
		try{
			// A read failure on any entry is swallowed and reported as the rule being absent.
			if(!myPolicy.hasPasswordComplexity()){
				return false;//default 
			}
			PasswordComplexityType complexity = myPolicy.getPasswordComplexity();
			if(complexity.hasRequirement()){
				// Returns on the first name that matches ignoring case, so duplicates do not
				// change the result.
				for(int i=0;i<complexity.getRequirementCount();i++){
					if(schemaData.equalsIgnoreCase(
							complexity.getRequirementAt(i).getValue())){
						return true;
					}
				}
				return false;
			}
			return false;
			
		}catch(Exception exp){
		}
		return false;
	}
	
	private void setRequirement(String requirment, boolean value)
			throws InvalidPasswordPolicyException
	{
		PasswordComplexityType complexity = getOrCreatePasswordComplexity();
		// With no requirement list, enabling adds the first entry and disabling does nothing.
		if(!complexity.hasRequirement()){
			if(value){
				complexity.addRequirement(new ComplexityType(requirment));
			}
		}else{
			for(int i=0;i<complexity.getRequirementCount();i++){
				try{
					// Names match ignoring case. Enabling a name that is already listed changes
					// nothing, so no duplicate is added. Disabling removes only the first match
					// and returns, so any later duplicates stay listed.
					if(requirment.equalsIgnoreCase(complexity.getRequirementAt(i).getValue())){
						if(value){
						
						}else{
							complexity.removeRequirementAt(i);
						}
						return;
					}
				}catch(Exception exp){
					throw new InvalidPasswordPolicyException(exp);
				}
				
			}
			// Reached only when no entry matched, so enabling appends the name once.
			if(value){
				complexity.addRequirement(new ComplexityType(requirment));
			}
		}
	}
	
	
	/**
	 * returns true if the policy contains a rule which forces new
	 * passwords to contain at least one uppercase character
	 */
	public boolean getHasUppercase()
	{
		// Matched ignoring case, so "uppercase" in a loaded file also counts; setHasUppercase
		// writes this exact spelling.
		return hasRequirement(UPPER_CASE);
	}
	/**
	 * Sets a rule which forces new
	 * passwords to contain at least one uppercase character
	 */
	public void setHasUppercase(boolean value) throws InvalidPasswordPolicyException
	{
		setRequirement(UPPER_CASE, value);
	}
		
	/**
	 * returns true if the policy contains a rule which forces new
	 * passwords to contain at least one lowercase character
	 */
	public boolean getHasLowercase()
	{
		return hasRequirement(LOWER_CASE);
	}
	/**
	 * Sets a rule which forces
	 * passwords to contain at least one lowercase character
	 */
	public void setHasLowercase(boolean value) throws InvalidPasswordPolicyException
	{
		setRequirement(LOWER_CASE, value);
	}
		
	/**
	 * returns true if the policy contains a rule which forces new
	 * passwords to contain at least one numeric digit
	 */
	public boolean getHasNumber()
	{
		// The stored name is "Numbers"; hasRequirement and setRequirement must both use this
		// spelling for a set value to read back.
		return hasRequirement(NUMBERS);
	}
	/**
	 * Sets a rule which forces new
	 * passwords to contain at least one numeric digit
	 */
	public void setHasNumber(boolean value) throws InvalidPasswordPolicyException
	{
		setRequirement(NUMBERS, value);
	}


	/**
	 * returns true if the policy contains a rule which forces new
	 * passwords to contain a special character
	 */
	public boolean getHasSpecialCharacters()
	{
		return hasRequirement(SPECIAL_CHAR);
	}
	/**
	 * Sets a rule which forces new
	 * passwords to contain a special character
	 */
	public void setHasSpecialCharacters(boolean value) throws InvalidPasswordPolicyException
	{
		setRequirement(SPECIAL_CHAR, value);
	}
	
	/**
	 * determines the mode used for password verification. Hashed storage of
	 * passwords is the default setting. When false, verification checks against
	 * the stored password rather than a hashed value.
	 */
	public boolean isHashPasswordMode()throws InvalidPasswordPolicyException{
		if (null == myPolicy)
		{
	    	throw new IllegalStateException("Password policy is null");
	    }
		try{
			if(!myPolicy.hasSaveHashMode()){
				// An absent SaveHashMode element means hash mode, which is the default.
				return true;
			}
			return myPolicy.getSaveHashMode().booleanValue();
			
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	
	/**
	 * Sets the password verification to use a hashed password.
	 */
	public void setToHashPasswordMode()throws InvalidPasswordPolicyException{
		try{
			if(myPolicy.hasSaveHashMode()){
				// Replacing at index 0 keeps a single SaveHashMode element shared with
				// setToEncryptPasswordMode.
				myPolicy.replaceSaveHashModeAt(new SchemaBoolean(true), 0);
			}else{
				myPolicy.addSaveHashMode(new SchemaBoolean(true));
			}
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
	
	/**
	 * sets password verification to check against the stored password rather than a hashed value. 
	 */
	public void setToEncryptPasswordMode()throws InvalidPasswordPolicyException{
		try{
			if(myPolicy.hasSaveHashMode()){
				// Writing false here makes isHashPasswordMode return false; removing the element
				// would bring back the hash default instead.
				myPolicy.replaceSaveHashModeAt(new SchemaBoolean(false), 0);
			}else{
				myPolicy.addSaveHashMode(new SchemaBoolean(false));
			}
		}catch(Exception exp){
			throw new InvalidPasswordPolicyException(exp);
		}
	}
		

		/**
		 * Gets the password policy name.
		 */
		public String getPolicyName()throws InvalidPasswordPolicyException {
			if (null == myPolicy)
			{
		    	throw new IllegalStateException("Password policy is null");
		    }
			try{
				if(!myPolicy.hasPolicyName()){
					// An absent name is returned as null, not an empty string.
					return null;//default 
				}
				return myPolicy.getPolicyName().getValue();
				
			}catch(Exception exp){
				throw new InvalidPasswordPolicyException(exp);
			}
		}

		/**
		 * sets the password policy name.
		 */
		public void setPolicyName(String value) throws InvalidPasswordPolicyException {
			try{
				if(myPolicy.hasPolicyName()){
					// The name is passed as a plain String, unlike the other values, which are
					// wrapped in SchemaInt or SchemaBoolean.
					myPolicy.replacePolicyNameAt(value, 0);
				}else{
					myPolicy.addPolicyName(value);
				}
			}catch(Exception exp){
				throw new InvalidPasswordPolicyException(exp);
			}
		}

		

		/**
		 * Drives the loading of the policy from the given file
		 */
		private void loadPolicyFromFile(String file) throws FileNotFoundException, InvalidPasswordPolicyException
		{
			// Reading a file goes through the same path as reading a stream, so the namespace
			// check applies to both.
			setPasswordPolicyFromStream(new FileInputStream(file));
		}

		/**
		 * Drives the loading of the policy from the given stream and checks its namespace
		 */
		protected void setPasswordPolicyFromStream(InputStream in) throws InvalidPasswordPolicyException
		{
			PasswordPolicyDoc policyDoc = new PasswordPolicyDoc();
			myPolicy = new PasswordPolicyElement(policyDoc.load(in));
			// myPolicy is already replaced before this check, so after a namespace mismatch the
			// object holds the rejected document.
			if(!PASSWORD_POLICY_NAMESPACE.equals(myPolicy.getDomNode().getNamespaceURI())){
				throw new InvalidPasswordPolicyException("Check xsd ns");
			}
		}	

		/**
		 * Drives the storage of the loaded policy file via the Schemaclass and output
		 * the document to the given stream
		 */	
		public void savePasswordPolicy( OutputStream out) throws IOException
		{
			PasswordPolicyDoc policyDoc = new PasswordPolicyDoc();
			// The root name and namespace must match PASSWORD_POLICY_NAMESPACE, or
			// setPasswordPolicyFromStream rejects the saved output on reload.
			policyDoc.setRootElementName(PASSWORD_POLICY_NAMESPACE, "PasswordPolicy");
			policyDoc.save(out, myPolicy);
			// The stream is flushed but not closed; the caller still owns it.
			out.flush();
		}

		/**
		 * Prints the password policy to standard output.
		 */
		public void displayPolicy()
		{
			// The policy is first written to memory so it can be printed in one piece; any failure
			// is printed rather than thrown.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try {
				this.savePasswordPolicy(baos);
				System.out.println("Password Policy\n" + baos.toString());
			} catch (Exception e) {
				System.out.println("Password Policy IO Exceition: "+e.getMessage());
				e.printStackTrace();
			}
		}
}

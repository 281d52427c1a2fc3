package com.tibco.security.tibcryptx.password.impl;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.MissingPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotConformToPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;
import com.tibco.security.tibcryptx.password.x.PasswordPolicyDoc;
import com.tibco.security.tibcryptx.password.x.pp.ComplexityType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordComplexityType;
import com.tibco.security.tibcryptx.password.x.pp.PasswordPolicyElement;
import com.tibco.security.tibcryptx.util.PasswordVerification;

import java.io.InputStream;

public class PasswordPolicyHelperImpl extends PasswordPolicyImpl {

	public PasswordPolicyHelperImpl() {
		super();
		// Starts with an empty policy element so later checks have an object to query.
		myPolicy = new PasswordPolicyElement();
	}

	public PasswordPolicyHelperImpl(String policyBinding) throws Exception {
		super(policyBinding);
	}

	public PasswordPolicyHelperImpl(InputStream in) throws Exception {
		super(in);
	}

	/**
	 * The minimum is capped at the number of enabled categories. For example, with uppercase and
	 * numbers enabled and numReqs 3, the minimum becomes 2. Smaller values, including negative
	 * ones, pass through unchanged.
	 */
	public void setComplexityRequirements(boolean hasUpperCase, boolean hasLowerCase,
			boolean hasNumbers, boolean hasNonAlphanumeric, int numReqs ) throws InvalidPasswordPolicyException {
		
		int minNum = 0;
		setHasUppercase(hasUpperCase);
		if (hasUpperCase) minNum++;
		setHasLowercase(hasLowerCase);
		if (hasLowerCase) minNum++;
		setHasNumber(hasNumbers);
		if (hasNumbers) minNum++;
		setHasSpecialCharacters(hasNonAlphanumeric);
		if (hasNonAlphanumeric) minNum++;
		
		int minReq = numReqs;
		if (numReqs > minNum) minReq = minNum;
		
		setMinimumRequirement(minReq);
		
	}
	
	
	/**
	 * Validate a password for its length and complexity requirements based
	 * on this policy by calling <code>checkPasswordLength</code>() and
	 * <code>checkPasswordComplexity</code>.<br>
	 * It throws an exception if the password does not make the conditions.
	 * The user of this class must display these exceptions (based on the locale)
	 * to the user
	 * @param password
	 * @throws MissingPasswordPolicyException
	 * @throws InvalidPasswordPolicyException
	 * @throws NotConformToPasswordPolicyException
	 */
	public void checkPasswordLengthAndComplexity(char [] password) 
		throws MissingPasswordPolicyException, InvalidPasswordPolicyException, NotConformToPasswordPolicyException {
		// Only this entry point checks for a missing policy. Calling checkPasswordLength or
		// checkPasswordComplexity directly dereferences myPolicy without this check.
		if (myPolicy == null) throw new MissingPasswordPolicyException();
		// Length is checked first, so a password failing both checks reports the length error.
		checkPasswordLength(password);
		checkPasswordComplexity(password);
	}	
	
	/**
	 * Validate a password for its length requirements based
	 * on this policy.<br>
	 * It throws an exception if the password does not make the conditions.
	 * The user of this class must display this exceptions (based on the locale) to the end user
	 * @param password
	 * @throws InvalidPasswordPolicyException 
	 */
	public void checkPasswordLength(char [] password) 
		throws InvalidPasswordPolicyException {

        // no length requirement in the policy - nothing to check
        if (!myPolicy.hasPasswordLength())
        	return;

        // The nonconformance thrown inside is caught here as well, so callers receive it wrapped
        // in InvalidPasswordPolicyException.
        try {
            if (!PasswordVerification.checkPasswordLength(password, getMinPasswordLength(), getMaxPasswordLength()))
            	throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_LENGTH_ERROR);
            
        } catch (Exception e) {
        	throw new InvalidPasswordPolicyException(e);
        }
        
    }  

	public boolean hasPasswordCompliexityRequirement() {
		return myPolicy.hasPasswordComplexity();
	}
	
	/**
	 * Validate a password for its complexity requirements based on this policy.
	 * @param password
	 * @throws NotConformToPasswordPolicyException 
	 * @throws InvalidPasswordPolicyException 
	 */
	public void checkPasswordComplexity(char [] password) 
		throws NotConformToPasswordPolicyException, InvalidPasswordPolicyException{
		
		if ( ! hasPasswordCompliexityRequirement())
        	return;

        try {
			PasswordComplexityType pwdComplexity = myPolicy.getPasswordComplexity();
			// The space check runs only when noSpace is present and true, and before any category
			// is counted.
			if (pwdComplexity.hasNoSpace()) {
				if (pwdComplexity.getNoSpace().getValue()) {
					// space is not allowed, make sure none
					if ( PasswordVerification.hasSpace(password) ) {
						throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_HAS_SPACE);
					}
					
				}
			}
					
			if (pwdComplexity.hasRequirement()) {				
			
				// By default every listed requirement must be met. An absent or zero
				// minRequirement keeps that. A smaller nonzero one lowers it: with 4 listed and a
				// minimum of 2, any 2 suffice. A larger minimum never raises it.
				int requireCount = pwdComplexity.getRequirementCount();
				
				if (pwdComplexity.hasMinRequirement() && 
					pwdComplexity.getMinRequirement().getValue() != 0) {
					
					if (pwdComplexity.getMinRequirement().getValue() < requireCount) {
						requireCount = pwdComplexity.getMinRequirement().getValue();
					}
				}
				
				int metCount=0;
						
				// Names match case-insensitively. An unrecognised name still counts toward
				// requireCount but can never be met, and a repeated name is counted once per
				// occurrence.
				for (int i = 0;  i < pwdComplexity.getRequirementCount() ; i++) {
					ComplexityType complexityType = pwdComplexity.getRequirementAt(i);
					if (NUMBERS.equalsIgnoreCase(complexityType.getValue())) {
							if  (PasswordVerification.hasNumber(password)) { // password must have at least 1 number
							metCount++;
						}
					}
					else if (SPECIAL_CHAR.equalsIgnoreCase(complexityType.getValue())) {
						if ( PasswordVerification.hasNonAlphanumeric(password)) { // password must have at least 1 character that IS NOT a number or a letter
							metCount++;
						}
					}				
					else if (UPPER_CASE.equalsIgnoreCase(complexityType.getValue())) {
						if  (PasswordVerification.hasUppercase(password)) { // password must have at least 1 uppercase letter
							metCount++;
						}
					}
					else if (LOWER_CASE.equalsIgnoreCase(complexityType.getValue())) {
						if ( PasswordVerification.hasLowercase(password)) { //	password must have at least 1 lowercase letter
							metCount++;
						}
					}
				}
				if (metCount < requireCount) {
					throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_COMPLEXITY_ERROR,
							requireCount+ " requirements, "+
							"and only met "+metCount);
				}
			}
        } catch (Exception e) {
        	// Complexity failures also reach the caller wrapped in InvalidPasswordPolicyException.
        	throw new InvalidPasswordPolicyException(e);
        }

	}	

	protected void setPasswordPolicyFromStream(InputStream in) {
		PasswordPolicyDoc pwdPolicyDoc = new PasswordPolicyDoc();
		//need to parse the xml into an object
		PasswordPolicyElement pwdPolicyElement = pwdPolicyDoc.load(in);
		// The loaded element is copied into a new PasswordPolicyElement before it replaces the
		// current policy.
		this.myPolicy = new PasswordPolicyElement(pwdPolicyElement);
	}
	
	public void displayPolicy() {
		super.displayPolicy();
	}
	
	/**
	 * The cast throws ClassCastException for any policy that is not a PasswordPolicyImpl.
	 */
	public static void displayPolicy(PasswordPolicy pwdPolicy) {
		PasswordPolicyImpl impl = (PasswordPolicyImpl)pwdPolicy;
		impl.displayPolicy();
	}
}

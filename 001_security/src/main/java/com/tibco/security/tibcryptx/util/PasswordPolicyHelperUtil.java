/*
 * Applies a PasswordPolicy's settings to a candidate password held as a char array, throwing
 * NotConformToPasswordPolicyException with a policy error code on the first rule that fails.
 * setComplexityRequirements stores which character classes the policy counts and how many must be
 * met. checkPasswordLengthAndComplexity runs the length check and then the complexity check, and
 * each of these can also be called alone. All character tests go to PasswordVerification's static
 * methods, and a null policy or password is rejected with IllegalArgumentException before any
 * check.
 */
package com.tibco.security.tibcryptx.util;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotConformToPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.pswd.HashedPasswordPolicy;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;

public class PasswordPolicyHelperUtil {

	/**
	 * Set the password policy for the complexity requirement
	 * 
	 * @param passwordPolicy
	 * @param hasUppercase
	 * @param hasLowercase
	 * @param hasNumber
	 * @param hasSpecialCharacters
	 * @param requirement
	 * @throws InvalidPasswordPolicyException
	 */
	public static void setComplexityRequirements(PasswordPolicy passwordPolicy, boolean hasUppercase, boolean hasLowercase,
			boolean hasNumber, boolean hasSpecialCharacters, int requirement) throws InvalidPasswordPolicyException {
		if (passwordPolicy == null)
			throw new IllegalArgumentException();
		
		// Counts how many classes are enabled, so the stored minimum is never more than a password
		// could meet.
		int number = 0;
		passwordPolicy.setHasUppercase(hasUppercase);
		if (hasUppercase)
			number++;
		passwordPolicy.setHasLowercase(hasLowercase);
		if (hasLowercase)
			number++;
		passwordPolicy.setHasNumber(hasNumber);
		if (hasNumber)
			number++;
		passwordPolicy.setHasSpecialCharacters(hasSpecialCharacters);
		if (hasSpecialCharacters)
			number++;
		// Clamps the requirement: with only uppercase and number enabled and a requirement of 3,
		// number is 2 and 2 is stored. A zero or negative requirement is stored as it is, and
		// checkPasswordComplexity then skips the class count.
		if (requirement > number)
			requirement = number;
		passwordPolicy.setMinimumRequirement(requirement);
	}

	public static void checkPasswordLengthAndComplexity(String userId, char[] password, char[] previousPassword,
			PasswordPolicy passwordPolicy) throws InvalidPasswordPolicyException,
			NotConformToPasswordPolicyException {
		if (passwordPolicy == null || password == null)
			throw new IllegalArgumentException();

		// Length is checked first, so a password that is too short reports PASSWORD_LENGTH_ERROR
		// even if it would also fail complexity.
		checkPasswordLength(password, passwordPolicy);

		checkPasswordComplexity(userId, password, previousPassword, passwordPolicy);
	}

	public static void checkPasswordLength(char[] password, PasswordPolicy passwordPolicy)
			throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException {

		if (passwordPolicy == null || password == null)
			throw new IllegalArgumentException();

		int minPasswordLength = 0;
		int maxPasswordLength = Integer.MAX_VALUE;
		// Any exception from the getters is rethrown as InvalidPasswordPolicyException, so callers
		// can tell a broken policy from a password that fails it.
		try {
			minPasswordLength = passwordPolicy.getMinPasswordLength();
			maxPasswordLength = passwordPolicy.getMaxPasswordLength();
		} catch (Exception e) {
			throw new InvalidPasswordPolicyException(e);
		}
		
		if (PasswordVerification.checkPasswordLength(password, minPasswordLength, maxPasswordLength) == false) {
			throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_LENGTH_ERROR);
		}
	}

	public static void checkPasswordComplexity(String userId, char[] password, char[] previousPassword,
			PasswordPolicy passwordPolicy) throws NotConformToPasswordPolicyException {

		if (passwordPolicy == null || password == null)
			throw new IllegalArgumentException();

		int number = 0;
		
		// The rule checks run in this order and stop at the first failure: whitespace, then
		// non-ASCII (only for a HashedPasswordPolicy with isOnlyASCII set), then user id, then
		// previous password. The class count comes last.
		if (passwordPolicy.getNoSpace() == true) {
			if (PasswordVerification.hasSpace(password) == true) {
				throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_HAS_SPACE);
			}
		}

		if (passwordPolicy instanceof HashedPasswordPolicy
				&& ((HashedPasswordPolicy) passwordPolicy).isOnlyASCII() == true) {
			if (PasswordVerification.hasNonAsciiCharacters(password) == true) {
				throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_HAS_NON_ASCII_CHARACTERS);
			}
		}
		
		if (passwordPolicy.getContainUserId() == true) {
			if (PasswordVerification.containUserId(password, userId) == true) {
				throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_CONTAIN_USER_ID);
			}
		}

		// A null or one-character previousPassword never matches here, because
		// containPreviousPasswordPattern returns false for it.
		if (passwordPolicy.getContainCurrentPassword() == true) {
			if (PasswordVerification.containPreviousPasswordPattern(password, previousPassword) == true) {
				throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_CONTAIN_CURRENT_PASSWORD);
			}
		}

		int minimumRequirement = passwordPolicy.getMinimumRequirement();
		
		// A requirement of zero or less turns off the class count, but the rule checks above have
		// already run.
		if (minimumRequirement <= 0)
			return;
		
		// Only classes enabled in the policy can add to number. Example: with lowercase, uppercase
		// and number enabled and a minimum of 2, the password "abc123" counts lowercase and
		// number, so number is 2 and it passes. The password "abcdef" reaches only 1 and throws.
		if (passwordPolicy.getHasLowercase() == true) {
			if (PasswordVerification.hasLowercase(password) == true)
				number++;
		}
		if (passwordPolicy.getHasUppercase() == true) {
			if (PasswordVerification.hasUppercase(password) == true)
				number++;
		}
		if (passwordPolicy.getHasNumber() == true) {
			if (PasswordVerification.hasNumber(password) == true)
				number++;
		}
		// Any char that is not a letter or digit counts as special, including whitespace when the
		// no-space rule is off.
		if (passwordPolicy.getHasSpecialCharacters() == true) {
			if (PasswordVerification.hasNonAlphanumeric(password) == true)
				number++;
		}
		
		if (number < minimumRequirement) {
			throw new NotConformToPasswordPolicyException(PasswordPolicy.errors.PASSWORD_COMPLEXITY_ERROR,
					minimumRequirement + " requirements, and only met " + number);
		}
	}

}

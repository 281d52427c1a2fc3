/*
 * Static predicates over a password held as a char array, used by PasswordPolicyHelperUtil to
 * enforce a policy. Length checks compare the array length with inclusive bounds. The character
 * class tests use java.lang.Character, so Unicode letters and digits count, not only ASCII ones.
 * hasEqualPattern is the shared substring test behind containUserId and, through hasPattern,
 * behind containPreviousPasswordPattern. No method keeps state, and null or empty input makes most
 * predicates return false rather than throw.
 */
package com.tibco.security.tibcryptx.util;

public class PasswordVerification {

	public static boolean checkMinPasswordLengthOnly(char[] password, int minPasswordLength) {
		return checkPasswordLength(password, minPasswordLength, Integer.MAX_VALUE);
	}

	public static boolean checkMaxPasswordLengthOnly(char[] password, int maxPasswordLength) {
		return checkPasswordLength(password, 0, maxPasswordLength);
	}

	/**
	 * Both bounds are inclusive: with a min of 8 and a max of 16, lengths 8 and 16 pass and length
	 * 7 fails. The single-bound variants above pass 0 or Integer.MAX_VALUE for the side they leave
	 * open.
	 */
	public static boolean checkPasswordLength(char[] password, int minPasswordLength, int maxPasswordLength) {
		if (password == null)
			return false;
		if (password.length < minPasswordLength
				|| password.length > maxPasswordLength)
			return false;
		else
			return true;
	}

	public static boolean hasUppercase(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isUpperCase(password[i]))
				return true;
		}
		return false;
	}

	public static boolean hasLowercase(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isLowerCase(password[i]))
				return true;
		}
		return false;
	}

	/**
	 * Needs both cases present; hasTwoOfThree counts this as a single class.
	 */
	public static boolean hasMixcase(char[] password) {
		if (hasLowercase(password) && hasUppercase(password))
			return true;
		else
			return false;
	}

	public static boolean hasNumber(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isDigit(password[i]))
				return true;
		}
		return false;
	}
	
	public static boolean hasSpace(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isWhitespace(password[i]))
				return true;
		}
		return false;
	}

	public static boolean hasNonAlphanumeric(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isLetterOrDigit(password[i]) == false)
				return true;
		}
		return false;
	}

	public static boolean hasAllNonAlphanumeric(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (int i = 0; i < password.length; i++) {
			if (Character.isLetterOrDigit(password[i]))
				return false;
		}
		return true;
	}

	/**
	 * Counts mixed case, digits and non-alphanumerics as three classes and needs at least two of
	 * them. Example: "abc123" has no uppercase, so only digits count and the result is false.
	 * "Abc123" meets two classes and returns true.
	 */
	public static boolean hasTwoOfThree(char[] password) {
		int i = 0;
		if (hasMixcase(password))
			i++;
		if (hasNumber(password))
			i++;
		if (hasNonAlphanumeric(password))
			i++;
		if (i > 1)
			return true;
		else
			return false;
	}

	// longer than 8 chars and either no letters/digits at all or at least three character classes
	public static boolean isStrongPassword(char[] password) {
		if (password == null || password.length <= 8)
			return false;
		
		int uppercase = 0;
		int lowercase = 0;
		int number = 0;
		int other = 0;
		// Each char is counted once, in the first class it matches. A char that is neither
		// lowercase, uppercase nor a digit, such as punctuation or an uncased letter, goes to
		// other.
		for (int i = 0; i < password.length; i++) {
			if (Character.isLowerCase(password[i]))
				lowercase++;
			else if (Character.isUpperCase(password[i]))
				uppercase++;
			else if (Character.isDigit(password[i]))
				number++;
			else
				other++;
		}
		
		int i = 0;
		if (uppercase > 0)
			i++;
		if (lowercase > 0)
			i++;
		if (number > 0)
			i++;
		// With no lowercase, uppercase or digit at all, the password is strong whatever it
		// contains. Otherwise other counts as a fourth class. Example: "abcDEF123" gives three
		// classes and returns true, while "abcdefghi" gives one class and returns false.
		if (i == 0)
			return true;
		if (other > 0)
			i++;
		
		if (i > 2)
			return true;

		return false;
	}

	/**
	 * Returns true if either array occurs as a contiguous run inside the other, comparing each
	 * window char by char. Equal lengths reduce to plain equality, and two nulls count as equal.
	 */
	protected static boolean hasEqualPattern(char[] password, char[] pattern) {
		if (password == null && pattern == null)
			return true;
		
		if (password == null || pattern == null)
			return false;
		
		if (pattern.length == password.length) {
			boolean equal = true;
			for (int i=0; i< password.length; i++) {
				if (password[i] != pattern[i]) {
					equal = false;
					break;
				}
			}
			if (equal == true)
				return true;
			else
				return false;
		} else if (pattern.length > password.length) {
			// Slides the shorter password across the longer pattern. With password "bcd" and
			// pattern "abcd", count is 2, and the window at j = 1 matches.
			int count = pattern.length - password.length + 1;
			for (int j=0; j<count; j++) {
				boolean equal = true;
				for (int i=0; i< password.length; i++) {
					if (password[i] != pattern[i+j]) {
						equal = false;
						break;
					}
				}
				if (equal == true)
					return true;				
			}
			return false;
		} else {
			int count = password.length - pattern.length + 1;
			for (int j=0; j<count; j++) {
				boolean equal = true;
				for (int i=0; i< pattern.length; i++) {
					if (password[i+j] != pattern[i]) {
						equal = false;
						break;
					}
				}
				if (equal == true)
					return true;				
			}
			return false;
		}
	}
	
	/**
	 * Also tries the pattern with its last char dropped. So previous "secret1" is found in
	 * "secret2x" through "secret", even though neither full array contains the other.
	 */
	protected static boolean hasPattern(char[] password, char[] pattern) {
		if (hasEqualPattern(password, pattern) == true)
			return true;
		if (password == null || pattern == null || pattern.length <= 1)
			return false;
		char[] moveOnePattern = new char[pattern.length - 1];
		for (int i=0; i<pattern.length - 1; i++)
			moveOnePattern[i] = pattern[i];
		return hasEqualPattern(password, moveOnePattern);
	}
	
	/**
	 * Because hasEqualPattern works in both directions, a password that appears inside the user id
	 * also matches: password "bob" with user id "bobby" returns true.
	 */
	public static boolean containUserId(char[] password, String userId) {
		if (password == null || password.length <= 0 
				|| userId == null || userId.length() <= 0)
			return false;
		
		return hasEqualPattern(password, userId.toCharArray());
	}
	
	/**
	 * A null previous password, or one of a single char, gives false without any pattern search.
	 */
	public static boolean containPreviousPasswordPattern(char[] password, char[] previous) {
		if (password == null || password.length <= 0 
				|| previous == null || previous.length <= 1)
			return false;
		
		if (hasPattern(password, previous) == true)
			return true;
		else
			return false;
	}
	
	public static boolean hasNonAsciiCharacters(char[] password) {
		if (password == null || password.length <= 0)
			return false;
		for (char c : password) {
			// Any char above 127 lies outside the 7-bit ASCII range.
			if (c > 127)
				return true;
		}
		return false;
	}
	
	/**
	 * Prints hasEqualPattern results for pairs in both orders. The output shows that containment
	 * is tested either way, and that "123abcd123" contains "bc" but not "x1".
	 */
	public static void main(String[] args) {
		System.out.println("abcd and bcd hasEqualPattern ="+hasEqualPattern("abcd".toCharArray(), "bcd".toCharArray()));
		System.out.println("bcd and abcd hasEqualPattern ="+hasEqualPattern("bcd".toCharArray(), "abcd".toCharArray()));
		System.out.println("xyz and abcd hasEqualPattern ="+hasEqualPattern("xyz".toCharArray(), "abcd".toCharArray()));
		System.out.println("abcd and xyz hasEqualPattern ="+hasEqualPattern("abcd".toCharArray(), "xyz".toCharArray()));
		System.out.println("xyz and abc hasEqualPattern ="+hasEqualPattern("xyz".toCharArray(), "abc".toCharArray()));
		System.out.println("abc and abc hasEqualPattern ="+hasEqualPattern("abc".toCharArray(), "abc".toCharArray()));
		System.out.println("abcd and abc hasEqualPattern ="+hasEqualPattern("abcd".toCharArray(), "abc".toCharArray()));
		
		System.out.println("123abcd123 and bc hasEqualPattern ="+hasEqualPattern("123abcd123".toCharArray(), "bc".toCharArray()));
		System.out.println("123abcd123 and x1 hasEqualPattern ="+hasEqualPattern("123abcd123".toCharArray(), "x1".toCharArray()));
		System.out.println("bc and 123abcd123 hasEqualPattern ="+hasEqualPattern("bc".toCharArray(), "123abcd123".toCharArray()));
		System.out.println("x1 and 123abcd123 hasEqualPattern ="+hasEqualPattern("x1".toCharArray(), "123abcd123".toCharArray()));
	}
}

/*
 * Runs the XML password policy enforcement end to end against an in-memory history. policy() fixes
 * lengths of 8 to 32, bans spaces, the user id and the current password, and asks for three of
 * four character classes; only forced change, minimum age and history count vary. JUnit makes a
 * new instance for each test, so h starts empty, and initialPasswordAdd comes before any
 * authentication, change or reset. expectCode checks the rule code of a breach, and backdate ages
 * the first history entry.
 */
package com.tibco.security.tibcryptx.password;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.swi.tibcryptx.excp.password.*;
import com.tibco.security.swi.tibcryptx.pswd.*;
import com.tibco.security.swi.tibcryptx.pswd.factory.PasswordPolicyFactory;
import com.tibco.security.tibcryptx.password.impl.*;
import com.tibco.security.tibcryptx.util.PasswordPolicyHelperUtil;
import java.io.InputStream;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class EnforcementTest {

	/**
	 * Nine characters each, with upper case, lower case, a digit and a symbol, and none contains
	 * alice, so every one passes the content rules.
	 */
	static final String A = "Alpha#111", B = "Bravo#222", C = "Charl#333", D = "Delta#444";
	final PasswordPolicyEnforcement e;
	final PasswordHistory h;

	EnforcementTest() throws Exception {
		e = PasswordPolicyFactory.getPasswordPolicyEnforcementInstance("XML");
		h = PasswordPolicyFactory.getPasswordHistoryInstance("XML");
	}

	static char[] c(String s) {
		return s.toCharArray();
	}

	static PasswordPolicy policy(boolean force, int minAge, int history) throws Exception {
		PasswordPolicy p = PasswordPolicyFactory.getPasswordPolicyInstance("XML");
		p.setMinPasswordLength(8);
		p.setMaxPasswordLength(32);
		p.setNoSpace(true);
		p.setContainUserId(true);
		p.setContainCurrentPassword(true);
		PasswordPolicyHelperUtil.setComplexityRequirements(p, true, true, true, true, 3);
		p.setForceInitialPasswordChange(force);
		p.setMinAgingDays(minAge);
		p.setHistoryCount(history);
		return p;
	}

	/**
	 * A breach may come wrapped in InvalidPasswordPolicyException; in that case its cause is
	 * checked, and the rule is matched by its enum name inside the message.
	 */
	static void expectCode(PasswordPolicy.errors code, Executable x) {
		Throwable t = assertThrows(Exception.class, x);
		if (t instanceof InvalidPasswordPolicyException)
			t = t.getCause();
		assertInstanceOf(NotConformToPasswordPolicyException.class, t);
		assertTrue(t.getMessage().contains(code.toString()), t.getMessage());
	}

	/**
	 * Swaps in a copy whose creation date lies the given days plus one hour in the past, so the
	 * age is just beyond that many whole days.
	 */
	void backdate(int days) {
		Password cur = h.getHistory().get(0);
		h.getHistory().set(0, new PasswordImpl(cur.getValue(), new Date(System.currentTimeMillis() - days * PasswordEnforcementMgr.MILLIS_PER_DAY - 3600000)));
	}

	@Test
	void lengthAndComplexity() throws Exception {
		PasswordPolicy p = policy(false, 0, 0);
		// Each row breaks one rule: 4 and 34 characters fall outside 8 to 32, a space, alice
		// inside, Old#Pass9 inside, and only lower case plus a digit, two classes of three.
		String[][] bad = { { "Ab1!", "PASSWORD_LENGTH_ERROR" }, { "Ab1!567890123456789012345678901234", "PASSWORD_LENGTH_ERROR" },
				{ "Ab1! xyzw", "PASSWORD_HAS_SPACE" }, { "Xalice#9Z", "PASSWORD_CONTAIN_USER_ID" },
				{ "Old#Pass9x", "PASSWORD_CONTAIN_CURRENT_PASSWORD" }, { "abcdefgh9", "PASSWORD_COMPLEXITY_ERROR" } };
		for (String[] b : bad)
			expectCode(PasswordPolicy.errors.valueOf(b[1]),
					() -> PasswordPolicyHelperUtil.checkPasswordLengthAndComplexity("alice", c(b[0]), c("Old#Pass9"), p));
		PasswordPolicyHelperUtil.checkPasswordLengthAndComplexity("alice", c("Good#Pass9"), c("Old#Pass9"), p);
		// Same checks with the rules read from policy.xml; Abcdefghij! passes with upper, lower
		// and a symbol but no digit.
		try (InputStream in = getClass().getResourceAsStream("/policy.xml")) {
			PasswordPolicyHelperImpl helper = new PasswordPolicyHelperImpl(in);
			expectCode(PasswordPolicy.errors.PASSWORD_LENGTH_ERROR, () -> helper.checkPasswordLengthAndComplexity(c("Ab1!")));
			expectCode(PasswordPolicy.errors.PASSWORD_HAS_SPACE, () -> helper.checkPasswordLengthAndComplexity(c("Abcd efg1!")));
			expectCode(PasswordPolicy.errors.PASSWORD_COMPLEXITY_ERROR, () -> helper.checkPasswordLengthAndComplexity(c("abcdefghijk")));
			helper.checkPasswordLengthAndComplexity(c("Abcdefghij!"));
		}
	}

	@Test
	void initialAddHashedOrEncrypted() throws Exception {
		PasswordPolicy p = policy(false, 0, 0);
		char[] pw = c(A);
		e.initialPasswordAdd("alice", pw, p, h);
		// The caller's array must come back zeroed once the password is stored.
		assertArrayEquals(new char[A.length()], pw);
		PasswordImpl stored = (PasswordImpl) h.getHistory().get(0);
		assertTrue(stored.isHashedValue() && !stored.isEncryptedValue() && !stored.getValue().contains(A), stored.getValue());
		assertThrows(IllegalStateException.class, () -> e.initialPasswordAdd("alice", c(B), p, h));
		e.passwordAuthentication(c(A), p, h);

		// In encryption mode the entry is marked encrypted, not hashed, and authentication still
		// tells A from B.
		p.setToEncryptPasswordMode();
		PasswordHistory h2 = new PasswordHistoryImpl();
		e.initialPasswordAdd("alice", c(A), p, h2);
		PasswordImpl enc = (PasswordImpl) h2.getHistory().get(0);
		assertTrue(enc.isEncryptedValue() && !enc.isHashedValue() && !enc.getValue().contains(A), enc.getValue());
		e.passwordAuthentication(c(A), p, h2);
		assertThrows(PasswordMismatchException.class, () -> e.passwordAuthentication(c(B), p, h2));
	}

	@Test
	void authentication() throws Exception {
		PasswordPolicy p = policy(false, 0, 0);
		p.setAccountLockout(3);
		e.initialPasswordAdd("alice", c(A), p, h);
		e.passwordAuthentication(c(A), p, h);
		// With a lockout of three, each mismatch adds one failure and a correct password resets
		// the count to zero.
		for (int i = 1; i <= 2; i++) {
			assertThrows(PasswordMismatchException.class, () -> e.passwordAuthentication(c(B), p, h));
			assertEquals(i, h.getFailureCount());
		}
		e.passwordAuthentication(c(A), p, h);
		assertEquals(0, h.getFailureCount());
		// Three failures reach the limit, so even the right password then raises a lockout.
		for (int i = 0; i < 3; i++)
			assertThrows(PasswordMismatchException.class, () -> e.passwordAuthentication(c(B), p, h));
		assertThrows(AccountLockoutException.class, () -> e.passwordAuthentication(c(A), p, h));
		h.resetFailureCount();
		p.setMaxAgingDays(90);
		// Against a 90 day maximum, an age of 91 days and an hour means expired.
		backdate(91);
		assertThrows(PasswordExpiredException.class, () -> e.passwordAuthentication(c(A), p, h));

		PasswordPolicy f = policy(true, 0, 0);
		PasswordHistory h2 = new PasswordHistoryImpl();
		e.initialPasswordAdd("alice", c(A), f, h2);
		assertThrows(ChangePasswordRequiredException.class, () -> e.passwordAuthentication(c(A), f, h2));
	}

	@Test
	void changePassword() throws Exception {
		// changePassword takes the new password before the old one; history keeps three.
		PasswordPolicy p = policy(false, 0, 3);
		e.initialPasswordAdd("alice", c(A), p, h);
		assertThrows(PasswordMismatchException.class, () -> e.changePassword("alice", c(B), c(C), p, h));
		// bravo2222 has only lower case and digits, two classes of three.
		expectCode(PasswordPolicy.errors.PASSWORD_COMPLEXITY_ERROR, () -> e.changePassword("alice", c("bravo2222"), c(A), p, h));
		e.changePassword("alice", c(B), c(A), p, h);
		assertThrows(PasswordMismatchException.class, () -> e.passwordAuthentication(c(A), p, h));
		assertEquals(0, h.getFailureCount());
		e.changePassword("alice", c(C), c(B), p, h);
		// History holds A, B and C, so A cannot return yet.
		assertThrows(ReusePasswordException.class, () -> e.changePassword("alice", c(A), c(C), p, h));
		// Adding D drops A and keeps three entries, so A is accepted again next.
		e.changePassword("alice", c(D), c(C), p, h);
		assertEquals(3, h.getPasswordHistoryLength());
		e.changePassword("alice", c(A), c(D), p, h);
		assertEquals(3, h.getPasswordHistoryLength());
		e.passwordAuthentication(c(A), p, h);

		// With forced change and a one day minimum age, the forced first change goes through, but
		// a second one that day is refused.
		PasswordPolicy f = policy(true, 1, 3);
		PasswordHistory h2 = new PasswordHistoryImpl();
		e.initialPasswordAdd("alice", c(A), f, h2);
		e.changePassword("alice", c(B), c(A), f, h2);
		assertFalse(h2.isPasswordReset());
		assertThrows(NotMeetPasswordAgingException.class, () -> e.changePassword("alice", c(C), c(B), f, h2));
		// Without forced change, the minimum age blocks even the first change.
		PasswordPolicy n = policy(false, 1, 3);
		PasswordHistory h3 = new PasswordHistoryImpl();
		e.initialPasswordAdd("alice", c(A), n, h3);
		assertThrows(NotMeetPasswordAgingException.class, () -> e.changePassword("alice", c(B), c(A), n, h3));
	}

	@Test
	void resetAndDaysLeft() throws Exception {
		PasswordPolicy p = policy(true, 0, 3);
		// With an empty history and no maximum age set, there is no deadline and MAX_VALUE comes
		// back.
		assertEquals(Integer.MAX_VALUE, e.daysToChangePassword(p, h));
		p.setMaxAgingDays(90);
		e.initialPasswordAdd("alice", c(A), p, h);
		e.changePassword("alice", c(B), c(A), p, h);
		h.increaseFailureCount();
		// A reset clears failures and marks the history reset, so under forced change the new
		// password must be changed before it can log in.
		e.resetPassword("alice", c(C), p, h);
		assertTrue(h.isPasswordReset());
		assertEquals(0, h.getFailureCount());
		assertThrows(ChangePasswordRequiredException.class, () -> e.passwordAuthentication(c(C), p, h));
		assertThrows(PasswordMismatchException.class, () -> e.passwordAuthentication(c(D), p, h));
		backdate(10);
		// Ninety days less ten days and an hour leaves just under 80 days, reported as 79.
		assertEquals(79, e.daysToChangePassword(p, h));
	}
}

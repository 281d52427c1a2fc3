/*
 * Checks that the XML password policy loads, saves and reloads without losing rules, and that the
 * factory maps type names to implementations. rules() flattens every getter into one string,
 * running each group of booleans together without commas, so one string compare covers a whole
 * policy. Policies are read from a file path, a stream or bytes and written back with
 * savePasswordPolicy.
 */
package com.tibco.security.tibcryptx.password;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.pswd.*;
import com.tibco.security.swi.tibcryptx.pswd.factory.PasswordPolicyFactory;
import com.tibco.security.tibcryptx.password.impl.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class PolicyXmlTest {

	static String rules(PasswordPolicy p) throws Exception {
		return p.getMinPasswordLength() + "," + p.getMaxPasswordLength() + "," + p.getNoSpace() + p.getContainUserId()
				+ p.getContainCurrentPassword() + "," + p.getHasUppercase() + p.getHasLowercase() + p.getHasNumber()
				+ p.getHasSpecialCharacters() + "," + p.getMinimumRequirement() + "," + p.getMinAgingDays() + ","
				+ p.getMaxAgingDays() + "," + p.isForceInitialPasswordChange() + "," + p.getAccountLockout() + ","
				+ p.getHistoryCount() + "," + p.getPolicyName() + "," + p.isHashPasswordMode();
	}

	/**
	 * Reads as min 8, max 32, all three bans, all four classes, three classes needed, ages 1 to
	 * 90, forced change, lockout 5, history 4, name sample, and encryption rather than hashing.
	 */
	static final String SAMPLE = "8,32,truetruetrue,truetruetruetrue,3,1,90,true,5,4,sample,false";

	static String save(PasswordPolicyImpl p) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.savePasswordPolicy(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void loadFromFileAndStream() throws Exception {
		String file = Paths.get(getClass().getResource("/policy.xml").toURI()).toString();
		assertEquals(SAMPLE, rules(new PasswordPolicyImpl(file)));
		try (InputStream s = getClass().getResourceAsStream("/policy.xml")) {
			assertEquals(SAMPLE, rules(new PasswordPolicyHelperImpl(s)));
		}
		// The right element names under another namespace are rejected.
		String other = "<p:PasswordPolicy xmlns:p='urn:other'><p:PasswordLength><Min>8</Min></p:PasswordLength></p:PasswordPolicy>";
		assertThrows(InvalidPasswordPolicyException.class, () -> new PasswordPolicyImpl(in(other)));
		// a minimal policy gives the defaults
		PasswordPolicy min = new PasswordPolicyImpl(in(other.replace("urn:other", PasswordPolicyImpl.PASSWORD_POLICY_NAMESPACE)));
		// Missing rules fall back: maximums and lockout to Integer.MAX_VALUE, flags to false,
		// counts and minimum age to 0, the name to null and the mode to hashing.
		assertEquals("8," + Integer.MAX_VALUE + ",falsefalsefalse,falsefalsefalsefalse,0,0," + Integer.MAX_VALUE + ",false,"
				+ Integer.MAX_VALUE + ",0,null,true", rules(min));
	}

	@Test
	void buildSaveReload() throws Exception {
		PasswordPolicyImpl p = new PasswordPolicyImpl();
		// A new policy has no rules yet, so reading one fails.
		assertThrows(InvalidPasswordPolicyException.class, p::getMinPasswordLength);
		// Setting the minimum twice must replace it; the save below holds exactly one Min of 8.
		p.setMinPasswordLength(3);
		p.setMinPasswordLength(8);
		p.setMaxPasswordLength(32);
		p.setNoSpace(true);
		p.setContainUserId(true);
		p.setContainCurrentPassword(true);
		setComplexity(p);
		p.setMinAgingDays(1);
		p.setMaxAgingDays(90);
		p.setForceInitialPasswordChange(true);
		p.setAccountLockout(5);
		p.setHistoryCount(4);
		p.setPolicyName("sample");
		p.setToEncryptPasswordMode();
		assertEquals(SAMPLE, rules(p));
		String xml = save(p);
		// Splitting on the element gives one piece more than its occurrences.
		assertEquals(1, xml.split("<Min>8</Min>").length - 1, xml);
		// Complexity classes are saved as named Requirement elements under the pp prefix.
		assertTrue(xml.contains("<pp:Requirement>Numbers</pp:Requirement>"), xml);
		PasswordPolicyImpl back = new PasswordPolicyImpl(in(xml));
		assertEquals(SAMPLE, rules(back));
		// Saving the reloaded policy gives the same text, so the round trip is stable.
		assertEquals(xml, save(back));
		// the saved policy stays editable
		p.setHistoryCount(2);
		p.setHasNumber(false);
		// History 4 becoming 2 and the number class turning off are the only changes after a save
		// and reload.
		assertEquals(SAMPLE.replace("truetruetruetrue", "truetruefalsetrue").replace(",4,", ",2,"), rules(new PasswordPolicyImpl(in(save(p)))));
		// displayPolicy prints to System.out, so output is captured and the stream restored in
		// finally.
		PrintStream old = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown));
		try {
			p.displayPolicy();
		} finally {
			System.setOut(old);
		}
		assertTrue(shown.toString().contains("<PolicyName>sample</PolicyName>"), shown.toString());
	}

	static void setComplexity(PasswordPolicy p) throws Exception {
		com.tibco.security.tibcryptx.util.PasswordPolicyHelperUtil.setComplexityRequirements(p, true, true, true, true, 3);
	}

	@Test
	void factory() throws Exception {
		// Type names match regardless of case; unknown names and null raise
		// IllegalArgumentException, except for the dummy policy, which raises
		// InvalidPasswordPolicyException.
		assertTrue(PasswordPolicyFactory.getPasswordPolicyInstance("xml") instanceof PasswordPolicyImpl);
		assertTrue(PasswordPolicyFactory.getPasswordHistoryInstance("XML") instanceof PasswordHistoryImpl);
		// A new password holds no value but already has a creation date.
		Password pw = PasswordPolicyFactory.getPasswordInstance("Xml");
		assertNull(pw.getValue());
		assertNotNull(pw.getCreationDate());
		assertTrue(PasswordPolicyFactory.getPasswordPolicyEnforcementInstance("xMl") instanceof PasswordPolicyEnforcementImpl);
		// The dummy policy allows zero length and does not hash.
		PasswordPolicy dummy = PasswordPolicyFactory.getDummyPasswordPolicyInstance("XML");
		assertEquals(0, dummy.getMinPasswordLength());
		assertFalse(dummy.isHashPasswordMode());
		assertThrows(IllegalArgumentException.class, () -> PasswordPolicyFactory.getPasswordPolicyInstance("LDAP"));
		assertThrows(IllegalArgumentException.class, () -> PasswordPolicyFactory.getPasswordHistoryInstance("LDAP"));
		assertThrows(IllegalArgumentException.class, () -> PasswordPolicyFactory.getPasswordInstance("LDAP"));
		assertThrows(IllegalArgumentException.class, () -> PasswordPolicyFactory.getPasswordPolicyEnforcementInstance(null));
		assertThrows(InvalidPasswordPolicyException.class, () -> PasswordPolicyFactory.getDummyPasswordPolicyInstance("LDAP"));
	}
}

/*
 * Gives PasswordEnforcementMgr the concrete Password type to build for new passwords, and inherits
 * everything else.
 */
package com.tibco.security.tibcryptx.password.impl;

import com.tibco.security.swi.tibcryptx.pswd.Password;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicyEnforcement;
import com.tibco.security.tibcryptx.password.PasswordEnforcementMgr;

public class PasswordPolicyEnforcementImpl extends PasswordEnforcementMgr implements PasswordPolicyEnforcement {

	/**
	 * Each new password becomes a PasswordImpl stamped with the current time.
	 */
	@Override
	protected Password buildNewPassword(String newPassword) {
		return new PasswordImpl(newPassword);
	}

	
}

/*
 * Operations that apply a PasswordPolicy to one user's PasswordHistory. They check a candidate
 * password, change, reset or first add one, authenticate a log-in, and report the days left before
 * a change is due. Every method receives the policy and the history as arguments instead of
 * holding them, and the exceptions each one declares name which rule can fail.
 */
package com.tibco.security.swi.tibcryptx.pswd;

import com.tibco.security.AXSecurityException;
import com.tibco.security.swi.tibcryptx.excp.password.AccountLockoutException;
import com.tibco.security.swi.tibcryptx.excp.password.ChangePasswordRequiredException;
import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordHistoryException;
import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotConformToPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.excp.password.NotMeetPasswordAgingException;
import com.tibco.security.swi.tibcryptx.excp.password.PasswordExpiredException;
import com.tibco.security.swi.tibcryptx.excp.password.PasswordMismatchException;
import com.tibco.security.swi.tibcryptx.excp.password.ReusePasswordException;

public abstract interface PasswordPolicyEnforcement
{
  /**
   * Returns a day count but also declares PasswordExpiredException, so an expired password can be
   * signalled by a throw.
   */
  public abstract int daysToChangePassword(PasswordPolicy policy, PasswordHistory history)
    throws PasswordExpiredException, InvalidPasswordPolicyException, InvalidPasswordHistoryException;
  
  /**
   * Takes the same inputs as changePassword and declares the same exceptions except
   * PasswordMismatchException, which only changePassword and passwordAuthentication declare.
   */
  public abstract void verifyAgainstPasswordPolicy(String userId, char[] newPassword, char[] oldPassword, PasswordPolicy policy, PasswordHistory history)
    throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, ReusePasswordException, NotMeetPasswordAgingException, InvalidPasswordHistoryException, AccountLockoutException, AXSecurityException;
  
  public abstract void changePassword(String userId, char[] newPassword, char[] oldPassword, PasswordPolicy policy, PasswordHistory history)
    throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, ReusePasswordException, NotMeetPasswordAgingException, InvalidPasswordHistoryException, PasswordMismatchException, AccountLockoutException, AXSecurityException;
  
  /**
   * Takes no user id, only the password, and is the only method declaring
   * ChangePasswordRequiredException.
   */
  public abstract void passwordAuthentication(char[] password, PasswordPolicy policy, PasswordHistory history)
    throws InvalidPasswordPolicyException, PasswordExpiredException, InvalidPasswordHistoryException, ChangePasswordRequiredException, PasswordMismatchException, AccountLockoutException, AXSecurityException;
  
  /**
   * Declares no reuse, aging, history, mismatch or lockout exception, only the policy-conformance
   * and general security ones.
   */
  public abstract void initialPasswordAdd(String userId, char[] password, PasswordPolicy policy, PasswordHistory history)
    throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, AXSecurityException;
  
  /**
   * Adds ReusePasswordException over initialPasswordAdd but, unlike changePassword, receives no
   * old password and declares no aging, mismatch or lockout exception.
   */
  public abstract void resetPassword(String userId, char[] password, PasswordPolicy policy, PasswordHistory history)
    throws InvalidPasswordPolicyException, NotConformToPasswordPolicyException, ReusePasswordException, AXSecurityException;
}

/*
 * Creates password-related objects by loading a fixed implementation class by name at run time and
 * calling its no-argument constructor, but only for the type "XML", matched without regard to
 * case. All four getters follow this same path, and any other type, null included, ends in
 * IllegalArgumentException. The synchronized getters share the class lock. The dummy-policy getter
 * builds on the policy getter, then sets a zero minimum length and encrypt mode, and wraps every
 * failure in InvalidPasswordPolicyException.
 */
package com.tibco.security.swi.tibcryptx.pswd.factory;

import com.tibco.security.swi.tibcryptx.excp.password.InvalidPasswordPolicyException;
import com.tibco.security.swi.tibcryptx.pswd.Password;
import com.tibco.security.swi.tibcryptx.pswd.PasswordHistory;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicy;
import com.tibco.security.swi.tibcryptx.pswd.PasswordPolicyEnforcement;

import java.security.GeneralSecurityException;

public class PasswordPolicyFactory {
	
	/**
	 * Type key compared with equalsIgnoreCase, so "xml" or "Xml" also select the implementation
	 * classes.
	 */
	public static final String XML = "XML";

	/**
	 * Fully qualified names given to Class.forName; a class missing from the classpath makes the
	 * getters throw ClassNotFoundException rather than return null.
	 */
	private static final String PASSWORD_IMPL_CLASS = "com.tibco.security.tibcryptx.password.impl.PasswordImpl";
	private static final String PASSWORD_HISTORY_IMPL_CLASS = "com.tibco.security.tibcryptx.password.impl.PasswordHistoryImpl";
	private static final String PASSWORD_POLICY_IMPL_CLASS = "com.tibco.security.tibcryptx.password.impl.PasswordPolicyImpl";
	private static final String PASSWORD_POLICY_ENFORCEMENT_IMPL_CLASS = "com.tibco.security.tibcryptx.password.impl.PasswordPolicyEnforcementImpl";
	
    @SuppressWarnings("resource")
	public static synchronized PasswordPolicy getPasswordPolicyInstance(String implementType) throws Exception {
    	PasswordPolicy passwordPolicy = null;
    	// A null type also fails this test, because equalsIgnoreCase returns false for null, so it
    	// reaches the IllegalArgumentException below.
    	if(XML.equalsIgnoreCase(implementType)) {
        	Class<?> implClass = Class.forName(PASSWORD_POLICY_IMPL_CLASS);
        	// newInstance needs an accessible no-argument constructor; the cast throws
        	// ClassCastException if the loaded class does not implement PasswordPolicy.
        	passwordPolicy = (PasswordPolicy) implClass.newInstance();
    	}
    	else {
    		throw new IllegalArgumentException("Unsupport implement type =" + implementType);
    	}
    	return passwordPolicy;
    }

	/*   dummyPasswordPolicy is to be used only to avoid null pointer exception
	 *   and it is configured with no minimum password length and
	 *   encrypt password mode
	 */
	@SuppressWarnings("resource")
	public static PasswordPolicy getDummyPasswordPolicyInstance(String implementType) throws InvalidPasswordPolicyException {
		PasswordPolicy passwordPolicy = null;
		try{
		passwordPolicy = getPasswordPolicyInstance(implementType);
		        // Runs only after the instance was built, so a returned policy always carries both
		        // settings.
		        passwordPolicy.setMinPasswordLength(0);
				passwordPolicy.setToEncryptPasswordMode(); 
		
    	}
        catch (GeneralSecurityException e) {
            // The getter declares Exception, so these catches sort failures by kind; the general
            // Exception catch has to stay last for the earlier ones to be reachable.
            throw new InvalidPasswordPolicyException("Security Exception", e);
            
        } 
        catch (ClassNotFoundException e) { 
            //implementation class is not available
        	throw new InvalidPasswordPolicyException("Class Not Found Exception", e);
        } 
        catch (InstantiationException e) { 
            //class cannot be instantiated
        	throw new InvalidPasswordPolicyException("Instantiation  Exception", e);
            
        } 
        catch (IllegalAccessException e) { 
        	throw new InvalidPasswordPolicyException("Illegal Access Exception", e);
        } 
        catch (Exception ex) { 
            // Also catches the unsupported-type case: passing "JSON" gives
            // InvalidPasswordPolicyException with message "Other Exception" and the
            // IllegalArgumentException as its cause.
            throw new InvalidPasswordPolicyException("Other Exception", ex);
        } 
		return passwordPolicy;
    }
	
	@SuppressWarnings("resource")
	public static synchronized PasswordHistory getPasswordHistoryInstance(String implementType) throws Exception {
    	PasswordHistory passwordHistory = null;
   	if(XML.equalsIgnoreCase(implementType)) {
     	// Same lookup as the policy getter; newInstance builds a new object on every call, so
     	// callers never share an instance through this factory.
     	Class<?> implClass = Class.forName(PASSWORD_HISTORY_IMPL_CLASS);
        passwordHistory = (PasswordHistory) implClass.newInstance();
    	}
    	else {
    		throw new IllegalArgumentException("Unsupport implement type =" + implementType);
    	}
    	return passwordHistory;
    }
	
	@SuppressWarnings("resource")
	public static synchronized Password getPasswordInstance(String implementType) throws Exception {
    	Password password = null;
    	if(XML.equalsIgnoreCase(implementType)) {
        	Class<?> implClass = Class.forName(PASSWORD_IMPL_CLASS);
        	password = (Password) implClass.newInstance();
    	}
    	else {
    		throw new IllegalArgumentException("Unsupport implement type =" + implementType);
    	}
    	return password;
    }
	
    @SuppressWarnings("resource")
	public static synchronized PasswordPolicyEnforcement getPasswordPolicyEnforcementInstance(String implementType) throws Exception {
    	PasswordPolicyEnforcement enforcement = null;
    	if(XML.equalsIgnoreCase(implementType)) {
        	Class<?> implClass = Class.forName(PASSWORD_POLICY_ENFORCEMENT_IMPL_CLASS);
        	enforcement = (PasswordPolicyEnforcement) implClass.newInstance();
    	}
    	else {
    		throw new IllegalArgumentException("Unsupport implement type =" + implementType);
    	}
    	return enforcement;
    }
}

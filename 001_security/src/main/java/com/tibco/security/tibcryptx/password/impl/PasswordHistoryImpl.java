/*
 * Holds a list of Password records along with a reset flag and a failed-attempt counter. The list
 * is filled through setHistory or either initialize overload, and entry 0 is the one
 * getPasswordValue reads as the current value. The static printHistory writes any
 * PasswordHistory's list to standard output.
 */
package com.tibco.security.tibcryptx.password.impl;

import com.tibco.security.swi.tibcryptx.excp.password.EmptyPasswordHistoryException;
import com.tibco.security.swi.tibcryptx.pswd.Password;
import com.tibco.security.swi.tibcryptx.pswd.PasswordHistory;

import java.util.ArrayList;
import java.util.List;

public class PasswordHistoryImpl implements PasswordHistory {

	private List<Password>	history	= null;
	private boolean passwordReset = false;
	private int failureCount = 0;

	
	public	List<Password> getHistory() {
		return history;
	}	
	public	void setHistory(List<Password> history) {
		this.history = history;
	}
	
	/**
	 * Null and empty lists both report 0, so callers can use the length without checking the list
	 * for null first.
	 */
	public int getPasswordHistoryLength() {
		if (this.history != null && !this.history.isEmpty()) {
			return this.history.size();
		}
		return 0;
	}
	
	/**
	 * Throws instead of returning null in two cases: the list is absent or empty, or entry 0
	 * itself is null.
	 */
	public String getPasswordValue() throws EmptyPasswordHistoryException {
		if (getPasswordHistoryLength() == 0) {
			throw new EmptyPasswordHistoryException();
		}
		Password passwd = this.history.get(0);
		if (passwd == null) {
			throw new EmptyPasswordHistoryException();
		}		
		return passwd.getValue();
	}
	
	public void setPasswordReset(boolean reset) {
		this.passwordReset = reset;
	}
	public boolean isPasswordReset() {
		return this.passwordReset;
	}
	
	public void initialize(List<Password> history)throws Exception {
		setHistory(history);		
	}
	
	/**
	 * Copies the array into a new ArrayList in the same order, so later slot changes in the array
	 * do not reach the history. A null array is rejected with IllegalMonitorStateException rather
	 * than leaving the history null.
	 */
	public void initialize(Password[] passwords) throws Exception {
		if (passwords == null) {
			throw new IllegalMonitorStateException("null passwordHistory");
		}
		List<Password> list = new ArrayList<Password>();
		for(int i=0;i<passwords.length;i++)
		{
			list.add(i,passwords[i]);
		}
		setHistory(list);
	}

	public int getFailureCount() {
		return this.failureCount;
	}
	
	public void resetFailureCount() {
		this.failureCount = 0;
	}

	public void increaseFailureCount() {
		this.failureCount++;
	}
	
	/**
	 * Null entries are printed as "password= null" instead of being dereferenced.
	 */
	public static void printHistory(PasswordHistory passwdList) {
		
		List<Password> list = passwdList.getHistory();
		
		if (list != null) {
			int listSize = list.size();
			System.out.println(listSize+" history records");
			for(int i=0;i<list.size();i++ ) {
				if (list.get(i)== null) {
					System.out.println("["+i+"] password= null");
				}
				else {
					Password	record = list.get(i);
					System.out.println("["+i+"] password=["+record.getValue()+"] @ "+record.getCreationDate());
					
				}
			}			
		}
		else {
			System.out.println("No history");
		}
		
	}

}

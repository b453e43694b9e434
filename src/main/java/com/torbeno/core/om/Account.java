/*
 * A serializable holder for one account number, set in the constructor and only read afterwards.
 */
package com.torbeno.core.om;

import java.io.Serializable;

/**
 * The logged-in user's account.
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accountNo;

	public Account(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getAccountNo() {
		return accountNo;
	}
}

/*
 * Holds the account type, user name and password picked in the policy location credentials dialog
 * as plain mutable fields with no checks; each setter just replaces its value, and null is kept as
 * given.
 */
package com.ixleria.sqlsafe.data;

import com.ixleria.sqlsafe.enumerations.AccountType;

/**
 * The account chosen in the policy location credentials dialog.
 */
public class PolicyLocationCredentials {

    private AccountType accountType;

    private String userName;

    private String password;

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

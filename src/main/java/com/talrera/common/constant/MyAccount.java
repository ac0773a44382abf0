/*
 * Plain holder for one account's username, password, log-off flag and token, set and read through
 * setters and getters that do no checks.
 */
package com.talrera.common.constant;

public class MyAccount {

    /**
     * Fields start as empty strings and false, so the no-arg constructor leaves none of them null;
     * only the four-arg constructor or the setters can store null.
     */
    private String myUsername = "";
    private String myPassword = "";
    private boolean isLogoff = false;
    private String token = "";

    public MyAccount() {

    }

    public MyAccount(String myUsername, String myPassword, boolean isLogoff, String token) {
        this.myUsername = myUsername;
        this.myPassword = myPassword;
        this.isLogoff = isLogoff;
        this.token = token;
    }

    public String getMyUsername() {
        return myUsername;
    }

    public void setMyUsername(String myUsername) {
        this.myUsername = myUsername;
    }

    public String getMyPassword() {
        return myPassword;
    }

    public void setMyPassword(String myPassword) {
        this.myPassword = myPassword;
    }

    public boolean isLogoff() {
        return isLogoff;
    }

    public void setLogoff(boolean logoff) {
        isLogoff = logoff;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

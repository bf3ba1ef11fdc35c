/*
 * Holds a single user token string.
 */
package com.obroro.todohotelcommons.model;

public class JUserToken {

    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}

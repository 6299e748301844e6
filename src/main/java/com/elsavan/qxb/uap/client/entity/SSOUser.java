/*
 * Holds the user name read from the JSON that the SSO validate call returns; the filter stores it
 * in the session.
 */
package com.elsavan.qxb.uap.client.entity;

import java.io.Serializable;

/**
 * @ClassName SSOUser
 * @Description sso用户
 */
public class SSOUser implements Serializable {

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

/*
 * Holds shared SSO constants: the user's session attribute name and a response code.
 */
package com.elsavan.qxb.uap.client.constants;

/**
 * @ClassName SSOConstants
 * @Description sso常量
 */
public class SSOConstants {

    /**
     * sso用户session名称
     */
    public static final String SSO_USER = "sso_user_session";

    public static final Integer SC_LOGIN_6666 = 6666;
}

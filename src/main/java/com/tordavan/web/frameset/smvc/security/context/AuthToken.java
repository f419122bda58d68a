/*
 * Serializable login token kept as a session attribute. ExampleController stores one under
 * SESSION_AUTH_TOKEN holding a LoginInfo with the user id. A null loginInfo means no user is
 * logged in; the token and IP fields are set only by whoever fills them.
 */
package com.tordavan.web.frameset.smvc.security.context;

import java.io.Serializable;

/**
 * <pre>
 * 登录令牌，保存在session中
 * </pre>
 */
public class AuthToken implements Serializable {

    private static final long serialVersionUID = 2204725407164961925L;

    /** 登录用户信息，未登录时为null */
    private LoginInfo loginInfo;

    /** 登录令牌 */
    private String loginToken;

    /** 登录IP */
    private String loginIP;

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}

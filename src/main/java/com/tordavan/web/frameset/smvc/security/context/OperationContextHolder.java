/*
 * Front door to the per-thread AuthToken held by AuthTokenHolder. When a thread has none yet, it
 * creates an anonymous token with a random id and stores it, so its getters never return a null
 * token.
 */
package com.tordavan.web.frameset.smvc.security.context;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * ClassName:OperationContextHolder
 * 用于获取操作信息的通用handler类
 */
public class OperationContextHolder {

    protected static final Logger logger = Logger.getLogger(OperationContextHolder.class);

    /**
     * 获取当前线程的AuthToken，不存在时新建一个
     *
     * @return AuthToken 返回类型
     */
    public static AuthToken getAuthToken() {
        AuthToken authToken = AuthTokenHolder.getAuthToken();
        if (authToken == null) {
            authToken = newAuthToken();
            // The new token is stored so that later calls on this thread get the same token and
            // not another random id.
            OperationContextHolder.setOperationContext(authToken);
        }
        return authToken;
    }

    /**
     * 获取当前登录用户的ID
     *
     * @return 用户ID，未登录时为空串
     */
    public static String getUserId() {
        // Stays the empty string when no LoginInfo is attached; with one attached, its userId is
        // returned even if that is null.
        String userId = "";
        LoginInfo info = getAuthToken().getLoginInfo();
        if (info != null) {
            userId = info.getUserId();
        }
        return userId;
    }

    /**
     * 设置当前线程的AuthToken
     *
     * @param authToken 令牌
     */
    public static void setOperationContext(AuthToken authToken) {
        AuthTokenHolder.setAuthToken(authToken);
    }

    private static AuthToken newAuthToken() {
        AuthToken token = new AuthToken();
        // A random UUID with its dashes removed, which is 32 hex characters; the IP is the
        // loopback address, not the client's.
        token.setLoginToken(UUID.randomUUID().toString().replace("-", ""));
        token.setLoginIP("127.0.0.1");
        return token;
    }
}

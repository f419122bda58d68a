/*
 * Keeps one AuthToken per thread in a static ThreadLocal; on a thread where nothing was set, the
 * getter returns null.
 */
package com.tordavan.web.frameset.smvc.security.context;

import java.io.Serializable;

/**
 * ClassName:AuthTokenHolder<br>
 * Description:AuthToken内容存储<br>
 */
public class AuthTokenHolder
        implements Serializable {

    /**
     * 序列化
     */
    private static final long serialVersionUID = -5580058316404734185L;

    /**
     * ThreadLocal变量
     */
    private static final ThreadLocal<AuthToken> context = new ThreadLocal<AuthToken>();

    /**
     * 获取当前线程的AuthToken
     *
     * @return AuthToken 返回类型
     */
    public static AuthToken getAuthToken() {
        return context.get();
    }

    /**
     * 设置当前线程的AuthToken
     *
     * @param authToken 令牌
     */
    public static void setAuthToken(AuthToken authToken) {
        // The value stays bound to this thread until it is set again; OperationContextHolder
        // relies on a null here to create a fresh token.
        context.set(authToken);
    }
}

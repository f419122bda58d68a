/*
 * Configuration contract read by SessionImpl and SessionRequestContextImpl. It supplies the cookie
 * settings that carry the session ID and the session class to instantiate for each request. It
 * also supplies the ID broker and a mapping from attribute names to named stores.
 */
package com.tordavan.web.frameset.smvc.session;

import com.tordavan.web.frameset.smvc.session.broker.RandomSessionIDBroker;
import com.tordavan.web.frameset.smvc.session.broker.SessionIDBroker;
import com.tordavan.web.frameset.smvc.session.store.SessionStore;

/**
 * session的配置：cookie、ID生成器、存储以及属性与存储的对应
 */
public interface SessionConfig {

	/** cookie的domain默认不设置 */
	public static final String SESSION_COOKIE_DOMAIN_DEFAULT = null;

	public static final String SESSION_ID_BROKER_CLASS_DEFAULT = RandomSessionIDBroker.class.getName();

	String getSessionCookieName();

	String getSessionCookieDomain();

	String getSessionCookiePath();

	/** 秒，0表示浏览器会话期的cookie */
	int getSessionCookieMaxAge();

	/** 秒，0表示不限 */
	int getSessionMaxInactiveInterval();

	/**
	 * Attribute name under which SessionImpl keeps its long[] time model; that name must map to a
	 * store.
	 */
	String getSessionModelName();

	/**
	 * When true, SessionImpl writes the model and refreshes its last-access time on every commit,
	 * even with no changes.
	 */
	boolean isSessionTouchAlways();

	String getSessionImplClassName();

	SessionIDBroker getSessionIDBroker();

	/** 配置了属性匹配的存储的名称 */
	String[] getSessionStoreNames();

	/** 保存该属性的存储的名称，无匹配时为null */
	String getSessionStoreName(String attrName);

	SessionStore getSessionStore(String storeName);

	/** 只保存在容器自身session中的属性名 */
	String[] getSessionLocalNames();
}

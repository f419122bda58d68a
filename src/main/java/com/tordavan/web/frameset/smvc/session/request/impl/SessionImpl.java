/*
 * Session backed by pluggable stores rather than by the container. init resolves the cookie ID and
 * loads the time model, and attributes are then read lazily by name into request-local
 * SessionAttribute objects. commit writes the modified ones back, grouped by store. Each store
 * gets one StatusHolder per request, shared by all reads and writes to it, so the store can cache
 * what it loaded. Names listed as local skip the stores and live in the container's own
 * HttpSession.
 */
package com.tordavan.web.frameset.smvc.session.request.impl;

import com.tordavan.common.lang.ArrayUtils;
import com.tordavan.common.lang.StringUtils;
import com.tordavan.web.frameset.smvc.session.SessionConfig;
import com.tordavan.web.frameset.smvc.session.request.SessionRequestContext;
import com.tordavan.web.frameset.smvc.session.store.SessionStore;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * 保存在session存储中的session。ID在cookie中传递；创建时间、最后访问时间和最大不活动时间
 * 以long[]保存在属性getSessionModelName()中。
 */
@SuppressWarnings("deprecation")
public class SessionImpl implements SessionImpInterface {

	/**
	 * Positions in the model array: the two times are epoch milliseconds, the interval is in
	 * seconds.
	 */
	private static final int CREATION_TIME = 0;

	private static final int LAST_ACCESSED_TIME = 1;

	private static final int MAX_INACTIVE_INTERVAL = 2;

	private SessionRequestContext sessionRequestContext;

	private SessionConfig sessionConfig;

	private String sessionId;

	private boolean isNew;

	private boolean invalidated;

	private long[] model;

	/**
	 * Request-local cache of every attribute touched so far; commit walks it and clear empties it.
	 */
	private Map<String, SessionAttribute> attributes = new HashMap<String, SessionAttribute>();

	/**
	 * One holder per store name for this request, created on first use and handed to every call on
	 * that store.
	 */
	private Map<String, SessionStore.StatusHolder> statusHolders = new HashMap<String, SessionStore.StatusHolder>();

	/**
	 * 按cookie中的ID载入session。
	 * 
	 * @return 该session存在且未超时时为true；否则为false，此时session是新的，ID在getSessionId()时取得
	 */
	public boolean init(String servletName, SessionRequestContext request, boolean isLocked, boolean logout) {
		this.sessionRequestContext = request;
		this.sessionConfig = request.getSessionConfig();
		long now = System.currentTimeMillis();
		// 本次请求中已invalidate的session不再按cookie载入
		String requestedId = request.isSessionInvalidated() ? null : getRequestedSessionId();
		if (requestedId != null) {
			sessionId = requestedId;
			String modelStoreName = getModelStoreName();
			// The model is read through the store mapped to the model name, with the same holder
			// that later attribute reads of that store use.
			model = (long[]) getStore(modelStoreName).loadAttribute(sessionConfig.getSessionModelName(), sessionId,
					getStatusHolder(modelStoreName));
			// A non-positive interval never expires. Otherwise the session lives while the time
			// since last access is within interval seconds; e.g. interval 1800 with last access
			// 600000 ms ago gives 600000 <= 1800000, so it is still valid.
			if (model != null && (model[MAX_INACTIVE_INTERVAL] <= 0
					|| now - model[LAST_ACCESSED_TIME] <= model[MAX_INACTIVE_INTERVAL] * 1000)) {
				return true;
			}
			// A missing or expired model discards whatever was cached for the old ID and forgets
			// that ID, so getSessionId will issue a fresh ID and cookie.
			clear();
			sessionId = null;
		}
		model = new long[] { now, now, sessionConfig.getSessionMaxInactiveInterval() };
		isNew = true;
		return false;
	}

	private String getRequestedSessionId() {
		Cookie[] cookies = sessionRequestContext.getHttpServletRequest().getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The first cookie with the configured name and a non-blank value wins; a blank
				// value is skipped, so a later cookie of the same name can still match.
				if (cookie.getName().equals(sessionConfig.getSessionCookieName())
						&& StringUtils.hasText(cookie.getValue())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * session的ID；新session在此从ID生成器取得ID，并把它写入cookie
	 */
	public String getSessionId() {
		// Only a session left without an ID by init gets one here. The cookie must be added before
		// the response is committed, which SessionRequestContextImpl ensures by calling this right
		// after init.
		if (sessionId == null) {
			sessionId = sessionConfig.getSessionIDBroker().generateSessionID();
			Cookie cookie = new Cookie(sessionConfig.getSessionCookieName(), sessionId);
			if (StringUtils.hasText(sessionConfig.getSessionCookieDomain())) {
				cookie.setDomain(sessionConfig.getSessionCookieDomain());
			}
			cookie.setPath(sessionConfig.getSessionCookiePath());
			// A max age of 0 or less leaves the cookie without a max age, so it lasts only for the
			// browser session.
			if (sessionConfig.getSessionCookieMaxAge() > 0) {
				cookie.setMaxAge(sessionConfig.getSessionCookieMaxAge());
			}
			sessionRequestContext.getResponse().addCookie(cookie);
		}
		return sessionId;
	}

	public SessionRequestContext getSessionRequestContext() {
		return sessionRequestContext;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public boolean isSessionNew() {
		return isNew;
	}

	/**
	 * 清空本次请求中读出和修改的属性
	 */
	public void clear() {
		attributes.clear();
		statusHolders.clear();
	}

	/**
	 * 把修改过的属性保存到各自的存储；有修改、新session或touchAlways时同时保存model
	 */
	public void commit() {
		// An invalidated session writes nothing; invalidate has already removed its data from
		// every store.
		if (invalidated) {
			return;
		}
		// New sessions, and configs with touch-always, always write the model even when no
		// attribute changed.
		boolean modified = isNew || sessionConfig.isSessionTouchAlways();
		Map<String, Map<String, Object>> changes = new HashMap<String, Map<String, Object>>();
		for (SessionAttribute attribute : attributes.values()) {
			if (attribute.isModified()) {
				modified = true;
				// Changes are grouped by store name, so each store receives one commit with all
				// its names. A null value is passed through, and TairStore treats it as a delete.
				changes.computeIfAbsent(attribute.getStoreName(), k -> new HashMap<String, Object>())
						.put(attribute.getName(), attribute.getValue());
			}
		}
		// Last access advances only when something is written. Without touch-always, read-only
		// requests leave the stored time as it was, so the timeout counts from the last write.
		if (modified) {
			model[LAST_ACCESSED_TIME] = System.currentTimeMillis();
			changes.computeIfAbsent(getModelStoreName(), k -> new HashMap<String, Object>())
					.put(sessionConfig.getSessionModelName(), model);
		}
		for (Map.Entry<String, Map<String, Object>> change : changes.entrySet()) {
			// getId() may issue the ID and cookie here for a new session that never asked for one.
			getStore(change.getKey()).commit(change.getValue(), getId(), getStatusHolder(change.getKey()));
		}
	}

	private String getModelStoreName() {
		return sessionConfig.getSessionStoreName(sessionConfig.getSessionModelName());
	}

	private SessionStore getStore(String storeName) {
		return sessionConfig.getSessionStore(storeName);
	}

	private SessionStore.StatusHolder getStatusHolder(String storeName) {
		return statusHolders.computeIfAbsent(storeName, k -> new SessionStore.StatusHolder());
	}

	/**
	 * Names are matched exactly against the configured list; a null list matches nothing.
	 */
	private boolean isLocalName(String name) {
		return ArrayUtils.contains(sessionConfig.getSessionLocalNames(), name);
	}

	public Object getAttribute(String name) {
		if (isLocalName(name)) {
			// The raw request is used because the wrapped request's getSession routes back into
			// this class. Passing false avoids creating a container session just to read a value.
			HttpSession localSession = sessionRequestContext.getHttpServletRequest().getSession(false);
			return localSession == null ? null : localSession.getAttribute(name);
		}
		return getSessionAttribute(name).getValue();
	}

	private SessionAttribute getSessionAttribute(String name) {
		// The first access to a name creates its attribute, bound to the store mapped to that name
		// and to that store's shared holder; later accesses reuse it.
		SessionAttribute attribute = attributes.get(name);
		if (attribute == null) {
			String storeName = sessionConfig.getSessionStoreName(name);
			attribute = new SessionAttribute(name, this, storeName, getStatusHolder(storeName));
			attributes.put(name, attribute);
		}
		return attribute;
	}

	public void setAttribute(String name, Object value) {
		if (isLocalName(name)) {
			// Writing a local name creates the container session if there is none.
			sessionRequestContext.getHttpServletRequest().getSession().setAttribute(name, value);
		} else {
			getSessionAttribute(name).setValue(value);
		}
	}

	public void removeAttribute(String name) {
		// Removal is a write of null, so it is committed like any other change and hidden by
		// getAttributeNames.
		setAttribute(name, null);
	}

	public Enumeration<String> getAttributeNames() {
		Set<String> names = new HashSet<String>();
		// Names from every configured store are gathered first, then overridden by this request's
		// attributes: a name set to null here is dropped, and one with a value is added even if
		// not yet stored. The model name is always hidden, and local names are not listed.
		for (String storeName : sessionConfig.getSessionStoreNames()) {
			names.addAll(getStore(storeName).getAttributeNames(getId(), getStatusHolder(storeName)));
		}
		for (SessionAttribute attribute : attributes.values()) {
			if (attribute.getValue() == null) {
				names.remove(attribute.getName());
			} else {
				names.add(attribute.getName());
			}
		}
		names.remove(sessionConfig.getSessionModelName());
		return Collections.enumeration(names);
	}

	/**
	 * 从各存储中删除该session
	 */
	public void invalidate() {
		// Each store drops its data for this ID, and getId() issues an ID first if there was none.
		// The container session is ended too, and the flag turns commit into a no-op and makes the
		// next getSession build a fresh session.
		for (String storeName : sessionConfig.getSessionStoreNames()) {
			getStore(storeName).invalidate(getId(), getStatusHolder(storeName));
		}
		HttpSession localSession = sessionRequestContext.getHttpServletRequest().getSession(false);
		if (localSession != null) {
			localSession.invalidate();
		}
		invalidated = true;
	}

	public String getId() {
		return getSessionId();
	}

	public boolean isNew() {
		return isNew;
	}

	public long getCreationTime() {
		return model[CREATION_TIME];
	}

	public long getLastAccessedTime() {
		return model[LAST_ACCESSED_TIME];
	}

	public ServletContext getServletContext() {
		return sessionRequestContext.getServletContext();
	}

	public void setMaxInactiveInterval(int interval) {
		// Saved only when commit writes the model, i.e. on a new session, with touch-always, or
		// when some attribute changed.
		model[MAX_INACTIVE_INTERVAL] = interval;
	}

	public int getMaxInactiveInterval() {
		return (int) model[MAX_INACTIVE_INTERVAL];
	}

	public HttpSessionContext getSessionContext() {
		return null;
	}

	/**
	 * The deprecated servlet API names below delegate to their attribute counterparts.
	 */
	public Object getValue(String name) {
		return getAttribute(name);
	}

	public String[] getValueNames() {
		return Collections.list(getAttributeNames()).toArray(new String[0]);
	}

	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	public void removeValue(String name) {
		removeAttribute(name);
	}
}

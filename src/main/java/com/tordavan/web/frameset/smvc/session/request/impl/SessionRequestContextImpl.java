/*
 * Per-request holder that gives application code a wrapped request whose getSession calls resolve
 * to a store-backed session. That session is created lazily, by class name from the config, on the
 * first getSession call, and reused until it is invalidated. commit and clear forward to it only
 * when one was obtained.
 */
package com.tordavan.web.frameset.smvc.session.request.impl;

import com.tordavan.common.lang.ClassLoaderUtils;
import com.tordavan.web.frameset.smvc.session.SessionConfig;
import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;
import com.tordavan.web.frameset.smvc.session.request.SessionRequestContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 一次请求的session上下文：包装请求，使其getSession()返回保存在session存储中的session
 */
public class SessionRequestContextImpl implements SessionRequestContext {

	private final HttpServletRequest httpServletRequest;

	private final HttpServletResponse response;

	private final ServletContext servletContext;

	private final SessionConfig sessionConfig;

	/**
	 * The wrapper built by prepare in the constructor; getRequest returns it, while
	 * getHttpServletRequest returns the original.
	 */
	private HttpServletRequest request;

	/**
	 * The current session for this request; null until getSession first returns one.
	 */
	private SessionImpInterface session;

	public SessionRequestContextImpl(HttpServletRequest httpServletRequest, HttpServletResponse response,
			ServletContext servletContext, SessionConfig sessionConfig) {
		this.httpServletRequest = httpServletRequest;
		this.response = response;
		this.servletContext = servletContext;
		this.sessionConfig = sessionConfig;
		prepare();
	}

	public SessionConfig getSessionConfig() {
		return sessionConfig;
	}

	/**
	 * SessionImpl.init checks this while the field still holds the old session, so a session built
	 * after invalidate ignores the old cookie.
	 */
	public boolean isSessionInvalidated() {
		return session != null && session.isInvalidated();
	}

	public void clear() {
		if (session != null) {
			session.clear();
		}
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * 包装后的请求
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * 原始请求
	 */
	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	public void prepare() {
		// Both getSession overloads route into this context, and the no-argument form means
		// create.
		request = new HttpServletRequestWrapper(httpServletRequest) {
			@Override
			public HttpSession getSession(boolean create) {
				return SessionRequestContextImpl.this.getSession(create);
			}

			@Override
			public HttpSession getSession() {
				return getSession(true);
			}
		};
	}

	public void commit() throws Exception {
		if (session != null) {
			session.commit();
		}
	}

	private HttpSession getSession(boolean create) {
		// An invalidated session is replaced on the next call, so a logout followed by a new login
		// in one request gets a new ID.
		if (session == null || session.isInvalidated()) {
			String className = sessionConfig.getSessionImplClassName();
			SessionImpInterface newSession;
			try {
				// A new instance is made by name each time; the class must implement
				// SessionImpInterface and have a no-arg constructor.
				newSession = (SessionImpInterface) ClassLoaderUtils.newInstance(className);
			} catch (ClassNotFoundException e) {
				throw new ServiceInitializationException("Session impl class not found: " + className, e);
			}
			// If no valid session exists and create is false, the fresh instance is dropped and
			// null is returned, so no ID or cookie is issued.
			if (!newSession.init(null, this, false, false) && !create) {
				return null;
			}
			// 新session在此取得ID并写入cookie，此时响应尚未提交
			newSession.getSessionId();
			// Assigned only after init, so init still sees the old session through
			// isSessionInvalidated.
			session = newSession;
		}
		return session;
	}
}

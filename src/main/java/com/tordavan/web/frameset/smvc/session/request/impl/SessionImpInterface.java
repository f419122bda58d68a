/*
 * Extends HttpSession with framework hooks. init takes a servlet name, a request context and lock
 * and logout flags, and returns a boolean; invalidation state, the session ID and commit are also
 * exposed.
 */
package com.tordavan.web.frameset.smvc.session.request.impl;

import com.tordavan.web.frameset.smvc.session.request.SessionRequestContext;

import javax.servlet.http.HttpSession;

public interface SessionImpInterface extends HttpSession {

	public boolean init(String servletName, SessionRequestContext request,
			boolean isLocked, boolean logout);
	
	public boolean isInvalidated();

	public void clear();

	public String getSessionId();
	
	public boolean isSessionNew();
	
	public void commit();
}

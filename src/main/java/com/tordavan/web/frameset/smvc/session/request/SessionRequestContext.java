/*
 * Per-request session context. It gives access to the session configuration and the servlet
 * request, response and context, and declares prepare and commit; commit may throw any Exception.
 */
package com.tordavan.web.frameset.smvc.session.request;

import com.tordavan.web.frameset.smvc.session.SessionConfig;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SessionRequestContext {

	SessionConfig getSessionConfig();

	/**
	 * 请求中session是否被invalidate过了.
	 */
	boolean isSessionInvalidated();

	/**
	 * 清空所有对应session的request数据.
	 */
	void clear();

	ServletContext getServletContext();

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	void prepare();

	void commit() throws Exception;

	HttpServletRequest getHttpServletRequest();

}

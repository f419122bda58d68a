/*
 * Rebuilds the path-plus-query form of a request. Unlike a full URL it has no scheme or host, and
 * a null query string adds no '?'.
 */
package com.tordavan.platform.common.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * URL工具
 */
public class UrlUtils {

	/**
	 * 请求路径(含上下文路径)及其查询串，如 "/app/user/save.htm?x=1"
	 */
	public static String getRequestUrl(HttpServletRequest request) {
		String queryString = request.getQueryString();
		return queryString == null ? request.getRequestURI() : request.getRequestURI() + "?" + queryString;
	}
}

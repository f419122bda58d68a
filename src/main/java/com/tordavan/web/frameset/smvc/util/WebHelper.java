/*
 * Request and response helpers: JSON output through a shared Jackson ObjectMapper, and rebuilding
 * of the full request URL.
 */
package com.tordavan.web.frameset.smvc.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordavan.platform.common.exception.BaseRuntimeException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类 {@code WebHelper} Web请求与响应的工具bean
 */
public class WebHelper {

	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 以指定编码把对象写成JSON响应
	 */
	public void writeJson(HttpServletResponse response, Object object, String encoding) {
		// Set before getWriter, so the writer uses the given charset; e.g. 'GBK' gives
		// 'application/json;charset=GBK', as the resolver test expects.
		response.setContentType("application/json;charset=" + encoding);
		try {
			response.getWriter().write(objectMapper.writeValueAsString(object));
			// flushBuffer commits the response, so later header or status changes have no effect.
			response.flushBuffer();
		} catch (IOException e) {
			throw new BaseRuntimeException("write json error", e);
		}
	}

	/**
	 * 请求的完整URL，含查询串
	 */
	public String getRequestURL(HttpServletRequest request) {
		String queryString = request.getQueryString();
		StringBuffer url = request.getRequestURL();
		// getRequestURL includes scheme, host and port but not the query string, which is appended
		// after '?' when present.
		return queryString == null ? url.toString() : url.append('?').append(queryString).toString();
	}
}

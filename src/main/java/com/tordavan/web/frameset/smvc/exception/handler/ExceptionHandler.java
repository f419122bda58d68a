package com.tordavan.web.frameset.smvc.exception.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 类 {@code ExceptionHandler} 错误处理接口
 * 
 *
 */
public interface ExceptionHandler {
	
	/**
	 * DEFAULT_ENCODING
	 */
	public final static String	DEFAULT_ENCODING	= "GBK";
	
	/**
	 * ERROR_MSG
	 */
	public final static String	ERROR_MSG			= "errorMessage";
	
	/**
	 * ERROR_CODE
	 */
	public final static String	ERROR_CODE			= "errorCode";

	/**
	 * 是否支持处理该异常
	 * 
	 * @param request
	 * @param handler
	 * @param ex
	 * @return
	 */
	public boolean support(HttpServletRequest request, Object handler, Exception ex);

	/**
	 * 处理异常(非异步请求)
	 * 
	 * @param request
	 * @param response
	 * @param mv
	 * @param ex
	 */
	public void process(HttpServletRequest request, HttpServletResponse response, ModelAndView mv, Exception ex);

	/**
	 * 处理异常(异步请求)
	 * 
	 * @param request
	 * @param response
	 * @param mv
	 * @param ex
	 */
	public void processJson(HttpServletRequest request, HttpServletResponse response, ModelAndView mv, Exception ex);

	/**
	 * 记录错误日志
	 * 
	 * @param ex
	 */
	public void logError(Exception ex);
}

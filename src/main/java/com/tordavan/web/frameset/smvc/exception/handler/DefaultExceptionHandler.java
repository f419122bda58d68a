package com.tordavan.web.frameset.smvc.exception.handler;

import com.tordavan.platform.common.exception.BaseRuntimeException;
import com.tordavan.web.frameset.smvc.json.result.WebBaseResult;
import com.tordavan.web.frameset.smvc.util.WebHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.ModelAndView;

/**
 * 类 {@code DefaultExceptionHandler} 默认的错误处理
 * 
 *
 */
public class DefaultExceptionHandler implements ExceptionHandler, Ordered {

	protected static final Logger	logger	= Logger
													.getLogger(DefaultExceptionHandler.class);

	private WebHelper			webHelper;
	
	/**
	 * Process.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param mv the mv
	 * @param ex the ex
	 * @see com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, org.springframework.web.servlet.ModelAndView, java.lang.Exception)
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response, ModelAndView mv, Exception ex) {
		// The casts rely on support() accepting only BaseRuntimeException. The exception's code
		// and message go into the model under ERROR_CODE and ERROR_MSG.
		mv.addObject(ERROR_CODE, ((BaseRuntimeException) ex).getCode());
		mv.addObject(ERROR_MSG, ((BaseRuntimeException) ex).getMessage());
	}

	/**
	 * Process json.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param mv the mv
	 * @param ex the ex
	 * @see com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler#processJson(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, org.springframework.web.servlet.ModelAndView, java.lang.Exception)
	 */
	@Override
	public void processJson(HttpServletRequest request, HttpServletResponse response, ModelAndView mv, Exception ex) {
		// The JSON body always carries the same fixed failure text, whatever the exception's code
		// or message. It is written with the interface's GBK encoding.
		webHelper.writeJson(response, WebBaseResult.retFailMessage("系统异常,请稍后再试哦!"), DEFAULT_ENCODING);
	}

	/**
	 * Log error.
	 * 
	 * @param ex the ex
	 * @see com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler#logError(java.lang.Exception)
	 */
	@Override
	public void logError(Exception ex) {
		logger.error(ex.getMessage(), ex);
	}

	/**
	 * Support.
	 * 
	 * @param request the request
	 * @param handler the handler
	 * @param ex the ex
	 * @return true, if successful
	 * @see com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler#support(javax.servlet.http.HttpServletRequest, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public boolean support(HttpServletRequest request, Object handler, Exception ex) {
		// Only BaseRuntimeException and its subclasses are accepted. A null exception yields
		// false.
		if (ex != null && ex instanceof BaseRuntimeException) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the order.
	 * 
	 * @return the order
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	@Override
	public int getOrder() {
		// Once the resolver sorts its list with OrderComparator, order 0 puts this handler ahead
		// of any handler with a larger order value.
		return 0;
	}

	/**
	 * Sets the web helper.
	 * 
	 * @param webHelper the new web helper
	 */
	public void setWebHelper(WebHelper webHelper) {
		this.webHelper = webHelper;
	}

}

package com.tordavan.web.frameset.smvc.exception.resolver;

import com.tordavan.common.lang.CollectionUtils;
import com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.core.OrderComparator;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 类 {@code CommonHandlerExceptionResolver} 错误
 * 
 *
 */
public class CommonHandlerExceptionResolver implements HandlerExceptionResolver {
	
	/**
	 * logger
	 */
	protected static final Logger	logger	= Logger.getLogger(CommonHandlerExceptionResolver.class);

	private String					defaultErrorTarget;
	
	private List<ExceptionHandler>	exceptionHandlers;

	/**
	 * 构造函数
	 */
	public CommonHandlerExceptionResolver() {
		// This target is used only when no handlers are configured. With the default, the view
		// name becomes "redirect:/500.htm".
		this.defaultErrorTarget = "/500.htm";
	}

	/**
	 * Resolve exception.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param handler the handler
	 * @param ex the ex
	 * @return the model and view
	 * @see org.springframework.web.servlet.HandlerExceptionResolver#resolveException(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
											Exception ex) {
		ModelAndView errorView = new ModelAndView();
		// With a null or empty handler list, every exception redirects to the default target, and
		// only a warning is logged.
		if (CollectionUtils.isEmpty(exceptionHandlers)) {
			errorView.setViewName("redirect:" + defaultErrorTarget);
			logger.warn("异常处理器为空，默认定向错误页面");
			return errorView;
		}

		// This is decided once per exception. A @ResponseBody handler method routes to processJson
		// instead of process.
		boolean isJsonRequest = isJsonRequest(handler);
		// Handlers are tried in the order fixed by setExceptionHandlers. Only the first whose
		// support() returns true runs, and its logError follows its processing.
		for (ExceptionHandler exceptionHandler : exceptionHandlers) {
			if (!exceptionHandler.support(request, handler, ex)) {
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("使用" + exceptionHandler.getClass().getSimpleName() + "处理异常" + ex.getMessage());
			}

			if (isJsonRequest) {
				exceptionHandler.processJson(request, response, errorView, ex);
			} else {
				exceptionHandler.process(request, response, errorView, ex);
			}

			exceptionHandler.logError(ex);
			return errorView;
		}

		// If no handler supports the exception, null leaves it to the next resolver or the container.
		return null;
	}

	/**
	 * Sets the default error target.
	 * 
	 * @param defaultErrorTarget the new default error target
	 */
	public void setDefaultErrorTarget(String defaultErrorTarget) {
		this.defaultErrorTarget = defaultErrorTarget;
	}

	/**
	 * Sets the exception handlers.
	 * 
	 * @param exceptionHandlers the new exception handlers
	 */
	public void setExceptionHandlers(List<ExceptionHandler> exceptionHandlers) {
		if (!CollectionUtils.isEmpty(exceptionHandlers)) {
			// The injected list is sorted in place, so the caller's list is reordered too.
			// OrderComparator puts handlers that do not implement Ordered last.
			Collections.sort(exceptionHandlers, new OrderComparator());
		}

		this.exceptionHandlers = exceptionHandlers;
	}

	/**
	 * Checks if is json request.
	 * 
	 * @param handler the handler
	 * @return true, if is json request
	 */
	public boolean isJsonRequest(Object handler) {
		// A null handler or one that is not a HandlerMethod is not a JSON request.
		if (!(handler instanceof HandlerMethod)) {
			return false;
		}
		Method handlerMethod = ((HandlerMethod) handler).getMethod();
		if (handlerMethod == null) {
			return false;
		}

		// Only an annotation on the method itself counts. Method.getAnnotation does not see one
		// declared on the controller class.
		ResponseBody jsonResponse = handlerMethod.getAnnotation(ResponseBody.class);

		return jsonResponse != null;
	}
}

package com.tordavan.web.frameset.smvc.filter;

import com.tordavan.web.frameset.smvc.filter.order.CommonFilterChainOrder;
import com.tordavan.web.frameset.smvc.session.DefaultSessionConfig;
import com.tordavan.web.frameset.smvc.session.request.SessionRequestContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 类 {@code MvcSessionRequestFilter} 封装session存取拦截器
 * 
 *
 */
public class MvcSessionRequestFilter extends AbstractBaseFilter {

	private static final Logger	logger					= Logger.getLogger(MvcSessionRequestFilter.class);

	/**
	 * FILTER_APPLIED
	 */
	public static final String	FILTER_APPLIED			= "_session_wrapper_filter_applied";

	/**
	 * This field shadows the protected filterConfig of AbstractBaseFilter. The init below assigns
	 * this field, and doFilterInternal reads it.
	 */
	private FilterConfig		filterConfig;

	/**
	 * Inits the.
	 * 
	 * @param filterConfig the filter config
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	/**
	 * Do filter internal.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param filterChain the filter chain
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
									throws ServletException, IOException {
		// A request already wrapped by this filter passes through without being wrapped a second
		// time.
		if (request.getAttribute(FILTER_APPLIED) != null) {
			filterChain.doFilter(request, response);
			return;
		}

		SessionRequestContext sessionRequestContext = null;
		try {
			request.setAttribute(FILTER_APPLIED, Boolean.TRUE);
			if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
				sessionRequestContext = DefaultSessionConfig.getDefaultSessionConfig().getRequestContextWrapper(
											request, response, filterConfig.getServletContext());
				// Downstream code sees the wrapped request, while the response is passed on
				// unchanged.
				filterChain.doFilter(sessionRequestContext.getRequest(), response);
			}
		} finally {
			// The marker is removed and the session committed even when the chain throws. A commit
			// failure is only logged, so it never replaces the chain's exception.
			request.removeAttribute(FILTER_APPLIED);
			if (sessionRequestContext != null) {
				try {
					sessionRequestContext.commit();
				} catch (Exception e) {
					logger.error("session commit error!", e);
				}
			}
		}
	}

	/**
	 * Gets the order.
	 * 
	 * @return the order
	 */
	@Override
	public int getOrder() {
		return CommonFilterChainOrder.MVC_SESSIONREQUEST_FILTER;
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {
		this.filterConfig = null;
	}

}

package com.tordavan.web.frameset.smvc.filter;

import com.tordavan.platform.common.helper.ProfilerHelper;
import com.tordavan.web.frameset.smvc.security.context.AuthToken;
import com.tordavan.web.frameset.smvc.security.context.OperationContextHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 类 {@code SecurityContextHolderFilter} security过滤器
 * 
 *
 */
public class SecurityContextHolderFilter implements Filter {

	private static final Logger logger = Logger.getLogger(SecurityContextHolderFilter.class);

	/**
	 * Inits the.
	 * 
	 * @param filterConfig the filter config
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * Do filter.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param chain the chain
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
									ServletException {
		// This is paired with ProfilerHelper.release() in the finally block.
		ProfilerHelper.enter("SecurityContextHolderFilter process start...");
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			// The cast assumes an HTTP request. getSession() with no argument creates a session
			// when none exists.
			AuthToken authToken = (AuthToken) httpRequest.getSession().getAttribute("SESSION_AUTH_TOKEN");
			if (authToken != null) {
				OperationContextHolder.setOperationContext(authToken);
			}

			chain.doFilter(request, response);
		} catch (Throwable e){
			logger.error("SecurityContextHolderFilter process error!",e);
			throw e;
		} finally {
			// The operation context is cleared on every exit, including after an error.
			OperationContextHolder.setOperationContext(null);
			ProfilerHelper.release();
		}
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {

	}

}

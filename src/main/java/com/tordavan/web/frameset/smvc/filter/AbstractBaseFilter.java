package com.tordavan.web.frameset.smvc.filter;

import com.tordavan.platform.common.utils.UrlUtils;
import com.tordavan.web.frameset.smvc.util.CommonAntUrlPathMatcher;
import com.tordavan.web.frameset.smvc.util.UrlPathMatcher;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.web.context.ServletContextAware;

/**
 * 类 {@code AbstractBaseFilter} 基础过滤器
 * 
 *
 */
public abstract class AbstractBaseFilter implements Filter, ServletContextAware, InitializingBean, DisposableBean,
								ApplicationContextAware, Ordered {

	// Injectable
	private List<String>	patterns;
	
	/**
	 * This is the default matcher. Its universal match pattern is prepended to every configured
	 * pattern before matching.
	 */
	private UrlPathMatcher	urlPathMatcher	= new CommonAntUrlPathMatcher();
	
	/**
	 * When true, "/a/b.htm?x=1" is matched as "/a/b.htm".
	 */
	private boolean			stripQueryStringFromUrls	= true;
	
	/**
	 * This suffix is appended to the runtime class name to form the request attribute marking this
	 * filter as active on the request.
	 */
	public static final String	SERVER_FILTERED_SUFFIX	= ".SERFILTERED";

	protected FilterConfig		filterConfig;
	
	protected ServletContext	servletContext;
	
	private ApplicationContext	applicationContext;

	/**
	 * 默认情况下，匹配前会把URL中的查询字符串进行剥离。
	 * 
	 * @param stripQueryStringFromUrls true.
	 */
	public void setStripQueryStringFromUrls(boolean stripQueryStringFromUrls) {
		this.stripQueryStringFromUrls = stripQueryStringFromUrls;
	}

	/**
	 * Gets the patterns.
	 * 
	 * @return the patterns
	 */
	public List<String> getPatterns() {
		return patterns;
	}

	/**
	 * 设置过滤路径模式。
	 * 
	 * @param patterns
	 */
	public void setPatterns(List<String> patterns) {
		this.patterns = patterns;
	}

	/**
	 * Gets the url path matcher.
	 * 
	 * @return the url path matcher
	 */
	public UrlPathMatcher getUrlPathMatcher() {
		return urlPathMatcher;
	}

	/**
	 * 设置路径匹配器。默认CommonAntUrlPathMatcher
	 * 
	 * @param urlPathMatcher
	 */
	public void setUrlPathMatcher(UrlPathMatcher urlPathMatcher) {
		this.urlPathMatcher = urlPathMatcher;
	}

	/**
	 * 获取标记请求已被过滤的属性名
	 * 
	 * @return String alreadyFilteredAttributeName
	 */
	protected String getAlreadyFilteredAttributeName() {
		// The runtime subclass name is used, so each concrete filter gets its own marker and
		// different filters never skip one another.
		return getClass().getName() + SERVER_FILTERED_SUFFIX;
	}

	/**
	 * 是否能够保证这个过滤器只在一个请求中执行一次
	 * 
	 * @return <code>true</code> always:
	 **/
	protected boolean oncePerRequestFilter(HttpServletRequest request) throws ServletException {
		// A subclass returning false lets doFilterInternal run again on a request that already
		// carries its marker.
		return true;
	}

	/**
	 * 判断是否需要过滤并调用<code>doFilterInternal<code>.
	 */
	@Override
	public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
									throws ServletException, IOException {
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			String alreadyFilteredAttributeName = getAlreadyFilteredAttributeName();
			// A request already marked by this filter goes straight down the chain, so a nested
			// pass over the same request does not run doFilterInternal twice.
			if ((request.getAttribute(alreadyFilteredAttributeName) != null) && oncePerRequestFilter(httpRequest)) {
				filterChain.doFilter(request, response);
			} else {
				// The marker is set before path matching and removed in finally. It therefore
				// covers exactly this call, even when the chain throws.
				request.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
				try {
					if (pathMatchesUrl(httpRequest, httpResponse)) {
						doFilterInternal(httpRequest, httpResponse, filterChain);
					} else {
						filterChain.doFilter(request, response);
					}
				} finally {
					request.removeAttribute(alreadyFilteredAttributeName);
				}
			}
		} else {
			// Non-HTTP requests are rejected, not passed along the chain.
			throw new ServletException("AbstractBaseFilter just supports HTTP requests");
		}
	}

	/**
	 * 匹配URL路径
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean pathMatchesUrl(HttpServletRequest request, HttpServletResponse response) {
		// A null or empty pattern list matches every URL.
		if (patterns == null || patterns.size() < 1) {
			return true;
		}

		String url = UrlUtils.getRequestUrl(request);

		if (stripQueryStringFromUrls) {
			// Everything from the first '?' on is dropped before matching.
			int firstQuestionMarkIndex = url.indexOf("?");
			if (firstQuestionMarkIndex != -1) {
				url = url.substring(0, firstQuestionMarkIndex);
			}
		}

		for (String pattern : patterns) {
			// The URL matches if any single pattern, prefixed with the matcher's universal match
			// pattern, matches it.
			if (urlPathMatcher.pathMatchesUrl(urlPathMatcher.getUniversalMatchPattern() + pattern, url)) {
				return true;
			}
		}

		return false;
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
	protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
									FilterChain filterChain) throws ServletException, IOException;

	/**
	 * Destroy.
	 * 
	 */
	@Override
	public void destroy() {
	}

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
	 * After properties set.
	 * 
	 * @throws Exception the exception
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
	}

	/**
	 * Sets the servlet context.
	 * 
	 * @param servletContext the new servlet context
	 * @see org.springframework.web.context.ServletContextAware#setServletContext(javax.servlet.ServletContext)
	 */
	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Sets the application context.
	 * 
	 * @param applicationContext the new application context
	 * @throws BeansException the beans exception
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * Gets the servlet context.
	 * 
	 * @return the servlet context
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Gets the application context.
	 * 
	 * @return the application context
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Checks if is strip query string from urls.
	 * 
	 * @return true, if is strip query string from urls
	 */
	public boolean isStripQueryStringFromUrls() {
		return stripQueryStringFromUrls;
	}

	/**
	 * 获取顺序
	 * 
	 * @return the order
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	@Override
	public abstract int getOrder();
	
	/**
	 * To string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// This calls the abstract getOrder, so the text shows whatever order the subclass reports.
		return getClass().getName() + "[ order=" + getOrder() + "; ]";
	}
}

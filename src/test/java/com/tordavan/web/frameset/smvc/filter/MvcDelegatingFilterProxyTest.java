/*
 * Checks that MvcDelegatingFilterProxy finds the bean named mvcGlobalFilter in the root web
 * application context and hands requests to it. It also checks that the encoding, session and XSS
 * filters report orders in that sequence. The first test registers a StaticWebApplicationContext
 * in a MockServletContext under the root-context attribute before proxy.init() is called with that
 * servlet context.
 */
package com.tordavan.web.frameset.smvc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordavan.web.frameset.smvc.filter.proxy.MvcDelegatingFilterProxy;
import com.tordavan.web.frameset.smvc.security.web.filter.RequestParaXssFilter;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class MvcDelegatingFilterProxyTest {

	@Test
	public void requestsGoThroughTheMvcGlobalFilterBean() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(servletContext);
		context.registerSingleton("mvcGlobalFilter", MvcCharacterEncodingFilter.class);
		// refresh() creates the registered singleton; an unrefreshed context refuses to hand out
		// beans.
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		MvcDelegatingFilterProxy proxy = new MvcDelegatingFilterProxy();
		proxy.init(new MockFilterConfig(servletContext));
		MockHttpServletRequest request = new MockHttpServletRequest();
		proxy.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		// A plain MockHttpServletRequest has no encoding, so UTF-8 shows the request went through
		// the delegated encoding filter bean.
		assertEquals("UTF-8", request.getCharacterEncoding());
	}

	@Test
	public void filtersAreOrderedEncodingSessionXss() {
		int encoding = new MvcCharacterEncodingFilter().getOrder();
		int session = new MvcSessionRequestFilter().getOrder();
		int xss = new RequestParaXssFilter().getOrder();
		// The orders must rise strictly, so two filters with an equal order fail the test.
		assertTrue(encoding < session && session < xss);
	}
}

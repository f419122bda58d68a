/*
 * Exercises three security pieces. SecurityContextHolderFilter binds the session's auth token for
 * one request. AnonymousAccessInterceptor redirects callers without a token to the login URL and
 * records where they were going. RequestParaXssFilter escapes parameters of configured paths in
 * the way _xss_action chooses. The token is held through AuthTokenHolder, so unbind() clears it
 * after every test to keep one test's login out of the next. Lambdas given as the filter chain
 * store what they saw in seen, for assertions after the call.
 */
package com.tordavan.web.frameset.smvc.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordavan.web.frameset.smvc.filter.SecurityContextHolderFilter;
import com.tordavan.web.frameset.smvc.security.context.AuthToken;
import com.tordavan.web.frameset.smvc.security.context.AuthTokenHolder;
import com.tordavan.web.frameset.smvc.security.context.LoginInfo;
import com.tordavan.web.frameset.smvc.security.context.OperationContextHolder;
import com.tordavan.web.frameset.smvc.security.interceptor.AnonymousAccessInterceptor;
import com.tordavan.web.frameset.smvc.security.web.filter.RequestParaXssFilter;
import com.tordavan.web.frameset.smvc.util.WebHelper;

import java.util.Collections;

import javax.servlet.ServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SecurityTest {

	/**
	 * Holds a user id in one test and the request that reached the chain in the XSS tests.
	 */
	private Object seen;

	@After
	public void unbind() {
		AuthTokenHolder.setAuthToken(null);
	}

	/**
	 * Builds a token whose LoginInfo carries only a user id.
	 */
	private static AuthToken loggedIn(String userId) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUserId(userId);
		AuthToken authToken = new AuthToken();
		authToken.setLoginInfo(loginInfo);
		return authToken;
	}

	@Test
	public void theSessionTokenIsBoundForTheRequestOnly() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// SESSION_AUTH_TOKEN is the session attribute the filter takes the token from.
		request.getSession().setAttribute("SESSION_AUTH_TOKEN", loggedIn("u1"));
		try {
			// The chain throws, so this also covers failure: the exception must reach the caller
			// (otherwise fail() runs) and the token must still be unbound afterwards.
			new SecurityContextHolderFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
				seen = OperationContextHolder.getUserId();
				throw new IllegalStateException("passed on");
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		// Inside the chain the bound token gave user id u1, while afterwards the holder is empty
		// again.
		assertEquals("u1", seen);
		assertNull(AuthTokenHolder.getAuthToken());
	}

	/**
	 * Builds an interceptor with the given login URL and a fresh WebHelper.
	 */
	private AnonymousAccessInterceptor interceptor(String loginUrl) {
		AnonymousAccessInterceptor interceptor = new AnonymousAccessInterceptor();
		interceptor.setLoginUrl(loginUrl);
		interceptor.setWebHelper(new WebHelper());
		return interceptor;
	}

	@Test
	public void anonymousRequestsAreSentToLogin() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ctx/my/home.htm");
		// The context path /ctx is put in front of the configured /login.htm in the redirect.
		request.setContextPath("/ctx");
		request.setQueryString("a=1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertFalse(interceptor("/login.htm").preHandle(request, response, null));
		assertEquals("/ctx/login.htm", response.getRedirectedUrl());
		// The saved target is the full original URL: http and localhost are the mock defaults, and
		// port 80 is left out, then /ctx/my/home.htm, then ?a=1.
		assertEquals("http://localhost/ctx/my/home.htm?a=1", request.getSession().getAttribute("targ_url"));

		request = new MockHttpServletRequest("POST", "/ctx/my/home.htm");
		assertFalse(interceptor("/login.htm").preHandle(request, new MockHttpServletResponse(), null));
		// A POST is refused as well, but no session is even created, so no target URL is saved.
		assertNull(request.getSession(false));
	}

	@Test
	public void loggedInRequestsOrABlankLoginUrlPass() throws Exception {
		// A login URL of one space counts as blank, so a request with no token still passes.
		assertTrue(interceptor(" ").preHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null));
		AuthTokenHolder.setAuthToken(loggedIn("u1"));
		assertTrue(interceptor("/login.htm").preHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null));
	}

	/**
	 * Runs an XSS filter limited to echo.htm over a request with one text parameter, and returns
	 * that parameter as the chain sees it.
	 */
	private String xss(String uri, String action) throws Exception {
		return xss(uri, action, false);
	}

	/**
	 * With byServer the action is also set as a request attribute, besides the parameter. A null
	 * action adds no parameter at all.
	 */
	private String xss(String uri, String action, boolean byServer) throws Exception {
		RequestParaXssFilter filter = new RequestParaXssFilter();
		filter.setLocation(Collections.singletonList("echo.htm"));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.addParameter("text", "<b onclick='x'>a & b</b>");
		if (byServer) {
			request.setAttribute("_xss_action", action);
		}
		if (action != null) {
			request.addParameter("_xss_action", action);
		}
		filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen = req);
		// Reads from the request that reached the chain, which may be a wrapper, not from the
		// original mock.
		return ((ServletRequest) seen).getParameterValues("text")[0];
	}

	@Test
	public void parametersOfMatchingPathsAreEscaped() throws Exception {
		// With no action, a matching path escapes less-than, greater-than and ampersand but leaves
		// single quotes. other.htm is not in the location list, so its text passes unchanged.
		assertEquals("&lt;b onclick='x'&gt;a &amp; b&lt;/b&gt;", xss("/app/echo.htm", null));
		assertEquals("<b onclick='x'>a & b</b>", xss("/app/other.htm", null));
	}

	@Test
	public void xssActionChoosesTheEscaping() throws Exception {
		// JAVASCRIPT_ENCODE backslash-escapes the quotes and the slash of the closing tag, and
		// leaves angle brackets and the ampersand alone.
		assertEquals("<b onclick=\\'x\\'>a & b<\\/b>", xss("/echo.htm", "JAVASCRIPT_ENCODE"));
		// XML_ENCODE also turns the single quotes into &apos;.
		assertEquals("&lt;b onclick=&apos;x&apos;&gt;a &amp; b&lt;/b&gt;", xss("/echo.htm", "XML_ENCODE"));
		// HTML_XSS_FILTER keeps the allowed b tag, drops the onclick attribute and escapes the
		// ampersand.
		assertEquals("<b>a &amp; b</b>", xss("/echo.htm", "HTML_XSS_FILTER"));
		// LITERAL given only as a parameter escapes just as the default does.
		assertEquals("&lt;b onclick='x'&gt;a &amp; b&lt;/b&gt;", xss("/echo.htm", "LITERAL"));
		// With LITERAL also set as a request attribute, the text comes through untouched.
		assertEquals("<b onclick='x'>a & b</b>", xss("/echo.htm", "LITERAL", true));
	}

	@Test(expected = IllegalStateException.class)
	public void xssFilterPassesOnErrors() throws Exception {
		// No location list is set here; the chain's exception must still come out of the filter
		// unchanged.
		RequestParaXssFilter filter = new RequestParaXssFilter();
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), (req, res) -> {
			throw new IllegalStateException();
		});
	}
}

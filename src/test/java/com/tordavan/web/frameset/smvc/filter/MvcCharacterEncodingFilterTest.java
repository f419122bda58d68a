/*
 * Checks how MvcCharacterEncodingFilter sets request and response encodings. GET query parameters
 * _input_charset and _output_charset win. Otherwise UTF-8 applies, unless the request already
 * declared an encoding. A pattern list limits which URIs the filter touches. Each test builds a
 * mock request with request(), runs it through the filter with doFilter() and an empty
 * MockFilterChain, then reads the encodings back.
 */
package com.tordavan.web.frameset.smvc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class MvcCharacterEncodingFilterTest {

	/**
	 * JUnit makes a new test instance per test method, so the setPatterns call in one test never
	 * reaches the filter used by another.
	 */
	private final MvcCharacterEncodingFilter filter = new MvcCharacterEncodingFilter();

	private MockHttpServletRequest request(String method, String uri, String queryString) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
		request.setQueryString(queryString);
		return request;
	}

	private MockHttpServletResponse doFilter(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		return response;
	}

	@Test
	public void queryStringCharsetsOverrideDefaults() throws Exception {
		// Both charsets are read even with another parameter between them.
		MockHttpServletRequest request = request("GET", "/a.htm", "_input_charset=GBK&x=1&_output_charset=ISO-8859-1");
		MockHttpServletResponse response = doFilter(request);
		assertEquals("GBK", request.getCharacterEncoding());
		assertEquals("ISO-8859-1", response.getCharacterEncoding());
	}

	@Test
	public void defaultsApplyUnlessTheClientDeclaredAnEncoding() throws Exception {
		// POST ignores the query string
		MockHttpServletRequest request = request("POST", "/a.htm", "_input_charset=GBK");
		MockHttpServletResponse response = doFilter(request);
		// UTF-8 on both sides shows the POST query string was not read for GBK.
		assertEquals("UTF-8", request.getCharacterEncoding());
		assertEquals("UTF-8", response.getCharacterEncoding());

		request = request("GET", "/a.htm", null);
		// A client-declared GBK is kept as it is rather than replaced by UTF-8.
		request.setCharacterEncoding("GBK");
		response = doFilter(request);
		assertEquals("GBK", request.getCharacterEncoding());
		// ISO-8859-1 is the mock response's own default, so once the client declared an encoding
		// the filter left the response encoding unset as well.
		assertEquals("ISO-8859-1", response.getCharacterEncoding());
	}

	@Test
	public void onlyUrlsMatchingThePatternsAreFiltered() throws Exception {
		// The pattern is matched against the URI path, not the query string.
		filter.setPatterns(Collections.singletonList("*.htm"));
		MockHttpServletRequest request = request("GET", "/app/a.htm", "b=/x.json");
		doFilter(request);
		// /app/a.htm matches *.htm, even though its query string holds /x.json.
		assertEquals("UTF-8", request.getCharacterEncoding());

		request = request("GET", "/app/a.json", "b=/x.htm");
		doFilter(request);
		// /app/a.json does not match, despite b=/x.htm in its query string, so the request keeps
		// no encoding at all.
		assertNull(request.getCharacterEncoding());
	}
}

/*
 * Tests CommonHandlerExceptionResolver against two handler methods of this class, a plain page
 * method and a @ResponseBody one. Each case builds a new resolver, optionally with one
 * DefaultExceptionHandler that owns a WebHelper. It then checks the ModelAndView returned and what
 * was written to the response.
 */
package com.tordavan.web.frameset.smvc.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordavan.platform.common.exception.BaseRuntimeException;
import com.tordavan.web.frameset.smvc.exception.handler.DefaultExceptionHandler;
import com.tordavan.web.frameset.smvc.exception.handler.ExceptionHandler;
import com.tordavan.web.frameset.smvc.exception.resolver.CommonHandlerExceptionResolver;
import com.tordavan.web.frameset.smvc.util.WebHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

public class CommonHandlerExceptionResolverTest {

	public void page() {
	}

	@ResponseBody
	public Object json() {
		return null;
	}

	/**
	 * Shared by every resolve call within one test; JUnit 4 creates a new instance per test
	 * method, so each test starts with an empty response.
	 */
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	private ModelAndView resolve(boolean withHandler, String method, Exception ex) throws Exception {
		CommonHandlerExceptionResolver resolver = new CommonHandlerExceptionResolver();
		if (withHandler) {
			DefaultExceptionHandler handler = new DefaultExceptionHandler();
			handler.setWebHelper(new WebHelper());
			resolver.setExceptionHandlers(new ArrayList<ExceptionHandler>(Collections.singletonList(handler)));
		}
		// A null method name passes a null handler, covering an exception raised with no handler
		// method.
		Object handlerMethod = method == null ? null : new HandlerMethod(this, getClass().getMethod(method));
		return resolver.resolveException(new MockHttpServletRequest(), response, handlerMethod, ex);
	}

	@Test
	public void aPageGetsTheCodeAndMessage() throws Exception {
		ModelAndView mv = resolve(true, "page", new BaseRuntimeException("E100", "failed"));
		assertEquals("E100", mv.getModel().get(ExceptionHandler.ERROR_CODE));
		assertEquals("failed", mv.getModel().get(ExceptionHandler.ERROR_MSG));
		assertNull(mv.getViewName());
		// Without a handler method, the same code still reaches the model, so the page path is the
		// fallback.
		assertEquals("E100", resolve(true, null, new BaseRuntimeException("E100", "failed")).getModel().get(ExceptionHandler.ERROR_CODE));
	}

	@Test
	public void aResponseBodyHandlerGetsTheFailJson() throws Exception {
		ModelAndView mv = resolve(true, "json", new BaseRuntimeException("E100", "failed"));
		// For @ResponseBody the reply is written straight to the response in GBK, and an empty
		// ModelAndView is returned.
		assertTrue(mv.isEmpty());
		assertEquals("application/json;charset=GBK", response.getContentType());
		assertEquals("{\"stat\":\"fail\",\"msg\":\"系统异常,请稍后再试哦!\"}",
				new String(response.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void unhandledExceptions() throws Exception {
		// With no exception handlers the resolver falls back to a redirect to /500.htm. With the
		// default handler an IllegalStateException goes unhandled and resolve returns null,
		// leaving it to later resolvers.
		assertEquals("redirect:/500.htm", resolve(false, "page", new BaseRuntimeException()).getViewName());
		assertNull(resolve(true, "page", new IllegalStateException()));
	}
}

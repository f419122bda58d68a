/*
 * Runs requests through MvcSessionRequestFilter, which is set up once alongside a
 * SessionRequestContextFactory reading session.xml from the classpath. Session attributes must
 * survive between separate mock requests through the YYLCJSESSIONID cookie alone. Each request()
 * call carries the cookie returned by an earlier response and lets a SessionWork lambda act on the
 * request inside the chain; its result lands in seen. The last test drives DefaultSessionConfig
 * directly to check how attribute names are routed to stores.
 */
package com.tordavan.web.frameset.smvc.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordavan.web.frameset.smvc.filter.MvcSessionRequestFilter;
import com.tordavan.web.frameset.smvc.session.broker.RandomSessionIDBroker;
import com.tordavan.web.frameset.smvc.session.request.SessionRequestContextFactory;
import com.tordavan.web.frameset.smvc.session.store.SessionStore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DistributedSessionTest {

	private static final String COOKIE = "YYLCJSESSIONID";

	private static final MvcSessionRequestFilter filter = new MvcSessionRequestFilter();

	private Object seen;

	@BeforeClass
	public static void loadSessionXml() throws Exception {
		SessionRequestContextFactory factory = new SessionRequestContextFactory();
		factory.setSessionConfigFile(new ClassPathResource("session.xml"));
		// The factory is initialised before the filter, whose MockFilterConfig carries no init
		// parameters.
		factory.init();
		filter.init(new MockFilterConfig());
	}

	private MockHttpServletResponse request(MockHttpServletRequest request, Cookie cookie, SessionWork work)
			throws Exception {
		// A null cookie means the request starts without any session id.
		if (cookie != null) {
			request.setCookies(cookie);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain casts to HttpServletRequest and stores the work's result in seen, acting on
		// whatever request the filter passes down.
		FilterChain chain = (req, res) -> seen = work.run((HttpServletRequest) req);
		filter.doFilter(request, response, chain);
		return response;
	}

	private MockHttpServletResponse request(Cookie cookie, SessionWork work) throws Exception {
		return request(new MockHttpServletRequest("GET", "/a.htm"), cookie, work);
	}

	interface SessionWork {
		Object run(HttpServletRequest request);
	}

	@Test
	public void attributesLiveInTheStoreBehindTheCookie() throws Exception {
		Cookie cookie = request(null, req -> {
			req.getSession().setAttribute("color", "blue");
			// The first getSession() in a request without a cookie makes a new session, so isNew
			// is true.
			return req.getSession().isNew();
		}).getCookie(COOKIE);
		assertEquals(Boolean.TRUE, seen);
		// The issued cookie's value ends in h1.
		assertTrue(cookie.getValue().endsWith("h1"));
		assertEquals("/", cookie.getPath());
		// Path / and max age -1 make it a browser-session cookie for the whole site.
		assertEquals(-1, cookie.getMaxAge());

		// A fresh mock request with only the cookie reads back blue, and no cookie is set again
		// because the id did not change.
		MockHttpServletResponse response = request(cookie, req -> req.getSession().getAttribute("color"));
		assertEquals("blue", seen);
		assertNull(response.getCookie(COOKIE));
		request(cookie, req -> Collections.list(req.getSession().getAttributeNames()));
		// Only color is listed, so the store holds just what was set.
		assertEquals(Collections.singletonList("color"), seen);
		request(cookie, req -> req.getSession().isNew());
		// The same id in a later request is no longer a new session.
		assertEquals(Boolean.FALSE, seen);

		request(cookie, req -> {
			req.getSession().invalidate();
			// Within the request that invalidated it, getSession(false) already returns null.
			return req.getSession(false);
		});
		assertNull(seen);
		// The old cookie now finds nothing; getSession() makes a new session with a different id,
		// so a new cookie is sent.
		response = request(cookie, req -> req.getSession().getAttribute("color"));
		assertNull(seen);
		assertNotEquals(cookie.getValue(), response.getCookie(COOKIE).getValue());
	}

	@Test
	public void noSessionIsMadeWithoutCreate() throws Exception {
		// An unknown id with getSession(false) gives no session and no cookie.
		MockHttpServletResponse response = request(new Cookie(COOKIE, "unknown"), req -> req.getSession(false));
		assertNull(seen);
		assertNull(response.getCookie(COOKIE));
	}

	@Test
	public void anIdleSessionEnds() throws Exception {
		Cookie cookie = request(null, req -> {
			HttpSession session = req.getSession();
			session.setAttribute("color", "red");
			// Max inactive interval of one second; the sleep below waits 1100 ms, 100 ms past it.
			session.setMaxInactiveInterval(1);
			return null;
		}).getCookie(COOKIE);
		Thread.sleep(1100);
		MockHttpServletResponse response = request(cookie, req -> req.getSession().getAttribute("color"));
		assertNull(seen);
		// The idle session is gone, so color is null and a new id is issued.
		assertNotEquals(cookie.getValue(), response.getCookie(COOKIE).getValue());
	}

	@Test
	public void localNamesStayInTheContainerSession() throws Exception {
		MockHttpServletRequest first = new MockHttpServletRequest("GET", "/a.htm");
		// Passing first itself lets the test look into its container session afterwards.
		Cookie cookie = request(first, null, req -> {
			req.getSession().setAttribute("localName", "v");
			return null;
		}).getCookie(COOKIE);
		// localName stays in the container session of the mock request.
		assertEquals("v", first.getSession().getAttribute("localName"));
		// The next request is a new mock with its own container session, so the cookie alone does
		// not bring localName back.
		request(cookie, req -> req.getSession().getAttribute("localName"));
		assertNull(seen);
	}

	/**
	 * A store that keeps nothing and loads null, so stores can be built by class name with no
	 * backing service.
	 */
	public static class NoopStore implements SessionStore {
		public void init(String storeName, Configuration configuration, SessionConfig sessionConfig) {
		}

		public Object loadAttribute(String attrName, String sessionID, StatusHolder statusHolder) {
			return null;
		}

		public Set<String> getAttributeNames(String sessionID, StatusHolder statusHolder) {
			return null;
		}

		public void commit(Map<String, Object> attrs, String sessionID, StatusHolder statusHolder) {
		}

		public void invalidate(String sessionID, StatusHolder statusHolder) {
		}
	}

	@Test
	public void attributesGoToTheStoreWithTheLongestMatch() {
		// Store a matches by regex ^us, store b by the literal user, and store c has no pattern.
		BaseConfiguration configuration = new BaseConfiguration();
		configuration.addProperty("session.store.a.class", NoopStore.class.getName());
		configuration.addProperty("session.store.a.matchRegex", "^us");
		configuration.addProperty("session.store.b.class", NoopStore.class.getName());
		configuration.addProperty("session.store.b.match", "user");
		configuration.addProperty("session.store.c.class", NoopStore.class.getName());
		DefaultSessionConfig config = new DefaultSessionConfig();
		config.initSessionConfiguration(configuration);

		// user is matched by both a and b; b covers four characters against the regex's two, so b
		// is chosen.
		assertEquals("b", config.getSessionStoreName("user"));
		// usage matches only ^us, so it goes to a.
		assertEquals("a", config.getSessionStoreName("usage"));
		// 无匹配的结果也被缓存
		assertNull(config.getSessionStoreName("other"));
		assertNull(config.getSessionStoreName("other"));
		// c没有匹配模式：已初始化但不参与列举
		assertEquals(2, config.getSessionStoreNames().length);
		// c is still built and can be fetched by name.
		assertNotNull(config.getSessionStore("c"));
		assertTrue(config.getSessionIDBroker() instanceof RandomSessionIDBroker);
		// No broker is configured here; the default RandomSessionIDBroker gives 16-character ids.
		assertEquals(16, config.getSessionIDBroker().generateSessionID().length());
	}
}

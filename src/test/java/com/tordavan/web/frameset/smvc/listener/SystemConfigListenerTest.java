/*
 * Checks that SystemConfigListener, on context start, configures log4j from the classpath. log4j
 * is reset and the root level set to ALL first, so a WARN root level and an attached appender
 * afterwards come from the listener's configuration.
 */
package com.tordavan.web.frameset.smvc.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class SystemConfigListenerTest {

	@Test
	public void startupConfiguresLog4jFromTheClasspath() {
		LogManager.resetConfiguration();
		Logger.getRootLogger().setLevel(Level.ALL);
		new SystemConfigListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
		assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
	}
}

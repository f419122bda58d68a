/*
 * Servlet context listener that logs a start message and then runs LoggingConfig's config() when
 * the web application starts; on shutdown it only logs.
 */
package com.tordavan.web.frameset.smvc.listener;

import com.tordavan.platform.common.configration.LoggingConfig;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemConfigListener implements ServletContextListener {

    private static final Log logger = LogFactory.getLog(SystemConfigListener.class);

    @Override
    public void contextInitialized(ServletContextEvent event) {
        if (logger.isInfoEnabled()) {
            logger.info("SystemConfigListener start...");
        }
        // The servlet container calls contextInitialized before any filter or servlet is
        // initialized, so logging is configured before requests arrive.
        LoggingConfig.getInstance().config();
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        if (logger.isInfoEnabled()) {
            logger.info("SystemConfigListener end...");
        }
    }

}

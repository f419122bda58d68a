/*
 * A single shared instance whose config method sets up log4j from log4j.properties found on the
 * classpath. If no such file exists, config leaves log4j's current setup alone.
 */
package com.tordavan.platform.common.configration;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

/**
 * 日志配置：以classpath上的log4j.properties配置log4j
 */
public class LoggingConfig {

	private static final LoggingConfig instance = new LoggingConfig();

	public static LoggingConfig getInstance() {
		return instance;
	}

	public void config() {
		URL url = Loader.getResource("log4j.properties");
		if (url != null) {
			PropertyConfigurator.configure(url);
		}
	}
}

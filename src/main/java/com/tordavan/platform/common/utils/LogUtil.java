/*
 * Wraps log4j calls in a level check, so disabled levels skip the logger call; the caller has
 * still built the message string.
 */
package com.tordavan.platform.common.utils;

import org.apache.log4j.Logger;

/**
 * 日志工具，先判断级别再输出
 */
public class LogUtil {

	public static void debug(Logger logger, String message) {
		if (logger.isDebugEnabled()) {
			logger.debug(message);
		}
	}

	public static void info(Logger logger, String message) {
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
	}
}

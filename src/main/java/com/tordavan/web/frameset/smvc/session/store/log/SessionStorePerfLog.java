/*
 * Shared sink for store timings. add formats the OnePerfLog, which ends its measured span, and
 * logs the result only when debug is enabled.
 */
package com.tordavan.web.frameset.smvc.session.store.log;

import com.tordavan.platform.common.utils.LogUtil;

import org.apache.log4j.Logger;

/**
 * session存储调用的耗时日志
 */
public class SessionStorePerfLog {

	private static final Logger logger = Logger.getLogger(SessionStorePerfLog.class);

	private static final SessionStorePerfLog perfLog = new SessionStorePerfLog();

	public static SessionStorePerfLog getPerfLog() {
		return perfLog;
	}

	/**
	 * 结束一次计时并记录
	 */
	public void add(OnePerfLog onePerfLog) {
		LogUtil.debug(logger, onePerfLog.toString());
	}
}

/*
 * Times nested sections per thread. enter pushes the message and start time onto a thread-local
 * stack, and release pops the latest entry and logs its elapsed time at debug level.
 */
package com.tordavan.platform.common.helper;

import com.tordavan.platform.common.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;

/**
 * 按线程计时：enter开始一段，release结束最近的一段并记录其耗时
 */
public class ProfilerHelper {

	private static final Logger logger = Logger.getLogger(ProfilerHelper.class);

	private static final ThreadLocal<Deque<Object[]>> entries = ThreadLocal.withInitial(ArrayDeque::new);

	public static void enter(String message) {
		entries.get().push(new Object[] { message, System.currentTimeMillis() });
	}

	public static void release() {
		// Takes the most recent enter; e.g. a section started at 1000 ms and released at 1250 ms
		// logs 'msg cost 250ms'. A release with no open section does nothing.
		Object[] entry = entries.get().poll();
		if (entry != null) {
			LogUtil.debug(logger, entry[0] + " cost " + (System.currentTimeMillis() - (Long) entry[1]) + "ms");
		}
	}
}

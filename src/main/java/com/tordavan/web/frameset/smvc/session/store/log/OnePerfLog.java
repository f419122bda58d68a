/*
 * Timer that starts at construction; toString reports the milliseconds elapsed at the moment it is
 * called, e.g. 'TairStore.load cost 12ms'.
 */
package com.tordavan.web.frameset.smvc.session.store.log;

/**
 * 一次存储调用的计时，自创建时开始
 */
public class OnePerfLog {

	private final String name;

	private final long startTime = System.currentTimeMillis();

	public OnePerfLog(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name + " cost " + (System.currentTimeMillis() - startTime) + "ms";
	}
}

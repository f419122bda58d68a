/*
 * A thin wrapper over a Tair client bound to one namespace. It turns Tair's Result objects into
 * plain values and success flags.
 */
package com.tordavan.platform.cache.impl;

import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.TairManager;

import java.io.Serializable;

/**
 * 基于Tair的缓存，所有键在同一namespace中
 */
public class TairCacheManagerImpl {

	private final TairManager tairManager;

	private final int namespace;

	public TairCacheManagerImpl(TairManager tairManager, int namespace) {
		this.tairManager = tairManager;
		this.namespace = namespace;
	}

	/**
	 * 读取键的值，不存在时为null
	 */
	public Object getObject(Serializable key) {
		Result<DataEntry> result = tairManager.get(namespace, key);
		// A null result and a null entry both read as a missing key.
		DataEntry entry = result == null ? null : result.getValue();
		return entry == null ? null : entry.getValue();
	}

	/**
	 * 保存键的值，expireTime为过期秒数，0表示不过期
	 */
	public boolean putObject(Serializable key, Serializable value, int expireTime) {
		// Only the success flag of Tair's result is passed back to the caller.
		return tairManager.put(namespace, key, value, 0, expireTime).isSuccess();
	}

	public boolean removeObject(Serializable key) {
		return tairManager.delete(namespace, key).isSuccess();
	}
}

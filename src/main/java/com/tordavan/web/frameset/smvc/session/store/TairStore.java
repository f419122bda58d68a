/*
 * Session store that keeps all of one session's attributes as a single HashMap in Tair, keyed by
 * the session ID. The map is fetched at most once per request into the StatusHolder, and reads and
 * commits work on that cached copy. commit writes the whole map back with the session timeout as
 * its expiry. Each Tair call is timed with OnePerfLog and logged at debug level.
 */
package com.tordavan.web.frameset.smvc.session.store;

import com.taobao.tair.impl.DefaultTairManager;
import com.tordavan.common.lang.ClassLoaderUtils;
import com.tordavan.platform.cache.impl.TairCacheManagerImpl;
import com.tordavan.web.frameset.smvc.session.SessionConfig;
import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;
import com.tordavan.web.frameset.smvc.session.store.log.OnePerfLog;
import com.tordavan.web.frameset.smvc.session.store.log.SessionStorePerfLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * 把每个session的属性作为一个HashMap保存在Tair中，键为session ID。
 * 配置项：managerClass(Tair客户端类)、configServers、groupName、namespace。
 */
public class TairStore implements SessionStore {

	/**
	 * Static, so every TairStore instance shares the manager set up by the most recent init.
	 */
	private static TairCacheManagerImpl tbCacheManager;

	/** Tair中的过期秒数，即session的maxInactiveInterval */
	private int expireTime;

	public static TairCacheManagerImpl getTbCacheManager() {
		return tbCacheManager;
	}

	@Override
	public void init(String storeName, Configuration configuration, SessionConfig sessionConfig) {
		// managerClass defaults to DefaultTairManager; a configured class must be that type, or
		// the cast throws.
		String managerClass = configuration.getString("managerClass", DefaultTairManager.class.getName());
		DefaultTairManager tairManager;
		try {
			tairManager = (DefaultTairManager) ClassLoaderUtils.newInstance(managerClass);
		} catch (ClassNotFoundException e) {
			throw new ServiceInitializationException("Tair manager class not found: " + managerClass, e);
		}
		tairManager.setConfigServerList(Arrays.asList(configuration.getStringArray("configServers")));
		tairManager.setGroupName(configuration.getString("groupName"));
		// The client is initialised with its config servers and group before the cache wrapper is
		// built, and namespace defaults to 0.
		tairManager.init();
		tbCacheManager = new TairCacheManagerImpl(tairManager, configuration.getInt("namespace", 0));
		// Fixed at init, so a session's own setMaxInactiveInterval does not change the expiry used
		// in Tair.
		expireTime = sessionConfig.getSessionMaxInactiveInterval();
	}

	@Override
	public Object loadAttribute(String attrName, String sessionID, StatusHolder statusHolder) {
		return attributes(sessionID, statusHolder).get(attrName);
	}

	@Override
	public Set<String> getAttributeNames(String sessionID, StatusHolder statusHolder) {
		// Returns the cached map's own key set, so it reflects later changes made to that map in
		// the same request.
		return attributes(sessionID, statusHolder).keySet();
	}

	@Override
	public void commit(Map<String, Object> attrs, String sessionID, StatusHolder statusHolder) {
		// Changes are merged into the cached map, with nulls removing names, and then the whole
		// map is written back, so unchanged attributes are rewritten too.
		HashMap<String, Object> stored = attributes(sessionID, statusHolder);
		for (Map.Entry<String, Object> attr : attrs.entrySet()) {
			if (attr.getValue() == null) {
				stored.remove(attr.getKey());
			} else {
				stored.put(attr.getKey(), attr.getValue());
			}
		}
		// The log object is created just before the Tair call and logged right after, so its time
		// covers only the write.
		OnePerfLog perfLog = new OnePerfLog("TairStore.commit");
		tbCacheManager.putObject(sessionID, stored, expireTime);
		SessionStorePerfLog.getPerfLog().add(perfLog);
	}

	@Override
	public void invalidate(String sessionID, StatusHolder statusHolder) {
		OnePerfLog perfLog = new OnePerfLog("TairStore.invalidate");
		tbCacheManager.removeObject(sessionID);
		SessionStorePerfLog.getPerfLog().add(perfLog);
		// Clearing the holder makes a later read in this request go back to Tair, which no longer
		// has the entry, so it yields an empty map.
		statusHolder.setStatus(null);
	}

	/**
	 * 该session的属性，每次请求只从Tair读一次
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> attributes(String sessionID, StatusHolder statusHolder) {
		if (statusHolder.getStatus() == null) {
			OnePerfLog perfLog = new OnePerfLog("TairStore.load");
			Object stored = tbCacheManager.getObject(sessionID);
			SessionStorePerfLog.getPerfLog().add(perfLog);
			// A missing key becomes an empty map, so callers never get null; e.g. every name of a
			// new session reads as null. A stored value is cast to HashMap.
			statusHolder.setStatus(stored == null ? new HashMap<String, Object>() : stored);
		}
		return (HashMap<String, Object>) statusHolder.getStatus();
	}
}

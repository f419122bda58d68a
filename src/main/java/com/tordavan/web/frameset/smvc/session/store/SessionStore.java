/*
 * Contract for a backend that holds session attributes by session ID. Within one request,
 * SessionImpl passes the same StatusHolder to every call on a given store, which lets an
 * implementation cache loaded data across calls. commit receives only changed names, and a null
 * value means delete.
 */
package com.tordavan.web.frameset.smvc.session.store;

import com.tordavan.web.frameset.smvc.session.SessionConfig;

import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * session属性的存储
 */
public interface SessionStore {

	void init(String storeName, Configuration configuration, SessionConfig sessionConfig);

	/**
	 * 读取一个属性，不存在时为null
	 */
	Object loadAttribute(String attrName, String sessionID, StatusHolder statusHolder);

	/**
	 * 该session在此存储中的属性名
	 */
	Set<String> getAttributeNames(String sessionID, StatusHolder statusHolder);

	/**
	 * 保存修改过的属性，值为null的属性被删除
	 */
	void commit(Map<String, Object> attrs, String sessionID, StatusHolder statusHolder);

	/**
	 * 删除该session的全部属性
	 */
	void invalidate(String sessionID, StatusHolder statusHolder);

	/**
	 * 一次请求中存储为一个session保留的状态，如已读出的数据
	 */
	public static class StatusHolder {

		/**
		 * Opaque state owned by the store; it stays null until the store sets it.
		 */
		private Object status;

		public Object getStatus() {
			return status;
		}

		public void setStatus(Object status) {
			this.status = status;
		}
	}
}

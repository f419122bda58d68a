/*
 * Holds one named session attribute and loads its value lazily from the SessionStore named by
 * storeName. It tracks whether the value was loaded or modified, and the store is looked up once,
 * in the constructor, through the session's configuration.
 */
package com.tordavan.web.frameset.smvc.session.request.impl;

import com.tordavan.web.frameset.smvc.session.store.SessionStore;

public class SessionAttribute {
	/** 存储项的名称 */
	private String name;

	/** 存储项的值 */
	private Object value;

	/** 对应的SessionStore别名 */
	private String storeName;

	/** 是否已加载 */
	private boolean loaded;

	/** 是否已修改 */
	private boolean modified;

	/** 对应的SessionStore */
	private SessionStore store;

	private SessionStore.StatusHolder statusHolder;

	private SessionImpl session;

	public SessionAttribute(String name, SessionImpl session,
			String storeName, SessionStore.StatusHolder statusHolder) {
		super();
		this.name = name;
		this.session = session;
		this.storeName = storeName;
		this.store = session.getSessionRequestContext().getSessionConfig()
				.getSessionStore(storeName);
		this.statusHolder = statusHolder;
	}

	/**
	 * 返回存储项的名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 返回值
	 */
	public Object getValue() {
		// The store is read only on the first read, and only if no value was set, so a value given
		// by an earlier setValue is never overwritten.
		if (!loaded && !modified) {
			this.value = store.loadAttribute(getName(), session.getId(),
					statusHolder);
			this.loaded = true;
		}
		// Every read marks the attribute modified, so isModified returns true after getValue even
		// without setValue.
		this.modified = true;
		return this.value;
	}

	/**
	 * 设置值。将一个session存储项置为被修改
	 */
	public void setValue(Object value) {
		this.value = value;
		this.modified = true;
	}

	/**
	 * 此存储项是否已被修改
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * 返回SessionStore别名
	 */
	public String getStoreName() {
		return storeName;
	}

	/**
	 * 返回SessionStore
	 */
	public SessionStore getStore() {
		return store;
	}

}

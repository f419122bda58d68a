/*
 * A map whose values sit behind soft references in a backing HashMap, so the JVM may reclaim them
 * under memory pressure. Every read goes through referent, which drops an entry once its value is
 * gone, so a reclaimed entry behaves as absent. Null values are replaced by a sentinel on put and
 * turned back into null on the way out.
 */
package com.tordavan.common.collection;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 值以软引用保存的Map，内存不足时JVM可回收其值，被回收的项即不再存在。null值也可保存。
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

	/**
	 * Stored in place of null, so a stored null stays distinct from a reclaimed reference, which
	 * also reads as null.
	 */
	private static final Object NULL_VALUE = new Object();

	private final Map<K, SoftReference<Object>> map = new HashMap<K, SoftReference<Object>>();

	@Override
	public V get(Object key) {
		return unmask(referent(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return referent(key) != null;
	}

	@Override
	public V put(K key, V value) {
		SoftReference<Object> old = map.put(key, new SoftReference<Object>(value == null ? NULL_VALUE : value));
		return old == null ? null : unmask(old.get());
	}

	@Override
	public V remove(Object key) {
		SoftReference<Object> old = map.remove(key);
		return old == null ? null : unmask(old.get());
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// Builds a snapshot of the entries still alive; changes to the returned set never reach
		// the backing map, and size and iteration follow this snapshot.
		Map<K, V> live = new HashMap<K, V>();
		for (Map.Entry<K, SoftReference<Object>> entry : map.entrySet()) {
			Object value = entry.getValue().get();
			if (value != null) {
				live.put(entry.getKey(), unmask(value));
			}
		}
		return live.entrySet();
	}

	/**
	 * 取出键对应的值(null值以NULL_VALUE表示)，值已被回收时删去该项并返回null
	 */
	private Object referent(Object key) {
		SoftReference<Object> reference = map.get(key);
		Object value = reference == null ? null : reference.get();
		if (reference != null && value == null) {
			map.remove(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private V unmask(Object value) {
		return value == NULL_VALUE ? null : (V) value;
	}
}

/*
 * Keeps LinkedHashMap's insertion-order iteration under its own name and adds no behaviour.
 */
package com.tordavan.common.collection;

import java.util.LinkedHashMap;

/**
 * 按放入顺序遍历的HashMap
 */
public class ArrayHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 3484313215925848012L;
}

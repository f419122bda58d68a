package com.tordavan.common.lang;

/**
 * 集合工具：即Spring的CollectionUtils
 */
public abstract class CollectionUtils extends org.springframework.util.CollectionUtils {
}

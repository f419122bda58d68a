package com.tordavan.common.lang;

/**
 * 数组工具：即commons-lang的ArrayUtils
 */
public class ArrayUtils extends org.apache.commons.lang.ArrayUtils {
}

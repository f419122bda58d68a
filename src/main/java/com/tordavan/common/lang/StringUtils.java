/*
 * Commons-lang string helpers plus Spring's hasText, which is true only for a string that holds a
 * non-whitespace character.
 */
package com.tordavan.common.lang;

/**
 * 字符串工具：commons-lang的StringUtils，另加Spring的hasText
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	public static boolean hasText(String str) {
		return org.springframework.util.StringUtils.hasText(str);
	}
}

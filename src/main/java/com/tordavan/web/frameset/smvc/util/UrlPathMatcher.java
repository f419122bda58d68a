package com.tordavan.web.frameset.smvc.util;

/**
 * 类 {@code UrlPathMatcher} URL路径匹配器
 */
public interface UrlPathMatcher {

	/**
	 * URL是否匹配该模式
	 */
	boolean pathMatchesUrl(String pattern, String url);

	/**
	 * 匹配任意前缀的模式，过滤器将其加在每个配置的模式之前
	 */
	String getUniversalMatchPattern();
}

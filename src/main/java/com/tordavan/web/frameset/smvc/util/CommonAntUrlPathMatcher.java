/*
 * Delegates every match to Spring's AntPathMatcher.
 */
package com.tordavan.web.frameset.smvc.util;

import org.springframework.util.AntPathMatcher;

/**
 * 类 {@code CommonAntUrlPathMatcher} Ant风格的URL路径匹配器
 */
public class CommonAntUrlPathMatcher implements UrlPathMatcher {

	private final AntPathMatcher pathMatcher = new AntPathMatcher();

	@Override
	public boolean pathMatchesUrl(String pattern, String url) {
		return pathMatcher.match(pattern, url);
	}

	@Override
	public String getUniversalMatchPattern() {
		return "/**/";
	}
}

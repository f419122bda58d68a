/*
 * Stand-in for the fasttext security library's XssXppScanner, which no registry serves:
 * scan keeps the markup that the policy allows, through jsoup's cleaner.
 */
package com.alibaba.china.fasttext.security.xss;

import org.jsoup.Jsoup;

public class XssXppScanner {

	private final Policy policy;

	public XssXppScanner(Policy policy) {
		this.policy = policy;
	}

	public String scan(String html) {
		return Jsoup.clean(html, policy.getSafelist());
	}
}

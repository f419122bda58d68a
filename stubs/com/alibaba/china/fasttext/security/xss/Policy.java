/*
 * Stand-in for the fasttext security library's XSS Policy, which no registry serves:
 * the loose policy is jsoup's relaxed Safelist.
 */
package com.alibaba.china.fasttext.security.xss;

import org.jsoup.safety.Safelist;

public class Policy {

	private final Safelist safelist;

	private Policy(Safelist safelist) {
		this.safelist = safelist;
	}

	public static Policy getLoosePolicyInstance() throws PolicyException {
		return new Policy(Safelist.relaxed());
	}

	Safelist getSafelist() {
		return safelist;
	}
}

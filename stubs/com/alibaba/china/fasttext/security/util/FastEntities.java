/*
 * Stand-in for the fasttext security library's FastEntities, which no registry serves:
 * each escape hands on to commons-lang's StringEscapeUtils.
 */
package com.alibaba.china.fasttext.security.util;

import org.apache.commons.lang.StringEscapeUtils;

public class FastEntities {

	public static final FastEntities XML = new FastEntities(false);

	public static final FastEntities HTML40 = new FastEntities(true);

	private final boolean html;

	private FastEntities(boolean html) {
		this.html = html;
	}

	public String escape(String str) {
		return html ? StringEscapeUtils.escapeHtml(str) : StringEscapeUtils.escapeXml(str);
	}

	public static String escapeJavaScript(String str) {
		return StringEscapeUtils.escapeJavaScript(str);
	}
}

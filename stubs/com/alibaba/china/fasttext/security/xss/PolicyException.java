/*
 * Stand-in for the fasttext security library's PolicyException, which no registry serves.
 */
package com.alibaba.china.fasttext.security.xss;

public class PolicyException extends Exception {

	private static final long serialVersionUID = 6512453102335148331L;
}

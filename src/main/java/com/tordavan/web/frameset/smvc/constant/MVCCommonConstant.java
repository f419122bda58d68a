package com.tordavan.web.frameset.smvc.constant;

/**
 * 类 {@code MVCCommonConstant} SPEC约束的通用常量
 * 
 *
 */
public class MVCCommonConstant {
	
	/**
	 * 默认的全局过滤器的ID
	 */
	public static final String DEFAULT_GLOBAL_FILTER = "globalFilter";   
	
	/**
	 * KEY_MSG
	 */
	public static final String KEY_MSG = "msg";
	
	/**
	 * KEY_STAT
	 */
	public static final String KEY_STAT = "stat";
	
	/**
	 * fail
	 */
	public static final String FAIL = "fail";
	
	/**
	 * ok
	 */
	public static final String OK = "ok";
	
	/**
	 * timeout
	 */
	public static final String TIMEOUT = "timeout";

}

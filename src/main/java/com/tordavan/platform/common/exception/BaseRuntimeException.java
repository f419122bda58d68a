/*
 * Runtime exception that may carry an error code. Only the (code, message) constructor sets that
 * code; every other constructor leaves getCode() returning null.
 */
package com.tordavan.platform.common.exception;

/**
 * 类 {@code BaseRuntimeException} 平台通用的运行时异常，可带错误码
 */
public class BaseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2309436524536402961L;

	/**
	 * 错误码，未指定时为null
	 */
	private String code;

	public BaseRuntimeException() {
		super();
	}

	public BaseRuntimeException(String message) {
		super(message);
	}

	public BaseRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * A null code is accepted and is exactly what getCode() returns, as the fail.htm endpoint does
	 * when no code is given.
	 */
	public BaseRuntimeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

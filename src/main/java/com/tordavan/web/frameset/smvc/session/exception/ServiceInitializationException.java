/*
 * Signals a failure while a session service starts up, as declared by the ID brokers' init. Each
 * constructor passes its message and cause unchanged to the superclass.
 */
package com.tordavan.web.frameset.smvc.session.exception;

import com.tordavan.platform.common.exception.BaseRuntimeException;

public class ServiceInitializationException extends BaseRuntimeException {

	private static final long serialVersionUID = 1322999560410951756L;

	public ServiceInitializationException() {
		super();
	}

	public ServiceInitializationException(String message) {
		super(message);
	}

	public ServiceInitializationException(String message, Throwable e) {
		super(message, e);
	}

	public ServiceInitializationException(Throwable e) {
		super(e);
	}
}

/*
 * Declares the session ID generator contract. Both brokers here read SESSION_ID_LENGTH from the
 * configuration passed to init, and fall back to 16 characters.
 */
package com.tordavan.web.frameset.smvc.session.broker;

import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;

import org.apache.commons.configuration.Configuration;

public interface SessionIDBroker {
	public static final String SESSION_ID_LENGTH = "length";
	public static final int SESSION_ID_LENGTH_DEFAULT=16;
	
	public void init(Configuration configuration) throws ServiceInitializationException;
	
    public String generateSessionID();
}

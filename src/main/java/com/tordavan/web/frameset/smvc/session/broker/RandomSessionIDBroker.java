/*
 * Creates random session IDs of a configured length by Base64-encoding random bytes; init must run
 * before generateSessionID.
 */
package com.tordavan.web.frameset.smvc.session.broker;

import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;

public class RandomSessionIDBroker implements SessionIDBroker{

	private int length;
	private Random rnd;

	public void init(Configuration configuration)
			throws ServiceInitializationException {

		length=configuration.getInt(SESSION_ID_LENGTH, SESSION_ID_LENGTH_DEFAULT);

		try{
			rnd=new SecureRandom();
		}catch(Throwable e){
			rnd=new Random();
		}
	}
	
	public String generateSessionID() {
		// Base64 turns 3 bytes into 4 characters, so this rounds up. Length 16 gives 12 bytes and
		// 16 characters. Length 10 gives 9 bytes and 12 characters, cut to 10.
		byte[] bytes=new byte[(length+3)/4*3];
		rnd.nextBytes(bytes);
		return new String(Base64.encodeBase64(bytes),0,length).replace('/', '$');
	}

}

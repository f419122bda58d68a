/*
 * Loads the session XML configuration from a Spring Resource and passes it to the shared default
 * session configuration. setSessionConfigFile must be called before init so the resource is
 * available.
 */
package com.tordavan.web.frameset.smvc.session.request;

import com.tordavan.web.frameset.smvc.session.DefaultSessionConfig;

import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

public class SessionRequestContextFactory {

	private static final Logger logger = Logger
	.getLogger(SessionRequestContextFactory.class);

	private Resource sessionConfigFile;

	public void init() throws ConfigurationException, IOException {
		try {
			XMLConfiguration configurationXml = new XMLConfiguration();
			configurationXml.load(sessionConfigFile.getInputStream());
			
			DefaultSessionConfig.getDefaultSessionConfig().initSessionConfiguration(configurationXml);
		} catch (Exception e) {
			logger.error("加载session.xml报错.", e);
		}
	}

	public Resource getSessionConfigFile() {
		return sessionConfigFile;
	}

	public void setSessionConfigFile(Resource sessionConfigFile) {
		this.sessionConfigFile = sessionConfigFile;
	}

}

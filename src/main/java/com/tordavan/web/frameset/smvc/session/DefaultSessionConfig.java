/*
 * Holds session settings read from a Commons Configuration tree and decides which named session
 * store handles each session attribute. initSessionConfiguration must run before any getter is
 * used: it reads cookie, URL-encoding and miscellaneous values, creates the ID broker and every
 * store declared as session.store.<name>.class, and collects their attribute match patterns.
 * getSessionStoreName later picks, for an attribute name, the store whose pattern matched the
 * longest text, caching each answer. One lazily created instance is handed out by
 * getDefaultSessionConfig, and getRequestContextWrapper passes this object into each per-request
 * context.
 */
package com.tordavan.web.frameset.smvc.session;

import com.tordavan.common.collection.ArrayHashMap;
import com.tordavan.common.collection.SoftHashMap;
import com.tordavan.common.lang.ArrayUtils;
import com.tordavan.common.lang.ClassLoaderUtils;
import com.tordavan.common.lang.StringUtils;
import com.tordavan.platform.common.exception.BaseRuntimeException;
import com.tordavan.platform.common.utils.LogUtil;
import com.tordavan.web.frameset.smvc.session.broker.SessionIDBroker;
import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;
import com.tordavan.web.frameset.smvc.session.request.impl.SessionRequestContextImpl;
import com.tordavan.web.frameset.smvc.session.store.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class DefaultSessionConfig implements SessionConfig {
    private static final Logger logger = Logger
            .getLogger(DefaultSessionConfig.class);
    private boolean sessionCookieEnabled;
    private String sessionCookieName;
    private String sessionCookieDomain;
    private String sessionCookiePath;
    /**
     * Read from session.cookie.maxAge, default 0; logged as seconds.
     */
    private int sessionCookieMaxAge;

    /**
     * Read from session.accessRule, default "local".
     */
    private String sessionAccessRule;

    private boolean sessionURLEncodeEnabled;
    private String sessionURLEncodeName;

    // second
    private int sessionMaxInactiveInterval;

    private String sessionModelName;

    private boolean sessionTouchAlways;

    private String sessionImplClassName;

    private SessionIDBroker idBroker;

    /**
     * Every configured store, keyed by store name.
     */
    private Map sessionStores;
    /**
     * Only stores declaring at least one match or matchRegex pattern; getSessionStoreNames reports
     * these.
     */
    private Map activeSessionStores;

    /**
     * Name of the single store that declared the "*" pattern, or null if none did.
     */
    private String sessionStoreDefault;
    /**
     * One entry per configured pattern, in the order the stores and their patterns were read.
     */
    private List sessionAttributeMatchPatterns;
    /**
     * Attribute name to chosen store name, including null when nothing matched; wrapped by
     * Collections.synchronizedMap.
     */
    private Map sessionAttributeMatchCache;

    /**
     * Names from session.onlyLocalNames; an empty array when none are configured.
     */
    private String[] sessionOnlyLocalNames;

    private static DefaultSessionConfig sessionConfig;

    /**
     * The instance is created unconfigured; its fields stay unset until initSessionConfiguration
     * is called on it.
     */
    public static DefaultSessionConfig getDefaultSessionConfig() {
        if (sessionConfig == null)
            sessionConfig = new DefaultSessionConfig();
        return sessionConfig;
    }

    public SessionRequestContextImpl getRequestContextWrapper(
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            ServletContext servletContext) {
        return new SessionRequestContextImpl(httpServletRequest,
                httpServletResponse, servletContext, this);
    }

    /**
     * Order matters: the ID broker and stores are created before initSessionOthers, so each
     * store's init receives this object while sessionOnlyLocalNames is still unset.
     */
    public void initSessionConfiguration(Configuration configurationXml) {
        initSessionCookie(configurationXml);
        initSessionURLEncoding(configurationXml);
        initSessionMisc(configurationXml);
        initSessionIDBroker(configurationXml);
        initSessionStores(configurationXml);
        initSessionOthers(configurationXml);
    }

    private void initSessionCookie(Configuration configuration)
            throws ServiceInitializationException {
        sessionCookieEnabled = configuration.getBoolean(
                "session.cookie.enabled", true);
        sessionCookieName = configuration.getString(
                "session.cookie.name",
                "YYLCJSESSIONID");
        sessionCookieDomain = configuration.getString(
                "session.cookie.domain",
                SESSION_COOKIE_DOMAIN_DEFAULT);
        sessionCookiePath = configuration.getString(
                "session.cookie.path",
                "/");
        sessionCookieMaxAge = configuration.getInt(
                "session.cookie.maxAge",
                0);

        LogUtil.info(logger, "Session cookie enabled: " + sessionCookieEnabled);
        if (sessionCookieEnabled) {
            LogUtil.info(logger, "Session cookie name: " + sessionCookieName);
            LogUtil.info(logger, "Session cookie domain: "
                    + sessionCookieDomain);
            LogUtil.info(logger, "Session cookie path: " + sessionCookiePath);
            LogUtil.info(logger, "Session cookie max age: " + sessionCookieMaxAge + " seconds");
        }
    }

    private void initSessionURLEncoding(Configuration configuration)
            throws ServiceInitializationException {
        sessionURLEncodeEnabled = configuration.getBoolean(
                "session.urlencode.enabled",
                false);
        sessionURLEncodeName = configuration.getString(
                "session.urlencode.name",
                "JSESSIONID");

        LogUtil.info(logger, "Session URL encoding enabled: "
                + sessionURLEncodeEnabled);
        if (sessionURLEncodeEnabled)
            LogUtil.info(logger, "Session URL encoding name: "
                    + sessionURLEncodeName);
    }

    private void initSessionMisc(Configuration configuration)
            throws ServiceInitializationException {
        sessionMaxInactiveInterval = configuration.getInt(
                "session.maxInactiveInterval",
                0);
        sessionModelName = configuration.getString(
                "session.model.name",
                "SESSION_MODEL");
        sessionTouchAlways = configuration.getBoolean(
                "session.touch.always",
                false);
        sessionImplClassName = configuration.getString(
                "session.implClassName",
                "com.tordavan.web.frameset.smvc.session.request.impl.SessionImpl");

        sessionAccessRule = configuration.getString(
                "session.accessRule",
                "local");

        LogUtil.info(logger, "Session max inactive interval: "
                + sessionMaxInactiveInterval + " secondes");
        LogUtil.info(logger, "Session model name: " + sessionModelName);
        LogUtil.info(logger, "Session touch always: " + sessionTouchAlways);
        LogUtil.info(logger, "Session impl class name: " + sessionImplClassName);
        LogUtil.info(logger, "Session default access rule: " + sessionAccessRule);
    }

    private void initSessionIDBroker(Configuration configuration)
            throws ServiceInitializationException {
        // subset strips the prefix, so "class" below and the keys seen by the broker's init are
        // relative to session.idbroker.
        configuration = configuration.subset("session.idbroker");

        String idBrokerClass = configuration.getString(
                "class", SESSION_ID_BROKER_CLASS_DEFAULT);

        // Any failure here, whether the class is missing, cannot be instantiated or is of another
        // type, surfaces as BaseRuntimeException.
        try {
            idBroker = (SessionIDBroker) ClassLoaderUtils
                    .newInstance(idBrokerClass);
        } catch (Throwable e) {
            throw new BaseRuntimeException(
                    "IDBroker class must implements the SessionIDBroker interface: "
                            + idBrokerClass, e);
        }
        // The broker receives the whole idbroker subset, its "class" key included.
        idBroker.init(configuration);
    }

    private void initSessionStores(Configuration configuration)
            throws ServiceInitializationException {
        sessionStores = new ArrayHashMap();
        activeSessionStores = new ArrayHashMap();
        sessionAttributeMatchPatterns = new ArrayList();
        sessionAttributeMatchCache = Collections
                .synchronizedMap(new SoftHashMap());

        // Remaining keys are relative, e.g. "memory.class" or "memory.match" for a store named
        // memory.
        configuration = configuration.subset("session.store");

        String classSuffix = ".class";

        Iterator i = configuration.getKeys();

        while (i.hasNext()) {
            String key = (String) i.next();

            // Only "<name>.class" keys start a store: "memory.class" gives "memory", while
            // ".class" (empty name) and "a.b.class" (name contains a dot) are skipped.
            if (key.endsWith(classSuffix)) {
                String storeName = key.substring(0, key.length()
                        - classSuffix.length());

                if (StringUtils.isNotEmpty(storeName)
                        && StringUtils.containsNone(storeName, "."))
                    initSessionStore(storeName, configuration.subset(storeName));
            }
        }
    }

    private void initSessionStore(String storeName, Configuration configuration)
            throws ServiceInitializationException {
        // trimToNull makes a blank class name count as missing.
        String storeClass = StringUtils.trimToNull(configuration
                .getString("class"));
        if (storeClass == null)
            throw new ServiceInitializationException(
                    "No class name was specified for session store: "
                            + storeName);

        String[] patterns = configuration
                .getStringArray("match");
        String[] patternRegexs = configuration
                .getStringArray("matchRegex");

        // Normalised so the loops and length checks below need no null checks.
        if (patterns == null)
            patterns = ArrayUtils.EMPTY_STRING_ARRAY;

        if (patternRegexs == null)
            patternRegexs = ArrayUtils.EMPTY_STRING_ARRAY;

        if (logger.isDebugEnabled()) {
            List patternList = new ArrayList();

            for (int i = 0; i < patterns.length; ++i) {
                patternList.add(patterns[i]);
            }

            for (int i = 0; i < patternRegexs.length; ++i) {
                patternList.add("regex:" + patternRegexs[i]);
            }

            logger.debug("Initializing session store: name=" + storeName
                    + ", match=" + patternList + ", class=" + storeClass);
        }

        SessionStore store = null;

        // Only these two exceptions are translated; any other exception from instantiation
        // propagates unchanged.
        try {
            store = (SessionStore) ClassLoaderUtils.newInstance(storeClass);
        } catch (ClassNotFoundException e) {
            throw new ServiceInitializationException(
                    "Session store class not found: " + storeClass);
        } catch (BaseRuntimeException e) {
            throw new ServiceInitializationException(
                    "Session store class must implements the SessionStore interface: "
                            + storeClass);
        }

        // The store is initialised before it is registered, so a store whose init throws is never
        // added to either map.
        store.init(storeName, configuration, this);

        sessionStores.put(storeName, store);

        // A store without patterns is still reachable through getSessionStore, but
        // getSessionStoreNames omits it and getSessionStoreName never chooses it.
        if (patterns.length > 0 || patternRegexs.length > 0)
            activeSessionStores.put(storeName, store);

        for (int i = 0; i < patterns.length; ++i) {
            String patternName = patterns[i];

            // "*" adds a catch-all entry with a null patternName; a second "*" in any store fails
            // initialisation.
            if ("*".equals(patternName)) {
                if (sessionStoreDefault != null)
                    throw new ServiceInitializationException(
                            "More than one default session stores specified: "
                                    + storeClass);
                sessionAttributeMatchPatterns.add(new AttributeMatchPattern(
                        storeName, null, null));
                sessionStoreDefault = storeName;
                LogUtil.debug(logger, "Default session store: " + storeName);
            } else {
                // Plain match entries have a null Pattern and are compared by exact equality with
                // the attribute name.
                sessionAttributeMatchPatterns.add(new AttributeMatchPattern(
                        storeName, patternName, null));
                LogUtil.debug(logger, "Session store: " + storeName + ", attribute pattern: "
                        + patternName);
            }
        }

        for (int i = 0; i < patternRegexs.length; ++i) {
            String patternName = patternRegexs[i];
            Pattern pattern;

            try {
                // Compiled read-only so one Pattern can be shared by the matchers created per
                // lookup, including on different threads.
                pattern = new Perl5Compiler().compile(patternName, Perl5Compiler.READ_ONLY_MASK);
            } catch (MalformedPatternException e) {
                throw new ServiceInitializationException(
                        "Invalid match expression " + patternName
                                + " for session store " + storeName);
            }

            sessionAttributeMatchPatterns.add(new AttributeMatchPattern(
                    storeName, patternName, pattern));
            LogUtil.debug(logger, "Session store: " + storeName + ", attribute pattern: "
                    + patternName);
        }
    }
    
   
    private void initSessionOthers(Configuration configuration)
    	throws ServiceInitializationException {
        // Joining then splitting on commas treats repeated values and one comma-separated value
        // alike: ["a", "b,c"] becomes "a,b,c" and then [a, b, c].
        String localNameStrs = StringUtils.join(configuration.getStringArray("session.onlyLocalNames"), ",");
        if (localNameStrs != null && !"".equals(localNameStrs)) {
            sessionOnlyLocalNames = localNameStrs.split(",");
            LogUtil.info(logger, "Session key only local: "+localNameStrs);
        } else {
            sessionOnlyLocalNames = new String[0];
        }
    }

    /**
     * Configured entries carry matchLength -1; getSessionStoreName makes copies holding the actual
     * match length to rank candidates.
     */
    private class AttributeMatchPattern implements Comparable {
        public final String storeName;
        public final String patternName;
        public final Pattern pattern;
        public final int matchLength;

        public AttributeMatchPattern(String storeName, String patternName,
                Pattern pattern) {
            this.storeName = storeName;
            this.patternName = patternName;
            this.pattern = pattern;
            this.matchLength = -1;
        }

        public AttributeMatchPattern(AttributeMatchPattern pattern,
                int matchLength) {
            this.storeName = pattern.storeName;
            this.patternName = pattern.patternName;
            this.pattern = pattern.pattern;
            this.matchLength = matchLength;
        }

        public int compareTo(Object o) {
            // Orders by descending matchLength, so after sorting the longest match comes first;
            // lengths are small and non-negative, so the subtraction cannot overflow.
            return ((AttributeMatchPattern) o).matchLength - matchLength;
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("AttributeMatchPattern[store=").append(storeName);
            buffer.append(", ").append("pattern=").append(patternName);
            // Omitted for configured entries, whose matchLength is -1.
            if (matchLength >= 0)
                buffer.append(", ").append("matchLength=").append(matchLength);
            buffer.append("]");
            return buffer.toString();
        }
    }

    public boolean isSessionCookieEnabled() {
        return sessionCookieEnabled;
    }

    public String getSessionCookieName() {
        return sessionCookieName;
    }

    public String getSessionCookieDomain() {
        return sessionCookieDomain;
    }

    public String getSessionCookiePath() {
        return sessionCookiePath;
    }

    public int getSessionCookieMaxAge() {
        return sessionCookieMaxAge;
    }

    public boolean isSessionURLEncodingEnabled() {
        return sessionURLEncodeEnabled;
    }

    public String getSessionURLEncodingName() {
        return sessionURLEncodeName;
    }

    public int getSessionMaxInactiveInterval() {
        return sessionMaxInactiveInterval;
    }

    public String getSessionModelName() {
        return sessionModelName;
    }

    public boolean isSessionTouchAlways() {
        return sessionTouchAlways;
    }

    public SessionIDBroker getSessionIDBroker() {
        return idBroker;
    }

    /**
     * Lists active stores only, i.e. those with at least one pattern.
     */
    public String[] getSessionStoreNames() {
        Set storeNames = activeSessionStores.keySet();
        return (String[]) storeNames.toArray(new String[storeNames.size()]);
    }

    /**
     * Example: store A has "*", store B matches "user", store C has regex "^user". For "userName",
     * A matches with length 0, B does not (not equal), C matches with length 4, so C is returned.
     * For "user", B and C both score 4 and the earlier-declared entry wins.
     */
    public String getSessionStoreName(String attrName) {
        if (attrName == null)
            throw new IllegalArgumentException(
                    "Session attribute cannot be null");

        String matchedStoreName = null;

        // containsKey, not a null check from get, so a cached null answer is reused without
        // matching again.
        if (sessionAttributeMatchCache.containsKey(attrName)) {
            matchedStoreName = (String) sessionAttributeMatchCache.get(attrName);
        } else {
            List matches = new ArrayList(sessionAttributeMatchPatterns.size());

            for (Iterator i = sessionAttributeMatchPatterns.iterator(); i
                    .hasNext();) {
                AttributeMatchPattern pattern = (AttributeMatchPattern) i
                        .next();

                if (pattern.patternName == null) {
                    matches.add(new AttributeMatchPattern(pattern, 0));
                } else if (pattern.pattern == null) {
                    if (pattern.patternName.equals(attrName))
                        matches.add(new AttributeMatchPattern(pattern,
                                pattern.patternName.length()));
                } else {
                    // contains accepts a match anywhere in the name unless the regex is anchored;
                    // the length of the matched text, not of the pattern, sets the rank.
                    PatternMatcher matcher = new Perl5Matcher();

                    if (matcher.contains(attrName, pattern.pattern))
                        matches.add(new AttributeMatchPattern(pattern, matcher
                                .getMatch().length()));
                }
            }

            // Collections.sort is stable, so equal lengths keep the declaration order of the
            // patterns.
            Collections.sort(matches);

            if (logger.isDebugEnabled() && matches.size() > 1) {
                StringBuffer buffer = new StringBuffer();

                buffer.append("Attribute \"").append(attrName).append("\" ");

                if (matches.isEmpty()) {
                    buffer.append("does not match any pattern");
                } else {
                    buffer
                            .append("matches the following CANDIDATED patterns:\n");

                    for (Iterator i = matches.iterator(); i.hasNext();) {
                        AttributeMatchPattern pattern = (AttributeMatchPattern) i
                                .next();
                        buffer.append("    ").append(pattern);
                        if (i.hasNext())
                            buffer.append("\n");
                    }
                }

                logger.debug(buffer.toString());
            }

            // Null when nothing matched and no "*" store is configured.
            if (!matches.isEmpty())
                matchedStoreName = ((AttributeMatchPattern) matches.get(0)).storeName;

            // The answer is cached even when null, so each attribute name is matched only once.
            sessionAttributeMatchCache.put(attrName, matchedStoreName);
        }

        LogUtil.debug(
                logger,
                "Session attribute " + attrName
                        + " is handled by session store: " + matchedStoreName);

        return matchedStoreName;
    }

    /**
     * Looks up all stores, including those without patterns; null for an unknown name.
     */
    public SessionStore getSessionStore(String storeName) {
        return (SessionStore) sessionStores.get(storeName);
    }

    public String getSessionImplClassName() {
        return sessionImplClassName;
    }

	public String getSessionAccessRule() {
		return sessionAccessRule;
	}
	
	/**
	 * Returns the internal array itself, empty when session.onlyLocalNames is unset.
	 */
	public String[] getSessionLocalNames(){
		return sessionOnlyLocalNames;
	}
}

/*
 * Generates session IDs the same way as the random broker, then appends a configured host name.
 * When the shared cache manager is available, it retries until the candidate is not already a
 * cache key. init must run before generateSessionID, and each call's timing is added to the
 * session store performance log.
 */
package com.tordavan.web.frameset.smvc.session.broker;

import com.tordavan.common.lang.StringUtils;
import com.tordavan.platform.cache.impl.TairCacheManagerImpl;
import com.tordavan.web.frameset.smvc.session.exception.ServiceInitializationException;
import com.tordavan.web.frameset.smvc.session.store.TairStore;
import com.tordavan.web.frameset.smvc.session.store.log.OnePerfLog;
import com.tordavan.web.frameset.smvc.session.store.log.SessionStorePerfLog;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class TairSessionIDBroker implements SessionIDBroker {
    private static final Logger logger = Logger.getLogger(TairSessionIDBroker.class);
    /** session ID length */
    private int sessionIdLength;

    private Random rnd;
    private String hostName;
    private static final String TDBM_hostName = "hostName";

    @Override
    public void init(Configuration configuration) throws ServiceInitializationException {

        sessionIdLength = configuration.getInt(SESSION_ID_LENGTH, SESSION_ID_LENGTH_DEFAULT);
        hostName = StringUtils.trimToNull(configuration.getString(TDBM_hostName));

        try {
            rnd = new SecureRandom();
        } catch (Throwable e) {
            rnd = new Random();
        }
    }

    /**
     * 生成新的session ID，需要先查询，确定这个sessionID是唯一的才行 如果单次生成的时候存在冲突，那么重新摇一次骰子
     */
    @Override
    public String generateSessionID() {
        OnePerfLog perfMsg = new OnePerfLog("generateSessionID");
        TairCacheManagerImpl tbCacheManager = TairStore.getTbCacheManager();
        String str = null;
        while (true) {
            // The byte count is rounded up to whole Base64 groups. For example, length 16 needs 12
            // bytes, which encode to exactly 16 characters.
            byte[] bytes = new byte[(sessionIdLength + 3) / 4 * 3];
            rnd.nextBytes(bytes);
            str = new String(Base64.encodeBase64(bytes), 0, sessionIdLength).replace('/', '$');
            str += hostName;
            // With no cache manager there is nothing to check against, so the first candidate is
            // returned unchecked.
            if (tbCacheManager == null) {
                logger.warn("tbCacheManager为空,可能是TAIRStore初始化失败!");
                break;
            }
            // A null lookup means no entry uses this key, so the candidate is kept; otherwise the
            // loop draws fresh bytes.
            Object v = tbCacheManager.getObject(str);
            if (v == null)
                break;
            else {
                logger.error("生成sessionid重复!sessionid=" + str);
                str = null;
            }
        }
        // This is recorded only after the loop ends, so the logged entry covers every retry.
        SessionStorePerfLog.getPerfLog().add(perfMsg);

        return str;

    }

}

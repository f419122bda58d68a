/*
 * Stand-in for a Tair server, which cannot be had here: a Tair client whose init() connects
 * nowhere and whose get, put and delete keep serialized copies of the entries in this JVM,
 * honouring the expire time in seconds (0 for none). TairStore takes it by class name.
 */
package com.tordavan.stubs.tair;

import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.impl.DefaultTairManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.SerializationUtils;

public class InMemoryTairManager extends DefaultTairManager {

	/** key: [namespace, key]; value: [serialized value, expiry time in ms or 0] */
	private final Map<List<Object>, Object[]> entries = new ConcurrentHashMap<List<Object>, Object[]>();

	@Override
	public void init() {
	}

	@Override
	public Result<DataEntry> get(int namespace, Serializable key) {
		Object[] entry = entries.get(Arrays.<Object> asList(namespace, key));
		if (entry == null || ((Long) entry[1] > 0 && (Long) entry[1] < System.currentTimeMillis())) {
			return new Result<DataEntry>(ResultCode.DATANOTEXSITS);
		}
		return new Result<DataEntry>(ResultCode.SUCCESS, new DataEntry(key, SerializationUtils.deserialize((byte[]) entry[0])));
	}

	@Override
	public ResultCode put(int namespace, Serializable key, Serializable value, int version, int expireTime) {
		long expiry = expireTime > 0 ? System.currentTimeMillis() + expireTime * 1000L : 0;
		entries.put(Arrays.<Object> asList(namespace, key), new Object[] { SerializationUtils.serialize(value), expiry });
		return ResultCode.SUCCESS;
	}

	@Override
	public ResultCode delete(int namespace, Serializable key) {
		return entries.remove(Arrays.<Object> asList(namespace, key)) == null ? ResultCode.DATANOTEXSITS : ResultCode.SUCCESS;
	}
}

/*
 * Instantiates a class by name through the thread's context class loader, initialising the class
 * and calling its no-arg constructor.
 */
package com.tordavan.common.lang;

import com.tordavan.platform.common.exception.BaseRuntimeException;

/**
 * 按类名创建实例
 */
public class ClassLoaderUtils {

	/**
	 * 用当前线程的ClassLoader装入类，并以无参构造函数创建实例
	 * 
	 * @throws ClassNotFoundException 类不存在
	 * @throws BaseRuntimeException 无法创建实例
	 */
	public static Object newInstance(String className) throws ClassNotFoundException {
		Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		try {
			// A missing, inaccessible or throwing no-arg constructor becomes a
			// BaseRuntimeException, while an unknown class stays a checked ClassNotFoundException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new BaseRuntimeException("Cannot create an instance of " + className, e);
		}
	}
}

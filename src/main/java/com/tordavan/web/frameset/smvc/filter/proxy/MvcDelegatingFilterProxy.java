package com.tordavan.web.frameset.smvc.filter.proxy;

import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * MvcDelegatingFilterProxy
 * mvc delegatingFilterProxy 默认的typebean为mvcGlobalFilter
 * 在子项目中定义 Filter 接口的实现，类的id 为mvcGlobalFilter 就可以生效
 */
public class MvcDelegatingFilterProxy extends DelegatingFilterProxy {

    /**
     * mvc global filter name
     */
    public static final String DEFAULT_TARGET = "mvcGlobalFilter";

    public MvcDelegatingFilterProxy() {
        // Delegates to the bean named mvcGlobalFilter; with target lifecycle on, the proxy also
        // forwards init and destroy to it.
        super(DEFAULT_TARGET);
        setTargetFilterLifecycle(true);
    }
}

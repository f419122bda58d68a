/*
 * Holds fixed order numbers for the MVC filters. Most are computed when the class loads, from one
 * shared counter that starts at 0 and steps by 10, so each constant declared later sorts after the
 * ones above it.
 */
package com.tordavan.web.frameset.smvc.filter.order;

/**
 * <pre>
 * 所有的Filter过滤器的order顺序
 * </pre>
 */
public class CommonFilterChainOrder extends AbstractFilterChainOrder {

    /**
     * This field must stay declared above the constants that call it, because static fields
     * initialize in source order. Drawn in that order, the values are timer 1, encoding 11, log
     * MDC 21, session 31, XSS 41 and repeat-request blocking 51. The forward check is session 31
     * plus the next draw 60, which gives 91.
     */
    private static final CommonFilterChainOrder chainOrderFactory = new CommonFilterChainOrder(0);

    private final static int MVC_FILTER_FIRST = 1;

    public CommonFilterChainOrder(int currentValue) {
        super(currentValue);
    }

    public CommonFilterChainOrder(int interval, int currentValue) {
        super(interval, currentValue);
    }

    /***
     * MVC TimerFilter
     */
    public final static int MVC_TIMER_FILTER = MVC_FILTER_FIRST;
    /**
     * MVC 字符集设置过滤器
     */
    public final static int MVC_CHAR_ENCODING_FILTER = MVC_FILTER_FIRST + chainOrderFactory.getAndIncrement();

    /**
     * MVC Log4J 日志打印性filter
     */
    public final static int MVC_COMMON_LOG4JMDC_FILTER = MVC_FILTER_FIRST + chainOrderFactory.getAndIncrement();

    /***
     * MVC sessionFilter
     */
    public final static int MVC_SESSIONREQUEST_FILTER = MVC_FILTER_FIRST + chainOrderFactory.getAndIncrement();

    /***
     * MVC xss filter
     */
    public final static int MVC_XSSREQUEST_FILTER = MVC_FILTER_FIRST + chainOrderFactory.getAndIncrement();

    /**
     * 重复请求阻塞的filter
     */
    public final static int Uniq_Request_Blocking_Filter = MVC_FILTER_FIRST + chainOrderFactory.getAndIncrement();

    /**
     * 禁止内跳转的请求过滤器
     */
    public final static int MVC_CIRCLEFORWARDCHECK_FILER = MVC_SESSIONREQUEST_FILTER + chainOrderFactory.getAndIncrement();


}

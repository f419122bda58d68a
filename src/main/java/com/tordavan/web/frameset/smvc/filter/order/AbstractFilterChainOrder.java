/*
 * Hands out ascending order numbers from an atomic counter that starts at the given value and
 * grows by the interval, which is 10 unless the two-argument constructor sets it.
 */
package com.tordavan.web.frameset.smvc.filter.order;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 * 所有的Filter过滤器的order顺序计算的基类
 *  假设我在两个filter顺序都是1的时候，我希望1的在第1个，2的放到第2个处理
 *  所以这里给一个默认的增量值 默认的是1是10
 * </pre>
 */
public abstract class AbstractFilterChainOrder {
    //顺序增量值，方便后续加filter 而且值从10开始 前面不用的也不用修改filter过滤顺序
    private int interval = 10;

    private AtomicInteger atomicInteger;

    public AbstractFilterChainOrder(int currentValue) {
        atomicInteger = new AtomicInteger(currentValue);
    }

    public AbstractFilterChainOrder(int interval, int currentValue) {
        this.interval = interval;
        atomicInteger = new AtomicInteger(currentValue);
    }

    public int getAndIncrement() {
        // The interval is added before the value is read, so from 0 with interval 10 the first
        // call returns 10 and the second returns 20.
        return atomicInteger.addAndGet(interval);
    }
}

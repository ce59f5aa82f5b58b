package com.mideto;

/**
 * 双精度浮点数的包装类，带易失性字段
 */
public class DoubleHolder {
    /**
     * 浮点数值（双精度），使用易失性字段以保证多线程可见性
     */
    public volatile double value;
}

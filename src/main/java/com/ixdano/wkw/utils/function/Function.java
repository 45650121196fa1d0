/*
 * Single-method callback that maps an input of type T to a result of type R.
 */
package com.ixdano.wkw.utils.function;

/**
 * 回调 对象
 */

public interface Function<T, R> {
    R apply(T input);
}

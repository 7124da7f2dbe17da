package com.cymevik.scoop.util;

/**
 * Called once when an asynchronous call ends: the result, or the error that stopped it.
 */
public interface AsyncHandler<T, E> {
    void onComplete(T result, E error);
}

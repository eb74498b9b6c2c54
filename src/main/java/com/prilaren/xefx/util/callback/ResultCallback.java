/*
 * Generic listener that receives one value of type T.
 */
package com.prilaren.xefx.util.callback;

/**
 * description ：callback
 */
public interface ResultCallback<T> {

    void onCallback(T t);
}

/*
 * Listener with one no-argument method, onCallback, taking no result.
 */
package com.prilaren.xefx.util.callback;

public interface ActionCallback {

    void onCallback();

}

/*
 * Callback reporting success and the loaded config as a JsonWrapper.
 */
package com.prilaren.cdn;

public interface ConfigLoadCallback {
    void onResult(boolean succeed, JsonWrapper appConfig);
}

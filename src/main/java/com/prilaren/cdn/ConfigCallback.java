/*
 * Callback reporting success and a JsonWrapper result.
 */
package com.prilaren.cdn;

public interface ConfigCallback {
    void onResult(boolean succeed,JsonWrapper model);
}

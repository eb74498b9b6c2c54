/*
 * Callback the app implements to record data about a crashing throwable.
 */
package com.prilaren.capturer;

public interface CrashDataCollector {

    void doCollect(Throwable throwable);

}

/*
 * Receives the throwable for a crash from the Java and native handlers.
 */
package com.prilaren.capturer.core;

public interface CrashListener {

    void onCrash(Throwable throwable);

}

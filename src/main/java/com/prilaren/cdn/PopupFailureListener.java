/*
 * Single-method callback with no arguments or result, for signalling a failure.
 */
package com.prilaren.cdn;

public interface PopupFailureListener {
    void onPopServiceFailedDialog();
}

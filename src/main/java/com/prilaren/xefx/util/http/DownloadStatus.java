/*
 * Download states; ING marks a download in progress.
 */
package com.prilaren.xefx.util.http;

public enum DownloadStatus {
    SUCCESS,
    FAIL,
    ING,
    NOTRECOGNIZED
}

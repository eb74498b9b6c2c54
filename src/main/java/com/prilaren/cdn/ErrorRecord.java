/*
 * Holds one failed request's exception, code and URL; enqueueError builds it and CdnDownloader's
 * worker thread reads it.
 */
package com.prilaren.cdn;

import java.io.IOException;

public class ErrorRecord {
    public IOException exception;
    public int errorCode;
    public String url;

    public ErrorRecord(IOException exception, int errorCode, String url) {
        this.exception = exception;
        this.errorCode = errorCode;
        this.url = url;
    }

}

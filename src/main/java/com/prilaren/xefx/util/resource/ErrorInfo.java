/*
 * Immutable error record carrying a numeric code, a message and the exception behind it.
 */
package com.prilaren.xefx.util.resource;

public class ErrorInfo {
    public final int code;
    public final String message;
    public final Exception cause;

    public ErrorInfo(int code, String message, Exception err) {
        this.code = code;
        this.message = message;
        this.cause = err;
    }
}

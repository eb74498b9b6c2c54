package com.prilaren.feedback.http;

/** Why a request failed: it could not be sent, the server answered with an error, or the answer could not be read. */
public enum HttpException {
    RequestError, ResponseError, ResponseParseError
}

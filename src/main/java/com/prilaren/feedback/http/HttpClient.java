/*
 * Sends text GETs through one shared OkHttp client, each carrying CdnManager's user agent. request
 * builds the call, enqueues it and routes each outcome to an HttpCallback method: a bad URL, a
 * network failure, a non-2xx status or an unreadable body goes to onError, and the body text on
 * success goes to onSuccess. Failures are also reported to CdnManager, except bad URLs, 404s and
 * unreadable bodies.
 */
package com.prilaren.feedback.http;

import com.prilaren.cdn.CdnManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL as text on OkHttp's threads and answers on the callback there. Failures other
 * than a 404 are reported to CdnManager, which counts them towards switching endpoints.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void get(String url, HttpCallback callback) {
        request(url, callback);
    }

    public void request(final String url, final HttpCallback callback) {
        Request request;
        // A malformed URL makes the builder throw IllegalArgumentException. The error is then
        // reported synchronously on the caller's thread, not on OkHttp's, and nothing is sent or
        // reported to CdnManager.
        try {
            request = new Request.Builder().url(url)
                    .header("User-Agent", CdnManager.getInstance().getUserAgent()).build();
        } catch (IllegalArgumentException e) {
            callback.onError(HttpException.RequestError, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach CdnManager with status 0, since no response exists.
                CdnManager.getInstance().reportError(e, 0, url);
                callback.onError(HttpException.RequestError, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early
                // returns.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A 404 goes to the callback but is not counted by CdnManager. Every other
                        // non-2xx code, e.g. 503, is reported with its code and no exception.
                        if (r.code() != 404) CdnManager.getInstance().reportError(null, r.code(), url);
                        callback.onError(HttpException.ResponseError, String.valueOf(r.code()));
                        return;
                    }
                    String text;
                    try {
                        // Reading the body can still fail mid-stream after a 2xx status; that is a
                        // parse error and is not reported to CdnManager.
                        text = r.body().string();
                    } catch (IOException e) {
                        callback.onError(HttpException.ResponseParseError, e.getMessage());
                        return;
                    }
                    callback.onSuccess(text);
                }
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(String response);

        void onError(HttpException e, String response);
    }
}

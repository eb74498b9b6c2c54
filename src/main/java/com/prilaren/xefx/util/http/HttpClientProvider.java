package com.prilaren.xefx.util.http;

import okhttp3.OkHttpClient;

/** The one OkHttp client (default timeouts) that text fetches and file downloads share. */
public class HttpClientProvider {

    private static final HttpClientProvider instance = new HttpClientProvider();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientProvider getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}

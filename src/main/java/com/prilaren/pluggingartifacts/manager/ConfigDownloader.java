/*
 * Fetches a text document by HTTP GET through one shared OkHttp client and reports the outcome
 * through ConfigCallback. requestConfig enqueues the call and returns at once, so the callback
 * runs later on an OkHttp worker thread, not on the caller's thread. Network errors, non-2xx
 * responses and body read errors each map to their own HttpException state.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.feedback.http.HttpException;
import com.prilaren.xefx.util.http.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ConfigDownloader {
    /**
     * Created eagerly at class load, so the client is set up once, before any request.
     */
    private static ConfigDownloader instance = new ConfigDownloader();
    private OkHttpClient client;

    private ConfigDownloader() {
        ensureClient();
    }

    public static ConfigDownloader getInstance() {
        return instance;
    }

    private void ensureClient() {
        if (client == null) {
            client = HttpUtil.createClient();
        }
    }

    public void requestConfig(String url, final ConfigCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(HttpException.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A 2xx response whose body is null triggers neither callback method.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String json = body.string();
                            callback.onSuccess(json);
                        }
                    } catch (IOException e) {
                        callback.onFailure(HttpException.ResponseParseError, "响应解析失败");
                    }
                } else {
                    // The error path closes the response itself before it reports the status
                    // message; on the success path, body.string() reads the body and closes it.
                    response.close();
                    callback.onFailure(HttpException.ResponseError, response.message());
                }
            }
        });
    }

    public interface ConfigCallback {
        void onFailure(HttpException state, String msg);

        void onSuccess(String json);
    }

}

/*
 * Builds OkHttp clients and fetches a URL's body as text asynchronously. createClient returns a
 * new client with 120-second timeouts. fetchText uses the shared client from HttpClientProvider
 * and sends the CDN user agent. It reads the body line by line and passes the text to a
 * TextCallback on OkHttp's callback thread.
 */
package com.prilaren.xefx.util.http;

import android.util.Log;

import com.prilaren.cdn.CdnManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    public static OkHttpClient createClient() {
        // Each call builds a separate client with its own connection pool and dispatcher, apart
        // from the shared one fetchText uses.
        return new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public static void fetchText(final String url, final TextCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", CdnManager.getInstance().getUserAgent())
                .build();
        OkHttpClient client = HttpClientProvider.getInstance().getClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the callback is not invoked.
                Log.e("HttpUtil", "onFailure: " + url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-success code the callback is not invoked either; the body is closed to
                // release the connection.
                if (!response.isSuccessful()) {
                    // Responses whose code() is 404 are not reported to CdnManager.
                    if (response.code() != 404) {
                        CdnManager.getInstance().reportError(null, response.code(), url);
                    }
                    Log.e("HttpUtil", "onResponse: code=" + response.code() + " url=" + url);
                    response.close();
                    return;
                }

                InputStream is = null;
                StringBuilder builder = null;

                BufferedReader reader = null;

                try {
                    is = response.body().byteStream();
                    // With no charset given, InputStreamReader uses the platform default, which is
                    // UTF-8 on Android.
                    reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    builder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings and "\n" is added back, so "a\r\nb" becomes
                        // "a\nb\n".
                        builder.append(line + "\n");
                    }
                } catch (Exception e) {
                    // On a read error the text gathered so far is still delivered. If the error
                    // comes before the builder exists, the callback gets null.
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The streams are already closed, so the callback gets a finished String and never
                // the stream.
                if (callback != null) {
                    String text = null;
                    if (builder != null) {
                        text = builder.toString();
                    }
                    callback.onResult(text);
                }
            }
        });
    }


    public interface TextCallback {
        void onResult(String result);
    }

}

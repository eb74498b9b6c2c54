/*
 * Downloads a URL to a file asynchronously over the shared OkHttp client and reports progress to a
 * listener. One singleton keeps listeners and statuses keyed by URL, plus the set of calls in
 * flight. download records the status and listener and enqueues the call. The callback streams the
 * body into a temporary file beside the destination, renames it on success, and removes the URL's
 * entries once the call ends. getStatus reads statuses, and cancelAll cancels the tracked calls.
 */
package com.prilaren.xefx.util.http;

import android.util.Log;

import com.prilaren.cdn.CdnManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {

    /**
     * url - 下载进度监听
     */
    private Map<String, ProgressListener> listeners;
    /**
     * url - 下载状态
     */
    private Map<String, DownloadStatus> statuses;
    /** The downloads under way, so that cancelAll reaches them and no other call of the client. */
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();
    private OkHttpClient httpClient;

    private DownloadHelper() {
        listeners = new ConcurrentHashMap<>();
        statuses = new ConcurrentHashMap<>();
        httpClient = HttpClientProvider.getInstance().getClient();
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: JVM class initialization creates the instance once, on the first
         * getInstance call.
         */
        private static final DownloadHelper instance = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every finished call removes its entry, success included. So this returns ING while a
     * download runs and FAIL both before it starts and after it ends.
     */
    public DownloadStatus getStatus(String url) {
        DownloadStatus downloadStatus = statuses.get(url);
        if (downloadStatus == null) {
            return DownloadStatus.FAIL;
        }
        return downloadStatus;
    }

    public void download(final String tag, final String url, final File destFile, final
    DownloadHelper.ProgressListener listener) {

        // A null or non-http URL is dropped without telling the listener; the "http" prefix also
        // admits https.
        if (url == null || !url.startsWith("http")) {
            return;
        }

        // Duplicates are caught only through a stored listener, so two calls for the same URL with
        // a null listener both start requests.
        if (listeners.get(url) != null) {
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", CdnManager.getInstance().getUserAgent())
                .build();
        statuses.put(url, DownloadStatus.ING);
        if (listener != null) {
            listeners.put(url, listener);
        }
        // The call is added to calls before it is enqueued, so cancelAll can reach it even before
        // it runs.
        Call download = httpClient.newCall(request);
        calls.add(download);
        download.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                calls.remove(call);
                Log.e("DownloadHelper", "onResponse: " + "下载文件失败 ");
                statuses.remove(url);
                listeners.remove(url);

                if (listener != null) {
                    listener.update(tag, 0, 0, DownloadStatus.FAIL);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                calls.remove(call);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The body goes to the destination path plus "temp", and destFile appears only
                // through the rename after a full write; a leftover temp file from an earlier run
                // is deleted first.
                File tmpFile = new File(destFile.getPath() + "temp");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    if (response.isSuccessful()) {
                        // contentLength is -1 when the server sends no length, so listeners may
                        // get -1 as the total on progress and success updates.
                        long total = response.body().contentLength();
                        statuses.put(url, DownloadStatus.ING);
                        is = response.body().byteStream();
                        fos = new FileOutputStream(tmpFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (listener != null) {
                                // Fires after each read of up to 2048 bytes, on OkHttp's callback
                                // thread rather than the main thread.
                                listener.update(tag, sum, total, DownloadStatus.ING);
                            }
                        }
                        fos.flush();
                        is.close();
                        fos.close();
                        tmpFile.renameTo(destFile);
                        statuses.put(url, DownloadStatus.SUCCESS);
                        if (listener != null) {
                            listener.update(tag, total, total, DownloadStatus.SUCCESS);
                        }
                    } else {
                        if (listener != null) {
                            // The sum argument marks the failure kind: -1 for a non-success HTTP
                            // code, -2 for an I/O error while reading or writing, and 0 when the
                            // request itself failed.
                            listener.update(tag, 0, -1, DownloadStatus.FAIL);
                        }

                        statuses.remove(url);
                        listeners.remove(url);

                        // Responses whose code() is 404 are not reported to CdnManager.
                        if (response.code() != 404) {
                            CdnManager.getInstance().reportError(null, response.code(), url);
                        }
                        Log.e("DownloadHelper", String.format("download failed, code=%d, url=%s",
                                response.code(), url));
                        response.close();
                    }
                } catch (IOException e) {
                    // A read or write error leaves the listener with FAIL and -2, and both streams
                    // are closed here.
                    Log.e("DownloadHelper", "onResponse: " + "写文件失败");
                    e.printStackTrace();
                    statuses.remove(url);

                    if (listener != null) {
                        listener.update(tag, 0, -2, DownloadStatus.FAIL);
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException closeError) {
                        Log.e("DownloadHelper", "关闭流失败");
                    }
                } finally {
                    // Runs on every response path, so the URL can be downloaded again afterward;
                    // it also removes the SUCCESS status set above.
                    statuses.remove(url);
                    listeners.remove(url);
                }
            }
        });
    }

    /** Cancels every pending download; each listener then hears FAIL. */
    public void cancelAll() {
        // The ConcurrentHashMap key set can be iterated while failure callbacks remove cancelled
        // calls from it.
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * Clearing also drops the duplicate guard for URLs in flight, so they can be requested again.
     * Running calls still notify the listener they captured.
     */
    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    public interface ProgressListener {
        /**
         * hasRead is the byte count so far, and sum is the content length or one of the negative
         * or zero failure markers set by DownloadHelper.
         */
        void update(String tag, long hasRead, long sum, DownloadStatus status);
    }

}

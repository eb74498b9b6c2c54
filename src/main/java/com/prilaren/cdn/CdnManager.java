/*
 * Singleton that turns resource-set names into CDN URLs and keeps per-set version maps whose
 * values become "?v=" query suffixes. init picks an endpoint in this order: saved online URLs from
 * preferences, then an endpoint found by name through CdnDownloader, then the default. It then
 * loads cached version JSON from app files and refreshes it over HttpClient. A successful refresh
 * of the self config also fetches a CDN config that may replace the endpoint with online hosts and
 * persist them. applyEndpoint rebuilds the four shared base URLs whenever the endpoint changes,
 * and the URL getters read those fields.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilaren.feedback.http.HttpClient;
import com.prilaren.feedback.http.HttpException;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.RegionUtils;

public class CdnManager {

    /**
     * When true, init never selects the regional endpoint, and fetchCdnConfig requests the test
     * file. It must be set before init to take effect.
     */
    public static boolean useTestConfig = false;
    public static boolean logEnabled = false;

    private final String tag = getClass().getName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CdnManager instance;

    /**
     * Stored as base names (the text before the first dot) by init; they form the path segment
     * after each base URL.
     */
    private String otherResName;
    private String selfResName;

    /**
     * Default endpoint; also reapplied whenever the online CDN config is missing, unreadable or
     * fails to load.
     */
    private CdnEndpoint currentEndpoint = CdnEndpoint.PRIMARY;
    /**
     * Computed only in init; while true, resolveEndpoint ignores currentEndpoint for every URL.
     */
    private boolean useAliyun;

    /**
     * Each of these ends in resName + "/" and is rebuilt together by applyEndpoint.
     */
    private String otherDispatchUrl;
    private String selfDispatchUrl;
    private String otherSrcUrl;
    private String selfSrcUrl;

    private ConcurrentHashMap<String, Boolean> downloadingConfigs;
    /**
     * Keyed by the raw resName passed to getResourceUrl; created lazily there with room for two
     * entries.
     */
    private ConcurrentHashMap<String, JsonWrapper> versionConfigs;

    private JsonWrapper selfVersionConfig = null;
    private JsonWrapper otherVersionConfig = null;

    private CdnDownloader resolver;
    private PopupFailureListener popupListener;

    /**
     * Time of the last error accepted by reportError, used for its throttle.
     */
    private long lastErrorTime;

    private CdnManager() {
    }

    public static CdnManager getInstance() {
        if (instance == null) {
            synchronized (CdnManager.class) {
                if (instance == null) {
                    instance = new CdnManager();
                }
            }
        }
        return instance;
    }

    /**
     * Without a ConfigCallback, cached configs are read synchronously on the calling thread.
     */
    public void init(String selfResName, String otherResName, String targetCdn, ConfigLoadCallback callback) {
        init(selfResName, otherResName, targetCdn, null, callback);
    }

    private void applyEndpoint(CdnEndpoint endpoint) {
        this.currentEndpoint = endpoint;
        // Uses resolveEndpoint, not the argument directly, so with useAliyun set the stored
        // endpoint changes but the URLs do not. Dispatch "D/" and name "pack" give "D/pack/"; a
        // null name yields "null/".
        otherDispatchUrl = resolveEndpoint().dispatchUrl + otherResName + "/";
        selfDispatchUrl = resolveEndpoint().dispatchUrl + selfResName + "/";
        otherSrcUrl = resolveEndpoint().srcUrl + otherResName + "/";
        selfSrcUrl = resolveEndpoint().srcUrl + selfResName + "/";
    }

    public void init(String selfResName, String otherResName, String targetCdn, ConfigCallback configCallback, ConfigLoadCallback callback) {
        // Every init creates a new downloader. Its switch callback re-applies the URLs, and its
        // all-failed callback shows the popup only if a listener is set.
        resolver = new CdnDownloader();
        resolver.setListener(new CdnDownloader.CdnListener() {
            @Override
            public void onCdnSwitched(CdnEndpoint endpoint) {
                applyEndpoint(endpoint);
            }

            @Override
            public void onAllCdnFailed() {
                if (popupListener != null) popupListener.onPopServiceFailedDialog();
            }
        });

        // Proceeds when at least one of the two names is non-empty.
        if (!(TextUtils.isEmpty(selfResName) && TextUtils.isEmpty(otherResName))) {
            useAliyun = !useTestConfig && (RegionUtils.isDomesticRegion() || RegionUtils.isDomesticLocale());
            this.otherResName = baseName(otherResName);
            this.selfResName = baseName(selfResName);

            // Both saved values must be present; otherwise a name lookup chooses the endpoint.
            String onlineDispatchUrl = readCdnPref("online_dispatch_url");
            String onlineSrcUrl = readCdnPref("online_src_url");
            if (TextUtils.isEmpty(onlineDispatchUrl) || TextUtils.isEmpty(onlineSrcUrl)) {
                CdnEndpoint endpoint = resolver.findCdnByName(targetCdn);
                applyEndpoint(endpoint != null ? endpoint : currentEndpoint);
            } else {
                applyOnlineUrls(onlineDispatchUrl, onlineSrcUrl);
            }

            // With a callback, files are read on a new thread and the network fetches below may
            // finish first. Without one, files are read before the fetches start.
            if (configCallback != null) {
                loadLocalConfigs(configCallback);
            } else {
                loadSavedConfigs();
            }

            // Network results overwrite whatever the file load stored, for non-empty names only.
            if (!TextUtils.isEmpty(this.selfResName)) this.fetchVersionConfig(true, callback);
            if (!TextUtils.isEmpty(this.otherResName)) this.fetchVersionConfig(false, callback);
        } else
            Log.e(tag, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
    }

    public void setPopupListener(PopupFailureListener popupListener) {
        this.popupListener = popupListener;
    }

    /**
     * Forwards a failed request to the downloader, at most once every 30 ms.
     */
    public void reportError(IOException e, int code, String url) {
        // Example: an error 20 ms after the last accepted one is dropped. The timestamp is updated
        // before the release check, so a dropped error still restarts the window.
        if (System.currentTimeMillis() - lastErrorTime < 30L) {
            return;
        }
        lastErrorTime = System.currentTimeMillis();
        // Errors that arrive after the downloader gave up on every endpoint are dropped.
        if (resolver != null && resolver.isReleased()) {
            return;
        }
        if (resolver != null) {
            if (resolver.isReleased()) {
                return;
            }
            resolver.enqueueError(e, code, url);
        }
    }

    public void loadLocalConfigs(ConfigCallback configCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, and configCallback is invoked there. It always reports
                // true with null, even when neither file exists.
                if (!TextUtils.isEmpty(selfResName))
                    selfVersionConfig = loadVersionConfig("saved_self_v.json");
                if (!TextUtils.isEmpty(otherResName))
                    otherVersionConfig = loadVersionConfig("saved_other_v.json");
                if (configCallback != null) configCallback.onResult(true, null);
            }
        }).start();
    }

    public void fetchVersionConfig(final boolean forSelf, final ConfigLoadCallback callback) {
        String srcUrl = forSelf ? selfSrcUrl : otherSrcUrl;
        String versionConfigUrl = String.format("%s%s", srcUrl, "gzy/v.json");
        // The cache-buster changes less often than the clock: at 123,456,789 ms, with a callback,
        // the value is 1234 (it changes every 100 s); without a callback it is 123 (it changes
        // every 1000 s).
        String urlWith = String.format("%s?v=%s", versionConfigUrl, callback != null ? System.currentTimeMillis() / 100000L + "" : System.currentTimeMillis() / 1000000L + "");
        HttpClient.getInstance().request(urlWith, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseText) {
                if (!TextUtils.isEmpty(responseText)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        // Valid JSON is written to disk before use, so the next loadSavedConfigs
                        // reads it. Empty text or invalid JSON reports false and keeps the old
                        // config.
                        saveToFile(responseText, forSelf ? "saved_self_v.json" : "saved_other_v.json");
                        JsonWrapper versionConfig = new JsonWrapper(jsonObject);
                        if (forSelf) {
                            selfVersionConfig = versionConfig;
                            // Only a successful self fetch triggers the online CDN config request.
                            fetchCdnConfig();
                        } else {
                            otherVersionConfig = versionConfig;
                        }
                        if (callback != null) {
                            callback.onResult(true, versionConfig);
                        }
                    } else {
                        if (callback != null) callback.onResult(false, null);
                    }
                } else {
                    if (callback != null) callback.onResult(false, null);
                }
            }

            @Override
            public void onError(HttpException e, String response) {
                if (callback != null) callback.onResult(false, null);
            }
        });
    }

    public void prefetchVersionConfig(final String resName) {
        // Unlike fetchVersionConfig, this uses the dispatch base and the full millisecond clock as
        // the version, so each request URL is unique.
        String versionConfigUrl = String.format("%s%s", resolveEndpoint().dispatchUrl + resName + "/", "gzy/v.json");
        String urlWith = String.format("%s?v=%s", versionConfigUrl, System.currentTimeMillis() + "");

        final String saveFileName = resName + ".json";
        if (downloadingConfigs == null)
            synchronized (this) {
                if (downloadingConfigs == null) {
                    downloadingConfigs = new ConcurrentHashMap<>();
                }
            }
        if (downloadingConfigs.get(resName) != null) return;
        HttpClient.getInstance().request(urlWith, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseText) {
                if (!TextUtils.isEmpty(responseText)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        // Saved as resName + ".json" in the app files directory, overwriting any
                        // earlier copy.
                        saveToFile(responseText, saveFileName);
                        JsonWrapper versionConfig = new JsonWrapper(jsonObject);
                        // The result is stored only once getResourceUrl has created the map. Later
                        // getResourceUrl calls then add the version.
                        if (versionConfigs != null) versionConfigs.put(resName, versionConfig);
                    }
                }
                // The entry is cleared whether or not the response parsed.
                if (downloadingConfigs != null) downloadingConfigs.remove(resName);
            }

            @Override
            public void onError(HttpException e, String response) {
                if (downloadingConfigs != null) downloadingConfigs.remove(resName);
                Log.e(tag, "onError: " + resName + " version config download failed");
            }
        });
    }

    private void fetchCdnConfig() {
        // The file is requested through requestCdnConfig, so its URL sits under the self source
        // base.
        requestCdnConfig(useTestConfig ? "cdn2_test.json" : "gzy/cdn2.json", new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("dispatch") && jsonObject.has("src")) {
                        String dispatchHost = jsonObject.getString("dispatch");
                        String srcUrl = jsonObject.getString("src");
                        if (TextUtils.isEmpty(dispatchHost) || TextUtils.isEmpty(srcUrl)) {
                            applyEndpoint(currentEndpoint);
                        } else {
                            applyOnlineUrls(String.format("https://%s/", dispatchHost), String.format("https://%s/", srcUrl));
                        }
                    } else {
                        applyEndpoint(currentEndpoint);
                    }
                } catch (JSONException e) {
                    applyEndpoint(currentEndpoint);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the text before the first dot: "abc.def" gives "abc", and a name without a dot stays
     * whole. A null name gives null.
     */
    private String baseName(String resPackageName) {
        return resPackageName == null ? null : resPackageName.split("\\.")[0];
    }

    private void saveToFile(String json, String saveFileName) {
        FileOutputStream fos;
        try {
            String path = AppContext.context.getFilesDir().getAbsolutePath() + "/" + saveFileName;
            File file = FileUtils.ensureFileFromPath(path);
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset. The file is overwritten, not appended.
            fos.write(json.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, unreadable, empty or not a JSON object.
     */
    private JsonWrapper loadVersionConfig(String saveFileName) {
        String path = AppContext.context.getFilesDir().getAbsolutePath() + "/" + saveFileName;
        File file = new File(path);
        if (!file.exists()) return null;
        FileInputStream fis = null;
        String json = null;

        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            json = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                return new JsonWrapper(jsonObject);
            }
        }
        return null;
    }

    private void applyOnlineUrls(String dispatchUrl, String srcUrl) {
        if (TextUtils.isEmpty(dispatchUrl) || TextUtils.isEmpty(srcUrl))
            return;
        // Persisting both URLs makes the next init prefer them over the name lookup.
        saveCdnPref("online_dispatch_url", dispatchUrl);
        saveCdnPref("online_src_url", srcUrl);
        applyEndpoint(new CdnEndpoint(dispatchUrl, srcUrl, "online_url"));
    }

    private String readCdnPref(String key) {
        SharedPreferences prefs = AppContext.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Returns null when the key was never saved.
            return prefs.getString(key, null);
        }
        return null;
    }

    private void saveCdnPref(String key, String val) {
        SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, val).apply();
        }
    }

    private CdnEndpoint resolveEndpoint() {
        return useAliyun ? CdnEndpoint.ALIYUN : currentEndpoint;
    }

    private void loadSavedConfigs() {
        if (!TextUtils.isEmpty(selfResName))
            selfVersionConfig = loadVersionConfig("saved_self_v.json");
        if (!TextUtils.isEmpty(otherResName))
            otherVersionConfig = loadVersionConfig("saved_other_v.json");
    }

    private void requestCdnConfig(String fileName, final StringCallback callback) {
        // getVersionedUrl(true, ...) adds the self config's version for this file name when one is
        // listed.
        String urlWith = getVersionedUrl(true, fileName);
        HttpClient.getInstance().request(urlWith, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseText) {
                if (callback != null) {
                    callback.onResult(responseText);
                }
            }

            @Override
            public void onError(HttpException e, String response) {
                // A failed request reapplies the current endpoint and never calls the callback.
                applyEndpoint(currentEndpoint);
            }
        });
    }

    /**
     * Builds the source url of a file of the given resource set; the version is appended once the
     * set's version config is known, otherwise that config is fetched.
     */
    public String getResourceUrl(String resName, String fileName) {
        // A null fileName throws NullPointerException here; a blank name returns null.
        String trimmedName = fileName.trim();
        if (TextUtils.isEmpty(trimmedName)) {
            return null;
        }
        if (resName == null) {
            return null;
        }
        if (versionConfigs == null) {
            synchronized (this) {
                if (versionConfigs == null) {
                    versionConfigs = new ConcurrentHashMap<>(2);
                }
            }
        }
        JsonWrapper versionConfig = versionConfigs.get(resName);
        // Built per call from resolveEndpoint, so endpoint switches apply immediately: source base
        // "S/", set "pack" and file "a.png" give "S/pack/a.png".
        String url = resolveEndpoint().srcUrl + resName + "/" + trimmedName;
        if (versionConfig == null) {
            // The first call for a set returns the unversioned URL and starts a fetch; once that
            // result is stored, later calls get the version.
            prefetchVersionConfig(resName);
            return url;
        }
        // A config {"a.png":"3"} turns the URL into "S/pack/a.png?v=3"; files not listed stay
        // unversioned.
        return versionConfig.hasKey(trimmedName) ? String.format("%s?v=%s", url, versionConfig.getString(trimmedName)) : url;
    }

    public String getVersionedUrl(boolean forSelf, String fileName) {
        String trimmedName = fileName.trim();
        if (TextUtils.isEmpty(trimmedName)) {
            return null;
        }
        // Reads the cached base fields, so the result reflects the endpoint that applyEndpoint
        // last applied.
        String url = (forSelf ? selfSrcUrl : otherSrcUrl) + trimmedName;
        JsonWrapper versionConfig = forSelf ? selfVersionConfig : otherVersionConfig;
        return versionConfig != null && versionConfig.hasKey(trimmedName) ? String.format("%s?v=%s", url, versionConfig.getString(trimmedName)) : url;
    }

    public String getCdnUrl(boolean forSelf, String fileName) {
        if ((fileName = fileName.trim()).isEmpty()) return null;
        // Always uses the dispatch base with a millisecond version, so every call yields a new
        // URL.
        return String.format("%s%s%s", resolveEndpoint().dispatchUrl + (forSelf ? selfResName : otherResName) + "/", fileName, "?v=" + System.currentTimeMillis());
    }

    /**
     * Before init there is no downloader, so each call returns a new random 32-character hex id
     * followed by a fixed suffix.
     */
    public String getUserAgent() {
        if (resolver != null)
            return resolver.getUserAgent();
        else
            return UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
    }

    /**
     * Package-private views of the base URLs built by applyEndpoint; each is null until init
     * applies an endpoint.
     */
    String getOtherDispatchUrl() {
        return otherDispatchUrl;
    }

    String getSelfDispatchUrl() {
        return selfDispatchUrl;
    }

    String getOtherSrcUrl() {
        return otherSrcUrl;
    }

    String getSelfSrcUrl() {
        return selfSrcUrl;
    }

    public String getSelfResName() {
        return selfResName;
    }

    /**
     * Receives the raw response text from requestCdnConfig.
     */
    private interface StringCallback {
        void onResult(String json);
    }
}

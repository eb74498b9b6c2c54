/*
 * Tracks "new" promotional resources: a config listing pop-up media and new sticker packs, the
 * media files in the new folder, and a popResShowed flag in its own SharedPreferences. initialize
 * installs the bundled config when its version beats both the stored and the remote one, loads it
 * into the static config, posts NewResLoadedEvent and fetches missing media. A successful CDN
 * download of a newer config empties the media folder, fetches the media it lists and resets
 * popResShowed. getConfig returns the config loaded in initialize; later downloads change only the
 * file on disk.
 */
package com.prilaren.xefx.util.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.NewResLoadedEvent;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;

public class NewResManager {

    public static final File configFile = new File(ConfigManager.configDir, "new_res_config.json");

    public static final File newDir = new File(ConfigManager.filesDir, "new");
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private static NewResConfig config;


    public static void initialize() {
        ensureDir();
        boolean bundledInstalled = updateFromVersion();
        config = loadConfig();
        // The result is discarded; the call sets up the preferences through getBoolean before the
        // event is posted.
        isPopResShown();
        CustomEventBus.get().post(new NewResLoadedEvent());
        // When the bundled config was installed, saveVersion has already started the missing
        // downloads, so they are not started twice here.
        if (!bundledInstalled) {
            downloadMissingPopRes();
        }
    }

    public static void checkConfigUpdate() {
        int localVersion = ConfigManager.getInt("newResVersion", 0);
        VersionConfig remoteConfig = ConfigManager.getRemoteVersionConfig();
        if (!configFile.exists()
                || remoteConfig != null && remoteConfig.newResVersion > localVersion) {
            String url = CdnManager.getInstance().getVersionedUrl(true,
                    "config_v190/new_res_config.json");
            DownloadHelper.getInstance().download(url, url, configFile,
                    (src, transferred, max, status) -> onConfigDownloaded(
                            remoteConfig, src, transferred, max, status));
        }
    }

    private static void onConfigDownloaded(VersionConfig remoteConfig,
                                   String src, long transferred, long max, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            // Old media is deleted before saveVersion fetches the files for the new config, so
            // files the new config no longer lists do not remain.
            clearNewDir();
            // A null remote config stores version 0.
            saveVersion(remoteConfig != null ? remoteConfig.newResVersion : 0);
        }
    }

    private static boolean updateFromVersion() {
        // Bundled media is copied into the new folder before the version check.
        AssetsUtil.copyAssetsRecursively("new", newDir.getPath(), false);
        int localVersion = ConfigManager.getInt("newResVersion", 0);
        VersionConfig localConfig = ConfigManager.getBundledVersionConfig();
        VersionConfig remoteConfig = ConfigManager.getRemoteVersionConfig();
        // The bundled config is installed only if it is newer than the stored one and no newer
        // remote version is known; e.g. stored 3, bundled 5 and remote 4 install 5, while remote 6
        // leaves the update to checkConfigUpdate.
        if (localConfig != null
                && localConfig.newResVersion > localVersion
                && (remoteConfig == null || remoteConfig.newResVersion <= localConfig.newResVersion)) {
            AssetsUtil.copyAssetFileOverwrite("config/new_res_config.json",
                    configFile.getPath(), true);
            saveVersion(localConfig.newResVersion);
            return true;
        }
        return false;
    }

    private static NewResConfig loadConfig() {
        try {
            String json = FileUtils.readStringFromFile(configFile.getPath());
            // An empty or unread file falls back to the bundled asset, and a parse error gives an
            // empty NewResConfig.
            if (TextUtils.isEmpty(json)) { // failed to read config from disk
                json = AssetsUtil.readAssetToString("config/new_res_config.json");
            }
            return JsonUtils.fromJson(json,
                    new TypeReference<NewResConfig>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return new NewResConfig();
        }
    }

    private static void clearNewDir() {
        FileUtils.deleteDirectoryContents(newDir);
    }

    private static void saveVersion(int version) {
        // This reads the config back from disk, so it must run after the new file is in place; the
        // flag reset then lets the pop-up show again for the new version.
        downloadMissingPopRes();
        ConfigManager.putInt("newResVersion", version);
        // mark as not showed
        putBoolean("popResShowed", false);
    }

    private static void ensureDir() {
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
    }

    public static File getPopResFile(NewResConfig.NewPopRes popRes) {
        if (popRes == null) return null;
        return new File(newDir, popRes.showMediaName);
    }

    public static String getPopResUrl(NewResConfig.NewPopRes popRes) {
        String path = "new" + "/" + popRes.showMediaName;
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    private static void downloadPopRes(NewResConfig.NewPopRes popRes, int retryCount) {
        if (popRes == null || popRes.showMediaName == null) return;

        File destFile = getPopResFile(popRes);
        if (destFile.exists()) return;
        String url = getPopResUrl(popRes);
        DownloadHelper.getInstance().download("", url, destFile,
                (src, transferred, max, status) -> onPopResDownloaded(
                        retryCount, popRes, src, transferred, max, status));
    }

    private static void onPopResDownloaded(int retryCount, NewResConfig.NewPopRes popRes,
                                           String src, long transferred, long max, DownloadStatus status) {
        // Failed downloads are retried with retryCount 1 and 2, so each file gets at most three
        // attempts.
        if (status == DownloadStatus.FAIL && retryCount < 2) {
            downloadPopRes(popRes, retryCount + 1);
        }
        status = DownloadStatus.SUCCESS;
    }

    private static void downloadMissingPopRes() {
        // Uses the file on disk rather than the static config, so it sees a config that was just
        // downloaded.
        NewResConfig newConfig = loadConfig();
        if (newConfig == null || newConfig.popResources == null) return;
        for (NewResConfig.NewPopRes popRes : newConfig.popResources) {
            File resFile = getPopResFile(popRes);
            if (resFile.exists()) continue;
            downloadPopRes(popRes, 0);
        }
    }

    public static NewResConfig getConfig() {
        return config;
    }

    /**
     * Synchronized so that concurrent first calls create only one preferences instance and editor.
     */
    private static synchronized void initPrefs() {
        if (prefs != null) return;

        prefs = App.context.getSharedPreferences("new_res_status", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        if (prefs == null) initPrefs();
        return prefs.getBoolean(key, defaultVal);
    }

    public static void putBoolean(String key, boolean val) {
        if (prefs == null) initPrefs();
        if (prefsEditor == null) return;
        // apply writes to disk asynchronously, while getBoolean sees the new value at once.
        prefsEditor.putBoolean(key, val).apply();
    }

    public static boolean arePopResReady() {
        // A missing or empty resource list counts as not ready.
        if (config == null
                || config.popResources == null
                || config.popResources.size() == 0)
            return false;
        for (NewResConfig.NewPopRes popRes : config.popResources) {
            File resFile = getPopResFile(popRes);
            if (!resFile.exists()) return false;
        }
        return true;
    }

    public static boolean areStickersReady() {
        if (config == null
                || config.popResources == null
                || config.popResources.size() == 0)
            return false;
        // Only sticker entries are checked, so other resource types do not affect the result.
        for (NewResConfig.NewPopRes popRes : config.popResources) {
            if (popRes.resType == ToolType.STICKER) {
                if (!StickerPackManager.hasPack(popRes.resName)) return false;
            }
        }
        return true;
    }

    public static boolean isPopResShown() {
        return getBoolean("popResShowed", false);
    }

    public static void markPopResShown() {
        putBoolean("popResShowed", true);
    }

    public static void unmarkPopResShown() {
        putBoolean("popResShowed", false);
    }

    public static boolean isStickerPackNew(String name) {
        // Returns false until initialize has loaded a config with sticker packs.
        if (name == null || config == null || config.stickerPacks == null) return false;
        return config.stickerPacks.contains(name);
    }

}

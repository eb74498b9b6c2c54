/*
 * Loads app configuration and coordinates remote updates. loadAllConfigsAsync runs a fixed
 * sequence on a background thread: it creates the config folder, reads the bundled version config
 * and requests the remote one, then initialises each resource manager, loads the rating config and
 * downloads the ignore-bugs list. When the remote version config arrives, parseVersionConfig
 * stores it and applyRemoteVersion asks each manager to update. It then compares the rating and
 * subscription versions with those stored in shared preferences. Those stored versions live in a
 * private preferences file that the int, long and boolean accessors open lazily on first use.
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
import com.prilaren.xefx.bean.IgnoreBugs;
import com.prilaren.xefx.bean.RatingConfig;
import com.prilaren.xefx.bean.SubInfo;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.http.HttpUtil;

import java.io.File;

public class ConfigManager {

    /**
     * App.context must already hold the application context when this class is first loaded.
     */
    public static final File filesDir = App.context.getFilesDir();
    public static final File configDir = new File(filesDir, "config");
    public static final File legacyConfigDir = new File(filesDir, "config");
    public static final File ratingConfigFile = new File(filesDir, "rating_config.json");

    private static VersionConfig bundledVersionConfig;
    private static VersionConfig versionConfig;
    private static RatingConfig ratingConfig;
    /**
     * Volatile so the unsynchronised null checks in the accessors see the instance published by
     * initPrefs.
     */
    private static volatile SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static IgnoreBugs ignoreBugs;

    // ------------------- init --------------------

    public static void loadAllConfigsAsync() {
        ThreadUtil.runInBackground(ConfigManager::loadAllConfigs);
    }

    // -------------------- put --------------------------

    public static void putInt(String key, int v) {
        // Returns without saving if no editor exists. apply writes to disk asynchronously, but the
        // getters see the new value at once.
        if (prefs == null) initPrefs();
        if (prefsEditor == null) return;
        prefsEditor.putInt(key, v).apply();
    }

    public static void putLong(String key, long v) {
        if (prefs == null) initPrefs();
        if (prefsEditor == null) return;
        prefsEditor.putLong(key, v).apply();
    }

    public static void putBoolean(String key, boolean v) {
        if (prefs == null) initPrefs();
        if (prefsEditor == null) return;
        prefsEditor.putBoolean(key, v).apply();
    }

    // ---------------------- get ----------------------

    public static int getInt(String key, int def) {
        if (prefs == null) initPrefs();
        return prefs.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        if (prefs == null) initPrefs();
        return prefs.getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        if (prefs == null) initPrefs();
        return prefs.getBoolean(key, def);
    }

    public static VersionConfig getBundledVersionConfig() {
        return bundledVersionConfig;
    }

    /**
     * Null until the remote fetch returns non-empty text that parses; the update checks treat null
     * as nothing to do.
     */
    public static VersionConfig getRemoteVersionConfig() {
        return versionConfig;
    }

    public static RatingConfig getRatingConfig() {
        return ratingConfig;
    }

    public static SubInfo getSubInfo() {
        try {
            // A downloaded copy in the config folder wins over the bundled asset. The file is read
            // and parsed on every call, so a new download takes effect on the next call. Returns
            // null if reading or parsing throws.
            File file = new File(configDir, "sub_config.json");
            String json = null;
            if (file.exists()) {
                json = FileUtils.readStringFromFile(file.getPath());
            }
            if (TextUtils.isEmpty(json)) {
                json = AssetsUtil.readAssetToString("config/sub_config.json");
            }
            return JsonUtils.parse(json, new TypeReference<SubInfo>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IgnoreBugs getIgnoreBugs() {
        return ignoreBugs;
    }

    // --------------------- private -----------------------------

    private static synchronized void initPrefs() {
        // The second check inside the lock keeps racing threads from creating separate editors.
        // The editor is assigned before the volatile prefs write, so a thread that sees prefs
        // non-null also sees the editor.
        if (prefs != null) return;
        SharedPreferences sp = App.context.getSharedPreferences("configs_version", Context.MODE_PRIVATE);
        prefsEditor = sp.edit();
        prefs = sp;
    }

    private static void ensureConfigDir() {
        if (!configDir.exists()) configDir.mkdirs();
    }

    private static void loadBundledConfigs() {
        loadBundledVersionConfig();
        // The bundled copy is read synchronously; the remote copy arrives later through the
        // fetchText callback.
        fetchVersionConfig();
    }

    private static void loadBundledVersionConfig() {
        try {
            String json = AssetsUtil.readAssetToString("config/version_config.json");
            // An empty asset leaves bundledVersionConfig null.
            if (TextUtils.isEmpty(json)) return;
            bundledVersionConfig = JsonUtils.parse(json, new TypeReference<VersionConfig>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fetchVersionConfig() {
        String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/version_config.json");
        HttpUtil.fetchText(url, ConfigManager::parseVersionConfig);
    }

    private static void parseVersionConfig(String configJson) {
        // Empty or missing text keeps the previous remote config and triggers no updates.
        if (TextUtils.isEmpty(configJson)) return;
        try {
            versionConfig = JsonUtils.parse(configJson, new TypeReference<VersionConfig>() {
            });
            // Runs only after a successful parse; CpuConfigManager.updateConfig, for one, reads
            // the new config through getRemoteVersionConfig.
            applyRemoteVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void refreshRatingConfig() {
        loadRatingConfig();
    }

    private static void loadRatingConfig() {
        try {
            String json = null;
            // A downloaded file wins over the bundled asset; if reading or parsing throws,
            // ratingConfig keeps its previous value.
            if (ratingConfigFile.exists()) {
                json = FileUtils.readStringFromFile(ratingConfigFile.getPath());
            }
            if (TextUtils.isEmpty(json)) {
                json = AssetsUtil.readAssetToString("config/rating_config.json");
            }
            ratingConfig = JsonUtils.parse(json, new TypeReference<RatingConfig>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyRemoteVersion() {
        TemplateManager.updateTemplateConfig();
        StickerPackManager.updatePackConfig();
        FilterManager.downloadConfigIfNeeded();
        SkyConfigUtil.updateConfig();
        EffectConfigUtil.updateConfig();
        NewResManager.checkConfigUpdate();
        MusicManager.checkConfigUpdate();
        CpuConfigManager.updateConfig();

        // The rating and subscription checks run after the managers' updates and use the same
        // versionConfig.
        checkUpdates();
    }

    private static void checkUpdates() {
        checkRatingUpdate();
        checkSubUpdate();
    }

    private static void checkRatingUpdate() {
        if (versionConfig == null) return;
        int curVersion = getInt("ratingVersion", 0);
        // Example: stored ratingVersion 3 and remote 5 starts a download, while a stored 5 or more
        // skips it.
        if (curVersion >= versionConfig.ratingVersion) return;

        // The target version is captured before the asynchronous download, so the value stored on
        // success is the one that was requested.
        int finalVersion = versionConfig.ratingVersion;
        String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/rating_config.json");
        DownloadHelper.getInstance().download(url, url, ratingConfigFile, (path, downloadBytes, totalBytes, downloadStatus) -> {
            if (downloadStatus == DownloadStatus.SUCCESS) {
                // The version is saved only on success, so a failed download is retried when the
                // next remote config arrives. The file is then reloaded so getRatingConfig
                // reflects it at once.
                putInt("ratingVersion", finalVersion);
                loadRatingConfig();
            }
        });
    }

    private static void checkSubUpdate() {
        if (versionConfig == null) return;
        int curVersion = getInt("subVersion", 0);
        if (curVersion >= versionConfig.subVersion) return;
        File file = new File(configDir, "sub_config.json");
        int finalVersion = versionConfig.subVersion;
        String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/sub_config.json");
        DownloadHelper.getInstance().download(url, url, file, (path, downloadBytes, totalBytes, downloadStatus) -> {
            if (downloadStatus == DownloadStatus.SUCCESS) {
                // Only the version is stored here; getSubInfo reads the downloaded file afresh on
                // each call.
                putInt("subVersion", finalVersion);
            }
        });
    }

    private static void fetchIgnoreBugs() {
        // Downloaded on every run with no version check; ignoreBugs stays null until a successful
        // download parses.
        String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/" + "ignore_bugs.json");
        File file = new File(configDir, "ignore_bugs.json");
        DownloadHelper.getInstance().download(url, url, file, ((path, downloadBytes, totalBytes, downloadStatus) -> {
            if (downloadStatus == DownloadStatus.SUCCESS) {
                try {
                    String json = FileUtils.readStringFromFile(file.getPath());
                    ignoreBugs = JsonUtils.parse(json, new TypeReference<IgnoreBugs>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private static void loadAllConfigs() {
        // The folder must exist before any download that targets it.
        ensureConfigDir();
        loadBundledConfigs();
        PresetManager.init();
        TemplateManager.init();
        StickerPackManager.init();
        FilterManager.initialize();
        SkyConfigUtil.init();
        TextFontManager.init();
        CameraFxManager.init();
        MusicManager.initialize();
        WaterFlowUtil.init();
        EffectConfigUtil.init();
        NewResManager.initialize();
        CpuConfigManager.preload();
        refreshRatingConfig();
        ProManager.rollRewardRating();
        fetchIgnoreBugs();
    }
}

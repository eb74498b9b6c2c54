/*
 * Keeps the beat-template configuration as JSON files under files/pulsely/config, seeded from
 * bundled assets and refreshed from the CDN by version number. init creates the directories and
 * copies the bundled config when the asset version exceeds the one stored in preferences. It then
 * loads the local version file and requests the remote one. That response fetches
 * gp_templates.json or gp_ugc_templates.json when the remote number is higher, and
 * processConfigUpdate writes the file and records the new number. init must run before the
 * getters, since configDir is set only there, and network callbacks arrive on OkHttp threads that
 * share versionConfig and musicConfigs with callers.
 */
package com.prilaren.pluggingartifacts.manager;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.feedback.http.HttpException;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.MusicTemplate;
import com.prilaren.pluggingartifacts.bean.PulselyVersionConfig;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.VideoConfig;
import com.prilaren.pluggingartifacts.bean.event.UgcTemplateUpdateEvent;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.resource.ConfigManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 卡点配置管理
 */
public class TemplateConfigManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile TemplateConfigManager instance;
    /**
     * Parsed lazily by getTemplates and then kept; processConfigUpdate rewrites the file but
     * leaves this field as it is.
     */
    private List<Template> templates;
    /**
     * Replaced by processConfigUpdate after each successful ugc parse, so later getMusicConfigs
     * calls see the new list.
     */
    private List<MusicConfig> musicConfigs;
    //版本号信息
    public PulselyVersionConfig versionConfig;
    /**
     * Static, and null until setUpDirectories runs from init.
     */
    public static File rootDir;
    public static File configDir;
    public static File videoCutDir;

    //云端配置更新回调
    private void processConfigUpdate(String json, String fileName, int newVersion) {
        if (fileName.equals("gp_templates.json")) {
            List<Template> templateList = null;
            try {
                templateList = JsonUtils.parse(json, new TypeReference<List<Template>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or unparsable list leaves the file and version untouched, so the next
            // version check fetches it again.
            if (templateList == null || templateList.size() == 0) {
                return;
            }
            // The version is raised only when the write succeeds; the video prefetch below runs
            // either way.
            if (FileUtils.writeStringToFile(json, new File(configDir, "gp_templates.json").getPath())) {
                versionConfig.templateVersion = newVersion;
                saveVersionConfig();
            }
            // Only the first template's video is prefetched, and that is skipped when it is
            // already on disk or downloading.
            DownloadStatus videoState = PulselyFileManager.getInstance().getVideoDownloadStatus(templateList.get(0).video);
            if (videoState != DownloadStatus.SUCCESS && videoState != DownloadStatus.ING) {
                PulselyFileManager.getInstance().enqueueVideoDownload(new VideoConfig(templateList.get(0).video));
            }
        } else if (fileName.equals("gp_ugc_templates.json")) {
            // The ugc file is written and its version raised before the parse below, whatever the
            // parse result.
            if (FileUtils.writeStringToFile(json, new File(configDir, "gp_ugc_templates.json").getPath())) {
                versionConfig.ugcTemplateVersion = newVersion;
                saveVersionConfig();
            }
            // If parsing throws, musicConfigs keeps its previous list. The event below is posted
            // either way.
            List<MusicConfig> parsedConfigs = null;
            try {
                parsedConfigs = JsonUtils.parse(json, new TypeReference<List<MusicConfig>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (parsedConfigs != null) {
                musicConfigs = parsedConfigs;
            }
            EventBus.getDefault().post(new UgcTemplateUpdateEvent());
        }
    }

    //请求配置版本信息回调
    private void processVersionConfig(String json) {
        // A null parse result or a missing local versionConfig skips both updates.
        PulselyVersionConfig remoteVersionConfig = JsonUtils.parseObject(json, PulselyVersionConfig.class);
        if (remoteVersionConfig != null && versionConfig != null) {
            //卡点配置更新
            if (remoteVersionConfig.templateVersion > versionConfig.templateVersion) {
                // The comparison is strictly greater: local 3 and remote 5 fetches with version 5,
                // which is stored once the file is written, while equal numbers fetch nothing.
                fetchConfig("gp_templates.json", remoteVersionConfig.templateVersion);
            }
            //眨点ugc配置更新
            if (remoteVersionConfig.ugcTemplateVersion > versionConfig.ugcTemplateVersion) {
                fetchConfig("gp_ugc_templates.json", remoteVersionConfig.ugcTemplateVersion);
            }
        }
    }

    private TemplateConfigManager() {

    }

    public static TemplateConfigManager getInstance() {
        if (instance == null) {
            synchronized (TemplateConfigManager.class) {
                if (instance == null) {
                    instance = new TemplateConfigManager();
                }
            }
        }
        return instance;
    }

    private void setUpDirectories() {
        rootDir = new File(AppContext.context.getFilesDir(), "pulsely/");
        configDir = new File(rootDir, "config");
        videoCutDir = new File(rootDir, "video_cut");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        if (!videoCutDir.exists()) {
            videoCutDir.mkdirs();
        }
        //init resource
        int localVersion = ConfigManager.getInt("pulselyVersion", 0);
        PulselyVersionConfig assetVersionConfig = loadAssetVersionConfig();
        // The preference holds the asset templateVersion from the last seeding. Example: a fresh
        // install reads 0 and the asset says 2, so the files are copied and 2 is stored. An app
        // update whose asset says 3 copies again, but copyAssetIfMissing skips any file already
        // present.
        if (assetVersionConfig.templateVersion > localVersion) {
            //首次启动&&版本更新，从assets拷贝
            copyAssetIfMissing("pulsely/config" + File.separator + "gp_pulsely_version.json",
                    new File(configDir, "gp_pulsely_version.json").getPath());
            copyAssetIfMissing("pulsely/config" + File.separator + "gp_templates.json",
                    new File(configDir, "gp_templates.json").getPath());
            copyAssetIfMissing("pulsely/config" + File.separator + "gp_ugc_templates.json",
                    new File(configDir, "gp_ugc_templates.json").getPath());
            copyAssetIfMissing("pulsely/config" + File.separator + "gp_pulsely.json",
                    new File(configDir, "gp_pulsely.json").getPath());
            ConfigManager.putInt("pulselyVersion", assetVersionConfig.templateVersion);
        }
    }

    /**
     * Reads the bundled version file; an exception yields a default PulselyVersionConfig instead
     * of propagating.
     */
    private PulselyVersionConfig loadAssetVersionConfig() {
        PulselyVersionConfig versionConfig = null;
        try {
            String json = AssetsUtil.readAssetToString("pulsely/config/gp_pulsely_version.json");
            versionConfig = JsonUtils.parseObject(json, PulselyVersionConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            versionConfig = new PulselyVersionConfig();
        }
        return versionConfig;
    }

    /**
     * Leaves a default object when the file is missing or unreadable, so later comparisons and
     * saveVersionConfig have an instance to use.
     */
    private void loadLocalVersionConfig() {
        File localVersionFile = new File(configDir, "gp_pulsely_version.json");
        if (localVersionFile.exists()) {
            try {
                String stringFromFile = FileUtils.readStringFromFile(localVersionFile.getPath());
                versionConfig = JsonUtils.parseObject(stringFromFile, PulselyVersionConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (versionConfig == null) {
            versionConfig = new PulselyVersionConfig();
        }
    }

    /**
     * Copies each bundled music file into PulselyFileManager's music directory if it is absent.
     * copyAssetIfMissing swallows its own errors for each file, so the catch here only covers
     * listing the assets.
     */
    private void copyMusicAssets() {
        try {
            List<String> fiter = Arrays.asList(AppContext.context.getResources().getAssets().list("pulsely/music"));
            if (fiter != null && fiter.size() > 0) {
                for (String fileName : fiter) {
                    if (!PulselyFileManager.getInstance().getMusicFile(fileName).exists()) {
                        copyAssetIfMissing("pulsely/music" + File.separator + fileName, PulselyFileManager.getInstance().getMusicFile(fileName).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as copyMusicAssets, for bundled videos.
     */
    private void copyVideoAssets() {
        try {
            List<String> fiter = Arrays.asList(AppContext.context.getResources().getAssets().list("pulsely/video"));
            if (fiter != null && fiter.size() > 0) {
                for (String fileName : fiter) {
                    if (!PulselyFileManager.getInstance().getVideoFile(fileName).exists()) {
                        copyAssetIfMissing("pulsely/video" + File.separator + fileName, PulselyFileManager.getInstance().getVideoFile(fileName).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundled music_template files go to the detail directory, which is the first place
     * loadMusicTemplate looks.
     */
    private void copyMusicTemplateAssets() {
        try {
            List<String> fiter = Arrays.asList(AppContext.context.getResources().getAssets().list("pulsely/music_template"));
            if (fiter != null && fiter.size() > 0) {
                for (String fileName : fiter) {
                    if (!PulselyFileManager.getInstance().getDetailFile(fileName).exists()) {
                        copyAssetIfMissing("pulsely/music_template" + File.separator + fileName, PulselyFileManager.getInstance().getDetailFile(fileName).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a downloaded detail file and falls back to the bundled asset when that file is
     * missing or empty. Returns null when both are empty or the JSON fails to parse.
     */
    public MusicTemplate loadMusicTemplate(String configFile) {
        String musicTemplate = null;
        File musicTemplateFile = PulselyFileManager.getInstance().getDetailFile(configFile);
        if (musicTemplateFile.exists()) {
            musicTemplate = FileUtils.readStringFromFile(musicTemplateFile.getPath());
        }
        if (TextUtils.isEmpty(musicTemplate)) {
            musicTemplate = AssetsUtil.readAssetToString("pulsely/music_template" + File.separator + configFile);
        }
        if (TextUtils.isEmpty(musicTemplate)) {
            return null;
        }
        MusicTemplate musicTemplateObj = null;
        try {
            musicTemplateObj = JsonUtils.parse(musicTemplate, new TypeReference<MusicTemplate>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicTemplateObj;
    }

    public void fetchConfig(final String name, final int version) {
        // The version argument is not sent; it is carried into the callback so processConfigUpdate
        // can record it.
        String configName = "config/" + name;
        String url = CdnManager.getInstance().getCdnUrl(true, configName);
        // append a timestamp so a cached copy is not returned
        if (!url.contains("?v=")) {
            url += "?v=" + System.currentTimeMillis();
        }
        ConfigDownloader.getInstance().requestConfig(url, new ConfigDownloader.ConfigCallback() {
            @Override
            public void onFailure(HttpException state, String msg) {
                // Failures are only logged and the stored version stays the same, so the next
                // init's version check asks again.
                Log.e("CardManager", "onFailure: 请求发送失败");
            }

            @Override
            public void onSuccess(String json) {
                // Routes by file name; a gp_pulsely.json response matches an empty branch and is
                // dropped.
                if (name.equals("gp_pulsely_version.json")) {
                    processVersionConfig(json);
                } else if (name.equals("gp_pulsely.json")) {

                } else if (name.equals("gp_templates.json") || name.equals("gp_ugc_templates.json")) {
                    processConfigUpdate(json, name, version);
                }
            }
        });
    }


    /**
     * Returns a constant false that no loaded configuration affects.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * Order matters: setUpDirectories sets the configDir that everything else uses, and
     * loadLocalVersionConfig must come before fetchConfig so the version callback has numbers to
     * compare. The asset copies run on the calling thread while the requests proceed in the
     * background.
     */
    public void init() {
        setUpDirectories();
        loadLocalVersionConfig();
        fetchConfig("gp_pulsely_version.json", 0);
        fetchConfig("gp_pulsely.json", 0);
        copyMusicAssets();
        copyVideoAssets();
        copyMusicTemplateAssets();
    }

    //保存版本号
    public synchronized void saveVersionConfig() {
        // synchronized because both update callbacks can save from different OkHttp threads; a
        // null JSON result skips the write.
        String json = JsonUtils.toJson(versionConfig);
        if (json != null) {
            FileUtils.writeStringToFile(json, new File(configDir, "gp_pulsely_version.json").getPath());
        }
    }

    public void copyAssetIfMissing(String assetsPath, String targetPath) {
        copyAsset(assetsPath, targetPath, false);
    }

    /**
     * Reads the whole asset into one buffer sized by available() and writes it in one call. Any
     * exception is printed and swallowed, so callers get no failure signal. The finally block
     * closes the streams again in case an exception came first, and a repeated close has no
     * effect.
     */
    public void copyAsset(String assetsPath, String targetPath, boolean overwriteExisting) {
        File targetFile = new File(targetPath);
        if (targetFile.exists() && !overwriteExisting) {
            return;
        }
        InputStream is = null;

        FileOutputStream fos = null;
        try {
            is = AppContext.context.getResources().getAssets().open(assetsPath);
            int bytesAvailable = is.available();
            byte[] buff = new byte[bytesAvailable];
            is.read(buff);
            is.close();
            fos = new FileOutputStream(new File(targetPath));
            fos.write(buff);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("CardManager", "关闭流失败");
            }
        }
    }

    /**
     * Reads the saved file first and the bundled asset when that file is missing or empty; a parse
     * failure leaves null, so the next call tries again.
     */
    public List<Template> getTemplates() {
        if (templates == null) {
            try {
                File latestConfigFile = new File(configDir, "gp_templates.json");
                String savedConfig = null;
                if (latestConfigFile.exists()) {
                    savedConfig = FileUtils.readStringFromFile(latestConfigFile.getPath());
                }
                templates = JsonUtils.parse(TextUtils.isEmpty(savedConfig) ?
                        AssetsUtil.readAssetToString("pulsely/config" + File.separator
                                + "gp_templates.json") : savedConfig, new TypeReference<List<Template>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
                templates = null;
            }
        }
        return templates;
    }

    /**
     * Reads only the saved file, with no asset fallback, since setUpDirectories is what seeds it
     * from the assets; a parse failure leaves null, and the next call retries.
     */
    public List<MusicConfig> getMusicConfigs() {
        if (musicConfigs == null) {
            File musicFile = new File(configDir, "gp_ugc_templates.json");
            String json = FileUtils.readStringFromFile(musicFile.getPath());
            try {
                musicConfigs = JsonUtils.parse(json, new TypeReference<List<MusicConfig>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musicConfigs;
    }
}

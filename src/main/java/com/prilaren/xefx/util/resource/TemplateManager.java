/*
 * Maintains the template list and the preview videos it refers to. init prepares folders and
 * copies bundled videos. It replaces the local config with the bundled one when its
 * templateVersion is newer, parses the config into the cached templates, then queues missing
 * videos for background download. updateTemplateConfig pulls a newer config from the CDN. Both
 * config paths store the version they applied under templateVersion and post a
 * TemplateUpdateEvent. isTemplatePro asks the sticker, sky or effect catalogue, chosen by the
 * template's effectType.
 */
package com.prilaren.xefx.util.resource;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.TemplateUpdateEvent;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TemplateManager {
    // ──────────────────── Paths ────────────────────

    public static final File templateConfigFile = new File(ConfigManager.configDir, "template_config_v2.json");
    public static final File videoDir = new File(ConfigManager.filesDir, "video");
    public static final File templateDir = new File(ConfigManager.filesDir, "template");

    /**
     * Last parsed list. It is null until getTemplates succeeds and stays unchanged when a later
     * parse fails.
     */
    private static List<TemplateBean> templates;

    // ──────────────────── Initialization ────────────────────

    public static void init() {
        ensureTemplateDirs();
        checkTemplateUpdate();
        // Forces a reread because checkTemplateUpdate may have just replaced the config file;
        // downloadVideos accepts templates that are still null.
        getTemplates(true);
        downloadVideos(templates);
    }

    public static String getVideoPath(String fileName) {
        return new File(videoDir, fileName).getPath();
    }

    // ──────────────────── Template Queries ────────────────────

    public static List<TemplateBean> getTemplates(boolean forceReload) {
        if (templates != null && !forceReload) {
            return templates;
        }
        try {
            String json = FileUtils.readStringFromFile(templateConfigFile.getPath());
            // Reads the bundled asset when the local file is missing or needsConfigUpdate reports
            // a newer bundled version. Once init has copied that version and recorded it, the
            // local file is used.
            if (json == null || needsConfigUpdate()) {
                json = AssetsUtil.readAssetToString("config/template_config_v2.json");
            }
            templates = JsonUtils.fromJson(json, new TypeReference<List<TemplateBean>>() {});
            return templates;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure returns a fresh empty list without caching it, so the next call tries again.
        return new ArrayList<>(1);
    }

    /** True if any of the template's effects is a Pro item. */
    public static boolean isTemplatePro(TemplateBean template) {
        try {
            for (String effectId : template.getEffects()) {
                // Effect ids have the form pack/name; ids without a slash are skipped.
                if (!effectId.contains("/")) {
                    continue;
                }
                String[] parts = effectId.split("/");
                if (parts.length < 2) {
                    continue;
                }
                String pack = parts[0];
                String name = parts[1];

                // Any other effectType value never makes a template Pro.
                switch (template.effectType) {
                    case 0: // Sticker
                        if (StickerPackManager.isItemPro(pack, name)) {
                            return true;
                        }
                        break;
                    case 1: // Sky
                        if (SkyConfigUtil.isPaidFilter(pack, name)) {
                            return true;
                        }
                        break;
                    case 2: // Effect
                        if (EffectConfigUtil.isPremium(pack, name)) {
                            return true;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // Reached when no effect is Pro, and also when any lookup threw, because the catch above
        // swallows the exception.
        return false;
    }

    // ──────────────────── CDN Paths ────────────────────

    public static String getTemplateUrl(String fileName) {
        String path = "v/" + fileName;
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    // ──────────────────── Download ────────────────────

    public static void downloadVideos(List<TemplateBean> templates) {
        if (templates == null) {
            return;
        }
        // Copied so that the background loop does not see later changes to the caller's list.
        final List<TemplateBean> queue = new LinkedList<>(templates);
        ThreadUtil.runInBackground(() -> downloadTemplateVideos(queue));
    }

    public static boolean needsConfigUpdate() {
        VersionConfig bundled = ConfigManager.getBundledVersionConfig();
        int localVersion = ConfigManager.getInt("templateVersion", 0);
        // Compares against the bundled version, not the remote one; e.g. if a CDN update stored 7
        // and the app bundles 6, this stays false and the downloaded file is kept.
        return !templateConfigFile.exists() || (bundled != null && bundled.templateVersion > localVersion);
    }

    public static void updateTemplateConfig() {
        int localVersion = ConfigManager.getInt("templateVersion", 0);
        VersionConfig remote = ConfigManager.getRemoteVersionConfig();
        // The remote version drives this check. With a null remote config, a fetch happens only if
        // the file is missing.
        boolean needUpdate = !templateConfigFile.exists() || (remote != null && remote.templateVersion > localVersion);

        if (needUpdate) {
            String cdnPath = CdnManager.getInstance().getVersionedUrl(true, "config_v190/template_config_v2.json");
            DownloadHelper.getInstance().download(cdnPath, cdnPath, templateConfigFile, (url, bytesRead, totalBytes, status) -> {
                onTemplateConfigDownloaded(remote, url, bytesRead, totalBytes, status);
            });
        }
    }

    // ──────────────────── Internal ────────────────────

    private static void ensureTemplateDirs() {
        if (!templateDir.exists()) {
            templateDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
    }

    private static void checkTemplateUpdate() {
        AssetsUtil.copyAssets("video", videoDir.getPath());

        boolean needUpdate = needsConfigUpdate();
        if (needUpdate) {
            // With no bundled version config, the stored version becomes 0.
            AssetsUtil.copyAssetFileOverwrite("config/template_config_v2.json", templateConfigFile.getPath(), needUpdate);
            VersionConfig bundled = ConfigManager.getBundledVersionConfig();
            int version = bundled != null ? bundled.templateVersion : 0;
            ConfigManager.putInt("templateVersion", version);
            // Posted so that listeners reload templates from the replaced file.
            CustomEventBus.get().post(new TemplateUpdateEvent());
        }
    }

    private static void downloadTemplateVideos(List<TemplateBean> queue) {
        for (TemplateBean tmpl : queue) {
            if (tmpl == null || tmpl.url == null) {
                continue;
            }
            // Each video is stored under its url value relative to videoDir, matching the v/ path
            // on the CDN; files already present are not fetched again.
            File localFile = new File(videoDir, tmpl.getUrl());
            if (localFile.exists()) {
                continue;
            }
            String cdnPath = "v/" + tmpl.getUrl();
            String cdnUrl = CdnManager.getInstance().getVersionedUrl(false, cdnPath);
            DownloadHelper.getInstance().download(cdnUrl, cdnUrl, localFile, (url, bytesRead, totalBytes, status) -> {
                if (status == DownloadStatus.FAIL) {
                    Log.e("TemplateUtil", "loadVideo fail, url=" + cdnUrl);
                }
            });
        }
    }

    private static void onTemplateConfigDownloaded(VersionConfig remote, String url, long bytesRead, long totalBytes, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            if (remote != null) {
                ConfigManager.putInt("templateVersion", remote.templateVersion);
            }
            // Listeners are notified after any successful download, even when no version could be
            // stored.
            CustomEventBus.get().post(new TemplateUpdateEvent());
        }
    }
}

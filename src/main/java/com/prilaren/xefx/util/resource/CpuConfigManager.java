/*
 * Tracks a CPU level config. updateConfig runs from ConfigManager once the remote version config
 * arrives and downloads a newer copy into the config folder when the remote cpuConfigVersion
 * exceeds the stored one. getConfig parses the downloaded copy, or else the bundled asset, on
 * every call.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.CPUConfig;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;

public class CpuConfigManager {

    public static File cpuConfigFile = new File(ConfigManager.configDir, "cpu_level.json");

    public static void preload() {

    }

    public static void updateConfig() {
        VersionConfig remoteVersionConfig = ConfigManager.getRemoteVersionConfig();
        int version = ConfigManager.getInt("cpuConfigVersion", 0);
        // Example: stored 2 and remote 2 returns here; remote 3 downloads and stores 3 only after
        // success, so a failed download is retried later.
        if (remoteVersionConfig == null || remoteVersionConfig.cpuConfigVersion <= version) {
            return;
        }
        int finalVersion = remoteVersionConfig.cpuConfigVersion;
        String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/cpu_level.json");
        DownloadHelper.getInstance().download(url, url, cpuConfigFile, ((path, downloadBytes, totalBytes, downloadStatus) -> {
            if (downloadStatus == DownloadStatus.SUCCESS) {
                ConfigManager.putInt("cpuConfigVersion", finalVersion);
            }
        }));
    }

    public static CPUConfig getConfig() {
        return loadConfig();
    }

    /**
     * There is no cache, so a freshly downloaded file is seen on the next call. Read or parse
     * exceptions yield a default CPUConfig.
     */
    private static CPUConfig loadConfig() {
        try {
            String json = null;
            if (cpuConfigFile.exists()) {
                json = FileUtils.readStringFromFile(cpuConfigFile.getPath());
            }
            if (TextUtils.isEmpty(json)) {
                json = AssetsUtil.readAssetToString("config/cpu_level.json");
            }
            return JsonUtils.parse(json, new TypeReference<CPUConfig>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CPUConfig();
    }
}

/*
 * Keeps the music library config and the downloaded tracks under the app's files. initialize
 * creates the music folder and installs the bundled config when it is missing or a newer bundled
 * version ships. checkConfigUpdate replaces the config from the CDN when the remote version is
 * higher. The stored "musicVersion" value decides both updates and is written only after the file
 * has been copied or downloaded. loadCategories parses the config and stamps each track with its
 * category, which getPreviewUrl then relies on.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.bean.LibMusicConfig;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicManager {

    private static final File musicConfigFile = new File(ConfigManager.configDir, "libmusic_config.json");
    private static final File musicDir = new File(ConfigManager.filesDir, "libmusic");
    /**
     * Favourites share the music folder with the downloaded tracks.
     */
    private static final File favoritesFile = new File(musicDir, "favorites_musics.json");

    public static void initialize() {
        ensureMusicDir();
        updateMusicConfig();
    }

    public static void checkConfigUpdate() {
        VersionConfig remoteConfig = ConfigManager.getRemoteVersionConfig();
        int localVersion = ConfigManager.getInt("musicVersion", 0);
        // Nothing happens without a remote config or when it is not newer; e.g. stored 4 and
        // remote 5 start a download, while remote 4 does not.
        if (remoteConfig == null || remoteConfig.musicVersion <= localVersion) return;
        // 远程有最新的
        String url = CdnManager.getInstance().getVersionedUrl(true,
                "config_v190/libmusic_config.json");
        DownloadHelper.getInstance().download("", url, musicConfigFile,
                (src, transferred, total, status) -> {
                    if (status == DownloadStatus.SUCCESS) {
                        // The version is stored only on success, so a failed download is attempted
                        // again by the next call.
                        ConfigManager.putInt("musicVersion", remoteConfig.musicVersion);
                    }
                });
    }

    private static void updateMusicConfig() {
        VersionConfig localConfig = ConfigManager.getBundledVersionConfig();
        int localVersion = ConfigManager.getInt("musicVersion", 0);
        boolean needUpdate = localConfig != null && localConfig.musicVersion > localVersion;
        if (!musicConfigFile.exists() || needUpdate) {
            AssetsUtil.copyAssetFileOverwrite("config/libmusic_config.json",
                    musicConfigFile.getPath(), !musicConfigFile.exists() || needUpdate);
            // With no bundled version config the stored version is reset to 0, so any remote
            // version above 0 triggers a later download.
            ConfigManager.putInt("musicVersion", localConfig != null ? localConfig.musicVersion : 0);
        }
    }

    private static void ensureMusicDir() {
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
    }

    public static List<LibMusicCategory> loadCategories() {
        List<LibMusicCategory> categories;
        try {
            String json = FileUtils.readStringFromFile(musicConfigFile.getPath());
            // When nothing is read from disk, the bundled asset copy is parsed instead.
            if (json == null) {
                json = AssetsUtil.readAssetToString("config/libmusic_config.json");
            }
            LibMusicConfig config = JsonUtils.fromJson(json,
                    new TypeReference<LibMusicConfig>() {
                    });
            categories = config.libMusicCategories;
            // music category
            for (LibMusicCategory category : categories) {
                for (LibMusic music : category.musics) {
                    music.category = category.category;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            categories = new ArrayList<>(1);
        }
        return categories;
    }

    public static LibMusicCategory loadFavoriteCategory() {
        String json = FileUtils.readStringFromFile(favoritesFile.getPath());
        // Returns null when the file is missing, blank or unparsable, so callers must treat null
        // as having no favourites.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JsonUtils.fromJson(json,
                    new TypeReference<LibMusicCategory>() {
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveFavorites(LibMusicCategory favoritesCategory) {
        if (favoritesCategory == null) return;
        try {
            String json = JsonUtils.toJson(favoritesCategory);
            // An empty result is not written, so the existing file is kept.
            if (TextUtils.isEmpty(json)) return;
            FileUtils.writeStringToFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPreviewUrl(LibMusic musicBean) {
        String path = "purchase/preview" + "/" + musicBean.category + ".jpg";
        return CdnManager.getInstance().getResourceUrl("intromaker", path);
    }

    public static String getMusicUrl(LibMusic musicBean) {
        // The remote name gets an .m4a suffix, while getMusicFile uses the bare filename locally.
        String path = "purchase/sound_c" + "/" + musicBean.filename + ".m4a";
        return CdnManager.getInstance().getResourceUrl("intromaker", path);
    }

    public static File getMusicFile(LibMusic musicBean) {
        return new File(musicDir, musicBean.filename);
    }

    public static void download(LibMusic musicBean, DownloadHelper.ProgressListener downloadListener) {
        File musicFile = getMusicFile(musicBean);
        // An existing file counts as downloaded and no request is made.
        if (musicFile.exists()) return;
        String url = getMusicUrl(musicBean);
        // The URL doubles as the download key, which getDownloadState uses to look up the status.
        DownloadHelper.getInstance().download(url, url, musicFile, downloadListener);
    }

    public static DownloadStatus getDownloadState(LibMusic musicBean) {
        File musicFile = getMusicFile(musicBean);
        // A local file takes precedence over any status DownloadHelper holds for the URL.
        if (musicFile.exists()) {
            return DownloadStatus.SUCCESS;
        }
        String url = getMusicUrl(musicBean);
        return DownloadHelper.getInstance().getStatus(url);
    }

}

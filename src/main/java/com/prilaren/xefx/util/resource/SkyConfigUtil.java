/*
 * Manages the sky filter catalogue and its files. Group config is read from a local JSON file,
 * falling back to a bundled asset, and a persisted favorites group is placed in front of it to
 * form one shared display list. That list is flattened into one shared filter list, and both are
 * rebuilt after every favorite edit. Filter zips are fetched from the CDN, unzipped into a
 * per-filter folder, and their video decrypted in place. init should run first to create folders
 * and copy bundled resources, and a stored "skyVersion" number decides when config is replaced.
 */
package com.prilaren.xefx.util.resource;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.ProgressCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 天空的配置读取和文件下载等
 */
public class SkyConfigUtil {

    /**
     * Local copy of the group config; written by syncSkyResources and updateConfig, and read
     * before the bundled asset.
     */
    private static final File configFile = new File(ConfigManager.configDir, "sky_config.json");
    private static final File skyDir = new File(ConfigManager.filesDir, "sky");
    /**
     * Resolves to the same folder as skyDir/filters, which is where copyAssetFilters writes
     * bundled filters, so bundled and downloaded filters share one layout.
     */
    private static final File filtersDir = new File(ConfigManager.filesDir, "sky/filters/");
    private static final File coversDir = new File(skyDir, "covers");
    /**
     * Lives in the legacy config folder, unlike configFile, so favorites are read from and written
     * to there.
     */
    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "sky_favorites.json");

    private static List<SkyGroupBean> skyGroups;     // 显示用海洋天空的列表，不读取文件，每次由favoriteGroup以及configGroups合并而成
    private static List<SkyGroupBean> configGroups;  // 海洋天空的配置，整个应用使用这一个主对象

    private static SkyGroupBean favoriteGroup;       // 收藏列表数据，整个应用使用这一个主对象

    private static List<SkyFilterBean> allFilters;   // 所有的海洋天空滤镜列表，由configGroups提取出来，应用内使用同一对象
    /**
     * Dirty flag set by addFavorite and removeFavorite and cleared only by saveFavoritesIfChanged;
     * nothing is written to disk until that call.
     */
    private static boolean favoriteChanged;


    /**
     * Caps favorites at 50 items; addFavorite does not enforce this itself, so the check is left
     * to its callers.
     */
    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        } else {
            int len = favoriteGroup.getItemsCount();
            return len >= 50;
        }
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) {
            return 0;
        } else {
            return favoriteGroup.getItemsCount();
        }
    }

    /**
     * Matching is delegated to SkyGroupBean.containItem; a bean without a name never counts as a
     * favorite.
     */
    public static boolean isFavorite(SkyFilterBean bean) {
        if (bean == null || bean.name == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(bean);
    }

    public static SkyFilterBean getFavoriteItem(SkyFilterBean bean) {
        if (bean == null || bean.name == null || favoriteGroup == null) {
            return null;
        }
        return favoriteGroup.getItem(bean);
    }

    /**
     * Stores a copy, so the config item keeps its own category and flag while the copy is
     * re-labelled with the favorites category and remembers the old one in originCategory. Returns
     * null when the bean is already a favorite or favorites have not been loaded yet, so nothing
     * is added before buildGroupList or getFavoriteGroup has run once.
     */
    public static SkyFilterBean addFavorite(SkyFilterBean bean) {
        SkyFilterBean favoriteItem = null;
        if (bean != null && favoriteGroup != null) {
            if (favoriteGroup.containItem(bean)) {
                return null;
            }
            favoriteItem = bean.copyInstance();
            favoriteItem.favorite = true;
            favoriteItem.originCategory = bean.category;
            favoriteItem.category = favoriteGroup.category;
            favoriteGroup.addItem(favoriteItem);
            // 刷新用于显示的组列表和其中的滤镜列表
            buildGroupList();
            refreshFilterList();

            favoriteChanged = true;
        }
        return favoriteItem;
    }

    // 参数为空或收藏组未加载时返回true
    public static boolean removeFavorite(SkyFilterBean bean) {
        // A bean that matches nothing still rebuilds the lists and sets the dirty flag, but
        // returns false.
        boolean removed = true;
        if (bean != null && favoriteGroup != null) {
            SkyFilterBean favoriteItem = favoriteGroup.removeItem(bean);
            // 刷新用于显示的组列表和其中的滤镜列表
            buildGroupList();
            refreshFilterList();

            favoriteChanged = true;
            if (favoriteItem == null) {
                removed = false;
            }
        }
        return removed;
    }

    public static void init() {
        ensureDirectories();
        //检查是否升级兼容老版本的资源
        syncSkyResources();
    }

    /**
     * A filter counts as ready (SUCCESS) only when every named resource (LUT, image, video) exists
     * on disk; the first missing one makes the DownloadHelper status under the filter key the
     * answer. getLutFile and getImageFile create the filter folder as a side effect.
     */
    public static DownloadStatus getFilterState(SkyFilterBean bean) {
        String key = getFilterKey(bean);
        if (bean.lutName != null && bean.lutName.trim().length() > 0) {
            if (!getLutFile(bean).exists()) {
                return DownloadHelper.getInstance().getStatus(key);
            }
        }
        if (bean.imageName != null && bean.imageName.trim().length() > 0) {
            if (!getImageFile(bean).exists()) {
                return DownloadHelper.getInstance().getStatus(key);
            }
        }
        if (bean.videoName != null && bean.videoName.trim().length() > 0) {
            if (!getVideoFile(bean).exists()) {
                return DownloadHelper.getInstance().getStatus(key);
            }
        }
        return DownloadStatus.SUCCESS;
    }

    public static void downloadFilter(SkyFilterBean bean, DownloadHelper.ProgressListener listener) {
        String key = getFilterKey(bean);
        // Old folder and zip are removed first so the unzip starts from an empty folder and cannot
        // mix in files from an earlier copy.
        File zipFile = getFilterZipFile(bean);
        File filterPath = getFilterPath(bean);
        if (filterPath.exists()) {
            FileUtils.deleteRecursively(filterPath);
        }
        if (zipFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            zipFile.delete();
        }

        // The filter key is the tag this download is registered under, the same key getFilterState
        // later uses to ask for its status.
        DownloadHelper.getInstance().download("", key, zipFile, (tag, done, total, status) -> {
            onFilterDownloaded(zipFile, bean, listener, tag, done, total, status);
        });
    }

    /**
     * Called for every progress update. Only SUCCESS triggers unzip and decrypt, and any failure
     * there turns the reported status into FAIL, so the listener sees SUCCESS only when files are
     * usable.
     */
    private static void onFilterDownloaded(File zipFile, SkyFilterBean bean, DownloadHelper.ProgressListener listener, String tag, long done, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            // 解压
            boolean result = false;
            try {
                // Extracts next to the zip, into filtersDir; an OutOfMemoryError leaves result
                // false, which is reported as FAIL.
                result = FileUtils.unzipFile(zipFile.getPath(), zipFile.getParent());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // The zip is deleted whether or not extraction worked, so a failed filter needs a
            // fresh download.
            FileUtils.deleteRecursively(zipFile);
            if (!result) {
                status = DownloadStatus.FAIL;
            }
            if (result && !TextUtils.isEmpty(bean.videoName) && getVideoFile(bean).exists()) {
                try {
                    // Decrypts the video in place; a failed decrypt deletes the video so
                    // getFilterState reports it as not downloaded again.
                    if (!EncryptShaderUtil.instance.decryptFile(getVideoFile(bean).getPath())) {
                        FileUtils.deleteRecursively(getVideoFile(bean));
                        status = DownloadStatus.FAIL;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    status = DownloadStatus.FAIL;
                }
            }
        }
        // 回调
        if (listener != null) {
            listener.update(tag, done, total, status);
        }
    }

    /**
     * Every filter reports the same total count, so the callback can count successes against it;
     * for 3 filters it receives onProgress(3, packId) once per filter that finishes.
     */
    public static void downloadFilters(List<SkyFilterBean> skyFilters, int packId, ProgressCallback callback) {
        int count = skyFilters.size();
        for (SkyFilterBean bean : skyFilters) {
            downloadFilter(bean, (tag, done, total, status) -> {
                dispatchProgress(callback, count, packId, tag, done, total, status);
            });
        }
    }

    /**
     * Each effect key is split on "/", and only the second part is used for lookup: "pack/sunset"
     * looks up "sunset", "a/b/c" looks up "b", and a key without a slash is skipped. Only filters
     * whose status is FAIL are queued. Returns true when at least one download was started.
     */
    public static boolean downloadTemplateFilters(TemplateBean bean, int packId, ProgressCallback callback) {
        List<SkyFilterBean> skyFilters = new LinkedList<>();
        List<String> keys = bean.getEffects();

        for (String key : keys) {
            String[] keySplit = key.split("/");
            if (keySplit.length < 2) {
                continue;
            }
            String packName = keySplit[0];
            String resName = keySplit[1];

            // 从资源列表查找资源
            SkyFilterBean filterBean = findFilterByName(resName);
            if (filterBean == null) {
                Log.e("SkyConfigUtil", "download fail: packName->" + packName + " resName->" + resName);
                continue;
            }
            DownloadStatus state = getFilterState(filterBean);
            if (state == DownloadStatus.FAIL) {
                skyFilters.add(filterBean);
            }
        }
        if (skyFilters.size() > 0) {
            downloadFilters(skyFilters, packId, callback);
            return true;
        }
        return false;
    }

    /**
     * packName is not consulted; an unknown resName counts as free.
     */
    public static boolean isPaidFilter(String packName, String resName) {
        SkyFilterBean filterBean = findFilterByName(resName);
        if (filterBean != null && !filterBean.free) {
            return true;
        }
        return false;
    }

    public static File getFilterZipFile(SkyFilterBean bean) {
        return getFilterZipFile(bean.name);
    }

    public static File getFilterPath(SkyFilterBean bean) {
        return new File(filtersDir, bean.name);
    }

    public static String getFilterKey(SkyFilterBean bean) {
        return getFilterZipUrl(bean.name);
    }

    public static String getCoverUrl(SkyFilterBean bean) {
        return CdnManager.getInstance().getVersionedUrl(false, "sky_v5/covers/" + bean.coverName);
    }

    public static String getCoverPath(SkyFilterBean bean) {
        return new File(coversDir, bean.coverName).getPath();
    }

    public static boolean hasCover(SkyFilterBean bean) {
        return new File(coversDir, bean.coverName).exists();
    }

    /**
     * The CDN URL here also serves as the download key returned by getFilterKey.
     */
    public static String getFilterZipUrl(String filterName) {
        return CdnManager.getInstance().getVersionedUrl(false, "sky_v5/filters/" + filterName + ".zip");
    }

    public static File getFilterDir(String filterName) {
        return new File(filtersDir, filterName);
    }

    public static File getFilterFolder(SkyFilterBean bean) {
        return new File(filtersDir, bean.name);
    }

    /**
     * Creates the filter folder if missing so a caller can write straight to the returned path;
     * the LUT file itself is not created.
     */
    public static File getLutFile(SkyFilterBean bean) {
        File dir = getFilterFolder(bean);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(filtersDir, bean.name + File.separator + bean.lutName);
    }

    public static File getImageFile(SkyFilterBean bean) {
        File dir = getFilterFolder(bean);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(filtersDir, bean.name + File.separator + bean.imageName);
    }

    public static File getVideoFile(SkyFilterBean bean) {
        return new File(filtersDir, bean.name + File.separator + bean.videoName);
    }

    public static File getFilterZipFile(String filterName) {
        File dir = getFilterDir(filterName);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(filtersDir, filterName + ".zip");
    }

    private static void ensureDirectories() {
        if (!skyDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            skyDir.mkdirs();
        }
        if (!filtersDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            filtersDir.mkdirs();
        }
    }

    /**
     * Downloads when there is no local config, or when the remote skyVersion is above the stored
     * one. With no local file and no remote version info it still downloads but stores no version.
     */
    public static void updateConfig() {
        VersionConfig versionConfig = ConfigManager.getRemoteVersionConfig();
        boolean needUpdate = false;
        if (configFile.exists()) {
            if (versionConfig != null &&
                    versionConfig.skyVersion > ConfigManager.getInt("skyVersion", 0)) {
                needUpdate = true;
            }
        } else {
            needUpdate = true;
        }
        if (needUpdate) {
            String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/sky_config.json");
            // The URL doubles as the download tag. The new file only takes effect when
            // configGroups is next loaded, which happens while it is still null.
            DownloadHelper.getInstance().download(url, url, configFile, (tag, done, total, status) -> {
                onConfigDownloaded(versionConfig, tag, done, total, status);
            });
        }
    }

    /**
     * The version is saved only after a successful download, so a failed download is retried on
     * the next updateConfig call.
     */
    private static void onConfigDownloaded(VersionConfig versionConfig, String tag, long done, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            // 保存版本号
            if (versionConfig != null) {
                ConfigManager.putInt("skyVersion", versionConfig.skyVersion);
            }
        }
    }

    /**
     * Statuses other than SUCCESS and FAIL, such as progress updates, are ignored; a FAIL calls
     * onStart.
     */
    private static void dispatchProgress(ProgressCallback callback, int count, int packId, String tag, long done, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            if (callback != null) {
                callback.onProgress(count, packId);
            }
        } else if (status == DownloadStatus.FAIL) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    public static List<SkyGroupBean> getSkyGroups() {
        // 由favoriteGroup以及configGroups合并而成
        return buildGroupList();
    }

    public static List<SkyFilterBean> getSkyFilters() {
        return refreshFilterList();
    }

    /**
     * Rebuilds both lists on every call. Favorites come first when non-empty, so a name present in
     * both returns the favorite copy rather than the config item.
     */
    public static SkyFilterBean findFilterByName(String filterName) {
        if (filterName == null) {
            return null;
        }
        for (SkyFilterBean bean : getSkyFilters()) {
            if (filterName.equals(bean.name)) {
                return bean;
            }
        }
        return null;
    }

    public static SkyGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    /**
     * Returns the same list object each time, cleared and refilled, so a caller holding it sees
     * later rebuilds. loadFavoriteGroup never leaves favoriteGroup null, which the isEmpty call
     * below relies on.
     */
    private static List<SkyGroupBean> buildGroupList() {
        loadFavoriteGroup();
        loadConfigGroupsIfNeeded();

        // Second attempt when the first load left configGroups null; if both fail, only favorites
        // are shown.
        if (configGroups == null) {
            loadConfigGroups();
        }

        if (skyGroups == null) {
            int size = 16;
            // One extra slot for the favorites group, for example 7 config groups give a capacity
            // of 8.
            if (configGroups != null) {
                size = configGroups.size() + 1;
            }
            skyGroups = new ArrayList<>(size);
        } else {
            skyGroups.clear();
        }

        if (!favoriteGroup.isEmpty()) {
            skyGroups.add(favoriteGroup);
        }
        if (configGroups != null) {
            skyGroups.addAll(configGroups);
        }
        return skyGroups;
    }

    // 从sky_config加载配置数据
    private static void loadConfigGroups() {
        try {
            String config = null;
            //优先读取本地的配置文件
            config = FileUtils.readStringFromFile(configFile.getPath());
            // A null read, as for a missing file, falls back to the bundled asset. Parse errors
            // are printed and configGroups keeps its old value.
            if (config == null) {
                config = AssetsUtil.readAssetToString("config/sky_config.json");
            }
            configGroups = JsonUtils.parse(config, new TypeReference<List<SkyGroupBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 刷新海洋天空滤镜列表
    public static List<SkyFilterBean> refreshFilterList() {
        // Also rebuilds the group list first. Each item's category is overwritten with its group's
        // category, so favorite copies carry the favorites label. Like skyGroups, allFilters is
        // one reused list, refilled in place.
        List<SkyGroupBean> skyGroups = getSkyGroups();
        List<SkyFilterBean> list = new ArrayList<>();
        for (SkyGroupBean group : skyGroups) {
            for (SkyFilterBean item : group.skyItems) {
                item.category = group.category;
                list.add(item);
            }
        }
        if (allFilters == null) {
            allFilters = list;
        } else {
            allFilters.clear();
            allFilters.addAll(list);
        }
        return allFilters;
    }

    /**
     * On failure it returns a new empty list without storing it, so configGroups stays null and
     * the next call reads the files again.
     */
    private static List<SkyGroupBean> loadConfigGroupsIfNeeded() {
        if (configGroups != null) {
            return configGroups;
        }
        try {
            String config = null;
            //优先读取本地的配置文件
            config = FileUtils.readStringFromFile(configFile.getPath());
            if (config == null) {
                config = AssetsUtil.readAssetToString("config/sky_config.json");
            }
            configGroups = JsonUtils.parse(config, new TypeReference<List<SkyGroupBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(1);
        }
        return configGroups;
    }

    /**
     * Loads once and caches. A missing, empty or unparseable file gives an empty group, so
     * favoriteGroup is non-null after this call.
     */
    private static SkyGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }

        try {
            if (favoritesFile.exists()) {
                String jsonText = FileUtils.readStringFromFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(jsonText)) {
                    favoriteGroup = JsonUtils.parse(jsonText, new TypeReference<SkyGroupBean>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (favoriteGroup == null) {
            favoriteGroup = new SkyGroupBean();
        }
        // Every category label, for each language, is set to the current localized favourites
        // string, whatever was stored in the file.
        favoriteGroup.category = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.context.getResources().getString(R.string.favourite);

        if (favoriteGroup.skyItems != null) {
            // Items read from disk are all marked favorite so they show as such in the merged
            // filter list.
            for (SkyFilterBean item : favoriteGroup.skyItems) {
                item.favorite = true;
            }
        }

        return favoriteGroup;
    }

    /**
     * Writes the whole group as JSON, replacing the file; failures are only printed.
     */
    private static void saveFavoriteGroup() {
        if (favoriteGroup == null) {
            return;
        }
        try {
            String json = JsonUtils.toJson(favoriteGroup);
            FileUtils.writeStringToFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFavoritesIfChanged() {
        if (!favoriteChanged) {
            return;
        }
        // The flag is cleared before the write is scheduled, so a failed write is not retried
        // until favorites change again.
        favoriteChanged = false;
        // 后台线程保存到文件
        ThreadUtil.runInBackground(SkyConfigUtil::saveFavoriteGroup);
    }

    /**
     * Copies the bundled config when there is no local file, or when the bundled skyVersion is
     * above the stored one. The stored number is shared with updateConfig: after a remote update
     * stores 12, a bundled version 10 no longer overwrites the downloaded file.
     */
    private static void syncSkyResources() {
        VersionConfig versionConfig = ConfigManager.getBundledVersionConfig();
        boolean needCopyConfig = false;
        if (versionConfig != null && versionConfig.skyVersion > ConfigManager.getInt("skyVersion", 0)) {
            needCopyConfig = true;
        }
        if (!configFile.exists() || needCopyConfig) {
            AssetsUtil.copyAssetFileOverwrite("config/sky_config.json", configFile.getPath(), true);
            if (versionConfig != null) {
                ConfigManager.putInt("skyVersion", versionConfig.skyVersion);
            }
        }

        // Covers and bundled filters are copied again on every init, whatever the versions are.
        AssetsUtil.copyAssets("sky/covers", coversDir.getPath());
        copyAssetFilters();
    }

    private static void copyAssetFilters() {
        try {
            AssetManager assets = App.context.getAssets();
            String[] filters = assets.list("sky/filters");
            if (filters == null) {
                return;
            }

            for (int i = 0; i < filters.length; i++) {
                String filterPath = "sky/filters" + File.separator + filters[i];
                String[] files = assets.list(filterPath);
                if (files == null) {
                    continue;
                }

                for (int j = 0; j < files.length; j++) {
                    String tarPath = "filters" + "/" + filters[i] + File.separator + files[j];
                    File destFile = new File(skyDir.getPath(), tarPath);
                    AssetsUtil.copyAssetFile(filterPath + File.separator + files[j], destFile.getPath());
                    // 解密视频
                    if (files[j].endsWith(".mp4") && destFile.exists()) {
                        boolean result = EncryptShaderUtil.instance.decryptFile(destFile.getPath());
                        if (!result) {
                            FileUtils.deleteRecursively(destFile);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

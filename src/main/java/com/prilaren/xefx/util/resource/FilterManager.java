/*
 * Manages the filter catalogue. It installs the bundled filters config and filter assets, and
 * replaces the config from the CDN when the remote version is newer. It then exposes the catalogue
 * as groups, with a favourite group placed first. builtinGroups and favoriteGroup are each parsed
 * once and cached, and buildGroupList and rebuildFilterList refill the same two static lists in
 * place, so lists handed out earlier see the new contents. Favourite edits set favoritesChanged,
 * and saveFavoritesIfChanged then writes them on a background thread. Favourite queries return
 * false, null or 0 until a group-list call or getFavoriteGroup has loaded the favourite group.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    private static final File configFile = new File(ConfigManager.configDir, "filters_config.json");
    private static final File filterDir = new File(ConfigManager.filesDir, "filter");
    private static final File coversDir = new File(filterDir, "covers");
    private static final File lutDir = new File(filterDir, "filters");
    /**
     * Favourites are kept under the legacy config directory, apart from the filter folders below
     * filesDir.
     */
    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "filter_favorites.json");

    /**
     * Reused result of buildGroupList; it holds the favourite group, when it has items, followed
     * by all built-in groups.
     */
    private static List<FilterGroupBean> favoriteGroups;
    private static FilterGroupBean favoriteGroup;

    private static List<FilterGroupBean> builtinGroups;

    private static List<FilterBean> filterList;

    /**
     * Set by addFavorite and removeFavorite and cleared by saveFavoritesIfChanged, so repeated
     * save calls write only once per change.
     */
    private static boolean favoritesChanged;

    /**
     * ensureDirs runs first so the filter folders exist before assets are copied into them.
     */
    public static void initialize() {
        ensureDirs();
        checkConfigUpdate();
    }

    private static void checkConfigUpdate() {
        AssetsUtil.copyAssetsRecursively("filter/", filterDir.getPath(), false);
        // 更新数据和配置
        VersionConfig localConfig = ConfigManager.getBundledVersionConfig();
        // The stored version records which config is on disk; e.g. stored 2 and bundled 3 make
        // needUpdate true, so the bundled file replaces the saved one and 3 is stored.
        int localVersion = ConfigManager.getInt("filterVersion", 0);
        boolean needUpdate = localConfig != null && localConfig.filterVersion > localVersion;
        if (!configFile.exists() || needUpdate) {
            AssetsUtil.copyAssetFileOverwrite("config/filters_config.json",
                    configFile.getPath(), !configFile.exists() || needUpdate);
            // Without a bundled version config a missing file is still copied, but no version is
            // recorded and the stored value stays as it was.
            if (localConfig != null) {
                ConfigManager.putInt("filterVersion", localConfig.filterVersion);
            }
        }
    }

    public static void downloadConfigIfNeeded() {
        VersionConfig remoteConfig = ConfigManager.getRemoteVersionConfig();
        // Downloads when no config file exists yet or when the remote version is above the stored
        // one; with a null remote config only a missing file triggers the download.
        if (!configFile.exists()
                || remoteConfig != null && remoteConfig.filterVersion > ConfigManager.getInt("filterVersion", 0)) {
            String url = CdnManager.getInstance().getVersionedUrl(true,
                    "config_v190/filters_config.json");
            DownloadHelper.getInstance().download(url, url, configFile,
                    (src, transferred, max, status) -> onFiltersConfigDownloaded(
                            remoteConfig, src, transferred, max, status));
        }
    }

    private static void onFiltersConfigDownloaded(VersionConfig remoteConfig, String src,
                                                  long transferred, long max, DownloadStatus status) {
        // The version is stored only after a successful download, so a failed download is
        // attempted again on the next call.
        if (status == DownloadStatus.SUCCESS && remoteConfig != null) {
            ConfigManager.putInt("filterVersion", remoteConfig.filterVersion);
        }
    }

    private static List<FilterGroupBean> loadBuiltinGroups() {
        // Parsed at most once; a config downloaded later is not reread while this cached list
        // exists.
        if (builtinGroups != null) return builtinGroups;

        List<FilterGroupBean> groups = null;
        try {
            String json = FileUtils.readStringFromFile(configFile.getPath());
            // When nothing is read from disk, the bundled asset copy is parsed instead.
            if (json == null) {
                json = AssetsUtil.readAssetToString("config/filters_config.json");
            }
            groups = JsonUtils.fromJson(json,
                    new TypeReference<List<FilterGroupBean>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure leaves an empty list, so callers can iterate without null checks.
        if (groups == null) {
            groups = new ArrayList<>(1);
        }
        builtinGroups = groups;
        return builtinGroups;
    }

    private static FilterGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) return favoriteGroup;

        try {
            if (favoritesFile.exists()) {
                String json = FileUtils.readStringFromFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.fromJson(json,
                            new TypeReference<FilterGroupBean>() {
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing, empty or unparsable favourites file yields an empty group.
        if (favoriteGroup == null) {
            favoriteGroup = new FilterGroupBean();
        }
        // The labels are overwritten on every load with the current localized string, so the saved
        // label values are not used.
        favoriteGroup.category = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.context.getResources().getString(R.string.favourite);
        // Every loaded favourite gets favorite set to true, matching the copies that addFavorite
        // creates.
        if (favoriteGroup.filters != null) {
            for (FilterBean filter : favoriteGroup.filters) {
                filter.favorite = true;
            }
        }
        return favoriteGroup;
    }

    private static void saveFavorites() {
        // Nothing is written before the group has been loaded, so an unloaded state does not
        // overwrite the file.
        if (favoriteGroup == null) return;
        try {
            String json = JsonUtils.toJsonString(favoriteGroup);
            FileUtils.writeStringToFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFavoritesIfChanged() {
        if (!favoritesChanged) return;
        // The flag is cleared before the background write is queued; if the write throws, the
        // exception is only printed and the change is not queued again.
        favoritesChanged = false;
        ThreadUtil.runInBackground(FilterManager::saveFavorites);
    }

    private static void ensureDirs() {
        if (!lutDir.exists()) {
            lutDir.mkdirs();
        }
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
    }

    public static boolean hasLut(FilterBean filter) {
        // Local LUTs live in filter/filters, while getLutUrl maps the same lutImage name to the
        // CDN path filter_v4/filters.
        File lutFile = new File(lutDir, filter.lutImage);
        return lutFile.exists();
    }

    public static File getLutFile(FilterBean filter) {
        return new File(lutDir, filter.lutImage);
    }

    public static String getLutUrl(FilterBean filter) {
        String path = "filter_v4" + "/" + "filters" + "/" + filter.lutImage;
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static boolean hasCover(FilterBean filter) {
        File coverFile = new File(coversDir, filter.coverImage);
        return coverFile.exists();
    }

    public static String getCoverPath(FilterBean filter) {
        return new File(coversDir, filter.coverImage).getPath();
    }

    public static String getCoverUrl(FilterBean filter) {
        String path = "filter_v4" + "/" + "covers" + "/" + filter.coverImage;
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static List<FilterGroupBean> getGroupList() {
        return buildGroupList();
    }

    public static List<FilterBean> getFilterList() {
        return rebuildFilterList();
    }

    public static List<FilterGroupBean> buildGroupList() {
        loadFavoriteGroup();
        loadBuiltinGroups();

        // The list object is created once and afterwards cleared and refilled, so it keeps its
        // identity across rebuilds.
        if (favoriteGroups == null)
            favoriteGroups = new ArrayList<>(builtinGroups.size() + 1);
        else
            favoriteGroups.clear();
        // The favourite group comes first, and only when it has items.
        if (!favoriteGroup.isEmpty()) {
            favoriteGroups.add(favoriteGroup);
        }
        if (!builtinGroups.isEmpty()) {
            favoriteGroups.addAll(builtinGroups);
        }
        return favoriteGroups;
    }

    public static List<FilterBean> rebuildFilterList() {
        // getGroupList rebuilds the group list from the cached groups, not from disk.
        List<FilterGroupBean> groups = getGroupList();
        List<FilterBean> filters = new ArrayList<>();
        for (FilterGroupBean group : groups) {
            for (FilterBean filter : group.filters) {
                // Each filter's category is overwritten with its group's, so favourite copies
                // carry the favourite label while originCategory keeps the group they came from.
                filter.category = group.category;
                filters.add(filter);
            }
        }
        // Like favoriteGroups, the returned list is refilled in place rather than replaced.
        if (FilterManager.filterList == null)
            FilterManager.filterList = filters;
        else {
            FilterManager.filterList.clear();
            FilterManager.filterList.addAll(filters);
        }
        return FilterManager.filterList;
    }

    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        }
        // Favourites are capped at 50 items; addFavorite does not check this itself, so callers
        // have to.
        return favoriteGroup.getItemsCount() >= 50;
    }

    public static boolean isFavorite(FilterBean filter) {
        if (filter == null
                || filter.lutImage == null
                || favoriteGroup == null)
            return false;
        return favoriteGroup.containItem(filter);
    }

    public static FilterBean getFavorite(FilterBean filter) {
        if (filter == null
                || filter.lutImage == null
                || favoriteGroup == null)
            return null;
        return favoriteGroup.getItem(filter);
    }

    public static FilterBean addFavorite(FilterBean filter) {
        // Returns null both when favourites are not loaded and when the filter is already a
        // favourite.
        if (filter == null || favoriteGroup == null) return null;
        if (favoriteGroup.containItem(filter)) return null;

        // A copy is stored so the built-in entry keeps its own category and flags; e.g. a filter
        // from group "Film" becomes a copy with originCategory "Film" and the favourite label as
        // its category.
        FilterBean copy = filter.copyInstance();
        copy.favorite = true;
        copy.originCategory = filter.category;
        copy.category = favoriteGroup.category;

        favoriteGroup.addItem(copy);
        // Both lists are rebuilt at once, so the grown favourite group shows up in later
        // getGroupList and getFilterList results.
        buildGroupList();
        rebuildFilterList();

        favoritesChanged = true;
        return copy;
    }

    public static boolean removeFavorite(FilterBean filter) {
        // A null filter or unloaded favourites return true; otherwise the result says whether
        // removeItem found a match.
        if (filter == null || favoriteGroup == null) return true;
        FilterBean removal = favoriteGroup.removeItem(filter);
        buildGroupList();
        rebuildFilterList();
        // The flag is set even when no item matched, so the next save still writes the file.
        favoritesChanged = true;
        return removal != null;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) return 0;
        return favoriteGroup.getItemsCount();
    }

    public static FilterGroupBean getFavoriteGroup() {
        // This loads the group on first use, unlike getFavoriteCount and isFavorite, which only
        // read the cached group.
        return loadFavoriteGroup();
    }

}

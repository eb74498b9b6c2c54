/*
 * Keeps the water-flow lists and materials in static state. getWaterFlowGroups puts a lazily
 * loaded favourites group (read once from favoritesFile) ahead of the groups parsed once from the
 * bundled config, getWaterFlows flattens them into one reused list, and the add and remove
 * favourite calls edit the favourites group and then rebuild that list. release writes the
 * favourites back as JSON on a background thread. Materials live under materialsDir by bean name:
 * download fetches the zip from the CDN, unpacks it there and deletes the zip, and
 * getDownloadStatus reports SUCCESS as soon as the unpacked folder exists. init must run first to
 * create the folders and copy the bundled covers.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Water-flow groups from the bundled config, the favourites group (kept in a file), and each
 * water flow's materials: a zip on the CDN (waterflow/materials/name.zip) unpacked to a folder of
 * the same name.
 */
public class WaterFlowUtil {

    /**
     * All four paths are built once, when this class is first loaded, so later changes to
     * ConfigManager's folders are not seen here.
     */
    private static final File waterFlowDir = new File(ConfigManager.filesDir, "waterflow");
    private static final File materialsDir = new File(waterFlowDir, "materials");
    private static final File coversDir = new File(waterFlowDir, "covers");
    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "waterflow_favorites.json");

    /**
     * groups and cachedItems are refilled in place on each call and handed out, so callers that
     * keep them see the new contents; configGroups and favoriteGroup are loaded once and kept.
     */
    private static List<WaterFlowGroupBean> groups;
    private static List<WaterFlowGroupBean> configGroups;
    private static WaterFlowGroupBean favoriteGroup;
    private static List<WaterFlowBean> cachedItems;

    public static void init() {
        if (!materialsDir.exists()) materialsDir.mkdirs();
        if (!coversDir.exists()) coversDir.mkdirs();
        AssetsUtil.copyAssetsRecursively("waterflow/covers", coversDir.getPath(), false);
    }

    /** Writes the favourites; the panel calls it when it is released. */
    public static void release() {
        // Taken into a local for the background task; nothing is written if the favourites were
        // never loaded.
        WaterFlowGroupBean fav = favoriteGroup;
        if (fav == null) return;
        ThreadUtil.runInBackground(() -> {
            String json = JsonUtils.toJson(fav);
            if (json != null) FileUtils.writeStringToFile(json, favoritesFile.getPath());
        });
    }

    // ---------------- lists ----------------

    public static List<WaterFlowGroupBean> getWaterFlowGroups() {
        // Called first so favoriteGroup is never null at the isEmpty check below.
        loadFavoriteGroup();
        if (configGroups == null) {
            String json = AssetsUtil.readAssetToString("config/waterflow_config.json");
            configGroups = JsonUtils.parse(json, new TypeReference<List<WaterFlowGroupBean>>() {
            });
            // When parsing yields null, an empty list is kept so the getter still works and the
            // asset is not read again.
            if (configGroups == null) configGroups = new ArrayList<>(1);
        }
        if (groups == null) groups = new ArrayList<>();
        // The shared list is refilled: favourites first when that group is not empty, then the
        // config groups in file order.
        groups.clear();
        if (!favoriteGroup.isEmpty()) groups.add(favoriteGroup);
        groups.addAll(configGroups);
        return groups;
    }

    public static List<WaterFlowGroupBean> getGroups() {
        return getWaterFlowGroups();
    }

    /** All water flows in group order, each carrying its group's category; the list keeps its identity. */
    public static List<WaterFlowBean> getWaterFlows() {
        List<WaterFlowBean> items = new ArrayList<>();
        for (WaterFlowGroupBean group : getWaterFlowGroups()) {
            if (group.items == null) continue;
            for (WaterFlowBean item : group.items) {
                // Each bean's category is overwritten with its group's, so favourite copies carry
                // the favourites name while originCategory keeps their source.
                item.category = group.category;
                items.add(item);
            }
        }
        // The first result becomes cachedItems; later calls refill that same list, so a holder of
        // an earlier return sees the update.
        if (cachedItems == null) {
            cachedItems = items;
        } else {
            cachedItems.clear();
            cachedItems.addAll(items);
        }
        return cachedItems;
    }

    // ---------------- favourites ----------------

    public static WaterFlowGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    private static WaterFlowGroupBean loadFavoriteGroup() {
        // Loaded at most once, so the names and favourite flags below are applied on the first
        // load only.
        if (favoriteGroup != null) return favoriteGroup;
        if (favoritesFile.exists()) {
            String json = FileUtils.readStringFromFile(favoritesFile.getPath());
            if (!TextUtils.isEmpty(json)) {
                favoriteGroup = JsonUtils.parse(json, new TypeReference<WaterFlowGroupBean>() {
                });
            }
        }
        // A missing or empty file, or one that parses to null, gives an empty group.
        if (favoriteGroup == null) favoriteGroup = new WaterFlowGroupBean();
        // Every language name is set to the current locale's string instead of what the file held.
        String name = App.context.getString(R.string.favourite);
        favoriteGroup.category = name;
        favoriteGroup.categoryCN = name;
        favoriteGroup.categoryTC = name;
        favoriteGroup.categoryJP = name;
        if (favoriteGroup.items != null) {
            // Beans read from the file are marked as favourites.
            for (WaterFlowBean item : favoriteGroup.items) item.favorite = true;
        }
        return favoriteGroup;
    }

    public static boolean isFavorite(WaterFlowBean bean) {
        return bean != null && loadFavoriteGroup().containItem(bean);
    }

    /** Favourites are always listed with the other water flows, so a favourite is shown while any is. */
    public static boolean isFavoriteShown(WaterFlowBean bean) {
        return bean != null && favoriteGroup != null;
    }

    public static boolean isFavoriteFull() {
        // Full at 50 items: 50 stored gives true, 49 gives false.
        return getFavoriteCount() >= 50;
    }

    public static int getFavoriteCount() {
        return loadFavoriteGroup().getItemsCount();
    }

    /** Adds a copy that keeps its source group as originCategory; null when it is already a favourite. */
    public static WaterFlowBean addFavorite(WaterFlowBean bean) {
        WaterFlowGroupBean fav = loadFavoriteGroup();
        // containItem decides duplicates, so adding a bean that is already a favourite returns
        // null and changes nothing.
        if (bean == null || fav.containItem(bean)) return null;
        // A copy is stored so that setting its category to the favourites name leaves the bean in
        // its source group unchanged.
        WaterFlowBean copy = bean.copyInstance();
        copy.favorite = true;
        copy.originCategory = bean.category;
        copy.category = fav.category;
        fav.addItem(copy);
        // Rebuilds cachedItems so the new favourite shows up in the flat list.
        getWaterFlows();
        return copy;
    }

    public static WaterFlowBean removeFavorite(WaterFlowBean bean) {
        // Returns whatever removeItem gives back; the flat list is rebuilt either way.
        WaterFlowBean removed = loadFavoriteGroup().removeItem(bean);
        getWaterFlows();
        return removed;
    }

    // ---------------- files ----------------

    public static File getMaterialDir(WaterFlowBean bean) {
        // bean.name must be set, since File throws NullPointerException for a null child name.
        return new File(materialsDir, bean.name);
    }

    public static File getMaterialFile(WaterFlowBean bean, String material) {
        return new File(getMaterialDir(bean), material);
    }

    private static String getZipUrl(WaterFlowBean bean) {
        return CdnManager.getInstance().getVersionedUrl(false, "waterflow/materials/" + bean.name + ".zip");
    }

    public static boolean hasLocalThumbnail(WaterFlowBean bean) {
        return new File(coversDir, bean.cover).exists();
    }

    public static String getLocalThumbnail(WaterFlowBean bean) {
        return new File(coversDir, bean.cover).getPath();
    }

    public static String getRemoteThumbnail(WaterFlowBean bean) {
        return getCoverUrl(bean);
    }

    public static String getCoverUrl(WaterFlowBean bean) {
        return CdnManager.getInstance().getVersionedUrl(false, "waterflow/covers/" + bean.cover);
    }

    /** SUCCESS once the materials folder is unpacked, else the downloader's state for the zip. */
    public static DownloadStatus getDownloadStatus(WaterFlowBean bean) {
        // Only the folder's existence is checked; a failed unzip deletes the folder so it is not
        // taken for a finished download.
        if (getMaterialDir(bean).exists()) return DownloadStatus.SUCCESS;
        return DownloadHelper.getInstance().getStatus(getZipUrl(bean));
    }

    /** Downloads and unpacks the materials; the listener hears FAIL when unpacking fails. */
    public static void download(WaterFlowBean bean, DownloadHelper.ProgressListener listener) {
        // The zip is saved beside the folders it unpacks into, and the download is tagged with the
        // bean name.
        File zip = new File(materialsDir, bean.name + ".zip");
        DownloadHelper.getInstance().download(bean.name, getZipUrl(bean), zip, (tag, done, total, status) -> {
            if (status == DownloadStatus.SUCCESS) {
                // Runs only on SUCCESS; the zip is deleted whether unpacking worked or not, so a
                // failed unzip needs a fresh download.
                boolean unzipped = FileUtils.unzipFile(zip.getPath(), materialsDir.getPath());
                FileUtils.deleteRecursively(zip);
                if (!unzipped) {
                    FileUtils.deleteRecursively(getMaterialDir(bean));
                    // The listener gets FAIL instead of SUCCESS here; every other status and the
                    // progress counts pass through unchanged.
                    status = DownloadStatus.FAIL;
                }
            }
            if (listener != null) listener.update(tag, done, total, status);
        });
    }
}

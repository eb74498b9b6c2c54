/*
 * Keeps the sticker pack list, the user's favourites pack and the on-disk sticker files in step,
 * all through static state. init must run first: it prepares folders, unpacks bundled covers and
 * sticker zips from assets, replaces the pack config with the bundled one when its stored version
 * is older, then parses it into packs. updatePackConfig can later swap in a CDN copy and reparse
 * it. refreshPacks builds displayPacks with favourites in front of the real packs. The favourites
 * add and remove calls only set a flag, which scheduleFavouritesSave turns into a background
 * write. The download methods map pack and item names through resolveAlias to CDN zip URLs and
 * local folders, then unzip each finished zip into its pack folder.
 */
package com.prilaren.xefx.util.resource;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.FileCounter;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.ProgressCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Sticker pack coordinator.
 * Coordinates pack config, sticker download/storage, and favourites.
 *
 * Directory structure:
 *   pack/             — Cleared on init
 *   sticker/stickers/ — Sticker files, unzipped per pack
 *   sticker/covers/   — Pack and item cover images
 */
public class StickerPackManager {
    // ──────────────────── Paths ────────────────────

    public static final File collectedFile = new File(ConfigManager.configDir, "stickers_collected.json");
    /**
     * Local copy of the pack list; updateAssets and updatePackConfig overwrite it, and
     * loadPackConfig reads it, falling back to the bundled asset when the file cannot be read.
     */
    public static final File packConfigFile = new File(ConfigManager.configDir, "pack_config.json");

    /**
     * Unzipped stickers live under stickersDir as pack/item folders and covers under coversDir as
     * pack/name.webp, the same layout as the CDN paths built below.
     */
    public static final File stickerDir = new File(ConfigManager.filesDir, "sticker");
    public static final File coversDir = new File(stickerDir, "covers");
    public static final File stickersDir = new File(stickerDir, "stickers");

    /**
     * ensureDirs empties the contents of this folder on every init.
     */
    public static final File packDir = new File(ConfigManager.filesDir, "pack");

    private static HashMap<String, String> nameAliases; // item name -> name used for storage and download

    // ──────────────────── State ────────────────────

    private static List<PackBean> packs;
    /**
     * The same list instance is reused across refreshPacks calls, so a caller holding it sees each
     * refresh.
     */
    private static List<PackBean> displayPacks;
    /**
     * Loaded once from collectedFile and then kept in memory; favourites edits change this object,
     * and saveFavourites writes it back.
     */
    private static PackBean favouritePack;
    /**
     * Set by addFavourite and removeFavourite, and cleared when scheduleFavouritesSave queues a
     * save.
     */
    private static boolean favouritesChanged;

    // ──────────────────── Initialization ────────────────────

    public static void init() {
        // Order matters: stickersDir must exist before asset zips are unpacked into it, and
        // updateAssets must copy the config before loadPackConfig reads it.
        ensureDirs();
        updateAssets();
        loadPackConfig();
    }

    /**
     * Only rebuilds the display list: getPacks and loadFavourites return their cached values, so
     * nothing is reread from disk.
     */
    public static void reload() {
        refreshPacks();
    }

    // ──────────────────── Pack Refresh ────────────────────

    public static List<PackBean> refreshPacks() {
        // Both calls return cached values once loaded, so neither the config nor the favourites
        // file is read again here.
        packs = getPacks();
        favouritePack = loadFavourites();
        if (displayPacks == null) {
            displayPacks = new ArrayList<>(packs.size() + 1);
        } else {
            displayPacks.clear();
        }
        // Favourites go first, and only when they hold items; e.g. with 3 packs and no favourites
        // the list has 3 entries, and with one favourite item it has 4.
        if (favouritePack.hasItems()) {
            displayPacks.add(favouritePack);
        }
        displayPacks.addAll(packs);
        return displayPacks;
    }

    public static boolean isFavouritePack(PackBean pack) {
        // Identity check: only the exact favourites object counts, not a pack that merely has the
        // same name.
        return pack != null && pack == favouritePack;
    }

    // ──────────────────── Pack & Item Queries ────────────────────

    public static PackBean findPack(String packName) {
        // Returns null before the config is loaded or when no pack matches; if names repeat, the
        // first match wins.
        if (packs == null) {
            return null;
        }
        for (PackBean pack : packs) {
            if (pack.pack_name.equals(packName)) {
                return pack;
            }
        }
        return null;
    }

    public static boolean hasPack(String packName) {
        if (packs == null || packName == null) {
            return false;
        }
        for (PackBean pack : packs) {
            if (packName.equals(pack.pack_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the item's position in favourites by reference, so an equal but distinct item object
     * gives -1.
     */
    public static int indexOfItem(PackBean.ItemsBean item) {
        if (favouritePack == null || favouritePack.items == null || item == null) {
            return -1;
        }
        for (int i = 0; i < favouritePack.items.size(); i++) {
            if (favouritePack.items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isItemPro(String packName, String itemName) {
        // Before packs are loaded every item counts as Pro, while a missing pack or item gives
        // false.
        if (packs == null) {
            return true;
        }
        for (PackBean pack : packs) {
            if (pack.pack_name.equals(packName)) {
                for (PackBean.ItemsBean item : pack.items) {
                    if (item.name != null && item.name.equals(itemName)) {
                        return item.pro;
                    }
                }
            }
        }
        return false;
    }

    public static PackBean loadFavourites() {
        // The file is read only while favouritePack is still null; after that the cached object is
        // returned.
        if (favouritePack != null) {
            return favouritePack;
        }
        try {
            String json = FileUtils.readStringFromFile(collectedFile.getPath());
            // An empty file, a read error or a parse error leaves favouritePack null, and a fresh
            // pack named favourite is created below.
            if (!TextUtils.isEmpty(json)) {
                favouritePack = JsonUtils.fromJson(json, new TypeReference<PackBean>() {});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favouritePack == null) {
            favouritePack = new PackBean();
            favouritePack.pack_name = "favourite";
        }
        // Favourites are never Pro, and every display label is set to the same localised string,
        // replacing whatever was stored in the file.
        favouritePack.pro = false;
        favouritePack.display = App.context.getResources().getString(R.string.favourite);
        favouritePack.displayCN = App.context.getResources().getString(R.string.favourite);
        favouritePack.displayTC = App.context.getResources().getString(R.string.favourite);
        favouritePack.displayJP = App.context.getResources().getString(R.string.favourite);
        return favouritePack;
    }

    public static List<PackBean> getPacks() {
        // Loads only on first use; the Pro flags are then recomputed with the same all-items-Pro
        // rule that loadPackConfig applies.
        if (packs == null) {
            loadPackConfig();
            for (PackBean pack : packs) {
                boolean allPro = true;
                for (PackBean.ItemsBean item : pack.items) {
                    if (!item.pro) {
                        allPro = false;
                        break;
                    }
                }
                pack.pro = allPro;
            }
        }
        return packs;
    }

    // ──────────────────── Favourites ────────────────────

    /** Add a sticker item to favourites. Returns the new number of favourite items. */
    public static int addFavourite(PackBean.ItemsBean item) {
        // If favourites were never loaded, a bare pack is created here. The 50-item cap is not
        // checked in this method; isFavouriteFull reports it.
        if (favouritePack == null) {
            favouritePack = new PackBean();
        }
        favouritePack.addItem(item);
        favouritesChanged = true;
        return favouritePack.getItemsCount();
    }

    /** Remove a specific sticker item from favourites. */
    public static int removeFavourite(PackBean.ItemsBean item) {
        if (favouritePack == null) {
            return 0;
        }
        favouritesChanged = true;
        // The count returned is whatever removeItem returns.
        return favouritePack.removeItem(item);
    }

    /** Check if sticker item is already in favourites. */
    public static boolean containsFavourite(PackBean.ItemsBean queryItem) {
        // Matches with equalsObj rather than by reference, unlike indexOfItem.
        if (queryItem == null || favouritePack == null || !favouritePack.hasItems()) {
            return false;
        }
        for (PackBean.ItemsBean item : favouritePack.items) {
            if (item.equalsObj(queryItem)) {
                return true;
            }
        }
        return false;
    }

    /** Check if favourites are at capacity. */
    public static boolean isFavouriteFull() {
        return favouritePack != null && favouritePack.items != null && favouritePack.items.size() >= 50;
    }

    /** Schedule async save of favourites. */
    public static void scheduleFavouritesSave(boolean immediate) {
        // Nothing is written unless favourites changed since the last save. The flag is cleared
        // before the background write is queued, so an edit made during the write sets it again
        // for the next call.
        if (!favouritesChanged) {
            return;
        }
        favouritesChanged = false;
        ThreadUtil.runInBackground(() -> saveFavourites());
    }

    // ──────────────────── Sticker File Paths ────────────────────

    public static File getItemFolder(PackBean pack, PackBean.ItemsBean item) {
        // The storage name comes from the alias map. The item's own pack_name takes priority over
        // the pack it is listed under, so an item keeps its pack folder even when listed under
        // another pack.
        String key = resolveAlias(item.name);
        String packName = item.pack_name != null ? item.pack_name : pack.pack_name;
        File dir = new File(stickersDir, packName + "/" + key);
        // The folder is created as a side effect, so the exists check in listItemFiles only fails
        // if mkdirs fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static List<File> listItemFiles(PackBean pack, PackBean.ItemsBean item) {
        File folder = getItemFolder(pack, item);
        if (!folder.exists()) {
            return null;
        }
        File[] files = folder.listFiles();
        // Returns null, not an empty list, when there is nothing to show.
        if (files == null || files.length == 0) {
            return null;
        }
        List<File> result = new ArrayList<>(files.length);
        for (File f : files) {
            // Keeps only files whose names contain digits; e.g. frame12.png parses to 12 and is
            // kept, while cover.png gives -1 and is dropped.
            if (parseNumber(f.getName()) >= 0) {
                result.add(f);
            }
        }
        // Sorts numerically, so 2 comes before 10, which a plain name sort would reverse.
        Collections.sort(result, (a, b) -> compareByNumber(a, b));
        return result;
    }

    public static File getItemDir(String pack, String itemKey, boolean create) {
        // Here the alias map is applied to the pack name, and itemKey is used as given.
        String packKey = resolveAlias(pack);
        File dir = new File(stickersDir, packKey + "/" + itemKey);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ──────────────────── Download ────────────────────

    public static String getPackCoverUrl(PackBean pack) {
        String path = "sticker/covers/" + pack.pack_name + "/" + pack.pack_name + ".webp";
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static String getPackCoverPath(PackBean pack) {
        File local = new File(coversDir, pack.pack_name + "/" + pack.pack_name + ".webp");
        // Prefers the cover copied from assets and otherwise returns the CDN URL, so callers get
        // either a file path or a URL.
        return local.exists() ? local.getPath() : getPackCoverUrl(pack);
    }

    public static String getItemCoverUrl(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name != null ? item.pack_name : pack.pack_name;
        String path = "sticker/covers/" + packName + "/" + item.name + ".webp";
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static String getItemCoverPath(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name != null ? item.pack_name : pack.pack_name;
        File local = new File(coversDir, packName + "/" + item.name + ".webp");
        return local.exists() ? local.getPath() : getItemCoverUrl(pack, item);
    }

    /**
     * The zip name uses the alias, whereas the cover URL above uses the raw item name.
     */
    public static String getItemZipUrl(PackBean pack, PackBean.ItemsBean item) {
        String alias = resolveAlias(item.name);
        String packName = item.pack_name != null ? item.pack_name : pack.pack_name;
        String path = "sticker/stickers/" + packName + "/" + alias + ".zip";
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static File getItemZipFile(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name != null ? item.pack_name : pack.pack_name;
        File dir = new File(stickersDir, packName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String alias = resolveAlias(item.name);
        File zip = new File(dir, alias + ".zip");
        // Any earlier zip is removed, so the download writes to a file that does not exist yet.
        if (zip.exists()) {
            zip.delete();
        }
        return zip;
    }

    public static File prepareZipFile(String pack, String itemName) {
        File dir = new File(stickersDir, pack);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String alias = resolveAlias(itemName);
        File zip = new File(dir, alias + ".zip");
        if (zip.exists()) {
            zip.delete();
        }
        return zip;
    }

    public static boolean isItemDownloaded(String resourceName) {
        // resourceName is a pack/item path relative to stickersDir. A folder that exists but holds
        // no files still counts as not downloaded.
        File dir = new File(stickersDir, resourceName);
        return dir.exists() && FileCounter.countFiles(dir.getPath()) > 0;
    }

    /**
     * Download sticker zips ("pack/item") from CDN and unzip them into their pack folders.
     */
    public static void downloadStickers(List<String> resources, int totalTasks, ProgressCallback callback) {
        // size is the number of requested resources; onProgress receives it together with
        // totalTasks.
        int size = resources.size();
        for (String resource : resources) {
            String[] parts = resource.split("/");
            // An entry without a slash is reported through onStart, and the remaining entries are
            // not queued.
            if (parts.length < 2) {
                callback.onStart();
                break;
            }
            String pack = parts[0];
            String item = parts[1];
            String url = getStickerZipUrl(pack, item);
            File localFile = prepareZipFile(pack, item);

            DownloadHelper.getInstance().download(url, url, localFile, (fileUrl, bytesRead, totalBytes, status) -> {
                // Progress updates are ignored; only the final status is handled.
                if (status == DownloadStatus.ING) {
                    return;
                }
                if (status == DownloadStatus.SUCCESS) {
                    // The zip unpacks into the pack folder, so isItemDownloaded sees it only if
                    // the zip's entries sit under an item folder. The zip is deleted whether or
                    // not the unzip succeeded.
                    boolean unzipped = FileUtils.unzipFile(localFile.getPath(), getPackDir(pack).getPath());
                    FileUtils.deleteRecursively(localFile);
                    // A failed unzip and a failed download are both reported through onStart.
                    if (callback != null && unzipped) {
                        callback.onProgress(size, totalTasks);
                    } else if (callback != null) {
                        callback.onStart();
                    }
                } else if (status == DownloadStatus.FAIL && callback != null) {
                    callback.onStart();
                }
            });
        }
    }

    /** Download individual stickers required by a template. Returns false if nothing needs downloading. */
    public static boolean downloadTemplateStickers(TemplateBean template, int totalTasks, ProgressCallback callback) {
        List<String> pending = new LinkedList<>();
        // Effects already on disk are skipped; e.g. with three effects of which one is unpacked,
        // two are queued.
        for (String effectId : template.getEffects()) {
            if (isItemDownloaded(effectId)) {
                continue;
            }
            pending.add(effectId);
        }
        if (pending.size() <= 0) {
            return false;
        }
        downloadStickers(pending, totalTasks, callback);
        return true;
    }

    public static File getPackDir(String pack) {
        File dir = new File(stickersDir, pack);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getStickerZipUrl(String pack, String itemName) {
        String alias = resolveAlias(itemName);
        String path = "sticker/stickers/" + pack + "/" + alias + ".zip";
        return CdnManager.getInstance().getVersionedUrl(false, path);
    }

    public static void updatePackConfig() {
        int localVersion = ConfigManager.getInt("packVersion", 0);
        VersionConfig remote = ConfigManager.getRemoteVersionConfig();
        // Fetches when there is no local config or when the remote stickerVersion is newer than
        // the stored packVersion. With a null remote config, a fetch happens only if the file is
        // missing.
        boolean needUpdate = !packConfigFile.exists() || (remote != null && remote.stickerVersion > localVersion);

        if (needUpdate) {
            String cdnPath = CdnManager.getInstance().getVersionedUrl(true, "config_v190/pack_config.json");
            // The CDN copy is written straight to packConfigFile, and onPackConfigDownloaded then
            // records the version and reparses.
            DownloadHelper.getInstance().download(cdnPath, cdnPath, packConfigFile, (url, bytesRead, totalBytes, status) -> {
                onPackConfigDownloaded(remote, url, bytesRead, totalBytes, status);
            });
        }
    }

    // ──────────────────── Assets ────────────────────

    public static void unzipAssetStickers() {
        AssetManager assets = App.context.getAssets();
        try {
            String[] packNames = assets.list("sticker/stickers");
            if (packNames == null) {
                return;
            }
            for (String pack : packNames) {
                // Assets are laid out as sticker/stickers/pack/item.zip; entries that are not zips
                // are skipped below.
                String[] items = assets.list("sticker/stickers" + File.separator + pack);
                if (items == null) {
                    continue;
                }
                for (String item : items) {
                    if (!item.endsWith(".zip")) {
                        continue;
                    }
                    String assetPath = "sticker/stickers" + File.separator + pack + File.separator + item;
                    // item still carries its .zip suffix, so this path is the zip file itself
                    // inside the aliased pack folder, not an item folder.
                    File localFile = getItemDir(pack, item, false);
                    AssetsUtil.copyAssetFile(assetPath, localFile.getPath());
                    if (localFile.exists()) {
                        // Unpacks beside the zip, in the pack folder, and then removes the copied
                        // zip.
                        FileUtils.unzipFile(localFile.getPath(), localFile.getParent());
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ──────────────────── Helpers ────────────────────

    /** Resolve an item name to the name its files are stored and downloaded under. */
    private static String resolveAlias(String name) {
        // The map is built on first use. Any name not in the map, null included, is returned
        // unchanged.
        if (nameAliases == null) {
            nameAliases = new HashMap<>();
            nameAliases.put("Kaomoji_0001", "kaomoji_0001");
            nameAliases.put("Kaomoji_0003", "kaomoji_0003");
            nameAliases.put("Kaomoji_0006", "kaomoji_0006");
            nameAliases.put("Kaomoji_0010", "kaomoji_0010");
        }
        String alias = nameAliases.get(name);
        return alias != null ? alias : name;
    }

    /** Parse the digits of a name as a number for sorting; -1 if that fails. */
    private static int parseNumber(String name) {
        try {
            // Strips every non-digit before parsing. A name with no digits, or with more digits
            // than an int can hold, throws and gives -1.
            return Integer.parseInt(name.replaceAll("[^\\d]", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    private static int compareByNumber(File a, File b) {
        int aNum = parseNumber(a.getName());
        int bNum = parseNumber(b.getName());
        // The subtraction cannot overflow here, because listItemFiles only sorts names that parsed
        // to 0 or more.
        return aNum - bNum;
    }

    // ──────────────────── Internal ────────────────────

    private static void ensureDirs() {
        if (!stickersDir.exists()) {
            stickersDir.mkdirs();
        }
        // Only the contents are removed; the folder itself stays.
        if (packDir.exists()) {
            FileUtils.deleteDirectoryContents(packDir);
        }
    }

    private static void onPackConfigDownloaded(VersionConfig remote, String url, long bytesRead, long totalBytes, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            // The version is stored only when a remote config was known at request time; the new
            // file is parsed either way.
            if (remote != null) {
                ConfigManager.putInt("packVersion", remote.stickerVersion);
            }
            loadPackConfig();
        }
    }

    private static void loadPackConfig() {
        try {
            String json = FileUtils.readStringFromFile(packConfigFile.getPath());
            // A missing local file falls back to the bundled asset copy.
            if (json == null) {
                json = AssetsUtil.readAssetToString("config/pack_config.json");
            }
            packs = JsonUtils.fromJson(json, new TypeReference<List<PackBean>>() {});
            // Mark pack Pro status
            for (PackBean pack : packs) {
                // Packs with a null item list keep their parsed pro value, while a pack whose item
                // list is empty counts as all Pro.
                if (pack.items == null) {
                    continue;
                }
                boolean allPro = true;
                for (PackBean.ItemsBean item : pack.items) {
                    if (!item.pro) {
                        allPro = false;
                        break;
                    }
                }
                pack.pro = allPro;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading or parsing fails while packs is still null, an empty list is used so callers
        // can iterate. A failure after an earlier load keeps the old list.
        if (packs == null) {
            packs = new ArrayList<>(1);
        }
    }

    private static void updateAssets() {
        // Covers and sticker zips from assets are unpacked on every init, whatever the stored
        // version.
        AssetsUtil.copyAssets("sticker/covers", coversDir.getPath());
        unzipAssetStickers();

        VersionConfig bundled = ConfigManager.getBundledVersionConfig();
        if (bundled == null) {
            return;
        }
        int localVersion = ConfigManager.getInt("packVersion", 0);
        // The bundled config overwrites the local one only when it is newer than the stored
        // version or the file is missing; e.g. with stored 3 and bundled 5 it copies and stores 5,
        // while a stored 6 from a CDN update keeps the newer file.
        boolean needUpdate = localVersion < bundled.stickerVersion || !packConfigFile.exists();

        if (needUpdate) {
            AssetsUtil.copyAssetFileOverwrite("config/pack_config.json", packConfigFile.getPath(), needUpdate);
            ConfigManager.putInt("packVersion", bundled.stickerVersion);
        }
    }

    private static void saveFavourites() {
        try {
            // With no favourites loaded, an empty string is written.
            String json = "";
            if (favouritePack != null) {
                json = JsonUtils.toJson(favouritePack);
            }
            FileUtils.writeStringToFile(json, collectedFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps the recent and favorite text-style records for one user index. Storage is a directory
 * under the app's external files holding one JSON file per record, thumbnails, and two JSON arrays
 * of file names, "recent" and "favorite". switchUserIndex loads both lists, then deletes in the
 * background any file neither list refers to. saveRecord puts a record at the head of the recent
 * list, keeping at most ten, and writes its JSON and thumbnail; addFavorite and removeFavorite
 * edit the favorite list and rewrite its name file. The static isSame methods compare records by
 * their serialized entities.
 */
package com.prilaren.textedit.record;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.prilaren.AppState;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.util.BitmapUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordManager {

    public static volatile RecordManager instance = new RecordManager();

    /**
     * Created lazily and then reused: loadRecords clears both lists in place rather than replacing
     * them.
     */
    public volatile List<RecordItem> recentItems;
    public volatile List<RecordItem> favoriteItems;

    /**
     * -1 until switchUserIndex runs; with -1 the name readers return empty lists and cleanup does
     * nothing.
     */
    private int userIndex = -1;

    private RecordManager() {}

    public static Context getContext() {
        return AppState.context;
    }

    /**
     * For user index 3 this is the external "record" directory plus "record3"; record files,
     * thumbnails and both name files all sit directly in it.
     */
    public static String getRecordDir(int userIndex) {
        return getContext().getExternalFilesDir("record") + File.separator + "record" +userIndex;
    }

    public static String getFilePath(int userIndex, String filename) {
        return getRecordDir(userIndex) + File.separator + filename;
    }

    public static String getRecentListPath(int userIndex) {
        return getRecordDir(userIndex) + File.separator + "recent";
    }

    public static String getFavoriteListPath(int userIndex) {
        return getRecordDir(userIndex) + File.separator + "favorite";
    }

    /**
     * Loops run over the source's item counts, so the target needs at least as many text and shape
     * items or get throws IndexOutOfBoundsException. For each text index the string goes from
     * source to target, then copyValueFromEntity is called on the source item with the target
     * item.
     */
    public static void copyAnimItemValues(HTTextAnimItem source, HTTextAnimItem target) {
        if (source.id != target.id) {
            return;
        }
        for (int i = 0; i < source.textItems.size(); i++) {
            target.textItems.get(i).text = source.textItems.get(i).text;
            source.textItems.get(i).copyValueFromEntity(target.textItems.get(i));
        }
        for (int i = 0; i < source.shapeItems.size(); i++) {
            source.shapeItems.get(i).copyValueFromEntity(target.shapeItems.get(i));
        }
    }

    /**
     * Two records match when their serialized entities are identical strings; every property
     * counts.
     */
    public static boolean isSameRecord(RecordItem o1, RecordItem o2) {
        return JSON.toJSONString(o1.textAnimItem.makeRecordItemEntity()).equals(JSON.toJSONString(o2.textAnimItem.makeRecordItemEntity()));
    }

    /**
     * SimplePropertyPreFilter keeps only the named properties at every depth, so "textItems" must
     * stay in the set for the nested fontId values to be written. Two records whose text items
     * differ only in colour therefore compare equal here.
     */
    public static boolean isSameFontRecord(RecordItem o1, RecordItem o2) {
        SimplePropertyPreFilter config = new SimplePropertyPreFilter();
        config.getIncludes().add("textItems");
        config.getIncludes().add("fontId");
        return JSON.toJSONString(o1.textAnimItem.makeRecordItemEntity(), config).equals(JSON.toJSONString(o2.textAnimItem.makeRecordItemEntity(), config));
    }

    /**
     * visible is included, so a shape shown in one record and hidden in the other counts as a
     * different colour record.
     */
    public static boolean isSameColorRecord(RecordItem o1, RecordItem o2) {
        SimplePropertyPreFilter config = new SimplePropertyPreFilter();
        config.getIncludes().add("textItems");
        config.getIncludes().add("textColor");
        config.getIncludes().add("shapeItems");
        config.getIncludes().add("shapeColor");
        config.getIncludes().add("visible");
        return JSON.toJSONString(o1.textAnimItem.makeRecordItemEntity(), config).equals(JSON.toJSONString(o2.textAnimItem.makeRecordItemEntity(), config));
    }

    /**
     * Compares only the five shadow properties of each text item.
     */
    public static boolean isSameShadowRecord(RecordItem o1, RecordItem o2) {
        SimplePropertyPreFilter config = new SimplePropertyPreFilter();
        config.getIncludes().add("textItems");
        config.getIncludes().add("shadowOpacity");
        config.getIncludes().add("shadowBlur");
        config.getIncludes().add("shadowAngle");
        config.getIncludes().add("shadowOffset");
        config.getIncludes().add("shadowColor");
        return JSON.toJSONString(o1.textAnimItem.makeRecordItemEntity(), config).equals(JSON.toJSONString(o2.textAnimItem.makeRecordItemEntity(), config));
    }

    /**
     * Compares only outline width and colour of each text item.
     */
    public static boolean isSameOutlineRecord(RecordItem o1, RecordItem o2) {
        SimplePropertyPreFilter config = new SimplePropertyPreFilter();
        config.getIncludes().add("textItems");
        config.getIncludes().add("outlineWidth");
        config.getIncludes().add("outlineColor");
        return JSON.toJSONString(o1.textAnimItem.makeRecordItemEntity(), config).equals(JSON.toJSONString(o2.textAnimItem.makeRecordItemEntity(), config));
    }

    /**
     * The two name files are never unreferenced; any other file is unreferenced only when no
     * record in either list uses it as its record file or thumbnail.
     */
    private boolean isUnreferenced(String filename) {
        if (filename.equals("recent") || filename.equals("favorite")) {
            return false;
        }
        // Without both lists loaded nothing counts as unreferenced, so cleanup deletes nothing.
        if (recentItems == null || favoriteItems == null) {
            return false;
        }
        for (RecordItem item : recentItems) {
            if (filename.equals(item.filename) || filename.equals(item.thumbnail)) {
                return false;
            }
        }
        for (RecordItem item : favoriteItems) {
            if (filename.equals(item.filename) || filename.equals(item.thumbnail)) {
                return false;
            }
        }
        return true;
    }

    /**
     * synchronized, so deletion never overlaps the synchronized save and favorite methods on this
     * instance.
     */
    private synchronized void cleanUnreferencedFiles() {
        if (userIndex == -1) {
            return;
        }
        String recordDir = getRecordDir(userIndex);
        File file = new File(recordDir);
        String[] list = file.list();
        // the directory does not exist before the first record is saved
        if (list == null) {
            return;
        }
        for (String filename : list) {
            if (isUnreferenced(filename)) {
                // deleteRecursively also removes subdirectories found in the record directory.
                FileUtils.deleteRecursively(new File(recordDir + File.separator + filename));
            }
        }
    }

    /**
     * If the content is null or empty, parseObject returns null, which loadRecords skips.
     */
    private RecordItem loadItem(int userIndex, String filename) {
        String content = FileUtils.readStringFromFile(getFilePath(userIndex, filename));
        return JSON.parseObject(content, RecordItem.class);
    }

    /**
     * Keeps file order; a missing file or a JSON null gives an empty list.
     */
    private List<String> readRecentNames(int userIndex) {
        List<String> names = new ArrayList<>();
        if (userIndex == -1) {
            return names;
        }
        String recentListPath = getRecentListPath(userIndex);
        if (FileUtils.fileExists(recentListPath)) {
            String json = FileUtils.readStringFromFile(recentListPath);
            List<String> recents = JSON.parseArray(json, String.class);
            if (recents != null) {
                names.addAll(recents);
            }
        }
        return names;
    }

    /**
     * Favorite counterpart of readRecentNames, with the same empty-list cases.
     */
    private List<String> readFavoriteNames(int userIndex) {
        List<String> names = new ArrayList<>();
        if (userIndex == -1) {
            return names;
        }
        String favoriteListPath = getFavoriteListPath(userIndex);
        if (FileUtils.fileExists(favoriteListPath)) {
            String json = FileUtils.readStringFromFile(favoriteListPath);
            List<String> favorites = JSON.parseArray(json, String.class);
            if (favorites != null) {
                names.addAll(favorites);
            }
        }
        return names;
    }

    /**
     * Loading must come before cleanup: cleanup judges files by the lists, so lists still holding
     * another user's records would mark this user's files as unreferenced. The load runs on the
     * caller's thread; only cleanup is moved to the background.
     */
    public void switchUserIndex(int userIndex) {
        this.userIndex = userIndex;
        loadRecords(userIndex);

        ThreadUtil.runInBackground(this::cleanUnreferencedFiles);
    }

    /**
     * With recent [a, b] and favorite [b, c], b is loaded once and the same object lands in both
     * lists, so a and b go to recentItems and b and c to favoriteItems.
     */
    public void loadRecords(int userIndex) {
        List<String> recentNames = readRecentNames(userIndex);
        List<String> favoriteNames = readFavoriteNames(userIndex);

        // Records found in both name lists are kept here so the favorite pass reuses the loaded
        // object instead of reading a second copy.
        List<String> recentFavoriteNames = new ArrayList<>();
        List<RecordItem> recentFavorites = new ArrayList<>();

        if (recentItems == null) {
            recentItems = new ArrayList<>();
        }
        recentItems.clear();
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        }
        favoriteItems.clear();
        for (String name : recentNames) {
            RecordItem item = loadItem(userIndex, name);
            if (item == null) {
                continue;
            }
            recentItems.add(item);
            if (favoriteNames.contains(name)) {
                recentFavoriteNames.add(name);
                recentFavorites.add(item);
            }
        }
        for (String name : favoriteNames) {
            RecordItem item = null;
            int index = recentFavoriteNames.indexOf(name);
            if (index != -1) {
                item = recentFavorites.get(index);
            } else {
                item = loadItem(userIndex, name);
            }
            if (item == null) {
                continue;
            }
            // Only favorite-list records get favorite set; recent-only records keep the false
            // default.
            item.favorite = true;
            favoriteItems.add(item);
        }
    }

    /**
     * Writes the file names as a JSON array in list order to the recent file of the current
     * userIndex.
     */
    public synchronized void saveRecent() {
        if (recentItems == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (RecordItem item : recentItems) {
            names.add(item.filename);
        }
        FileUtils.writeStringToFile(JSON.toJSONString(names), getRecentListPath(userIndex));
    }

    public synchronized void saveFavorite() {
        if (favoriteItems == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (RecordItem item : favoriteItems) {
            names.add(item.filename);
        }
        FileUtils.writeStringToFile(JSON.toJSONString(names), getFavoriteListPath(userIndex));
    }

    /**
     * The flag is set even when the item is already present. contains compares by identity because
     * RecordItem has no equals of its own, and new favorites go to the front.
     */
    public synchronized void addFavorite(RecordItem item) {
        if (item == null) {
            return;
        }
        item.favorite = true;
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        }
        if (!favoriteItems.contains(item)) {
            favoriteItems.add(0, item);
        }
        saveFavorite();
    }

    /**
     * The flag is cleared and the name file rewritten even when the item was not in the list.
     */
    public synchronized void removeFavorite(RecordItem item) {
        if (item == null) {
            return;
        }
        item.favorite = false;
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        }
        favoriteItems.remove(item);
        saveFavorite();
    }

    /**
     * filename is the record's file name. recentItems must already be loaded, because it is read
     * without a null check.
     */
    public synchronized void saveRecord(RecordItem item, String filename, Bitmap bitmap) {
        // A null item or a null or empty file name leaves everything unchanged.
        if (item == null || filename == null || filename.isEmpty()) {
            return;
        }

        // 检测重复
        int index = -1;
        // The first recent record with the same serialized entity counts as the duplicate.
        for (int i = 0; i < recentItems.size(); i++) {
            if (RecordManager.isSameRecord(item, recentItems.get(i))) {
                index = i;
                break;
            }
        }
        // For a duplicate, the existing object moves to the front; the new item, its file name and
        // the bitmap are not written or recycled.
        if (index != -1) {
            // 去重 并 置顶
            RecordItem existing = recentItems.remove(index);
            recentItems.add(0, existing);
        } else {
            // Trimmed to nine before the insert, so the list holds at most ten: with ten records
            // the last is dropped and the new one makes ten again. A dropped record's files stay
            // on disk until cleanup runs on the next switchUserIndex.
            while (recentItems.size() >= 10) { // max is 10
                recentItems.remove(recentItems.get(recentItems.size() - 1));
            }
            // 保存record
            FileUtils.writeStringToFile(JSON.toJSONString(item), getFilePath(item.textAnimItem.id, filename));
            // 置顶最近
            recentItems.add(0, item);
            // Neither name file is written here; saveRecent and saveFavorite do that.
            if (item.favorite) {
                favoriteItems.add(0, item);
            }
            // The thumbnail goes to the directory for item.textAnimItem.id, the same one as the
            // record file, which is not necessarily the current userIndex.
            if (BitmapUtil.isBitmapAlive(bitmap)) {
                BitmapUtil.saveBitmap(bitmap, RecordManager.getFilePath(item.textAnimItem.id, item.thumbnail));
                // The bitmap is recycled after saving, so the caller must not draw it afterwards.
                bitmap.recycle();
            }
        }
    }

}

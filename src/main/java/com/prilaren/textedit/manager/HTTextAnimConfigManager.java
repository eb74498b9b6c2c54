/*
 * Builds the text animation catalog from three bundled JSON assets and a favorites file in app
 * storage, inside a lazily created singleton. loadConfig reads categories and their groups and
 * tags group items with category and group titles. It then reads animation items into allItems,
 * visibleItems and freshItems, attaches home display entries by id, drops items with no display
 * entry or with isNew 9999, and prunes each group's id list against what is left. Saved favorite
 * ids then mark matching items and fill favoriteItems. addFavorite and removeFavorite change that
 * list and rewrite the file through saveFavorites.
 */
package com.prilaren.textedit.manager;

import com.prilaren.AppState;
import com.prilaren.textedit.manager.bean.HTBaseItem;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.manager.bean.HTTextAnimShowItem;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTextAnimConfigManager {
    public static final int[] aspectRatio = {16, 9};

    private static volatile HTTextAnimConfigManager instance = null;

    public static HTTextAnimConfigManager getInstance() {
        if (instance == null) {
            synchronized (HTTextAnimConfigManager.class) {
                if (instance == null)
                    instance = new HTTextAnimConfigManager();
            }
        }
        return instance;
    }

    private HTTextAnimConfigManager() {}


    private boolean loaded;
    private List<HTTextAnimItem> allItems;
    private List<HTTextAnimItem> visibleItems;
    private List<HTTextAnimItem> freshItems;
    private List<HTTextAnimItem> favoriteItems;
    private List<HTTextAnimCategory> categories;
    public boolean pendingSync = false;


    /**
     * Favorites live under the app's internal files directory, so they persist across launches and
     * are kept apart from the read-only assets.
     */
    private String getFavoriteFilePath() {
        return AppState.context.getFilesDir() + "/config/hype_text_anim_favorite.json";
    }

    public synchronized void loadConfig(LoadCallback cb) {
        // The cache check uses freshItems. A load that left it empty, for example after an
        // exception, runs again on the next call.
        if (loaded && freshItems != null && freshItems.size() > 0) {
            if (cb != null)
                cb.onLoaded(true);
            return;
        }

        // All five lists are replaced before reading, so they are non-null once loadConfig
        // returns, whatever fails.
        allItems = new ArrayList<>(100);
        visibleItems = new ArrayList<>(100);
        favoriteItems = new ArrayList<>(100);
        freshItems = new ArrayList<>(100);
        categories = new ArrayList<>(5);
        String json;
        InputStream is;
        try {
            is = AssetCopier.instance.openAsset("textedit" + "/config/hype_text_anim_category.json");
            json = FileUtils.readStream(is);
            is.close();

            com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                HTTextAnimCategory category = array.getJSONObject(i).toJavaObject(HTTextAnimCategory.class);
                categories.add(category);

                // Copies the category's type onto each of its groups before the groups are walked
                // below.
                for (int j = 0; j < category.items.size(); j++) {
                    category.items.get(j).categoryType = category.type;
                }
            }

            for (int i = 0; i < categories.size(); i++) {
                HTTextAnimCategory category = categories.get(i);

                List<HTTextAnimGroup> groups = category.items;
                for (int j = 0; j < groups.size(); j++) {
                    HTTextAnimGroup group = groups.get(j);

                    // This tagging runs before the Favorite group is inserted below, so that group
                    // is not walked here.
                    for (HTBaseItem groupItem : group.getItemList()) {
                        groupItem.categoryName = category.title;
                        groupItem.groupName = group.title;
                    }
                }

                if (category.id == 10000) { // 在该分类的首位插入 Favorite 分组
                    HTTextAnimGroup favoriteGroup = new HTTextAnimGroup();
                    favoriteGroup.title = "Favorite";
                    favoriteGroup.id = 0;
                    favoriteGroup.categoryType = category.type;
                    category.items.add(0, favoriteGroup);
                }
            }

            is = AssetCopier.instance.openAsset("textedit" + "/config/hype_text_anim_config.json");
            json = FileUtils.readStream(is);
            is.close();

            array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                HTTextAnimItem item = array.getJSONObject(i).toJavaObject(HTTextAnimItem.class);
                // Items with an id of 99999 or more never enter any of the three lists.
                if (item.id >= 99999) {
                    continue;
                }

                allItems.add(item);
                visibleItems.add(item);
                // allItems and visibleItems share one parsed object. freshItems gets a second
                // object parsed from the same JSON element.
                freshItems.add(array.getJSONObject(i).toJavaObject(HTTextAnimItem.class));
            }

            is = AssetCopier.instance.openAsset("textedit" + "/config/hype_text_anim_home_config.json");
            json = FileUtils.readStream(is);
            is.close();

            array = com.alibaba.fastjson.JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                HTTextAnimShowItem showItem = array.getJSONObject(i).toJavaObject(HTTextAnimShowItem.class);
                // Linear search by id that stops at the first match. The three lists were appended
                // together, so index j points at the same item in each. A show entry whose id
                // matches no item is ignored.
                for (int j = 0; j < allItems.size(); j++) {
                    if (allItems.get(j).id == showItem.id) {
                        allItems.get(j).showItem = showItem;
                        visibleItems.get(j).showItem = showItem;
                        // freshItems gets its own parsed show entry. Flags such as isFavorite set
                        // later on the shared entry of allItems and visibleItems do not reach
                        // freshItems.
                        freshItems.get(j).showItem = array.getJSONObject(i).toJavaObject(HTTextAnimShowItem.class);
                        break;
                    }
                }
            }

            // 过滤无效动效
            for (int i = allItems.size() - 1; i >= 0; i--) {
                // Walks from the end so removing index i does not shift the elements still to be
                // checked. For example, with item ids 5 and 7 where 7 has no show entry, i = 1 is
                // removed from each list and i = 0 is kept.
                if (allItems.get(i).showItem == null || allItems.get(i).showItem.isNew == 9999) {
                    allItems.remove(i);
                }
                if (visibleItems.get(i).showItem == null || visibleItems.get(i).showItem.isNew == 9999) {
                    visibleItems.remove(i);
                }
                if (freshItems.get(i).showItem == null || freshItems.get(i).showItem.isNew == 9999) {
                    freshItems.remove(i);
                }
            }


            for (int i = 0; i < categories.size(); i++) {
                List<HTTextAnimGroup> groups = categories.get(i).items;

                for (int j = 0; j < groups.size(); j++) {
                    List<Integer> items = groups.get(j).items;
                    for (int k = items.size() - 1; k >= 0; k--) {
                        // freshItems is already filtered and non-null here, so getItemById does
                        // not re-enter loadConfig. It returns null for ids that were skipped or
                        // dropped, and those ids leave the group. The backward walk keeps removals
                        // from skipping ids.
                        HTTextAnimItem item = getItemById(items.get(k));
                        if (item == null || item.showItem == null || item.showItem.isNew == 9999) {
                            items.remove(k);
                        }
                    }
                }
            }

            List<Integer> favorite = new ArrayList<>();
            String fp = getFavoriteFilePath();
            // With no favorites file, favoriteItems stays empty.
            if (FileUtils.fileExists(fp)) {
                json = FileUtils.readStringFromFile(fp);
                List<Integer> savedIds = com.alibaba.fastjson.JSON.parseArray(json, Integer.class);

                if (savedIds != null) {
                    favorite.addAll(savedIds);
                }

                // favoriteItems follows the saved order. Saved ids that match nothing in allItems
                // are skipped, and a saved id that appears twice adds the item twice. The
                // isFavorite flag lands on the show entry that visibleItems shares.
                for (int i = 0; i < favorite.size(); i++) {
                    for (HTTextAnimItem item : allItems) {
                        if (item.id == favorite.get(i)) {
                            item.showItem.isFavorite = true;
                            favoriteItems.add(item);
                            break;
                        }
                    }
                }
            }

            Logger.log("HTTextAnimConfigManager", "loadConfig: " + allItems.size());
        }
        catch (Exception e) {
            Logger.log("HTTextAnimConfigManager", "loadConfig: " + e);
        }
        // Success means at least one item survived filtering. An exception partway leaves whatever
        // the lists held at that point.
        if (cb != null)
            cb.onLoaded(allItems.size() > 0);

        // loaded is set even after a failure, but the cache check also needs a non-empty
        // freshItems, so a failed load is retried.
        loaded = true;
    }


    public List<HTTextAnimItem> getAllItems() {
        if (allItems == null) {
            loadConfig(null);
        }

        return allItems;
    }

    public List<HTTextAnimItem> getVisibleItems() {
        if (visibleItems == null) {
            loadConfig(null);
        }

        return visibleItems;
    }

    public List<HTTextAnimCategory> getCategories() {
        if (categories == null) {
            loadConfig(null);
        }

        return categories;
    }

    public List<HTTextAnimItem> getFavoriteItems() {
        // Does not start a load. Until loadConfig or addFavorite runs it returns a new empty list
        // that is not stored, so adding to it changes nothing.
        return favoriteItems == null ? new ArrayList<>() : favoriteItems;
    }


    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    public synchronized void addFavorite(HTTextAnimItem item) {
        // A null item is ignored. Otherwise item.showItem must be non-null; items taken from the
        // loaded lists always have one after filtering.
        if (item == null)
            return;

        item.showItem.isFavorite = true;
        if (favoriteItems == null)
            favoriteItems = new ArrayList<>();

        // The newest favorite goes to the front, and an item already present is not added twice.
        // The file is still rewritten either way.
        if (!favoriteItems.contains(item)) {
            favoriteItems.add(0, item);
        }
        saveFavorites();
    }

    public synchronized void removeFavorite(HTTextAnimItem item) {
        if (item == null)
            return;

        item.showItem.isFavorite = false;
        if (favoriteItems == null)
            favoriteItems = new ArrayList<>();
        // Removing an item that is not present changes nothing, but the file is still rewritten.
        favoriteItems.remove(item);
        saveFavorites();
    }

    public HTTextAnimItem getItemById(int id) {
        // Loads on first use, then searches freshItems linearly and returns
        // makeAnotherEntity(true) of the first match, or null when no id matches, including ids
        // dropped during filtering.
        if (freshItems == null) {
            loadConfig(null);
        }

        for (int i = 0; i < freshItems.size(); i++) {
            if (freshItems.get(i).id == id)
                return freshItems.get(i).makeAnotherEntity(true);
        }
        return null;
    }

    public synchronized void saveFavorites() {
        // Returns without writing when favorites were never created, which leaves any existing
        // file as it is.
        if (favoriteItems == null)
            return;

        List<Integer> items = new ArrayList<>();

        for (HTTextAnimItem item : favoriteItems) {
            items.add(item.id);
        }

        // Writes ids in list order, so favorites with ids 12 and 3 become [12,3]. loadConfig reads
        // them back in that order, which keeps newest first.
        String json = com.alibaba.fastjson.JSON.toJSONString(items);

        String fp = getFavoriteFilePath();
        FileUtils.writeStringToFile(json, fp);
    }
}

/*
 * Checks that adding and removing a filter favourite both survive a simulated restart. After each
 * change, the favourites are saved, the test waits until filter_favorites.json shows the change,
 * then clears FilterManager's cached favourite group by reflection and loads it again from the
 * file.
 */
package com.prilaren.xefx.util.resource;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.FilterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** The favourites are read from their file once a run; forgetting them stands for a restart. */
    private static void restart() throws Exception {
        Field group = FilterManager.class.getDeclaredField("favoriteGroup");
        group.setAccessible(true);
        group.set(null, null);
        // Reloads at once, so the getFavorite and isFavorite checks that follow read what the file
        // holds.
        FilterManager.getFavoriteGroup();
    }

    /** Saves, waits for the file to hold the change, then restarts. */
    private static void saveAndRestart(FilterBean filter, boolean favourite) throws Exception {
        File file = new File(ConfigManager.legacyConfigDir, "filter_favorites.json");
        FilterManager.saveFavoritesIfChanged();
        // The save may finish later than the call. The wait ends when the file names the filter's
        // LUT exactly when it should be a favourite.
        assertTrue(TestApp.await(() -> {
            String json = FileUtils.readStringFromFile(file.getPath());
            return json != null && json.contains(filter.lutImage) == favourite;
        }));
        restart();
    }

    @Test
    public void anAddedAndARemovedFavouriteOutlastARestart() throws Exception {
        FilterBean filter = FilterManager.getFilterList().get(0);
        FilterManager.getFavoriteGroup();
        // Clears any favourite left from before, so the add starts from a known state. The result
        // is ignored because the filter may not have been a favourite.
        FilterManager.removeFavorite(filter);

        assertNotNull(FilterManager.addFavorite(filter));
        saveAndRestart(filter, true);
        assertTrue(FilterManager.getFavorite(filter).favorite);

        assertTrue(FilterManager.removeFavorite(filter));
        saveAndRestart(filter, false);
        assertFalse(FilterManager.isFavorite(filter));
    }
}

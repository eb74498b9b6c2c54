/*
 * Exercises the text editor's shared managers as loaded from the shipped configs. It covers
 * HTTextAnimConfigManager's categories, groups, copies and favourites, the color and text presets,
 * FontManager's states and RecordManager's history. It also covers the selector activity's limits
 * on what may be picked. The history test selects user index 1 before saving and reloads that user
 * to read back what was kept. The selector test launches the real activity through the pick helper
 * and reads the outcome from toasts and started intents.
 */
package com.prilaren.textedit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.AppState;
import com.prilaren.textedit.databinding.*;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.manager.HTColorPresetManager;
import com.prilaren.textedit.manager.HTPresetManager;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.record.RecordItem;
import com.prilaren.textedit.record.RecordManager;
import com.prilaren.textedit.select.HTTextAnimCategoryAdapter;
import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.activity.ProActivity;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.prilaren.textedit.MainLooper.idle;
import static com.prilaren.textedit.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the text editor's managers rest on: config parsing, history records, pick limits. */
@RunWith(RobolectricTestRunner.class)
public class TextEditRulesTest {

    @Test
    public void startUpParsesTheShippedConfigs() {
        HTTextAnimConfigManager anims = HTTextAnimConfigManager.getInstance();
        List<HTTextAnimCategory> categories = anims.getCategories();
        // only the animation category (id 10000) gets the Favorite group, first
        assertEquals(0, categories.get(0).items.get(0).id);
        assertEquals("Favorite", categories.get(0).items.get(0).title);
        // The animation category holds Favorite plus two groups, 3 items in all, while the next
        // category holds one.
        assertEquals(3, categories.get(0).items.size());
        assertEquals(1, categories.get(1).items.size());
        // groups list their animations, each joined with its home entry
        assertEquals(5, categories.get(0).items.get(1).getAnimItemList().size());
        // Item 22 carries pro flag 1, and an unknown id returns null instead of throwing.
        assertEquals(1, anims.getItemById(22).showItem.pro);
        assertNull(anims.getItemById(12345));
        // an item handed out is a copy: editing it leaves the config untouched
        anims.getItemById(22).textItems.get(0).text = "edited";
        // The second lookup still reads NEON, so the edit made to the first copy never reached the
        // stored item.
        assertEquals("NEON", anims.getItemById(22).textItems.get(0).text);

        // preset2 holds three color presets, and the first type-1 text preset has group type 1.
        assertEquals(3, HTColorPresetManager.getInstance().getItemByName("preset2").presets.size());
        assertEquals(1, HTPresetManager.getInstance().getType1Presets().get(0).groupType);
        // the default font is built in; the others wait for a download
        assertEquals(1, FontManager.instance.getFontStateById(0));
        assertEquals(0, FontManager.instance.getFontStateById(1));
    }

    @Test
    public void categoryStripHasATabForEachCategoryItIsGiven() {
        List<HTTextAnimCategory> categories = HTTextAnimConfigManager.getInstance().getCategories();
        HTTextAnimCategoryAdapter tabs = new HTTextAnimCategoryAdapter();
        tabs.setCategories(categories);
        // The adapter shows one tab per category, with none added or dropped.
        assertEquals(categories.size(), tabs.getItemCount());
    }

    @Test
    public void rootOnlyBindingGivesBackTheViewItWasBoundTo() {
        RelativeLayout root = new RelativeLayout(AppState.context);
        // Each root-only binding returns exactly the view it was bound to. Each is given a view of
        // its layout's root class, so the last three get a LinearLayout and the rest a
        // RelativeLayout.
        assertSame(root, HtItemTextAdvanceFontBinding.bind(root).getRoot());
        LinearLayout line = new LinearLayout(AppState.context);
        for (ViewBinding b : new ViewBinding[]{HtItemAnimListBinding.bind(root), HtItemColorTextureBinding.bind(root),
                HtLayoutTextContentItemBinding.bind(root), HtLayoutTextFontBinding.bind(root), HtLayoutTextInputBinding.bind(root),
                HtLayoutTextOutlineBinding.bind(root), HtLayoutTextShadowBinding.bind(root), HtLayoutTextSpacingBinding.bind(root),
                HtPanelHsvBinding.bind(root), HtUserGuidePreview1Binding.bind(root)}) {
            assertSame(root, b.getRoot());
        }
        for (ViewBinding b : new ViewBinding[]{HtToastCustomBinding.bind(line), HtUserGuideEdit1Binding.bind(line),
                HtUserGuideEdit2Binding.bind(line)}) {
            assertSame(line, b.getRoot());
        }
    }

    @Test
    public void favouriteAnimationsAreSavedAsIds() {
        HTTextAnimConfigManager anims = HTTextAnimConfigManager.getInstance();
        // Marks the visible item at index 1 as a favourite, which sets its flag and writes the
        // favourite file.
        HTTextAnimItem item = anims.getVisibleItems().get(1);
        anims.addFavorite(item);
        assertTrue(item.showItem.isFavorite);
        String file = AppState.context.getFilesDir() + "/config/hype_text_anim_favorite.json";
        // The file holds a JSON array of favourite ids, here a single one; removing the only
        // favourite writes an empty array.
        assertEquals("[" + item.id + "]", FileUtils.readStringFromFile(file));
        anims.removeFavorite(item);
        assertEquals("[]", FileUtils.readStringFromFile(file));
    }

    /**
     * Builds a history record with the given filename, styled from item 1's record entity with the
     * first text's color replaced. Two records with the same color count as the same style below.
     */
    private static RecordItem record(String name, String color) {
        RecordItem item = new RecordItem();
        item.filename = name;
        item.textAnimItem = HTTextAnimConfigManager.getInstance().getItemById(1).makeRecordItemEntity();
        item.textAnimItem.textItems.get(0).setTextColorString(color);
        return item;
    }

    @Test
    public void historyKeepsTenDistinctStylesNewestFirstAndReadsThemBack() {
        RecordManager records = RecordManager.instance;
        // All records below load and save under user index 1.
        records.switchUserIndex(1);
        for (int i = 0; i < 12; i++) {
            // Colors run from #000000 to #00000B, one per record, so the twelve styles all differ.
            records.saveRecord(record("r" + i, String.format("#%06X", i)), "r" + i, null);
        }
        // Only ten are kept, newest first, so r0 and r1 drop off and r11 leads.
        assertEquals(10, records.recentItems.size());
        assertEquals("r11", records.recentItems.get(0).filename);
        // the same style again moves the earlier record to the front; nothing new is written
        records.saveRecord(record("again", "#000005"), "again", null);
        // #000005 matches r5, which moves to the front, giving r5, r11, r10, r9, r8, r7, r6, r4,
        // r3, r2.
        assertEquals("r5", records.recentItems.get(0).filename);
        // No file exists under getFilePath(1, "again"), because the repeated style wrote nothing
        // new.
        assertFalse(FileUtils.fileExists(RecordManager.getFilePath(1, "again")));
        // saveRecent stores the reordered list, and index 3, which is r9, is made a favourite
        // before the reload.
        records.saveRecent();
        records.addFavorite(records.recentItems.get(3));

        // loadRecords(1) reads user 1's recent and favourite lists back.
        records.loadRecords(1);
        assertEquals(10, records.recentItems.size());
        // The order survives the reload with r5 first, and exactly one favourite is present.
        assertEquals("r5", records.recentItems.get(0).filename);
        assertEquals(1, records.favoriteItems.size());
        // a favourite that is also recent is the same object in both lists
        assertSame(records.recentItems.get(3), records.favoriteItems.get(0));
        assertTrue(records.favoriteItems.get(0).favorite);
    }

    /** Opens the selector with the given extras and taps the item at position of its first group. */
    private static Activity pick(Intent intent, int position) throws Exception {
        Activity activity = Start.launch(intent);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Waits until the pager has an adapter before reading its fragments.
        idleUntil(() -> pager.getAdapter() != null);
        // Fragment 1 is the first group after Favorite, and its view holds the animation list.
        View view = ((HTTextAnimSelectorActivity.ViewPagerAdapter) pager.getAdapter()).fragments.get(1).getView();
        RecyclerView list = view.findViewById(R.id.animRecyclerView);
        // An exact 1080×1920 measure and layout makes the RecyclerView create its children, so
        // getChildAt(position) finds the tile to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(position).performClick();
        // Idling lets the click's effects, such as toasts or started activities, happen before the
        // caller checks them.
        idle();
        return activity;
    }

    private static Intent selector() {
        // An empty second argument launches the selector with no extras other than those the
        // caller adds.
        return Start.intentFor(HTTextAnimSelectorActivity.class.getName(), "");
    }

    @Test
    public void selectorLimitsTenAnimationsAndTwoSequenceFrameOnes() throws Exception {
        // With animCount 10 the tap at position 0 is refused: the selector stays open and a toast
        // names the 10-animation limit.
        Activity full = pick(selector().putExtra("animCount", 10), 0);
        assertFalse(full.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10 animations"));

        // Popular: 1, 2, 22 (pro), 10262 (sequence frames), 10303 (picture slot)
        Activity seq = pick(selector().putExtra("specialAnimCount", 2), 3);
        assertFalse(seq.isFinishing());
        assertEquals(seq.getString(R.string.seq_anim_limit_tip), ShadowToast.getTextOfLatestToast());

        // a pro animation opens the store for text instead while unpaid
        Activity pro = pick(selector(), 2);
        assertFalse(pro.isFinishing());
        // The store is started with source extra 4, while the selector itself stays open.
        Intent store = shadowOf(pro).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(4, store.getIntExtra(ProActivity.EXTRA_SOURCE, 0));
    }
}

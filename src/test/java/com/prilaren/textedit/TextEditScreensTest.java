/*
 * Starts the text editor's activities through Start.launch and checks what they show and return.
 * It covers the animation selector, HTTextEditActivity with its menus, font grid, history,
 * animation change and frame export, and the logo mask screen. It also covers a picture slot that
 * sends a picked photo through the mask screen and back. Native graphics mode makes drawing real,
 * so draw and hasColor compare rendered pixels, while idle and idleUntil let posted work finish
 * between steps. A started screen is run by launching its intent, and its result is fed back with
 * receiveResult.
 */
package com.prilaren.textedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.font.HTTextFontLayout;
import com.prilaren.textedit.logomask.HTLogoMaskActivity;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.mainpage.HTTextEditActivity;
import com.prilaren.textedit.record.RecordManager;
import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.factory.TextViewFactory;

import static com.prilaren.textedit.MainLooper.idle;
import static com.prilaren.textedit.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text editor's screens, started through their real activities as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditScreensTest {

    @Test
    public void selectorShowsGroupsAndReturnsThePick() throws Exception {
        // An empty second argument starts the selector with no extras, so it opens on its default
        // page.
        Activity activity = Start.launch(Start.intentFor(HTTextAnimSelectorActivity.class.getName(), ""));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        idleUntil(() -> pager.getAdapter() != null);
        RecyclerView groups = activity.findViewById(R.id.group_recycler_view);
        // Favorite, Popular, Neon
        assertEquals(3, groups.getAdapter().getItemCount());
        // The pager opens on page 1, the first group after Favorite.
        assertEquals(1, pager.getCurrentItem());

        // Page 1's fragment view holds that group's list of animations.
        View page = ((HTTextAnimSelectorActivity.ViewPagerAdapter) pager.getAdapter()).fragments.get(1).getView();
        RecyclerView list = page.findViewById(R.id.animRecyclerView);
        // Measuring and laying out at 1080×1920 gives the list children to inspect and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Neon's tile shows its preview, PRO tag and favourite toggle
        View tile = list.getChildAt(2);
        ImageView preview = tile.findViewById(R.id.ivPreview);
        // The preview image arrives after layout, so the test waits for a drawable before checking
        // that the preview, icon and favourite views are shown.
        idleUntil(() -> preview.getDrawable() != null);
        for (int id : new int[]{R.id.ivPreview, R.id.ivIcon, R.id.ivFavorite}) {
            assertTrue(tile.findViewById(id).isShown());
        }
        // Tapping the first tile picks animation 1 and closes the selector.
        list.getChildAt(0).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The pick comes back as RESULT_OK with animId 1.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("animId", -1));
        // counted without Favorite, as the selector reads it when the editor opens it again
        assertEquals(0, result.getIntExtra("groupIndex", -1));
    }

    @Test
    public void selectorOpensOnTheGroupTheEditorPassesBack() throws Exception {
        // groupIndex 1 (counted without Favorite) is Neon, the pager's page 2
        Activity activity = Start.launch(Start.intentFor(HTTextAnimSelectorActivity.class.getName(), "").putExtra("groupIndex", 1));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        idleUntil(() -> pager.getAdapter() != null);
        // Idling after the adapter appears lets the pager move to the requested page before it is
        // read.
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Opening on a given group leaves the selector running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editorStartsChangesColorAndReturnsDone() throws Exception {
        // animId 1 chooses the animation the editor opens on.
        Intent intent = Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 1);
        Activity activity = Start.launch(intent);
        ViewGroup anim = activity.findViewById(R.id.anim_container);
        // The container receives the animation view after launch, so the test waits for a child
        // before touching the menus.
        idleUntil(() -> anim.getChildCount() > 0);
        // Opens each of the seven menu tabs in turn, idling after each, so every panel is built
        // once before the content and color steps.
        for (int tab : new int[]{R.id.rl_menu_history, R.id.rl_menu_content, R.id.rl_menu_font, R.id.rl_menu_spacing,
                R.id.rl_menu_stroke, R.id.rl_menu_shadow, R.id.rl_menu_color}) {
            activity.findViewById(tab).performClick();
            idle();
        }
        // content: the input overlay keeps at most 20 characters on the one line of this text
        activity.findViewById(R.id.rl_menu_content).performClick();
        idle();
        activity.findViewById(R.id.tv_content).performClick();
        idle();
        View input = activity.findViewById(R.id.tv_input);
        ((TextView) input).setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        ((View) input.getParent()).findViewById(R.id.iv_done).performClick();
        idle();
        // Twenty-six letters go in, and only the first twenty, A to T, come back on the content
        // line.
        assertEquals("ABCDEFGHIJKLMNOPQRST", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        activity.findViewById(R.id.rl_menu_color).performClick();
        idle();
        List<HTRoundColorView> swatches = new ArrayList<>();
        // The color panel's swatches are gathered by walking the menu container depth-first, and
        // the third is expected to fill with pure red.
        collect(activity.findViewById(R.id.ll_menu_container), HTRoundColorView.class, swatches);
        HTRoundColorView red = swatches.get(2);
        assertEquals(Color.RED, red.fillColor);
        red.performClick();
        idle();
        activity.findViewById(R.id.iv_done).performClick();
        // Waiting on the history list lets done's save finish before the result and the saved
        // color are read.
        idleUntil(() -> !RecordManager.instance.recentItems.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Done returns RESULT_OK with the same animId 1.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("animId", -1));
        // done saved the edited style as the newest history record
        assertEquals(Color.RED, RecordManager.instance.recentItems.get(0).textAnimItem.textItems.get(0).getColor());
    }

    @Test
    public void editorOpenedAgainOnTheSameAnimationKeepsTheDoneText() throws Exception {
        Intent intent = Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 1);
        Activity activity = Start.launch(intent);
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.anim_container)).getChildCount() > 0);
        activity.findViewById(R.id.rl_menu_content).performClick();
        idle();
        activity.findViewById(R.id.tv_content).performClick();
        idle();
        // The content overlay is filled with KEPT and closed with its own done button, and the
        // editor's done then ends the first session.
        View input = activity.findViewById(R.id.tv_input);
        ((TextView) input).setText("KEPT");
        ((View) input.getParent()).findViewById(R.id.iv_done).performClick();
        idle();
        activity.findViewById(R.id.iv_done).performClick();
        idle();

        // A copy of the same intent opens the editor again on animation 1, and its content tab
        // must show the text that done left.
        Activity again = Start.launch(new Intent(intent));
        idleUntil(() -> ((ViewGroup) again.findViewById(R.id.anim_container)).getChildCount() > 0);
        again.findViewById(R.id.rl_menu_content).performClick();
        idle();
        assertEquals("KEPT", ((TextView) again.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void fontFromTheGridChangesTheDrawnText() throws Exception {
        // Serif Bold on the CDN stand-in, where the grid downloads it from
        File font = new File(TestApp.cdnRoot, "xefx/textedit/font/SerifBold.ttf");
        // The font grid downloads from TestApp.cdnRoot, so a bundled Arvo Bold from the test
        // resources is copied to the path the grid requests.
        font.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            // REPLACE_EXISTING lets a font file left behind by an earlier test be overwritten.
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = Start.launch(Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 1));
        ViewGroup anim = activity.findViewById(R.id.anim_container);
        idleUntil(() -> anim.getChildCount() > 0);
        // The animation as drawn before any font change, kept for comparison at the end.
        Bitmap before = draw(anim);
        activity.findViewById(R.id.rl_menu_font).performClick();
        idle();
        List<HTTextFontLayout> panels = new ArrayList<>();
        // The font panel is found by searching the whole window, and its grid is then found by id.
        collect(activity.getWindow().getDecorView(), HTTextFontLayout.class, panels);
        RecyclerView grid = panels.get(0).findViewById(R.id.recyclerView);
        // Default, Serif Bold: the first tap downloads it, the next one picks it
        grid.getChildAt(1).performClick();
        // Font 1 moves from state 0 to state 2 once its download finishes, and the test waits for
        // that before the second tap.
        idleUntil(() -> FontManager.instance.getFontStateById(1) == 2);
        idle();
        grid.getChildAt(1).performClick();
        idle();
        // The drawn animation must differ from the earlier drawing, showing that the picked font
        // reached the view.
        assertFalse(before.sameAs(draw(anim)));
    }

    @Test
    public void filmTemplateDrawsTheTypedText() {
        // Two texts drawn through the same view type give different pixels, so the typed text
        // reaches the drawing.
        assertFalse(drawFilm("HELLO").sameAs(drawFilm("GOOD MORNING")));
    }

    /** Id 8 as the editor builds it: the factory's view, given the item with the typed text. */
    private static Bitmap drawFilm(String text) {
        // getItemById hands out a copy, so setting its text here leaves the config unchanged for
        // other tests.
        HTTextAnimItem item = HTTextAnimConfigManager.getInstance().getItemById(1);
        item.textItems.get(0).text = text;
        // The factory builds view type 8 on the application context, which is then laid out as a
        // 1080-pixel square.
        AnimateTextView view = TextViewFactory.createTextView(RuntimeEnvironment.getApplication(), 8);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1080);
        // The view is given the item and moved to frame 120 before it is drawn.
        view.applyAnimItem(item, 0, -1, -1, true, 0);
        view.setCurrentFrame(120);
        return draw(view);
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void editorChangesAnimationExportsNinetyFramesAndBackAsksFirst() throws Exception {
        // animId 2 starts the editor on an animation other than the one chosen later.
        Activity activity = Start.launch(Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 2));
        ViewGroup anim = activity.findViewById(R.id.anim_container);
        idleUntil(() -> anim.getChildCount() > 0);
        activity.findViewById(R.id.btn_change_anim).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HTTextAnimSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The change button starts the selector for a result with request code 6001.
        assertEquals(6001, pick.requestCode);
        // 10262 draws from three sequence-frame items
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("animId", 10262));
        // Feeding the selector's result back switches the editor to animation 10262.
        idle();

        activity.findViewById(R.id.btn_export).performClick();
        // Export writes one PNG per frame under textanim/10262 in external files, numbered from 0.
        // 89.png is the ninetieth file, and its appearance marks the end.
        File last = new File(activity.getExternalFilesDir(null), "textanim/10262/89.png");
        idleUntil(last::exists);
        // The folder holds exactly 90 files, frames 0 to 89, and nothing else.
        assertEquals(90, new File(activity.getExternalFilesDir(null), "textanim/10262").list().length);

        activity.onBackPressed();
        idle();
        // the confirm dialog is up and the editor still open
        assertFalse(activity.isFinishing());
    }

    @Test
    public void maskScreenWritesTheMaskedPngAndReturnsItsPath() throws Exception {
        // A 400×300 solid blue PNG is the picture to mask.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The second argument carries imagePath and maskPic as comma-separated key=value pairs.
        Activity activity = Start.launch(Start.intentFor(HTLogoMaskActivity.class.getName(),
                "imagePath=" + picture.getPath() + ",maskPic=mask1.png"));
        ImageView frame = activity.findViewById(R.id.crop_image_view);
        // The picture reaches the crop view after launch, so the test waits for its drawable.
        idleUntil(() -> frame.getDrawable() != null);
        assertTrue(frame.isShown());
        // Confirm writes the masked image and finishes the screen.
        activity.findViewById(R.id.confirmViewId).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the masked file's path under imagePath.
        String imagePath = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        Bitmap masked = BitmapFactory.decodeFile(imagePath);
        // the circle mask keeps the middle of the picture and clears the corners
        assertEquals(Color.BLUE, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
    }

    @Test
    public void maskScreenClosesWhenItsMaskIsMissing() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // none.png names a mask that does not exist.
        Activity activity = Start.launch(Start.intentFor(HTLogoMaskActivity.class.getName(),
                "imagePath=" + picture.getPath() + ",maskPic=none.png"));
        idleUntil(activity::isFinishing);
        // the loading dialog does not stay up over a page that cannot be used
        assertTrue(activity.isFinishing());
        // The screen closes with RESULT_CANCELED instead of staying open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pictureSlotTakesAPickedPhotoThroughTheMaskScreen() throws Exception {
        // The editor opens on animation 10303, which has a picture slot.
        Activity editor = Start.launch(Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 10303));
        ViewGroup anim = editor.findViewById(R.id.anim_container);
        idleUntil(() -> anim.getChildCount() > 0);
        // the picture tab is open first on an animation with picture slots
        ImageView slot = editor.findViewById(R.id.logo_mask_image_one);
        // Tapping the slot asks for content with request code 6002.
        slot.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(6002, pick.requestCode);
        // A 300×300 green PNG is returned as the picked file's URI.
        File picture = new File(editor.getCacheDir(), "logo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        // Next, the editor opens the mask screen with request code 6003 and mask1.png.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(HTLogoMaskActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(6003, crop.requestCode);
        assertEquals("mask1.png", crop.intent.getStringExtra("maskPic"));
        // The mask screen is run by launching the editor's intent and confirming. Its result code
        // and intent are then handed back to the editor as the 6003 result.
        Activity mask = Start.launch(crop.intent);
        ImageView frame = mask.findViewById(R.id.crop_image_view);
        idleUntil(() -> frame.getDrawable() != null);
        mask.findViewById(R.id.confirmViewId).performClick();
        idleUntil(mask::isFinishing);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(mask).getResultCode(), shadowOf(mask).getResultIntent());

        // the slot and the animation's still frame show the masked photo
        idleUntil(() -> hasColor(slot, Color.GREEN) && hasColor(anim, Color.GREEN));
        assertTrue(hasColor(slot, Color.GREEN));
        assertTrue(hasColor(anim, Color.GREEN));
    }

    @Test
    public void maskScreenBackCancels() throws Exception {
        // /none.png does not exist, and back is tapped right after launch.
        Activity activity = Start.launch(Start.intentFor(HTLogoMaskActivity.class.getName(), "imagePath=/none.png,maskPic=mask1.png"));
        activity.findViewById(R.id.backViewId).performClick();
        // lets ButterKnife's click debounce re-enable clicks before the next test
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private static boolean hasColor(View view, int color) {
        // A view not yet laid out has no pixels to check, and createBitmap refuses zero sizes.
        // Returning false here lets idleUntil keep waiting.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only an exact ARGB match counts, so the color must appear opaque and unblended
                // somewhere.
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches depth-first, starting with the given view, and adds every view of the given type in
     * child order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}

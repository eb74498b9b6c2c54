/*
 * Runs EditActivity under Robolectric on a 5 s still photo and checks how its text, sticker,
 * music, effect and export panels behave as the activity joins them. Most tests call start to
 * build the editor from an intent carrying a MediaInfo. They then drive it with clicks, synthetic
 * MotionEvents and direct calls, and run the main looper through idle or TestApp.settle so posted
 * work lands before each assertion. The helpers share the controller, activity and overLayer
 * fields that start sets, so start must run first. Pixel checks draw the decor view into a bitmap,
 * and the tests that use them ask for native graphics.
 */
package com.prilaren.xefx.activity.edit;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.App;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.MusicActivity;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.adapter.StickerAdapter;
import com.prilaren.xefx.adapter.TextAnimAdapter;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.dialog.SaveOptionDialog;
import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.dialog.HorizontalProgressDialog;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.dialog.TextInputDialog;
import com.prilaren.xefx.jni.AudioCropper;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.xefx.util.resource.MusicManager;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.xefx.view.WaveView;
import com.prilaren.xefx.view.effectview.VHSView7;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import prilaren.com.pack.animtext.AnimateTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The editor's panels as EditActivity joins them, on a 5 s photo. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Set by start; every helper that touches the editor reads activity or overLayer, so start has
     * to run before them.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;
    /**
     * The layer that holds the text and sticker frames as OkStickerView children; tests count and
     * read its children.
     */
    private FrameLayout overLayer;

    private void start(Intent intent) {
        MediaInfo photo = new MediaInfo();
        // A still shown as video: 320 × 480 and 5 000 000 µs long. Later tests divide this length,
        // e.g. 2 500 000 µs at the middle. Only a path in the cache dir is named; nothing here
        // writes the file.
        photo.mediaType = MediaType.IMAGE_VIDEO;
        photo.mediaPath = new File(App.context.getCacheDir(), "photo.png").getPath();
        photo.width = 320;
        photo.height = 480;
        photo.endTimeUs = 5000000;
        // setClass keeps whatever extras the caller already put on the intent, such as template or
        // tool extras, and adds the photo beside them.
        intent.setClass(App.context, EditActivity.class).putExtra(EditActivity.EXTRA_MEDIA, photo);
        // Robolectric's setup takes the activity through create, start, resume and visible, so its
        // views exist and are laid out when the helpers run.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        overLayer = activity.findViewById(R.id.fl_over_layer);
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; it does not wait for background work the
        // way settle does.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while background work (loads, timers) finishes. */
    private static void settle() throws InterruptedException {
        // The condition is never true, so TestApp.settle runs to its limit of 20 instead of ending
        // early; its result is ignored.
        TestApp.settle(() -> false, 20);
    }

    private static void tap(View view, float x, float y) {
        // Down and up go straight to the view at one point and one timestamp, so x and y are in
        // the view's own coordinates, not the window's. Unlike the window drags, no idle follows.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A finger on the window, as the screen gets it: down at one x, moved to another, up. */
    private void drag(float fromX, float toX, float y) {
        // Dispatched to the decor view, so the coordinates are window coordinates. The up repeats
        // the move's x, so release adds no motion. The looper is not run afterwards.
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], xs[i], y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Lays the text bars out and puts a finger down on the first one. */
    private static void touchTextBar(RecyclerView bars) {
        // Measured and laid out by hand at 320 × 200 so the rows get view holders; without a
        // layout findViewHolderForAdapterPosition has nothing to return.
        bars.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bars.layout(0, 0, 320, 200);
        // The first text's bar is taken from adapter position 1; with one text the adapter holds
        // two items, as the timeline test asserts.
        View bar = bars.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_text_bar);
        // Only a down is sent, to the bar's parent at the bar's horizontal centre and y = 5; the
        // finger is never lifted.
        long t = SystemClock.uptimeMillis();
        ((View) bar.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getLeft() + bar.getWidth() / 2f, 5, 0));
        idle();
    }

    /** The window as the screen draws it. */
    private Bitmap drawWindow() {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's current layout, so the window must already be laid out.
        // Drawing runs every visible view's onDraw, which addText needs before the text frame gets
        // its size.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        return window;
    }

    private OkStickerView addText() throws InterruptedException {
        // The new frame is read as the over layer's last child, so with earlier texts present the
        // newest one is returned.
        activity.onAddText();
        idle();
        OkStickerView sticker = (OkStickerView) overLayer.getChildAt(overLayer.getChildCount() - 1);
        // The window's first draw measures the text; the frame is then sized to it.
        drawWindow();
        // Polls until the frame is wider than its padding alone, i.e. it has content width; the
        // test fails if the limit of 20 passes first.
        assertTrue(TestApp.settle(() -> sticker.getWidth() > OkStickerView.PADDING, 20));
        return sticker;
    }

    /** Pixels of the window that change when the view is hidden, inside and outside its bounds. */
    private int[] paintedBy(View view) {
        Bitmap shown = drawWindow();
        // Visibility is restored before the comparison, so the view is left as it was found.
        view.setVisibility(View.INVISIBLE);
        Bitmap hidden = drawWindow();
        view.setVisibility(View.VISIBLE);
        int width = shown.getWidth(), height = shown.getHeight();
        int[] a = new int[width * height], b = new int[width * height], at = new int[2], painted = new int[2];
        shown.getPixels(a, 0, width, 0, 0, width, height);
        hidden.getPixels(b, 0, width, 0, 0, width, height);
        view.getLocationInWindow(at);
        // Index i maps to x = i % width and y = i / width, shifted by the view's window position
        // into view coordinates. For example, in a 1000 px wide window i = 2005 gives (5, 2)
        // before the shift. painted[0] counts changed pixels inside the view's bounds, painted[1]
        // those outside.
        for (int i = 0; i < a.length; i++) {
            int x = i % width - at[0], y = i / width - at[1];
            boolean inside = x >= 0 && x < view.getWidth() && y >= 0 && y < view.getHeight();
            if (a[i] != b[i]) painted[inside ? 0 : 1]++;
        }
        return painted;
    }

    /** A finger on the window from one point to another (a tap when they are the same). */
    private void drag(float x, float y, float toX, float toY) {
        // Events go to the decor view in window coordinates. The move is skipped when both points
        // match, so the same call also makes a tap. idle then lets posted touch handling finish.
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (x != toX || y != toY) root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * A typed text is seen over the preview in its frame and plays there; on the window a tap
     * selects it, a drag moves it and a second tap opens it again for editing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public void aTypedTextIsSeenOverThePreviewAndCanBeTappedAndMoved() throws Exception {
        start(new Intent());
        OkStickerView sticker = addText();
        assertEquals(1, overLayer.getChildCount());
        AnimateTextView text = (AnimateTextView) sticker.getContentView();
        assertEquals(activity.getString(R.string.click_edit_text), text.textStyles[0].text);
        // The new text starts on the placeholder and is centred horizontally in the over layer,
        // within one pixel.
        assertEquals(overLayer.getWidth() / 2f, sticker.getX() + sticker.getWidth() / 2f, 1f);

        // Typed text replaces the placeholder; blank text gets the placeholder back.
        String[] inputs = {"Hello", "   "};
        String[] shown = {"Hello", activity.getString(R.string.click_edit_text)};
        // Each round reopens the input and takes the last TextInputDialog shown, the one just
        // opened. One child remains after each round, so typing replaces the text rather than
        // adding a frame.
        for (int i = 0; i < inputs.length; i++) {
            activity.findViewById(R.id.iv_text_input).performClick();
            Dialog input = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof TextInputDialog) input = dialog;
            }
            ((EditText) input.findViewById(R.id.et_input)).setText(inputs[i]);
            input.findViewById(R.id.iv_done).performClick();
            idle();
            assertEquals(1, overLayer.getChildCount());
            assertEquals(shown[i], ((AnimateTextView) sticker.getContentView()).textStyles[0].text);
        }

        // Drawn in the window, the text is seen in its frame over the preview, and plays there.
        drawWindow();
        // Drawn once and then settled before pixels are compared; the frame's size comes from that
        // first draw.
        settle();
        int[] painted = paintedBy(sticker);
        // More than 1% of the frame's area must change when it is hidden; for a 200 × 60 frame
        // that is over 120 pixels. No pixel outside the frame may change.
        assertTrue(painted[0] > sticker.getWidth() * sticker.getHeight() / 100);
        assertEquals(0, painted[1]);
        // Playback shows as the inside count differing on a later draw; painted is effectively
        // final, so the lambda can read it.
        assertTrue(TestApp.settle(() -> paintedBy(sticker)[0] != painted[0], 30));

        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        // A tap on the window selects it, a drag moves it, a second tap opens it for editing.
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        // x and y are the frame's centre in window coordinates; left is kept so the drag's shift
        // can be measured.
        float x = at[0] + sticker.getWidth() / 2f, y = at[1] + sticker.getHeight() / 2f, left = sticker.getX();
        drag(x, y, x, y);
        assertTrue(sticker.isSelected());
        // A drag of 40 px right and 30 px down must move the frame's x by 40, within half a pixel.
        drag(x, y, x + 40, y + 30);
        assertEquals(left + 40, sticker.getX(), 0.5f);
        // The second tap lands on the moved centre, where the frame now is, and must open the text
        // panel.
        drag(x + 40, y + 30, x + 40, y + 30);
        assertTrue(activity.findViewById(R.id.rl_text_panel).isShown());

        // An animation picked from the list plays the sticker's text.
        settle();
        RecyclerView anims = activity.findViewById(R.id.rv_text_anim);
        // Laid out 1000 px wide so row 2 has a view holder. Row 2 matches getAnim(1): the row
        // position runs one ahead of the getAnim index, as with position - 1 in the Fire test.
        anims.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        anims.layout(0, 0, 1000, 120);
        TextAnimBean picked = ((TextAnimAdapter) anims.getAdapter()).getAnim(1);
        anims.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // Read again after the click. It must carry the picked animation's id and still hold the
        // placeholder text left by the blank input.
        AnimateTextView played = (AnimateTextView) sticker.getContentView();
        assertEquals(picked.id, played.animItem.id);
        assertEquals(shown[1], played.textStyles[0].text);
    }

    /** Fire is applied only once every frame set its config lists is downloaded, with its progress shown. */
    @Test
    public void fireDownloadsItsFramesBeforeItIsApplied() throws Exception {
        start(new Intent());
        OkStickerView sticker = addText();
        settle();
        RecyclerView anims = activity.findViewById(R.id.rv_text_anim);
        TextAnimAdapter adapter = (TextAnimAdapter) anims.getAdapter();
        // The row position comes from indexOfName, and the entry from getAnim at one less; its id
        // must be 10262.
        int position = adapter.indexOfName("Fire");
        TextAnimBean fire = adapter.getAnim(position - 1);
        assertEquals(10262, fire.id);
        // For every frame sequence the animation lists, writes a zip under TestApp.cdnRoot at
        // xefx/<asset path>.zip holding one 8 × 8 PNG named <name>_00.png.
        for (HTSeqFrameItem frames : fire.seqFrameItems) {
            File zip = new File(TestApp.cdnRoot, "xefx/" + frames.getAssetPath() + ".zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zip))) {
                os.putNextEntry(new ZipEntry(frames.name + "_00.png"));
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        // Laid out 2000 px wide, then laid out again after scrollToPosition, so the scrolled-to
        // row has a view holder before it is clicked.
        anims.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        anims.layout(0, 0, 2000, 120);
        anims.scrollToPosition(position);
        anims.layout(0, 0, 2000, 120);
        anims.findViewHolderForAdapterPosition(position).itemView.performClick();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof HorizontalProgressDialog && progress.isShowing());
        // Right after the click the progress dialog shows and the old animation stays. The poll
        // then waits, up to 100, for fire's id on the sticker, and the dialog must be closed by
        // then.
        assertFalse(((AnimateTextView) sticker.getContentView()).animItem.id == fire.id);
        assertTrue(TestApp.settle(() -> ((AnimateTextView) sticker.getContentView()).animItem.id == fire.id, 100));
        assertFalse(progress.isShowing());
        // Each sequence's first frame must be unpacked under that sequence's local path.
        for (HTSeqFrameItem frames : fire.seqFrameItems) {
            assertTrue(new File(frames.getLocalPath(), frames.name + "_00.png").exists());
        }
    }

    /** The text panel keeps panel_text.xml's 290dp at the bottom instead of taking the window. */
    @Test
    public void theTextPanelIsItsOwnHeightNotTheWindow() throws Exception {
        start(new Intent());
        activity.onAddText();
        settle();
        // The panel's laid-out height must equal 290 dp in pixels after settle; a panel filling
        // the window would be taller.
        assertEquals(ScreenUtils.dpToPx(290), activity.findViewById(R.id.rl_text_panel).getHeight());
    }

    @Test
    public void playAndExportTicksShowTheTextOnlyInsideItsBar() throws Exception {
        start(new Intent());
        AnimateTextView text = (AnimateTextView) addText().getContentView();
        // The text's bar starts at 0 and lasts one loop of its animation, up to the photo's 5 s.
        long barEnd = Math.min(text.getDuration() * 1000L, 5000000);
        // barEnd is min(duration × 1000, 5 000 000) µs. For example, a 2000 ms loop gives 2 000
        // 000, so the checks fall at 1 000 000 and 2 100 000. Only the first onProgress argument
        // changes between calls.
        VideoPreviewDrawer engine = activity.getMusicPanel().videoPlayer;
        engine.onProgress(barEnd / 2, 5000000, 0, 5000000);
        idle();
        assertEquals(View.VISIBLE, text.getVisibility());
        // 100 000 µs past the bar's end the text must be INVISIBLE, which keeps it laid out rather
        // than GONE.
        engine.onProgress(barEnd + 100000, 5000000, 0, 5000000);
        idle();
        assertEquals(View.INVISIBLE, text.getVisibility());
        // The export's frames, which ExportController hands to the editor, move it the same way.
        activity.onExportProgress(barEnd / 2, 5000000, 0, 5000000);
        // The export callback takes the same four values as onProgress; after idle the text at
        // mid-bar must be visible again.
        idle();
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    /** Plain frames for the love_1 sticker, so the material needs no decoder. */
    private static void loveFrames() throws Exception {
        // Initialised with false before the pack's item directory is fetched. Two 40 × 20 PNGs,
        // 1.png and 2.png, are written into the directory getItemDir returns.
        EncryptShaderUtil.instance.init(App.context, false);
        File item = StickerPackManager.getItemDir("love", "love_1", true);
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream os = new FileOutputStream(new File(item, i + ".png"))) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
    }

    @Test
    public void stickerIsAddedLetGoAtDoneAndDeletedFromItsFrame() throws Exception {
        loveFrames();
        // A sticker template puts the sticker on the photo.
        start(new Intent().putExtra(EditActivity.EXTRA_TEMPLATE_TYPE, 0)
                .putStringArrayListExtra(EditActivity.EXTRA_TEMPLATE_EFFECTS, new ArrayList<>(Collections.singletonList("love/love_1"))));
        // After idle the template's single sticker must be the over layer's only child, with an
        // FxStickerView as its content.
        idle();
        assertEquals(1, overLayer.getChildCount());
        OkStickerView sticker = (OkStickerView) overLayer.getChildAt(0);
        assertTrue(sticker.getContentView() instanceof FxStickerView);

        // Sticker mode, panel closed: a tap selects the frame, its corner handle deletes it.
        activity.onAddSticker();
        activity.findViewById(R.id.iv_sticker_done).performClick();
        idle();
        // getEditMode must be 2 here; the timeline tests expect 3 after text and 0 after cancel.
        assertEquals(2, activity.getEditMode());
        // Setting the same layout params again requests a layout. The over layer is then measured
        // and laid out by hand at its current size, so the sticker has bounds before the taps.
        sticker.setLayoutParams(sticker.getLayoutParams());
        overLayer.measure(View.MeasureSpec.makeMeasureSpec(overLayer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(overLayer.getHeight(), View.MeasureSpec.EXACTLY));
        overLayer.layout(overLayer.getLeft(), overLayer.getTop(), overLayer.getRight(), overLayer.getBottom());
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        assertTrue(sticker.isSelected());
        // Done: the export draws the over layer, so the frame is let go first.
        activity.findViewById(R.id.iv_done).performClick();
        // Checked straight after the click with no idle, so the frame must be let go within the
        // click itself.
        assertFalse(sticker.isSelected());
        // The centre tap selects the frame again. The tap at (2, 2), in its top-left corner, must
        // then remove it once idle runs.
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        tap(sticker, 2, 2);
        idle();
        assertEquals(0, overLayer.getChildCount());
    }

    /** A sticker picked in the panel and not yet confirmed outlives a pause (the store); cancel still removes it. */
    @Test
    public void aPickedStickerOutlivesAPauseAndCancelRemovesIt() throws Exception {
        loveFrames();
        start(new Intent());
        activity.onAddSticker();
        RecyclerView stickers = activity.findViewById(R.id.rv_stickers);
        // The panel fills its list off the click, so the test waits until an adapter with items is
        // set.
        assertTrue(TestApp.await(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() > 0));
        stickers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 1000, 200);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(1, overLayer.getChildCount());
        // A pause and resume come between picking and cancelling; cancel must still find and
        // remove the picked sticker.
        controller.pause().resume();
        activity.findViewById(R.id.iv_sticker_cancel).performClick();
        idle();
        assertEquals(0, overLayer.getChildCount());
    }

    /**
     * The template's sticker bar is drawn in the window, above the timeline's buttons, and it
     * scrolls with the frames: its end is dragged to the right, the frames scrolled on, and dragged
     * again up to the end of the video.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStickerBarShowsAndItsEndReachesTheEndOfTheVideo() throws Exception {
        loveFrames();
        start(new Intent().putExtra(EditActivity.EXTRA_TEMPLATE_TYPE, 0)
                .putStringArrayListExtra(EditActivity.EXTRA_TEMPLATE_EFFECTS, new ArrayList<>(Collections.singletonList("love/love_1"))));
        activity.onAddSticker();
        activity.findViewById(R.id.iv_sticker_done).performClick();
        settle();
        View frames = activity.findViewById(R.id.scv_frames);
        int[] at = new int[2];
        // Run twice: each pass drags the bar's end toward the right edge of the frames view, then
        // scrolls the strip on, so two passes are needed to reach the video's end.
        for (int i = 0; i < 2; i++) {
            // A touch selects the bar, and the list makes its rows again.
            View bar = activity.findViewById(R.id.sticker_bar);
            bar.getLocationInWindow(at);
            // From 2 px inside the bar's right end to 2 px inside the frames view's right edge, at
            // the bar's vertical centre, in window coordinates.
            drag(at[0] + bar.getWidth() - 2, frames.getWidth() - 2, at[1] + bar.getHeight() / 2f);
            // Scrolls by the strip's full width; a horizontal scroll view clamps this to its
            // largest offset.
            frames.scrollTo(activity.findViewById(R.id.ll_frames).getWidth(), 0);
            settle();
        }
        // Reads the adapter's private bars list by reflection. The first bar's end must be 5 000
        // 000 µs, the photo's whole length.
        StickerBar info = ((List<StickerBar>) ReflectionHelpers.getField(((RecyclerView) activity.findViewById(R.id.rv_sticker_bars)).getAdapter(), "bars")).get(0);
        assertEquals(5000000, info.endTimeInVideo);

        View root = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        View bar = activity.findViewById(R.id.sticker_bar);
        bar.getLocationInWindow(at);
        // The bar's span is clipped to the window before its midpoint is taken. For example, a bar
        // from -100 to 300 in a 400 px window gives (0 + 300) / 2 = 150.
        int visibleMiddle = (Math.max(0, at[0]) + Math.min(root.getWidth(), at[0] + bar.getWidth())) / 2;
        // The pixel at the bar's visible middle must be exactly the bar's own colour, so nothing
        // covers it there.
        assertEquals(android.graphics.Color.parseColor(info.colorString), window.getPixel(visibleMiddle, at[1] + bar.getHeight() / 2));
    }

    @Test
    public void cancelInTheStickerPanelBringsTheToolBarBack() {
        start(new Intent());
        activity.findViewById(R.id.rl_nav_sticker).performClick();
        activity.findViewById(R.id.iv_sticker_cancel).performClick();
        // After cancel both the back button and the bottom tool bar must be visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scv_bottom_bar).getVisibility());
    }

    @Test
    public void aNewStickerResourceOpensTheStickerPanelOnItsPack() {
        // Opens on the sticker tool with a resource naming the star pack; after idle the sticker
        // adapter's pack must be that pack.
        start(new Intent().putExtra(EditActivity.EXTRA_TOOL, ToolType.STICKER.name)
                .putExtra(EditActivity.EXTRA_NEW_RESOURCE, "{\"resType\":\"STICKER\",\"resName\":\"star\"}"));
        idle();
        RecyclerView stickers = activity.findViewById(R.id.rv_stickers);
        assertEquals("star", ((StickerAdapter) stickers.getAdapter()).getPack().pack_name);
    }

    /** After a favourite is removed or inserted, a tap on each sticker row reports that row's position. */
    @Test
    public void stickerRowsReportTheirPositionsAfterARemoveAndAnInsert() {
        // A plain Activity hosts only the adapter, with no editor involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PackBean pack = new PackBean();
        pack.pack_name = "love";
        pack.items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PackBean.ItemsBean item = new PackBean.ItemsBean();
            item.name = "s" + i;
            item.pro = true;
            pack.items.add(item);
        }
        MediaInfo media = new MediaInfo();
        media.mediaType = MediaType.IMAGE_VIDEO;
        StickerAdapter adapter = new StickerAdapter(media);
        List<Integer> taps = new ArrayList<>();
        adapter.setListener((position, sticker, forPro) -> taps.add(position));
        RecyclerView list = new RecyclerView(host);
        // Without an item animator, removed and inserted rows are rebound at once instead of being
        // held for an animation.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        adapter.setPack(pack);
        idle();
        // The pack's list is changed first and the adapter told afterwards, so the list already
        // has the new layout when rows rebind.
        PackBean.ItemsBean removed = pack.items.remove(1);
        adapter.onItemRemoved(1);
        idle();
        for (int i = 0; i < 4; i++) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        pack.items.add(1, removed);
        adapter.onItemInserted(1);
        idle();
        for (int i = 0; i < 5; i++) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Four taps after the removal give 0 to 3 and five after the insert give 0 to 4; a row
        // that kept its old position would repeat or skip a number.
        assertEquals("[0, 1, 2, 3, 0, 1, 2, 3, 4]", taps.toString());
    }

    @Test
    public void timelineBarSelectsItsTextAndScrollSeeksThePreview() throws Exception {
        start(new Intent());
        OkStickerView sticker = addText();
        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        // Done with text shows the text bars of the timeline.
        assertEquals(3, activity.getEditMode());
        RecyclerView bars = activity.findViewById(R.id.rv_text_bars);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(2, bars.getAdapter().getItemCount());

        // A touch on the text's bar selects its sticker on the photo.
        touchTextBar(bars);
        assertTrue(sticker.isSelected());

        // Scrolling the frames to the middle of the strip seeks the preview to the middle of the 5 s.
        View frames = activity.findViewById(R.id.scv_frames);
        // The scroll offset that puts the strip's centre under the view's centre. For example, a
        // 2000 px strip in a 400 px view gives 1000 - 200 = 800.
        int middle = activity.findViewById(R.id.ll_frames).getWidth() / 2 - frames.getWidth() / 2;
        // Scrolled halfway first and then to the middle; only the final position is checked, after
        // idle.
        frames.scrollTo(middle / 2, 0);
        frames.scrollTo(middle, 0);
        idle();
        // The middle of the strip must map exactly to 2 500 000 µs, half of the 5 s photo.
        assertEquals(2500000, activity.getCurrentTime());
    }

    @Test
    public void aTextSelectedOnTheTimelineIsLetGoToAddAnotherAndAtDone() throws Exception {
        start(new Intent());
        addText();
        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        RecyclerView bars = activity.findViewById(R.id.rv_text_bars);
        View delete = activity.findViewById(R.id.iv_delete);
        // The timeline's add button makes a second text rather than retyping the selected one.
        touchTextBar(bars);
        // The add button must make a second frame, and delete turns disabled because no text stays
        // selected.
        activity.findViewById(R.id.iv_add_text).performClick();
        idle();
        assertEquals(2, overLayer.getChildCount());
        assertFalse(delete.isEnabled());

        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        // Selecting the bar again must enable delete, so its disabled state above came from the
        // selection being let go.
        touchTextBar(bars);
        assertTrue(delete.isEnabled());
        // Done: the export draws the over layer, so no text keeps its frame.
        activity.findViewById(R.id.iv_done).performClick();
        // Checked right after the click, with no idle: every frame in the over layer must already
        // be unselected.
        for (int i = 0; i < overLayer.getChildCount(); i++) assertFalse(overLayer.getChildAt(i).isSelected());
        assertFalse(delete.isEnabled());
    }

    /** A second text laid out like the first is sized and centred over the preview as well. */
    @Test
    public void aSecondTextLikeTheFirstIsSizedToo() throws Exception {
        start(new Intent());
        addText();
        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        OkStickerView second = addText();
        // The second frame, added after the first is confirmed, must also be centred horizontally
        // within one pixel.
        assertEquals(overLayer.getWidth() / 2f, second.getX() + second.getWidth() / 2f, 1f);
    }

    @Test
    public void timelineDeleteRemovesTheSelectedTextAndCancelBringsItBack() throws Exception {
        start(new Intent());
        OkStickerView sticker = addText();
        activity.findViewById(R.id.iv_text_add_done).performClick();
        settle();
        RecyclerView bars = activity.findViewById(R.id.rv_text_bars);
        touchTextBar(bars);

        activity.findViewById(R.id.iv_delete).performClick();
        idle();
        // Delete removes the frame from the over layer, and the bar list drops from two items to
        // one.
        assertEquals(0, overLayer.getChildCount());
        assertEquals(1, bars.getAdapter().getItemCount());

        activity.findViewById(R.id.iv_frame_cancel).performClick();
        idle();
        // Cancel must put back the same view object as child 0 and return to mode 0.
        assertEquals(sticker, overLayer.getChildAt(0));
        assertEquals(0, activity.getEditMode());
    }

    @Test
    public void libraryTrackOpensTheMusicPanel() throws Exception {
        start(new Intent());
        LibMusic track = new LibMusic();
        track.filename = "summer.mp3";
        track.free = true;
        activity.findViewById(R.id.rl_nav_music).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The music tab must start MusicActivity; receiveResult then hands its result to the
        // activity with the LibMusic in the music extra.
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), picker.getComponent().getClassName());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("music", track));
        // Polls, up to 600, for the load-failed toast. The panel is visible by then, and no music
        // is set.
        assertTrue(TestApp.settle(() -> activity.getString(R.string.music_load_failed).equals(ShadowToast.getTextOfLatestToast()), 600));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music_panel).getVisibility());
        // No native audio reader runs here: the track fails to load, and says so.
        assertEquals(activity.getString(R.string.music_load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getMusicPanel().music);
    }

    /** The native audio reader as it answers for a readable 10 s track. */
    @Implements(AudioCropper.class)
    public static class TenSecondTrack {
        @Implementation
        protected long nativeOpen(String path) {
            return 1;
        }

        @Implementation
        protected double nativeGetDuration(long handle) {
            return 10;
        }

        @Implementation
        protected short[] nativeGetPCMArray(long handle, long startUs, long endUs, int count) {
            return new short[count];
        }
    }

    @Test
    @Config(shadows = TenSecondTrack.class)
    public void aLibrarySongLoadsWithItsWaveTimeAndVolume() throws Exception {
        start(new Intent());
        LibMusic track = new LibMusic();
        track.filename = "summer.mp3";
        // Tells ShadowMediaPlayer that the file at the track's path lasts 10000 ms and needs no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicManager.getMusicFile(track).getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity.findViewById(R.id.rl_nav_music).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("music", track));
        TextView time = activity.findViewById(R.id.tv_music_time);
        // Waits, up to 600, for a time to appear in the label, the sign that the track has loaded.
        assertTrue(TestApp.settle(() -> time.getText().length() > 0, 600));
        // 10 s of music on the 5 s photo: a wave two screens wide, plus its padding.
        WaveView wave = activity.findViewById(R.id.view_wave);
        // Must reach twice the screen width plus padding on both sides. For example, a 1080 px
        // screen with 30 px padding gives 2 × 1080 + 60 = 2220.
        assertTrue(TestApp.settle(() -> wave.getWidth() == 2 * ScreenUtils.getScreenWidth() + 2 * wave.getWavePadding(), 20));
        // Half the wave scrolled past the middle of the screen: the music starts at 5 s of 10 s.
        activity.findViewById(R.id.scv_music_wave).scrollTo(ScreenUtils.getScreenWidth(), 0);
        // Scrolling one screen width, half the wave's content, must set the start to 5 000 000 µs
        // of the 10 s track.
        assertEquals(5_000_000L, activity.getMusicPanel().music.starTimeUs);
        ((SeekBar) activity.findViewById(R.id.seekbar_music_volume)).setProgress(40);
        // Progress 40 must give a volume of 0.4, one hundredth of the bar's value.
        assertEquals(0.4f, activity.getMusicPanel().music.volume, 0.001f);
    }

    @Test
    public void effectIsAppliedAsItsOverlayView() throws Exception {
        // Creates the material file empty; the test only checks which overlay view is added.
        File material = EffectConfigUtil.getMaterialFile("vhs_grain.png");
        material.getParentFile().mkdirs();
        new FileOutputStream(material).close();
        start(new Intent());
        activity.findViewById(R.id.rl_nav_effect).performClick();
        settle();
        RecyclerView items = activity.findViewById(R.id.rv_effect_items);
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1000, 200);
        // Row 1 must add a VHSView7 as the only child of the effect layer.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        FrameLayout effects = activity.findViewById(R.id.fl_effect_over_layer);
        assertEquals(1, effects.getChildCount());
        assertTrue(effects.getChildAt(0) instanceof VHSView7);

        // A frame-sequence effect replaces it with its sticker player.
        File frames = EffectConfigUtil.getMaterialFile("sparkle");
        // An empty 1.png in the sparkle folder; the list is then rebound and laid out again so its
        // rows show the new material.
        frames.mkdirs();
        new FileOutputStream(new File(frames, "1.png")).close();
        items.getAdapter().notifyDataSetChanged();
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1000, 200);
        items.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        // Row 4 must replace the earlier overlay, leaving one child, an FxStickerView.
        assertEquals(1, effects.getChildCount());
        assertTrue(effects.getChildAt(0) instanceof FxStickerView);
    }

    @Test
    public void exportWhileLockedCarriesTheWatermarkAndEndsOnItsErrorPath() throws Exception {
        start(new Intent());
        View watermark = activity.findViewById(R.id.view_watermark);
        // Done on a photo first shows the duration dialog; its done button starts the export.
        activity.findViewById(R.id.iv_done).performClick();
        // A photo's video length is offered first.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_duration_done).performClick();
        idle();
        // The last ProgressDialog in the shown list is the export's, and it must be showing.
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = dialog;
        }
        assertTrue(progress.isShowing());
        // Locked: the watermark is laid out (INVISIBLE) so that the export draws it.
        assertEquals(View.INVISIBLE, watermark.getVisibility());

        // No encoder surface exists here, so the export takes its failure path back to the editor.
        Dialog shown = progress;
        // Waits, up to 600, for the dialog to close; the effectively final copy lets the lambda
        // read it. Afterwards the watermark is GONE and done is visible again.
        assertTrue(TestApp.settle(() -> !shown.isShowing(), 600));
        assertEquals(View.GONE, watermark.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_done).getVisibility());
    }

    @Test
    public void savedExportCanBecomeTheLiveWallpaper() {
        start(new Intent());
        SavedMedia saved = new SavedMedia();
        // Only a path is given; nothing here writes the file.
        saved.hasWatermarkMedia = "/sdcard/xefx/out.mp4";
        activity.onExportSuccess(saved);
        idle();
        Dialog options = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SaveOptionDialog) options = dialog;
        }
        // The wallpaper choice must start an activity with the live wallpaper change action.
        options.findViewById(R.id.tv_set_wallpaper).performClick();
        idle();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The last broadcast sent must carry the saved file's path in its path extra.
        java.util.List<Intent> sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(saved.hasWatermarkMedia, sent.get(sent.size() - 1).getStringExtra("path"));
    }
}

/*
 * Robolectric tests that drive the photo editor the way a user would. Each test opens EditActivity
 * on the shared test photo through openPhoto, which keeps the activity's controller so that close
 * can tear it down after the test. Background loads, such as the filter, sky and dispersion lists,
 * the masks and the shader data, are awaited with TestApp.await. Before an item is tapped, present
 * places an empty file at each path the resource managers give for that item. The tests then click
 * views, tap list rows and send synthetic touches. They read the preview drawer's private state
 * through ReflectionHelpers to check what reached it.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.dialog.DurationDialog;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.media.shader.dispersion.DispersionRenderer;
import com.prilaren.xefx.media.shader.dispersion.DispersionShaderCache;
import com.prilaren.xefx.settings.AppSettings;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.resource.FilterManager;
import com.prilaren.xefx.view.CircleView;
import com.prilaren.xefx.util.resource.SkyConfigUtil;
import com.prilaren.xefx.util.resource.WaterFlowUtil;
import com.ryzenrise.xefx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Set by openPhoto and read by close after each test; it holds the live editor so its
     * lifecycle can be ended.
     */
    private ActivityController<EditActivity> controller;

    private EditActivity openPhoto() throws Exception {
        // The only extra is the string "path" holding the photo's file path, because intentFor
        // splits its extras on "," and "=". setup() runs the activity through create, start and
        // resume before the test touches it.
        controller = Robolectric.buildActivity(EditActivity.class,
                Start.intentFor(EditActivity.class.getName(), "path=" + EditorTesting.photo())).setup();
        return controller.get();
    }

    /** Destroying the editor stops its preview threads. */
    @After
    public void close() {
        // closingTheEditorReleasesTheDispersionCache calls close itself before the @After run. The
        // isDestroyed check turns that second call into a no-op instead of pausing and destroying
        // the activity twice.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Creates the parent folders and an empty file at that path; createNewFile leaves a file that
     * already exists as it is.
     */
    private static void present(File file) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** Opens the tool's panel and taps the first item after "none" once the list has loaded. */
    private static void pickFirst(EditActivity activity, int nav, int list) throws Exception {
        // Row 0 of each list is "none", so the wait needs more than one item before row 1 can be
        // tapped.
        activity.findViewById(nav).performClick();
        RecyclerView items = activity.findViewById(list);
        assertTrue(TestApp.await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 1));
        EditorTesting.tapRow(items, 1);
    }

    @Test
    public void opensAPhotoAndAppliesAFilter() throws Exception {
        EditActivity activity = openPhoto();
        // The filter list fills in the background; get(0) needs at least one entry.
        assertTrue(TestApp.await(() -> !FilterManager.getFilterList().isEmpty()));
        FilterBean first = FilterManager.getFilterList().get(0);
        // The picked filter's LUT must exist on disk before its row is tapped.
        present(FilterManager.getLutFile(first));

        pickFirst(activity, R.id.rl_nav_filter, R.id.rv_filters);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_filter_seekbar).getVisibility());
        // A newly picked filter starts at full strength, 100.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekbar_filter)).getProgress());
    }

    /** A locked filter opens the pro screen and is not applied, however the store is asked. */
    @Test
    public void aLockedFilterOpensProAndIsNotApplied() throws Exception {
        EditActivity activity = openPhoto();
        assertTrue(TestApp.await(() -> FilterManager.getFilterList().size() > 1));
        // List index i sits at adapter row i + 1 because "none" comes first, so this filter, at
        // index 1, is tapped as row 2 below.
        FilterBean locked = FilterManager.getFilterList().get(1);
        assertFalse(locked.free);
        present(FilterManager.getLutFile(locked));
        activity.findViewById(R.id.rl_nav_filter).performClick();
        RecyclerView filters = activity.findViewById(R.id.rv_filters);
        // More than two items are needed for row 2 to exist.
        assertTrue(TestApp.await(() -> filters.getAdapter().getItemCount() > 2));

        EditorTesting.tapRow(filters, 2);
        // The tap starts ProActivity; getNextStartedActivity returns the intent that was started.
        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_filter_seekbar).getVisibility());
    }

    /**
     * Each LUT keeps the strength it was dragged to; cancel drops the session's drags and the
     * filter; the favourite button adds the filter to the favourites and takes it out again.
     */
    @Test
    public void filterStrengthFavouritesAndCancel() throws Exception {
        EditActivity activity = openPhoto();
        assertTrue(TestApp.await(() -> FilterManager.getFilterList().size() > 2));
        // List indexes 0 and 2 are rows 1 and 3, the two rows that assertEachRowKeepsItsStrength
        // switches between, so both LUTs are made present.
        FilterBean film = FilterManager.getFilterList().get(0), warm = FilterManager.getFilterList().get(2);
        present(FilterManager.getLutFile(film));
        present(FilterManager.getLutFile(warm));
        pickFirst(activity, R.id.rl_nav_filter, R.id.rv_filters);
        RecyclerView filters = activity.findViewById(R.id.rv_filters);
        SeekBar strength = activity.findViewById(R.id.seekbar_filter);
        // Neither filter has been dragged before this, so the untouched one still shows 100.
        assertEachRowKeepsItsStrength(filters, strength, 100);

        View favourite = activity.findViewById(R.id.iv_filter_favorite);
        favourite.performClick();
        assertTrue(FilterManager.isFavorite(film));
        favourite.performClick();
        assertFalse(FilterManager.isFavorite(film));

        // Cancel closes the panel. The check below, after reopening and tapping row 1, sees 100
        // rather than the 40 dragged earlier, so the session's drag has been dropped.
        activity.findViewById(R.id.iv_filter_cancel).performClick();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_filter_seekbar).getVisibility());
        activity.findViewById(R.id.rl_nav_filter).performClick();
        EditorTesting.tapRow(filters, 1);
        assertEquals(100, strength.getProgress());
    }

    /** The effects panel has a star of its own: the filters' still adds the filter after a visit there. */
    @Test
    public void theFilterStarWorksAfterAVisitToEffects() throws Exception {
        EditActivity activity = openPhoto();
        assertTrue(TestApp.await(() -> !FilterManager.getFilterList().isEmpty()));
        FilterBean film = FilterManager.getFilterList().get(0);
        present(FilterManager.getLutFile(film));
        // The filter panel is opened and cancelled, then the effects panel, before the filter star
        // is used.
        activity.findViewById(R.id.rl_nav_filter).performClick();
        activity.findViewById(R.id.iv_filter_cancel).performClick();
        activity.findViewById(R.id.rl_nav_effect).performClick();
        activity.findViewById(R.id.iv_effect_cancel).performClick();
        pickFirst(activity, R.id.rl_nav_filter, R.id.rv_filters);
        activity.findViewById(R.id.iv_filter_favorite).performClick();
        assertTrue(FilterManager.isFavorite(film));
    }

    /** Opens the photo and picks the first sky, its image and LUT in place; its strength bar shows. */
    private EditActivity pickFirstSky() throws Exception {
        EditActivity activity = openPhoto();
        // The sky list also loads in the background.
        assertTrue(TestApp.await(() -> !SkyConfigUtil.getSkyFilters().isEmpty()));
        SkyFilterBean sky = SkyConfigUtil.getSkyFilters().get(0);
        // Both the sky's image and its LUT must exist before the sky is picked.
        present(SkyConfigUtil.getImageFile(sky));
        present(SkyConfigUtil.getLutFile(sky));
        pickFirst(activity, R.id.rl_nav_sky, R.id.rv_sky_filters);
        // The strength row appears only after the pick has been handled, and that can happen after
        // the tap returns.
        assertTrue(TestApp.await(() -> activity.findViewById(R.id.rl_adjust_seekbar).getVisibility() == View.VISIBLE));
        return activity;
    }

    @Test
    public void removingAFavouriteSkySaysSo() throws Exception {
        EditActivity activity = pickFirstSky();
        View favourite = activity.findViewById(R.id.iv_sky_favorite);
        // The first click adds the sky to the favourites and the second removes it again, so the
        // latest toast should come from the removal.
        favourite.performClick();
        favourite.performClick();
        // Runs the main looper so that a toast posted by the click is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replacesTheSkyOfAPhoto() throws Exception {
        EditActivity activity = pickFirstSky();
        // A freshly picked sky starts at 80, whereas a filter starts at 100.
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.seekbar_sky)).getProgress());
        // The photo's sky is segmented and its mask handed to the preview.
        VideoPreviewDrawer player = ReflectionHelpers.getField(activity, "player");
        // hasMask becomes true once the background segmentation hands its mask to the preview
        // drawer.
        assertTrue(TestApp.await(player::hasMask));
    }

    /** A sky dragged to a strength keeps it while another sky is picked and back again. */
    @Test
    public void eachSkyKeepsItsOwnStrength() throws Exception {
        // Sky index 2 is row 3, the row that assertEachRowKeepsItsStrength taps; its image is made
        // present before any sky is picked.
        assertTrue(TestApp.await(() -> SkyConfigUtil.getSkyFilters().size() > 2));
        present(SkyConfigUtil.getImageFile(SkyConfigUtil.getSkyFilters().get(2)));
        EditActivity activity = pickFirstSky();
        assertEachRowKeepsItsStrength(activity.findViewById(R.id.rv_sky_filters), activity.findViewById(R.id.seekbar_sky), 80);
    }

    /** Drags the bar to 40 on row 1: row 3 shows its own (untouched) strength, row 1 its 40 again. */
    private static void assertEachRowKeepsItsStrength(RecyclerView rows, SeekBar strength, int untouched) {
        // Calls the screen's own start-of-drag callback first, so that setProgress(40) arrives
        // inside a drag, as a finger's would.
        shadowOf(strength).getOnSeekBarChangeListener().onStartTrackingTouch(strength);
        strength.setProgress(40);
        EditorTesting.tapRow(rows, 3);
        assertEquals(untouched, strength.getProgress());
        EditorTesting.tapRow(rows, 1);
        assertEquals(40, strength.getProgress());
    }

    private EditActivity pickFirstWaterFlow() throws Exception {
        EditActivity activity = openPhoto();
        // The first water flow and its material file are prepared before its row is tapped.
        WaterFlowBean river = WaterFlowUtil.getWaterFlows().get(0);
        present(WaterFlowUtil.getMaterialFile(river, river.material));
        // The preview's surface, which a device's window gives it.
        SurfaceView preview = activity.findViewById(R.id.sv_video);
        // Sends the surface-changed callback at the preview view's own size, so the preview has a
        // surface before the flow is applied.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        pickFirst(activity, R.id.rl_nav_water_flow, R.id.rv_water_effects);
        assertTrue(TestApp.await(() -> activity.findViewById(R.id.iv_water_favorite).getVisibility() == View.VISIBLE));
        return activity;
    }

    @Test
    public void appliesWaterFlowToAPhoto() throws Exception {
        EditActivity activity = pickFirstWaterFlow();
        // The photo is the flow's material: the preview's ripple is set up.
        VideoPreviewDrawer player = ReflectionHelpers.getField(activity, "player");
        // Both checks are needed: the ripple must be set up, and the drawer's private
        // rippleEnabled flag must also be on.
        assertTrue(TestApp.await(() -> player.isRippleReady() && ReflectionHelpers.<Boolean>getField(player, "rippleEnabled")));
    }

    /** Un-favouriting a water flow takes its row out again: no row is left past the list's end. */
    @Test
    public void unFavouritingAWaterFlowTakesItsRowOut() throws Exception {
        EditActivity activity = pickFirstWaterFlow();
        View favourite = activity.findViewById(R.id.iv_water_favorite);
        RecyclerView rows = activity.findViewById(R.id.rv_water_effects);
        // The count is taken before the clicks. Adding and then removing the favourite should
        // leave the count the same.
        int count = rows.getAdapter().getItemCount();
        favourite.performClick();
        favourite.performClick();
        // Lays out the rows so that a stale extra row, if one were left, would have a view holder.
        EditorTesting.layout(rows, 0);
        assertEquals(count, rows.getAdapter().getItemCount());
        // Position count is one past the last row; no holder may be bound there.
        assertEquals(null, rows.findViewHolderForAdapterPosition(count));
    }

    /**
     * Dispersion applies on a photo; with editing on, a pinch on the preview sizes the effect's
     * ring, which stays between its smallest (40dp) and largest (160dp) radius; the brush opens the
     * mask painter on the effect's mask, and at the same density the next frame's particles are
     * those of the painted mask (its right half).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliesDispersionAndItsSizeStaysInRange() throws Exception {
        EditActivity activity = openPhoto();
        pickFirst(activity, R.id.rl_nav_dispersion, R.id.rv_dispersion_effects);
        assertTrue(TestApp.await(() -> activity.findViewById(R.id.iv_dispersion_favorite).getVisibility() == View.VISIBLE));

        ((CompoundButton) activity.findViewById(R.id.check_dispersion)).setChecked(true);
        View touch = activity.findViewById(R.id.dispersionTouchView);
        assertEquals(View.VISIBLE, touch.getVisibility());
        CircleView ring = activity.findViewById(R.id.bigCircle);
        // twoFingers places its fingers `distance` px apart. Spreading from 10 to 5000 px pushes
        // the radius to its cap of 40dp + 2 × 60dp = 160dp, which gives a diameter of 320dp.
        pinch(touch, 10, 5000);
        assertEquals(2 * (ScreenUtils.dpToPx(40) + 2 * ScreenUtils.dpToPx(60)), ring.diameter);
        // Pinching from 5000 px back to 10 px drives the radius down to its 40dp floor, which
        // gives a diameter of 80dp.
        pinch(touch, 5000, 10);
        assertEquals(2 * ScreenUtils.dpToPx(40), ring.diameter);

        // The brush hands the saved mask to the mask painter (request 101); its result comes back.
        // The subject mask is made in the background: the brush saves it once it is there.
        Object panel = ReflectionHelpers.getField(activity, "dispersionPanel");
        // The panel's mask bitmap is made in the background; the brush is clicked only once it
        // exists.
        assertTrue(TestApp.await(() -> ReflectionHelpers.getField(panel, "maskBitmap") != null));
        VideoPreviewDrawer player = ReflectionHelpers.getField(activity, "player");
        // The null holder and the 1080 × 1920 size are passed straight to the drawer's surface
        // callback, so frames have somewhere to draw.
        player.surfaceChanged(null, 0, 1080, 1920); // the preview's surface, which draws the frames
        activity.findViewById(R.id.iv_brush_dispersion).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The start is checked with peek first, because it may happen after the click returns; the
        // get below then takes it.
        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult painter = shadow.getNextStartedActivityForResult();
        assertEquals(101, painter.requestCode);
        String mask = painter.intent.getStringExtra("maskPath");
        // The painter is handed a mask file that has already been written.
        assertTrue(new File(mask).exists());
        // A 512 × 512 mask: black everywhere, then white only inside the clip from x = 256 to 512,
        // which is the right half. It overwrites the file the painter was given.
        Bitmap painted = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        painted.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(painted);
        canvas.clipRect(256, 0, 512, 512);
        canvas.drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(mask)) {
            painted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the painter's result to the editor's onActivityResult with RESULT_OK and the
        // same maskPath.
        shadow.receiveResult(painter.intent, Activity.RESULT_OK, new Intent().putExtra("maskPath", mask));
        // The brush is enabled again once the returned mask has been taken in.
        assertTrue(TestApp.await(() -> activity.findViewById(R.id.iv_brush_dispersion).isEnabled()));
        Object program = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "dispersionShader"),
                "pointSpriteProgram");
        // The shader's particle program holds more than 5000 vertices once the new mask is in use.
        assertTrue(TestApp.await(() -> (int) ReflectionHelpers.getField(program, "vertexCount") > 5000));
        FloatBuffer points = ReflectionHelpers.getStaticField(DispersionShaderCache.class, "uploaded");
        // The program draws the same buffer that DispersionShaderCache last uploaded.
        assertEquals(points, ReflectionHelpers.getField(program, "vertexData"));
        // Reads the first float of each 9-float record. The test expects each one to be above -0.1
        // when the particles come only from the right half.
        for (int i = 0; i < points.capacity(); i += 9) {
            assertTrue(points.get(i) > -0.1f);
        }
        // The dispersion's panel is still open after the painter has returned.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dispersion_favorite).getVisibility());
    }

    /** The bundled dispersions' shapes reach the renderer, and their thumbnails the list. */
    @Test
    public void aDispersionsShapeAndThumbnailLoad() throws Exception {
        EditActivity activity = openPhoto();
        pickFirst(activity, R.id.rl_nav_dispersion, R.id.rv_dispersion_effects);
        Object renderer = ReflectionHelpers.getField(activity, "player");
        // The renderer exists and has been given a source texture; -1 means no texture yet.
        assertTrue(TestApp.await(() -> ReflectionHelpers.getField(renderer, "dispersionShader") != null
                && ((DispersionRenderer) ReflectionHelpers.getField(renderer, "dispersionShader")).getSourceTexture() != -1));
        RecyclerView rows = activity.findViewById(R.id.rv_dispersion_effects);
        // settle also advances the looper clock, by 100 ms for each of 100 steps, so that delayed
        // thumbnail loads can reach row 1's image.
        assertTrue(TestApp.settle(() -> ((ImageView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_show)).getDrawable() != null, 100));
    }

    /** Closing the editor drops the dispersion's sampled mask from the shader cache. */
    @Test
    public void closingTheEditorReleasesTheDispersionCache() throws Exception {
        EditActivity activity = openPhoto();
        pickFirst(activity, R.id.rl_nav_dispersion, R.id.rv_dispersion_effects);
        // Picking a dispersion fills the static preparedMask in the background.
        assertTrue(TestApp.await(() -> ReflectionHelpers.getStaticField(DispersionShaderCache.class, "preparedMask") != null));
        close();
        // Destroying the editor clears preparedMask, possibly on another thread, so the test waits
        // for it.
        assertTrue(TestApp.await(() -> ReflectionHelpers.getStaticField(DispersionShaderCache.class, "preparedMask") == null));
    }

    /** On a photo the export step first offers the video length; preview and export take it. */
    @Test
    public void aPhotoExportsAtTheLengthChosenInTheDurationDialog() throws Exception {
        // A 15 s setting gives a player duration of 15000000, the duration in microseconds.
        AppSettings.setImageDuration(15f);
        EditActivity activity = openPhoto();
        VideoPreviewDrawer player = ReflectionHelpers.getField(activity, "player");
        assertEquals(15000000L, player.getVideoPlayer().getDuration());
        activity.findViewById(R.id.iv_done).performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        assertTrue(duration instanceof DurationDialog);
        SeekBar bar = duration.findViewById(R.id.sb_duration);
        // Sets the bar to 20; the stop-tracking call below lets the dialog take the value as if a
        // drag had ended. After done, the expected duration is 6000000, that is 6 s.
        bar.setProgress(20);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        duration.findViewById(R.id.iv_duration_done).performClick();

        // The cut duration of the media and the player's own duration both take the chosen length.
        assertEquals(6000000L, ((MediaInfo) ReflectionHelpers.getField(activity, "mediaInfo")).getCutDuration());
        // The export draws through the preview's decoder.
        assertEquals(6000000L, player.getVideoPlayer().getDuration());
        // Export begins at once: the latest dialog is now the progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Two fingers moving apart (or together) from one distance to another. */
    private static void pinch(View view, float from, float to) {
        // The same time serves as both the down time and the event time of every event in the
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, from));
        // The pointer index 1 is shifted into the action, so this is the second finger going down;
        // the first finger is already down from ACTION_DOWN.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, to));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_UP, 1, to));
    }

    /**
     * Finger i stands at x = 100 + i × distance, y = 100. With count 1 only finger 0 exists, at
     * (100, 100). With count 2 and a distance of 5000, the second finger is at x = 5100.
     */
    private static MotionEvent twoFingers(long time, int action, int count, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * distance;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}

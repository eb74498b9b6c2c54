/*
 * Runs the dispersion effect panel of the edit screen: it lists effect groups and effects, applies
 * the chosen effect to the video preview, and lets the user tune it or repaint its mask. Choosing
 * an effect stores a copy in current, then a background thread decodes the source image and builds
 * a segmentation mask under a lock, and the result goes to the preview renderer. Clicking the
 * chosen effect again opens an edit menu that changes editDispersion while baseDispersion keeps a
 * copy to go back to. Opening the panel saves the effect and mask so that cancel can restore them.
 * The brush button hands the mask to a separate mask editor, whose result comes back through
 * handleMaskResult.
 */
package com.prilaren.xefx.activity.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.Logger;
import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.DrawMaskActivity;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.DispersionAdapter;
import com.prilaren.xefx.adapter.DispersionGroupAdapter;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.DispersionGroup;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.dialog.LoadingDialog;
import com.prilaren.xefx.dialog.TutorialResDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.media.shader.dispersion.DispersionShaderCache;
import com.prilaren.xefx.detector.SmallBitmapCache;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.DevicePerformance;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.ActionCallback;
import com.prilaren.xefx.util.callback.ResultCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.resource.DispersionManager;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.view.CircleView;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.TouchEventDispersionView;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.List;

/**
 * EditActivity keeps one panel. Its views stay null until setPanelVisible first calls initViews,
 * and nothing is applied until the public renderer field has been set from outside.
 */
public class DispersionPanel extends BasePanel {

    /**
     * Built when the class loads, so App.context must already hold a context; onTutorialClick
     * resolves this entry to a local file and a download url through NewResManager.
     */
    public static final NewResConfig.NewPopRes TUTORIAL_RES = new NewResConfig.NewPopRes(
            NewResConfig.ShowMediaType.VIDEO,
            "tutorial_dispersion.mp4",
            0.71428573F,
            App.context.getString(R.string.Customize_dispersion_effect)
    );

    /**
     * Fixed radius of the inner circle that marks the direction point.
     */
    private static final int SMALL_RADIUS = ScreenUtils.dpToPx(15);
    /**
     * Outer circle radius when sizeScale is 0; updateSize adds sizeScale times RADIUS_RANGE to it.
     */
    private static final int BIG_RADIUS = ScreenUtils.dpToPx(40);
    /**
     * Because sizeScale is clamped to 0..2, the outer radius runs from 40dp up to 40 + 2 × 60 =
     * 160dp; for example, sizeScale 0.5 gives 40 + 30 = 70dp in pixels.
     */
    private static final int RADIUS_RANGE = ScreenUtils.dpToPx(60);
    /**
     * Serializes loadBitmaps and release, so bitmaps cannot be recycled while a background decode
     * is still assigning them.
     */
    private final Object lock = new Object();
    private EditActivity activity;
    private MediaInfo mediaInfo;

    /**
     * Decoded from mediaPath at sample size 2 on slow devices and 1 otherwise; null until the
     * first load and again after release.
     */
    private Bitmap srcBitmap;
    /**
     * Segmentation mask after processMask, or the repainted mask decoded in handleMaskResult.
     */
    private Bitmap maskBitmap;

    /**
     * The effect shown in the preview, with null meaning no effect; the favorite, done and logging
     * code all read it.
     */
    public Dispersion current;
    /**
     * Mask snapshot that cancel restores; set when the panel opens and when bitmaps are first
     * loaded.
     */
    private Bitmap savedMask;
    /**
     * The mask as segmentation produced it; onDoneClick compares it by reference with maskBitmap
     * to tell whether the brush was used.
     */
    private Bitmap originalMask;
    /**
     * Copy of current taken when the panel opens, and reapplied by onBackClick.
     */
    private Dispersion savedDispersion;
    /**
     * Copy of the effect taken when the edit menu opens; cancelling the menu returns to it.
     */
    private Dispersion baseDispersion;
    /**
     * Working copy changed by the seek bar, mode box and gestures while the menu is open; done in
     * the menu applies it.
     */
    private Dispersion editDispersion;

    private LoadingDialog loadingDialog;

    /**
     * setTouchVisible shows the touch layer only while this is true.
     */
    private boolean panelVisible;

    private CollectTipDialog confirmDialog;

    // =========== views ===========
    private View videoView;
    private RelativeLayout panelLayout;
    private TouchEventDispersionView touchView;
    private CircleView bigCircle;
    private CircleView smallCircle;
    private SmartRecyclerView groupList;
    private SmartRecyclerView effectList;
    private ImageView cancelButton;
    private ImageView doneButton;
    private ImageView favoriteButton;
    private View tutorialButton;
    private SeekBar seekBar;
    private CheckBox editToggle;
    private View brushButton;
    private View menuView;
    private RadioButton speedRadio;
    private RadioButton sizeRadio;
    private RadioButton densityRadio;
    private CheckBox modeCheckBox;

    // =========== adapter ===========
    private DispersionGroupAdapter groupAdapter;
    private DispersionAdapter effectAdapter;


    /**
     * Applies the effect to the preview. While it is null, applyDispersion does nothing and render
     * returns early.
     */
    public VideoPreviewDrawer renderer;

    /**
     * Only stores its arguments; no views are touched until setPanelVisible.
     */
    public DispersionPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    // =========== initializing ===========

    private void initViews() {
        // A ViewStub can be inflated only once, so later calls stop here after the first one has
        // found the views.
        if (panelLayout != null) {
            return;
        }
        ViewStub stub = activity.findViewById(R.id.stub_dispersion_panel);
        stub.inflate();

        // The video frame's position and size map touch points to the 0..1 direction fractions
        // stored in the effect.
        videoView = activity.findViewById(R.id.fl_video);

        panelLayout = activity.findViewById(R.id.rl_dispersion_panel);
        touchView = activity.findViewById(R.id.dispersionTouchView);
        bigCircle = activity.findViewById(R.id.bigCircle);
        smallCircle = activity.findViewById(R.id.smallCircle);

        groupList = panelLayout.findViewById(R.id.rv_dispersion_groups);
        effectList = panelLayout.findViewById(R.id.rv_dispersion_effects);
        cancelButton = panelLayout.findViewById(R.id.iv_dispersion_cancel);
        doneButton = panelLayout.findViewById(R.id.iv_dispersion_done);
        favoriteButton = panelLayout.findViewById(R.id.iv_dispersion_favorite);
        tutorialButton = panelLayout.findViewById(R.id.iv_dispersion_tutorial);
        seekBar = panelLayout.findViewById(R.id.seekbar_dispersion);
        editToggle = panelLayout.findViewById(R.id.check_dispersion);
        brushButton = panelLayout.findViewById(R.id.iv_brush_dispersion);
        menuView = panelLayout.findViewById(R.id.dispersionMenu);
        speedRadio = panelLayout.findViewById(R.id.speedDispersion);
        sizeRadio = panelLayout.findViewById(R.id.sizeDispersion);
        densityRadio = panelLayout.findViewById(R.id.densityDispersion);
        modeCheckBox = panelLayout.findViewById(R.id.modeDispersion);

        // Starts with the edit toggle hidden and the menu and seek bar hidden, since no effect is
        // chosen yet.
        updateEditToggle(null);
        resetPreview();

        setupRecyclerViews();
        bindDone();
        bindCancel();
        bindFavorite();
        bindBrush();
        bindTutorial();
        bindControlListeners();
        bindTouchListeners();
    }

    private void bindControlListeners() {
        // All three radios lead to syncControls, so the seek bar moves to the value of the
        // parameter just chosen.
        speedRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            onSpeedChecked(compoundButton, checked);
        });
        sizeRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            onSizeChecked(compoundButton, checked);
        });
        densityRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            onDensityChecked(compoundButton, checked);
        });
        modeCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            onModeChanged(compoundButton, checked);
        });
        // One seek bar edits three parameters; the checked radio decides which one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores the setProgress calls made by syncControls, so
                // showing a value never writes it back; progress 35 becomes 0.35.
                if (fromUser && editDispersion != null) {
                    float normalizedValue = progress / 100f;
                    // Radios are tested in speed, size, density order, and the first checked one
                    // gets the value.
                    if (speedRadio.isChecked()) {
                        editDispersion.speed = normalizedValue;
                    } else if (sizeRadio.isChecked()) {
                        editDispersion.pointFactor = normalizedValue;
                    } else if (densityRadio.isChecked()) {
                        editDispersion.density = normalizedValue;
                    }
                    // Only the working copy is rendered; current changes only when done is pressed
                    // in the menu.
                    render(editDispersion);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The video pauses while the speed value is dragged, but not for size or density.
                if (speedRadio.isChecked()) {
                    activity.pauseVideo();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void bindTouchListeners() {
        // Drag and rotate are not acted on: onDrag returns 0 and onRotate returns false.
        touchView.gestureListener = new TouchEventDispersionView.GestureListener() {
            @Override
            public int onDrag(float dx, float dy) {
                return 0;
            }

            @Override
            public void onZoomStart() {
            }

            @Override
            public void onZoom(float scale) {
                // Gestures edit the working copy while the menu is open and the applied effect
                // otherwise.
                Dispersion dispersion = isMenuVisible() ? editDispersion : current;
                // The pinch scale is doubled and sizeScale is clamped to 0..2; for example 1.0
                // plus 0.1 × 2 gives 1.2, and 1.0 minus 0.8 × 2 gives -0.6, clamped to 0.
                dispersion.sizeScale = Math.min(Math.max(0, dispersion.sizeScale + scale * 2f), 2f);
                updateSize(dispersion);
                render(dispersion);
            }

            @Override
            public void onZoomEnd() {
            }

            @Override
            public boolean onRotate(float angle) {
                return false;
            }
        };
        touchView.touchListener = new TouchEventDispersionView.TouchListener() {
            @Override
            public void onDown(PointF point) {
            }

            @Override
            public void onMove(PointF point) {
                // Moves that leave the touch view's bounds are ignored, which keeps the direction
                // point on that view.
                if (point.x < 0 || point.x > touchView.getWidth() || point.y < 0 || point.y > touchView.getHeight()) {
                    return;
                }
                Dispersion dispersion = isMenuVisible() ? editDispersion : current;
                // Direction is stored as a fraction of the video frame; with the frame at x 100
                // and width 800, a touch at x 300 gives (300 - 100) / 800 = 0.25.
                dispersion.direction.x = (point.x - videoView.getX()) / videoView.getWidth();
                dispersion.direction.y = (point.y - videoView.getY()) / videoView.getHeight();
                updateCirclePositions(dispersion);
                render(dispersion);
            }

            @Override
            public void onUp(PointF point) {
            }
        };
        // The toggle only shows or hides the touch layer and circles; the effect stays applied.
        editToggle.setOnCheckedChangeListener((compoundButton, checked) -> {
            onEditToggled(compoundButton, checked);
        });
        // Starting radii; updateSize later resizes the outer circle from the effect's sizeScale.
        bigCircle.setRadius(BIG_RADIUS);
        smallCircle.setRadius(SMALL_RADIUS);
    }

    private void bindTutorial() {
        tutorialButton.setOnClickListener(this::onTutorialClick);
    }

    private void onTutorialClick(View view) {
        EventTracker.sendEvent("Edit", "dispersion_tutorial_click");

        final NewResConfig.NewPopRes tutorialRes = TUTORIAL_RES;
        ActionCallback onReady = () -> showTutorial(tutorialRes);
        File file = NewResManager.getPopResFile(tutorialRes);
        // A tutorial video already on disk is shown at once without a download.
        if (file.exists()) {
            onReady.onCallback();
            return;
        }
        // The loading dialog can be cancelled here, unlike the one shown during bitmap loading.
        showLoadingDialog(true);
        String url = NewResManager.getPopResUrl(tutorialRes);
        // The progress callback may run off the UI thread, so dialog work is posted with
        // runOnUiThread and skipped once the activity is finishing or destroyed.
        DownloadHelper.getInstance().download("",
                url, file, (path, progress, total, status) -> {
                    if (status == DownloadStatus.FAIL) {
                        ToastUtil.show(activity.getString(R.string.network_error));
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            dismissLoading();
                        });
                    } else if (status == DownloadStatus.SUCCESS) {
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            dismissLoading();
                            onReady.onCallback();
                        });
                    }
                });
    }

    // =========== backend working ===========

    private void loadBitmapsAsync(ResultCallback<Boolean> callback) {
        // loadBitmaps and its callback both run on the background thread, so the callback must
        // post any view work itself.
        ThreadUtil.runInBackground(() -> {
            loadBitmaps(callback);
        });
    }

    private void loadBitmaps(ResultCallback<Boolean> callback) {
        synchronized (lock) {
            // When both bitmaps already exist the callback gets false without reloading; false
            // therefore means either no new load or a failed load, and only a fresh load reports
            // true.
            if (srcBitmap != null && maskBitmap != null) {
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }
            activity.runOnUiThread(this::showLoading);
            // Slow devices decode at sample size 2 to save memory; other devices decode at full
            // size.
            int scale = DevicePerformance.isSlowDevice() ? 2 : 1;
            Bitmap src = null;
            try {
                // An OutOfMemoryError ends the load with false and leaves both bitmap fields as
                // they were.
                src = BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, scale);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                activity.runOnUiThread(this::dismissLoading);
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }
            if (src == null || src.isRecycled()) {
                activity.runOnUiThread(this::dismissLoading);
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }
            // The segmentation cache is released right after use; the mask may be null, and then
            // processDispersion later shows the no-dispersion toast.
            Bitmap mask = SmallBitmapCache.segment(src);
            SmallBitmapCache.releaseCache();
            if (mask != null) {
                // The second argument is one eighth of the mask width, for example 128 for a
                // 1024-pixel mask; the remaining arguments are fixed.
                mask = DispersionShaderCache.processMask(mask, mask.getWidth() / 8, 0, true);
            }
            // All four mask fields point to the same bitmap, so maskBitmap == originalMask until
            // the brush replaces the mask.
            srcBitmap = src;
            maskBitmap = mask;
            savedMask = mask;
            originalMask = mask;
            activity.runOnUiThread(this::dismissLoading);
            if (callback != null) {
                callback.onCallback(true);
            }
        }
    }

    /**
     * Runs on the background thread as the loadBitmaps callback. A fresh load or updateRenderer
     * runs the full shader setup through the callback; otherwise applyShader only reapplies the
     * density without prepare; with neither, only the renderer gets the new effect.
     */
    private void processDispersion(boolean updateRenderer, ResultCallback<Float> callback, Dispersion dispersion,
                                   boolean applyShader, Boolean result) {
        // Stops quietly once the activity is gone, so no toast, view update or renderer call
        // follows.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (srcBitmap == null || maskBitmap == null) {
            ToastUtil.show(activity.getString(R.string.no_dispersion_detected));
        } else {
            if (result || updateRenderer) {
                callback.onCallback(dispersion.density);
            } else if (applyShader) {
                DispersionShaderCache.apply(srcBitmap, maskBitmap, dispersion.density);
                renderer.requestRender();
            }
        }
        // The circles and touch layer are views, so their update is posted to the UI thread.
        activity.runOnUiThread(() -> {
            applyToUi(dispersion);
        });
        // Runs after both branches above, so the renderer gets the effect even when the mask is
        // missing.
        renderer.setDispersion(dispersion);
    }

    private void applyToUi(Dispersion dispersion) {
        updateSize(dispersion);
        setTouchVisible(true);
    }

    /**
     * Prepares the shader cache for the current source and mask before applying the density, then
     * asks for a new frame.
     */
    private void applyShader(Float density) {
        DispersionShaderCache.prepare(srcBitmap, maskBitmap);
        DispersionShaderCache.apply(srcBitmap, maskBitmap, density);
        renderer.requestRender();
    }

    /**
     * Used when the effect is cleared with updateRenderer set; it re-runs the shader at a fixed
     * density of 0.50, and is skipped if bitmaps were never loaded.
     */
    private void applyDefaultIntensity(ResultCallback<Float> updateOnUi) {
        if (srcBitmap == null || maskBitmap == null) {
            return;
        }
        final float normalDensity = 0.50f;
        updateOnUi.onCallback(normalDensity);
    }

    /**
     * Returns silently before bitmaps are loaded or when the renderer is missing, so early seek
     * bar or gesture edits have no visible result.
     */
    private void render(Dispersion dispersion) {
        if (dispersion == null || renderer == null || srcBitmap == null || maskBitmap == null) {
            return;
        }
        renderer.setDispersionMasks(maskBitmap, srcBitmap, dispersion);
    }

    private void switchPreview(boolean preview) {
        // Rebuild the shader only when leaving the menu with a changed density
        boolean refreshAll = !preview && baseDispersion != null
                && (editDispersion == null || baseDispersion.density != editDispersion.density);
        // Done passes true and applies the working copy without rebuilding; cancel passes false
        // and applies the base copy, rebuilding when, for example, base density 0.5 differs from
        // edited 0.7. resetPreview then hides the menu, so isMenuVisible becomes false.
        applyDispersion(preview ? editDispersion : baseDispersion, false, refreshAll);
        resetPreview();
    }

    /**
     * List selection never forces a renderer update; the shader is rebuilt only when
     * processDispersion sees a fresh load or applyShader is set.
     */
    private void selectEffect(Dispersion dispersion) {
        selectDispersion(dispersion, false);
    }

    private void selectDispersion(Dispersion dispersion, boolean updateRenderer) {
        applyDispersion(dispersion, updateRenderer, false);
    }

    /**
     * Updates the toggle and current at once on the calling thread, then finishes the shader and
     * renderer work after an asynchronous bitmap load.
     */
    private void applyDispersion(Dispersion dispersion, boolean updateRenderer, boolean applyShader) {
        if (renderer == null) {
            return;
        }
        updateEditToggle(dispersion);
        ResultCallback<Float> callback = this::applyShader;
        // current is set before the asynchronous load, so favorite state and logging see the new
        // effect right away.
        current = dispersion;
        // Clearing the effect hides the touch layer and removes the effect from the renderer
        // without loading bitmaps.
        if (dispersion == null) {
            setTouchVisible(false);
            renderer.setDispersion(null);
            if (updateRenderer) {
                ThreadUtil.runInBackground(() -> applyDefaultIntensity(callback));
            }
            return;
        }
        loadBitmapsAsync((result) -> {
            processDispersion(updateRenderer, callback, dispersion, applyShader, result);
        });
    }

    // =========== edit effect ===========
    private void updateSize(Dispersion dispersion) {
        // Sets the outer radius before placing the circles, because updateCirclePositions centers
        // them using their current diameters.
        bigCircle.setRadius((int) (BIG_RADIUS + dispersion.sizeScale * RADIUS_RANGE));
        updateCirclePositions(dispersion);
    }

    private void updateCirclePositions(Dispersion dispersion) {
        PointF dir = dispersion.direction;
        int smallDiameter = smallCircle.diameter;
        int bigDiameter = bigCircle.diameter;
        // Turns the fraction back into view coordinates; x 0.25 on a frame at x 100 with width 800
        // gives 300, and each circle is shifted by half its diameter to center it there.
        float cx = dir.x * videoView.getWidth() + videoView.getX();
        float cy = dir.y * videoView.getHeight() + videoView.getY();
        smallCircle.setX(cx - smallDiameter / 2f);
        smallCircle.setY(cy - smallDiameter / 2f);
        bigCircle.setX(cx - bigDiameter / 2f);
        bigCircle.setY(cy - bigDiameter / 2f);
    }

    private void setTouchVisible(boolean visible) {
        // All four conditions must hold: visibility was asked for, the panel is open, the toggle
        // is checked, and the toggle is shown for a non-original effect.
        if (visible && panelVisible && editToggle.isChecked() && editToggle.getVisibility() == View.VISIBLE) {
            touchView.setVisibility(View.VISIBLE);
            smallCircle.setVisibility(View.VISIBLE);
            bigCircle.setVisibility(View.VISIBLE);
        } else {
            touchView.setVisibility(View.INVISIBLE);
            smallCircle.setVisibility(View.INVISIBLE);
            bigCircle.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEditToggle(Dispersion dispersion) {
        // No effect and the original effect both hide the toggle, since neither has a direction or
        // size to edit.
        if (dispersion == null || dispersion.id == Dispersion.original.id) {
            editToggle.setVisibility(View.INVISIBLE);
        } else {
            editToggle.setVisibility(View.VISIBLE);
        }
    }

    private void onEditToggled(CompoundButton button, boolean checked) {
        setTouchVisible(checked);
    }

    // =========== backend operation & UI operation ===========

    private void updateFavoriteState() {
        // The favorite button is hidden when no effect is applied and otherwise shows whether
        // current is a favorite.
        if (current == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(DispersionManager.isFavorite(current));
        }
    }

    private void onSpeedChecked(CompoundButton compoundButton, boolean checked) {
        syncControls();
    }

    private void onSizeChecked(CompoundButton compoundButton, boolean checked) {
        syncControls();
    }

    private void onDensityChecked(CompoundButton compoundButton, boolean checked) {
        syncControls();
    }

    /**
     * The check box maps to mode 1 when checked and 0 otherwise. setChecked inside syncControls
     * fires this listener again only when the state changes, so the loop stops after one round.
     */
    private void onModeChanged(CompoundButton compoundButton, boolean mode) {
        editDispersion.mode = mode ? 1 : 0;
        render(editDispersion);
        syncControls();
    }

    /**
     * Reads editDispersion, so setEditMode must have created it first; values are scaled by 100
     * and truncated, so 0.456 shows as 45.
     */
    private void syncControls() {
        if (speedRadio.isChecked()) {
            seekBar.setProgress((int) (editDispersion.speed * 100));
        } else if (sizeRadio.isChecked()) {
            seekBar.setProgress((int) (editDispersion.pointFactor * 100));
        } else if (densityRadio.isChecked()) {
            seekBar.setProgress((int) (editDispersion.density * 100));
        }
        modeCheckBox.setChecked(editDispersion.mode == 1);
    }

    public void setPanelVisible(boolean visible) {
        // initViews runs first, so this is also where the panel's views are created on first use.
        initViews();
        panelVisible = visible;
        if (visible) {
            // A copy is saved so that edits to current while the panel is open leave the snapshot
            // for cancel untouched.
            savedDispersion = current == null ? null : new Dispersion(current);

            savedMask = maskBitmap;
            // Slides the panel from a -244dp bottom margin up to 0; closing reverses the slide.
            AnimationUtil.slideBottomMargin(panelLayout, ScreenUtils.dpToPx(-244), 0);
            setTouchVisible(true);
            EventTracker.sendEvent("Edit", "dispersion_enter");
            EventTracker.sendVersionEvent(mediaInfo.mediaType, "dispersion_enter", "1.9.5");
        } else {
            AnimationUtil.slideBottomMarginDefault(panelLayout, 0, ScreenUtils.dpToPx(-244));
            setTouchVisible(false);
        }
    }

    /**
     * Attaches onDoneClick to the done button.
     */
    public void bindDone() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        // Inside the edit menu, done applies the working copy and keeps the panel open.
        if (isMenuVisible()) {
            switchPreview(true);
            return;
        }
        setPanelVisible(false);
        activity.onPanelClosed();
        EventTracker.sendEvent("Edit", "dispersion_done");
        EventTracker.sendVersionEvent(mediaInfo.mediaType, "dispersion_done", "1.9.5");
        // One analytics event is sent for each parameter that differs from its default, plus one
        // when the mask was repainted.
        if (current != null) {
            EventTracker.sendEvent("Edit", "dispersion_edit_done");
            if (!current.isDefSpeed()) {
                EventTracker.sendEvent("Edit", "disperison_edit_done_with_speed");
            }
            if (!current.isDefPointFactor()) {
                EventTracker.sendEvent("Edit", "dispersion_edit_done_with_size");
            }
            if (!current.isDefDensity()) {
                EventTracker.sendEvent("Edit", "dispersion_edit_done_with_density");
            }
            if (!current.isDefMode()) {
                EventTracker.sendEvent("Edit", "dispersion_edit_done_with_mode");
            }
            if (!current.isDefDirection()) {
                EventTracker.sendEvent("Edit", "dispersion_edit_done_with_direction");
            }
            // A reference comparison: only a mask replaced by handleMaskResult counts as a brush
            // edit.
            if (maskBitmap != originalMask) {
                EventTracker.sendEvent("Edit", "dispersion_edit_done_with_brush");
            }
            EventTracker.sendVersionEvent(mediaInfo.mediaType, "dispersion_edit done", "1.9.5");
            current.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }
        activity.onEffectApplied();
    }

    private void bindCancel() {
        cancelButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        // Inside the edit menu, cancel only goes back to the base copy and keeps the panel open.
        if (isMenuVisible()) {
            switchPreview(false);
            return;
        }
        setPanelVisible(false);
        activity.onPanelClosed();
        // The mask is restored before reselecting, and updateRenderer is true, so the shader is
        // rebuilt with the restored mask and effect.
        maskBitmap = savedMask;
        selectDispersion(savedDispersion, true);
        effectAdapter.select(savedDispersion);
        updateFavoriteState();
        EventTracker.sendEvent("Edit", "dispersion_back");
        EventTracker.sendVersionEvent(mediaInfo.mediaType, "dispersion_back", "1.9.5");
    }

    private void bindFavorite() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    private void onFavoriteClick(View view) {
        Dispersion dispersion = current;
        if (dispersion == null) {
            return;
        }
        // Removing unfavorites current; adding it is refused with a dialog once the favorites are
        // full.
        if (DispersionManager.isFavorite(dispersion)) {
            DispersionGroup favoriteGroup = DispersionManager.getFavoriteGroup();
            // The group position and emptiness are read before the change, so the group list is
            // told when the favorites group appears or disappears.
            int groupPosition = groupAdapter.positionOfCategory(favoriteGroup.category);
            boolean empty = favoriteGroup.isEmpty();

            Dispersion removed = DispersionManager.getFavorite(current);
            // The position is looked up before removal, because the entry can no longer be found
            // afterwards.
            int position = effectAdapter.positionOf(removed);
            boolean success = DispersionManager.removeFavorite(current);

            if (empty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupRemoved(groupPosition);
            }

            if (success) {
                effectAdapter.onItemRemoved(position);
            }

            // If the entry removed from favorites is the applied one itself, the list selection
            // and current are cleared.
            if (removed == current) {
                effectAdapter.onItemClicked(null);
                current = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            if (DispersionManager.isFavoriteFull()) {
                showRemoveDialog();
                return;
            }
            DispersionGroup favoriteGroup = DispersionManager.getFavoriteGroup();
            int groupPosition = groupAdapter.positionOfCategory(favoriteGroup.category);
            boolean empty = favoriteGroup.isEmpty();

            Dispersion inserted = DispersionManager.addFavorite(current);

            if (empty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupInserted(groupPosition);
            }
            if (inserted != null) {
                effectAdapter.onItemInserted(inserted);
            }
            // A toast notes the 50-item limit once the favorites become full, and otherwise
            // confirms the add.
            ToastUtil.show(DispersionManager.isFavoriteFull()
                    ? String.format(activity.getString(R.string.collect_max_tip), 50)
                    : activity.getString(R.string.collect_suc));

            final String pattern = "collect_dispersion_%s_%s";
            if (current != null && current.category != null) {
                EventTracker.sendVersionEvent("资源收藏的统计",
                        String.format(pattern, current.category, current.name),
                        "1.9.0");
            }
        }
        updateFavoriteState();
        EventTracker.sendGlobalEvent("click_favourite", "1.9.0");
    }

    /**
     * The dialog is created once and reused; its done listener is set again on every show.
     */
    private void showRemoveDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setDoneListener((dialog, which) -> {
            onRemoveConfirm(dialog, which);
        });
        confirmDialog.show();
    }

    /**
     * Confirming moves the group list to the favorites group so the user can remove items there.
     */
    private void onRemoveConfirm(DialogInterface dialog, int which) {
        DispersionGroup favoriteGroup = DispersionManager.getFavoriteGroup();
        if (favoriteGroup != null) {
            groupAdapter.selectCategory(favoriteGroup.category);
        }
    }

    private void bindBrush() {
        brushButton.setOnClickListener(this::onBrushClick);
    }

    private void onBrushClick(View view) {
        // The button stays disabled while the mask is saved on a background thread, so repeated
        // taps cannot start several saves; it is enabled again on the UI thread through view.post.
        view.setEnabled(false);
        ThreadUtil.runInBackground(() -> {
            openMaskEditor(view);
        });
    }

    private void openMaskEditor(View view) {
        // The mask is written to the app cache, and the editor gets the image path, that mask path
        // and a folder to save into.
        String dir = activity.getCacheDir() + "/dispersion/";
        String path = dir + "brush_mask.jpg";
        BitmapUtils.saveBitmap(maskBitmap, path);

        Intent intent = new Intent(activity, DrawMaskActivity.class);
        intent.putExtra("imagePath", mediaInfo.mediaPath);
        intent.putExtra("maskPath", path);
        intent.putExtra("saveDir", dir);
        intent.putExtra("maskFromType", 0);
        // Request code 101 is the one handleMaskResult checks.
        activity.startActivityForResult(intent, 101);
        view.post(() -> enableView(view));
    }

    private static void enableView(final View view) {
        view.setEnabled(true);
    }

    private void loadCollections() {
        List<DispersionGroup> groups = DispersionManager.getGroups();
        List<Dispersion> dispersions = DispersionManager.getAllItems();
        // Group and effect lists are read on a background thread; nothing is posted once the
        // activity reports itself released.
        if (activity == null || activity.isReleased()) {
            return;
        }
        activity.runOnUiThread(() -> {
            refreshAdapters(groups, dispersions);
        });
    }

    private void refreshAdapters(List<DispersionGroup> groups, List<Dispersion> dispersions) {
        groupAdapter.setGroups(groups);
        effectAdapter.setDispersions(dispersions);
    }

    private void setupRecyclerViews() {
        // group list
        groupAdapter = new DispersionGroupAdapter();
        // The first group starts selected.
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity,
                RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        ((DefaultItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);
        groupList.setAdapter(groupAdapter);

        // effect list
        effectAdapter = new DispersionAdapter(mediaInfo);
        effectList.setLayoutManager(new SmoothLinearLayoutManager(activity,
                RecyclerView.HORIZONTAL, false));
        effectList.setHasFixedSize(true);
        ((DefaultItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);
        effectList.setAdapter(effectAdapter);

        // load data
        ThreadUtil.runInBackground(this::loadCollections);
        bindAdapterListener();
    }

    private void bindAdapterListener() {
        effectAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<Dispersion>() {
            @Override
            public void onItemClicked(int position, Dispersion item) {
                // A click on the current effect opens its edit menu. It seeds both the base
                // copy and the working copy, so syncControls reads valid values.
                setEditMode(true, current);
                syncControls();
            }

            @Override
            public void onItemSelected(int position, Dispersion item, boolean locked) {
                // A locked effect opens the purchase screen instead of applying. Each event array
                // has four slots, and only slots 0 and 1 can be filled, depending on the item name
                // and the activity's new resource.
                if (locked) {
                    FirebaseEvent[] subEvents = new FirebaseEvent[4];
                    FirebaseEvent[] unlockEvents = new FirebaseEvent[4];
                    if (item != null && item.name != null) {
                        String fmt = "subscription_%s_enter";
                        String fmt1 = "subscription_%s_unlock";
                        String name = item.name;
                        subEvents[0] = new FirebaseEvent("资源内购的统计",
                                String.format(fmt, name));
                        unlockEvents[0] = new FirebaseEvent("资源内购的统计",
                                String.format(fmt1, name));
                    }
                    if (activity.newResource != null) {
                        String pointFmt = "subscription_from_new_%s_%s";
                        String pointFmt1 = "subscription_from_new_%s_%s_unlock";
                        subEvents[1] = new FirebaseEvent(String.format(pointFmt,
                                activity.newResource.resType, activity.newResource.resName));
                        unlockEvents[1] = new FirebaseEvent(String.format(pointFmt1,
                                activity.newResource.resType, activity.newResource.resName)
                        );
                    }
                    ProActivity.start(activity, 15, subEvents, unlockEvents);
                } else {
                    activity.pauseVideo();
                    // A copy of the list item is applied, so later edits never change the entry
                    // held by the adapter.
                    selectEffect(item == null ? null : new Dispersion(item));
                    updateFavoriteState();

                    final String pattern = "click_dispersion_%s";
                    final String patternFavorite = "click_dispersion_%s_%s";
                    if (item != null && item.category != null) {
                        EventTracker.sendResEvent("资源点击的统计", String.format(pattern, item.name));
                        if (item.favorite && item.originCategory != null) {
                            EventTracker.sendVersionEvent("资源点击的统计",
                                    String.format(patternFavorite, item.originCategory, item.name),
                                    "1.9.0");
                        }
                    }
                }
            }
        });
    }

    private void showTutorial(final NewResConfig.NewPopRes res) {
        EventTracker.sendEvent("Edit", "dispersion_tutorial");
        TutorialResDialog dialog = new TutorialResDialog(activity, res);
        dialog.show();
    }

    private void setEditMode(boolean editing, Dispersion dispersion) {
        // Opening the menu copies the effect twice: one copy to edit and one to go back to.
        // Closing leaves both copies as they are.
        if (editing && dispersion != null) {
            menuView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            brushButton.setVisibility(View.INVISIBLE);
            baseDispersion = new Dispersion(dispersion);
            editDispersion = new Dispersion(dispersion);
        } else {
            menuView.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            brushButton.setVisibility(View.VISIBLE);
        }
    }

    private void resetPreview() {
        setEditMode(false, null);
    }

    @Override
    public void release() {
        // Bitmaps are recycled under the lock and set to null, so a later selection decodes them
        // again.
        synchronized (lock) {
            BitmapUtils.recycleBitmap(srcBitmap);
            srcBitmap = null;
            BitmapUtils.recycleBitmap(maskBitmap);
            maskBitmap = null;
            BitmapUtils.recycleBitmap(savedMask);
            savedMask = null;
        }
        // Favorites are saved asynchronously.
        DispersionManager.saveFavoritesAsync();
    }

    /**
     * Sends save analytics for the applied effect; with no effect applied it sends nothing.
     */
    public void logEditDone() {
        if (current != null) {
            EventTracker.sendEvent("Edit", "edit_done_with_dispersion");
            EventTracker.sendVersionEvent(mediaInfo.mediaType, "edit_done with dispersion", "1.9.5");
            EventTracker.sendResEvent("资源完成的统计",
                    String.format("save_dispersion_%s", current.name));
            if (current.favorite && current.originCategory != null) {
                EventTracker.sendVersionEvent("资源收藏的统计",
                        String.format("save_dispersion_favourite_%s_%s", current.originCategory, current.name),
                        "1.9.0");
            }
            current.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }

    private boolean isMenuVisible() {
        // Returns false before the views are inflated, which keeps done and cancel out of the menu
        // branches.
        return menuView != null && menuView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void refreshEffects() {
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    private boolean showLoading() {
        return showLoadingDialog(false);
    }

    private boolean showLoadingDialog(boolean cancelable) {
        // Returns false when the dialog is already showing, so overlapping loads don't stack
        // dialogs; the dialog is created on first use.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return false;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showWithCancel(cancelable);
        return true;
    }

    /**
     * Returns whether a showing dialog was actually dismissed.
     */
    private boolean dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }

    public void handleMaskResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result of the request made by openMaskEditor, with data attached, is handled.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("maskPath");
            if (path != null && new File(path).exists()) {
                try {
                    // The new mask replaces maskBitmap. selectDispersion with updateRenderer set
                    // finds both bitmaps loaded, gets false back and so still runs the full shader
                    // setup with the new mask.
                    maskBitmap = BitmapUtils.decodeFileSampled(path, 1);
                    selectDispersion(current, true);
                } catch (OutOfMemoryError oom) {
                    // A failed decode is only logged, and the previous mask stays in place.
                    Logger.error("EditDispersionPanel", "onActivityResult OutOfMemoryError: ", oom);
                } catch (Exception e) {
                    Logger.error("EditDispersionPanel", "onActivityResult: ", e);
                }
            }
        }
    }
}

/*
 * Runs one video export from the edit screen. It shows a progress dialog and waits in 500 ms steps
 * until the preview editor stops playing. It then attaches the overlay layouts, the watermark and
 * the background music to the shared VideoPreviewDrawer and wraps that drawer in a new
 * VideoExportDrawer. The export listener's callbacks post their UI work to the main thread and
 * report completion, encode failure or codec failure back to EditActivity. After completion or
 * either failure, restoreLayout puts the overlays back and reconfigures the editor for preview on
 * its render thread.
 */
package com.prilaren.xefx.activity.edit;

import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.Music;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.geometry.UriPathUtil;
import com.prilaren.xefx.media.render.VideoExportDrawer;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.CpuTierResolver;
import com.prilaren.xefx.util.DeviceInfo;
import com.prilaren.xefx.util.MediaFiles;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.view.WatermarkView;
import com.ryzenrise.xefx.R;

public class ExportController {
    private EditActivity activity;
    private MediaInfo mediaInfo;
    private ProgressDialog progressDialog;
    private WatermarkView watermarkView;
    /**
     * Set by onSetupFailed from the export listener. Once true, every later startExport on this
     * controller uses fitToHd instead of chooseExportSize.
     */
    private volatile boolean cancelled;
    /**
     * True from the first onProgress until onComplete, onEncodeError or onCodecFailed clears it.
     * onExportEnd flushes the decoder only while it is set. It is volatile because the listener
     * callbacks write it while the dialog's cancel path reads it.
     */
    private volatile boolean exporting = false;
    /**
     * Assigned from outside and must be non-null before start, because retryExport and startExport
     * use it without a check.
     */
    public VideoPreviewDrawer editor;

    /**
     * setupWatermark runs here, so the activity must be non-null and its layout must already
     * contain view_watermark when the controller is built.
     */
    public ExportController(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        setupWatermark();
    }

    /**
     * Runs on the render thread, posted by restoreLayout, to return the editor to preview mode.
     * Sounds are reset, all three overlay views are detached, the trim range is reapplied from
     * mediaInfo and the size is set to the preview view's width and height at scale 1.
     * applyChanges commits all of it last.
     */
    private void configureEditor(int width, int height) {
        if (activity == null || activity.isClosed()) return;

        editor.resetSounds();
        editor.setFrameListener(activity.frameListener);
        editor.setPrimaryView(null, 0, 0);
        editor.setSecondaryView(null, 0, 0);
        editor.setTrimRange(mediaInfo.startTimeUs, mediaInfo.endTimeUs);
        editor.setTertiaryView(null, 0, 0);
        editor.applySize(width, height, 1f);
        editor.applyChanges();
    }

    /**
     * Called from the progress dialog's cancel listener. A null drawer only dismisses the dialog.
     * Otherwise the decoder is flushed and a cancel event is logged only while exporting is true.
     */
    private void onExportEnd(VideoExportDrawer exportEditor) {
        if (exportEditor == null) {
            dismissProgress();
            return;
        }
        if (exporting) {
            exportEditor.flushDecoder();
            EventTracker.logDefaultVersionedEvent("edit_done_cancel", "1.7.0");
        }
    }

    /**
     * The watermark stays hidden while editing. For non-pro users, startDelayed makes it
     * INVISIBLE, which keeps it laid out with a size that startExport hands to the editor.
     */
    private void setupWatermark() {
        watermarkView = activity.findViewById(R.id.view_watermark);
        watermarkView.setWatermarkVisible(false);
    }

    /**
     * Creates the dialog lazily and reuses it while it exists. dismissProgress nulls it, so the
     * next export builds a fresh one.
     */
    private void showProgress(int percent) {
        if (activity == null || activity.isClosed()) return;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.export_tip));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setProgress(percent);
    }

    private void startExport() {
        // Both savedMedia paths point to the same fresh temp file, so the watermarked and
        // unwatermarked entries name one output.
        String outputPath = MediaFiles.createTempVideoPath();
        SavedMedia savedMedia = new SavedMedia();
        savedMedia.mediaType = mediaInfo.mediaType;
        savedMedia.noWatermarkMedia = outputPath;
        savedMedia.hasWatermarkMedia = outputPath;

        // The renderer is paused before the overlays, music and volume are reconfigured, and
        // applyChanges then commits them together.
        editor.pauseRenderer();

        // Each overlay layout is attached only when it has children, at its current on-screen
        // size. The ascend layout is hidden on screen while attached, and showEditLayout makes it
        // visible again.
        FrameLayout ascend = activity.getAscendLayout();
        if (ascend != null && ascend.getChildCount() > 0) {
            ascend.setVisibility(View.INVISIBLE);
            editor.setPrimaryView(ascend, ascend.getWidth(), ascend.getHeight());
        }
        FrameLayout decay = activity.getDecayLayout();
        if (decay != null && decay.getChildCount() > 0) {
            editor.setSecondaryView(decay, decay.getWidth(), decay.getHeight());
        }
        if (!ProManager.isFeatureUnlocked()) {
            editor.setTertiaryView(watermarkView, watermarkView.getWidth(), watermarkView.getHeight());
        }

        MusicPanel musicPanel = activity.getMusicPanel();
        if (musicPanel != null && musicPanel.music != null)  {
            Music music = musicPanel.music;
            // Local URIs are parsed and decoded with the application context. Any other music path
            // is passed as a plain path string.
            if (UriPathUtil.isLocalUri(music.path)) {
                editor.startDecodeRange(activity.getApplicationContext(),
                        Uri.parse(music.path), music.starTimeUs, music.startInVideoUs,
                        music.durationUs, music.volume);
            } else {
                editor.startDecodePath(music.path, music.starTimeUs, music.startInVideoUs,
                        music.durationUs, music.volume);
            }
        }

        editor.setVideoVolume(mediaInfo.volume);
        editor.applyChanges();

        // This branch is evaluated once, before the listener exists, so an onSetupFailed during
        // this export only changes the size chosen by a later startExport.
        Size size = cancelled
                ? CpuTierResolver.fitToHd(mediaInfo.getRotatedWidth(), mediaInfo.getRotatedHeight())
                : CpuTierResolver.chooseExportSize(mediaInfo.getRotatedWidth(), mediaInfo.getRotatedHeight());
        VideoExportDrawer exportEditor = new VideoExportDrawer(editor);
        exportEditor.setListener(new VideoExportDrawer.ExportListener() {
            // Throttle stamp: onExportProgress gets every callback, but percent updates reach the
            // main thread at most once every 200 ms.
            long lastProgressTime = 0;

            private void reportProgress(int progress) {
                if (activity == null || activity.isClosed()) return;
                updateProgress(progress);
            }

            private void finishExport(SavedMedia savedMedia) {
                if (activity == null || activity.isClosed()) return;
                restoreLayout();
                dismissProgress();
                activity.onExportSuccess(savedMedia);
            }

            private void exitAfterCancel() {
                if (activity == null || activity.isClosed()) return;
                dismissProgress();
                exitEditor();
            }

            private void showFailure() {
                if (activity == null || activity.isClosed()) return;
                dismissProgress();
                exitEditor();
                ToastUtil.show("Codec create failed");
                EventTracker.logDefaultEvent("edit_done_fail");
                EventTracker.logMediaEvent(mediaInfo.mediaType, "edit_done_fail", "1.9.5");
            }

            @Override
            public void onProgress(long position, long now, long total, long frameRate) {
                exporting = true;
                if (activity != null && !activity.isClosed()) {
                    activity.onExportProgress(position, now, total, frameRate);
                }
                long curTime = System.currentTimeMillis();
                if (curTime - lastProgressTime > 200) {
                    lastProgressTime = curTime;
                    // Truncated toward zero. For example, position 300, total 0 and frameRate 1200
                    // give 300 / 1200 * 100 = 25.
                    int percent = (int) (1.0f * (position - total) / (frameRate - total) * 100);
                    ThreadUtil.runOnMain(() -> reportProgress(percent));
                }
            }

            @Override
            public void onEncoderReady() {
                if (exportEditor == null) return;
                if (activity == null || activity.isClosed()) return;

                // Output size and duration are read here, once the encoder exists, and kept in
                // savedMedia for the result handed over in finishExport.
                savedMedia.width = exportEditor.getOutWidth();
                savedMedia.height = exportEditor.getOutHeight();
                savedMedia.durationUs = exportEditor.getDuration();

                // compress starts at 4 for a simple edit and at -1 otherwise. IMAGE_VIDEO media,
                // or any complex, sky, motion or particle effect, sets it to 2. A heavy effect
                // then sets it to 1.
                float compress = activity.isSimpleEdit() ? 4 : -1;
                if (mediaInfo.mediaType == MediaType.IMAGE_VIDEO) {
                    compress = 2;
                }
                if (activity.hasComplexEffect() || activity.hasSkyEffect() || activity.hasMotionEffect()
                        || activity.hasParticleEffect()) {
                    compress = 2;
                }
                if (activity.hasHeavyEffect()) {
                    compress = 1;
                }

                // Below 4 on getTotalMemory, a complex or blend effect forces 1, and more than one
                // effect forces 0.5, the last check winning. For example, a simple edit with one
                // blend effect goes from 4 to 1.
                if (DeviceInfo.getTotalMemory(App.context) < 4) {
                    compress = (activity.hasComplexEffect() || activity.hasBlendEffect()) ? 1.0f : compress;
                    compress = activity.getEffectCount() > 1 ? 0.5f : compress;
                }

                exportEditor.postDecode(compress, -1);
            }

            // The output is passed to scanMediaFile first. finishExport runs 500 ms later on the
            // main thread and does nothing if the activity has closed. onExportSize is called
            // directly, without posting.
            @Override
            public void onComplete() {
                exporting = false;
                FileUtils.scanMediaFile(App.context, outputPath);
                ThreadUtil.runOnMainDelayed(() -> finishExport(savedMedia), 500);
                activity.onExportSize(size);
            }

            // Both error paths clear exporting and restore the layout at once. Only the delayed
            // step differs: here showFailure shows a toast and logs the failure, while
            // onCodecFailed only closes the editor.
            @Override
            public void onEncodeError() {
                exporting = false;
                restoreLayout();
                ThreadUtil.runOnMainDelayed(this::showFailure, 500);
            }

            @Override
            public void onCodecFailed() {
                exporting = false;
                restoreLayout();
                ThreadUtil.runOnMainDelayed(this::exitAfterCancel, 500);
            }

            // Only sets cancelled. It neither dismisses the dialog nor restores the layout.
            @Override
            public void onSetupFailed() {
                cancelled = true;
            }
        });
        // Started once the listener is set: a quick failure on the export thread would find none.
        exportEditor.startExport(mediaInfo, outputPath, size.getWidth(), size.getHeight(), 1f);

        // The cancel hook is attached after startExport. The dialog exists here in the normal flow
        // because startDelayed showed it, unless a callback has already dismissed it.
        if (progressDialog != null) {
            progressDialog.setCancelListener(() -> onExportEnd(exportEditor));
        }
    }

    /**
     * Unlike showProgress, this never creates or shows the dialog, so progress that arrives after
     * dismissal is dropped.
     */
    private void updateProgress(int progress) {
        if (activity == null || activity.isClosed()) return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private void restoreLayout() {
        if (editor == null) return;
        if (activity == null || activity.isClosed()) return;

        // The preview size is read on the calling thread before posting, so configureEditor gets
        // fixed values. The UI step and the render-thread step are posted separately, with no
        // order between them.
        int width = activity.getPreviewView().getWidth();
        int height = activity.getPreviewView().getHeight();

        activity.runOnUiThread(this::showEditLayout);
        editor.postToRenderThread(() -> configureEditor(width, height));
    }

    /**
     * attempt counts retries, 0 through 3. From 4 on it returns without starting anything. While
     * isPlaying reports true, it waits another 500 ms cycle instead of exporting.
     */
    private void retryExport(int attempt) {
        if (activity == null || activity.isClosed()) return;
        if (attempt >= 4) return;

        // Each wait goes back through startDelayed, which calls onExportStart and showProgress
        // again before the next 500 ms check. If the editor is still playing at every check,
        // retryExport(4) returns and no export is started.
        if (editor.isPlaying()) {
            startDelayed(attempt + 1);
        } else {
            startExport();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // Checks isDestroyed rather than isClosed. If the activity is destroyed, the dialog
            // reference is kept.
            if (activity == null || activity.isDestroyed()) return;
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void exitEditor() {
        if (activity == null || activity.isClosed()) return;

        activity.onExportStopped();
    }

    /**
     * Undoes the export-time view changes: ascend becomes visible again and the watermark becomes
     * GONE rather than INVISIBLE.
     */
    private void showEditLayout() {
        if (activity == null || activity.isClosed()) return;

        FrameLayout ascend = activity.getAscendLayout();
        if (ascend != null) {
            ascend.setVisibility(View.VISIBLE);
        }
        if (watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }
    }

    public void start() {
        startDelayed(0);
    }

    /**
     * count is the retry attempt handed to retryExport after 500 ms; start passes 0.
     */
    public void startDelayed(int count) {
        activity.onExportStart();
        showProgress(0);
        if (!ProManager.isFeatureUnlocked()) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        ThreadUtil.runOnMainDelayed(() -> retryExport(count), 500);
    }
}

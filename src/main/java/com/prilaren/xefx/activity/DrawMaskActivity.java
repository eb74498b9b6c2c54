/*
 * Lets the user paint or erase over an existing mask laid on top of a photo, then saves the edited
 * mask and its bounding box back to the caller. onCreate reads the paths and mask type from the
 * launching Intent and defers setup until layout is done. prepareImage fits the photo's aspect
 * ratio into the container, a background thread decodes the photo and mask, and setupTouchView
 * places the image and a half-transparent TouchMaskView at the same fitted rect on the main
 * thread. Touch callbacks drive a magnifier and keep the image view's zoom matched to the mask
 * view. Done resets the zoom, captures the mask at 512×512 in the background, recolours it to
 * black and white, writes a JPEG under saveDir and returns its path and box.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.utils.Logger;
import com.prilaren.texteditassist.util.BitmapUtil;
import com.prilaren.texteditassist.util.GeometryUtils;
import com.prilaren.xefx.activity.edit.DispersionPanel;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.databinding.ActivityDrawMaskBinding;
import com.prilaren.xefx.dialog.LoadingDialog;
import com.prilaren.xefx.dialog.TutorialResDialog;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.ActionCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.view.motion.EditAction;
import com.prilaren.xefx.view.motion.MaskTouchListener;
import com.prilaren.xefx.view.motion.TouchMaskView;
import com.ryzenrise.xefx.R;

import java.io.File;

public class DrawMaskActivity extends Activity {

    private ActivityDrawMaskBinding binding;
    private Bitmap imageBitmap; // 图片
    private Bitmap maskBitmap; // 蒙版
    private String imagePath; // 图片地址
    private String maskPath; // 蒙版地址
    /**
     * Letterboxed rect of the photo inside the container, in container pixels; it sets both the
     * decode size of the photo and the layout of both stacked views.
     */
    private GeometryUtils.FloatRect fitInfo;
    private LoadingDialog loadingDialog;
    /**
     * 0 or another value; it picks which side of the loaded mask is tinted red and which colour
     * marks masked pixels in the saved result.
     */
    private int maskFromType;
    /**
     * The file name is appended straight onto this string, so it must already end with a path
     * separator.
     */
    private String saveDir;
    private TouchMaskView maskView;

    /**
     * Reusable magnifier buffers; they are reallocated only when the scaled box size changes, for
     * example after a zoom.
     */
    private Bitmap imageCanvasBitmap;
    private Canvas imageCanvas;

    private Bitmap maskCanvasBitmap;
    private Canvas maskCanvas;
    /**
     * Extra margin around the magnifier that counts as "under" it when choosing which side to show
     * it on.
     */
    private final int touchPadding = ScreenUtils.dpToPx(30);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDrawMaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        maskPath = getIntent().getStringExtra("maskPath");
        maskFromType = getIntent().getIntExtra("maskFromType", 0);
        saveDir = getIntent().getStringExtra("saveDir");

        // Posting defers setup until after the first layout pass, so the container's width and
        // height are non-zero when prepareImage reads them.
        binding.tabContent.post(this::initAfterLayout);
    }

    private void initAfterLayout() {
        showLoadingDialog();
        prepareImage();
    }

    /**
     * 计算可用大小
     */
    private void prepareImage() {
        // 计算图片的包围盒
        BitmapFactory.Options options = BitmapUtil.getFileBitmapOptions(imagePath);
        // Uses the decoded header bounds only; a 90 or 270 degree orientation swaps them, so a
        // 4000×3000 file rotated 90 gives 0.75 instead of 1.33.
        float ratio = (float) options.outWidth / options.outHeight;
        if (BitmapUtil.readFileOrientation(imagePath) % 180 != 0) {
            ratio = (float) options.outHeight / options.outWidth;
        }
        fitInfo = GeometryUtils.fitRect(
                new GeometryUtils.FloatSize(binding.container.getWidth(), binding.container.getHeight()),
                ratio
        );
        // Decoding is kept off the main thread; setupTouchView is posted back once it finishes.
        ThreadUtil.runInBackground(this::loadScaledImages);
    }


    private void loadScaledImages() {
        try {
            imageBitmap = BitmapUtil.loadBitmapFromPath(imagePath, (int) fitInfo.width, (int) fitInfo.height);
            // Loaded mutable because applyMaskColor writes into it pixel by pixel.
            maskBitmap = BitmapUtil.loadBitmapFromPathMutable(maskPath, 512, 512, BitmapUtil.ScaleType.FIT_START, true);
            if (maskBitmap != null) {
                applyMaskColor(maskBitmap);
            }
        } catch (Throwable e) {
            Logger.error("ReMaskActivity", "resize: ", e);
        }
        // Only a missing photo aborts the screen; a null mask still goes on to setupTouchView.
        if (imageBitmap == null) {
            showLoadFailed();
            return;
        }
        ThreadUtil.runOnMain(this::setupTouchView);
    }

    /**
     * Turns the grey mask into a red overlay: each pixel's red channel becomes its alpha and its
     * RGB becomes 255 minus red. For red 200 the pixel gets alpha 200; SRC_IN then keeps red at
     * alpha 200, while SRC_OUT, used when maskFromType is 0, keeps red at alpha 55, so type 0
     * tints the dark side of the mask.
     */
    private void applyMaskColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int pixelX = 0; pixelX < width; pixelX++) {
            for (int pixelY = 0; pixelY < height; pixelY++) {
                int pixel = bitmap.getPixel(pixelX, pixelY);
                int newColor = Color.argb(Color.red(pixel), 255 - Color.red(pixel), 255 - Color.red(pixel), 255 - Color.red(pixel));
                bitmap.setPixel(pixelX, pixelY, newColor);
            }
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED, maskFromType == 0 ? PorterDuff.Mode.SRC_OUT : PorterDuff.Mode.SRC_IN);
    }

    private void setupTouchView() {
        // 设置到图片预览
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.backImageView.getLayoutParams();
        // The image view takes the fitted rect so the photo is shown without distortion.
        layoutParams.leftMargin = (int) fitInfo.x;
        layoutParams.topMargin = (int) fitInfo.y;
        layoutParams.width = fitInfo.getWidthInt();
        layoutParams.height = fitInfo.getHeightInt();
        binding.backImageView.setLayoutParams(layoutParams);

        maskView = new TouchMaskView(this);
        maskView.setRadius(progressToRadius(binding.radiusSeekBar.getProgress()));
        // Half opacity lets the photo show through the painted mask.
        maskView.setAlpha(0.5f);
        // A copy of the image view's params puts the mask view on exactly the same rect, so their
        // pixels line up while unzoomed.
        binding.tabContent.addView(maskView, new FrameLayout.LayoutParams(layoutParams));
        maskView.setLastMask(maskBitmap);
        // Moving one finger shows the magnifier, lifting it or adding a second finger hides it,
        // and zoom or second-finger release copy the mask view's transform onto the photo.
        maskView.listener = new MaskTouchListener() {
            @Override
            public void onTouchDown(PointF touchPoint, MotionEvent touchEvent) {

            }

            @Override
            public void onTouchMove(PointF touchPoint, MotionEvent touchEvent) {
                updateMagnifier(touchPoint, touchEvent);
            }

            @Override
            public void onTouchUp(PointF touchPoint, MotionEvent touchEvent) {
                hideMagnifier();
            }

            @Override
            public void onSecondPointerDown(PointF touchPoint, MotionEvent touchEvent) {
                hideMagnifier();
            }

            @Override
            public void onZoom(PointF scaleTo, MotionEvent touchEvent) {
                syncBrushTransform();
            }

            @Override
            public void onSecondPointerUp(PointF touchPoint, MotionEvent touchEvent) {
                syncBrushTransform();
            }
        };

        // Both start disabled; the history listener enables them as the mask view reports what can
        // be undone or redone.
        binding.ivUndo.setEnabled(false);
        binding.ivRedo.setEnabled(false);
        maskView.historyListener = this::setButtonsEnabled;

        binding.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Radius at the start of a drag, so the whole drag is stored as one history entry
            // instead of one per progress step.
            float originRadius;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maskView.setRadius(progressToRadius(progress));
                maskView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originRadius = maskView.strokeRadius;
                // Before any touch there is no cursor position, so the radius preview is shown at
                // the view's centre.
                if (maskView.touchPoint == null) {
                    maskView.showCursor = true;
                    maskView.touchPoint = new PointF(maskView.getWidth() / 2f, maskView.getHeight() / 2f);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A null stroke marks a brush-size entry; the edit type is the same on both sides.
                maskView.pushHistory(new EditAction(null, originRadius, maskView.strokeRadius, maskView.editType, maskView.editType));
            }
        });

        binding.backImageView.setImageBitmap(imageBitmap);

        dismissLoadingDialog();
    }

    /**
     * Maps progress 0 to a radius of 10; radiusToProgress is its inverse, truncating, so radius
     * 40.7 gives progress 30.
     */
    private float progressToRadius(int progress) {
        return progress + 10;
    }

    private int radiusToProgress(float radius) {
        return (int) radius - 10;
    }

    /**
     * Both views share one layout rect, so copying scale and translation keeps the photo aligned
     * under the zoomed mask.
     */
    private void syncBrushTransform() {
        binding.backImageView.setScaleX(maskView.getScaleX());
        binding.backImageView.setScaleY(maskView.getScaleY());
        binding.backImageView.setTranslationX(maskView.getTranslationX());
        binding.backImageView.setTranslationY(maskView.getTranslationY());
    }

    @OnClick({R.id.backBtn, R.id.brushBtn, R.id.doneBtn, R.id.restoreBtn, R.id.ivUndo, R.id.ivRedo, R.id.ivTutorial})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.brushBtn:
                // maskView stays null until setupTouchView has run, so mask clicks before then are
                // ignored.
                if (maskView == null) return;
                // Edit type 0 belongs to the brush button and 1 to restore; the switch is pushed
                // as history with the radius unchanged and the old and new types.
                int editType = maskView.editType;
                maskView.setEditType(0);
                maskView.pushHistory(new EditAction(null, maskView.strokeRadius, maskView.strokeRadius, editType, maskView.editType));
                break;
            case R.id.restoreBtn:
                if (maskView == null) return;
                int fromEditType = maskView.editType;
                maskView.setEditType(1);
                maskView.pushHistory(new EditAction(null, maskView.strokeRadius, maskView.strokeRadius, fromEditType, maskView.editType));
                break;
            case R.id.doneBtn:
                if (maskView == null) return;
                finishMasking();
                break;
            case R.id.ivUndo:
                if (maskView == null) return;
                EditAction undoAction = maskView.undo();
                // Undoing a stroke leaves the brush as it is; a tool entry brings its brush back.
                if (undoAction != null && undoAction.stroke == null) {
                    // The stored radius is multiplied by the current X scale before conversion, so
                    // a radius of 20 at scale 2 gives 40, i.e. progress 30. setProgress also fires
                    // onProgressChanged, which sets the view's radius from that progress.
                    binding.radiusSeekBar.setProgress(radiusToProgress(undoAction.undoRadius * maskView.getScaleX()));
                    if (undoAction.undoEditType == 0) {
                        binding.brushBtn.setChecked(true);
                    } else {
                        binding.restoreBtn.setChecked(true);
                    }
                }
                break;
            case R.id.ivRedo:
                if (maskView == null) return;
                EditAction redoAction = maskView.redo();
                // Unlike undo, every redone entry, strokes included, brings back its radius and
                // tool.
                if (redoAction != null) {
                    binding.radiusSeekBar.setProgress(radiusToProgress(redoAction.redoRadius * maskView.getScaleX()));
                    if (redoAction.redoEditType == 0) {
                        binding.brushBtn.setChecked(true);
                    } else {
                        binding.restoreBtn.setChecked(true);
                    }
                }
                break;
            case R.id.ivTutorial:
                // A tutorial file already on disk is shown at once; otherwise it is downloaded
                // behind a cancellable loading dialog and shown on success.
                NewResConfig.NewPopRes tutorialRes = DispersionPanel.TUTORIAL_RES;
                ActionCallback actionCallback = () -> showPopRes(tutorialRes);
                File resFile = NewResManager.getPopResFile(tutorialRes);
                if (resFile.exists()) {
                    actionCallback.onCallback();
                } else {
                    showLoadingDialog(true);
                    String url = NewResManager.getPopResUrl(tutorialRes);
                    // Statuses other than FAIL and SUCCESS are ignored. Results are sent to the UI
                    // thread and dropped if the activity is finishing or destroyed.
                    DownloadHelper.getInstance().download("", url, resFile, (downloadTask, downloadedSize, totalSize, downloadStatus) -> {
                        if (downloadStatus == DownloadStatus.FAIL) { // 下载失败直接取消
                            ToastUtil.show(getString(R.string.network_error));
                            if (!isDestroyed() && !isFinishing()) {
                                runOnUiThread(this::dismissLoadingDialog);
                            }
                        } else if (downloadStatus == DownloadStatus.SUCCESS) {
                            if (!isDestroyed() && !isFinishing()) {
                                runOnUiThread(() -> runCallback(actionCallback));
                            }
                        }
                    });
                }
                break;
        }
    }

    private void runCallback(ActionCallback actionCallback) {
        dismissLoadingDialog();
        actionCallback.onCallback();
    }

    private void showPopRes(NewResConfig.NewPopRes newPopRes) {
        TutorialResDialog tutorialResDialog = new TutorialResDialog(this, newPopRes);
        tutorialResDialog.show();
    }

    private void setButtonsEnabled(boolean canUndo, boolean canRedo) {
        binding.ivUndo.setEnabled(canUndo);
        binding.ivRedo.setEnabled(canRedo);
    }

    private boolean showLoadingDialog() {
        return showLoadingDialog(false);
    }

    /**
     * Returns false without stacking a second dialog if one is showing; the dialog is created once
     * and reused.
     */
    private boolean showLoadingDialog(boolean cancellable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return false;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithCancel(cancellable);
        return true;
    }

    private boolean dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private void finishMasking() {
        // The disabled done button guards against a second submit while a save is running.
        if (!binding.doneBtn.isEnabled()) {
            return;
        }
        binding.doneBtn.setEnabled(false);
        showLoadingDialog();
        // The capture must show the mask unzoomed and without the brush cursor, and the photo is
        // synced to that same transform.
        maskView.setScale(1f);
        maskView.translateTo(0f, 0f);
        maskView.showCursor = false;
        syncBrushTransform();

        ThreadUtil.runInBackground(this::generateMaskResult);
    }

    private void generateMaskResult() {
        // Captures the mask view into a 512×512 bitmap; a null capture skips the bounds step and
        // is reported as a save failure.
        Bitmap capture = BitmapUtil.captureView(maskView, 512, 512);
        Rect rect = new Rect();
        if (capture != null) {
            computeMaskBounds(capture, rect);
        }
        saveMaskResult(capture, rect);
    }

    /**
     * Finds the bounding box of every non-zero pixel, with right and bottom as inclusive indices:
     * paint only at (10,20) and (100,200) gives (10,20,100,200). With no paint the box stays
     * inverted at (width, height, 0, 0). SRC_IN then recolours the painted pixels, keeping their
     * alpha, and DST_OVER fills behind them, so type 0 gives black on white and other types white
     * on black.
     */
    private void computeMaskBounds(Bitmap bitmap, Rect rect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = width;
        int top = height;
        int right = 0;
        int bottom = 0;
        for (int pixelX = 0; pixelX < width; pixelX++) {
            for (int pixelY = 0; pixelY < height; pixelY++) {
                int pixel = bitmap.getPixel(pixelX, pixelY);
                if (0 != pixel) {
                    left = Math.min(left, pixelX);
                    top = Math.min(top, pixelY);
                    right = Math.max(right, pixelX);
                    bottom = Math.max(bottom, pixelY);
                }
            }
        }
        rect.set(left, top, right, bottom);

        int backColor = maskFromType == 0 ? 0xffffffff : 0xff000000;
        int maskedColor = maskFromType == 0 ? 0xff000000 : 0xffffffff;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(maskedColor, PorterDuff.Mode.SRC_IN);
        canvas.drawColor(backColor, PorterDuff.Mode.DST_OVER);
    }

    private void saveMaskResult(Bitmap capture, Rect rect) {
        if (capture == null) {
            ThreadUtil.runOnMain(this::onSaveFailed);
            return;
        }
        // nanoTime gives each save its own file name within saveDir.
        String maskPath = saveDir + System.nanoTime() + ".jpg";
        BitmapUtil.saveBitmap(capture, maskPath);
        // Only the bitmap is recycled; the path string and rect are used afterwards for the
        // result.
        capture.recycle();
        ThreadUtil.runOnMain(this::onMaskSaved);

        Intent intent = new Intent();
        intent.putExtra("maskPath", maskPath);
        // The box is in the 512×512 capture's pixel space, not the photo's.
        intent.putExtra("box", rect);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Both failure paths report low memory to the user.
     */
    private void onSaveFailed() {
        dismissLoadingDialog();
        Toast.makeText(DrawMaskActivity.this, R.string.low_memory, Toast.LENGTH_SHORT).show();
    }

    private void onMaskSaved() {
        dismissLoadingDialog();
        binding.doneBtn.setEnabled(true);
    }

    private void onLoadFailed() {
        // Load failure closes the screen with RESULT_CANCELED and no data.
        if (loadingDialog != null) loadingDialog.dismiss();
        Toast.makeText(DrawMaskActivity.this, R.string.low_memory, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showLoadFailed() {
        // Called from the background loader, so the UI work is posted to the main thread.
        runOnUiThread(this::onLoadFailed);
    }

    /**
     * The 120dp box is divided by the mask view's scale to get its size in unscaled view pixels:
     * at scale 2 a 360 px box becomes 180. The box is centred on the touch and clamped inside the
     * view, then both the photo and the mask are drawn from that region.
     */
    private void updateMagnifier(PointF touchPoint, MotionEvent touchEvent) {
        binding.magnifyView.setVisibility(View.VISIBLE);
        int screenWidth = maskView.getWidth();
        int screenHeight = maskView.getHeight();
        float[] touchPos = new float[]{touchEvent.getX(), touchEvent.getY()};
        int boxSize = ScreenUtils.dpToPx(120);
        int boxSizeScaledX = (int) (boxSize / maskView.getScaleX());
        int boxSizeScaledY = (int) (boxSize / maskView.getScaleY());
        float boxLeft = touchPos[0] - boxSizeScaledX / 2f, boxTop = touchPos[1] - boxSizeScaledY / 2f;
        if (boxSizeScaledX + boxLeft > screenWidth) {
            boxLeft = screenWidth - boxSizeScaledX;
        } else if (boxLeft < 0) {
            boxLeft = 0;
        }
        if (boxSizeScaledY + boxTop > screenHeight) {
            boxTop = screenHeight - boxSizeScaledY;
        } else if (boxTop < 0) {
            boxTop = 0;
        }
        // Reused while the scaled size is unchanged; a size change recycles and reallocates the
        // buffer.
        if (imageCanvas == null ||
                imageCanvasBitmap == null ||
                imageCanvasBitmap.getWidth() != boxSizeScaledX ||
                imageCanvasBitmap.getHeight() != boxSizeScaledY) {
            if (imageCanvasBitmap != null) {
                imageCanvasBitmap.recycle();
            }
            imageCanvasBitmap = Bitmap.createBitmap(boxSizeScaledX, boxSizeScaledY, Bitmap.Config.ARGB_8888);
            imageCanvas = new Canvas(imageCanvasBitmap);
        }
        drawViewOnto(imageCanvas, binding.backImageView, boxLeft, boxTop);
        // An immutable copy is shown so the next redraw into the shared buffer doesn't change the
        // bitmap on screen.
        binding.ivMagnifySrc.setImageBitmap(imageCanvasBitmap.copy(imageCanvasBitmap.getConfig(), false));

        if (maskCanvas == null ||
                maskCanvasBitmap == null ||
                maskCanvasBitmap.getWidth() != boxSizeScaledX ||
                maskCanvasBitmap.getHeight() != boxSizeScaledY) {
            if (maskCanvasBitmap != null) {
                maskCanvasBitmap.recycle();
            }
            maskCanvasBitmap = Bitmap.createBitmap(boxSizeScaledX, boxSizeScaledY, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskCanvasBitmap);
        }
        // showCursor is saved and put back so drawing into the magnifier leaves the cursor flag as
        // it was.
        boolean lastShowCursor = maskView.showCursor;
        drawViewOnto(maskCanvas, maskView, boxLeft, boxTop);
        maskView.showCursor = lastShowCursor;
        binding.ivMagnifyDraw.setImageBitmap(maskCanvasBitmap.copy(maskCanvasBitmap.getConfig(), false));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.magnifyView.getLayoutParams();
        // Shown at 1.2 times the box size. If the raw touch lies inside the top-left corner it
        // would cover, the magnifier moves to the right edge; otherwise it stays left.
        params.width = params.height = (int) (boxSize * 1.2);
        if (touchEvent.getRawX() < (params.width + params.leftMargin + params.rightMargin + touchPadding) &&
                touchEvent.getRawY() < (params.height + params.topMargin + params.bottomMargin + touchPadding)) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        binding.magnifyView.setLayoutParams(params);
    }

    /**
     * Clears the buffer, then shifts the canvas by (-x, -y) so the region starting at (x, y) lands
     * at its origin. view.draw uses the view's own coordinates, without the scale or translation
     * its parent applies.
     */
    private void drawViewOnto(Canvas canvas, View view, float x, float y) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.save();
        canvas.translate(-x, -y);
        view.draw(canvas);
        canvas.restore();
    }

    private void hideMagnifier() {
        binding.magnifyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Recycles the decoded photo and mask; the isRecycled checks avoid recycling twice.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        super.onDestroy();
    }
}

/*
 * Lets the user pan and pinch a picture behind a fixed window shaped like a mask, then exports the
 * covered region, cut to that mask, as a cached file whose path is returned to the caller.
 * onCreate shows a loading dialog and posts resize, which sizes and loads a screen copy on a
 * worker thread. The main thread then centres the copy, builds the dim overlay on a worker, and
 * lays out the window, sets cropRect and minScale, and closes the dialog. Gestures edit
 * imageMatrix and scale, and clampImageMatrix keeps the window covered. Confirm reloads a larger
 * copy off the main thread, masks it and finishes with RESULT_OK.
 */
package com.prilaren.textedit.logomask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.dialog.HTCircleProgressDialog;
import com.prilaren.textedit.databinding.HtActivityLogoMaskBinding;
import com.prilaren.textedit.mainpage.HTTextEditActivity;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.texteditassist.util.BitmapUtil;
import com.prilaren.texteditassist.util.GeometryUtils;
import com.prilaren.texteditassist.util.StorageUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.texteditassist.view.HTTouchImageView;

import java.io.IOException;

public class HTLogoMaskActivity extends Activity {
    HtActivityLogoMaskBinding binding;

    /**
     * Asset file name under textedit/maskPic/, from the "maskPic" extra; both the on-screen
     * overlay and the export mask are decoded from it.
     */
    private String maskName;

    /**
     * Dim panels that fill the container on the two sides of the window; layoutMask creates them
     * once and only resizes them on later calls.
     */
    private RelativeLayout maskStart;
    private RelativeLayout maskEnd;

    /**
     * Screen-sized copy of the picture loaded at fitSize; mapToBitmapPos returns coordinates in
     * this bitmap's pixel space.
     */
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private String imagePath;

    /**
     * Scratch array for Matrix.getValues in clampImageMatrix.
     */
    private float[] matrixValues = new float[9];
    private float minScale = 1;
    /**
     * Maps sourceBitmap pixels to container coordinates; null until prepareImage runs, so gesture
     * callbacks ignore touches before then.
     */
    private Matrix imageMatrix;
    /**
     * The window in container coordinates; it stays empty until layoutMask replaces it.
     */
    private GeometryUtils.FloatRect cropRect = new GeometryUtils.FloatRect();

    HTCircleProgressDialog progressDialog;

    /**
     * Largest rectangle with the picture's aspect ratio that fits in the container, set by resize
     * and used as the load size for sourceBitmap.
     */
    private GeometryUtils.FloatRect fitSize;
    /**
     * Running product of all pinch factors; clampImageMatrix multiplies bitmap-pixel overshoots by
     * it to get view pixels.
     */
    private float scale = 1;


    /**
     * Runs on a worker thread from saveAndReturn. It maps the window through imageMatrix into
     * sourceBitmap space, reloads the picture sampled toward 1000, crops the same region scaled
     * up, resizes it to longSide, and cuts it to the mask. It returns null on any failure.
     */
    private Bitmap createMaskedBitmap(int longSide) {
        try {
            // Inverse-mapping the window's top-left and bottom-right corners gives the crop
            // rectangle in sourceBitmap pixels.
            float[] posLeft = mapToBitmapPos(cropRect.x, cropRect.y);
            float[] posRight = mapToBitmapPos(cropRect.getRight(), cropRect.getBottom());
            float srcLeft = posLeft[0];         //过采样图的坐标
            float srcTop = posLeft[1];
            float srcRight = posRight[0];
            float srcBottom = posRight[1];
            // The output keeps the mask's aspect ratio, with its long side equal to longSide. For
            // example, an 800x400 mask with longSide 512 gives 512x256, and a 400x800 mask gives
            // 256x512.
            float ratio = (float) maskBitmap.getWidth() / maskBitmap.getHeight();
            int targetWidth = longSide;
            int targetHeight = longSide;
            if (ratio > 1) {
                targetHeight = (int) (targetWidth / ratio);
            } else {
                targetWidth = (int) (targetHeight * ratio);
            }

            Bitmap fullBitmap;
            if (isAccessibleContentUri(imagePath)) {
                fullBitmap = BitmapUtil.loadSampledBitmap(this, Uri.parse(imagePath), 1000.0F);
            } else {
                fullBitmap = BitmapUtil.loadSampledBitmapFromPath(imagePath, 1000.0F);
            }
            if (fullBitmap == null) {
                return null;
            }

            // The reload is larger than sourceBitmap. For example, 1000 px wide against 500 px
            // gives wRatio 2, so a crop from x 40 to 240 becomes x 80, width 400.
            float wRatio = (float) fullBitmap.getWidth() / sourceBitmap.getWidth();
            float hRatio = (float) fullBitmap.getHeight() / sourceBitmap.getHeight();

            Bitmap lowResClip = Bitmap.createBitmap(
                    fullBitmap,
                    (int) (srcLeft * wRatio),
                    (int) (srcTop * hRatio),
                    (int) ((srcRight - srcLeft) * wRatio),
                    (int) ((srcBottom - srcTop) * hRatio));

            // Bitmap.createBitmap may hand back the same object when the crop covers the whole
            // bitmap, so the source is recycled only when they differ.
            if (fullBitmap != lowResClip) {
                fullBitmap.recycle();
            }

            lowResClip = BitmapUtil.scaleBitmap(lowResClip, targetWidth, targetHeight, true);
            // A Canvas needs a mutable bitmap, so an immutable result is copied as ARGB_8888
            // first.
            if (!lowResClip.isMutable()) {
                Bitmap tmp = lowResClip.copy(Bitmap.Config.ARGB_8888, true);
                if (lowResClip != tmp) {
                    lowResClip.recycle();
                }
                lowResClip = tmp;
            }

            int w = lowResClip.getWidth();
            int h = lowResClip.getHeight();

            Canvas canvas = new Canvas(lowResClip);

            Bitmap mask = BitmapUtil.decodeStreamFromPath("textedit/maskPic/" + maskName);
            Paint paint = new Paint();
            // With DST_IN, each clip pixel keeps its color but is scaled by the mask's alpha at
            // that point. The mask is stretched over the whole clip, so the shape matches the
            // window.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new Rect(0, 0, w, h), paint);
            mask.recycle();

            // Marks the bitmap as having alpha so the transparent area left by the mask is kept
            // when it is saved.
            lowResClip.setHasAlpha(true);

            return lowResClip;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setupTouchListener() {
        // Drags and pinches move the picture directly. The window is only checked on touch up, so
        // during a gesture the picture may leave gaps.
        binding.touchImageView.gestureListener = new HTTouchImageView.OnTouchGestureListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onDrag(float xDelta, float yDelta) {
                if (imageMatrix == null) {
                    return;
                }
                imageMatrix.postTranslate(xDelta, yDelta);
                binding.imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onZoom(float scaleFactor, PointF focus) {
                if (imageMatrix == null) {
                    return;
                }
                // Kept in step with the matrix so clampImageMatrix can convert bitmap distances to
                // view distances.
                scale *= scaleFactor;
                imageMatrix.postScale(scaleFactor, scaleFactor, focus.x, focus.y);
                binding.imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onTouchUp() {
                clampImageMatrix();
            }

        };
    }

    /**
     * Only the image header is read here, for its size; the full decode happens in prepareImage on
     * a worker thread.
     */
    private void resize() {
        ImageView imageView = binding.imageView;
        RelativeLayout layout = binding.containerLayout;
        // Returns early, leaving the loading dialog up, if the binding has no container.
        if (layout == null) {
            return;
        }
        BitmapFactory.Options options;
        if (isAccessibleContentUri(imagePath)) {
            options = BitmapUtil.getUriBitmapOptions(this, Uri.parse(imagePath));
        } else {
            options = BitmapUtil.getFileBitmapOptions(imagePath);
        }

        float imageRatio = (float) options.outWidth / options.outHeight;
        GeometryUtils.FloatSize layoutSize = new GeometryUtils.FloatSize(layout.getWidth(), layout.getHeight());
        // For example, a 2:1 picture in a 1080x1600 container fits as 1080x540.
        fitSize = GeometryUtils.fitRect(layoutSize, imageRatio);

        Log.e("HTLogoMaskActivity", "resize: " + fitSize);
        ThreadUtil.runInBackground(() -> prepareImage(imageView, layoutSize));
    }

    /**
     * Worker-thread step: it decodes at fitSize, then posts applyImageToView back to the main
     * thread after 160 ms.
     */
    private void prepareImage(ImageView imageView, GeometryUtils.FloatSize layoutSize) {
        if (isAccessibleContentUri(imagePath)) {
            sourceBitmap = BitmapUtil.loadFittedBitmap(this,
                    Uri.parse(imagePath), fitSize.getWidthInt(), fitSize.getHeightInt());
        } else {
            sourceBitmap = BitmapUtil.loadBitmapFromPath(imagePath, fitSize.getWidthInt(), fitSize.getHeightInt());
        }
        // Starts as the identity, so at first one bitmap pixel equals one view pixel;
        // applyImageToView adds only a translation.
        imageMatrix = new Matrix();

        ThreadUtil.runOnMainDelayed(() -> applyImageToView(imageView, layoutSize), 160);
    }

    private void applyImageToView(ImageView imageView, GeometryUtils.FloatSize layoutSize) {
        // The activity may have been closed or destroyed, and sourceBitmap recycled by onDestroy,
        // while the decode ran; in that case the page just closes.
        if (sourceBitmap == null
                || sourceBitmap.isRecycled()
                || isFinishing() || isDestroyed()) {
            finish();
            return;
        }
        imageView.setImageBitmap(sourceBitmap);
        // Centres the bitmap in the container. For example, 1080x540 in 1080x1600 is moved by (0,
        // 530).
        imageMatrix.postTranslate(layoutSize.width / 2.0F - sourceBitmap.getWidth() / 2.0F,
                layoutSize.height / 2.0F - sourceBitmap.getHeight() / 2.0F);
        imageView.setImageMatrix(imageMatrix);

        try {
            // needAdjust true marks this first layout, which lets layoutMask apply its horizontal
            // centring shift.
            refreshMaskBitmap(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles any previous overlay before building a new one on a worker thread; layoutMask reads
     * the new maskBitmap once it is assigned.
     */
    private void refreshMaskBitmap(boolean needAdjust) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        //maskBitmap图片较大，确定view大小后要从后台线程生成
        ThreadUtil.runInBackground(() -> createMaskAndLayout(needAdjust));
    }

    //当前bitmap 转图片内坐标
    public float[] mapToBitmapPos(float posX, float posY) {
        // Inverts the current imageMatrix on each call, so the result follows every drag and zoom
        // made so far. It needs imageMatrix and sourceBitmap to be non-null.
        float ret[] = new float[2];
        Matrix matrixInverse = new Matrix();
        imageMatrix.invert(matrixInverse);
        matrixInverse.mapPoints(ret, new float[]{posX, posY});
        Log.e("HTLogoMaskActivity", "getPosInBitmap: " + ret[0] + " " + ret[1]);
        Log.e("HTLogoMaskActivity", "getPosInBitmap: " + sourceBitmap.getWidth() + " " + sourceBitmap.getHeight());
        return ret;
    }

    /**
     * 合法性检测
     * 1. 矩阵缩放到最小缩放比例以下
     * 2. 移动矩阵，避免出现空白区域
     */
    private void clampImageMatrix() {
        // Called on touch up and from layoutMask, so it must tolerate being reached before loading
        // finishes.
        if (sourceBitmap == null || sourceBitmap.isRecycled() || imageMatrix == null) {
            return;
        }
        //矩阵缩放
        if (scale < minScale) {
            // Rescales about the origin so the matrix x-scale becomes minScale; the edge checks
            // below then pull the picture back over the window.
            scale = minScale;
            imageMatrix.getValues(matrixValues);
            imageMatrix.postScale(minScale / matrixValues[Matrix.MSCALE_X], minScale / matrixValues[Matrix.MSCALE_X]);
        }

        //避免空白
        float left = cropRect.x;
        // Each window corner is mapped into bitmap space and checked against the bitmap's bounds.
        // Any overshoot is converted to view pixels with scale and removed by translating the
        // picture.
        float top = cropRect.y;
        float right = cropRect.x + cropRect.width;
        float bottom = cropRect.y + cropRect.height;
        float[] posLeftTop = mapToBitmapPos(left, top);
        // For example, if the window's left edge maps to bitmap x -10 at scale 2, a shift of -20
        // moves the picture left until its edge meets the window.
        if (posLeftTop[0] < 0) {
            imageMatrix.postTranslate(posLeftTop[0] * scale, 0);
        }
        if (posLeftTop[1] < 0) {
            imageMatrix.postTranslate(0, posLeftTop[1] * scale);
        }

        float[] posLeftBottom = mapToBitmapPos(left, bottom);
        if (posLeftBottom[0] < 0) {
            imageMatrix.postTranslate(posLeftBottom[0] * scale, 0);
        }
        // A corner below the bitmap's bottom moves the picture down by the overshoot, so no blank
        // strip shows inside the window.
        if (posLeftBottom[1] > sourceBitmap.getHeight()) {
            imageMatrix.postTranslate(0, (posLeftBottom[1] - sourceBitmap.getHeight()) * scale);
        }

        float[] posRightTop = mapToBitmapPos(right, top);
        if (posRightTop[0] > sourceBitmap.getWidth()) {
            imageMatrix.postTranslate((posRightTop[0] - sourceBitmap.getWidth()) * scale, 0);
        }
        if (posRightTop[1] < 0) {
            imageMatrix.postTranslate(0, posRightTop[1] * scale);
        }

        float[] posRightBottom = mapToBitmapPos(right, bottom);
        if (posRightBottom[0] > sourceBitmap.getWidth()) {
            imageMatrix.postTranslate((posRightBottom[0] - sourceBitmap.getWidth()) * scale, 0);
        }
        if (posRightBottom[1] > sourceBitmap.getHeight()) {
            imageMatrix.postTranslate(0, (posRightBottom[1] - sourceBitmap.getHeight()) * scale);
        }
        // The view is updated only once, after all corrections.
        binding.imageView.setImageMatrix(imageMatrix);
    }

    /**
     * Runs on a worker thread. If the overlay cannot be built, layoutMask never runs; the
     * loading dialog from onCreate is dismissed and the page is closed.
     */
    private void createMaskAndLayout(boolean needAdjust) {
        maskBitmap = createMaskBitmap();
        if (maskBitmap == null) {
            ThreadUtil.runOnMain(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finish();
            });
            return;
        }
        ThreadUtil.runOnMain(() -> layoutMask(needAdjust));
    }

    /**
     * Builds the on-screen overlay from the mask asset. Exactly white pixels become the clear
     * window, and every other pixel becomes the same dim color the side panels use.
     */
    private Bitmap createMaskBitmap() {
        try {
            Bitmap originMaskBitmap = BitmapUtil.decodeStreamFromPath("textedit/maskPic/" + maskName);
            int bitmapWidth = originMaskBitmap.getWidth();
            int bitmapHeight = originMaskBitmap.getHeight();
            int[] pixel = new int[bitmapWidth * bitmapHeight];
            originMaskBitmap.getPixels(pixel, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            for (int i = 0; i < bitmapHeight; i++) {
                for (int j = 0; j < bitmapWidth; j++) {
                    // Row-major index into the array filled by getPixels with stride bitmapWidth.
                    int index = i * bitmapWidth + j;
                    if (pixel[index] == 0xffffffff) {
                        pixel[index] = Color.TRANSPARENT;
                    } else {
                        pixel[index] = 0xC0000000;
                    }
                }
            }
            originMaskBitmap.recycle();
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixel, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            return bitmap;
        } catch (Exception | Error e) {
            // Errors are caught too, so an out-of-memory decode yields null and the page closes
            // through createMaskAndLayout.
            return null;
        }
    }

    /**
     * Main-thread step after the overlay is ready. It fits the window to the container with the
     * mask's aspect ratio, derives minScale, places the overlay, the side panels and the bottom
     * bar, and dismisses the loading dialog.
     */
    private void layoutMask(boolean needAdjust) {
        try {
            float imageRatio = (float) maskBitmap.getWidth() / maskBitmap.getHeight();
            float panelRatio = (float) binding.containerLayout.getWidth() / binding.containerLayout.getHeight();
            int left;
            int top;
            int width;
            int height;
            // If the container is wider than the mask, the window takes the full height and is
            // centred horizontally; otherwise it takes the full width. For example, a square mask
            // in 1080x1600 gives ratio 0.675 < 1, so width 1080, height 1080 and top 260.
            if (panelRatio > imageRatio) {
                width = (int) (binding.containerLayout.getHeight() * imageRatio);
                height = binding.containerLayout.getHeight();

                left = (binding.containerLayout.getWidth() - width) / 2;
                top = 0;
            } else {
                width = binding.containerLayout.getWidth();
                height = (int) (width / imageRatio);
                left = 0;
                top = (binding.containerLayout.getHeight() - height) / 2;
            }

            cropRect = new GeometryUtils.FloatRect(left, top, width, height);

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // minScale makes the picture at least cover the window along the axis where it is
                // relatively shorter. For example, a square window 1080 wide over a 1080x720
                // bitmap: 1 is not > 1.5, so minScale = 1080/720 = 1.5.
                if (imageRatio > (float) sourceBitmap.getWidth() / sourceBitmap.getHeight()) {
                    minScale = cropRect.width * 1.0f / sourceBitmap.getWidth();
                } else {
                    minScale = cropRect.height * 1.0f / sourceBitmap.getHeight();
                }
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            binding.cropImageView.setLayoutParams(layoutParams);

            binding.cropImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            binding.cropImageView.setImageBitmap(maskBitmap);

            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) binding.bottomView.getLayoutParams();
            // Places the bottom bar 20 px under the window.
            buttonLayoutParams.topMargin = top + height + 20;
            binding.bottomView.setLayoutParams(buttonLayoutParams);

            clampImageMatrix();
            // On the first layout, a picture wider than the mask is shifted left by half the width
            // it gained from scale. For example, width 720 at scale 1.5 gives dx = 180, so the
            // shift is -180.
            if (needAdjust && (float) sourceBitmap.getWidth() / sourceBitmap.getHeight()
                    > (float) maskBitmap.getWidth() / maskBitmap.getHeight()) {
                float dx = sourceBitmap.getWidth() * scale - sourceBitmap.getWidth();
                dx /= 2;
                imageMatrix.postTranslate(-dx, 0);
                binding.imageView.setImageMatrix(imageMatrix);
            }

            if (maskStart == null) {
                maskStart = new RelativeLayout(this);
                maskStart.setBackgroundColor(0xc0000000);
                binding.containerLayout.addView(maskStart);
                maskEnd = new RelativeLayout(this);
                maskEnd.setBackgroundColor(0xc0000000);
                binding.containerLayout.addView(maskEnd);
            }

            RelativeLayout.LayoutParams maskLayoutParamsStart;
            // The panels take the gap on the left and right, or on the top and bottom. In the
            // square example they are 1080x260 at top 0 and 1080x260 at top 1340.
            if (panelRatio > imageRatio) {
                maskLayoutParamsStart = new RelativeLayout.LayoutParams(left, height);
            } else {
                maskLayoutParamsStart = new RelativeLayout.LayoutParams(width, top);
            }
            maskLayoutParamsStart.leftMargin = 0;
            maskLayoutParamsStart.topMargin = 0;
            maskStart.setLayoutParams(maskLayoutParamsStart);

            RelativeLayout.LayoutParams maskLayoutParamsEnd;
            if (panelRatio > imageRatio) {
                maskLayoutParamsEnd = new RelativeLayout.LayoutParams(
                        binding.containerLayout.getWidth() - left - width, binding.containerLayout.getHeight());
                maskLayoutParamsEnd.leftMargin = left + width;
                maskLayoutParamsEnd.topMargin = 0;
            } else {
                maskLayoutParamsEnd = new RelativeLayout.LayoutParams(width, binding.containerLayout.getHeight() - top - height);
                maskLayoutParamsEnd.leftMargin = 0;
                maskLayoutParamsEnd.topMargin = top + height;
            }
            maskEnd.setLayoutParams(maskLayoutParamsEnd);

            // On success, the loading dialog from onCreate is closed only here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-empty string starting with "content" that the content resolver
     * can open for reading; the descriptor is closed at once. Any other string is handled as a
     * file path by the callers.
     */
    public boolean isAccessibleContentUri(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }
        if (!uriStr.startsWith("content")) {
            return false;
        }
        Uri uri = Uri.parse(uriStr);
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                return true;
            } else {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                return false;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the cached file's path back in the "imagePath" extra with RESULT_OK and closes the
     * page.
     */
    private void returnResult(HTCircleProgressDialog progressDialog, String imagePath) {
        progressDialog.dismiss();
        Intent intent = new Intent(this, HTTextEditActivity.class);
        intent.putExtra("imagePath", imagePath);
        setResult(RESULT_OK, intent);
        finish();
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_图片_蒙版剪裁页确认点击");
    }

    private void scheduleMaskReady(HTCircleProgressDialog progressDialog) {
        ThreadUtil.runOnMain(() -> finishLoading(progressDialog));
    }

    /**
     * Failure path of an export: the page stays open, the dialog is dismissed and the overlay view
     * is shown.
     */
    private void finishLoading(HTCircleProgressDialog progressDialog) {
        ToastUtil.show(getString(AppResource.Strings.maskDoneHint));
        progressDialog.dismiss();
        binding.cropImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Worker-thread part of the confirm action; only the result delivery goes back to the main
     * thread.
     */
    private void saveAndReturn(HTCircleProgressDialog progressDialog) {
        Bitmap maskedBitmap = createMaskedBitmap(512);
        if (maskedBitmap == null) {
            scheduleMaskReady(progressDialog);
            return;
        }

        // The masked bitmap is written to a new cache path and recycled right after saving.
        String imagePath = StorageUtils.createCachePath(this, "");
        BitmapUtil.saveBitmap(maskedBitmap, imagePath);
        maskedBitmap.recycle();

        ThreadUtil.runOnMain(() -> returnResult(progressDialog, imagePath));
    }

    /**
     * A new dialog that cannot be cancelled covers the export; the export itself runs on a worker
     * thread.
     */
    private void startProcessing() {
        HTCircleProgressDialog progressDialog = new HTCircleProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ThreadUtil.runOnMainDelayed(() -> ThreadUtil.runInBackground(() -> saveAndReturn(progressDialog)), 32);
    }

    /**
     * Both the back and the confirm buttons route here; the view id picks the action.
     */
    @OnClick({1139, 1140})
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResource.ResourceIds.backViewId) {
            // Back returns RESULT_CANCELED with no path.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == AppResource.ResourceIds.confirmViewId) {
            startProcessing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HtActivityLogoMaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        imagePath = getIntent().getStringExtra("imagePath");
        // Both extras are read without checks; an empty imagePath falls through to the file-path
        // loaders.
        maskName = getIntent().getStringExtra("maskPic");

        setupTouchListener();

        progressDialog = new HTCircleProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        // resize reads the container's measured width and height, so it is posted with a delay
        // rather than called directly.
        binding.getRoot().postDelayed(this::resize, 32);
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_图片_蒙版剪裁页出现");
    }

    @Override
    protected void onDestroy() {
        // Recycling here is why applyImageToView checks isRecycled and isDestroyed before using
        // the bitmap.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}

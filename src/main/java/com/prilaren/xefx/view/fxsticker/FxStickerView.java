/*
 * Plays a sticker's frame sequence. For each frame, the cached source bitmap is copied into a
 * buffer bitmap the view owns, and onDraw draws that buffer scaled to the view size and optionally
 * mirrored. A background loop (run) moves currentIndex forward or backward every sleepTime ms, and
 * each render asks StickerLoader to preload the neighbouring frame. Seeking, rewinding and
 * setCurrentItem render one frame on the calling thread. frameLock guards the buffer between the
 * rendering threads and onDraw; setSticker must come before playback or preloading, since both
 * dereference sticker.
 */
package com.prilaren.xefx.view.fxsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.xefx.util.ThreadUtil;

public class FxStickerView extends AppCompatImageView implements Runnable {

    private FxSticker sticker;

    private int width, height;
    /**
     * oldBitmap holds the replaced buffer until onDraw has drawn the new one, and onDraw then
     * recycles it.
     */
    private Bitmap frameBitmap, oldBitmap;
    private Canvas frameCanvas;
    // Source size the current buffer was allocated for.
    private int bufferSrcWidth, bufferSrcHeight;
    // 当前播放位置
    private int currentIndex;
    // 是否正在播放动画
    private volatile boolean playing = false, reverse = false;
    // Changed on each start of a play loop; a loop with an older value leaves.
    private volatile int runToken;
    // 时间控制（ms）
    private int defaultSleepTime = 41, sleepTime = 41;

    private static final String tag = "FxStickerView";

    private final Object frameLock = new Object();

    private boolean matrixDirty = true;
    private Matrix matrix;
    private boolean flipX = false;
    private boolean flipY = false;

    public FxStickerView(Context context) {
        this(context, null);
    }

    public FxStickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    private void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
        matrixDirty = true;
        invalidate();
    }

    /**
     * Returns false when there are no paths, the frame is not cached yet, its bitmap was recycled,
     * or both buffer allocations run out of memory. The caller then keeps the same index and tries
     * again.
     */
    private boolean renderCurrentFrame() throws Exception {
        if (sticker.paths == null || sticker.paths.size() == 0) return false;

        String path = sticker.paths.get(currentIndex);
        CachedBitmap entry = StickerLoader.getInstance().getEntry(path);

        // The preload request goes out before the cache-miss check, so a missing frame still gets
        // its neighbours queued.
        if (!reverse) preloadNextFrame();
        else preloadPreviousFrame();

        if (entry != null) {
            synchronized (frameLock) {
                if (entry == null) {
                    Log.e(tag, "redraw: rb==null");
                    return false;
                }
                // Holding entry keeps release and removeOwner, which synchronize on it, from
                // recycling src during the copy.
                synchronized (entry) {
                    Bitmap src = entry.getBitmap();
                    if (src == null || src.isRecycled()) {
                        Log.e(tag, "bitmap recycled");
                        return false;
                    }
                    // 新建Bitmap
                    if (frameBitmap == null || bufferSrcWidth != src.getWidth()
                            || bufferSrcHeight != src.getHeight()) {
                        oldBitmap = frameBitmap;
                        int bw = src.getWidth();
                        int bh = src.getHeight();
                        // On out of memory the buffer is retried at a quarter of each side, e.g. a
                        // 1000x800 source gets a 250x200 buffer. The destination Rect below scales
                        // the source down into it.
                        try {
                            frameBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            bw /= 4f;
                            bh /= 4f;
                            try {
                                frameBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                            } catch (OutOfMemoryError e1) {
                                return false;
                            }
                        }
                        frameCanvas = new Canvas(frameBitmap);
                        // The source size is recorded rather than the buffer size, so a reduced
                        // buffer is not reallocated on every frame of the same source.
                        bufferSrcWidth = src.getWidth();
                        bufferSrcHeight = src.getHeight();
                        // onDraw's scale depends on the buffer size, so the matrix has to be
                        // rebuilt.
                        matrixDirty = true;
                    }

                    // Clearing first keeps transparent pixels of the new frame from showing the
                    // previous one.
                    frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    try {
                        frameCanvas.drawBitmap(src, null,
                                new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // postInvalidate because this runs on background threads as well as the caller's.
            postInvalidate();
        } else {
            return false;
        }
        return true;
    }


    public void postToggleFlipY() {
        post(this::toggleFlipY);
    }

    public void postToggleFlipX() {
        post(this::toggleFlipX);
    }


    private void toggleFlipX() {
        flipX = !flipX;
        matrixDirty = true;

        invalidate();
    }

    private void toggleFlipY() {
        flipY = !flipY;
        matrixDirty = true;

        invalidate();
    }

    /**
     * Makes up to three attempts at showing frame 0, sleeping 5 ms between them. If all of them
     * fail, the previous index is restored.
     */
    private void redrawWithRetry() {
        int retryTimes = 2;
        try {
            preloadIndex(0);
            int tmpIndex = currentIndex;
            currentIndex = 0;
            // 重绘失败，阻塞重试
            while (!renderCurrentFrame()) {
                if (--retryTimes < 0) {
                    currentIndex = tmpIndex;
                    break;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (playing) return;
        if (sticker == null || sticker.paths == null) return;

        playing = true;
        currentIndex = 0;
        // A new loop starts only when reverse is off. runToken is bumped first, so any older loop
        // leaves on its next check. With reverse set, nothing is launched here, and clearing
        // reverse turns any running loop to forward play.
        if (!reverse) {
            runToken++;
            ThreadUtil.runInBackground(this);
        }
        reverse = false;
    }

    public void stop() {
        // Clearing both flags ends run's loop after its current sleep.
        playing = false;
        reverse = false;
    }

    /**
     * Keeps the old index if frame 0 cannot be rendered yet, e.g. because it is not cached.
     */
    public void rewind() {
        try {
            if (currentIndex == 0) {
                return;
            }
            preloadIndex(0);
            int tmpIndex = currentIndex;
            currentIndex = 0;
            if (!renderCurrentFrame()) currentIndex = tmpIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void redrawInBackground() {
        ThreadUtil.runInBackground(this::redrawWithRetry);
    }

    public void preloadIndex(int index) {
        // Wraps the index into range, e.g. 5 with 4 paths becomes 1.
        index = index % sticker.paths.size();
        DrawTask task = new DrawTask(sticker.id, sticker.paths, index);
        task.step = sticker.step;
        StickerLoader.getInstance().enqueue(task);
    }

    public void preloadNextFrame() {
        int newIndex = (currentIndex + 1) % sticker.paths.size();
        DrawTask task = new DrawTask(sticker.id, sticker.paths, newIndex);
        task.step = sticker.step;
        StickerLoader.getInstance().enqueue(task);
    }

    public void preloadPreviousFrame() {
        // Java's % keeps the sign: from index 0 with 4 paths, -1 % 4 is -1, which is then moved to
        // 3.
        int newIndex = (currentIndex - 1) % sticker.paths.size();
        if (newIndex < 0) newIndex += sticker.paths.size();
        DrawTask task = new DrawTask(sticker.id, sticker.paths, newIndex);
        task.step = sticker.step;
        StickerLoader.getInstance().enqueue(task);
    }

    /**
     * time must be in the same unit as getDurationUs. E.g. a 2 s sticker is 2,000,000 us; with 10
     * frames, time 1,000,000 maps to index 5. Indexes past the end are clamped to the last frame.
     */
    public void seekToTime(float time, int retryTimes) {
        if (sticker == null || sticker.paths == null || sticker.paths.size() == 0) return;

        long duration = getDurationUs();
        int index = (int)(time / duration * sticker.paths.size());
        if (index >= sticker.paths.size()) index = sticker.paths.size() - 1;
        try {
            // Nothing is redrawn when the target frame is already showing and still cached.
            if (currentIndex == index
                    && StickerLoader.getInstance().getEntry(sticker.paths.get(index)) != null) {
                return;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        currentIndex = index;
        try {
            // With retryTimes 2 this makes two attempts, with no pause between them.
            while (!renderCurrentFrame()) {
                retryTimes--;
                if (retryTimes <= 0) break;
            }
        } catch (Exception e) {
            Log.e(tag, "redraw: redraw failed");
        }
    }

    public void postUpdateSize(int width, int height) {
        post(() -> updateSize(width, height));
    }

    public synchronized void setSticker(FxSticker sticker, int w, int h) {
        width = w;
        height =h ;
        this.sticker = sticker;
        currentIndex = 0;
    }

    public long getDurationUs() {
        return sticker != null ? (long)(sticker.duration * 1000000f) : 1; // us
    }

    public int getStickerId() {
        return sticker != null ? sticker.id : -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop, recycles the buffer under frameLock, then removes this sticker id as
        // owner of its paths, so the loader drops frames no other sticker holds.
        stop();
        super.onDetachedFromWindow();
        synchronized (frameLock) {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
        if (sticker != null) {
            StickerLoader.getInstance().releaseOwnerPaths(sticker.id, sticker.paths);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (frameLock) {
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                return;
            }

            // A zero-area buffer would divide by zero in the scale below.
            if (frameBitmap.getWidth() * frameBitmap.getHeight() == 0) {
                return;
            }

            try {
                if (matrixDirty) {
                    matrixDirty = false;
                    matrix.reset();
                    // Scales the buffer to the view, then mirrors about the view centre. E.g. a
                    // 200x100 buffer in a 400x400 view gets sx 2 and sy 4; flipX then negates x
                    // around x = 200.
                    float sx = width * 1f / frameBitmap.getWidth();
                    float sy = height * 1f / frameBitmap.getHeight();
                    matrix.setScale(sx, sy);
                    matrix.postScale(flipX ?-1 : 1, flipY ? -1 : 1, width/2f, height/2f);
                }

                canvas.drawBitmap(frameBitmap, matrix, null);
                // The replaced buffer is recycled only after the new one has been drawn, under the
                // same lock the renderer uses when it swaps buffers.
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                    oldBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // Reverse play counts as playing, because the loop runs while either flag is set.
        return playing || reverse;
    }

    @Override
    public void run() {
        // The token is captured once; a later start bumps runToken and so ends this loop.
        int token = runToken;
        while ((playing || reverse) && token == runToken) {

            if (reverse) {
                try {
                    if (renderCurrentFrame()) {
                        // The index moves only after a successful render, so a frame that is not
                        // cached yet is retried on the next tick instead of being skipped.
                        currentIndex = (currentIndex - 1) % sticker.paths.size();
                        if (currentIndex < 0) {
                            currentIndex += sticker.paths.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "redraw: 位图为空或释放了");
                }
            } else {
                try {
                    if (renderCurrentFrame()) {
                        currentIndex = (currentIndex + 1) % sticker.paths.size();
                    }
                } catch (Exception e) {
                    Log.e(tag, "redraw: 位图为空或释放了");
                }
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentItem(int index) {
        if (sticker == null || sticker.paths == null || sticker.paths.size() == 0) return;

        currentIndex = index;
        try {
            renderCurrentFrame();
        } catch (Exception e) {
            Log.e(tag, "redraw: 位图为空或释放了");
        }
    }

    public void setCurrentTime(float time) {
        seekToTime(time, 2);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * @param sleepTime 1为默认值,2为加速两倍,0.5为减速两倍
     */
    public void setSleepTime(float sleepTime) {
        // Divides the default frame time by a speed factor: 2 gives (int) 20.5 = 20 ms, and 0.5
        // gives 82 ms.
        this.sleepTime = (int)(defaultSleepTime / sleepTime);
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
}

/*
 * Plays a numbered PNG frame sequence centered in the view and draws the text over it with a
 * pulsing soft glow. refreshTextStyles fixes the text size at 60 and sizes the image box so the
 * text fits inside it at fixed proportions; it first runs when the first frame bitmap loads. Each
 * draw picks a sequence image from currentFrame, keeping one decoded bitmap at a time. It then
 * draws the text twice with blur filters, at an alpha from a keyframe track that swings between 80
 * and 255 every 15 frames. Frames come from the first sequence item of the applied animation item,
 * read either from assets or from a local folder.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import java.io.File;
import java.util.Locale;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTOopsTextView extends AnimateTextView {

    /**
     * Keyframe boundaries 15 frames apart from 0 to 195, giving 13 alpha segments.
     */
    private static final int[] frameOffsets = {0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195};
    /**
     * Low and high glow alpha, on the 0 to 255 paint scale.
     */
    private static final float[] alphaRange = {80, 255};
    /**
     * Pixel width and height of the source sequence images, used for the aspect ratio and to map
     * shadowSourceY into the box.
     */
    private static final int[] sourceSize = {1782, 1782};

    private KeyframeTrack alphaInterpolator;

    private float animateMaxWidth;
    private float animateMaxHeight;
    private Rect srcRect;
    private RectF dstRect;
    /**
     * Sequence index of the bitmap now held in maskBitmap; -1 until a frame loads.
     */
    private int lastFrame = -1;
    private float shadowOffsetY;
    /**
     * Pixel size of the first loaded frame. While either value is not positive, the next
     * successful load runs refreshTextStyles.
     */
    private int bitmapPixelWidth = -1;
    private int bitmapPixelHeight = -1;
    /**
     * On-screen size of the image box, set by refreshTextStyles and used for dstRect.
     */
    private float bitmapWidth;
    private float bitmapHeight;

    public HTOopsTextView(Context context) {
        super(context);
        alphaInterpolator = new KeyframeTrack();

        srcRect = new Rect();
        dstRect = new RectF();
        init();
    }

    public HTOopsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphaInterpolator = new KeyframeTrack();

        srcRect = new Rect();
        dstRect = new RectF();
        init();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animateItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animateItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // Forces text size 60 on every refresh, after the base class has applied its styles.
        textStyles[0].fillPaint.setTextSize(60);
        float textHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        // With the square source size this ratio is 1.
        float imageRatio = (float)sourceSize[0] / sourceSize[1];
        float textRatio = 0.56116724f;
        // The text width is taken as a fixed fraction of the image width, so the box width is
        // scaled up from it.
        bitmapWidth = measureItemWidth(textStyles[0]) / textRatio;
        float contentRatio = 0.28058362f;
        float textPadding = 20;
        float widthFitHeight = bitmapWidth / imageRatio;
        float textFitHeight = (textHeight + textPadding) / contentRatio;
        // Keeps the larger of the two heights so the text fits both across and down. A text 200
        // wide gives bitmapWidth ≈ 356.4 and widthFitHeight ≈ 356.4. A text height of 60 gives
        // textFitHeight = 80 / 0.28058362 ≈ 285.1, so the width-based size wins and the box is
        // about 356.4 square.
        if (widthFitHeight > textFitHeight) {
            bitmapHeight = widthFitHeight;
        } else {
            bitmapWidth = textFitHeight * imageRatio;
            bitmapHeight = textFitHeight;
        }

        float shadowSourceY = 835;
        // Maps source row 835 into the box and measures it from the box center. For a box 356.4
        // high, 835 / 1782 × 356.4 ≈ 167.0, and minus 178.2 that gives about -11.2, so the glow
        // text sits about 11 px above center.
        shadowOffsetY = shadowSourceY / sourceSize[1] * bitmapHeight - bitmapHeight / 2f;

        // Adds a 30 px margin around the image box for the animation bounds.
        animateMaxWidth = bitmapWidth + 30;
        animateMaxHeight = bitmapHeight + 30;

        shadowOffsetY = shadowSourceY / sourceSize[1] * bitmapHeight - bitmapHeight / 2f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateMaxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateMaxWidth;
    }

    @Override
    public int getStillFrame() {
        // The still frame is where the last alpha segment ends.
        return 195;
    }

    @Override
    public int getTotalFrame() {
        return 195 + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The image is drawn first and the glow text second, so the text lies on top.
        drawSequenceFrame(canvas);
        drawGlow(canvas);
    }

    private void init() {
        initStyles();
        initAnimators();
        // Preloads sequence frame 0. If it decodes, this also records the pixel size and runs
        // refreshTextStyles.
        loadFrame(0);

    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(60);
        textStyles[0].text = "OOPS!";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        HTOopsTextView self = this;
        // Segments alternate: even ones rise from 80 to 255 with easeOutQuint, and odd ones fall
        // from 255 to 80 with easeInQuint, so the glow peaks every 30 frames.
        alphaInterpolator.addKeyframe(frameOffsets[0], frameOffsets[1], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[1], frameOffsets[2], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[2], frameOffsets[3], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[3], frameOffsets[4], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[4], frameOffsets[5], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[5], frameOffsets[6], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[6], frameOffsets[7], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[7], frameOffsets[8], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[8], frameOffsets[9], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[9], frameOffsets[10], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[10], frameOffsets[11], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[11], frameOffsets[12], alphaRange[1], alphaRange[0], t -> {
            return self.easeInQuint(t);
        });
        alphaInterpolator.addKeyframe(frameOffsets[12], frameOffsets[13], alphaRange[0], alphaRange[1], t -> {
            return self.easeOutQuint(t);
        });
    }

    private void loadFrame(int frame) {
        // Skips decoding while the cached bitmap is for the same frame and not recycled.
        if (frame == lastFrame && maskBitmap != null && !maskBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap bitmap = decodeFrame(frame);
            if (bitmap != null) {
                // The old bitmap is recycled only after a new one decodes, so a failed decode
                // keeps the previous image and lastFrame.
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                }
                maskBitmap = bitmap;
                lastFrame = frame;

                // Runs once, on the first successful load, so layout sizing happens after a frame
                // exists.
                if (!(bitmapPixelWidth > 0 && bitmapPixelHeight > 0)) {
                    bitmapPixelWidth = maskBitmap.getWidth();
                    bitmapPixelHeight = maskBitmap.getHeight();
                    refreshTextStyles();
                }
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory decode is only logged, and the previous bitmap and lastFrame stay
            // as they were.
            e.printStackTrace();
        }

    }

    private void drawSequenceFrame(Canvas canvas) {
        // Frame 0 only preloads the first image and draws nothing.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();
        int currentFrame = this.currentFrame - 1;

        // Each image is held for 9 animation frames: currentFrame 100 gives 99 / 9 = 11, and the
        // still frame 195 gives 21.
        int frame = Math.max(currentFrame / 9, 0);

        loadFrame(frame);

        dstRect.set(center.x - bitmapWidth / 2f, center.y - bitmapHeight / 2f, center.x + bitmapWidth / 2f, center.y + bitmapHeight / 2f);

        // Draws only when this frame's load succeeded, so a missing file shows no image rather
        // than the previous one.
        if (frame == lastFrame && maskBitmap != null) {
            // The whole bitmap is scaled into the box, whatever its pixel size.
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

            canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
        }
        canvas.restore();
    }

    private Bitmap decodeFrame(int frame) {
        Bitmap bitmap = null;
        // Without an animation item or a sequence list, null is returned and nothing is drawn.
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem seqFrameItem = animItem.seqFrameItems.get(0);
            if (seqFrameItem != null) {
                if (seqFrameItem.isDownloaded() == 2) { //assets
                    // The index is zero-padded to two digits, so frame 3 reads name_03.png.
                    String p = seqFrameItem.getAssetPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    bitmap = BitmapUtil.decodeStreamFromPath(p);
                } else { //下载
                    String p = seqFrameItem.getLocalPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    // A missing file leaves bitmap null, which loadFrame treats as no change.
                    if (new File(p).exists()) {
                        bitmap = BitmapFactory.decodeFile(p);
                    }
                }
            }
        }
        return bitmap;
    }

    private void drawGlow(Canvas canvas) {
        canvas.save();
        // Alpha is read from the keyframe track at the current frame, as a value between 80 and
        // 255.
        float alpha = alphaInterpolator.valueAt(currentFrame);
        textStyles[0].fillPaint.setAlpha((int) alpha);

        for (int i = 1; i <= 2; i++) {
            // The two passes use SOLID blur radii of textSize / 3 and textSize / 6, which is 20
            // and 10 at size 60. canvas.restore does not reset the paint, so the alpha and the
            // last blur filter stay set on fillPaint.
            textStyles[0].fillPaint.setMaskFilter(new BlurMaskFilter(textStyles[0].fillPaint.getTextSize() / (i * 3f), BlurMaskFilter.Blur.SOLID));
            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + shadowOffsetY, 20);
        }

        canvas.restore();
    }

}

/*
 * Draws three centred lines of text with fire images over them, as a 261-frame animation on
 * AnimateTextView. onDraw paints the text, with alpha from alphaTrack, under drawFlames.
 * drawFlames halves the animation frame into an image index. From index 58 up to but not including
 * 98, four staggered copies of the second sequence are spread across the fit width; at other
 * indexes one centred image is shown. loadFrame caches one decoded bitmap in maskBitmap through
 * decodeFrame, and the first image that decodes fixes the frame size that refreshTextStyles uses
 * as the fit box.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import java.io.File;
import java.util.Locale;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFire4TextView extends AnimateTextView {

    /**
     * Text alpha per animation frame, filled in setupTracks.
     */
    private KeyframeTrack alphaTrack = new KeyframeTrack();

    /**
     * Fit box used for text shrinking and flame slot spacing; set only in refreshTextStyles.
     */
    private float maxWidth;
    private float maxHeight;
    /**
     * Image index in maskBitmap, or -1 until a decode succeeds.
     */
    private int loadedFrame = -1;
    /**
     * Taken from the first decoded image and never reset.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private float textWidth;
    private float textHeight;

    public HTFire4TextView(Context context) {
        super(context);
        init();
    }

    public HTFire4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Puts image index frame into maskBitmap, returning early when it is already cached. If
     * decoding yields null or throws OutOfMemoryError, the old bitmap and index stay, so callers
     * drawing only on a matching loadedFrame draw nothing.
     */
    private void loadFrame(int frame) {
        if (frame == loadedFrame && maskBitmap != null && !maskBitmap.isRecycled()) {
            return;
        }

        try {
            Bitmap bitmap = decodeFrame(frame);
            if (bitmap != null) {
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                }
                maskBitmap = bitmap;
                loadedFrame = frame;
                // Only the first successful image sets the frame size and rebuilds the fit box.
                if (frameWidth <= 0 || frameHeight <= 0) {
                    frameWidth = maskBitmap.getWidth();
                    frameHeight = maskBitmap.getHeight();
                    refreshTextStyles();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStillFrame() {
        return 196;
    }

    @Override
    public int getTotalFrame() {
        // The last animation frame, 260, gives image 129, which decodeFrame reads as image 31 of
        // sequence 2.
        return 261;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    private void drawFlames(Canvas canvas) {
        // Nothing is drawn for frame 0 except an attempt to preload image 0.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        int textCount = 4;
        int frameInterval = 4;
        // The window 58–97 is exactly the index range that decodeFrame reads from sequence 1.
        int beginFrame = 58;
        int endFrame = 98;
        final int frame = Math.max((currentFrame - 1) / 2, 0);
        if (beginFrame <= frame && frame < endFrame) {
            // four staggered flames spread across the width
            int count = Math.min(textCount, (endFrame - beginFrame) / frameInterval);
            for (int i = 0; i < count; i++) {
                int subFrame = (currentFrame - 1) / 2 - i * frameInterval;
                // Slots that would start before the window are skipped. For example, image 63
                // draws slots showing 63 and 59 (images 5 and 1 of sequence 1) and skips 55 and
                // 51.
                if (subFrame >= beginFrame) {
                    // Each slot loads its own image, so maskBitmap changes several times per draw
                    // and loadedFrame ends on the last drawn slot.
                    loadFrame(subFrame);
                    if (subFrame == loadedFrame && maskBitmap != null) {
                        // Centre of slot i among four equal parts of the fit width. For example,
                        // with center.x 500 and maxWidth 400 the slots are at 350, 450, 550 and
                        // 650.
                        float posX = center.x - maxWidth / 2 + maxWidth / textCount / 2 + maxWidth / textCount * i;
                        float posY = center.y;
                        canvas.save();
                        // Each slot's flame is drawn at 0.8 scale about its own centre.
                        canvas.scale(0.8f, 0.8f, posX, posY);
                        canvas.drawBitmap(maskBitmap, posX - maskBitmap.getWidth() / 2f, posY - maskBitmap.getHeight() / 2f, null);
                        canvas.restore();
                    }
                }
            }
        } else {
            // Outside the window one image is centred, from sequence 0 before 58 or from sequence
            // 2 from 98 onward.
            loadFrame(frame);
            if (frame == loadedFrame && maskBitmap != null) {
                canvas.drawBitmap(maskBitmap, center.x - maskBitmap.getWidth() / 2f, center.y - maskBitmap.getHeight() / 2f, null);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text comes first so the flames are drawn over it.
        drawText(canvas);
        drawFlames(canvas);
    }

    private Bitmap decodeFrame(int frame) {
        if (animItem == null || animItem.seqFrameItems == null) {
            return null;
        }
        Bitmap bitmap = null;
        // map the global frame to a sequence and a frame inside it
        int index;
        // Images 0–57 come from sequence 0, 58–97 from sequence 1 and 98 onward from sequence 2.
        // For example, image 100 becomes image 2 of sequence 2, named _02.png.
        if (frame >= 98) {
            index = 2;
            frame = frame - 98;
        } else if (frame >= 58) {
            index = 1;
            frame = frame - 58;
        } else {
            index = 0;
        }
        HTSeqFrameItem frameItem = animItem.seqFrameItems.get(index);
        if (frameItem != null) {
            // isDownloaded() == 2 reads from the asset path through BitmapUtil; otherwise it reads
            // the local file, and only if it exists.
            if (frameItem.isDownloaded() == 2) {
                String assetFrameName = frameItem.getAssetPath() + "/" + frameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                bitmap = BitmapUtil.decodeStreamFromPath(assetFrameName);
            } else {
                String frameName = frameItem.getLocalPath() + "/" + frameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                File file = new File(frameName);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(frameName);
                }
            }
        }
        return bitmap;
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        // Shrinks the text uniformly about the centre to fit maxWidth. For example, text 800 wide
        // in a box 400 wide is drawn at 0.5.
        if (textWidth > maxWidth) {
            canvas.scale(maxWidth / textWidth, maxWidth / textWidth, center.x, center.y);
        }

        textStyles[0].setAlpha((int) (alphaTrack.valueAt(currentFrame)));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 16.666666f);
        // Returns the shared paint to full opacity after drawing.
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void init() {
        // Styles and tracks come first, because a successful loadFrame(0) calls refreshTextStyles,
        // which reads textStyles[0].
        initStyles();
        setupTracks();
        loadFrame(0);
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(0),
        };

        textStyles = new TextStyle[]{
                new TextStyle(50.0f),
        };
        textStyles[0].text = "YOUR TEXT\nYOUR TEXT\nYOUR TEXT";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupTracks() {
        // Alpha goes 0 to 255 over frames 29–116 with easeOutCubic and 255 to 0 over 206–229 with
        // easeInCubic.
        alphaTrack.addKeyframe(29, 116, 0, 255, t -> easeOutCubic(t));
        alphaTrack.addKeyframe(206, 229, 255, 0, t -> easeInCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666f, textStyles[0].fillPaint, true);

        // Until a flame image decodes, the fit box is the text's own size, so drawText does not
        // shrink the text.
        maxWidth = frameWidth <= 0 ? textWidth : frameWidth;
        maxHeight = frameHeight <= 0 ? textHeight : frameHeight;

    }
}

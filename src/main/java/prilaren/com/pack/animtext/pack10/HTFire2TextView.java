/*
 * Draws three centred lines of text that scale and fade over a fire image sequence, as a 159-frame
 * animation on AnimateTextView. onDraw clips to getFitRect and paints the text first, transformed
 * by scaleTrack and alphaTrack, and then the flames. drawFlames halves the animation frame into an
 * image index, and loadFrame caches that image in maskBitmap through decodeFrame, which splits the
 * index range over three sequences. The first decoded image sets frameWidth and frameHeight, from
 * which refreshTextStyles takes maxWidth and maxHeight for text fitting. init builds the styles
 * and tracks before loading image 0, because that load can call refreshTextStyles.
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

public class HTFire2TextView extends AnimateTextView {

    /**
     * Text alpha per animation frame, filled once by setupTracks.
     */
    private KeyframeTrack alphaTrack = new KeyframeTrack();
    /**
     * Extra text scale per animation frame, applied on top of the fit scale in drawText.
     */
    private KeyframeTrack scaleTrack = new KeyframeTrack();

    private float maxWidth;
    private float maxHeight;
    /**
     * Index of the image in maskBitmap, or -1 before any decode succeeds.
     */
    private int loadedFrame = -1;
    /**
     * Set once, from the first image that decodes, and never reset.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private float textWidth;
    private float textHeight;

    public HTFire2TextView(Context context) {
        super(context);
        init();
    }

    public HTFire2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps maskBitmap at image index frame, doing nothing if it is already cached. A null decode
     * or an OutOfMemoryError keeps the old bitmap and loadedFrame, so callers see the mismatch and
     * draw nothing.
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
                // Only the first successful image fixes the frame size and rebuilds the fit box.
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
        return 110;
    }

    @Override
    public int getTotalFrame() {
        // The last animation frame, 158, gives image 78, which decodeFrame reads as image 23 of
        // sequence 1.
        return 159;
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
        // No flames on frame 0; the call only tries to preload image 0 again.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        // For example, animation frame 111 gives image 55, the first image of the last sequence.
        final int frame = Math.max((currentFrame - 1) / 2, 0);
        loadFrame(frame);
        if (frame == loadedFrame && maskBitmap != null) {
            // 55 matches the threshold in decodeFrame where sequence 1 begins.
            if (frame >= 55) {
                // last sequence: draw the right half, then mirror it to the left
                canvas.drawBitmap(maskBitmap, center.x, center.y - maskBitmap.getHeight() / 2f, null);
                // The second draw mirrors about center.x; the restore below undoes this flip.
                canvas.scale(-1f, 1f, center.x, center.y);
                canvas.drawBitmap(maskBitmap, center.x, center.y - maskBitmap.getHeight() / 2f, null);
            } else {
                canvas.drawBitmap(maskBitmap, center.x - maskBitmap.getWidth() / 2f, center.y - maskBitmap.getHeight() / 2f, null);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Clips both the text and the flames to the fit rectangle, so text that scaleTrack
        // enlarges up to 10 times stays inside it.
        canvas.clipRect(getFitRect());
        drawText(canvas);
        drawFlames(canvas);
        canvas.restore();
    }

    private Bitmap decodeFrame(int frame) {
        if (animItem == null || animItem.seqFrameItems == null) {
            return null;
        }
        Bitmap bitmap = null;
        // map the global frame to a sequence and a frame inside it
        int index;
        // Images 0–30 come from sequence 0, 31–54 from sequence 2 and 55 onward from sequence 1.
        // For example, image 40 becomes image 9 of sequence 2, and image 60 becomes image 5 of
        // sequence 1.
        if (frame >= 55) {
            frame = frame - 55;
            index = 1;
        } else if (frame >= 31) {
            frame = frame - 31;
            index = 2;
        } else {
            index = 0;
        }
        HTSeqFrameItem frameItem = animItem.seqFrameItems.get(index);
        if (frameItem != null) {
            // isDownloaded() == 2 reads from the asset path through BitmapUtil; otherwise it reads
            // the local file, but only if it exists.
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
        if (textWidth > maxWidth) {
            canvas.scale(maxWidth / textWidth, maxWidth / textWidth, center.x, center.y);
        }

        float scale = scaleTrack.valueAt(currentFrame);
        // The two scales stack about the same centre. For example, a fit scale of 0.5 with a track
        // value of 0.8 draws the text at 0.4.
        canvas.scale(scale, scale, center.x, center.y);
        textStyles[0].setAlpha((int) (alphaTrack.valueAt(currentFrame)));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 16.666666f);
        // Resets the shared paint to opaque after drawing.
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void init() {
        // Styles must exist before loadFrame(0), since a successful first load calls
        // refreshTextStyles, which reads textStyles[0].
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
        textStyles[0].text = "YOUR TEXT 01\nYOUR TEXT 02\nYOUR TEXT 03";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupTracks() {
        // Alpha goes 0 to 255 over frames 15–62 and 255 to 0 over 120–135.
        alphaTrack.addKeyframe(15, 62, 0, 255, t -> easeOutCubic(t));
        alphaTrack.addKeyframe(120, 135, 255, 0, t -> easeInCubic(t));
        // Scale goes 0.8 to 1 over frames 15–110, then 1 to 10 over 120–135, the same span in
        // which the alpha track falls to 0.
        scaleTrack.addKeyframe(15, 110, 0.8f, 1, t -> easeOutCubic(t));
        scaleTrack.addKeyframe(120, 135, 1, 10, t -> easeOutCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666f, textStyles[0].fillPaint, true);
        // The text size is the fit box only until an image decodes; after that the flame image
        // size is used.
        maxWidth = frameWidth <= 0 ? textWidth : frameWidth;
        maxHeight = frameHeight <= 0 ? textHeight : frameHeight;
    }
}

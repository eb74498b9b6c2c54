/*
 * Draws three centred lines of text with a fire image sequence painted over them, as a 91-frame
 * animation built on AnimateTextView. onDraw paints the text first, with its alpha taken from
 * alphaTrack. drawFlames then turns the animation frame into an image index, and loadFrame decodes
 * that index through decodeFrame into the shared maskBitmap, caching the last one by loadedFrame.
 * The first image that decodes fixes frameWidth and frameHeight, which refreshTextStyles turns
 * into maxWidth and maxHeight, so the text is shrunk to the flame width. init must build the
 * styles and tracks before its loadFrame(0), because a successful load calls refreshTextStyles.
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

public class HTFire1TextView extends AnimateTextView {

    /**
     * 22 is the image index where decodeFrame switches to the second sequence, and 22, 44 and 68
     * are also the animation frames of the two text alpha spans.
     */
    private static final int[] FRAME_STAMPS = new int[]{
            22, 44, 68
    };

    /**
     * Text alpha per animation frame, filled once by setupTracks and read in drawText.
     */
    private KeyframeTrack alphaTrack = new KeyframeTrack();

    /**
     * Fit box: the flame image size once an image has decoded, otherwise the measured text size;
     * set only in refreshTextStyles.
     */
    private float maxWidth;
    private float maxHeight;
    /**
     * Image index held in maskBitmap, or -1 until a decode succeeds; callers compare it with the
     * index they asked for to see whether the load worked.
     */
    private int loadedFrame = -1;
    /**
     * Stays -1 until the first decoded image and is never reset afterwards, so later images of
     * another size leave the fit box unchanged.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private float textWidth;
    private float textHeight;

    public HTFire1TextView(Context context) {
        super(context);
        init();
    }

    public HTFire1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Makes maskBitmap hold image index frame, returning at once if it already does. On success
     * the old bitmap is recycled and replaced. If decodeFrame returns null or decoding runs out of
     * memory, the previous bitmap and loadedFrame stay as they were, so the caller's loadedFrame
     * check skips drawing.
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
                // Only the first successful image records its size and rebuilds the fit box
                // through refreshTextStyles.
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
        return 46;
    }

    @Override
    public int getTotalFrame() {
        // The last animation frame, 90, maps to image (90 - 1) / 2 = 44, which decodeFrame reads
        // as image 22 of the second sequence.
        return 91;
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
        // Frame 0 draws no flames and only tries to preload image 0, which also retries a load
        // that failed earlier, for example while animItem was still null.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        // the fire sequence advances one image every two animation frames
        final int frame = Math.max((currentFrame - 1) / 2, 0);
        // Frames 1 and 2 give image 0, frames 3 and 4 give image 1, and so on.
        loadFrame(frame);
        if (frame == loadedFrame && maskBitmap != null) {
            // Centred on center, drawn with no paint.
            canvas.drawBitmap(maskBitmap, center.x - maskBitmap.getWidth() / 2f, center.y - maskBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text goes first so that the flames are painted over it.
        drawText(canvas);
        drawFlames(canvas);
    }

    private Bitmap decodeFrame(int frame) {
        // Returning null here counts as a failed load in loadFrame, which leaves the cache
        // unchanged.
        if (animItem == null || animItem.seqFrameItems == null) {
            return null;
        }
        Bitmap bitmap = null;
        // frames past the first sequence are read from the second one
        int index;
        // Example: image 30 becomes image 8 of sequence 1, and its file name ends in _08.png.
        if (frame >= FRAME_STAMPS[0]) {
            index = 1;
            frame = frame - FRAME_STAMPS[0];
        } else {
            index = 0;
        }
        HTSeqFrameItem frameItem = animItem.seqFrameItems.get(index);
        if (frameItem != null) {
            // isDownloaded() == 2 selects the asset path read through BitmapUtil; any other value
            // reads from the local path, and only when that file exists.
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
        // Shrinks the text uniformly about the centre to the fit width. For example, text 600 wide
        // in a frame 400 wide is drawn at 2/3.
        if (textWidth > maxWidth) {
            canvas.scale(maxWidth / textWidth, maxWidth / textWidth, center.x, center.y);
        }

        textStyles[0].setAlpha((int) (alphaTrack.valueAt(currentFrame)));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 16.666666f);
        // Puts the shared paint back to opaque so it isn't left faded for measuring or later
        // drawing.
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void init() {
        // Styles come before the first load, because a successful loadFrame(0) calls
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
        textStyles[0].text = "YOUR\nTEXT\nHERE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupTracks() {
        // Spans 22–44 going from 0 to 255 with easeOutCubic, then 44–68 going from 255 back to 0
        // with easeInCubic.
        alphaTrack.addKeyframe(FRAME_STAMPS[0], FRAME_STAMPS[1], 0, 255, t -> easeOutCubic(t));
        alphaTrack.addKeyframe(FRAME_STAMPS[1], FRAME_STAMPS[2], 255, 0, t -> easeInCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666f, textStyles[0].fillPaint, true);

        // Before any image decodes, the fit box equals the text size, so drawText does not shrink
        // the text.
        maxWidth = frameWidth <= 0 ? textWidth : frameWidth;
        maxHeight = frameHeight <= 0 ? textHeight : frameHeight;

    }
}

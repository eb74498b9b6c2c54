/*
 * Draws three centred lines of text with fire images over them, as a 131-frame animation on
 * AnimateTextView. onDraw paints the text with alphaTrack's alpha, then drawFlames. In drawFlames,
 * while the image index is below 24, up to four copies of the first sequence start four images
 * apart across the fit width; after that a single centred image is drawn. Each image goes through
 * loadFrame, which caches one decoded bitmap in maskBitmap by loadedFrame and decodes through
 * decodeFrame from one of three sequences. The first decoded image fixes the frame size that
 * refreshTextStyles uses as the fit box for the text and the flame slots.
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

public class HTFire3TextView extends AnimateTextView {

    /**
     * Text alpha per animation frame, set up in setupTracks.
     */
    private KeyframeTrack alphaTrack = new KeyframeTrack();

    /**
     * Fit box, also used to space the four flame slots; set only in refreshTextStyles.
     */
    private float maxWidth;
    private float maxHeight;
    /**
     * Index held in maskBitmap, or -1 before any successful decode.
     */
    private int loadedFrame = -1;
    /**
     * Set from the first decoded image and never reset.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private float textWidth;
    private float textHeight;

    public HTFire3TextView(Context context) {
        super(context);
        init();
    }

    public HTFire3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Loads image index frame into maskBitmap unless it is already there. A failed or
     * out-of-memory decode keeps the previous bitmap and index, so the caller's loadedFrame check
     * skips the draw.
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
                // The frame size and fit box are taken from the first successful image only.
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
        return 82;
    }

    @Override
    public int getTotalFrame() {
        // The last animation frame, 130, gives image 64, which is image 23 of sequence 1.
        return 131;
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
        // Frame 0 shows no flames and only tries to preload image 0.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        int textCount = 4;
        int frameInterval = 4;
        final int frame = Math.max((currentFrame - 1) / 2, 0);
        // Images 0–23 are exactly the range that decodeFrame reads from sequence 0.
        if (frame < 24) {
            // four staggered flames spread across the width
            int count = Math.min(textCount, frame / frameInterval + 1);
            for (int i = 0; i < count; i++) {
                // Equals frame minus 4 per slot, so slot i runs 4 × i images behind slot 0.
                int subFrame = (currentFrame - 1) / 2 - i * frameInterval;
                if (subFrame >= 0) {
                    // Each slot loads a different image, so maskBitmap is replaced several times
                    // per draw and loadedFrame ends on the last slot's image.
                    loadFrame(subFrame);
                    if (subFrame == loadedFrame && maskBitmap != null) {
                        // Centre of slot i when the fit width is split into four equal parts. For
                        // example, with center.x 500 and maxWidth 400 the slots are at 350, 450,
                        // 550 and 650.
                        float posX = center.x - maxWidth / 2 + maxWidth / textCount / 2 + maxWidth / textCount * i;
                        float posY = center.y;
                        canvas.save();
                        // Each slot's flame is drawn at 0.8 size about its own centre.
                        canvas.scale(0.8f, 0.8f, posX, posY);
                        canvas.drawBitmap(maskBitmap, posX - maskBitmap.getWidth() / 2f, posY - maskBitmap.getHeight() / 2f, null);
                        canvas.restore();
                    }
                }
            }
        } else {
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

        // The text is drawn under the flames.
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
        // Images 0–23 come from sequence 0, 24–40 from sequence 2 and 41 onward from sequence 1.
        // For example, image 30 becomes image 6 of sequence 2.
        if (frame >= 41) {
            index = 1;
            frame = frame - 41;
        } else if (frame >= 24) {
            index = 2;
            frame = frame - 24;
        } else {
            index = 0;
        }
        HTSeqFrameItem frameItem = animItem.seqFrameItems.get(index);
        if (frameItem != null) {
            // isDownloaded() == 2 reads the asset path through BitmapUtil; any other value reads
            // the local file only when it exists.
            if (frameItem.isDownloaded() == 2) {
                // Two-digit numbering, so image 6 becomes _06.png.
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
        // Shrinks the text about the centre when it is wider than the fit box. For example, text
        // 500 wide in a box 400 wide is drawn at 0.8.
        if (textWidth > maxWidth) {
            canvas.scale(maxWidth / textWidth, maxWidth / textWidth, center.x, center.y);
        }

        textStyles[0].setAlpha((int) (alphaTrack.valueAt(currentFrame)));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 16.666666f);
        // Restores full opacity on the shared paint.
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void init() {
        // Styles come first, because a successful loadFrame(0) calls refreshTextStyles, which
        // needs textStyles[0].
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
        // Alpha goes 0 to 255 over frames 6–24 with ease-out and 255 to 0 over 92–107 with
        // ease-in.
        alphaTrack.addKeyframe(6, 24, 0, 255, t -> easeOutCubic(t));
        alphaTrack.addKeyframe(92, 107, 255, 0, t -> easeInCubic(t));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16.666666f, textStyles[0].fillPaint, true);

        // The text size stands in as the fit box only until a flame image decodes.
        maxWidth = frameWidth <= 0 ? textWidth : frameWidth;
        maxHeight = frameHeight <= 0 ? textHeight : frameHeight;

    }
}

/*
 * Plays a numbered PNG sequence centred on the view. From frame 40 the text slides in from the
 * left through a narrow clip window. onDraw lets the superclass draw first, then
 * drawLightningFrame, then drawText. drawLightningFrame turns the current frame into a sequence
 * index, and loadFrame keeps one decoded bitmap in maskBitmap. drawText places the text using
 * offsetCurve. The first successful load records the bitmap size and calls refreshTextStyles,
 * which sizes the animation bounds to the image and sets the slide's start offset from the
 * measured text.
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

public class HTLightning1TextView extends AnimateTextView {
    // key frame data
    private static final int[] frameRange = {40, 80};
    /**
     * Measured text size. maxWidth and maxHeight are reported as the animation bounds, and they
     * use the text size only until a bitmap size is known.
     */
    private float textWidth, textHeight;
    private float maxWidth, maxHeight;
    /**
     * One keyframe over frames 40–80 with easeOutCubic. The 0 start value given in initCurves is a
     * placeholder that refreshTextStyles replaces.
     */
    private KeyframeTrack offsetCurve = new KeyframeTrack();

    // helper data
    private int frameIndex = -1;
    /**
     * Stay at -1 until the first bitmap loads, so loadFrame records the size and refreshes styles
     * only once. frameIndex also starts at -1, so the first request always loads.
     */
    private int bitmapWidth = -1, bitmapHeight = -1;

    public HTLightning1TextView(Context context) {
        super(context);
        init();
    }

    public HTLightning1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns at once when the requested index is already loaded and not recycled. If the file is
     * missing, decoding returns null or an OutOfMemoryError is thrown, the old bitmap and
     * frameIndex are kept and the next draw retries.
     */
    private void loadFrame(int frameIndex) {
        if (frameIndex != this.frameIndex || maskBitmap == null || maskBitmap.isRecycled()) {
            try {
                Bitmap maskBitmap = loadBitmap(frameIndex);
                if (maskBitmap != null) {
                    // recycle the old bitmap only once the new one has loaded
                    if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                        this.maskBitmap.recycle();
                    }
                    this.maskBitmap = maskBitmap;

                    this.frameIndex = frameIndex;

                    // the max size depends on the bitmap size, so refresh once it is known
                    if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                        bitmapWidth = this.maskBitmap.getWidth();
                        bitmapHeight = this.maskBitmap.getHeight();

                        refreshTextStyles();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    private void drawLightningFrame(Canvas canvas) {
        // At frame 0 the first image is only preloaded so it is ready for frame 1; nothing is
        // drawn.
        if (currentFrame < 1) {
            loadFrame(0);
            return ;
        }

        canvas.save();

        // Each image covers two animation frames: frames 1 and 2 both give index 0, and frame 5
        // gives (5-1)/2 = 2.
        final int frameIndex = Math.max((currentFrame - 1) / 2, 0);
        loadFrame(frameIndex);

        // Draws only when this index actually loaded, so an image left from an older index is
        // never shown after a failed load.
        if (frameIndex == this.frameIndex && maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, center.x - maskBitmap.getWidth() / 2f, center.y - maskBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    /**
     * Builds "<name>_<index>.png" from the first sequence item only, zero-padding the index to at
     * least two digits under Locale.ROOT (3 → "_03", 123 → "_123"). Returns null when there is no
     * item or the local file does not exist.
     */
    private Bitmap loadBitmap(int index) {
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem seqFrameItem = animItem.seqFrameItems.get(0);
            if (seqFrameItem != null) {
                // Status 2 decodes from the asset path through BitmapUtil; any other status
                // decodes the local file, checking that it exists first.
                if (seqFrameItem.isDownloaded() == 2) {
                    return BitmapUtil.decodeStreamFromPath(seqFrameItem.getAssetPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", index) + ".png");
                } else {
                    String filePath = seqFrameItem.getLocalPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", index) + ".png";
                    File file = new File(filePath);
                    if (file.exists()) {
                        return BitmapFactory.decodeFile(filePath);
                    }
                }
            }
        }
        return null;
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        // During the slide, clips to a window half of maxWidth wide and maxHeight tall around the
        // centre. For example, maxWidth 400 keeps x between center-100 and center+100.
        if (frameRange[0] <= currentFrame && currentFrame <= frameRange[1]) {
            canvas.clipRect(center.x - maxWidth / 4, center.y - maxHeight / 2, center.x + maxWidth / 4, center.y + maxHeight / 2);
        }
        // Before frame 40 the text is not drawn at all.
        if (currentFrame >= frameRange[0]) {
            drawItemLines(canvas, textStyles[0], '\n', center.x + offsetCurve.valueAt(currentFrame), center.y, 1000 / 60f);
        }

        canvas.restore();
    }

    /*--------------------------------------------------------------------generic code--------------------------------------------------------------------*/

    private void init() {
        // initCurves must run before loadFrame(0): a successful first load calls
        // refreshTextStyles, which writes into offsetCurve's keyframe.
        initStyles();
        initCurves();
        loadFrame(0);
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(0);

        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(50f);
        textStyles[0].text = "YOUR TEXT";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void initCurves() {
        offsetCurve.addKeyframe(frameRange[0], frameRange[1], 0, 0, f -> easeOutCubic(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // The slide's start offset below is -textWidth/2 - maxWidth/2. With textWidth 200 and
        // maxWidth 400 it is -300, so the text's right edge starts at center-200, fully left of
        // the clip window.
        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 1000.0f / 60, textStyles[0].fillPaint, true);
        // Once a bitmap is loaded its dimensions replace the text size as the bounds.
        maxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        maxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;

        // evaluate param that depend on text measure data

        offsetCurve.getKeyframe(0).setStartValue(-textWidth / 2 - maxWidth / 2);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        // The still frame, 120, lies after the slide's last keyframe frame, 80.
        return 120;
    }

    @Override
    public int getTotalFrame() {
        return 122;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The superclass draws first so that the image and the text are painted over it.
        super.onDraw(canvas);

        drawLightningFrame(canvas);

        // The text is drawn after the image, so it sits on top.
        drawText(canvas);
    }
}

/*
 * Plays a numbered PNG sequence centred on the view. The text stretches horizontally into place
 * over frames 0–29 and fades out over frames 58–78, drawn 50 pixels below the centre. onDraw draws
 * the superclass, then drawLightningFrame, then drawText. drawLightningFrame maps the frame to a
 * sequence index, and loadFrame keeps one decoded bitmap in maskBitmap. The first successful load
 * records the bitmap size and calls refreshTextStyles, so the reported bounds follow the image.
 * drawText changes the shared text style's alpha and sets it back to 255 after each draw.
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

public class HTLightning4TextView extends AnimateTextView {
    // key frame data
    private static final int[] frameRange = {0, 29, 58, 78};
    /**
     * Reported as the animation bounds. They take the bitmap size once one has loaded, and the
     * measured text size before that.
     */
    private float textWidth, textHeight;
    private float maxWidth, maxHeight;
    /**
     * Horizontal scale goes from 0 to 1 over frames 0–29 with easeOutBack; alphaCurve goes from
     * 255 to 0 over frames 58–78 with easeOutSine.
     */
    private KeyframeTrack scaleCurve = new KeyframeTrack();
    private KeyframeTrack alphaCurve = new KeyframeTrack();

    // helper data
    private int frameIndex = -1;
    /**
     * -1 until a bitmap has loaded, so the size is recorded and styles refreshed on the first
     * success only. frameIndex starts at -1 so that frame 0 always loads.
     */
    private int bitmapWidth = -1, bitmapHeight = -1;

    public HTLightning4TextView(Context context) {
        super(context);
        init();
    }

    public HTLightning4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Loads only when the index changed or the held bitmap is null or recycled. A missing file, a
     * null decode or an OutOfMemoryError keeps the previous bitmap and index, and the next draw
     * retries.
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
        // At frame 0 the first image is preloaded but not drawn.
        if (currentFrame < 1) {
            loadFrame(0);
            return ;
        }

        canvas.save();

        // Each image spans two animation frames; the last frame, 79, gives (78)/2 = 39.
        final int frameIndex = Math.max((currentFrame - 1) / 2, 0);
        loadFrame(frameIndex);

        // Nothing is drawn unless this index loaded, so a stale image never appears.
        if (frameIndex == this.frameIndex && maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, center.x - maskBitmap.getWidth() / 2f, center.y - maskBitmap.getHeight() / 2f, null);
        }

        canvas.restore();
    }

    /**
     * Only the first sequence item is used. The file is "<name>_NN.png" with a zero-padded index
     * under Locale.ROOT; status 2 reads from the asset path, otherwise an existing local file is
     * read, else null.
     */
    private Bitmap loadBitmap(int index) {
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem seqFrameItem = animItem.seqFrameItems.get(0);
            if (seqFrameItem != null) {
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

        // Scales x only, pivoting on the centre, so the text widens out from its middle while its
        // height stays unchanged.
        canvas.scale(scaleCurve.valueAt(currentFrame), 1, center.x, center.y);
        // The cast truncates the curve value, so 127.6 becomes 127.
        textStyles[0].setAlpha((int) alphaCurve.valueAt(currentFrame));
        // The +50 places the text below the centre used for the image.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + 50, 1000 / 60f);
        // The alpha was set on textStyles[0] itself, so it is reset to full opacity; otherwise the
        // fade would carry over into later uses of the style.
        textStyles[0].setAlpha(255);

        canvas.restore();
    }

    /*--------------------------------------------------------------------generic code--------------------------------------------------------------------*/

    private void init() {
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
        scaleCurve.addKeyframe(frameRange[0], frameRange[1], 0, 1, f -> easeOutBack(f));

        alphaCurve.addKeyframe(frameRange[2], frameRange[3], 255, 0, f -> easeOutSine(f));
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 1000.0f / 60, textStyles[0].fillPaint, true);
        maxWidth = bitmapWidth > 0 ? bitmapWidth : textWidth;
        maxHeight = bitmapHeight > 0 ? bitmapHeight : textHeight;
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
        // The still frame, 58, is where the fade-out begins.
        return 58;
    }

    @Override
    public int getTotalFrame() {
        return 80;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The image is drawn first and the text over it.
        drawLightningFrame(canvas);

        drawText(canvas);
    }
}

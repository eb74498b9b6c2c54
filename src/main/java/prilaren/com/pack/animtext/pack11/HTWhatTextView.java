/*
 * Renders a fixed "WHAT" caption over a numbered PNG image sequence and pulses a glow on the
 * caption. On each draw, onDraw paints the image for the current frame through drawSequenceFrame.
 * That method asks loadFrame for a decoded bitmap, and loadFrame calls decodeFrame only when the
 * wanted index differs from the cached one. The first successful decode calls refreshTextStyles,
 * which sizes the square image box and the caption offset that both drawing steps read. drawGlow
 * then reads the caption alpha from a keyframe track built once in initAnimators.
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

public class HTWhatTextView extends AnimateTextView {

    /**
     * Fifteen-frame segment boundaries for the alpha track; the 13 segments alternate a rise and a
     * fall, so the last one, 180 to 195, ends on the bright value at the still frame.
     */
    private final static int[] frameKeys = {0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195};

    /**
     * Low and high fill alpha on the 0 to 255 paint scale, so the caption dims to 80 rather than
     * disappearing.
     */
    private final static float[] alphaRange = {80, 255};
    private KeyframeTrack frameAnimator = new KeyframeTrack();

    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    /**
     * Index of the image held in maskBitmap; it is -1 until a decode succeeds, and since requested
     * indices are never negative, the first loadFrame call always decodes.
     */
    private int loadedFrame = -1;

    /**
     * Size of the first decoded image; it stays -1 until then and serves only as the signal to run
     * refreshTextStyles once.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    private float baseY;
    private float textHeight;
    private float textWidth;
    private float maxWidth;
    private float maxHeight;

    /**
     * Design size of a sequence image in pixels; refreshTextStyles uses it for the aspect ratio
     * and to place the caption 663 pixels down its height.
     */
    private final static int[] canvasSize = {1296, 1296};


    public HTWhatTextView(Context context) {
        super(context);
        init();
    }

    public HTWhatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps one decoded image at a time. The old bitmap is recycled only after the new one
     * decodes, so a missing file or an OutOfMemoryError leaves the previous image and loadedFrame
     * in place.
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
                // True only on the first successful decode, so refreshTextStyles runs once here
                // and later frames reuse the size already recorded.
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    bitmapWidth = maskBitmap.getWidth();
                    bitmapHeight = maskBitmap.getHeight();
                    refreshTextStyles();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void drawSequenceFrame(Canvas canvas) {
        // Frame 0 only preloads image 0 and draws nothing.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        // each sequence image is shown for 9 frames
        int frameCount = Math.max((currentFrame - 1) / 9, 0);
        // Worked example: currentFrame 19 gives (19 - 1) / 9 = 2, so image _02 is used for frames
        // 19 through 27.
        loadFrame(frameCount);

        // The image is stretched into the textWidth by textHeight box centred on the view, the box
        // computed in refreshTextStyles.
        dstRect.set(center.x - textWidth / 2f, center.y - textHeight / 2f,
                center.x + textWidth / 2f, center.y + textHeight / 2f);
        // Draws only when the requested image really loaded; if decoding failed, loadedFrame
        // still holds the old index, so the old bitmap is not shown out of sync.
        if (frameCount == loadedFrame && maskBitmap != null) {
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
        }

        canvas.restore();
    }

    /**
     * Builds the file name from the first sequence item as name_NN.png, where %02d under
     * Locale.ROOT pads the index to two ASCII digits: frame 3 gives name_03.png and frame 12 gives
     * name_12.png. Returns null when no item is set or the local file does not exist.
     */
    private Bitmap decodeFrame(int frame) {
        Bitmap bitmap = null;
        if (animItem != null && animItem.seqFrameItems != null) {
            HTSeqFrameItem item = animItem.seqFrameItems.get(0);
            if (item != null) {
                // Status 2 reads from the item's asset path through BitmapUtil; any other status
                // reads the local copy, checking first that the file exists.
                if (item.isDownloaded() == 2) {
                    String assetPath = item.getAssetPath() + "/" + item.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    bitmap = BitmapUtil.decodeStreamFromPath(assetPath);
                } else {
                    String localPath = item.getLocalPath() + "/" + item.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    File file = new File(localPath);
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(localPath);
                    }
                }
            }

        }
        return bitmap;
    }

    /**
     * Draws the caption twice with a SOLID blur mask, with radius textSize / 3 and then textSize /
     * 6. At the fixed size 40 that is about 13.3 and 6.7, so a wide halo sits under a tighter one
     * while the glyphs stay solid. The y position adds baseY to the view centre.
     */
    private void drawGlow(Canvas canvas) {
        canvas.save();
        float alpha = frameAnimator.valueAt(currentFrame);
        textStyles[0].fillPaint.setAlpha((int) alpha);
        for (int i = 1; i <= 2; i++) {
            textStyles[0].fillPaint.setMaskFilter(new BlurMaskFilter(textStyles[0].fillPaint.getTextSize() / (i * 3f), BlurMaskFilter.Blur.SOLID));
            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + baseY, 10 / 0.75f);
        }
        canvas.restore();
    }

    /**
     * initStyles must run before loadFrame, because a successful decode calls refreshTextStyles,
     * which reads textStyles[0].
     */
    private void init() {
        initStyles();
        initAnimators();
        loadFrame(0);
    }

    private void initStyles() {
        //设置文字的样式
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(40);
        textStyles[0].text = "WHAT";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // Each 15-frame segment rises to 255 with easeOutQuint or falls to 80 with easeInQuint.
        frameAnimator.addKeyframe(frameKeys[0], frameKeys[1], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[1], frameKeys[2], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[2], frameKeys[3], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[3], frameKeys[4], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[4], frameKeys[5], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[5], frameKeys[6], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[6], frameKeys[7], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[7], frameKeys[8], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[8], frameKeys[9], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[9], frameKeys[10], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[10], frameKeys[11], alphaRange[0], alphaRange[1], this::easeOutQuint);
        frameAnimator.addKeyframe(frameKeys[11], frameKeys[12], alphaRange[1], alphaRange[0], this::easeInQuint);

        frameAnimator.addKeyframe(frameKeys[12], frameKeys[13], alphaRange[0], alphaRange[1], this::easeOutQuint);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem textAnimItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(textAnimItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        // The box fits the text two ways. textWidth divides the measured width by 0.56790125, and
        // textFitHeight divides the text block plus 10 / 0.75 of padding by 0.36265433. Because
        // canvasSize is square, scale is 1, the box is square, and the larger fit wins. Example: a
        // measured width of 100 gives textWidth of about 176.1, and if textFitHeight is smaller,
        // textHeight becomes 176.1 too.
        super.refreshTextStyles();
        textStyles[0].fillPaint.setTextSize(40);
        float textBoxHeight = measureMultiLine(textStyles[0].text, '\n', 1 / 0.75f * 10, textStyles[0].fillPaint, true);

        float scale = (float) canvasSize[0] / (float) canvasSize[1];


        float textWidth = measureItemWidth(textStyles[0]);
        this.textWidth = textWidth / 0.56790125f;

        float widthFitHeight = this.textWidth / scale;

        float textFitHeight = (textBoxHeight + 10 / 0.75f) / 0.36265433f;

        if (widthFitHeight > textFitHeight) {
            this.textHeight = widthFitHeight;
        } else {
            this.textWidth = textFitHeight * scale;
            this.textHeight = textFitHeight;
        }

        // baseY is the caption's offset from the box centre: the point 663 of 1296 pixels down,
        // minus half the box. For example, a 1296 box gives 663 - 648 = 15.
        baseY = 663f / canvasSize[1] * textHeight - textHeight / 2f;

        // Adds 30 pixels over the image box for the bounds returned by getAnimateMaxWidth and
        // getAnimateMaxHeight.
        maxWidth = this.textWidth + 30;

        maxHeight = this.textHeight + 30;

        baseY = 663f / canvasSize[1] * textHeight - textHeight / 2f;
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
        // Frame 195 is the last alpha keyframe, where the caption sits at full alpha.
        return 195;
    }

    @Override
    public int getTotalFrame() {
        return 197;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first and the glowing caption second, so the caption lies on top.
        super.onDraw(canvas);
        drawSequenceFrame(canvas);
        drawGlow(canvas);
    }

}

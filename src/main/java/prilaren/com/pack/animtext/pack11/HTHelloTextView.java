/*
 * Plays a looping PNG frame sequence behind the word "HELLO", drawing each letter twice with a
 * solid blur and a small decorative bitmap that fades in and out at its lower left. onDraw draws
 * the current sequence frame first and the text pass on top. loadFrame keeps one decoded frame in
 * the inherited maskBitmap, and the first successful decode records its size and calls
 * refreshTextStyles. refreshTextStyles sizes the animation box from the text and rebuilds the
 * per-glyph lines that drawBlurredText walks. init must run initStyles before loadFrame(0).
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.texteditassist.util.BitmapUtil;
import prilaren.com.pack.keyframe.KeyframeTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.animtext.AnimateTextView;

public class HTHelloTextView extends AnimateTextView {

    /**
     * Keyframe boundaries 15 frames apart, from 0 to 195; the last one matches getStillFrame.
     */
    private static final int[] FRAME_TIMES = {0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195};
    private static final float[] WAVE_ALPHA_RANGE = {0f, 255f};
    private static final int[] SIZE_RATIO = {1220, 1220};
    private static final int[] ICON_SIZE = {96, 96};
    private static final float[] FADE_ALPHA_RANGE = {0f, 255f};
    private static final int[] DEFAULT_SIZE = {96, 96};
    private static final int[] SMALL_SHAPE_SIZE = {86, 86};
    private static final int[] MINI_SHAPE_SIZE = {86, 86};

    /**
     * Both tracks get identical alpha keyframes; waveAnimator drives the text alpha and
     * fadeAnimator the shape alpha.
     */
    private KeyframeTrack waveAnimator = new KeyframeTrack();
    private KeyframeTrack fadeAnimator = new KeyframeTrack();
    /**
     * animWidth/animHeight plus 20 on each side, reported by getAnimateMaxWidth and
     * getAnimateMaxHeight.
     */
    private float paddedWidth;
    private float paddedHeight;
    private float animWidth;
    private float animHeight;
    private Bitmap shapeOneBitmap;
    private Bitmap shapeTwoBitmap;
    private Bitmap shapeThreeFourBitmap;
    private List<Line> lines = new ArrayList<>();

    public HTHelloTextView(Context context) {
        super(context);
        init();
    }

    public HTHelloTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rects and paint are reused on every draw rather than allocated per frame.
     */
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    private Paint shapePaint = new Paint();
    /**
     * Index of the frame held in maskBitmap, or -1 before any frame has decoded.
     */
    private int loadedFrame = -1;
    /**
     * Stays -1 until the first frame decodes; a positive value stops later decodes from calling
     * refreshTextStyles again.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private Rect shapeSrcRect = new Rect();
    private RectF shapeDstRect = new RectF();

    /**
     * Builds "<dir>/<name>_NN.png" with a two-digit zero-padded index (frame 3 gives "_03.png")
     * from the first sequence item only. When isDownloaded() returns 2 it reads from the asset
     * path through BitmapUtil, otherwise from the local path, and only if the file exists. Returns
     * null when there is no anim item, no sequence list or no file.
     */
    private Bitmap decodeFrame(int frame) {
        if (animItem == null || animItem.seqFrameItems == null) {
            return null;
        }
        Bitmap bitmap = null;
        HTSeqFrameItem seqFrameItem = animItem.seqFrameItems.get(0);
        if (seqFrameItem != null) {
            if (seqFrameItem.isDownloaded() == 2) {
                String seqFramePath = seqFrameItem.getAssetPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                bitmap = BitmapUtil.decodeStreamFromPath(seqFramePath);
            } else {
                String seqFramePath = seqFrameItem.getLocalPath() + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                File seqFramFile = new File(seqFramePath);
                if (seqFramFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(seqFramePath);
                }
            }
        }
        return bitmap;
    }

    /**
     * The old bitmap is recycled only after a new one has decoded, so a missing file or an
     * OutOfMemoryError leaves the previous frame and loadedFrame unchanged.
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

    /**
     * Before frame 1 it only preloads frame 0 and draws nothing. After that each PNG covers 9
     * frames: currentFrame 1 to 9 gives image 0, 10 gives 1 and 19 gives 2. The image is stretched
     * to the animWidth x animHeight box around center.
     */
    private void drawSequenceFrame(Canvas canvas) {
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }
        canvas.save();
        int frame = (currentFrame - 1) / 9;
        frame = Math.max(frame, 0);
        loadFrame(frame);
        dstRect.set(center.x - animWidth / 2f, center.y - animHeight / 2f,
                center.x + animWidth / 2f, center.y + animHeight / 2f);
        // If the load failed, loadedFrame still names an earlier frame, so nothing is drawn this
        // time rather than a stale image.
        if ((frame == loadedFrame) && maskBitmap != null) {
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
        }
        canvas.restore();
    }

    /**
     * Draws a square of 0.8 x size with its left edge at left; four fifths of it sit above bottom
     * and one fifth below. For size 30 the square is 24 wide and spans from bottom-19.2 to
     * bottom+4.8. shapeIndex % 4 picks the bitmap, and index 3 has none, so every fourth letter
     * gets no shape.
     */
    private void drawShape(Canvas canvas, float left, float bottom,
                           float size, int shapeIndex) {
        int shapeType = shapeIndex % 4;
        float shapeSize = size * 0.8f;
        float shapeTop = bottom - shapeSize * 4f / 5f;
        float shapeRight = left + shapeSize;
        float shapeBottom = bottom + shapeSize / 5f;
        shapeDstRect.set(left, shapeTop, shapeRight, shapeBottom);

        Bitmap bitmap = null;
        if (shapeType == 0) {
            bitmap = shapeOneBitmap;
        } else if (shapeType == 1) {
            bitmap = shapeTwoBitmap;
        } else if (shapeType == 2) {
            bitmap = shapeThreeFourBitmap;
        }
        if (bitmap != null) {
            float shapeAlpha = fadeAnimator.valueAt(currentFrame);
            shapePaint.setAlpha((int) shapeAlpha);
            shapeSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, shapeSrcRect, shapeDstRect, shapePaint);
        }
    }

    /**
     * Draws the text twice with a SOLID blur whose radius is textSize/(wave*3): 16 on the first
     * pass and 8 on the second at size 48. fillPaint is the same object as
     * textStyles[0].fillPaint, so the alpha and mask filter set here apply to it. The vertical
     * start and shapeIndex reset on each pass, so both passes place the same shapes at the same
     * spots.
     */
    private void drawBlurredText(Canvas canvas) {
        canvas.save();
        Paint fillPaint = textStyles[0].fillPaint;
        int waveCount = 2;
        for (int wave = 1; wave <= waveCount; wave++) {
            float cx = center.x;
            float totalH = measureMultiLine(textStyles[0].text, '\n', 16.0f, textStyles[0].fillPaint, true);
            float cy = center.y - totalH / 2.0f;

            float waveAlpha = waveAnimator.valueAt(currentFrame);
            textStyles[0].fillPaint.setAlpha((int) waveAlpha);
            float blurRadius = textStyles[0].fillPaint.getTextSize() / (wave * 3f);
            BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
            textStyles[0].fillPaint.setMaskFilter(blurFilter);

            int shapeIndex = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                // Each line is centred on cx, and glyphs advance left to right by their own
                // measured width.
                float lineX = cx - fillPaint.measureText(line.text) / 2.0f;
                for (int ci = 0; ci < line.glyphs.size(); ci++) {
                    Glyph glyph = line.glyphs.get(ci);
                    float charW = fillPaint.measureText(glyph.text);
                    // Only a glyph whose first char is an upper- or lower-case letter gets a shape
                    // and advances shapeIndex; digits, spaces and punctuation do not.
                    if (!TextUtils.isEmpty(glyph.text) &&
                            (Character.isLowerCase(glyph.text.charAt(0))
                                    || Character.isUpperCase(glyph.text.charAt(0)))) {
                        drawShape(canvas, lineX, cy, charW, shapeIndex);
                        shapeIndex++;
                    }
                    // The glyph's horizontal midpoint; the baseline sits one line height below the
                    // line top.
                    float drawX = lineX + charW / 2.0f;
                    float drawY = cy + measureLineHeight(fillPaint);
                    drawTextItem(canvas, glyph.text, drawX, drawY, textStyles[0]);
                    lineX += charW;
                }
                // Adds the same 16 spacing that measureMultiLine used for totalH, so the lines
                // stay vertically centred.
                cy += measureLineHeight(fillPaint) + 16.0f;
            }
        }
        canvas.restore();
    }

    /**
     * initStyles must run first, because loadFrame(0) may call refreshTextStyles, which
     * reads textStyles[0].
     */
    private void init() {
        initStyles();
        initAnimators();
        loadPicBitmaps();
        loadFrame(0);
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(48.0f)
        };

        textStyles[0].text = "HELLO";

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Thirteen 15-frame segments alternate between rising 0 to 255 with easeOutQuint and falling
     * 255 to 0 with easeInQuint. The last segment rises, ending at 195.
     */
    private void initAnimators() {
        waveAnimator.addKeyframe(FRAME_TIMES[0], FRAME_TIMES[1], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[1], FRAME_TIMES[2], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[2], FRAME_TIMES[3], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[3], FRAME_TIMES[4], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[4], FRAME_TIMES[5], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[5], FRAME_TIMES[6], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[6], FRAME_TIMES[7], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[7], FRAME_TIMES[8], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[8], FRAME_TIMES[9], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[9], FRAME_TIMES[10], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[10], FRAME_TIMES[11], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[11], FRAME_TIMES[12], WAVE_ALPHA_RANGE[1], WAVE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        waveAnimator.addKeyframe(FRAME_TIMES[12], FRAME_TIMES[13], WAVE_ALPHA_RANGE[0], WAVE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[0], FRAME_TIMES[1], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[1], FRAME_TIMES[2], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[2], FRAME_TIMES[3], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[3], FRAME_TIMES[4], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[4], FRAME_TIMES[5], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[5], FRAME_TIMES[6], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[6], FRAME_TIMES[7], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[7], FRAME_TIMES[8], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[8], FRAME_TIMES[9], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[9], FRAME_TIMES[10], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[10], FRAME_TIMES[11], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[11], FRAME_TIMES[12], FADE_ALPHA_RANGE[1], FADE_ALPHA_RANGE[0],
                v -> easeInQuint(v));
        fadeAnimator.addKeyframe(FRAME_TIMES[12], FRAME_TIMES[13], FADE_ALPHA_RANGE[0], FADE_ALPHA_RANGE[1],
                v -> easeOutQuint(v));
    }

    /**
     * Builds one glyph per code point. split drops trailing empty lines; empty text yields one
     * line with no glyphs.
     */
    private void buildLines() {
        lines.clear();
        String lineStr = textStyles[0].text;
        String[] lineArray = lineStr.split("\n");
        for (int i = 0; i < lineArray.length; i++) {
            String lineText = lineArray[i];
            Line line = new Line();
            line.text = lineText;
            // Steps by code point, so a character outside the BMP stays one glyph instead of two
            // surrogate halves.
            for (int j = 0; j < lineText.length(); j = lineText.offsetByCodePoints(j, 1)) {
                Glyph glyph = new Glyph(lineText.substring(j, lineText.offsetByCodePoints(j, 1)));
                line.glyphs.add(glyph);
            }
            lines.add(line);
        }
    }

    @Override
    protected void loadPicBitmaps() {
        shapeOneBitmap = BitmapUtil.decodeStreamFromPath("textedit/animExtraPicture/hello_mini_shape_one.png");
        shapeTwoBitmap = BitmapUtil.decodeStreamFromPath("textedit/animExtraPicture/hello_mini_shape_two.png");
        shapeThreeFourBitmap = BitmapUtil.decodeStreamFromPath("textedit/animExtraPicture/hello_mini_shape_three_four.png");
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // Text size is forced to 48 before measuring, so every size below follows from that size.
        textStyles[0].fillPaint.setTextSize(48f);
        float textHeight = measureMultiLine(textStyles[0].text, '\n', 16f, textStyles[0].fillPaint, true);
        // Both entries are 1220, so the ratio is 1 and the box is square.
        float ratio = 1f * SIZE_RATIO[0] / SIZE_RATIO[1];

        // Width is driven by the text width and height by the text height plus 16, and the larger
        // square wins. Text 150 wide and 50 tall gives 305 against about 201.3, so the box is 305
        // x 305 and the padded size 345 x 345.
        float fitWidth = measureItemWidth(textStyles[0]) / 0.4918033f;
        animWidth = fitWidth;
        animHeight = animWidth / ratio;

        float fitHeight = (textHeight + 16f) / 0.32786885f;
        if (animHeight > fitHeight) {
            // the width-driven height already covers the text height
        } else {
            animHeight = fitHeight;
            animWidth = animHeight * ratio;
        }

        paddedWidth = animWidth + 20f * 2f;
        paddedHeight = animHeight + 20f * 2f;

        // Rebuilt here so the glyph lists follow the current text after every style refresh.
        buildLines();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return paddedHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return paddedWidth;
    }

    /**
     * End of the last keyframe segment.
     */
    @Override
    public int getStillFrame() {
        return 195;
    }

    @Override
    public int getTotalFrame() {
        return 197;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSequenceFrame(canvas);
        drawBlurredText(canvas);
    }

    private static class Line {
        public String text;
        public List<Glyph> glyphs = new ArrayList<>();
    }

    private static class Glyph {
        public String text;

        public Glyph(String text) {
            this.text = text;
        }
    }
}

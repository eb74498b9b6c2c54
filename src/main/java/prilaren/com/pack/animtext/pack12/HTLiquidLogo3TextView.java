/*
 * Animates a logo card in three layers drawn in order: a picture that scales up past full size,
 * settles back and flips horizontally once; title words that rise one after another into a clipped
 * band; and a subtitle that slides up into its own clipped band. refreshTextStyles measures both
 * text blocks, derives the card height and width, resets the subtitle track's start offset and
 * rebuilds the per-word tracks, so it must run before drawing uses those values. onDraw reads
 * every track at currentFrame, and frame 192 is the still frame.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLiquidLogo3TextView extends AnimateTextView {
    /**
     * Picture scale frames: it grows from 0 to 1.3 over frames 0 to 36, then eases back to 1 by
     * frame 176.
     */
    private static final int[] scaleKeyframes = new int[]{0, 36, 176};
    /**
     * The horizontal scale goes from 1 to -1 over frames 50 to 70, then back to 1 by frame 90,
     * mirroring the picture and then restoring it.
     */
    private static final int[] flipKeyframes = new int[]{50, 70, 90};
    /**
     * Base window for each title word's rise; buildLines shifts it per word, and the end frame 112
     * also feeds the stagger gap.
     */
    private static final int[] lineKeyframes = new int[]{80, 112};
    /**
     * Subtitle slide window, frames 100 to 168.
     */
    private static final int[] wobbleKeyframes = new int[]{100, 168};

    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack flipAnimator = new KeyframeTrack();
    private KeyframeTrack wobbleAnimator = new KeyframeTrack();
    private RectF bitmapRect = new RectF();
    private Paint bitmapPaint = new Paint();
    private Matrix bitmapMatrix = new Matrix();

    /**
     * Replaced in buildLines by the frame gap between consecutive words.
     */
    private float wordGap = 4f;
    private List<Line> lines = new ArrayList<>();
    private float titleHeight;
    private float titleWidth;
    private float subtitleWidth;
    private float subtitleHeight;
    private float maxWidth;
    private float animHeight;

    public HTLiquidLogo3TextView(Context context) {
        super(context);
        init();
    }

    public HTLiquidLogo3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Paired helpers share a curve: easeScaleIn and easeScaleOut are both easeOutCubic (word and
     * subtitle slides), while easeRiseIn and easeRiseOut are both easeInQuad (both picture scale
     * phases).
     */
    private float easeScaleIn(float p) {
        return easeOutCubic(p);
    }

    private float easeScaleOut(float p) {
        return easeOutCubic(p);
    }

    private  float easeRiseIn(float p) {
        return easeInQuad(p);
    }

    private  float easeRiseOut(float p) {
        return easeInQuad(p);
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        // Starts from the card's bottom edge, then moves up 10 px of bottom padding and half the
        // subtitle height, leaving cy on the subtitle block's middle.
        float cy = center.y + animHeight / 2;
        float yOffset = wobbleAnimator.valueAt(currentFrame);

        TextStyle style = textStyles[1];
        float textHeight = subtitleHeight;
        float actualLift = 10;
        cy += -actualLift;
        cy += -textHeight / 2;
        // the clip stays fixed while the subtitle slides in from below
        canvas.clipRect(
                cx - subtitleWidth * 0.7f,
                cy - textHeight,
                cx + subtitleWidth * 0.7f,
                cy + textHeight);
        // The offset starts at twice subtitleHeight below the rest position, outside the clip, and
        // reaches 0 at frame 168; 16 is the same line gap used to measure subtitleHeight.
        drawItemLines(canvas, style, '\n', cx, cy + yOffset, 16);
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;
        // Title block top is the card top plus the 256 px picture box and a 70 px gap; adding half
        // titleHeight below makes cy the block's middle.
        cy = cy - animHeight / 2 + 256 + 70;

        TextStyle style = textStyles[0];
        float textHeight = titleHeight;

        cy += textHeight / 2;

        // The clip runs from the bottom of the picture box (70 px above the text) to the title
        // block's bottom. Words start titleHeight*1.8 lower, so they stay hidden until their rise
        // brings them in.
        canvas.clipRect(
                cx - titleWidth * 0.7f,
                cy - textHeight / 2 - 70,
                cx + titleWidth * 0.7f,
                cy + textHeight / 2);

        float x, y;
        x = cx;
        y = cy;
        // y becomes the bottom of the first line; each word is then placed at the line's vertical
        // middle, y minus half the line height.
        y += -textHeight / 2 + measureLineHeight(style.fillPaint);
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Words keep their trailing space, so summing their widths from this left edge spans
            // the whole line and keeps it centered.
            x = cx - style.fillPaint.measureText(line.text) / 2;
            for (int j = 0; j < line.words.size(); j++) {
                Word word = line.words.get(j);
                float offsetY = 0;
                if (word.animator != null) {
                    offsetY = word.animator.valueAt(currentFrame);
                }
                float width = style.fillPaint.measureText(word.text);
                float height = measureLineHeight(style.fillPaint);
                float itemX, itemY;
                itemX = x + width / 2;
                itemY = y - height / 2 + offsetY;

                drawTextItem(canvas, word.text, itemX, itemY, style);
                x += width;
            }

            // Line advance uses the same 20 px gap passed to measureMultiLine for titleHeight.
            y += measureLineHeight(style.fillPaint) + 20;
        }
        canvas.restore();
    }

    private void drawLogoBitmap(Canvas canvas) {
        if (picBitmaps[0] == null || picBitmaps[0].isRecycled()) {
            return;
        }
        canvas.save();
        bitmapMatrix.reset();
        float cx = center.x;
        // The picture box is 256 px square, with its center 128 px below the card top.
        float cy = center.y - animHeight / 2 + 128;
        bitmapRect.set(cx - 128, cy - 128, cx + 128, cy + 128);
        // The bitmap's center is moved onto (cx, cy); every later scale pivots on that point, so
        // the scales change size but not position.
        bitmapMatrix.postTranslate(cx - picBitmaps[0].getWidth() / 2f, cy - picBitmaps[0].getHeight() / 2f);
        // fit the bitmap into a 256x256 box
        float fitScaleX = 256 / (float) picBitmaps[0].getWidth();
        float fitScaleY = 256 / (float) picBitmaps[0].getHeight();
        // The smaller factor keeps the whole bitmap inside the box: a 512x256 bitmap gets 0.5 and
        // 1, so it is drawn at 256x128.
        float fitScale = Math.min(fitScaleX, fitScaleY);
        bitmapMatrix.postScale(fitScale, fitScale, cx, cy);
        float scale = scaleAnimator.valueAt(currentFrame);
        bitmapMatrix.postScale(scale, scale, cx, cy);
        // Negative values mirror the bitmap about the vertical line through cx; between frames 50
        // and 70 the value passes through 0, where the picture has zero width.
        float scaleX = flipAnimator.valueAt(currentFrame);
        bitmapMatrix.postScale(scaleX, 1, cx, cy);
        canvas.drawBitmap(picBitmaps[0], bitmapMatrix, bitmapPaint);
        canvas.restore();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    private static class Word {
        public String text;
        public KeyframeTrack animator;

        public Word(String text) {
            this.text = text;
        }
    }

    private static class Line {
        public String text;
        public List<Word> words = new ArrayList<>();
    }

    private void init() {
        initStyles();
        setupAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(60),
                new TextStyle(48),
        };
        textStyles[0].text = "Your logo here";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[1].text = "Easy replace";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void setupAnimators() {
        scaleAnimator.addKeyframe(scaleKeyframes[0], scaleKeyframes[1], 0, 1.3f, v -> easeRiseOut(v));
        scaleAnimator.addKeyframe(scaleKeyframes[1], scaleKeyframes[2], 1.3f, 1, v -> easeRiseIn(v));
        flipAnimator.addKeyframe(flipKeyframes[0], flipKeyframes[1], 1, -1);
        flipAnimator.addKeyframe(flipKeyframes[1], flipKeyframes[2], -1, 1);
        // This start offset is replaced with subtitleHeight*2 in refreshTextStyles once the height
        // is measured.
        wobbleAnimator.addKeyframe(wobbleKeyframes[0], wobbleKeyframes[1], subtitleHeight * 1.8f, 0f, v -> easeScaleOut(v));
    }

    private void buildLines() {
        lines.clear();
        String[] paras = textStyles[0].text.split("\n");
        // Word count over the whole title sets the stagger: "Your logo here" has 3 words, so
        // wordGap = (190 - 112) / 4 = 19.5, and the words start rising at frames 80, 99 and 119.
        String[] words = textStyles[0].text.split("\\s+");
        wordGap = (190 - lineKeyframes[1]) * 1f / (words.length + 1f);
        // wordIdx keeps counting across lines, so the stagger runs through the whole title instead
        // of restarting on each line.
        int wordIdx = 0;
        for (int i = 0; i < paras.length; i++) {
            String paraText = paras[i];
            Line line = new Line();
            line.text = paraText;
            String[] lw = paraText.split("\\s+");
            for (int j = 0; j < lw.length; j++) {
                String word = lw[j];
                KeyframeTrack animator = new KeyframeTrack();
                int offset = (int) (wordIdx * wordGap);
                // Starts titleHeight*1.8 below rest, so titleHeight must already be measured;
                // refreshTextStyles does this before calling buildLines.
                animator.addKeyframe(lineKeyframes[0] + offset, lineKeyframes[1] + offset, titleHeight * 1.8f, 0f, v -> easeScaleIn(v));
                Word w = new Word(word + (j < lw.length - 1 ? " " : ""));
                w.animator = animator;
                line.words.add(w);
                wordIdx += 1;
            }
            lines.add(line);
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        titleWidth = measureItemWidth(textStyles[0]);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        subtitleWidth = measureItemWidth(textStyles[1]);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 16, textStyles[1].fillPaint, true);

        // A width floor of 258 covers the 256 px picture box plus 2 px; either text block widens
        // it when longer.
        maxWidth = 258;
        maxWidth = Math.max(maxWidth, titleWidth + 2);
        maxWidth = Math.max(maxWidth, subtitleWidth + 2);

        // Stacked heights: 256 picture box, 70 gap, title, 47 gap, subtitle and 10 px bottom
        // padding; drawLines and drawSubtitle place their blocks from the same figures.
        animHeight = 256 + 70 + titleHeight + 47 + subtitleHeight + 10;
        wobbleAnimator.getKeyframe(0).setStartValue(subtitleHeight * 2f);
        buildLines();
    }

    @Override
    public int getStillFrame() {
        return 192;
    }

    @Override
    public int getTotalFrame() {
        return 193;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLogoBitmap(canvas);
        drawLines(canvas);
        drawSubtitle(canvas);
    }
}

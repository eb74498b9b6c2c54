/*
 * Draws a three-part speaker caption stacked on a shared left edge: a label bar on top, a rounded
 * name box in the middle and a title bar at the bottom. refreshTextStyles sizes each part from its
 * text and writes the sizes into keyframe 0 of the tracks built by initAnimators. In onDraw, each
 * box method computes the rectangle or path that the next text method clips against. The name box
 * grows in place, the bars slide in from opposite sides inside their rest shapes, and each text
 * slides in within its box.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSpeakerTextView extends AnimateTextView {

    //keyframes
    private static final int[] nameBoxFrames = new int[]{2, 92};
    /**
     * Every range spans 90 frames with staggered starts; the label text ends last, at 112, which
     * is the still frame.
     */
    private static final int[] titleBarFrames = new int[]{0, 90};
    private static final int[] labelBarFrames = new int[]{18, 108};
    private static final int[] nameTextFrames = new int[]{4, 94};
    private static final int[] titleTextFrames = new int[]{10, 100};
    private static final int[] labelTextFrames = new int[]{22, 112};

    /**
     * textBoxWidth is the widest part's width and boxHeight is the sum of the three heights;
     * together they define the rest layout.
     */
    private float textBoxWidth, boxHeight;

    /**
     * After a refresh, nameBoxWidth and titleBoxWidth equal textBoxWidth, while labelBoxWidth
     * keeps its own text width plus 60.
     */
    private float nameBoxWidth, nameBoxHeight;
    private float titleBoxWidth, titleBoxHeight;
    private float labelBoxWidth, labelBoxHeight;

    private float nameTextWidth, nameTextHeight;
    private float titleTextWidth, titleTextHeight;
    private float labelTextWidth, labelTextHeight;

    private KeyframeTrack nameBoxWidthTrack = new KeyframeTrack();
    private KeyframeTrack nameBoxHeightTrack = new KeyframeTrack();
    private KeyframeTrack titleBarOffsetTrack = new KeyframeTrack();
    private KeyframeTrack labelBarOffsetTrack = new KeyframeTrack();
    private KeyframeTrack nameTextOffsetTrack = new KeyframeTrack();
    private KeyframeTrack titleTextOffsetTrack = new KeyframeTrack();
    private KeyframeTrack labelTextOffsetTrack = new KeyframeTrack();


    private BezierEasing speakerInterpolator = new BezierEasing(0.75f, 0f, 0.25f, 1f, false);

    private RectF nameBox = new RectF();
    private RectF titleBar = new RectF();
    /**
     * titleBarPath first holds the bar's rest shape for clipping, then is rebuilt as the visible
     * part of the sliding bar for the title text clip.
     */
    private Path titleBarPath = new Path();
    private RectF labelBar = new RectF();
    private Path labelBarPath = new Path();

    public HTSpeakerTextView(Context context) {
        super(context);
        init();
    }

    public HTSpeakerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawNameBox(Canvas canvas) {
        canvas.save();
        float nameBoxW = nameBoxWidthTrack.valueAt(currentFrame);
        float nameBoxH = nameBoxHeightTrack.valueAt(currentFrame);
        // Once nameBoxWidth is widened this x equals center.x, so the box grows symmetrically
        // about the rest center of the name slot.
        float nameBoxCenterX = center.x - textBoxWidth / 2 + nameBoxWidth / 2;
        float nameBoxCenterY = center.y - boxHeight / 2 + labelBoxHeight + nameBoxHeight / 2;
        nameBox.set(nameBoxCenterX - nameBoxW / 2, nameBoxCenterY - nameBoxH / 2, nameBoxCenterX + nameBoxW / 2, nameBoxCenterY + nameBoxH / 2);
        drawRoundRectIn(canvas, nameBox, 20, 20, 0);
        canvas.restore();
    }

    private void drawTitleBar(Canvas canvas) {
        canvas.save();
        float tbLeft = center.x - textBoxWidth / 2;
        float tbBottom = center.y + boxHeight / 2;
        titleBar.set(tbLeft, tbBottom - titleBoxHeight, tbLeft + titleBoxWidth, tbBottom);
        titleBarPath.reset();
        titleBarPath.addRoundRect(titleBar, 15, 15, Path.Direction.CW);
        // Clipping to the rest shape hides the part of the sliding bar that is still outside its
        // slot.
        canvas.clipPath(titleBarPath);

        float tbOffsetLeft = titleBarOffsetTrack.valueAt(currentFrame);
        // The offset starts at titleBoxWidth + 55, fully right of the slot, and eases to 0.
        titleBar.offset(tbOffsetLeft, 0);
        titleBarPath.reset();
        // The rebuilt path spans from the shifted left edge to the slot's right edge; if the bar
        // is wholly right of the slot, its right edge equals its left edge and it has zero width.
        // With a slot from 100 to 400, offset 120 gives 220 to 400 and offset 400 gives 500 to
        // 500.
        tbLeft = titleBar.left > tbLeft + titleBoxWidth ? titleBar.left - titleBoxWidth : tbLeft;
        titleBarPath.addRoundRect(titleBar.left, titleBar.top, tbLeft + titleBoxWidth, titleBar.bottom, 15, 15, Path.Direction.CW);
        drawRoundRectIn(canvas, titleBar, 15, 15, 1);
        canvas.restore();
    }

    private void drawLabelBar(Canvas canvas) {
        canvas.save();
        float lbLeft = center.x - textBoxWidth / 2;
        float lbTop = center.y - boxHeight / 2;
        labelBar.set(lbLeft, lbTop, lbLeft + labelBoxWidth, lbTop + labelBoxHeight);
        labelBarPath.reset();
        labelBarPath.addRoundRect(labelBar, 15, 15, Path.Direction.CW);
        canvas.clipPath(labelBarPath);

        // Mirror of the title bar: the offset starts at -(labelBoxWidth + 55), fully left of the
        // slot.
        float lbOffsetLeft = labelBarOffsetTrack.valueAt(currentFrame);
        labelBar.offset(lbOffsetLeft, 0);
        labelBarPath.reset();
        // The path runs from the slot's left edge to the shifted right edge and collapses while
        // the bar is left of the slot. With a slot from 100 to 350, offset -100 gives 100 to 250
        // and offset -305 gives 45 to 45.
        lbLeft = lbLeft > labelBar.right ? labelBar.right : lbLeft;
        labelBarPath.addRoundRect(lbLeft, lbTop, labelBar.right, labelBar.bottom, 15, 15, Path.Direction.CW);
        drawRoundRectIn(canvas, labelBar, 15, 15, 2);
        canvas.restore();
    }

    private void drawNameText(Canvas canvas) {
        canvas.save();
        // The text y is the rest center of the name slot, not of the growing box; the offset track
        // moves it from one box height below while the box clip hides what lies outside.
        float ntY = center.y - boxHeight / 2 + labelBoxHeight + nameBoxHeight / 2;
        float offY = nameTextOffsetTrack.valueAt(currentFrame);
        // Uses the nameBox set by drawNameBox this frame, so that call must come first in
        // onDraw.
        canvas.clipRect(nameBox);
        // x is the box's left edge at full width plus 30, matching the 60 added to the width;
        // spacing 20 matches refreshTextStyles.
        drawItemLines(canvas, textStyles[0], '\n', nameBox.centerX() - nameBoxWidth / 2 + 30, ntY + offY, 20);
        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();
        float offX = titleTextOffsetTrack.valueAt(currentFrame);
        // This is the overlap path drawTitleBar built this frame, so the text shows only where the
        // bar has arrived; the text itself slides in from two bar widths to the right.
        canvas.clipPath(titleBarPath);
        drawItemLines(canvas, textStyles[1], '\n', center.x - textBoxWidth / 2 + 30 + offX, titleBar.centerY(), 11.666667f);
        canvas.restore();
    }

    private void drawLabelText(Canvas canvas) {
        canvas.save();
        float offX = labelTextOffsetTrack.valueAt(currentFrame);
        // Clipped to the label bar's overlap path, the text slides in from two bar widths to the
        // left.
        canvas.clipPath(labelBarPath);
        drawItemLines(canvas, textStyles[2], '\n', center.x - textBoxWidth / 2 + 30 + offX, labelBar.centerY(), 11.666667f);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // Line spacings 20 and 11.666667 must stay equal to the values the draw methods pass to
        // drawItemLines.
        nameTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        nameTextHeight = measureMultiLine(textStyles[0].text, '\n', 20f, textStyles[0].fillPaint, true);

        titleTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        titleTextHeight = measureMultiLine(textStyles[1].text, '\n', 11.666667f, textStyles[1].fillPaint, true);

        labelTextWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), textStyles[2].fillPaint);
        labelTextHeight = measureMultiLine(textStyles[2].text, '\n', 11.666667f, textStyles[2].fillPaint, true);

        // Padding is 30 per side horizontally, with 20 per side vertically for the name and 10 for
        // the bars.
        nameBoxWidth = nameTextWidth + 60;
        nameBoxHeight = nameTextHeight + 40;

        titleBoxWidth = titleTextWidth + 60;
        titleBoxHeight = titleTextHeight + 20;

        labelBoxWidth = labelTextWidth + 60;
        labelBoxHeight = labelTextHeight + 20;

        // For example, text widths of 300, 400 and 200 give boxes of 360, 460 and 260, so
        // textBoxWidth is 460; the name and title boxes take that width, and the label bar stays
        // 260.
        textBoxWidth = Math.max(nameBoxWidth, titleBoxWidth);
        textBoxWidth = Math.max(textBoxWidth, labelBoxWidth);
        boxHeight = nameBoxHeight + titleBoxHeight + labelBoxHeight;

        nameBoxWidth = textBoxWidth;
        titleBoxWidth = textBoxWidth;

        // The values set in initAnimators are replaced here with measured sizes; the height start
        // of 0 and the offset ends of 0 are kept.
        nameBoxWidthTrack.getKeyframe(0).setStartValue(nameBoxWidth * 0.67f);
        nameBoxWidthTrack.getKeyframe(0).setEndValue(nameBoxWidth);
        nameBoxHeightTrack.getKeyframe(0).setEndValue(nameBoxHeight);

        // The extra 55 starts each bar fully outside its slot, which the overlap paths turn into
        // an empty clip for its text.
        titleBarOffsetTrack.getKeyframe(0).setStartValue(titleBoxWidth + 55);
        labelBarOffsetTrack.getKeyframe(0).setStartValue(-(labelBoxWidth + 55));
        nameTextOffsetTrack.getKeyframe(0).setStartValue(nameBoxHeight);
        titleTextOffsetTrack.getKeyframe(0).setStartValue(titleBoxWidth * 2);
        labelTextOffsetTrack.getKeyframe(0).setStartValue(-labelBoxWidth * 2);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // These are the rest layout bounds: every part is clipped to its slot or grows only up to
        // it.
        return textBoxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return boxHeight;
    }

    @Override
    public int getStillFrame() {
        // The still frame is where the label text track ends; the total is twice that.
        return 112;
    }

    @Override
    public int getTotalFrame() {
        return 224;
    }


    private void init() {
        initStyles();
        // refreshTextStyles calls getKeyframe(0) on each track, so the keyframes added here must
        // exist before any refresh.
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        // Shape and text indexes pair up as 0 name box, 1 title bar and 2 label bar, and each box
        // method passes its index to drawRoundRectIn.
        shapeStyles = new ShapeStyle[3];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#181818"));   //nameBox
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#32FD83"));   //titleBar
        shapeStyles[2] = new ShapeStyle(Color.WHITE);                     //labelBar

        textStyles = new TextStyle[3];
        textStyles[0] = new TextStyle(60);
        textStyles[1] = new TextStyle(35);
        textStyles[2] = new TextStyle(35);

        textStyles[0].text = "Jordan Avery";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].text = "Television Reporter";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));
        textStyles[2].text = "Speaker 01";
        textStyles[2].setTextAlign(Paint.Align.LEFT);
        textStyles[2].fillPaint.setColor(Color.parseColor("#181818"));

    }

    private void initAnimators() {
        // The size-based values here are placeholders that refreshTextStyles overwrites; the frame
        // ranges and easing persist.
        nameBoxWidthTrack.addKeyframe(nameBoxFrames[0], nameBoxFrames[1], nameBoxWidth * 0.67f, nameBoxWidth, speakerInterpolator);
        nameBoxHeightTrack.addKeyframe(nameBoxFrames[0], nameBoxFrames[1], 0f, nameBoxHeight, speakerInterpolator);
        titleBarOffsetTrack.addKeyframe(titleBarFrames[0], titleBarFrames[1], 55, 0, speakerInterpolator);
        labelBarOffsetTrack.addKeyframe(labelBarFrames[0], labelBarFrames[1], -55, 0, speakerInterpolator);
        nameTextOffsetTrack.addKeyframe(nameTextFrames[0], nameTextFrames[1], 0f, 0f, speakerInterpolator);
        titleTextOffsetTrack.addKeyframe(titleTextFrames[0], titleTextFrames[1], 0f, 0f, speakerInterpolator);
        labelTextOffsetTrack.addKeyframe(labelTextFrames[0], labelTextFrames[1], 0f, 0f, speakerInterpolator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each text is drawn right after its box, because it clips to the rectangle or path that
        // box computed this frame and must be painted over the fill.
        super.onDraw(canvas);
        drawNameBox(canvas);
        drawNameText(canvas);
        drawTitleBar(canvas);
        drawTitleText(canvas);
        drawLabelBar(canvas);
        drawLabelText(canvas);
    }

}

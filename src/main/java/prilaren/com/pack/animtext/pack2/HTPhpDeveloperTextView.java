/*
 * Draws an animated two-part caption: a dark rounded name box at the top-left with the name text,
 * and a green rounded title box along the bottom-left with the title text. refreshTextStyles
 * measures both texts, derives the box and overall sizes from them, and rewrites the keyframe
 * values that those sizes feed. Each onDraw reads every track at currentFrame and draws the name
 * box, name text, title box and title text in that order. The name text reuses nameRect, and the
 * title text reuses clipPath and titleRect, all filled by the box method drawn just before it.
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

public class HTPhpDeveloperTextView extends AnimateTextView {
    /**
     * The groups start at frames 0, 4 and 10 and each lasts 90 frames, so the three animations are
     * staggered and all finish by frame 100, the still frame.
     */
    private static final int[] boxFrames = new int[]{0, 90};
    private static final int[] nameFrames = new int[]{4, 94};
    private static final int[] titleFrames = new int[]{10, 100};

    private float width;
    private float height;
    private float nameBoxWidth;
    private float nameBoxHeight;
    private float titleBoxWidth;
    private float titleBoxHeight;
    private float nameTextWidth;
    private float nameTextHeight;
    private float titleTextWidth;
    private float titleTextHeight;

    private KeyframeTrack nameWidthAnim = new KeyframeTrack();
    private KeyframeTrack nameHeightAnim = new KeyframeTrack();
    private KeyframeTrack titleWidthAnim = new KeyframeTrack();
    private KeyframeTrack titleOffsetAnim = new KeyframeTrack();
    private KeyframeTrack textOffsetAnim = new KeyframeTrack();

    private BezierEasing interpolator = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private RectF nameRect = new RectF();
    private RectF titleRect = new RectF();
    private Path clipPath = new Path();

    public HTPhpDeveloperTextView(Context context) {
        super(context);
        init();
    }

    public HTPhpDeveloperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawNameBox(Canvas canvas) {
        canvas.save();
        float w = nameWidthAnim.valueAt(currentFrame);
        float h = nameHeightAnim.valueAt(currentFrame);
        // left and top are the centre of the fully grown name box, placed at the top-left of the
        // layout; the rectangle grows around that point.
        float left = center.x - width / 2 + nameBoxWidth / 2;
        float top = center.y - height / 2 + nameBoxHeight / 2;
        nameRect.set(left - w / 2, top - h / 2, left + w / 2, top + h / 2);
        drawRoundRectIn(canvas, nameRect, 20, 20, 0);
        canvas.restore();
    }

    private void drawTitleBox(Canvas canvas) {
        canvas.save();
        float left = center.x - width / 2;
        float bottom = center.y + height / 2;
        // The title box hugs the bottom-left corner of the layout; for example, a 260x55 box in a
        // 300x168 layout spans the last 55 pixels of height.
        titleRect.set(left, bottom - titleBoxHeight, left + titleBoxWidth, bottom);

        // the box slides in from the left inside its own rounded bounds
        clipPath.reset();
        clipPath.addRoundRect(titleRect, 15, 15, Path.Direction.CW);
        // The clip is taken before the offset, so the box is only visible where it overlaps its
        // final position.
        canvas.clipPath(clipPath);

        float tx = titleWidthAnim.valueAt(currentFrame);
        titleRect.offset(tx, 0);
        drawRoundRectIn(canvas, titleRect, 15, 15, 1);
        canvas.restore();
    }

    private void drawNameText(Canvas canvas) {
        canvas.save();
        // The 20-pixel padding is half the 40 added to nameBoxHeight, so the text centres
        // vertically in the full-size box before the slide offset is added.
        float centerY = center.y - height / 2 + 20 + nameTextHeight / 2;
        float offY = titleOffsetAnim.valueAt(currentFrame);
        // This relies on nameRect having been set this frame by drawNameBox, so that call must
        // run first in onDraw.
        canvas.clipRect(nameRect);
        drawItemLines(canvas, textStyles[0], '\n', nameRect.centerX(), centerY + offY, 20);
        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();
        float offX = textOffsetAnim.valueAt(currentFrame);
        canvas.clipPath(clipPath);
        // The x is computed from the layout rather than titleRect.centerX(), because titleRect was
        // shifted by the slide offset in drawTitleBox; the y can use titleRect since the shift is
        // horizontal only.
        drawItemLines(canvas, textStyles[1], '\n', center.x - width / 2 + titleBoxWidth / 2 + offX, titleRect.centerY(), 35 / 3f);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#181818")),
                new ShapeStyle(Color.parseColor("#32FD83"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(60),
                new TextStyle(35)
        };

        textStyles[0].text = "John Doe";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "PHP Developer";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));
    }

    /**
     * At construction the box sizes are still 0, so these values start from zero; the keyframes
     * must exist here because refreshTextStyles rewrites keyframe 0 of each track.
     */
    private void initAnimators() {
        nameWidthAnim.addKeyframe(boxFrames[0], boxFrames[1], nameBoxWidth * 0.67f, nameBoxWidth, interpolator);
        nameHeightAnim.addKeyframe(boxFrames[0], boxFrames[1], 0, nameBoxHeight, interpolator);
        titleWidthAnim.addKeyframe(boxFrames[0], boxFrames[1], -55, 0, interpolator);
        // Both text tracks end at 0, and refreshTextStyles gives them non-zero starts, so each
        // text slides into its final spot.
        titleOffsetAnim.addKeyframe(nameFrames[0], nameFrames[1], 0, 0, interpolator);
        textOffsetAnim.addKeyframe(titleFrames[0], titleFrames[1], 0, 0, interpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        nameTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        nameTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        titleTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        titleTextHeight = measureMultiLine(textStyles[1].text, '\n', 35 / 3f, textStyles[1].fillPaint, true);

        titleBoxWidth = titleTextWidth + 60;
        titleBoxHeight = titleTextHeight + 20;
        nameBoxWidth = nameTextWidth + 60;
        nameBoxHeight = nameTextHeight + 40;

        width = Math.max(nameBoxWidth, titleBoxWidth);
        // For example, a 240x60 name and a 200x35 title give boxes of 300x100 and 260x55, so the
        // layout is 300 wide and 100 + 55 + 13 = 168 high.
        height = nameBoxHeight + titleBoxHeight + 13;

        nameWidthAnim.getKeyframe(0).setStartValue(nameBoxWidth * 0.67f);
        nameWidthAnim.getKeyframe(0).setEndValue(nameBoxWidth);
        nameHeightAnim.getKeyframe(0).setEndValue(nameBoxHeight);
        // The title box starts a full box width plus 55 to the left of its place, so it begins
        // fully outside its clip.
        titleWidthAnim.getKeyframe(0).setStartValue(-(titleBoxWidth + 55));
        // The name text starts one name-box height below its place and rises into view within the
        // name box clip.
        titleOffsetAnim.getKeyframe(0).setStartValue(nameBoxHeight);
        textOffsetAnim.getKeyframe(0).setStartValue(-titleBoxWidth);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return height;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return width;
    }

    @Override
    public int getStillFrame() {
        return 100;
    }

    @Override
    public int getTotalFrame() {
        // The total frame count is twice the still frame.
        return 200;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order matters: each text step depends on state set by the box step drawn
        // just before it.
        super.onDraw(canvas);

        drawNameBox(canvas);
        drawNameText(canvas);
        drawTitleBox(canvas);
        drawTitleText(canvas);
    }
}

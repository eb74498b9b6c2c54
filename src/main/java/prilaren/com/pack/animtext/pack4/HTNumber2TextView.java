/*
 * Draws a text whose digit runs count up, with a picture square below it that pops in. The text is
 * cut into alternating digit and non-digit runs. While drawing, each digit run is swapped for its
 * current count from the 80-frame digit track and written into a fixed-width string, so the layout
 * matches the final text. refreshTextStyles measures the text, sizes the fit box, reserves room
 * for the picture only when hasPic(0), places the picture square and re-splits the runs, so it has
 * to run before drawing gives a sensible layout. The picture is scaled about its own centre by an
 * overshooting track over the first 60 frames.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTNumber2TextView extends prilaren.com.pack.animtext.AnimateTextView {
    /**
     * Real text, kept so drawCountText can put it back after briefly swapping in the counting
     * string.
     */
    private String baseText;
    /**
     * Runs in display order; their lengths add up to baseText's length, which getIncreasingText
     * relies on to place each run.
     */
    private List<String> segments;
    private float textWidth;
    private float textHeight;
    private float fitWidth;
    private float fitHeight;
    private float centerX;
    private float centerY;
    /**
     * 180-pixel square for the picture, centred on centerX and centerY.
     */
    private RectF bounds;

    private KeyframeTrack digitAnimator = new KeyframeTrack();
    private KeyframeTrack scaleAnimator = new KeyframeTrack();

    private ColorFilter colorFilter;

    public HTNumber2TextView(Context context) {
        super(context);
        init();
    }

    public HTNumber2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bounds = new RectF();
        segments = new ArrayList<>();
        initStyles();
        initAnimators();
        loadPicBitmaps();
        initColorFilter();
        // Splitting once here sets baseText and segments before any refreshTextStyles call.
        splitSegments(textStyles[0].text);
    }

    private void initStyles() {
        shapeStyles = new AnimateTextView.ShapeStyle[]{
                new AnimateTextView.ShapeStyle(Color.parseColor("#ffffff"))
        };
        textStyles = new AnimateTextView.TextStyle[]{
                new AnimateTextView.TextStyle(100)
        };

        textStyles[0].text = "1225";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Cuts wherever digit-ness changes between neighbours, so "$12.5" gives "$", "12", "." and
     * "5". Empty text leaves no segments. baseText is read from the style, not from the argument.
     */
    private void splitSegments(String text) {
        baseText = textStyles[0].text;
        if (this.segments == null) {
            this.segments = new ArrayList<>();
        }
        segments.clear();

        if (text.isEmpty()) {
            return;
        }

        int sameTypeStartIndex = 0;

        for (int i = 1; i < text.length(); i++) {
            char c0 = text.charAt(i - 1);
            char c1 = text.charAt(i);

            if (Character.isDigit(c0) ^ Character.isDigit(c1)) {
                segments.add(text.substring(sameTypeStartIndex, i));
                sameTypeStartIndex = i;
            }
        }

        segments.add(text.substring(sameTypeStartIndex, text.length()));
    }

    /**
     * Fills a string of spaces as long as baseText, then writes each segment into its own slot,
     * with digit runs replaced by their current count and right-aligned in the slot. For "1225"
     * counting at "37", start is 4 - 2 + 0 = 2, which gives "  37", so the count ends where the
     * final number ends.
     */
    private String getIncreasingText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < baseText.length(); i++) {
            sb.append(" ");
        }
        int nextStart = 0;
        for (String seg: segments) {
            String s = seg;
            if (Character.isDigit(seg.charAt(0))) {
                s = countUp(seg, digitAnimator);
            }
            int start = seg.length() - s.length() + nextStart;
            sb.replace(start, start + s.length(), s);
            nextStart += seg.length();
        }
        return sb.toString();
    }

    /**
     * Overshoots past 1 before settling, with overshoot setting how far. Returns 0 at t = 0 and 1
     * at t = 1.
     */
    private static float easeOutBack(float overshoot, float t) {
        // Shifting t by one puts the curve's rest point at zero. With overshoot 1.5 and t = 0.8, t
        // becomes -0.2 and the result is 0.04 * (2.5 * -0.2 + 1.5) + 1 = 1.04, just past 1.
        t -= 1.0f;
        return t * t * ((overshoot + 1) * t + overshoot) + 1.0f;
    }

    private void initAnimators() {
        // Digits count over frames 0 to 80. The picture scale goes from 0 to 1 over frames 0 to 60
        // and passes 1 before settling.
        digitAnimator.addKeyframe(0, 80, 0, 1, f -> easeInOutCubic(f));
        scaleAnimator.addKeyframe(0, 60, 0, 1, f ->  easeOutBack(1.5f, f));
    }

    private void initColorFilter() {
        // SRC_ATOP keeps the alpha of whatever it tints and replaces its colour with the shape
        // colour.
        colorFilter = new PorterDuffColorFilter(shapeStyles[0].getColor(), PorterDuff.Mode.SRC_ATOP);
        shapeStyles[0].setColorFilter(colorFilter);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem htTextAnimItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(htTextAnimItem, type, page, index, refresh, flag);
        // Rebuilt after the base call, so the filter uses whatever shape colour is current at that
        // point.
        initColorFilter();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 33.333332F, textStyles[0].fillPaint, true);

        // Without a picture the box is just the text plus 50. With one, it is at least 180 wide
        // and adds 180 for the square plus 50.
        fitWidth = Math.max(textWidth, hasPic(0) ? 180 : 0);
        fitHeight = textHeight + (hasPic(0) ? 180+50 : 50);

        centerX = center.x;
        // The picture centre sits 90 above the fit box bottom, so the square touches that edge.
        // With textHeight 120 and a picture, fitHeight is 350, the text spans center.y - 175 to -
        // 55 and the picture spans - 5 to + 175, leaving the 50 gap.
        centerY = center.y + fitHeight / 2 - 90;

        bounds.set(centerX - 90, centerY - 90, centerX + 90, centerY + 90);

        splitSegments(textStyles[0].text);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitHeight * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitWidth * 2 * 2;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(center.x - fitWidth / 2, center.y - fitHeight / 2, center.x + fitWidth / 2, center.y + fitHeight / 2);
    }

    @Override
    public int getTotalFrame() {
        return 90;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At frame 0 nothing is drawn beyond the base drawing.
        if (currentFrame == 0) {
            return;
        }
        drawCountText(canvas);
        drawScaled(canvas);
    }

    private void drawCountText(Canvas canvas) {
        if (baseText.isEmpty()) {
            return;
        }

        canvas.save();
        // The counting string is used only for this draw; restoring baseText lets measuring and
        // editing see the real text.
        textStyles[0].text = getIncreasingText();
        // Centres the text block in the top textHeight of the fit box.
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y - fitHeight / 2 + textHeight / 2, 33.333332F);
        textStyles[0].text = baseText;
        canvas.restore();
    }

    private void drawScaled(Canvas canvas) {
        canvas.save();

        float scale = scaleAnimator.valueAt(currentFrame);
        // Scaling about the picture centre makes it grow in place.
        canvas.scale(scale, scale, centerX, centerY);
        drawPicRect(canvas, 0, bounds, 0);

        canvas.restore();
    }
}

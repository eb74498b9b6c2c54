/*
 * Shows a number that counts up and, when a picture is loaded, a picture below it that pops in
 * with an overshoot. splitDigitGroups cuts the text into digit and non-digit runs. On each frame,
 * getIncreasingText rebuilds the text from those runs, counting only the digit runs through
 * scaleAnimator, and drawCountText draws the result in place of the real text. refreshTextStyles
 * sizes the block and re-splits the text so the runs follow edits.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTChristNumber2TextView extends AnimateTextView {

    private float totalWidth;
    private float totalHeight;
    private float textWidth;
    private float textHeight;

    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack easeAnimator = new KeyframeTrack();
    private List<String> numberParts = new ArrayList<>();
    private RectF pictureRect = new RectF();
    /**
     * Real text, kept while textStyles[0].text is swapped for the counted string during drawing.
     */
    private String originalText;

    public HTChristNumber2TextView(Context context) {
        super(context);
        init();
    }

    public HTChristNumber2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Cuts the input wherever it switches between digits and non-digits; for example, "12-25"
     * gives "12", "-" and "25", and empty input leaves the list empty. originalText is read from
     * the style, not from input.
     */
    private void splitDigitGroups(String input) {
        originalText = textStyles[0].text;
        if (numberParts == null) numberParts = new ArrayList<>();
        numberParts.clear();
        if (input.isEmpty()) return;
        int startIndex = 0;
        for (int i = 1; i < input.length(); i++) {
            boolean currIsDigit = Character.isDigit(input.charAt(i));
            boolean prevIsDigit = Character.isDigit(input.charAt(i - 1));
            if (currIsDigit ^ prevIsDigit) {
                numberParts.add(input.substring(startIndex, i));
                startIndex = i;
            }
        }
        numberParts.add(input.substring(startIndex));
    }

    private void drawCountText(Canvas canvas) {
        if (originalText.isEmpty()) return;
        canvas.save();
        // Swapped in only for this draw and restored below, so measurements made elsewhere still
        // see the real text.
        textStyles[0].text = getIncreasingText();
        // Centres the text within the top textHeight of the block, above the picture slot.
        float y = center.y - totalHeight / 2 + textHeight / 2;
        drawItemLines(canvas, textStyles[0], '\n', center.x, y, 200/3f);
        textStyles[0].text = originalText;
        canvas.restore();
    }

    private void drawBottomPicture(Canvas canvas) {
        if (!hasPic(0)) return;
        canvas.save();
        float x = center.x;
        // The picture centre sits 250 above the block bottom, so the 500×500 square fills the
        // bottom of totalHeight.
        float y = center.y + totalHeight / 2 - 250;
        float scale = easeAnimator.valueAt(currentFrame);
        pictureRect.set(x - 250, y - 250, x + 250, 250 + y);
        canvas.scale(scale, scale, x, y);
        canvas.drawBitmap(picBitmaps[0], picRects[0], pictureRect, null);
        canvas.restore();
    }

    /**
     * Back-out easing that is 0 at t=0 and 1 at t=1 but rises above 1 in between. With s=1.5 and
     * t=0.8, t becomes -0.2 and the result is 0.04·(2.5·-0.2+1.5)+1 = 1.04.
     */
    private static float easeOutBack(float s, float t) {
        t -= 1;
        return t*t*((s+1)*t + s) + 1;
    }

    /**
     * initStyles must run before splitDigitGroups, which reads textStyles[0].text.
     */
    private void init() {
        initStyles();
        configureAnimators();
        loadPicBitmaps();
        splitDigitGroups(textStyles[0].text);
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(200),
        };

        textStyles[0].text = "1225";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts from spaces as long as originalText and writes each run into its own slot, so the
     * result keeps the original length. Non-digit runs are copied unchanged, and a counted digit
     * run is right-aligned in its slot. For example, if countUp gave "612" for "1225" at offset 0,
     * it would land at indices 1–4 as " 612".
     */
    private String getIncreasingText() {
        StringBuilder builder = new StringBuilder();
        int p = 0;
        for (int i = 0; i < originalText.length(); i++) builder.append(" ");
        for (String part : numberParts) {
            String iterValue = part;
            boolean isDigit = Character.isDigit(part.charAt(0));
            if (isDigit) {
                iterValue = countUp(part, scaleAnimator);
            }
            int startIdx = part.length() - iterValue.length() + p;
            int endIdx = startIdx + iterValue.length();
            builder.replace(startIdx, endIdx, iterValue);
            p += part.length();
        }
        return builder.toString();
    }

    private void configureAnimators() {
        // Counting runs over frames 0–80, the picture scale over frames 0–60, and getTotalFrame is
        // 90.
        scaleAnimator.addKeyframe(0, 80, 0.0f, 1.0f, t->{
            return easeInOutCubic(t);
        });
        easeAnimator.addKeyframe(0, 60, 0.0f, 1.0f, t->{
            return easeOutBack(1.5f, t);
        });
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = measureItemWidth(textStyles[0]);
        // Spacing 200/3 must match the spacing drawCountText passes to drawItemLines.
        textHeight = measureMultiLine(textStyles[0].text, '\n', 200/3f,
                textStyles[0].fillPaint, true);
        // Whenever picture 0 exists, the picture slot is a 500 square, so the block is at least
        // 500 wide and 500 taller than the text.
        totalWidth = Math.max(textWidth, hasPic(0) ? 500 : 0);
        totalHeight = (hasPic(0) ? 500 : 0) + textHeight;
        splitDigitGroups(textStyles[0].text);
    }

    @Override
    public int getTotalFrame() {
        return 90;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return totalHeight * 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return totalWidth * 2;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(center.x - totalWidth / 2, center.y - totalHeight / 2, center.x + totalWidth / 2, center.y + totalHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On frame 0, neither the count nor the picture is drawn.
        if (currentFrame == 0) return;
        drawCountText(canvas);

        drawBottomPicture(canvas);

    }
}

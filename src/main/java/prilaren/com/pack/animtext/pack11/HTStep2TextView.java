/*
 * Animates a two-line string glyph by glyph while a picture hops along above it. refreshTextStyles
 * measures the text, then buildLines splits it into lines of code-point units and sets charSpan,
 * the frames given to each character. layoutChars then builds the picture's path tracks from
 * charSpan. Each draw runs drawLines, which bounces and squashes every glyph in turn by sampling
 * shared tracks at a per-glyph delay, then drawPictureTrail, which paints four spinning copies of
 * the picture along that path. The two draw steps share charSpan, the lines list and the
 * offsetCurve field.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTStep2TextView extends AnimateTextView {
    /**
     * Animation bounds set in refreshTextStyles and handed out by getAnimateMaxWidth and
     * getAnimateMaxHeight.
     */
    private float maxWidth, maxHeight;

    private float textWidth, textHeight;

    /**
     * Picture path tracks, rebuilt in layoutChars: xCurve sweeps across each line over that line's
     * share of frames, and yCurve holds a flat height per line.
     */
    KeyframeTrack xCurve = new KeyframeTrack();
    KeyframeTrack yCurve = new KeyframeTrack();

    private float easeOffsetX(float x) {
        return easeInOutQuint(x);
    }

    private float easeOffsetY(float x) {
        return easeInOutQuint(x);
    }

    /**
     * offsetCurve is the picture's hop over one charSpan, from 0 to a peak and back;
     * drawPictureTrail rewrites that peak on every frame. rotationCurve spins the picture from
     * frame 0 to 299.
     */
    KeyframeTrack offsetCurve = new KeyframeTrack();
    KeyframeTrack rotationCurve = new KeyframeTrack();
    /**
     * Frames per character; the default 10 only holds until buildLines sets it to 299 divided by
     * the code-point count.
     */
    private float charSpan = 10;

    /**
     * One text line with its characters in order; drawLines and layoutChars walk these lists to
     * place glyphs and path keyframes.
     */
    private static class LineUnit{
        public String text;

        public List<CharUnit> units = new ArrayList<>();
    }

    /**
     * One code point of a line; every unit built by one buildLines call holds the same two track
     * objects, and the stagger between glyphs comes from the frame offset drawLines samples them
     * at.
     */
    private static class CharUnit{
        public String text;

        public CharUnit(String text) {
            this.text = text;
        }

        public KeyframeTrack scaleCurve;
        public KeyframeTrack offsetCurve;
    }

    private List<LineUnit> lines = new ArrayList<>();

    public HTStep2TextView(Context context) {
        super(context);
        init();
    }

    public HTStep2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Picture box size in pixels; boxHeight also scales the hop height through offsetRatio and the
     * gap above the text through gapRatio.
     */
    private float boxWidth = 55, boxHeight = 55;
    private float scaleFactor = 0.4f;

    /**
     * Copies are drawn from j = 3 down to 0, each sampling itemDelay frames behind the next, so
     * the newest lands on top. With the default text charSpan is 18.6875 and itemDelay about 4.67,
     * so after int truncation the copies lag by 0, 4, 9 and 14 frames.
     */
    private void drawPictureTrail(Canvas canvas) {
        // draws the picture hopping over the characters, with a fading trail behind it
        if (currentFrame >= 298) return;
        canvas.save();

        final float delayMaxRatio = 1f;
        float delay = delayMaxRatio * charSpan;
        float itemDelay = delay / 4;
        for (int j = 3; j >= 0; j--) {
            float x = xCurve.valueAt(currentFrame - (int) (itemDelay * j));
            float y0 = yCurve.valueAt(currentFrame - (int) (itemDelay * j));
            float y = 0;

            // The hop is added only up to frame 295; after that the copies follow the flat path
            // alone.
            if (currentFrame <= 295) {
                // This local shadows the yCurve field, so the hop comes from offsetCurve while y0
                // above still comes from the path track.
                KeyframeTrack yCurve = offsetCurve;

                // currentIndex indexes the whole text, newline included, because charSpan was
                // derived from the full length.
                int currentIndex = (int) (currentFrame / charSpan);

                // Once the slot index reaches the code-point count, the trail stops for this frame
                // and the canvas saved above is restored before returning.
                if (currentIndex >= textStyles[0].text.codePointCount(0, textStyles[0].text.length())) {
                    canvas.restore();
                    return;
                }

                float lineSpan = measureLineHeight(textStyles[0].fillPaint);

                // xCurve counts glyphs only; the slots past the last glyph keep measuring it.
                String glyph = glyphAt(currentIndex);
                float charHeight = measureTextHeight(glyph, textStyles[0].fillPaint);

                // Adding the gap between line height and glyph height to the peak lets the picture
                // reach further down over short glyphs, since canvas y grows downward.
                float lineOffsetY = (lineSpan - charHeight);

                // Float remainder gives the frame within the current slot; frame 40 with charSpan
                // 18.6875 gives 2.625.
                float curveSpan = currentFrame % charSpan;

                // Both keyframes meeting at mid-slot get the same peak so the hop stays
                // continuous; this changes the shared offsetCurve on every draw.
                yCurve.getKeyframe(0).setEndValue(boxHeight * offsetRatio + lineOffsetY);
                yCurve.getKeyframe(1).setStartValue(boxHeight * offsetRatio + lineOffsetY);

                // Trailing copies subtract their delay inside the slot, so early in a slot they
                // sample before the first keyframe.
                y = yCurve.valueAt((int) (curveSpan - itemDelay * j));
            }

            float yy = y0 + y;

            glyphRect.set(x - boxWidth / 2, yy - boxHeight / 2, x + boxWidth / 2, yy + boxHeight / 2);

            float r = rotationCurve.valueAt(currentFrame - (int) (itemDelay * j));

            // Alpha is 255 for the newest copy and 150, 100 and 50 for j = 1, 2 and 3.
            int alpha = j == 0 ? 255 : (int) ((1 - j * 1f / 4) * 200);
            paint.setAlpha(alpha);

            canvas.save();
            // Each copy turns about its own centre, so the spin does not move the box.
            canvas.rotate(r, x, yy);
            drawPicRectWith(canvas,0, glyphRect, paint);
            canvas.restore();

            // Resets alpha because the same Paint is reused for every copy and frame.
            paint.setAlpha(255);

        }

        canvas.restore();
    }

    /**
     * Glyphs run left to right from the centred line start, advancing by each measured width; k
     * counts glyphs across all lines, newline excluded, so glyph k starts its bounce charSpan * k
     * frames in.
     */
    private void drawLines(Canvas canvas) {
        canvas.save();

        float cx = center.x;
        float cy = center.y;

        float lineSpan = measureLineHeight(textStyles[0].fillPaint);
        // The first baseline sits one line height below the top of the centred text block.
        float startY = cy - textHeight / 2 + lineSpan;

        int k = 0;

        for (int i = 0; i < lines.size(); i++) {
            LineUnit line = lines.get(i);
            float textWidth = textStyles[0].fillPaint.measureText(line.text);
            float startX = cx - textWidth / 2;

            List<CharUnit> units = line.units;
            for (int j = 0; j < units.size(); j++) {
                CharUnit unit = units.get(j);
                float w0 = (textStyles[0].fillPaint.measureText(unit.text));
                // With the default text, glyph 2 samples at currentFrame minus 37, so its dip
                // spans about frames 41 to 59.
                float dy = unit.offsetCurve.valueAt(currentFrame - (int) (charSpan * k));
                float sy = unit.scaleCurve.valueAt(currentFrame - (int) (charSpan * k));

                float hw = w0 / 2;

                float ox = startX + hw;
                float oy = startY + dy;
                // The squash pivots half a line above the shifted baseline, and the inverse scale
                // after the draw undoes it so the next glyph starts unscaled.
                canvas.scale(1, sy, ox, oy - lineSpan / 2);
                drawTextItem(canvas, unit.text, ox, oy, textStyles[0]);
                canvas.scale(1, 1 / sy, ox, oy - lineSpan / 2);

                startX += w0;


                k++;
            }


            // The line advance of line height plus 24 matches the 24 spacing passed to
            // measureMultiLine and used by layoutChars.
            float sh = lineSpan + 24;
            startY += sh;
        }

        canvas.restore();
    }

    /**
     * initText must run before initCurves, which reads the text length.
     */
    private void init() {
        initText();

        loadPicBitmaps();
        initCurves();
    }

    /**
     * Built from the current charSpan and boxHeight: rises to boxHeight * offsetRatio (8.25 here)
     * over the first half of a slot and falls back over the second, both eased with
     * easeInOutQuint.
     */
    private void buildOffsetCurve() {
        offsetCurve = new KeyframeTrack();
        offsetCurve.addKeyframe(0, (int) (charSpan * 0.5f), 0, boxHeight * offsetRatio, this::easeOffsetY);
        offsetCurve.addKeyframe((int) (charSpan * 0.5f), (int) (charSpan), boxHeight * offsetRatio, 0, this::easeOffsetX);
    }

    private void initCurves() {
        buildOffsetCurve();
        rotationCurve.addKeyframe(0,299,0,45 * textStyles[0].text.length());
    }

    private void initText() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(48);
        textStyles[0].text = "Merry Chr\nistmas";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].strokePaint.setColor(Color.parseColor("#D6458B"));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private RectF glyphRect = new RectF();

    private Paint paint;

    private float offsetRatio = 0.15f;
    private float gapRatio = 0.4f;

    /**
     * Needs buildLines first for charSpan and the lines list. For the default text the first line
     * spans frames 0 to 168 and the second 168 to 280, each sweeping x from the line's left edge
     * to its right edge.
     */
    private void layoutChars() {
        xCurve = new KeyframeTrack();
        yCurve = new KeyframeTrack();
        buildOffsetCurve();

        int index = 0;

        float lineSpan = measureLineHeight(textStyles[0].fillPaint);
        // The path starts boxHeight * gapRatio above the text block, 22 pixels here.
        float startY = center.y - textHeight / 2 - boxHeight * gapRatio;
        for (int i = 0; i < lines.size(); i++) {
            LineUnit lineUnit = lines.get(i);
            float lineWidth = textStyles[0].fillPaint.measureText(lineUnit.text);
            xCurve.addKeyframe(0 + (int) (index * charSpan), 0 + (int) ((index + lineUnit.units.size()) * charSpan), center.x - lineWidth / 2, center.x + lineWidth / 2);

            // Each line's path height steps down by the same advance drawLines uses and stays flat
            // within the line.
            float sy = startY + (i * (lineSpan + 24));
            yCurve.addKeyframe((int) (index * charSpan), (int) ((index + lineUnit.units.size()) * charSpan), sy, sy);
            index += lineUnit.units.size();
        }

        // Updates the spin end for the current text, since initCurves used the text at
        // construction.
        rotationCurve.getKeyframe(0).setEndValue(45 * textStyles[0].text.codePointCount(0, textStyles[0].text.length()));
    }

    /**
     * Rebuilds lines and charSpan from the current text; the count includes the newline, so the
     * default 16 code points give 18.6875 frames each.
     */
    private void buildLines() {
        lines.clear();

        int len = textStyles[0].text.codePointCount(0, textStyles[0].text.length());

        float ly = measureLineHeight(textStyles[0].fillPaint);

        charSpan = 299f / len;
        KeyframeTrack offsetCurve = new KeyframeTrack();
        // The glyph dip and squash start 4 frames into each slot, reach half a line height down
        // and scale 0.6 by mid-slot, and return to rest by the slot end plus 4.
        offsetCurve.addKeyframe(0 + 4, (int) (charSpan * 0.5) + 4, 0, ly * 0.5f);
        offsetCurve.addKeyframe((int) (charSpan * 0.5) + 4, (int) (charSpan) + 4, ly * 0.5f, 0);

        KeyframeTrack scaleCurve = new KeyframeTrack();
        scaleCurve.addKeyframe(0 + 4, (int) (charSpan * 0.5) + 4, 1, 0.6f);
        scaleCurve.addKeyframe((int) (charSpan * 0.5) + 4, (int) (charSpan) + 4, 0.6f, 1);

        // String.split drops trailing empty strings, so a final newline adds no line, while
        // consecutive newlines give an empty line with no units.
        String[] ls = textStyles[0].text.split("\n");
        for (int i = 0; i < ls.length; i++) {
            String sub = ls[i];

            LineUnit lineUnit = new LineUnit();
            lineUnit.text = sub;

            // Stepping by code point keeps a surrogate pair together as one unit.
            for (int j = 0; j < sub.length(); j = sub.offsetByCodePoints(j, 1)) {
                String c = sub.substring(j, sub.offsetByCodePoints(j, 1));
                CharUnit unit = new CharUnit(c);
                unit.scaleCurve = scaleCurve;
                unit.offsetCurve = offsetCurve;
                lineUnit.units.add(unit);
            }

            lines.add(lineUnit);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 24, textStyles[0].fillPaint, true);

        maxWidth = textWidth + 30;
        maxHeight = textHeight + 10 + 134 + 10;

        // Takes the larger ratio; with a 55 box that is 55/134, about 0.41.
        scaleFactor = Math.max(boxWidth / 138, boxHeight / 134);

        // buildLines must come before layoutChars, which builds its tracks from the charSpan
        // buildLines sets.
        buildLines();
        layoutChars();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    /**
     * No trail shows at the still frame 300, since drawPictureTrail returns from frame 298 on.
     */
    @Override
    public int getStillFrame() {
        return 300;
    }

    @Override
    public int getTotalFrame() {
        return 301;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is drawn before the trail so the picture copies sit over the glyphs.
        drawLines(canvas);
        drawPictureTrail(canvas);
    }
}

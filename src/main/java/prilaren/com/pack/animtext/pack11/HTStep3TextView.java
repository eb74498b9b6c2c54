/*
 * Plays a glyph-by-glyph bounce on a two-line string with a smaller picture hopping over it in a
 * fading, spinning trail. After measuring the text, refreshTextStyles has buildLines split it into
 * code-point units and fix charSpan, the frame share of each character, and layoutChars then lays
 * the picture's path out from that charSpan. On every draw, drawLines samples shared dip and
 * squash tracks at a per-glyph delay, and drawPictureTrail paints four delayed picture copies over
 * the text. charSpan, the lines list and the offsetCurve field are shared between these steps.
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

public class HTStep3TextView extends AnimateTextView {
    /**
     * Bounds computed in refreshTextStyles and returned by getAnimateMaxWidth and
     * getAnimateMaxHeight.
     */
    private float maxWidth, maxHeight;

    private float textWidth, textHeight;

    /**
     * xCurve moves the picture across each line in that line's frame window, and yCurve keeps it
     * at one height per line; layoutChars rebuilds both.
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
     * offsetCurve holds one hop per charSpan and has its peak rewritten on every draw;
     * rotationCurve turns the picture across frames 0 to 299.
     */
    KeyframeTrack offsetCurve = new KeyframeTrack();
    KeyframeTrack rotationCurve = new KeyframeTrack();
    /**
     * Placeholder frames per character until buildLines divides 299 by the code-point count.
     */
    private float charSpan = 10;

    /**
     * A line of text plus its character units, walked in order by drawLines and layoutChars.
     */
    private static class LineUnit{
        public String text;

        public List<HTStep3TextView.CharUnit> units = new ArrayList<>();
    }

    /**
     * A single code point; all units from one buildLines call share the same two tracks, and
     * drawLines staggers them by sampling at charSpan * k.
     */
    private static class CharUnit{
        public String text;

        public CharUnit(String text) {
            this.text = text;
        }

        public KeyframeTrack scaleCurve;
        public KeyframeTrack offsetCurve;
    }

    private List<HTStep3TextView.LineUnit> lines = new ArrayList<>();

    public HTStep3TextView(Context context) {
        super(context);
        init();
    }

    public HTStep3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Picture box in pixels; boxHeight also sets the hop height via offsetRatio and the gap above
     * the text via gapRatio.
     */
    private float boxWidth = 30, boxHeight = 30;
    private float scaleFactor = 0.4f;

    /**
     * Copies go from j = 3 to 0, the oldest first, so the newest is painted last and on top. For
     * the default text itemDelay is about 4.67 frames, giving lags of 0, 4, 9 and 14 frames after
     * truncation.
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

            // Past frame 295 the hop is left out and copies follow only the flat path.
            if (currentFrame <= 295) {
                // Shadows the yCurve field: the hop reads offsetCurve while y0 was taken from the
                // path track.
                KeyframeTrack yCurve = offsetCurve;

                // currentIndex indexes the full text, newline included, matching how charSpan was
                // derived.
                int currentIndex = (int) (currentFrame / charSpan);

                // When the slot index reaches the code-point count, nothing more is drawn this
                // frame and the save above is undone first.
                if (currentIndex >= textStyles[0].text.codePointCount(0, textStyles[0].text.length())) {
                    canvas.restore();
                    return;
                }

                float lineSpan = measureLineHeight(textStyles[0].fillPaint);

                // xCurve counts glyphs only; the slots past the last glyph keep measuring it.
                String glyph = glyphAt(currentIndex);
                float charHeight = measureTextHeight(glyph, textStyles[0].fillPaint);

                // The hop's deepest point grows by line height minus glyph height, so the picture
                // drops lower over short glyphs in the downward-growing canvas y.
                float lineOffsetY = (lineSpan - charHeight);

                // Position within the current slot as a float remainder; frame 60 with charSpan
                // 18.6875 gives 3.9375.
                float curveSpan = currentFrame % charSpan;

                // Setting both mid-slot keyframes to one peak keeps the hop continuous; the shared
                // offsetCurve is changed every draw.
                yCurve.getKeyframe(0).setEndValue(boxHeight * offsetRatio + lineOffsetY);
                yCurve.getKeyframe(1).setStartValue(boxHeight * offsetRatio + lineOffsetY);

                // A delayed copy early in its slot samples at a negative frame, before the track's
                // first keyframe.
                y = yCurve.valueAt((int) (curveSpan - itemDelay * j));
            }

            float yy = y0 + y;

            glyphRect.set(x - boxWidth / 2, yy - boxHeight / 2, x + boxWidth / 2, yy + boxHeight / 2);

            float r = rotationCurve.valueAt(currentFrame - (int) (itemDelay * j));

            // The newest copy is opaque at 255; delays 1, 2 and 3 get 150, 100 and 50.
            int alpha = j == 0 ? 255 : (int) ((1 - j * 1f / 4) * 200);
            paint.setAlpha(alpha);

            canvas.save();
            // Rotation pivots on the copy's own centre so the box stays in place while spinning.
            canvas.rotate(r, x, yy);
            drawPicRectWith(canvas,0, glyphRect, paint);
            canvas.restore();

            // The Paint is shared across copies and frames, so alpha goes back to 255.
            paint.setAlpha(255);

        }

        canvas.restore();
    }

    /**
     * Each line starts centred and each glyph advances x by its measured width; k runs over glyphs
     * of all lines without the newline, so glyph k begins its bounce charSpan * k frames in.
     */
    private void drawLines(Canvas canvas) {
        canvas.save();

        float cx = center.x;
        float cy = center.y;

        float lineSpan = measureLineHeight(textStyles[0].fillPaint);
        // The first baseline is one line height below the top of the centred block.
        float startY = cy - textHeight / 2 + lineSpan;

        int k = 0;

        for (int i = 0; i < lines.size(); i++) {
            HTStep3TextView.LineUnit line = lines.get(i);
            float textWidth = textStyles[0].fillPaint.measureText(line.text);
            float startX = cx - textWidth / 2;

            List<HTStep3TextView.CharUnit> units = line.units;
            for (int j = 0; j < units.size(); j++) {
                HTStep3TextView.CharUnit unit = units.get(j);
                float w0 = (textStyles[0].fillPaint.measureText(unit.text));
                // For the default text, glyph 3 samples at currentFrame minus 56, so its dip
                // covers about frames 60 to 78.
                float dy = unit.offsetCurve.valueAt(currentFrame - (int) (charSpan * k));
                float sy = unit.scaleCurve.valueAt(currentFrame - (int) (charSpan * k));

                float hw = w0 / 2;

                float ox = startX + hw;
                float oy = startY + dy;
                // The squash pivots half a line above the shifted baseline; the inverse scale
                // after drawing restores the canvas for the next glyph.
                canvas.scale(1, sy, ox, oy - lineSpan / 2);
                drawTextItem(canvas, unit.text, ox, oy, textStyles[0]);
                canvas.scale(1, 1 / sy, ox, oy - lineSpan / 2);

                startX += w0;


                k++;
            }


            // Same line advance, line height plus 24, as measureMultiLine and layoutChars use.
            float sh = lineSpan + 24;
            startY += sh;
        }

        canvas.restore();
    }

    /**
     * The text must exist before initCurves reads its length.
     */
    private void init() {
        initText();

        loadPicBitmaps();
        initCurves();
    }

    /**
     * Built from the current charSpan and boxHeight: up to boxHeight * offsetRatio, 7.5 here, over
     * the first half of a slot and back over the second, eased with easeInOutQuint.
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
        textStyles[0].strokePaint.setColor(Color.parseColor("#E7C13D"));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private RectF glyphRect = new RectF();

    private Paint paint;

    private float offsetRatio = 0.25f;
    private float gapRatio = 0.86f;

    /**
     * Depends on buildLines having set charSpan and lines. With the default text, line one runs
     * frames 0 to 168 and line two 168 to 280, x moving from each line's left edge to its right.
     */
    private void layoutChars() {
        xCurve = new KeyframeTrack();
        yCurve = new KeyframeTrack();

        buildOffsetCurve();

        int index = 0;

        // Same 24 spacing drawLines and measureMultiLine use between lines.
        float MARGIN = 24;
        float lineSpan = measureLineHeight(textStyles[0].fillPaint);
        // The path begins boxHeight * gapRatio above the text block, 25.8 pixels here.
        float startY = center.y - textHeight / 2 - boxHeight * gapRatio;
        for (int i = 0; i < lines.size(); i++) {
            HTStep3TextView.LineUnit lineUnit = lines.get(i);
            float lineWidth = textStyles[0].fillPaint.measureText(lineUnit.text);
            xCurve.addKeyframe(0 + (int) (index * charSpan), 0 + (int) ((index + lineUnit.units.size()) * charSpan), center.x - lineWidth / 2, center.x + lineWidth / 2);

            // One flat path height per line, stepped down by the line advance.
            float sy = startY + (i * (lineSpan + MARGIN));
            yCurve.addKeyframe((int) (index * charSpan), (int) ((index + lineUnit.units.size()) * charSpan), sy, sy);
            index += lineUnit.units.size();
        }

        // Sets the spin end for the current text length; initCurves used the text at
        // construction.
        rotationCurve.getKeyframe(0).setEndValue(45 * textStyles[0].text.codePointCount(0, textStyles[0].text.length()));
    }

    /**
     * Rebuilds lines and charSpan from the current text; counting the newline, 16 code points give
     * 18.6875 frames per character.
     */
    private void buildLines() {
        lines.clear();

        int len = textStyles[0].text.codePointCount(0, textStyles[0].text.length());

        float ly = measureLineHeight(textStyles[0].fillPaint);

        // charSpan is a float, so slot starts like charSpan * k are truncated separately where
        // they are used.
        charSpan = 299f / len;
        KeyframeTrack offsetCurve = new KeyframeTrack();
        // Dip and squash start 4 frames into each slot, reach half a line height down and 0.6
        // scale mid-slot, and settle by the slot end plus 4.
        offsetCurve.addKeyframe(0 + 4, (int) (charSpan * 0.5) + 4, 0, ly * 0.5f);
        offsetCurve.addKeyframe((int) (charSpan * 0.5) + 4, (int) (charSpan) + 4, ly * 0.5f, 0);

        KeyframeTrack scaleCurve = new KeyframeTrack();
        scaleCurve.addKeyframe(0 + 4, (int) (charSpan * 0.5) + 4, 1, 0.6f);
        scaleCurve.addKeyframe((int) (charSpan * 0.5) + 4, (int) (charSpan) + 4, 0.6f, 1);

        // Trailing empty strings are dropped by split, so a closing newline adds no line; a double
        // newline yields an empty line with no units.
        String[] ls = textStyles[0].text.split("\n");
        for (int i = 0; i < ls.length; i++) {
            String sub = ls[i];

            HTStep3TextView.LineUnit lineUnit = new HTStep3TextView.LineUnit();
            lineUnit.text = sub;

            // Advancing by code points keeps a surrogate pair in one unit.
            for (int j = 0; j < sub.length(); j = sub.offsetByCodePoints(j, 1)) {
                String c = sub.substring(j, sub.offsetByCodePoints(j, 1));
                HTStep3TextView.CharUnit unit = new HTStep3TextView.CharUnit(c);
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
        maxHeight = textHeight + 10 + 106 + 10;

        // The larger ratio wins: 30/102, about 0.29, over 30/106.
        scaleFactor = Math.max(boxWidth / 102, boxHeight / 106);

        // buildLines has to run first so layoutChars sees the new charSpan.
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

    @Override
    public int getStillFrame() {
        // At the still frame 300 the trail is skipped, since drawPictureTrail returns from frame
        // 298 on.
        return 300;
    }

    @Override
    public int getTotalFrame() {
        return 301;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The trail is painted after the text so the copies sit over the glyphs.
        drawLines(canvas);
        drawPictureTrail(canvas);
    }
}

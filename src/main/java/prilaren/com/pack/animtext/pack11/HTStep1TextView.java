/*
 * Writes a two-line caption glyph by glyph, each glyph dipping and squashing in turn, while a
 * spinning picture with a fading trail travels along each line, hopping once per glyph. In
 * refreshTextStyles, buildLines must run before layoutGlyphs. buildLines sets framesPerChar from
 * the code point count and gives every glyph the same two tracks; layoutGlyphs then rebuilds the
 * picture's position and hop tracks from that timing. Both draw passes offset currentFrame by a
 * glyph's index times framesPerChar.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTStep1TextView extends AnimateTextView {

    private float textWidth;

    private float textHeight;

    private float maxWidth;
    private float maxHeight;

    KeyframeTrack xAnim = new KeyframeTrack();
    KeyframeTrack yAnim = new KeyframeTrack();
    KeyframeTrack wobbleAnim = new KeyframeTrack();
    KeyframeTrack dropAnim = new KeyframeTrack();

    /**
     * 10 is only a default until buildLines divides 299 frames by the code point count: the
     * caption's 16 code points, newline included, give 18.6875.
     */
    private float framesPerChar = 10;

    private List<Line> lines = new ArrayList<>();

    private float glyphWidth = 27;
    private float glyphHeight = 35;
    private float scaleFactor = 0.4f;

    private RectF rect = new RectF();
    private Paint paint;

    public HTStep1TextView(Context context) {
        super(context);
        init();
    }

    public HTStep1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float easeSlide(float t) {
        return easeInOutQuint(t);
    }

    private float easeBounce(float t) {
        return easeInOutQuint(t);
    }

    private void drawPictureTrail(Canvas canvas) {
        // From frame 298 on, the trail is no longer drawn.
        if (currentFrame >= 298) {
            return;
        }

        canvas.save();
        float stepFrame = framesPerChar * 1f;
        float copyCount = 4;
        // With framesPerChar 18.6875 the step is about 4.67, so the four copies lag 0, 4, 9 and 14
        // frames.
        float step = stepFrame / copyCount;

        // draws a trail of four copies, the older ones lagging and fading
        for (int j = (int) copyCount - 1; j >= 0; j--) {
            float x = xAnim.valueAt(currentFrame - (int) (j * step));
            float lineY = yAnim.valueAt(currentFrame - (int) (j * step));

            float hopY = 0;
            if (currentFrame <= 295) {
                int currentIndex = (int) (currentFrame / framesPerChar);
                if (currentIndex >= textStyles[0].text.codePointCount(0, textStyles[0].text.length())) {
                    // The canvas was saved above, so it is restored before returning to keep save
                    // and restore balanced.
                    canvas.restore();
                    return;
                }
                // xAnim counts glyphs only; the slots past the last glyph keep measuring it.
                String text = glyphAt(currentIndex);
                float dy = measureLineHeight(textStyles[0].fillPaint) - measureTextHeight(text, textStyles[0].fillPaint);

                float time = currentFrame % framesPerChar;

                // The hop track is shared, so its peak is rewritten before each evaluation: the
                // glyph's gap below the line height plus 7 pixels. Both sides of the peak are set
                // so the curve stays continuous.
                wobbleAnim.getKeyframe(0).setEndValue(dy + glyphHeight * 0.2f);
                wobbleAnim.getKeyframe(1).setStartValue(dy + glyphHeight * 0.2f);

                hopY = wobbleAnim.valueAt((int) (time - j * step));
            }

            // Here lineY is the yAnim value, which layoutGlyphs sets to each line's y with equal
            // start and end, so it acts as a position.
            float y = lineY + hopY;

            rect.set(x - glyphWidth / 2, y - glyphHeight / 2, x + glyphWidth / 2, y + glyphHeight / 2);
            float angle = dropAnim.valueAt(currentFrame - (int) (j * step));

            int copyAlpha = j == 0 ? 255 : (int) ((1 - j * 1f / copyCount) * 200);
            paint.setAlpha(copyAlpha);

            canvas.save();
            canvas.rotate(angle, x, y);
            drawPicRectWith(canvas, 0, rect, paint);
            canvas.restore();

            paint.setAlpha(255);
        }
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        canvas.save();
        float centerX = center.x;
        float centerY = center.y;

        int charIndex = 0;
        float lineH = measureLineHeight(textStyles[0].fillPaint);
        // writeY starts at the first line's baseline; each later line adds lineH plus the 24 gap
        // that refreshTextStyles also uses for textHeight.
        float writeY = centerY - textHeight / 2 + lineH;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);

            float lineW = textStyles[0].fillPaint.measureText(line.text);
            float x = centerX - lineW / 2;
            for (int j = 0; j < line.glyphs.size(); j++) {
                Glyph glyph = line.glyphs.get(j);
                float textW = textStyles[0].fillPaint.measureText(glyph.text);

                // fadeAnim gives a downward pixel offset up to half the line height and slideAnim
                // a vertical scale from 1 to 0.6. Both are shared by every glyph and shifted by
                // its start frame: glyph 2 starts (int) (2 × 18.6875) = 37 frames later, so its
                // dip runs from frame 41 to 59.
                float alpha = glyph.fadeAnim.valueAt(currentFrame - (int) (charIndex * framesPerChar));
                float scaleY = glyph.slideAnim.valueAt(currentFrame - (int) (charIndex * framesPerChar));

                float y = writeY + alpha;

                canvas.scale(1, scaleY, x + textW / 2, y - lineH / 2);
                drawTextItem(canvas, glyph.text, x + textW / 2, y, textStyles[0]);
                // Undoing the scale with its inverse relies on scaleY being nonzero; its keyframes
                // run between 0.6 and 1.
                canvas.scale(1, 1 / scaleY, x + textW / 2, y - lineH / 2);

                x += textW;
                charIndex++;
            }

            writeY += lineH + 24;
        }

        canvas.restore();
    }

    private void init() {
        initText();

        loadPicBitmaps();
        initCurves();
    }

    private void buildWobbleAnim() {
        wobbleAnim = new KeyframeTrack();
        wobbleAnim.addKeyframe(0, (int) (framesPerChar * 0.5f), 0f, glyphHeight * 0.2f, this::easeBounce);
        wobbleAnim.addKeyframe((int) (framesPerChar * 0.5f), (int) framesPerChar, glyphHeight * 0.2f, 0f, this::easeSlide);
    }

    private void initCurves() {
        buildWobbleAnim();

        // 45 degrees per character over frames 0 to 299; layoutGlyphs resets the end from the code
        // point count, 16 × 45 = 720 degrees here.
        dropAnim.addKeyframe(0, 299, 0f, textStyles[0].text.length() * 45f);
    }

    private void initText() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(48f);
        textStyles[0].text = "Merry Chr\nistmas";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].strokePaint.setColor(Color.parseColor("#50B67F"));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 24, textStyles[0].fillPaint, true);

        maxWidth = textWidth + 30;
        maxHeight = textHeight + 10 + 89 + 10;

        buildLines();
        layoutGlyphs();
        scaleFactor = Math.max(glyphWidth / 68f, glyphHeight / 89f);
    }

    private void layoutGlyphs() {
        // The tracks are recreated rather than appended to, so repeated refreshes don't stack
        // keyframes, and the hop track picks up the framesPerChar set by buildLines.
        xAnim = new KeyframeTrack();
        yAnim = new KeyframeTrack();
        buildWobbleAnim();
        int charIndex = 0;
        int lineH = measureLineHeight(textStyles[0].fillPaint);
        float writeY = center.y - textHeight / 2f - glyphHeight * 0.82f;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            float textW = textStyles[0].fillPaint.measureText(line.text);
            xAnim.addKeyframe(0 + (int) (charIndex * framesPerChar), 0 + (int) ((charIndex + line.glyphs.size()) * framesPerChar)
                    , center.x - textW / 2f, center.x + textW / 2f);

            float y = writeY + i * (24f + lineH);
            yAnim.addKeyframe((int) (charIndex * framesPerChar), (int) ((charIndex + line.glyphs.size()) * framesPerChar)
                    , y, y);

            charIndex += line.glyphs.size();
        }

        dropAnim.getKeyframe(0).setEndValue(textStyles[0].text.codePointCount(0, textStyles[0].text.length()) * 45f);
    }

    private void buildLines() {
        lines.clear();

        int length = textStyles[0].text.codePointCount(0, textStyles[0].text.length());
        float textH = measureLineHeight(textStyles[0].fillPaint) * 0.5f;
        // The newline is counted here but never becomes a glyph, so the last glyph slot ends
        // before frame 299.
        framesPerChar = (299 - 0) / (float) length;

        KeyframeTrack fadeNLine = new KeyframeTrack();
        // Each glyph's dip starts 4 frames into its slot; with framesPerChar 18.6875 it peaks at
        // frame 13 and recovers at 22.
        fadeNLine.addKeyframe(0 + 4, 0 + 4 + (int) (framesPerChar * 0.5), 0f, textH);
        fadeNLine.addKeyframe(0 + 4 + (int) (framesPerChar * 0.5), 0 + 4 + (int) framesPerChar, textH, 0f);

        KeyframeTrack slideNLine = new KeyframeTrack();
        slideNLine.addKeyframe(0 + 4, 0 + 4 + (int) (framesPerChar * 0.5), 1f, 0.6f);
        slideNLine.addKeyframe(0 + 4 + (int) (framesPerChar * 0.5), 0 + 4 + (int) framesPerChar, 0.6f, 1f);

        String[] strings = textStyles[0].text.split("\n");
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            Line line = new Line();
            line.text = s;

            for (int j = 0; j < s.length(); j = s.offsetByCodePoints(j, 1)) {
                Glyph glyph = new Glyph(s.substring(j, s.offsetByCodePoints(j, 1)));
                glyph.slideAnim = slideNLine;
                glyph.fadeAnim = fadeNLine;
                line.glyphs.add(glyph);
            }

            lines.add(line);
        }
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
        // Frame 300 comes after every track has ended, so the still frame shows the settled
        // caption with no picture.
        return 300;
    }

    @Override
    public int getTotalFrame() {
        return 301;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
        drawPictureTrail(canvas);
    }

    /**
     * The line's full text is measured for centering, and its glyphs are drawn left to right, each
     * at its own width.
     */
    private static class Line {
        public String text;
        public List<Glyph> glyphs = new ArrayList<>();
    }

    private static class Glyph {
        public String text;
        public KeyframeTrack slideAnim;
        public KeyframeTrack fadeAnim;

        public Glyph(String text) {
            this.text = text;
        }
    }
}

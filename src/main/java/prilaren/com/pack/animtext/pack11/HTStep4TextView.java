/*
 * Animates a two-line text that is revealed glyph by glyph. Each glyph in turn dips down and
 * squashes vertically, while a spinning picture with three fading trailing copies moves along a
 * track just above the text, keeping pace with the glyph being animated. refreshTextStyles
 * measures the text, then buildGlyphs splits it into lines and glyphs and sets charDuration.
 * layoutGlyphs then turns that split into the x and y tracks the picture follows, so the two must
 * run in that order. Each onDraw reads the shared currentFrame, draws the glyphs, then draws the
 * picture trail over them.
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

public class HTStep4TextView extends AnimateTextView {

    private float maxWidth;
    private float maxHeight;

    // text
    private float textWidth;
    private float textHeight;

    private Paint paint;

    /**
     * One code point of a line; every glyph holds the same two tracks, and drawGlyphs shifts the
     * frame it samples them at by the glyph's index.
     */
    private static class Glyph {
        public String text;
        // 出现用的相对于逐字时间的进度差值曲线
        public KeyframeTrack offsetCurve;
        public KeyframeTrack scaleCurve;

        public Glyph(String text) {
            this.text = text;
        }
    }

    private static class Line {
        public String text;
        public List<Glyph> glyphs = new ArrayList<>();

        public Line() {
        }
    }

    // 位置相关
    KeyframeTrack xCurve = new KeyframeTrack();
    KeyframeTrack yCurve = new KeyframeTrack();
    KeyframeTrack slideCurve = new KeyframeTrack();
    KeyframeTrack rotationCurve = new KeyframeTrack();


    /**
     * Frames per glyph slot; buildGlyphs replaces the initial 10 with 299 divided by the
     * code-point count, e.g. 299 / 16 = 18.6875 for the default text, whose newline is counted.
     */
    private float charDuration = 10;
    private List<Line> lines = new ArrayList<>();


    /**
     * Picture box size, also used to derive the hop height and the track's height above the text.
     */
    private float glyphWidth = 24f;
    private float glyphHeight = 24f;

    private float scale = 0.4f;
    private RectF glyphRect = new RectF();

    /**
     * baseRatio times glyphHeight is the hop height (24 * 0.26 = 6.24); topRatio times glyphHeight
     * lifts the track above the text top (24 * 0.8 = 19.2).
     */
    private float baseRatio = 0.26f;
    private float topRatio = 0.8f;

    public HTStep4TextView(Context context) {
        super(context);
        init();
    }

    public HTStep4TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float easeOut(float t){
        return easeInOutQuint(t);
    }

    private float easeIn(float t){
        return easeInOutQuint(t);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
       super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    private void drawPictureTrail(Canvas canvas) {
        // The trail is hidden from frame 298 on, so the still frame shows text only.
        if (currentFrame >= 299 - 1){ return; }
        canvas.save();

        // Four copies spaced a quarter slot apart: with charDuration 18.6875 the offsets truncate
        // to 0, 4, 9 and 14 frames, so each copy replays the head's path that much later.
        float pieceDuration = charDuration * 1f;
        int pieceCount = 4;


        float pieceInter = pieceDuration/pieceCount;

        // Drawn oldest copy first (i = 3) so the head (i = 0) lands on top.
        for (int i = pieceCount - 1; i >=0;  i--) {

            // 前面的点要延迟流逝
            float timeOffset = i *pieceInter;

            float x = xCurve.valueAt(currentFrame - ((int)timeOffset));
            float y = yCurve.valueAt(currentFrame - ((int)timeOffset));

            float moveDy = 0;
            // From frame 296 on the hop is skipped and the picture rides the bare track.
            if (currentFrame <= 295){
                // Glyph slot under the head; the limit counts the newline too, so slots 0 to 15
                // pass for the default text.
                int index = (int) ((currentFrame)/charDuration);
                if (index >= textStyles[0].text.codePointCount(0, textStyles[0].text.length())){ canvas.restore(); return;}
                // xCurve counts glyphs only; the slots past the last glyph keep measuring it.
                float h  = measureTextHeight(glyphAt(index), textStyles[0].fillPaint);
                // diff is how much shorter this glyph is than a full line, so the hop starts and
                // ends lower over short glyphs while its midpoint stays at glyphHeight *
                // baseRatio.
                float diff = measureLineHeight(textStyles[0].fillPaint) - h;

                // Position inside the current slot; subtracting timeOffset makes trailing copies
                // sample the hop earlier in the same slot.
                float t = currentFrame%charDuration;

                float startY = glyphHeight*baseRatio + diff;
                float endY = glyphHeight*baseRatio + diff;

                // Only the outer ends of the two keyframes are rewritten, because they depend on
                // the glyph under the head.
                slideCurve.getKeyframe(0).setStartValue(startY);
                slideCurve.getKeyframe(1).setEndValue(endY);

                moveDy = slideCurve.valueAt((int) (t - timeOffset));
            }

            y += moveDy;

            float rot = rotationCurve.valueAt(currentFrame - ((int)timeOffset));

            // Trailing copies fade by age: i = 1, 2, 3 give alpha 150, 100 and 50, the head stays
            // 255.
            float rate = (1 - (i*1f)/pieceCount);
            int alpha = i == 0 ? 255 : (int)(200*rate);
            paint.setAlpha(alpha);

            // The box is centred on the track point and rotated about that centre inside its own
            // save, so rotations do not accumulate across copies.
            glyphRect.set(x-glyphWidth/2,y-glyphHeight/2, x + glyphWidth/2, y + glyphHeight/2);
            canvas.save();
            canvas.rotate(rot, x, y);
            drawPicRectWith(canvas, 0, glyphRect, paint);
            canvas.restore();
            paint.setAlpha(255);

        }

        canvas.restore();
    }

    private void drawGlyphs(Canvas canvas) {
        canvas.save();

        float lineX = center.x;
        float lineY = center.y;

        int index = 0;
        float lineH = measureLineHeight(textStyles[0].fillPaint);
        // First baseline is the measured block's top plus one line height; lines then step by
        // lineH + 24, the same gap passed to measureMultiLine.
        float y = lineY - textHeight / 2 + lineH;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            float lineTextWidth = textStyles[0].fillPaint.measureText(line.text);
            float x = lineX - lineTextWidth / 2;

            for (int j = 0; j < line.glyphs.size(); j++) {
                Glyph g = line.glyphs.get(j);
                float glyphW = textStyles[0].fillPaint.measureText(g.text);

                // index runs across all lines, so glyph n's tracks start at frame n *
                // charDuration.
                float dy = g.offsetCurve.valueAt(currentFrame - (int)(index*charDuration));
                float scale = g.scaleCurve.valueAt(currentFrame - (int)(index*charDuration));

                // Squash is pivoted half a line above the shifted baseline; the inverse scale
                // undoes it without another save, which needs scale never to be 0, and the curve
                // stays between 0.6 and 1.
                canvas.scale(1, scale, x + glyphW/2, y + dy - lineH/2);
                drawTextItem(canvas, g.text, x + glyphW/2, y + dy, textStyles[0]);
                canvas.scale(1, 1f/scale, x + glyphW/2, y + dy - lineH/2);

                x += glyphW;
                index++;
            }

            // y下移
            y += lineH + 24f;
        }

        canvas.restore();
    }

    // region computing
    private void init(){

        // setupText must come first because initCurves reads textStyles[0].text.
        setupText();
        loadPicBitmaps();
        // slideCurve uses charDuration as it is when init runs; layoutGlyphs rebuilds it for the
        // charDuration that buildGlyphs sets.
        initCurves();
    }

    private void buildSlideCurve() {
        slideCurve = new KeyframeTrack();
        // With charDuration 18.6875 the hop rises from 0 to 6.24 over frames 0 to 9 and falls back
        // over 9 to 18.
        slideCurve.addKeyframe(0,(int)(charDuration*0.5f),0 ,glyphHeight*baseRatio, v -> easeIn(v));
        slideCurve.addKeyframe((int)(charDuration*0.5f),(int)(charDuration),glyphHeight*baseRatio ,0, v -> easeOut(v));
    }

    private void initCurves(){
        buildSlideCurve();

        // Spin for the first draw: 16 chars * 45 = 720 degrees across frames 0 to 299;
        // layoutGlyphs later sets the end value from the code-point count.
        rotationCurve.addKeyframe(0,299,0 ,textStyles[0].text.length() * 45);
    }
    // endregion

    // region setting
    private void setupText() {
        textStyles = new TextStyle[]{
                new TextStyle(48f)
        };

        textStyles[0].text = "Merry Chr\nistmas";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void layoutGlyphs() {
        // Position tracks are recreated on each refresh so keyframes do not pile up; rotationCurve
        // is kept and only its end value changes.
        xCurve = new KeyframeTrack();
        yCurve = new KeyframeTrack();
        buildSlideCurve();

        float lineH = measureLineHeight(textStyles[0].fillPaint);
        float lineX = center.x;
        float lineY = center.y - textHeight / 2  - glyphHeight * topRatio;

        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            float lineW = textStyles[0].fillPaint.measureText(line.text);

            // The picture sweeps each line from left to right edge during that line's slots:
            // frames 0 to 168 for the first default line and 168 to 280 for the second.
            xCurve.addKeyframe(0 + (int)(index*charDuration), 0 + (int)((index + line.glyphs.size())*charDuration), lineX - lineW/2, lineX+lineW/2);
            yCurve.addKeyframe((int)(index*charDuration), (int)((index+line.glyphs.size())*charDuration), lineY + i*(lineH + 24f), lineY + i*(lineH+ 24f));

            index += line.glyphs.size();

        }

        rotationCurve.getKeyframe(0).setEndValue(textStyles[0].text.codePointCount(0, textStyles[0].text.length()) * 45);
    }
    // endregion

    // region 逐字生成
    private void buildGlyphs(){
        // Cleared so a repeated refresh rebuilds instead of appending.
        lines.clear();

        int charCount = textStyles[0].text.codePointCount(0, textStyles[0].text.length());
        float dy = measureLineHeight(textStyles[0].fillPaint) * 0.5f;

        // Empty text gives charCount 0, and the float division yields Infinity instead of
        // throwing.
        this.charDuration = 299f / charCount;

        KeyframeTrack offsetCurve = new KeyframeTrack();
        // Keyframes start 4 frames into each slot: (int)(18.6875 * 0.5) = 9, so offset goes 0 to
        // dy over frames 4 to 13 and back over 13 to 22, and scale goes 1 to 0.6 to 1 on the same
        // frames.
        offsetCurve.addKeyframe(4,(int)(charDuration*0.5) + 4,0 ,dy);
        offsetCurve.addKeyframe((int)(charDuration*0.5) + 4,(int)(charDuration)+ 4,dy ,0);

        KeyframeTrack scaleCurve = new KeyframeTrack();
        scaleCurve.addKeyframe(4,(int)(charDuration*0.5) + 4,1 ,0.6f);
        scaleCurve.addKeyframe((int)(charDuration*0.5) + 4,(int)(charDuration)+ 4,0.6f,1f);

        // split drops trailing empty strings, so a trailing newline adds no line, though it still
        // counts in charCount.
        String[] rawLines = textStyles[0].text.split("\n");
        for (int i = 0; i < rawLines.length; i++) {
            String raw = rawLines[i];
            Line line = new Line();
            line.text = raw;

            // Steps by code point so a surrogate pair stays one glyph, matching codePointCount
            // elsewhere.
            for (int j = 0; j < raw.length(); j = raw.offsetByCodePoints(j, 1)) {
                Glyph glyph = new Glyph(raw.substring(j, raw.offsetByCodePoints(j, 1)));
                glyph.scaleCurve = scaleCurve;
                glyph.offsetCurve = offsetCurve;
                line.glyphs.add(glyph);
            }

            lines.add(line);
        }
    }
    // endregion

    // region implement parent
    @Override
    protected float getAnimateMaxWidth() {
        return this.maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return this.maxHeight;
    }

    @Override
    public int getTotalFrame() {
        return 301;
    }

    @Override
    public int getStillFrame() {
        return 300;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 24f, textStyles[0].fillPaint, true);

        float paddingX = 15;
        float paddingY = 5;
        maxWidth = textWidth + paddingX * 2;
        // The extra 66 plus padding reserves room above the text for the picture track.
        maxHeight = textHeight + paddingY*2 + 66 + paddingY*2;

        scale = Math.max(glyphWidth/66f, glyphHeight/66f);

        // layoutGlyphs reads the lines and charDuration that buildGlyphs sets.
        buildGlyphs();
        layoutGlyphs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawGlyphs(canvas);
        drawPictureTrail(canvas);
    }
    // endregion
}

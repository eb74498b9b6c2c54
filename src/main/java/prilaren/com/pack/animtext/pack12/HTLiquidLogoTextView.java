/*
 * Animates a logo card: a picture grows from nothing while spinning back from 159 degrees and
 * drifting upward, above a title and a subtitle whose characters each rise into place and grow
 * from zero size. refreshTextStyles measures both texts and sets the card size and the vertical
 * shift offsetY. It then calls buildRows, which gives every code point its own pair of offset and
 * scale tracks, both driven by one randomly chosen easing curve. drawTitle and drawSubtitle lay
 * out glyphs with fixed-size paints but draw them through text styles resized every frame.
 * drawRotatedLayer paints the picture last, above the text.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.Keyframe;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLiquidLogoTextView extends AnimateTextView {
    /**
     * Pairs of start and end frames: translate runs 20 to 88, scale 5 to 50 and rotate 3 to 55.
     */
    private static final int[] keyframeSpans = new int[]{20, 88, 5, 50, 3, 55};
    /**
     * Picture scale range, from 0 (zero size) to the full 240 px side.
     */
    private static final float[] fadeRange = new float[]{0, 1};
    /**
     * Rotation in degrees, from 159 back to upright.
     */
    private static final float[] rotateRange = new float[]{159, 0};
    /**
     * Title characters animate over frames 35 to 98; 98 is also the still frame, so every glyph
     * has settled there.
     */
    private static final int[] titleCharFrames = new int[]{35, 98};
    private static final float[] titleCharRange = new float[]{0, 1};
    /**
     * Subtitle characters start 10 frames after the title's but finish at the same frame.
     */
    private static final int[] subtitleCharFrames = new int[]{45, 98};
    private static final float[] subtitleCharRange = new float[]{0, 1};

    private KeyframeTrack translateAnimator = new KeyframeTrack();
    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack rotateAnimator = new KeyframeTrack();
    private RectF rotateRect = new RectF();
    private Paint rotatePaint = new Paint();

    /**
     * Vertical shift added to every layer so the stacked content sits in the card; set in
     * refreshTextStyles.
     */
    private float offsetY;
    /**
     * Fixed 65 px paint used only for measuring, so glyph positions do not move while the drawn
     * size grows.
     */
    private Paint titlePaint;
    private List<Row> titleRows = new ArrayList<>();
    private Paint subtitlePaint;
    private List<Row> subtitleRows = new ArrayList<>();
    private float titleHeight;
    private float maxWidth;
    private float animHeight;
    /**
     * Unseeded, so each rebuild of the rows gives the glyphs a new mix of easing curves.
     */
    private Random random = new Random();

    public HTLiquidLogoTextView(Context context) {
        super(context);
        init();
    }

    public HTLiquidLogoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static float linearEase(float p) {
        return p;
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;
        // The title block's top sits 92 px below the shifted center.
        cy += 92;
        cy += offsetY;
        Paint p = titlePaint;
        for (int i = 0; i < titleRows.size(); i++) {
            Row row = titleRows.get(i);
            // Row width comes from the fixed-size paint, so the row stays centered on cx at every
            // frame.
            float x = cx - p.measureText(row.text) / 2;
            for (int j = 0; j < row.glyphs.size(); j++) {
                Glyph glyph = row.glyphs.get(j);
                float w = p.measureText(glyph.text);
                float s = glyph.scaleAnimator.valueAt(currentFrame);
                float yOffset = glyph.offsetAnimator.valueAt(currentFrame);
                // Drawn size follows the glyph's scale track: 0 at frame 35, reaching 65 px by
                // frame 98.
                textStyles[0].setTextSize(s * 65);
                // Each glyph is drawn at its row's vertical middle plus an offset that starts 224
                // px below and falls to 0.
                drawTextItem(canvas, glyph.text, x + w / 2, cy + measureLineHeight(p) / 2 + yOffset, textStyles[0]);
                x += w;
            }
            // Row step uses the same 130/6 gap passed to measureMultiLine for titleHeight.
            cy += measureLineHeight(p) + 130 / 6f;
        }
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;
        cy += 20;
        cy += 92;
        // The subtitle starts below the title block plus a 20 px gap; titleHeight is current
        // because refreshTextStyles sets it before any redraw.
        cy += titleHeight;
        cy += offsetY;
        Paint p = subtitlePaint;
        for (int i = 0; i < subtitleRows.size(); i++) {
            Row row = subtitleRows.get(i);
            float x = cx - p.measureText(row.text) / 2;
            for (int j = 0; j < row.glyphs.size(); j++) {
                Glyph glyph = row.glyphs.get(j);
                float w = p.measureText(glyph.text);
                float s = glyph.scaleAnimator.valueAt(currentFrame);
                float yOffset = glyph.offsetAnimator.valueAt(currentFrame);
                // Same scheme as the title, with a 40 px base size; these glyphs rise from 156 px
                // below.
                textStyles[1].setTextSize(s * 40);
                drawTextItem(canvas, glyph.text, x + w / 2, cy + measureLineHeight(p) / 2 + yOffset, textStyles[1]);
                x += w;
            }
            // 40/3 matches the gap used to measure the subtitle height.
            cy += measureLineHeight(p) + 40 / 3f;
        }
        canvas.restore();
    }


    private void drawRotatedLayer(Canvas canvas) {
        canvas.save();
        float yOffset = translateAnimator.valueAt(currentFrame);
        float scale = scaleAnimator.valueAt(currentFrame);
        float rotate = rotateAnimator.valueAt(currentFrame);
        // Square with side 240 times the scale track, centered horizontally and lowered by the
        // translate track plus offsetY; at frame 5 the side is 0, and by frame 50 it is 240.
        rotateRect.set(
                center.x - (scale * 240) / 2,
                center.y - (scale * 240) / 2 + yOffset + offsetY,
                center.x + (scale * 240) / 2,
                center.y + (scale * 240) / 2 + yOffset + offsetY);
        // The pivot is the square's own center, so the spin does not move it.
        canvas.rotate(rotate, center.x, center.y + yOffset + offsetY);
        drawPicRectWith(canvas, 0, rotateRect, rotatePaint);
        canvas.restore();
    }

    private static class Row {
        public String text;
        public List<Glyph> glyphs = new ArrayList<>();
    }

    private static class Glyph {
        public String text;
        public KeyframeTrack offsetAnimator;
        public KeyframeTrack scaleAnimator;

        public Glyph(String text, KeyframeTrack offsetAnimator, KeyframeTrack scaleAnimator) {
            this.text = text;
            this.offsetAnimator = offsetAnimator;
            this.scaleAnimator = scaleAnimator;
        }
    }

    private void init() {
        initStyles();
        setupAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(65),
                new TextStyle(40),
        };
        textStyles[0].text = "Your logo here";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#F4CC21"));
        textStyles[1].text = "channel description";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#F4CC21"));

        titlePaint = new Paint();
        titlePaint.setTextSize(65);
        subtitlePaint = new Paint();
        subtitlePaint.setTextSize(40);
    }

    // picks one of the easing curves at random, linear for the last slot
    private Keyframe.ProgressMapper getRandomMapperValueListener() {
        Keyframe.ProgressMapper progressMapper;
        // nextInt(22) yields 0 to 21; cases 0 to 20 map to 21 named curves and 21 falls to the
        // default, so each curve, linear included, has a 1 in 22 chance.
        int i = random.nextInt(22);
        switch (i) {
            case 0:
                progressMapper = this::easeInQuad;
                break;
            case 1:
                progressMapper = this::easeOutQuad;
                break;
            case 2:
                progressMapper = this::easeInOutQuad;
                break;
            case 3:
                progressMapper = this::easeInCubic;
                break;
            case 4:
                progressMapper = this::easeOutCubic;
                break;
            case 5:
                progressMapper = this::easeInOutCubic;
                break;
            case 6:
                progressMapper = this::easeInQuart;
                break;
            case 7:
                progressMapper = this::easeOutQuart;
                break;
            case 8:
                progressMapper = this::easeInOutQuart;
                break;
            case 9:
                progressMapper = this::easeInQuint;
                break;
            case 10:
                progressMapper = this::easeOutQuint;
                break;
            case 11:
                progressMapper = this::easeInOutQuint;
                break;
            case 12:
                progressMapper = this::easeInSine;
                break;
            case 13:
                progressMapper = this::easeOutSine;
                break;
            case 14:
                progressMapper = this::easeInOutSine;
                break;
            case 15:
                progressMapper = this::easeInCircle;
                break;
            case 16:
                progressMapper = this::easeOutCircle;
                break;
            case 17:
                progressMapper = this::easeInOutCircle;
                break;
            case 18:
                progressMapper = this::easeInExpo;
                break;
            case 19:
                progressMapper = this::easeOutExpo;
                break;
            case 20:
                progressMapper = this::easeInOutExpo;
                break;
            default:
                progressMapper = HTLiquidLogoTextView::linearEase;
                break;
        }
        return progressMapper;
    }

    private void setupAnimators() {
        // Lifts the picture by 116 px between frames 20 and 88.
        translateAnimator.addKeyframe(
                keyframeSpans[0],
                keyframeSpans[1],
                0,
                -116,
                this::easeInOutCircle);
        scaleAnimator.addKeyframe(
                keyframeSpans[2],
                keyframeSpans[3],
                fadeRange[0],
                fadeRange[1],
                this::easeInOutExpo);
        rotateAnimator.addKeyframe(
                keyframeSpans[4],
                keyframeSpans[5],
                rotateRange[0],
                rotateRange[1],
                this::easeInOutCubic);
    }

    private void buildRows() {
        titleRows.clear();
        String[] rows = textStyles[0].text.split("\n");
        for (String r : rows) {
            Row row = new Row();
            row.text = r;
            // Stepping by code point keeps a surrogate pair together as one glyph with one set of
            // tracks.
            for (int k = 0; k < r.length(); k = r.offsetByCodePoints(k, 1)) {
                // One mapper is shared by the glyph's offset and scale tracks, so its rise and its
                // growth follow the same curve.
                Keyframe.ProgressMapper random = getRandomMapperValueListener();
                KeyframeTrack offsetAnimator = new KeyframeTrack();
                offsetAnimator.addKeyframe(
                        titleCharFrames[0],
                        titleCharFrames[1],
                        224,
                        0,
                        random
                );
                KeyframeTrack scaleAnimator = new KeyframeTrack();
                scaleAnimator.addKeyframe(
                        titleCharFrames[0],
                        titleCharFrames[1],
                        titleCharRange[0],
                        titleCharRange[1],
                        random
                );
                Glyph glyph = new Glyph(r.substring(k, r.offsetByCodePoints(k, 1)), offsetAnimator, scaleAnimator);
                row.glyphs.add(glyph);
            }
            titleRows.add(row);
        }

        // Subtitle rows are built the same way, with a 156 px start offset and frames 45 to 98.
        subtitleRows.clear();
        rows = textStyles[1].text.split("\n");
        for (String r : rows) {
            Row row = new Row();
            row.text = r;
            for (int k = 0; k < r.length(); k = r.offsetByCodePoints(k, 1)) {
                Keyframe.ProgressMapper random = getRandomMapperValueListener();
                KeyframeTrack offsetAnimator = new KeyframeTrack();
                offsetAnimator.addKeyframe(
                        subtitleCharFrames[0],
                        subtitleCharFrames[1],
                        156,
                        0,
                        random
                );
                KeyframeTrack scaleAnimator = new KeyframeTrack();
                scaleAnimator.addKeyframe(
                        subtitleCharFrames[0],
                        subtitleCharFrames[1],
                        subtitleCharRange[0],
                        subtitleCharRange[1],
                        random
                );
                Glyph glyph = new Glyph(r.substring(k, r.offsetByCodePoints(k, 1)), offsetAnimator, scaleAnimator);
                row.glyphs.add(glyph);
            }
            subtitleRows.add(row);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // drawTitle and drawSubtitle change the styles' text size every frame, so the base sizes
        // are set again here before measuring.
        textStyles[0].fillPaint.setTextSize(65);
        // Copying the style's typeface keeps the measuring paints in step with the glyphs that
        // drawTextItem renders.
        titlePaint.setTypeface(textStyles[0].fillPaint.getTypeface());
        float titleWidth = measureItemWidth(textStyles[0]);
        // Adds 130 px of horizontal padding; a 300 px title becomes 430.
        titleWidth += 130;
        textStyles[1].fillPaint.setTextSize(40);
        subtitlePaint.setTypeface(textStyles[1].fillPaint.getTypeface());
        float subtitleWidth = measureItemWidth(textStyles[1]);
        subtitleWidth += 130;

        // Both heights use the same line gaps that the draw loops step by.
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 130 / 6f, textStyles[0].fillPaint, true);
        float subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 40 / 3f, textStyles[1].fillPaint, true);

        maxWidth = Math.max(titleWidth, subtitleWidth);
        // Minimum card width is 280 px, wider than the 240 px picture.
        maxWidth = Math.max(maxWidth, 280);

        // Stacked heights: 130 px top space, 240 px picture, title, 48 px gap, subtitle, then 6
        // plus 20 px at the bottom.
        animHeight = 130 + 240 + titleHeight + 48 + subtitleHeight + 6 + 20;
        // offsetY equals 250 - animHeight/2, where 250 is the 130 px top space plus half the
        // picture; with animHeight 600, offsetY is -50.
        offsetY = -(animHeight / 2 - 130 - 240 / 2);


        // Rows are rebuilt after every style refresh, which draws new random curves for every
        // glyph.
        buildRows();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    public int getStillFrame() {
        return 98;
    }

    @Override
    public int getTotalFrame() {
        return 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
        // The picture is drawn last, so it overlaps the text.
        drawRotatedLayer(canvas);
    }
}

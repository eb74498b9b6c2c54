/*
 * Animates a red bar at the centre, a title rising from behind its top edge and a second text
 * dropping from behind its bottom edge, then fades all three out. setupTracks builds the keyframe
 * tracks, and refreshTextStyles measures the texts and rewrites the slide tracks' values to fit
 * them. onDraw samples every track at currentFrame and draws the bar, then the title, then the
 * second text. The 1.3 peak of the scale tracks is carried into getAnimateMaxWidth and getFitRect
 * so the reported bounds cover the largest drawn size.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTBeautifulTextView extends AnimateTextView {

    public HTBeautifulTextView(Context context) {
        super(context);
        init();
    }

    public HTBeautifulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Frames 63 to 111. setupTracks gives titleFrames to logoScale, subtitleFrames (60 to 108) to
     * titleScale and logoFrames (66 to 114) to subtitleScale.
     */
    private static final int[] titleFrames = {63, 111};

    private static final int[] subtitleFrames = {(int)(3.75f * 16), (int)(6.75f * 16)};

    private static final int[] logoFrames = {(int)(4.125f * 16), (int)(7.125f * 16)};

    /**
     * Frames 1, 60, 118 and 153. The intro keyframe spans the first two and the exit keyframe the
     * last two; titleClip (3, 63, 121, 156) and subtitleClip (6, 66, 115, 150) follow the same
     * pattern.
     */
    private static final int[] pulseFrames = {(int)(0.0625f * 16), (int)(3.75f * 16), (int)(7.375f * 16), (int)(9.5625f * 16)};

    private static final int[] titleClip = {(int)(0.1875f * 16), (int)(3.9375f * 16), (int)(7.5625f * 16), (int)(9.75f * 16)};

    private static final int[] subtitleClip = {(int)(0.375f * 16), (int)(4.125f * 16), (int)(7.1875f * 16), (int)(9.375f * 16)};

    /**
     * Bar size in px before the scales in drawBar are applied.
     */
    private static final Size logoSize = new Size(461, 22);

    private KeyframeTrack logoScale = new KeyframeTrack();

    private KeyframeTrack titleScale = new KeyframeTrack();

    private KeyframeTrack subtitleScale = new KeyframeTrack();

    private KeyframeTrack logoAlpha = new KeyframeTrack();

    private KeyframeTrack logoSlide = new KeyframeTrack();

    private KeyframeTrack logoFade = new KeyframeTrack();

    private KeyframeTrack titleAlpha = new KeyframeTrack();

    private KeyframeTrack titleOffset = new KeyframeTrack();

    private KeyframeTrack titleSlide = new KeyframeTrack();

    private KeyframeTrack subtitleAlpha = new KeyframeTrack();

    private KeyframeTrack subtitleOffset = new KeyframeTrack();

    private KeyframeTrack subtitleSlide = new KeyframeTrack();

    private BezierEasing easeIn = new BezierEasing(0.3f, 0.0f, 0.4f, 1.0f, false);
    private BezierEasing fadeOut = new BezierEasing(0.6f, 1.0f, 0.7f, 0.0f, true);
    private BezierEasing easeInOut = new BezierEasing(0.56f, 0.0f, 0.0f, 1.0f, false);

    /**
     * Reused every frame and reset before the bar's scale and offset are set.
     */
    private Matrix logoMatrix = new Matrix();
    private BezierEasing swingIn = new BezierEasing(0.57f, 0, 0.14f, 1, false);
    private BezierEasing swingOut = new BezierEasing(0.6f, 1.0f, 0.9f, 0.0f, true);

    private float titleHeight;
    private float subtitleHeight;

    private void initStyles() {
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.RED)
        };

        textStyles = new TextStyle[] {
                new TextStyle(300.0f),
                new TextStyle(70.0f)
        };

        textStyles[0].text = "BEAUTIFUL";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "A beautiful pack where anyone\ncan find something awesome in it.";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
    }

    private void setupTracks() {
        // Each scale eases from 1.3 to 1.0 with the base class's cubic easing, staggered 3 frames
        // apart (60, 63, 66).
        logoScale.addKeyframe(titleFrames[0], titleFrames[1], 1.3f, 1.0f, v -> easeInOutCubic(v));
        titleScale.addKeyframe(subtitleFrames[0], subtitleFrames[1], 1.3f, 1.0f, v -> easeInOutCubic(v));
        subtitleScale.addKeyframe(logoFrames[0], logoFrames[1], 1.3f, 1.0f, v -> easeInOutCubic(v));

        // logoAlpha, logoSlide's second keyframe and logoFade share frames 118 to 153, so the bar
        // fades, narrows from 1.2 to 0.5 and moves 600 px down together.
        logoAlpha.addKeyframe(pulseFrames[2], pulseFrames[3], 255f, 0f, fadeOut);
        // logoSlide is the bar's horizontal scale, widening it from 0 to 1.2 over frames 1 to 60.
        logoSlide.addKeyframe(pulseFrames[0], pulseFrames[1], 0.0f, 1.2f, swingIn);
        logoSlide.addKeyframe(pulseFrames[2], pulseFrames[3], 1.2f, 0.5f, swingOut);
        logoFade.addKeyframe(pulseFrames[2], pulseFrames[3], 0, 600, v -> reverseEaseC(v));

        titleAlpha.addKeyframe(titleClip[0], titleClip[1], 0f, 255f, easeIn);
        titleAlpha.addKeyframe(titleClip[2], titleClip[3], 255f, 0f, fadeOut);
        // Letter spacing starts at -0.25 (-0.3 for the second text), so the letters start packed
        // and spread to normal while fading in.
        titleOffset.addKeyframe(titleClip[0], titleClip[1], -0.25f, 0.0f, easeInOut);
        // The 0 values here are replaced in refreshTextStyles once the text heights are known;
        // only the frames and easings set here are kept.
        titleSlide.addKeyframe(titleClip[0], titleClip[1], 0.0f, 0.0f, v -> easeInOutCubic(v));
        titleSlide.addKeyframe(titleClip[2], titleClip[3], 0.0f, 0.0f, v -> reverseEaseB(v));

        subtitleAlpha.addKeyframe(subtitleClip[0], subtitleClip[1], 0f, 255f, easeIn);
        subtitleAlpha.addKeyframe(subtitleClip[2], subtitleClip[3], 255f, 0f, fadeOut);
        subtitleOffset.addKeyframe(subtitleClip[0], subtitleClip[1], -0.3f, 0.0f, easeInOut);
        subtitleSlide.addKeyframe(subtitleClip[0], subtitleClip[1], 0.0f, 0.0f, v -> easeInOutCubic(v));
        subtitleSlide.addKeyframe(subtitleClip[2], subtitleClip[3], 0.0f, 0.0f, v -> reverseEaseA(v));
    }

    /**
     * Each of the three reverse easings returns 1 minus fadeOut at v.
     */
    private float reverseEaseA(float v) {
        return 1.0f - fadeOut.getValue(v);
    }

    private float reverseEaseB(float v) {
        return 1.0f - fadeOut.getValue(v);
    }

    private float reverseEaseC(float v) {
        return 1.0f - fadeOut.getValue(v);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // update title's height
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20.0f, textStyles[0].fillPaint, true);
        // With titleHeight 200, keyframe 0 gets X 100 and Y -150. Keyframe 1 starts at that Y and
        // adds 650 to its own current Y.
        titleSlide.getKeyframe(0).setStartValue(titleHeight / 2);
        titleSlide.getKeyframe(0).setEndValue(-(titleHeight / 2 + 50.0f));
        titleSlide.getKeyframe(1).setStartValue(titleSlide.getKeyframe(0).getEndValue());
        titleSlide.getKeyframe(1).setEndValue(titleSlide.getKeyframe(1).getEndValue() + 650.0f);

        // update subtitle's height
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 20.0f, textStyles[1].fillPaint, true);
        // Mirrors the title: the second text moves from -h/2 to h/2 + 50, for example -50 to 100
        // for a 100 px height, out from under the bar.
        subtitleSlide.getKeyframe(0).setStartValue(-subtitleHeight / 2);
        subtitleSlide.getKeyframe(0).setEndValue(subtitleHeight / 2 + 50.0f);
        subtitleSlide.getKeyframe(1).setStartValue(subtitleSlide.getKeyframe(0).getEndValue());
        subtitleSlide.getKeyframe(1).setEndValue(subtitleSlide.getKeyframe(1).getEndValue() + 650.0f);
    }

    private void drawBar(Canvas canvas) {
        canvas.save();
        // The outer canvas scale applies to everything drawn after it, logoMatrix included, so the
        // two scales multiply.
        float s = logoScale.valueAt(currentFrame);
        canvas.scale(s, s, center.x, center.y);
        s = logoSlide.valueAt(currentFrame);
        float y = logoFade.valueAt(currentFrame);
        logoMatrix.reset();
        // Scales x by logoSlide and y by a fixed 0.8, both about center. The translate is applied
        // after the scale, so logoFade's offset is not scaled by this matrix.
        logoMatrix.setScale(s, 0.8f, center.x, center.y);
        logoMatrix.postTranslate(0, y);
        canvas.concat(logoMatrix);
        // The 0 to 255 track value is truncated to an int alpha.
        shapeStyles[0].setAlpha((int)logoAlpha.valueAt(currentFrame));
        // The bar is 461 x 22 px centred on center.
        drawRectStyled(canvas, center.x - logoSize.getWidth()/2.0f, center.y - logoSize.getHeight()/2.0f,
                center.x + logoSize.getWidth()/2.0f, center.y + logoSize.getHeight()/2.0f, 0);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        float s = titleScale.valueAt(currentFrame);
        canvas.scale(s, s, center.x, center.y);
        // Only until frame 63 is the title clipped to the area above the bar's top edge less 5 px,
        // so it seems to rise from behind the bar; after that it draws unclipped.
        if (currentFrame <= titleClip[1]) {
            canvas.clipRect(center.x - getAnimateMaxWidth(), center.y - canvas.getHeight(),
                    center.x +  getAnimateMaxWidth(), center.y - logoSize.getHeight()/ 2.0f - 5.0f);
        }
        float t = titleSlide.valueAt(currentFrame);
        textStyles[0].setAlpha((int)titleAlpha.valueAt(currentFrame));
        textStyles[0].setLetterSpacing(titleOffset.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y + t, 20.0f);
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        float s = subtitleScale.valueAt(currentFrame);
        canvas.scale(s, s, center.x, center.y);
        // Same as drawTitle but mirrored: until frame 66 the text is clipped to the area 5 px
        // below the bar's bottom edge.
        if (currentFrame <= subtitleClip[1]) {
            canvas.clipRect(center.x - getAnimateMaxWidth(), center.y + logoSize.getHeight()/ 2.0f + 5.0f,
                    center.x +  getAnimateMaxWidth(), center.y + canvas.getHeight());
        }
        float t = subtitleSlide.valueAt(currentFrame);
        textStyles[1].setAlpha((int)subtitleAlpha.valueAt(currentFrame));
        textStyles[1].setLetterSpacing(subtitleOffset.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[1], '\n', center.x, center.y + t, 20.0f);
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupTracks();
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Calls getFitRect, which re-measures both texts on every call.
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Takes the widest line with letter spacing forced to 0, using the larger of the current
        // text and the built-in default, then scales by 1.3, the largest scale track value.
        Paint p;
        float titleMaxWidth = 0;

        // A new Paint copied from the fill paint, so resetting letter spacing leaves the style's
        // paint unchanged; the same Paint is reused for the second text.
        p = new Paint(textStyles[0].fillPaint);
        p.setLetterSpacing(0.0f);
        titleMaxWidth = Math.max(titleMaxWidth, maxLineWidth(splitLines(textStyles[0].text, '\n'), p));
        titleMaxWidth = Math.max(titleMaxWidth , maxLineWidth(splitLines("BEAUTIFUL", '\n'), p));

        float subtitleMaxWidth = 0;

        p.set(textStyles[1].fillPaint);
        p.setLetterSpacing(0.0f);
        subtitleMaxWidth = Math.max(subtitleMaxWidth, maxLineWidth(splitLines(textStyles[1].text, '\n'), p));
        subtitleMaxWidth = Math.max(subtitleMaxWidth, maxLineWidth(splitLines(
                "A beautiful pack where anyone\ncan find something awesome in it.", '\n'), p));
        return Math.max(titleMaxWidth, subtitleMaxWidth) * 1.3f;
    }

    @Override
    public RectF getFitRect() {
        // Builds a new RectF on each call. Each vertical half-extent is half the 22 px bar height
        // plus a 50 px gap plus the text height, times 1.3; for example, titleHeight 200 gives a
        // top of center.y - 339.3.
        return new RectF(center.x - getAnimateMaxWidth() / 2, center.y - (logoSize.getHeight() / 2.0f + 50.0f + titleHeight) * 1.3f,
                center.x + getAnimateMaxWidth() / 2, center.y + (logoSize.getHeight() / 2.0f + 50.0f + subtitleHeight) * 1.3f);
    }

    @Override
    public int getStillFrame() {
        // Frame 114, where subtitleScale finishes its logoFrames keyframe and reaches 1.0.
        return (int) (7.125f * 16);
    }

    @Override
    public int getTotalFrame() {
        return (int) (9.75f * 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar is drawn first so both texts paint over it.
        drawBar(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
    }
}

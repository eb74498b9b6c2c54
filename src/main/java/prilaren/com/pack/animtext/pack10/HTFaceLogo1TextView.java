/*
 * Draws a 250-frame title animation on a canvas: a growing pill-shaped capsule carrying a sliding
 * title, a smaller filled capsule under it carrying a gradient-revealed subtitle, an intro circle
 * that is traced and then zoomed, coloured dots that pop around the centre, and three Lottie logos
 * drawn by hand. initKeyframes builds the KeyframeTracks once, and refreshTextStyles runs at the
 * start of each onDraw. That refresh measures both texts and rebuilds the boxes, paths and pivot,
 * along with the keyframe values that depend on text size. The draw helpers then read those shared
 * rectangles and paths, so they must run after the refresh and in onDraw's order. The Lottie views
 * are created one message after construction, added to the parent when there is one, and tinted
 * from the shape styles.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.Keyframe;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFaceLogo1TextView extends AnimateTextView {

    /**
     * Frame window 0 to 42, shared by the circle trace and the fade-in of the circle picture.
     */
    private static final int[] introFrames = {0, 42};
    /**
     * Frame marks read by index below: 12 and 22 start the zoom and stroke, 74 ends them, 194
     * starts the exit, and 236 and 242 end it.
     */
    private static final int[] keyFrames = {12, 22, 74, 194, 236, 242};
    /**
     * Unscaled stroke widths of the traced circle: 9 at frame 22, 6 at frame 74, and 0 after the
     * exit.
     */
    private static final float[] keyScales = {9.0f, 6.0f, 0f};
    /**
     * Canvas scales for the traced circle and the circle picture, going from 8 to 7 on entry and
     * back to 8 on exit.
     */
    private static final float[] pathScales = {8.0f, 7.0f};
    /**
     * Start and end frame for each of the eight dots, read as pairs; a dot is skipped outside its
     * window.
     */
    private static final int[] circleFrameRanges = {
            40, 104,
            46, 102,
            62, 118,
            54, 110,
            200, 250,
            192, 238,
            208, 250,
            200, 242
    };
    /**
     * Per-dot start value of the track whose result becomes the dot's stroke width; it falls to 0
     * by the window end.
     */
    private static final float[] circleRadii = {17f, 17f, 17f, 25f, 17f, 17f, 17f, 25f};
    /**
     * Per-dot final canvas scale applied to the 50-px dot circle, so dot 3 ends with a radius of
     * 50 × 1.75 = 87.5.
     */
    private static final float[] circleStrokes = {1f, 1f, 1.5f, 1.75f, 1f, 1f, 1.5f, 1.75f};
    /**
     * Fixed x,y offsets from the centre for dots 0 to 3, read as pairs.
     */
    private static final float[] circlePositions = {398, -609, 420, -122, -467, -160, -336, -718};
    /**
     * For dots 4 to 7, even entries are the start values of x and odd entries the start values of
     * y; circleYOffsets holds the matching end values.
     */
    private static final float[] circleXOffsets = {394, -375, 290, -764, -307, -52, -336, -718};
    private static final float[] circleYOffsets = {430, -381, 311, -785, -331, -28, -360, -742};
    private static final String[] circleColors = {"#FFFFFF", "#DC4DFF", "#0CDB65", "#FFFFFF", "#FFFFFF", "#DC4DFF", "#0CDB65", "#FFFFFF"};
    /**
     * Frame at which each Lottie view begins; its own frame is currentFrame minus this.
     */
    private static final int[] logoStartFrames = {40, 206, 194};
    private static final int[] ringFrames = {22, 88, 206, 236};
    private static final int[] rotationFrames = {22, 78};
    /**
     * Start and end of the vertical shift of the circular hole cut from the ring capsule; it is
     * used as a y offset in pixels, not as an angle.
     */
    private static final float[] rotationRange = {-447f, -360f};
    private static final int[] arcFrames = {60, 114, 178, 210};
    private static final int[] sideFrames = {60, 108, 166, 206};
    private static final int[] textSlideFrames = {48, 124, 180, 230};
    private static final int[] gradientFrames = {79, 139, 140, 190};
    /**
     * At full arc progress the pill outline shows 0–14% and 92–100% of its length, which meet at
     * the outline's start, plus 45–67% as a second arc.
     */
    private static final float[] arcLengthFractions = {0.14f, 0.08f};
    private static final float[] arcOffsetFractions = {0.05f, 0.17f};
    private LottieAnimationView logoAnim0;
    private LottieAnimationView logoAnim1;
    private LottieAnimationView logoAnim2;
    private KeyframeTrack progressAnim = new KeyframeTrack();
    private KeyframeTrack strokeWidthAnim = new KeyframeTrack();
    private KeyframeTrack strokeScaleAnim = new KeyframeTrack();
    private KeyframeTrack ringWidthAnim = new KeyframeTrack();
    private KeyframeTrack ringHeightAnim = new KeyframeTrack();
    private KeyframeTrack subtitleScaleAnim = new KeyframeTrack();
    /**
     * Each of these two tracks holds one placeholder keyframe that drawCircleDots retimes and
     * revalues for every dot on every draw.
     */
    private KeyframeTrack circleScaleAnim = new KeyframeTrack();
    private KeyframeTrack circleOffsetAnim = new KeyframeTrack();
    private KeyframeTrack arcAnim = new KeyframeTrack();
    private KeyframeTrack rotationAnim = new KeyframeTrack();
    private KeyframeTrack textSlideAnim = new KeyframeTrack();
    private KeyframeTrack gradientAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack zoomAnim = new KeyframeTrack();
    private PathMeasure circleMeasure;
    /**
     * Measures the pill outline of mainBox for drawArcStroke; it stays null until
     * refreshTextStyles runs, so drawing must follow that refresh.
     */
    private PathMeasure boxMeasure;
    private Path progressPath = new Path();
    private RectF mainBox = new RectF();
    private float boxWidth, boxHeight;
    private float titleWidth, titleHeight;
    private float subtitleWidth, subtitleHeight;
    private float subtitleBoxWidth, subtitleBoxHeight;
    private RectF ringRect = new RectF();
    private Path ringClipPath = new Path();
    private Path arcPath = new Path();
    private RectF subtitleBox = new RectF();
    private RectF subtitleClip = new RectF();
    private Paint circlePaint;
    private RectF circleRect = new RectF();
    private Paint fadePaint = new Paint();
    /**
     * Centre of the traced circle and the circle picture, 371 px above the view centre.
     */
    private float pivotX, pivotY;
    /**
     * Bounds reported to the base class; they stay zero until the first refresh.
     */
    private float maxWidth, maxHeight;

    public HTFaceLogo1TextView(Context context) {
        super(context);
        init();
    }

    public HTFaceLogo1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        return 250;
    }

    @Override
    public int getStillFrame() {
        return 139;
    }

    private void init() {
        initStyles();
        initKeyframes();
        loadPicBitmaps();
        // Posted so the Lottie views are created after the current message, when this view may
        // already have a parent to add them to.
        post(this::loadLottieFiles);
    }

    private void loadLottieFiles() {
        // logoAnim0 takes the second shape colour and the other two take the first, the same split
        // that applyAnimItem repeats.
        logoAnim0 = ensureLottieView(logoAnim0, "textedit/animExtraPicture/lottie/faceLogo1_0.json");
        logoAnim1 = ensureLottieView(logoAnim1, "textedit/animExtraPicture/lottie/faceLogo1_1.json");
        logoAnim2 = ensureLottieView(logoAnim2, "textedit/animExtraPicture/lottie/faceLogo1_2.json");
        setLottieColor(logoAnim0, shapeStyles[1].getColor());
        setLottieColor(logoAnim1, shapeStyles[0].getColor());
        setLottieColor(logoAnim2, shapeStyles[0].getColor());
    }

    /**
     * Creates and configures a view only when none exists, so repeated calls return the same
     * instance. The view is invisible in the parent, which therefore does not draw it;
     * drawLottieLayers draws it onto this canvas instead.
     */
    private LottieAnimationView ensureLottieView(LottieAnimationView view, String assetPath) {
        if (view == null) {
            view = new LottieAnimationView(getContext());
            if (getParent() == null) {
                return view;
            }
            ((ViewGroup) getParent()).addView(view);
            matchSizeToView(view);
            view.setAnimation(assetPath);
            view.setRepeatCount(-1);
            view.setVisibility(INVISIBLE);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        return view;
    }

    /**
     * Sizes the Lottie view to this view; it reruns on each refresh, so a change in layout size
     * carries over.
     */
    private void matchSizeToView(LottieAnimationView view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = getWidth();
            params.height = getHeight();
            view.setLayoutParams(params);
        }
    }

    private void setLottieColor(LottieAnimationView view, int color) {
        if (view != null) {
            SimpleColorFilter colorFilter = new SimpleColorFilter(color);
            // The "**" key path matches every layer, so the whole animation is tinted in one
            // colour.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(colorFilter);
            view.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        }
    }

    private void initStyles() {
        // Text style 0 is the title and text style 1 the subtitle; both are centred and black.
        textStyles = new TextStyle[2];
        shapeStyles = new ShapeStyle[2];
        textStyles[0] = new TextStyle(109);
        textStyles[1] = new TextStyle(67);
        shapeStyles[0] = new ShapeStyle(0xffffffff);
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#0CDB65"));
        textStyles[0].text = "Type your text here";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(0xff000000);
        textStyles[1].text = "Text here";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(0xff000000);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Tracks given zero values here receive their real values from text measurements in
     * refreshTextStyles.
     */
    private void initKeyframes() {
        progressAnim.addKeyframe(introFrames[0], introFrames[1], 0f, 1f, this::easeInOutQuad);
        strokeWidthAnim.addKeyframe(keyFrames[1], keyFrames[2], keyScales[0], keyScales[1], this::easeInOutQuad);
        strokeWidthAnim.addKeyframe(keyFrames[3], keyFrames[4], keyScales[1], keyScales[2], this::easeInOutQuad);
        strokeScaleAnim.addKeyframe(keyFrames[0], keyFrames[2], pathScales[0], pathScales[1], this::easeInOutCubic);
        strokeScaleAnim.addKeyframe(keyFrames[3], keyFrames[5], pathScales[1], pathScales[0], this::easeInOutQuad);
        ringWidthAnim.addKeyframe(ringFrames[0], ringFrames[1], 0.37f, 1f, this::easeInOutQuad);
        ringWidthAnim.addKeyframe(ringFrames[2], ringFrames[3], 1f, 0.37f, this::easeInOutQuad);
        ringHeightAnim.addKeyframe(ringFrames[0], ringFrames[1], 0f, 1f, this::easeInOutQuad);
        ringHeightAnim.addKeyframe(ringFrames[2], ringFrames[3], 1f, 0f, this::easeInOutQuad);
        subtitleScaleAnim.addKeyframe(sideFrames[0], sideFrames[1], 0f, 1f, this::easeInOutQuad);
        subtitleScaleAnim.addKeyframe(sideFrames[2], sideFrames[3], 1f, 0f, this::easeInOutQuad);
        circleScaleAnim.addKeyframe(0, 0, 0f, 0f, this::easeInOutQuad);
        circleOffsetAnim.addKeyframe(0, 0, 0, 0);
        arcAnim.addKeyframe(arcFrames[0], arcFrames[1], 0f, 1f, this::easeInOutQuad);
        arcAnim.addKeyframe(arcFrames[2], arcFrames[3], 1f, 0f, this::easeInOutQuad);
        rotationAnim.addKeyframe(rotationFrames[0], rotationFrames[1], rotationRange[0], rotationRange[1], this::easeInOutQuad);
        // The slide distance is filled in later: the title comes in from boxWidth + titleWidth/2
        // to 0, then goes back out.
        textSlideAnim.addKeyframe(textSlideFrames[0], textSlideFrames[1], 0, 0, this::easeInOutCubic);
        textSlideAnim.addKeyframe(textSlideFrames[2], textSlideFrames[3], 0, 0, this::easeInOutCubic);
        // Gradient offset; it later runs from 0 to 2 × subtitleWidth over frames 79–139 and back
        // to 0 over 140–190, so the still frame 139 shows the subtitle fully revealed.
        gradientAnim.addKeyframe(gradientFrames[0], gradientFrames[1], 0, 0);
        gradientAnim.addKeyframe(gradientFrames[2], gradientFrames[3], 0, 0);
        // Alpha of the circle picture: it fades in over frames 0–42 and out over 194–242.
        alphaAnim.addKeyframe(introFrames[0], introFrames[1], 0, 255, this::easeInOutQuad);
        alphaAnim.addKeyframe(keyFrames[3], keyFrames[5], 255, 0, this::easeInOutQuad);
        zoomAnim.addKeyframe(keyFrames[0], keyFrames[2], pathScales[0], pathScales[1], this::easeInOutCubic);
    }

    private void drawRingCapsule(Canvas canvas) {
        canvas.save();
        ringClipPath.reset();
        // The hole has a 375.5-px radius and is shifted down by rotationAnim's value, which runs
        // from −447 to −360.
        ringClipPath.addCircle(center.x, center.y + rotationAnim.valueAt(currentFrame), 375.5f, Path.Direction.CW);
        // DIFFERENCE keeps everything outside the circle, so the capsule is hidden where the
        // circle covers it.
        canvas.clipPath(ringClipPath, Region.Op.DIFFERENCE);
        // The pill scales about mainBox's centre, with width from 37% to 100% and height from 0 to
        // 100%, and a corner radius of half its height keeps the ends round.
        float ringW = mainBox.width() * ringWidthAnim.valueAt(currentFrame);
        float ringH = mainBox.height() * ringHeightAnim.valueAt(currentFrame);
        ringRect.set(mainBox.centerX() - ringW / 2f, mainBox.centerY() - ringH / 2f, mainBox.centerX() + ringW / 2f, mainBox.centerY() + ringH / 2f);
        drawRoundRectIn(canvas, ringRect, ringRect.height() / 2f, ringRect.height() / 2f, 0);
        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(ringRect);
        float centerX = mainBox.centerX();
        float centerY = mainBox.centerY();
        float slide = textSlideAnim.valueAt(currentFrame);
        // The slide offset moves the centred title sideways, and the clip hides whatever lies
        // outside the capsule.
        drawItemLines(canvas, textStyles[0], '\n', centerX + slide, centerY, 36.333333f);
        canvas.restore();
    }

    private void drawArcStroke(Canvas canvas) {
        canvas.save();
        float progress = arcAnim.valueAt(currentFrame);
        // Skipped when progress is 0, so no empty path is drawn.
        if (progress > 0f) {
            arcPath.reset();
            // Each getSegment starts a new contour because its last argument is true, so the three
            // pieces stay separate strokes.
            boxMeasure.getSegment(0f, boxMeasure.getLength() * arcLengthFractions[0] * progress, arcPath, true);
            boxMeasure.getSegment(boxMeasure.getLength() * (1f - arcLengthFractions[1] * progress), boxMeasure.getLength(), arcPath, true);
            boxMeasure.getSegment(boxMeasure.getLength() * (0.5f - arcOffsetFractions[0] * progress), boxMeasure.getLength() * (0.5f + arcOffsetFractions[1] * progress), arcPath, true);
            // Style 1 is shared with drawFilledCapsule and drawProgressStroke, so each of them
            // sets the paint style and width it needs before drawing.
            shapeStyles[1].setStyle(Paint.Style.STROKE);
            shapeStyles[1].setStrokeWidth(15f);
            drawPathStyled(canvas, arcPath, 1);
        }
        canvas.restore();
    }

    private void drawFilledCapsule(Canvas canvas) {
        canvas.save();
        // One factor scales both sides, so the capsule keeps its shape, growing from its centre
        // over frames 60–108 and shrinking over 166–206.
        float scaleW = subtitleBox.width() * subtitleScaleAnim.valueAt(currentFrame);
        float scaleH = subtitleBox.height() * subtitleScaleAnim.valueAt(currentFrame);
        subtitleClip.set(subtitleBox.centerX() - scaleW / 2f, subtitleBox.centerY() - scaleH / 2f, subtitleBox.centerX() + scaleW / 2f, subtitleBox.centerY() + scaleH / 2f);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        drawRoundRectIn(canvas, subtitleClip, 25f, 25f, 1);
        canvas.restore();
    }

    private void drawFadingCircle(Canvas canvas) {
        canvas.save();
        float scale = zoomAnim.valueAt(currentFrame);
        fadePaint.setAlpha((int) alphaAnim.valueAt(currentFrame));
        // Scaling about the pivot enlarges the 100-px picture rect to 800 px at first and to 700
        // px after frame 74.
        canvas.scale(scale, scale, pivotX, pivotY);
        drawPicRectWith(canvas, 0, circleRect, fadePaint);
        canvas.restore();
    }

    private void drawProgressStroke(Canvas canvas) {
        canvas.save();
        // The stroke width is later multiplied by the canvas scale, so at frame 74 it shows as 6 ×
        // 7 = 42 px.
        float strokeW = strokeWidthAnim.valueAt(currentFrame);
        if (strokeW > 0f) {
            float scale = strokeScaleAnim.valueAt(currentFrame);
            if (progressPath == null) {
                progressPath = new Path();
            }
            progressPath.reset();
            // Takes the fraction of the pivot circle given by progressAnim, starting from the
            // circle's start point.
            circleMeasure.getSegment(0f, circleMeasure.getLength() * progressAnim.valueAt(currentFrame), progressPath, true);
            shapeStyles[1].setStyle(Paint.Style.STROKE);
            shapeStyles[1].setStrokeWidth(strokeW);
            canvas.scale(scale, scale, pivotX, pivotY);
            // Rotating by −90° about the pivot turns the trace's start point a quarter turn
            // counter-clockwise.
            canvas.rotate(-90f, pivotX, pivotY);
            drawPathStyled(canvas, progressPath, 1);
        }
        canvas.restore();
    }

    private void drawSubtitleText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(subtitleClip);
        float centerX = subtitleBox.centerX();
        float centerY = subtitleBox.centerY();
        float gradientOffset = gradientAnim.valueAt(currentFrame);
        int textColor = textStyles[1].fillPaint.getColor();
        // The gradient runs from opaque text colour at centerX − 1.5 × w + offset to transparent
        // at centerX − 0.5 × w + offset, clamped beyond both ends. At offset 0 the centred text
        // lies right of the clear edge and is invisible. At 2w the opaque edge sits at centerX +
        // 0.5 × w, past the text, so the text is fully shown.
        LinearGradient gradient = new LinearGradient(
                centerX - subtitleWidth / 2f - 1f * subtitleWidth + gradientOffset,
                centerY,
                centerX - subtitleWidth / 2f + gradientOffset,
                centerY,
                new int[]{0xff000000 | textColor, textColor & 0xffffff},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP);
        textStyles[1].fillPaint.setShader(gradient);
        drawItemLines(canvas, textStyles[1], '\n', centerX, centerY, 22.333334f);
        canvas.restore();
    }

    private void drawCircleDots(Canvas canvas) {
        canvas.save();
        // One shared keyframe is retimed and reused for every dot.
        Keyframe scaleKey = circleScaleAnim.getKeyframe(0);
        for (int i = 0; i < 8; i++) {
            int startIdx = circleFrameRanges[i * 2];
            int endIdx = circleFrameRanges[i * 2 + 1];
            // Dots outside their frame window are skipped before the shared keyframe is changed.
            if (currentFrame < startIdx || endIdx < currentFrame) {
                continue;
            }
            // The same keyframe serves twice per dot: first from circleRadii[i] to 0 for the
            // stroke width, then from 0 to circleStrokes[i] for the canvas scale.
            scaleKey.setFrames(startIdx, endIdx);
            scaleKey.setValues(circleRadii[i], 0f);
            float strokeW = circleScaleAnim.valueAt(currentFrame);
            // Once the width has fallen to 0 nothing would show, so the dot is skipped.
            if (strokeW <= 0f) {
                continue;
            }
            circlePaint.setStrokeWidth(strokeW);
            circlePaint.setColor(Color.parseColor(circleColors[i]));
            float offsetX;
            float offsetY;
            // Dots 0 to 3 stay at fixed offsets; dot 2, for example, sits at (420, −122) from the
            // centre.
            if (i < 4) {
                offsetX = circlePositions[i * 2];
                offsetY = circlePositions[i * 2 + 1];
            } else {
                // With k = i − 4, x is read with the keyframe running from circleXOffsets[2k] to
                // circleYOffsets[2k], then y with it running from circleXOffsets[2k+1] to
                // circleYOffsets[2k+1]. Dot 4 thus moves x from 394 to 430 and y from −375 to −381
                // over frames 200–250.
                Keyframe offsetA = circleOffsetAnim.getKeyframe(0);
                offsetA.setFrames(startIdx, endIdx);
                Keyframe offsetKey = circleOffsetAnim.getKeyframe(0);
                offsetKey.setValues(circleXOffsets[(i - 4) * 2], circleYOffsets[(i - 4) * 2]);
                offsetX = circleOffsetAnim.valueAt(currentFrame);
                offsetKey = circleOffsetAnim.getKeyframe(0);
                offsetKey.setValues(circleXOffsets[(i - 4) * 2 + 1], circleYOffsets[(i - 4) * 2 + 1]);
                offsetY = circleOffsetAnim.valueAt(currentFrame);
            }
            float cx = center.x + offsetX;
            float cy = center.y + offsetY;
            // The stroke width was already read and set on the paint, so the keyframe can now be
            // revalued for the scale.
            scaleKey.setValues(0f, circleStrokes[i]);
            float scale = circleScaleAnim.valueAt(currentFrame);
            canvas.save();
            // Scaling about the dot centre grows the 50-px circle and its stroke together.
            canvas.scale(scale, scale, cx, cy);
            canvas.drawCircle(cx, cy, 50f, circlePaint);
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawLottieLayers(Canvas canvas) {
        canvas.save();
        // Divides out fitScale about the centre before the Lottie views are drawn.
        canvas.scale(1f / fitScale, 1f / fitScale, center.x, center.y);
        int frameA = currentFrame - logoStartFrames[0];
        // Each view is drawn only while its offset frame lies within its own length; logoAnim0
        // runs from frame 40.
        if (logoAnim0 != null && frameA >= 0 && frameA <= logoAnim0.getMaxFrame()) {
            canvas.save();
            logoAnim0.setFrame(frameA);
            logoAnim0.draw(canvas);
            canvas.restore();
        }
        int frameB = currentFrame - logoStartFrames[1];
        // logoAnim1 stops five frames before its last frame.
        if (logoAnim1 != null && frameB >= 0 && frameB <= logoAnim1.getMaxFrame() - 5f) {
            canvas.save();
            // Normalises the view to 1000 units wide before the fixed 0.8 scale and offset are
            // applied.
            float scale1 = 1000f / (float) logoAnim1.getWidth();
            canvas.scale(scale1, scale1, center.x, center.y);
            canvas.scale(0.8f, 0.8f, center.x, center.y);
            canvas.translate(-160f, -80f);
            logoAnim1.setFrame(frameB);
            logoAnim1.draw(canvas);
            canvas.restore();
        }
        int frameC = currentFrame - logoStartFrames[2];
        if (logoAnim2 != null && frameC >= 0 && frameC <= logoAnim2.getMaxFrame()) {
            canvas.save();
            float scale2 = 1000f / (float) logoAnim2.getWidth();
            canvas.scale(scale2, scale2, center.x, center.y);
            // logoAnim2 is drawn twice: once shifted right by gap and down by half the box height,
            // then mirrored about the centre and shifted by gap again, which puts the copy on the
            // opposite side.
            float gap = mainBox.width() / 2f - 30f;
            canvas.scale(0.5f, 0.5f, center.x, center.y);
            canvas.translate(gap, mainBox.height() / 2f);
            logoAnim2.setFrame(frameC);
            logoAnim2.draw(canvas);
            canvas.translate(-gap, 0f);
            canvas.scale(-1f, 1f, center.x, center.y);
            canvas.translate(gap, 0f);
            logoAnim2.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public void applyAnimItem(HTTextAnimItem item, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(item, type, page, index, refresh, flag);
        // Tints are reapplied after the super call, so the Lottie views follow any colour it sets.
        setLottieColor(logoAnim0, shapeStyles[1].getColor());
        setLottieColor(logoAnim1, shapeStyles[0].getColor());
        setLottieColor(logoAnim2, shapeStyles[0].getColor());
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        titleWidth = measureItemWidth(textStyles[0]);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 36.333333f, textStyles[0].fillPaint, true);
        subtitleWidth = measureItemWidth(textStyles[1]);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 22.333334f, textStyles[1].fillPaint, true);
        // The offset peaks at twice the subtitle width, far enough to move the clear edge across
        // the whole text.
        gradientAnim.getKeyframe(0).setEndValue(subtitleWidth * 2f);
        gradientAnim.getKeyframe(1).setStartValue(subtitleWidth * 2f);
        // With a 100-px title height the box is 396 high, and the offset below moves it down 130,
        // so its top sits 68 px above the centre.
        boxWidth = titleWidth + 512f;
        boxHeight = titleHeight + 296f;
        mainBox.set(center.x - boxWidth / 2f, center.y - boxHeight / 2f, center.x + boxWidth / 2f, center.y + boxHeight / 2f);
        mainBox.offset(0f, mainBox.height() - 266f);
        // Starting at boxWidth + titleWidth/2 places the title's left edge past the capsule's
        // right edge, where the ringRect clip hides it.
        textSlideAnim.getKeyframe(0).setStartValue(boxWidth + titleWidth / 2f);
        textSlideAnim.getKeyframe(1).setEndValue(boxWidth + titleWidth / 2f);
        if (arcPath == null) {
            arcPath = new Path();
        }
        arcPath.reset();
        // A corner radius of half the height gives the pill outline that drawArcStroke measures.
        arcPath.addRoundRect(mainBox, mainBox.height() / 2f, mainBox.height() / 2f, Path.Direction.CW);
        boxMeasure = new PathMeasure();
        boxMeasure.setPath(arcPath, true);
        subtitleBoxWidth = subtitleWidth + 328f;
        subtitleBoxHeight = subtitleHeight + 96f;
        // The subtitle capsule is centred on mainBox's bottom edge, so half of it overlaps the
        // large capsule.
        subtitleBox.set(
                mainBox.centerX() - subtitleBoxWidth / 2f,
                mainBox.bottom - subtitleBoxHeight / 2f,
                mainBox.centerX() + subtitleBoxWidth / 2f,
                mainBox.bottom + subtitleBoxHeight / 2f);
        pivotX = center.x;
        // With stroke 6 and scale 7, pivotY = center.y − (3 + 50) × 7 = center.y − 371, so the
        // scaled ring's outer edge reaches the centre line.
        pivotY = center.y - (keyScales[1] / 2f + 50f) * pathScales[1];
        if (circleMeasure == null) {
            circleMeasure = new PathMeasure();
        }
        Path circlePath = new Path();
        circlePath.addCircle(pivotX, pivotY, 50f, Path.Direction.CW);
        circleMeasure.setPath(circlePath, true);
        circleRect.set(pivotX - 50f, pivotY - 50f, pivotX + 50f, pivotY + 50f);
        matchSizeToView(logoAnim0);
        matchSizeToView(logoAnim1);
        matchSizeToView(logoAnim2);
        // Adds twice the 15-px arc stroke width to the box width.
        maxWidth = mainBox.width() + 2f * 15f;
        // The top of that ring lies another 371 px above the pivot, at center.y − 742, and the
        // height runs from there to the subtitle capsule's bottom.
        maxHeight = Math.abs(subtitleBox.bottom - (pivotY - (keyScales[1] / 2f + 50f) * pathScales[1]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshing on every frame keeps the boxes and paths current with text edits before any
        // helper reads them.
        refreshTextStyles();
        // Shifts everything so the subtitle capsule's bottom meets the bottom of the fit rect.
        canvas.translate(0f, getFitRect().bottom - subtitleBox.bottom);
        // Order matters. drawRingCapsule sets ringRect, which drawTitleText clips to.
        // drawFilledCapsule sets subtitleClip, which drawSubtitleText clips to.
        drawRingCapsule(canvas);
        drawTitleText(canvas);
        drawArcStroke(canvas);
        drawFilledCapsule(canvas);
        drawFadingCircle(canvas);
        drawProgressStroke(canvas);
        drawSubtitleText(canvas);
        drawCircleDots(canvas);
        drawLottieLayers(canvas);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }
}

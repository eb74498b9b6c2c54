/*
 * Animates a two-part text label inside a rounded box, with a square logo at the box's left end,
 * over a 310-frame timeline. refreshTextStyles measures both texts and derives the box, logo, text
 * and fit rectangles from the view centre. onDraw then samples five keyframe tracks at
 * currentFrame. Three stacked box layers wipe open from the left and close again. The logo grows
 * from zero while unspinning, and reverses at the end. The texts are revealed a fixed distance
 * behind the front layer's moving edge. Both constructors call init, so the tracks and styles
 * exist before any layout or draw reads them.
 */
package prilaren.com.pack.animtext.pack10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTLineIntroduceTextView extends AnimateTextView {

	private RectF fitRect = new RectF();
	private int measuredWidth = 0, measuredHeight = 0;
	private RectF leftTextRect = new RectF(),rightTextRect = new RectF(),boxRect = new RectF(),logoRect = new RectF();
	private float leftTextHeight = 0f, leftTextWidth = 0f, rightTextHeight = 0f, rightTextWidth = 0f;

	/**
	 * Logo tracks: grow and unspin over frames 0 to 60, hold, then reverse over 250 to 310, the
	 * last frame given by getTotalFrame.
	 */
	private static final int[] scaleFrames = {0, 60, 250, 310};
	private static final float[] scaleValues = {0.f, 1.0f, 1.0f, 0.f};

	private static final int[] rotateFrames = {0, 60, 250, 310};
	private static final float[] rotateValues = {-77f, 0f, 0f, -77f};

	/**
	 * Each box layer has its own wipe timing. Opening starts with the back bar at 43, then the
	 * middle bar at 50, then the front layer at 55, so the coloured bars run ahead of the front
	 * layer. Closing starts with the front layer at 152, then the middle bar at 164, then the back
	 * bar at 171, so the bars are left showing behind it.
	 */
	private static final int[] clipFrames = {55, 151, 152, 248};
	private static final int[] middleBarFrames = {50, 146, 164, 260};
	private static final int[] backBarFrames = {43, 139, 171, 267};
	private static final float[] wipeValues = {0f, 1f, 1f, 0f};

	protected KeyframeTrack scaleAnimator = new KeyframeTrack();
	protected KeyframeTrack rotateAnimator = new KeyframeTrack();
	protected KeyframeTrack clipAnimator = new KeyframeTrack();
	protected KeyframeTrack middleBarAnimator = new KeyframeTrack();
	protected KeyframeTrack backBarAnimator = new KeyframeTrack();


	public HTLineIntroduceTextView(Context context) {
		super(context);
		init();
	}

	public HTLineIntroduceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Shape style indices are the layer argument of drawRoundRectStyled: 0 is the front layer, 1
	 * the middle bar, 2 the back bar. Text style 0 is the left part and 1 the bold right part.
	 */
	private void initStyles() {
		shapeStyles = new ShapeStyle[3];
		shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
		shapeStyles[1] = new ShapeStyle(Color.parseColor("#00A700"));
		shapeStyles[2] = new ShapeStyle(Color.parseColor("#008900"));

		textStyles = new TextStyle[2];
		textStyles[0] = new TextStyle(100.0f);
		textStyles[1] = new TextStyle(100.0f);

		textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
		textStyles[0].setTextAlign(Paint.Align.LEFT);
		textStyles[0].text = "Line: ";

		textStyles[1].fillPaint.setColor(Color.parseColor("#00B900"));
		textStyles[1].setTextAlign(Paint.Align.LEFT);
		textStyles[1].text = "MyBrand";
		textStyles[1].fillPaint.setFakeBoldText(true);
		textStyles[1].strokePaint.setFakeBoldText(true);
	}

	/**
	 * Each table is read in pairs: entries 0 and 1 give the rising, eased opening segment, and
	 * entries 2 and 3 give the falling closing segment.
	 */
	private void initAnimators() {
		scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], this::easeInOutCubic);
		scaleAnimator.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], this::easeInOutCubic);

		rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], this::easeInOutCubic);
		rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3], rotateValues[2], rotateValues[3], this::easeInOutCubic);

		clipAnimator.addKeyframe(clipFrames[0], clipFrames[1], wipeValues[0], wipeValues[1], this::easeInOutCubic);
		clipAnimator.addKeyframe(clipFrames[2], clipFrames[3], wipeValues[2], wipeValues[3], this::easeInOutCubic);

		middleBarAnimator.addKeyframe(middleBarFrames[0], middleBarFrames[1], wipeValues[0], wipeValues[1], this::easeInOutCubic);
		middleBarAnimator.addKeyframe(middleBarFrames[2], middleBarFrames[3], wipeValues[2], wipeValues[3], this::easeInOutCubic);

		backBarAnimator.addKeyframe(backBarFrames[0], backBarFrames[1], wipeValues[0], wipeValues[1], this::easeInOutCubic);
		backBarAnimator.addKeyframe(backBarFrames[2], backBarFrames[3], wipeValues[2], wipeValues[3], this::easeInOutCubic);
	}


	@Override
	public int getTotalFrame() {
		return 310;
	}

	@Override
	public RectF getFitRect() {
		return fitRect;
	}

	@Override
	public int getStillFrame() {
		// At frame 151 the front wipe has just reached 1. The reveal edge then sits 100 px inside
		// the box's right edge, past the right text, which ends 200 px inside it, so the whole
		// label is visible.
		return 151;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Boxes go first so the texts land on top of the front layer.
		super.onDraw(canvas);

		drawBoxesAndLogo(canvas);
		drawTexts(canvas);
	}

	/**
	 * Draws the box layers back to front, then the logo on top. A layer is skipped once the layer
	 * above it covers its full width; for example, layer 2 stops once middleBar reaches 1.
	 */
	public void drawBoxesAndLogo(Canvas canvas) {
		float scale = scaleAnimator.valueAt(currentFrame);

		float angle = rotateAnimator.valueAt(currentFrame);

		float clip = clipAnimator.valueAt(currentFrame);
		float middleBar = middleBarAnimator.valueAt(currentFrame);
		float backBar = backBarAnimator.valueAt(currentFrame);

		if (middleBar < 1.0f && backBar > 0.0f) {
			drawRoundRectStyled(canvas, boxRect.left, boxRect.top, boxRect.left + boxRect.width() * backBar, boxRect.bottom, 45f, 45f, 2);
		}
		if (clip < 1.0f && middleBar > 0.0f) {
			drawRoundRectStyled(canvas, boxRect.left, boxRect.top, boxRect.left + boxRect.width() * middleBar, boxRect.bottom, 45f, 45f, 1);
		}
		if (clip > 0f) {
			drawRoundRectStyled(canvas, boxRect.left, boxRect.top, boxRect.left + boxRect.width() * clip, boxRect.bottom, 45f, 45f, 0);
		}

		// Scale and rotation pivot on the logo centre. The save/restore pair keeps this transform
		// away from the boxes and from drawTexts.
		canvas.save();
		canvas.scale(scale, scale, logoRect.centerX(), logoRect.centerY());
		canvas.rotate(angle, logoRect.centerX(), logoRect.centerY());

		drawPicRect(canvas, 0, logoRect, 0);

		canvas.restore();
	}

	/**
	 * Clips both texts at 100 px left of the front layer's edge. For example, with the box
	 * spanning 0 to 1000 and clip 0.5, clipX is 400 and text right of x=400 is hidden. Nothing is
	 * drawn until clipX passes the left text's left edge.
	 */
	public void drawTexts(Canvas canvas) {
		float clip = clipAnimator.valueAt(currentFrame);
		float clipX = boxRect.left + boxRect.width() * clip - 100.f;
		if (clipX > leftTextRect.left) {
			canvas.save();
			canvas.clipRect(boxRect.left, boxRect.top, clipX, boxRect.bottom);
			// The 20 px line gap matches lineSpace in refreshTextStyles, so the drawn lines fill
			// the measured heights. Each text is placed by its rect's left edge and vertical
			// centre.
			drawItemLines(canvas, textStyles[0], '\n', leftTextRect.left, leftTextRect.centerY(), 20.f);
			drawItemLines(canvas, textStyles[1], '\n', rightTextRect.left, rightTextRect.centerY(), 20.f);
			canvas.restore();
		}
	}

	@Override
	protected float getAnimateMaxWidth() {
		// fitRect is set in refreshTextStyles; before that it is an empty RectF with width 0.
		return fitRect.width();
	}

	@Override
	protected float getAnimateMaxHeight() {
		return super.getAnimateMaxHeight();
	}

	@Override
	protected void refreshTextStyles() {
		super.refreshTextStyles();

		measuredWidth = getWidth();
		measuredHeight = getHeight();
		float lineSpace = 20f;
		float topInset = 80f;
		float bottomInset = 80f;
		float mid = 200f;
		float edge = 200f;

		// Each text is measured with a copy of its fill paint, so the right part's fake-bold
		// setting is counted in its width.
		Paint tempPaint = new Paint();
		tempPaint.set(textStyles[0].fillPaint);
		leftTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
		leftTextHeight = measureMultiLine(textStyles[0].text, '\n', lineSpace, tempPaint, true);

		tempPaint.set(textStyles[1].fillPaint);
		rightTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint);
		rightTextHeight = measureMultiLine(textStyles[1].text, '\n', lineSpace, tempPaint, true);

		// The insets add 160 to the taller text. The logo is a square with this side, centred on
		// the same y.
		float boxHeight = Math.max(leftTextHeight, rightTextHeight) + topInset + bottomInset;
		float boxYcenter = center.y;
		// The extra boxHeight/2 covers the logo's right half, which overlaps the box start. This
		// leaves mid (200) of clear space between the logo and the left text.
		float totalWidth = leftTextWidth + rightTextWidth + mid + edge + boxHeight / 2f;

		// the span from the logo's left edge to the box's right edge is centred; the box starts at the logo's middle
		float boxLeft = center.x - (totalWidth + boxHeight / 2f) / 2f + boxHeight / 2f;
		boxRect.set(boxLeft, boxYcenter - boxHeight / 2f, boxLeft + totalWidth, boxYcenter + boxHeight / 2f);

		float logoLeft = center.x - (totalWidth + boxHeight / 2f) / 2f;
		logoRect.set(logoLeft, boxYcenter - boxHeight / 2f, logoLeft + boxHeight, boxYcenter + boxHeight / 2f);

		// Texts are laid out right to left from the box's right edge, with no gap between them. In
		// the example, the right text spans center.x+90 to center.x+490 and the left text spans
		// center.x-210 to center.x+90.
		rightTextRect.set(boxRect.right - edge - rightTextWidth, boxYcenter - rightTextHeight / 2f,
				boxRect.right - edge, boxYcenter + rightTextHeight / 2f);
		leftTextRect.set(rightTextRect.left - leftTextWidth, boxYcenter - leftTextHeight / 2f,
				rightTextRect.left, boxYcenter + leftTextHeight / 2f);

		float fitLeft = logoRect.left;
		float fitRight = boxRect.right;
		float fitTop = boxRect.top;
		float fitBottom = boxRect.bottom;
		// Pads the logo-to-box span by 5% on each side. In the example, 1380 by 280 grows by 69
		// horizontally and 14 vertically per side.
		fitRect.set(fitLeft - (fitRight-fitLeft) * 0.05f, fitTop - (fitBottom-fitTop) * 0.05f, fitRight + (fitRight-fitLeft) * 0.05f, fitBottom + (fitBottom-fitTop) * 0.05f);
	}

	public void init() {
		initAnimators();
		initStyles();
		loadPicBitmaps();
	}
}

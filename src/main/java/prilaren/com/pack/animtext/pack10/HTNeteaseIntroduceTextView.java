/*
 * Draws an animated label made of a grey prefix and a bold coloured name inside a rounded box,
 * with a logo square overlapping the box's left end. Its length is 310 frames and its still frame
 * is 151. refreshTextStyles sizes everything from the two measured texts and the view centre, and
 * stores the padded bounds in fitRect. Each onDraw samples five eased tracks at currentFrame: two
 * move the logo, and three open and close the box layers. The text reveal follows the front
 * layer's track with a 100 px lag. init, run by both constructors, fills the tracks and styles
 * before any layout or draw.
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

public class HTNeteaseIntroduceTextView extends AnimateTextView {

	private RectF fitRect = new RectF();
	private int measuredWidth = 0, measuredHeight = 0;
	private RectF leftTextRect = new RectF(),rightTextRect = new RectF(),boxRect = new RectF(),logoRect = new RectF();
	private float leftTextHeight = 0f, leftTextWidth = 0f, rightTextHeight = 0f, rightTextWidth = 0f;

	/**
	 * The logo scales from 0 to 1 while rotating from -77 to 0 degrees in the first 60 frames, and
	 * undoes both in the last 60.
	 */
	private static final int[] scaleFrames = {0, 60, 250, 310};
	private static final float[] scaleValues = {0.f, 1.0f, 1.0f, 0.f};

	private static final int[] rotateFrames = {0, 60, 250, 310};
	private static final float[] rotateValues = {-77f, 0f, 0f, -77f};

	/**
	 * Layer wipe timings. The back bar opens first (43 to 139) and closes last (171 to 267). The
	 * middle bar runs from 50 to 146 and 164 to 260. The front layer runs from 55 to 151 and 152
	 * to 248, so it is narrowest while opening and shrinks first while closing.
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


	public HTNeteaseIntroduceTextView(Context context) {
		super(context);
		init();
	}

	public HTNeteaseIntroduceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Shape styles 0 to 2 are the front, middle and back box layers by drawRoundRectStyled index.
	 * Text style 1 sets fake bold on both its fill and stroke paints.
	 */
	private void initStyles() {
		shapeStyles = new ShapeStyle[3];
		shapeStyles[0] = new ShapeStyle(Color.parseColor("#FFFFFF"));
		shapeStyles[1] = new ShapeStyle(Color.parseColor("#B42027"));
		shapeStyles[2] = new ShapeStyle(Color.parseColor("#971E25"));

		textStyles = new TextStyle[2];
		textStyles[0] = new TextStyle(100.0f);
		textStyles[1] = new TextStyle(100.0f);

		textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
		textStyles[0].setTextAlign(Paint.Align.LEFT);
		textStyles[0].text = "Netease: ";

		textStyles[1].fillPaint.setColor(Color.parseColor("#CB2027"));
		textStyles[1].setTextAlign(Paint.Align.LEFT);
		textStyles[1].text = "MyBrand";
		textStyles[1].fillPaint.setFakeBoldText(true);
		textStyles[1].strokePaint.setFakeBoldText(true);
	}

	/**
	 * Every track has an opening and a closing segment, both eased with easeInOutCubic. Frame and
	 * value tables are consumed two entries per segment.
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
		// This is the last frame of the front layer's opening, where the label is fully revealed.
		return 151;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBoxesAndLogo(canvas);
		drawTexts(canvas);
	}

	/**
	 * Paints back to front: the back bar, then the middle bar, then the front layer. A lower layer
	 * is skipped once the one above it reaches full width, or while its own wipe is 0. For
	 * example, with middleBar at 1 the back bar is not drawn. Every layer starts at boxRect.left
	 * and spans width times its wipe.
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

		// The pivot is the logo centre, so the logo grows and spins in place. restore undoes the
		// transform before the texts draw.
		canvas.save();
		canvas.scale(scale, scale, logoRect.centerX(), logoRect.centerY());
		canvas.rotate(angle, logoRect.centerX(), logoRect.centerY());

		drawPicRect(canvas, 0, logoRect, 0);

		canvas.restore();
	}

	/**
	 * The visible text ends at clipX, 100 px behind the front layer's edge. With a 1200 px box
	 * from x=100 and clip 0.25, clipX is 100+300-100 = 300.
	 */
	public void drawTexts(Canvas canvas) {
		float clip = clipAnimator.valueAt(currentFrame);
		float clipX = boxRect.left + boxRect.width() * clip - 100.f;
		// Until the reveal edge passes the left text's start, nothing is drawn.
		if (clipX > leftTextRect.left) {
			canvas.save();
			canvas.clipRect(boxRect.left, boxRect.top, clipX, boxRect.bottom);
			// Spacing 20 here must equal lineSpace in refreshTextStyles, or multi-line text would
			// overflow its measured rect.
			drawItemLines(canvas, textStyles[0], '\n', leftTextRect.left, leftTextRect.centerY(), 20.f);
			drawItemLines(canvas, textStyles[1], '\n', rightTextRect.left, rightTextRect.centerY(), 20.f);
			canvas.restore();
		}
	}

	@Override
	protected float getAnimateMaxWidth() {
		// fitRect is empty until refreshTextStyles has laid out the label.
		return fitRect.width();
	}

	@Override
	protected float getAnimateMaxHeight() {
		return super.getAnimateMaxHeight();
	}

	@Override
	protected void refreshTextStyles() {
		// The box height is the taller text plus 80 above and 80 below. Example: a tallest text of
		// 100 gives 260, and widths of 400 and 350 give totalWidth 400+350+200+200+130 = 1280. The
		// centred span is 1410, so the logo starts at center.x-705 and the box spans center.x-575
		// to center.x+705.
		super.refreshTextStyles();

		measuredWidth = getWidth();
		measuredHeight = getHeight();
		float lineSpace = 20f;
		float topInset = 80f;
		float bottomInset = 80f;
		float mid = 200f;
		float edge = 200f;

		// One scratch paint takes a copy of each fill paint in turn, so the widths reflect the
		// bold right text.
		Paint tempPaint = new Paint();
		tempPaint.set(textStyles[0].fillPaint);
		leftTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
		leftTextHeight = measureMultiLine(textStyles[0].text, '\n', lineSpace, tempPaint, true);

		tempPaint.set(textStyles[1].fillPaint);
		rightTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint);
		rightTextHeight = measureMultiLine(textStyles[1].text, '\n', lineSpace, tempPaint, true);

		float boxHeight = Math.max(leftTextHeight, rightTextHeight) + topInset + bottomInset;
		float boxYcenter = center.y;
		// The logo square overlaps the box by half its side, so that half is added to the box
		// width. The left text then starts mid (200) past the logo's right edge.
		float totalWidth = leftTextWidth + rightTextWidth + mid + edge + boxHeight / 2f;

		// the span from the logo's left edge to the box's right edge is centred; the box starts at the logo's middle
		float boxLeft = center.x - (totalWidth + boxHeight / 2f) / 2f + boxHeight / 2f;
		boxRect.set(boxLeft, boxYcenter - boxHeight / 2f, boxLeft + totalWidth, boxYcenter + boxHeight / 2f);

		float logoLeft = center.x - (totalWidth + boxHeight / 2f) / 2f;
		logoRect.set(logoLeft, boxYcenter - boxHeight / 2f, logoLeft + boxHeight, boxYcenter + boxHeight / 2f);

		// The right text ends edge (200) before the box's right edge, and the left text ends
		// exactly where the right one begins. In the example these are center.x+155 to
		// center.x+505 and center.x-245 to center.x+155.
		rightTextRect.set(boxRect.right - edge - rightTextWidth, boxYcenter - rightTextHeight / 2f,
				boxRect.right - edge, boxYcenter + rightTextHeight / 2f);
		leftTextRect.set(rightTextRect.left - leftTextWidth, boxYcenter - leftTextHeight / 2f,
				rightTextRect.left, boxYcenter + leftTextHeight / 2f);

		float fitLeft = logoRect.left;
		float fitRight = boxRect.right;
		float fitTop = boxRect.top;
		float fitBottom = boxRect.bottom;
		// Grows the logo-plus-box bounds by 5% per side; a 1410 by 260 span gains 70.5 and 13 on
		// each side.
		fitRect.set(fitLeft - (fitRight-fitLeft) * 0.05f, fitTop - (fitBottom-fitTop) * 0.05f, fitRight + (fitRight-fitLeft) * 0.05f, fitBottom + (fitBottom-fitTop) * 0.05f);
	}

	public void init() {
		initAnimators();
		initStyles();
		loadPicBitmaps();
	}
}

/*
 * Draws an animated card with two left-aligned text lines, a panel whose text is swapped for a
 * second text, a pair of pictures scaled around a square button area, an icon, and a picture that
 * slides and squashes. refreshTextStyles measures the four text styles and lays out every rect
 * around the view center. onDraw samples the keyframe tracks at currentFrame, slides and clips the
 * whole card, then calls drawCard and drawTitleLines. The tracks are built once by init from the
 * static frame/value tables. The layout rects are shared state written by refreshTextStyles and
 * read by every draw call.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTYoutubeSubscribeTextView extends AnimateTextView {
	
	/**
	 * Each frames array pairs index by index with the values array after it, and initTimelines
	 * reads both by fixed index, so editing one without the other shifts the segments. This pair
	 * drives slideTween: the card rises into place over frames 0–48 and drops back out over
	 * 270–318.
	 */
	private static final int[] mainFrames = new int[]{0, 48, 270, 318};
	private static final float[] mainValues = new float[]{1.0F, 0.0F, 0.0F, 1.0F};
	/**
	 * Drives scaleTween, the button pictures' scale: 0 up to 1.2 over 217–251, then settling back
	 * to 1.0 by 294.
	 */
	private static final int[] titleFrames = new int[]{217, 251, 294};
	private static final float[] titleValues = new float[]{0.0F, 1.2F, 1.0F};
	/**
	 * Drives fadeTween, the linear 0 to 1 crossfade between the two panel states over frames
	 * 126–138.
	 */
	private static final int[] countFrames = new int[]{126, 138};
	private static final float[] countValues = new float[]{0.0F, 1.0F};
	/**
	 * Drives panelTween: 1 to 0 over 133–181, multiplied by the panel height so the second panel
	 * text slides up into place.
	 */
	private static final int[] buttonFrames = new int[]{133, 181};
	private static final float[] buttonValues = new float[]{1.0F, 0.0F};
	/**
	 * Drives subscribeTween, a multiple of the horizontal distance from panel center to button
	 * center: -2 at frame 49 starts the moving picture two such distances to the left, 0 at 109
	 * leaves it unshifted, and 1 at 205 moves it over the button.
	 */
	private static final int[] subscribeFrames = new int[]{49, 109, 157, 205, 253, 301};
	private static final float[] subscribeValues = new float[]{-2.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.2F};
	/**
	 * Drives subscribedTween, a multiple of 1.5 outer heights of downward offset for the moving
	 * picture: it falls from 1 to 0 over 49–109 and rises to 1.5 over 253–301.
	 */
	private static final int[] subscribedFrames = new int[]{49, 109, 253, 301};
	private static final float[] subscribedValues = new float[]{1.0F, 0.0F, 0.0F, 1.5F};
	/**
	 * Drives bellTween as two pulses, 0→1→0 over 109–138 and again over 208–237, each squashing
	 * the moving picture.
	 */
	private static final int[] bellFrames = new int[]{109, 124, 138, 208, 222, 237};
	private static final float[] bellValues = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
	/**
	 * Set in refreshTextStyles to outerRect grown by 5% of its size on every side.
	 */
	private RectF fitRect = new RectF();
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * The text rects and sizes below hold the measured text blocks that refreshTextStyles lays out
	 * and the draw methods read.
	 */
	private RectF titleRect = new RectF();
	private float titleHeight = 0.0F;
	private float titleWidth = 0.0F;
	private RectF countRect = new RectF();
	private float countHeight = 0.0F;
	private float countWidth = 0.0F;
	private RectF subscribeRect = new RectF();
	private float subscribeHeight = 0.0F;
	private float subscribeWidth = 0.0F;
	private RectF subscribedRect = new RectF();
	private float subscribedHeight = 0.0F;
	private float subscribedWidth = 0.0F;
	/**
	 * outerRect is the card, panelRect the text panel, and buttonRect a square whose side equals
	 * the panel height.
	 */
	private RectF outerRect = new RectF();
	private RectF panelRect = new RectF();
	private RectF buttonRect = new RectF();
	private Matrix transform = new Matrix();
	/**
	 * Refitted and then translated in place by transform on each drawCard call.
	 */
	private RectF bellRect = new RectF();
	private RectF iconRect = new RectF();
	/**
	 * The upper halves of buttonRect, each pushed outward by a sixth of its width.
	 */
	private RectF leftHalfRect = new RectF();
	private RectF rightHalfRect = new RectF();
	/**
	 * Built once in initTimelines and sampled with valueAt(currentFrame) on each draw.
	 */
	protected KeyframeTrack slideTween = new KeyframeTrack();
	protected KeyframeTrack scaleTween = new KeyframeTrack();
	protected KeyframeTrack fadeTween = new KeyframeTrack();
	protected KeyframeTrack panelTween = new KeyframeTrack();
	protected KeyframeTrack subscribeTween = new KeyframeTrack();
	protected KeyframeTrack subscribedTween = new KeyframeTrack();
	protected KeyframeTrack bellTween = new KeyframeTrack();

	/**
	 * Both constructors call init, so the tracks and styles exist whichever one inflates the view.
	 */
	public HTYoutubeSubscribeTextView(Context context) {
		super(context);
		this.init();
	}

	public HTYoutubeSubscribeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	/**
	 * Shape styles are used by index: 0 for the card, 1 for the first panel state, 2 for the
	 * growing second panel. Text styles 0–3 are the title, count, first panel text and second
	 * panel text. All are left-aligned because drawing passes a rect's left edge as x.
	 */
	private void initStyles() {
		this.shapeStyles = new AnimateTextView.ShapeStyle[]{
						new AnimateTextView.ShapeStyle(Color.parseColor("#FFFFFF")),
						new AnimateTextView.ShapeStyle(Color.parseColor("#FF0000")),
						new AnimateTextView.ShapeStyle(Color.parseColor("#EEEEEE")),
						new AnimateTextView.ShapeStyle(Color.parseColor("#888888"))
		};
		this.textStyles = new AnimateTextView.TextStyle[]{
						new AnimateTextView.TextStyle(60.0F),
						new AnimateTextView.TextStyle(60.0F),
						new AnimateTextView.TextStyle(60.0F),
						new AnimateTextView.TextStyle(60.0F)
		};
		this.textStyles[0].fillPaint.setColor(Color.parseColor("#727272"));
		this.textStyles[0].setTextAlign(Paint.Align.LEFT);
		this.textStyles[0].text = "Video title in this line";
		this.textStyles[1].fillPaint.setColor(Color.parseColor("#727272"));
		this.textStyles[1].setTextAlign(Paint.Align.LEFT);
		this.textStyles[1].text = "514,532 views";
		this.textStyles[2].fillPaint.setColor(Color.parseColor("#FFFFFF"));
		this.textStyles[2].setTextAlign(Paint.Align.LEFT);
		this.textStyles[2].text = "SUBSCRIBE";
		this.textStyles[3].fillPaint.setColor(Color.parseColor("#888888"));
		this.textStyles[3].setTextAlign(Paint.Align.LEFT);
		this.textStyles[3].text = "SUBSCRIBED";
	}

	/**
	 * Segments of one track that share a boundary frame chain without a jump, as in scaleTween and
	 * bellTween. fadeTween and the last subscribeTween segment pass no easing function. The
	 * lambdas reach this view's easing methods through self.
	 */
	private void initTimelines() {
		BezierEasing bezierEasing = new BezierEasing(0.51F, 0.0F, 0.12F, 1.0F, false);
		BezierEasing panelEasing = new BezierEasing(0.655F, 0.73F, 0.21F, 1.0F, false);
		final HTYoutubeSubscribeTextView self = this;
		this.slideTween.addKeyframe(mainFrames[0], mainFrames[1], mainValues[0], mainValues[1], fraction -> self.easeInOutQuart(fraction));
		this.slideTween.addKeyframe(mainFrames[2], mainFrames[3], mainValues[2], mainValues[3], fraction -> self.easeInOutQuart(fraction));
		this.scaleTween.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1], fraction -> self.easeInOutQuart(fraction));
		this.scaleTween.addKeyframe(titleFrames[1], titleFrames[2], titleValues[1], titleValues[2], bezierEasing);
		this.fadeTween.addKeyframe(countFrames[0], countFrames[1], countValues[0], countValues[1]);
		this.panelTween.addKeyframe(buttonFrames[0], buttonFrames[1], buttonValues[0], buttonValues[1], panelEasing);
		this.subscribeTween.addKeyframe(subscribeFrames[0], subscribeFrames[1], subscribeValues[0], subscribeValues[1], bezierEasing);
		this.subscribeTween.addKeyframe(subscribeFrames[2], subscribeFrames[3], subscribeValues[2], subscribeValues[3], bezierEasing);
		this.subscribeTween.addKeyframe(subscribeFrames[4], subscribeFrames[5], subscribeValues[4], subscribeValues[5]);
		this.subscribedTween.addKeyframe(subscribedFrames[0], subscribedFrames[1], subscribedValues[0], subscribedValues[1], bezierEasing);
		this.subscribedTween.addKeyframe(subscribedFrames[2], subscribedFrames[3], subscribedValues[2], subscribedValues[3], fraction -> self.easeInOutQuad(fraction));
		this.bellTween.addKeyframe(bellFrames[0], bellFrames[1], bellValues[0], bellValues[1], fraction -> self.easeInOutCubic(fraction));
		this.bellTween.addKeyframe(bellFrames[1], bellFrames[2], bellValues[1], bellValues[2], fraction -> self.easeInOutCubic(fraction));
		this.bellTween.addKeyframe(bellFrames[3], bellFrames[4], bellValues[3], bellValues[4], fraction -> self.easeInOutCubic(fraction));
		this.bellTween.addKeyframe(bellFrames[4], bellFrames[5], bellValues[4], bellValues[5], fraction -> self.easeInOutCubic(fraction));
	}

	// Fits a rect with the media's aspect ratio into the given bounds, aligned horizontally as requested.
	public void fitAspect(Rect mediaRect, RectF outRect, float left, float top, float right, float bottom, Paint.Align mediaAlign) {
		// The media's width over its height, e.g. 200x100 gives 2.
		float cardRatio = (float) mediaRect.width() / (float) mediaRect.height();
		float targetW = right - left;
		float targetH = bottom - top;
		// A media rect wider in proportion than the target fills the full width and is
		// top-aligned. For example, media 200x100 into a 100x100 box gives fitH 50 and the rect
		// (left, top, right, top+50).
		if (cardRatio > targetW / targetH) {
			float fitH = targetW / cardRatio;
			outRect.set(left, top, right, top + fitH);
		} else if (mediaAlign == Paint.Align.LEFT) {
			float fitW = cardRatio * targetH;
			outRect.set(left, top, left + fitW, bottom);
		} else if (mediaAlign == Paint.Align.RIGHT) {
			float fitW = cardRatio * targetH;
			outRect.set(right - fitW, top, right, bottom);
		} else {
			// Any alignment other than LEFT or RIGHT centers the rect horizontally.
			float cx = (left + right) / 2.0F;
			float halfW = cardRatio * targetH / 2.0F;
			outRect.set(cx - halfW, top, cx + halfW, bottom);
		}
	}

	/**
	 * Samples every track once, then paints from the back to the front: card, panel states, button
	 * halves, icon and moving picture.
	 */
	public void drawCard(Canvas canvas) {
		float fade = fadeTween.valueAt(currentFrame);
		float panelShift = panelTween.valueAt(currentFrame) * panelRect.height();
		float buttonScale = scaleTween.valueAt(currentFrame);
		// Example: with the button center 300 px right of the panel center, a value of -2 shifts
		// the picture 600 px left.
		float subscribeTx = subscribeTween.valueAt(currentFrame) * (buttonRect.centerX() - panelRect.centerX());
		float subscribedTy = subscribedTween.valueAt(currentFrame) * outerRect.height() * 1.5F;
		float bellAnim = bellTween.valueAt(currentFrame);
		this.drawRoundRectIn(canvas, outerRect, 10.0F, 10.0F, 0);
		// While fade is strictly between 0 and 1 (frames 126–138), both panel states are drawn,
		// the second over the first.
		if (fade < 1.0F) {
			this.drawRoundRectIn(canvas, panelRect, 5.0F, 5.0F, 1);
			this.drawItemLines(canvas, this.textStyles[2], '\n', subscribeRect.left, subscribeRect.centerY(), 40.0F);
		}
		if (fade > 0.0F) {
			// The second panel grows from the panel center. At fade 0.5 and a panel width of 440
			// it spans centerX±110.
			this.drawRoundRectStyled(canvas, panelRect.centerX() - panelRect.width() * fade / 2.0F, panelRect.top, panelRect.centerX() + panelRect.width() * fade / 2.0F, panelRect.bottom, 10.0F, 10.0F, 2);
			canvas.save();
			// The clip hides the second text while panelShift still holds it below the panel.
			canvas.clipRect(panelRect);
			this.drawItemLines(canvas, this.textStyles[3], '\n', subscribedRect.left, subscribedRect.centerY() + panelShift, 40.0F);
			canvas.restore();
		}
		if (buttonScale > 0.0F) {
			canvas.save();
			// The scale pivots on the button center, so both halves grow outward from it.
			canvas.scale(buttonScale, buttonScale, buttonRect.centerX(), buttonRect.centerY());
			this.drawPicRect(canvas, 2, leftHalfRect, 0);
			this.drawPicRect(canvas, 3, rightHalfRect, 0);
			canvas.restore();
		}
		this.drawPicRect(canvas, 1, iconRect, 0);
		// Refitting from the picture's own rect each frame, anchored at the panel center in a box
		// 0.8 outer heights square, keeps the in-place mapRect below from adding up its offsets
		// across frames.
		if (this.hasPic(0)) {
			Rect snapshotRect = this.picRects[0];
			RectF outRect = bellRect;
			float left = panelRect.centerX();
			float top = panelRect.centerY();
			float right = outerRect.height() * 0.8F + panelRect.centerX();
			float bottom = panelRect.centerY() + outerRect.height() * 0.8F;
			this.fitAspect(snapshotRect, outRect, left, top, right, bottom, Paint.Align.LEFT);
		}
		this.transform.reset();
		this.transform.setTranslate(subscribeTx, subscribedTy);
		this.transform.mapRect(bellRect);
		canvas.save();
		// The pivot is the picture's bottom-right corner. At bellAnim 1 the picture is scaled to
		// 0.95 wide and 0.88 tall.
		canvas.scale(1.0F - bellAnim * 0.05F, 1.0F - bellAnim * 0.12F, bellRect.right, bellRect.bottom);
		this.drawPicRect(canvas, 0, bellRect, 0);
		canvas.restore();
	}

	/**
	 * The 40 px line spacing must match the spacing used by measureMultiLine in refreshTextStyles,
	 * or the text will not fill its rects.
	 */
	public void drawTitleLines(Canvas canvas) {
		this.drawItemLines(canvas, this.textStyles[0], '\n', titleRect.left, titleRect.centerY(), 40.0F);
		this.drawItemLines(canvas, this.textStyles[1], '\n', countRect.left, countRect.centerY(), 40.0F);
	}

	@Override
	protected void refreshTextStyles() {
		super.refreshTextStyles();
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		// Measuring with a copy of each fill paint leaves the style paints unchanged.
		Paint measurePaint = new Paint();
		measurePaint.set(this.textStyles[0].fillPaint);
		this.titleWidth = this.maxLineWidth(this.splitLines(this.textStyles[0].text, '\n'), measurePaint);
		this.titleHeight = this.measureMultiLine(this.textStyles[0].text, '\n', 40.0F, measurePaint, true);
		measurePaint.set(this.textStyles[1].fillPaint);
		this.countWidth = this.maxLineWidth(this.splitLines(this.textStyles[1].text, '\n'), measurePaint);
		this.countHeight = this.measureMultiLine(this.textStyles[1].text, '\n', 40.0F, measurePaint, true);
		measurePaint.set(this.textStyles[2].fillPaint);
		this.subscribeWidth = this.maxLineWidth(this.splitLines(this.textStyles[2].text, '\n'), measurePaint);
		this.subscribeHeight = this.measureMultiLine(this.textStyles[2].text, '\n', 40.0F, measurePaint, true);
		measurePaint.set(this.textStyles[3].fillPaint);
		this.subscribedWidth = this.maxLineWidth(this.splitLines(this.textStyles[3].text, '\n'), measurePaint);
		this.subscribedHeight = this.measureMultiLine(this.textStyles[3].text, '\n', 40.0F, measurePaint, true);
		// Example: texts 300x50 and 340x50 give a panel 440 wide and 150 tall. The card adds 160
		// to the taller of the panel and the text block.
		float panelHeight = Math.max(this.subscribeHeight, this.subscribedHeight) + 100.0F;
		float panelWidth = Math.max(this.subscribeWidth, this.subscribedWidth) + 100.0F;
		float outerHeight = Math.max(panelHeight, this.titleHeight + this.countHeight + 40.0F) + 160.0F;
		// The card width adds the widest text line, the panel, the square button, 160 of margins
		// and 600 of spacing.
		float outerWidth = Math.max(this.titleWidth, this.countWidth) + panelWidth + panelHeight + 160.0F + 600.0F;
		outerRect.set(this.center.x - outerWidth / 2.0F, this.center.y - outerHeight / 2.0F, this.center.x + outerWidth / 2.0F, this.center.y + outerHeight / 2.0F);
		float top = this.center.y - panelHeight / 2.0F;
		float bottom = this.center.y + panelHeight / 2.0F;
		// The button is a square of side panelHeight, vertically centered, with its right edge 200
		// px inside the card.
		float left = outerRect.right - panelHeight - 200.0F;
		float right = outerRect.right - 200.0F;
		buttonRect.set(left, top, right, bottom);
		// Example: a 150 px button gives cutOffset 25, so leftHalfRect starts 25 px left of the
		// button and ends 25 px before its center.
		float cutOffset = buttonRect.width() / 6.0F;
		leftHalfRect.set(left - cutOffset, top, buttonRect.centerX() - cutOffset, buttonRect.centerY());
		rightHalfRect.set(buttonRect.centerX() + cutOffset, top, right + cutOffset, buttonRect.centerY());
		// The panel ends 80 px left of the button.
		float panelRightGap = buttonRect.left - 80.0F;
		panelRect.set(panelRightGap - panelWidth, top, panelRightGap, bottom);
		// The title and count are stacked with a 40 px gap, centered vertically as one block, 80
		// px inside the card's left edge.
		float textTop = this.center.y - (this.titleHeight + this.countHeight + 40.0F) / 2.0F;
		float textLeft = outerRect.left + 80.0F;
		titleRect.set(textLeft, textTop, textLeft + this.titleWidth, textTop + this.titleHeight);
		countRect.set(textLeft, titleRect.bottom + 40.0F, textLeft + this.countWidth, titleRect.bottom + 40.0F + this.countHeight);
		subscribeRect.set(panelRect.centerX() - this.subscribeWidth / 2.0F, panelRect.centerY() - this.subscribeHeight / 2.0F, panelRect.centerX() + this.subscribeWidth / 2.0F, panelRect.centerY() + this.subscribeHeight / 2.0F);
		subscribedRect.set(panelRect.centerX() - this.subscribedWidth / 2.0F, panelRect.centerY() - this.subscribedHeight / 2.0F, panelRect.centerX() + this.subscribedWidth / 2.0F, panelRect.centerY() + this.subscribedHeight / 2.0F);
		float outerLeft = outerRect.left;
		float outerRight = outerRect.right;
		float outerTop = outerRect.top;
		float outerBottom = outerRect.bottom;
		fitRect.set(outerLeft - (outerRight - outerLeft) * 0.05F, outerTop - (outerBottom - outerTop) * 0.05F, outerRight + (outerRight - outerLeft) * 0.05F, outerBottom + (outerBottom - outerTop) * 0.05F);
		// The icon is fitted to picture 1's aspect ratio and centered inside the button square.
		if (this.hasPic(1)) {
			this.fitAspect(this.picRects[1], iconRect, buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom, Paint.Align.CENTER);
		}
	}

	/**
	 * Called by both constructors. The timelines and styles are set up before the pictures are
	 * loaded.
	 */
	public void init() {
		this.initTimelines();
		this.initStyles();
		this.loadPicBitmaps();
	}

	@Override
	protected float getAnimateMaxHeight() {
		return super.getAnimateMaxHeight();
	}

	@Override
	protected float getAnimateMaxWidth() {
		// Returns 0 until refreshTextStyles has filled fitRect.
		return this.fitRect.width();
	}

	@Override
	public RectF getFitRect() {
		return this.fitRect;
	}

	@Override
	public int getStillFrame() {
		// Frame 48 ends the slide-in, when slideTween reaches 0 and the card is fully in place.
		return 48;
	}

	@Override
	public int getTotalFrame() {
		// Frame 318 is the last slideTween key, when the card has slid back out.
		return 318;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At frame 0 the value is 1, so the card sits 1.6 outer heights lower. Its top then lies
		// below the clip's bottom edge at 1.5 heights, and it is fully hidden.
		float slideY = slideTween.valueAt(currentFrame) * outerRect.height() * 1.6F;
		canvas.save();
		// The clip is set before the translate, so it stays fixed in place. It reaches half a card
		// height below the card and cuts off the sliding card as it enters and leaves.
		canvas.clipRect(outerRect.left, outerRect.top, outerRect.right, outerRect.bottom + outerRect.height() * 0.5F);
		canvas.translate(0.0F, slideY);
		this.drawCard(canvas);
		this.drawTitleLines(canvas);
		canvas.restore();
	}
}

/*
 * Acts as a draggable, scalable frame around one content view placed over the preview. Its size
 * lives in its layout params, and the content is inset by PADDING/2 on each side so handle circles
 * of radius PADDING/2, centred on the border corners, fit inside the frame. A touch goes DOWN
 * (handleAt picks the handle and the start state is recorded), MOVE (translate or scale from that
 * start state once past touch slop), then UP (onTouchUp sends one OperationListener callback).
 * Scaling changes the layout size around a fixed centre and multiplies scaleFactor, which is
 * reported through onScale.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame of a sticker or text over the preview. It holds one content view inside PADDING and,
 * while shown, a border with handles: delete at the top left, scale at the bottom right and, when
 * editing is enabled, flip X at the top right and flip Y at the bottom left. A drag moves it, the
 * scale handle resizes it around its centre, and a touch that does not move is a tap.
 */
public class OkStickerView extends FrameLayout {

    /**
     * 24dp in pixels from the system density, e.g. 72px at density 3; it sets the content inset,
     * the border inset, the handle size and the hit zones.
     */
    public static final int PADDING = Math.round(24 * Resources.getSystem().getDisplayMetrics().density);
    /**
     * Touch modes chosen on ACTION_DOWN; NONE means no gesture is in progress.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2, DELETE = 3, FLIP_X = 4, FLIP_Y = 5;

    public int id;
    public int baseWidth;
    public int baseHeight;
    public boolean positioned;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View contentView;
    private OperationListener listener;
    private boolean showBorderAndIcon;
    private boolean editEnabled;
    private boolean respondTouch = true;
    private boolean active;
    /**
     * Builds up across gestures: each scale multiplies the value it had at touch down.
     */
    private float scaleFactor = 1f;
    /**
     * Width-to-height ratio kept while scaling; 0 or less lets the height scale on its own.
     */
    private float aspect;

    private int mode = NONE;
    /**
     * Captured on ACTION_DOWN; every MOVE is computed from this start state rather than from the
     * previous MOVE, so rounding does not build up.
     */
    private float downRawX, downRawY, downX, downY, downDistance, downScale;
    private int downWidth, downHeight;
    private boolean moved;

    public OkStickerView(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeWidth(3);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        // Skips re-adding a view that is already attached here.
        if (contentView == view && view != null && view.getParent() == this) {
            return;
        }
        detachContentView();
        contentView = view;
        if (view == null) {
            return;
        }
        // A view can have only one parent, so it is taken off any previous one before addView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half-PADDING margins on each side leave the content PADDING narrower and shorter than
        // the frame, matching toContentWidth and toContentHeight.
        params.setMargins(PADDING / 2, PADDING / 2, PADDING / 2, PADDING / 2);
        addView(view, 0, params);
    }

    public void detachContentView() {
        if (contentView != null) {
            removeView(contentView);
            contentView = null;
        }
    }

    public void refreshLayout() {
        if (contentView != null) {
            contentView.requestLayout();
        }
        requestLayout();
        invalidate();
    }

    public void refreshContent() {
        if (contentView != null) {
            contentView.invalidate();
        }
        invalidate();
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public int getStickerWidth() {
        // The params hold the size set by scaleTo right away, while getWidth only changes after
        // the next layout pass.
        return getLayoutParams() != null ? getLayoutParams().width : getWidth();
    }

    public int getStickerHeight() {
        return getLayoutParams() != null ? getLayoutParams().height : getHeight();
    }

    public float toContentWidth(float stickerWidth) {
        return stickerWidth - PADDING;
    }

    public float toContentHeight(float stickerHeight) {
        return stickerHeight - PADDING;
    }

    public float getContentWidth() {
        return toContentWidth(getStickerWidth());
    }

    public float getContentHeight() {
        return toContentHeight(getStickerHeight());
    }

    public void setShowBorderAndIcon(boolean show) {
        showBorderAndIcon = show;
        invalidate();
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
    }

    public void setRespondTouch(boolean respond) {
        respondTouch = respond;
    }

    public void setSelect(boolean selected) {
        setSelected(selected);
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A frame not sized yet (0 x 0) wraps its content, so that the content draws and can
        // report the size it needs.
        if (params != null && params.width == 0 && params.height == 0) {
            widthMeasureSpec = heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A content of its own size (a text fitted to the over layer) is centred in the frame and
     * scaled to cover the space inside the handles; a content that fills that space keeps scale 1.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing is placed before the content has a size, which also keeps the divisions below
        // off zero.
        if (contentView == null || contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            return;
        }
        int width = contentView.getWidth(), height = contentView.getHeight();
        // The content keeps its own measured size and is re-centred, overriding where
        // super.onLayout put it with the margins.
        int x = (getWidth() - width) / 2, y = (getHeight() - height) / 2;
        contentView.layout(x, y, x + width, y + height);
        // E.g. a 300x200 frame with PADDING 72 leaves 228x128 inside; a 114x100 content gets
        // scales 2.0 and 1.28, takes 2.0 and so covers that space.
        float scale = Math.max((getWidth() - PADDING) / (float) width, (getHeight() - PADDING) / (float) height);
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showBorderAndIcon) {
            return;
        }
        float half = PADDING / 2f;
        paint.setStyle(Paint.Style.STROKE);
        // Yellow border while active, white otherwise.
        paint.setColor(active ? Color.YELLOW : Color.WHITE);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        paint.setStyle(Paint.Style.FILL);
        // Delete (red, top left) and scale (blue, bottom right) come with every border; the flip
        // handles only when editing is enabled, matching handleAt.
        drawHandle(canvas, half, half, Color.RED);
        drawHandle(canvas, getWidth() - half, getHeight() - half, Color.parseColor("#3D7BD9"));
        if (editEnabled) {
            drawHandle(canvas, getWidth() - half, half, Color.GREEN);
            drawHandle(canvas, half, getHeight() - half, Color.MAGENTA);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setColor(color);
        canvas.drawCircle(x, y, PADDING / 2f, paint);
    }

    /**
     * Hit zones are PADDING-sized squares at the corners; a corner whose handle is not drawn, with
     * the border hidden or editing off, falls back to MOVE.
     */
    private int handleAt(float x, float y) {
        if (!showBorderAndIcon) {
            return MOVE;
        }
        boolean left = x < PADDING, top = y < PADDING;
        boolean right = x > getWidth() - PADDING, bottom = y > getHeight() - PADDING;
        if (left && top) return DELETE;
        if (right && bottom) return SCALE;
        if (editEnabled && right && top) return FLIP_X;
        if (editEnabled && left && bottom) return FLIP_Y;
        return MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!respondTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = handleAt(event.getX(), event.getY());
                moved = false;
                // Raw screen coordinates are used because the frame itself moves during the drag,
                // which would shift event.getX and getY.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                downWidth = getStickerWidth();
                downHeight = getStickerHeight();
                downScale = scaleFactor;
                // Starting distance from the centre; scaling uses the current distance over this
                // one as its ratio.
                downDistance = distanceToCentre(downRawX, downRawY);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                // Nothing moves until the finger leaves the touch-slop circle, so a small jitter
                // still counts as a tap on UP; once past it, moved stays true for the rest of the
                // gesture.
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == MOVE) {
                    setPosition(downX + dx, downY + dy);
                } else if (mode == SCALE && downDistance > 0) {
                    // E.g. starting 100px from the centre and now at 150px gives ratio 1.5; a
                    // start exactly on the centre (distance 0) does not scale.
                    scaleTo(distanceToCentre(event.getRawX(), event.getRawY()) / downDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // onTouchUp reads mode, so it runs before mode is reset.
                onTouchUp();
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends no callback, even if the frame was already moved or
                // scaled.
                mode = NONE;
                return true;
        }
        // Other actions, such as extra pointers going down or up, are consumed and ignored.
        return true;
    }

    private void onTouchUp() {
        if (listener == null) {
            return;
        }
        // A gesture that moved reports onTransformed whichever handle it began on; without
        // movement the handle decides, and the body or the scale handle count as a tap that also
        // selects.
        if (moved) {
            listener.onTransformed(this);
        } else if (mode == DELETE) {
            listener.onDelete(this);
        } else if (mode == FLIP_X) {
            listener.onFlipX(this);
        } else if (mode == FLIP_Y) {
            listener.onFlipY(this);
        } else {
            listener.onTap(this);
            listener.onSelect(this);
        }
    }

    /** Distance from the frame's centre on screen, which stays put while it is scaled. */
    private float distanceToCentre(float rawX, float rawY) {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        // The centre is the parent's screen position plus the frame's position and size at touch
        // down; scaleTo keeps that centre still, so it holds for the whole gesture.
        float cx = location[0] + downX + downWidth / 2f, cy = location[1] + downY + downHeight / 2f;
        return (float) Math.hypot(rawX - cx, rawY - cy);
    }

    private void scaleTo(float ratio) {
        // Width never drops below 2 × PADDING so the handles keep room; with an aspect the height
        // follows the width, otherwise the height is scaled and clamped the same way.
        int width = Math.max(PADDING * 2, Math.round(downWidth * ratio));
        int height = aspect > 0 ? Math.round(width / aspect) : Math.max(PADDING * 2, Math.round(downHeight * ratio));
        // The ratio is recomputed from the clamped, rounded width so scaleFactor matches the real
        // size: downWidth 200 and ratio 1.5 give width 300, aspect 2 gives height 150, and
        // scaleFactor becomes downScale × 1.5.
        ratio = (float) width / downWidth;
        scaleFactor = downScale * ratio;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        // Shifting by half the size change keeps the centre still; growing from 200 to 300 moves x
        // by -50.
        setPosition(downX + (downWidth - width) / 2f, downY + (downHeight - height) / 2f);
        refreshLayout();
        if (listener != null) {
            listener.onScale(this, scaleFactor);
        }
    }

    /**
     * What a frame reports. The text panel and the sticker panel each listen to the part they
     * use.
     */
    public interface OperationListener {
        /**
         * The only callback every listener must implement.
         */
        void onDelete(OkStickerView sticker);

        default void onTap(OkStickerView sticker) {
        }

        default void onSelect(OkStickerView sticker) {
        }

        default void onEdit(OkStickerView sticker) {
        }

        default void onTransformed(OkStickerView sticker) {
        }

        default void onScale(OkStickerView sticker, float scaleFactor) {
        }

        default void onFlipX(OkStickerView sticker) {
        }

        default void onFlipY(OkStickerView sticker) {
        }
    }
}

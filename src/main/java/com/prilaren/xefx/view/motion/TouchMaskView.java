package com.prilaren.xefx.view.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 可移动的遮罩层
 */
public class TouchMaskView extends View {
    /**
     * Stroke width in view units, so twice the on-screen cursor radius. setScale and setRadius
     * keep it divided by the view scale and never below 1.
     */
    public float strokeRadius = 160f;
    public boolean showCursor = true;

    public MaskTouchListener listener;
    public HistoryChangeListener historyListener;
    /**
     * The list last added to strokes by startStroke. extendStroke assumes it is still the last
     * entry of strokes.
     */
    public List<MaskPoint> currentStroke = null;
    // 每一个笔画, 可能只有一个点, 有可能是多个连贯的点
    public List<List<MaskPoint>> strokes = new ArrayList<>(100);

    /**
     * Each point stores the type it was drawn with, so changing this later does not alter existing
     * strokes.
     */
    public int editType; // 1是删除, 其他是添加
    /**
     * 1 also hides the mask in onDraw until the next touch event. 1 or 2 becomes 2 on a
     * single-finger event, but ACTION_DOWN resets it to 0, so it only suppresses a commit when set
     * after the finger is down, as a second finger sets it to 2.
     */
    public int touchMode = 0; // 0 是绘制, 非 0 时抬起不提交笔画
    public boolean hideMask = false; // 是否禁止显示mask
    public PointF touchPoint;

    private Bitmap lastMask;
    private Rect maskRect;
    private final Stack<EditAction> undoStack = new Stack<>();
    private final Stack<EditAction> redoStack = new Stack<>();
    private PointF midPoint;
    private double startDistance = 0;

    private final Paint strokePaint = new Paint();
    private final Xfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final Xfermode drawMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    private final Paint cursorPaint = new Paint();

    /**
     * Parallel to strokes: paths.get(i) draws strokes.get(i). Every path added or removed must
     * keep both lists the same length.
     */
    private List<Path> paths = new ArrayList<>();

    public TouchMaskView(Context context) {
        super(context);
        initPaints();
    }

    private double distance(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Adds a stroke and an empty placeholder path together so the two lists stay index-aligned.
     */
    private void startStroke(PointF point) {
        currentStroke = new ArrayList<>(100);
        currentStroke.add(new MaskPoint(point, strokeRadius, editType));
        strokes.add(currentStroke);
        paths.add(new Path());
    }

    private final Matrix matrix = new Matrix();

    /**
     * Rebuilds the whole path from every point on each move, then swaps it in for the last path.
     */
    private void extendStroke(PointF point) {
        if (currentStroke == null) {
            startStroke(point);
            return;
        }

        currentStroke.add(new MaskPoint(point, strokeRadius, editType));
        Path path = new Path();
        MaskPoint p0 = currentStroke.get(0);
        path.moveTo(p0.point.x, p0.point.y);
        for (int j = 1; j < currentStroke.size(); j++) {
            MaskPoint mp = currentStroke.get(j);
            path.lineTo(mp.point.x, mp.point.y);
        }
        try {
            paths.remove(paths.size() - 1);
        } catch (Exception exception) {
            Logger.error("TouchMaskView", "moveToPoint: ", exception);
        }
        paths.add(path);
    }

    private void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private EditAction moveUndoToRedo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        EditAction action = undoStack.pop();
        redoStack.push(action);
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
        return action;
    }

    private EditAction moveRedoToUndo() {
        if (redoStack.isEmpty()) {
            return null;
        }
        EditAction action = redoStack.pop();
        undoStack.push(action);
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
        return action;
    }

    /**
     * Maps the view corners through the same scale-about-centre and translation the view uses,
     * then shifts it so no edge exposes the background. For example, with width 1000, scale 2 and
     * tx 600, the left edge maps to 100, so translationX becomes 500.
     */
    private void constrainTranslation() {
        float scale = getScaleX();
        float tx = getTranslationX();
        float ty = getTranslationY();

        // Pinching may go down to 0.7; on release it snaps back to 1. At a scale of at least 1 the
        // scaled width is at least the view width, so at most one edge per axis can be inside.
        if (scale < 1) {
            scale = 1f;
            setScale(1f);
        }

        int width = getWidth();
        int height = getHeight();
        matrix.reset();
        matrix.postScale(scale, scale, (float) width / 2, (float) height / 2);
        matrix.postTranslate(tx, ty);

        float[] points = new float[]{0f, 0f, width, height};
        matrix.mapPoints(points);
        if (points[0] > 0) {
            setTranslationX(tx - points[0]);
        }
        if (points[1] > 0) {
            setTranslationY(ty - points[1]);
        }
        if (points[2] < width) {
            setTranslationX(tx + width - points[2]);
        }
        if (points[3] < height) {
            setTranslationY(ty + height - points[3]);
        }
    }

    //------------------------------ 对外接口 -----------------------------

    /**
     * 根据绘制点重建绘制路径
     */
    public synchronized void rebuildPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        paths.clear();

        // An empty stroke still gets an empty Path so later indices keep matching strokes.
        for (int i = 0; i < strokes.size(); i++) {
            List<MaskPoint> stroke = strokes.get(i);
            if (stroke == null || stroke.size() == 0) {
                paths.add(new Path());
                continue;
            }

            MaskPoint p0 = stroke.get(0);
            if (stroke.size() == 1) {
                // 只有一个点, 那么加上一个点, 否则绘制不出来
                MaskPoint newP = new MaskPoint(new PointF(p0.point.x + 1, p0.point.y + 1), p0.radius, p0.editType);
                // This permanently adds a point offset by (1, 1) to the stored stroke. It only
                // runs while the stroke has exactly one point, so repeated rebuilds do not keep
                // adding.
                stroke.add(newP);
            }
            Path path = new Path();
            path.moveTo(p0.point.x, p0.point.y);
            for (int j = 1; j < stroke.size(); j++) {
                MaskPoint mp = stroke.get(j);
                path.lineTo(mp.point.x, mp.point.y);
            }
            paths.add(path);
        }
    }

    /**
     * 平移遮罩视图
     */
    public void translateTo(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * A new edit discards the redo branch.
     */
    public void pushHistory(EditAction action) {
        undoStack.push(action);
        redoStack.clear();
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    // 提交当前绘制笔画
    public void commitStroke() {
        // Undo and redo record the same radius and type, so undoing a stroke leaves the current
        // brush unchanged.
        pushHistory(new EditAction(currentStroke, strokeRadius, strokeRadius, editType, editType));
    }

    // 撤销记录并重绘
    public EditAction undo() {
        EditAction action = moveUndoToRedo();
        if (action != null) {
            if (action.stroke == null) {
                editType = action.undoEditType;
                strokeRadius = action.undoRadius;
            }
            if (action.stroke != null) {
                // Removes the stroke by list equality; redo re-appends it at the end of strokes.
                strokes.remove(action.stroke);
            }
            rebuildPaths();
            invalidate();
        }
        return action;
    }

    // 恢复记录并重绘
    public EditAction redo() {
        EditAction action = moveRedoToUndo();
        if (action != null) {
            editType = action.redoEditType;
            strokeRadius = action.redoRadius;
            if (action.stroke != null) {
                strokes.add(action.stroke);
            }
            rebuildPaths();
            invalidate();
        }
        return action;
    }

    /**
     * 画布缩放大小
     */
    public void setScale(float scale) {
        // Clamped to 0.7..7. The radius is rescaled so the brush keeps its on-screen size: 160 at
        // scale 1 becomes 80 at scale 2.
        scale = Math.min(Math.max(0.7f, scale), 7f);
        // 调整画笔半径
        float preR = strokeRadius * getScaleX();

        setScaleX(scale);
        setScaleY(scale);

        setRadius(preR);
    }

    /**
     * 设置画笔半径
     */
    public void setRadius(float radius) {
        strokeRadius = radius / getScaleX();
        if (strokeRadius <= 1) {
            strokeRadius = 1;
        }
    }

    /**
     * Same rule as the float overload, with integer input.
     */
    public void setRadius(int radius) {
        strokeRadius = radius / getScaleX();
        if (strokeRadius <= 1) {
            strokeRadius = 1;
        }
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setLastMask(Bitmap lastMask) {
        this.lastMask = lastMask;
    }

    /**
     * 隐藏时通知触摸结束
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            if (listener != null) {
                // Listeners must accept null point and event here.
                listener.onTouchUp(null, null);
            }
        }
    }

    //------------------------------ 触摸事件处理 -----------------------------

    // 双指事件
    boolean handleMultiTouch(MotionEvent ev) {
        // Also gets ACTION_POINTER_UP, because the pointer count is still 2 on that event.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 第二个指头按下, 停止绘制, 开始缩放
                strokes.remove(currentStroke);
                PointF pointA = new PointF(ev.getX(0), ev.getY(0));
                PointF pointB = new PointF(ev.getX(1), ev.getY(1));

                startDistance = distance(pointA, pointB);
                midPoint = new PointF((pointA.x + pointB.x) / 2, (pointA.y + pointB.y) / 2);
                touchPoint = null;

                currentStroke.clear();
                // The finger left down after the pinch paints nothing, and its lift commits nothing.
                touchMode = 2;
                listener.onSecondPointerDown(null, ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 处理平移与缩放
                PointF pointA = new PointF(ev.getX(0), ev.getY(0));
                PointF pointB = new PointF(ev.getX(1), ev.getY(1));

                // Measured against startDistance and midPoint from POINTER_DOWN, not the previous
                // event, so every move event adds the whole offset again. Fingers 300 px further
                // apart on a 1000 px view add 0.3 each event.
                double distanceChange = distance(pointA, pointB) - startDistance;
                float scaleValue = (float) (distanceChange / getWidth());
                setScale(getScaleX() + scaleValue);

                PointF newCenter = new PointF((pointA.x + pointB.x) / 2, (pointA.y + pointB.y) / 2);
                float dx = newCenter.x - midPoint.x;
                float dy = newCenter.y - midPoint.y;

                translateTo(getTranslationX() + dx, getTranslationY() + dy);

                listener.onZoom(null, ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // 第二个指头松开, 各个回调会收到通知, 边界检测
                constrainTranslation();
                listener.onSecondPointerUp(null, ev);
                break;
        }
        rebuildPaths();
        invalidate();
        return true;
    }

    // 绘制遮罩与游标
    @Override
    protected void onDraw(Canvas canvas) {
        if (hideMask) {
            super.onDraw(canvas);
            return;
        }

        if (touchMode == 1) {
            super.onDraw(canvas);
            return;
        }

        // Drawn before the strokes so erase strokes can cut into it too.
        if (lastMask != null && lastMask.isRecycled() == false) {
            // 先绘制之前的 mask
            if(maskRect == null){
                // Sized from the view on the first draw and reused afterwards.
                maskRect = new Rect(0, 0, getWidth(), getHeight());
            }
            strokePaint.setColor(Color.RED);
            strokePaint.setXfermode(drawMode);
            canvas.drawBitmap(lastMask, null, maskRect, strokePaint);
        }

        strokePaint.setStrokeWidth(strokeRadius);

        for (int i = 0; i < strokes.size(); i++) {
            List<MaskPoint> stroke = strokes.get(i);
            if (stroke == null || stroke.size() == 0) {
                continue;
            }
            MaskPoint p0 = stroke.get(0);
            // Shadows the field only inside the loop; the cursor below uses the current brush
            // field.
            float strokeRadius = p0.radius;
            strokePaint.setStrokeWidth(strokeRadius);

            boolean isErase = p0.editType == 1;
            // DST_OUT uses only the paint's alpha, so the colour is left as it is.
            if (isErase) {
                strokePaint.setXfermode(eraseMode);
            } else {
                strokePaint.setColor(Color.RED);
                strokePaint.setXfermode(drawMode);
            }

            if (i < paths.size()) {
                canvas.drawPath(paths.get(i), strokePaint);
            }
        }

        // 在最前绘制游标
        cursorPaint.setStrokeWidth(3 / getScaleX());
        if (touchPoint != null && showCursor) {
            // Half the stroke width, so the circle outlines the brush.
            canvas.drawCircle(touchPoint.x, touchPoint.y, strokeRadius / 2, cursorPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // 只处理一指与二指缩放事件
        if (event.getPointerCount() > 2) {
            return false;
        }
        if (event.getPointerCount() == 2) {
            return handleMultiTouch(event);
        }

        if (touchMode == 1 || touchMode == 2) {
            // 抬起时不提交笔画
            touchMode = 2;
        } else {
            touchMode = 0;
        }

        touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                startStroke(touchPoint);
                showCursor = true;
                listener.onTouchDown(touchPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(touchPoint);
                listener.onTouchMove(touchPoint, event);
                break;
            case MotionEvent.ACTION_UP:
                // Commits only a non-empty stroke in drawing mode; anything else is taken out of
                // strokes.
                if (currentStroke.size() > 0 && touchMode == 0) {
                    commitStroke();
                } else {
                    strokes.remove(currentStroke);
                }
                listener.onTouchUp(touchPoint, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                strokes.remove(currentStroke);
                break;
        }
        rebuildPaths();
        invalidate();
        return true;
    }
}

package com.prilaren.xefx.view.motion;

import android.graphics.PointF;

/** A point of a mask stroke with the brush radius and mode (1 erases, others paint) it was drawn with. */
public class MaskPoint {
    public final PointF point;
    public final float radius;
    public final int editType;

    public MaskPoint(PointF point, float radius, int editType) {
        this.point = point;
        this.radius = radius;
        this.editType = editType;
    }
}

/*
 * Maps an input x in 0..1 to an eased y by sampling a cubic Bezier curve whose end points are
 * fixed at (0,0) and (1,1), or at (0,1) and (1,0) when reversed. setControlPoints stores the two
 * inner control points and then fills parallel tables of 1000 x and y samples. getValue
 * binary-searches the x table and averages the y values of the two samples around x. Both
 * constructors fill the tables, so getValue can be called as soon as an instance exists.
 */
package prilaren.com.pack.animtext;

import android.graphics.PointF;

public class BezierEasing {
    private float[] xValues = null;
    private float[] yValues = null;
    private float[] controlPoints = null;
    private int sampleCount = 1000;
    private boolean reversed = false;

    public BezierEasing(float x1, float y1, float x2, float y2, boolean reversed) {
        this(new float[]{x1, y1, x2, y2}, reversed);
    }

    public BezierEasing(float[] points, boolean reversed) {
        this.reversed = reversed;
        setControlPoints(points);
    }

    private float evalCurve(float u, float p0, float p1, float p2, float p3) {
        return (float) (p0 * Math.pow(1 - u, 3) + 3 * p1 * Math.pow(1 - u, 2) * u + 3 * p2 * (1 - u) * Math.pow(u, 2) + p3 * Math.pow(u, 3));
    }

    private float evalCurveAlt(float u, float p0, float p1, float p2, float p3) {
        return (float) (p0 * Math.pow(1 - u, 3) + 3 * p1 * Math.pow(1 - u, 2) * u + 3 * p2 * (1 - u) * Math.pow(u, 2) + p3 * Math.pow(u, 3));
    }

    private void allocateTables() {
        if (xValues == null || xValues.length != sampleCount) {
            xValues = new float[sampleCount];
        }
        if (yValues == null || yValues.length != sampleCount) {
            yValues = new float[sampleCount];
        }
    }

    /**
     * The stored layout is x0,y0,x1,y1,x2,y2,x3,y3, and the input is copied in from index 2. With
     * four values the given points fill indices 2-5, and the end point at 6-7 is set afterwards.
     * More than six values makes arraycopy throw.
     */
    private void storeControlPoints(float[] points) {
        if (points.length < 4) {
            return;
        }
        controlPoints = new float[8];
        System.arraycopy(points, 0, controlPoints, 2, points.length);

        if (reversed) {
            controlPoints[0] = 0.0f;
            controlPoints[1] = 1.0f;
            controlPoints[controlPoints.length - 2] = 1.0f;
            controlPoints[controlPoints.length - 1] = 0.0f;
        } else {
            controlPoints[0] = 0.0f;
            controlPoints[1] = 0.0f;
            controlPoints[controlPoints.length - 2] = 1.0f;
            controlPoints[controlPoints.length - 1] = 1.0f;
        }
    }

    /**
     * Assumes xValues ascends. It returns lo and hi with xValues[lo] <= x < xValues[hi], and an
     * exact hit returns the same index twice. For x beyond the last sample, hi equals the table
     * length, which getValue clamps.
     */
    private int[] findBracket(float x) {
        int hi = xValues.length;
        int lo = 0;
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (x < xValues[mid]) {
                hi = mid;
            } else if (x > xValues[mid]) {
                lo = mid;
            } else {
                lo = hi = mid;
            }
        }
        return new int[]{lo, hi};
    }

    private PointF pointAt(float k) {
        if (controlPoints == null || controlPoints.length < 8) {
            return null;
        }
        return new PointF(
                evalCurve(k, controlPoints[0], controlPoints[2], controlPoints[4], controlPoints[6]),
                evalCurveAlt(k, controlPoints[1], controlPoints[3], controlPoints[5], controlPoints[7])
        );
    }

    private boolean fillTables() {
        for (int i = 0; i < sampleCount; i++) {
            // k runs 0, 0.001 ... 0.999, so the curve end at k = 1 is never sampled, and the last
            // table entry lies just short of it.
            PointF point = pointAt(i / (float) (sampleCount));
            if (point == null) {
                return false;
            }
            xValues[i] = point.x;
            yValues[i] = point.y;
        }
        return true;
    }

    public float getValue(float x) {
        if (x == 0.0f) {
            return yValues[0];
        }
        if (x == 1.0f) {
            return yValues[yValues.length - 1];
        }

        int[] bracket = findBracket(x);
        float a = yValues[Math.min(bracket[0], yValues.length - 1)];
        float b = yValues[Math.min(bracket[1], yValues.length - 1)];
        // Takes the midpoint of the two bracketing samples rather than interpolating by how far x
        // lies between them; with 1000 samples the two lie close together.
        return (a + b) / 2.0f;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean setControlPoints(float[] points) {
        if (points.length >= 4) {
            allocateTables();
            storeControlPoints(points);
            return fillTables();
        } else {
            return false;
        }
    }
}

/*
 * Animates a depth filter's horizontal eye and center along a sine wave driven by the inherited
 * timestamp. The constructor builds a one-filter pipeline over the shared bitmap, and render
 * updates the offsets before running it.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class SwayXFilter extends AnimatedFilter {
    public static final ParamTable params=new ParamTable();
     static {
    
        params.addParam("speedlookX", 0.5f);
        params.addParam("rangelookX", 1f);
    }
    private static float[] lookValues=params.toFloatArray();
    private float speed;
    private float range;
    private DepthFilter offsetFilter;

    /**
     * Sways the eye of a depth filter horizontally along a sine wave.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public SwayXFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // Table indices start at 1, so index 1 is speed (0.5) and index 2 is range (1).
        speed = lookValues[1];
        range = lookValues[2];

        offsetFilter = new DepthFilter(context, viewport);
        offsetFilter.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        offsetFilter.setZeroDepth(0.0f);
        pipeline.addFilter(offsetFilter);

        pipeline.setOutput(offsetFilter);
    }

    @Override
    public int render(int textureId) {
        float animationSpeed = speed;
        float animationRange = range;
        float zeroDepth =0.0f;

        // phase runs through 2000 steps of 0.18 degrees each
        double swayOffset = (timestamp + 6000000L) * 1.5 * (animationSpeed + 1e-05);
        // The phase is reduced modulo 2000 steps of 0.18 degrees, so one wave spans 2000 steps. At
        // timestamp 0 with speed 0.5, phase is 4500090, so remainder is 90, giving 16.2 degrees,
        // sin 0.279 and eyeOffset of about 0.0140 at amplitude 0.05.
        int remainder = (int) ((long) swayOffset % 2000L);
        float eyeOffset = (float) Math.sin(remainder * 0.18f * Math.PI / 180.0) * (animationRange * 0.05f) + zeroDepth;

        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setEyeX(eyeOffset);
        // When the width is the larger side, the divisor maxDim / viewport.right is 1, so the
        // center moves twice as far as the eye.
        offsetFilter.setCenterX(eyeOffset * 2.0f / (maxDim / viewport.right));
        return super.render(textureId);

    }

    @Override
    public void setIntensity(float intensity) {
        // Scales from the table defaults, not from current values, so repeated calls do not
        // compound; intensity 0 sets the range to 0, so the offset stays 0.
        speed = lookValues[1] * intensity;
        range = lookValues[2] * intensity;
    }
}

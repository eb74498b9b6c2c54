/*
 * Animates a depth filter's vertical center and eye along a sine wave driven by the inherited
 * timestamp. The constructor builds a one-filter pipeline over the shared bitmap, and each render
 * updates both values before running the pipeline.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class SwayYFilter extends AnimatedFilter {

    public static final ParamTable params=new ParamTable();
     static {

         params.addParam("speedlookY", 0.5f);
         params.addParam("rangelookY", 0.29f);
     }
    private static float[] lookValues=params.toFloatArray();
    private float speed;
    private float range;
    private DepthFilter offsetFilter;

    /**
     * Sways the eye of a depth filter vertically along a sine wave.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public SwayYFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // By insertion order, speed is 0.5 and range is 0.29, which gives an amplitude of 0.29 *
        // 0.05 = 0.0145.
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
        float animationRange = 0.0f;
        float animationSpeed = 0.0f;
        animationSpeed = speed;
        animationRange = range;
        float zeroDepth =0.0f;

        // phase runs through 2000 steps of 0.18 degrees each
        double swayOffset = (timestamp + 6000000L) * 1.5 * (animationSpeed + 1e-05);
        // There are 2000 steps of 0.18 degrees per cycle. At timestamp 0, phase is 4500090 and the
        // step is 90, so sin(16.2 degrees) is 0.279 and eyeOffset is about 0.0040.
        int remainder = (int) ((long) swayOffset % 2000L);
        float eyeOffset = (float) Math.sin(remainder * 0.18f * Math.PI / 180.0) * (animationRange * 0.05f) + zeroDepth;

        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setCenterY(eyeOffset);
        // When the height is the larger side, maxDim / viewport.bottom is 1, so the eye moves
        // twice the center offset.
        offsetFilter.setEyeY(eyeOffset * 2.0f / (maxDim / viewport.bottom));
        return super.render(textureId);
    }

    @Override
    public void setIntensity(float intensity) {
        // Recomputes both values from the defaults each time; intensity 2 gives speed 1.0 and
        // range 0.58.
        speed = lookValues[1] * intensity;
        range = lookValues[2] * intensity;
    }
}

package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class CosSwayFilter extends AnimatedFilter {
    public static final ParamTable params=new ParamTable();
     static {

         params.addParam("speed1lookY", 0.22f);
         params.addParam("speed2lookX", 0.25f);
         params.addParam("range1lookY", 0.31f);
         params.addParam("range2lookX", 0.47f);
     }
    /**
     * Filled after the static block. Slots follow insertion order, not the key names.
     */
    private static float[] lookValues=params.toFloatArray();
    private float speed1;
    private float range1;
    private float speed2;
    private float range2;

    private DepthFilter offsetFilter;

    /**
     * Moves the eye of a depth filter along cosine waves on both axes.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public CosSwayFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // By insertion order, speed1 = 0.22, range1 = 0.25, speed2 = 0.31 and range2 = 0.47.
        speed1 = lookValues[1];
        range1 = lookValues[2];
        speed2 = lookValues[3];
        range2 = lookValues[4];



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
        animationSpeed = speed1;
        animationRange = range1;

        // phase runs through 2000 steps of 0.18 degrees each
        double swayOffset = (timestamp + 6000000L) * 1.5 * (animationSpeed + 1e-05);
        int remainder = (int) ((long) swayOffset % 2000L);
        // Y offset has phase rate speed1 and amplitude speed2 * 0.05 = 0.0155. At remainder 0 it
        // sits at +0.0155.
        float eyeOffset = (float) Math.cos(remainder * 0.18f * Math.PI / 180.0) * (speed2 * 0.05f) + 0.0f;

        double swayOffset1 = (timestamp + 6000000L) * 1.5 * (animationRange + 1e-05);
        int remainder1 = (int) ((long) swayOffset1 % 2000L);
        // X offset is the negated cosine, with phase rate range1 and amplitude 0.0235. It sits at
        // -0.0235 at remainder 0.
        float eyeOffset1 = 0.0f - (float) Math.cos(remainder1 * 0.18f * Math.PI / 180.0) * (range2 * 0.05f);


        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setCenterX(eyeOffset1);
        // Integer ratios: for 1080x1920 both 1920 / 1080 and 1920 / 1920 are 1, so each eye value
        // is twice its center.
        offsetFilter.setEyeX(eyeOffset1 * 2.0f / (maxDim / viewport.right));

        offsetFilter.setCenterY(eyeOffset);
        offsetFilter.setEyeY(eyeOffset * 2.0f / (maxDim / viewport.bottom));

        return super.render(textureId);
    }

    @Override
    public void setIntensity(float intensity) {
        // Rescaled from the defaults on each call, so intensities don't compound.
        speed1 = lookValues[1] * intensity;
        range1 = lookValues[2] * intensity;
        speed2 = lookValues[3] * intensity;
        range2 = lookValues[4] * intensity;
    }
}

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
    private float rateY;
    private float rateX;
    private float amplitudeY;
    private float amplitudeX;

    private DepthFilter offsetFilter;

    /**
     * Moves the eye of a depth filter along cosine waves on both axes.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public CosSwayFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // By insertion order, rateY = 0.22, rateX = 0.25, amplitudeY = 0.31 and amplitudeX = 0.47.
        rateY = lookValues[1];
        rateX = lookValues[2];
        amplitudeY = lookValues[3];
        amplitudeX = lookValues[4];



        offsetFilter = new DepthFilter(context, viewport);
        offsetFilter.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        offsetFilter.setZeroDepth(0.0f);
        pipeline.addFilter(offsetFilter);
        pipeline.setOutput(offsetFilter);
    }

    @Override
    public int render(int textureId) {

        // phase runs through 2000 steps of 0.18 degrees each
        double phaseY = (timestamp + 6000000L) * 1.5 * (rateY + 1e-05);
        int stepY = (int) ((long) phaseY % 2000L);
        // Y offset has phase rate rateY and amplitude amplitudeY * 0.05 = 0.0155. At stepY 0 it
        // sits at +0.0155.
        float offsetY = (float) Math.cos(stepY * 0.18f * Math.PI / 180.0) * (amplitudeY * 0.05f) + 0.0f;

        double phaseX = (timestamp + 6000000L) * 1.5 * (rateX + 1e-05);
        int stepX = (int) ((long) phaseX % 2000L);
        // X offset is the negated cosine, with phase rate rateX and amplitude 0.0235. It sits at
        // -0.0235 at stepX 0.
        float offsetX = 0.0f - (float) Math.cos(stepX * 0.18f * Math.PI / 180.0) * (amplitudeX * 0.05f);


        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setCenterX(offsetX);
        // Integer ratios: for 1080x1920 both 1920 / 1080 and 1920 / 1920 are 1, so each eye value
        // is twice its center.
        offsetFilter.setEyeX(offsetX * 2.0f / (maxDim / viewport.right));

        offsetFilter.setCenterY(offsetY);
        offsetFilter.setEyeY(offsetY * 2.0f / (maxDim / viewport.bottom));

        return super.render(textureId);
    }

    @Override
    public void setIntensity(float intensity) {
        // Rescaled from the defaults on each call, so intensities don't compound.
        rateY = lookValues[1] * intensity;
        rateX = lookValues[2] * intensity;
        amplitudeY = lookValues[3] * intensity;
        amplitudeX = lookValues[4] * intensity;
    }
}

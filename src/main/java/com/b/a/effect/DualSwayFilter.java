package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class DualSwayFilter extends AnimatedFilter {
    public static final ParamTable params=new ParamTable();
     static {

         params.addParam("speed1lookY", 0.85f);
         params.addParam("speed2lookX", 0.42f);
         params.addParam("range1lookY", 0.26f);
         params.addParam("range2lookX", 2.0f);
     }
    /**
     * Filled after the static block. Slots follow insertion order 1 to 4, not the key names.
     */
    private static float[] lookValues=params.toFloatArray();
    private float rateY;
    private float rateX;
    private float amplitudeY;
    private float amplitudeX;
    private DepthFilter offsetFilter;

    /**
     * Sways the eye of a depth filter both horizontally and vertically along sine waves.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public DualSwayFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // By insertion order, rateY = 0.85, rateX = 0.42, amplitudeY = 0.26 and amplitudeX = 2.0.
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
        // First wave has phase rate rateY and amplitude amplitudeY * 0.05 = 0.013. It drives the Y
        // axis.
        int stepY = (int) ((long) phaseY % 2000L);
        float offsetY = (float) Math.sin(stepY * 0.18f * Math.PI / 180.0) * (amplitudeY * 0.05f) + 0.0f;

        double phaseX = (timestamp + 6000000L) * 1.5 * (rateX + 1e-05);
        // Second wave has phase rate rateX and amplitude amplitudeX * 0.05 = 0.1. It drives the X
        // axis.
        int stepX = (int) ((long) phaseX % 2000L);
        float offsetX = (float) Math.sin(stepX * 0.18f * Math.PI / 180.0) * (amplitudeX * 0.05f) + 0.0f;


        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setCenterX(offsetX);
        // Integer ratios, as in CosSwayFilter: for 1080x1920 both 1920 / 1080 and 1920 / 1920 are 1,
        // so each eye value is twice its center.
        offsetFilter.setEyeX(offsetX * 2.0f / (maxDim / viewport.right));

        offsetFilter.setCenterY(offsetY);
        offsetFilter.setEyeY(offsetY * 2.0f / (maxDim / viewport.bottom));
        return super.render(textureId);

    }

    @Override
    public void setIntensity(float intensity) {
        // Rescaled from the defaults on each call, so repeated calls don't compound.
        rateY = lookValues[1] * intensity;
        rateX = lookValues[2] * intensity;
        amplitudeY = lookValues[3] * intensity;
        amplitudeX = lookValues[4] * intensity;
    }
}

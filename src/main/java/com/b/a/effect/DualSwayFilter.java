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
    private float speed1;
    private float range1;
    private float speed2;
    private float range2;
    private DepthFilter offsetFilter;

    /**
     * Sways the eye of a depth filter both horizontally and vertically along sine waves.
     *
     * @param context  Application context
     * @param viewport View region
     */
    public DualSwayFilter(Context context, ViewRegion viewport) {
        super(context, viewport);

        // By insertion order, speed1 = 0.85, range1 = 0.42, speed2 = 0.26 and range2 = 2.0.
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
        // First wave has phase rate speed1 and amplitude speed2 * 0.05 = 0.013. It drives the Y
        // axis.
        int remainder = (int) ((long) swayOffset % 2000L);
        float eyeOffset = (float) Math.sin(remainder * 0.18f * Math.PI / 180.0) * (speed2 * 0.05f) + 0.0f;

        double swayOffset1 = (timestamp + 6000000L) * 1.5 * (animationRange + 1e-05);
        // Second wave has phase rate range1 and amplitude range2 * 0.05 = 0.1. It drives the X
        // axis.
        int remainder1 = (int) ((long) swayOffset1 % 2000L);
        float eyeOffset1 = (float) Math.sin(remainder1 * 0.18f * Math.PI / 180.0) * (range2 * 0.05f) + 0.0f;


        int maxDim = Math.max(viewport.right, viewport.bottom);

        offsetFilter.setCenterX(eyeOffset1);
        // Integer ratios, as in CosSwayFilter: for 1080x1920 both 1920 / 1080 and 1920 / 1920 are 1,
        // so each eye value is twice its center.
        offsetFilter.setEyeX(eyeOffset1 * 2.0f / (maxDim / viewport.right));

        offsetFilter.setCenterY(eyeOffset);
        offsetFilter.setEyeY(eyeOffset * 2.0f / (maxDim / viewport.bottom));
        return super.render(textureId);

    }

    @Override
    public void setIntensity(float intensity) {
        // Rescaled from the defaults on each call, so repeated calls don't compound.
        speed1 = lookValues[1] * intensity;
        range1 = lookValues[2] * intensity;
        speed2 = lookValues[3] * intensity;
        range2 = lookValues[4] * intensity;
    }
}

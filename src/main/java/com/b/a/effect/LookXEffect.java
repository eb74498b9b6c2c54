/*
 * Jumps the picture's horizontal centre between two fixed offsets on a square wave of the frame
 * timestamp. The constructor makes a DepthFilter over RenderConfig.bitmap the pipeline output.
 * render picks full or half speed from RenderConfig.altTiming, sets the centre and runs the base
 * render. setIntensity scales speed and range.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class LookXEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1lookX", 1.f);
        params.addParam("range1lookX", 1.f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float lookXSpeed;
    private float lookXRange;

    public LookXEffect(final Context context, final ViewRegion region) {
        super(context, region);

        lookXSpeed = defaults[1];
        lookXRange = defaults[2];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {
        long testXSpeed = (long) ((timestamp + 6000000L) * 10.0 * (lookXSpeed + 1e-5)) % 2000L;
        // With altTiming, the phase advances 10 * speed per timestamp unit, a 200-unit cycle at
        // speed 1. Otherwise the speed is halved, giving 400. testXSpeed is computed either way
        // but used only in the first case.
        double angle = Math.sin((int) (RenderConfig.altTiming ? testXSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookXSpeed * 0.5f + 1e-5)) %
                                               2000L) * 0.18f * Math.PI / 180);
        // Only the sign matters: the offset is ±0.01 at range 1, and sine 0 gives the negative
        // offset.
        float eyeXT = 0 + (angle > 0 ? 1 : -1) * (lookXRange * 0.01f);
        controller.setCenterX(eyeXT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        lookXSpeed = defaults[1] * alpha;
        lookXRange = defaults[2] * alpha;
    }
}

/*
 * Jumps the picture's vertical centre between two fixed offsets on a square wave of the frame
 * timestamp. The constructor makes a DepthFilter over RenderConfig.bitmap the pipeline output.
 * render takes full or half speed from RenderConfig.altTiming, sets the centre and then runs the
 * base render. setIntensity rescales speed and range.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class LookYEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1lookY", 1.f);
        params.addParam("range1lookY", 1.f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float lookYSpeed;
    private float lookYRange;

    public LookYEffect(final Context context, final ViewRegion region) {
        super(context, region);

        lookYSpeed = defaults[1];
        lookYRange = defaults[2];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {
        long testYSpeed = (long) ((timestamp + 6000000L) * 10.0 * (lookYSpeed + 1e-5)) % 2000L;
        // The phase advances 10 * speed per timestamp unit with altTiming and 5 * speed without
        // it. At speed 1, a full cycle is therefore 200 timestamp units or 400.
        double angle = Math.sin((int) (RenderConfig.altTiming ? testYSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookYSpeed * 0.5f + 1e-5)) %
                                               2000L) * 0.18f * Math.PI / 180);
        // The step is ±0.015 at range 1, one and a half times the LookXEffect step, and sine 0
        // takes the negative side.
        float eyeYT = 0 + (angle > 0 ? 1 : -1) * (lookYRange * 0.015f);
        controller.setCenterY(eyeYT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        lookYSpeed = defaults[1] * alpha;
        lookYRange = defaults[2] * alpha;
    }
}

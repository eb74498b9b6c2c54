/*
 * Runs the input through a chain of Gaussian blur, pixelate and contrast filters, then draws the
 * BlurMirror shader. The untouched frame is that shader's primary input and the chain result is
 * its second texture. The chain draws between chainBuffer.setSize and restoreFrameBuffer on every
 * render. The chain and its buffer follow this filter's size and are freed in onDestroy.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.FilterChain;
import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;
import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊镜像
 */
public class BlurMirrorEffect extends GlFilter {
    private FilterChain transitionChain;
    private FrameBuffer chainBuffer;

    public BlurMirrorEffect() {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/BlurMirror"));
        // The filters run in list order: blur 0.8, then pixelate 12, then contrast 0.6.
        List<GlFilter> list = new ArrayList<>();
        list.add(new GaussianBlurEffect(0.8f));
        list.add(new PixelateEffect(12f));
        list.add(new ContrastEffect(0.6f));
        transitionChain = new FilterChain(list);
    }

    @Override
    public int renderToTexture(int textureId) {
        // Created on the first render only; onDestroy sets it to null, so a render after destroy
        // builds a new one.
        if (chainBuffer == null) {
            chainBuffer = new FrameBuffer();
        }
        chainBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        transitionChain.draw(textureId);
        chainBuffer.restoreFrameBuffer();
        setTextureId(chainBuffer.getTexture());

        return super.renderToTexture(textureId);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        transitionChain.setSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (chainBuffer != null) {
            chainBuffer.release();
            chainBuffer = null;
        }
        if (transitionChain != null) {
            transitionChain.destroy();
        }
    }
}

/*
 * Runs a list of effect passes over one source texture and folds their outputs into a single
 * result texture. setPasses builds each pass's shape filter and scale transform, plus one
 * temporary framebuffer per half-resolution pass. setSize fixes the output size and a ring of four
 * full-size framebuffers. render takes each pass through optional half-size draw, glow, shape
 * filter and mix steps, each writing to the next framebuffer, and ends with an optional final
 * blend. setSize should come before setPasses, because new shape filters take the size held at
 * that moment.
 */
package com.prilaren.xefx.media.shader.effect;

import static android.opengl.GLES20.glViewport;

import android.opengl.Matrix;

import com.prilaren.xefx.media.gl.FrameBufferWrapper;
import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.xefx.media.shader.BlendShader;
import com.prilaren.xefx.media.shader.PrismShader;

import java.util.List;

public class EffectChain {

    /**
     * Draws the source texture into the half-size framebuffers of passes marked halfResolution.
     */
    private PrismShader renderer;

    private List<EffectPass> passes;
    private BlendShader glowShader;
    private BlendShader mixShader;
    private BlendShader finalShader;
    /**
     * Ring of four full-size targets shared by the glow, shape, mix and final steps; render picks
     * them by a running index modulo four, so a fifth step reuses the first.
     */
    private FrameBufferWrapper[] framebuffers;
    /**
     * One half-size target per halfResolution pass, and null when no pass asks for one.
     */
    private FrameBufferWrapper[] tempFramebuffers;
    private int width, height;

    public EffectChain() {
    }

    public void setPasses(List<EffectPass> passes) {
        // A null list is ignored and keeps the previous passes and their GL objects.
        if (passes == null) {
            return;
        }

        // Frees the old list's filters and temporary framebuffers before they become unreachable.
        releasePasses();

        this.passes = passes;
        int num = 0;
        for (EffectPass wrapper : passes) {
            if (wrapper.shaderName != null) {
                wrapper.shapeFilter = new ShapeFilter(wrapper.shaderName);
                // Uses the size set so far; a later setSize does not reach filters made here.
                wrapper.shapeFilter.setSize(width, height);
            }
            // The matrix is identity with x and y multiplied by the pass's scale; for example,
            // scale 0.5 halves both.
            wrapper.transform = new float[16];
            Matrix.setIdentityM(wrapper.transform, 0);
            Matrix.scaleM(wrapper.transform, 0, wrapper.scale, wrapper.scale, 1);
            if (wrapper.halfResolution) {
                ++num;
            }
        }

        // With no halfResolution pass the array stays null, and render only reads it for such
        // passes.
        if (num > 0) {
            tempFramebuffers = new FrameBufferWrapper[num];
            for (int i = 0; i < num; i++) {
                tempFramebuffers[i] = new FrameBufferWrapper();
            }
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        if (framebuffers != null) {
            for (FrameBufferWrapper framebuffer : framebuffers) {
                framebuffer.release();
            }
        }
        // The old targets were released above, so each resize swaps in four fresh wrappers, which
        // render sizes before each use.
        framebuffers = new FrameBufferWrapper[4];
        for (int i = 0; i < framebuffers.length; i++) {
            framebuffers[i] = new FrameBufferWrapper();
        }
    }

    public void setRenderer(PrismShader renderer) {
        this.renderer = renderer;
    }

    public void setMixShader(BlendShader mixShader) {
        this.mixShader = mixShader;
    }

    public void setGlowShader(BlendShader glowShader) {
        this.glowShader = glowShader;
    }

    public void setFinalShader(BlendShader finalShader) {
        this.finalShader = finalShader;
    }

    /**
     * Runs every pass on the source texture and mixes each pass result into the accumulated texture.
     */
    public int render(final int textureId, int glowId, int blurId, float factor) {
        // Without passes the source id comes back untouched, and the final blur blend is skipped
        // too.
        if (passes == null) {
            return textureId;
        }

        // tex holds the accumulated result; it equals textureId until the first pass yields a
        // different texture.
        int tex = textureId;
        int index = 0;
        int tempIndex = 0;
        for (EffectPass wrapper : passes) {
            // Every pass starts from the original source, not from the accumulated result.
            int passTexture = textureId;
            if (wrapper.halfResolution) {
                // Halves and truncates: 1080x1920 gives 540x960, and a width of 1079 gives 539.
                int w = wrapper.halfResolution ? (int) (width * 0.5f) : width;
                int h = wrapper.halfResolution ? (int) (height * 0.5f) : height;
                // Each halfResolution pass takes its own temporary framebuffer, since there are
                // exactly as many as there are such passes.
                FrameBufferWrapper framebuffer = tempFramebuffers[tempIndex++ % tempFramebuffers.length];
                framebuffer.setSize(w, h);
                glViewport(0, 0, w, h);
                // Draws the source rather than passTexture, at half size, with the pass's scale
                // transform and alpha.
                renderer.draw(textureId, w, h, GlUtil.TEXTURE_BUFFER, wrapper.transform, wrapper.alpha);
                framebuffer.unbind();
                passTexture = framebuffer.getTexture();
            }

            // Glow needs both the pass flag and a positive glow texture id; the glow shader gets
            // passTexture, glowId and factor.
            if (wrapper.blurEnabled && glowId > 0) {
                FrameBufferWrapper framebuffer = framebuffers[index++ % framebuffers.length];
                framebuffer.setSize(width, height);
                glViewport(0, 0, width, height);
                glowShader.apply(passTexture, glowId, factor);
                framebuffer.unbind();
                passTexture = framebuffer.getTexture();
            }

            if (wrapper.shapeFilter != null) {
                FrameBufferWrapper framebuffer = framebuffers[index++ % framebuffers.length];
                framebuffer.setSize(width, height);
                glViewport(0, 0, width, height);
                wrapper.shapeFilter.drawTexture(passTexture);
                framebuffer.unbind();
                passTexture = framebuffer.getTexture();
            }

            // The first pass's output becomes the result directly; later outputs are mixed into it
            // at weight 1.0 through a fresh framebuffer. With two passes, the first sets tex and
            // the second mixes tex with its own output.
            if (tex != textureId) {
                FrameBufferWrapper framebuffer = framebuffers[index++ % framebuffers.length];
                framebuffer.setSize(width, height);
                glViewport(0, 0, width, height);
                mixShader.apply(tex, passTexture, 1.0f);
                framebuffer.unbind();
                tex = framebuffer.getTexture();
            } else {
                tex = passTexture;
            }
        }

        // A positive blurId adds one last blend of the result with that texture by factor;
        // otherwise the result is returned as it stands.
        if (blurId > 0) {
            FrameBufferWrapper framebuffer = framebuffers[index++ % framebuffers.length];
            framebuffer.setSize(width, height);
            glViewport(0, 0, width, height);
            finalShader.apply(tex, blurId, factor);
            framebuffer.unbind();
            tex = framebuffer.getTexture();
        }

        return tex;
    }

    public void release() {
        // Must run while passes is still set, since releasePasses walks that list to free the
        // filters.
        releasePasses();

        if (framebuffers != null) {
            for (FrameBufferWrapper framebuffer : framebuffers) {
                framebuffer.release();
            }
            framebuffers = null;
        }
        passes = null;
    }

    /** Frees the passes' shape filters and the temporary framebuffers made for them. */
    private void releasePasses() {
        if (passes != null) {
            for (EffectPass wrapper : passes) {
                if (wrapper.shapeFilter != null) {
                    wrapper.shapeFilter.release();
                    wrapper.shapeFilter = null;
                }
            }
        }
        if (tempFramebuffers != null) {
            for (FrameBufferWrapper framebuffer : tempFramebuffers) {
                framebuffer.release();
            }
            tempFramebuffers = null;
        }
    }
}

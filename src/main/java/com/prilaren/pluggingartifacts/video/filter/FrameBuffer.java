/*
 * Provides an offscreen render target for GLES 2.0: an RGBA texture attached as the color buffer,
 * plus an optional 16-bit depth renderbuffer. setSize() builds the objects on first use and
 * rebuilds them when the size changes; otherwise it only rebinds. bindFrameBuffer() and
 * createFrameBuffer() both save the framebuffer that was bound before binding their own, and
 * restoreFrameBuffer() binds that saved one back, so each bind is meant to be followed by a
 * restore. getTexture() hands the texture to a later drawing pass, and every call needs a GL
 * context current on the calling thread.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;
import android.util.Log;

/**
 * 帧缓冲对象。
 */
public class FrameBuffer {
    private int width = 0;
    private int height = 0;
    /**
     * Null means nothing is allocated; each method checks this first and then returns -1 or does
     * nothing.
     */
    private int[] frameBufferIds;

    public FrameBuffer() {
    }

    public int bindFrameBuffer() {
        if (frameBufferIds == null)
            return -1;

        // The previous binding goes into slot 3 before this one replaces it. The return value is
        // glGetError(), 0 on success.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBufferIds, 3);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);

        return GLES20.glGetError();
    }

    public int setSize(int width, int height) {
        return setSize(width, height, false);
    }

    public int setSize(int width, int height, boolean exportTexture) {
        // Any size change deletes the old objects first. For example, going from 720x1280 to
        // 1080x1920 releases and then recreates below, while repeating 720x1280 only rebinds.
        if (this.width != width || this.height != height) {
            release();
            this.width = width;
            this.height = height;
        }

        if (frameBufferIds == null) {
            // exportTexture is passed on as the depth-buffer flag, and the texture is always 2D
            // RGBA with linear filtering and edge clamping.
            return createFrameBuffer(exportTexture, width, height,
                    GLES20.GL_TEXTURE_2D,GLES20.GL_RGBA,
                    GLES20.GL_LINEAR,GLES20.GL_LINEAR,
                    GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
                    );
        }

        return bindFrameBuffer();
    }

    /**
     * 创建帧缓冲对象。
     *
     * @param exportDepthTexture 是否创建深度缓冲。
     * @param width              帧缓冲的宽度。
     * @param height             帧缓冲的高度。
     * @param target             纹理类型， {@code GLES20.GL_TEXTURE_2D} 或 {@code GLES20.GL_TEXTURE_EXTERNAL_OES}。
     * @param format             可读取的纹理格式， {@code GLES20.GL_RGB} 或 {@code GLES20.GL_RGBA}。
     * @param minFilter          {@code GLES20.GL_TEXTURE_MIN_FILTER}参数值。
     * @param magFilter          {@code GLES20.GL_TEXTURE_MAG_FILTER}参数值。
     * @param wrapS              {@code GLES20.GL_TEXTURE_WRAP_S}参数值
     * @param wrapT              {@code GLES20.GL_TEXTURE_WRAP_T}参数值。
     */
    public synchronized int createFrameBuffer(
            boolean exportDepthTexture,
            int width,
            int height,
            int target,
            int format,
            int minFilter,
            int magFilter,
            int wrapS,
            int wrapT) {
        // 前三个记录帧缓冲对象ID，纹理对象ID，深度缓冲ID，最后一个记录恢复前的帧缓冲ID
        frameBufferIds = new int[4];
        Log.e("GLFrameBuffer", "createFrameBuffer222: " + GLES20.glGetError());

        // 生成帧缓冲对象
        GLES20.glGenFramebuffers(1, frameBufferIds, 0);
        // 生成纹理
        GLES20.glGenTextures(1, frameBufferIds, 1);
        // 绑定纹理
        GLES20.glBindTexture(target, frameBufferIds[1]);

        Log.e("GLFrameBuffer", "createFrameBuffer: " + frameBufferIds[1] + " width: " + width + " height: " + height);

        // 为纹理分配空间
        GLES20.glTexImage2D(target, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, null);
        // 设置纹理参数
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        // 获取恢复前的帧缓冲ID
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBufferIds, 3);
        // 绑定帧缓冲
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);
        // 将纹理关联至帧缓冲的颜色缓冲
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, target, frameBufferIds[1], 0);

        if (exportDepthTexture) {
            // 生成深度缓冲
            GLES20.glGenRenderbuffers(1, frameBufferIds, 2);
            // 绑定深度缓冲
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, frameBufferIds[2]);
            // 为深度缓冲分配空间
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            // 将深度缓冲关联至帧缓冲的深度缓冲
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, frameBufferIds[2]);
        }
        // This value is returned to the caller, 0 on success. The glGetError() inside the first
        // log statement has already taken one older error flag off the queue.
        int error = GLES20.glGetError();
        Log.e("GLFrameBuffer", "createFrameBuffer111: " + error);

        return error;
    }

    /**
     * Slot 3 holds whatever framebuffer was bound at the last bindFrameBuffer() or
     * createFrameBuffer() call, for example 0 for the default window framebuffer.
     */
    public void restoreFrameBuffer() {
        if (frameBufferIds == null)
            return;
        // 绑定为前一帧缓冲
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[3]);
    }

    public int getTexture() {
        // -1 stands for no texture, because glGenTextures never hands out 0 as a name.
        return frameBufferIds != null ? frameBufferIds[1] : -1;
    }

    public void release() {
        if (frameBufferIds != null) {
            Log.e("GLFrameBuffer", "destroyFrameBuffer: " + frameBufferIds[1]);
            // 删除帧缓冲对象
            GLES20.glDeleteFramebuffers(1, frameBufferIds, 0);
            // 删除纹理对象
            GLES20.glDeleteTextures(1, frameBufferIds, 1);
            // 删除深度缓冲对象
            if (frameBufferIds[2] > 0) {
                // This runs only when a depth renderbuffer was made; without one, slot 2 keeps the
                // 0 it got when the array was created.
                GLES20.glDeleteRenderbuffers(1, frameBufferIds, 2);
            }
            // Nulling the array makes release() a no-op on repeat and lets the next setSize()
            // recreate everything.
            frameBufferIds = null;
        }
    }
}

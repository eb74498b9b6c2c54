package com.prilaren.xefx.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import com.prilaren.xefx.media.geometry.GlUtil;

/**
 * FrameBuffer对象。用于把Filter渲染到一个中间纹理上。
 * 尺寸变化时会release，然后重新allocate。
 *
 * 对于GLES20.glGenFramebuffers、glGenRenderbuffers、glGenTextures这种方法，一次可以分配多个。
 * 在这里我们会把分配的id都放在一个数组里。
 */

public class FrameBufferWrapper {

    private int[] buffers;
    private int width = 0;
    private int height = 0;

    /*
数组元素对应关系：
buffer[0] :mFrameBuffer 用来存储Framebuffer对象
buffer[1] :mFrameBufferTexture 用来存储纹理对象
buffer[2] :mRenderBuffer 用来存储离屏渲染缓存(深度缓存)
buffer[3] :defaultFBO 用来存储启用前绑定的Framebuffer对象
     */

    /**
     * 启用自己的FrameBufferObject，并记录之前绑定的FrameBuffer
     *
     * @return 未分配时返回-1，否则返回glGetError()
     */
    public int activate() {
        if (buffers == null) {
            return -1;
        }
        // The framebuffer bound before activation is saved in slot 3 so unbind() can restore it
        // later.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, buffers, 3);

        if (buffers == null) {
            return -1;
        }
        // 绑定当前 FrameBuffer 对象id
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffers[0]);
        return GLES20.glGetError();
    }

    /**
     * The texture is allocated without a depth buffer.
     */
    public int setSize(int width, int height) {
        return setSize(width, height, false);
    }

    /**
     * 确保对象已经创建。如果没有就创建。宽高不相符就释放，然后重新创建。
     * 最后，启动自己的FrameBufferObject
     *
     * @param width
     * @param height
     * @param withDepth
     * @return
     */
    public int setSize(int width, int height, boolean withDepth) {
        // Any change in size throws the old objects away, and the null buffers then force a fresh
        // allocate at the new size.
        if (this.width != width || this.height != height) {
            release();
            this.width = width;
            this.height = height;

        }
        // After allocate, this FBO is left bound, so the caller sees the same state as after
        // activate().
        if (buffers == null) {
            // 创建自己的FrameBufferObject
            return allocate(withDepth, width, height,
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_RGBA,
                    GLES20.GL_LINEAR,
                    GLES20.GL_LINEAR,
                    GLES20.GL_CLAMP_TO_EDGE,
                    GLES20.GL_CLAMP_TO_EDGE);
        }
        // The size is unchanged here, so the existing objects are only rebound.
        return activate();
    }


    public int allocate(boolean withDepth, int width, int height, int texTarget, int texFormat, int minFilter, int magFilter, int wrapS, int wrapT) {
        // new int[4] starts every slot at 0, so slot 2 stays 0 unless a depth buffer is created.
        buffers = new int[4];
        // 生成 FrameBuffer 对象id
        // buffers[0]: mFrameBuffer
        GLES20.glGenFramebuffers(1, buffers, 0);
        // 生成 FrameBuffer 的纹理id
        // buffers[1]: mFrameBufferTexture
        GLES20.glGenTextures(1, buffers, 1);
        // 绑定 mFrameBufferTexture 纹理
        GLES20.glBindTexture(texTarget, buffers[1]);
        // 给 mFrameBufferTexture 的宽高赋值
        GLES20.glTexImage2D(texTarget, 0, texFormat, width, height, 0, texFormat, GLES20.GL_UNSIGNED_BYTE, null);
        // 设置纹理的缩放属性
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        // 设置纹理坐标超出0~1时的环绕模式
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        // 获取当前 FrameBuffer对象id
        // buffers[3]: defaultFBO
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, buffers, 3);
        // 绑定 mFrameBuffer 对象
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffers[0]);
        // 把 mFrameBufferTexture 与 mFrameBuffer绑定在一起
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, texTarget, buffers[1], 0);

        if (withDepth) {
            // 创建mRenderBuffer
            // buffers[2]: mRenderBuffer
            GLES20.glGenRenderbuffers(1, buffers, 2);
            // 绑定mRenderBuffer
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, buffers[2]);
            // 给 mRenderBuffer 赋值
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            // 将 mRenderBuffer 与 Framebuffer绑定
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, buffers[2]);
        }
        // 返回 glGetError() 的结果
        return GLES20.glGetError();
    }

    /**
     * 保存 FrameBuffer 中的图片到Bitmap中
     */
    public Bitmap readBitmap(boolean withDepth) {
        // The capture is read from whichever framebuffer is bound at the time of the call, at this
        // wrapper's width and height.
        return GlUtil.captureBitmap(width, height, withDepth);
    }

    /**
     * 重新绑定 buffers[3] 中记录的、启用前绑定的 FrameBuffer
     */
    public void unbind() {
        if (buffers != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffers[3]);
        }
    }

    /**
     * 返回 buffers[1]，即 mFrameBufferTexture；未分配时返回-1
     */
    public int getTexture() {
        return buffers != null ? buffers[1] : -1;
    }


    /**
     * 释放FrameBufferWrapper
     */
    public void release() {
        if (buffers != null) {
            // 释放 mFrameBuffer
            GLES20.glDeleteFramebuffers(1, buffers, 0);
            // 释放 mFrameBufferTexture
            GLES20.glDeleteTextures(1, buffers, 1);
            // mRenderBuffer
            if (buffers[2] > 0) {
                GLES20.glDeleteRenderbuffers(1, buffers, 2);
            }
            // Null marks the wrapper as unallocated, and the next setSize allocates again.
            buffers = null;
        }
    }
}

/*
 * Hands out framebuffers from a fixed array in rotation. Each obtain takes the slot at index
 * modulo the array length, advances index, and resizes and binds that buffer before returning it.
 */
package com.prilaren.xefx.media.gl;

/**
 * 循环持有若干FrameBuffer，每次取下一个作为输出。
 */
public class FrameBufferPool {

    //用来循环获取输出FBO
    private int index;

    private FrameBufferWrapper[] buffers;
    private FrameBufferWrapper current;

    public FrameBufferPool(FrameBufferWrapper current, FrameBufferWrapper[] buffers, int index) {
        this.current = current;
        this.buffers = buffers;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    //取下一个FBO，确保尺寸并启用它
    public FrameBufferWrapper obtain(int width, int height) {
        // With 3 buffers and index 4, slot 1 is returned and index becomes 5.
        current = buffers[index++ % buffers.length];
        // setSize also binds this framebuffer, since it ends in either allocate or activate.
        current.setSize(width, height);
        return current;
    }


}

/*
 * A SurfaceTexture that also keeps its GL texture name and a frame timestamp set by the caller, so
 * SegmentRenderer can pair each latched frame with a source time.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.SurfaceTexture;

public class TimestampSurfaceTexture extends SurfaceTexture {
    /**
     * Stays -1 after setBufferSize until setTimestamp is called, and readers treat a negative
     * value as no frame.
     */
    private long timestamp;
    private int textureId = -1;

    private SurfaceTexture.OnFrameAvailableListener frameListener;

    public TimestampSurfaceTexture(int texName) {
        super(texName);
        textureId = texName;
    }

    public int getTextureId() {
        return textureId;
    }

    private int width, height;

    public void setBufferSize(int width, int height) {
        this.width = width;
        this.height = height;

        // 为了避免无效更新.
        timestamp = -1;
        setDefaultBufferSize(width, height);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        super.setOnFrameAvailableListener(listener);
        frameListener = listener;
    }
}

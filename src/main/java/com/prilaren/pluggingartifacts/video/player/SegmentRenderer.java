/*
 * Binds one VideoSegment at a time to two OES-texture surfaces and turns each frame that arrives
 * on them into a rendered texture. When a surface reports a frame, onFrameAvailable stamps it with
 * the segment source's current time and latches it into its GL texture. renderFrame then draws it
 * through FrameRenderer with the segment's aspect-fit vertex matrix, publishes frameTextureId and
 * frameTime, and notifies the RenderListener. init must run before bindSegment, because
 * bindSegment fails while the surfaces are missing.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.pluggingartifacts.video.filter.FrameRenderer;
import com.prilaren.pluggingartifacts.video.filter.GlUtils;

/**
 * Holds one segment at a time and draws its latest frame into the texture id kept in
 * frameTextureId. Video decodes into decodeSurface; images go to renderSurface.
 */
public class SegmentRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Segment whose source feeds the surfaces; renderFrame and onFrameAvailable do nothing while
     * it is null.
     */
    private VideoSegment currentSegment, nextSegment;

    private TimestampSurfaceTexture decodeTexture;
    private Surface decodeSurface;

    private TimestampSurfaceTexture renderTexture;
    private Surface renderSurface;

    /**
     * Whichever of the two textures last reported a frame, and the one renderFrame samples;
     * bindSegment clears it so a frame from the old segment is never drawn for the new one.
     */
    private TimestampSurfaceTexture latestTexture;

    private FrameRenderer glRenderer;
    private final float[] scratchMatrix = new float[4];
    private int width, height;

    public int frameTextureId = -1;
    public long frameTime = -1;

    private Context context;
    /**
     * When true, onFrameAvailable only latches the frame, and drawing waits for an explicit
     * renderFrame call.
     */
    private boolean holdFrames;
    private RenderListener listener;

    public SegmentRenderer(Context context) {
        this.context = context;
    }

    /**
     * Builds a vertex scale that fits the video inside the view at its own aspect ratio by
     * shrinking only the axis that would overflow. Example: a 1920x1080 view (ratio 1.78) and a
     * 1080x1920 video (ratio 0.5625) take the first branch; padding is 1080 and the x scale is
     * 1080/1920*1080/1920, about 0.316, which equals videoRatio/sceneRatio, while y stays 1.
     */
    private void computeVertexMatrix(VideoSegment segment,
                                     int viewWidth, int viewHeight,
                                     int videoWidth, int videoHeight) {
        segment.vertexMatrix = new float[16];
        float sceneRatio = (float) viewWidth / viewHeight;
        float videoRatio = (float) videoWidth / videoHeight;

        if (sceneRatio > videoRatio) {
            int padding = (int) (viewWidth * videoRatio);
            Matrix.setIdentityM(segment.vertexMatrix, 0);
            Matrix.scaleM(segment.vertexMatrix, 0,
                    padding / (float) viewWidth * viewHeight / viewWidth,
                    1f, 1f);
        } else {
            // Example: a 1080x1920 view and a 1920x1080 video give padding (int)(1080/1920*1080) =
            // 607 and a y scale of 607/1920, about 0.316, with x left at 1.
            int padding = (int) ((float) videoHeight / videoWidth * viewWidth);
            Matrix.setIdentityM(segment.vertexMatrix, 0);
            Matrix.scaleM(segment.vertexMatrix, 0,
                    1f,
                    padding / (float) viewHeight,
                    1f);
        }

        // The matrix is cached on the segment, so later binds reuse it even if the view size has
        // changed since.
        segment.hasInitMatrix = true;
    }

    /**
     * Creates two OES textures, each wrapped in a TimestampSurfaceTexture and a Surface, and
     * registers this object as the frame listener on both.
     */
    public synchronized void init() {
        int textureId = GlUtils.createOesTexture();
        decodeTexture = new TimestampSurfaceTexture(textureId);
        decodeTexture.setOnFrameAvailableListener(this);
        decodeSurface = new Surface(decodeTexture);

        textureId = GlUtils.createOesTexture();
        renderTexture = new TimestampSurfaceTexture(textureId);
        renderTexture.setOnFrameAvailableListener(this);
        renderSurface = new Surface(renderTexture);

        glRenderer = new FrameRenderer();
    }

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setHoldFrames(boolean holdFrames) {
        this.holdFrames = holdFrames;
    }

    /**
     * Switches the source that feeds the surfaces to segment. It returns false only when the
     * surfaces are missing or the video decoder fails to start; a null segment or a null source
     * counts as success and changes nothing.
     */
    public boolean bindSegment(VideoSegment segment) {
        if (segment == null || segment.dataSource == null) {
            return true;
        }

        if (segment.mediaType == 0) {
            // Rebinding the same video segment does nothing only while its decoder still exists;
            // otherwise the decoder is restarted below. An image segment is never restarted.
            if (currentSegment == segment && segment.dataSource.getDecoder() != null) {
                return true;
            }
        } else {
            if (currentSegment == segment) {
                return true;
            }
        }

        if (decodeSurface == null || renderSurface == null) {
            DebugLog.log("Surface hasn't been created");
            return false;
        }

        // The previous segment's decoder is stopped before the switch, so it stops writing into
        // the shared decode surface.
        if (currentSegment != null && currentSegment.dataSource != null) {
            currentSegment.dataSource.stopDecoder();
        }
        DebugLog.log(" resetWithSegment1: " + segment.id);

        currentSegment = segment;
        currentSegment.wrapper = this;
        // Clears the published frame, so readers see -1 until the new segment delivers a frame.
        frameTextureId = -1;
        frameTime = -1;
        latestTexture = null;

        int videoWidth = currentSegment.dataSource.getWidth();
        int videoHeight = currentSegment.dataSource.getHeight();
        if (!currentSegment.hasInitMatrix) {
            computeVertexMatrix(currentSegment, width, height, videoWidth, videoHeight);
        }

        // Video uses the decode surface and returns whether the decoder started; an image uses the
        // render surface and always succeeds. setBufferSize also resets that texture's timestamp
        // to -1, so a frame is drawn only after new content arrives.
        if (currentSegment.mediaType == 0) {
            // video
            decodeTexture.setBufferSize(videoWidth, videoHeight);
            return currentSegment.dataSource.startDecoder(decodeSurface);
        } else {
            // image
            renderTexture.setBufferSize(videoWidth, videoHeight);
            currentSegment.dataSource.setSurface(renderSurface);

            return true;
        }
    }

    public interface RenderListener {
        void onFrameRendered(SegmentRenderer wrapper);
    }

    /**
     * Stops both decoders and frees the surfaces, their textures and the renderer. Until init runs
     * again, binding any new segment that has a source returns false.
     */
    public synchronized void release() {
        if (currentSegment != null && currentSegment.dataSource != null) {
            currentSegment.dataSource.stopDecoder();
            currentSegment = null;
        }

        if (nextSegment != null && nextSegment.dataSource != null) {
            nextSegment.dataSource.stopDecoder();
            nextSegment = null;
        }

        if (decodeTexture != null) {
            decodeTexture.release();
            decodeTexture = null;
        }

        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }

        if (renderTexture != null) {
            renderTexture.release();
            renderTexture = null;
        }

        if (renderSurface != null) {
            renderSurface.release();
            renderSurface = null;
        }

        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
    }

    public synchronized VideoSegment getCurrentSegment() {
        return currentSegment;
    }

    /**
     * frameTextureId and frameTime are -1 whenever there is no drawable frame. The listener is
     * notified only for a positive texture id.
     */
    public void renderFrame() {
        if (glRenderer == null || currentSegment == null) {
            frameTextureId = -1;
            frameTime = -1;
            return;
        }

        // A negative timestamp means setBufferSize reset the texture and no frame has been latched
        // since.
        if (latestTexture == null || latestTexture.getTimestamp() < 0) {
            frameTextureId = -1;
            frameTime = -1;
            return;
        }

        frameTime = latestTexture.getTimestamp();

        // 设置渲染尺寸
        glRenderer.setSize(width, height);

        // 视频校准主要由顶点进行
        glRenderer.setVertexMatrix(currentSegment.vertexMatrix);
        // The returned id becomes frameTextureId and stays paired with the frameTime set above.
        frameTextureId = glRenderer.drawToTexture(latestTexture.getTextureId());

        if (frameTextureId > 0) {
            if (listener != null) {
                listener.onFrameRendered(this);
            }
        }
    }

    /**
     * Stops the current segment's decoder without unbinding the segment or freeing any GL objects.
     */
    public void releaseCurrentSource() {
        if (currentSegment != null && currentSegment.dataSource != null) {
            currentSegment.dataSource.stopDecoder();
        }
    }

    /**
     * Called when either surface texture gets a new frame. It is synchronized with init, release
     * and getCurrentSegment.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (currentSegment == null || currentSegment.dataSource == null || surfaceTexture == null) {
            return;
        }

        try {
            // The cast holds because init registers this listener only on TimestampSurfaceTexture
            // instances. The stored time is the source's clock when the frame arrives, not a time
            // carried by the frame itself.
            latestTexture = (TimestampSurfaceTexture) surfaceTexture;
            latestTexture.setTimestamp(currentSegment.dataSource.getCurrentTime());

            latestTexture.updateTexImage(); // 把视频帧更新到 GL 纹理中.
            // Copies the texture transform into the renderer's texture matrix for the next draw. A
            // RuntimeException in this block is only logged, and rendering still goes ahead with
            // whatever frame is latched.
            latestTexture.getTransformMatrix(glRenderer.getTextureMatrix());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (!holdFrames) {
            renderFrame();
        }
    }
}

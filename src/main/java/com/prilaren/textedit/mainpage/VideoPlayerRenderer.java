/*
 * Renders frames onto a VideoSurfaceView through its GL callbacks. Each draw sets the viewport to
 * the view's current size and, when a TextureRenderer is set, draws its texture for the stored
 * frame index; the other surface callbacks only log or do nothing.
 */
package com.prilaren.textedit.mainpage;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.View;

import com.prilaren.xefx.media.gl.EglCore;
import com.prilaren.xefx.media.view.VideoSurfaceView;
import com.prilaren.utils.Logger;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.render.TextureRenderer;

/**
 * Draws into the VideoSurfaceView's GL surface. It registers itself as that view's renderer on
 * construction and starts the view hidden.
 */
public class VideoPlayerRenderer implements VideoSurfaceView.RenderCallback {

    private VideoSurfaceView videoView;

    private AnimateTextView animText;

    private TextureRenderer textAnimator;
    private int frame;

    public VideoPlayerRenderer(VideoSurfaceView videoView) {
        this.videoView = videoView;
        videoView.setRenderer(this);
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {

        Logger.log("HTVideoPlayer", "onDrawFrame:");
        if (videoView == null) {
            return;
        }

        // Set on every frame rather than in the empty onSurfaceChanged, so a resize takes effect
        // on the next draw.
        GLES20.glViewport(0, 0, videoView.getWidth(), videoView.getHeight());

        // With no renderer set, a frame does nothing beyond the viewport call.
        if (textAnimator != null) {
            textAnimator.drawTexture(frame);
        }

    }

    @Override
    public void onContextCreated(EglCore eglContext) {
        Logger.log("HTVideoPlayer", "onGLSurfaceCreated: ");
    }

    @Override
    public void onFrameFinished() {
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    public void setAnimText(AnimateTextView animText) {
        // Only stores the view; onDrawFrame does not read it.
        this.animText = animText;

    }
}

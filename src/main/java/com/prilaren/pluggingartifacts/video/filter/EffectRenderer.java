package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.EGLContext;

import com.prilaren.xefx.media.gl.EglCore;

/**
 * The template player's name for the media engine's EGL core (one display and GLES2 context, and
 * the window surfaces drawn through it).
 */
public class EffectRenderer extends EglCore {
    public EffectRenderer(EGLContext sharedContext, int flags) {
        super(sharedContext, flags);
    }
}

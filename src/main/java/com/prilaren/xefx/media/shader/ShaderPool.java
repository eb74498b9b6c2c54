package com.prilaren.xefx.media.shader;

import android.util.SparseArray;

/**
 * One BlendShader per blend mode, built on first use and shared until release.
 */
public class ShaderPool {
    private final SparseArray<BlendShader> shaders = new SparseArray<>();

    /** Builds the normal mode (0), which most images use. */
    public void init() {
        get(0);
    }

    public synchronized BlendShader get(int blendMode) {
        BlendShader shader = shaders.get(blendMode);
        if (shader == null) {
            shader = new BlendShader(blendMode);
            shaders.put(blendMode, shader);
        }
        return shader;
    }

    public synchronized void release() {
        for (int i = 0; i < shaders.size(); i++) {
            shaders.valueAt(i).release();
        }
        shaders.clear();
    }
}

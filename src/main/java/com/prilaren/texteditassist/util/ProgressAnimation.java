/*
 * Animation that applies no view transform of its own but reports a scaled progress value to a
 * listener on each frame.
 */
package com.prilaren.texteditassist.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation {
    private float progress;
    private ProgressListener listener;

    public ProgressAnimation(long duration, float progress, ProgressListener listener) {
        super();
        setDuration(duration);
        setProgress(progress);
        this.listener = listener;
    }

    public void setProgress(float progress){
        this.progress = progress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Reports interpolatedTime times the target, e.g. target 80 at the halfway point of a
        // linear run gives 40; listener must not be null.
        listener.onProgressUpdate(interpolatedTime * this.progress);
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    public interface ProgressListener{
        void onProgressUpdate(float progress);
    }
}

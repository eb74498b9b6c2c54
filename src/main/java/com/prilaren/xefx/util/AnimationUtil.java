/*
 * Small view animations. pulseScale starts two endlessly repeating animators that swell the view
 * to 120% and back each second. The slide methods set a starting bottom margin on a view inside a
 * RelativeLayout, make it visible, and animate the margin to a target value.
 * slideBottomMarginAndHide also sets the view to GONE when the slide ends, and
 * slideBottomMarginDefault calls it with a 400 ms duration.
 */
package com.prilaren.xefx.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class AnimationUtil {

    /**
     * 循环缩放
     */
    public static void pulseScale(final View view) {
        if (view == null) {
            return;
        }
        // clearAnimation stops only view Animations, not Animators. A second call therefore starts
        // another pair of animators alongside any still running.
        view.clearAnimation();
        // Keyframes 1 → 1.2 → 1 end each cycle at normal size, so RESTART loops without a jump.
        // pulseSX drives scaleY and pulseSY drives scaleX. Both use 1000 ms and start back to
        // back, so they stay in step.
        ObjectAnimator pulseSX = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f);
        pulseSX.setDuration(1000);
        pulseSX.setRepeatMode(ValueAnimator.RESTART);
        pulseSX.setRepeatCount(ValueAnimator.INFINITE);
        pulseSX.start();
        ObjectAnimator pulseSY = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f);
        pulseSY.setRepeatMode(ValueAnimator.RESTART);
        pulseSY.setRepeatCount(ValueAnimator.INFINITE);
        pulseSY.setDuration(1000);
        pulseSY.start();
    }

    public static void slideBottomMargin(final View view, int fromM, int toM) {
        if (view == null) {
            return;
        }
        view.clearAnimation();

        // The cast requires the view's parent to be a RelativeLayout. The start margin is applied
        // before the view is shown, so its first visible frame is already at fromM.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = fromM;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);

        // With no target this works as a plain int ValueAnimator. For example, 0 to 200 over 400
        // ms writes each interpolated value into bottomMargin, and setLayoutParams requests a new
        // layout.
        final ValueAnimator slide = ObjectAnimator.ofInt(fromM, toM);
        slide.addUpdateListener(animation -> {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.bottomMargin = (int) animation.getAnimatedValue();
            view.setLayoutParams(lp);

        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dropping the listeners when the animation ends releases the lambdas that capture
                // the view.
                slide.removeAllListeners();
                slide.removeAllUpdateListeners();
                view.clearAnimation();
            }
        });
        slide.setDuration(400L);
        slide.start();
    }


    public static void slideBottomMarginAndHide(final View view, int fromM, int toM, long duration) {
        if (view == null) {
            return;
        }
        view.clearAnimation();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = fromM;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        final ValueAnimator slide = ObjectAnimator.ofInt(fromM, toM);
        slide.addUpdateListener(animation -> {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.bottomMargin = (int) animation.getAnimatedValue();
            view.setLayoutParams(lp);
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view != null) {
                    // The view is hidden only once the slide finishes. onAnimationEnd also runs
                    // when the animator is cancelled, so a cancelled slide hides the view too.
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                }

                slide.removeAllListeners();
                slide.removeAllUpdateListeners();

            }
        });
        slide.setDuration(duration);
        slide.start();
    }

    public static void slideBottomMarginDefault(final View view, int fromM, int toM) {
        slideBottomMarginAndHide(view, fromM, toM, 400);
    }
}

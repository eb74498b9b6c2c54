/*
 * Shows an HH:mm:ss clock at the bottom-right of the effect. `initEffect` styles the label and
 * places it through `placeLabel`. That call runs at once when `imageView` is absent, or 400 ms
 * later on `imageView`'s queue so the bottom margin can follow the image's measured height.
 * `onTick`, polled from outside, posts `refreshTime` at most every 500 ms while active and not
 * paused.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontLoader;

/**
 * 用于处理 录音 效果的时间显示
 *
 */
public class TapeView6 extends EffectImageView {

    private TextView timeLabel;

    public TapeView6(Context context) {
        super(context);
    }

    @Override
    public void onTick() {
        long curTime = System.currentTimeMillis();
        if (timeLabel != null && !paused && curTime - lastUpdateTime >= 500) {

            if (active) {
                lastUpdateTime = curTime;
                timeLabel.post(this::refreshTime);
            }
        }
    }

    private void refreshTime() {
        if (timeLabel == null) {
            return;
        }
        // 24-hour time with seconds, for example 14:05:09.
        timeLabel.setText(formatDate("HH:mm:ss"));
    }

    /**
     * The right margin is 6.6% of the view width, 71 px at 1080.
     */
    private void placeLabel(int viewWidth, int viewHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        params.rightMargin = (int) (viewWidth * 0.066f);
        if (imageView == null) {
            params.bottomMargin = (int) (viewHeight * 0.04f);
        }else {
            // `getHeight` is only non-zero after layout, which is why `initEffect` delays this
            // call. A 1000 px image gives a 280 px bottom margin.
            int effectImgHeight = imageView.getHeight();
            params.bottomMargin = (int) (effectImgHeight * 0.28f);
        }

        if (timeLabel == null) {
            return;
        }
        addView(timeLabel, params);
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        float textSize = 0.038f * viewWidth;
        timeLabel.setTextSize(textSize);
        int textColor = Color.parseColor("#cdc3db");
        timeLabel.setTextColor(textColor);
        timeLabel.setAlpha(1f);

        String tempPath = null;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            timeLabel.setTypeface(typeface, Typeface.BOLD);
        }

        // Without imageView, the label is placed at once with the height-based margin.
        if (imageView == null) {
            placeLabel(viewWidth, viewHeight);
            return;
        }
        // Until this runs the label is not attached, although ticks may already set its text.
        imageView.postDelayed(() -> placeLabel(viewWidth, viewHeight), 400);
    }
}

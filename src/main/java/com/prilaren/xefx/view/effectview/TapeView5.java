/*
 * Shows a 12-hour clock with an English month and a year at the bottom-left of the effect.
 * `initEffect` builds, styles and adds the label once for a non-null bean. `onTick`, polled from
 * outside, posts `refreshTime` to the label's queue at most every 500 ms while active and not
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

import java.util.Locale;

/**
 * 用于处理 录音 效果的时间显示
 *
 */
public class TapeView5 extends EffectImageView {

    private TextView timeLabel;

    public TapeView5(Context context) {
        super(context);
    }

    @Override
    public void onTick() {
        long curTime = System.currentTimeMillis();
        // `lastUpdateTime` only advances when a refresh is actually posted, so an inactive view
        // keeps its old timestamp.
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
        // Forcing `Locale.US` keeps the AM/PM marker and month abbreviation in English; at 14:05
        // the first line reads PM 02:05.
        timeLabel.setText(formatDateForLocale("a hh:mm\nMMM.dd. yyyy", Locale.US));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        // 3.5% of the view width, read as sp; 37.8 for a 1080-wide view.
        float textSize = 0.035f * viewWidth;
        timeLabel.setTextSize(textSize);
        int textColor = Color.parseColor("#cb9f9c");
        timeLabel.setTextColor(textColor);
        timeLabel.setAlpha(1f);
        timeLabel.setLetterSpacing(0.1f);

        String tempPath = null;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            timeLabel.setTypeface(typeface, Typeface.BOLD);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        // 8% of the width and 5% of the height, which is 86 px and 96 px on a 1080 x 1920 view.
        params.leftMargin = (int) (viewWidth * 0.080f);
        params.bottomMargin = (int) (viewHeight * 0.05f);
        addView(timeLabel, params);
    }

}

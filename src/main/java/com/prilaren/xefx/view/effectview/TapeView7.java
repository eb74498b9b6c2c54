/*
 * Shows a white 12-hour clock with a month and a year at the bottom-left of the effect.
 * `initEffect` builds and adds the label for a non-null bean. `onTick`, polled from outside, posts
 * `refreshTime` at most every 500 ms while active and not paused. `refreshTime` formats through
 * this class's US-locale `formatDate` override.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用于处理 录音 效果的时间显示
 *
 */
public class TapeView7 extends EffectImageView {

    private TextView timeLabel;

    public TapeView7(Context context) {
        super(context);
    }

    /**
     * A new US formatter on each call keeps the AM/PM marker and month abbreviation in English
     * whatever the device locale is.
     */
    @Override
    protected String formatDate(String formatStr) {
        // 此特效统一使用美国区域格式
        SimpleDateFormat inFormat = new SimpleDateFormat(formatStr, Locale.US);
        Date date = new Date();
        return inFormat.format(date);
    }

    @Override
    public void onTick() {
        // There is nothing to refresh until `initEffect` has created the label, which it skips for
        // a null bean.
        if (timeLabel == null) {
            return;
        }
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
        // The same pattern as `TapeView5`, but through this class's own `formatDate`; at 14:05 the
        // first line is PM 02:05.
        timeLabel.setText(formatDate("a hh:mm\nMMM.dd. yyyy"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        // 2.5% of the view width, read as sp; 27 for a 1080-wide view.
        float textSize = 0.025f * viewWidth;
        timeLabel.setTextSize(textSize);
        int textColor = Color.parseColor("#ffffff");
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
        // The left margin is 8% of the width and the bottom margin 9% of the height, which is 86
        // px and 172 px on 1080 x 1920.
        params.leftMargin = (int) (viewWidth * 0.080f);
        // 底-左对齐
        params.bottomMargin = (int) (viewHeight * 0.09f);
        addView(timeLabel, params);
    }
}

/*
 * Shows a ticking clock label at the bottom-left of the effect. `initEffect` builds, styles and
 * adds the label. `onTick` is polled from outside and, at most every 500 ms, posts `refreshTime`
 * to the label's queue. `refreshTime` formats through the US-locale `formatDate` override. Nothing
 * is shown unless `initEffect` has run with a non-null bean.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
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
public class TapeView2 extends EffectImageView {

    private TextView timeLabel;

    public TapeView2(Context context) {
        super(context);
    }

    /**
     * Builds a fresh US-locale formatter on each call, so day names stay in English whatever the
     * device language is.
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
        long curTime = System.currentTimeMillis();
        // `lastUpdateTime` only moves when a refresh is actually posted, so while the view is
        // inactive the 500 ms window is not reset.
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
        // Digits are not pattern letters, so 1988 is printed literally. At 14:05 on a Tuesday the
        // first line is 14:05 and the second line ends in 1988 Tue.
        timeLabel.setText(formatDate("HH:mm\ndd.MM.1988 E"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        // The size is 3% of the view width, read as sp; a 1080-wide view gives 32.4.
        float textSize = 0.03f * viewWidth;
        timeLabel.setTextSize(textSize);
        timeLabel.setAlpha(0.8f);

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
        // Margins scale with the view: 1080 x 1920 gives 75 px on the left and 96 px at the
        // bottom.
        params.leftMargin = (int) (viewWidth * 0.07f);
        params.bottomMargin = (int)(viewHeight * 0.05f);
        addView(timeLabel, params);
    }
}

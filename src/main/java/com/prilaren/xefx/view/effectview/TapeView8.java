/*
 * Shows the date and a seconds clock as two black-backed labels stacked at the bottom-left of the
 * effect. `initEffect` creates `dateLabel` first, then `timeLabel` below it, both with the same
 * size, colour and typeface. `onTick`, polled from outside, uses `dateLabel` alone as its
 * readiness check. It posts `refreshTime` at most every 500 ms, and `refreshTime` sets both labels
 * through the US-locale `formatDate` override.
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
public class TapeView8 extends EffectImageView {

    /**
     * Also the label whose queue receives refresh posts, and whose presence gates ticking.
     */
    private TextView dateLabel;

    private TextView timeLabel;

    public TapeView8(Context context) {
        super(context);
    }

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
        if (dateLabel != null && !paused && curTime - lastUpdateTime >= 500) {

            if (active) {
                lastUpdateTime = curTime;
                dateLabel.post(this::refreshTime);
            }
        }
    }

    /**
     * Each label is checked on its own, so a missing one does not stop the other updating. The top
     * label shows year.month.day and the bottom one a time such as 14:05:09.
     */
    private void refreshTime() {
        if (dateLabel != null) {
            dateLabel.setText(formatDate("yyyy.MM.dd"));
        }
        if (timeLabel != null) {
            timeLabel.setText(formatDate("HH:mm:ss"));
        }
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        dateLabel = new TextView(getContext());
        // `rawTextSize` sets the text size in sp, while its truncated int form drives the padding
        // and vertical offset in pixels. A 1080-wide view gives 23.76 and 23.
        float rawTextSize = 0.022f * viewWidth;
        int textSize = (int) rawTextSize;
        dateLabel.setTextSize(rawTextSize);
        int textColor = Color.parseColor("#dddddd");
        dateLabel.setTextColor(textColor);
        dateLabel.setAlpha(1f);
        int bgColor = Color.parseColor("#000000");
        dateLabel.setBackgroundColor(bgColor);
        dateLabel.setLetterSpacing(0.1f);
        // Starts as the system default, so `timeLabel` gets a valid typeface even when the bean
        // lists no fonts. A loaded font is shared by both labels.
        Typeface typeface = Typeface.DEFAULT;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            String tempPath = bean.getFirstFontPath();
            typeface = FontLoader.loadTypeface(tempPath);
            dateLabel.setTypeface(typeface);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        params.leftMargin = (int) (viewWidth * 0.100f);
        params.bottomMargin = (int) (viewHeight * 0.160f);
        // Horizontal padding of 1.2 x `textSize` (27 px on each side when `textSize` is 23) widens
        // the black background beyond the text.
        dateLabel.setPadding((int)(textSize * 1.2f), 0, (int)(textSize * 1.2f), 0);
        addView(dateLabel, params);

        timeLabel = new TextView(getContext());
        timeLabel.setTextSize(rawTextSize);
        timeLabel.setTextColor(textColor);
        timeLabel.setAlpha(1f);
        timeLabel.setTypeface(typeface);
        timeLabel.setBackgroundColor(bgColor);
        timeLabel.setLetterSpacing(0.1f);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.END_OF);
        params2.leftMargin = (int) (viewWidth * 0.100f);
        // 放在dateLabel下方
        params2.bottomMargin = (int) (viewHeight * 0.160f - textSize - textSize - textSize);
        timeLabel.setPadding((int)(textSize * 1.2f), 0, (int)(textSize * 1.2f), 0);
        addView(timeLabel, params2);
    }
}

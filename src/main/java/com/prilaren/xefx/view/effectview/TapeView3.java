/*
 * Shows a month-day-time label in the top-right of the effect, with its top margin tied to
 * `bitmapView`'s height. `initEffect` styles the label and then calls `placeLabel`. It does so at
 * once when there is no `bitmapView`, or 400 ms later on `bitmapView`'s queue. `onTick`, polled
 * from outside, posts `refreshTime` at most every 500 ms while active and not paused.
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
public class TapeView3 extends EffectImageView {

    private TextView timeLabel;

    public TapeView3(Context context) {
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
        // Month:day.hour:minute, so 14:05 on the third of March shows 03:03.14:05.
        timeLabel.setText(formatDate("MM:dd.HH:mm"));
    }

    /**
     * The margin only follows the bitmap if this runs after `bitmapView` has been laid out,
     * because `getHeight` is 0 before layout.
     */
    private void placeLabel(int viewWidth) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.END_OF);
        params.rightMargin = (int) (viewWidth * 0.049f);

        // Without bitmapView the label is placed with no top margin.
        // 右-上
        // 按bmp高度比例设置上边距
        int effectBmpHeight = bitmapView == null ? 0 : bitmapView.getHeight();
        // The top margin is 45% of the bitmap height, so an 800 px bitmap gives 360 px. The right
        // margin is 4.9% of the view width, 52 px at 1080.
        params.topMargin = (int)(effectBmpHeight * 0.45f);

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
        float textSize = 0.025f * viewWidth;
        timeLabel.setTextSize(textSize);
        int textColor = Color.parseColor("#9c8d64");
        timeLabel.setTextColor(textColor);
        timeLabel.setAlpha(0.65f);
        timeLabel.setLetterSpacing(0.1f);

        String tempPath = null;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            timeLabel.setTypeface(typeface, Typeface.BOLD);
        }

        if (bitmapView == null) {
            placeLabel(viewWidth);
            return;
        }
        // The 400 ms delay gives `bitmapView` time to be measured. Until then the label exists but
        // is not attached, though ticks may already set its text.
        bitmapView.postDelayed(() -> placeLabel(viewWidth), 400);
    }
}

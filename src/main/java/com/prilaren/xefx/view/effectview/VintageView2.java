/*
 * Shows an HH. mm. ss clock turned 90° along the bottom-left of the effect. `initEffect` adds the
 * label, then rotates it and sets size, optional font and colour. `onTick` posts `refreshTime`
 * through this view's own queue, not the label's, at most every 500 ms while active and not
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
import com.prilaren.xefx.util.ScreenUtils;

/**
 * 用于处理 复古 效果的时间显示
 *
 */
public class VintageView2 extends EffectImageView {

    private TextView timeLabel;

    public VintageView2(Context context) {
        super(context);
    }

    @Override
    public void onTick() {
        long curTime = System.currentTimeMillis();
        if (timeLabel != null && !paused && curTime - lastUpdateTime >= 500) {

            if (active) {
                lastUpdateTime = curTime;
                // The refresh is posted on this parent view, and `refreshTime` re-checks the label
                // when it runs on the UI thread.
                post(this::refreshTime);
            }
        }
    }

    private void refreshTime() {
        if (timeLabel == null) {
            return;
        }
        // 14:05:09 is shown as 14. 05. 09.
        timeLabel.setText(formatDate("HH. mm. ss"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        params.leftMargin = ScreenUtils.dpToPx(0);
        params.bottomMargin = ScreenUtils.dpToPx(40);
        timeLabel.setLayoutParams(params);
        addView(timeLabel, params);
        // 顺时针旋转90°
        timeLabel.setRotation(90);
        // A fixed 16 sp, not scaled with the view width as the Tape labels are.
        timeLabel.setTextSize(16);

        String tempPath;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            timeLabel.setTypeface(typeface);
        }

        int textColor = Color.parseColor("#ff5a00");
        timeLabel.setTextColor(textColor);
    }
}

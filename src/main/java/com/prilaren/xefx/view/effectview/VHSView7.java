/*
 * Shows the date over a seconds clock at the bottom-left of the effect, using fixed dp margins
 * rather than view-relative ones. `initEffect` builds and adds the label for a non-null bean.
 * `onTick`, polled from outside, posts `refreshTime` to the label's queue at most every 500 ms
 * while active and not paused.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontLoader;
import com.prilaren.xefx.util.ScreenUtils;

/**
 * 用于处理 VHS 效果的时间显示
 *
 */
public class VHSView7 extends EffectImageView {

    private TextView timeLabel;

    public VHSView7(Context context) {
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
        // The space after the line break indents the time by one character under the date.
        timeLabel.setText(formatDate("yyyy.MM.dd\n HH:mm:ss"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        // Only the size and an optional first font are applied; the colour stays at the TextView
        // default.
        timeLabel.setTextSize(ScreenUtils.spToPx(6));
        String tempPath = null;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            timeLabel.setTypeface(typeface);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        params.leftMargin = ScreenUtils.dpToPx(30);
        // 底-左对齐
        params.bottomMargin = ScreenUtils.dpToPx(40);
        // The same params object is both set on the label and passed to `addView`.
        timeLabel.setLayoutParams(params);
        addView(timeLabel, params);
    }
}

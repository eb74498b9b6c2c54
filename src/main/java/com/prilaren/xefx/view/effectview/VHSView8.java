/*
 * Shows a 12-hour clock over a month and a year at the bottom-left of the effect, 60 dp up.
 * `initEffect` builds and adds the label for a non-null bean. `onTick` posts `refreshTime` to the
 * label's queue at most every 500 ms while active and not paused.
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
public class VHSView8 extends EffectImageView {

    private TextView timeLabel;

    public VHSView8(Context context) {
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
        // `aa` is the AM/PM marker, and `MMM` and `MM` both give the month, as a name and as two
        // digits. At 14:05 the first line is 02:05 followed by two spaces and PM. The month name
        // follows whatever locale `formatDate` uses.
        timeLabel.setText(formatDate("hh:mm  aa\nMMM. MM yyyy"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        timeLabel = new TextView(getContext());
        // The colour is left at the TextView default; only the size and an optional first font are
        // applied.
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
        // This places the label 20 dp higher than in `VHSView7`, which uses 40 dp.
        params.bottomMargin = ScreenUtils.dpToPx(60);
        timeLabel.setLayoutParams(params);
        addView(timeLabel, params);
    }
}

/*
 * Shows a short date at the bottom-right of the effect, 40 dp from the right and 30 dp from the
 * bottom. `initEffect` adds the label, then sets its size, optional font and colour. `onTick`
 * posts `refreshTime` through this view's queue at most every 500 ms while active and not paused.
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
public class VintageView3 extends EffectImageView {

    private TextView dateLabel;

    public VintageView3(Context context) {
        super(context);
    }

    @Override
    public void onTick() {
        long curTime = System.currentTimeMillis();
        if (dateLabel != null && !paused && curTime - lastUpdateTime >= 500) {

            if (active) {
                lastUpdateTime = curTime;
                // As in `VintageView2`, the refresh is posted on this view and re-checks
                // `dateLabel` when it runs.
                post(this::refreshTime);
            }
        }
    }

    private void refreshTime() {
        if (dateLabel == null) {
            return;
        }
        // In these date patterns the apostrophe opens quoted text. The leading ′ is a prime mark,
        // so it prints as itself, followed by the last two digits of the year, the month and the
        // day.
        dateLabel.setText(formatDate("′yy. MM. dd"));
    }

    @Override
    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        super.initEffect(bean, viewWidth, viewHeight);

        if (bean == null) {
            return;
        }
        dateLabel = new TextView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        params.rightMargin = ScreenUtils.dpToPx(40);
        params.bottomMargin = ScreenUtils.dpToPx(30);
        dateLabel.setLayoutParams(params);
        addView(dateLabel, params);

        // A fixed 15 sp, not tied to the view size.
        dateLabel.setTextSize(15);

        String tempPath;
        if (bean.fonts != null && bean.fonts.size() > 0) {
            tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            dateLabel.setTypeface(typeface);
        }

        int textColor = Color.parseColor("#ff5a00");
        dateLabel.setTextColor(textColor);
    }
}

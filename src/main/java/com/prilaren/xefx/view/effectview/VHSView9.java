/*
 * Shows the date as a vertical label near the bottom-left edge of the effect. `initEffect` adds
 * the label, rotates it, then sets its size, colour and optional font. `onTick` posts
 * `refreshTime` to the label's queue at most every 500 ms while active and not paused.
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
 * 用于处理 VHS 效果的时间显示
 *
 */
public class VHSView9 extends EffectImageView {

    private TextView dateLabel;

    public VHSView9(Context context) {
        super(context);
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

    private void refreshTime() {
        if (dateLabel == null) {
            return;
        }
        // Year.month.day, read top to bottom once the label is turned.
        dateLabel.setText(formatDate("yyyy.MM.dd"));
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
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.END_OF);
        // `setRotation` turns only the drawing about the view's centre, so these margins position
        // the unrotated box; the negative left margin pulls that box past the left edge.
        params.leftMargin = ScreenUtils.dpToPx(-15);
        params.bottomMargin = ScreenUtils.dpToPx(90);
        dateLabel.setLayoutParams(params);
        addView(dateLabel, params);
        // 顺时针旋转90°，竖向显示
        dateLabel.setRotation(90);
        // Styling after `addView` still takes effect, because TextView re-lays itself out when its
        // size or typeface changes.
        dateLabel.setTextSize(ScreenUtils.dpToPx(8));

        int textColor = Color.parseColor("#ffccff");
        dateLabel.setTextColor(textColor);

        if (bean.fonts != null && bean.fonts.size() > 0) {
            String tempPath = bean.getFirstFontPath();
            Typeface typeface = FontLoader.loadTypeface(tempPath);
            dateLabel.setTypeface(typeface);
        }
    }
}

/*
 * Draws a horizontal progress bar with a percent label: a grey background, a fill view whose width
 * follows the progress, and centered white text on top. Both setProgress overloads clamp the input
 * and store it as a fraction from 0 to 1. They then call refreshViews, which resizes the fill and
 * rewrites the label from that one stored value.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.textedit.AppResource;

public class HTProgressView extends RelativeLayout {
    private float progress;
    private View fillView;
    private TextView percentText;

    public HTProgressView(Context context) {
        this(context, null);
    }

    public HTProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The background is the empty track. The fill view added next covers the left part of it
        // in proportion to progress.
        setBackgroundColor(0xFFC4C4C4);

        fillView = new View(getContext());
        fillView.setBackgroundResource(AppResource.Drawables.progress_fill);
        // The fill starts 1 px wide; refreshViews sets the real width on each progress change.
        RelativeLayout.LayoutParams fillViewLP =
                new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

        percentText = new TextView(getContext());
        percentText.setTextColor(0xFFFFFFFF);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        percentText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams ptTextLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(fillView, fillViewLP);
        // The label is added after the fill, so it is drawn on top and stays readable over the
        // colored part.
        addView(percentText, ptTextLP);
    }

    private void refreshViews() {
        RelativeLayout.LayoutParams fillViewLP = (RelativeLayout.LayoutParams) fillView.getLayoutParams();
        // Uses the view's width at call time. For example, progress 0.5 on a 300 px wide bar gives
        // a 150 px fill; before the first layout getWidth is 0, so the fill stays 0 px wide.
        fillViewLP.width = (int) Math.ceil(progress * getWidth());
        fillView.setLayoutParams(fillViewLP);

        // Rounds up, so 0.123 shows "13%" and any tiny positive progress shows at least "1%".
        int percent = (int) Math.ceil(progress * 100);
        percentText.setText(percent + "%");
    }

    /**
     * Takes a fraction. Values below 0 become 0, values above 1 become 1, and NaN (which fails
     * both comparisons) becomes 0.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            if (Float.isNaN(progress)) {
                this.progress = 0;
            } else {
                this.progress = progress;
            }
        }
        refreshViews();
    }

    /**
     * Takes a whole percent, clamped to 0..100, and divides by 100; for example 45 is stored as
     * 0.45.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        } else {
            if (Float.isNaN(progress)) {
                progress = 0;
            }
        }
        this.progress = progress / 100f;
        refreshViews();
    }

}

package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame that holds the effect overlay views above the preview. */
public class WrapFrameLayout extends FrameLayout {
    public WrapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

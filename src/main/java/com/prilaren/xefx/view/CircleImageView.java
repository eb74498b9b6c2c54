package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/** An image clipped to a circle (the magnifier of the mask painter). */
public class CircleImageView extends RoundedImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}

/*
 * Adds no behaviour to AppCompatImageView. The two constructors let it be created in code or
 * inflated from XML with attributes.
 */
package com.prilaren.textedit.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The editor's image view for preset swatches. */
public class HTImageView extends AppCompatImageView {

    public HTImageView(Context context) {
        super(context);
    }

    public HTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

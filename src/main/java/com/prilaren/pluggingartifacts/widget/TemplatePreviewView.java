/*
 * Empty FrameLayout subclass whose protected constructor allows creation only by subclasses or its
 * own package.
 */
package com.prilaren.pluggingartifacts.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class TemplatePreviewView extends FrameLayout {
    protected TemplatePreviewView(Context context) {
        super(context);
    }
}

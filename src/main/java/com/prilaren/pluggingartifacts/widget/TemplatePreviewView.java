package com.prilaren.pluggingartifacts.widget;

import android.widget.FrameLayout;

public class TemplatePreviewView extends FrameLayout {
    /**
     * Protected: only subclasses and this package can construct it.
     */
    protected TemplatePreviewView() {
        super(null);
    }
}

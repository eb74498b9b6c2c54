/*
 * A tab-style label: construction applies centred white 13dp text, 15dp side padding and a default
 * background. setHasBorder swaps between two background drawables, and setSelected switches the
 * text colour between selected and normal colours.
 */
package com.prilaren.textedit.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.textedit.AppResource;
import com.prilaren.texteditassist.util.ScreenUtils;

public class HTCustomTextView extends AppCompatTextView {
    boolean hasBorder = false;

    public HTCustomTextView(Context context) {
        this(context, null);
    }

    public HTCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyDefaultStyle();
    }

    private void applyDefaultStyle() {
        setGravity(Gravity.CENTER);
        setPadding(ScreenUtils.dpToPx(15), 0, ScreenUtils.dpToPx(15), 0);
        setBackgroundResource(AppResource.drawable.bg_custom_text);

        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    /**
     * Replaces the whole background, so the border drawable and the default drawable never stack.
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        if (hasBorder) {
            setBackgroundResource(AppResource.drawable.bg_custom_text_border);
        } else {
            setBackgroundResource(AppResource.drawable.bg_custom_text);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            setTextColor(getResources().getColor(AppResource.color.custom_text_selected));
        } else {
            setTextColor(getResources().getColor(AppResource.color.custom_text_normal));
        }
    }
}

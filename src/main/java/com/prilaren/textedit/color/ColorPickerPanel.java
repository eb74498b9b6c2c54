/*
 * Shows an HSV color picker docked to the bottom of a parent RelativeLayout. A two-dimensional
 * area sets hue along x and saturation along y, and a vertical strip sets value along y. Each
 * touch clamps the finger position and moves a thumb view, and the color is then read back from
 * the thumb positions, so those positions are the only store of the current selection. show() must
 * run before touches give sensible colors, because its posted runnable sets the bounds maxX, maxY
 * and maxValue after layout. Each change is reported with the tag passed to show, and confirm or
 * cancel detaches the panel.
 */
package com.prilaren.textedit.color;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.textedit.AppResource;
import com.prilaren.texteditassist.util.ScreenUtils;

public class ColorPickerPanel implements View.OnClickListener{
    private View panelView;

    private View hueArea;
    private View valueArea;
    private View hueThumb;
    private View valueThumb;
    private View previewView;

    /**
     * Both areas begin 10dp below a 45dp header, so their top edge sits 55dp from the panel top in
     * panel coordinates.
     */
    private float headerHeight = ScreenUtils.dpToPx(45);
    private float hueStartX = ScreenUtils.dpToPx(10);
    private float valueStartY = ScreenUtils.dpToPx(10) + headerHeight;
    private float hueStartY = valueStartY;

    /**
     * Subtracted when placing a thumb so that the touched point lies this far inside the thumb's
     * top-left corner; selectedColor adds it back to recover the touch point.
     */
    private float thumbOffsetY = ScreenUtils.dpToPx(10);
    private float thumbOffsetX = thumbOffsetY;
    private float valueThumbOffset = ScreenUtils.dpToPx(13);

    /**
     * Filled by show from the initial color and read only by syncThumbs to place the thumbs.
     */
    private float[] hsvValues;
    /**
     * Usable pixel extents of the areas, assigned in show's posted runnable; maxY and maxValue
     * always get the same number.
     */
    private float maxX;
    private float maxY;
    private float maxValue;

    private ColorPickerListener listener;

    private int originalColor;

    private int tag;

    public ColorPickerPanel(RelativeLayout parentLayout, ColorPickerListener listener) {
        this.listener = listener;

        // Inflated without a root and then added, so addView supplies the
        // RelativeLayout.LayoutParams that the cast below relies on.
        panelView = LayoutInflater.from(parentLayout.getContext()).inflate(AppResource.LayoutIds.layout_color_picker, null, false);
        parentLayout.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.dpToPx(285);

        hueArea = panelView.findViewById(AppResource.ResourceIds.hue_area);
        valueArea = panelView.findViewById(AppResource.ResourceIds.value_area);
        hueThumb = panelView.findViewById(AppResource.ResourceIds.hue_thumb);
        valueThumb = panelView.findViewById(AppResource.ResourceIds.value_thumb);
        previewView = panelView.findViewById(AppResource.ResourceIds.preview_view);

        panelView.findViewById(AppResource.ResourceIds.btn_cancel).setOnClickListener(this);
        panelView.findViewById(AppResource.ResourceIds.btn_confirm).setOnClickListener(this);

        hueArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                // With maxX 300, a touch at -20 becomes 0 and one at 350 becomes 300, so the
                // derived hue stays within 0 to 360.
                x = Math.max(0, Math.min(maxX, x));
                y = Math.max(0, Math.min(maxY, y));

                // Converts area coordinates to panel coordinates; selectedColor applies the exact
                // reverse of this step.
                hueThumb.setX(x - thumbOffsetX + hueStartX);
                hueThumb.setY(y - thumbOffsetY + hueStartY);

                // Both calls read the thumb that was just moved, so the thumb must be placed
                // before the color is computed.
                notifyListener();
                previewView.setBackgroundColor(selectedColor());

                return true;
            }
        });

        valueArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float value = event.getY();
                // Only y matters for the strip; clamped the same way to 0..maxY.
                value = Math.max(0, Math.min(maxY, value));

                valueThumb.setY(value - valueThumbOffset + valueStartY);

                notifyListener();
                previewView.setBackgroundColor(selectedColor());

                return true;
            }
        });
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onColorChanged(selectedColor(), tag);
        }
    }

    /**
     * Inverts the thumb placement. With maxX 300 and x 150, hue is 180; y 0 gives saturation 1 and
     * y maxY gives 0; the strip top gives value 0 and its bottom gives value 1.
     */
    private int selectedColor() {
        float x = hueThumb.getX() + thumbOffsetX - hueStartX;
        float y = hueThumb.getY() + thumbOffsetY- hueStartY;
        float value = valueThumb.getY() + valueThumbOffset - valueStartY;
        float[] hsv = {
                (x / maxX) * 360,
                1 - (y / maxY),
                (value / maxValue)
        };
        return Color.HSVToColor(hsv);
    }

    /**
     * Inverse of selectedColor. With maxX 300, hue 90 puts the hue thumb at x 75; saturation 0.25
     * puts it at 0.75 of maxY.
     */
    private void syncThumbs() {
        float x = maxX * hsvValues[0] / 360;
        float y = (1 - hsvValues[1]) * maxY;
        float value = hsvValues[2] * maxValue;

        hueThumb.setX(x - thumbOffsetX + hueStartX);
        hueThumb.setY(y - thumbOffsetY + hueStartY);
        valueThumb.setY(value - valueThumbOffset + valueStartY);
    }

    private void removeFromParent() {
        if (panelView.getParent() != null) {
            ((ViewGroup) panelView.getParent()).removeView(panelView);
        }
    }

    public void show(int initColor, int tag) {
        this.tag = tag;
        originalColor = initColor;
        hsvValues = new float[3];
        Color.colorToHSV(initColor, hsvValues);
        // Black starts the value slider at full brightness
        if (initColor == Color.BLACK) {
            hsvValues[2] = 1;
        }
        previewView.setBackgroundColor(initColor);

        panelView.setVisibility(View.VISIBLE);
        // Posted so the panel has been laid out after becoming visible and getWidth/getHeight
        // report real sizes.
        panelView.post(new Runnable() {
            @Override
            public void run() {
                maxX = panelView.getWidth() - ScreenUtils.dpToPx(60);
                // For a 285dp-tall panel this gives 285 - 30 - 45 = 210dp of travel for both
                // saturation and value.
                maxY = maxValue = panelView.getHeight() - ScreenUtils.dpToPx(30) - headerHeight;
                syncThumbs();
            }
        });
    }

    /**
     * Cancel reports the color passed to show so the caller can restore it; confirm reports the
     * color read from the thumbs. Both end by detaching the panel.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == AppResource.ResourceIds.btn_cancel){
            if(listener!=null){
                listener.onCancel(originalColor, tag);
            }
        }else if(v.getId()==AppResource.ResourceIds.btn_confirm){
            if(listener!=null){
                listener.onConfirm(selectedColor(), tag);
            }
        }
        removeFromParent();
    }

    /**
     * onColorChanged fires on every touch event the areas receive, including down, move and up,
     * not only when the finger lifts.
     */
    public interface ColorPickerListener {
        void onColorChanged(int color, int tag);
        void onConfirm(int color, int tag);
        void onCancel(int originalColor, int tag);

    }
}

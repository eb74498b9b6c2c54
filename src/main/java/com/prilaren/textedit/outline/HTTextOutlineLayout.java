/*
 * Shows the outline (stroke) settings for the text items of one HTTextAnimItem: a row of chips,
 * one per text item, a width slider, a row of colour swatches, a custom colour picker and an
 * apply-to-all button. setData builds the chips and selects the first one; every later edit writes
 * to whichever HTTextItem belongs to the selected chip. The chip list and the item list are
 * matched by index, and getCurrentTextItem relies on that match. After each change the listener's
 * onAnimEnd is called so the caller can redraw. The swatch highlight and slider position are
 * refreshed from the item each time a chip is selected.
 */
package com.prilaren.textedit.outline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.R;
import com.prilaren.textedit.color.ColorPickerPanel;
import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.color.HTTextColorHelper;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.HTCustomTextView;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructors inflate the layout and wire the slider and swatches, but no chips exist until
 * setData is called.
 */
public class HTTextOutlineLayout extends RelativeLayout {

    /**
     * Must be set by the owner before the custom colour button is tapped, because onClick casts it
     * to RelativeLayout to host the ColorPickerPanel.
     */
    public ViewGroup container;
    @BindView(R.id.scroll_view)
    HorizontalScrollView scrollView;
    @BindView(R.id.ll)
    LinearLayout linearLayout;
    @BindView(R.id.ll_color)
    LinearLayout llColor;
    @BindView(R.id.seek_outline)
    SeekBar seekOutline;
    @BindView(R.id.iv_custom)
    ImageView ivCustom;
    @BindView(R.id.ll_apply_2_all)
    LinearLayout llApply2All;
    /**
     * Always one of textViews once setData has run, since the first chip is clicked there.
     */
    HTCustomTextView selectedTextView;
    /**
     * Same list reference as animItem.textItems, so edits here change the caller's data directly;
     * index i matches textViews index i.
     */
    private List<HTTextItem> textItems;
    private List<HTCustomTextView> textViews;
    /**
     * Holds the same views, in the same order, as the children of llColor.
     */
    private List<HTRoundColorView> colorViews;
    private HTTextUtil.HTTextAnimListener listener;
    HTTextAnimItem animItem;

    public HTTextOutlineLayout(Context context) {
        this(context, null);
    }

    public HTTextOutlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_text_outline, this);
        ButterKnife.bind(this);

        setupSeekBar();
        setupColorViews();
    }

    /**
     * Finds the item by the chip's position in textViews, moves the slider to its width and
     * highlights the first swatch whose colour is similar to its outline colour; if no swatch is
     * similar, all stay unhighlighted.
     */
    private void selectTextView(HTCustomTextView customTextView) {
        selectedTextView = customTextView;

        for (int i = 0; i < textViews.size(); i++) {
            HTCustomTextView textView = textViews.get(i);
            textView.setSelected(false);
        }
        customTextView.setSelected(true);

        int index = textViews.indexOf(customTextView);
        HTTextItem textItem = textItems.get(index);
        // setProgress here is not from the user, so the slider listener ignores it and the item's
        // width is not rewritten.
        seekOutline.setProgress(HTTextUtil.getOutlineWidthPercent(textItem));
        clearColorSelection();
        for (int i = 0; i < colorViews.size(); i++) {
            HTRoundColorView colorView = colorViews.get(i);
            if (HTTextColorHelper.isColorSimilar(colorView.fillColor, textItem.outlineColor)) {
                colorView.selected = true;
                colorView.invalidate();
                break;
            }
        }

        // Selection reports onAnimStart, while edits report onAnimEnd.
        if (listener != null) {
            listener.onAnimStart(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
    }


    private void onTextViewClick(HTCustomTextView textView, View view) {
        selectTextView(textView);
    }

    private void setupSeekBar() {
        seekOutline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without this guard the setProgress call in selectTextView would write the slider
                // value back into the newly selected item's width.
                if (!fromUser) {
                    return;
                }
                getCurrentTextItem().outlineWidth = HTTextUtil.percentToFloat(progress);
                if (listener != null) {
                    listener.onAnimEnd(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends one more redraw when the drag ends, using the same arguments as the
                // per-step call.
                if (listener != null) {
                    listener.onAnimEnd(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
            }
        });
    }

    private void setupColorViews() {

        HTRoundColorView.OnColorClickListener onColorClickListener = new HTRoundColorView.OnColorClickListener() {
            @Override
            public void onColorClick(HTRoundColorView colorView) {
                // Only one swatch is highlighted at a time, so the old highlight is cleared before
                // the tapped swatch is marked.
                clearColorSelection();
                colorView.selected = true;
                colorView.invalidate();
                Logger.log("HTTextOutlineLayout", "onClick: " + colorView.fillColor);

                getCurrentTextItem().outlineColor = colorView.fillColor;
                if (listener != null) {
                    listener.onAnimEnd(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
            }
        };

        // Rebuilds the swatch row from the helper's colour array, with the first swatch
        // highlighted at start and 4 dp of margin on each side.
        int size = HTRoundColorView.defaultSize;
        int[] colorArray = HTTextColorHelper.instance.getColorArray();
        // clearColorSelection casts every child of llColor to HTRoundColorView, so the row must
        // hold only swatches; clearing it first keeps that true.
        llColor.removeAllViews();
        colorViews = new ArrayList<>();
        for (int i = 0; i < colorArray.length; i++) {
            HTRoundColorView colorView = new HTRoundColorView(getContext());
            colorView.fillColor = colorArray[i];
            colorView.selected = i == 0;
            colorView.listener = onColorClickListener;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = ScreenUtils.dpToPx(4.0F);
            params.leftMargin = ScreenUtils.dpToPx(4.0F);
            llColor.addView(colorView, params);
            colorViews.add(colorView);
        }
    }

    /**
     * Walks llColor's children rather than colorViews and only invalidates the swatches whose
     * state actually changes.
     */
    private void clearColorSelection() {
        for (int i = 0; i < llColor.getChildCount(); i++) {
            HTRoundColorView colorView = (HTRoundColorView) llColor.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
    }

    /**
     * Maps the selected chip to its item through the shared index, e.g. the third chip gives
     * textItems.get(2).
     */
    private HTTextItem getCurrentTextItem() {
        int index = textViews.indexOf(selectedTextView);
        return textItems.get(index);
    }

    /**
     * A null animItem returns early and leaves any previous chips and listener in place.
     */
    public void setData(HTTextAnimItem animItem, HTTextUtil.HTTextAnimListener listener) {
        if (animItem == null) return;
        this.animItem = animItem;

        this.textItems = animItem.textItems;
        this.listener = listener;

        // Creates one 30 dp-tall chip per text item, labelled with the item's index appended to a
        // fixed string, and tags it with its position.
        textViews = new ArrayList<>();
        linearLayout.removeAllViews();
        for (int i = 0; i < textItems.size(); i++) {
            final HTCustomTextView textView = new HTCustomTextView(getContext());
            textView.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(30.0F));
            params.leftMargin = ScreenUtils.dpToPx(5.0F);
            params.rightMargin = ScreenUtils.dpToPx(5.0F);
            linearLayout.addView(textView, params);
            textViews.add(textView);
            textView.setText(getContext().getString(R.string.ht_text_edit_text) + textItems.get(i).index);
            textView.setOnClickListener(view -> this.onTextViewClick(textView, view));
        }
        // Runs the chip's click handler, so the first item becomes selected and the slider and
        // swatches show its values.
        textViews.get(0).callOnClick();

        LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
        // With a single text item there is nothing to choose, so the chip row is collapsed to zero
        // height and apply-to-all is hidden; with two or more the row is 45 dp tall.
        if (textViews.size() == 1) {
            layoutParams.height = 0;
            llApply2All.setVisibility(View.GONE);
        } else {
            layoutParams.height = ScreenUtils.dpToPx(45.0F);
            llApply2All.setVisibility(View.VISIBLE);
        }

        scrollView.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.ll_apply_2_all)
    public void onApply2All() {
        HTTextItem currentTextItem = getCurrentTextItem();
        for (int i = 0; i < textItems.size(); i++) {
            HTTextItem textItem = textItems.get(i);
            if (currentTextItem != textItem) {
                textItem.outlineWidth = currentTextItem.outlineWidth;
                textItem.outlineColor = currentTextItem.outlineColor;
            }
        }
        if (listener != null) {
            listener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
        ToastUtil.show(App.context.getString(R.string.ht_text_edit_apply_all_toast));

        AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_一键应用描边");
    }

    @OnClick(R.id.iv_custom)
    public void onClick() {
        ColorPickerPanel colorPickerPanel = new ColorPickerPanel(((RelativeLayout) container), new ColorPickerPanel.ColorPickerListener() {
            @Override
            public void onCancel(int originalColor, int tag) {
                getCurrentTextItem().outlineColor = originalColor;
                if (listener != null) {
                    listener.onAnimEnd(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
            }

            @Override
            public void onConfirm(int selectColor, int tag) {
                // A confirmed custom colour may match no swatch, so every swatch highlight is
                // cleared.
                clearColorSelection();
            }

            @Override
            public void onColorChanged(int color, int tag) {
                getCurrentTextItem().outlineColor = color;
                if (listener != null) {
                    listener.onAnimEnd(animItem, 4, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
            }
        });

        int currentColor = getCurrentTextItem().outlineColor;
        colorPickerPanel.show(currentColor, 0);
    }
}

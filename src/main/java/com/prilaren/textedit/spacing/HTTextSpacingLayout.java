/*
 * Shows a panel for one animation item where the user picks one of its text items and adjusts
 * letter spacing, line spacing and alignment. setData builds a strip of HTCustomTextView tabs, one
 * per text item, and selects the first. The tabs (textViews) and textItems are parallel lists, and
 * getCurrentTextItem maps the selected tab back to its item by position. Choosing a tab reports
 * onAnimStart through the listener. Spacing and alignment changes report onAnimEnd with the
 * current item's page and index. The seek bar listeners are attached in init, but only user-driven
 * changes read the current item, so setData must run before the user touches the panel.
 */
package com.prilaren.textedit.spacing;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.HTCustomTextView;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HTTextSpacingLayout extends RelativeLayout {
    /**
     * These fields are filled by HTTextSpacingLayout_ViewBinding when ButterKnife.bind runs in
     * init.
     */
    @BindView(1125)
    HorizontalScrollView scrollView;
    @BindView(1189)
    LinearLayout linearLayout;
    @BindView(1180)
    LinearLayout llApply2All;

    @BindView(1255)
    SeekBar sbLetterSpacing; //字间距
    @BindView(1256)
    SeekBar sbLineSpacing; //行间距
    @BindView(1379)
    TextView tvTestLetterSpacing;
    @BindView(1380)
    TextView tvTestLineSpacing;

    public ViewGroup container;
    HTCustomTextView selectedTextView;
    HTTextAnimItem animItem;

    /**
     * Cycles 0, 1, 2 in onClickIvTestAlign. Each value selects one of three icons and is sent as
     * the listener's last argument.
     */
    private int alignMode = 0;

    /**
     * Entry i of this list is the item behind the tab at position i of textViews; setData builds
     * both lists in the same loop.
     */
    private List<HTTextItem> textItems;

    private List<HTCustomTextView> textViews;

    private HTTextUtil.HTTextAnimListener listener;

    public HTTextSpacingLayout(Context context) {
        this(context, null);
    }

    public HTTextSpacingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * The bound fields are children of the inflated layout, so binding must follow the inflate.
     * setupSeekBars must follow binding, or the seek bar fields would still be null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(AppResource.layout.ht_text_spacing_layout, this);
        ButterKnife.bind(this);

        setupSeekBars();
    }

    /**
     * Clears the selected state on every tab before setting it on the chosen one, so exactly one
     * tab is highlighted. HTCustomTextView.setSelected also recolours the tab's text.
     */
    private void selectTextView(HTCustomTextView textView) {
        selectedTextView = textView;
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setSelected(false);
        }
        textView.setSelected(true);

        final int index = textViews.indexOf(textView);
        final HTTextItem item = textItems.get(index);

        if (listener != null) {
            // getCurrentTextItem reads selectedTextView, which was set at the top of this method,
            // so this reports the newly chosen item.
            listener.onAnimStart(animItem, 8, getCurrentTextItem().page,
                    getCurrentTextItem().index, 0);
        }
    }

    private void onTextViewClick(HTCustomTextView tv, View view) {
        selectTextView(tv);
    }

    private void setupSeekBars() {
        sbLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label updates on every progress change, including programmatic ones, before
                // the fromUser check. Locale.ROOT keeps a dot as the decimal separator on any
                // device locale, so a spacing value of 0.5 shows as "0.50".
                tvTestLetterSpacing.setText(String.format(Locale.ROOT, "%.2f", HTTextUtil.spacingToFloat(progress)));
                // Programmatic changes stop here, before getCurrentTextItem is reached, so they
                // neither need setData to have run nor notify the listener.
                if (!fromUser) {
                    return;
                }
                if (listener != null) {
                    // While dragging, onAnimEnd fires on every progress step, and
                    // onStopTrackingTouch fires it once more when the finger lifts.
                    listener.onAnimEnd(animItem, 8, getCurrentTextItem().page,
                            getCurrentTextItem().index, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onAnimEnd(animItem, 8, getCurrentTextItem().page,
                            getCurrentTextItem().index, 0);
                }
            }
        });

        sbLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the letter spacing bar: the label always updates, and only user
                // changes notify the listener.
                tvTestLineSpacing.setText(String.format(Locale.ROOT, "%.2f", HTTextUtil.spacingToFloat(progress)));
                if (!fromUser) {
                    return;
                }
                if (listener != null) {
                    listener.onAnimEnd(animItem, 8, getCurrentTextItem().page,
                            getCurrentTextItem().index, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onAnimEnd(animItem, 8, getCurrentTextItem().page,
                            getCurrentTextItem().index, 0);
                }
            }
        });
    }

    /**
     * Finds the selected tab's position in textViews and uses it to index textItems. With no tab
     * selected, indexOf returns -1, which is not a valid index into textItems.
     */
    private HTTextItem getCurrentTextItem() {
        final int index = textViews.indexOf(selectedTextView);
        return textItems.get(index);
    }

    /**
     * A null animItem returns early and keeps the previous state. Otherwise the tab strip is
     * rebuilt from scratch, using a fresh textViews list and removeAllViews, so repeated calls do
     * not pile up tabs.
     */
    public void setData(HTTextAnimItem animItem, HTTextUtil.HTTextAnimListener listener) {
        if (animItem == null) {
            return;
        }
        this.animItem = animItem;
        this.textItems = animItem.textItems;
        this.listener = listener;

        textViews = new ArrayList<>();

        linearLayout.removeAllViews();

        for (int i = 0; i < textItems.size(); i++) {
            HTCustomTextView tv = new HTCustomTextView(getContext());
            tv.setTag(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.dpToPx(30));
            lp.leftMargin = ScreenUtils.dpToPx(5);
            lp.rightMargin = ScreenUtils.dpToPx(5);
            linearLayout.addView(tv, lp);
            textViews.add(tv);

            // The label uses the item's own index field, while the tag holds the loop position.
            tv.setText(getContext().getString(AppResource.string.text_index_prefix) + textItems.get(i).index);
            tv.setOnClickListener((view)-> onTextViewClick(tv, view));
        }

        // Selecting the first tab also fires onAnimStart. An empty textItems list makes
        // textViews.get(0) throw IndexOutOfBoundsException.
        selectTextView(textViews.get(0));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // With a single item there is nothing to choose between, so the strip collapses to zero
        // height and apply-to-all is hidden. Otherwise the strip is 45dp high.
        if (textViews.size() == 1) {
            lp.height = 0;
            llApply2All.setVisibility(View.GONE);
        } else {
            lp.height = ScreenUtils.dpToPx(45);
            llApply2All.setVisibility(View.VISIBLE);
        }
        // The modified params are reassigned so the new height takes effect in the next layout
        // pass.
        scrollView.setLayoutParams(lp);
    }

    /**
     * Wired to ll_apply_2_all by the binding class. It reports the currently selected item through
     * onAnimEnd, then shows a confirmation toast and logs an analytics event.
     */
    @OnClick(1180)
    public void onApply2All() {
        final HTTextItem item = getCurrentTextItem();

        for (int i = 0; i < textItems.size(); i++) {
            HTTextItem other = textItems.get(i);
        }

        if (listener != null) {
            listener.onAnimEnd(animItem, 8, getCurrentTextItem().page,
                    getCurrentTextItem().index, 0);
        }

        ToastUtil.show(App.context.getString(AppResource.string.applied_to_all));

        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_一键应用描边");
    }

    /**
     * Steps alignMode cyclically. For example, from 2, (2 + 1) % 3 gives 0 and the left icon.
     * Unlike the other calls, this one passes -1 as the page and the new alignMode as the last
     * argument.
     */
    @OnClick(1171)
    void onClickIvTestAlign() {
        alignMode = (alignMode + 1) % 3;

        // The binding only attaches a click listener to iv_test_align and assigns no field, so the
        // icon is looked up here on each click.
        ImageView iv = findViewById(AppResource.id.iv_test_align);
        if (alignMode == 0) {
            iv.setImageResource(AppResource.drawable.icon_align_left);
        } else if (alignMode == 1) {
            iv.setImageResource(AppResource.drawable.icon_align_center);
        } else if (alignMode == 2) {
            iv.setImageResource(AppResource.drawable.icon_align_right);
        }

        if (listener != null) {
            listener.onAnimEnd(animItem, 8, -1,
                    getCurrentTextItem().index, alignMode);
        }
    }
}

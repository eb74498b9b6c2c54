/*
 * Displays one text item as a row: its index, a single-line preview of its text, a visibility
 * toggle and a hint showing the per-line length limit and the line limit. Tapping the content
 * reports onAnimStart and opens an HTTextInputLayout in container. Each edit is written back to
 * textItem.text and reported through onAnimEnd. The visibility toggle flips textItem.visible in
 * place. Click handlers read textItem, so setData must run first, and container must be set before
 * the content is tapped.
 */
package com.prilaren.textedit.text;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.Locale;

public class HTTextContentItemLayout extends RelativeLayout {

    @BindView(1359)
    TextView tvIndex;
    @BindView(1344)
    public TextView tvContent;
    @BindView(1147)
    ImageView ivAlign;
    @BindView(1356)
    TextView tvHint;
    @BindView(1173)
    ImageView ivVisible;

    /**
     * The view the input editor is shown in; HTTextContentLayout assigns it before calling
     * setData.
     */
    public ViewGroup container;

    private HTTextItem textItem;

    HTTextAnimItem animItem;

    private HTTextUtil.HTTextAnimListener listener;

    public HTTextContentItemLayout(Context context) {
        this(context, null);
    }

    public HTTextContentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Turns null into an empty string and newlines into spaces, so "ab\ncd" previews as "ab cd" on
     * one line.
     */
    private String formatContent(String rawContent) {
        if (rawContent == null) {
            return "";
        }
        return rawContent.replace("\n", " ");
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(AppResource.layout.ht_text_content_item_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Colours the formatted hint: the first number red, the text after it black, the second number
     * red and the rest black. indexOf and lastIndexOf are used so that equal limits, say 10 and
     * 10, still mark two separate occurrences. With maxLengthPerLine 12 and maxLines 2, the number
     * lengths are 2 and 1.
     */
    private void updateHintText() {
        final String template = String.format(Locale.US,
                getContext().getString(AppResource.string.text_length_hint), textItem.maxLengthPerLine, textItem.maxLines);
        // If a number is missing from the template (index -1) or the ranges end before they start,
        // setSpan throws. The catch then falls back to the plain template text.
        try {
            SpannableString textSpan = new SpannableString(template);

            int index1 = template.indexOf(textItem.maxLengthPerLine + "");
            int index2 = template.lastIndexOf(textItem.maxLines + "");

            int len1 = (textItem.maxLengthPerLine + "").length();
            int len2 = (textItem.maxLines + "").length();

            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            textSpan.setSpan(redSpan, index1, index1 + len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan textSpan2 = new ForegroundColorSpan(Color.BLACK);
            // This black span starts one character past the first number, so the character right
            // after that number keeps the default colour.
            textSpan.setSpan(textSpan2, index1 + len1 + 1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
            textSpan.setSpan(redSpan2, index2, index2 + len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan textSpan3 = new ForegroundColorSpan(Color.BLACK);
            textSpan.setSpan(textSpan3, index2 + len2, template.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvHint.setText(textSpan);
        } catch (Throwable t) {
            t.printStackTrace();
            tvHint.setText(template);
        }
    }

    /**
     * Re-syncs the icon with textItem.visible after a change made elsewhere. It does nothing
     * before setData or after unbind has cleared ivVisible.
     */
    public void refreshVisibility() {
        if (textItem == null || ivVisible == null) {
            return;
        }
        ivVisible.setSelected(textItem.visible);
    }

    public void setData(HTTextAnimItem animItem, HTTextItem textItem, HTTextUtil.HTTextAnimListener listener) {
        this.animItem = animItem;
        this.textItem = textItem;
        this.listener = listener;

        tvContent.setText(formatContent(textItem.text));
        ivVisible.setSelected(textItem.visible);
        // The alignment icon is reset to left on every setData call, whatever state the item
        // holds.
        ivAlign.setImageResource(AppResource.drawable.icon_align_left);

        updateHintText();

        tvIndex.setText(getContext().getString(AppResource.string.text_index_prefix) + textItem.index);
    }

    /**
     * Also invoked programmatically through HTTextContentLayout.clickItem. Each time, a new input
     * layout is created and shown.
     */
    @OnClick(1344)
    public void onClick() {
        if (listener != null) {
            listener.onAnimStart(animItem, 1, textItem.page, textItem.index, 0);
        }

        HTTextInputLayout textInputLayout = new HTTextInputLayout(getContext());
        textInputLayout.setTextItem(textItem);
        textInputLayout.showIn(container);
        // The callback fires once per text update. The action value supplied by the input layout
        // is passed through as the listener's last argument.
        textInputLayout.listener = new HTTextInputLayout.InputCallback() {
            @Override
            public void onTextUpdate(String text, int action) {
                tvContent.setText(formatContent(text));
                textItem.text = text;

                if (listener != null) {
                    listener.onAnimEnd(animItem, 1, textItem.page,
                            textItem.index, action);
                }
            }
        };
    }

    @OnClick(1173)
    void onClickIvVisible() {
        // The model is flipped first and the icon is then set from it, so the two cannot disagree.
        textItem.visible = !textItem.visible;
        ivVisible.setSelected(textItem.visible);

        if (listener != null) {
            listener.onAnimEnd(animItem, 1, textItem.page,
                    textItem.index, 0);
        }

        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_text_text隐藏点击");
    }
}

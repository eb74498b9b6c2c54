/*
 * Full-screen text-entry overlay for editing one HTTextItem. showIn adds it to a parent view and
 * hides the bottom input bar. One frame later setupKeyboard focuses the field, opens the keyboard
 * and moves the bar by the keyboard height it is told. setTextItem must run before any text change
 * reaches the watcher, because the length check reads textItem's maxLines and maxLengthPerLine
 * directly. Edits within the limits go to the listener as type 0. The done button, a tap on the
 * overlay or the keyboard closing leads to dismiss, which reports type 1 and removes the overlay.
 */
package com.prilaren.textedit.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.R;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.KeyboardUtils;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.texteditassist.util.SoftKeyboardObserver;
import com.prilaren.utils.Logger;

import java.util.Locale;

public class HTTextInputLayout extends RelativeLayout {

    @BindView(R.id.iv_align)
    ImageView ivAlign;
    @BindView(R.id.tv_input)
    EditText tvInput;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_done)
    ImageView ivDone;
    @BindView(R.id.bottom)
    RelativeLayout bottom;

    public InputCallback listener;
    private ViewGroup parentView;
    private boolean keyboardShown = false;
    private HTTextItem textItem;
    /**
     * The item's text as passed to setTextItem; dismiss falls back to it when the field is left
     * empty, so closing an empty box restores the old text.
     */
    String originalText;

    public HTTextInputLayout(Context context) {
        this(context, null);
    }

    public HTTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and binds the fields. It then installs the Enter-key
     * guard, the limit-checking watcher and a tap-to-dismiss handler on the overlay itself.
     */
    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_ht_text_input, this);
        ButterKnife.bind(this);

        tvInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Enter, so a new line is refused once the text already
                // has maxLines lines: with maxLines 2 and "ab\ncd" the count is 2 and Enter is
                // blocked. Calls with a null KeyEvent are never consumed.
                if (textItem != null && event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return getCurrentTextLines() >= textItem.maxLines;
                    }
                }
                return false;
            }
        });
        tvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.log(TAG, "beforeTextChanged: " + s);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log(TAG, "onTextChanged: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.log(TAG, "afterTextChanged: " + s);
                String text = s.toString();
                // Over-limit text is rewrapped and written back. That setText runs this watcher
                // again, and only the second pass reaches the listener if the wrapped text fits.
                // The cursor is then put after the last character.
                if (exceedsLimit(text)) {
                    text = HTTextUtil.wrapText(text, textItem.maxLengthPerLine, textItem.maxLines);
                    tvInput.setText(text);
                    tvInput.setSelection(text.length());
                } else {
                    if (listener != null) {
                        listener.onTextUpdate(text, 0);
                    }
                }
            }
        });

        setOnClickListener(this::onSelfClick);
    }

    private void onSelfClick(View v) {
        dismiss(true);
    }

    private static final String TAG = "HTTextInputLayout";

    /**
     * Splitting with limit -1 keeps trailing empty lines, so "ab\n" counts as two lines. The
     * result is true when the line count exceeds maxLines or any single line exceeds
     * maxLengthPerLine, e.g. a 21-character line against a limit of 20.
     */
    private boolean exceedsLimit(String text) {
        String[] lines = text.split("\n", -1);
        if (lines.length > textItem.maxLines) {
            return true;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() > textItem.maxLengthPerLine) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colors the per-line number red, found with indexOf, and the line count red, found with
     * lastIndexOf, so equal values such as 20 and 20 still map to two places. Text after each
     * number is black. Any failure while spanning falls back to the plain formatted hint.
     */
    private void updateHint() {
        String text = String.format(Locale.US,
                getContext().getString(R.string.hint_preset_wrap),
                textItem.maxLengthPerLine,
                textItem.maxLines
        );
        try {
            SpannableString spannableString = new SpannableString(text);
            String maxLengthPerLineStr = textItem.maxLengthPerLine + "";
            String maxLinesStr = textItem.maxLines + "";
            int maxLengthPerLineStart = text.indexOf(maxLengthPerLineStr);
            int maxLinesStart = text.lastIndexOf(maxLinesStr);
            int maxLengthPerLineEnd = maxLengthPerLineStart + maxLengthPerLineStr.length();
            int maxLinesEnd = maxLinesStart + maxLinesStr.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), maxLengthPerLineStart, maxLengthPerLineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), maxLengthPerLineEnd + 1, maxLinesStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), maxLinesStart, maxLinesEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), maxLinesEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHint.setText(spannableString);
        } catch (Throwable t){
            t.printStackTrace();
            tvHint.setText(text);
        }

    }

    /**
     * The Activity cast means this view must be created with an Activity context. The observer's
     * LayoutParams object is reused and reapplied on every keyboard event.
     */
    private void setupKeyboard() {
        if (bottom == null) {
            return;
        }
        RelativeLayout.LayoutParams bottomParams = (LayoutParams) bottom.getLayoutParams();
        SoftKeyboardObserver.attach((Activity) getContext(), new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardStateChanged(int keyboardHeight, boolean isKeyboardShown, View keyBoardView) {
                Logger.log("HTTextInputLayout", "keyBoardHeightListener: " + isKeyboardShown);
                bottom.setVisibility(View.VISIBLE);

                if (isKeyboardShown) {
                    keyboardShown = true;
                    // For example, a screen height of 2400 and keyboardHeight 1500 give 900,
                    // reduced to 800 when getNavBarState is positive and the navigation bar is
                    // 100.
                    int bottomMargin = ScreenUtils.getRealScreenHeight() - keyboardHeight;
                    int state = ScreenUtils.getNavBarState();
                    if (state > 0) {
                        bottomMargin -= ScreenUtils.getNavigationBarHeight();
                    }
                    Logger.log("HTTextInputLayout", "keyBoardHeightListener: "
                            + bottomMargin
                            + ", " + keyboardHeight
                            + ", " + ScreenUtils.getRealScreenHeight()
                            + "," + ScreenUtils.getStatusBarHeight()
                            + "," + ScreenUtils.getNavigationBarHeight()
                            + "," + state
                    );

                    bottomParams.bottomMargin = bottomMargin;
                    bottom.setLayoutParams(bottomParams);
                }
                else {
                    bottomParams.bottomMargin = 0;
                    bottom.setLayoutParams(bottomParams);
                    // A hide event that arrives before the keyboard was ever shown is ignored.
                    // After it has been shown, and while the overlay is still open, hiding it closes
                    // the overlay without asking to hide the keyboard again.
                    if (keyboardShown) {
                        dismiss(false);
                    }
                }
            }

        });

        tvInput.requestFocus();
        KeyboardUtils.showKeyboard(tvInput);
    }

    /**
     * Counted the same way as exceedsLimit, so an empty field is one line.
     */
    private int getCurrentTextLines() {
        Editable content = tvInput.getText();
        String text = content.toString();
        return text.split("\n", -1).length;
    }

    /**
     * The analytics event is logged only while the static flag is false, then the flag is set. The
     * bar's bottom margin is set to the full screen height and the bar is made invisible until the
     * first keyboard event places and shows it. The 16 ms delay lets the overlay be added before
     * keyboard setup.
     */
    public void showIn(ViewGroup parentView) {
        if (!MainPageFlags.textBoxClickLogged) {
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_文本_文本框点击");
            MainPageFlags.textBoxClickLogged = true;
        }

        this.parentView = parentView;
        parentView.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams bottomParams = (LayoutParams) bottom.getLayoutParams();
        bottomParams.bottomMargin = ScreenUtils.getRealScreenHeight();
        bottom.setLayoutParams(bottomParams);
        bottom.setVisibility(View.INVISIBLE);
        parentView.postDelayed(this::setupKeyboard, 16);
    }

    public void setTextItem(HTTextItem item) {
        this.textItem = item;
        this.originalText = item.text;
        // Total cap is maxLengthPerLine × maxLines plus one newline between lines: 20 per line and
        // 3 lines give 20×3 + 2 = 62 characters.
        InputFilter inputFilter = new InputFilter.LengthFilter(textItem.maxLengthPerLine * textItem.maxLines + (textItem.maxLines - 1));
        tvInput.setFilters(new InputFilter[]{inputFilter});
        tvInput.setMaxLines(textItem.maxLines);
        // This setText runs the watcher, so a listener already set gets a type-0 update for the
        // item's text if it fits.
        tvInput.setText(textItem.text);
        tvInput.setSelection(textItem.text.length());

        ivAlign.setImageResource(R.drawable.ic_text_align);
        updateHint();
    }

    /**
     * keyboardShown is cleared first, so the hide event caused by hideKeyboard below does not call
     * dismiss again. The listener always gets type 1 with the final text. Without a parent from
     * showIn the view is not removed.
     */
    public void dismiss(boolean hideKeyboard) {
        keyboardShown = false;
        if (listener != null) {
            String text = tvInput.getText().toString();
            if (text.length() == 0) {
                text = originalText;
            }
            listener.onTextUpdate(text, 1);
        }

        if (hideKeyboard) {
            KeyboardUtils.hideKeyboard(tvInput);
        }
        if (parentView == null) {
            return;
        }
        parentView.removeView(this);
    }

    /**
     * Delete clears the field, which already fires the watcher with an empty string as type 0, and
     * then reports type 2. Done logs its analytics event once per flag and dismisses with the
     * keyboard hidden.
     */
    @OnClick({R.id.iv_delete, R.id.iv_done})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_delete) {
            tvInput.setText("");
            if (listener != null) {
                listener.onTextUpdate("", 2);
            }
        } else if (id == R.id.iv_done) {
            if (!MainPageFlags.inputConfirmClickLogged) {
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_文本_文本输入确认点击");
                MainPageFlags.inputConfirmClickLogged = true;
            }
            dismiss(true);
        }
    }

    public interface InputCallback {
        // type 0: imm 1: done 2: onClear
        void onTextUpdate(String text, int type);
    }
}

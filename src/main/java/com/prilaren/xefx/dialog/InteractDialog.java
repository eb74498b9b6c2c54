/*
 * Builds a confirmation dialog that shows either one OK button or a pair of inactive and active
 * buttons. Chained setters and two public color fields only store values; onCreate inflates and
 * looks up the views, and onStart calls bindData to push everything into them on each show. Every
 * button dismisses first and then reports to the optional InteractListener, through onConfirm for
 * OK and onResult for the pair.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ryzenrise.xefx.R;

public class InteractDialog extends SafeDialog {
    private TextView titleTv;
    private TextView contentTv;
    private TextView okTv;
    private RelativeLayout panelLayout;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private TextView inactiveTv;
    private TextView activeTv;
    private TextView tipTv;

    private int width;
    private int height;

    /**
     * Applied to the content text in initViews; the constructor sets it to center and nothing in
     * this class changes it.
     */
    private int gravity;

    private SpannableString message;
    private float textSize;
    private boolean singleButton = false;

    private String okText;
    private String titleText;
    private String inactiveText;
    private String activeText;
    private String tipText = null;
    /**
     * Public and read in bindData, so changes must happen before show; 0 is a fully transparent
     * color.
     */
    public int activeBackgroundColor = 0;
    public int activeTextColor = Color.parseColor("#538ddb");

    private InteractListener listener;

    public InteractDialog(Context context) {
        this(context, 0);
    }

    public InteractDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
        this.gravity = Gravity.CENTER;
    }

    private void initViews() {
        contentTv = findViewById(R.id.tv_content);
        contentTv.setGravity(gravity);
        titleTv = findViewById(R.id.tv_title);
        okTv = findViewById(R.id.tv_ok);
        panelLayout = findViewById(R.id.rl_dialog_panel);
        contentLayout = findViewById(R.id.ll_content);
        buttonLayout = findViewById(R.id.ll_two_button);
        inactiveTv = findViewById(R.id.tv_inactive);
        activeTv = findViewById(R.id.tv_active);
        tipTv = findViewById(R.id.tv_tip);

        // Not cancelable, so a button press is the only way to close it, and each button reports
        // to the listener.
        setCancelable(false);
        bindListeners();
    }

    private void onActiveClick(View v) {
        dismiss();
        if(listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * Runs on each onStart, after initViews has filled the view fields.
     */
    private void bindData() {
        // A null or empty title hides the title view rather than showing a blank line.
        if (TextUtils.isEmpty(titleText)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(titleText);
            titleTv.setVisibility(View.VISIBLE);
        }
        // Zero, the default, keeps the layout's text size; a positive value is taken in scaled
        // pixels by setTextSize.
        if (textSize > 0) {
            contentTv.setTextSize(textSize);
        }
        contentTv.setText(message);
        // Lets clickable spans inside the message respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // singleButton picks one layout or the other: true shows only OK, false shows only the
        // two-button row.
        okTv.setVisibility(singleButton ? View.VISIBLE : View.GONE);
        okTv.setText(okText == null ? "" : okText);
        buttonLayout.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        inactiveTv.setText(inactiveText == null ? "" : inactiveText);
        activeTv.setText(activeText == null ? "" : activeText);
        activeTv.setBackgroundColor(activeBackgroundColor);
        activeTv.setTextColor(activeTextColor);
        // Shown only for non-empty text; otherwise the tip keeps whatever visibility the layout
        // gives it.
        if(!TextUtils.isEmpty(tipText)) {
            tipTv.setText(tipText);
            tipTv.setVisibility(View.VISIBLE);
        }
        // Resizes only when both sides are positive: 600 by 400 applies, while -2 by -2 gives
        // product 4 but fails width > 0, and 600 by 0 fails the product test.
        if (width * height > 0 && width > 0) {
            // The cast requires the panel's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            panelLayout.setLayoutParams(params);
        }
    }

    private void onInactiveClick(View v) {
        dismiss();
        if(listener != null) {
            listener.onResult(false);
        }
    }

    private void bindListeners() {
        okTv.setOnClickListener(this::onOkClick);
        inactiveTv.setOnClickListener(this::onInactiveClick);
        activeTv.setOnClickListener(this::onActiveClick);
    }

    private void onOkClick(View v) {
        dismiss();
        if(listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * onConfirm comes from the single OK button, onResult from the two-button row.
     */
    public interface InteractListener {
        void onConfirm();
        void onResult(boolean select);    // true 激活事件
    }


    /**
     * Pixel sizes for the panel, applied in bindData only under the positivity rule there.
     */
    public InteractDialog setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public InteractDialog setListener(InteractListener listener) {
        this.listener = listener;
        return this;
    }

    public InteractDialog setMessage(String message) {
        this.message = new SpannableString(message);
        return this;
    }

    public InteractDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public InteractDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public InteractDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public InteractDialog setTipText(String text) {
        tipText = text;
        return this;
    }

    public InteractDialog setInactiveText(String inactiveText) {
        this.inactiveText = inactiveText;
        return this;
    }

    public InteractDialog setActiveText(String activeText) {
        this.activeText = activeText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interact);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindData();
    }
}

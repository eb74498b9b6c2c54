/*
 * A modal text editor dialog that hands the typed text and a 0/1/2 alignment code (left, middle,
 * right) to an InputCallback. Callers chain setText, setAlignment and setCallback before showing.
 * onStart copies the stored text into the field with the cursor at its end, opens the keyboard and
 * replays the stored alignment by clicking the matching button. Each alignment handler clears all
 * three selections, selects its own button and sets the field's gravity; getAlignment later reads
 * the code back from the selected button. Done and cancel both dismiss, which hides the keyboard,
 * then clear the field before calling back.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilaren.xefx.util.KeyboardUtil;
import com.ryzenrise.xefx.R;

public class TextInputDialog extends SafeDialog {
    private LinearLayout alignLayout;
    private ImageView cancelButton;
    private ImageView doneButton;
    private EditText inputEdit;
    private ImageView leftAlignButton;
    private ImageView middleAlignButton;
    private ImageView rightAlignButton;
    private InputCallback callback;
    /**
     * Text placed in the field on every onStart; typing never updates it, so a re-shown dialog
     * starts again from this value.
     */
    private String initialText;
    /**
     * Requested alignment code replayed in onStart; the code reported to the callback is read from
     * button selection instead.
     */
    private int alignment;

    public TextInputDialog(Context context) {
        super(context, R.style.Dialog);
        alignment = 0;
        initialText = "";
    }

    /**
     * Selection is reset first so at most one align button is selected, which getAlignment relies
     * on; the gravity value belongs to this button.
     */
    private void onRightAlignClicked(View view) {
        resetAlignSelection();
        rightAlignButton.setSelected(true);
        if (inputEdit != null) {
            inputEdit.setGravity(8388629);
        }
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.iv_cancel);
        doneButton = findViewById(R.id.iv_done);
        inputEdit = findViewById(R.id.et_input);
        alignLayout = findViewById(R.id.ll_align_style);
        leftAlignButton = findViewById(R.id.iv_left_align);
        middleAlignButton = findViewById(R.id.iv_middle_align);
        rightAlignButton = findViewById(R.id.iv_right_align);
        
        cancelButton.setOnClickListener(this::onCancelClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
        findViewById(R.id.view_input).setOnClickListener(this::onInputClicked);
        
        // Below API 28 the alignment row is hidden with INVISIBLE, which keeps its space in the
        // layout; the stored alignment is still applied in onStart.
        alignLayout.setVisibility(Build.VERSION.SDK_INT < 28 ? View.INVISIBLE : View.VISIBLE);
        bindAlignClicks();
    }

    private void onMiddleAlignClicked(View view) {
        resetAlignSelection();
        middleAlignButton.setSelected(true);
        if (inputEdit != null) {
            inputEdit.setGravity(17);
        }
    }

    private void bindAlignClicks() {
        leftAlignButton.setOnClickListener(this::onLeftAlignClicked);
        middleAlignButton.setOnClickListener(this::onMiddleAlignClicked);
        rightAlignButton.setOnClickListener(this::onRightAlignClicked);
    }

    private void onLeftAlignClicked(View view) {
        resetAlignSelection();
        leftAlignButton.setSelected(true);
        if (inputEdit != null) {
            inputEdit.setGravity(19);
        }
    }

    private void resetAlignSelection() {
        leftAlignButton.setSelected(false);
        middleAlignButton.setSelected(false);
        rightAlignButton.setSelected(false);
    }

    /**
     * Taps on the surrounding input area are forwarded to the field, which is focused and gets the
     * keyboard.
     */
    private void onInputClicked(View view) {
        inputEdit.callOnClick();
        inputEdit.requestFocus();
        KeyboardUtil.showKeyboard(inputEdit);
    }

    /**
     * Codes outside 0..2 click nothing, leaving the previous button selection and gravity in
     * place.
     */
    private void restoreAlignment() {
        if (alignment == 0) {
            leftAlignButton.callOnClick();
        } else if (alignment == 1) {
            middleAlignButton.callOnClick();
        } else if (alignment == 2) {
            rightAlignButton.callOnClick();
        }
    }

    /**
     * The text is read before the field is cleared and the callback runs last, so it receives the
     * typed text while the field is already empty for the next show.
     */
    private void onDoneClicked(View view) {
        dismiss();
        String text = inputEdit.getText().toString();
        inputEdit.setText("");
        if (callback != null) {
            callback.onDone(text, getAlignment());
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
        inputEdit.setText("");
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Checked in left, middle, right order; with no button selected it falls back to 0, the same
     * code as left.
     */
    public int getAlignment() {
        if (leftAlignButton.isSelected()) {
            return 0;
        }
        if (middleAlignButton.isSelected()) {
            return 1;
        }
        if (rightAlignButton.isSelected()) {
            return 2;
        }
        return 0;
    }

    public TextInputDialog setAlignment(int i) {
        alignment = i;
        return this;
    }

    public TextInputDialog setCallback(InputCallback inputCallback) {
        callback = inputCallback;
        return this;
    }

    public TextInputDialog setText(String str) {
        initialText = str;
        return this;
    }

    @Override
    public void dismiss() {
        // Overridden so every close path in this class hides the keyboard tied to the field before
        // the window goes away.
        KeyboardUtil.hideKeyboard(inputEdit);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_input);
        // Back and outside taps do not close it, so closing goes through the done or cancel icon
        // and its callback.
        setCancelable(false);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null from setText becomes empty text so setSelection gets a valid length.
        if (initialText == null) {
            initialText = "";
        }
        inputEdit.setText(initialText);
        inputEdit.setSelection(initialText.length());
        inputEdit.requestFocus();
        KeyboardUtil.showKeyboard(inputEdit);
        restoreAlignment();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface InputCallback {
        void onCancel();

        void onDone(String result, int alignment);
    }
}

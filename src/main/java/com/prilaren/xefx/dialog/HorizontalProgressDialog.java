/*
 * Shows a non-cancelable horizontal progress bar whose value can be set at any time. setProgress
 * keeps the value in a field, so a value set before the views exist is applied in onStart.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.ryzenrise.xefx.R;

public class HorizontalProgressDialog extends SafeDialog {
    private ProgressBar progressBar;

    private int progress;

    public HorizontalProgressDialog(Context context) {
        super(context, R.style.Dialog);

        progress = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_horizontal);

        progressBar = findViewById(R.id.pb_progress);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        progressBar.setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Left empty so back does nothing while progress is shown.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Exceptions from showing are printed and swallowed, so a failed show leaves no dialog and no
     * crash.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

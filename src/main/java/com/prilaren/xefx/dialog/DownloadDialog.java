/*
 * Shows download progress and can switch to a network-error state. ButterKnife fills the four view
 * fields in onCreate through DownloadDialog_ViewBinding, onStart resets the views to the
 * downloading state, and showError later swaps the spinner, title, tip and button text.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ryzenrise.xefx.R;

public class DownloadDialog extends SafeDialog {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_downloading)
    ImageView mIvLoading;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_tip)
    TextView tipTv;

    private Context context;
    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void onCancelClick(View view) {
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        ButterKnife.bind(this);
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a dialog left in the error state reopens as downloading.
        showDownloading();
    }

    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        // Back and outside taps cannot close it; the cancel button goes through cancel(), so a
        // cancel listener set on SafeDialog is told.
        setCancelable(false);
    }

    public void showError() {
        // Views are null before onCreate, so a call made before the first show does nothing.
        if(mIvLoading == null) {
            return;
        }
        mIvLoading.setVisibility(View.GONE);
        mTvTitle.setText("");
        tipTv.setText(context.getString(R.string.network_error));
        mTvCancel.setText(context.getString(R.string.ok));
    }
    public void showDownloading() {
        mIvLoading.setVisibility(View.VISIBLE);
        mTvTitle.setText(context.getString(R.string.downloading));
        mTvCancel.setText(context.getString(R.string.cancel));
        tipTv.setText("");
    }
}

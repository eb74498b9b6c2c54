/*
 * Offers three save choices, setting as wallpaper, saving as video and saving as GIF, plus a
 * cancel button. ButterKnife binds the four buttons in onCreate, and each choice dismisses the
 * dialog and then passes a type code to the optional OptionListener.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ryzenrise.xefx.R;

public class SaveOptionDialog extends SafeDialog {

    @BindView(R.id.tv_set_wallpaper)
    TextView wallpaperTv;
    @BindView(R.id.tv_save_video)
    TextView videoSaveTv;
    @BindView(R.id.tv_save_gif)
    TextView gifSaveTv;
    @BindView(R.id.tv_cancel)
    TextView cancelTv;
    private OptionListener optionListener;

    public SaveOptionDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_option);
        // Fills the annotated fields through SaveOptionDialog_ViewBinding; bindListeners needs
        // them non-null.
        ButterKnife.bind(this);
        bindListeners();
    }

    private void bindListeners() {
        wallpaperTv.setOnClickListener(this::onWallpaperClick);
        videoSaveTv.setOnClickListener(this::onSaveVideoClick);
        gifSaveTv.setOnClickListener(this::onSaveGifClick);
        cancelTv.setOnClickListener(this::onCancelClick);
    }

    /**
     * Cancel only dismisses; the listener hears nothing.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    private void onSaveGifClick(View v) {
        dismiss();
        if(optionListener != null) {
            optionListener.onClick(2);
        }
    }

    private void onSaveVideoClick(View v) {
        dismiss();
        if(optionListener != null) {
            optionListener.onClick(1);
        }
    }

    private void onWallpaperClick(View v){
        dismiss();
        if(optionListener != null) {
            optionListener.onClick(0);
        }
    }

    /**
     * Type codes: 0 wallpaper, 1 video, 2 GIF.
     */
    public interface OptionListener {
        void onClick(int type);
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onBackPressed() {
        // Cancels whether or not the dialog is cancelable, since Dialog's own handling would check
        // that flag first.
        cancel();
    }
}

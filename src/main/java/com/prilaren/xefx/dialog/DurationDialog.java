/*
 * Lets the user pick an image duration between 1 and 30 seconds with a seek bar. onStart turns the
 * stored duration into a thumb position, each drag updates the label, and releasing the thumb
 * clamps the value and saves it through AppSettings; done and blank taps only dismiss.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.xefx.settings.AppSettings;
import com.ryzenrise.xefx.R;

public class DurationDialog extends SafeDialog {
    private SeekBar durationSeekBar;

    public DurationDialog(Context context) {
        super(context);
    }

    private void initViews() {
        findViewById(R.id.iv_duration_done).setOnClickListener(this::onDoneClick);
        findViewById(R.id.view_blank).setOnClickListener(this::onBlankClick);

        TextView durationText = findViewById(R.id.tv_image_duration);

        durationSeekBar = findViewById(R.id.sb_duration);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to seconds at one decimal, assuming a 0 to 100 bar: 50 gives
                // 150/10 = 15.0, 17 gives 5.1, and 2 gives 0.6, which the label raises to 1.0.
                float shortProgress = Math.max(1.0f, (int) (progress * 30f * 10f / 100f) / 10f);
                durationText.setText(shortProgress + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float shortProgress = (int) (seekBar.getProgress() * 30f * 10f / 100f) / 10f;
                // Below one second the thumb snaps to a thirtieth of max (3 of 100, which the
                // formula reads as 0.9) and the saved value is forced to exactly 1.
                if(shortProgress < 1) {
                    seekBar.setProgress((int) (seekBar.getMax() * (1 / 30f)));
                    shortProgress = 1;
                }
                durationText.setText(shortProgress + "s");

                // 定死最大30s
                AppSettings.setImageDuration(shortProgress);

            }
        });
    }

    /**
     * Neither closing path saves anything; the stored value is the last released position.
     */
    private void onBlankClick(View view) {
        dismiss();
    }

    private void onDoneClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_duartion);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(durationSeekBar != null) {
            // Converts seconds back to progress: 15s with max 100 gives 50; rounded, so 4.8s gives 16.
            durationSeekBar.setProgress(Math.round(AppSettings.getImageDuration() / 30f * durationSeekBar.getMax()));
        }
    }
}

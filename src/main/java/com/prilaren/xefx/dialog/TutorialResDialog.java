/*
 * Shows a popup with the title of a new resource and loops its tutorial video from a local file
 * that NewResManager provides. Once the video is prepared, the view's height is resized to the
 * video's aspect ratio and playback starts. Each completion restarts it, and playback pauses and
 * resumes as the dialog window loses and regains focus. Closing releases the video view before the
 * dialog itself is dismissed.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.utils.Logger;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.databinding.DialogTutorialResBinding;
import com.prilaren.xefx.util.resource.NewResManager;
import com.ryzenrise.xefx.R;

import java.io.File;

public class TutorialResDialog extends SafeDialog {
    private final Activity activity;
    private DialogTutorialResBinding binding;
    private final NewResConfig.NewPopRes res;

    public TutorialResDialog(Activity activity, NewResConfig.NewPopRes res) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.res = res;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((binding = DialogTutorialResBinding.inflate(getLayoutInflater())).getRoot());
        setupPlayer();
    }

    private void setupPlayer() {
        binding.tvName.setText(res.popTitle);

        binding.showVideo.setOnPreparedListener(this::onVideoPrepared);

        binding.showVideo.setOnCompletionListener(this::onVideoCompletion);

        binding.showVideo.setOnErrorListener(TutorialResDialog::onVideoError);

        File videoFile = NewResManager.getPopResFile(res);
        // The path is set only when the file exists, so with no local file the view is never
        // prepared and nothing plays.
        if (videoFile.exists()) {
            binding.showVideo.setVideoPath(videoFile.getAbsolutePath());
        }

        binding.closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog of its own.
     */
    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Restarting on each completion is what makes the video loop.
     */
    private void onVideoCompletion(MediaPlayer mp) {
        binding.showVideo.start();
    }

    private void onVideoPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Resizing is posted so it runs after the view has been laid out and getWidth returns
            // the measured width; playback below starts without waiting for it.
            binding.showVideo.post(() -> adjustVideoSize(mp));
        }
        binding.showVideo.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    private void resumePlayback() {
        try {
            // canPause serves as the readiness check for both resume and pause; a failing call is
            // logged instead of being thrown from the focus callback.
            if (binding.showVideo.canPause()) {
                binding.showVideo.start();
            }
        } catch (Exception e) {
            Logger.error("TutorialResDialog", "resumePlay: ", e);
        }
    }

    private void pausePlayback() {
        try {
            if (binding.showVideo.canPause()) {
                binding.showVideo.pause();
            }
        } catch (Exception e) {
            Logger.error("TutorialResDialog", "pausePlay: ", e);
        }
    }

    private void adjustVideoSize(MediaPlayer mp) {
        float viewWidth = binding.showVideo.getWidth();
        // Keeps the current width and derives the height from the video's aspect ratio, e.g. a
        // 1080-pixel-wide view and a 1920x1080 video give 1080 * 1080 / 1920 = 607.5, cast to 607.
        float viewHeight = viewWidth * mp.getVideoHeight() / mp.getVideoWidth();
        ViewGroup.LayoutParams layoutParams = binding.showVideo.getLayoutParams();
        layoutParams.width = (int) viewWidth;
        layoutParams.height = (int) viewHeight;
        binding.showVideo.setLayoutParams(layoutParams);
    }

    @Override
    public void dismiss() {
        // Release is wrapped so a failure is logged and super.dismiss still runs.
        try {
            binding.showVideo.release();
        } catch (Exception e) {
            Logger.error("TutorialResDialog", "dismiss: ", e);
        }
        super.dismiss();
    }
}

/*
 * Lets the user pick a background music track for the edited clip, then shows its waveform in a
 * scrolling strip where the scroll position sets the track's start point, beside separate volume
 * sliders for music and the clip's own audio. openMusicPicker starts MusicActivity with request
 * code 10, and onActivityResult builds a Music from the result and hands it to loadMusicAsync. On
 * a worker thread, loadMusic reads the duration and PCM samples through AudioCropper, creates an
 * AudioPlayer, and then updates the panel on the main thread. The fields music, audioPlayer and
 * loadToken are shared between those threads. setPanelVisible snapshots the track and the video
 * volume so that cancelling can restore them, and initPanel must run before any view field is
 * used.
 */
package com.prilaren.xefx.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.MusicActivity;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.Music;
import com.prilaren.xefx.jni.AudioCropper;
import com.prilaren.xefx.media.audio.AudioPlayer;
import com.prilaren.xefx.media.geometry.UriPathUtil;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.TimeFormatter;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.MusicManager;
import com.prilaren.xefx.view.CustomScrollView;
import com.prilaren.xefx.view.WaveView;
import com.ryzenrise.xefx.R;

public class MusicPanel extends BasePanel {
    private RelativeLayout panelLayout;

    private ImageView doneBtn;
    private ImageView cancelBtn;
    private ImageView playBtn;
    private ImageView deleteBtn;

    private RelativeLayout videoVolumeLayout;
    private SeekBar videoVolumeSeekBar;
    private SeekBar musicVolumeSeekBar;

    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private TextView timeText;

    private CustomScrollView waveScroll;
    private WaveView waveView;

    public VideoPreviewDrawer videoPlayer;
    private AudioPlayer audioPlayer;

    /**
     * 目前的音乐
     */
    public Music music;
    /**
     * 需要保存的音乐设置
     */
    private Music savedMusic;
    /**
     * 原来的视频音量
     */
    private float originalVolume;

    private EditActivity activity;
    private MediaInfo mediaInfo;

    /**
     * Only stores references; every view field stays null until initPanel inflates the panel.
     */
    public MusicPanel (EditActivity activity, MediaInfo mediaInfo){
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    // 滚动音乐到指定的位置
    private void scrollWaveTo(int i) {
        // The check matters because this runs from a 40 ms delayed post, when the activity may
        // already be gone.
        if (activity != null && !activity.isActivityDestroyed()) {
            waveScroll.scrollTo(i, 0);
        }
    }

    /**
     * Drops the current track and player, hides the panel and reopens the picker, so deleting
     * works as choosing again.
     */
    private void onDeleteClick(View view){
        if (music == null) {
            return;
        }
        reset();
        deleteBtn.setEnabled(false);
        setPanelVisible(false);
        activity.onMusicPanelHidden();
        openMusicPicker();
    }

    /**
     * Only the most recent call can publish its result; loadMusic compares its token against
     * loadToken before replacing music and audioPlayer.
     */
    private void loadMusicAsync(Music music) {
        // 记录本次加载的序号，过期的加载结果会被丢弃
        int token = ++loadToken;
        ThreadUtil.runInBackground(() -> {
            loadMusic(music, token);
        });
    }

    private int loadToken = 0;

    /**
     * Runs on a worker thread and does blocking decoder work, so it must not be called from the
     * main thread.
     */
    private void loadMusic(Music music, int token){
        releasePlayer();
        if (music == null) {
            return;
        }
        // A local URI is resolved to a file path for the cropper, while the player opens the
        // parsed Uri directly; library tracks pass the plain path to both.
        boolean fromPhone = UriPathUtil.isLocalUri(music.path);

        AudioCropper audioRender = null;

        try {
            if (fromPhone) {
                String musicPath = UriPathUtil.getPathFromUri(App.context, music.path);
                audioRender = new AudioCropper(musicPath);
            } else {
                audioRender = new AudioCropper(music.path);
            }

            // A cropper that could not open the file reports itself destroyed, so the load stops
            // before any player is created.
            if (audioRender.isDestroy()) {
                ToastUtil.show(activity.getString(R.string.music_load_failed));
                releaseCropper(audioRender);
                return;
            }

            AudioPlayer ap;

            if (fromPhone) {
                ap = new AudioPlayer(activity.getApplicationContext(), Uri.parse(music.path));
            } else {
                ap = new AudioPlayer(music.path);
            }

            // getDuration is in seconds, so 12.5 s becomes 12,500,000 µs. The usable length is
            // capped at the clip's cut length, so a 60 s track under a 15 s clip gives 15 s.
            music.durationUs = (long) (audioRender.getDuration() * 1E06);
            music.durationInVideo = Math.min(music.durationUs,mediaInfo.getCutDuration());

            // A newer load started while this one was decoding, so its player and cropper are
            // freed and nothing is published.
            if (token != loadToken) {
                ap.release();
                releaseCropper(audioRender);
                return;
            }
            // Frees any player published earlier, so only one player is held at a time.
            releasePlayer();
            this.music = music;
            this.audioPlayer = ap;

            // Number of wave bars that fit in one screen width. For example, 1080 px with 2 px
            // spacing and 4 px bars gives 180.
            int len = (int) (getScreenWidth() / (waveView.getLineSpace() + waveView.getLineWidth()));

            // Ratio of track length to clip length. A 60 s track under a 15 s clip gives 4, so 720
            // samples are requested and the wave spans four screens.
            float scaleFactor = music.durationUs * 1f / mediaInfo.getCutDuration();

            short[] wave = audioRender.getPCMArray(0L, music.durationUs, Math.round(len * scaleFactor));

            // A one-sample array keeps the wave view from receiving null when no samples come
            // back.
            if (wave == null) {
                wave = new short[1];
            }
            // Checked again because extracting PCM can take long enough for another load to start.
            if (token == loadToken) {
                drawWave(wave);
                refreshPanelAsync();
            } else {
                releaseCropper(audioRender);
                return;
            }

        } catch (final Exception e) {
            e.printStackTrace();
            // 出错则清空数据
            releaseCropper(audioRender);
            releasePlayer();
            ToastUtil.show("The file load failed");
            return;
        }
        // The cropper is only needed for duration and samples, so it is destroyed after every
        // path; playback uses the AudioPlayer alone.
        releaseCropper(audioRender);
    }

    private void drawWave(short[] wave) {
        // A zero cut duration would divide by zero in the width calculation below.
        if (mediaInfo == null || mediaInfo.getCutDuration() == 0 || music == null) {
            return;
        }

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        long durationUs;
        long startTime;
        try {
            durationUs = music.durationUs;
            startTime = music.starTimeUs;
        } catch (NullPointerException e){return;}

        float width = getScreenWidth();

        // The wave is one screen wide per clip length. For example, 1080 px × 60 s / 15 s = 4320
        // px.
        int waveWidth = (int) (width * durationUs * 1f / mediaInfo.getCutDuration());

        waveView.setWaveData(wave, waveWidth);

        // Maps the start time to a scroll offset across the wave (its padding lies outside the
        // track). Start 15 s of 60 s with 4320 px gives 0.25 × 4320 = 1080 px.
        int waveScrollX = (int) (startTime * 1f / durationUs * waveWidth);

        // Restores the scroll offset for the track's saved start point after 40 ms on the view's
        // handler.
        waveView.postDelayed(() -> scrollWaveTo(waveScrollX), 40);
    }

    // 可见音乐取消
    private void onBackClick(View view) {
        // Cancelling undoes this session using the snapshot taken when the panel opened. With no
        // earlier track everything is cleared; otherwise the saved copy is reloaded with its old
        // start point and volume.
        setPanelVisible(false);
        activity.onMusicPanelHidden();

        if(savedMusic == null) {
            reset();
            deleteBtn.setEnabled(false);
        } else {
            loadMusicAsync(savedMusic);
        }

        // The clip's own audio goes back to the volume it had when the panel opened, undoing
        // slider moves.
        mediaInfo.volume = originalVolume;
        videoPlayer.setAudioVolume(mediaInfo.volume);
        activity.onMusicCanceled();

        EventTracker.sendEvent("Edit","Music_back");
        EventTracker.sendEvent(mediaInfo.mediaType,"Music_back","1.9.5");
    }

    // 可见音乐确认
    private void onDoneClick(View view) {
        setPanelVisible(false);
        activity.onMusicPanelHidden();

        // Tracks from the phone get an empty category in onActivityResult, so only library tracks
        // produce this event.
        if(music != null && !TextUtils.isEmpty(music.category)) {
            EventTracker.sendResEvent("资源完成的统计", String.format("done_music_%s_%s", music.category, music.fileName));
        }

        if (music != null){
            EventTracker.sendEvent("Edit","Music_edit done");
            EventTracker.sendEvent(mediaInfo.mediaType,"Music_edit done", "1.9.5");
            music.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        activity.onMusicDone();

        EventTracker.sendEvent("Edit","Music_done");
        EventTracker.sendEvent(mediaInfo.mediaType,"Music_done", "1.9.5");
    }

    // 可见音乐播放/暂停
    private void onPlayClick(View view) {
        // The activity owns play state; it reflects it back through setPlayBtnSelected.
        activity.clickPlayBtn();
    }

    private void initVolumeListeners() {
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (music == null || audioPlayer == null) {
                    return;
                }

                // Progress becomes a 0–1 fraction of the slider maximum; with progress 75 of 100
                // the volume is 0.75 and the label shows 75%. It is stored on the Music, so it is
                // included in later snapshots.
                music.volume = progress * 1.0f / musicVolumeSeekBar.getMax();
                int percent = (int) (music.volume * 100);
                musicVolumeText.setText(percent + "%");

                audioPlayer.setVolume(music.volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Writes the clip's volume into mediaInfo, which onBackClick rolls back to
                // originalVolume.
                if (mediaInfo == null || videoPlayer == null) {
                    return;
                }

                mediaInfo.volume = progress * 1.0f / videoVolumeSeekBar.getMax();
                int percent = (int) (mediaInfo.volume * 100);
                videoVolumeText.setText(percent + "%");

                videoPlayer.setAudioVolume(mediaInfo.volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initScrollListener() {
        waveScroll.setScrollChangedListener(new CustomScrollView.ScrollChangedListener() {
            @Override
            public void onScrollStart() {
                activity.onMusicScrollStart();
            }

            @Override
            public void onScrollStop(int w, int h) {
                // When scrolling ends, the preview is sent back to 0, so the clip restarts against
                // the new start point.
                activity.seekTo(0L);
            }

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if (music == null) {
                    return;
                }

                // The start time is the scrolled fraction of the wave's width, without its padding.
                // Scrolling x = 1080 of 4320 px is 25%, so 15 s into a 60 s track.
                float percent = x * 1.0f / (waveView.getWidth() - 2 * waveView.getWavePadding());

                // starTimeUs is what seekAudio later plays from, so every scroll step moves the
                // playback start.
                music.starTimeUs = (long) (music.durationUs * percent);

                timeText.setText(String.format(activity.getString(R.string.start_point),
                        TimeFormatter.formatTimeWithSeconds(music.starTimeUs/ 1000),
                        TimeFormatter.formatTimeWithSeconds(music.durationUs/1000)));
            }
        });


    }

    private void initPlayListener() {
        playBtn.setOnClickListener(v -> onPlayClick(v));
    }

    private void initDoneListener() {
        doneBtn.setOnClickListener(v -> onDoneClick(v));
    }

    private void initCancelListener() {
        cancelBtn.setOnClickListener(v -> onBackClick(v));
    }

    private void initDeleteListener() {
        deleteBtn.setOnClickListener(v -> onDeleteClick(v));
    }

    /**
     * loadMusic finishes on a worker thread, so view updates are posted to the main thread.
     */
    private void refreshPanelAsync(){
        ThreadUtil.runOnMain(() -> {
            refreshPanel();
        });
    }

    private float getScreenWidth(){
        return ScreenUtils.getScreenWidth();
    }

    /**
     * Stops before releasing; if a NullPointerException is caught, the field keeps its old value.
     */
    private void releasePlayer() {
        if (audioPlayer != null) {
            try {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs the sliders with the stored volumes. setProgress can fire the listeners above, which
     * recompute the volumes from the slider position.
     */
    private void refreshPanel() {
        if (music == null || mediaInfo == null || videoVolumeSeekBar == null) {
            return;
        }
        if (activity.isActivityDestroyed() || activity.isFinishing()){
            return;
        }
        videoVolumeSeekBar.setProgress((int) (mediaInfo.volume * 100));
        musicVolumeSeekBar.setProgress((int) (music.volume * 100));

        timeText.setText(String.format(activity.getString(R.string.start_point),"0",
                TimeFormatter.formatTimeWithSeconds(music.durationUs / 1000)));

        deleteBtn.setEnabled(true);

        // Clips without an audio track get their volume forced to 0 through the slider listener,
        // with the control disabled and dimmed.
        if(mediaInfo.hasAudioTrack) {
            return;
        }

        videoVolumeSeekBar.setProgress(0);
        videoVolumeSeekBar.setEnabled(false);
        videoVolumeLayout.setAlpha(0.5f);
    }

    @Override
    public void release() {
        releasePlayer();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 10 matches the one used by openMusicPicker.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            LibMusic libMusic = data.getParcelableExtra("music");
            if (libMusic == null) {
                return;
            }
            Music music = new Music();
            music.fromPhone = libMusic.fromPhone;
            // Tracks from the phone keep the filename as the path, which loadMusic treats as a
            // URI; library tracks are resolved to a file through MusicManager.
            music.path = libMusic.fromPhone ? libMusic.filename : MusicManager.getMusicFile(libMusic).getPath();
            music.free = libMusic.free;
            music.category = libMusic.fromPhone ? "" : libMusic.category;
            music.fileName = libMusic.filename;

            setPanelVisible(true);
            activity.onMusicPanelShown();

            loadMusicAsync(music);
        }
    }

    /**
     * Plays the track from its start point plus how far the preview has moved. With a 15 s start,
     * moving from 2 s to 5 s plays from 18 s. A backward move is clamped to 0 and plays from the
     * start point.
     */
    public void seekAudio(long oldProgressUs, long newProgressUs){
        if (music != null && audioPlayer != null) {
            long offset = newProgressUs - oldProgressUs;
            if (offset < 0) {
                offset = 0;
            }
            audioPlayer.start(music.starTimeUs + offset);
        }
    }

    public void releaseCropper (AudioCropper audioCropper){
        if(audioCropper != null){
            audioCropper.destroy();
        }
    }

    /**
     * Calls initPanel first so the views exist. Showing the panel copies the current track and
     * video volume for onBackClick, then slides the bottom margin from -230 dp to 0; hiding slides
     * it back.
     */
    public void setPanelVisible(boolean isVisible) {
        initPanel();

        if (isVisible) {
            savedMusic = music != null ? music.instanceCopy() : null;
            originalVolume = mediaInfo.volume;

            AnimationUtil.slideBottomMargin(panelLayout,
                    ScreenUtils.dpToPx(-230.0f),
                    0);

        } else {
            AnimationUtil.slideBottomMarginDefault(panelLayout,
                    0,
                    ScreenUtils.dpToPx(-230.0f));

        }
    }

    public void setPlayBtnSelected(boolean selected) {
        if (playBtn == null) {
            return;
        }
        playBtn.setSelected(selected);
    }

    /**
     * Safe to call repeatedly: a non-null panelLayout means the stub was already inflated. A
     * ViewStub can only be inflated once, and afterwards it is no longer found by its id.
     */
    public void initPanel(){
        if (panelLayout != null) {
            return;
        }
        ((ViewStub) activity.findViewById(R.id.stub_music_panel)).inflate();
        panelLayout = (RelativeLayout) activity.findViewById(R.id.rl_music_panel);

        doneBtn = (ImageView) activity.findViewById(R.id.iv_music_done);
        cancelBtn = (ImageView) activity.findViewById(R.id.iv_music_cancel);
        playBtn = (ImageView) activity.findViewById(R.id.iv_play1);
        deleteBtn = (ImageView) activity.findViewById(R.id.iv_music_delete);

        videoVolumeLayout = (RelativeLayout) activity.findViewById(R.id.rl_video_volume);
        videoVolumeSeekBar = (SeekBar) activity.findViewById(R.id.seekbar_video_volume);
        musicVolumeSeekBar = (SeekBar) activity.findViewById(R.id.seekbar_music_volume);

        videoVolumeText = (TextView) activity.findViewById(R.id.tv_video_volume);
        musicVolumeText = (TextView) activity.findViewById(R.id.tv_music_volume);
        timeText = (TextView) activity.findViewById(R.id.tv_music_time);

        waveScroll = (CustomScrollView) activity.findViewById(R.id.scv_music_wave);
        waveView = (WaveView) activity.findViewById(R.id.view_wave);

        panelLayout.setVisibility(View.GONE);
        waveScroll.setSpeed(0.4f);

        deleteBtn.setEnabled(false);

        // 处理时间轴首尾
        View prePlaceHolder = activity.findViewById(R.id.view_wave_pre);
        LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) prePlaceHolder.getLayoutParams();
        plp.width = ScreenUtils.getScreenWidth() / 2;
        prePlaceHolder.setLayoutParams(plp);

        View afterPlaceHolder = activity.findViewById(R.id.view_wave_after);
        LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) afterPlaceHolder.getLayoutParams();
        alp.width = ScreenUtils.getScreenWidth() / 2;
        afterPlaceHolder.setLayoutParams(alp);

        // Copies the activity's current play state, since the panel can be created while playback
        // is running.
        setPlayBtnSelected(activity.playIv.isSelected());

        initCancelListener();
        initDoneListener();
        initPlayListener();
        initScrollListener();
        initVolumeListeners();
        initDeleteListener();
    }

    public void pause(){
        pausePlayer();
    }

    /**
     * Stops playback but keeps the player, so seekAudio can start it again without reloading.
     */
    public void pausePlayer(){
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Clears the player, wave and current track, but leaves savedMusic alone, so a later cancel
     * still sees the snapshot.
     */
    public void reset() {
        releasePlayer();
        if (waveView != null) {
            waveView.clear();
        }
        music = null;
    }

    /**
     * 打开Music选择界面
     */
    public void openMusicPicker() {
        // Inflates the panel before leaving, so onActivityResult can show it right away.
        initPanel();

        Intent intent = new Intent(activity, MusicActivity.class);
        intent.putExtra("mediaType", mediaInfo.mediaType);
        activity.startActivityForResult(intent, 10);
    }


    /**
     * Sends save events only when a track is set; resource events skip phone tracks and tracks
     * with no category.
     */
    public void trackDone(){
        if (music != null) {
            EventTracker.sendEvent("Edit","edit_done_with_music");
            EventTracker.sendEvent(mediaInfo.mediaType,"edit_done with music", "1.9.5");
            if (!TextUtils.isEmpty(music.category) && !music.fromPhone) {
                EventTracker.sendResEvent("资源完成的统计", String.format("save_music_%s_%s", music.category, music.fileName));
            }
            music.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }
}

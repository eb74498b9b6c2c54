package com.prilaren.xefx.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.edit.BasePanel;
import com.prilaren.xefx.activity.edit.DispersionPanel;
import com.prilaren.xefx.activity.edit.EditTextPanel;
import com.prilaren.xefx.activity.edit.EffectLayoutPanel;
import com.prilaren.xefx.activity.edit.ExportController;
import com.prilaren.xefx.activity.edit.FilterPanel;
import com.prilaren.xefx.activity.edit.FramePanel;
import com.prilaren.xefx.activity.edit.MusicPanel;
import com.prilaren.xefx.activity.edit.SkyPanel;
import com.prilaren.xefx.activity.edit.StickerPanelController;
import com.prilaren.xefx.activity.edit.WaterFlowPanel;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.databinding.ActivityEditBinding;
import com.prilaren.xefx.dialog.DurationDialog;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.dialog.SaveOptionDialog;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.render.PlaybackListener;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.settings.AppSettings;
import com.prilaren.xefx.util.AppPreferences;
import com.prilaren.xefx.util.GifWriter;
import com.prilaren.xefx.util.MediaFiles;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.wallpaper.VideoLiveWallpaper;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The editor: a photo or a video (MediaInfo) in the preview, the tool bar and the panels. It holds
 * what the panels call back: page state, the new resource that opened it, panel closing and the
 * applied edits, playback, and the layers and effect summary the export reads.
 */
public class EditActivity extends AppCompatActivity {
    /** Extras: a MediaInfo, or a file path to probe; the tool to open; a template to apply; the new resource (JSON). */
    public static final String EXTRA_MEDIA = "mediaInfo";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TOOL = "tool";
    public static final String EXTRA_TEMPLATE_TYPE = "templateType";
    public static final String EXTRA_TEMPLATE_EFFECTS = "templateEffects";
    public static final String EXTRA_NEW_RESOURCE = "newResource";
    static final String KEY_DISPERSION_TAG_NEW = "key_dispersion_tag_new";
    private static final int REQUEST_STORAGE = 30;

    /** The resource of the "new" pop-up that opened the editor, if any. */
    public NewResConfig.NewPopRes newResource;
    public ImageView playIv;
    public PlaybackListener frameListener;

    private ActivityEditBinding binding;
    private MediaInfo mediaInfo;
    private VideoPreviewDrawer player;
    private boolean closed;
    private boolean playing;
    private boolean edited;
    private int editMode;
    private int stickerId;
    private long currentTimeUs;
    /** A save to the gallery waiting for the storage permission. */
    private Runnable pendingSave;

    private FilterPanel filterPanel;
    private SkyPanel skyPanel;
    private WaterFlowPanel waterFlowPanel;
    private DispersionPanel dispersionPanel;
    private EditTextPanel textPanel;
    private StickerPanelController stickerPanel;
    private MusicPanel musicPanel;
    private FramePanel framePanel;
    private EffectLayoutPanel effectPanel;
    private ExportController exportController;
    private String wallpaperPath;
    private final List<BasePanel> panels = new ArrayList<>();

    public static void start(Activity from, MediaInfo mediaInfo, ToolType tool, TemplateBean template,
                             NewResConfig.NewPopRes newResource) {
        Intent intent = new Intent(from, EditActivity.class);
        intent.putExtra(EXTRA_MEDIA, mediaInfo);
        if (tool != null) intent.putExtra(EXTRA_TOOL, tool.name);
        if (newResource != null) intent.putExtra(EXTRA_NEW_RESOURCE, JsonUtils.toJson(newResource));
        if (template != null) {
            intent.putExtra(EXTRA_TEMPLATE_TYPE, template.effectType);
            intent.putExtra(EXTRA_TEMPLATE_EFFECTS, new ArrayList<>(template.getEffects()));
        }
        from.startActivity(intent);
    }

    /** Reads size, rotation and length of a photo or video file; null when it is neither. */
    public static MediaInfo probe(String path) {
        MediaInfo info = new MediaInfo();
        info.mediaPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            info.mediaType = MediaType.IMAGE_VIDEO;
            info.width = options.outWidth;
            info.height = options.outHeight;
            // A still photo plays as a video of the length set in DurationDialog.
            info.endTimeUs = Math.round(AppSettings.getImageDuration() * 1000000d);
            return info;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.mediaType = MediaType.VIDEO;
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.degree = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.endTimeUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            info.hasAudioTrack = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
            return info.width > 0 ? info : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        newResource = JsonUtils.parseObject(intent.getStringExtra(EXTRA_NEW_RESOURCE), NewResConfig.NewPopRes.class);
        mediaInfo = (MediaInfo) intent.getSerializableExtra(EXTRA_MEDIA);
        if (mediaInfo == null && intent.getStringExtra(EXTRA_PATH) != null) {
            mediaInfo = probe(intent.getStringExtra(EXTRA_PATH));
        }
        if (mediaInfo == null) {
            finish();
            return;
        }
        binding = ActivityEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        playIv = binding.playButton;
        binding.newDispersionTag.setVisibility(AppPreferences.prefs.getBoolean(KEY_DISPERSION_TAG_NEW, true) ? View.VISIBLE : View.GONE);

        player = new VideoPreviewDrawer(binding.videoSurfaceView);
        frameListener = new PreviewListener();
        player.setFrameListener(frameListener);
        openMedia();
        if (isFinishing()) return;
        createPanels();
        bindToolbar();
        openStartTool(intent.getStringExtra(EXTRA_TOOL));
        applyTemplate(intent.getIntExtra(EXTRA_TEMPLATE_TYPE, -1),
                intent.getStringArrayListExtra(EXTRA_TEMPLATE_EFFECTS));
    }

    private void openMedia() {
        try {
            if (mediaInfo.mediaType == MediaType.VIDEO) {
                player.setVideoPath(mediaInfo.mediaPath, mediaInfo.volume);
            } else {
                player.setImagePath(mediaInfo.mediaPath, mediaInfo.width, mediaInfo.height, mediaInfo.endTimeUs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /** Builds the panels and hands each the preview under the field name it uses. */
    private void createPanels() {
        filterPanel = new FilterPanel(this, mediaInfo);
        filterPanel.editor = player;
        skyPanel = new SkyPanel(this, mediaInfo);
        skyPanel.renderer = player;
        waterFlowPanel = new WaterFlowPanel(this, mediaInfo);
        waterFlowPanel.currentResource = player;
        dispersionPanel = new DispersionPanel(this, mediaInfo);
        dispersionPanel.renderer = player;
        panels.add(filterPanel);
        panels.add(skyPanel);
        panels.add(waterFlowPanel);
        panels.add(dispersionPanel);
        textPanel = new EditTextPanel(this, mediaInfo);
        textPanel.player = player;
        stickerPanel = new StickerPanelController(this, mediaInfo);
        stickerPanel.editPlayer = player;
        musicPanel = new MusicPanel(this, mediaInfo);
        musicPanel.videoPlayer = player;
        framePanel = new FramePanel(this, mediaInfo);
        framePanel.player = player;
        effectPanel = new EffectLayoutPanel(this, mediaInfo);
        effectPanel.renderer = player;
        exportController = new ExportController(this, mediaInfo);
        exportController.editor = player;
        panels.add(textPanel);
        panels.add(stickerPanel);
        panels.add(musicPanel);
        panels.add(effectPanel);
        // The text, frames and sticker panels talk through EventBus events.
        EventBus.getDefault().register(textPanel);
        EventBus.getDefault().register(framePanel);
        EventBus.getDefault().register(stickerPanel);
    }

    private void bindToolbar() {
        binding.backButton.setOnClickListener(v -> onBackPressed());
        binding.doneButton.setOnClickListener(v -> onDoneClick());
        binding.playButton.setOnClickListener(v -> clickPlayBtn());
        binding.navFilterLayout.setOnClickListener(v -> openTool(null));
        binding.navSkyLayout.setOnClickListener(v -> openTool(ToolType.SKY));
        binding.navWaterFlowLayout.setOnClickListener(v -> openTool(ToolType.WATER_FLOW));
        binding.navDispersionLayout.setOnClickListener(v -> openTool(ToolType.DISPERSION));
        binding.navStickerLayout.setOnClickListener(v -> openTool(ToolType.STICKER));
        binding.navTextLayout.setOnClickListener(v -> onAddText());
        binding.navEffectLayout.setOnClickListener(v -> openEffects());
        binding.navMusicLayout.setOnClickListener(v -> musicPanel.openMusicPicker());
    }

    private void openEffects() {
        pauseVideo();
        setToolbarState(false, false, false);
        effectPanel.togglePanel(true);
    }

    private void openStartTool(String toolName) {
        if (toolName == null) return;
        for (ToolType type : ToolType.values()) {
            if (type.name.equals(toolName)) openTool(type);
        }
        // A new sticker resource opens the sticker panel on its pack.
        if (newResource != null && newResource.resType == ToolType.STICKER) {
            stickerPanel.selectPackByName(newResource.resName);
        }
    }

    /** Shows the panel of a tool (null: the filters) and hides the tool bars under it. */
    public void openTool(ToolType tool) {
        pauseVideo();
        setToolbarState(false, false, false);
        if (tool == null) {
            filterPanel.setPanelShown(true);
        } else if (tool == ToolType.SKY) {
            skyPanel.showPanel(true);
        } else if (tool == ToolType.WATER_FLOW) {
            waterFlowPanel.setPanelVisible(true);
        } else if (tool == ToolType.DISPERSION) {
            // The "new" tags of the tool stay until it is first opened.
            AppPreferences.prefsEditor.putBoolean(KEY_DISPERSION_TAG_NEW, false).apply();
            binding.newDispersionTag.setVisibility(View.GONE);
            dispersionPanel.setPanelVisible(true);
        } else if (tool == ToolType.STICKER) {
            stickerPanel.showStickerPanel(true);
        } else {
            setToolbarState(true, true, true);
        }
    }

    /** A template's effects are "group/item" names; sky templates select their sky. */
    private void applyTemplate(int type, List<String> effects) {
        if (type < 0 || effects == null) return;
        for (String effect : effects) {
            String[] parts = effect.split("/", 2);
            if (parts.length < 2) continue;
            if (type == 1) {
                skyPanel.selectGroupByName(parts[0], parts[1]);
                openTool(ToolType.SKY);
            }
            if (type == 0) {
                stickerPanel.addStickerByName(parts[0], parts[1]);
            } else if (type == 2) {
                effectPanel.onCategorySelected(parts[0], parts[1]);
            }
        }
    }

    private void onDoneClick() {
        pauseVideo();
        // The export draws the over layer: the selected text's or sticker's frame is dropped first.
        textPanel.hideIfNotShown();
        stickerPanel.deselectStickerIfHidden();
        filterPanel.saveFilterStats();
        skyPanel.onSaveEdit();
        waterFlowPanel.recordSaveStats();
        dispersionPanel.logEditDone();
        textPanel.onEditDone();
        stickerPanel.logStickerSaveStats();
        musicPanel.trackDone();
        effectPanel.saveLayoutStats();
        if (mediaInfo.mediaType == MediaType.VIDEO) {
            exportController.start();
            return;
        }
        // A photo's video length is offered first; the export runs at the length chosen.
        DurationDialog dialog = new DurationDialog(this);
        dialog.setOnDismissListener(exportAtChosenLength);
        dialog.show();
    }

    /** Kept here: SafeDialog holds its listeners only softly. */
    private final DialogInterface.OnDismissListener exportAtChosenLength = d -> {
        applyImageDuration();
        exportController.start();
    };

    /** The photo and its preview take the length set in DurationDialog; panels read mediaInfo. */
    private void applyImageDuration() {
        long durationUs = Math.round(AppSettings.getImageDuration() * 1000000d);
        if (durationUs == mediaInfo.endTimeUs) return;
        mediaInfo.endTimeUs = durationUs;
        try {
            player.setImageDuration(mediaInfo.width, mediaInfo.height, durationUs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            dispersionPanel.handleMaskResult(requestCode, resultCode, data);
        }
        if (requestCode == 10) {
            musicPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the wallpaper picker: the wallpaper just set gets the video too.
        if (wallpaperPath != null) {
            VideoLiveWallpaper.sendPathBroadcast(this, wallpaperPath);
            wallpaperPath = null;
        }
        for (BasePanel panel : panels) {
            panel.refreshOnResume();
            panel.refreshEffects();
            panel.refreshAdapters();
            panel.refreshFilterList();
            panel.notifyEffectsChanged();
            panel.releaseAdapters();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        for (BasePanel panel : panels) {
            // The sticker panel's clearSelection forgets its unconfirmed sticker, which a pause (the store) keeps.
            if (panel != stickerPanel) panel.clearSelection();
            panel.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        closed = true;
        if (textPanel != null) {
            EventBus.getDefault().unregister(textPanel);
            EventBus.getDefault().unregister(framePanel);
            EventBus.getDefault().unregister(stickerPanel);
        }
        for (BasePanel panel : panels) {
            panel.release();
            panel.onRelease();
            panel.releaseResources();
        }
        if (player != null) {
            // The dispersion's sampled mask is kept in a static cache; it goes with the editor.
            player.releaseDispersionCache();
            player.releasePlayer();
        }
        super.onDestroy();
    }

    // region page state

    public boolean isClosed() {
        return closed || isFinishing() || isDestroyed();
    }

    public boolean isActivityDestroyed() {
        return isClosed();
    }

    public boolean isReleased() {
        return isClosed();
    }

    public boolean isClosing() {
        return isClosed();
    }

    public boolean isPageDestroyed() {
        return isClosed();
    }

    // endregion

    // region panels

    /** A panel was closed: the tool bars come back. */
    public void onPanelClosed() {
        editMode = 0;
        setToolbarState(true, true, true);
    }

    public void onPanelClose() {
        onPanelClosed();
    }

    public void onSubPanelClosed() {
        onPanelClosed();
    }

    public void onPanelDone() {
        onPanelClosed();
    }

    /** An edit was applied to the picture. */
    public void onEditConfirmed() {
        edited = true;
    }

    public void onEditApplied() {
        onEditConfirmed();
    }

    public void onEffectApplied() {
        onEditConfirmed();
    }

    public void onLayoutApplied() {
        onEditConfirmed();
    }

    public void onEffectSelected() {
        onEditConfirmed();
    }

    public boolean isEdited() {
        return edited;
    }

    /** 0 no layer edit, 1 text, 2 sticker, 3 the frames timeline. */
    public int getEditMode() {
        return editMode;
    }

    public int nextStickerId() {
        return ++stickerId;
    }

    public void setToolbarState(boolean topBar, boolean bottomBar, boolean playButton) {
        int top = topBar ? View.VISIBLE : View.INVISIBLE;
        binding.backButton.setVisibility(top);
        binding.doneButton.setVisibility(top);
        binding.bottomBarScrollView.setVisibility(bottomBar ? View.VISIBLE : View.INVISIBLE);
        binding.playButton.setVisibility(playButton ? View.VISIBLE : View.INVISIBLE);
    }

    /** Closes the tool panels before a layer (text or sticker) is edited on the preview. */
    public void hideOtherPanels() {
        filterPanel.setPanelShown(false);
        skyPanel.showPanel(false);
        waterFlowPanel.setPanelVisible(false);
        dispersionPanel.setPanelVisible(false);
    }

    public void prepareForEdit() {
        pauseVideo();
    }

    /** Stickers were added: the export button, and their bars on the timeline. */
    public void showApplyButton() {
        binding.doneButton.setVisibility(View.VISIBLE);
        showFrames(2);
    }

    /** The timeline: 1 the frames, 2 the sticker bars, 3 the text bars; 0 hides it. */
    private void showFrames(int mode) {
        editMode = mode;
        framePanel.setMode(mode);
    }

    public void hideApplyButton() {
        binding.doneButton.setVisibility(View.INVISIBLE);
    }

    public void onTextPanelClosedWithText() {
        onPanelClosed();
        onEditConfirmed();
        showFrames(3);
    }

    public void onTextPanelClosedEmpty() {
        onPanelClosed();
    }

    public void onTextPanelDone() {
        onTextPanelClosedWithText();
    }

    public void onMusicPanelShown() {
        setToolbarState(false, false, false);
    }

    public void onMusicPanelHidden() {
        onPanelClosed();
    }

    public void onMusicDone() {
        onPanelClosed();
        onEditConfirmed();
    }

    public void onMusicCanceled() {
        onPanelClosed();
    }

    public void onMusicScrollStart() {
        pauseVideo();
    }

    public void exitFrameEdit() {
        framePanel.setMode(0);
        onPanelClosed();
    }

    public void onFramesTouched() {
        pauseVideo();
    }

    public void onAddSticker() {
        editMode = 2;
        pauseVideo();
        setToolbarState(false, false, false);
        stickerPanel.showStickerPanel(true);
    }

    public void onAddText() {
        editMode = 1;
        pauseVideo();
        setToolbarState(false, false, false);
        // A text selected on the timeline is let go, so the panel adds a new text instead of retyping it.
        textPanel.hideIfNotShown();
        textPanel.openPanel();
    }

    /** A video sky restarts the picture so both run from their start. */
    public void onSkyVideoSelected() {
        seekTo(0L);
    }

    public void beforeEffectChange() {
        pauseVideo();
    }

    // endregion

    // region playback

    public void clickPlayBtn() {
        setPlaying(!playing);
    }

    public void pauseVideo() {
        setPlaying(false);
    }

    private void setPlaying(boolean play) {
        playing = play;
        binding.playButton.setSelected(play);
        // The preview engine resumes its decoder and audio, or stops them.
        if (play) {
            player.resume();
        } else {
            player.pause();
        }
    }

    public void seekTo(long timeUs) {
        seekTo(timeUs, true);
    }

    public void seekTo(long timeUs, boolean accurate) {
        currentTimeUs = timeUs;
        player.seekTo(timeUs, accurate);
    }

    /** The decoder's play time; before that, the last seek. */
    public long getCurrentTime() {
        long time = player.getCurrentTime();
        return time > 0 ? time : currentTimeUs;
    }

    // endregion

    // region export

    /** The layer of effect views drawn over the picture. */
    public FrameLayout getAscendLayout() {
        return binding.effectOverLayer;
    }

    /** The layer of stickers and texts. */
    public FrameLayout getDecayLayout() {
        return binding.overLayer;
    }

    public View getPreviewView() {
        return binding.videoSurfaceView;
    }

    public boolean hasSkyEffect() {
        return skyPanel.selectedSky != null;
    }

    public boolean hasParticleEffect() {
        return dispersionPanel.current != null;
    }

    public boolean hasComplexEffect() {
        return waterFlowPanel.selectedWaterFlow != null;
    }

    public boolean hasMotionEffect() {
        return false;
    }

    public boolean hasHeavyEffect() {
        return hasSkyEffect() && hasParticleEffect();
    }

    public boolean hasBlendEffect() {
        return skyPanel.selectedSky != null && skyPanel.selectedSky.hasBlendImages();
    }

    public boolean isSimpleEdit() {
        return getEffectCount() == (filterPanel.selectedFilter != null ? 1 : 0);
    }

    public int getEffectCount() {
        int count = filterPanel.selectedFilter != null ? 1 : 0;
        if (hasSkyEffect()) count++;
        if (hasParticleEffect()) count++;
        if (hasComplexEffect()) count++;
        return count;
    }

    public void onExportStart() {
        pauseVideo();
    }

    /** The export's frames, as (time, duration, range start, range end): the over layer follows them. */
    public void onExportProgress(long position, long now, long total, long frameRate) {
        textPanel.onPlayStarted(position, now, total, frameRate);
        stickerPanel.onPlayStarted(position, now, total, frameRate);
        effectPanel.onTimeChanged(position, now, total, frameRate);
    }

    public void onExportSize(Size size) {
    }

    /** The export is saved; it can also become the live wallpaper. */
    public void onExportSuccess(SavedMedia savedMedia) {
        edited = false;
        SaveOptionDialog dialog = new SaveOptionDialog(this);
        dialog.setOptionListener(type -> {
            if (type == 0) {
                wallpaperPath = savedMedia.hasWatermarkMedia;
                VideoLiveWallpaper.sendPathBroadcast(this, wallpaperPath);
                VideoLiveWallpaper.openWallpaperPicker(this);
            } else {
                saveToGallery(savedMedia.hasWatermarkMedia, type == 2);
            }
        });
        dialog.show();
    }

    /** Copies the export, or a GIF made from it, into the gallery in the background. */
    private void saveToGallery(String videoPath, boolean gif) {
        // Up to Android 10 the shared DCIM folder needs the storage permission, asked for here.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingSave = () -> saveToGallery(videoPath, gif);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        ProgressDialog progress = new ProgressDialog(this).setMessage(getString(R.string.export_tip));
        progress.show();
        ThreadUtil.runInBackground(() -> {
            File out = MediaFiles.createGalleryFile(gif ? ".gif" : ".mp4");
            boolean saved = gif
                    ? GifWriter.fromVideo(videoPath, out, percent -> ThreadUtil.runOnMain(() -> progress.setProgress(percent)))
                    : FileUtils.copyFile(new File(videoPath), out, false);
            if (saved) FileUtils.scanMediaFile(App.context, out.getPath());
            else out.delete();
            ThreadUtil.runOnMain(progress::dismiss);
            ToastUtil.show(getString(saved ? R.string.saved_to_gallery : R.string.save_failed));
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE || pendingSave == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) pendingSave.run();
        else ToastUtil.show(getString(R.string.save_failed));
        pendingSave = null;
    }

    public MusicPanel getMusicPanel() {
        return musicPanel;
    }

    public void onExportStopped() {
        onPanelClosed();
    }

    // endregion

    /**
     * Keeps the play time that seeks and the panels read, and hands the engine's play ticks and
     * seeks, as (time, duration, range start, range end), to the panels that follow the time.
     */
    private class PreviewListener implements PlaybackListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long ms, long duration) {
            currentTimeUs = ms;
            // Play (re)starts in the range, as (range start, play time): the music starts with it.
            if (musicPanel != null) musicPanel.seekAudio(ms, duration);
        }

        @Override
        public void onFrameDecoded(long pms, long startMs, long offset, long duration) {
            // Ticks may come before createPanels has run; effectPanel is the last it makes.
            if (effectPanel == null) return;
            textPanel.onPlaybackTick(pms, startMs, offset, duration);
            stickerPanel.onFrameTimeUpdate(pms, startMs, offset, duration);
            effectPanel.onPlayTick(pms, startMs, offset, duration);
            framePanel.onPlaybackProgress(pms, startMs, offset, duration);
        }

        /** A seek begins. */
        @Override
        public void onStop() {
            if (musicPanel != null) musicPanel.pause();
        }

        @Override
        public void onError() {
        }

        /** The decoder stopped. */
        @Override
        public void onPause() {
            if (musicPanel != null) musicPanel.pause();
        }

        @Override
        public void onFrameRendered(long pms, long startMs, long offset, long duration) {
            if (effectPanel == null) return;
            textPanel.onPlaybackSeek(pms, startMs, offset, duration);
            stickerPanel.onFrameTimeUpdate(pms, startMs, offset, duration);
            effectPanel.onSeekChanged(pms, startMs, offset, duration);
            framePanel.onPlaybackTimeChanged(pms, startMs, offset, duration);
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onResume() {
        }
    }
}

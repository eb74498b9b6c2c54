/*
 * Drives the edit screen's timeline: a horizontally scrolling strip of video or image thumbnails,
 * with vertical lists of sticker bars and text bars beneath it. The panel is inflated from a view
 * stub the first time it is needed. After that, setMode switches between the hidden, frames-only,
 * sticker and text layouts and posts each of modes 0 to 3 on the EventBus. Thumbnails are decoded
 * on a background thread and appended on the UI thread between two half-screen-wide placeholders,
 * so a scroll offset of 0 puts the clip start at the screen centre. Scroll offset and clip time
 * convert both ways through totalWidth: user scrolls seek the activity, playback callbacks scroll
 * the strip, and bar add, remove and select events arrive as main-thread subscriptions.
 */
package com.prilaren.xefx.activity.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.StickerBarAdapter;
import com.prilaren.xefx.adapter.TextBarAdapter;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.event.AddStickerBarEvent;
import com.prilaren.xefx.event.AddTextBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveStickerBarEvent;
import com.prilaren.xefx.event.RemoveTextBarEvent;
import com.prilaren.xefx.event.ScrollFramesEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.geometry.UriPathUtil;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.callback.ResultCallback;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.TimeFormatter;
import com.prilaren.xefx.view.CustomScrollView;
import com.prilaren.album.view.SmartRecyclerView;
import com.ryzenrise.xefx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FramePanel {

    /**
     * Each thumbnail slot is a tenth of the screen width, for example 108 px on a 1080 px screen;
     * together with the time step per slot, this sets the strip's scale.
     */
    private final int thumbWidth = Math.round(ScreenUtils.getScreenWidth() * 0.1f);

    private EditActivity activity;
    private int mode;                       // 0: gone, 1: show frames, 2: show sticker bars, 3: show text bars

    public VideoPreviewDrawer player;

    private MediaInfo mediaInfo;
    /**
     * Pixel width of the thumbnail strip alone, without the two placeholders. It is set on the
     * calling thread in loadThumbnails, so it holds a value as soon as initViews returns, and
     * every scroll-to-time conversion divides by it.
     */
    private int totalWidth;

    private RelativeLayout framesPanel;
    private View poleMask;
    private LinearLayout framesContainer;
    private CustomScrollView frameScroll;
    private TextView playedTimeView;
    private TextView durationView;
    private ImageView doneButton;
    private SmartRecyclerView stickerBarList;
    private SmartRecyclerView textBarList;
    private ImageView addStickerButton;
    private ImageView addTextButton;
    private ImageView deleteButton;
    private ImageView cancelButton;

    private StickerBarAdapter stickerBarAdapter;
    private TextBarAdapter textBarAdapter;

    /**
     * Flips on every onPlaybackProgress call so that only every other call does any work.
     */
    private int updateToggle = 0;

    /**
     * Notified once thumbnail loading has finished; onDone runs on the loading thread, not the UI
     * thread.
     */
    public interface Callback {
        void onDone();
    }

    private Callback callback;

    public FramePanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Views are created first, so a mode can be set before anything was shown. If the stub cannot
     * be found, the call does nothing and the mode is left unchanged. A value outside 0 to 3 is
     * stored, but it changes no view and posts no event.
     */
    public void setMode(int mode) {
        initViews();
        if (framesPanel == null) return;

        this.mode = mode;
        if (mode == 0) {
            framesPanel.setVisibility(View.GONE);
            // 这会更新下状态
            postFrameModeChanged();
        } else if (mode == 1) {
            framesPanel.setVisibility(View.VISIBLE);

            poleMask.setVisibility(View.VISIBLE);
            stickerBarList.setVisibility(View.GONE);
            textBarList.setVisibility(View.GONE);
            addTextButton.setVisibility(View.GONE);
            addStickerButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            postFrameModeChanged();
        } else if (mode == 2) {
            framesPanel.setVisibility(View.VISIBLE);

            poleMask.setVisibility(View.GONE);
            stickerBarList.setVisibility(View.VISIBLE);
            textBarList.setVisibility(View.GONE);
            addTextButton.setVisibility(View.GONE);
            addStickerButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            postFrameModeChanged();
            // The refresh is posted to the list so that it runs after this visibility change has
            // been processed, not while the list is still gone.
            stickerBarList.post(() -> refreshStickerBars());
        } else if (mode == 3) {
            framesPanel.setVisibility(View.VISIBLE);

            poleMask.setVisibility(View.GONE);
            stickerBarList.setVisibility(View.GONE);
            textBarList.setVisibility(View.VISIBLE);
            addTextButton.setVisibility(View.VISIBLE);
            addStickerButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            postFrameModeChanged();
            textBarList.post(() -> refreshTextBars());
        }
    }

    private void postFrameModeChanged() {
        EventBus.getDefault().post(new FrameModeChangedEvent(mode));
    }

    /**
     * The half-screen placeholder placed before the thumbnails lines up the clip start with the
     * screen centre when scrollX is 0. A matching placeholder is added after loading, so the clip
     * end can also reach the centre.
     */
    private void addLeadingPadding() {
        View placeholder = new View(activity);
        int width = (int) (ScreenUtils.getScreenWidth() / 2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -1);
        framesContainer.addView(placeholder, params);

        loadThumbnails(result -> addPlaceholderAndNotify(params, result));
    }

    /**
     * Clips under 30 s get one thumbnail per 0.5 s. Longer clips get a whole number of seconds per
     * slot, equal to the minutes of duration rounded down and at least 1. For example, 150 s gives
     * 2.5, which becomes 2, so a step of 2,000,000 us and 75 slots.
     */
    private int getThumbStepUs() {
        if (mediaInfo.getCutDuration() < 30000000) {
            return 500000;
        } else {
            return Math.max(1, (int) (mediaInfo.getCutDuration() / 60000000f)) * 1000000;
        }
    }

    private void setPlayedTimeText(String playedTimeText) {
        // Runs on the main thread, and is ignored once the activity is going away or before the
        // views exist.
        if (activity == null || activity.isActivityDestroyed() || activity.isFinishing()) return;
        if (playedTimeView != null) playedTimeView.setText(playedTimeText);
    }

    private void scrollAndShowTime(int scrollX, String timeText) {
        if (activity == null || activity.isActivityDestroyed() || activity.isFinishing()) return;
        if (playedTimeView == null) return;

        // Moves the strip to follow playback and updates the time label in the same main-thread
        // step.
        frameScroll.scrollTo(scrollX, 0);
        playedTimeView.setText(timeText);
    }

    public void onPlaybackTimeChanged(long startTimeUs, long endTimeUs, long currentTimeUs, long duration) {
        // The played time is the clip-relative position plus the cut start, clamped at 0. For
        // example, a start of 2,000,000 us with current 1,500,000 us shows 3500 ms.
        long time = Math.max(0, currentTimeUs + startTimeUs);
        String timeText = TimeFormatter.formatTimeWithMillis(time / 1000);
        ThreadUtil.runOnMain(() -> setPlayedTimeText(timeText));
    }

    public void onPlaybackProgress(long startTimeUs, long endTimeUs, long currentTimeUs, long duration) {
        // Increments the toggle first, so the 1st, 3rd and 5th calls proceed and every even call
        // returns at once, which halves the scroll updates.
        if ((updateToggle = ++updateToggle % 2) == 0) return;
        long time = Math.max(0, currentTimeUs + startTimeUs);
        float progress = time * 1.0f / (duration - currentTimeUs);
        String timeText = TimeFormatter.formatTimeWithMillis(time / 1000);
        // Converts the progress fraction to a pixel offset along the strip; the leading
        // placeholder needs no extra offset, because scrollX 0 already means the clip start.
        int scrollX = Math.round(progress * totalWidth);
        ThreadUtil.runOnMain(() -> scrollAndShowTime(scrollX, timeText));
    }

    private void loadThumbnails(ResultCallback<Boolean> callback) {
        final boolean isLocalUri = UriPathUtil.isLocalUri(mediaInfo.mediaPath);
        final int stepUs = getThumbStepUs();
        // The strip width is slot count times slot width. For example, a 10.2 s clip at 0.5 s
        // steps gives 20.4 slots, and with 108 px slots round(2203.2) gives 2203 px.
        totalWidth = Math.round(mediaInfo.getCutDuration() * 1.0f / stepUs * thumbWidth);

        ThreadUtil.runInBackground(() -> {
            if (mediaInfo == null || mediaInfo.getCutDuration() <= 0) {
                // An empty clip adds no thumbnails, but the callback still fires, so the trailing
                // placeholder is still added.
                callback.onCallback(false);
                return;
            }

            try {
                MediaMetadataRetriever retriever = null;
                try {
                    if (mediaInfo.mediaType == MediaType.VIDEO) {
                        retriever = new MediaMetadataRetriever();
                        if (isLocalUri) {
                            // Local URIs are opened through the content resolver of the
                            // application context; other paths are passed straight to the
                            // retriever as a string.
                            retriever.setDataSource(activity.getApplicationContext(), Uri.parse(mediaInfo.mediaPath));
                        } else {
                            retriever.setDataSource(mediaInfo.mediaPath);
                        }
                    }

                    int leftWidth = totalWidth;
                    int thumbWidth = this.thumbWidth;
                    int thumbHeight = ScreenUtils.dpToPx(30);
                    int index = 0;
                    // Fills the strip one slot at a time until its width is used up. Only the last
                    // slot can be narrower. In the 2203 px example, 20 slots of 108 px are
                    // followed by one of 43 px.
                    while (leftWidth > 0) {
                        // Stops decoding as soon as the activity is destroyed, so the loop does
                        // not keep working for a screen that is gone.
                        if (activity == null || activity.isActivityDestroyed()) break;
                        int w = Math.min(thumbWidth, leftWidth);
                        leftWidth -= thumbWidth;

                        Bitmap source = null;
                        if (mediaInfo.mediaType == MediaType.VIDEO) {
                            // Each video slot shows the sync frame at or before index times the
                            // step, so consecutive slots are one step apart in time.
                            source = retriever.getFrameAtTime((long) index++ * stepUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        } else if (mediaInfo.mediaType == MediaType.IMAGE_VIDEO) {
                            // An image-based clip shows the same image in every slot, decoded at
                            // the slot's size.
                            source = isLocalUri ? BitmapUtils.loadBitmap(activity.getApplicationContext(), Uri.parse(mediaInfo.mediaPath), w, thumbHeight) : BitmapUtils.decodeFileScaled(mediaInfo.mediaPath, w, thumbHeight);
                        } else {
                            // Any other media type leaves the strip without thumbnails, but the
                            // trailing placeholder is still added afterwards.
                            break;
                        }

                        final Bitmap b;
                        if (mediaInfo.mediaType == MediaType.VIDEO) {
                            // A frame that fails to decode is replaced by a blank bitmap of the
                            // slot's size, so the strip keeps its full width and times stay
                            // aligned with pixels.
                            b = source == null ? Bitmap.createBitmap(w, thumbHeight, Bitmap.Config.RGB_565) : BitmapUtils.fitBitmap(source, w, thumbHeight);
                        } else {
                            b = source;
                        }

                        // Each slot is posted to the UI thread in decode order. The placeholder
                        // added after the callback is posted later still, so it lands at the end
                        // of the strip.
                        activity.runOnUiThread(() -> queueThumbnail(b, w, thumbHeight));
                    }
                    if (retriever != null) retriever.release();

                } catch (Exception e) {
                    // A decoding failure is logged, and the slots added so far stay. Loading still
                    // reports true below, so the strip is closed off with its placeholder.
                    e.printStackTrace();
                    if (retriever != null) retriever.release();
                }

                callback.onCallback(true);
            } catch (Throwable t) {
                // Anything thrown here, including from the callback, escapes unchanged on the
                // background thread.
                throw rethrow(t);
            }
        });
    }

    private void initViews() {
        // Returns at once when the panel already exists, so every caller can invoke this freely
        // and setup runs once.
        if (framesPanel != null) return;

        ViewStub framesPanelStub = activity.findViewById(R.id.stub_frames_panel);
        // A missing stub leaves framesPanel null, and the callers then return without doing
        // anything.
        if (framesPanelStub == null) return;

        // init views
        framesPanelStub.inflate();
        frameScroll = activity.findViewById(R.id.scv_frames);
        framesContainer = activity.findViewById(R.id.ll_frames);
        playedTimeView = activity.findViewById(R.id.tv_played_time);
        durationView = activity.findViewById(R.id.tv_video_duration);
        framesPanel = activity.findViewById(R.id.rl_frames_panel);
        // Hidden until setMode shows it (a template's sticker bar makes the panel earlier).
        framesPanel.setVisibility(View.GONE);
        poleMask = activity.findViewById(R.id.view_pole_mask);
        doneButton = activity.findViewById(R.id.iv_frame_done);
        stickerBarList = activity.findViewById(R.id.rv_sticker_bars);
        textBarList = activity.findViewById(R.id.rv_text_bars);
        addStickerButton = activity.findViewById(R.id.iv_add_sticker);
        addTextButton = activity.findViewById(R.id.iv_add_text);
        deleteButton = activity.findViewById(R.id.iv_delete);
        cancelButton = activity.findViewById(R.id.iv_frame_cancel);

        durationView.setText(TimeFormatter.formatTimeWithMillis(mediaInfo.getCutDuration() / 1000));

        frameScroll.setSpeed(0.2f);
        stickerBarList.setSpeed(0.5f);
        textBarList.setSpeed(0.5f);

        // Stays disabled until a selection event enables it.
        deleteButton.setEnabled(false);

        // Must run before any bar is added, because it sets totalWidth, which the bar adapters
        // take as their width.
        addLeadingPadding();
        setupBarLists();
        setupScrollListener();
        setupTouchListener();
        bindClickListeners();
        setupStickerSelection();
        setupTextSelection();
        setupListeners();
    }

    private void setupBarLists() {
        stickerBarAdapter = new StickerBarAdapter();
        stickerBarList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        stickerBarList.setHasFixedSize(true);
        stickerBarList.setAdapter(stickerBarAdapter);
        ((DefaultItemAnimator) stickerBarList.getItemAnimator()).setSupportsChangeAnimations(false);

        textBarAdapter = new TextBarAdapter();
        textBarList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        textBarList.setHasFixedSize(true);
        textBarList.setAdapter(textBarAdapter);
        ((DefaultItemAnimator) textBarList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setupListeners() {
        // Each bar list intercepts touches only while its adapter is not dragging a bar.
        stickerBarList.setInterceptListener(this::isStickerBarsIdle);
        textBarList.setInterceptListener(this::isTextBarsIdle);
        frameScroll.setInterceptListener(new CustomScrollView.InterceptListener() {
            private float downX, downY;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getX();
                    downY = ev.getY();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    boolean horizontalSlide = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
                    boolean dragging = (stickerBarAdapter != null && stickerBarAdapter.isDragging()) || (textBarAdapter != null && textBarAdapter.isDragging());
                    // The strip takes over a gesture only when it moves more horizontally than
                    // vertically and no bar is being dragged, so vertical list scrolls and bar
                    // drags keep their touches.
                    return !dragging && horizontalSlide;
                }
                return false;
            }
        });
    }

    private void bindClickListeners() {
        doneButton.setOnClickListener(this::onDoneClick);
        addStickerButton.setOnClickListener(this::onAddStickerClick);
        addTextButton.setOnClickListener(this::onAddTextClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void setupStickerSelection() {
        stickerBarAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<StickerBar>() {
            @Override
            public void onItemSelected(int pos, StickerBar item, boolean isCurrentNoClick) {
                EventBus.getDefault().post(new SelectBarEvent(item));
            }
        });
    }

    private void setupTextSelection() {
        textBarAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<TextBar>() {
            @Override
            public void onItemSelected(int pos, TextBar item, boolean isCurrentNoClick) {
                EventBus.getDefault().post(new SelectBarEvent(item));
            }
        });
    }

    private void setupScrollListener() {
        frameScroll.setScrollChangedListener(new CustomScrollView.ScrollChangedListener() {
            private int frameCount = 0;

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollStop(int scrollX, int scrollY) {
                // On the final scroll position, converts pixels to clip time and seeks with the
                // second argument true.
                float progress = scrollX * 1.0f / totalWidth;
                // Maps the offset linearly onto the cut. For example, scrollX 1080 on a 2160 px
                // strip is 0.5, so a cut of 10 s starting at 2 s gives 7,000,000 us.
                final long currentTimeUs = (long) (mediaInfo.startTimeUs + mediaInfo.getCutDuration() * progress);
                activity.seekTo(currentTimeUs, true);
            }

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float progress = scrollX * 1.0f / totalWidth;
                final long currentTimeUs = (long) (mediaInfo.startTimeUs + mediaInfo.getCutDuration() * progress);
                // 当前的播放时间
                if ((frameCount = (++frameCount) % 2) == 0) {
                    activity.seekTo(currentTimeUs, false);
                }
                // Posts every change. The flag is true when the offset went down, that is, toward
                // the clip start.
                EventBus.getDefault().post(new ScrollFramesEvent(oldScrollX > scrollX, currentTimeUs));
            }
        });
    }

    private void setupTouchListener() {
        frameScroll.setOnTouchListener(this::onScrollTouch);
    }

    private boolean onScrollTouch(View view, MotionEvent event) {
        // Any touch on the strip is reported to the activity. Returning false lets the scroll view
        // handle the touch itself.
        if (activity != null) activity.onFramesTouched();
        return false;
    }

    private void onDoneClick(View view) {
        // The current mode goes with the event, so subscribers know whether sticker or text
        // editing was confirmed.
        EventBus.getDefault().post(new FrameDoneEvent(mode));
        activity.exitFrameEdit();
    }

    private void onAddStickerClick(View view) {
        activity.onAddSticker();
        EventTracker.sendEvent("Effect", "Effect_add");
    }

    private void onAddTextClick(View view) {
        activity.onAddText();
    }

    private void onDeleteClick(View view) {
        // The press is ignored whenever the done button is disabled.
        if (!doneButton.isEnabled()) return;

        EventBus.getDefault().post(new FrameDeleteEvent(mode));
    }

    private void onCancelClick(View view) {
        // Like done, this posts the mode and leaves frame editing, but it posts a cancel event
        // instead.
        EventBus.getDefault().post(new FrameCancelEvent(mode));
        activity.exitFrameEdit();
    }

    private void addPlaceholder(LinearLayout.LayoutParams params) {
        View v = new View(activity);
        framesContainer.addView(v, params);
    }

    /**
     * Called on the loading thread. The trailing placeholder is posted to the UI thread, while the
     * Callback runs right here and can run before the placeholder is laid out.
     */
    private void addPlaceholderAndNotify(LinearLayout.LayoutParams params, Boolean result) {
        if (activity == null || activity.isActivityDestroyed()) return;
        activity.runOnUiThread(() -> addPlaceholder(params));
        if (callback != null) callback.onDone();
    }

    private void queueThumbnail(Bitmap bitmap, int width, int height) {
        addThumbnail(bitmap, width, height);
    }

    private void addThumbnail(Bitmap bitmap, int width, int height) {
        // Thumbnails that arrive after the activity has been destroyed or is finishing are
        // dropped.
        if (activity.isDestroyed() || activity.isFinishing() || framesContainer == null) return;

        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        framesContainer.addView(iv, params);

        // A null or recycled bitmap still leaves an empty slot of the right width, so the
        // pixel-to-time mapping holds.
        if (bitmap != null && !bitmap.isRecycled()) iv.setImageBitmap(bitmap);
    }

    public long getCurrentPosition() {
        // Returns 0 before the panel exists or before a width was computed, so no division by zero
        // happens here.
        if (frameScroll == null || totalWidth == 0) return 0;
        // Uses the scroll view's last recorded offset and the same linear mapping as the scroll
        // listener.
        float progress = frameScroll.getLastScrollX() * 1.0f / totalWidth;
        return (long) (mediaInfo.startTimeUs + mediaInfo.getCutDuration() * progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addStickerBar(AddStickerBarEvent event) {
        // A template's sticker comes before the timeline was first shown: its list is made here.
        if (event.stickerBar != null) initViews();
        if (event.stickerBar == null || stickerBarAdapter == null) return;
        // A bar that is already in the list is ignored, so a repeated event adds no second row.
        if (stickerBarAdapter.containsBar(event.stickerBar)) return;

        // The left offset is half the screen, which matches the leading placeholder, and the bar
        // width matches the strip, so bar pixels line up with thumbnail pixels.
        stickerBarAdapter.setLeftOffset((int) (ScreenUtils.getScreenWidth() / 2f));
        stickerBarAdapter.setBarWidth(totalWidth);
        stickerBarAdapter.addBar(event.stickerBar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeStickerBar(RemoveStickerBarEvent event) {
        if (stickerBarAdapter == null || event.stickerBar == null) return;

        stickerBarAdapter.removeBar(event.stickerBar.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addTextBar(AddTextBarEvent event) {
        // Unlike sticker bars, this does not create the views, so a text bar that arrives before
        // the panel exists is dropped.
        if (event.textBar == null || textBarAdapter == null) return;
        if (textBarAdapter.containsBar(event.textBar)) return;

        // The padding and timeline width match the strip, as they do for sticker bars.
        textBarAdapter.setPaddingStart((int) (ScreenUtils.getScreenWidth() / 2f));
        textBarAdapter.setTimelineWidth(totalWidth);
        textBarAdapter.addBar(event.textBar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeTextBar(RemoveTextBarEvent event) {
        if (textBarAdapter == null || event.textBar == null) return;

        textBarAdapter.removeById(event.textBar.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectSticker(SelectStickerEvent event) {
        if (deleteButton == null) return;

        // The delete button follows the selection flag in every mode, even when neither list is
        // shown.
        deleteButton.setEnabled(event.selected);

        if (mode == 2) {
            if (stickerBarAdapter == null) return;

            // A null bar clears the selection with id -1 and does not scroll; otherwise the list
            // scrolls to the selected row.
            stickerBarAdapter.setSelectedId(event.stickerBar != null ? event.stickerBar.id : -1);

            if (event.stickerBar == null) return;

            final int index = stickerBarAdapter.indexOfId(event.stickerBar.id);
            stickerBarList.scrollToItem(index);
        } else if (mode == 3) {
            if (textBarAdapter == null) return;

            // In text mode, the text bar in the event is used instead and handled the same way.
            textBarAdapter.setSelectedId(event.textBar != null ? event.textBar.id : -1);

            if (event.textBar == null) return;

            final int index = textBarAdapter.indexOfId(event.textBar.id);
            textBarList.scrollToItem(index);
        }
    }

    private void refreshStickerBars() {
        if (stickerBarAdapter == null) return;

        stickerBarAdapter.notifyDataSetChanged();
    }

    private void refreshTextBars() {
        if (textBarAdapter == null) return;

        textBarAdapter.notifyDataSetChanged();
    }

    private boolean isStickerBarsIdle() {
        // A list that has no adapter counts as idle, so it never blocks interception.
        return stickerBarAdapter == null || !stickerBarAdapter.isDragging();
    }

    private boolean isTextBarsIdle() {
        return textBarAdapter == null || !textBarAdapter.isDragging();
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns this cast into a no-op, so the original throwable is thrown as it is. The
        // return type lets call sites write throw rethrow(t), which satisfies the compiler's flow
        // checks.
        throw (T) thrown;
    }
}

/*
 * Builds a vertical list of tool cards in the activity's scroll view and opens the chosen tool in
 * the activity when a card is tapped. Each card has an icon, a name, an optional new tag and a
 * muted looping preview video. The first setPanelVisible call creates the views; pauseAll,
 * releaseAll and startAll do nothing before that. A scroll listener records the vertical offset
 * and, when scrolling ends, asks every card holder whether it is one of the two cards in view, so
 * it can play or pause its video. A placeholder image covers each video while it is paused or not
 * yet shown: a frame from the local video file, or a default image when no file is stored.
 */
package com.prilaren.xefx.activity.edit;

import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.core.DeviceLevel;
import com.prilaren.xefx.util.AppPreferences;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.ToolboxManager;
import com.prilaren.xefx.view.MutedVideoView;
import com.prilaren.xefx.view.VScrollView;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolboxPanel {


    private OnToolSelectListener selectListener;

    private MainActivity activity;
    private VScrollView scrollView;
    private LinearLayout itemContainer;
    /**
     * Created by the first addItem call, so it stays null until a tool is added, and every loop
     * over it checks for null first. Its order matches each card's position.
     */
    private List<ToolboxItemHolder> itemHolders;
    /**
     * The number of cards left after filtering. updatePlayback multiplies it by itemHeight to get
     * the total content height.
     */
    private int itemCount = 0;
    /**
     * Filled once with the scroll view's bounds in initViews.
     */
    private Rect hitRect = new Rect();
    /**
     * The latest vertical scroll position in pixels, written by onScrollChanged and read by every
     * holder in updatePlayback.
     */
    private int scrollOffset = 0;

    public ToolboxBean selectedTool; // 当前选择的工具

    public ToolboxPanel(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Sizes and binds the card before keeping its holder, so the holder's itemHeight and position
     * are set before any scroll event can reach it.
     */
    private void addItem(int pos, ToolboxBean tool) {
        View root = LayoutInflater.from(activity)
                .inflate(R.layout.item_toolbox, itemContainer, false);
        itemContainer.addView(root);
        ToolboxItemHolder holder = new ToolboxItemHolder(root);
        holder.layoutItem();
        holder.bind(pos, tool);
        if (itemHolders == null) {
            itemHolders = new ArrayList<>(6);
        }
        itemHolders.add(holder);
    }

    /**
     * Records the tool as selectedTool, opens it in the activity with a null first argument, and
     * then logs an event named after the tool type.
     */
    private void onToolSelected(ToolboxBean tool) {
        selectedTool = tool;
        activity.openTool(null, tool);
        EventTracker.logEvent("tool_" + tool.type.name, "1.7.0");
    }

    private void initViews() {
        // The scroll view doubles as an "already built" flag, so repeated setPanelVisible calls
        // build the cards only once.
        if (scrollView != null) {
            return;
        }

        scrollView = activity.findViewById(R.id.sv_toolbox);
        itemContainer = activity.findViewById(R.id.ll_toolbox);
        scrollView.setSpeed(0.4f);
        scrollView.getHitRect(hitRect);

        List<ToolboxBean> beans = ToolboxManager.getToolboxBeans();
        // 移除天空特效
        Iterator<ToolboxBean> iter = beans.iterator();
        while (iter.hasNext()) {
            ToolboxBean tool = iter.next();
            // Null entries are dropped as well, so addItem and bind never see a null tool.
            if (tool == null) {
                iter.remove();
                continue;
            }
            if (tool.type.name.equals(ToolType.SKY.name)
                    && !DeviceLevel.isSupported()) {
                iter.remove();
            }
        }

        // pos counts only the kept tools, so positions run from 0 to itemCount - 1 with no gaps,
        // which updatePlayback relies on.
        int pos = 0;
        for (ToolboxBean tool : beans) {
            addItem(pos, tool);
            pos++;
        }
        itemCount = beans.size();
        // Posted to the view's message queue, so the scroll reset runs after this method returns
        // and the cards have been added.
        scrollView.post(this::resetScroll);

        createSelectListener();
        setupScrollListener();
    }

    private void setupScrollListener() {
        VScrollView.ScrollListener scrollListener = new VScrollView.ScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                scrollOffset = y;
            }

            @Override
            public void onScrollEnd(int oldX, int oldY, boolean doPageIndex) {
                if (itemHolders != null) {
                    for (ToolboxItemHolder toolboxItemHolder : itemHolders) {
                        toolboxItemHolder.updatePlayback();
                    }
                }
            }
        };
        scrollView.setScrollListener(scrollListener);
    }

    private void createSelectListener() {
        // Holders read this field at tap time, so it only has to be set before the first tap.
        selectListener = this::onToolSelected;
    }

    private void resetScroll() {
        scrollView.scrollTo(0, 0);
    }

    class ToolboxItemHolder {
        /**
         * Pixel sizes worked out per holder. layoutItem uses the side margin for card width and
         * the spacing as each card's bottom margin.
         */
        private final int sideMargin = ScreenUtils.dpToPx(30);
        private final int verticalSpacing = ScreenUtils.dpToPx(10);

        private View itemRoot;
        private View newTagView;
        private MutedVideoView videoView;
        private ImageView iconView;
        private TextView nameView;
        private ImageView placeholderView;

        private ToolboxBean tool;  // tool data
        private int position;      // pos in list
        /**
         * Set only by onVideoPrepared. play does nothing until it is true.
         */
        private boolean videoReady;// video player is ready
        /**
         * Picks the longer delay before the placeholder is hidden on the first play.
         */
        private boolean firstPlay; // first play video tag
        private boolean playing;   // playback status
        private int itemHeight;
        private boolean hasLocalVideo = false;  // local video file exists
        /**
         * Once the preference read turns this false, bind no longer reads the preference for this
         * holder.
         */
        private boolean newTagPending = true;

        public ToolboxItemHolder(View root) {
            position = -1;
            videoReady = false;
            playing = false;
            firstPlay = true;
            itemRoot = root;
            newTagView = root.findViewById(R.id.tag_new);
            videoView = root.findViewById(R.id.view_video);
            iconView = root.findViewById(R.id.iv_icon);
            nameView = root.findViewById(R.id.tv_name);
            placeholderView = root.findViewById(R.id.iv_placeholder);
        }

        /**
         * Playback is decided straight after preparing, because preparing can finish after the
         * last scroll event has already passed.
         */
        private void onVideoPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            videoReady = true;
            this.updatePlayback();
        }

        private void onItemClick(ToolboxBean tool, View item) {
            if (selectListener != null) {
                selectListener.onSelect(tool);
            }
        }

        /**
         * Returning true marks the error as handled, so VideoView does not go on to its default
         * error handling.
         */
        private boolean onVideoError(MediaPlayer mp, int what, int extra) {
            return true;
        }

        /**
         * Glide decodes the frame closest to tool.getFrameTime() into the placeholder. A missing
         * file leaves the current image untouched.
         */
        private void loadFrameImage(File videoFile) {
            if (!videoFile.exists()) return;

            RequestOptions options = RequestOptions.frameOf(tool.getFrameTime())
                    .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
            ImageLoader.load(videoFile.getPath())
                    .apply(options)
                    .into(placeholderView);
        }

        /**
         * Runs after the delay set in play. If pause ran in between, playing is false and the
         * placeholder stays shown.
         */
        private void loopPlay() {
            if (playing) {
                setPlaceholderVisible(false);
            }
        }

        /**
         * Example: with a screen 1080 px wide and a sideMargin of 90 px, the width is 990 and the
         * height is (int)(990 / 2.4642856) = 401. The left margin is (1080 - 990) / 2 = 45, so the
         * card is centred.
         */
        public void layoutItem() {
            int contentWidth = ScreenUtils.getScreenWidth() - sideMargin;
            int contentHeight = (int) (contentWidth / 2.4642856f);  // fixed aspect ratio
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
            int leftMargin = (int) ((ScreenUtils.getScreenWidth() - contentWidth) / 2.f);
            layoutParams.leftMargin = leftMargin;
            layoutParams.bottomMargin = verticalSpacing;
            itemRoot.setLayoutParams(layoutParams);
            // The card height plus its bottom margin, which is the distance from one row to the
            // next that updatePlayback divides by. Zero means the card is not laid out yet.
            itemHeight = verticalSpacing + contentHeight;
        }

        public void bind(int position, ToolboxBean tool) {
            this.position = position;
            this.tool = tool;

            // load icon
            ApplicationInfo info = itemRoot.getContext().getApplicationInfo();
            // Looks up the drawable by the name in tool.icon within the app's own package.
            int resId = itemRoot.getContext().getResources().getIdentifier(tool.icon, "drawable", info.packageName);
            iconView.setImageResource(resId);

            // set name
            nameView.setText(tool.getNameByLanguage());

            // show new tag
            if (tool.type == ToolType.DISPERSION) {
                // The preference is read only while the tag is still pending.
                if (newTagPending) {
                    newTagPending = AppPreferences.prefs.getBoolean("key_dispersion_tag_new", true);
                }
                newTagView.setVisibility(newTagPending ? View.VISIBLE : View.GONE);
            } else {
                newTagView.setVisibility(View.GONE);
            }

            // video file
            File videoFile = ToolboxManager.getVideoFile(tool.video);
            // Recorded at bind time. setPlaceholderVisible later uses it to try loading a frame
            // again.
            hasLocalVideo = videoFile.exists();
            if (videoFile.exists()) {
                loadFrameImage(videoFile);
            } else {
                placeholderView.setImageResource(R.drawable.home_video_default_image);
            }
            placeholderView.setVisibility(View.VISIBLE);
            // Plays the local file when it exists; otherwise it uses the remote URL from
            // ToolboxManager.
            videoView.setVideoPath(videoFile.exists() ? videoFile.getPath() :
                    ToolboxManager.getVideoUrl(tool.video));
            videoView.setOnErrorListener(this::onVideoError);
            videoView.setOnPreparedListener(this::onVideoPrepared);
            // The lambda captures this bind's tool, so a tap reports the tool shown at that
            // moment.
            itemRoot.setOnClickListener(v -> this.onItemClick(tool, v));
        }

        public void setPlaceholderVisible(boolean visible) {
            if (placeholderView == null) return;

            // With no local file at bind time, loading the frame is tried again. If the file is
            // still missing, loadFrameImage returns and the current image stays.
            if (visible && !hasLocalVideo) {
                if (tool != null) {
                    File sourceFile = ToolboxManager.getVideoFile(tool.video);
                    loadFrameImage(sourceFile);
                }
            }
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            placeholderView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Example: itemHeight 160, itemCount 6 and a view 500 px tall give a content height of
         * 960. At offset 460, bottomY is 960, within 16 of the end, so positions 4 and 5 play. At
         * offset 200, currentPos is (200 + 159) / 160 = 2, so positions 2 and 3 play and the rest
         * pause.
         */
        public void updatePlayback() {
            if (position < 0 || itemHeight == 0) {
                return;
            }
            float bottomY = scrollView.getHeight() + scrollOffset;
            float height = itemHeight * itemCount;
            // Near the bottom, the last two cards play even when the offset is not a multiple of
            // the row height.
            if (Math.abs(bottomY - height) < itemHeight * 0.1f) {
                if (position >= itemCount - 2) {
                    play();
                } else {
                    pause();
                }
            } else {
                // Integer division rounds scrollOffset / itemHeight up, so a row that is partly
                // scrolled off no longer counts.
                int currentPos = (scrollOffset + itemHeight - 1) / itemHeight;
                if (position >= currentPos && position < currentPos + 2) {
                    play();
                } else {
                    pause();
                }
            }
        }

        public void play() {
            if (videoReady && videoView != null && !videoView.isPlaying()) {
                try {
                    videoView.seekTo(0);
                    videoView.start();
                    playing = true;
                    // After starting, the placeholder stays on for 300 ms on the first play and
                    // 100 ms after that, before loopPlay hides it.
                    int delay = firstPlay ? 300 : 100;
                    ThreadUtil.runOnMainDelayed(this::loopPlay, delay);
                    firstPlay = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The placeholder is shown before the player pauses, so the video surface is covered when
         * it stops.
         */
        public void pause() {
            if (videoView != null && videoView.isPlaying()) {
                try {
                    playing = false;
                    setPlaceholderVisible(true);
                    videoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only players that finished preparing are released. videoReady is left as it is.
         */
        public void stop() {
            if (videoView != null && videoReady) {
                try {
                    playing = false;
                    videoView.releasePlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public void pauseAll() {
        if (scrollView == null) return;
        if (itemHolders != null) {
            for (ToolboxItemHolder itemHolder : itemHolders) {
                itemHolder.pause();
            }
        }
    }

    public void releaseAll() {
        if (scrollView == null) return;
        if (itemHolders != null) {
            for (ToolboxItemHolder itemHolder : itemHolders) {
                itemHolder.stop();
            }
        }
    }

    /**
     * Shows every placeholder first, then lets each holder decide from the current offset whether
     * to play again.
     */
    public void startAll() {
        if (scrollView == null) return;
        if (itemHolders != null) {
            for (int i = 0; i < itemHolders.size(); i++) {
                ToolboxItemHolder holder = itemHolders.get(i);
                holder.setPlaceholderVisible(true);
                holder.updatePlayback();
            }
        }
    }

    /**
     * The first call builds the cards, so this must run before pauseAll, releaseAll or startAll
     * can have any effect.
     */
    public void setPanelVisible(boolean visible) {
        initViews();
        scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public interface OnToolSelectListener {
        void onSelect(ToolboxBean tool);
    }
}

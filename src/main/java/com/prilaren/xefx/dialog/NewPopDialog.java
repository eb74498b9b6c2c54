/*
 * Shows a paged pop-up for a list of new resources. Each page has a title, an optional tip line, a
 * page dot and an image or muted video. The caller sets the list and listener before showing.
 * onCreate binds the views, and each onStart rebuilds the dots, resets the viewed flags and builds
 * a new adapter whose page items create every media view up front. Page changes, video completion
 * and the two buttons all read the pager's current item to choose which resource to update, play,
 * pass to the listener or log as an analytics event keyed by resource type and name.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.view.MutedVideoView;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewPopDialog extends SafeDialog {

    private TextView titleView;
    private TextView tipView;
    private LinearLayout pointerLayout;
    private ViewPager viewPager;
    /**
     * Media box maximum in pixels. fillData sets it before setupPager builds the adapter, and
     * PopPageItem constructors read both values, so building the adapter first would size every
     * media frame from zero.
     */
    private int mediaMaxWidth;
    private int mediaMaxHeight;
    /**
     * Optional; when null, button taps only dismiss the dialog and log.
     */
    private NewPopListener listener;
    /**
     * Must be set through setResList before the dialog starts; fillData returns early on a null or
     * empty list, which leaves the pager with no adapter.
     */
    private List<NewResConfig.NewPopRes> resList;
    /***
     * 手指是否还按着屏幕
     */
    private boolean touchDown;

    /**
     * Sized to the list in fillData and null until then, which isAllViewed treats as all viewed.
     */
    private boolean[] pageViewed;   // 记录每一页是否已看过

    public interface NewPopListener {
        void onTry(NewResConfig.NewPopRes newPopRes);

        void onClose(NewResConfig.NewPopRes newPopRes);
    }

    public NewPopDialog(@NonNull Context context) {
        this(context, 0);
    }

    public NewPopDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    /**
     * Dismisses first, then passes the resource on the current page to onTry and logs new_<type
     * name>_<resource name>_try. STICKER and SKY are logged under their own titled category; other
     * types use the untitled call. A null or empty list reports nothing.
     */
    private void onDoneClick(View view) {
        dismiss();
        if (resList != null && resList.size() != 0) {
            NewResConfig.NewPopRes newRes = resList.get(viewPager.getCurrentItem());
            if (listener != null) {
                listener.onTry(newRes);
            }
            if (newRes.resType != null) {
                switch (newRes.resType) {
                    case STICKER:
                        EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + newRes.resType.name + "_" + newRes.resName + "_try", "1.9.0");
                        break;
                    case SKY:
                        EventTracker.trackEvent("天空上新弹窗的统计", "new_" + newRes.resType.name + "_" + newRes.resName + "_try", "1.9.0");
                        break;
                    default:
                        EventTracker.trackEventNoTitle(String.format("new_%s_%s_try", newRes.resType.name, newRes.resName), "1.9.0");
                        break;
                }
            }
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);
        pointerLayout = findViewById(R.id.ll_pointer);
        viewPager = findViewById(R.id.vp_show);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_done).setOnClickListener(this::onDoneClick);
    }

    /**
     * Same flow as onDoneClick, but calls onClose and logs the _close suffix.
     */
    private void onCloseClick(View view) {
        dismiss();
        if (resList != null && resList.size() != 0) {
            NewResConfig.NewPopRes newRes = resList.get(viewPager.getCurrentItem());
            if (listener != null) {
                listener.onClose(newRes);
            }
            if (newRes.resType != null) {
                switch (newRes.resType) {
                    case STICKER:
                        EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + newRes.resType.name + "_" + newRes.resName + "_close", "1.9.0");
                        break;
                    case SKY:
                        EventTracker.trackEvent("天空上新弹窗的统计", "new_" + newRes.resType.name + "_" + newRes.resName + "_close", "1.9.0");
                        break;
                    default:
                        EventTracker.trackEventNoTitle(String.format("new_%s_%s_close", newRes.resType.name, newRes.resName), "1.9.0");
                        break;
                }
            }
        }
    }

    /**
     * Runs on every onStart, so it empties the dot row before adding one 6dp dot with 8dp side
     * margins per resource, selecting only the first. The first resource fills the title, and the
     * tip is hidden when that resource's display name is empty.
     */
    private void fillData() {
        if (resList == null || resList.size() == 0) {
            return;
        }
        titleView.setText(resList.get(0).getPopTitleByLanguage());
        if(!TextUtils.isEmpty(resList.get(0).getDisplayResNameByLanguage())){
            tipView.setText(resList.get(0).getDisplayResNameByLanguage());
        }else {
            tipView.setVisibility(View.GONE);
        }
        pointerLayout.removeAllViews();
        for (int i = 0; i < resList.size(); i++) {
            ImageView pointer = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(6));
            params.leftMargin = ScreenUtils.dpToPx(8);
            params.rightMargin = ScreenUtils.dpToPx(8);
            pointer.setLayoutParams(params);
            pointer.setBackgroundResource(R.drawable.selector_new_pointer);
            pointerLayout.addView(pointer);
            if (i == 0) {
                pointer.setSelected(true);
            }
        }

        mediaMaxWidth = ScreenUtils.dpToPx(250);
        mediaMaxHeight = ScreenUtils.dpToPx(320);
        // Every page starts unviewed. Page 0 is not marked here; it is marked only when
        // onPageSelected later selects it.
        pageViewed = new boolean[resList.size()];   // 默认false

        setupPager();
    }

    /**
     * The first resource's _pop event is logged here because the page change listener is added
     * after the adapter and only reports later selections.
     */
    private void setupPager() {
        if (resList != null && !resList.isEmpty() && resList.get(0).resType != null) {
            switch (resList.get(0).resType) {
                case STICKER:
                    EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + resList.get(0).resType.name + "_" + resList.get(0).resName + "_pop", "1.9.0");
                    break;
                case SKY:
                    EventTracker.trackEvent("天空上新弹窗的统计", "new_" + resList.get(0).resType.name + "_" + resList.get(0).resName + "_pop", "1.9.0");
                    break;
                default:
                    EventTracker.trackEventNoTitle(String.format("new_%s_%s_pop", resList.get(0).resType.name, resList.get(0).resName), "1.9.0");
                    break;
            }
        }


        // The adapter constructor creates a page item, with its media view and video path, for
        // every resource at once, not lazily in instantiateItem.
        PopPagerAdapter adapter = new PopPagerAdapter(getContext(), resList);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointerLayout.getChildCount(); i++) {
                    View pointer = pointerLayout.getChildAt(i);
                    if (pointer != null) {
                        pointer.setSelected(position == i);
                    }
                }

                // Once every page is viewed, marking stops, and isAllViewed stays true from then
                // on, which also ends auto-advance in onPlaybackComplete.
                if (!isAllViewed() && adapter.items != null) {
                    markPageViewed(position);
                }
                // For image pages videoView is null, so restartVideo does nothing.
                adapter.items.get(position).restartVideo();
                NewResConfig.NewPopRes newPopRes = resList.get(position);
                titleView.setText(newPopRes.getPopTitleByLanguage());
                if(!TextUtils.isEmpty(newPopRes.getDisplayResNameByLanguage())){
                    tipView.setText(newPopRes.getDisplayResNameByLanguage());
                    // Visibility is set back explicitly because fillData or an earlier page may
                    // have hidden the tip.
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }
                if (newPopRes.resType != null) {
                    switch (newPopRes.resType) {
                        case STICKER:
                            EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_pop", "1.9.0");
                            EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_play", "1.9.0");
                            break;
                        case SKY:
                            EventTracker.trackEvent("天空上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_pop", "1.9.0");
                            EventTracker.trackEvent("天空上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_play", "1.9.0");
                            break;
                        default:
                            EventTracker.trackEventNoTitle(String.format("new_%s_%s_pop", newPopRes.resType, newPopRes.resName), "1.9.0");
                            EventTracker.trackEventNoTitle(String.format("new_%s_%s_play", newPopRes.resType, newPopRes.resName), "1.9.0");
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fillData();
    }

    public NewPopDialog setListener(NewPopListener listener) {
        this.listener = listener;
        return this;
    }

    public NewPopDialog setResList(List<NewResConfig.NewPopRes> pops) {
        this.resList = pops;
        return this;
    }

    /**
     * A null array or an out-of-range index is ignored.
     */
    public void markPageViewed(int pageIdx) {
        if (pageViewed == null) {
            return;
        }
        if (pageIdx >= 0 && pageIdx < pageViewed.length) {
            pageViewed[pageIdx] = true;
        }
    }

    /**
     * Returns true before fillData has run, while pageViewed is null, and also for an empty array.
     */
    public boolean isAllViewed() {
        if (pageViewed == null) {
            return true;
        }
        for (boolean b : pageViewed) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is updated before the event is passed on, and dispatch itself is unchanged.
        touchDown = !(ev.getAction() == MotionEvent.ACTION_UP);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds one PopPageItem per resource for the adapter's lifetime. The object handed to
     * ViewPager for a page is that item's container view, which is why isViewFromObject compares
     * by identity.
     */
    private class PopPagerAdapter extends PagerAdapter {
        public List<PopPageItem> items;

        public PopPagerAdapter(Context context, List<NewResConfig.NewPopRes> pops) {
            this.items = new ArrayList<>(pops.size());
            for (int i = 0; i < pops.size(); i++) {
                this.items.add(new PopPageItem(context, pops.get(i), i));
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A container that already has a parent is not added again, because addView would
            // throw IllegalStateException for it. New ones are inserted at index 0.
            if (items.get(position).container != null &&
                    items.get(position).container.getParent() == null) {
                container.addView(items.get(position).container, 0);
            }
            return items.get(position).container;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Releasing before removal stops the video of a page leaving the pager, while its
            // PopPageItem stays in items.
            items.get(position).releaseVideo();
            container.removeView(items.get(position).container);
        }

        /**
         * Builds a full-size container holding a centered media frame, then fills the frame with
         * the resource's image or video.
         */
        public class PopPageItem {

            public FrameLayout container;
            private FrameLayout mediaFrame;
            private MutedVideoView videoView;

            public PopPageItem(Context ctx, NewResConfig.NewPopRes popRes, int pageIdx) {
                container = new FrameLayout(ctx);
                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                container.setLayoutParams(lp);

                // Fits the box to showMediaRatio, read as width over height: width starts at the
                // maximum and height follows; if that is too tall, height is clamped and width
                // recomputed. With a 250 by 320 maximum and ratio 0.5, height comes out as 500, is
                // clamped to 320, and width becomes 160. Ratio 1 gives 250 by 250.
                int mediaWidth = mediaMaxWidth;
                int mediaHeight = (int) (mediaWidth * 1f / popRes.showMediaRatio);
                if (mediaHeight > mediaMaxHeight) {
                    mediaHeight = mediaMaxHeight;
                    mediaWidth = (int) (mediaHeight * popRes.showMediaRatio);
                }

                mediaFrame = new FrameLayout(ctx);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(mediaWidth, mediaHeight);
                flp.gravity = Gravity.CENTER;
                mediaFrame.setLayoutParams(flp);
                container.addView(mediaFrame);

                loadMedia(ctx, popRes, pageIdx);
            }

            private void loadMedia(Context ctx, NewResConfig.NewPopRes popRes, int pageIdx) {
                // If the local file is missing, or the media type is neither IMAGE nor VIDEO, the
                // frame is left empty.
                File localFile = NewResManager.getPopResFile(popRes);
                if (localFile != null && localFile.exists()) {
                    String path = localFile.getPath();
                    if (popRes.showMediaType == NewResConfig.ShowMediaType.IMAGE) {
                        ImageView iv = new ImageView(ctx);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        mediaFrame.addView(iv);
                        ImageLoader.load(path).into(iv);

                    } else if (popRes.showMediaType == NewResConfig.ShowMediaType.VIDEO) {

                        // videoView stays null for image pages, which restartVideo and
                        // releaseVideo check before use.
                        videoView = new MutedVideoView(ctx);
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        videoView.setLayoutParams(flp);
                        videoView.setVideoPath(path);
                        // The page index is captured so each callback can compare it with the
                        // pager's current item.
                        videoView.setOnPreparedListener(mp -> onVideoPrepared(pageIdx, popRes, mp));
                        videoView.setOnCompletionListener(mp -> onPlaybackComplete(pageIdx, popRes, mp));
                        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
                        mediaFrame.addView(videoView);
                    }
                }
            }

            /**
             * Always returns true, reporting every playback error to the media player as handled.
             */
            private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
                return true;
            }

            /**
             * Every page's video prepares on its own, but only the page currently shown starts and
             * logs _play; the others wait for restartVideo when they are selected. Exceptions from
             * setting the scaling mode or starting are caught and printed.
             */
            private void onVideoPrepared(int pageIdx, NewResConfig.NewPopRes popRes, MediaPlayer mp) {
                try {
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    if (viewPager.getCurrentItem() == pageIdx) {
                        videoView.start();
                        switch (popRes.resType) {
                            case STICKER:
                                EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + popRes.resType.name + "_" + popRes.resName + "_play", "1.9.0");
                                break;
                            case SKY:
                                EventTracker.trackEvent("天空上新弹窗的统计", "new_" + popRes.resType.name + "_" + popRes.resName + "_play", "1.9.0");
                                break;
                            default:
                                EventTracker.trackEventNoTitle(String.format("new_%s_%s_play", popRes.resType, popRes.resName), "1.9.0");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * With three pages, none viewed at first: page 0 ends and the pager moves to 1, then
             * 2, marking each. Page 2 ends and wraps to 0, which is then marked, so all are
             * viewed. From then on each completion restarts the same video and logs _play. A held
             * finger, or a page that is no longer current, also takes the restart branch.
             */
            private void onPlaybackComplete(int pageIdx, NewResConfig.NewPopRes newPopRes, MediaPlayer mp) {
                // Completion is ignored when the pager has no adapter.
                if (viewPager.getAdapter() == null) {
                    return;
                }
                if (!touchDown && !isAllViewed() && viewPager.getCurrentItem() == pageIdx) {    // 手指没有按着屏幕，且没看完所有的(等所有的看完了不自动轮播到第一页)，最后一页播完了才自动轮播到第一页
                    viewPager.setCurrentItem((pageIdx + 1) < viewPager.getAdapter().getCount() ? (pageIdx + 1) : 0);
                } else {
                    try {
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newPopRes.resType != null) switch (newPopRes.resType) {
                        case STICKER:
                            EventTracker.trackEvent("贴纸上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_play", "1.9.0");
                            break;
                        case SKY:
                            EventTracker.trackEvent("天空上新弹窗的统计", "new_" + newPopRes.resType.name + "_" + newPopRes.resName + "_play", "1.9.0");
                            break;
                        default:
                            EventTracker.trackEventNoTitle(String.format("new_%s_%s_play", newPopRes.resType, newPopRes.resName), "1.9.0");
                            break;
                    }
                }
            }

            /**
             * Seeks to 0 before starting so a newly selected page always plays from its beginning;
             * an IllegalStateException from the player is caught and printed.
             */
            public void restartVideo() {
                if (videoView != null) {
                    try {
                        videoView.seekTo(0);
                        videoView.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Any exception from release is caught and printed, so destroyItem still goes on to
             * remove the container.
             */
            public void releaseVideo() {
                if (videoView != null) {
                    try {
                        videoView.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

}

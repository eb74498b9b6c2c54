/*
 * Runs the sky-replacement editing panel. It inflates its views on first use, loads sky groups and
 * filters in the background, and pushes the chosen sky, its mask, LUT and blend images into a
 * VideoPreviewDrawer. Picking a filter calls selectSky; for IMAGE_VIDEO media it first segments
 * the sky from the source file off the UI thread, then applies the effect on the UI thread. Slider
 * values are kept per sky in maps keyed by the sky's string id. Touching a slider snapshots the
 * old values so cancel can restore them and done can drop them. The group and filter lists follow
 * each other through selection and scroll listeners, and requests made before the lists load are
 * queued until they are set.
 */
package com.prilaren.xefx.activity.edit;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.SkyFilterAdapter;
import com.prilaren.xefx.adapter.SkyGroupAdapter;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.detector.MagicSkyDetector;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.DevicePerformance;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.ActionCallback;
import com.prilaren.xefx.util.resource.SkyConfigUtil;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.xefx.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkyPanel extends BasePanel {
    /**
     * Guards the one-time mask segmentation in loadBitmap, so two background loads cannot both
     * decode and segment the source. It is separate from the monitor on this instance that
     * addPendingTask and runPendingTasks use.
     */
    private final Object lock = new Object();
    /**
     * The sky currently applied in the preview, or null when none is picked; the favorite button,
     * seek bars and analytics all read it.
     */
    public SkyFilterBean selectedSky;
    /**
     * Must be assigned from outside before selection does anything, since selectSky returns early
     * while it is null.
     */
    public VideoPreviewDrawer renderer;
    private EditActivity activity;
    private MediaInfo mediaInfo;
    private RelativeLayout skyPanel;
    private SmartRecyclerView skyGroupList;
    private SmartRecyclerView skyFilterList;
    private SeekBar skyAlphaSeekBar;
    private SeekBar skyLutSeekBar;
    private ImageView skyCancelButton;
    private ImageView skyDoneButton;
    private ImageView skyFavoriteButton;
    private RelativeLayout adjustSeekBarLayout;
    private ImageView filterAdjustIcon;
    private CollectTipDialog tipDialog;
    private SkyGroupAdapter groupAdapter;
    private SkyFilterAdapter filterAdapter;
    /**
     * Set only after a segmentation attempt got a decoded bitmap, whether or not a mask came out.
     * A decode failure leaves it false so the next selection retries.
     */
    private boolean bitmapReady;
    /**
     * True when segmentation ran but produced no mask; applySkyEffect then shows a tip instead of
     * applying the sky.
     */
    private boolean bitmapFailed;
    /**
     * Tasks waiting for the group and filter lists to be set; created lazily and set back to null
     * after they run.
     */
    private List<Runnable> pendingTasks;
    private boolean listsLoaded;
    /**
     * Per-sky alpha slider progress keyed by getStringId(); a missing key means the default of 80
     * percent of max.
     */
    private Map<String, Integer> filterProgress;
    /**
     * Per-sky LUT slider progress keyed by getStringId(); a missing key means full strength.
     */
    private Map<String, Integer> lutProgress;

    /**
     * Values captured at the first drag of each sky since the panel last closed. Cancel writes
     * them back into the live maps and done clears them.
     */
    private Map<String, Integer> pendingFilterProgress;
    private Map<String, Integer> pendingLutProgress;
    /**
     * The sky that was selected when the panel opened, which cancel goes back to.
     */
    private SkyFilterBean enterSky;

    public SkyPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        filterProgress = new LinkedHashMap<>();
        lutProgress = new LinkedHashMap<>();
        pendingFilterProgress = new LinkedHashMap<>();
        pendingLutProgress = new LinkedHashMap<>();
    }

    /**
     * Runs when the full-favorites tip dialog is confirmed. It only moves the group list to the
     * favorites group, and only if that group exists.
     */
    private void clearFavoriteGroup(DialogInterface dialog, int which) {
        SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
        if (favoriteGroup != null) {
            groupAdapter.selectByCategory(favoriteGroup.category);
        }
    }

    private void onFavoriteClick(View v) {
        if (selectedSky == null) {
            return;
        }

        // Removing: the group's emptiness and the item's position are read before removeFavorite,
        // because they cannot be looked up once the item is gone.
        if (SkyConfigUtil.isFavorite(selectedSky)) {
            // cancel collect
            SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
            int groupIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean wasEmpty = favoriteGroup.isEmpty();
            SkyFilterBean removed = SkyConfigUtil.getFavoriteItem(selectedSky);
            int filterIndex = filterAdapter.positionOf(removed);
            boolean success = SkyConfigUtil.removeFavorite(selectedSky);
            // If the favorites group went from non-empty to empty, its group entry is removed from
            // the list at the index captured above.
            if (wasEmpty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupRemoved(groupIndex);
            }
            if (success) {
                filterAdapter.notifyFilterRemoved(filterIndex);
            }
            // When the user had picked the favorites copy itself, that copy is now gone, so the
            // list selection and selectedSky are both cleared.
            if (removed == selectedSky) {
                filterAdapter.onFilterClick(null);
                selectedSky = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // add to favorites, unless the favorite list is full
            if (SkyConfigUtil.isFavoriteFull()) {
                showTipDialog();
                return;
            }

            SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
            int groupIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean wasEmpty = favoriteGroup.isEmpty();
            SkyFilterBean added = SkyConfigUtil.addFavorite(selectedSky);
            // The first favorite makes the favorites group non-empty, so its group entry is
            // inserted; addFavorite returns null when nothing was added and the filter list is
            // left alone.
            if (wasEmpty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupInserted(groupIndex);
            }
            if (added != null) {
                filterAdapter.notifyFilterInserted(added);
            }
            // After the add, the toast shows the maximum-count message if the list has just become
            // full, otherwise the plain success message.
            ToastUtil.show(SkyConfigUtil.isFavoriteFull() ? String.format(activity.getString(R.string.collect_max_tip), 50)
                    : activity.getString(R.string.collect_suc));

            if (selectedSky != null && selectedSky.category != null) {
                EventTracker.logEventWithVersion("资源收藏的统计", String.format("collect_sky_%s_%s", selectedSky.category, selectedSky.name), "1.9.0");
            }
        }

        updateFavoriteButton();
        EventTracker.logDefaultEventWithVersion("click_favourite", "1.9.0");
    }

    /**
     * Seek bars are refreshed even when the same sky is picked again. Renderer work happens only
     * for a real change. Passing null stops showing the original, but nothing is applied.
     */
    private void selectSky(SkyFilterBean sky) {
        if (renderer == null) {
            return;
        }

        // The previous value is kept so a repeated click does not re-apply or re-load the effect.
        SkyFilterBean previous = selectedSky;
        selectedSky = sky;
        updateAdjustSeekBars(sky);

        if (previous == sky) {
            return;
        }


        renderer.setShowOriginal(false);
        if (sky == null) {
            return;
        }
        renderer.setPrimaryVideoReady(true);

        // apply sky effect
        Runnable applyEffectRunnable = () -> applySkyEffect(sky);

        // Image media need the sky mask before the effect can render. The first time, segmentation
        // runs in the background and the apply step is posted back to the UI thread. Once
        // bitmapReady is set, the apply step runs directly.
        if (mediaInfo.mediaType == MediaType.IMAGE_VIDEO && !bitmapReady) {
            loadBitmapInBackground(() -> runOnUi(applyEffectRunnable));
        } else {
            applyEffectRunnable.run();
        }
    }

    /**
     * The callback runs on the background thread, still inside loadBitmap's lock. Callers needing
     * UI work must hop threads themselves, as selectSky does through runOnUi.
     */
    private void loadBitmapInBackground(ActionCallback callback) {
        ThreadUtil.runInBackground(() -> loadBitmap(callback));
    }

    /**
     * Synchronized with runPendingTasks, because selectGroupByName may queue while the UI thread
     * drains the list.
     */
    private synchronized void addPendingTask(Runnable r) {
        if (r == null) {
            return;
        }
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>(2);
        }
        pendingTasks.add(r);
    }

    /**
     * Ignored before setupAdapters has created the group adapter, or when no category is given.
     */
    private void selectGroup(String category) {
        if (category == null || groupAdapter == null) {
            return;
        }

        groupAdapter.selectByCategory(category);
    }

    /**
     * Called on the UI thread from loadSkyLists.
     */
    private void applySkyLists(List<SkyGroupBean> groups, List<SkyFilterBean> filters) {
        groupAdapter.setGroups(groups);
        filterAdapter.setFilters(filters);

        // Posting defers the flag and the queued tasks to a later UI message, after the adapters
        // hold the new data. Tasks such as selectGroup can then find their category.
        skyFilterList.post(() -> {
            listsLoaded = true;
            runPendingTasks();
        });
    }

    private void onBackClick(View v) {
        // The snapshots are restored before selectSky, so updateAdjustSeekBars reads the values
        // from before the panel opened. The seek bar listeners then push those values to the
        // renderer.
        commitPendingProgress();
        selectSky(enterSky);
        resetMediaSky();
        updateFavoriteButton();
        // The list highlight is moved back to the entry sky without going through the selection
        // listener. That listener would otherwise re-run selectSky and log a click.
        filterAdapter.selectFilterSilently(enterSky);
        showPanel(false);
        activity.onPanelClosed();
        EventTracker.logDefaultEvent("sky_back");
        EventTracker.logMediaEvent(mediaInfo.mediaType, "sky_back", "1.9.5");

    }

    /**
     * With no sky, the sliders are hidden. Otherwise the stored values are restored, or defaults
     * are used: alpha at 80 percent of max (80 when max is 100) and LUT at max.
     */
    private void updateAdjustSeekBars(SkyFilterBean sky) {
        adjustSeekBarLayout.setVisibility(sky != null ? View.VISIBLE : View.GONE);
        if (sky == null) {
            return;
        }

        Integer lutProgress = this.lutProgress.get(sky.getStringId());
        Integer filterProgress = this.filterProgress.get(sky.getStringId());
        skyAlphaSeekBar.setProgress(filterProgress == null ? (int) (skyAlphaSeekBar.getMax() * 0.8f) : filterProgress);
        // A sky without a LUT gets a disabled, half-transparent LUT slider at 0. If selectedSky is
        // set, that setProgress also reaches the listener, which stores 0 for this sky.
        if (TextUtils.isEmpty(sky.lutName)) {
            skyLutSeekBar.setEnabled(false);
            skyLutSeekBar.setProgress(0);
            skyLutSeekBar.setAlpha(0.5f);
            filterAdjustIcon.setAlpha(0.5f);
        } else {
            skyLutSeekBar.setEnabled(true);
            skyLutSeekBar.setAlpha(1f);
            filterAdjustIcon.setAlpha(1f);
            skyLutSeekBar.setProgress(lutProgress == null ? skyLutSeekBar.getMax() : lutProgress);
        }
    }

    // segments the sky of the source image once; later calls only run the callback
    private void loadBitmap(ActionCallback callback) {
        // Holding the lock for the whole load makes a second caller wait, then see bitmapReady and
        // only run its callback.
        synchronized (lock) {
            if (bitmapReady) {
                if (callback != null) {
                    callback.onCallback();
                }
                return;
            }

            Bitmap origin, flipped;
            try {
                // Slow devices decode with a sample factor of 2 instead of 1, which lowers memory
                // use during segmentation.
                origin = BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, DevicePerformance.isSlowDevice() ? 2 : 1);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback();
                }
                return;
            }

            if (origin == null || origin.isRecycled()) {
                if (callback != null) {
                    callback.onCallback();
                }
                return;
            }

            // The detector returns the sky mask for the decoded image and is released right away.
            // The mask is flipped vertically before it goes to the renderer.
            flipped = MagicSkyDetector.detect(origin, new int[4]);
            MagicSkyDetector.release();

            flipped = BitmapUtils.flipVertical(flipped, true);

            // The decoded source is recycled only when it is a different object from the final
            // mask, so the mask handed to the renderer is never recycled here.
            if (origin != flipped && !origin.isRecycled()) {
                origin.recycle();
            }

            // Segmentation is not retried when it yields no mask: bitmapReady is still set, and
            // bitmapFailed makes applySkyEffect show the no-sky tip.
            bitmapFailed = flipped == null;

            if (flipped != null) {
                renderer.setMask(flipped);
            }

            bitmapReady = true;
            if (callback != null) {
                callback.onCallback();
            }
        }
    }


    /**
     * Drops the runnable if the activity is gone or finishing, so a late background result never
     * touches a dead UI.
     */
    private void runOnUi(Runnable r) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(r);
        }
    }

    private void onDoneClick(View v) {
        // Clearing the snapshots makes the slider changes final; a later cancel has nothing to
        // restore.
        pendingLutProgress.clear();
        pendingFilterProgress.clear();
        // With no sky selected, the preview goes back to the original media before the panel
        // closes.
        resetMediaSky();
        showPanel(false);
        activity.onPanelClosed();
        EventTracker.logEvent("Edit", "sky_done");
        EventTracker.logMediaEvent(mediaInfo.mediaType, "sky_done", "1.9.5");

        if (selectedSky != null) {
            EventTracker.logEvent("Edit", "sky_edit done");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "sky_edit done", "1.9.5");
            EventTracker.logStatEvent("资源完成的统计", String.format("done_sky_%s_%s", selectedSky.category, selectedSky.showName));
            //sky的firebase完成事件
            selectedSky.sendFirebaseResEvent(mediaInfo.mediaType,"完成");
        }

        // The extra new-resource event is logged only when the activity's pending new resource is
        // a sky and its eventLog flag is still false.
        if(activity.newResource != null && activity.newResource.resType == ToolType.SKY && !activity.newResource.eventLog) {
            EventTracker.logEventWithVersion("天空上新弹窗的统计", "new_" + activity.newResource.resType + "_" + activity.newResource.resName + "_play" , "1.9.0");
        }

        activity.onEditApplied();
    }

    private void applySkyEffect(SkyFilterBean sky) {
        // Segmentation ran but found no sky, so the user gets a tip and the video-ready flag set
        // in selectSky is cleared.
        if (bitmapFailed) {
            ToastUtil.show(activity.getString(R.string.no_sky_tip));
            renderer.setPrimaryVideoReady(false);
            return;
        }

        // sky source
        if (sky.skyType == SkyFilterBean.SkyType.IMAGE) {
            // Image skies go through setImage and release the tertiary view. Video skies
            // notify the activity first.
            renderer.setImage(SkyConfigUtil.getImageFile(sky).getPath(), sky.skyBlendMode);
            renderer.setPrimaryVideoReady(false);
        } else if (sky.skyType == SkyFilterBean.SkyType.VIDEO) {
            activity.onSkyVideoSelected();
            // Video skies tell the activity before the renderer gets the file path; the blend mode
            // is passed along for both kinds of sky.
            renderer.setSkyVideoPath(SkyConfigUtil.getVideoFile(sky).getPath(), sky.skyBlendMode);
        }

        // apply lut
        if (sky.hasLutImage()) {
            // LUT and blend images are optional and are applied after the source, only when the
            // bean reports having them.
            renderer.setLutPath(SkyConfigUtil.getLutFile(sky).getPath(), sky.lutType.typeId);
        }

        // apply blend images
        if (sky.hasBlendImages()) {
            renderer.setBlendImages(sky.getEffectBlendImages());
        }
    }

    /**
     * Builds the panel once; skyPanel doubles as the "already inflated" flag, so later showPanel
     * calls skip this.
     */
    private void initPanel() {
        if (skyPanel != null) {
            return;
        }
        ((ViewStub) activity.findViewById(R.id.stub_sky_panel)).inflate();
        skyPanel = activity.findViewById(R.id.rl_sky_panel);
        skyGroupList = activity.findViewById(R.id.rv_sky_groups);
        skyFilterList = activity.findViewById(R.id.rv_sky_filters);
        skyAlphaSeekBar = activity.findViewById(R.id.seekbar_sky);
        skyLutSeekBar = activity.findViewById(R.id.seekbar_sky_filter);
        adjustSeekBarLayout = activity.findViewById(R.id.rl_adjust_seekbar);
        filterAdjustIcon = activity.findViewById(R.id.iv_filter_adjust);
        skyCancelButton = activity.findViewById(R.id.iv_sky_cancel);
        skyDoneButton = activity.findViewById(R.id.iv_sky_done);
        skyFavoriteButton = activity.findViewById(R.id.iv_sky_favorite);

        // The adapters must exist before the listeners and buttons are wired, since those setup
        // methods call into groupAdapter and filterAdapter.
        setupAdapters();
        setupGroupListener();
        setupFilterListener();
        setupScrollListener();
        setupSeekBars();
        setupDoneButton();
        setupCancelButton();
        setupFavoriteButton();
    }

    /**
     * Both lists scroll horizontally with change animations off. The filter adapter starts with
     * position 0 selected, and list data arrives later from loadSkyLists.
     */
    private void setupAdapters() {
        groupAdapter = new SkyGroupAdapter();
        skyGroupList.setLayoutManager(new SmoothLinearLayoutManager(activity,
                SmoothLinearLayoutManager.HORIZONTAL, false));
        skyGroupList.setHasFixedSize(true);
        skyGroupList.setAdapter(groupAdapter);
        ((DefaultItemAnimator) skyGroupList.getItemAnimator()).setSupportsChangeAnimations(false);

        filterAdapter = new SkyFilterAdapter(mediaInfo);
        filterAdapter.setSelectedPosition(0);
        skyFilterList.setLayoutManager(new SmoothLinearLayoutManager(activity,
                SmoothLinearLayoutManager.HORIZONTAL, false));
        skyFilterList.setHasFixedSize(true);
        skyFilterList.setAdapter(filterAdapter);
        ((DefaultItemAnimator) skyFilterList.getItemAnimator()).setSupportsChangeAnimations(false);

        ThreadUtil.runInBackground(this::loadSkyLists);
    }

    private void setupGroupListener() {
        groupAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<SkyGroupBean>() {
            @Override
            public void onItemSelected(int position, SkyGroupBean item, boolean isTrigger) {
                // Picking a group centres it and scrolls the filter list so that group's first
                // filter sits at the left edge. A category with no filters (-1) only centres the
                // group.
                skyGroupList.smoothScrollToMiddle(position);

                int filterPosition = filterAdapter.positionOfCategory(item.category);
                if (filterPosition == -1) {
                    return;
                }

                skyFilterList.smoothScrollToLeft(filterPosition);
            }
        });
    }

    private void setupFilterListener() {
        filterAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<SkyFilterBean>() {
            @Override
            public void onItemSelected(int position, SkyFilterBean item, boolean isTrigger) {
                skyFilterList.smoothScrollToMiddle(position);

                // A triggered item opens the purchase screen instead of applying the sky. Only the
                // first two slots of each four-slot event array are filled: the category event,
                // with hyphens removed, and the new-resource event when one exists.
                if (isTrigger) {
                    FirebaseEvent[] enterEvents = new FirebaseEvent[4];
                    FirebaseEvent[] unlockEvents = new FirebaseEvent[4];
                    if(item != null && item.category != null) {
                        String category = item.category.replaceAll("-","");
                        String enter =  String.format("subscription_%s_enter",category);
                        String unlock =  String.format("subscription_%s_unlock",category);
                        enterEvents[0] = new FirebaseEvent("资源内购的统计",enter);
                        unlockEvents[0] = new FirebaseEvent("资源内购的统计", unlock);
                    }
                    if(activity.newResource != null) {
                        String enter = String.format("subscription_from_new_%s_%s" , activity.newResource.resType , activity.newResource.resName);
                        String unlock = String.format("subscription_from_new_%s_%s_unlock" , activity.newResource.resType , activity.newResource.resName);
                        enterEvents[1] = new FirebaseEvent("资源内购的统计", enter);
                        unlockEvents[1] = new FirebaseEvent("资源内购的统计" , unlock);
                    }
                    ProActivity.start(activity, 3,enterEvents,unlockEvents);
                    return;
                }

                selectSky(item);
                updateFavoriteButton();

                // Click statistics use the category and showName. Favorites copies also log their
                // original category with the name.
                if (item != null && item.category != null) {
                    EventTracker.logStatEvent("资源点击的统计", String.format("click_sky_%s_%s", item.category, item.showName));
                    if (item.favorite && item.originCategory != null) {
                        EventTracker.logEventWithVersion("资源点击的统计", String.format("click_sky_%s_%s", item.originCategory, item.name), "1.9.0");
                    }
                }
            }

        });
    }

    private void resetMediaSky() {
        if (selectedSky == null) {
            if (renderer != null) {
                renderer.setShowOriginal(true);
            }
        }
    }

    /**
     * While the filter list scrolls, the group list follows the filter nearest the list's centre.
     */
    private void setupScrollListener() {
        skyFilterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // Starts from the middle visible index, for example first 4 and last 8 give 6. It
                // then checks items 5, 6 and 7 for the view whose centre is closest to the list
                // centre, starting from the full list width as the distance bound.
                int posCenter = (int) ((layoutManager.findFirstVisibleItemPosition()
                        + layoutManager.findLastVisibleItemPosition()) / 2f);
                int position = posCenter;
                // While the first item is visible the centre search is skipped and position 0 is
                // used.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    position = 0;
                } else {
                    float screenCenter = skyFilterList.getWidth() / 2f;
                    float dis = skyFilterList.getWidth();
                    for (int i = posCenter - 1; i < posCenter + 2; i++) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view == null) {
                            continue;
                        }

                        float center = view.getLeft() + view.getWidth() / 2f;
                        if (Math.abs(center - screenCenter) < dis) {
                            dis = Math.abs(center - screenCenter);
                            position = i;
                        }
                    }
                }

                // sync the group selection with the centered filter item
                SkyFilterBean filter = filterAdapter.getFilter(position - 1);
                int groupIndex = filter != null ? groupAdapter.selectCategory(filter.category) : -1;
                if (groupIndex == -1) {
                    return;
                }

                skyGroupList.smoothScrollToMiddle(groupIndex);
            }
        });
    }

    private void setupSeekBars() {
        skyLutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // LUT strength is progress over max, for example 40 of 100 gives 0.4, sent through
                // setScaleX. The value is stored for the selected sky only when both a sky and a
                // renderer exist.
                float ratio = progress * 1f / seekBar.getMax();
                if (selectedSky == null || renderer == null) {
                    return;
                }
                renderer.setScaleX(ratio);
                lutProgress.put(selectedSky.getStringId(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The snapshot is taken before the drag changes anything, so cancel can return to
                // the value from before this drag.
                snapshotProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        skyAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha uses the same ratio, sent through setScaleY, and is stored in
                // filterProgress.
                float ratio = progress * 1f / seekBar.getMax();
                if (selectedSky == null || renderer == null) {
                    return;
                }

                renderer.setScaleY(ratio);
                filterProgress.put(selectedSky.getStringId(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                snapshotProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupCancelButton() {
        skyCancelButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Copies each snapshot into the live maps, overwriting what dragging stored, then empties the
     * snapshot maps so the next session starts fresh.
     */
    private void commitPendingProgress() {
        for (String key : pendingLutProgress.keySet()) {
            lutProgress.put(key, pendingLutProgress.get(key));
        }
        pendingLutProgress.clear();

        for (String key : pendingFilterProgress.keySet()) {
            filterProgress.put(key, pendingFilterProgress.get(key));
        }
        pendingFilterProgress.clear();
    }

    /**
     * Hidden when no sky is selected; otherwise its selected state shows whether the sky is a
     * favorite.
     */
    private void updateFavoriteButton() {
        if (selectedSky == null) {
            skyFavoriteButton.setVisibility(View.GONE);
            return;
        }

        skyFavoriteButton.setVisibility(View.VISIBLE);
        skyFavoriteButton.setSelected(SkyConfigUtil.isFavorite(selectedSky));
    }

    private void setupFavoriteButton() {
        skyFavoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    /**
     * The dialog is created once and reused, and its confirm action is set again on each show.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new CollectTipDialog(activity);
        }
        tipDialog.setDoneListener((DialogInterface dialog, int which) -> clearFavoriteGroup(dialog, which));
        tipDialog.show();
    }

    /**
     * Runs the queued tasks in order on the caller's thread, then drops the list. Tasks queued
     * from now on need another runPendingTasks call.
     */
    private synchronized void runPendingTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }

        for (Runnable r : pendingTasks) {
            r.run();
        }
        pendingTasks.clear();
        pendingTasks = null;
    }

    /**
     * Runs in the background, reading both lists from SkyConfigUtil. The result is dropped if the
     * activity was released meanwhile, so applySkyLists never runs on a released activity.
     */
    private void loadSkyLists() {
        List<SkyGroupBean> groups = SkyConfigUtil.getSkyGroups();
        List<SkyFilterBean> filters = SkyConfigUtil.getSkyFilters();
        if (activity == null || activity.isReleased()) {
            return;
        }

        activity.runOnUiThread(() -> applySkyLists(groups, filters));
    }

    @Override
    public void release() {
        // Persists favorites when the panel is released; SkyConfigUtil decides whether anything
        // changed.
        SkyConfigUtil.saveFavoritesIfChanged();
    }

    /**
     * Snapshots both values the first time the selected sky is dragged after the panel was last
     * closed. Later drags keep the first snapshot. onBackClick writes the snapshot back;
     * onDoneClick discards it.
     */
    private void snapshotProgress() {
        if (selectedSky == null) {
            return;
        }

        // A snapshot is written only when the sky has none yet. Defaults are 100 for LUT and 80
        // percent of the alpha max, for example 80 when max is 100.
        if (pendingLutProgress.get(selectedSky.getStringId()) == null) {
            Integer lutProgress = this.lutProgress.get(selectedSky.getStringId());
            lutProgress = lutProgress == null ? 100 : lutProgress;
            pendingLutProgress.put(selectedSky.getStringId(), lutProgress);
        }
        if (pendingFilterProgress.get(selectedSky.getStringId()) == null) {
            Integer filterProgress = this.filterProgress.get(selectedSky.getStringId());
            filterProgress = filterProgress == null ? (int) (skyAlphaSeekBar.getMax() * 0.8f) : filterProgress;
            pendingFilterProgress.put(selectedSky.getStringId(), filterProgress);
        }
    }

    /**
     * Always queues the group selection. If the lists are already loaded the queue is drained on
     * the next UI message; otherwise applySkyLists drains it once they arrive.
     */
    public void selectGroupByName(String category, String name) {
        addPendingTask(() -> selectGroup(category));
        if (listsLoaded) {
            skyFilterList.post(this::runPendingTasks);
        }
    }

    /**
     * Inflates the panel on first call, then slides it between -300dp and 0. Opening records
     * enterSky so a later cancel can return to it.
     */
    public void showPanel(boolean show) {
        initPanel();

        if (show) {
            enterSky = selectedSky;
            AnimationUtil.slideBottomMargin(skyPanel, ScreenUtils.dpToPx(-300f), 0);
            EventTracker.logEvent("Edit", "sky_enter");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "sky_enter", "1.9.5");
        } else {
            AnimationUtil.slideBottomMarginDefault(skyPanel, 0, ScreenUtils.dpToPx(-300f));
        }
    }

    /**
     * Rebinds all filter items, for example after their state changes elsewhere; it does nothing
     * before the panel is built.
     */
    @Override
    public void refreshFilterList() {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    public void setupDoneButton() {
        skyDoneButton.setOnClickListener(this::onDoneClick);
    }

    /**
     * Logs save events for the applied sky when the whole edit is saved; it changes no state.
     */
    public void onSaveEdit() {
        if (selectedSky != null) {
            EventTracker.logEvent("Edit", "edit_done with sky");
            EventTracker.logMediaEvent(mediaInfo.mediaType, "edit_done with sky", "1.9.5");
            if (selectedSky.category != null) {
                EventTracker.logStatEvent("资源完成的统计", String.format("save_sky_%s_%s", selectedSky.category, selectedSky.showName));
            }
            if (selectedSky.favorite && selectedSky.originCategory != null) {
                EventTracker.logEventWithVersion("资源收藏的统计", String.format("save_sky_favourite_%s_%s", selectedSky.originCategory, selectedSky.name), "1.9.0");
            }
            selectedSky.sendFirebaseResEvent(mediaInfo.mediaType,"保存");
        }
    }
}

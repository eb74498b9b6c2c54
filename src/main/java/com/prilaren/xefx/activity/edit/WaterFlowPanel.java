/*
 * Runs the edit screen's water flow panel: it picks an effect from grouped horizontal lists,
 * previews it through the shared renderer, and keeps the favorites group in sync. Views are
 * inflated from a stub the first time the panel is shown, and then groups and effects load in the
 * background and are posted to the adapters. Choosing an effect stores it as selectedWaterFlow.
 * The photo is decoded and segmented once, under a lock, on a background thread; that hands the
 * mask and bitmap to currentResource and fills bounds, and the effect is then applied on the UI
 * thread. Opening the panel snapshots the selection into pendingWaterFlow, which the cancel button
 * restores while done keeps the new choice.
 */
package com.prilaren.xefx.activity.edit;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.WaterFlowAdapter;
import com.prilaren.xefx.adapter.WaterFlowGroupAdapter;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.detector.SegmentPreprocessor;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.stats.StatsHelper;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.DevicePerformance;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.ActionCallback;
import com.prilaren.xefx.util.resource.WaterFlowUtil;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.xefx.R;

import java.util.List;

/**
 * 编辑页面-水流效果面板
 */
public class WaterFlowPanel extends BasePanel {
    //region params

    private EditActivity activity;
    /**
     * Supplies the file path that is decoded and the media type that is attached to every stats
     * event.
     */
    private MediaInfo mediaInfo;

    private SmartRecyclerView groupList;
    private SmartRecyclerView effectList;
    private WaterFlowGroupAdapter groupAdapter;
    private WaterFlowAdapter effectAdapter;

    private RelativeLayout panelLayout;
    private ImageView cancelButton;
    private ImageView doneButton;
    private ImageView favoriteButton;

    /**
     * Segmentation bounds written by decodeMedia on a background thread and read when the effect
     * is applied on the UI thread.
     */
    private Rect bounds;
    /**
     * Set only after a successful decode; later selections then skip decoding and apply at once.
     */
    private boolean bitmapReady;
    /**
     * True when segmentation returned no mask; applying an effect then shows a toast instead of
     * rendering.
     */
    private boolean noWaterMark;
    /**
     * Serializes decodeMedia so overlapping selections do not decode or segment the photo twice.
     */
    private final Object lock = new Object();

    private CollectTipDialog confirmDialog;

    /**
     * The effect currently previewed, or null for none; the favorite button and save stats read
     * it.
     */
    public WaterFlowBean selectedWaterFlow;
    /**
     * Selection captured when the panel opened, restored by the cancel button.
     */
    private WaterFlowBean pendingWaterFlow;
    /**
     * Renderer the effect, mask and material are applied to; it must be assigned before any effect
     * is chosen, because it is used without a null check.
     */
    public VideoPreviewDrawer currentResource;
    //endregion

    public WaterFlowPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * 设置面板可见性
     */
    public void setPanelVisible(boolean visible) {
        // Inflates the panel on first use, so the slide animation always has a layout to move.
        initViews();
        if (visible) {
            pendingWaterFlow = selectedWaterFlow;
            // Slides the panel in by animating its bottom margin from -200dp to 0; hiding runs the
            // reverse.
            AnimationUtil.slideBottomMargin(panelLayout, ScreenUtils.dpToPx(-200.0F), 0);
            StatsHelper.sendEvent("Edit", "water_enter");
            StatsHelper.sendEvent(mediaInfo.mediaType, "water_enter", "1.9.5");
        } else {
            AnimationUtil.slideBottomMarginDefault(panelLayout, 0, ScreenUtils.dpToPx(-200.0F));
        }
    }

    /**
     * 通知列表更改
     */
    @Override
    public void notifyEffectsChanged() {
        // The adapter is null until the panel has been shown once, so early calls are ignored.
        if (effectAdapter != null) effectAdapter.notifyDataSetChanged();
    }

    /**
     * 释放资源
     */
    @Override
    public void onRelease() {
        WaterFlowUtil.release();
    }

    /**
     * 设置确定按钮
     */
    public void setupDoneButton() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    /**
     * 记录保存状态信息
     */
    public void recordSaveStats() {
        // Sends nothing when no effect is selected; the favourite event also needs the item's
        // original category.
        if (selectedWaterFlow != null) {
            StatsHelper.sendEvent("Edit", "edit_done_with_waterflow");
            StatsHelper.sendEvent(mediaInfo.mediaType, "edit_done with waterflow", "1.9.5");
            StatsHelper.sendStatEvent("资源完成的统计", String.format("save_waterflow_%s", selectedWaterFlow.name));

            if (selectedWaterFlow.favorite && selectedWaterFlow.originCategory != null) {
                StatsHelper.sendEvent("资源收藏的统计", String.format("save_waterflow_favourite_%s_%s", selectedWaterFlow.originCategory, selectedWaterFlow.name), "1.9.0");
            }
            selectedWaterFlow.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }

    private void onBackClick(View v) {
        // Restores the effect that was selected when the panel opened and reselects it in the
        // list; applyWaterFlow must run before refreshFavorite, because it resets
        // selectedWaterFlow.
        setPanelVisible(false);
        activity.onPanelClose();
        applyWaterFlow(pendingWaterFlow);
        effectAdapter.select(pendingWaterFlow);
        refreshFavorite();
        StatsHelper.sendEvent("Edit", "water_back");
        StatsHelper.sendEvent(mediaInfo.mediaType, "water_back", "1.9.5");
    }

    /**
     * Keeps the current selection as is; only closing and stats happen here.
     */
    private void onDoneClick(View v) {
        setPanelVisible(false);
        activity.onPanelClose();
        StatsHelper.sendEvent("Edit", "water_done");
        StatsHelper.sendEvent(mediaInfo.mediaType, "water_done", "1.9.5");
        if (selectedWaterFlow != null) {
            StatsHelper.sendEvent("Edit", "water_edit done");
            StatsHelper.sendEvent(mediaInfo.mediaType, "water_edit done", "1.9.5");
            selectedWaterFlow.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }
        activity.onPanelDone();
    }

    private void onFavoriteClick(View v) {
        // With nothing selected the favorite button does nothing; refreshFavorite also hides it
        // then.
        if (selectedWaterFlow == null) return;
        if (WaterFlowUtil.isFavorite(selectedWaterFlow)) {
            WaterFlowGroupBean favoriteGroupBean = WaterFlowUtil.getFavoriteGroup();
            // The tab position and group emptiness are read before the favorites change, so the
            // group list can be updated at the right index afterwards.
            int favoriteGroupPos = groupAdapter.indexOfCategory(favoriteGroupBean.category);
            boolean oldEmpty = favoriteGroupBean.isEmpty();
            boolean latest = WaterFlowUtil.isFavoriteShown(selectedWaterFlow);
            // Index and visibility are read before the effect list changes. The effect list is only
            // updated when isFavoriteShown says the removed item is displayed there.
            int removedPos = effectAdapter.positionOf(favoriteGroupBean.getItem(selectedWaterFlow));
            WaterFlowBean removedWaterFlow = WaterFlowUtil.removeFavorite(selectedWaterFlow);
            // A change in emptiness means the group just became empty, so its tab is removed from
            // the group list.
            if (oldEmpty != favoriteGroupBean.isEmpty()) {
                groupAdapter.onItemRemoved(favoriteGroupPos);
            }
            if (latest) effectAdapter.onItemRemoved(removedPos);
            // When the removed favorite is the selected effect itself, the selection is cleared in
            // the adapter and in this panel.
            if (removedWaterFlow == selectedWaterFlow) {
                effectAdapter.select(null);
                selectedWaterFlow = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // When favorites are full, nothing is added; a dialog offers to jump to the favorites
            // group instead.
            if (WaterFlowUtil.isFavoriteFull()) {
                showRemoveDialog();
                return;
            }
            WaterFlowGroupBean favoriteGroupBean = WaterFlowUtil.getFavoriteGroup();
            int favoriteGroupPos = groupAdapter.indexOfCategory(favoriteGroupBean.category);
            boolean oldEmpty = favoriteGroupBean.isEmpty();
            WaterFlowBean addedWaterFlow = WaterFlowUtil.addFavorite(selectedWaterFlow);
            // The favorites group had been empty and now has one item, so its tab is inserted.
            if (oldEmpty != favoriteGroupBean.isEmpty()) {
                groupAdapter.onItemInserted(favoriteGroupPos);
            }
            if (addedWaterFlow != null) effectAdapter.onItemInserted(addedWaterFlow);
            // After adding, a full favorites list shows the max tip formatted with 50; otherwise
            // the success toast is shown.
            ToastUtil.show(WaterFlowUtil.isFavoriteFull()
                    ? String.format(activity.getString(R.string.collect_max_tip), 50)
                    : activity.getString(R.string.collect_suc));

            if (selectedWaterFlow != null && selectedWaterFlow.category != null) {
                StatsHelper.sendEvent("资源收藏的统计", String.format("collect_waterflow_%s_%s", selectedWaterFlow.category, selectedWaterFlow.name), "1.9.0");
            }
        }
        refreshFavorite();

        StatsHelper.sendVersionEvent("click_favourite", "1.9.0");
    }

    private void applyWaterFlowItem(WaterFlowBean bean) {
        // Without a segmentation mask there is nothing to flow over, so the user gets a toast and
        // the renderer is left unchanged.
        if (noWaterMark) {
            ToastUtil.show(activity.getString(R.string.no_water_tip));
            return;
        }
        currentResource.setWaterFlow(bean, bounds);
    }

    private void applyWaterFlow(WaterFlowBean bean) {
        // The selection is updated right away, even though rendering waits for the decode below.
        selectedWaterFlow = bean;
        // Null clears the effect from the renderer at once, with no decode.
        if (bean == null) {
            currentResource.setWaterFlow(null, null);
            return;
        }

        // The decode runs in the background; its callback forwards to the UI thread.
        loadBitmapAsync(() -> applyOnUiThread(bean));
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        WaterFlowGroupBean groupBean = WaterFlowUtil.getFavoriteGroup();
        // Switches the group list to the favorites category, if a favorites group exists.
        if (groupBean != null) groupAdapter.selectCategory(groupBean.category);
    }

    private void applyOnUiThread(WaterFlowBean bean) {
        // Drops the apply step if the activity is finishing or destroyed by the time decoding
        // ends.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(() -> applyWaterFlowItem(bean));
        }
    }

    private void initViews() {
        // Returns early once inflated; a ViewStub can only be inflated once.
        if (panelLayout != null) return;

        ViewStub stub = activity.findViewById(R.id.stub_water_flow_panel);
        stub.inflate();

        panelLayout = activity.findViewById(R.id.rl_water_panel);
        groupList = activity.findViewById(R.id.rv_water_groups);
        effectList = activity.findViewById(R.id.rv_water_effects);
        cancelButton = activity.findViewById(R.id.iv_water_cancel);
        doneButton = activity.findViewById(R.id.iv_water_done);
        favoriteButton = activity.findViewById(R.id.iv_water_favorite);

        // The adapters are created here, before the buttons are wired, so the button handlers
        // always find them.
        setupGroupList();
        setupDoneButton();

        setupCancelButton();
        setupFavoriteButton();
    }

    private void refreshFavorite() {
        // With nothing selected the button is hidden; otherwise its selected state mirrors whether
        // the effect is a favorite.
        if (selectedWaterFlow == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(WaterFlowUtil.isFavorite(selectedWaterFlow));
        }
    }

    private void updateLists(List groupBeans, List waterFlowBeans) {
        groupAdapter.setGroups(groupBeans);
        effectAdapter.setItems(waterFlowBeans);
    }

    private void loadData() {
        // Both lists are read on the background thread; nothing is posted if the activity has
        // begun closing.
        List groupBeans = WaterFlowUtil.getGroups();
        List waterFlowBeans = WaterFlowUtil.getWaterFlows();
        if (activity == null || activity.isClosing()) return;

        activity.runOnUiThread(() -> updateLists(groupBeans, waterFlowBeans));
    }

    private void loadBitmapAsync(ActionCallback callback) {
        // Runs decodeMedia off the UI thread; the callback therefore also runs on that background
        // thread.
        ThreadUtil.runInBackground(() -> decodeMedia(callback));
    }

    private void decodeMedia(ActionCallback callback) {
        synchronized (lock) {
            // The callback still runs when the bitmap is already prepared, so each selection gets
            // applied.
            if (bitmapReady) {
                if (callback != null) callback.onCallback();
                return;
            }
            // Fresh rect for each decode attempt; segmentAndScale writes the segmentation bounds into it.
            bounds = new Rect();

            Bitmap bitmap;
            try {
                // A sample size of 2 is passed on low-end devices and 1 otherwise.
                int inSampleSize = DevicePerformance.isLowDevice() ? 2 : 1;
                bitmap = BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, inSampleSize);
            } catch (OutOfMemoryError oom) {
                // An out-of-memory decode still invokes the callback; bitmapReady stays false, so
                // the next selection tries again.
                oom.printStackTrace();
                if (callback != null) callback.onCallback();
                return;
            }

            // A missing or recycled bitmap follows the same path: callback, no ready flag.
            if (bitmap == null || bitmap.isRecycled()) {
                if (callback != null) callback.onCallback();
                return;
            }

            // segmentAndScale fills bounds and returns a mask of its own.
            Bitmap mask = SegmentPreprocessor.segmentAndScale(bitmap, bounds);
            // The segmentation cache is released right after use, on every successful decode.
            SegmentPreprocessor.releaseCache();

            // Recomputed on each successful decode, so a failed segmentation blocks applying until
            // a later decode succeeds.
            noWaterMark = mask == null;
            // A mask already present on the renderer is kept; the new one is only set when none
            // exists.
            if (mask != null && !currentResource.hasMask()) {
                currentResource.setMask(mask);
            }
            // The photo is the flow's material, which setWaterFlow needs; the renderer recycles it
            // once uploaded.
            currentResource.setMaterialBitmap(bitmap);
            // Marked ready only after both mask and material are handed over, so the early return
            // above never skips them.
            bitmapReady = true;
            if (callback != null) callback.onCallback();
        }
    }

    private void setupGroupList() {
        // The first group starts selected.
        groupAdapter = new WaterFlowGroupAdapter();
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        ((DefaultItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);
        groupList.setAdapter(groupAdapter);

        // The effect adapter gets the media info, and it must exist before loadData posts items to
        // it.
        effectAdapter = new WaterFlowAdapter(mediaInfo);
        effectList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        effectList.setHasFixedSize(true);
        ((DefaultItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);
        effectList.setAdapter(effectAdapter);
        // Data loads after both adapters exist, since updateLists writes into each of them.
        ThreadUtil.runInBackground(this::loadData);
        setupEffectCallbacks();
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(this::onBackClick);
    }

    private void setupFavoriteButton() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    private void setupEffectCallbacks() {
        // When enter is true the item is taken to the purchase screen; otherwise it is applied.
        effectAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<WaterFlowBean>() {
            @Override
            public void onItemSelected(int position, WaterFlowBean waterFlowBean, boolean enter) {
                if (enter) {
                    // Slot 0 carries the item's own subscription events and slot 1 the
                    // new-resource source, when present; slots 2 and 3 stay null.
                    FirebaseEvent enterEvents[] = new FirebaseEvent[4];
                    FirebaseEvent unlockEvents[] = new FirebaseEvent[4];

                    if (waterFlowBean != null && waterFlowBean.name != null) {
                        String subscriptionEnter = String.format("subscription_%s_enter", waterFlowBean.name);
                        String subscriptionUnLock = String.format("subscription_%s_unlock", waterFlowBean.name);
                        enterEvents[0] = new FirebaseEvent("资源内购的统计", subscriptionEnter);
                        unlockEvents[0] = new FirebaseEvent("资源内购的统计", subscriptionUnLock);
                    }
                    if (activity.newResource != null) {
                        String subscriptionEnter = String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName);
                        String subscriptionUnLock = String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName);
                        enterEvents[1] = new FirebaseEvent(subscriptionEnter);
                        unlockEvents[1] = new FirebaseEvent(subscriptionUnLock);
                    }
                    ProActivity.start(activity, 8, enterEvents, unlockEvents);
                } else {
                    // The activity is notified first, then the effect is applied and the favorite
                    // button refreshed from the new selection.
                    activity.onEffectSelected();
                    applyWaterFlow(waterFlowBean);
                    refreshFavorite();

                    if (waterFlowBean != null && waterFlowBean.category != null) {
                        StatsHelper.sendStatEvent("资源点击的统计", String.format("click_waterflow_%s", waterFlowBean.name));

                        if (waterFlowBean.favorite && waterFlowBean.originCategory != null) {
                            StatsHelper.sendEvent("资源点击的统计", String.format("click_waterflow_%s_%s", waterFlowBean.originCategory, waterFlowBean.name), "1.9.0");
                        }
                    }
                }
            }
        });
    }

    private void showRemoveDialog() {
        // The dialog is reused across calls, and its done listener is set each time it is shown.
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setDoneListener(this::onRemoveConfirmed);
        confirmDialog.show();
    }
}

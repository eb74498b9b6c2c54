/*
 * Runs the sticker panel of the edit screen. On first use it inflates the panel from a ViewStub
 * and fills two horizontal lists, one of sticker packs and one of items. Clicking an item loads
 * that item's frame files into an FxStickerView, which sits inside a movable OkStickerView on the
 * overlay layer. Each sticker view's id keys its StickerBar (timeline span) in stickerBars, and
 * playback and scrubbing callbacks use those bars to seek, show or hide each sticker. A sticker
 * being added stays in pendingView until Done commits it to the timeline or Cancel removes it.
 * EventBus subscribers back up sticker geometry when frame mode 1 or 2 starts and restore it when
 * mode 2 is cancelled.
 */
package com.prilaren.xefx.activity.edit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.App;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.StickerAdapter;
import com.prilaren.xefx.adapter.StickerPackAdapter;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.StickerInfo;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.event.AddStickerBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveStickerBarEvent;
import com.prilaren.xefx.event.ScrollFramesEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.DeviceInfo;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.fxsticker.FxSticker;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.prilaren.xefx.view.fxsticker.StickerLoader;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerPanelController extends BasePanel {
    /**
     * Public and set from outside; while it is null, createStickerBar returns an empty StickerBar
     * and bar-selection events are ignored.
     */
    public VideoPreviewDrawer editPlayer;
    /**
     * The item most recently passed to addStickerFromItem. It is set even when loading then fails,
     * decides whether the favourite button shows, and is reset to null by Done and Cancel.
     */
    public PackBean.ItemsBean currentItem;
    private RelativeLayout stickerPanel;
    /**
     * Parent of every sticker view; its laid-out size bounds each sticker in fitStickerRect and
     * centres new ones.
     */
    private FrameLayout overlayLayer;
    private SmartRecyclerView packRecycler;
    private SmartRecyclerView stickerRecycler;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView favoriteButton;
    private StickerPackAdapter packAdapter;
    private StickerAdapter stickerAdapter;
    private MediaInfo mediaInfo;
    /**
     * Every sticker view currently on the overlay, pendingView included, in the order added; null
     * until initViews runs, and onStickerItemClicked caps its size at 10.
     */
    public List<OkStickerView> stickerViews;
    private List<FxStickerView> fxStickerViews;
    /**
     * Timeline bars keyed by sticker view id; addStickerFromItem fills it, removeStickerView
     * empties an entry, and restoreStickerView puts one back.
     */
    private Map<Integer, StickerBar> stickerBars;
    /**
     * The view showing a selection border, or null; it may be the same object as pendingView.
     */
    private OkStickerView selectedView;
    /**
     * A sticker added while the panel is open but not yet committed; a later item click reuses
     * this view instead of adding another.
     */
    private OkStickerView pendingView;
    /**
     * Geometry snapshots keyed by sticker id, filled by backupAllStickers and read once by
     * restoreBackup.
     */
    public Map<Integer, StickerInfo> stickerInfos;
    public List<OkStickerView> backupStickerViews;
    /**
     * Items committed by Done, keyed by sticker id in commit order; logStickerSaveStats reports
     * them and the delete icon removes an entry.
     */
    public Map<Integer, PackBean.ItemsBean> savedStickerItems;

    private EditActivity activity;

    public StickerPanelController(EditActivity parent, MediaInfo info) {
        activity = parent;
        mediaInfo = info;
    }

    private Rect fitStickerRect(OkStickerView osv, float ratio) {
        if (osv == null)
            return new Rect(0, 0, 0 ,0);

        // 按照拍摄视频区域的比例算，
        float parentRatio = overlayLayer.getWidth() * 1.0f / overlayLayer.getHeight();
        int targetWidth = overlayLayer.getWidth();
        int targetHeight = (int) (targetWidth / ratio);
        if (parentRatio > ratio) {
            targetHeight = overlayLayer.getHeight();
            targetWidth = (int) (targetHeight * ratio);
        }

        // Read before baseWidth and baseHeight change, so the user's current zoom is applied again
        // on top of the new base size.
        float currentScale = osv.getScaleFactor();

        osv.baseWidth = targetWidth;
        osv.baseHeight = targetHeight;

        targetWidth *= currentScale;
        targetHeight *= currentScale;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        osv.setLayoutParams(params);
        // The rect is anchored at the origin; callers use only its width and height.
        return new Rect(0, 0, targetWidth, targetHeight);
    }

    private OkStickerView findStickerView(int stickerId) {
        // Linear search by id; returns null before initViews or when no view has that id.
        if (stickerViews == null)
            return null;
        for (int i = 0; i < stickerViews.size(); i++) {
            OkStickerView osv = stickerViews.get(i);
            if (osv != null && osv.id == stickerId)
                return osv;
        }
        return null;
    }

    private OkStickerView addStickerView(int id, float ratio) {
        final OkStickerView osv = new OkStickerView(activity);
        osv.id = id;
        Rect margin = fitStickerRect(osv, ratio);
        // Centres the sticker in the overlay; for an overlay 1080 wide and a sticker 960 wide, x =
        // (1080 - 960) / 2 = 60.
        osv.setPosition((overlayLayer.getWidth() - margin.width()) / 2f, (overlayLayer.getHeight() - margin.height()) / 2f);
        osv.setShowBorderAndIcon(false);
        osv.setEditEnabled(true);
        // The view joins stickerViews before any content is attached; addStickerFromItem attaches
        // the FxStickerView right after.
        stickerViews.add(osv);
        overlayLayer.addView(osv);
        osv.setOperationListener(new OkStickerView.OperationListener() {
            @Override
            public void onDelete(OkStickerView osv) {
                // Removes whichever view is currently selected, then drops the saved item stored
                // under this listener's view id.
                deleteSelectedSticker();

                if (savedStickerItems != null) {
                    savedStickerItems.remove(osv.id);
                }

                EventBus.getDefault().post(new SelectStickerEvent(false));
                EventTracker.logStat("effect_close");
            }

            @Override
            public void onScale(OkStickerView osv, float scaleFactor) {
                FxStickerView fsv = (FxStickerView) osv.getContentView();
                if (fsv == null)
                    return;

                // Passes the scaled content size down so the animation renders at the new size.
                fsv.postUpdateSize((int) osv.getContentWidth(), (int) osv.getContentHeight());
            }

            @Override
            public void onSelect(OkStickerView osv) {
                // A tap selects only when the sticker has content, that content is visible
                // (outside its time span it is INVISIBLE), the panel is closed, and edit mode is 1
                // or 2.
                if (osv.getContentView() == null
                        || !osv.getContentView().isShown()
                        || isPanelShown()
                        || (activity.getEditMode() != 2 && activity.getEditMode() != 1))
                    return;

                osv.bringToFront();
                // Clears the borders of the old selected and pending views before bordering the
                // tapped one, so only one border stays visible.
                setStickerSelected(selectedView, true);
                setStickerSelected(pendingView, true);
                setStickerSelected(osv, false);
                selectedView = osv;

                StickerBar stickerBar = stickerBars.get(osv.id);

                // Announces the selection together with this sticker's timeline bar, which may be
                // null if the view has none.
                EventBus.getDefault().post(new SelectStickerEvent(true, stickerBar));
            }

            @Override
            public void onFlipX(OkStickerView osv) {
                FxStickerView fsv = (FxStickerView) osv.getContentView();
                if (fsv == null)
                    return;

                fsv.postToggleFlipX();

                EventTracker.logStat("effect_rightleft");
            }

            @Override
            public void onFlipY(OkStickerView osv) {
                FxStickerView fsv = (FxStickerView) osv.getContentView();
                if (fsv == null)
                    return;

                fsv.postToggleFlipY();

                EventTracker.logStat("effect_updown");
            }
        });
        return osv;
    }

    private void onPackItemClicked(int position, PackBean data, boolean selected, boolean useSlide) {
        if (stickerAdapter == null)
            return;

        // Prepares the pack's items before the adapter shows them; the item list then jumps back
        // to its first entry.
        data.setItemsPackName();
        stickerAdapter.setPack(data);

        if (useSlide) {
            packRecycler.smoothScrollToCenter(position);
        }

        stickerRecycler.jumpToPosition(0);
    }

    /**
     * Playback callbacks can arrive off the UI thread, and the views must only be touched on the
     * main thread. The second argument is the trim start.
     */
    private void updateStickerTimesAsync(long timeMs, long trimStart) {
        // Timestamps are forwarded as received; updateStickerTimes subtracts the second from the
        // first.
        ThreadUtil.runOnMain(() -> updateStickerTimes(timeMs, trimStart));
    }

    public void onPlayProgressIgnored(long timeMs, long trimStartMs, long trimEndMs, long durationMs) {
    }

    public void onPlayStarted(long timeUs, long durationUs, long startTimeUs, long endTimeUs) {
        // Uses the same sync as onFrameTimeUpdate; the duration and end time are not used.
        updateStickerTimesAsync(timeUs, startTimeUs);
    }

    private void onDoneClicked(View v) {
        EventTracker.logEvent("Effect", "Effect_done");
        // The activity is told first; statistics follow, then the pending sticker is committed.
        activity.onPanelDone();

        if (currentItem != null && currentItem.packBean != null) {
            EventTracker.logStat("资源完成的统计", String.format("done_sticker_%s_%s", currentItem.packBean.display, currentItem.name));
            currentItem.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        // Logs the new-resource event only for a sticker resource whose eventLog flag is still
        // false.
        if (activity.newResource != null && activity.newResource.resType == ToolType.STICKER && !activity.newResource.eventLog) {
            EventTracker.logEvent("贴纸上新弹窗的统计", "new_" + activity.newResource.resType + "_" + activity.newResource.resName + "_play", "1.8.0");
        }

        if (savedStickerItems == null)
            savedStickerItems = new LinkedHashMap<>();

        // Must run before finishStickerEdit, which sets pendingView to null; after that the item
        // could no longer be linked to its sticker id.
        if (pendingView != null && currentItem != null) {
            savedStickerItems.put(pendingView.id, currentItem);
        }

        stickerAdapter.select(null);
        currentItem = null;

        // Done slides the panel out animated and, when stickers exist, offers the apply button.
        finishStickerEdit(true, false);
        StickerPackManager.scheduleFavouritesSave(true);
    }

    private void releaseStickerView(OkStickerView osv) {
        if (osv == null)
            return;
        FxStickerView fsv = (FxStickerView) osv.getContentView();
        // The ids are gathered while osv is still in stickerViews; removeStickerView calls this
        // before it removes the view, so osv's own id is among the owners released below.
        List<Integer> ownerIDs = getStickerViewIds();
        osv.detachContentView();

        // Without content there is nothing to stop, so the loader is not told to release anything.
        if (fsv == null)
            return;
        fxStickerViews.remove(fsv);
        fsv.stop();

        StickerLoader.getInstance().releaseOwners(ownerIDs);
    }

    /**
     * Reuses a pending view for a newly chosen sticker: the old content is released, the view
     * takes the new id, and it is resized for the new ratio around its old centre.
     */
    private void relocateStickerView(OkStickerView osv, int id, float ratio) {
        releaseStickerView(osv);

        osv.id = id;
        // The centre is read before fitStickerRect swaps the layout params, so getX and getWidth
        // still give the old frame. With x=60 and width 960 the centre is 540; a new width of 1080
        // then puts x at 0.
        int centerX = (int) (osv.getX() + osv.getWidth() / 2.0f);
        int centerY = (int) (osv.getY() + osv.getHeight() / 2.0f);
        Rect margin = fitStickerRect(osv, ratio);
        osv.setPosition((int) (centerX - margin.width() / 2.0f), (int) (centerY - margin.height() / 2.0f));
    }

    private void restoreStickerView(OkStickerView osv, StickerInfo info) {
        // Views without content or without a snapshot are skipped, so the bar, lists and overlay
        // stay as they are for them.
        if (osv.getContentView() == null || info == null)
            return;

        // 1、stickerBars 的处理
        stickerBars.put(osv.id, info.getOriginalStickerBar());
        // Each list is checked first, because a view that was never deleted is still in the lists
        // and would otherwise appear twice.
        if (!fxStickerViews.contains(osv.getContentView())) {
            fxStickerViews.add((FxStickerView) osv.getContentView());
        }
        if (!stickerViews.contains(osv)) {
            stickerViews.add(osv);
        }
        if (osv.getParent() == null) {
            overlayLayer.addView(osv);
        }
        // 2、stickerView 内部属性的处理
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(info.width, info.height);
        // Restores the snapshot's outer size, position and rotation; the content size is then
        // derived from that outer size.
        osv.setLayoutParams(params);
        osv.setPosition(info.x,info.y);
        osv.setRotation(info.rotation);
        FxStickerView fsv = (FxStickerView) osv.getContentView();
        osv.setContentView(fsv); // 相当于 未执行从view 与 fsv 的隔绝
        fsv.postUpdateSize((int) osv.toContentWidth(info.width), (int) osv.toContentHeight(info.height));
        osv.refreshContent();

        // Puts the bar back on the timeline; it matches the RemoveStickerBarEvent posted when the
        // view was deleted.
        EventBus.getDefault().post(new AddStickerBarEvent(info.getOriginalStickerBar()));
    }

    /**
     * The flag is inverted: true hides the border and unselects, false shows both. A null view is
     * ignored.
     */
    private void setStickerSelected(OkStickerView osv, boolean deselect) {
        if (osv == null)
            return;
        osv.setShowBorderAndIcon(!deselect);
        osv.setSelect(!deselect);
    }

    private boolean onStickerItemClicked(int position, PackBean.ItemsBean data, boolean needUnlock) {
        // When needUnlock is set, no sticker is added and false is returned.
        stickerRecycler.smoothScrollToCenter(position);
        if (needUnlock) {
            // Only slots 0 and 1 can be filled, slot 0 when the item has a pack and slot 1 when a
            // new-resource popup is active; the rest stay null.
            FirebaseEvent[] stickerEnters = new FirebaseEvent[4];
            FirebaseEvent[] stickerSubPurchases = new FirebaseEvent[4];
            if (data != null && data.packBean != null) {
                String enter = String.format("subscription_%s_enter", data.packBean.pack_name);
                String purchase = String.format("subscription_%s_unlock", data.packBean.pack_name);
                stickerEnters[0] = new FirebaseEvent("资源内购的统计", enter);
                stickerSubPurchases[0] = new FirebaseEvent("资源内购的统计", purchase);
            }
            if (activity.newResource != null) {
                String enter = String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName);
                String purchase = String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName);
                stickerEnters[1] = new FirebaseEvent("资源内购的统计", enter);
                stickerSubPurchases[1] = new FirebaseEvent("资源内购的统计", purchase);
            }
            ProActivity.start(activity, 1, stickerEnters, stickerSubPurchases);
            return false;
        }

        // The count includes pendingView, so at 10 stickers even swapping the pending sticker's
        // item is refused.
        if (stickerViews.size() >= 10) {
            ToastUtil.show(String.format(activity.getString(R.string.sticker_limit_max), "10"));
            return false;
        }

        // The low-memory toast is only a warning; the sticker is still added after it.
        if (DeviceInfo.getFreeHeapMemory() < 160L
                || DeviceInfo.getAvailableMemory(activity) < 0.5f) {
            ToastUtil.show(activity.getString(R.string.low_memory));
        }

        addStickerFromItem(data, false);
        updateFavoriteButton();

        if (data != null && data.packBean != null) {
            EventTracker.logStat("资源点击的统计", String.format("click_sticker_%s_%s", data.packBean.display, data.name));
        }

        return true;
    }

    private void updateStickerTimes(long timeMs, long trimStart) {
        // Both collections are created together in initViews, so these null checks are true only
        // before the panel is first built.
        if (fxStickerViews == null || stickerBars == null)
            return;

        // Converts the player time to a position relative to the trim start, the same base the
        // bars use.
        long videoTimeMs = timeMs - trimStart;

        for (OkStickerView osv : stickerViews) {
            if (osv.getContentView() == null)
                continue;

            FxStickerView fsv = (FxStickerView) osv.getContentView();
            StickerBar bar = stickerBars.get(fsv.getStickerId());
            // Bars with zero duration are skipped, which also keeps the modulo below from dividing
            // by zero.
            if (bar == null || bar.stickerDuration == 0)
                continue;

            if (videoTimeMs >= bar.startTimeInVideo && videoTimeMs <= bar.endTimeInVideo) {
                // The animation loops within its span. With start 2000, duration 1500 and video
                // time 5200: elapsed 3200, and 3200 % 1500 = 200.
                fsv.setCurrentTime((videoTimeMs - bar.startTimeInVideo) % bar.stickerDuration);
                fsv.setVisibility(View.VISIBLE);
                // Inside the span the border shows only for the selected view; outside it the
                // sticker is rewound, hidden and left without a border.
                setStickerSelected(osv, selectedView != osv);
            } else {
                fsv.rewind();
                // hide
                fsv.setVisibility(View.INVISIBLE);
                setStickerSelected(osv, true);
            }

        }
    }

    private void onCancelClicked(View v) {
        // 隐藏所有的白色边框
        setStickerSelected(selectedView, true);
        setStickerSelected(pendingView, true);

        if (pendingView != null) {
            // Only the uncommitted sticker is discarded; stickers already committed by Done stay
            // on the overlay.
            removeStickerView(pendingView);
            pendingView = null;
        }

        stickerAdapter.select(null);
        currentItem = null;

        showStickerPanel(false);
        activity.onPanelClose();

        // 如果有加过贴纸 DONE/CANCEL 都会出现应用按钮
        if (getStickerCount() > 0) {
            activity.showApplyButton();
        } else {
            activity.hideApplyButton();
        }
    }

    private void removeStickerView(OkStickerView osv) {
        if (osv == null)
            return;
        // Clears the pending reference first so later code never touches a removed view.
        if (osv == pendingView)
            pendingView = null;
        releaseStickerView(osv);
        stickerViews.remove(osv);
        overlayLayer.removeView(osv);
        // The removed bar, which may be null, is posted so the timeline drops it too.
        StickerBar stickerBar = stickerBars.remove(osv.id);
        EventBus.getDefault().post(new RemoveStickerBarEvent(stickerBar));
    }

    private void setStickersRespondTouch(boolean respond) {
        if (stickerViews == null) return;
        for (OkStickerView osv : stickerViews) {
            osv.setRespondTouch(respond);
        }
    }

    private void finishStickerEdit(boolean isDone, boolean isSingleSticker) {
        // isDone picks the animated slide; the single-sticker path from addStickerByName hides the
        // panel without animation.
        setStickerPanelVisible(false, isDone);

        // Stickers added by name never show the apply button, even if other stickers exist.
        if (getStickerCount() > 0 && !isSingleSticker) {
            // 提供应用选项
            activity.showApplyButton();
        } else {
            // 取消应用选项
            activity.hideApplyButton();
        }

        setStickerSelected(selectedView, true);
        setStickerSelected(pendingView, true);

        selectedView = null;

        EventBus.getDefault().post(new SelectStickerEvent(false));

        // With nothing pending, the panel only closes and selection is cleared; no bar is posted.
        if (pendingView == null)
            return;

        StickerBar stickerBar = stickerBars.get(pendingView.id);

        // Committing means publishing the pending sticker's bar to the timeline.
        EventBus.getDefault().post(new AddStickerBarEvent(stickerBar));

        View v = pendingView.getContentView();
        pendingView = null;

        if (v != null) {
            FxStickerView sticker = (FxStickerView) v;

            // A sticker added hidden was never started, so the stop-and-redraw step runs only for
            // one that was playing.
            if (!sticker.isPlaying())
                return;

            sticker.stop();
            sticker.redrawInBackground();
        }
    }

    private void onFavoriteClicked(View v) {
        if (currentItem == null)
            return;

        // The button's selected state mirrors whether currentItem is already a favourite (set in
        // updateFavoriteButton), so it chooses between removing and adding.
        if (favoriteButton.isSelected()) {
            int position = StickerPackManager.removeFavourite(currentItem);
            // The item list is updated only while it shows the favourites pack; other packs are
            // unaffected.
            if (StickerPackManager.isFavouritePack(stickerAdapter.getPack())) {
                stickerAdapter.onItemRemoved(position);
            }

            // The favourites pack sits at pack index 0; when its last item goes, the pack is
            // removed there and, if it was the selected pack, index 0 is selected again.
            if (StickerPackManager.loadFavourites().getItemsCount() == 0) {
                StickerPackManager.reload();
                packAdapter.onItemRemoved(0);
                if (packAdapter.getSelectedPack() == StickerPackManager.loadFavourites()) {
                    packAdapter.select(0);
                }
            }

            ToastUtil.show(activity.getString(R.string.sticker_cancel_suc));
        } else if (!StickerPackManager.isFavouriteFull()) {
            // A return value of 1 adds the favourites pack at index 0 of the pack list, the
            // reverse of the removal above.
            if (StickerPackManager.addFavourite(currentItem) == 1) {
                StickerPackManager.reload();
                packAdapter.onItemInserted(0);
            }
            if (StickerPackManager.isFavouritePack(stickerAdapter.getPack())) {
                int index = StickerPackManager.indexOfItem(currentItem);
                stickerAdapter.onItemInserted(index);
            }

            ToastUtil.show(activity.getString(R.string.sticker_collected_suc));

            if (currentItem.pack_name != null) {
                EventTracker.logStat("资源收藏的统计", String.format("collect_sticker_%s_%s",
                        currentItem.pack_name, currentItem.name));
            }
        } else if (StickerPackManager.isFavouriteFull()) {
            // When favourites are full, a toast with the limit 50 shows and the button is left
            // unchanged.
            ToastUtil.show(String.format(activity.getString(R.string.sticker_full_collect_tip),
                    50));
            return;
        }

        updateFavoriteButton();
    }

    private void backupStickerView(OkStickerView osv) {
        // Only views with a bar are backed up, so restoreBackup never restores a sticker without a
        // timeline span.
        if (osv == null || stickerBars.get(osv.id) == null)
            return;
        // 2、stickerView 内部属性的备份
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.width = osv.getWidth();
        stickerInfo.height = osv.getHeight();
        stickerInfo.x = osv.getX();
        stickerInfo.y = osv.getY();
        stickerInfo.rotation = osv.getRotation();
        // The original bar is kept so restoreStickerView can put that same bar back; the copy is
        // stored beside it.
        stickerInfo.originalStickerBar = stickerBars.get(osv.id);
        stickerInfo.copyStickerBar = new StickerBar(stickerInfo.originalStickerBar);
        // Each view goes into stickerInfos under its id and into backupStickerViews, the order
        // restoreBackup walks.
        stickerInfos.put(osv.id, stickerInfo);

        backupStickerViews.add(osv);
    }


    public StickerBar createStickerBar(PackBean.ItemsBean data, int id, long stickerDurationUs) {
        if (editPlayer== null || activity == null)
            return new StickerBar();

        // The item's cover path serves as the bar's display image, and the bar starts at the
        // activity's current time and runs to the player's end time.
        String display = StickerPackManager.getItemCoverPath(data.packBean, data);
        long currentTime = activity.getCurrentTime();
        long endTime = editPlayer.getEndTime();
        long videoDuration = editPlayer.getDuration();
        return new StickerBar(id, display, stickerDurationUs, currentTime, endTime, videoDuration);
    }

    @Override
    public void releaseResources() {
        // The loader cache is cleared on a background thread; the favourites save is scheduled at
        // the same time.
        clearStickerCacheAsync();
        StickerPackManager.scheduleFavouritesSave(true);
    }
    public int getStickerCount() { return stickerViews != null ? stickerViews.size() : 0;  }
    /**
     * Removes every border and forgets both references, but removes no view: a pending sticker
     * stays on the overlay uncommitted.
     */
    public void clearSelection() {
        if (stickerViews != null) {
            for (OkStickerView osv : stickerViews) {
                setStickerSelected(osv, true);
            }
        }
        selectedView = null;
        pendingView = null;
    }
    public void deselectStickerIfHidden() {
        // Runs only once the panel exists and is hidden, so an open panel keeps its selection.
        if (stickerPanel != null && !stickerPanel.isShown() && selectedView != null) {
            setStickerSelected(selectedView, true);
            selectedView = null;
            EventBus.getDefault().post(new SelectStickerEvent(false));
        }
    }
    /**
     * Releases loader owners for every current sticker id and requests garbage collection, both
     * off the main thread.
     */
    public void updateStickerCacheAsync() { ThreadUtil.runInBackground(this::updateStickerCache); }
    public void clearStickerCacheAsync() { ThreadUtil.runInBackground(StickerPanelController::clearStickerCache); }
    public void addStickerByName(String packName, String itemName) {
        // Views are built before the arguments are checked, so a call with a null name still
        // inflates the panel.
        if (stickerPanel == null) initViews();
        if (packName == null || itemName == null) return;

        PackBean data = StickerPackManager.findPack(packName);
        // An unknown pack name gets a placeholder pack with no items, so the lookup below falls
        // through to the bare item.
        if (data == null) { data = new PackBean(); data.pack_name = packName; }

        boolean found = false;
        List<PackBean.ItemsBean> items = data.items;
        if (items != null) {
            for (PackBean.ItemsBean item : items) {
                if (item.name.equals(itemName)) {
                    item.packBean = data;
                    // Found items are added hidden and committed at once as a single sticker; no
                    // user interaction is needed.
                    addStickerFromItem(item, true);
                    finishStickerEdit(false, true);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // The bare item has only a name and pack; if its files cannot be listed,
            // addStickerFromItem shows a toast and returns, and finishStickerEdit still runs.
            PackBean.ItemsBean data2 = new PackBean.ItemsBean();
            data2.packBean = data;
            data2.name = itemName;
            addStickerFromItem(data2, true);
            finishStickerEdit(false, true);
        }
    }
    public void showStickerPanel(boolean visible) { setStickerPanelVisible(visible, true); }
    public void setStickerPanelVisible(boolean visible, boolean animate) {
        // Every show or hide first makes sure the stub is inflated.
        initViews();

        if (visible) {
            if (animate) {
                // The animated path slides the bottom margin between -200dp and 0; the other path
                // only toggles visibility.
                AnimationUtil.slideBottomMargin(stickerPanel, ScreenUtils.dpToPx(-200), 0);
            } else {
                stickerPanel.setVisibility(View.VISIBLE);
            }
            updateFavoriteButton();
            // Opening the panel hides the selected sticker's border but keeps selectedView.
            setStickerSelected(selectedView, true);

            EventTracker.logEvent("Effect", "Enter_effect");
        } else {
            if (animate) {
                AnimationUtil.slideBottomMarginDefault(stickerPanel, 0, ScreenUtils.dpToPx(-200));
            } else {
                stickerPanel.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void refreshAdapters() {
        if (packAdapter != null) {
            packAdapter.notifyDataSetChanged();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }
    public void selectPackByName(String packName) {
        // The item selection is cleared even when packName is empty and nothing else changes.
        stickerAdapter.setSelectedPosition(-1);
        if (TextUtils.isEmpty(packName)) return;
        int index = packAdapter.indexOfPackName(packName);
        packAdapter.select(index);
        packRecycler.scrollToPosition(index);
    }
    public boolean isPanelShown() { return stickerPanel != null && stickerPanel.isShown(); }
    /**
     * Public, but favoriteButton exists only after initViews.
     */
    public void bindFavoriteButton() { favoriteButton.setOnClickListener(this::onFavoriteClicked); }
    public void onFrameTimeUpdate(long timeUs, long durationUs, long startTimeUs, long endTimeUs) {
        // Scrubbing frame updates reuse the same main-thread sync as playback start.
        updateStickerTimesAsync(timeUs, startTimeUs);
    }
    public void logStickerSaveStats() {
        // Nothing is logged when no sticker view exists, even if savedStickerItems has entries.
        if (getStickerCount() <= 0)
            return;
        EventTracker.logEvent("Edit", "edit_done with stickers");
        EventTracker.logEvent(mediaInfo.mediaType, "edit_done with stickers", "1.9.5");
        if (savedStickerItems != null) {
            for (PackBean.ItemsBean item : savedStickerItems.values()) {
                // Items without a pack are skipped because the statistic uses the pack's display
                // name.
                if (item.packBean == null) continue;
                EventTracker.logStat("资源完成的统计", String.format("save_sticker_%s_%s", item.packBean.display, item.name));
                item.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
            }
        }
    }
    private void initViews() {
        // The early return makes this idempotent; a ViewStub can be inflated only once, so a
        // second inflate would throw.
        if (stickerPanel != null) return;
        ViewStub stub = activity.findViewById(R.id.stub_sticker_panel);
        stub.inflate();
        // These lookups succeed only after the inflate above has added the panel's layout.
        overlayLayer = activity.findViewById(R.id.fl_over_layer);
        stickerPanel = activity.findViewById(R.id.rl_sticker_panel);
        packRecycler = activity.findViewById(R.id.rv_sticker_packs);
        stickerRecycler = activity.findViewById(R.id.rv_stickers);
        doneButton = activity.findViewById(R.id.iv_sticker_done);
        cancelButton = activity.findViewById(R.id.iv_sticker_cancel);
        favoriteButton = activity.findViewById(R.id.iv_favorites);

        // Collections are created here, so the null checks elsewhere mean the panel has not been
        // built yet.
        stickerViews = new LinkedList<>();
        fxStickerViews = new LinkedList<>();
        stickerBars = new LinkedHashMap<>();
        stickerInfos = new LinkedHashMap<>();
        backupStickerViews = new LinkedList<>();
        setupRecyclers();
        bindDoneButton();
        bindCancelButton();
        bindFavoriteButton();
    }
    private void setupRecyclers() {
        packAdapter = new StickerPackAdapter();
        packAdapter.setPacks(StickerPackManager.refreshPacks());
        SmoothLinearLayoutManager layout1 = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        packRecycler.setLayoutManager(layout1);
        packRecycler.setHasFixedSize(true);
        packRecycler.setSpeed(0.8f);
        packRecycler.setAdapter(packAdapter);
        ((DefaultItemAnimator)packRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        stickerAdapter = new StickerAdapter(mediaInfo);
        SmoothLinearLayoutManager layout2 = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layout2);
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setSpeed(0.5f);
        stickerRecycler.setAdapter(stickerAdapter);
        ((DefaultItemAnimator)stickerRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Listeners are bound before select(0), so any callback from selecting the first pack
        // reaches onPackItemClicked with stickerAdapter already built.
        bindPackAdapterListener();
        bindStickerAdapterListener();

        packAdapter.select(0);
    }
    private void updateFavoriteButton() {
        // With no current item the button is hidden; its selected state shows favourite
        // membership.
        favoriteButton.setSelected(StickerPackManager.containsFavourite(currentItem));
        favoriteButton.setVisibility(currentItem != null ? View.VISIBLE : View.GONE);
    }
    private void bindPackAdapterListener() {
        packAdapter.setListener(this::onPackItemClicked);
    }
    private void bindStickerAdapterListener() {
        stickerAdapter.setListener(this::onStickerItemClicked);
    }
    // 1 on devices with enough memory, 2 otherwise
    private int getRenderQuality() {
        // The threshold here (0.8) is stricter than the low-memory warning in onStickerItemClicked
        // (0.5), so a device at 0.6 gets no warning but value 2.
        return DeviceInfo.getFreeHeapMemory() >= 160L && !(DeviceInfo.getAvailableMemory(App.context) < 0.8) ? 1 : 2;
    }
    public void addStickerFromItem(PackBean.ItemsBean data, boolean initHidden) {
        // Set before the file checks, so currentItem keeps this item even when the method returns
        // early.
        currentItem = data;
        List<File> files = StickerPackManager.listItemFiles(data.packBean, data);
        if (files == null || files.size() == 0 || !files.get(0).exists()) {
            ToastUtil.show(App.context.getString(R.string.sticker_not_downloaded));
            return;
        }

        Bitmap bmp;
        try {
            // Only the first frame is decoded, to read its aspect ratio; the bitmap is recycled
            // right after.
            bmp = EncryptShaderUtil.instance.getImageFromFullPath(files.get(0).getPath());
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            ToastUtil.show(activity.getString(R.string.low_memory));
            return;
        }

        if (bmp == null || bmp.isRecycled()) {
            Log.e("", "addSticker: bitmap is null");
            return;
        }

        float ratio = bmp.getWidth() * 1.0f / bmp.getHeight();
        bmp.recycle();

        FxSticker sticker = new FxSticker();
        sticker.id = activity.nextStickerId();
        // Frames are timed at 24 per second; 48 files give a natural duration of 2.0 seconds.
        sticker.duration = files.size() / 24.0f;
        sticker.step = getRenderQuality();

        // A fixed item duration wins and sets the speed: natural 2.0 s over 4.0 s gives speed 0.5.
        // Otherwise a speed of 2 shortens 2.0 s to 1.0 s.
        if (data.duration > 0) {
            data.speed = sticker.duration / data.duration;
            sticker.duration = data.duration;
        } else if (data.speed != 1){
            sticker.duration /= data.speed;
        }

        sticker.ratio = ratio;
        sticker.paths = new ArrayList<>(files.size());

        for (int i = 0; i < files.size(); i++) {
            sticker.paths.add(files.get(i).getPath());
        }

        // A pending sticker is reused: the loader releases its old id before the view is relocated
        // under the new one.
        if (pendingView != null) {
            StickerLoader.getInstance().releaseOwner(pendingView.id);
            relocateStickerView(pendingView, sticker.id, sticker.ratio);
        } else {
            pendingView = addStickerView(sticker.id, sticker.ratio);
        }

        FxStickerView fsv = new FxStickerView(activity);

        // The bar length is in microseconds; 2.0 s gives 2,000,000.
        StickerBar stickerBar = createStickerBar(data, pendingView.id, (long) (sticker.duration * 1e6f));

        // The bar is keyed by pendingView.id, which now equals sticker.id, so time sync and
        // selection find it.
        stickerBars.put(pendingView.id, stickerBar);
        fxStickerViews.add(fsv);
        pendingView.setContentView(fsv);
        fsv.setSticker(sticker, (int) pendingView.toContentWidth(pendingView.getStickerWidth()), (int) pendingView.toContentHeight(pendingView.getStickerHeight()));
        fsv.setSleepTime(data.speed);

        // A sticker added hidden gets no border and, below, is not started; otherwise it is
        // bordered and becomes the selected view.
        setStickerSelected(pendingView, initHidden);
        if (selectedView != pendingView) {
            setStickerSelected(selectedView, true);
        }

        selectedView = pendingView;

        if (!initHidden)
            fsv.start();
    }
    /**
     * Static, so clearStickerCacheAsync can run it without any panel state.
     */
    private static void clearStickerCache() {
        StickerLoader.getInstance().clearCache();
        StickerLoader.getInstance().clearTasks();
    }
    private void updateStickerCache() {
        StickerLoader.getInstance().releaseOwners(getStickerViewIds());
        System.gc();
    }
    private List<Integer> getStickerViewIds() {
        // Returns a new list, empty before initViews, so callers may keep it after stickerViews
        // changes.
        List<Integer> result = new LinkedList<>();
        if (stickerViews != null)
            for (OkStickerView osv : stickerViews) {
                result.add(osv.id);
            }
        return result;
    }
    private void deleteSelectedSticker() {
        // The item selection is cleared only when the pending sticker is the one deleted, since
        // that sticker came from the selected item.
        if (stickerAdapter != null && selectedView == pendingView) {
            stickerAdapter.select(null);
        }

        setStickerSelected(selectedView, true);
        // removeStickerView ignores a null selectedView, so deleting with nothing selected only
        // logs.
        removeStickerView(selectedView);

        selectedView = null;

        EventTracker.logEvent("Effect", "Effect_delete");
    }
    private void bindCancelButton() { cancelButton.setOnClickListener(this::onCancelClicked); }
    private void bindDoneButton() {
        doneButton.setOnClickListener(this::onDoneClicked);
    }
    private void backupAllStickers() {
        // Old snapshots are cleared first so a new mode session never mixes with stale entries.
        clearBackup();
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i ++) {
                backupStickerView(stickerViews.get(i));
            }
        }
    }
    private void clearBackup() {

        if (stickerInfos != null) stickerInfos.clear();
        if (backupStickerViews != null) backupStickerViews.clear();
    }
    private void restoreBackup() {
        // 如果 stickerInfo 和 backupStickerViews 任意一个为空
        if (stickerInfos == null || stickerInfos.size() <= 0 ||
                backupStickerViews == null || backupStickerViews.size() <= 0) {
            clearBackup();
            return;
        }
        // 到这里这两个对象都不为空且都有数据，开始分次恢复
        for (OkStickerView osv : backupStickerViews) {
            restoreStickerView(osv, stickerInfos.get(osv.id));
        }
        // The backup is cleared after restoring, so one backup can be restored at most once.
        clearBackup();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelCancel(FrameCancelEvent event) {
        // Only mode 2 restores; the restore runs before selection is reset and touch is turned
        // back on.
        if (event.mode != 2) return;
        restoreBackup();
        setStickerSelected(selectedView, true);
        setStickerSelected(pendingView, true);
        selectedView = null;
        pendingView = null;
        setStickersRespondTouch(true);
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDelete(FrameDeleteEvent event) {
        // Deletes the selected sticker only for mode 2 frame deletes.
        if (event.mode != 2) return;
        deleteSelectedSticker();
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDone(FrameDoneEvent event) {
        // For other modes the only effect is that stickers accept touch again.
        if (event.mode != 2) {
            setStickersRespondTouch(true);
            return;
        }

        setStickerSelected(selectedView, true);
        setStickerSelected(pendingView, true);
        // Clearing the backup commits the session: a later cancel finds nothing to restore.
        clearBackup();
        selectedView = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelModeChanged(FrameModeChangedEvent event) {
        // Entering mode 1 or 2 snapshots every sticker and enables touch; any other mode disables
        // touch and drops the selection.
        if (event.mode == 2 || event.mode == 1) {
            backupAllStickers();
            setStickersRespondTouch(true);
        } else {
            setStickerSelected(selectedView, true);
            setStickersRespondTouch(false);
            selectedView = null;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelScrollFrames(ScrollFramesEvent event) {
        if (event == null || fxStickerViews == null || fxStickerViews.size() <= 0
                || stickerBars == null)
            return;

        // Unlike updateStickerTimes, the preview time is compared with the bars directly, with no
        // trim start subtracted.
        long previewTimeMs = event.previewTimeUs;
        for (OkStickerView osv : stickerViews) {
            if (osv.getContentView() == null)
                continue;

            FxStickerView fsv = (FxStickerView) osv.getContentView();
            // The reverse flag reaches every sticker with content, including those skipped below
            // for lacking a bar.
            fsv.setReverse(event.reverse);
            StickerBar bar = stickerBars.get(fsv.getStickerId());
            if (bar == null || bar.stickerDuration == 0)
                continue;

            if (previewTimeMs >= bar.startTimeInVideo && previewTimeMs <= bar.endTimeInVideo) {
                fsv.setCurrentTime((previewTimeMs - bar.startTimeInVideo) % bar.stickerDuration);
                fsv.setVisibility(View.VISIBLE);
                setStickerSelected(osv, !(selectedView == osv));
            } else {
                fsv.rewind();
                // hide
                fsv.setVisibility(View.INVISIBLE);
                setStickerSelected(osv, true);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelSelectStickerBar(SelectBarEvent event) {
        if (event.stickerBar == null || editPlayer == null)
            return;

        setStickerSelected(selectedView, true);
        selectedView = findStickerView(event.stickerBar.id);

        // Player position relative to its start; the selected sticker shows a border only when
        // that position falls inside the bar's span.
        long previewTimeMs = editPlayer.getCurrentTime()  - editPlayer.getStartTime();
        boolean deselect = previewTimeMs < event.stickerBar.startTimeInVideo || previewTimeMs > event.stickerBar.endTimeInVideo;
        setStickerSelected(selectedView, deselect);
        // With no view matching the bar id, selection ends empty and no event is posted.
        if (selectedView == null) {
            return;
        }
        selectedView.bringToFront();
        EventBus.getDefault().post(new SelectStickerEvent(true, stickerBars.get(selectedView.id)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectStickerEvent(SelectStickerEvent event) {
        // A text bar selected while edit mode is not 0 drops the sticker selection, so the two
        // kinds are not selected together.
        if (activity.getEditMode() != 0 && event.textBar != null) {
            setStickerSelected(selectedView, true);
            selectedView = null;
        }
    }
}

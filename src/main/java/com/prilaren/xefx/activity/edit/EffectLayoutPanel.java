/*
 * Runs the edit screen's effect panel, where the user browses effect groups and effects, previews
 * one on the shared renderer and an overlay layer, and adds or removes favourites. The first
 * togglePanel call inflates the views from a ViewStub and builds both lists; group and effect data
 * load on a background thread and reach the adapters on the UI thread, which then runs any
 * category requests queued before the load finished. Picking an item clears the previous preview
 * and applies the item's view, video, prism and sticker parts in that order. Back restores the
 * effect captured when the panel opened, while done keeps the current one. Playback callbacks
 * update the overlay views at most once per 500 ms.
 */
package com.prilaren.xefx.activity.edit;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.EffectAdapter;
import com.prilaren.xefx.adapter.EffectGroupAdapter;
import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.LayerShader;
import com.prilaren.xefx.bean.LayerShaderBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PrismEffect;
import com.prilaren.xefx.bean.StickerEffect;
import com.prilaren.xefx.bean.VideoEffect;
import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.media.shader.MaskShader;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.effectview.EffectImageView;
import com.prilaren.xefx.view.effectview.EffectViewFactory;
import com.prilaren.xefx.view.fxsticker.FxSticker;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.ryzenrise.xefx.R;

import java.util.ArrayList;
import java.util.List;

public class EffectLayoutPanel extends BasePanel {
    private EditActivity activity;
    private MediaInfo mediaInfo;
    public VideoPreviewDrawer renderer;

    private RelativeLayout effectPanel;
    private SmartRecyclerView groupList;
    private SmartRecyclerView itemList;
    private ImageView cancelButton;
    private ImageView doneButton;
    private FrameLayout overLayer;
    private ImageView favoriteButton;
    /**
     * Effect now previewed; null means none is applied, and updateFavoriteButton then hides the
     * favourite button.
     */
    public EffectBean currentEffect;

    private EffectGroupAdapter groupAdapter;
    private EffectAdapter effectAdapter;
    private EffectImageView effectView;
    private FxStickerView stickerView;

    /**
     * Captured by togglePanel(true) so that back can restore the effect that was showing before
     * the panel opened.
     */
    private EffectBean lastEffect;
    /**
     * Actions queued until data has loaded; created lazily and set back to null once drained, and
     * only touched inside the synchronized enqueue and drain methods.
     */
    private List<Runnable> pendingActions;
    /**
     * Set only in onDataLoaded on the UI thread; while false, onCategorySelected only queues its
     * request.
     */
    private boolean dataLoaded;

    public EffectLayoutPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Timestamp of the last accepted time update, shared by all three playback callbacks.
     */
    private long lastClickTime;

    /**
     * Calls within 500 ms of the last accepted one are dropped, not delayed: updates at 0, 300 and
     * 600 ms run only at 0 and 600. The accepted call is handed to the main thread because it
     * touches views.
     */
    private void seekEffectsThrottled(long currentTimeUs, long startTimeUs) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        ThreadUtil.runOnMain(() -> {
            seekEffects(currentTimeUs, startTimeUs);
        });
    }

    private void seekEffects(long currentTimeUs, long startTimeUs) {
        if (effectView != null) {
            effectView.updateFrame();
        }
        if (stickerView != null) {
            // Wraps elapsed time into the sticker's loop: current 7,500,000 µs, start 2,000,000
            // and duration 2,000,000 give 5,500,000 % 2,000,000 = 1,500,000. A sticker duration of
            // zero makes the long remainder throw ArithmeticException.
            long trimPosUs = (currentTimeUs - startTimeUs) % stickerView.getDurationUs();
            stickerView.setCurrentTime(trimPosUs);
        }
    }

    /**
     * Created on first need by showCollectDialog and reused afterwards.
     */
    private CollectTipDialog confirmDialog;

    /**
     * After the dialog is confirmed, the group strip jumps to the favourite effect group's
     * category, if that category is present.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();

        if (favoriteGroup != null) {
            groupAdapter.selectCategoryIfExists(favoriteGroup.category);
        }
    }

    /**
     * Toggles the favourite state of the previewed effect, keeping the group strip, the effect
     * list and the button in step with EffectConfigUtil's favourite store.
     */
    private void onFavoriteClick(View button) {
        EffectBean bean = this.currentEffect;

        if (bean == null) {
            return;
        }

        boolean collected = EffectConfigUtil.isFavorite(currentEffect);

        if (collected) {
            // 取消收藏
            EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();
            // Position and emptiness are read before removal, so if this removal empties the
            // favourite group, its strip entry is removed at the position it had.
            int groupPos = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean groupEmpty = favoriteGroup.isEmpty();

            // The stored favourite copy is looked up, and its list position is taken while it is
            // still present.
            final EffectBean effectBean = EffectConfigUtil.getFavorite(currentEffect);
            int effectPos = effectAdapter.positionOf(effectBean);

            boolean success = EffectConfigUtil.removeFavorite(currentEffect);
            if (groupEmpty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupRemoved(groupPos);
            }
            if (success) {
                effectAdapter.onItemRemoved(effectPos);
            }

            // Only when the previewed item is that favourite copy are the selection and
            // currentEffect cleared, so the button is then hidden by updateFavoriteButton.
            if (effectBean == currentEffect) {
                effectAdapter.onItemClicked(null);
                currentEffect = null;
            }

            ToastUtil.show(activity.getString(R.string.collect_remove));

        } else {
            // With no room left the tip dialog opens and nothing is added.
            boolean isFavoriteFull = EffectConfigUtil.isFavoriteFull();

            if (isFavoriteFull) {
                showCollectDialog();
                return;
            }

            EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();
            int groupPos = groupAdapter.indexOfCategory(favoriteGroup.category);
            // Same emptiness snapshot as above: adding the first favourite makes the favourite
            // group appear in the strip.
            boolean groupEmpty = favoriteGroup.isEmpty();
            EffectBean favorite = EffectConfigUtil.addFavorite(currentEffect);
            if (groupEmpty != favoriteGroup.isEmpty()) {
                groupAdapter.onGroupInserted(groupPos);
            }
            if (favorite != null) {
                effectAdapter.onItemInserted(favorite);
            }

            // Only fills the number in the limit tip's text.
            int maxCount = 50;
            String toastStr;
            // The limit tip shows when this add fills the favourites. Every other add shows the
            // plain success toast.
            if (EffectConfigUtil.isFavoriteFull()) {
                toastStr = String.format(activity.getString(R.string.collect_max_tip), maxCount);
            } else {
                toastStr = activity.getString(R.string.collect_suc);
            }

            ToastUtil.show(toastStr);
            // 特效收藏的统计
            if (currentEffect != null && currentEffect.category != null) {
                EventTracker.logVersionedEvent("资源收藏的统计", String.format("collect_layout_%s_%s", currentEffect.category, currentEffect.displayName), "1.9.0");
            }
        }

        // Runs after either branch, so the button shows the new state, or hides if currentEffect
        // was cleared.
        updateFavoriteButton();

        EventTracker.logSimpleEvent("click_favourite", "1.9.0");
    }

    /**
     * Runs posted after the sticker view is added; on a destroyed page the field stays null and
     * seekEffects leaves that sticker alone.
     */
    private void bindStickerView(FxStickerView stickerView) {
        if (activity == null || activity.isPageDestroyed()) {
            return;
        }

        this.stickerView = stickerView;
    }

    /**
     * Null runnables are ignored; synchronized with runPendingActions so a request is never lost
     * while the queue drains.
     */
    private synchronized void enqueueAfterLoad(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (pendingActions == null) {
            pendingActions = new ArrayList<>(2);
        }
        pendingActions.add(runnable);
    }

    private void scrollToCategory(String category) {
        if (category != null && groupAdapter != null) {
            groupAdapter.selectCategoryIfExists(category);
        }
    }

    /**
     * Called on the UI thread. The queue drains on a later main-loop pass, after the adapter
     * updates made here.
     */
    private void onDataLoaded(List<EffectGroupBean> groups, List<EffectBean> effects) {
        groupAdapter.setGroups(groups);
        effectAdapter.setEffects(effects);
        dataLoaded = true;
        itemList.post(() -> {
            runPendingActions();
        });
    }

    /**
     * clearCurrentEffect also nulls currentEffect, so the assignment comes after it; passing null
     * just clears the preview. The LUT each part sets replaces the one set before it, so a later
     * part's LUT wins. The null return also shields applyStickerEffect, which does not check its
     * argument.
     */
    private void applyEffect(EffectBean effect) {
        clearCurrentEffect();
        currentEffect = effect;
        if (effect == null) {
            return;
        }

        applyViewEffect(effect);
        applyVideoEffect(effect);
        applyPrismEffect(effect);
        applyStickerEffect(effect);
    }

    /**
     * Closes the panel and reapplies and reselects lastEffect; if nothing was applied before
     * opening, this clears the preview.
     */
    private void onLayoutBackClick(View v) {
        togglePanel(false);
        activity.onSubPanelClosed();
        applyEffect(lastEffect);
        effectAdapter.select(lastEffect);
        updateFavoriteButton();
        EventTracker.logEvent("Edit", "layout_back");
        EventTracker.logVersionedEvent(mediaInfo.mediaType, "layout_back", "1.9.5");
    }

    /**
     * Closes the panel keeping currentEffect as it is, logs whether an effect was chosen, then
     * tells the activity the layout is applied.
     */
    private void onLayoutDoneClick(View v) {
        togglePanel(false);
        activity.onSubPanelClosed();
        EventTracker.logEvent("Edit", "layout_done");
        EventTracker.logVersionedEvent(mediaInfo.mediaType, "layout_done", "1.9.5");

        // 进入编辑页后选择Effect
        if (currentEffect != null) {
            EventTracker.logEvent("Edit", "layout_edit done");
            EventTracker.logVersionedEvent(mediaInfo.mediaType, "layout_edit done", "1.9.5");
        }

        activity.onLayoutApplied();
    }

    /**
     * Only the first LUT entry is used, at full strength. Shader type 3 goes to the overlay
     * shader, and any other type to the layer shader.
     */
    private void applyViewEffect(EffectBean effect) {
        if (effect == null || effect.viewEffect == null) {
            return;
        }

        ViewEffectBean viewEffectBean = effect.viewEffect;

        List<BlendImage> effectBlendImages = viewEffectBean.getEffectBlendImages();
        if (effectBlendImages != null) {
            renderer.setEffectBlendImages(effectBlendImages);
        }

        // 绘制新的Lut
        List<BlendImage> lutBlendImages = viewEffectBean.getLutBlendImages();
        if (lutBlendImages != null && lutBlendImages.size() > 0) {
            renderer.setLut(lutBlendImages.get(0).getImagePath());
            renderer.setLutOpacity(lutBlendImages.get(0).opacity);
            renderer.setLutStrength(1.0f);
        }

        // shader
        LayerShaderBean layerShader = viewEffectBean.layerShader;
        if (layerShader != null) {
            if (layerShader.type == 3) {
                renderer.setOverlayShader(layerShader.shaderName);
            } else {
                renderer.setLayerShader(layerShader.shaderName, false, 0.5f);
            }
        }

        // At most one mask shader kind is applied, tested in order VHS, VHS2, radial blur, around
        // blur, film, blur, then hazy; grain is applied on its own.
        if (viewEffectBean.hasEffectParam()) {
            if (viewEffectBean.effectParams.VHSParams != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.VHS, viewEffectBean.effectParams.getVHSParams());
            } else if (viewEffectBean.effectParams.VHS2Params != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.VHS2, viewEffectBean.effectParams.getVHS2Params());
            } else if (viewEffectBean.effectParams.radialBlurParams != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.RADIAL_BLUR, viewEffectBean.effectParams.getRadialBlurParams());
            } else if (viewEffectBean.effectParams.aroundBlurParams != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.AROUND_BLUR, viewEffectBean.effectParams.getAroundBlurParams());
            } else if (viewEffectBean.effectParams.filmParams != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.FILM, viewEffectBean.effectParams.getFilmParams());
            } else if (viewEffectBean.effectParams.blurParams != null) {
                renderer.setShaderParams(MaskShader.ShaderKind.BLUR, viewEffectBean.effectParams.getBlurParams());
            } else if (viewEffectBean.effectParams.hazyParams != null) {
                renderer.setHazyParams(viewEffectBean.effectParams.getHazyParams());
            }


            if (viewEffectBean.effectParams.grainParams != null) {
                renderer.setGrainParams(viewEffectBean.effectParams.getGrainParams());
            }
        }
        // effect view
        EffectImageView effectView = EffectViewFactory.create(activity, viewEffectBean);
        if (effectView != null) {
            effectView.setEffect(viewEffectBean, overLayer.getWidth(), overLayer.getHeight());
            overLayer.addView(effectView, effectView.getMatchParentParams());
            renderer.setOverlayLayer(overLayer);
            renderer.setOverlayAffected(viewEffectBean.beAffected);
            this.effectView = effectView;
        }
    }


    /**
     * The parameter shadows the field of the same name. Nothing is applied unless isExist() is
     * true.
     */
    private void applyVideoEffect(EffectBean currentEffect) {
        if (currentEffect == null || currentEffect.videoEffect == null) {
            return;
        }

        if (currentEffect.videoEffect.isExist()) {
            VideoEffect videoEffectBean = currentEffect.videoEffect;
            renderer.setVideoEffect(videoEffectBean, 0);

            List<BlendImage> lutBlendImages = videoEffectBean.getLutBlendImages();
            if (lutBlendImages != null && lutBlendImages.size() > 0) {
                renderer.setLut(lutBlendImages.get(0).getImagePath());
                renderer.setLutOpacity(lutBlendImages.get(0).opacity);
            }

            List<BlendImage> effectBlendImages = videoEffectBean.getEffectBlendImages();
            if (effectBlendImages != null && effectBlendImages.size() > 0) {
                renderer.setEffectBlendImages(effectBlendImages);
            }

            // Hazy and grain are applied independently, then at most one mask shader kind, tested
            // in order VHS, VHS2, radial blur, around blur, film; there is no plain blur branch
            // here.
            if (videoEffectBean.hasEffectParam()) {
                if (videoEffectBean.effectParams.hazyParams != null) {
                    renderer.setHazyParams(videoEffectBean.effectParams.getHazyParams(1f));
                }

                if (videoEffectBean.effectParams.grainParams != null) {
                    renderer.setGrainParams(videoEffectBean.effectParams.getGrainParams());
                }

                if (videoEffectBean.effectParams.VHSParams != null) {
                    renderer.setShaderParams(MaskShader.ShaderKind.VHS, videoEffectBean.effectParams.getVHSParams());
                } else if (videoEffectBean.effectParams.VHS2Params != null) {
                    renderer.setShaderParams(MaskShader.ShaderKind.VHS2, videoEffectBean.effectParams.getVHS2Params());
                } else if (videoEffectBean.effectParams.radialBlurParams != null) {
                    renderer.setShaderParams(MaskShader.ShaderKind.RADIAL_BLUR, videoEffectBean.effectParams.getRadialBlurParams());
                } else if (videoEffectBean.effectParams.aroundBlurParams != null) {
                    renderer.setShaderParams(MaskShader.ShaderKind.AROUND_BLUR, videoEffectBean.effectParams.getAroundBlurParams());
                } else if (videoEffectBean.effectParams.filmParams != null) {
                    renderer.setShaderParams(MaskShader.ShaderKind.FILM, videoEffectBean.effectParams.getFilmParams());
                }
            }

            // shader
            LayerShader layerShader = videoEffectBean.layerShader;
            // Only types 3 and 0 are handled; any other shader type is ignored.
            if (layerShader != null) {
                if (layerShader.type == 3) {
                    renderer.setOverlayShader(layerShader.shaderName);
                } else if (layerShader.type == 0) {
                    renderer.setLayerShader(layerShader.shaderName, false, 0.5f);
                }
            }
        }
    }

    /**
     * A non-null effectPanel means the stub was already inflated; a ViewStub leaves the hierarchy
     * when inflated, so this must run only once.
     */
    private void inflateViews() {
        if (effectPanel != null) {
            return;
        }

        ViewStub stub = activity.findViewById(R.id.stub_effect_panel);
        stub.inflate();
        effectPanel = activity.findViewById(R.id.rl_effect_panel);
        groupList = activity.findViewById(R.id.rv_effect_groups);
        itemList = activity.findViewById(R.id.rv_effect_items);
        cancelButton = activity.findViewById(R.id.iv_effect_cancel);
        doneButton = activity.findViewById(R.id.iv_effect_done);
        overLayer = activity.findViewById(R.id.fl_effect_over_layer);
        overLayer.setVisibility(View.VISIBLE);
        favoriteButton = activity.findViewById(R.id.iv_effect_favorite);

        // Adapters are built before the listeners, which reference them.
        initAdapters();
        bindScrollListener();
        bindDoneClick();
        bindCancelClick();
        bindFavoriteClick();
    }

    /**
     * Needs a non-null bean; applyEffect guarantees that. The stickerView field is set one
     * main-loop pass later, and seekEffects skips the sticker until then.
     */
    private void applyStickerEffect(EffectBean bean) {
        if (bean.stickerEffect != null && renderer != null) {
            // 绘制贴纸(FxSticker)
            StickerEffect se = bean.stickerEffect;
            FxSticker fxSticker = se.generateFxSticker(bean.id);

            FxStickerView stickerView = new FxStickerView(activity);
            stickerView.setSticker(fxSticker, overLayer.getWidth(), overLayer.getHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overLayer.addView(stickerView, params);
            renderer.setOverlayLayer(overLayer);
            stickerView.post(() -> bindStickerView(stickerView));
            // lut
            List<BlendImage> lutBlendImages = se.getLutBlendImages();
            if (lutBlendImages != null && lutBlendImages.size() > 0) {
                renderer.setLut(lutBlendImages.get(0).getImagePath());
                renderer.setLutOpacity(lutBlendImages.get(0).opacity);
            }
        }
    }

    /**
     * Group 0 starts selected and change animations are turned off on both lists; data loading
     * starts on a background thread once the adapters are attached.
     */
    private void initAdapters() {
        // 1. 处理组选择
        this.groupAdapter = new EffectGroupAdapter();
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        ((DefaultItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);
        groupList.setAdapter(groupAdapter);

        // 2. 处理单个特效选择
        this.effectAdapter = new EffectAdapter(mediaInfo);
        itemList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemList.setHasFixedSize(true);
        ((DefaultItemAnimator) itemList.getItemAnimator()).setSupportsChangeAnimations(false);
        itemList.setAdapter(effectAdapter);

        ThreadUtil.runInBackground(this::loadCollectData);

        bindGroupListener();
        bindEffectListener();
    }

    private void bindCancelClick() {
        cancelButton.setOnClickListener(this::onLayoutBackClick);
    }

    public void bindDoneClick() {
        doneButton.setOnClickListener(this::onLayoutDoneClick);
    }

    private void bindGroupListener() {
        groupAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<EffectGroupBean>() {
            @Override
            public void onItemSelected(int position, EffectGroupBean group, boolean locked) {
                // Scrolls the group strip, then brings the first effect of that category to the
                // start of the item list; -1 means the category has no effects.
                if (effectAdapter == null) {
                    return;
                }
                groupList.scrollToMiddle(position);

                int firstTexturePos = effectAdapter.positionOfCategory(group.category);
                if (firstTexturePos == -1) {
                    return;
                }
                itemList.scrollToStart(firstTexturePos);
            }
        });
    }

    private void bindEffectListener() {
        effectAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<EffectBean>() {
            @Override
            public void onItemSelected(int position, EffectBean item, boolean locked) {
                itemList.scrollToMiddle(position);

                // A locked item opens the purchase screen instead of applying. Each event array
                // holds four slots, of which only the first two may be filled here, and the rest
                // stay null.
                if (locked) {
                    FirebaseEvent[] es = new FirebaseEvent[4];
                    FirebaseEvent[] us = new FirebaseEvent[4];

                    if (item != null) {
                        String eventName = String.format("subscription_%s_enter", item.category);
                        String unlockEventName = String.format("subscription_%s_unlock", item.category);
                        es[0] = new FirebaseEvent("资源内购的统计", eventName);
                        us[0] = new FirebaseEvent("资源内购的统计", unlockEventName);

                    }
                    if (activity.newResource != null) {
                        String id = String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName);
                        String unlockId = String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName);
                        es[1] = new FirebaseEvent(id);
                        us[1] = new FirebaseEvent(unlockId);
                    }
                    ProActivity.start(activity, 9, es, us);
                } else {
                    // Lets the activity act before the preview changes, then applies the item and
                    // refreshes the button.
                    activity.beforeEffectChange();
                    applyEffect(item);
                    updateFavoriteButton();
                    // 特效集合点击的统计
                    if (item != null && item.category != null) {
                        EventTracker.logResourceEvent("资源点击的统计", String.format("click_layout_%s_%s", item.category, item.displayName));
                        // 从收藏中选择的统计
                        if (item.favorite && item.originCategory != null) {
                            EventTracker.logVersionedEvent("资源点击的统计", String.format("click_layout_%s_%s", item.originCategory, item.displayName), "1.9.0");
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the group strip on the category of the effect nearest the horizontal centre of the
     * item list.
     */
    private void bindScrollListener() {
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisible = lm.findLastVisibleItemPosition();
                int firstVisible = lm.findFirstVisibleItemPosition();
                // Midpoint rounded down: first 4 and last 10 give 7, first 4 and last 9 give 6.5,
                // stored as 6.
                int middleVisible = (int) ((firstVisible + lastVisible) / 2f);

                int middle;
                if (lm.findFirstVisibleItemPosition() == 0) {
                    middle = 0;
                } else {
                    float centerX = itemList.getWidth() / 2f;
                    // Starting at the list width, any of the three checked children, positions
                    // middleVisible-1 to middleVisible+1, whose centre is within that distance can
                    // win.
                    float minDis = itemList.getWidth();
                    middle = middleVisible;
                    for (int i = middleVisible - 1; i < middleVisible + 2; i++) {
                        View child = lm.findViewByPosition(i);
                        if (child == null) {
                            continue;
                        }
                        float childCenterX = child.getLeft() + child.getWidth() / 2f;
                        float dis = Math.abs(childCenterX - centerX);
                        if (dis < minDis) {
                            minDis = dis;
                            middle = i;
                        }
                    }
                }
                // The effect index passed is one less than the adapter position; with the first
                // item visible this is -1, and the strip changes only if a bean comes back.
                int visibleTextureIndex = middle - 1;
                EffectBean bean = effectAdapter.getEffect(visibleTextureIndex);
                int groupPos = -1;
                if (bean != null) {
                    groupPos = groupAdapter.selectCategory(bean.category);
                }
                if (groupPos != -1) {
                    groupList.scrollToMiddle(groupPos);
                }
            }
        });
    }

    /**
     * Fields are nulled before the views are removed; currentEffect is also cleared, so callers
     * reassign it afterwards.
     */
    private void clearCurrentEffect() {
        if (renderer != null) {
            renderer.clearEffects();
        }

        if (effectView != null) {
            EffectImageView view = effectView;
            effectView = null;
            overLayer.removeView(view);
        }

        if (stickerView != null) {
            FxStickerView sticker = stickerView;
            stickerView = null;
            overLayer.removeView(sticker);
        }
        this.currentEffect = null;
    }

    private void updateFavoriteButton() {
        if (currentEffect == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(EffectConfigUtil.isFavorite(currentEffect));
        }
    }

    private void bindFavoriteClick() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    /**
     * The done listener is set again on each show, so the reused dialog always reports to
     * onClearConfirmed.
     */
    private void showCollectDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setDoneListener(this::onClearConfirmed);
        confirmDialog.show();
    }

    /**
     * Runs queued actions in insertion order while holding the lock, then drops the list so the
     * next enqueue starts a fresh one.
     */
    private synchronized void runPendingActions() {
        if (pendingActions == null || pendingActions.isEmpty()) {
            return;
        }
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
        pendingActions = null;
    }

    /**
     * Runs on a background thread; results are posted to the UI thread only if the page still
     * exists.
     */
    private void loadCollectData() {
        List<EffectGroupBean> groups = EffectConfigUtil.getEffectGroups();
        List<EffectBean> collects = EffectConfigUtil.getAllEffects();
        if (activity == null || activity.isPageDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> onDataLoaded(groups, collects));
    }

    @Override
    public void refresh() {
        // Persists the favourite list.
        EffectConfigUtil.saveFavoritesAsync();
    }

    public void onTimeChanged(long mediaPlayTimeUs, long mediaTotalDurationUs,
                              long selectedDurationUs, long previewDurationUs) {
        // All three time callbacks pass selectedDurationUs as the start time and share one
        // throttle, so a tick within 500 ms of a seek is dropped.
        seekEffectsThrottled(mediaPlayTimeUs, selectedDurationUs);
    }

    /**
     * Needs the renderer to be set; only the first LUT entry is used.
     */
    public void applyPrismEffect(EffectBean effect) {
        if (effect == null || effect.prismEffect == null) {
            return;
        }

        PrismEffect prismEffectBean = effect.prismEffect;
        renderer.setPrismEffect(prismEffectBean, false);

        List<BlendImage> lutBlendImages = prismEffectBean.getLutBlendImages();
        if (lutBlendImages != null && lutBlendImages.size() > 0) {
            renderer.setLut(prismEffectBean.getLutBlendImages().get(0).getImagePath());
            renderer.setLutOpacity(lutBlendImages.get(0).opacity);
        }
    }

    public void onCategorySelected(String category, String id) {
        // Always deferred until data is loaded; if it already has been, the queue is drained on
        // a later main-loop pass.
        enqueueAfterLoad(() -> scrollToCategory(category));
        if (dataLoaded) {
            itemList.post(this::runPendingActions);
        }
    }

    public void togglePanel(boolean show) {
        // Inflates on the first call, so hiding before any show still builds the panel.
        inflateViews();

        if (show) {
            // Captured for back to restore; the panel slides its bottom margin between -200 dp and
            // 0.
            lastEffect = currentEffect;

            AnimationUtil.slideBottomMargin(effectPanel, ScreenUtils.dpToPx(-200), 0);

            EventTracker.logEvent("Edit", "layout_enter");
            EventTracker.logVersionedEvent(mediaInfo.mediaType, "layout_enter", "1.9.5");


        } else {
            AnimationUtil.slideBottomMarginDefault(effectPanel, 0, ScreenUtils.dpToPx(-200));
        }
    }

    @Override
    public void refreshEffects() {
        // Does nothing before the panel has been inflated.
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    public void onSeekChanged(long mediaPlayTimeUs, long mediaTotalDurationUs,
                              long selectedDurationUs, long previewDurationUs) {
        seekEffectsThrottled(mediaPlayTimeUs, selectedDurationUs);
    }

    public void onPlayTick(long mediaPlayTimeUs, long mediaTotalDurationUs,
                           long selectedDurationUs, long previewDurationUs) {
        seekEffectsThrottled(mediaPlayTimeUs, selectedDurationUs);
    }

    public void saveLayoutStats() {
        // Logs completion only when an effect is applied, and also logs the original category when
        // the effect came from favourites.
        if (currentEffect != null) {
            EventTracker.logEvent("Edit", "edit_done_with_layout");
            EventTracker.logVersionedEvent(mediaInfo.mediaType, "edit_done with layout", "1.9.5");
            // layout完成的统计
            EventTracker.logResourceEvent("资源完成的统计", String.format("save_layout_%s_%s", currentEffect.category, currentEffect.displayName));
            if (currentEffect.favorite && currentEffect.originCategory != null) {
                EventTracker.logVersionedEvent("资源收藏的统计", String.format("save_layout_favourite_%s_%s", currentEffect.originCategory, currentEffect.displayName), "1.9.0");
            }
        }
    }

}

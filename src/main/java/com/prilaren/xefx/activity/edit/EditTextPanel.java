/*
 * Runs the text-sticker editing panel of the edit screen. It fills font, color and animation lists
 * from resources loaded off the main thread, and turns each choice into a new AnimateTextView
 * shown inside an OkStickerView on the over layer. Per-sticker state sits in maps keyed by sticker
 * id: TextInfo holds text, style, geometry and a snapshot, and TextBar holds timing in the video.
 * Opening an edit snapshots the stickers with saveAllStickers, back or a frame cancel rolls them
 * back through restoreSavedStickers, and done commits the focused sticker, dropping it when its
 * text is empty. Playback callbacks map video time onto each TextBar, while EventBus events from
 * the frame panel change selection and touch handling.
 */
package com.prilaren.xefx.activity.edit;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.AppState;
import com.prilaren.texteditassist.util.GeometryUtils;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.utils.Logger;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.TextAnimAdapter;
import com.prilaren.xefx.adapter.TextAnimGroupAdapter;
import com.prilaren.xefx.adapter.TextColorAdapter;
import com.prilaren.xefx.adapter.TextFontAdapter;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.bean.TextInfo;
import com.prilaren.xefx.dialog.HorizontalProgressDialog;
import com.prilaren.xefx.dialog.TextInputDialog;
import com.prilaren.xefx.event.AddTextBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveTextBarEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.media.render.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimationUtil;
import com.prilaren.xefx.util.FontLoader;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.ErrorInfo;
import com.prilaren.xefx.util.resource.TextAnimDownloader;
import com.prilaren.xefx.util.resource.TextFontManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.xefx.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.core.LoopTimer;
import prilaren.com.pack.factory.TextViewFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BasePanel and overrides refresh and refreshOnResume. The constructor only stores its
 * arguments, so views and collections stay null until setPanelVisibleAndInput or openPanel runs
 * ensureInflated.
 */
public class EditTextPanel extends BasePanel {

    /**
     * Assigned from outside. When it is null, createTextBar builds an empty TextBar and
     * framePanelSelectStickerBar ignores bar selections.
     */
    public VideoPreviewDrawer player;
    private final String tag = "EditTextPanel";

    /**
     * Read only by onDoneClick, which, when it is non-null, stores it in textFontBeans under the
     * focused sticker's id and reports it.
     */
    public TextFontBean selectedFontBean;
    /**
     * Set by the animation list (it can be null) and flagged with colorSet by the color list.
     * onDoneClick stores it in textAnimBeans under the focused sticker's id.
     */
    public TextAnimBean selectedAnimBean;

    private RelativeLayout textPanelLayout;
    private FrameLayout overLayer;
    private SmartRecyclerView animGroupList, fontList, colorList, animList;
    private ImageView addDoneButton, addCancelButton, inputButton, fontButton, colorButton, animButton;

    private MediaInfo mediaInfo;
    private EditActivity activity;

    /**
     * Stickers currently managed, in insertion order. createSticker adds to it, removeSticker
     * takes from it, and restoreSticker puts a removed sticker back.
     */
    private List<OkStickerView> stickerViews;
    private List<AnimateTextView> textViews; // 用于控制生成的动画预览
    /**
     * Timeline bar per sticker id. applyAnimation creates a bar the first time a sticker gets
     * content, and restoreSticker replaces it with the bar from the snapshot.
     */
    private Map<Integer, TextBar> textBars;
    /**
     * Filled lazily by getTextInfo. removeSticker never deletes entries, which is what lets a
     * cancel rebuild a deleted sticker.
     */
    private Map<Integer, TextInfo> textInfos;

    private OkStickerView activeSticker; // currently selected sticker
    private OkStickerView focusedSticker; // sticker opened in the text panel, committed on done or back

    /**
     * Starts at 0 and is shared by all stickers; see onStickerLayout for how it suppresses a
     * resize.
     */
    private float lastAspect; // aspect ratio of the last text layout

    /**
     * Created on first use and reused; every showInputDialog call installs a fresh callback.
     */
    private TextInputDialog inputDialog;
    private TextFontAdapter fontAdapter;
    private TextColorAdapter colorAdapter;
    private TextAnimGroupAdapter animGroupAdapter;
    private TextAnimAdapter animAdapter;

    // 图层的绑定
    public Map<Integer, TextFontBean> textFontBeans; // id - textFontBean
    /**
     * Created by onDoneClick on first use. Entries are dropped when a sticker is deleted, and the
     * values are reported in onEditDone and framePanelDone.
     */
    public Map<Integer, TextAnimBean> textAnimBeans; // id - textAnimBean
    /**
     * Snapshot list filled by saveSticker and emptied by clearSavedStickers after every restore,
     * so a second restore finds nothing to do.
     */
    public List<OkStickerView> savedStickers;

    public EditTextPanel(EditActivity editActivity, MediaInfo mediaInfo) {
        activity = editActivity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * A ViewStub can be inflated only once, so a non-null textPanelLayout marks the panel as
     * already built and makes later calls return at once.
     */
    private void ensureInflated() {
        if (textPanelLayout != null) return;
        activity.<ViewStub>findViewById(R.id.stub_text_panel).inflate();

        overLayer = activity.findViewById(R.id.fl_over_layer);
        textPanelLayout = activity.findViewById(R.id.rl_text_panel);
        animGroupList = activity.findViewById(R.id.rv_text_anim_group);
        fontList = activity.findViewById(R.id.rv_fonts);
        addDoneButton = activity.findViewById(R.id.iv_text_add_done);
        addCancelButton = activity.findViewById(R.id.iv_text_add_cancel);
        inputButton = activity.findViewById(R.id.iv_text_input);
        fontButton = activity.findViewById(R.id.iv_text_font);
        colorButton = activity.findViewById(R.id.iv_text_color);
        animButton = activity.findViewById(R.id.iv_text_anim);
        colorList = activity.findViewById(R.id.rv_text_color);
        animList = activity.findViewById(R.id.rv_text_anim);
        fontList.setSpeed(0.5f);

        // The collections are created here, so before the first inflate they are null; several
        // public methods check for that.
        stickerViews = new LinkedList<>();
        textViews = new LinkedList<>();
        textBars = new LinkedHashMap<>();
        textInfos = new LinkedHashMap<>();
        savedStickers = new LinkedList<>();

        // The adapters are created first because the click bindings and list listeners below
        // reference them.
        initAdapters();
        bindDoneButton();
        bindCancelButton();
        bindTabButtons();
    }

    private void initAdapters() {
        animGroupAdapter = new TextAnimGroupAdapter();
        animGroupList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        animGroupList.setHasFixedSize(true);
        animGroupList.setAdapter(animGroupAdapter);
        ((DefaultItemAnimator) animGroupList.getItemAnimator()).setSupportsChangeAnimations(false);

        fontAdapter = new TextFontAdapter(mediaInfo);
        fontList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        fontList.setHasFixedSize(true);
        fontList.setAdapter(fontAdapter);
        ((DefaultItemAnimator) fontList.getItemAnimator()).setSupportsChangeAnimations(false);

        colorAdapter = new TextColorAdapter();
        colorList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.setHasFixedSize(true);
        colorList.setAdapter(colorAdapter);
        ((DefaultItemAnimator) colorList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Preselects the first color position; applyAnimation falls back to getSelectedColor when
        // a text has no color of its own.
        colorAdapter.setSelectedPosition(0);

        animAdapter = new TextAnimAdapter(mediaInfo);
        animList.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        animList.setHasFixedSize(true);
        animList.setAdapter(animAdapter);
        ((DefaultItemAnimator) animList.getItemAnimator()).setSupportsChangeAnimations(false);
        animAdapter.setSelectedPosition(0);

        // Resources load on a background thread. The listeners below are attached right away, so
        // the lists may still be empty when they are first shown.
        ThreadUtil.runInBackground(this::loadAssets);

        setupFontListener();
        setupColorListener();
        setupAnimGroupListener();
        setupAnimListener();
        setupScrollListener();
    }

    private void loadAssets() {
        // The loaded-configs callback lands in loadResources; the boolean it passes is not used
        // there.
        AppState.INSTANCE.loadConfigs(this::loadResources);
    }

    /**
     * Runs on whatever thread the config callback uses. It reads all four lists there and hands
     * them to the adapters on the UI thread, and it does nothing once the activity is closing.
     */
    private void loadResources(boolean releaseOk) {
        if (activity == null || activity.isClosing()) return;
        final List textFonts = TextFontManager.loadFontList();
        final List textColors = TextFontManager.loadTextColors();
        final List animGroups = TextFontManager.loadAnimGroups();
        final List textAnims = TextFontManager.loadTextAnims();
        activity.runOnUiThread(() -> applyResources(textFonts, textColors, animGroups, textAnims));
    }

    private void applyResources(List textFonts, List textColors, List animGroups, List textAnims) {
        fontAdapter.setFonts(textFonts);
        colorAdapter.setColors(textColors);
        animGroupAdapter.setGroups(animGroups);
        animAdapter.setAnims(textAnims);
    }

    /**
     * A locked font opens ProActivity with analytics events for entering and unlocking. An
     * unlocked font is applied to the active sticker, and applyFont ignores a null sticker or one
     * without content.
     */
    private void setupFontListener() {
        fontAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<TextFontBean>() {
            @Override
            public void onItemSelected(int index, TextFontBean bean, boolean locked) {
                if (locked) {
                    // Only slot 0 (for a non-null bean) and slot 1 (when activity.newResource is
                    // set) are filled; the other slots stay null.
                    FirebaseEvent[] enterEvents = new FirebaseEvent[4];
                    FirebaseEvent[] unlockEvents = new FirebaseEvent[4];
                    if (bean != null) {
                        enterEvents[0] = new FirebaseEvent(
                                "\u8d44\u6e90\u5185\u8d2d\u7684\u7edf\u8ba1",
                                String.format("subscription_%s_enter", bean.name));
                        unlockEvents[0] = new FirebaseEvent(
                                "\u8d44\u6e90\u5185\u8d2d\u7684\u7edf\u8ba1",
                                String.format("subscription_%s_unlock", bean.name));
                    }
                    if (activity.newResource != null) {
                        enterEvents[1] = new FirebaseEvent(
                                String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName));
                        unlockEvents[1] = new FirebaseEvent(
                                String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName));
                    }
                    ProActivity.launch(activity, 4, enterEvents, unlockEvents);
                } else {
                    applyFont(activeSticker, bean);
                }
            }
        });
    }

    private void setupColorListener() {
        colorAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<TextColorBean>() {
            @Override
            public void onItemSelected(int index, TextColorBean item, boolean locked) {
                // The flag lets framePanelDone report that a color was changed on an animation
                // chosen in this panel.
                if (selectedAnimBean != null) selectedAnimBean.colorSet = true;
                colorList.smoothScrollToCenter(index);
                applyColor(activeSticker, item);
            }
        });
    }

    private void setupAnimGroupListener() {
        animGroupAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<HTTextAnimGroup>() {
            @Override
            public void onItemSelected(int index, HTTextAnimGroup item, boolean locked) {
                animGroupList.smoothScrollToCenter(index);
                // Moves the animation list to the position animAdapter reports for the group; -1
                // leaves the list where it is.
                int pos = animAdapter.indexOfGroup(item.id);
                if (pos != -1) {
                    animList.scrollToMiddle(pos);
                }
            }
        });
    }

    /**
     * A locked animation opens ProActivity. A non-null animation whose frames are not ready is
     * downloaded first, and this method runs again with locked false once the download succeeds.
     * Otherwise the animation is applied to the active sticker.
     */
    private void setupAnimListener() {
        animAdapter.setListener(new BaseAdapter.SimpleItemSelectListener<TextAnimBean>() {
            @Override
            public void onItemSelected(int index, TextAnimBean bean, boolean locked) {
                animList.smoothScrollToCenter(index);
                if (locked) {
                    FirebaseEvent[] enterEvents = new FirebaseEvent[4];
                    FirebaseEvent[] unlockEvents = new FirebaseEvent[4];
                    if (bean != null) {
                        enterEvents[0] = new FirebaseEvent(
                                "\u8d44\u6e90\u5185\u8d2d\u7684\u7edf\u8ba1",
                                String.format("subscription_%s_enter", bean.displayName));
                        unlockEvents[0] = new FirebaseEvent(
                                "\u8d44\u6e90\u5185\u8d2d\u7684\u7edf\u8ba1",
                                String.format("subscription_%s_unlock", bean.displayName));
                    }
                    if (activity.newResource != null) {
                        enterEvents[1] = new FirebaseEvent(
                                String.format("subscription_from_new_%s_%s", activity.newResource.resType, activity.newResource.resName));
                        unlockEvents[1] = new FirebaseEvent(
                                String.format("subscription_from_new_%s_%s_unlock", activity.newResource.resType, activity.newResource.resName));
                    }
                    ProActivity.launch(activity, 4, enterEvents, unlockEvents);
                } else if (bean != null && !TextAnimDownloader.getInstance().isReady(bean)) {
                    // The animation's sequence frames are fetched first; it is applied once in.
                    downloadFrames(bean, () -> onItemSelected(index, bean, false));
                } else {
                    // When the text already has a color and the new animation carries text items,
                    // the color is pushed onto the current content first. applyAnimation then
                    // builds the new view from textInfo, which still holds that color.
                    selectedAnimBean = bean;
                    TextInfo info = getTextInfo(activeSticker);
                    if (info.textColorBean != null) {
                        if (bean != null && bean.textItems != null && bean.textItems.size() > 0) {
                            applyColor(activeSticker, info.textColorBean);
                        }
                    }
                    // Passing false shows the sticker with its border, because setStickerSelected
                    // treats true as deselect.
                    applyAnimation(activeSticker, bean, false);
                    if (bean != null) {
                        EventTracker.sendFirebaseEvent("\u8d44\u6e90\u70b9\u51fb\u7684\u7edf\u8ba1", String.format("click_text_%s", bean.displayName));
                    }
                }
            }
        });
    }

    /**
     * Downloads an animation's sequence frames, showing their progress, then applies it. A failed
     * download applies nothing and the list goes back to the text's animation, to be tried again.
     */
    private void downloadFrames(TextAnimBean bean, Runnable apply) {
        // The dialog is shown on the calling UI thread. Progress callbacks may arrive on another
        // thread, so each update is posted to the UI thread.
        HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.show();
        TextAnimDownloader.getInstance().download(bean, new TextAnimDownloader.TextAnimListener() {
            @Override
            public void onProgress(HTTextAnimItem anim, int progress) {
                activity.runOnUiThread(() -> progressDialog.setProgress(progress));
            }

            @Override
            public void onFinished(HTTextAnimItem anim, ErrorInfo error) {
                // The dialog is dismissed before the closing check, so it is not left open when
                // the activity is going away.
                progressDialog.dismiss();
                if (activity.isClosing()) return;
                // The downloader reports success with code 3.
                if (error.code == 3) {
                    apply.run();
                } else {
                    // Re-selecting the animation tab moves the list selection back to the text's
                    // current animation, so the failed item can be tapped again.
                    showAnimPanel();
                    ToastUtil.show(activity.getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Estimates which item sits nearest the list's horizontal middle and scrolls the group list to
     * that item's group. For example, with items 4 to 10 visible the center guess is 7, and
     * positions 6, 7 and 8 are compared by how far their midpoints are from half the list width.
     */
    private void setupScrollListener() {
        animList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int center = layoutManager.findLastVisibleItemPosition();
                center += layoutManager.findFirstVisibleItemPosition();
                // The sum is halved and truncated: 4 + 10 gives 7, while 4 + 9 gives 6.
                center = (int) (center / 2.0f);
                int selected;
                //scroll to start, keep the first item selected
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    selected = 0;
                } else {
                    float halfRvWidth = animList.getWidth() / 2.0f;
                    // Starting at the full width means any child lying within the list can become
                    // the closest one.
                    float minDistance = animList.getWidth();
                    selected = center;
                    for (int i = center - 1; i < center + 2; i++) {
                        View child = layoutManager.findViewByPosition(i);
                        if (child == null) continue;
                        float distance = Math.abs(child.getLeft() + child.getWidth() / 2.0f - halfRvWidth);
                        if (distance < minDistance) {
                            minDistance = distance;
                            selected = i;
                        }
                    }
                }
                // The animation is read one below the chosen list position, so position 7 reads
                // animation 6, and position 0 asks for -1; a null result skips the group scroll.
                int pos = selected - 1;
                TextAnimBean animBean = animAdapter.getAnim(pos);
                if (animBean != null) {
                    int groupIndex = animGroupAdapter.indexOfGroup(animBean.groupId);
                    if (groupIndex != -1) {
                        animGroupList.smoothScrollToCenter(groupIndex);
                    }
                }
            }
        });
    }

    /**
     * Does nothing before inflation, when the list does not exist yet.
     */
    private void setStickersRespondTouch(boolean respond) {
        if (stickerViews == null) return;
        for (OkStickerView stickerView : stickerViews) {
            stickerView.setRespondTouch(respond);
        }
    }

    /**
     * Builds a new content view for the sticker. Text, color and font come from textInfo, falling
     * back to the adapters' selections and then to bean defaults, and are written back to
     * textInfo. A null animation becomes TextAnimBean.NONE. The new view replaces the old one and
     * is fitted to the over layer, and its layout callback later sizes the sticker and starts the
     * frame loop. The sticker's TextBar is created or refreshed with the new duration.
     */
    private void applyAnimation(OkStickerView sticker, TextAnimBean animBean, boolean selected) {
        if (null == sticker) return;
        TextInfo textInfo = getTextInfo(sticker);
        // apply text state
        if (textInfo.text == null) {
            textInfo.text = "";
        }
        TextColorBean textColorBean = textInfo.textColorBean;
        if (textColorBean == null) {
            textColorBean = colorAdapter.getSelectedColor();
            if (textColorBean == null) {
                textColorBean = TextColorBean.createTextColorBean();
            }
        }
        textInfo.textColorBean = textColorBean;
        TextFontBean textFontBean = textInfo.textFontBean;
        if (textFontBean == null) {
            textFontBean = fontAdapter.getSelectedFont();
            if (textFontBean == null) {
                textFontBean = TextFontBean.createTextFontBean();
            }
        }
        textInfo.textFontBean = textFontBean;
        // apply animation
        if (animBean == null) {
            animBean = TextAnimBean.NONE;
        } else {
            // A new TextAnimBean object is stored in textInfo on every call, so restoreSticker's
            // reference comparison with the snapshot sees any re-application as a change.
            animBean = new TextAnimBean(animBean);
        }
        int color = textColorBean.getColor();
        // Only the first text item receives the text and color.
        if (animBean.textItems != null && animBean.textItems.size() > 0) {
            HTTextItem textItem = animBean.textItems.get(0);
            textItem.text = textInfo.text;
            textItem.setColor(color);
        }
        int animId = animBean.id;
        AnimateTextView animateTextView = TextViewFactory.createTextView(activity, animId);
        animateTextView.setStickerId(sticker.id);
        Typeface typeface = FontLoader.loadTypeface(TextFontManager.getFontFile(textFontBean).getPath());
        for (int i = 0; i < animateTextView.textStyles.length; i++) {
            animateTextView.textStyles[i].setTypeface(typeface);
        }
        animateTextView.applyAnimItem(animBean, 0, -1, -1, true, 0);
        View contentView = sticker.getContentView();
        if (contentView instanceof AnimateTextView) {
            AnimateTextView textView = (AnimateTextView) contentView;
            textView.recycleAll();
        }

        sticker.setContentView(animateTextView);
        setStickerSelected(sticker, selected);

        // The fit size is the whole over layer; onStickerLayout then sizes the sticker to 80% of
        // it.
        animateTextView.setFitSize(new RectF(0, 0, overLayer.getWidth(), overLayer.getHeight()));

        // Every layout pass of the new view resizes the sticker and starts a fresh frame loop for
        // it.
        animateTextView.setLayoutListener((textView, layoutRect) -> onTextLayout(sticker, textInfo, textView, layoutRect));
        this.textViews.add(animateTextView);

        // A bar is created only once per sticker id, so later calls keep its placement in the
        // video and update just its duration and text. The duration is scaled by 1000, so a view
        // duration of 5 becomes 5000.
        TextBar textBar = this.textBars.get(sticker.id);
        if (textBar == null) {
            textBar = createTextBar(sticker.id, textInfo.text, animateTextView.getDuration() * 1000L);
            this.textBars.put(sticker.id, textBar); // 此处将其缓存
        } else {
            // 更新DURATION 和 text
            textBar.stickerDuration = animateTextView.getDuration() * 1000L;
            textBar.text = textInfo.text;
        }
        textInfo.textAnimBean = animBean;
    }

    /**
     * Without a player the bar is a bare default TextBar. With one, it is built from the sticker
     * id, text, duration and the player's current time, end time and duration.
     */
    private TextBar createTextBar(int stickerId, String text, long duration) {
        final TextBar barInfo;
        if (player == null) {
            barInfo = new TextBar();
        } else {
            final long currentTime = player.getCurrentTime();
            final long endTime = player.getEndTime();
            final long videoDuration = player.getDuration();
            barInfo = new TextBar(stickerId, text, duration, currentTime, endTime, videoDuration);
        }
        return barInfo;
    }

    /**
     * Records the color and paints it into the first text item and into the fill paint of every
     * text style. The sticker's content must already be an AnimateTextView, because it is cast
     * without a check.
     */
    private void applyColor(OkStickerView sticker, TextColorBean colorBean) {
        if (sticker == null || colorBean == null) return;
        TextInfo textInfo = getTextInfo(sticker);
        textInfo.textColorBean = colorBean;
        AnimateTextView animateTextView = (AnimateTextView) sticker.getContentView();
        List<HTTextItem> textItems = animateTextView.animItem.textItems;
        int color = colorBean.getColor();
        if (textItems != null && textItems.size() > 0) {
            HTTextItem textItem = textItems.get(0);
            textItem.text = textInfo.text;
            textItem.setColor(color);
        }
        for (int i = 0; i < animateTextView.textStyles.length; i++) {
            animateTextView.textStyles[i].fillPaint.setColor(color);
        }
    }

    /**
     * Sets the typeface on every text style and then refreshes the sticker's layout so it is
     * measured again with the new glyphs. The font is recorded in textInfo only after it has been
     * applied.
     */
    private void applyFont(OkStickerView sticker, TextFontBean fontBean) {
        if (sticker == null || sticker.getContentView() == null || fontBean == null) return;
        Typeface typeface = FontLoader.loadTypeface(TextFontManager.getFontFile(fontBean).getPath());
        AnimateTextView animateTextView = (AnimateTextView) sticker.getContentView();
        for (int i = 0; i < animateTextView.textStyles.length; i++) {
            animateTextView.textStyles[i].setTypeface(typeface);
        }
        sticker.refreshLayout();

        TextInfo textInfo = getTextInfo(sticker);
        textInfo.textFontBean = fontBean;
    }

    /**
     * Never returns null; a missing entry is created and stored, so the sticker must not be null.
     */
    private TextInfo getTextInfo(OkStickerView sticker) {
        TextInfo textInfo = this.textInfos.get(sticker.id);
        if (textInfo == null) {
            textInfo = new TextInfo();
            this.textInfos.put(sticker.id, textInfo);
        }
        return textInfo;
    }

    /**
     * With no TextInfo entries or no saved stickers there is nothing to roll back. In every case
     * the snapshot list is cleared at the end.
     */
    private void restoreSavedStickers() {
        if (textInfos == null || textInfos.size() <= 0 || savedStickers == null || savedStickers.size() <= 0) {
            clearSavedStickers();
            return;
        }
        for (OkStickerView saveSticker : savedStickers) {
            // A sticker saved without a TextInfo entry gets null here, and restoreSticker then
            // returns without doing anything.
            TextInfo textInfo = textInfos.get(saveSticker.id);
            restoreSticker(saveSticker, textInfo);
        }
        clearSavedStickers();
    }

    private void clearSavedStickers() {
        if (savedStickers != null) {
            savedStickers.clear();
        }
    }

    // snapshot the state of every sticker so it can be restored on cancel
    private void saveAllStickers() {
        // Clearing first makes each call replace the whole snapshot rather than add to it.
        clearSavedStickers();
        if (stickerViews == null) return;
        for (int i = 0; i < stickerViews.size(); i++) {
            OkStickerView sticker = stickerViews.get(i);
            saveSticker(sticker);
        }
    }

    /**
     * Copies the sticker's current size, position and rotation, plus references to its bar, text,
     * font, color and animation, into the copy fields of its TextInfo, and adds the sticker to
     * savedStickers.
     */
    private void saveSticker(OkStickerView sticker) {
        // Stickers without a TextBar have never received content from applyAnimation, so there is
        // nothing to snapshot for them.
        if (sticker == null || textBars.get(sticker.id) == null) return;
        TextInfo textInfo = getTextInfo(sticker);
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) sticker.getLayoutParams());
        textInfo.width = layoutParams.width;
        textInfo.height = layoutParams.height;
        textInfo.x = sticker.getX();
        textInfo.y = sticker.getY();
        textInfo.rotation = sticker.getRotation();
        textInfo.textBar = textBars.get(sticker.id);
        // The snapshot bar is a separate TextBar object built from the live one, so later changes
        // made through textBars reach it only as far as the TextBar constructor shares fields.
        textInfo.copyTextBar = new TextBar(textBars.get(sticker.id));
        textInfo.copyText = textInfo.text;
        textInfo.copyTextFontBean = textInfo.textFontBean;
        textInfo.copyTextColorBean = textInfo.textColorBean;
        textInfo.copyTextAnimBean = textInfo.textAnimBean;
        this.textInfos.put(sticker.id, textInfo);
        this.savedStickers.add(sticker);
    }

    /**
     * Rolls a sticker back to its snapshot. Font, color, animation and text are compared by
     * reference and re-applied only when they differ. A changed animation or text rebuilds the
     * content through applyAnimation. The sticker then rejoins the lists and the over layer if
     * removeSticker had taken it out, gets its saved geometry back, and its bar is re-announced.
     */
    private void restoreSticker(OkStickerView sticker, TextInfo textInfo) {
        if (sticker.getContentView() == null || textInfo == null) return;
        if (textInfo.copyTextFontBean != textInfo.textFontBean) {
            textInfo.textFontBean = textInfo.copyTextFontBean;
            applyFont(sticker, textInfo.textFontBean);
        }
        if (textInfo.copyTextColorBean != textInfo.textColorBean) {
            textInfo.textColorBean = textInfo.copyTextColorBean;
            applyColor(sticker, textInfo.textColorBean);
        }
        // A rebuild is also needed when only the text differs, because the text lives inside the
        // content view's first text item.
        if (textInfo.copyTextAnimBean != textInfo.textAnimBean || !textInfo.copyText.equals(textInfo.text)) {
            textInfo.textAnimBean = textInfo.copyTextAnimBean;
            textInfo.text = textInfo.copyText;
            applyAnimation(sticker, textInfo.textAnimBean, false);
        }
        textBars.put(sticker.id, textInfo.getTextBar());
        if (!textViews.contains(sticker.getContentView())) {
            textViews.add((AnimateTextView) sticker.getContentView());
        }
        if (!stickerViews.contains(sticker)) {
            stickerViews.add(sticker);
        }
        // A sticker deleted during the edit was detached by removeSticker and is re-attached here.
        if (sticker.getParent() == null) {
            overLayer.addView(sticker);
        }
        // sticker layout
        sticker.setLayoutParams(new FrameLayout.LayoutParams(textInfo.width, textInfo.height));
        sticker.setPosition(textInfo.x, textInfo.y);
        sticker.setRotation(textInfo.rotation);
        sticker.refreshLayout();
        EventBus.getDefault().post(new AddTextBarEvent(textInfo.getTextBar()));
    }

    /**
     * Sizes the sticker to the text's laid-out rectangle and then starts that text's frame loop.
     */
    private void onTextLayout(OkStickerView sticker, TextInfo textInfo, AnimateTextView textView, RectF textRect) {
        onStickerLayout(sticker, textInfo, textRect);
        startTextAnimation(sticker, textView);
    }

    private void startTextAnimation(OkStickerView sticker, AnimateTextView textView) {
        // Each start uses a new counter beginning at 0; the shared LoopTimer singleton calls
        // advanceFrame on every tick.
        AtomicInteger frame = new AtomicInteger(0);
        LoopTimer.getInstance().start(() -> advanceFrame(frame, textView, sticker));
    }

    /**
     * Click handler for the input tab. It reuses the active sticker or creates one, makes it the
     * focused sticker, shows it selected and opens the text dialog.
     */
    private void addNewSticker(View v) {
        if (activeSticker == null) {
            activeSticker = createSticker();
        }
        setStickerSelected(focusedSticker = activeSticker, true);
        showInputDialog();
    }

    /**
     * Creates a sticker with the next id from the activity. It starts at zero size with no border,
     * and onStickerLayout gives it a real size after its first text layout.
     */
    private OkStickerView createSticker() {
        final OkStickerView sticker = new OkStickerView(activity);
        sticker.id = activity.nextStickerId();
        sticker.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        overLayer.addView(sticker);
        sticker.setShowBorderAndIcon(false);
        stickerViews.add(sticker);
        sticker.setOperationListener(new OkStickerView.OperationListener() {
            @Override
            public void onDelete(OkStickerView sticker) {
                // If the panel is open at deletion time, it is closed and the activity is told
                // whether any stickers remain. The sticker's entries in both resource maps are
                // then dropped.
                removeActiveSticker();
                if (sticker == focusedSticker) {
                    focusedSticker = null;
                }
                if (textPanelLayout.isShown()) {
                    setPanelVisible(false);
                    int count = stickerViews != null ? stickerViews.size() : 0;
                    if (count > 0) {
                        activity.onTextPanelClosedWithText();
                    } else {
                        activity.onTextPanelClosedEmpty();
                    }
                }
                if (textAnimBeans != null) {
                    textAnimBeans.remove(sticker.id);
                }
                if (textFontBeans != null) {
                    textFontBeans.remove(sticker.id);
                }
                EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
            }

            @Override
            public void onTap(OkStickerView sticker) {
                // Tapping the active sticker again opens it for editing. Otherwise, while the
                // panel is hidden, the content is visible and the activity's edit mode is 1 or 3,
                // the tapped sticker becomes active, comes to the front and its bar is announced.
                if (activeSticker == sticker) {
                    onEdit(sticker);
                } else if (!textPanelLayout.isShown()) {
                    // 设置并非编辑状态,该sticker获得焦点
                    View view = sticker.getContentView();
                    if (view != null && view.isShown() && (activity.getEditMode() == 1 || activity.getEditMode() == 3)) {
                        sticker.bringToFront();
                        // The previously active sticker is deselected before the tapped one is
                        // shown selected.
                        setStickerSelected(activeSticker, true);
                        setStickerSelected(sticker, false);
                        activeSticker = sticker;
                        EventBus.getDefault().post(new SelectStickerEvent(true, textBars.get(sticker.id)));
                    }
                }
            }

            @Override
            public void onEdit(OkStickerView sticker) {
                if (activity == null) return;
                activity.prepareForEdit();
                activity.setToolbarState(false, false, false);
                activity.hideOtherPanels();
                // 保存其他s的状态
                if (!textPanelLayout.isShown()) saveAllStickers();

                setPanelVisibleAndInput(true, false);
                setStickerSelected(activeSticker, true);
                setStickerSelected(sticker, true);
                activeSticker = sticker;
                focusedSticker = activeSticker;
                showInputDialog();
            }

            @Override
            public void onTransformed(OkStickerView sticker) {
                saveSticker(sticker);
            }
        });
        return sticker;
    }

    /**
     * Linear search by id; returns null when there is no match or before inflation.
     */
    private OkStickerView findStickerById(int stickerId) {
        if (stickerViews == null) return null;
        for (int i = 0; i < stickerViews.size(); i++) {
            OkStickerView sticker = stickerViews.get(i);
            if (sticker != null && sticker.id == stickerId) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Safe with no active sticker, since both helpers return on null.
     */
    public void removeActiveSticker() {
        setStickerSelected(activeSticker, true);
        removeSticker(activeSticker);
        activeSticker = null;
    }

    /**
     * Ends editing of the focused sticker. Its text decides its fate: updateText turns empty input
     * into a placeholder string, so only a sticker whose text was never set there stays empty and
     * is removed here. Any other sticker has its bar announced. Either way the animation is reset
     * to its keep frame and the focus is cleared.
     */
    private void commitActiveSticker() {
        setStickerSelected(activeSticker, true);
        setStickerSelected(focusedSticker, true);
        activeSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
        if (focusedSticker == null) return;
        TextInfo textInfo = textInfos.get(focusedSticker.id);
        if (textInfo == null || TextUtils.isEmpty(textInfo.text)) {
            removeSticker(focusedSticker);
        } else {
            EventBus.getDefault().post(new AddTextBarEvent(textBars.get(focusedSticker.id)));
        }
        // reset animation content
        View view = focusedSticker.getContentView();
        if (view != null) {
            AnimateTextView textView = (AnimateTextView) view;
            resetTextAnimation(focusedSticker, textView);
        }
        focusedSticker = null;
    }

    /**
     * Detaches the sticker from the list and the over layer, resets its animation and posts its
     * bar for removal. Its TextInfo and TextBar entries stay in place, which restoreSticker relies
     * on.
     */
    private void removeSticker(OkStickerView sticker) {
        if (sticker == null) return;
        stickerViews.remove(sticker);
        overLayer.removeView(sticker);
        AnimateTextView textView = (AnimateTextView) sticker.getContentView();
        if (textView != null) {
            textViews.remove(textView);
            resetTextAnimation(sticker, textView);
        }
        EventBus.getDefault().post(new RemoveTextBarEvent(textBars.get(sticker.id)));
    }

    /**
     * The flag is inverted: true hides the border and icons and clears the select and active
     * flags, while false shows and sets them. A null sticker is ignored.
     */
    private void setStickerSelected(OkStickerView sticker, boolean unselected) {
        if (sticker == null) return;
        sticker.setShowBorderAndIcon(!unselected);
        sticker.setSelect(!unselected);
        sticker.setActive(!unselected);
    }

    /**
     * Resets the shared LoopTimer singleton and then shows the view's keep frame.
     */
    private void resetTextAnimation(OkStickerView sticker, AnimateTextView textView) {
        LoopTimer.getInstance().reset();
        textView.setCurrentFrame(textView.getKeepFrame());
        sticker.refreshContent();
    }

    /**
     * Timer ticks arrive off the UI thread, so each one is posted to it.
     */
    private void advanceFrame(AtomicInteger frame, AnimateTextView textView, OkStickerView sticker) {
        activity.runOnUiThread(() -> onFrameTick(frame, textView, sticker));
    }

    /**
     * Advances the counter and the view's frame on every tick. When the view reports frame 0 right
     * after the set, a new loop starts with a fresh counter. Ticks stop having any effect once the
     * activity is finishing or destroyed.
     */
    private void onFrameTick(AtomicInteger frame, AnimateTextView textView, OkStickerView sticker) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        frame.getAndIncrement();
        textView.setCurrentFrame(frame.get());
        // The text view draws through a software layer, which only its own invalidate renews.
        sticker.refreshContent();
        int currentFrame = textView.getCurrentFrame();
        if (currentFrame == 0) {
            startTextAnimation(sticker, textView);
        }
    }

    /**
     * An empty or null text is replaced by the click_edit_text string, so a text set here is never
     * empty. The sticker's content is rebuilt with its current animation, and all stickers are
     * snapshotted again so the new text becomes the restore point.
     */
    private void updateText(String text, int alignStyle) {
        if (activeSticker != null) {
            TextInfo textInfo = getTextInfo(activeSticker);
            textInfo.text = TextUtils.isEmpty(text) ? activity.getString(R.string.click_edit_text) : text;
            textInfo.alignStyle = alignStyle;
            applyAnimation(activeSticker, textInfo.textAnimBean, false);
            setStickerSelected(activeSticker, false);
            saveAllStickers();
        }
    }

    /**
     * All three playback callbacks pass the end time as the offset and ignore start and duration.
     */
    public void onPlaybackTick(long vt, long start, long end, long duration) {
        updatePlaybackAsync(vt, end);
    }

    public void onPlayStarted(long vt, long start, long end, long duration) {
        updatePlaybackAsync(vt, end);
    }

    public void onPlaybackSeek(long vt, long start, long end, long duration) {
        updatePlaybackAsync(vt, end);
    }

    private void updatePlaybackAsync(long vt, long offset) {
        // Playback callbacks may come from a render thread; view changes must run on the main
        // thread.
        ThreadUtil.runOnMain(() -> updatePlayback(vt, offset));
    }

    /**
     * Shows each sticker only while the adjusted time lies inside its bar, bounds included. For
     * example, with vt 7000 and end 2000 the time is 5000; for a bar from 4000 to 9000 the
     * animation time is 1000, and with a view duration of 3000 the view is set to 1000 % 3000 =
     * 1000.
     */
    private void updatePlayback(long vt, long offset) {
        if (textViews == null || textBars == null) {
            return;
        }
        long finalTime = vt - offset;
        for (OkStickerView stickerView : stickerViews) {
            if (stickerView.getContentView() == null) continue;
            // 获取动画时间信息
            AnimateTextView animateTextView = (AnimateTextView) stickerView.getContentView();
            // trace slice info
            TextBar textBar = textBars.get(animateTextView.getStickerId());
            if (textBar == null) continue;
            if (finalTime >= textBar.startTimeInVideo && finalTime <= textBar.endTimeInVideo) {
                long animateTime = finalTime - textBar.startTimeInVideo;
                // A zero duration is skipped because the modulo below would divide by zero.
                if (animateTextView.getDuration() == 0) continue;
                animateTextView.setCurrentTime(animateTime % animateTextView.getDuration());
                stickerView.refreshContent();
                animateTextView.setVisibility(View.VISIBLE);
                // Inside its time window, only the active sticker keeps its border; any other
                // sticker is shown deselected.
                setStickerSelected(stickerView, !(activeSticker == stickerView));
            } else {
                // Outside the window the animation is rewound, the view hidden and the sticker
                // deselected.
                animateTextView.setCurrentTime(0);
                animateTextView.setVisibility(View.INVISIBLE);
                setStickerSelected(stickerView, true);
            }
        }
    }

    /**
     * The tab state is reset first, so the input tab ends up the only one marked selected. The
     * dialog opens only when a sticker is active, prefilled with that sticker's text and
     * alignment.
     */
    private void showInputDialog() {
        resetTabSelection();
        startAnimIcon();
        inputButton.setSelected(true);
        if (activeSticker == null) return;
        TextInfo textInfo = getTextInfo(activeSticker);
        if (inputDialog == null) {
            inputDialog = new TextInputDialog(activity);
        }
        inputDialog.setText(textInfo.text)
                .setAlignment(textInfo.alignStyle)
                .setCallback(new TextInputDialog.InputCallback() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog clicks the done button, which runs onDoneClick and
                        // commits the sticker the same way done does.
                        addDoneButton.callOnClick();
                    }

                    @Override
                    public void onDone(String text, int alignStyle) {
                        // The text is trimmed, so whitespace-only input becomes empty and
                        // updateText swaps in the placeholder.
                        updateText(text.trim(), alignStyle);
                        showAnimPanel();
                    }
                }).show();
    }

    /**
     * Shows the group and animation lists and selects the position animAdapter gives for the
     * text's animation name; a text without an animation passes null as the name.
     */
    private void showAnimPanel() {
        resetTabSelection();
        animButton.setSelected(true);
        fontList.setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
        animGroupList.setVisibility(View.VISIBLE);
        animList.setVisibility(View.VISIBLE);
        resetAnimIcon();
        if (activeSticker == null) return;
        TextInfo textInfo = textInfos.get(activeSticker.id);
        if (textInfo == null) return;
        String animName = (textInfo.textAnimBean != null) ? textInfo.textAnimBean.displayName : null;
        final int pos = animAdapter.indexOfName(animName);
        animAdapter.setSelectedPosition(pos);
        // The scroll is posted so it runs after the current UI work, once the new selection has
        // been applied to the list.
        animList.post(() -> scrollAnimListTo(pos));
    }

    private void resetTabSelection() {
        inputButton.setSelected(false);
        fontButton.setSelected(false);
        colorButton.setSelected(false);
        resetAnimIcon();
    }

    /**
     * Selects the font whose name matches the active text's font; nothing is selected when the
     * text has no font yet.
     */
    private void showFontPanel() {
        resetTabSelection();
        fontButton.setSelected(true);
        fontList.setVisibility(View.VISIBLE);
        colorList.setVisibility(View.GONE);
        animGroupList.setVisibility(View.GONE);
        animList.setVisibility(View.GONE);
        startAnimIcon();
        if (activeSticker == null) return;
        TextInfo textInfo = getTextInfo(activeSticker);
        if (textInfo.textFontBean == null) return;
        final int pos = fontAdapter.indexOfName(textInfo.textFontBean.name);
        fontAdapter.setSelectedPosition(pos);
        fontList.post(() -> scrollFontListTo(pos));
    }

    /**
     * The color is matched by its int value, so any entry with the same value counts as the text's
     * color.
     */
    private void showColorPanel() {
        resetTabSelection();
        colorButton.setSelected(true);
        fontList.setVisibility(View.GONE);
        colorList.setVisibility(View.VISIBLE);
        animGroupList.setVisibility(View.GONE);
        animList.setVisibility(View.GONE);
        startAnimIcon();
        if (activeSticker == null) return;
        TextInfo textInfo = textInfos.get(activeSticker.id);
        if (textInfo == null || textInfo.textColorBean == null) return;
        final int pos = colorAdapter.indexOfColor(textInfo.textColorBean.getColor());
        colorAdapter.setSelectedPosition(pos);
        colorList.post(() -> scrollColorListTo(pos));
    }

    // just start it
    private void startAnimIcon() {
        // The animated icon is 31×21 dp while the static icon is 32×32 dp, so the size is switched
        // together with the image. The cast requires the drawable resource to be an
        // AnimationDrawable, and start is skipped when it is already running.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animButton.getLayoutParams();
        layoutParams.width = ScreenUtils.dpToPx(31.0f);
        layoutParams.height = ScreenUtils.dpToPx(21.0f);
        animButton.setLayoutParams(layoutParams);
        animButton.setImageResource(R.drawable.anim_textanim_icon);
        AnimationDrawable animationDrawable = (AnimationDrawable) animButton.getDrawable();
        if (animationDrawable.isRunning()) return;
        animationDrawable.start();
    }

    // set selected and stop it
    private void resetAnimIcon() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animButton.getLayoutParams();
        layoutParams.width = ScreenUtils.dpToPx(32.0f);
        layoutParams.height = ScreenUtils.dpToPx(32.0f);
        animButton.setLayoutParams(layoutParams);
        animButton.setImageResource(R.drawable.subtab_icon_motion_selected);
    }

    private void scrollFontListTo(int pos) {
        fontList.scrollToMiddle(pos);
    }

    private void scrollColorListTo(int pos) {
        colorList.scrollToMiddle(pos);
    }

    private void scrollAnimListTo(int pos) {
        animList.scrollToMiddle(pos);
    }

    public void bindDoneButton() {
        addDoneButton.setOnClickListener(this::onDoneClick);
    }

    private void bindCancelButton() {
        addCancelButton.setOnClickListener(this::onBackClick);
    }

    private void bindTabButtons() {
        fontButton.setOnClickListener(this::onFontButtonClick);
        colorButton.setOnClickListener(this::onColorButtonClick);
        animButton.setOnClickListener(this::onAnimButtonClick);
        // The input tab goes through addNewSticker, which reuses the active sticker when there is
        // one.
        inputButton.setOnClickListener(this::addNewSticker);
    }

    /**
     * The snapshot is restored before the commit, so the commit sees the restored text. A sticker
     * that was not in the snapshot and still has no text is then removed. Afterwards the activity
     * is told whether any stickers remain.
     */
    private void onBackClick(View v) {
        restoreSavedStickers();
        commitActiveSticker();
        setPanelVisible(false);
        int count = stickerViews != null ? stickerViews.size() : 0;
        if (count > 0) {
            activity.onTextPanelClosedWithText();
        } else {
            activity.onTextPanelClosedEmpty();
        }
        EventTracker.sendFirebaseEvent("text_back");
        EventTracker.sendMediaEvent(mediaInfo.mediaType, "text_back", "1.9.5");
    }

    /**
     * The activity is notified before anything else. The current animation and font selections are
     * recorded under the focused sticker's id before commitActiveSticker clears focusedSticker.
     */
    private void onDoneClick(View v) {
        activity.onTextPanelDone();
        if (focusedSticker != null) {
            EventTracker.sendEvent("Edit", "Text_edit done");
            EventTracker.sendMediaEvent(mediaInfo.mediaType, "Text_edit done", "1.9.5");
        }

        if (textAnimBeans == null) {
            textAnimBeans = new LinkedHashMap<>();
        }
        if (focusedSticker != null && selectedAnimBean != null) {
            textAnimBeans.put(focusedSticker.id, selectedAnimBean);
            selectedAnimBean.sendFirebaseResEvent(mediaInfo.mediaType, "\u5b8c\u6210");
        }

        if (textFontBeans == null) {
            textFontBeans = new LinkedHashMap<>();
        }
        if (focusedSticker != null && selectedFontBean != null) {
            textFontBeans.put(focusedSticker.id, selectedFontBean);
            selectedFontBean.sendFirebaseResEvent(mediaInfo.mediaType, "\u5b8c\u6210");
        }

        commitActiveSticker();
        setPanelVisible(false);
        int count = stickerViews != null ? stickerViews.size() : 0;
        if (count > 0) {
            activity.onTextPanelClosedWithText();
            EventTracker.sendEvent("Edit", "Text_import done");
            EventTracker.sendMediaEvent(mediaInfo.mediaType, "Text_import done", "1.9.5");
        } else {
            activity.onTextPanelClosedEmpty();
        }
        EventTracker.sendEvent("Edit", "Text_done");
        EventTracker.sendMediaEvent(mediaInfo.mediaType, "Text_done", "1.9.5");
    }

    private void onFontButtonClick(View v) {
        showFontPanel();
    }

    private void onColorButtonClick(View v) {
        showColorPanel();
    }

    private void onAnimButtonClick(View v) {
        showAnimPanel();
    }

    /**
     * Sizes and places a sticker to fit its text. An empty rectangle is ignored. For a positioned
     * sticker, the new box is centered where the old one was: old x 100 with width 400 and new
     * width 300 gives x 150, so the center stays at 300. A sticker laid out for the first time is
     * centered in the over layer. The result is written back to textInfo.
     */
    public void onStickerLayout(OkStickerView sticker, TextInfo textInfo, RectF textRect) {
        if (sticker == null || textRect == null || textRect.width() <= 0.0f || textRect.height() <= 0.0f) return;
        float aspect = textRect.width() / textRect.height();
        Logger.d(tag, "onStickerLayout: " + aspect);
        // lastAspect is shared by all stickers. A layout with the same aspect as the previous one
        // only refreshes an already positioned sticker and keeps its size.
        if (aspect == lastAspect && sticker.positioned) {
            sticker.refreshLayout();
            return;
        }
        lastAspect = aspect;
        // The box comes from GeometryUtils.fitRect for 80% of the over layer and the text's
        // aspect; an over layer of 1000×2000 gives an area of 800×1600.
        GeometryUtils.FloatRect box = GeometryUtils.fitRect(new GeometryUtils.FloatSize(overLayer.getWidth() * 0.8f,
                overLayer.getHeight() * 0.8f), aspect);
        float scaleFactor = sticker.getScaleFactor();
        // The sticker's scale factor is applied to the box before the fixed padding is added, so
        // the padding does not grow with scaling.
        int width = Math.round(box.width * scaleFactor + OkStickerView.PADDING);
        int height = Math.round(box.height * scaleFactor + OkStickerView.PADDING);
        float x = textInfo.x + (textInfo.width - width) / 2.0f;
        float y = textInfo.y + (textInfo.height - height) / 2.0f;
        // first layout of this sticker: center it in the over layer
        if (!sticker.positioned || sticker.getWidth() * sticker.getHeight() == 0) {
            x = (overLayer.getWidth() - width) / 2.0f;
            y = (overLayer.getHeight() - height) / 2.0f;
            sticker.positioned = true;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sticker.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        sticker.setLayoutParams(layoutParams);
        // The aspect is taken from the rounded sizes, not from the text rectangle.
        sticker.setAspect(layoutParams.width * 1.0f / layoutParams.height);
        sticker.setPosition(x, y);
        sticker.refreshLayout();
        textInfo.x = x;
        textInfo.y = y;
        textInfo.width = width;
        textInfo.height = height;
    }

    public void setPanelVisible(boolean visible) {
        setPanelVisibleAndInput(visible, true);
    }

    /**
     * Inflates on first use, and the stickers respond to touch only while the panel is visible.
     * With show set, the active sticker is deselected and the input tab is clicked, which goes
     * through addNewSticker. The panel slides its bottom margin between -290 dp (hidden) and 0
     * (shown).
     */
    public void setPanelVisibleAndInput(boolean visible, boolean show) {
        ensureInflated();
        setStickersRespondTouch(visible);
        if (visible && show) {
            deselectActiveSticker();
            inputButton.callOnClick();
        }
        if (visible) {
            AnimationUtil.slideBottomMargin(textPanelLayout, ScreenUtils.dpToPx(-290.0f), 0);
            EventTracker.sendEvent("Edit", "Text_enter");
            EventTracker.sendMediaEvent(mediaInfo.mediaType, "Text_enter", "1.9.5");
        } else {
            AnimationUtil.slideBottomMarginDefault(textPanelLayout, 0, ScreenUtils.dpToPx(-290.0f));
        }
    }

    /**
     * Opens the panel straight onto a sticker. It creates the sticker if none is active and gives
     * it placeholder text through updateText(null, 0), so the sticker survives commit even if the
     * user types nothing. It then switches to the animation tab and selects the first font.
     */
    public void openPanel() {
        ensureInflated();
        setStickersRespondTouch(true);
        deselectActiveSticker();
        AnimationUtil.slideBottomMargin(textPanelLayout, ScreenUtils.dpToPx(-290.0f), 0);
        if (activeSticker == null) {
            activeSticker = createSticker();
        }
        focusedSticker = activeSticker;
        startAnimIcon();
        updateText(null, 0);
        showAnimPanel();
        fontAdapter.setSelectedPosition(0);
    }

    @Override
    public void refreshOnResume() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
        if (animAdapter != null) {
            animAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        if (animAdapter != null) {
            animAdapter.reload();
        }
    }

    /**
     * Returns when the panel was never inflated or is on screen. Otherwise it deselects the active
     * sticker, forgets it and posts that no sticker is selected.
     */
    public void hideIfNotShown() {
        if (textPanelLayout == null || textPanelLayout.isShown()) return;
        if (activeSticker != null) {
            setStickerSelected(activeSticker, true);
            activeSticker = null;
            EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
        }
    }

    public boolean hasStickers() {
        return stickerViews != null && stickerViews.size() > 0;
    }

    public int getStickerCount() {
        return stickerViews != null ? stickerViews.size() : 0;
    }

    public boolean isPanelShown() {
        return textPanelLayout != null && textPanelLayout.isShown();
    }

    /**
     * Only hides the border; activeSticker keeps its reference.
     */
    public void deselectActiveSticker() {
        setStickerSelected(activeSticker, true);
    }

    /**
     * Also clears both references, so the next edit starts without an active or focused sticker.
     */
    public void deselectAll() {
        if (stickerViews == null) return;
        for (OkStickerView sticker : stickerViews) {
            setStickerSelected(sticker, true);
        }
        activeSticker = null;
        focusedSticker = null;
    }

    /**
     * Analytics are sent only when stickers exist, covering every animation and font recorded by
     * onDoneClick.
     */
    public void onEditDone() {
        if (getStickerCount() > 0) {
            EventTracker.sendEvent("Edit", "edit_done with text");
            EventTracker.sendMediaEvent(mediaInfo.mediaType, "edit_done with text", "1.9.5");
            if (textAnimBeans != null) {
                for (TextAnimBean animBean : textAnimBeans.values()) {
                    EventTracker.sendFirebaseEvent("\u8d44\u6e90\u5b8c\u6210\u7684\u7edf\u8ba1", String.format("save_text_%s", animBean.displayName));
                    animBean.sendFirebaseResEvent(mediaInfo.mediaType, "\u4fdd\u5b58");
                }
            }
            if (textFontBeans != null) {
                for (TextFontBean fontBean : textFontBeans.values()) {
                    fontBean.sendFirebaseResEvent(mediaInfo.mediaType, "\u4fdd\u5b58");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectStickerEvent(SelectStickerEvent event) {
        if (activity.getEditMode() == 0) return;
        if (event.stickerBar != null) {
            setStickerSelected(activeSticker, true);
            activeSticker = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelSelectStickerBar(SelectBarEvent selectBarEvent) {
        if (selectBarEvent.textBar == null || player == null) return;
        setStickerSelected(activeSticker, true);
        OkStickerView stickerView = findStickerById(selectBarEvent.textBar.id);
        activeSticker = stickerView;
        long currentTime = player.getCurrentTime() - player.getStartTime();
        boolean deSelected = currentTime >= selectBarEvent.textBar.startTimeInVideo
                && currentTime <= selectBarEvent.textBar.endTimeInVideo;
        setStickerSelected(activeSticker, !deSelected);
        if (activeSticker == null) return;
        activeSticker.bringToFront();
        EventBus.getDefault().post(new SelectStickerEvent(true, textBars.get(activeSticker.id)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelModeChanged(FrameModeChangedEvent event) {
        if (!(event.mode == 3 || event.mode == 1)) {
            setStickersRespondTouch(false);
            setStickerSelected(activeSticker, true);
            activeSticker = null;
        } else {
            setStickersRespondTouch(true);
            saveAllStickers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDone(FrameDoneEvent event) {
        if (event.mode != 3) return;
        setStickerSelected(activeSticker, true);
        setStickerSelected(focusedSticker, true);
        setStickersRespondTouch(true);
        focusedSticker = null;
        activeSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
        if (stickerViews.size() > 0) {
            EventTracker.sendVersionEvent("Text_edit_done_with_effect", "1.8.0");
            EventTracker.sendMediaEvent(mediaInfo.mediaType, "Text_edit_done_with_effect", "1.9.5");
        }

        if (textAnimBeans != null) {
            Collection<TextAnimBean> tbs = textAnimBeans.values();
            if (tbs == null) return;
            for (TextAnimBean tb : tbs) {
                if (tb == null) continue;
                if (tb.colorSet) {
                    EventTracker.sendVersionEvent("text_edit_done_with_color", "1.8.0");
                    EventTracker.sendMediaEvent(mediaInfo.mediaType, "text_edit_done_with_color", "1.9.5");
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDelete(FrameDeleteEvent event) {
        if (event.mode != 3) return;
        removeActiveSticker();
        EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelCancel(FrameCancelEvent event) {
        if (event.mode != 3) return;
        restoreSavedStickers();
        setStickerSelected(activeSticker, true);
        setStickerSelected(focusedSticker, true);
        setStickersRespondTouch(true);
        activeSticker = null;
        focusedSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));  // 通知没有选中的sticker
    }
}

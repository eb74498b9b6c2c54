/*
 * Runs the static text-animation editor. The animation id and background options come from the
 * launching Intent, the animation config loads on a background thread, and then an AnimateTextView
 * is built for the chosen HTTextAnimItem along with eight bottom-panel layouts. All eight panels
 * share one listener, and edits come back through its onAnimEnd, which reapplies the item to the
 * view. Activity results that arrive before the config is ready are held in pendingResult and
 * replayed once dataReady is set. Done saves a thumbnail record and returns the animation id;
 * export writes 90 PNG frames.
 */
package com.prilaren.textedit.mainpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.c.a.c.d;
import com.prilaren.AppState;
import com.prilaren.textedit.R;
import com.prilaren.textedit.color.HTTextColorLayout;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.common.dialog.HTCircleProgressDialog;
import com.prilaren.textedit.common.dialog.HTTipsLeftRightDialog;
import com.prilaren.textedit.databinding.HtActivityTextEditBinding;
import com.prilaren.textedit.font.HTTextFontLayout;
import com.prilaren.textedit.logomask.HTTextLogoMaskItemLayout;
import com.prilaren.textedit.logomask.HTTextLogoMaskLayout;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.outline.HTTextOutlineLayout;
import com.prilaren.textedit.record.HTTextRecordLayout;
import com.prilaren.textedit.record.RecordItem;
import com.prilaren.textedit.record.RecordManager;
import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.textedit.shadow.HTTextShadowLayout;
import com.prilaren.textedit.spacing.HTTextSpacingLayout;
import com.prilaren.textedit.text.HTTextContentLayout;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.photoselect.PhotoSelectManager;
import com.prilaren.texteditassist.util.BitmapUtil;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.texteditassist.util.StorageUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.texteditassist.util.sp.SpManager;
import com.prilaren.texteditassist.common.HTBaseEvent;
import com.prilaren.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.core.LoopTimer;
import prilaren.com.pack.factory.TextViewFactory;

public class HTTextEditActivity extends AppCompatActivity {

    /**
     * Preference key for hiding the background image and dark mask, read by refreshBackground.
     * onBtnBackgroundHideClicked writes the same literal string directly instead of using this
     * field, so the two must change together.
     */
    public final String backgroundHideKey = "ht_background_hide";
    /**
     * Inflated in onCreate before ButterKnife.bind, so the ButterKnife fields below resolve
     * against this binding's root view.
     */
    HtActivityTextEditBinding binding;
    /**
     * Starts from the Intent extra "animId". Both later changes, the selector result and the
     * last/next buttons, are followed by loadAnimItem so animItem matches it again.
     */
    public int animId;
    /**
     * Item the config manager returns for animId. An unknown id leaves it unchanged, so it stays
     * null only if the first lookup fails.
     */
    private HTTextAnimItem animItem;
    private AnimateTextView animView;
    /**
     * Kept within 0..pageCount-1. The arrows are hidden at either end, and refreshKeepFrame clamps
     * the upper side.
     */
    public int pageIndex = 0;
    /**
     * Equals animItem.keepPageFrame.length after loadAnimItem. A value of 1 hides both page
     * arrows.
     */
    public int pageCount = 1;
    /**
     * Set once a selector result brings a different id and never cleared afterwards. It feeds
     * colorLayout.dataLoaded and the done-button analytics label.
     */
    private boolean animChanged = false;

    private HTTextUtil.HTTextAnimListener animListener;
    /**
     * Recomputed in updateMenuLayout. It decides whether the mask tab is shown, which tab
     * refreshEditor opens first and which guide is shown.
     */
    boolean hasMaskPic; //是否含有蒙版图片

    private HTTextRecordLayout recordLayout;
    private HTTextLogoMaskLayout logoMaskLayout;
    private HTTextContentLayout contentLayout;
    private HTTextFontLayout fontLayout;
    private HTTextColorLayout colorLayout;
    private HTTextSpacingLayout spacingLayout;
    private HTTextOutlineLayout outlineLayout;
    private HTTextShadowLayout shadowLayout;
    /**
     * Filled in the same order as the menu views, so index i in ivMenuList selects panel i here.
     * Reordering either one breaks the tab-to-panel mapping.
     */
    private List<ViewGroup> layoutList;


    /**
     * When true, the checkerboard drawable is used as the background and the bitmap is only used
     * to size the view.
     */
    public boolean transparent;
    public float darkAlpha;

    /**
     * Consulted by selectMenuItem so each tab's analytics event is logged only while its flag is
     * still false.
     */
    private MainPageFlags tipState = new MainPageFlags();

    /**
     * These three lists are bound in the same order. selectMenuItem takes an index from ivMenuList
     * and uses it for tvMenuList and layoutList, so all three must stay aligned.
     */
    @BindViews({R.id.iv_menu_history, R.id.iv_menu_mask, R.id.iv_menu_content, R.id.iv_menu_font,
            R.id.iv_menu_color, R.id.iv_menu_spacing, R.id.iv_menu_stroke, R.id.iv_menu_shadow})
    List<ImageView> ivMenuList;
    @BindViews({R.id.rl_menu_history, R.id.rl_menu_mask, R.id.rl_menu_content, R.id.rl_menu_font,
            R.id.rl_menu_color, R.id.rl_menu_spacing, R.id.rl_menu_stroke, R.id.rl_menu_shadow})
    List<RelativeLayout> rlMenuList;
    @BindViews({R.id.tv_menu_history, R.id.tv_menu_mask, R.id.tv_menu_content, R.id.tv_menu_font,
            R.id.tv_menu_color, R.id.tv_menu_spacing, R.id.tv_menu_stroke, R.id.tv_menu_shadow})
    List<TextView> tvMenuList;

    @BindView(R.id.rl_top_bar)
    RelativeLayout topBar;
    @BindView(R.id.fl_preview_container)
    RelativeLayout container;
    @BindView(R.id.tv_text_content_hint)
    TextView tvIdHint;
    @BindView(R.id.iv_prev)
    ImageView ivFront;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.rl_bottom)
    RelativeLayout bottom;
    /**
     * Handed to every panel as its container when the panels are created in refreshEditor.
     */
    @BindView(R.id.rl_tab)
    RelativeLayout rootView;
    /**
     * Holds at most one panel at a time; selectMenuItem removes all views before adding the chosen
     * one.
     */
    @BindView(R.id.ll_menu_container)
    RelativeLayout bottomContainer;

    @BindView(R.id.iv_back)
    ImageView backBtn;
    @BindView(R.id.iv_done)
    ImageView doneBtn;
    @BindView(R.id.btn_export)
    TextView btnExport;
    @BindView(R.id.iv_menu_content)
    ImageView ivContent;
    @BindView(R.id.iv_menu_font)
    ImageView ivFont;
    @BindView(R.id.iv_menu_stroke)
    ImageView ivOutline;
    @BindView(R.id.iv_menu_spacing)
    ImageView ivSpacing;
    @BindView(R.id.iv_menu_shadow)
    ImageView ivShadow;
    @BindView(R.id.iv_menu_color)
    ImageView ivColor;
    @BindView(R.id.tv_menu_content)
    TextView tvContent;
    @BindView(R.id.tv_menu_font)
    TextView tvFont;
    @BindView(R.id.tv_menu_stroke)
    TextView tvOutline;
    @BindView(R.id.tv_menu_shadow)
    TextView tvShadow;
    @BindView(R.id.tv_menu_color)
    TextView tvColor;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;


    //播放对象
    private VideoPlayerRenderer previewHolder;
    /**
     * Time of the previous tap on the preview container, used to detect a double tap within 300
     * ms.
     */
    private long lastTapTime;

    /**
     * Latest activity result waiting for data to load. A second result arriving before load
     * replaces the first.
     */
    private Runnable pendingResult;
    /**
     * Becomes true in onDone after the first refreshEditor. Until then onActivityResult only
     * stores its work.
     */
    private boolean dataReady = false;

    private int selectPosition = 0; //选择界面位置
    /**
     * Returned by the selector and sent back on the next launch, together with selectPosition and
     * groupIndex, so the selector reopens where it was left.
     */
    private int scrollOffset = 0;
    private int groupIndex = 0;
    /**
     * Passed through unchanged to the selector Intent.
     */
    private int specialAnimCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = HtActivityTextEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        dataReady = false;
        animId = getIntent().getIntExtra("animId", 0);
        transparent = getIntent().getBooleanExtra("isTransparent", false);
        darkAlpha = getIntent().getFloatExtra("darkAlpha", 0f);
        specialAnimCount = getIntent().getIntExtra("specialAnimCount", 0);

        // Wraps the binding's preview view; refreshEditor hands it each newly created animView.
        previewHolder = new VideoPlayerRenderer(binding.previewView);

        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_静态编辑页展示");
        // Clears the shared flags at every launch, including recordSaved, which saveRecordSnapshot
        // checks.
        MainPageFlags.resetFlags();

        // 26是安卓8.0
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 there is no callback, so initialization starts right away.
            initAfterNotch();
        } else {
            // On API 26 and later, initialization waits for this callback, which may first push
            // the top bar down.
            com.c.a.a_2.a(this, com.c.a.a.b_2.FULL_SCREEN, new d() {
                @Override
                public void a(com.c.a.a.a_2 info) {
                    if (info.b()) {
                        int top = info.d();
                        // When b() is true and d() is positive, that value is added to the
                        // existing top margin. For example, a margin of 20 and d() of 80 gives
                        // 100.
                        if (top > 0){
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                            p.topMargin = p.topMargin + top;
                            topBar.setLayoutParams(p);
                        }
                    }

                    // Runs whether or not the margin changed, so the editor is initialized on
                    // every path.
                    initAfterNotch();
                }
            });
        }
        // The debug panel is always hidden in this activity.
        llDebug.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit-confirmation dialog as the back button instead of
        // finishing right away.
        onBackBtnClicked();
    }

    /* 状态栏初始化完毕后启动 */
    private void initAfterNotch() {
        // Posted so the container has been laid out and has its real width and height when the
        // background is fitted.
        container.post(this::updateBackground);

        // The page arrows stay hidden until refreshKeepFrame calls updatePageArrows with the
        // loaded page count.
        ivFront.setVisibility(View.GONE);
        ivNext.setVisibility(View.GONE);

        Logger.log("HTTextEditActivity", "onNotchInitDone: 开始初始化");

        // Config loading runs off the main thread; its callback moves the remaining setup back to
        // the main thread.
        ThreadUtil.runInBackground(this::loadAnimData);

        binding.lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Ignores end events that arrive after the activity is gone, since binding views
                // are touched here.
                if (binding != null && !isDestroyed() && !isFinishing()) {
                    Logger.log("HTTextEditActivity", "onAnimationEnd: 停止了" + binding.lottieView.getMaxFrame() + "/" + binding.lottieView.getDuration());
                    // After playback ends, the view is left on frame 25 rather than its last
                    // frame.
                    binding.lottieView.setFrame(25);
                }
            }
        });
    }

    private void updateBackground() {
        refreshBackground();
    }

    /**
     * Sizes ivBackground to the bitmap's aspect ratio and centers it inside the container. If the
     * container is relatively wider, the height fills and the width shrinks; otherwise the width
     * fills. Example: a 1000x2000 bitmap (0.5) in a 1080x1620 container (0.667) gives 810x1620. A
     * 2000x1000 bitmap (2.0) gives 1080x540.
     */
    private void refreshBackground() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        Bitmap bg;
        // In transparent mode the bitmap is not shown; it is fetched only so the sizing below
        // still matches the image's aspect ratio.
        if (transparent) {
            binding.ivBackground.setBackgroundResource(R.drawable.bg_transparent);
            bg = AppState.INSTANCE.getBitmap();
        } else {
            bg = AppState.INSTANCE.getBitmap();
            if (bg != null && !bg.isRecycled()) {
                binding.ivBackground.setImageBitmap(bg);
                binding.ivBackground.setVisibility(View.VISIBLE);
            }
        }

        // The size fit is skipped when the bitmap is null, recycled or has zero height, which also
        // avoids dividing by zero.
        if (bg != null && !bg.isRecycled() && bg.getHeight() != 0) {
            float ratio = 1f * bg.getWidth() / bg.getHeight();
            int cw = container.getWidth();
            int ch = container.getHeight();
            float containerRatio = 1f * cw / ch;
            if (ratio < containerRatio) {
                int tgtW = (int) (ratio * ch);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(tgtW, ch);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                binding.ivBackground.setLayoutParams(p);
            } else {
                int tgtH = (int) (cw / ratio);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(cw, tgtH);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                binding.ivBackground.setLayoutParams(p);
            }
        }

        binding.viewDarkMask.setAlpha(darkAlpha);

        // The saved preference is applied last, so a hidden state overrides the VISIBLE set above.
        // The toggle's selected state is the inverse of hidden.
        boolean hide = SpManager.getInstance().getSp().getBoolean(backgroundHideKey, false);
        binding.ivBackground.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        binding.viewDarkMask.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        binding.ivBackgroundHide.setSelected(!hide);
    }

    /**
     * onLoaded may arrive on any thread. onDone is posted to the main thread after 16 ms and
     * rechecks the activity state before touching views.
     */
    private void loadAnimData() {
        HTTextAnimConfigManager.getInstance().loadConfig(new HTTextAnimConfigManager.LoadCallback() {
            @Override
            public void onLoaded(boolean success) {
                Logger.log("HTTextEditActivity", "数据初始化onDone: " + success);
                ThreadUtil.runOnMainDelayed(this::onDone, 16L);
            }

            private void onDone() {
                if (isDestroyed() || isFinishing()) return;

                Logger.log("HTTextEditActivity", "数据初始化onDone: 1");
                loadAnimItem();

                Logger.log("HTTextEditActivity", "数据初始化onDone: 2");

                // An unknown animId leaves animItem null, so the editor shows a toast and closes.
                // refreshEditor then returns early because it also checks for a null animItem.
                if (animItem == null) {
                    ToastUtil.show(getString(R.string.anim_load_failed));
                    finish();
                }

                refreshEditor();

                Logger.log("HTTextEditActivity", "数据初始化onDone: 3");
                // From here on, onActivityResult runs its work directly. Any result stored earlier
                // is replayed on the next line.
                dataReady = true;

                if (pendingResult != null) {
                    Log.e("HTTextEditActivity", "数据初始化onDone: 4");
                    pendingResult.run();
                }
            }
        });
    }

    /**
     * Looks up animId and, only when found, replaces animItem, records it in AppState and resets
     * paging. For example, an item whose keepPageFrame has 3 entries gives pageCount 3 and
     * pageIndex 0. An unknown id leaves every field as it was.
     */
    private void loadAnimItem() {
        if (HTTextAnimConfigManager.getInstance().getItemById(animId) == null) {
            return;
        }

        animItem = HTTextAnimConfigManager.getInstance().getItemById(animId);
        AppState.INSTANCE.putOldTextAnimData(animItem);

        pageCount = animItem.keepPageFrame.length;
        pageIndex = 0;
    }

    /**
     * Shows the arrows that can still move. With pageCount 3: index 0 shows only next, index 1
     * shows both, and index 2 shows only prev. pageCount 1 hides both.
     */
    private void updatePageArrows() {
        if (pageCount == 1) {
            ivFront.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        } else if (pageIndex == 0) {
            ivFront.setVisibility(View.GONE);
            ivNext.setVisibility(View.VISIBLE);
        } else if (pageIndex == pageCount - 1) {
            ivFront.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.GONE);
        } else {
            ivFront.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        }
    }

    private void updateMenuLayout() {
        hasMaskPic = false;
        // hasMaskPic is true as soon as any pic item has a non-empty maskPic; the scan stops at
        // the first one found.
        if (animItem.picItems != null && animItem.picItems.size() > 0) {
            for (int i = 0; i < animItem.picItems.size(); i++) {
                if (!TextUtils.isEmpty(animItem.picItems.get(i).maskPic)) {
                    hasMaskPic = true;
                    break;
                }
            }
        }

        // Each tab is the screen width divided by 5.5. On a 1080 px screen that is 196 px, so five
        // tabs and half of a sixth fit across the screen.
        int width = (int) (ScreenUtils.getScreenWidth() / 5.5);
        for (int i = 0; i < rlMenuList.size(); i++) {
            // The cast requires each tab's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlMenuList.get(i).getLayoutParams();
            layoutParams.width = width;
            rlMenuList.get(i).setLayoutParams(layoutParams);
        }
        binding.rlMenuMask.setVisibility(hasMaskPic ? View.VISIBLE : View.GONE);
        // The extra tab is hidden in every case.
        binding.rlMenuExtra.setVisibility(View.GONE);
    }

    /**
     * Called once data loads and again after every animation switch. The panels are created only
     * once, but the preview view is rebuilt each time and the panels are rebound to the current
     * item.
     */
    private void refreshEditor() {
        if (container == null || animItem == null) {
            return;
        }

        updateMenuLayout();

        // Creation happens only on the first call. The add order here must match the order of the
        // menu view lists.
        if (layoutList == null) {
            layoutList = new ArrayList<>();
            recordLayout = new HTTextRecordLayout(this);
            recordLayout.container = rootView;
            layoutList.add(recordLayout);
            logoMaskLayout = new HTTextLogoMaskLayout(this);
            logoMaskLayout.itemContainer = rootView;
            layoutList.add(logoMaskLayout);
            contentLayout = new HTTextContentLayout(this);
            contentLayout.container = rootView;
            layoutList.add(contentLayout);
            fontLayout = new HTTextFontLayout(this);
            fontLayout.container = rootView;
            layoutList.add(fontLayout);
            colorLayout = new HTTextColorLayout(this);
            colorLayout.itemContainer = rootView;
            layoutList.add(colorLayout);
            spacingLayout = new HTTextSpacingLayout(this);
            spacingLayout.container = rootView;
            layoutList.add(spacingLayout);
            outlineLayout = new HTTextOutlineLayout(this);
            outlineLayout.container = rootView;
            layoutList.add(outlineLayout);
            shadowLayout = new HTTextShadowLayout(this);
            shadowLayout.container = rootView;
            layoutList.add(shadowLayout);
        }

        // The old view is removed first so animContainer holds only the current animation.
        if (animView != null) {
            binding.animContainer.removeView(animView);
        }

        animView = TextViewFactory.createTextView(this, animId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        animView.setLayoutParams(lp);
        animView.setFitSize(new RectF(0, 0, container.getWidth(), container.getHeight()));

        // If the container has not been measured yet, its width or height is still 0 or less. The
        // fit is then redone after layout.
        if (container.getWidth() <= 0 || container.getHeight() <= 0) {
            container.post(this::resetAnimRect);
        }

        animView.applyAnimItem(animItem, 0, -1, -1, true, 0);

        // Posted so getRealFitRect is read after the view has been laid out with the new item.
        animView.post(this::fitAnimView);

        binding.animContainer.addView(animView);

        previewHolder.setAnimText(animView);

        // Panels receive the new item before a tab is selected, because selectMenuItem may call
        // refreshItems or refreshItemLayouts on them.
        setupAnimListeners();

        // The picture tab opens first when any mask picture exists; otherwise the content tab
        // opens.
        selectMenuItem(hasMaskPic ? binding.ivMenuMask : ivContent);

        refreshKeepFrame();

        setupContainerClick();

        tvIdHint.setVisibility(View.GONE);

        // Posted so the hint views inside the newly attached panel have positions before a guide
        // is anchored to them.
        rootView.post(this::showGuideIfNeeded);
    }

    private void showGuideIfNeeded() {
        if(!hasMaskPic) showContentGuide();
        else showPicGuide();
    }

    /**
     * Scales the view so its real text bounds fill at most 80% of the container width and 60% of
     * its height. Example: a 1080x1500 container with a 900x300 rect gives min(864/900, 900/300) =
     * min(0.96, 3.0) = 0.96.
     */
    private void fitAnimView() {
        RectF rect = animView.getRealFitRect();
        final float pX = 0.8f;
        final float pY = 0.6f;
        float scale = Math.min(container.getWidth() * pX / rect.width(), container.getHeight() * pY / rect.height());
        animView.setFitSizeScaled(new RectF(0, 0, container.getWidth(), container.getHeight()), scale);
    }

    private void resetAnimRect() {
        // Reapplies the fit size once the container has real dimensions; fitAnimView later
        // rescales it.
        animView.setFitSize(new RectF(0, 0, container.getWidth(), container.getHeight()));
    }

    /**
     * Shown at most once per installation. The preference key is written right after the guide is
     * built, and later calls return early.
     */
    private void showContentGuide() {
        if (isDestroyed() || isFinishing()) return;
        String key = "sp.ht.vc51.showguide";
        if (SpManager.getInstance().getSp().getBoolean(key, false)) return;

        // The guide layout is anchored to the content panel's hint view.
        new zhy.com.highlight.a_2(this).a(true)
                .a(contentLayout.getHintView(), R.layout.guide_content, new zhy.com.highlight.b.b_2(), new zhy.com.highlight.c.c_2())
                .a(0x66000000)
                .d();
        SpManager.getInstance().getSp().putBoolean(key, true);
    }

    /**
     * Called from refreshEditor and on every mask tab click, but its preference key limits it to
     * one showing.
     */
    private void showPicGuide() {
        String key = "sp.ht.vc51.showguidepic";
        if (SpManager.getInstance().getSp().getBoolean(key, false)) return;

        new zhy.com.highlight.a_2(this).a(true)
                .a(logoMaskLayout.getHintView(), R.layout.guide_pic, new zhy.com.highlight.b.b_2(), new zhy.com.highlight.c.b_2())
                .a(0x66000000)
                .d();
        SpManager.getInstance().getSp().putBoolean(key, true);
    }

    private void setupContainerClick() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps less than 300 ms apart open the content tab and its first item.
                // Example: taps at 1000 and 1250 ms trigger it. lastTapTime is updated on every
                // tap, so a third tap at 1500 ms triggers it again.
                if (System.currentTimeMillis() - lastTapTime < 300) {
                    selectMenuItem(ivContent);
                    contentLayout.clickItem(0);
                }
                lastTapTime = System.currentTimeMillis();
            }
        });
    }

    private void setupAnimListeners() {
        // One listener instance is shared by all panels. It is rebuilt on each refreshEditor so it
        // captures the current item.
        animListener = new HTTextUtil.HTTextAnimListener() {
            @Override
            public void onAnimStart(HTTextAnimItem state, int type, int page, int index, int flag) {
                // Keeps pageIndex and the displayed keep frame in step with the page reported by a
                // panel.
                if (page != pageIndex) {
                    pageIndex = page;
                    refreshKeepFrame();
                }
            }

            @Override
            public void onAnimEnd(HTTextAnimItem state, int type, int page, int index, int flag) {
                // The identity check drops callbacks carrying an item other than the current
                // animItem, for example data bound before a switch.
                if (!isDestroyed() && !isFinishing() && animView != null
                        && animItem != null && animItem == state) {
                    try {
                        // When type is 1 and flag is 1, the one-time preview hint is shown before
                        // the item is reapplied.
                        if (type == 1 && flag == 1) showPreviewHint();
                        animView.applyAnimItem(state, type, page, index, true, flag);
                        animView.postInvalidate();
                    } catch (Throwable e) {
                        Logger.log("HTTextEditActivity", "onUpdate: " + e);
                        AnalyticsHelper.logEvent("开发动画更新出错_" + animView.getClass().getSimpleName());
                    }

                    // For type 7, the item is also pushed again into the five style panels so they
                    // show its new values.
                    if (type == 7) {
                        fontLayout.setData(state, animListener);
                        colorLayout.bindAnimItem(state, animListener);
                        spacingLayout.setData(state, animListener);
                        outlineLayout.setData(state, animListener);
                        shadowLayout.setData(state, animListener);
                    }
                }
            }
        };

        // All eight panels get the same item and listener. Record and content panels are not
        // rebound in the type 7 branch above.
        recordLayout.setData(animItem, animListener);
        logoMaskLayout.setAnimItem(animItem, animListener);
        logoMaskLayout.attachActivity(this, new HTTextUtil.HTEmptyListener() {
        });
        contentLayout.setData(animItem, animListener);
        fontLayout.setData(animItem, animListener);
        // Assigned before bindAnimItem is called, taking the animChanged value at that point.
        colorLayout.dataLoaded = animChanged;
        colorLayout.bindAnimItem(animItem, animListener);
        spacingLayout.setData(animItem, animListener);
        outlineLayout.setData(animItem, animListener);
        shadowLayout.setData(animItem, animListener);
    }

    private void showPreviewHint() {
        String key = "ht_hasShowPreviewHint";
        // The key is written before the guide is built, so the hint is attempted only once even if
        // showing it fails.
        if (SpManager.getInstance().getSp().getBoolean(key, false)) return;
        SpManager.getInstance().getSp().putBoolean(key, true);

        new zhy.com.highlight.a_2(this).a(true)
                .a(binding.btnRun, R.layout.guide_preview, new zhy.com.highlight.b.a_2() {
                    @Override
                    public void a(float x, float y, RectF rectF, zhy.com.highlight.a_2.c_2 position) {
                        position.c = x;
                        position.d = y + rectF.height();
                    }
                }, new zhy.com.highlight.c.c_2())
                .a(0x66000000)
                .d();
    }

    /**
     * Shows the keep frame of the current page with auto play on. Example: keepPageFrame {30, 90}
     * and pageIndex 5 clamps to 1 and shows frame 90. The invalidate is posted so it runs after
     * the frame change is applied.
     */
    private void refreshKeepFrame() {
        if (isDestroyed() || isFinishing()) return;

        // animView is null until the first refreshEditor, so early calls from onAnimStart do
        // nothing.
        if (animView == null) {
            return;
        }

        updatePageArrows();

        animView.autoPlay = true;
        if (pageIndex >= animItem.keepPageFrame.length) pageIndex = animItem.keepPageFrame.length - 1;
        int keepFrame = animItem.keepPageFrame[pageIndex];
        animView.setKeepFrame(keepFrame);
        animView.setCurrentFrame(animView.getKeepFrame());
        animView.post(this::invalidateAnimView);
    }

    private void invalidateAnimView() {
        animView.invalidate();
    }

    /**
     * Runs on a background thread. It writes the record and bitmap, then saves the recent and
     * favorite lists.
     */
    private static void saveRecord(RecordItem item, Bitmap bitmap) {
        RecordManager.instance.saveRecord(item, item.filename, bitmap);
        RecordManager.instance.saveRecent();
        RecordManager.instance.saveFavorite();
    }

    private void saveRecordSnapshot() {
        // Without a laid-out view there is nothing to draw, so no record is saved.
        if (animView == null || animView.getWidth() <= 0 || animView.getHeight() <= 0) {
            return;
        }

        long now = System.currentTimeMillis();

        RecordItem recordItem = new RecordItem();
        recordItem.createTime = now;
        recordItem.updateTime = now;
        // The filename is a 14-digit year-to-second timestamp formatted with Locale.ROOT, so its
        // digits are always ASCII. The thumbnail name is that filename with ".png" added.
        recordItem.filename = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now));
        recordItem.thumbnail = recordItem.filename + ".png";
        recordItem.textAnimItem = animItem.makeRecordItemEntity();
        recordItem.favorite = false;

        // When the edited item matches the selected history record in font, color, outline or
        // shadow, history use is logged. It logs only while recordSaved is still false.
        if (!MainPageFlags.recordSaved && recordLayout.getSelectItem() != null &&
                (RecordManager.isSameFontRecord(recordItem, recordLayout.getSelectItem())
                        || RecordManager.isSameColorRecord(recordItem, recordLayout.getSelectItem())
                        || RecordManager.isSameOutlineRecord(recordItem, recordLayout.getSelectItem())
                        || RecordManager.isSameShadowRecord(recordItem, recordLayout.getSelectItem()))) {
            MainPageFlags.recordSaved = true;
            //log analytics
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_历史样式使用");
        }

        // The thumbnail is drawn from a copy whose texts are reset to the config item's texts,
        // index by index. This relies on the config item for animId having at least as many text
        // items as the copy.
        HTTextAnimItem base = HTTextAnimConfigManager.getInstance().getItemById(animId);
        HTTextAnimItem source = animItem.makeAnotherEntity(true);
        for (int i = 0; i < source.textItems.size(); i++) {
            source.textItems.get(i).text = base.textItems.get(i).text;
        }

        LoopTimer.getInstance().reset();
        animView.autoPlay = true;
        animView.setCurrentFrame(animView.getKeepFrame());
        animView.applyAnimItem(source, -1, -1, -1, false, 0);

        // The bitmap is a square with side equal to the longer edge of the view. Example: a
        // 1080x1500 view gives 1500x1500, and the canvas shifts 210 px right so the view is
        // centered.
        int bw = Math.max(animView.getWidth(), animView.getHeight());
        int bh = bw;

        Bitmap src = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFF000000);
        Canvas c = new Canvas(src);
        c.translate((bw - animView.getWidth()) / 2f, (bh - animView.getHeight()) / 2f);
        // Draws at scale 1, ignoring the preview's 80%/60% fit.
        animView.setFitSizeScaled(new RectF(0, 0, animView.getWidth(), animView.getHeight()), 1f);
        animView.draw(c);

        // The user's item is put back on the view once the thumbnail has been drawn.
        animView.applyAnimItem(animItem, -1, -1, -1, false, 0);

        // The square image is center-cropped to 256x256 for the stored thumbnail.
        Bitmap bitmap = BitmapUtil.scaleBitmapToRecycling(src, 256, 256, BitmapUtil.ScaleType.CENTER_CROP, true);

        ThreadUtil.runInBackground(() -> saveRecord(recordItem, bitmap));
        // src is recycled here only if scaleBitmapToRecycling has not already recycled it, as
        // checked by isBitmapAlive.
        if (BitmapUtil.isBitmapAlive(src)) {
            src.recycle();
        }
    }

    /**
     * Launches the selector with request code 6001 and passes the current id and the saved list
     * position. handleActivityResult picks up the result.
     */
    private void openAnimSelector() {
        if(isFinishing() || isDestroyed())return;

        Intent intent = new Intent(this, HTTextAnimSelectorActivity.class);
        intent.putExtra("animId", animId);
        intent.putExtra("selectPosition",selectPosition);
        intent.putExtra("scrollOffset",scrollOffset);
        intent.putExtra("groupIndex",groupIndex);
        intent.putExtra("enterFromType",1);//静态
        intent.putExtra("specialAnimCount",specialAnimCount);
        startActivityForResult(intent, 6001);

        //log analytics
        AnalyticsHelper.logEvent("功能转化", "功能使用_更换动画_进入选择页_静态文字编辑页按钮");
    }

    /**
     * Marks the given icon and its label as selected and swaps in the matching panel. The view
     * must be one of ivMenuList; otherwise indexOf returns -1 and tvMenuList.get fails. Before the
     * panels exist, only the selection states change.
     */
    private void selectMenuItem(ImageView view) {
        for (int i = 0, size = ivMenuList.size(); i < size; i++) {
            ivMenuList.get(i).setSelected(false);
            tvMenuList.get(i).setSelected(false);
        }
        view.setSelected(true);

        int index = ivMenuList.indexOf(view);
        tvMenuList.get(index).setSelected(true);

        // Each case logs its tab's analytics event the first time only, using the per-tab flags in
        // tipState. Case 5 sets its flag without logging.
        if (layoutList != null && layoutList.size() > index) {
            switch (index){
                case 0:
                    if(!tipState.styleClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_历史样式_底部tab点击");
                        tipState.styleClicked = true;
                    }
                    break;
                case 1:
                    if(!tipState.picClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_图片_图片tab点击");
                        tipState.picClicked = true;
                    }
                    break;
                case 2:
                    if(!tipState.textClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_文本_文本tab点击");
                        tipState.textClicked = true;
                    }
                    break;
                case 3:
                    if(!tipState.fontClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_字体_字体tab点击");
                        tipState.fontClicked = true;
                    }
                    break;
                case 4:
                    if(!tipState.colorClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_配色_配色tab点击");
                        tipState.colorClicked = true;
                    }
                    break;
                case 5:
                    if(!tipState.spacingClicked) {
                        tipState.spacingClicked = true;
                    }
                    break;
                case 6:
                    if(!tipState.outlineClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_描边_描边tab点击");
                        tipState.outlineClicked = true;
                    }
                    break;
                case 7:
                    if(!tipState.shadowClicked) {
                        //log analytics
                        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_描边_阴影tab点击");
                        tipState.shadowClicked = true;
                    }
                    break;

                default:
                    break;
            }

            // Content and color panels refresh their items before being attached, so they reflect
            // the current item.
            if(layoutList.get(index) instanceof HTTextContentLayout)
                ((HTTextContentLayout)layoutList.get(index)).refreshItems();
            else if(layoutList.get(index) instanceof HTTextColorLayout)
                ((HTTextColorLayout)layoutList.get(index)).refreshItemLayouts();

            bottomContainer.removeAllViews();
            bottomContainer.addView(layoutList.get(index));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before the config has loaded. The work is stored and either runs now
        // or is run by onDone.
        pendingResult = () -> runActivityResult(requestCode, resultCode, data);

        if (dataReady) pendingResult.run();
    }

    private void runActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);

        // Cleared after handling so onDone does not replay a result that has already been applied.
        pendingResult = null;
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("HTTextEditActivity", "onActivityResultExecute: 执行1");
        // Canceled results and results arriving while the activity is closing are ignored for
        // every request code.
        if (isFinishing() || isDestroyed() || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6001: {
                /* 动画选择结果 */
                //log analytics
                AnalyticsHelper.logEvent("功能转化", "功能使用_更换动画_动画选择点击_静态文字编辑页按钮");

                // The texts are read from the old item before loadAnimItem replaces it, so the
                // user's wording carries over to the new animation.
                String[] texts = getTexts();
                // This local shadows the field; the comparison below still uses this.animId, the
                // old value.
                int animId = data.getIntExtra("animId", 0);
                selectPosition = data.getIntExtra("selectPosition",0);
                scrollOffset = data.getIntExtra("scrollOffset",0);
                groupIndex = data.getIntExtra("groupIndex",0);

                if (this.animId != animId) {
                    animChanged = true;
                }

                this.animId = animId;
                loadAnimItem();

                // User pictures are cleared on the newly loaded item, so the new animation starts
                // without them.
                if(animItem.picItems != null){
                    for(int i = 0; i < animItem.picItems.size(); i++){
                        animItem.picItems.get(i).setUserPic(null);
                    }
                }

                // setTexts wraps each carried text to the new item's line limits before
                // refreshEditor rebuilds the view.
                setTexts(texts);
                refreshEditor();
                break;
            }
            case 6002: {
                /* 选择图片后结果返回 */
                Log.e("HTTextEditActivity", "onActivityResultExecute: 执行2");
                // Handling is delegated to the handler registered with PhotoSelectManager. If none
                // is registered, the editor shows a toast and closes.
                if (PhotoSelectManager.getInstance().getSelectPhotoInter() != null) {
                    Log.e("HTTextEditActivity", "onActivityResultExecute: 执行3");
                    PhotoSelectManager.getInstance().getSelectPhotoInter().handleResult(data);
                } else {
                    Log.e("HTTextEditActivity", "onActivityResultExecute: 执行4");
                    ToastUtil.show(getString(R.string.photo_select_failed));
                    finish();
                }
                break;
            }
            case 6003:{
                String imagePath = data.getStringExtra("imagePath");
                // The chosen image path goes into the current mask slot. If there is no current
                // slot or pic item, nothing happens.
                HTTextLogoMaskItemLayout curItemLayout = logoMaskLayout.getCurrentItemLayout();
                if(curItemLayout != null && curItemLayout.getPicItem() != null){
                    curItemLayout.getPicItem().setUserPic(imagePath);
                    curItemLayout.refreshPicture();
                }

                break;
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onBackBtnClicked() {
        // Favorites are flushed in the background before the dialog appears, whatever the user
        // chooses.
        ThreadUtil.runInBackground(HTTextEditActivity::flushRecords);
        HTTipsLeftRightDialog dialog = HTTipsLeftRightDialog.create(this);
        dialog.show();
        dialog.setTexts(getString(R.string.exit_edit_tips),
                getString(R.string.exit_edit_confirm),
                getString(R.string.exit_edit_cancel)
        );
        dialog.listener = new HTTipsLeftRightDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(HTTipsLeftRightDialog dialog) {
                // The left button finishes without calling setResult; the right button only closes
                // the dialog.
                dialog.dismiss();
                HTTextEditActivity.this.finish();
            }

            @Override
            public void onRightClick(HTTipsLeftRightDialog dialog) {
                dialog.dismiss();
            }
        };
    }

    private static void flushRecords() {
        RecordManager.instance.saveFavorite();
    }

    @OnClick(R.id.btn_background_hide)
    public void onBtnBackgroundHideClicked() {
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_背景隐藏按钮点击");
        // Toggles based on the image's current visibility and saves the new state under the hide
        // key. The button is selected while the background is shown.
        if (binding.ivBackground.getVisibility() == View.VISIBLE) {
            binding.ivBackground.setVisibility(View.INVISIBLE);
            binding.viewDarkMask.setVisibility(View.INVISIBLE);
            SpManager.getInstance().getSp().putBoolean("ht_background_hide", true);
            binding.ivBackgroundHide.setSelected(false);
        } else {
            binding.ivBackgroundHide.setSelected(true);
            binding.ivBackground.setVisibility(View.VISIBLE);
            binding.viewDarkMask.setVisibility(View.VISIBLE);
            SpManager.getInstance().getSp().putBoolean("ht_background_hide", false);
        }
    }

    @OnClick(R.id.iv_done)
    public void onDoneBtnClicked() {
        // The snapshot is taken first, while animView is still attached and laid out.
        saveRecordSnapshot();

        AppState.INSTANCE.setTextAnimItem(animItem);
        Intent intent = new Intent();
        intent.putExtra("animId", animId);
        setResult(RESULT_OK, intent);
        // The analytics below still run after finish(), since finish only schedules the activity
        // to close.
        finish();

        //log analytics
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出点击");
        //log analytics
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出成功_" + (animChanged ? "更换过动画" : "未更换过动画"));

        //log analytics
        if(colorLayout != null && colorLayout.selectMode == 1){
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_颜色预设使用");
        }

        // Each check compares the edited item with the config item index by index. Each category
        // is logged at most once per done press.
        HTTextAnimItem base = HTTextAnimConfigManager.getInstance().getItemById(animId);

        for(int i = 0; i < animItem.textItems.size(); i++){
            if(animItem.textItems.get(i).fontId != base.textItems.get(i).fontId){
                //log analytics
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_字体使用");
                break;
            }
        }

        // Shape colors are checked only when no text color differs, so the color event is logged
        // at most once.
        boolean color = false;
        for(int i = 0; i < animItem.textItems.size(); i++){
            if(animItem.textItems.get(i).getColor() != base.textItems.get(i).getColor()){
                color = true;
                //log analytics
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_配色使用");
                break;
            }
        }

        if(!color){
            for(int i = 0; i < animItem.shapeItems.size(); i++){
                if(animItem.shapeItems.get(i).getColor() != base.shapeItems.get(i).getColor()){
                    //log analytics
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_配色使用");
                    break;
                }
            }
        }


        // A change in either outline color or outline width counts as outline use.
        for(int i = 0; i < animItem.textItems.size(); i++){
            if(animItem.textItems.get(i).outlineColor != base.textItems.get(i).outlineColor
            || animItem.textItems.get(i).outlineWidth != base.textItems.get(i).outlineWidth){
                //log analytics
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_描边使用");
                break;
            }
        }

        for(int i = 0; i < animItem.textItems.size(); i++){
            if(animItem.textItems.get(i).shadowOffset != base.textItems.get(i).shadowOffset){
                //log analytics
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_导出_阴影使用");
                break;
            }
        }
    }

    @OnClick({R.id.iv_prev, R.id.iv_next, R.id.btn_change_anim})
    public void onClickFunc(View view) {
        int id = view.getId();
        // The arrows are hidden at either end, so these steps stay in range through the UI.
        // refreshKeepFrame also clamps the upper side.
        if (id == R.id.iv_prev) {
            pageIndex--;
            refreshKeepFrame();
        } else if (id == R.id.iv_next) {
            pageIndex++;
            refreshKeepFrame();
        } else if (id == R.id.btn_change_anim) {
            // Playback is reset to the keep frame before the selector opens. A failure is logged
            // and the selector still opens.
            try {
                LoopTimer.getInstance().reset();
                animView.autoPlay = true;
                animView.setCurrentFrame(animView.getKeepFrame());
                animView.invalidate();
            } catch (Exception e) {
                Logger.log("HTTextEditActivity", "onClickFunc: " + e);
            }
            // Posted so the reset frame is drawn before the selector starts.
            animView.post(this::openAnimSelector);
        }
    }

    @OnClick({R.id.rl_menu_history, R.id.rl_menu_mask, R.id.rl_menu_content, R.id.rl_menu_font, R.id.rl_menu_color, R.id.rl_menu_spacing, R.id.rl_menu_stroke, R.id.rl_menu_shadow})
    public void onClickMenu(View view) {
        int id = view.getId();
        if (id == R.id.rl_menu_content) {
            selectMenuItem(ivContent);

            // The content guide is posted so it anchors to the panel after it has been attached.
            binding.getRoot().post(this::showGuideAfterTab);

        } else if (id == R.id.rl_menu_font) {
            selectMenuItem(ivFont);

        } else if (id == R.id.rl_menu_color) {
            selectMenuItem(ivColor);

        } else if (id == R.id.rl_menu_spacing) {
            selectMenuItem(ivSpacing);

        } else if (id == R.id.rl_menu_stroke) {
            selectMenuItem(ivOutline);

        } else if (id == R.id.rl_menu_shadow) {
            selectMenuItem(ivShadow);

        } else if (id == R.id.rl_menu_mask) {
            // The picture guide is requested before the tab switches; its preference key limits it
            // to one showing.
            showPicGuide();
            selectMenuItem(binding.ivMenuMask);

        } else if (id == R.id.rl_menu_history) {
            selectMenuItem(binding.ivMenuHistory);

        }
    }

    /**
     * Moves to the previous or next item in the full config list, wrapping at both ends. Example:
     * with 5 items, last from index 0 goes to 4 and next from 4 goes to 0. If animId is not in the
     * list, index stays 0.
     */
    @OnClick({R.id.ll_text_last_btn, R.id.ll_text_next_btn})
    public void onLastNextBtnClicked(View view) {
        int id = animId;
        List<HTTextAnimItem> list = HTTextAnimConfigManager.getInstance().getAllItems();

        int index = 0;
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            if (list.get(i).id == id) {
                index = i;
                break;
            }
        }

        /* 上一张 */
        int viewId = view.getId();
        if (viewId == R.id.ll_text_last_btn) {
            index--;
            if (index < 0) {
                index = list.size() - 1;
            }

        /* 下一张 */
        } else if (viewId == R.id.ll_text_next_btn) {
            index++;

            if (index >= list.size()) {
                index = 0;
            }
        }

        int nextId = list.get(index).id;
        // When the target item has pro set to 1 and purchase 4 is not owned, an event with code 2
        // is posted and the editor keeps the current animation.
        if (list.get(index).showItem.pro == 1 && !BillingManager.getInstance().isPurchased(4)) {
            EventBus.getDefault().post(new HTBaseEvent(null, 2));
            return;
        }
        // Unlike the selector path, this path does not carry over texts and does not set
        // animChanged.
        this.animId = nextId;

        loadAnimItem();

        refreshEditor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Favorites are saved on every pause, so changes persist even if the process is later
        // killed.
        RecordManager.instance.saveFavorite();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fontLayout is null until the first refreshEditor, so resuming before data loads skips
        // the refresh.
        HTTextFontLayout fontLayout = this.fontLayout;
        if (fontLayout != null) {
            fontLayout.refreshFonts();
        }
    }

    @OnClick(R.id.btn_export)
    public void onExportBtnClicked() {
        // Auto play is stopped so the export loop can set each frame itself. Cancel restores auto
        // play and the keep frame.
        animView.autoPlay = false;
        HTCircleProgressDialog progressDialog = new HTCircleProgressDialog(this);
        progressDialog.showAnimated(true);
        progressDialog.setCancelListener(new HTCircleProgressDialog.CancelListener() {
            @Override
            public void onCancel(HTCircleProgressDialog d) {
                d.dismiss();
                animView.autoPlay = true;
                animView.setCurrentFrame(animView.getKeepFrame());
                animView.invalidate();
            }
        });
        ThreadUtil.runInBackground(() -> {
            // 90 frames sampled evenly over the whole animation
            float step = (float) animView.getTotalFrame() / 90;

            // Example: 180 total frames gives step 2 and frames 0, 2, … 178. With 45 total frames
            // the step is 0.5, so frames repeat while the file indexes 0–89 stay distinct.
            for (int i = 0; i < 90; i++) {
                // Canceling closes the dialog, and the loop stops before the next frame. The
                // return also skips the restore at the end, which the cancel listener has already
                // done.
                if (!progressDialog.isShowing()) {
                    return;
                }
                int frame = (int) (i * step);
                int index = i;
                CountDownLatch cdLatch = new CountDownLatch(1);
                animView.post(() -> {
                    animView.setCurrentFrame(frame);
                    animView.invalidate();
                    // The second post lets the invalidate queued for the new frame be handled
                    // before the frame is drawn into the bitmap.
                    animView.post(() -> {
                        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        animView.draw(canvas);
                        // Each frame is written as textanim/<item id>/<index>.png.
                        BitmapUtil.saveBitmap(bitmap, StorageUtils.getOrCreateDir("textanim/" + animItem.id) + index + ".png");
                        bitmap.recycle();
                        cdLatch.countDown();
                        progressDialog.setProgress((float) frame / animView.getTotalFrame());
                    });
                });

                try {
                    // The background thread waits until this frame's file is written, so frames
                    // are saved one at a time and in order.
                    cdLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // After all 90 frames, the dialog is closed and the preview returns to auto play at
            // the keep frame.
            animView.post(() -> {
                progressDialog.dismiss();
                animView.autoPlay = true;
                animView.setCurrentFrame(animView.getKeepFrame());
                animView.invalidate();
            });
        });
    }

    @OnClick(R.id.btn_run)
    public void onRunBtnClicked() {
        AnalyticsHelper.logEvent("功能转化", "静态文字编辑_预览按钮点击");

        // Acts as a toggle. When auto play is off, the preview returns to the keep frame;
        // otherwise auto play is turned off and LoopTimer steps frames from 0.
        if (!animView.autoPlay) {
            LoopTimer.getInstance().reset();
            animView.autoPlay = true;
            animView.setCurrentFrame(animView.getKeepFrame());
            Logger.log("HTTextEditActivity", "onRunBtnClicked: " + animView.getCurrentFrame());
            animView.invalidate();
            animView.post(this::invalidatePreview);
        } else {
            // AtomicInteger is a mutable counter the lambdas can capture and keep incrementing
            // between ticks.
            AtomicInteger frame = new AtomicInteger(0);
            animView.autoPlay = false;
            LoopTimer.getInstance().start(() -> playFrames(frame));
        }
    }

    private void playFrames(AtomicInteger frame) {
        // Each timer tick moves to the main thread before touching the view.
        ThreadUtil.runOnMain(() -> advancePlayback(frame));
    }

    private void advancePlayback(AtomicInteger frame) {
        if (isFinishing() || isDestroyed() || animView == null) return;
        // The counter is incremented before use, so the first frame shown is 1.
        frame.getAndIncrement();
        animView.setCurrentFrame(frame.get());
        animView.invalidate();
        // When the view reports frame 0 after a set, onRunBtnClicked runs again. With auto play
        // off at that point, it takes the first branch and returns to the keep frame.
        if (animView.getCurrentFrame() == 0) onRunBtnClicked();
    }

    private void invalidatePreview() {
        if (isFinishing() || isDestroyed()) return;
        if (animView != null) animView.invalidate();
    }

    public void setTexts(String[] texts) {
        // A null or empty array changes nothing.
        if (animItem == null || animItem.textItems == null || texts == null || texts.length == 0) {
            return;
        }
        for (int i = 0; i < animItem.textItems.size(); i++) {
            // Texts are copied by position. Extra texts are ignored, and text items beyond the
            // array keep their current text.
            if (i >= texts.length) {
                break;
            }
            HTTextItem item = animItem.textItems.get(i);
            String text = texts[i];
            // Each text is wrapped to the item's maxLengthPerLine and maxLines before it is
            // stored.
            item.text = HTTextUtil.wrapText(text, item.maxLengthPerLine, item.maxLines);
        }
    }

    /** The picture panel; its current item layout is the slot that case 6003 fills. */
    public HTTextLogoMaskLayout getLogoMaskLayout() {
        return logoMaskLayout;
    }

    public String[] getTexts() {
        // Returns null when there is no item. Otherwise it returns one entry per text item, in
        // order. Case 6001 uses this to carry texts to a new animation.
        if (animItem == null || animItem.textItems == null) {
            return null;
        }
        String[] result = new String[animItem.textItems.size()];
        for (int i = 0; i < animItem.textItems.size(); i++) {
            result[i] = animItem.textItems.get(i).text;
        }
        return result;
    }

    private void showGuideAfterTab(){
        // The content guide's preference check still limits it to one showing.
        showContentGuide();
    }

}

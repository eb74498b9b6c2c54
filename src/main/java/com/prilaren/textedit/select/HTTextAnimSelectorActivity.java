/*
 * Lets the user browse the animation groups of the first loaded config category and returns the
 * chosen animation to the calling screen. onCreate may first set the top bar margin, then loads
 * the config off the main thread, and initView builds a horizontal group strip and a ViewPager
 * with one two-column grid fragment per group. The strip and the pager keep each other in sync
 * through their listeners, and the fragments read category, targetGroupIndex and the limit
 * counters straight from the activity. Tapping an item passes through the count limits in
 * onAnimSelected. applyAnimation then downloads any missing fonts and the sequence frames behind
 * one progress dialog, puts the group, position, scroll offset and animation id into the result
 * intent, and finishes.
 */
package com.prilaren.textedit.select;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.c.a.a.b_2;
import com.c.a.c.d;
import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.R;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.common.dialog.HTCircleProgressDialog;
import com.prilaren.textedit.databinding.HtActivityTextAnimSelectorBinding;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.font.HTTextFontItem;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.HTTextAnimNewStateManager;
import com.prilaren.textedit.manager.SeqFrameDownloader;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.common.HTBaseEvent;
import com.prilaren.texteditassist.util.RecyclerScrollUtil;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.utils.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import prilaren.com.pack.core.LoopTimer;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HTTextAnimSelectorActivity extends AppCompatActivity {

    HtActivityTextAnimSelectorBinding binding;

    @BindView(R.id.top_bar)
    RelativeLayout topBar;

    @BindView(R.id.back_btn)
    ImageView backBtn;

    private boolean initialized = false;


    /**
     * Receives true when no font needs downloading or when FontManager reports that every font
     * succeeded. It may be called off the main thread, so applyAnimation posts its handling back
     * to main.
     */
    public interface FontDownloadCallback {
        void onResult(boolean isSuccess);
    }

    private HTTextAnimGroupAdapter groupAdapter;
    /**
     * Pager page opened first: the caller's groupIndex extra plus one. initialSelectPosition and
     * initialScrollOffset are restored only in this page's grid.
     */
    private int targetGroupIndex;
    private int initialSelectPosition = 0;
    private int initialScrollOffset = 0;

    private ViewPagerAdapter pagerAdapter;
    /**
     * Page shown before the latest switch; onPageSelected reads it to refresh the page being left,
     * then overwrites it.
     */
    private int currentPage;

    private HTTextAnimCategory category;
    /**
     * Set by initView to the item matching the animId extra, then replaced by each accepted tap
     * before applyAnimation reads it.
     */
    private HTTextAnimItem selectedItem;

    private int[] itemPositions;
    private long[] itemOffsets;
    private int[] groupItemCounts;

    boolean showVipBanner = true;

    /**
     * Must equal the column count given to GridLayoutManager in onCreateView, because
     * getScrollOffset turns positions into rows with it.
     */
    private final int spanCount = 2; // 固定两列
    /**
     * Percent shown once fonts are ready; sequence frame progress fills the range from here to
     * 100.
     */
    private final int progressBase = 50;
    /**
     * All three come from the intent and only onAnimSelected reads them. With type 0 the limits
     * are 10 animations and 2 with sequence frames; with type 1 only the sequence frame limit
     * applies, and it is skipped when the current selection already has frames.
     */
    private int enterFromType;
    private int specialAnimCount;
    private int animCount;

    /**
     * Measures from the first visible view, assuming every row is as tall as it is. Example with 2
     * columns: first visible position 4 (row 2) with top at -30, selected position 9 (row 4), item
     * height 200 gives (4 - 2) * 200 - 30 = 370. Returns 0 when the first visible position has no
     * laid-out view.
     */
    private int getScrollOffset(GridLayoutManager layoutManager, int selectPosition) {
        // 1. 获取当前第一个可见项的位置和View
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleView == null) {
            return 0;
        }

        // 2. 获取每个项目的高度
        int itemHeight = firstVisibleView.getHeight();

        int firstSelectItemRowIndex = selectPosition / spanCount;
        int firstVisibleItemRowIndex = firstVisibleItemPosition / spanCount;

        // Positive distance the first visible row is scrolled above the top of the list.
        int firstVisibleTop = -firstVisibleView.getTop();

        // 计算region到初始region需要滚动的行数
        int regionDiff = firstSelectItemRowIndex - firstVisibleItemRowIndex;

        // 计算需要的像素偏移
        // 计算需要滚动到第一个可见项目的偏移量，使第一次显示在目标位置
        return regionDiff * itemHeight - firstVisibleTop;
    }

    /**
     * Each fragment's onCreateView calls this. Bottom padding with clipToPadding off lets the last
     * rows scroll up past the bottom area while items still draw inside the padding.
     */
    private RecyclerView setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, GridLayoutManager layoutManager, int groupIndex) {

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setPadding(0, 0, 0, ScreenUtils.dpToPx(150f));
        recyclerView.setClipToPadding(false);
        // 目标分组恢复传入的滚动位置
        if (groupIndex == targetGroupIndex) {
            // The caller's saved position and offset are applied only on the page the screen
            // opened on; every other group starts at its top.
            layoutManager.scrollToPositionWithOffset(initialSelectPosition, initialScrollOffset);
        }
        return recyclerView;
    }

    private void startLoading() {
        // Config loading stays off the main thread; loadAnimData posts initView back to main when
        // it ends.
        ThreadUtil.runInBackground(this::loadAnimData);
    }


    /**
     * position is the item index within the tapped page's adapter and is returned as
     * selectPosition. Fonts download first, then sequence frames; any failure dismisses the dialog
     * and leaves the screen open with the tapped item still stored as selectedItem.
     */
    private void applyAnimation(int position) {
        if (selectedItem == null) {
            return;
        }
        final HTCircleProgressDialog progressDialog = new HTCircleProgressDialog(this, getString(AppResource.Strings.downloadingTip), false);
        progressDialog.show();
        downloadFonts(isSuccess -> ThreadUtil.runOnMain(() -> {
            // 判断状态
            if (!progressDialog.isShowing() || isDestroyed() || isFinishing()) {
                return;
            }
            if (!isSuccess) {
                progressDialog.dismiss();
                ToastUtil.show(getString(AppResource.Strings.downloadFailedTip));
                return;
            }
            // Font progress is only logged, so the dialog jumps straight to progressBase once
            // fonts are ready.
            progressDialog.setProgressPercent(progressBase);
            SeqFrameDownloader.downloadSeqFrames(selectedItem, selectedItem.seqFrameItems, new SeqFrameDownloader.DownloadListener() {
                @Override
                public void onProgress(long progress, long total, int downloadedFileCount, int totalFileCount) {
                    // Downloader callbacks are posted to main because they update the dialog.
                    ThreadUtil.runOnMain(() -> updateProgress(downloadedFileCount, totalFileCount, progress, total, progressDialog));
                }

                private void updateProgress(int downloadedFileCount, int totalFileCount, long progress, long total, HTCircleProgressDialog progressDialog) {
                    float progressRate = ((float) downloadedFileCount + (float) progress / total) / totalFileCount;
                    // Font download fills the first 50 percent and this stage is shifted up by
                    // progressBase. For example, 1 of 4 files done with half of the current one
                    // gives (1 + 0.5) / 4 * 50 + 50 = 68.
                    progressDialog.setProgressPercent((int) (progressRate * 50f) + progressBase);
                }


                @Override
                public void onSuccess() {
                    // finishWithResult repeats the dialog and activity checks, since the frame
                    // download can also end after the screen closed.
                    ThreadUtil.runOnMain(() -> finishWithResult(progressDialog, position));
                }

                private void showDownloadError(HTCircleProgressDialog progressDialog) {
                    progressDialog.dismiss();
                    ToastUtil.show(getString(AppResource.Strings.downloadFailedTip));
                }

                @Override
                public void onFailure() {
                    ThreadUtil.runOnMain(() -> showDownloadError(progressDialog));
                }

                private void finishWithResult(HTCircleProgressDialog progressDialog, int position) {
                    if (!progressDialog.isShowing() || isDestroyed() || isFinishing()) {
                        return;
                    }
                    // Extras written: groupIndex, selectPosition, scrollOffset and animId, which
                    // is the same set initView reads on the next launch.
                    Intent resultIntent = new Intent();
                    // 保存结果后关闭当前界面
                    // Counted without the Favorite group, as initView reads it back.
                    resultIntent.putExtra("groupIndex", groupAdapter.getSelectedPosition() - 1);
                    ViewPagerAdapter adapter = (ViewPagerAdapter) binding.viewPager.getAdapter();

                    if (adapter != null) {
                        // The strip's selected position follows the pager through onPageSelected,
                        // so this is the fragment whose grid the user tapped.
                        HTTextAnimSelectorActivity.ViewPagerFragment fragmentAtPosition = (HTTextAnimSelectorActivity.ViewPagerFragment) adapter.getItem(groupAdapter.getSelectedPosition());
                        GridLayoutManager layoutManager = fragmentAtPosition.layoutManager;
                        resultIntent.putExtra("selectPosition", position);
                        int scrollOffset = getScrollOffset(layoutManager, position);
                        resultIntent.putExtra("scrollOffset", scrollOffset);
                    }
                    resultIntent.putExtra("animId", selectedItem.id);
                    progressDialog.dismiss();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }));
    }

    /**
     * Queues only fonts whose getFontStateById value is 0. Ids with no font config are logged and
     * skipped, so they never cause a failure here.
     */
    private void downloadFonts(FontDownloadCallback callback) {
        List<HTTextFontItem> allFonts = new ArrayList<>();
        for (int i = 0; i < selectedItem.textItems.size(); i++) {
            HTTextFontItem fontItem = FontManager.instance.getFontById(selectedItem.textItems.get(i).fontId);
            if (fontItem == null) {
                Logger.log("HTTextAnimSelectorActiv", "downloadFont: 无此id配置" + selectedItem.textItems.get(i).fontId);
            } else {
                int fontStateById = FontManager.instance.getFontStateById(fontItem.id);
                if (fontStateById == 0) {
                    allFonts.add(fontItem);
                }
            }
        }

        // With nothing to download the callback runs at once on the calling thread with true.
        if (allFonts.size() == 0) {
            if (callback != null) callback.onResult(true);
            return;
        }

        FontManager.instance.downloadAllFonts(allFonts, new FontManager.FontLoadListener() {
            @Override
            public void onProgress(int progress, int totalProgress, float fraction) {
                // Progress is only logged; it is not shown in the dialog.
                ThreadUtil.runOnMain(() -> {
                    Log.e("HTTextAnimSelectorActiv", "onUpdate All: " + progress + ", " + totalProgress);
                });
            }

            @Override
            public void onComplete(boolean isAllSuccess) {
                if (callback != null) callback.onResult(isAllSuccess);
            }
        });
    }

    /**
     * Runs on main after the config load. The early return covers a screen closed while loading.
     * initGroupList must run first because it sets category, and targetGroupIndex plus the initial
     * scroll values must be set before initViewPager, since fragments read them in
     * setupRecyclerView.
     */
    private void initView() {
        if (isFinishing() || isDestroyed()) {
            Logger.log("HTTextAnimSelectorActiv", "initView: " + isFinishing() + "/" + isDestroyed());
            return;
        }
        initGroupList();
        // Shifted by one to match the minus one in finishWithResult, so a caller's 0 opens pager
        // page 1.
        targetGroupIndex = getIntent().getIntExtra("groupIndex", 0) + 1;
        initialSelectPosition = getIntent().getIntExtra("selectPosition", 0);
        initialScrollOffset = getIntent().getIntExtra("scrollOffset", 0);
        specialAnimCount = getIntent().getIntExtra("specialAnimCount", 0);
        animCount = getIntent().getIntExtra("animCount", 0);
        enterFromType = getIntent().getIntExtra("enterFromType", 0);

        // A groupIndex extra that is out of range makes this get throw.
        HTTextAnimGroup htTextAnimGroup = category.items.get(targetGroupIndex);
        //直接选中目标分组
        groupAdapter.setSelectedPosition(targetGroupIndex);
        // 确保目标分组可见
        binding.groupRecyclerView.post(this::scrollGroupToCurrent);

        initViewPager();
        binding.viewPager.setCurrentItem(targetGroupIndex);

        int animId = getIntent().getIntExtra("animId", 0);
        List<HTTextAnimItem> animItemList = htTextAnimGroup.getAnimItemList();
        // 查找与传入animId对应的动画
        int selectAnimIndex = 0;
        // Keeps the last matching id; with no match the first item is chosen, and an empty list
        // leaves selectedItem null.
        for (int i = 0; i < animItemList.size(); i++) {
            if (animItemList.get(i).id == animId) {
                selectAnimIndex = i;
            }
        }
        if (animItemList != null && !animItemList.isEmpty()) {
            selectedItem = animItemList.get(selectAnimIndex);
        }
        initSelectionArrays();
        currentPage = targetGroupIndex;
        initialized = true;
    }

    /**
     * Builds the horizontal strip over the first category's groups. A tap logs analytics at most
     * once per group while its hasSendFirebase flag stays set, then moves the pager, whose
     * listener also updates the strip.
     */
    private void initGroupList() {
        groupAdapter = new HTTextAnimGroupAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.groupRecyclerView.setLayoutManager(layoutManager);

        // 添加性能优化
        binding.groupRecyclerView.setHasFixedSize(true);

        binding.groupRecyclerView.setAdapter(groupAdapter);

        // 设置分组选择点击事件
        groupAdapter.setSelectListener(new HTBaseAdapter.OnSelectListener<HTTextAnimGroup>() {
            @Override
            public void onSelect(int position, HTTextAnimGroup item) {
                onGroupSelected(position, item);
            }

            private void onGroupSelected(int position, HTTextAnimGroup group) {
                if (!group.hasSendFirebase) {
                    AnalyticsHelper.logEvent("资源转化", "二级分类_动画_更换页点击_" + group.title);
                    group.hasSendFirebase = true;
                }
                HTTextAnimNewStateManager.getInstance().addFavoriteGroup(group);
                RecyclerScrollUtil.scrollToCenter(binding.groupRecyclerView, position, true);
                // The smooth page change fires onPageSelected, which does the rest of the
                // selection work.
                binding.viewPager.setCurrentItem(position, true);
            }
        });

        // Only the first category is used, so getCategories must hold at least one after loading.
        category = HTTextAnimConfigManager.getInstance().getCategories().get(0);
        groupAdapter.setGroups(category.items);
        groupAdapter.clearFirebaseFlags();
    }

    /**
     * Creates every group's fragment up front. The 50 ms delay gives the target page time to
     * create its views before refreshCurrentPage refreshes its previews.
     */
    private void initViewPager() {
        // 创建ViewPager适配器
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), category);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.postDelayed(this::refreshCurrentPage, 50);
        // 设置页面切换监听
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 更新分组选择状态

                groupAdapter.setSelectedPosition(position);
                // Order matters: page 0 is refreshed first, because its empty view depends on
                // favorite items that can change on any page. The page being left then gets
                // thumbnails and the new page gets webp previews, and currentPage is updated last
                // so it still names the old page above.
                HTTextAnimNewStateManager.getInstance().addFavoriteGroup(category.items.get(position));
                RecyclerScrollUtil.scrollToCenter(binding.groupRecyclerView, position, true);
                // Checking listAdapter also guards group, because onCreateView sets both;
                // updateEmptyView only changes anything when that page's group id is 0.
                if (pagerAdapter.fragments.get(0).listAdapter != null) {
                    pagerAdapter.fragments.get(0).updateEmptyView();
                    pagerAdapter.fragments.get(0).listAdapter.notifyDataSetChanged();
                }
                if (pagerAdapter.fragments.get(position).listAdapter != null) {
                    pagerAdapter.fragments.get(position).listAdapter.notifyDataSetChanged();
                }
                if (!category.items.get(position).hasSendFirebase) {
                    AnalyticsHelper.logEvent("资源转化", "二级分类_动画_更换页点击_" + category.items.get(position).title);
                    category.items.get(position).hasSendFirebase = true;
                }
                if (pagerAdapter.fragments != null) {
                    // Bounds are checked because currentPage holds a plain index that may not
                    // match a created fragment.
                    if (currentPage >= 0 && currentPage < pagerAdapter.fragments.size() && pagerAdapter.fragments.get(currentPage) != null) {
                        pagerAdapter.fragments.get(currentPage).startVisibleAnimations();
                    }
                }
                // 新页面：刷新可见item的动态预览
                if (pagerAdapter.fragments != null) {
                    if (position >= 0 && position < pagerAdapter.fragments.size() && pagerAdapter.fragments.get(position) != null) {
                        pagerAdapter.fragments.get(position).stopVisibleAnimations();
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Example: groups with 3 and 5 items give groupItemCounts {3, 5} and both per-item arrays of
     * length 8, all zero.
     */
    private void initSelectionArrays() {
        groupItemCounts = new int[category.items.size()];
        int totalItems = 0;
        for (int i = 0; i < category.items.size(); i++) {
            List<HTTextAnimItem> animItemList = category.items.get(i).getAnimItemList();
            groupItemCounts[i] = animItemList.size();
            totalItems += groupItemCounts[i];
        }

        itemOffsets = new long[totalItems];
        itemPositions = new int[totalItems];
        for (int i = 0; i < itemPositions.length; i++) {
            itemPositions[i] = 0; // 默认第一个位置
            itemOffsets[i] = 0;
        }
    }

    private void refreshCurrentPage() {
        // The fragment's null checks make this do nothing if its views are not created yet.
        ViewPagerFragment fragmentAtPosition = pagerAdapter.fragments.get(targetGroupIndex);
        fragmentAtPosition.stopVisibleAnimations();
    }

    private void scrollGroupToCurrent() {
        RecyclerScrollUtil.scrollToCenter(binding.groupRecyclerView, targetGroupIndex, false);
    }

    private void loadAnimData() {
        // initView runs whether or not the load reported success.
        HTTextAnimConfigManager.getInstance().loadConfig(success -> ThreadUtil.runOnMain(this::initView));
    }

    @OnClick(R.id.back_btn)
    public void onClick(View view) {
        // The click is also matched against the id from AppResource before finishing.
        if (view.getId() == AppResource.ResourceIds.backBtn) {
            finish();
        }
    }

    @OnClick(R.id.close_vip)
    public void onClickCloseVip() {
        // Hides the banner for this screen only; onResume hides it again only for VIP users and
        // never shows it.
        binding.vipBanner.setVisibility(View.GONE);
        showVipBanner = false;
    }

    @OnClick(R.id.vip_sus)
    public void onClickVipSus() {
        // Nothing else happens here; handling is left to whoever subscribes to this event on the
        // default bus.
        EventBus.getDefault().post(new HTBaseEvent(null, 3));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HtActivityTextAnimSelectorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        // 调整顶栏边距后再加载数据
        if (Build.VERSION.SDK_INT < 26) {
            startLoading();
        } else {
            com.c.a.a_2.a(this, b_2.FULL_SCREEN, new d() {
                @Override
                public void a(com.c.a.a.a_2 currentCutout) {
                    // When b() is true and d() is positive, d() becomes the top bar's top margin;
                    // startLoading runs either way.
                    if (currentCutout.b()) {
                        int paddingTop = currentCutout.d();
                        if (paddingTop > 0) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                            layoutParams.topMargin = paddingTop;
                            topBar.setLayoutParams(layoutParams);
                        }
                    }
                    startLoading();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoopTimer.getInstance().reset();

    }

    /**
     * On the first resume category and the pager adapter are still null, so both blocks are
     * skipped. Later resumes clear the current group's per-item select-page flags, redraw every
     * page's list and refresh the current page's webp previews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<HTTextAnimItem> animItemList;
        if (category != null) {
            HTTextAnimGroup htTextAnimGroup = category.items.get(binding.viewPager.getCurrentItem());
            animItemList = htTextAnimGroup.getAnimItemList();
        } else {
            animItemList = null;
        }
        if (animItemList != null) {
            try {
                for (int i = 0; i < animItemList.size(); i++) {
                    animItemList.get(i).hasSendFirebaseSelectPage = false;
                }
            } catch (Exception e) {
                Logger.log("HTTextAnimSelectorActiv", "onResume: " + e);
            }

        }
        if (binding.viewPager.getAdapter() != null) {
            List<ViewPagerFragment> fragments = ((ViewPagerAdapter) binding.viewPager.getAdapter()).fragments;
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).listAdapter != null) {
                    fragments.get(i).listAdapter.notifyDataSetChanged();
                }
            }
            if (fragments.get(currentPage) != null) {
                fragments.get(currentPage).stopVisibleAnimations();
            }
        }
        if (groupAdapter != null) {
            groupAdapter.clearFirebaseFlags();
        }
        if (BillingManager.getInstance().isVip()) {
            binding.vipBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Holds all fragments in a public list so the activity can reach any page's grid and adapter
     * by group index, not only the one shown.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        public List<ViewPagerFragment> fragments;

        ViewPagerAdapter(FragmentManager fm, HTTextAnimCategory category) {
            super(fm);
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.clear();
            for (int i = 0; i < category.items.size(); i++) {
                fragments.add(new ViewPagerFragment(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * One page per group. The no-argument constructor leaves groupIndex at -1, and onCreateView
     * then returns no view. The layout manager, list and adapter fields are filled in onCreateView
     * and read by the activity.
     */
    public static class ViewPagerFragment extends Fragment {
        int groupIndex = -1;
        HTTextAnimGroup group;
        GridLayoutManager layoutManager;
        RecyclerView recyclerView;
        HTTextAnimListAdapter listAdapter;
        View rootView;
        View emptyView;

        public ViewPagerFragment() {
        }

        public ViewPagerFragment(int groupIndex) {
            this.groupIndex = groupIndex;
        }


        /**
         * Needs group, which is set in onCreateView. INVISIBLE keeps the empty view's layout space
         * when favorites exist.
         */
        public void updateEmptyView() {
            //此时更新“我的收藏” data
            if (group.id == 0) {
                if (emptyView != null) {
                    if (HTTextAnimConfigManager.getInstance().getFavoriteItems().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Used for the page being left: skipDownload is set on the adapter and each visible holder
         * shows its thumbnail. With no visible items both positions are -1, and the loop finds no
         * view.
         */
        public void startVisibleAnimations() {
            if (recyclerView != null && layoutManager != null && listAdapter != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                listAdapter.skipDownload = true;
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    // 遍历列表的可见item，刷新静态效果
                    View itemView = layoutManager.findViewByPosition(i);
                    if (itemView != null) {
                        HTTextAnimListAdapter.ViewHolder viewHolder = (HTTextAnimListAdapter.ViewHolder) recyclerView.getChildViewHolder(itemView);
                        if (viewHolder != null) {
                            viewHolder.refreshThumbnail();
                        }
                    }
                }
            }
        }

        /**
         * Used for the page being shown: clears skipDownload and refreshes each visible holder's
         * webp preview.
         */
        public void stopVisibleAnimations() {
            if (recyclerView != null && layoutManager != null && listAdapter != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                listAdapter.skipDownload = false;
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    // 遍历列表的可见item，刷新动态预览
                    View itemView = layoutManager.findViewByPosition(i);
                    if (itemView != null) {
                        HTTextAnimListAdapter.ViewHolder viewHolder = (HTTextAnimListAdapter.ViewHolder) recyclerView.getChildViewHolder(itemView);
                        if (viewHolder != null) {
                            viewHolder.refreshWebpPreview();
                        }
                    }
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Returning null here leaves the page empty, for example when the fragment was built
            // without a group index.
            if (groupIndex == -1 || container == null) {
                return null;
            }
            if (getActivity() == null) {
                return null;
            }
            HTTextAnimSelectorActivity seqAnimSelectActivity = (HTTextAnimSelectorActivity) getActivity();
            // Reads the activity's category, which initGroupList set before initViewPager created
            // this adapter.
            group = seqAnimSelectActivity.category.items.get(groupIndex);
            //  设置网格布局
            layoutManager = new GridLayoutManager(getActivity(), 2);


            // 创建适配器
            listAdapter = new HTTextAnimListAdapter(getActivity(), 1);
            listAdapter.setItems(group.getAnimItemList());
            // Taps go through the limit checks in onAnimSelected; the favorite toggle only
            // re-evaluates this page's empty view.
            listAdapter.setSelectListener((position, item) -> onAnimSelected(seqAnimSelectActivity, position, item));
            listAdapter.setFavoriteListener((position, item) -> onItemClick(position, item));

            rootView = LayoutInflater.from(seqAnimSelectActivity).inflate(AppResource.Layouts.animListPage, container, false);
            // 设置RecyclerView
            recyclerView = rootView.findViewById(AppResource.ResourceIds.animRecyclerView);
            // 在onCreateView方法中找到该emptyView
            emptyView = rootView.findViewById(AppResource.ResourceIds.emptyView);
            updateEmptyView();
            SmartRefreshLayout smartRefreshLayout = rootView.findViewById(AppResource.ResourceIds.refreshLayout);
            // Pull to refresh is off for the group with id 0; other groups re-sort their list and
            // reload the adapter on refresh.
            smartRefreshLayout.setEnableRefresh(group.id != 0);
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                    group.updateSortAnimListOrder();
                    listAdapter.setItems(group.getAnimItemList());
                    refreshLayout.finishRefresh(true);
                    AnalyticsHelper.logEvent("功能转化", "下拉刷新_动画更换页");
                }
            });
            // Also applies the caller's saved scroll position when this is the target group.
            recyclerView = seqAnimSelectActivity.setupRecyclerView(recyclerView, listAdapter, layoutManager, groupIndex);
            return rootView;
        }

        /**
         * position and item are ignored; only the empty view is refreshed.
         */
        private void onItemClick(int position, HTTextAnimItem item) {
            updateEmptyView();
        }

        /**
         * Example: type 0 with animCount 10 shows the toast and selects nothing. Type 1 with
         * specialAnimCount 2 still allows a frame item when the current selection also has frames,
         * because one frame animation replaces another. Any other enterFromType skips every check.
         */
        private static void onAnimSelected(HTTextAnimSelectorActivity seqAnimSelectActivity, int position, HTTextAnimItem sequenceItem) {
            if (seqAnimSelectActivity.enterFromType == 0 && seqAnimSelectActivity.animCount >= 10) {
                ToastUtil.show("You can add 10 animations at most! Plz delete some animations and try again.");
                return;
            }
            boolean isSelectSeqAnim = sequenceItem.seqFrameItems != null && sequenceItem.seqFrameItems.size() > 0;

            if (seqAnimSelectActivity.enterFromType == 0 && seqAnimSelectActivity.specialAnimCount >= 2 && isSelectSeqAnim) {
                ToastUtil.show(seqAnimSelectActivity.getString(AppResource.Strings.seqAnimLimitTip));
                AnalyticsHelper.logEvent("功能转化", "序列帧动画个数限制触发");
                return;
            }
            boolean isCurrentSeqAnim = seqAnimSelectActivity.selectedItem != null && seqAnimSelectActivity.selectedItem.seqFrameItems != null && seqAnimSelectActivity.selectedItem.seqFrameItems.size() > 0;
            if (seqAnimSelectActivity.enterFromType == 1 && seqAnimSelectActivity.specialAnimCount >= 2 && isSelectSeqAnim && !isCurrentSeqAnim) {
                ToastUtil.show(seqAnimSelectActivity.getString(AppResource.Strings.seqAnimLimitTip));
                AnalyticsHelper.logEvent("功能转化", "序列帧动画个数限制触发");
                return;
            }
            // Stored before applyAnimation, which reads selectedItem rather than the argument.
            seqAnimSelectActivity.selectedItem = sequenceItem;
            seqAnimSelectActivity.applyAnimation(position);
        }
    }
}

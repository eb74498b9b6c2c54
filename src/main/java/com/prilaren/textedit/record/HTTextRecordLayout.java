/*
 * Shows the user's recently used and favorited text styles in two four-column grids switched by
 * two tabs, and applies a tapped style to the item being edited. setData stores that item and the
 * callback, then loads that user's records in the background through RecordManager and hands both
 * lists to the adapters on the main thread. Tapping a record marks it selected in both grids,
 * copies values between the edited item and the record, and notifies the callback. It then
 * downloads any fonts the record still needs and notifies again once they succeed. Favorite
 * toggles in either grid redraw the grids from the shared lists.
 */
package com.prilaren.textedit.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil.HTTextAnimListener;
import com.prilaren.textedit.databinding.HtLayoutTextRecordBinding;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.font.HTTextFontItem;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.xefx.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class HTTextRecordLayout extends RelativeLayout {
    public ViewGroup container;


    /**
     * Fills secondList with recent records; favoriteAdapter fills firstList with favorites.
     */
    private HTTextRecordAdapter recentAdapter;
    private HTTextRecordAdapter favoriteAdapter;
    private HTTextAnimListener listener;

    private RecordItem selectItem;
    /**
     * The edited item set by setData, passed as the source to copyAnimItemValues on every tap and
     * handed to the callback, so setData must run before any tap; it is also what fills the grids.
     */
    HTTextAnimItem animItem;

    private HtLayoutTextRecordBinding binding;
    private int tabIndex = -1; // 0:最近 1:喜爱

    public HTTextRecordLayout(Context context) {
        this(context, null);
    }

    public HTTextRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout to this view, so both bindings below
        // find their children inside it.
        View view = LayoutInflater.from(getContext()).inflate(AppResource.layout.ht_layout_text_record, this);
        binding = HtLayoutTextRecordBinding.bind(view);
        // Attaches the two tab click handlers; it must follow inflation because the tab views are
        // looked up in view.
        ButterKnife.bind(this, view);
        initAdapters();
    }

    /**
     * Both adapters get the same tap handling; they differ only in which grid they fill and in how
     * much is redrawn after a favorite toggle.
     */
    private void initAdapters() {
        // tabIndex starts at -1, so this first call always passes the same-index check and shows
        // the recent grid.
        selectTab(0);

        recentAdapter = new HTTextRecordAdapter(false);
        recentAdapter.setListener(new HTTextRecordAdapter.RecordActionListener() {
            @Override
            public void onItemAction(RecordItem item, int checkedMode, HTTextRecordAdapter.ViewHolder holder) {
                if(item==null){
                    return;
                }
                setSelectItem(item);

                // Each record text string is overwritten with the edited item's text, then
                // copyValueFromEntity runs on each edited text and shape item with the record's
                // matching one; nothing happens if the two ids differ.
                RecordManager.copyAnimItemValues(animItem, item.textAnimItem);

                if (listener != null) {
                    // The callback is told at once, before any font check; a second notification
                    // follows only if downloads are needed and succeed.
                    listener.onAnimEnd(animItem, 7, -1, -1, 0);
                }

                if(item.textAnimItem.textItems==null||item.textAnimItem.textItems.isEmpty()){
                    return;
                }
                List<HTTextFontItem> downloadNeedFonts = new ArrayList<>();
                for (HTTextItem textItem : item.textAnimItem.textItems) {
                    // Only fonts in state 0 are queued; a font used by several text items is
                    // queued once per item.
                    int fontState = FontManager.instance.getFontStateById(textItem.fontId);
                    if (fontState == 0) {
                        downloadNeedFonts.add(FontManager.instance.getFontById(textItem.fontId));
                    }
                }
                if (downloadNeedFonts.isEmpty()) {
                    return;
                }

                // The holder may already show another record after scrolling, so the spinner is
                // shown only while it still shows this one.
                if (holder.item == item) {
                    holder.setLoading(true);
                }
                FontManager.instance.downloadAllFonts(downloadNeedFonts, new FontManager.FontLoadListener() {
                    @Override
                    public void onProgress(int position, int total, float progress) {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        // If the holder was rebound to another record during the download, this
                        // result is dropped: no second callback and no spinner change.
                        if (holder.item != item) {
                            return;
                        }
                        // On failure the callback is not repeated, but the spinner is still hidden
                        // below.
                        if (success) {
                            if (listener != null) {
                                listener.onAnimEnd(animItem, 7, -1, -1, 0);
                            }
                        }
                        // setLoading changes a view, so it is posted to the main thread whichever
                        // thread delivers onComplete.
                        ThreadUtil.runOnMain(() -> hideLoading(holder));
                    }

                    private void hideLoading(HTTextRecordAdapter.ViewHolder holder) {
                        holder.setLoading(false);
                    }
                });
            }

            @Override
            public void onFavoriteChanged(RecordItem item, boolean favorite) {
                // Only the favorite grid is redrawn on this path; the recent grid is not
                // refreshed.
                refreshFavorite();
            }
        });
        // Four columns per row; the favorite grid below uses the same layout.
        binding.secondList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.secondList.setAdapter(recentAdapter);

        favoriteAdapter = new HTTextRecordAdapter(true);
        favoriteAdapter.setListener(new HTTextRecordAdapter.RecordActionListener() {
            // Same flow as the recent grid's handler above, run for records tapped in the favorite
            // grid.
            @Override
            public void onItemAction(RecordItem item, int checkedMode, HTTextRecordAdapter.ViewHolder holder) {
                if(item==null){
                    return;
                }
                setSelectItem(item);

                RecordManager.copyAnimItemValues(animItem, item.textAnimItem);

                if (listener != null) {
                    listener.onAnimEnd(animItem, 7, -1, -1, 0);
                }

                if(item.textAnimItem.textItems==null||item.textAnimItem.textItems.isEmpty()){
                    return;
                }
                List<HTTextFontItem> downloadNeedFonts = new ArrayList<>();
                for (HTTextItem textItem : item.textAnimItem.textItems) {
                    int fontState = FontManager.instance.getFontStateById(textItem.fontId);
                    if (fontState == 0) {
                        downloadNeedFonts.add(FontManager.instance.getFontById(textItem.fontId));
                    }
                }
                if (downloadNeedFonts.isEmpty()) {
                    return;
                }

                if (holder.item == item) {
                    holder.setLoading(true);
                }
                FontManager.instance.downloadAllFonts(downloadNeedFonts, new FontManager.FontLoadListener() {
                    @Override
                    public void onProgress(int position, int total, float progress) {

                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (holder.item != item) {
                            return;
                        }
                        if (success) {
                            if (listener != null) {
                                listener.onAnimEnd(animItem, 7, -1, -1, 0);
                            }
                        }
                        ThreadUtil.runOnMain(() -> hideLoading(holder));
                    }

                    private void hideLoading(HTTextRecordAdapter.ViewHolder holder) {
                        holder.setLoading(false);
                    }
                });
            }

            @Override
            public void onFavoriteChanged(RecordItem item, boolean favorite) {
                // Both grids are redrawn, because a favorite loaded by RecordManager is the same
                // object as its entry in the recent list, so its mark shows in both.
                refreshRecent();
                refreshFavorite();
            }
        });
        binding.firstList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.firstList.setAdapter(favoriteAdapter);
    }

    /**
     * Only 0 (recent) and 1 (favorites) are accepted, and repeating the current tab does nothing.
     * The hidden grid is INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void selectTab(int index) {
        if (index < 0 || index > 1) {
            return;
        }
        if (tabIndex == index) {
            return;
        }
        tabIndex = index;
        binding.secondTextView.setSelected(index == 0);
        binding.secondLayout.setVisibility(index == 0 ? VISIBLE : INVISIBLE);
        binding.firstTextView.setSelected(index == 1);
        binding.firstLayout.setVisibility(index == 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * Runs on a background thread from setData: switchUserIndex reads the files for the user index
     * given by animItem.id, then adapter updates and refreshes are posted to the main thread
     * because they touch views.
     */
    private void applyAnimItem(HTTextAnimItem animItem) {
        RecordManager.instance.switchUserIndex(animItem.id);
        ThreadUtil.runOnMain(() -> {
            recentAdapter.setRecords(RecordManager.instance.recentItems);
            favoriteAdapter.setRecords(RecordManager.instance.favoriteItems);
            refreshAll();
        });
    }

    /**
     * Keeps at most one record flagged selected. The old and the new record are each redrawn in
     * both grids, since one record object can sit in both lists.
     */
    private void setSelectItem(RecordItem item) {
        if (this.selectItem == item) {
            return;
        }
        if (this.selectItem != null) {
            this.selectItem.selected = false;
            updateFavoriteItemView(this.selectItem);
            updateRecentItemView(this.selectItem);
        }
        this.selectItem = item;
        if (this.selectItem != null) {
            this.selectItem.selected = true;
            updateFavoriteItemView(this.selectItem);
            updateRecentItemView(this.selectItem);
        }
    }

    private void refreshRecent() {
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
            // titleText is shown only while the recent list is empty: 0 records gives VISIBLE, 3
            // gives INVISIBLE.
            binding.titleText.setVisibility(recentAdapter.getItemCount() > 0 ? INVISIBLE : VISIBLE);
        }
    }

    private void updateRecentItemView(RecordItem record) {
        if (record == null) {
            return;
        }
        // indexOf gives -1 for a record that is not in this list. No holder is looked up then and
        // nothing is updated.
        int index = recentAdapter.getRecords().indexOf(record);
        RecyclerView.ViewHolder holder = index < 0 ? null : binding.secondList.findViewHolderForAdapterPosition(index);
        // findViewHolderForAdapterPosition gives null for rows not currently laid out, so only
        // on-screen rows get their badge changed here.
        if (holder instanceof HTTextRecordAdapter.ViewHolder) {
            ((HTTextRecordAdapter.ViewHolder) holder).setBadgeVisible(record.selected);
        }
    }

    private void refreshFavorite() {
        if (favoriteAdapter != null) {
            favoriteAdapter.notifyDataSetChanged();
            // topLayout is shown only while there are no favorites.
            binding.topLayout.setVisibility(favoriteAdapter.getItemCount() > 0 ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Favorite-grid counterpart of updateRecentItemView, looking the record up in firstList.
     */
    private void updateFavoriteItemView(RecordItem record) {
        if (record == null) {
            return;
        }
        int index = favoriteAdapter.getRecords().indexOf(record);
        RecyclerView.ViewHolder holder = index < 0 ? null : binding.firstList.findViewHolderForAdapterPosition(index);
        if (holder instanceof HTTextRecordAdapter.ViewHolder) {
            ((HTTextRecordAdapter.ViewHolder) holder).setBadgeVisible(record.selected);
        }
    }

    private void refreshAll() {
        refreshRecent();
        refreshFavorite();
    }

    /**
     * Builds thirteen RecordItems with every field at its default; nothing is read from or written
     * to disk.
     */
    private List<RecordItem> getTestDataList() {
        List<RecordItem> records = new ArrayList<>();
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        records.add(new RecordItem());
        return records;
    }

    /**
     * A null item is ignored and the previous state stays. Loading runs through runInBackground,
     * so the grids fill some time after this returns.
     */
    public void setData(HTTextAnimItem animItem, HTTextAnimListener listener) {
        if (animItem == null) {
            return;
        }
        this.animItem = animItem;
        this.listener = listener;
        selectItem = null;

        ThreadUtil.runInBackground(() -> applyAnimItem(animItem));
    }

    /**
     * Null after setData until a record is tapped.
     */
    public RecordItem getSelectItem() {
        return selectItem;
    }

    @OnClick(1353)
    void onClickTvFavoriteTab() {
        // Logged only when switching from the recent tab and only while the static flag is false;
        // setting the flag first keeps later clicks from logging again.
        if (tabIndex != 1) {
            if (!MainPageFlags.favoriteTabTracked) {
                MainPageFlags.favoriteTabTracked = true;
                AnalyticsHelper.logEvent("功能转化","静态文字编辑_历史样式_收藏tab点击");
            }
        }
        selectTab(1);
    }

    @OnClick(1370)
    void onClickTvRecentTab() {
        // Same once-only logging as the favorite tab, keyed on its own flag.
        if (tabIndex != 0) {
            if (!MainPageFlags.recentTabTracked) {
                MainPageFlags.recentTabTracked = true;
                AnalyticsHelper.logEvent("功能转化","静态文字编辑_历史样式_最近使用tab点击");
            }
        }
        selectTab(0);
    }
}

/*
 * Lists filters behind a leading "none" entry. Adapter position 0 is that entry and list index i
 * sits at position i+1, an offset that indexOfFilter, indexOfCategory, onBindViewHolder and the
 * change hooks all apply. The selection is held as the FilterBean reference itself, with null
 * meaning the none entry, and updateSelection rebinds the old and new rows. Each filter row shows
 * a cover, a pro badge while the filter is not free and the feature is locked, a category colour
 * from assignColors and a download state. Clicking a row whose LUT download failed restarts the
 * download, and the row rebinds as progress arrives.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.FilterManager;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.List;

public class FilterAdapter extends BaseAdapter<FilterBean> {

    private final MediaInfo mediaInfo;
    private List<FilterBean> filters;
    private FilterBean selectedFilter;
    /**
     * Palette cycled by category in assignColors. Its last entry also serves as the fallback for
     * filters with no colour.
     */
    private final String[] colors = new String[]{"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private final String defaultColor = colors[colors.length - 1];
    private boolean shownOnce = false;

    public FilterAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Walks the filters in order and moves to the next colour each time a non-favorite's category
     * differs from the previous one. Favorites are skipped and keep whatever colorString they had,
     * and a null category keeps the current colour. Example: categories A, A, B, C, D, E get
     * palette indices 0, 0, 1, 2, 3, 0, wrapping at 4.
     */
    private void assignColors() {
        if (filters == null || filters.isEmpty()) {
            return;
        }
        String firstGroup = filters.get(0).category;
        String lastGroup = firstGroup;
        int colorIndex = 0;
        for (FilterBean filter : filters) {
            if (filter.favorite) {
                continue;
            }
            if (filter.category != null && !filter.category.equals(lastGroup)) {
                lastGroup = filter.category;
                colorIndex++;
            }
            filter.colorString = colors[colorIndex % colors.length];
        }
    }

    /**
     * Matches by identity through indexOfFilter, and null maps to the none row at position 0.
     * Returns the new adapter position.
     */
    private int updateSelection(FilterBean filter) {
        int lastIndex = indexOfFilter(selectedFilter);
        int curIndex = indexOfFilter(filter);
        selectedFilter = filter;
        notifyItemChanged(lastIndex);
        notifyItemChanged(curIndex);
        return curIndex;
    }

    private boolean isSelected(FilterBean filter) {
        return selectedFilter == filter;
    }

    /**
     * Scans from the top for the leading run of favorites and stops at the first non-favorite once
     * a favorite has been seen. Returns true only for the final favorite of that run, which is the
     * row bind puts the divider under. Example: favorite flags T, T, F, T mark only the second
     * item.
     */
    private boolean isLastFavorite(FilterBean filter) {
        if (filters == null) {
            return false;
        }
        FilterBean lastFavorite = null;
        for (FilterBean f : filters) {
            if (!f.favorite && lastFavorite != null) {
                break;
            }
            if (f.favorite) {
                lastFavorite = f;
            }
        }
        return filter == lastFavorite;
    }

    /**
     * Returns the adapter position (list index + 1) of the first filter in the category.
     */
    public int indexOfCategory(String category) {
        // filters must be set. Returns -1 when no filter has the category.
        for (int i = 0; i < filters.size(); i++) {
            FilterBean filter = filters.get(i);
            if (filter.category != null && filter.category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * setFilters records whether the feature was unlocked at that point. If it becomes unlocked
     * later, this rebinds every row once so pro badges and favourite icons update, and later calls
     * do nothing.
     */
    public void refreshIfNeeded() {
        if (!shownOnce && ProManager.isFeatureUnlocked()) {
            notifyDataSetChanged();
            shownOnce = true;
        }
    }

    public void setSelectedFilter(FilterBean filter) {
        updateSelection(filter);
    }

    /**
     * Colours are assigned before the notify so that the first bind already sees them.
     * assignColors writes colorString into the caller's beans.
     */
    public void setFilters(List<FilterBean> filters) {
        this.filters = filters;
        assignColors();
        shownOnce = ProManager.isFeatureUnlocked();
        notifyDataSetChanged();
    }

    /**
     * Compares by identity, not equals. Returns 0 for null (the none row), -1 when there is no
     * list or no match, and i+1 otherwise.
     */
    public int indexOfFilter(FilterBean filter) {
        if (filters == null) {
            return -1;
        }
        if (filter == null) {
            return 0;
        }
        for (int i = 0; i < filters.size(); i++) {
            if (filter == filters.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Takes a list index, not an adapter position, so adapter position p maps to getFilterAt(p -
     * 1).
     */
    public FilterBean getFilterAt(int position) {
        if (position < 0 || position >= filters.size()) {
            return null;
        }
        return filters.get(position);
    }

    /**
     * index is the adapter position of the removed row, and the list is expected to be shortened
     * already. Every remaining position is then rebound in two ranges, because bind captures the
     * position in click handlers and gives the last row a wider margin. Example: with 5 filters
     * left and index 3, positions 0..2 and 3..5 rebind.
     */
    public void onFilterRemoved(int index) {
        if (index > 0) {
            notifyItemRemoved(index);
        }
        if (filters == null) {
            return;
        }
        if (index > 0) {
            notifyItemRangeChanged(0, index);
        }
        if (filters.size() + 1 - index > 0) {
            notifyItemRangeChanged(index, filters.size() + 1 - index);
        }
    }

    /**
     * Expects the filter to be in the list already. The insert is announced at its adapter
     * position and everything after it rebinds, e.g. 6 filters with the new one at 2 rebind 3..6.
     * If it is not found (-1), no insert is sent and positions 0..size rebind.
     */
    public void onFilterInserted(FilterBean filter) {
        if (filter == null || filters == null) {
            return;
        }
        int index = indexOfFilter(filter);
        if (index > 0) {
            notifyItemInserted(index);
        }
        if (filters.size() - index > 0) {
            notifyItemRangeChanged(index + 1, filters.size() - index);
        }
    }

    /**
     * Unlike a row click, this selects even a locked filter and never starts a download. The
     * locked flag passes that state on to the listener.
     */
    public void onFilterClicked(FilterBean filter) {
        int index = updateSelection(filter);
        boolean locked = filter != null && !filter.free && !ProManager.isFeatureUnlocked();
        if (listener != null) {
            listener.onItemSelected(index, filter, locked);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the none row once a list exists. With no list the count is 0, which hides
        // the none row too.
        return filters == null ? 0 : filters.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means the none row and 1 means a filter row, and onCreateViewHolder picks the layout
        // from this value.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            // position - 1 undoes the none-row offset.
            FilterBean filter = filters.get(position - 1);
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            viewHolder.bind(position, filter);
        } else if (holder instanceof NoneViewHolder) {
            NoneViewHolder viewHolder = (NoneViewHolder) holder;
            viewHolder.bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
            return new NoneViewHolder(itemView);
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewView;
        private TextView vipView;
        private TextView nameView;
        private ImageView downloadView;
        private CircleProgressBar progressBar;
        private View selectedView;
        private LinearLayout dividerLayout;
        private ImageView favoriteView;

        FilterViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            downloadView = itemView.findViewById(R.id.iv_download);
            progressBar = itemView.findViewById(R.id.pb_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            dividerLayout = itemView.findViewById(R.id.ll_divide);
            favoriteView = itemView.findViewById(R.id.iv_favorite);
        }

        void bind(int position, FilterBean filter) {
            if (filter == null) {
                return;
            }
            // Runs on every bind, so a row scrolled back into view repeats the call.
            filter.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets a 10dp right margin and the others 3dp. This depends on
            // getItemCount at bind time, which is why inserts and removals rebind every row.
            params.rightMargin = ScreenUtils.dpToPx(position == getItemCount() - 1 ? 10.0F : 3.0F);
            itemView.setLayoutParams(params);

            // 显示预览图
            String coverUrl = FilterManager.hasCover(filter) ? FilterManager.getCoverPath(filter) : FilterManager.getCoverUrl(filter);
            ImageLoader.load(coverUrl).into(previewView);
            // 付费样式
            boolean proFilter = !filter.free && !ProManager.isFeatureUnlocked();
            vipView.setVisibility(proFilter ? View.VISIBLE : View.GONE);
            // 显示文本
            nameView.setText(filter.showName);
            // 文本背景
            nameView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(filter.colorString)
                    ? defaultColor : filter.colorString));
            // 选中
            boolean isSelected = isSelected(filter);
            selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // 分隔线
            boolean lastFavorite = isLastFavorite(filter);
            dividerLayout.setVisibility(lastFavorite ? View.VISIBLE : View.GONE);
            // 收藏
            boolean favorite = filter.favorite && !proFilter;
            favoriteView.setVisibility(favorite ? View.VISIBLE : View.GONE);

            // 下载按钮
            DownloadStatus status = FilterManager.hasLut(filter) ? DownloadStatus.SUCCESS
                    : DownloadHelper.getInstance().getStatus(FilterManager.getLutUrl(filter));
            // A LUT already on disk counts as SUCCESS. Otherwise the status comes from
            // DownloadHelper, keyed by the LUT URL. The click handler acts on this same captured
            // status.
            updateDownloadState(status);
            progressBar.setProgress(filter.downloadPro);

            // position, proFilter and status are frozen at bind time, and the handler uses them
            // until the next bind.
            itemView.setOnClickListener(v -> onItemClicked(filter, proFilter, position, status, v));
        }

        /**
         * Checks run in order after the event is logged. An already-selected filter is ignored. A
         * locked pro filter is reported with locked true and does not change the selection. A
         * download in progress is ignored, and a failed one is restarted instead of selected. Only
         * the remaining statuses select the filter and report locked false.
         */
        private void onItemClicked(FilterBean filter, boolean proFilter, int position, DownloadStatus status, View view) {
            filter.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (isSelected(filter)) {
                return;
            }
            if (proFilter) {
                if (listener != null) {
                    listener.onItemSelected(position, filter, true);
                }
                return;
            }
            if (status == DownloadStatus.ING) {
                return;
            } else if (status == DownloadStatus.FAIL) {
                String url = FilterManager.getLutUrl(filter);
                File fileLut = FilterManager.getLutFile(filter);

                DownloadHelper.getInstance().download(url, url, fileLut, new DownloadHelper.ProgressListener() {
                    private long lastUpdate;

                    @Override
                    public void update(String path, long readed, long length, DownloadStatus status) {
                        // Percent done from the byte counts, e.g. 512 of 2048 gives 25.
                        filter.downloadPro = (int) (readed * 100.0f / length);
                        long cur = System.currentTimeMillis();
                        // While the download is in progress, updates within 200ms of the last post
                        // only store the percent. Any other status always posts, so the final
                        // state is always rebound.
                        if (cur - lastUpdate < 200 && status == DownloadStatus.ING) {
                            return;
                        }
                        lastUpdate = cur;
                        // The rebind is posted through ThreadUtil.runOnMain at the bound position,
                        // and that rebind reads the status from DownloadHelper again.
                        ThreadUtil.runOnMain(() -> notifyItemChangedAt(position));
                    }

                    private void notifyItemChangedAt(int pos) {
                        FilterAdapter.this.notifyItemChanged(pos);
                    }
                });
                // Shows the progress bar at once instead of waiting for the first callback.
                updateDownloadState(DownloadStatus.ING);
                return;
            }

            updateSelection(filter);
            if (listener != null) {
                listener.onItemSelected(position, filter, false);
            }
        }

        /**
         * Any other status leaves both views as they were.
         */
        private void updateDownloadState(DownloadStatus status) {
            if (status == DownloadStatus.SUCCESS) {
                downloadView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (status == DownloadStatus.FAIL) {
                downloadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (status == DownloadStatus.ING) {
                downloadView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class NoneViewHolder extends RecyclerView.ViewHolder {

        private View selectedView;
        private TextView nameView;

        NoneViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Selected while selectedFilter is null, which is also the starting state.
         */
        public void bind(int position) {
            boolean isSelected = isSelected(null);
            selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            nameView.setSelected(isSelected);
            itemView.setOnClickListener(v -> onNoneClicked(position, v));
        }

        /**
         * Clears the selection, which rebinds the previously selected filter row and this row. The
         * listener receives a null filter.
         */
        private void onNoneClicked(int position, View view) {
            updateSelection(null);
            if (listener != null) {
                listener.onItemSelected(position, null, false);
            }
        }
    }
}

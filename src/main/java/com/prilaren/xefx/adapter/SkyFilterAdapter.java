/*
 * Lists sky filters behind a leading "none" entry, so adapter position 0 is the no-filter item and
 * filter i sits at position i + 1. setFilters stores the list and colors name labels by category
 * run. Clicks flow through FilterHolder.onItemClick, which either reports a locked filter, starts
 * a download and shows its progress, or selects the filter through selectFilter. positionOf turns
 * filters into adapter positions for every notify call, and the insert and remove helpers rebind
 * the rows after a change so stale positions captured in click listeners are refreshed.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.SkyConfigUtil;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.xefx.R;

import java.util.List;

public class SkyFilterAdapter extends BaseAdapter<SkyFilterBean> {

    /**
     * Category label colors are used in turn; the last one also serves as the fallback when a
     * filter has no color assigned.
     */
    private final String[] colors = {"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private final String defaultColor = colors[colors.length - 1];

    private List<SkyFilterBean> filters;
    /**
     * Null means the "none" entry is selected; compared by reference.
     */
    private SkyFilterBean selectedFilter;

    private final MediaInfo mediaInfo;

    public SkyFilterAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Walks the list once, moving to the next color whenever the category changes and wrapping
     * after four. For example, categories A, A, B, C, D, E get colors 0, 0, 1, 2, 3, 0.
     */
    private void assignColors() {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        String category = filters.get(0).category;
        int index = 0;
        for (SkyFilterBean filter : filters) {
            // Favorites are skipped, so they keep whatever color they already have or fall back to
            // the default in bind, and they do not count as a category change.
            if (filter.favorite) {
                continue;
            }
            // A null category keeps the current color rather than starting a new run.
            if (filter.category != null && !filter.category.equals(category)) {
                category = filter.category;
                index++;
            }
            filter.colorString = colors[index % colors.length];
        }
    }

    /**
     * Looks up the old position before replacing the selection, then rebinds both rows. It returns
     * the new adapter position: 0 for null, -1 if the filter is not in the list.
     */
    private int selectFilter(SkyFilterBean filter) {
        int lastPos = positionOf(this.selectedFilter);
        int pos = positionOf(filter);
        this.selectedFilter = filter;
        notifyItemChanged(lastPos);
        notifyItemChanged(pos);
        return pos;
    }

    private boolean isSelected(SkyFilterBean filter) {
        return selectedFilter == filter;
    }

    /**
     * Returns true only for the last item in the first run of favorites; the scan stops at the
     * first non-favorite after a favorite has been seen. The divider shown after it separates
     * favorites from the rest.
     */
    private boolean isLastFavorite(SkyFilterBean filter) {
        if (filters == null) {
            return false;
        }

        SkyFilterBean favorite = null;
        for (SkyFilterBean item : filters) {
            if (!item.favorite && favorite != null) {
                break;
            }
            if (item.favorite) {
                favorite = item;
            }
        }
        return filter == favorite;
    }

    /**
     * Returns the adapter position, which is the list index + 1, of the first filter in the
     * category, or -1.
     */
    public int positionOfCategory(String category) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).category != null && filters.get(i).category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * After an insert, every row from the new one to the end is rebound because their positions
     * shifted. For example, with 5 filters and the new one at list index 2, position 3 is inserted
     * and positions 4 and 5 are rebound.
     */
    public void notifyFilterInserted(SkyFilterBean filter) {
        if (filter == null || filters == null) {
            return;
        }

        int index = positionOf(filter);
        if (index > 0) {
            notifyItemInserted(index);
        }
        index += 1;
        if (filters.size() - index >= 0) {
            notifyItemRangeChanged(index, filters.size() - index + 1);
        }
    }

    /**
     * The rows before and after the removed position are all rebound so each click listener picks
     * up its current position. For example, with 4 filters left and position 2 removed, positions
     * 0 and 1 and then 2 through 4 are refreshed.
     */
    public void notifyFilterRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }

        if (filters == null) {
            return;
        }
        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }
        if (filters.size() - position >= 0) {
            notifyItemRangeChanged(position, filters.size() - position + 1);
        }
    }

    public void setFilters(List<SkyFilterBean> filters) {
        this.filters = filters;
        assignColors();
        notifyDataSetChanged();
    }

    /**
     * Entry point for selecting a filter from outside the list; unlike a row tap, it selects even
     * a locked filter and reports needPro to the listener.
     */
    public void onFilterClick(SkyFilterBean filter) {
        int selectedPosition = selectFilter(filter);

        // A null filter, the "none" entry, never needs Pro.
        boolean needPro = filter != null && !filter.free && !ProManager.isFeatureUnlocked();

        if (listener != null) {
            listener.onItemSelected(selectedPosition, filter, needPro);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the leading "none" entry, but 0 when no list has been set.
        return filters == null ? 0 : (filters.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
            return new NoneFilterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Filter rows read list index position - 1 because of the leading "none" row.
        if (holder instanceof FilterHolder) {
            ((FilterHolder) holder).bind(position, filters.get(position - 1));
        } else if (holder instanceof NoneFilterHolder) {
            ((NoneFilterHolder) holder).bind(position);
        }
    }

    /**
     * Takes a list index, not an adapter position, and returns null out of range.
     */
    public SkyFilterBean getFilter(int position) {
        return (position >= 0 && position < filters.size()) ? filters.get(position) : null;
    }

    /**
     * Selects without calling the listener.
     */
    public void selectFilterSilently(SkyFilterBean filter) {
        selectFilter(filter);
    }

    // filter == null --> 0
    // filter not found --> -1
    public int positionOf(SkyFilterBean filter) {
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

    class NoneFilterHolder extends RecyclerView.ViewHolder {

        private View selectedIcon;
        private TextView nameLabel;

        NoneFilterHolder(View view) {
            super(view);
            selectedIcon = view.findViewById(R.id.iv_selected);
            nameLabel = view.findViewById(R.id.tv_name);
        }

        /**
         * Clears the selection and reports the "none" entry with no filter and no Pro requirement.
         */
        private void onNoneClick(int position, View view) {
            selectFilter(null);
            if (listener != null) {
                listener.onItemSelected(position, null, false);
            }
        }

        public void bind(int position) {
            boolean selected = isSelected(null);
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameLabel.setSelected(selected);
            itemView.setOnClickListener(view -> onNoneClick(position, view));
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private TextView vipTag;
        private TextView nameLabel;
        private ImageView downloadIcon;
        private CircleProgressBar downloadProgress;
        private View selectedView;
        private ImageView favoriteIcon;
        private LinearLayout divider;

        FilterHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.iv_show);
            vipTag = itemView.findViewById(R.id.tv_vip);
            nameLabel = itemView.findViewById(R.id.tv_name);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            divider = itemView.findViewById(R.id.ll_divide);
        }

        /**
         * Order matters: the click is logged first, then an already selected filter is ignored, a
         * locked filter is only reported with needPro true, and a download in progress ignores the
         * tap. A failed download is retried, and only a downloaded filter is selected. The
         * download status comes from the last bind.
         */
        private void onItemClick(SkyFilterBean filter, boolean needPro, int pos, DownloadStatus downloadStatus, View view) {
            filter.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (isSelected(filter)) {
                return;
            }
            if (needPro) {
                if (listener != null) {
                    listener.onItemSelected(pos, filter, true);
                }
                return;
            }
            if (downloadStatus == DownloadStatus.ING) {
                return;
            }
            if (downloadStatus == DownloadStatus.FAIL) {
                SkyConfigUtil.downloadFilter(filter, new DownloadHelper.ProgressListener() {
                    long lastUpdateTime;

                    private void updateThis(int pos) {
                        notifyItemChanged(pos);
                    }

                    @Override
                    public void update(String url, long writeBytes, long totalBytes, DownloadStatus status) {
                        // Stores percent progress on the bean so a later bind can show it. For
                        // example, 512 of 2048 bytes gives 25.
                        filter.downloadPro = (int) (100f * writeBytes / totalBytes);
                        long currentTime = System.currentTimeMillis();
                        // While downloading, row refreshes are throttled to one every 200 ms; any
                        // other status always refreshes, so the final state is shown.
                        if (currentTime - lastUpdateTime < 200 && status == DownloadStatus.ING) {
                            return;
                        }
                        lastUpdateTime = currentTime;
                        ThreadUtil.runOnMain(() -> updateThis(pos));
                    }
                });

                // Rebinds at once so the row switches to the in-progress state.
                notifyItemChanged(pos);
            } else {
                selectFilter(filter);
                if (listener != null) {
                    listener.onItemSelected(pos, filter, false);
                }
            }
        }

        private void updateDownloadState(DownloadStatus status) {
            if (status == DownloadStatus.SUCCESS) {
                downloadIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
            } else if (status == DownloadStatus.FAIL) {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            } else if (status == DownloadStatus.ING) {
                downloadIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.VISIBLE);
            }
        }

         void bind(int position, SkyFilterBean filter) {
            if (filter == null) {
                return;
            }
            filter.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets a 10 dp right margin and the others 3 dp; the margin is set on
            // each bind because holders are reused.
            lp.rightMargin = ScreenUtils.dpToPx(position == getItemCount() - 1 ? 10.0f : 3.0f);
            itemView.setLayoutParams(lp);

            // Shows the stored cover when there is one, otherwise loads it from its URL.
            String path = SkyConfigUtil.hasCover(filter) ? SkyConfigUtil.getCoverPath(filter) : SkyConfigUtil.getCoverUrl(filter);
            ImageLoader.load(path).into(thumbImage);

            boolean needPro = !filter.free && !ProManager.isFeatureUnlocked();
            vipTag.setVisibility(needPro ? View.VISIBLE : View.GONE);

            nameLabel.setText(filter.showName);
            String color = filter.colorString != null ? filter.colorString : defaultColor;
            nameLabel.setBackgroundColor(Color.parseColor(color));

            selectedView.setVisibility(isSelected(filter) ? View.VISIBLE : View.GONE);

            // The favorite mark is hidden on locked filters, where the Pro tag is shown instead.
            favoriteIcon.setVisibility(filter.favorite && !needPro ? View.VISIBLE : View.GONE);
            divider.setVisibility(isLastFavorite(filter) ? View.VISIBLE : View.GONE);

            // The status computed here is also captured by the click listener below, so clicks act
            // on the state shown at bind time.
            DownloadStatus status = SkyConfigUtil.getFilterState(filter);
            updateDownloadState(status);
            downloadProgress.setProgress(filter.downloadPro);

            itemView.setOnClickListener(view -> onItemClick(filter, needPro, position, status, view));
        }
    }
}

/*
 * Feeds a RecyclerView a leading "none" row at adapter position 0, followed by one row per
 * WaterFlowBean, so a bean's adapter position is always its list index plus 1. The current
 * selection is kept as a bean reference, and null means the none row is selected. setItems writes
 * a category color into each non-favorite bean before the first refresh. A tap on a row either
 * asks the listener for pro access, ignores a download in progress, restarts a failed download, or
 * selects the bean and reports it. Download progress is stored on the bean and shown by rebinding
 * that row on the main thread.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.WaterFlowUtil;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.xefx.R;

import java.util.List;

public class WaterFlowAdapter extends BaseAdapter<WaterFlowBean> {

    /**
     * Only its mediaType is used, as the media label on the analytics events sent from each bind
     * and each row tap.
     */
    private final MediaInfo mediaInfo;
    /**
     * Colors are cycled by category run, one palette entry per change of category.
     */
    private final String[] colors = {
            "#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"
    };
    /**
     * This is the fallback background for names when a bean has no colorString.
     */
    private final String defaultColor = colors[colors.length - 1];

    public WaterFlowAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        // Position 0 is the none row, which also matches selectedBean starting as null.
        selectedPosition = 0;
    }

    private List<WaterFlowBean> items; // raw data

    private WaterFlowBean selectedBean; // 当前选中

    private boolean proUser = false; // 页面数据初始化时判断是否是pro

    /**
     * The color index moves on each time a non-favorite's category differs from the one before it.
     * For example, categories A,A,B,A get indices 0,0,1,2, and a fifth run wraps back to the first
     * color through the modulo. Favorites and null items are skipped and keep whatever colorString
     * they had. The run starts from item 0's category even when item 0 is a favorite, so a
     * different first non-favorite category already starts at the second color.
     */
    private void assignColors() {
        if (items == null || items.isEmpty()) {
            return;
        }
        String category = items.get(0).category;
        int index = 0;

        for (WaterFlowBean item : items) {
            if (item == null || item.favorite) continue;
            // same category use same color
            if (!item.category.equals(category)) {
                category = item.category;
                index ++;
            }
            item.colorString = colors[index % colors.length];
        }
    }

    private int selectBean(WaterFlowBean bean) {
        // Both positions are looked up before selectedBean changes, so the old row is rebound as
        // unselected and the new one as selected.
        int oldPosition = positionOf(selectedBean);
        int newPosition = positionOf(bean);

        selectedBean = bean;

        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);

        return newPosition;
    }

    private boolean isSelected(WaterFlowBean bean) {
        // This compares by identity, and passing null asks whether the none row is selected.
        return selectedBean == bean;
    }

    // last item of the first run of favorites
    private boolean isLastFavorite(WaterFlowBean bean) {
        if (items == null) {
            return false;
        }
        // last keeps the most recent favorite, and the loop stops at the first non-favorite after
        // one. Non-favorites before any favorite are passed over. For [F1, F2, N, F3] the result
        // is F2.
        WaterFlowBean last = null;
        for (WaterFlowBean item : items) {
            if (!item.favorite && last != null) {
                break;
            }
            if (item.favorite) {
                last = item;
            }
        }
        return bean == last;
    }

    public void select(WaterFlowBean bean) {
        selectBean(bean);
    }

    public void setItems(List<WaterFlowBean> items) {
        // The list is held by reference, and assignColors writes colorString into those same bean
        // objects.
        this.items = items;
        assignColors();
        proUser = ProManager.isFeatureUnlocked();
        notifyDataSetChanged();
    }

    /**
     * Maps a bean to its adapter position by identity: null gives 0 (the none row), a list member
     * gives index+1, and anything else gives -1.
     */
    public int positionOf(WaterFlowBean bean) {
        if (items == null) {
            return -1;
        }
        if (bean == null) {
            return 0; // none item view
        }
        for (int i = 0; i < items.size(); i++) {
            if (bean == items.get(i)) {
                return 1 + i; // location after none item
            }
        }
        return -1;
    }

    /**
     * index is an adapter position. Rows on both sides are rebound because each holder captures
     * its position in click lambdas, and bind uses position for the last-row margin. With 5 items
     * left and index 3, the second range rebinds positions 3 to 5, which runs up to the last
     * adapter position.
     */
    public void onItemRemoved(int index) {
        // do not refresh none item view
        if (index > 0) {
            notifyItemRemoved(index);
        }
        if (items == null) {
            return;
        }
        if (index > 0) {
            notifyItemRangeChanged(0, index);
        }
        if (items.size() - index + 1 > 0) {
            notifyItemRangeChanged(index, items.size() - index + 1);
        }
    }

    public void onItemInserted(WaterFlowBean bean) {
        if (bean == null || items == null) {
            return;
        }
        // The bean must already be in items, or positionOf returns -1 and the insert notice is
        // skipped.
        int index = positionOf(bean);
        if (index > 0) {
            notifyItemInserted(index);
        }
        if (items.size() - index > 0) {
            // Rebinds every row after the new one so their captured positions move up. For
            // example, with 6 items and the bean at position 2, this rebinds positions 3 to 6.
            notifyItemRangeChanged(index + 1, items.size() - index);
        }
    }

    /**
     * Unlike a row tap, this selects even a locked pro bean and passes the need for pro as a flag.
     * It also skips the download-status checks.
     */
    public void onItemClick(WaterFlowBean bean) {
        int index = selectBean(bean);
        boolean requestPro = (bean != null && bean.proItem() && !ProManager.isFeatureUnlocked());
        if (listener != null) {
            listener.onItemSelected(index, bean, requestPro);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the none row.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These view types must match onCreateViewHolder, which builds a bean row only for type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(position, items.get(position - 1));
        } else if (holder instanceof NoneItemHolder) {
            ((NoneItemHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new ItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
            return new NoneItemHolder(view);
        }
    }

    // none item view -------------------
    class NoneItemHolder extends RecyclerView.ViewHolder {
        private View selectedIcon;
        private TextView nameView;

        NoneItemHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        private void onClick(int position, View v) {
            selectBean(null);
            if (listener != null) {
                listener.onItemSelected(position, null, false);
            }
        }

        public void bind(int position) {
            // The none row shows as selected exactly when no bean is selected.
            boolean selected = isSelected(null);

            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setSelected(selected);

            itemView.setOnClickListener(v -> onClick(position, v));
        }
    }

    // bean item view ------------------
    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView vipBadge;
        private TextView nameView;
        private CircleProgressBar progressBar;
        private ImageView downloadIcon;
        private View selectedView;
        private LinearLayout dividerView;
        private ImageView favoriteIcon;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_show);
            vipBadge = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.pb_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            dividerView = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        private void refreshAt(int position) {
            notifyItemChanged(position);
        }

        /**
         * Only current and total are used. The callback may arrive off the main thread, so the
         * rebind is posted to it. The rebind then reads bean.downloadPro into the progress bar.
         */
        private void onDownloadProgress(WaterFlowBean bean, int position, String resName, long current, long total, DownloadStatus status) {
            // This is a whole-number percentage, e.g. current 512 of total 2048 gives 25.
            bean.downloadPro = (int) (current * 100.0f / total);
            ThreadUtil.runOnMain(() -> refreshAt(position));
        }

        private void onClick(WaterFlowBean bean, boolean pro, int position, DownloadStatus status, View v) {
            // The tap event is logged before any early return, so taps on selected, pro or
            // downloading rows are counted as well.
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (isSelected(bean)) {
                return;
            }

            // For a locked pro bean, the listener is told pro is needed and the selection stays
            // unchanged.
            if (pro) {
                if (listener != null) {
                    listener.onItemSelected(position, bean, true);
                }
                return;
            }

            // status is the value captured at bind time, not re-read on tap.
            if (status == DownloadStatus.ING) {
                return;
            } else if (status == DownloadStatus.FAIL) {
                WaterFlowUtil.download(bean, (resName, current, total, newStatus) -> onDownloadProgress(bean, position, resName, current, total, newStatus));
                // Rebinds the row so it re-reads the download status after the download starts.
                notifyItemChanged(position);
                return;
            }

            // Any status other than ING or FAIL, SUCCESS included, selects the bean.
            selectBean(bean);
            if (listener != null) {
                listener.onItemSelected(position, bean, false);
            }
        }

        void bind(int position, WaterFlowBean bean) {
            if (bean == null) {
                return;
            }
            // A display event is sent on every bind, so each rebind of a row logs again.
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last adapter position gets a 10dp right margin and every other row gets 3dp.
            layoutParams.rightMargin = ScreenUtils.dpToPx(position == getItemCount() - 1 ? 10.0f : 3.0f);
            itemView.setLayoutParams(layoutParams);

            ImageLoader.load(WaterFlowUtil.hasLocalThumbnail(bean) ? WaterFlowUtil.getLocalThumbnail(bean) : WaterFlowUtil.getRemoteThumbnail(bean))
                    .into(thumbView);

            // The unlock state is read fresh on each bind, and the same value is captured for the
            // tap handler.
            boolean pro = bean.proItem() && !ProManager.isFeatureUnlocked();
            vipBadge.setVisibility(pro ? View.VISIBLE : View.GONE);

            nameView.setText(bean.displayName);
            nameView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(bean.colorString) ? defaultColor : bean.colorString));

            selectedView.setVisibility(isSelected(bean) ? View.VISIBLE : View.GONE);

            dividerView.setVisibility(isLastFavorite(bean) ? View.VISIBLE : View.GONE);
            // The favorite icon is hidden on locked pro rows, where the VIP badge shows instead.
            favoriteIcon.setVisibility(bean.favorite && !pro ? View.VISIBLE : View.GONE);

            // SUCCESS hides both indicators, ING shows the progress bar, and every other status
            // shows the download icon.
            DownloadStatus status = WaterFlowUtil.getDownloadStatus(bean);
            if (status == DownloadStatus.SUCCESS) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (status == DownloadStatus.ING) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(bean.downloadPro);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> onClick(bean, pro, position, status, v));
        }
    }

}

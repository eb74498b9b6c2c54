/*
 * Lists camera effect beans after a fixed "none" row at adapter position 0, so bean i sits at
 * adapter position i + 1 and every index helper here uses that offset. The selection is held as
 * the bean object itself, with null meaning the none row. A change of selection redraws only the
 * old and new rows. Each bean row shows a cover, a name on a colour band set per category, a pro
 * label while the feature is locked, and a favourite mark. Taps report to the inherited listener
 * together with whether unlocking is needed.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.CameraFxManager;
import com.ryzenrise.xefx.R;

import java.util.List;

public class CameraFxAdapter extends BaseAdapter<CameraFxBean> {

    /**
     * Its media type is sent with every display and click analytics event.
     */
    private final MediaInfo mediaInfo;

    private List<CameraFxBean> items;
    private CameraFxBean selectedBean;

    /**
     * Category colours are used in turn and wrap round after the fourth.
     */
    private final String[] colorPalette = new String[]{
            "#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"
    };
    /**
     * The last palette entry, used by bind when a bean has no colour.
     */
    private final String defaultColor = colorPalette[colorPalette.length - 1];

    private boolean vipUnlocked = false;

    public CameraFxAdapter(MediaInfo mi) {
        this.mediaInfo = mi;
    }

    /**
     * The colour index goes up each time the category changes among non-favourite beans.
     * Categories A, A, B, C, D, E get colours 0, 0, 1, 2, 3, 0. Favourites are skipped, so they
     * keep the colour they had and do not break a category run.
     */
    private void assignColors() {
        if (items == null || items.isEmpty()) return;
        int color = 0;
        String cat = items.get(0).category;
        for (CameraFxBean item : items) {
            if (item == null || item.favorite) continue;
            if (!item.category.equals(cat)) {
                cat = item.category;
                color++;
            }
            item.colorString = colorPalette[color % colorPalette.length];
        }
    }

    /**
     * Returns the adapter position (index + 1) of the first bean in the category, or -1 when none
     * matches.
     */
    public int indexOfCategory(String category) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Compares by identity. It redraws the rows of both the old and new selection and returns the
     * new adapter position, where 0 means the none row.
     */
    private int selectBean(CameraFxBean bean) {
        int oldPos = indexOfBean(selectedBean);
        int newPos = indexOfBean(bean);
        this.selectedBean = bean;
        notifyItemChanged(oldPos);
        notifyItemChanged(newPos);
        return newPos;
    }

    private boolean isSelected(CameraFxBean bean) {
        return selectedBean == bean;
    }

    public void select(CameraFxBean bean) {
        selectBean(bean);
    }

    /**
     * Colours are assigned before the redraw, so bound rows read the new colours.
     */
    public void setItems(List<CameraFxBean> items) {
        this.items = items;
        assignColors();
        vipUnlocked = ProManager.isFeatureUnlocked();

        notifyDataSetChanged();
    }

    /**
     * Tracks the last favourite in the first unbroken run of favourites; non-favourites before
     * that run are passed over. For the list F1, F2, N1, F3 this is F2, so the divider shows after
     * the leading favourite group.
     */
    private boolean isFirstFavorite(CameraFxBean bean) {
        if (items == null) return false;
        CameraFxBean prevItem = null;
        for (CameraFxBean item : items) {
            if (!item.favorite && prevItem != null) break;
            if (item.favorite) {
                prevItem = item;
            }
        }
        return bean == prevItem;
    }

    /**
     * Returns 0 for null (the none row), i + 1 for a bean found by identity, and -1 for an unknown
     * bean or when items is not set.
     */
    public int indexOfBean(CameraFxBean bean) {
        if (items == null) return -1;
        if (bean == null) return 0;

        for (int i = 0; i < items.size(); i++) {
            if (bean == items.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Takes a list index, not an adapter position. Anything out of range gives null.
     */
    public CameraFxBean getBean(final int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Takes an adapter position. All rows are marked changed as well, because each bound click
     * lambda captured its position and the rows after the removed one have shifted.
     */
    public void notifyBeanRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }
        if (items == null) return;
        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }
        if (items.size() + 1 - position > 0) {
            notifyItemRangeChanged(position, items.size() + 1 - position);
        }
    }

    /**
     * The bean must already be in items. Example: with 5 items and the bean at index 1, the insert
     * is at position 2 and rows 3 to 5 are rebound, the last of which is the final row.
     */
    public void notifyBeanInserted(CameraFxBean bean) {
        if (bean == null || items == null) return;
        int position = indexOfBean(bean);
        if (position > 0) {
            notifyItemInserted(position);
        }
        if (items.size() - position > 0) {
            notifyItemRangeChanged(position + 1, items.size() - position);
        }
    }

    /**
     * Unlike a row tap, this moves the selection even when the bean is locked, and passes the lock
     * state to the listener.
     */
    public void onBeanClicked(CameraFxBean bean) {
        int position = selectBean(bean);
        boolean needVip = bean != null && bean.proItem() && !ProManager.isFeatureUnlocked();
        if (listener != null) {
            listener.onItemSelected(position, bean, needVip);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of beans, for the none row, or 0 before setItems.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the none row and type 1 is a bean row; onCreateViewHolder picks the layout
        // from this.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bean rows subtract 1 to get back to the list index.
        if (holder instanceof FilterHolder) {
            ((FilterHolder) holder).bind(position, items.get(position - 1));
        } else if (holder instanceof NoneFilterHolder) {
            ((NoneFilterHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter, parent, false);
            return new FilterHolder(root);
        }
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_none, parent, false);
        return new NoneFilterHolder(root);
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView showImage;
        private TextView vipLabel;
        private TextView nameView;
        private ProgressBar downloadProgress;
        private ImageView downloadIcon;
        private View selectedView;
        private ImageView favoriteIcon;
        private LinearLayout dividerView;

        FilterHolder(View root) {
            super(root);
            showImage = root.findViewById(R.id.iv_show);
            vipLabel = root.findViewById(R.id.tv_vip);
            nameView = root.findViewById(R.id.tv_name);
            downloadProgress = root.findViewById(R.id.pb_download);
            downloadIcon = root.findViewById(R.id.iv_download);
            selectedView = root.findViewById(R.id.view_selected);
            favoriteIcon = root.findViewById(R.id.iv_favorite);
            dividerView = root.findViewById(R.id.ll_divide);
        }

        /**
         * The click is logged before the already-selected check, so repeat taps are counted. A
         * locked bean is reported with needUnlock true, but the selection does not move.
         */
        private void onItemClick(CameraFxBean bean, boolean needVip, int position, View item) {
            // Firebase点击
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (isSelected(bean)) return;
            if (needVip) {
                if (listener != null) {
                    listener.onItemSelected(position, bean, true);
                }
                return;
            }
            selectBean(bean);
            if (listener != null) {
                listener.onItemSelected(position, bean, false);
            }
        }

        /**
         * A display event is logged each time the row is bound, which includes rebinding.
         */
        void bind(final int position, final CameraFxBean bean) {
            if (bean == null) return;

            // Firebase展示
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams)
                    itemView.getLayoutParams();
            int count = getItemCount();
            // The last row gets a 10 dp right margin, and every other row gets 3 dp.
            rl.rightMargin = ScreenUtils.dpToPx(position == count - 1 ? 10 : 3);
            itemView.setLayoutParams(rl);
            ImageLoader.load(CameraFxManager.getCoverPath(bean))
                    .into(showImage);

            // Worked out at bind time and captured by the click lambda, so a later unlock takes
            // effect only after the row is bound again.
            boolean needVip = bean.proItem() && !ProManager.isFeatureUnlocked();
            vipLabel.setVisibility(needVip ? View.VISIBLE : View.GONE);

            nameView.setText(bean.name);
            nameView.setBackgroundColor(Color.parseColor(
                    TextUtils.isEmpty(bean.colorString) ? defaultColor : bean.colorString));

            boolean selected = isSelected(bean);
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isFirstFavorite(bean) ? View.VISIBLE : View.GONE);
            // The favourite mark is hidden while the bean is locked, so the pro label shows
            // instead.
            favoriteIcon.setVisibility(bean.favorite && !needVip ? View.VISIBLE : View.GONE);
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);

            itemView.setOnClickListener(item -> this.onItemClick(bean, needVip, position, item));
        }
    }

    class NoneFilterHolder extends RecyclerView.ViewHolder {
        private View selectedView;
        private TextView nameView;

        NoneFilterHolder(View root) {
            super(root);
            selectedView = root.findViewById(R.id.iv_selected);
            nameView = root.findViewById(R.id.tv_name);
        }

        /**
         * Clears the selection and reports null, which stands for no effect.
         */
        private void onClick(int position, View item) {
            selectBean(null);
            if (listener != null) {
                listener.onItemSelected(position, null, false);
            }
        }

        public void bind(final int position) {
            // The none row counts as selected when no bean is selected.
            boolean isNoneItemSelected = isSelected(null);
            selectedView.setVisibility(isNoneItemSelected ? View.VISIBLE : View.GONE);
            nameView.setSelected(isNoneItemSelected);
            itemView.setOnClickListener(item -> this.onClick(position, item));
        }
    }
}

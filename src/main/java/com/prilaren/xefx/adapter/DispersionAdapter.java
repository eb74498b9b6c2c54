/*
 * Feeds a RecyclerView strip of Dispersion items that starts with a fixed "none" cell, so adapter
 * position 0 is that cell and position i+1 shows dispersions.get(i). setDispersions stores the
 * list, gives each non-favorite entry a color by category run through applyColors, and redraws
 * every row. The shared field selected holds the current choice, with null meaning the none cell.
 * Row taps, select and onItemClicked all go through selectDispersion, which swaps that field and
 * redraws the old and new rows, using positionOf to find them. Listener callbacks get the adapter
 * position, the item and whether it is a locked pro item.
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

import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.ryzenrise.xefx.R;

import java.util.List;

public class DispersionAdapter extends BaseAdapter<Dispersion> {
    /**
     * Palette that applyColors steps through, one entry per category run; with four entries the
     * fifth run wraps back to the first color.
     */
    private final String[] colors = new String[]{
            "#3FC4CA",
            "#FF8EB3",
            "#FFA39C",
            "#81684B"
    };
    /**
     * Background used when an item's colorString is empty; applyColors never assigns a color to
     * favorites.
     */
    private final String defaultColor = colors[colors.length - 1];

    private final MediaInfo mediaInfo;

    private List<Dispersion> dispersions;
    /**
     * Compared by identity, not equals; null stands for the none cell at position 0.
     */
    private Dispersion selected;

    private boolean proUser = false;

    public DispersionAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        selectedPosition = 0;
    }

    /**
     * Gives each non-null, non-favorite item a palette color whose index grows by one whenever its
     * category differs from the last category seen, so neighbours in one category share a color.
     * lastCategory starts from the first entry even when that entry is a favorite. Example:
     * categories A,A,B,C,D,E give indices 0,0,1,2,3,4 and, by index % 4, colors 0,0,1,2,3,0; if
     * the list starts with a favorite of category F, the first A already gets index 1.
     */
    private void applyColors() {
        if (dispersions == null || dispersions.isEmpty()) {
            return;
        }

        String lastCategory = dispersions.get(0).category;
        int index = 0;

        for (Dispersion dispersion : dispersions) {
            if (dispersion == null || dispersion.favorite) {
                continue;
            }

            if (!dispersion.category.equals(lastCategory)) {
                lastCategory = dispersion.category;
                index++;
            }

            dispersion.colorString = colors[index % colors.length];
        }
    }

    /**
     * Both positions are looked up before selected changes, so the old row can still be found and
     * redrawn. Returns the new adapter position: 0 for null, -1 when dis is not in the list.
     */
    private int selectDispersion(Dispersion dis) {
        int lastSelected = positionOf(selected);
        int cur = positionOf(dis);
        selected = dis;
        notifyItemChanged(lastSelected);
        notifyItemChanged(cur);
        return cur;
    }

    private boolean isSelected(Dispersion dis) {
        return selected == dis;
    }

    /**
     * True only for the last favorite in the first run of favorites. The scan records each
     * favorite and stops at the first non-favorite seen after one; non-favorites before any
     * favorite are passed over. Example: N,F1,F2,N,F3 gives F2, so F3 never gets the divider.
     */
    private boolean isLastFavorite(Dispersion d) {
        if (dispersions == null) {
            return false;
        }

        Dispersion last = null;
        for (Dispersion dis : dispersions) {
            if (!dis.favorite && last != null) {
                break;
            }

            if (dis.favorite) {
                last = dis;
            }
        }
        return d == last;
    }

    public void select(Dispersion dis) {
        selectDispersion(dis);
    }

    public void setDispersions(List<Dispersion> dispersions) {
        this.dispersions = dispersions;
        applyColors();
        proUser = ProManager.isFeatureUnlocked();
        notifyDataSetChanged();
    }

    /**
     * Adapter position of an item by identity, shifted by one for the none cell: null gives 0,
     * list index i gives i+1, and an absent item or a missing list gives -1.
     */
    public int positionOf(Dispersion dis) {
        if (dispersions == null) {
            return -1;
        }

        if (dis == null) {
            return 0;
        }

        for (int i = 0; i < dispersions.size(); i++) {
            if (dis == dispersions.get(i)) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * position is an adapter position, and 0 (the none cell) is never removed. Afterwards every
     * remaining row is redrawn, so bound positions, margins and dividers refresh. Example: with 5
     * items left, removing position 3 redraws rows 0–2, then rows 3–5 (count 5 + 1 − 3 = 3).
     */
    public void onItemRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }
        if (dispersions == null) {
            return;
        }

        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }
        if (dispersions.size() + 1 - position > 0) {
            notifyItemRangeChanged(position, dispersions.size() + 1 - position);
        }
    }

    /**
     * The item must already be in dispersions, because its position comes from positionOf. The
     * rows after it are then redrawn. Example: 5 items with the new one at position 2 redraws rows
     * 3–5 (count 5 − 2 = 3).
     */
    public void onItemInserted(Dispersion dispersion) {
        if (dispersion == null || dispersions == null) {
            return;
        }

        int position = positionOf(dispersion);
        if (position > 0) {
            notifyItemInserted(position);
        }

        if (dispersions.size() - position > 0) {
            notifyItemRangeChanged(position + 1, dispersions.size() - position);
        }
    }

    /**
     * Selects the item even when it is locked and then passes the lock state to the listener. A
     * row's own tap, by contrast, leaves a locked item unselected.
     */
    public void onItemClicked(Dispersion dispersion) {
        int position = selectDispersion(dispersion);

        boolean isPro = dispersion != null && dispersion.proItem() && !ProManager.isFeatureUnlocked();
        if (listener != null) {
            listener.onItemSelected(position, dispersion, isPro);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the none cell.
        return dispersions == null ? 0 : dispersions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the none cell and 1 a dispersion row; onCreateViewHolder branches on these values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position − 1 removes the none-cell offset.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(position, dispersions.get(position - 1));
        } else if (holder instanceof NoneViewHolder) {
            ((NoneViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dispersion, parent, false);
            return new ItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_none, parent, false);
            return new NoneViewHolder(itemView);
        }
    }


    /**
     * Row at position 0; it shows as selected while selected is null.
     */
    class NoneViewHolder extends RecyclerView.ViewHolder {
        private View selectedIcon;
        private TextView nameText;

        NoneViewHolder(@NonNull View itemView) {
            super(itemView);

            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameText = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            boolean selected = isSelected(null);
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameText.setSelected(selected);

            // A tap clears the selection back to the none cell and always reports it as not
            // locked.
            itemView.setOnClickListener(v -> {
                selectDispersion(null);
                if (listener != null) {
                    listener.onItemSelected(position, null, false);
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView vipBadge;
        private TextView nameText;
        private View selectedView;
        private LinearLayout dividerView;
        private ImageView favoriteIcon;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_show);
            vipBadge = itemView.findViewById(R.id.tv_vip);
            nameText = itemView.findViewById(R.id.tv_name);
            selectedView = itemView.findViewById(R.id.view_selected);
            dividerView = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        void bind(final int position, final Dispersion dis) {
            if (dis == null) {
                return;
            }

            // Sent on every bind, so redraws triggered by notifyItemChanged send it again.
            dis.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets a 10dp right margin and the others 3dp. The range redraws in
            // onItemRemoved and onItemInserted rebind the previous last row when the count
            // changes.
            params.rightMargin = ScreenUtils.dpToPx((position == getItemCount() - 1 ? 10f : 3f));
            itemView.setLayoutParams(params);

            dis.loadThumbnail(thumbnail);

            // Locked when the item is pro and ProManager.isFeatureUnlocked() returns false. The
            // click handler captures this value, so it reflects the state at bind time.
            final boolean isPro = dis.proItem() && !ProManager.isFeatureUnlocked();
            vipBadge.setVisibility(isPro ? View.VISIBLE : View.GONE);

            nameText.setText(dis.name);
            nameText.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(dis.colorString) ? defaultColor : dis.colorString));

            selectedView.setVisibility(isSelected(dis) ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isLastFavorite(dis) ? View.VISIBLE : View.GONE);

            // Favorite icon is hidden on locked items even when they are favorites.
            favoriteIcon.setVisibility(dis.favorite && !isPro ? View.VISIBLE : View.GONE);

            // A tap has three outcomes. On the already selected item it fires onItemClicked. On a
            // locked item it reports onItemSelected with true and leaves the selection as it was.
            // Otherwise it selects the item and reports false.
            itemView.setOnClickListener(v -> {
                dis.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

                if (isSelected(dis)) {
                    if (listener != null) {
                        listener.onItemClicked(position, dis);
                    }
                } else if (isPro) {
                    if (listener != null) {
                        listener.onItemSelected(position, dis, true);
                    }
                } else {
                    selectDispersion(dis);
                    if (listener != null) {
                        listener.onItemSelected(position, dis, false);
                    }
                }
            });
        }
    }


}

/*
 * Feeds a RecyclerView strip of EffectBean items that starts with a fixed none cell at position 0,
 * with effects.get(i) at adapter position i+1. The current choice is held by identity in
 * selectedEffect, where null means the none cell. Non-favorites get a color per category run, and
 * a divider follows the first run of favorites. Each row also shows its download state from
 * EffectConfigUtil.getDownloadState. Tapping an item whose download failed starts a new download,
 * and each progress callback redraws that row on the main thread. A tap selects an item only if it
 * is not locked and its download is neither running nor failed.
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

import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.xefx.R;

import java.util.List;

public class EffectAdapter extends BaseAdapter<EffectBean> {
    /**
     * Palette that applyColors steps through, one entry per category run, wrapping after four.
     */
    private final String[] colors = new String[]{
            "#3FC4CA",
            "#FF8EB3",
            "#FFA39C",
           "#81684B"
    };
    /**
     * Background used when colorString is empty; applyColors never colors favorites.
     */
    private final String defaultColor = colors[colors.length - 1];


    private final MediaInfo mediaInfo;
    private List<EffectBean> effects;
    /**
     * Compared by identity; null means the none cell at position 0.
     */
    private EffectBean selectedEffect;

    private boolean proUser = false;

    public EffectAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        selectedPosition = 0;
    }

    /**
     * Same run-based coloring as for dispersions: the index grows by one each time a
     * non-favorite's category differs from the previous one, and the color is index % 4. Example:
     * A,A,B,C,D,E gives colors 0,0,1,2,3,0. lastCategory starts from the first entry even if that
     * entry is a favorite.
     */
    private void applyColors() {
        if (effects == null || effects.isEmpty()) {
            return;
        }

        String lastCategory = effects.get(0).category;
        int index = 0;

        for (EffectBean episode : effects) {
            if (episode == null || episode.favorite) {
                continue;
            }

            if (!episode.category.equals(lastCategory)) {
                lastCategory = episode.category;
                index++;
            }

            episode.colorString = colors[index % colors.length];
        }
    }

    /**
     * Old and new positions are read before the field changes, so both rows can be redrawn.
     * Returns the new adapter position, which is 0 for null and −1 if the item is absent.
     */
    private int selectEffect(EffectBean episode) {
        int lastSelected = positionOf(selectedEffect);
        int cur = positionOf(episode);
        selectedEffect = episode;
        notifyItemChanged(lastSelected);
        notifyItemChanged(cur);
        return cur;
    }

    private boolean isSelected(EffectBean episode) {
        return selectedEffect == episode;
    }

    /**
     * True for the last favorite of the first run of favorites only. The scan stops at the first
     * non-favorite after a favorite has been seen. Example: F1,F2,N,F3 gives F2.
     */
    private boolean isLastFavorite(EffectBean ep) {
        if (effects == null) {
            return false;
        }

        EffectBean last = null;
        for (EffectBean episode : effects) {
            if (!episode.favorite && last != null) {
                break;
            }

            if (episode.favorite) {
                last = episode;
            }
        }
        return ep == last;
    }

    /**
     * Adapter position (index + 1) of the first effect in the category, or −1. effects must
     * already be set.
     */
    public int positionOfCategory(String category) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void select(EffectBean episode) {
        selectEffect(episode);
    }

    public void setEffects(List<EffectBean> effects) {
        this.effects = effects;
        applyColors();
        proUser = ProManager.isFeatureUnlocked();
        notifyDataSetChanged();
    }

    /**
     * null gives 0, list index i gives i+1, and an absent item or missing list gives −1.
     */
    public int positionOf(EffectBean episode) {
        if (effects == null) {
            return -1;
        }

        if (episode == null) {
            return 0;
        }

        for (int i = 0; i < effects.size(); i++) {
            if (episode == effects.get(i)) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Takes a list index, not an adapter position: getEffect(0) returns the effect shown at
     * position 1.
     */
    public EffectBean getEffect(int position) {
        if (position < 0 || position >= effects.size()) {
            return null;
        }
        return effects.get(position);
    }

    /**
     * 0 is never removed. Afterwards every remaining row is redrawn. Example: 5 items left and
     * position 3 removed redraws rows 0–2 and rows 3–5.
     */
    public void onItemRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }
        if (effects == null) {
            return;
        }

        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }
        if (effects.size() + 1 - position > 0) {
            notifyItemRangeChanged(position, effects.size() + 1 - position);
        }
    }

    /**
     * The effect must already be in effects, since positionOf locates it. Example: 5 items with
     * insertion at position 2 redraws rows 3–5.
     */
    public void onItemInserted(EffectBean episode) {
        if (episode == null || effects == null) {
            return;
        }

        int position = positionOf(episode);
        if (position > 0) {
            notifyItemInserted(position);
        }

        if (effects.size() - position > 0) {
            notifyItemRangeChanged(position + 1, effects.size() - position);
        }
    }

    /**
     * Selects even a locked effect, then reports the lock state. Here a locked item is one that is
     * not free while ProManager.isFeatureUnlocked() is false.
     */
    public void onItemClicked(EffectBean episode) {
        int position = selectEffect(episode);

        boolean isPro = episode != null && !episode.free && !ProManager.isFeatureUnlocked();
        if (listener != null) {
            listener.onItemSelected(position, episode, isPro);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the none cell.
        return effects == null ? 0 : effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the none cell and 1 an effect row; onCreateViewHolder depends on these values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position − 1 removes the none-cell offset.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(position, effects.get(position - 1));
        } else if (holder instanceof NoneViewHolder) {
            ((NoneViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter, parent, false);
            return new ItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_none, parent, false);
            return new NoneViewHolder(itemView);
        }
    }


    /**
     * Position 0 row; it shows as selected while selectedEffect is null.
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

            itemView.setOnClickListener(v -> {
                selectEffect(null);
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
        private CircleProgressBar progressBar;
        private ImageView downloadIcon;
        private View selectedView;
        private LinearLayout dividerView;
        private ImageView favoriteIcon;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_show);
            vipBadge = itemView.findViewById(R.id.tv_vip);
            nameText = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.pb_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            dividerView = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        /**
         * Redraws the row at the position captured when the download started.
         */
        private void refreshItem(int position) {
            notifyItemChanged(position);
        }

        /**
         * Stores a whole percentage in downloadPro; for example, 512 of 2048 gives 25. The redraw
         * is posted to the main thread whichever thread delivers the progress.
         */
        private void onDownloadProgress(EffectBean effect, int position, String resName, long current,
                                        long total, DownloadStatus status) {
            effect.downloadPro = (int) (current * 100f / total);
            ThreadUtil.runOnMain(() -> refreshItem(position));
        }

        void bind(final int position, final EffectBean episode) {
            if (episode == null) {
                return;
            }

            // Sent on every bind, including redraws during a download.
            episode.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // 10dp right margin on the last row and 3dp elsewhere; the range redraws after insert
            // or remove refresh the old last row.
            params.rightMargin = ScreenUtils.dpToPx((position == getItemCount() - 1 ? 10f : 3f));
            itemView.setLayoutParams(params);

            // Uses the local cover path when EffectConfigUtil.hasCover reports one, otherwise the
            // remote URL.
            ImageLoader
                    .load(EffectConfigUtil.hasCover(episode) ? EffectConfigUtil.getCoverPath(episode) :
                            EffectConfigUtil.getCoverUrl(episode))
                    .into(thumbnail);

            // Captured by the click handler, so a tap sees the lock state from bind time.
            final boolean isPro = !episode.free && !ProManager.isFeatureUnlocked();
            vipBadge.setVisibility(isPro ? View.VISIBLE : View.GONE);

            nameText.setText(episode.getDisplayNameByLanguage());
            nameText.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(episode.colorString) ? defaultColor : episode.colorString));

            selectedView.setVisibility(isSelected(episode) ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isLastFavorite(episode) ? View.VISIBLE : View.GONE);

            // Favorite icon is hidden on locked items.
            favoriteIcon.setVisibility(episode.favorite && !isPro ? View.VISIBLE : View.GONE);

            // SUCCESS hides both the icon and the ring. ING shows the ring at downloadPro. Any
            // other state shows the download icon. The click handler also captures this bind-time
            // state.
            DownloadStatus downloadState = EffectConfigUtil.getDownloadState(episode);
            if (downloadState == DownloadStatus.SUCCESS) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (downloadState == DownloadStatus.ING) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(episode.downloadPro);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // Steps run in this order: send the event, ignore the already selected item, report a
            // locked item with true without selecting it, then handle the download state, and only
            // then select.
            itemView.setOnClickListener(v -> {
                episode.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

                if (isSelected(episode)) {
                    return;
                }

                if (isPro) {
                    if (listener != null) {
                        listener.onItemSelected(position, episode, true);
                    }
                } else {
                    // Taps are ignored while a download is running.
                    if (downloadState == DownloadStatus.ING) {
                        return;
                    }

                    if (downloadState == DownloadStatus.FAIL) {
                        // A failed item starts a new download. The row is rebound so it reads the
                        // state again, and the item is not selected until a later tap.
                        EffectConfigUtil.downloadEffect(episode, (resName, current, total, status) -> onDownloadProgress(episode, position, resName, current, total, status));
                        notifyItemChanged(position);
                        return;
                    }

                    selectEffect(episode);
                    if (listener != null) {
                        listener.onItemSelected(position, episode, false);
                    }
                }

            });
        }
    }


}

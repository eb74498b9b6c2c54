/*
 * Lists saved text style records as thumbnails, each with a favourite toggle, a selection badge
 * and a loading spinner. One adapter class serves both the favourites list and the recently used
 * list, chosen by favoriteMode, which decides which analytics event fires and whether toggling a
 * favourite refreshes the whole list. Each event is guarded by a static flag in MainPageFlags, so
 * it is sent at most once while that flag stays set. Row taps and favourite changes are passed to
 * a RecordActionListener.
 */
package com.prilaren.textedit.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.R;
import com.prilaren.textedit.databinding.HtItemTextRecordBinding;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTextRecordAdapter extends RecyclerView.Adapter {

    private RecordActionListener listener;
    private List<RecordItem> records;
    private boolean favoriteMode = false;

    public HTTextRecordAdapter(boolean favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    public List<RecordItem> getRecords() {
        // When no list was set this returns a new empty list, so anything added to it is not kept
        // by the adapter.
        return records == null ? new ArrayList<>() : records;
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller has to request a refresh after replacing the
     * list.
     */
    public void setRecords(List<RecordItem> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_record, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ButterKnife only supplies the favourite icon's click handler; all other views are reached
     * through the view binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RecordItem item;
        HtItemTextRecordBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            binding = HtItemTextRecordBinding.bind(itemView);
        }

        /**
         * The tab named in the logged event follows favoriteMode, and the listener still receives
         * the tap after the first one.
         */
        private void onItemClicked(int pos, View ignored) {
            if (favoriteMode) {
                // 首次点击，事件统计
                if (!MainPageFlags.favoriteTabStyleClickLogged) {
                    MainPageFlags.favoriteTabStyleClickLogged = true;
                    AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_历史样式_样式点击_收藏tab");
                }
            } else {
                if (!MainPageFlags.recentTabStyleClickLogged) {
                    MainPageFlags.recentTabStyleClickLogged = true;
                    AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_历史样式_样式点击_最近使用tab");
                }
            }
            if (listener != null) {
                // Passes the holder too, whose public setLoading and setBadgeVisible act on this
                // row.
                listener.onItemAction(item, pos, this);
            }
        }

        void bind(int pos) {
            item = records.get(pos);
            // Holders are reused, so a spinner left running for an earlier record is stopped
            // before the new one is shown.
            setLoading(false);
            String filePath = RecordManager.getFilePath(item.textAnimItem.id, item.thumbnail);
            Glide.with(itemView).load(filePath).into(binding.imageFour);
            if (!favoriteMode) {
                // Logged only in the recent list and only when the thumbnail file exists, so a
                // missing file doesn't count as shown.
                if (!MainPageFlags.thumbnailShownLogged && FileUtils.fileExists(filePath)) {
                    MainPageFlags.thumbnailShownLogged = true;
                    AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_历史样式_缩略图展示");
                }
            }
            binding.imageOne.setSelected(item.favorite);
            binding.imageThree.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

            // The listener is set again on every bind and captures the position this holder was
            // bound with.
            binding.constraintLayout.setOnClickListener(v -> onItemClicked(pos, v));
        }

        public void setBadgeVisible(boolean visible) {
            binding.imageThree.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setLoading(boolean loading) {
            if (loading) {
                binding.imageTwo.setVisibility(View.VISIBLE);
                // Spins the icon around its own centre once per second; a repeat count of -1 means
                // it repeats until cancelled.
                RotateAnimation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                binding.imageTwo.startAnimation(rotateAnimation);
                rotateAnimation.start();
            } else {
                binding.imageTwo.setVisibility(View.INVISIBLE);
                if (binding.imageTwo.getAnimation() != null)
                    binding.imageTwo.getAnimation().cancel();
            }
        }

        @OnClick(R.id.iv_favorite)
        void onClickIvFavorite() {
            // The icon's selected state, set from item.favorite in bind, decides whether this tap
            // removes or adds the favourite.
            if (binding.imageOne.isSelected()) {
                RecordManager.instance.removeFavorite(item);
                binding.imageOne.setSelected(false);
                if (!MainPageFlags.unfavoriteClickLogged) {
                    MainPageFlags.unfavoriteClickLogged = true;
                    AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_历史样式_收藏按钮取消点击");
                }
            } else {
                RecordManager.instance.addFavorite(item);
                binding.imageOne.setSelected(true);
                if (!MainPageFlags.favoriteClickLogged) {
                    MainPageFlags.favoriteClickLogged = true;
                    AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_历史样式_收藏按钮点击");
                }
            }

            if (listener != null) {
                listener.onFavoriteChanged(item, item.favorite);
            }

            // In the favourites list every row is rebound after a toggle rather than only this
            // one.
            if (favoriteMode) {
                HTTextRecordAdapter.this.notifyDataSetChanged();
            }
        }
    }


    /**
     * Implemented by the owner of the list to act on row taps and favourite toggles.
     */
    public interface RecordActionListener {
        void onItemAction(RecordItem item, int index, ViewHolder holder);

        void onFavoriteChanged(RecordItem item, boolean favorite);
    }
}

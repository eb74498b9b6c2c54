/*
 * Shows a selectable strip of media thumbnails, where at most one index is selected at a time.
 * Each cell's duration label comes from a parallel list of video segments. A tap on a new index
 * selects it and redraws all cells. A tap on the already selected index is passed to the listener.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.loader.MediaItem;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.ryzenrise.xefx.R;

import java.text.DecimalFormat;
import java.util.List;

public class VideoFragmentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Adapter position of the selected cell, compared in bind to show the check mark and mask.
     */
    public int selectedIndex = 0;
    public boolean enabled = true;
    private Context context;
    private List<MediaItem> items;
    private List<VideoSegment> segments;
    private ItemClickListener listener;

    public VideoFragmentAdapter(Context context, List<MediaItem> items, ItemClickListener listener, List<VideoSegment> videoSegmentList) {
        this.context = context;
        this.items = items;
        this.segments = videoSegmentList;
        this.listener = listener;
    }

    private void selectItem(int targetIndex) {
        // Indices with no matching segment are ignored, even when items has more entries than
        // segments.
        if (targetIndex >= segments.size()) {
            return;
        }
        // Only a second tap on the selected cell reaches the listener. A first tap just moves the
        // selection.
        if (selectedIndex == targetIndex) {
            if (listener != null) {
                listener.onItemClicked(targetIndex);
            }
        } else {
            selectedIndex = targetIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the only view type and is inflated directly by onCreateViewHolder.
        return R.layout.pulsely_item_video_fragment;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaItem mediaItem = items.get(position);
        // The position stored as a tag is read back by onClick as the index to select.
        holder.itemView.setTag(position);
        ((SegmentViewHolder) holder).bind(mediaItem, position);
    }

    @Override
    public void onClick(View v) {
        int targetIndex = (int) v.getTag();
        selectItem(targetIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new SegmentViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClicked(int targetIndex);
    }

    /**
     * 显示片段 缩略图  时长和被选择的遮罩
     */
    class SegmentViewHolder extends RecyclerView.ViewHolder {
        private TextView durationView;
        private ImageView coverView;
        private ImageView selectView;
        private View selectMaskView;

        public SegmentViewHolder(@NonNull View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.duration_label);
            coverView = itemView.findViewById(R.id.imageView);
            selectView = itemView.findViewById(R.id.iv_select);
            selectMaskView = itemView.findViewById(R.id.select_mask);

        }

        public void bind(MediaItem segment, int position) {
            if (VideoFragmentAdapter.this.selectedIndex == position) {
                selectView.setVisibility(View.VISIBLE);
                selectMaskView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
                selectMaskView.setVisibility(View.GONE);
            }
            try {
                // With no segments the label is hidden. With exactly one segment it is shown, but
                // its text is not set here.
                if (segments != null && segments.size() > 0) {
                    durationView.setVisibility(View.VISIBLE); // 显示片段时长
                    VideoSegment videoSegment;
                    // Positions past the segment list reuse the last segment's values.
                    if (position >= segments.size()) {
                        videoSegment = segments.get(segments.size() - 1);
                    } else {
                        videoSegment = segments.get(position);
                    }
                    if (segments != null && segments.size() > 1) {
                        DecimalFormat df = new DecimalFormat("#.00");
                        // The label shows begin time plus duration, scaled down by one million.
                        // "#.00" prints no leading zero, so 800000 becomes ".80" and gets a "0"
                        // prepended, giving "0.80". 3500000 gives "3.50".
                        if ((videoSegment.segBeginTime + videoSegment.duration) / 1000000f < 1) {
                            durationView.setText("0" + df.format((videoSegment.segBeginTime + videoSegment.duration) / 1000000f));
                        } else {
                            durationView.setText(df.format((videoSegment.segBeginTime + videoSegment.duration) / 1000000f));
                        }
                    }
                } else {
                    durationView.setVisibility(View.INVISIBLE);
                }

            } catch (IndexOutOfBoundsException e) {
                // The error is only logged, so the thumbnail below still loads.
                e.printStackTrace();
            }

            ImageLoader.load(segment.path).into(coverView); // 加载缩略图
        }
    }
}

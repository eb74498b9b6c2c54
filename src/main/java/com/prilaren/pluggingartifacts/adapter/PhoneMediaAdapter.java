/*
 * Shows device media as square grid cells and keeps an ordered multi-selection of at most 50
 * items. Each selected cell shows its 1-based place in selectedMedias. A single click listener on
 * the adapter serves every cell and preview icon, and each view's tag carries its MediaItem.
 * Selection lookups use MediaItem equality through contains, indexOf and remove.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.pluggingartifacts.loader.MediaItem;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.TimeFormatter;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.ryzenrise.xefx.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneMediaAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Kept in tap order, which fixes the badge numbers. The getter returns this same list, so
     * callers see later changes.
     */
    private List<MediaItem> selectedMedias;
    private PreviewListener listener;
    private List<MediaItem> medias;

    public PhoneMediaAdapter(PreviewListener listener, List<MediaItem> medias) {
        this.listener = listener;
        this.medias = medias;
        selectedMedias = new ArrayList<>();
    }

    public List<MediaItem> getSelectedMedias() {
        return selectedMedias;
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaItem mediaItem = medias.get(position);
        ((MediaViewHolder) holder).bind(mediaItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload redraws only the selection badge and skips reloading the image.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            //payload refresh selectMarkView
            MediaItem mediaItem = medias.get(position);
            int indexItem = selectedMedias != null ? selectedMedias.indexOf(mediaItem) : -1;
            if (indexItem > -1) {
                ((MediaViewHolder) holder).selectMarkView.setVisibility(View.VISIBLE);
                ((MediaViewHolder) holder).selectMarkView.setText((indexItem + 1) + "");
            } else {
                ((MediaViewHolder) holder).selectMarkView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both preview and selection taps are ignored.
        if (listener == null) return;

        // The preview icon shares this listener with the whole cell, so its id tells the two taps
        // apart.
        if (v.getId() == R.id.preview_icon) {
            listener.onPreview(v.getTag());
        } else {
            if (selectedMedias != null) {
                if (selectedMedias.contains(v.getTag())) {
                    selectedMedias.remove(v.getTag());
                } else {
                    // The limit applies only when adding. Deselecting still works with 50 items
                    // selected.
                    if (selectedMedias.size() >= 50) {
                        ToastUtil.show(v.getContext().getString(R.string.pulsely_max_photos));
                        return;
                    } else {
                        selectedMedias.add((MediaItem) v.getTag());
                    }
                }
                // notifyItemChanged without a payload takes the full bind path.
                int indexItem = medias.indexOf(v.getTag());
                if (indexItem >= 0) {
                    notifyItemChanged(indexItem);
                }

                // Every selected cell is refreshed because removing one renumbers the rest. For
                // example, deselecting the first of three turns badges 2 and 3 into 1 and 2.
                for (MediaItem mediaItem : selectedMedias) {
                    indexItem = medias.indexOf(mediaItem);
                    if (indexItem >= 0) {
                        notifyItemChanged(indexItem);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulsely_item_phone_media1, parent, false);
        // Three square cells fill the screen width. For example, a width of 1080 gives 360-pixel
        // sides.
        int size = (int) (ScreenUtils.getScreenWidth() / 3f);
        view.getLayoutParams().height = size;
        view.getLayoutParams().width = size;
        return new MediaViewHolder(view);
    }

    public interface PreviewListener {
        void onPreview(Object mediaItem);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        public TextView durationView;
        public TextView selectMarkView;
        public ImageView imageView;
        public final View previewIcon;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            durationView = (TextView) itemView.findViewById(R.id.duration_label);
            selectMarkView = (TextView) itemView.findViewById(R.id.selectMarkView);
            imageView = itemView.findViewById(R.id.imageView);
            previewIcon = itemView.findViewById(R.id.preview_icon);
            previewIcon.setOnClickListener(PhoneMediaAdapter.this);
            itemView.setOnClickListener(PhoneMediaAdapter.this);
        }

        public void bind(MediaItem mediaItem) {
            itemView.setTag(mediaItem);
            previewIcon.setTag(mediaItem);
            previewIcon.setVisibility(View.VISIBLE);
            imageView.setPadding(0, 0, 0, 0);
            int indexItem = selectedMedias != null ? selectedMedias.indexOf(mediaItem) : -1;
            if (indexItem > -1) {
                selectMarkView.setVisibility(View.VISIBLE);
                selectMarkView.setText((indexItem + 1) + "");
            } else {
                selectMarkView.setVisibility(View.INVISIBLE);
            }
            if (mediaItem.type.isVideo()) {
                durationView.setVisibility(View.VISIBLE);
                // The duration is in milliseconds.
                durationView.setText(TimeFormatter.formatTimeWithSeconds(mediaItem.duration));
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
            ImageLoader.load(mediaItem.path).into(imageView);
        }
    }
}

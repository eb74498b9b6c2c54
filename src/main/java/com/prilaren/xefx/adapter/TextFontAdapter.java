/*
 * Lists text fonts with cover, pro badge and download state, and selects a tapped font only when
 * it is unlocked and downloaded. Each bind asks TextFontManager for the download status and stores
 * it in the click handler; tapping a failed font restarts its download, and download callbacks
 * redraw the item so the status is read again. Selection uses the inherited selectedPosition and
 * listener, and every bind and every tap sends a resource event with the media type.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.TextFontManager;
import com.ryzenrise.xefx.R;

import java.util.List;

public class TextFontAdapter extends BaseAdapter<TextFontBean> {
    private List<TextFontBean> fonts;
    private final MediaInfo mediaInfo;

    /**
     * Index of the first font whose name equals the given one; -1 for a null name, no list or no
     * match.
     */
    public int indexOfName(String name) {
        if (name != null && fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                if (name.equals(fonts.get(i).name)) {
                    return i;
                }
            }

            return -1;
        }

        return -1;
    }

    public TextFontAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * The font at selectedPosition, or null when nothing valid is selected.
     */
    public TextFontBean getSelectedFont() {
        if (fonts != null && selectedPosition >= 0 && selectedPosition < fonts.size()) {
            return fonts.get(selectedPosition);
        }

        return null;
    }

    /**
     * Only valid positions are redrawn, so -1 clears the selection without notifying a missing
     * item.
     */
    @Override
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setFonts(List<TextFontBean> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fonts != null ? fonts.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position, fonts.get(position));
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ProgressBar progressView;
        private ImageView vipBadge;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_show);
            progressView = itemView.findViewById(R.id.pb_download);
            vipBadge = itemView.findViewById(R.id.iv_vip);
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }

        /**
         * Reports made while downloading are dropped; any other status posts a redraw to the main
         * thread, which rebinds the item and reads its status anew.
         */
        private void onDownloadProgress(int position, String name, long current, long total, DownloadStatus status) {
            if (status == DownloadStatus.ING) {
                return;
            }
            ThreadUtil.runOnMain(() -> refreshItem(position));
        }

        /**
         * The event is sent before any check, so repeat taps on the selected font are counted too.
         * A locked font is reported with the locked flag set and stays unselected; a failed one
         * restarts its download; one still downloading ignores the tap.
         */
        private void onItemClick(TextFontBean bean, int position, boolean locked, DownloadStatus status, View view) {
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (selectedPosition == position) {
                return;
            }
            if (locked) {
                if (listener != null) {
                    listener.onItemSelected(position, fonts.get(position), true);
                }
                return;
            }
            if (status == DownloadStatus.FAIL) {
                startDownload(position, bean);
                return;
            }
            if (status == DownloadStatus.ING) {
                return;
            }

            setSelectedPosition(position);

            if (listener != null) {
                listener.onItemSelected(position, fonts.get(position), false);
            }
        }

        private void startDownload(int position, TextFontBean bean) {
            TextFontManager.downloadFont(bean, (name, current, total, status) -> this.onDownloadProgress(position, name, current, total, status));
            // Redrawing at once rebinds the item so it reads the status again.
            notifyItemChanged(position);
        }

        public void bind(int position, TextFontBean bean) {
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            // Items past position 10 load their cover at low priority.
            ImageLoader.load(TextFontManager.getFontCoverPath(bean)).lowPriority(position > 10).into(thumbView);

            // Locked means a pro font while the feature is not unlocked; free fonts are never
            // locked.
            boolean isLocked = bean.pro ? !ProManager.isFeatureUnlocked() : false;
            vipBadge.setVisibility(isLocked ? View.VISIBLE : View.GONE);

            DownloadStatus status = TextFontManager.ensureFontDownloaded(bean);
            // The progress view is hidden for locked or downloaded fonts, shown unselected after a
            // failure and shown selected while downloading.
            if (isLocked) {
                progressView.setVisibility(View.GONE);
            } else if (status == DownloadStatus.SUCCESS) {
                progressView.setVisibility(View.GONE);
                progressView.setSelected(false);
            } else if (status == DownloadStatus.FAIL) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setSelected(false);
            } else if (status == DownloadStatus.ING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setSelected(true);
            }

            // The selected font is drawn opaque, the others at half alpha.
            itemView.setAlpha(selectedPosition == position ? 1f : 0.5f);

            // status is the value read in this bind; taps use it until the item is bound again.
            itemView.setOnClickListener(view -> onItemClick(bean, position, isLocked, status, view));
        }
    }
}

/*
 * Shows texture thumbnails in a RecyclerView, each cell with its download state and a selection
 * mark. Tapping a texture that is not yet stored locally starts a download and marks it in
 * progress. Tapping a downloaded texture selects it and notifies the click listener. The selection
 * is kept as an item reference, and its position is found by matching source. Download callbacks
 * update the UI through ThreadUtil.runOnMain.
 */
package com.prilaren.textedit.color;

import java.io.File;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.textedit.AppResource;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HTTextTextureAdapter extends RecyclerView.Adapter {
    /**
     * Replaced with a new list in setItems.
     */
    private List<HTTextureItem> items;

    private HTTextureItem selectedItem;

    private OnItemClickListener itemClickListener;

    private OnDownloadListener downloadListener;

    public interface OnItemClickListener {
        void onItemClick(HTTextureItem item, int position);
    }

    public interface OnDownloadListener {
        void onDownloaded(HTTextureItem item, int position);
    }

    /**
     * Matches the source reference with ==. Returns 0 both when nothing is selected and when no
     * item matches, so position 0 is the one refreshed in those cases.
     */
    public int getSelectedPosition() {
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).source == selectedItem.source) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Selecting an item absent from the list, or with no list, clears the selection. Old and new
     * positions are both refreshed: moving from 3 to 5 refreshes 3 then 5, and clearing from 3
     * refreshes 3 then 0.
     */
    public void setSelectedItem(HTTextureItem selectedItem) {
        if (selectedItem == this.selectedItem) {
            return;
        }
        int lastSelection = getSelectedPosition();
        this.selectedItem = selectedItem;
        if (items == null || !items.contains(selectedItem)) {
            this.selectedItem = null;
        }
        notifyItemChanged(lastSelection);
        notifyItemChanged(getSelectedPosition());
    }

    /**
     * A null list is ignored and the current list stays.
     */
    public void setItems(List<HTTextureItem> items) {
        if (items == null) {
            return;
        }
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResource.LayoutIds.item_text_texture, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(1146)
        RoundedImageView ivShow;
        @BindView(1141)
        ImageView ivIcon;
        @BindView(1212)
        RelativeLayout progressContainer;
        @BindView(1213)
        ProgressBar progressState;
        @BindView(1145)
        ImageView ivSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * SUCCESS hides the overlay, FAIL shows it with the bar unselected, and ING shows it
         * selected. Any other state leaves visibility as bindItem reset it.
         */
        private void updateDownloadState(HTTextureItem item) {
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressContainer.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if (item.downloadState == DownloadStatus.ING) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        void bindItem(int position) {
            HTTextureItem item = items.get(position);
            if (item == null) {
                return;
            }
            // Resets recycled views before this item's state is applied.
            progressContainer.setVisibility(View.GONE);
            ivIcon.setVisibility(View.INVISIBLE);

            HTTextColorHelper.instance.loadThumbnail(item, ivShow);

            // Recomputed from local status on every bind unless a download is in progress.
            // Status 0 counts as not downloaded; any other value counts as downloaded.
            if (item.downloadState != DownloadStatus.ING) {
                item.downloadState = HTTextColorHelper.instance.getTextureStatus(item) == 0 ?
                        DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            }
            updateDownloadState(item);
            if (selectedItem != null &&
                    selectedItem.source.equals(item.source)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }
            // The listener is rebuilt on every bind and captures this bind's item and position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FAIL here means not stored locally, so the tap starts a download to the
                    // helper's texture path.
                    if (item.downloadState == DownloadStatus.FAIL) {
                        final HTTextureItem rItem = item;
                        DownloadHelper.getInstance().download(
                                rItem.source,
                                HTTextColorHelper.instance.getSourcePath(rItem),
                                new File(HTTextColorHelper.instance.getTexturePath(rItem)),
                                new DownloadHelper.ProgressListener() {
                                    @Override
                                    public void update(String id, long current, long total, DownloadStatus downloadState) {
                                        // The state is set on the callback's thread while view
                                        // updates go to the main thread. downloadListener is
                                        // called directly, with the position captured at bind
                                        // time.
                                        if (downloadState == DownloadStatus.SUCCESS) {
                                            rItem.downloadState = DownloadStatus.SUCCESS;
                                            ThreadUtil.runOnMain(() -> {
                                                if (item == rItem) {
                                                    updateDownloadState(rItem);
                                                }
                                                notifyDataSetChanged();
                                            });
                                            if (downloadListener != null) {
                                                downloadListener.onDownloaded(rItem, position);
                                            }
                                        } else if (downloadState == DownloadStatus.FAIL) {
                                            rItem.downloadState = DownloadStatus.FAIL;
                                            if (item == rItem) {
                                                ThreadUtil.runOnMain(() -> {
                                                    updateDownloadState(rItem);
                                                    notifyDataSetChanged();
                                                });
                                            }
                                        }
                                    }
                                }
                        );
                        // Set after the download starts so the check below returns and the cell
                        // shows the in-progress overlay.
                        item.downloadState = DownloadStatus.ING;
                        updateDownloadState(item);

                    }

                    // Only downloaded textures can be selected; a tap that just started a download
                    // is now ING and stops here.
                    if (item.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }
                    setSelectedItem(item);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });
        }
    }

}

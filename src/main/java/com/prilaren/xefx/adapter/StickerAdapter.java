/*
 * Shows the stickers of one pack in a RecyclerView and draws each cell's state (ready,
 * downloading, not downloaded, pro-locked, selected) from the item's folder on disk and the
 * download status of its zip URL. A tap on a locked item goes to the listener as a pro request. A
 * tap on an item whose download failed restarts the zip download; its progress is written to
 * progressMap under the item name, and bind reads it back. Any other tap asks the listener and
 * moves the selection only if it returns true. setPack must be called first, since getItemCount is
 * zero until items is set.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.glide.ImageLoader;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerAdapter extends BaseAdapter<PackBean.ItemsBean> {

    /**
     * Shares the pack's own list, so changes to pack.items must be followed by onItemInserted or
     * onItemRemoved.
     */
    private List<PackBean.ItemsBean> items;
    /**
     * Compared by reference, so a distinct bean with equal fields never counts as selected.
     */
    private PackBean.ItemsBean selectedBean;
    private ItemSelectListener selectListener;
    private PackBean pack;
    private final MediaInfo mediaInfo;
    /**
     * Download percent from 0 to 100 per item name, written from download callbacks and read in
     * bind; a ConcurrentHashMap tolerates access from more than one thread.
     */
    private Map<String, Integer> progressMap;

    {
        progressMap = new ConcurrentHashMap<>();
    }

    /**
     * Linear search by identity; returns -1 for a null bean, a null list or a bean not in the
     * list, and setSelectedBean passes that -1 on to notifyItemChanged.
     */
    private int indexOf(PackBean.ItemsBean bean) {
        if (bean != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (bean == items.get(i)) return i;
            }
        }

        return -1;
    }

    public PackBean getPack() {
        return pack;
    }

    public void setListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Selects directly, without asking the listener as a tap does.
     */
    public void select(PackBean.ItemsBean bean){
        setSelectedBean(bean);
    }

    /**
     * A null pack is ignored and the previous pack stays shown; every row is rebound because each
     * cell's folder, URL and cover path depend on pack.
     */
    public void setPack(PackBean pack) {
        if (pack == null) return;

        this.pack = pack;
        this.items = pack.items;
        notifyDataSetChanged();
    }

    /**
     * Besides the removed row, all remaining rows are rebound, since each holder captured its
     * position and first/last margins in bind; with 5 items left after removing index 2, the
     * ranges are (0, 2) and (2, 3).
     */
    public void onItemRemoved(int pos) {
        if (pos >= 0) {
            notifyItemRemoved(pos);
        }

        if (pos > 0) {
            notifyItemRangeChanged(0, pos);
        }
        int count = getItemCount() - pos;
        if (count > 0) {
            notifyItemRangeChanged(pos, count);
        }
    }

    /**
     * Rebinds the rows before and after the inserted one for the same reason as onItemRemoved; a
     * negative position is ignored.
     */
    public void onItemInserted(int pos) {
        if (pos < 0) {
            return;
        }
        notifyItemInserted(pos);

        if (pos > 0) {
            notifyItemRangeChanged(0, pos);
        }
        int count = getItemCount() - pos;
        if (count > 0) {
            notifyItemRangeChanged(pos + 1, count);
        }
    }

    public StickerAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Keeps no bean state between binds: visibility, progress and the click handler are rebuilt in
     * bind from disk, download status and progressMap.
     */
    public class Holder extends RecyclerView.ViewHolder{
        private ImageView effectView;
        private ImageView selectedView;
        private TextView proView;
        private CircleProgressBar loadingBar;
        private ImageView downloadView;

        public Holder(View itemView) {
            super(itemView);
            effectView = itemView.findViewById(R.id.iv_effect);
            selectedView = itemView.findViewById(R.id.iv_selected);
            proView = itemView.findViewById(R.id.tv_pro);
            loadingBar = itemView.findViewById(R.id.iv_loading);
            downloadView = itemView.findViewById(R.id.iv_download);
        }

        /**
         * Goes through the adapter so bind runs again and re-reads the download status and
         * progress.
         */
        private void refreshItem(int position) {
            notifyItemChanged(position);
        }

        /**
         * Download callback. ING stores a percent, e.g. current 512 of count 2048 gives 25.
         * SUCCESS unzips beside the zip, deletes the zip and drops the progress entry, so the
         * filled item folder makes bind report SUCCESS. FAIL only shows a toast. Each status ends
         * with a main-thread refresh of the position captured at click time.
         */
        private void onDownloadProgress(final PackBean.ItemsBean bean, File zipFile,
                                        int position, String url, long current, long count, DownloadStatus status) {
            if (status == DownloadStatus.ING) {
                int progress = (int) (current * 100f / count);
                progressMap.put(bean.name, progress);
            }else if (status == DownloadStatus.SUCCESS) {
                try {
                    FileUtils.unzipFile(zipFile.getPath(), zipFile.getParent());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                FileUtils.deleteRecursively(zipFile);

                progressMap.remove(bean.name);
            } else if (status == DownloadStatus.FAIL) {
                ToastUtil.show("Download Failed");
            }
            ThreadUtil.runOnMain(() -> refreshItem(position));
        }

        /**
         * Locked items go straight to the listener with forPro true. Otherwise a selected item or
         * one still downloading is ignored, a failed one restarts its download, and any other
         * status asks the listener. status is the value computed in bind, not checked again.
         */
        private void onItemClick(PackBean.ItemsBean bean, boolean isPro, int position, DownloadStatus status, View view) {
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (isPro) {
                if (selectListener != null) selectListener.selectItem(position, bean, true);
            } else {
                if (isSelected(bean))
                    return;

                if (status == DownloadStatus.ING)
                    return;

                if (status == DownloadStatus.FAIL) {
                    // Seeds 0 so the progress ring starts empty until the first ING callback.
                    progressMap.put(bean.name, 0);
                    String itemZipUrl = StickerPackManager.getItemZipUrl(pack, bean);
                    File itemFileZip = StickerPackManager.getItemZipFile(pack, bean);
                    DownloadHelper.getInstance().download(itemZipUrl, itemZipUrl, itemFileZip, (url, current, count, newStatus) -> {
                        onDownloadProgress(bean, itemFileZip, position, url, current, count, newStatus);
                    });
                    // Rebinds so the cell switches from the download icon to the progress ring.
                    notifyItemChanged(position);
                } else {
                    if (selectListener != null && selectListener.selectItem(position, bean, false)) {
                        setSelectedBean(bean);
                    }
                }
            }
        }

        /**
         * The item counts as downloaded when its folder exists and holds at least one file; only
         * then is SUCCESS assumed without asking DownloadHelper.
         */
        public void bind(int position, PackBean.ItemsBean bean) {
            bean.packBean = pack;
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            int leftMargin = 0;
            // Adds 20dp of padding at both ends of the strip.
            if (position == 0) { // first item
                leftMargin = ScreenUtils.dpToPx(20);
            }
            int rightMargin = 0;
            if (position == getItemCount() - 1) { // last item
                rightMargin = ScreenUtils.dpToPx(20);
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            itemView.setLayoutParams(params);

            File itemDir = StickerPackManager.getItemFolder(pack, bean);
            File[] list = null;
            if (itemDir.exists()) {
                list = itemDir.listFiles();
            }

            boolean isSticker = list != null && list.length > 0;
            String itemZipUrl = StickerPackManager.getItemZipUrl(pack, bean);
            DownloadStatus status = !isSticker ? DownloadHelper.getInstance().getStatus(itemZipUrl) : DownloadStatus.SUCCESS;
            if(status == DownloadStatus.SUCCESS) {
                downloadView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            } else if (status == DownloadStatus.ING) {
                loadingBar.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            // Pro-locked items hide the download icon and progress ring whatever their download
            // status.
            boolean isPro = bean.pro && !ProManager.isFeatureUnlocked();
            if (isPro) {
                proView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            }else{
                proView.setVisibility(View.GONE);
            }

            ImageLoader.load(StickerPackManager.getItemCoverPath(pack, bean)).into(effectView);
            selectedView.setVisibility(isSelected(bean) ? View.VISIBLE : View.GONE);

            // Progress is applied only while the ring is shown and an entry exists for this name.
            if(loadingBar.getVisibility() == View.VISIBLE && progressMap.containsKey(bean.name)){
                loadingBar.setProgress(progressMap.get(bean.name));
            }

            // The lambda captures position, isPro and status from this bind, so they change only
            // when the row is rebound.
            itemView.setOnClickListener(v -> onItemClick(bean, isPro, position, status, v));
        }
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change whenever items shift.
        return position;
    }

    /**
     * The cast holds because onCreateViewHolder only creates Holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Holder)holder).bind(position, items.get(position));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new Holder(root);
    }

    public boolean isSelected(PackBean.ItemsBean itemsBean) {
        return itemsBean == selectedBean;
    }

    /**
     * Both indexes are taken before the field changes, because indexOf(this.selectedBean) must see
     * the old value; the old row and the new row are then both redrawn.
     */
    public void setSelectedBean(PackBean.ItemsBean selectedBean) {
        int selectedIndex = indexOf(this.selectedBean);
        int currentSelectedIndex = indexOf(selectedBean);
        this.selectedBean = selectedBean;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(currentSelectedIndex);
    }

    /**
     * Returning true lets the adapter mark the sticker selected; for locked taps (forPro true) the
     * result is ignored.
     */
    public interface ItemSelectListener {
        boolean selectItem(int position, PackBean.ItemsBean sticker, boolean forPro);
    }
}

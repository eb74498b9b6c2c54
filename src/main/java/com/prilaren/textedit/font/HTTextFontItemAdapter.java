/*
 * Shows font entries in a RecyclerView, keeps one of them marked as selected, and starts downloads
 * for fonts that are not yet on the device. setItems, setSelectedItem and updateSelection keep
 * each item's isSelect flag in step with selectedItem. Each ViewHolder redraws from those flags,
 * the download state and the purchase check whenever it is bound. A click on a locked pro font
 * posts an event. Any other click goes through downloadFont, and only an already downloaded font
 * becomes the selection and is passed to OnItemClickListener.
 */
package com.prilaren.textedit.font;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.texteditassist.common.HTBaseEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HTTextFontItemAdapter extends RecyclerView.Adapter {

    private boolean initialized = false;

    private List<HTTextFontItem> items;
    private HTTextFontItem selectedItem;
    private OnItemClickListener itemClickListener;

    /**
     * Returns a new empty list when none is set, so callers can loop over the result without a
     * null check; nothing added to that empty list is kept.
     */
    public List<HTTextFontItem> getItems() {
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }

    /**
     * Passing the current item does nothing. Otherwise the old item's flag is cleared and the new
     * one's set; null clears the selection. The whole list is redrawn because neither position is
     * looked up here.
     */
    public void setSelectedItem(HTTextFontItem item) {
        if (selectedItem == item) return;
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        this.selectedItem = item;
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Resets the flag on every non-null entry and then selects the first entry, so each new list
     * starts with index 0 selected. An empty list leaves nothing selected. A null list is stored
     * and returns before any redraw.
     */
    public void setItems(List<HTTextFontItem> items) {
        this.items = items;
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                items.get(i).isSelect = false;
            }
        }

        selectedItem = items.isEmpty() ? null : items.get(0);
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when there is no list, no selection, or when the selected item is not in the
     * list.
     */
    public int getSelectedPosition() {
        if (items != null && selectedItem != null) {
            return items.indexOf(selectedItem);
        }
        return -1;
    }

    /**
     * Redraws only the old item's position. The new item's check mark is left to its holder, which
     * the click handler sets itself. items must be non-null whenever a selection exists.
     */
    public void updateSelection(HTTextFontItem item) {
        if (this.selectedItem != null) {
            int position = items.indexOf(selectedItem);
            selectedItem.isSelect = false;
            notifyItemChanged(position);
        }

        item.isSelect = true;
        selectedItem = item;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.bindItem(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item view layout params, which
        // the ViewHolder constructor needs to resize it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppResource.Layouts.item_text_font,
                        parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Starts a download only for FAIL entries; any other state returns without calls. After the
     * request the entry is marked ING, and onFinished is called at once so the holder switches to
     * its progress view.
     */
    public void downloadFont(HTTextFontItem item, DownloadProgressListener progressListener) {
        if (item.downloadState == DownloadStatus.FAIL) {
            // 未下载的字体开始下载
            FontManager.instance.downloadFont(item, 1, new FontManager.FontLoadListener() {
                private void reportProgress(HTTextFontItem expected, HTTextFontItem current, DownloadProgressListener l, float progress) {
                    if (expected == current && l != null) {
                        l.onProgress(progress);
                    }
                }

                private void reportFinished(DownloadProgressListener l, HTTextFontItem item) {
                    if (l != null) {
                        l.onFinished(item);
                    }
                }

                @Override
                public void onProgress(int position, int total, float progress) {
                    // Progress callbacks are posted to the main thread before they reach the
                    // listener, which updates views.
                    ThreadUtil.runOnMain(() -> {
                        reportProgress(item, item, progressListener, progress);


                    });
                }

                @Override
                public void onComplete(boolean res) {
                    // On success the state becomes SUCCESS, and the analytics event is logged only
                    // while the shared flag is still unset. On failure a toast is shown and the
                    // state returns to FAIL, so the next click tries again.
                    if (res) {
                        item.downloadState = DownloadStatus.SUCCESS;
                        if (!MainPageFlags.fontDownloadLogged) {
                            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_字体_字体下载成功");
                            MainPageFlags.fontDownloadLogged = true;
                        }
                    } else {
                        ToastUtil.show(App.context.getString(AppResource.Strings.font_download_failed));
                        item.downloadState = DownloadStatus.FAIL;
                    }
                    if (item == item) {
                        ThreadUtil.runOnMain(() -> reportFinished(progressListener, item));
                    }
                }
            });
            // Set after the request call, so bindItem keeps this entry's state while the download
            // runs instead of recomputing it.
            item.downloadState = DownloadStatus.ING;
            if (progressListener != null) {
                progressListener.onFinished(item);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(1143)
        ImageView ivPro;
        @BindView(1145)
        ImageView ivSelect;
        @BindView(1329)
        TextView tvFont;
        @BindView(1142)
        ImageView ivPreview;
        @BindView(1213)
        ProgressBar progressState;
        @BindView(1216)
        HTProgressView progressView;

        /**
         * The entry this holder last bound. Download callbacks compare against it, so that once
         * the holder is recycled they leave views of another entry alone.
         */
        HTTextFontItem item;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // 一行显示 5 项
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Five cells fill the screen width less 20 dp. For example, a 1080 px screen at
            // density 3 gives (1080 - 60) / 5 = 204 px.
            lp.width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20)) / 5;
            itemView.setLayoutParams(lp);
        }

        void bindItem(int position) {
            // A null entry blanks the cell and gets a click listener that does nothing; items must
            // be non-null here.
            item = items.get(position);
            if (item == null) {
                ivPreview.setImageBitmap(null);
                ivPro.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                ivSelect.setVisibility(View.INVISIBLE);
                tvFont.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(v -> {
                });
                return;
            }
            ivSelect.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
            // The pro badge shows for pro == 1 unless hasPurchased(5) returns true; the same test
            // gates clicks and the progress UI.
            ivPro.setVisibility(item.pro == 1 && !BillingManager.getInstance().hasPurchased(5)
                    ? View.VISIBLE : View.INVISIBLE);
            // Returns false, so long presses are not consumed.
            itemView.setOnLongClickListener(view -> {
                return false;
            });
            // Thumbnails come from bundled assets named after getFitName, so a name with / or |
            // still maps to one file.
            Glide.with(ivPreview).load("file:///android_asset/textedit/fontThumb/" + item.getFitName() + ".png").into(ivPreview);

            // Every bind recomputes the state from FontManager unless a download is in progress.
            // A positive result gives SUCCESS and anything else gives FAIL.
            if (item.downloadState != DownloadStatus.ING) {
                item.downloadState = FontManager.instance.getFontStateByName(item.name) > 0 ? DownloadStatus.SUCCESS : DownloadStatus.FAIL;
            }
            // 更新下载状态ui
            updateState(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A locked pro font posts the event and stops, with no download and no
                    // selection.
                    if (item.pro == 1 && !BillingManager.getInstance().hasPurchased(5)) {
                        EventBus.getDefault().post(new HTBaseEvent(null, 1));
                        return;
                    }

                    // 点击后重置下载进度
                    progressView.setProgress(0);
                    // Captures the entry at click time, so progress is drawn only while the holder
                    // still shows it.
                    final HTTextFontItem clicked = item;
                    downloadFont(item, new DownloadProgressListener() {
                        @Override
                        public void onProgress(float progress) {
                            if (ViewHolder.this.item == clicked) {
                                progressView.setProgress(progress);
                            }
                        }

                        @Override
                        public void onFinished(HTTextFontItem item) {
                            if (ViewHolder.this.item == item) {
                                updateState(item);
                            }
                        }
                    });


                    // A font that is not yet downloaded does not become the selection. The user
                    // has to click it again after the download finishes.
                    if (item.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    // updateSelection redraws only the old cell, so the check mark on this cell is
                    // shown directly.
                    updateSelection(item);
                    ivSelect.setVisibility(View.VISIBLE);
                    if (itemClickListener != null) {
                        // position is the value passed to bindItem when this listener was set.
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });
        }

        // 更新下载状态ui
        private void updateState(HTTextFontItem item) {
            // For a locked pro font both progress widgets are hidden, whatever the download state.
            if (item.pro == 1 && !BillingManager.getInstance().hasPurchased(5)) {
                progressView.setVisibility(View.GONE);
                progressState.setVisibility(View.GONE);
                return;
            }
            // SUCCESS hides both widgets, FAIL shows the download indicator unselected, and ING
            // swaps it for the progress bar. Other states leave visibility unchanged, but bindItem
            // only lets ING, SUCCESS or FAIL through.
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                progressState.setSelected(false);
            } else if (item.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                progressState.setSelected(true);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called only for fonts that were already downloaded when clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(HTTextFontItem item, int position);
    }

    /**
     * onProgress receives a fraction from 0 to 1. onFinished is called once when a download starts
     * and again on the main thread when it ends.
     */
    public interface DownloadProgressListener {
        void onProgress(float progress);

        void onFinished(HTTextFontItem item);
    }
}

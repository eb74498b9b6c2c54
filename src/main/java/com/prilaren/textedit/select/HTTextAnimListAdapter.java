/*
 * Supplies a RecyclerView of text animation items, each showing a preview image with pro, new and
 * favorite badges, and sends analytics events when an item is first shown and when it is clicked.
 * bind fills a holder from items. A preview comes from a local webp, from an asset copied to local
 * storage on a background thread, or from a thumbnail downloaded over the network. Each
 * asynchronous result is posted back to the main thread and applied only if the holder's position
 * still equals the position that started the work. A row click stores the selection and notifies
 * selectListener. The favorite toggle updates the config manager, rebinds the whole list and calls
 * the FavoriteListener.
 */
package com.prilaren.textedit.select;

import java.io.File;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.HTTextAnimNewStateManager;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.common.HTBaseEvent;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HTTextAnimListAdapter extends HTBaseAdapter<HTTextAnimItem> {

    /**
     * Used only to load the loading animation for the spinner.
     */
    private Context context;
    /**
     * Held by reference as given, so edits the caller makes to the list appear only after setItems
     * or another notify call.
     */
    private List<HTTextAnimItem> items;
    /**
     * When true, the 3000 ms spinner and timeout check are also skipped, and downloadWebp returns
     * without downloading, so only thumbnails are shown.
     */
    public boolean skipDownload = true; // 为 true 时不提前下载 webp 预览
    private HTTextAnimItem selectedItem;
    private int listMode; // 0：样式库 1：选择动画

    public HTTextAnimListAdapter(Context context, int listMode) {
        this.context = context;
        this.listMode = listMode;
    }

    public void setSelectedItem(HTTextAnimItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    private FavoriteListener favoriteListener;

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    /**
     * Replaces the list and rebinds every row. A null list gives a count of zero in getItemCount.
     */
    public void setItems(List<HTTextAnimItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResource.Layouts.itemTextAnim, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Called after each favorite toggle with the holder's last bound position and its item.
     */
    public interface FavoriteListener {
        void onFavorite(int position, HTTextAnimItem item);
    }

    /**
     * Inner class, so it reads the adapter's items, listMode, skipDownload and listeners directly.
     * position and currentItem identify the row for async work: callbacks carry the position they
     * started with and compare it to position, so results for a row the holder no longer shows are
     * dropped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(1301)
        FrameLayout tabShow;
        @BindView(1141)
        ImageView ivIcon;
        @BindView(1330)
        TextView tvHint;
        @BindView(1163)
        ImageView ivNew; // 未使用过的图片提示
        @BindView(1142)
        ImageView ivPreview;
        @BindView(1161)
        ImageView ivLoading;
        @BindView(1158)
        ImageView ivFavorite;

        /**
         * Item from the latest bind. Click and favorite handlers read it when they run, not when
         * they were set up.
         */
        private HTTextAnimItem currentItem;
        private int position;
        private float itemScale = ScreenUtils.dpToPx(120) / (float) ScreenUtils.getScreenWidth();

        ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through the matching generated binding class.
            ButterKnife.bind(this, view);
        }

        void bind(int position) {
            // A recycled row may still hold child views from its last use.
            tabShow.removeAllViews();

            // Set before the null check, so even a null item updates position and stops pending
            // callbacks for the previous item.
            currentItem = items.get(position);
            this.position = position;

            if (currentItem == null) {
                return;
            }

            //打点 动画相关
            if (listMode == 0) {
                // The flag is stored on the item object, so display events are sent once per item
                // even when the row is rebound after scrolling.
                if (!currentItem.hasSendFirebase) {
                    AnalyticsHelper.eventTextTemplate("资源转化", "资源转化_模板_展示_" + currentItem.id);
                    AnalyticsHelper.eventTextTemplate("资源转化", "动画_展示_分类_" + AnalyticsHelper.eventName);

                    AnalyticsHelper.eventTextTemplate("功能转化", "模板转化率_模板_展示");
                    //AB测试打点
                    AnalyticsHelper.eventTextTemplate("功能转化", "ABTest_主流程_A版_首页动画展示");

                    AnalyticsHelper.eventTextTemplate("功能转化", "动画_展示_" + AnalyticsHelper.eventName);
                    // The try events are sent only when eventParam is non-empty. enabled picks
                    // which event name prefix is used.
                    if (AnalyticsHelper.eventParam != null && !AnalyticsHelper.eventParam.isEmpty()) {
                        if (AnalyticsHelper.enabled) {
                            AnalyticsHelper.eventTextTemplate("功能转化", "完成页try点击_动画_展示_" + AnalyticsHelper.eventParam);
                        } else {
                            AnalyticsHelper.eventTextTemplate("功能转化", "try点击_动画_展示_" + AnalyticsHelper.eventParam);
                        }
                    }
                    currentItem.hasSendFirebase = true;
                }
            } else if (listMode == 1) { // 列表类型判断
                if (!currentItem.hasSendFirebaseSelectPage) {
                    AnalyticsHelper.eventTextTemplate("资源转化", "资源转化_动画选择页展示_" + currentItem.id);
                    currentItem.hasSendFirebaseSelectPage = true;
                }
            }

            // Reset first, because a recycled holder may still show the previous item's spinner
            // and image.
            setLoadingState(0);
            ivPreview.setImageBitmap(null);
            // 收藏状态
            ivFavorite.setSelected(currentItem.showItem != null && currentItem.showItem.isFavorite);

            // Items with no showItem, or with pro equal to 9999, skip the preview and keep a blank
            // image.
            if (currentItem.showItem != null && currentItem.showItem.pro != 9999) {
                if (currentItem.showItem.hasWebp()) {
                    // With skipDownload false, a local webp loads at once and an asset webp is
                    // copied first. Otherwise a spinner runs while a thumbnail is shown and the
                    // webp is fetched. With the default true, both webp branches are skipped and
                    // only the thumbnail path runs.
                    if (!skipDownload && currentItem.showItem.isWebpInLocal()) {
                        loadWebpPreview(currentItem);
                    } else if (!skipDownload && currentItem.showItem.isWebpInAsset()) { // 不提前下载
                        // copy to local
                        final HTTextAnimItem webpItem = currentItem;
                        // At this point the bind parameter equals this.position. It is captured so
                        // onWebpCopied can check later whether the holder was rebound.
                        ThreadUtil.runInBackground(() -> copyWebpFromAsset(webpItem, position));
                    } else {
                        if (!skipDownload) { // 不提前下载
                            setLoadingState(1);
                            // After 3000 ms the spinner is hidden whether or not the webp arrived.
                            // The position check drops the call if the holder has been rebound
                            // since.
                            itemView.postDelayed(() -> checkWebpLoadTimeout(position), 3000);
                        }
                        // Thumbnail sources are tried in this order: local file, then an asset
                        // copied off the main thread, then a network download. The last two end by
                        // loading the thumbnail and starting the webp download, as the local
                        // branch does.
                        if (currentItem.showItem.hasThumbnail()) {
                            if (currentItem.showItem.isThumbnailInLocal()) {
                                loadThumbnailPreview(currentItem);
                                downloadWebp(currentItem, position);

                            } else if (currentItem.showItem.isThumbnailInAsset()) {
                                // copy to local
                                final HTTextAnimItem thumbnailItem = currentItem;
                                ThreadUtil.runInBackground(() -> copyThumbnailFromAsset(thumbnailItem, position));

                            } else {
                                // download from network
                                DownloadHelper.getInstance().download(
                                        currentItem.showItem.getPreviewThumbnailLocalPath(),
                                        currentItem.showItem.getPreviewThumbnailUrl(),
                                        new File(currentItem.showItem.getPreviewThumbnailLocalPath()),
                                        (fullPath, totalLength, loadedLength, state) -> onThumbnailDownloaded(position, fullPath, totalLength, loadedLength, state));
                            }
                        }
                    }
                } else {
                    // State 2 only hides the spinner, the same as state 0.
                    setLoadingState(2);
                }
            }

            // The pro badge is shown only when showItem.pro is 1 and isPurchased(4) is false.
            if (BillingManager.getInstance().isPurchased(4) || currentItem.showItem == null || currentItem.showItem.pro != 1) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
            }

            if (currentItem.showItem != null && currentItem.showItem.isNew == 1) {
                // Reads the same manager the click handler writes to through addFavoriteItem, so
                // once a row has been clicked it stops showing New on later binds.
                if (HTTextAnimNewStateManager.getInstance().isItemFavorite(currentItem)) { // 如果已使用过，不显示New
                    ivNew.setVisibility(View.GONE);
                } else {
                    ivNew.setVisibility(View.VISIBLE);
                }
            } else {
                ivNew.setVisibility(View.GONE);
            }

            // A new listener is set on each bind. It reads currentItem and position at click time,
            // so it acts on whatever the holder shows when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择动画页中未购买的PRO动画进入内购
                    if (listMode == 1 && currentItem.showItem != null && currentItem.showItem.pro == 1 && !BillingManager.getInstance().isPurchased(4)) {
                        AnalyticsHelper.eventTextTemplate("资源转化", "资源转化_模板_内购进入_" + currentItem.id);
                        EventBus.getDefault().post(new HTBaseEvent(String.valueOf(currentItem.id), 2));
                    } else {
                        ivNew.setVisibility(View.GONE);
                        HTTextAnimNewStateManager.getInstance().addFavoriteItem(currentItem); // 使用记录,点击即新增样式移除的状态

                        if (listMode == 0) { // 样式库
                            AnalyticsHelper.eventTextTemplate("资源转化", "资源转化_模板_点击_" + currentItem.id);

                            AnalyticsHelper.eventTextTemplate("资源转化", "动画_点击_分类_" + AnalyticsHelper.eventName);

                            AnalyticsHelper.eventTextTemplate("功能转化", "模板转化率_模板_点击");

                            AnalyticsHelper.eventTextTemplate("功能转化", "动画_点击_" + AnalyticsHelper.eventName);
                            if (AnalyticsHelper.eventParam != null && !AnalyticsHelper.eventParam.isEmpty()) {
                                if (AnalyticsHelper.enabled) {
                                    AnalyticsHelper.eventTextTemplate("功能转化", "完成页try点击_动画_点击_" + AnalyticsHelper.eventParam);

                                } else {
                                    AnalyticsHelper.eventTextTemplate("功能转化", "try点击_动画_点击_" + AnalyticsHelper.eventParam);
                                }
                            }
                        } else if (listMode == 1) { // 选择动画
                            AnalyticsHelper.eventTextTemplate("资源转化", "资源转化_动画选择页点击_" + currentItem.id);
                        }

                        // The selection is stored even when no selectListener is set.
                        setSelectedItem(currentItem);
                        if (selectListener != null) {
                            selectListener.onSelect(position, currentItem);
                        }
                    }
                }
            });

            tvHint.setVisibility(View.GONE);
        }

        /**
         * Rounded corners apply only when Glide decodes an animated webp. optionalTransform leaves
         * other decoded types as they are. The radius is half of 5 dp in whole pixels: at 3x
         * density, 15 / 2 gives 7 px.
         */
        private void loadWebpPreview(HTTextAnimItem item) {
            ivPreview.setVisibility(View.VISIBLE);
            setLoadingState(0);

            RoundedCorners roundedCorners = new RoundedCorners(ScreenUtils.dpToPx(5) / 2);
            Glide.with(ivPreview)
                    .load(item.showItem.getPreviewWebpLocalPath())
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                    .into(ivPreview);
        }

        /**
         * Called from the download callback, so UI work is posted to the main thread. Only SUCCESS
         * and FAIL are handled; any other status is ignored. The failure event is sent once per
         * item through a flag on the item that was passed in.
         */
        private void onWebpDownloaded(int holderPosition, HTTextAnimItem item, String fullPath, long totalLength, long loadedLength, DownloadStatus state) {
            if (state == DownloadStatus.SUCCESS) {
                ThreadUtil.runOnMain(() -> showPreviewIfCurrent(holderPosition, item));

            } else if (state == DownloadStatus.FAIL) {
                if (!item.hasSendFirebaseWebpFail) {
                    AnalyticsHelper.eventTextTemplate("功能转化", "动画预览_webp下载失败");
                    item.hasSendFirebaseWebpFail = true;
                }
                ThreadUtil.runOnMain(() -> onWebpFailed(holderPosition));
            }
        }

        /**
         * On success, loads the thumbnail and starts the webp download if the row is still
         * current. On failure, the once-only flag is set on currentItem as it is when the callback
         * runs, and the main-thread step hides the spinner only if the webp is already local.
         */
        private void onThumbnailDownloaded(int holderPosition, String fullPath, long totalLength, long loadedLength, DownloadStatus state) {
            if (state == DownloadStatus.SUCCESS) {
                ThreadUtil.runOnMain(() -> onThumbnailReadyIfCurrent(holderPosition));

            } else if (state == DownloadStatus.FAIL) {
                if (!currentItem.hasSendFirebaseThumbnailFail) {
                    AnalyticsHelper.eventTextTemplate("功能转化", "动画预览_缩略图下载失败");
                    currentItem.hasSendFirebaseThumbnailFail = true;
                }
                ThreadUtil.runOnMain(() -> onWebpReadyIfCurrent(holderPosition));
            }
        }

        /**
         * A holder rebound to another position keeps its own spinner state.
         */
        private void onWebpFailed(int holderPosition) {
            if (holderPosition == position) {
                setLoadingState(2);
            }
        }

        /**
         * If the webp is not yet local, the spinner stays until the 3000 ms timeout hides it.
         */
        private void onWebpReadyIfCurrent(int holderPosition) {
            if (holderPosition == position && currentItem.showItem.isWebpInLocal()) {
                setLoadingState(2);
            }
        }

        /**
         * Same steps as the local-thumbnail branch of bind, run only after a network download
         * finished for the position still shown.
         */
        private void onThumbnailReadyIfCurrent(int holderPosition) {
            if (holderPosition == position) {
                loadThumbnailPreview(currentItem);
                downloadWebp(currentItem, holderPosition);
            }
        }

        private void showPreviewIfCurrent(int holderPosition, HTTextAnimItem item) {
            if (holderPosition == position) {
                loadWebpPreview(item);
            }
        }

        /**
         * Runs after the background copy. It reads currentItem now, which is the copied item
         * whenever the position still matches.
         */
        private void onThumbnailCopied(int holderPosition) {
            if (holderPosition == position) {
                loadThumbnailPreview(currentItem);
                downloadWebp(currentItem, holderPosition);
            }
        }

        /**
         * Runs on a background thread and blocks it for the copy. Only the follow-up work is
         * posted to the main thread.
         */
        private void copyThumbnailFromAsset(HTTextAnimItem item, int holderPosition) {
            AssetCopier.instance.copyAsset(
                    item.showItem.getPreviewThumbnailAssetPath(false),
                    item.showItem.getPreviewThumbnailLocalPath()
            );
            // 将缩略图复制到本地后，回到主线程加载缩略图并下载预览webp
            ThreadUtil.runOnMain(() -> onThumbnailCopied(holderPosition));
        }

        /**
         * Callers may invoke this on every thumbnail load; the skipDownload check is what stops
         * the network request.
         */
        private void downloadWebp(HTTextAnimItem item, int holderPosition){
            // 不提前下载
            if(skipDownload) {
                return;
            }

            DownloadHelper.getInstance().download(
                    item.showItem.getPreviewWebpLocalPath(),
                    item.showItem.getPreviewWebpUrl(),
                    new File(item.showItem.getPreviewWebpLocalPath()),
                    (fullPath, totalLength, loadedLength, state) -> onWebpDownloaded(holderPosition, item, fullPath, totalLength, loadedLength, state));
        }

        /**
         * Example: a bind at position 5 schedules this call. If the holder is rebound to 9 before
         * 3000 ms pass, 5 does not equal 9 and nothing happens.
         */
        private void checkWebpLoadTimeout(int holderPosition) {
            if(holderPosition == position) {
                if(currentItem.showItem.isWebpInLocal()) {  // 超时时间内图片加载成功
                    setLoadingState(0);

                } else {    // 超时时间内图片加载失败
                    setLoadingState(2);
                }
            }
        }

        /**
         * Background counterpart of copyThumbnailFromAsset for the webp. The preview loads only if
         * the holder still shows the same position.
         */
        private void copyWebpFromAsset(HTTextAnimItem item, int holderPosition) {
            AssetCopier.instance.copyAsset(
                    item.showItem.getPreviewWebpAssetPath(false),
                    item.showItem.getPreviewWebpLocalPath()
            );
            // 将webp复制到本地后，回到主线程加载预览
            ThreadUtil.runOnMain(() -> onWebpCopied(holderPosition));
        }

        private void onWebpCopied(int holderPosition) {
            if (holderPosition == position) {
                loadWebpPreview(currentItem);
            }
        }

        /**
         * Only 1 shows and spins the loading view. 0 and 2 both hide it and clear the animation.
         * INVISIBLE keeps its layout space, so the row does not shift.
         */
        private void setLoadingState(int state) {
            ivLoading.setVisibility(
                    state == 1 ? View.VISIBLE : View.INVISIBLE);
            if (state == 1) {
                ivLoading.startAnimation(AnimationUtils.loadAnimation(context, AppResource.Anims.loading));
            } else {
                ivLoading.clearAnimation();
            }
        }

        /**
         * Plain load with no corner transform, unlike loadWebpPreview.
         */
        private void loadThumbnailPreview(HTTextAnimItem item) {
            ivPreview.setVisibility(View.VISIBLE);

            Glide.with(ivPreview)
                    .load(item.showItem.getPreviewThumbnailLocalPath())
                    .into(ivPreview);
        }

        /**
         * Lets outside callers redraw once a webp has become local. It reads items at the holder's
         * last position, so that position must still be inside the list. It does nothing for an
         * empty list or a null item.
         */
        public void refreshWebpPreview() {
            if (items == null || items.isEmpty()) {
                return;
            }
            HTTextAnimItem item = items.get(position);
            if (item == null) {
                return;
            }
            if (item.showItem.isWebpInLocal()) {
                loadWebpPreview(item);
            }
        }

        /**
         * Thumbnail counterpart of refreshWebpPreview, with the same empty-list, null-item and
         * position rules.
         */
        public void refreshThumbnail() {
            if (items == null || items.isEmpty()) {
                return;
            }
            HTTextAnimItem item = items.get(position);
            if (item == null) {
                return;
            }
            if (item.showItem.isThumbnailInLocal()) {
                loadThumbnailPreview(item);
            }
        }

        /**
         * Flips the heart first and then branches on the new value, so selected means the item was
         * just added. notifyDataSetChanged then rebinds every row, and each rebind sets the heart
         * from showItem.isFavorite.
         */
        @OnClick({1158})
        void onClickIvFavorite() {
            ivFavorite.setSelected(!ivFavorite.isSelected());
            if (ivFavorite.isSelected()) {
                AnalyticsHelper.eventTextTemplate("功能转化", "收藏_收藏按钮点击");
                HTTextAnimConfigManager.getInstance().addFavorite(currentItem);
            } else {
                AnalyticsHelper.eventTextTemplate("功能转化", "收藏_收藏按钮取消点击");
                HTTextAnimConfigManager.getInstance().removeFavorite(currentItem);
            }
            notifyDataSetChanged();
            if (favoriteListener != null) {
                favoriteListener.onFavorite(position, currentItem);
            }
        }
    }

}

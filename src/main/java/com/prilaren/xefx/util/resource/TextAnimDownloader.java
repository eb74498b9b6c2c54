/*
 * Starts sequence-frame downloads for text animations through SeqFrameDownloader. It records the
 * ids of animations in flight in a set guarded by the set's own lock. download adds the id, turns
 * per-item progress into an overall percentage, and removes the id on success or failure before
 * notifying the listener. isDownloading also drops the id once every frame item reports as
 * downloaded, so a finished animation no longer reports as downloading.
 */
package com.prilaren.xefx.util.resource;

import com.prilaren.textedit.manager.SeqFrameDownloader;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 监听文字动画正在进行中的下载
 */
public class TextAnimDownloader {

    /* 是否正在下载 */
    private final Set<Integer> downloadingIds = new HashSet<>();

    private static final TextAnimDownloader INSTANCE = new TextAnimDownloader();

    public static TextAnimDownloader getInstance() {
        return INSTANCE;
    }

    public void download(HTTextAnimItem anim, TextAnimListener listener) {
        if (anim == null) return;

        // The id is added before the download starts, so isDownloading is true from the first
        // callback on.
        synchronized (downloadingIds) {
            downloadingIds.add(anim.id);
        }
        SeqFrameDownloader.downloadSeqFrames(anim,
                anim.seqFrameItems,
                new SeqFrameDownloader.DownloadListener() {
                    @Override
                    public void onProgress(long currentSize, long totalSize,
                                           int currentDownloadItemIndex, int totalTasks) {
                        if (listener != null) {
                            // Combines the finished items with the current item's fraction; e.g.
                            // item index 1 of 4 with 50 of 100 bytes gives 0.25 + 0.5/4 = 0.375,
                            // reported as 37.
                            float p = (currentDownloadItemIndex / (float) totalTasks)
                                    + (currentSize / (float) totalSize) / totalTasks;
                            int progress = (int) (p * 100);
                            listener.onProgress(anim, progress);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        synchronized (downloadingIds) {
                            // The id is removed before the listener runs, so a listener that calls
                            // isDownloading sees the animation as finished.
                            downloadingIds.remove(anim.id);
                        }
                        if (listener != null) {
                            ErrorInfo errorInfo = new ErrorInfo(3, "todo", null);
                            listener.onFinished(anim, errorInfo);
                        }
                    }

                    @Override
                    public void onFailure() {
                        synchronized (downloadingIds) {
                            downloadingIds.remove(anim.id);
                        }
                        if (listener != null) {
                            ErrorInfo errorInfo = new ErrorInfo(1, "ok", null);
                            listener.onFinished(anim, errorInfo);
                        }
                    }
                });
    }

    /**
     * 资源是否已下载完毕
     */
    public boolean isReady(HTTextAnimItem anim) {
        // A null animation counts as ready, and a null frame list or null items do not block
        // readiness.
        if (anim == null) return true;

        List<HTSeqFrameItem> items = anim.seqFrameItems;
        if (items != null) {
            for (HTSeqFrameItem item : items) {
                // A value of 0 from isDownloaded is treated as not ready.
                if (item != null && item.isDownloaded() == 0) {
                    return false;
                }
            }
        }
        return true;
    }


    public boolean isDownloading(HTTextAnimItem anim) {
        if (anim == null) return false;
        synchronized (downloadingIds) {
            // Readiness is checked under the lock, so the stale id is removed together with the
            // lookup.
            if (isReady(anim)) {
                downloadingIds.remove(anim.id);
                return false;
            }
            return downloadingIds.contains(anim.id);
        }
    }

    public interface TextAnimListener {
        void onFinished(HTTextAnimItem anim, ErrorInfo errorMsg);
        void onProgress(HTTextAnimItem anim, int downloadedSize);
    }
}

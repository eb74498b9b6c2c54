/*
 * Downloads and unzips the sequence-frame archives of an animation item on a pool of five threads,
 * and merges concurrent requests for the same item into one pass. downloadSeqFrames files each
 * listener under the item id and starts downloadFrames only when no pass for that id is pending.
 * downloadFrames fetches each frame that isDownloaded() reports as 0 in turn and blocks on a latch
 * until DownloadHelper reports success or failure. It forwards progress to the listeners and
 * finally posts success or failure to the main thread, where the key's listeners are taken out of
 * the map and each is told once.
 */
package com.prilaren.textedit.manager;

import java.io.File;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SeqFrameDownloader {

    /**
     * Each pass blocks its thread for its whole run, so at most five items download at once and
     * further passes wait in the queue.
     */
    private static ScheduledExecutorService executor;

    /**
     * A key is present while its pass is pending. Access goes through the class lock, which the
     * static synchronized methods share with the synchronized (SeqFrameDownloader.class) blocks.
     */
    private static Map<String, List<DownloadListener>> listenersByKey;

    static {
        executor = Executors.newScheduledThreadPool(5);
    }

    public static void downloadSeqFrames(HTTextAnimItem item, List<HTSeqFrameItem> seqFrames, DownloadListener listener) {
        // An empty request reports success at once on the caller's thread and never touches the
        // map.
        if (item == null || seqFrames == null || seqFrames.size() == 0) {
            // 没有需要下载的序列帧
            if (listener != null)
                listener.onSuccess();
            return;
        }

        // Listeners are grouped by item id, so repeated requests for one item all hear the first
        // finished pass. Only the first request starts a download pass; later ones join it.
        String key = "" + item.id;

        boolean running;
        synchronized (SeqFrameDownloader.class) {
            if (listenersByKey == null)
                listenersByKey = new HashMap<>();

            // For example, a second request for item 42 while its pass is pending finds the key,
            // appends its listener and starts nothing.
            running = listenersByKey.containsKey(key);
            if (!running)
                listenersByKey.put(key, new ArrayList<>(2));
            // addListener ignores a null listener, but the key is still registered and the pass
            // still runs.
            addListener(listenersByKey, key, listener);
        }

        // The pass uses the frame list of the request that started it. Frame lists from joining
        // requests are not used.
        if (!running)
            execute(() ->downloadFrames(seqFrames, key));
    }


    public static void execute(Runnable r) {
        executor.execute(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        // Posts to the main looper with a delay in milliseconds, so dispatching always happens on
        // the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    /**
     * Runs on the main thread via postDelayed. The key's listeners are dropped afterwards, so
     * each listener fires at most once.
     */
    private static void dispatchSuccess(String key) {
        List<DownloadListener> listeners = takeListeners(key);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onSuccess();
            }
        }
    }

    /**
     * Mirrors dispatchSuccess but calls onFailure.
     */
    private static void dispatchFailure(String key) {
        List<DownloadListener> listeners = takeListeners(key);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onFailure();
            }
        }
    }

    /** Takes the key's listeners out of the map, so each fires at most once; null when none wait. */
    private static synchronized List<DownloadListener> takeListeners(String key) {
        // Reads and removes under one class lock, so a request arriving between the two steps
        // cannot attach to a list that is about to be dropped. removeListeners re-enters that same
        // lock.
        List<DownloadListener> listeners = listenersByKey == null ? null : listenersByKey.get(key);
        removeListeners(listenersByKey, key);
        return listeners;
    }

    public interface DownloadListener {
        void onFailure();
        void onProgress(long progress, long max, int curIdx, int totalNum);
        void onSuccess();
    }

    public static synchronized void removeListeners(Map<String, List<DownloadListener>> listenersByType, String typeKey) {
        if (listenersByType == null)
            return;

        listenersByType.remove(typeKey);
    }

    private static void downloadFrames(List seqFrames, String key) {
        // A one-element array lets the anonymous callback write the outcome that this thread reads
        // after the latch.
        Boolean[] success = new Boolean[]{true};
        for (int i = 0; i < seqFrames.size(); i++) {
            int curIdx = i;
            HTSeqFrameItem seqFrame = (HTSeqFrameItem) seqFrames.get(i);
            if (seqFrame.isDownloaded() == 0) {
                CountDownLatch countDownLatch = new CountDownLatch(1);

                DownloadHelper.getInstance().download(seqFrame.name, seqFrame.getZipUrl(), new File(seqFrame.getZipPath()), new DownloadHelper.ProgressListener() {
                    @Override
                    public void update(String filePath, long curSize, long totalSize, DownloadStatus state) {

                        // Only FAIL and SUCCESS release the latch. Every other state is treated as
                        // progress.
                        if (state == DownloadStatus.FAIL) {
                            success[0] = false;
                            countDownLatch.countDown();
                        }
                        else if (state == DownloadStatus.SUCCESS) {
                            countDownLatch.countDown();
                            seqFrame.fileState = 1;
                        } else {
                            // Copies the listeners under the class lock and calls them outside it,
                            // on the thread that invokes update, so listener code cannot hold up
                            // registration.
                            List<DownloadListener> listeners = null;
                            synchronized (SeqFrameDownloader.class) {
                                if (listenersByKey != null && listenersByKey.get(key) != null)
                                    listeners = new ArrayList<>(listenersByKey.get(key));
                            }
                            if (listeners != null) {
                                for (int j = 0; j < listeners.size(); j++) {
                                    // curIdx is the frame's index in the list, so the third of
                                    // five frames reports curIdx 2 and totalNum 5.
                                    listeners.get(j).onProgress(curSize, totalSize, curIdx, seqFrames.size());
                                }
                            }
                        }
                    }
                });

                try {
                    // Blocks this pool thread until the download ends. An interrupt counts as
                    // failure.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    success[0] = false;
                }

                // 解压缩文件
                if (success[0]) {
                    success[0] = FileUtils.unzipFile(seqFrame.getZipPath(), seqFrame.getLocalPath());
                }

                // The first failing frame ends the pass, and the remaining frames are not
                // attempted. Listeners get onFailure once.
                if (!success[0]) {
                    postDelayed(() -> dispatchFailure(key), 1);
                    return;
                }

            }
        }
        // Reached only when every frame was either already downloaded or downloaded and unzipped
        // in this pass.
        postDelayed(() -> dispatchSuccess(key), 1);
    }

    public static synchronized void addListener(Map<String, List<DownloadListener>> listenersByType, String typeKey, DownloadListener listener) {
        // A null listener or map is ignored. A list is created when the key has none. Under
        // downloadSeqFrames the list already exists.
        if (listener == null)
            return;

        if (listenersByType == null)
            return;

        List<DownloadListener> listeners = listenersByType.get(typeKey);
        if (listeners == null) {
            listeners = new ArrayList<>(2);
            listenersByType.put(typeKey, listeners);
        }
        listeners.add(listener);
    }
}

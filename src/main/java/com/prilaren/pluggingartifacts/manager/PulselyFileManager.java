package com.prilaren.pluggingartifacts.manager;

import com.prilaren.cdn.CdnManager;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.VideoConfig;
import com.prilaren.pluggingartifacts.download.DownloadManager;
import com.prilaren.pluggingartifacts.download.DownloadState;
import com.prilaren.pluggingartifacts.download.DownloadTask;
import com.prilaren.pluggingartifacts.util.FileHelper;
import com.prilaren.utils.AppContext;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds local paths under files/pulsely and matching CDN URLs for music, video and detail files.
 */
public class PulselyFileManager {
    private static PulselyFileManager instance = new PulselyFileManager();
    private DownloadManager downloadManager;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    public File pulselyDir;

    private PulselyFileManager() {
        downloadManager = DownloadManager.getInstance();
        pulselyDir = new File(AppContext.context.getFilesDir(), "pulsely/");
        if (!pulselyDir.exists()) {
            pulselyDir.mkdirs();
        }
    }

    public static PulselyFileManager getInstance() {
        return instance;
    }

    /**
     * Each file getter creates its directory on every call, so the returned path can be written
     * directly.
     */
    public File getMusicFile(String fileName) {
        FileHelper.ensureDir(pulselyDir + "/music");
        File file = new File(pulselyDir, "music/" + fileName);
        return file;
    }

    public void enqueueMusicDownload(MusicConfig config) {
        String url = getMusicUrl(config.music);
        File desFile = getMusicFile(config.music);
        // The config travels with the task. Detail downloads pass null.
        DownloadTask task = new DownloadTask(url, desFile, config);
        downloadManager.enqueue(task);
    }

    public void enqueueTemplateMusic(Template template) {
        String url = getMusicUrl(template.music);
        File desFile = getMusicFile(template.music);
        DownloadTask task = new DownloadTask(url, desFile, template);
        downloadManager.enqueue(task);
    }

    public void enqueueVideoDownload(VideoConfig config) {
        String url = getVideoUrl(config.fileName);
        File desFile = getVideoFile(config.fileName);
        DownloadTask task = new DownloadTask(url, desFile, config);
        downloadManager.enqueue(task);
    }

    public File getDetailFile(String fileName) {
        FileHelper.ensureDir(pulselyDir + "/detail");
        File file = new File(pulselyDir, "detail/" + fileName);
        return file;
    }

    public File getVideoFile(String fileName) {
        FileHelper.ensureDir(pulselyDir + "/video");
        File file = new File(pulselyDir, "video/" + fileName);
        return file;
    }

    public String getMusicUrl(String fileName) {
        String url = CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/music/" + fileName);
        return url;
    }

    /**
     * The remote folder is tep_detail while the local one is detail.
     */
    public String getDetailUrl(String fileName) {
        String url = CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/tep_detail/" + fileName);
        return url;
    }

    public String getVideoUrl(String fileName) {
        String url = CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/video/" + fileName);
        return url;
    }

    /**
     * A file on disk counts as SUCCESS without asking the download manager. Otherwise the state is
     * looked up by URL, so this URL must match the one used when the task was enqueued.
     */
    public DownloadState getMusicDownloadStatus(String fileName) {
        File modelFile = getMusicFile(fileName);
        if (modelFile.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = getMusicUrl(fileName);
        return downloadManager.getDownloadState(url);
    }

    public DownloadState getDetailDownloadStatus(String fileName) {
        File detailFile = getDetailFile(fileName);
        if (detailFile.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = getDetailUrl(fileName);
        return downloadManager.getDownloadState(url);
    }

    public DownloadState getVideoDownloadStatus(String fileName) {
        File detailFile = getVideoFile(fileName);
        if (detailFile.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = getVideoUrl(fileName);
        return downloadManager.getDownloadState(url);
    }

    public void enqueueDetailDownload(String fileName) {
        String url = getDetailUrl(fileName);
        File desFile = getDetailFile(fileName);
        DownloadTask task = new DownloadTask(url, desFile, null);
        downloadManager.enqueue(task);
    }

}

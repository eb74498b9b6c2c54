/*
 * Maps three kinds of remote resources (music, video and template detail files) to local files
 * under the app's files/pulsely directory and to CDN URLs, and queues their downloads through the
 * shared DownloadHelper. Each kind has a get...File method for the local path, a get...Url method
 * for the CDN address, a get...DownloadStatus method for the state, and an enqueue method that
 * starts the transfer. The status methods treat an existing local file as finished; otherwise they
 * ask DownloadHelper using the same URL string that the enqueue methods pass to download.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.cdn.CdnManager;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.VideoConfig;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.pluggingartifacts.download.DownloadTask;
import com.prilaren.utils.AppContext;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PulselyFileManager {
    /**
     * Built eagerly, so pulselyDir exists before any caller uses it.
     */
    private static PulselyFileManager instance = new PulselyFileManager();
    private DownloadHelper downloadManager;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    public File pulselyDir;

    private PulselyFileManager() {
        downloadManager = DownloadHelper.getInstance();
        pulselyDir = new File(AppContext.context.getFilesDir(), "pulsely/");
        if (!pulselyDir.exists()) {
            pulselyDir.mkdirs();
        }
    }

    public static PulselyFileManager getInstance() {
        return instance;
    }

    /**
     * Creates the music subdirectory on every call so the returned path's parent exists; the file
     * itself is not created.
     */
    public File getMusicFile(String fileName) {
        new File(pulselyDir, "music").mkdirs();
        return new File(pulselyDir, "music/" + fileName);
    }

    public void enqueueMusicDownload(MusicConfig config) {
        // config.music serves as both the remote file name and the local file name.
        String url = getMusicUrl(config.music);
        File desFile = getMusicFile(config.music);
        DownloadTask task = new DownloadTask(url, desFile, config);
        downloadManager.download(url, url, desFile, task);
    }

    /**
     * Same transfer as enqueueMusicDownload; only the object handed to DownloadTask differs.
     */
    public void enqueueTemplateMusic(Template template) {
        String url = getMusicUrl(template.music);
        File desFile = getMusicFile(template.music);
        DownloadTask task = new DownloadTask(url, desFile, template);
        downloadManager.download(url, url, desFile, task);
    }

    public void enqueueVideoDownload(VideoConfig config) {
        String url = getVideoUrl(config.fileName);
        File desFile = getVideoFile(config.fileName);
        DownloadTask task = new DownloadTask(url, desFile, config);
        downloadManager.download(url, url, desFile, task);
    }

    public File getDetailFile(String fileName) {
        new File(pulselyDir, "detail").mkdirs();
        return new File(pulselyDir, "detail/" + fileName);
    }

    public File getVideoFile(String fileName) {
        new File(pulselyDir, "video").mkdirs();
        return new File(pulselyDir, "video/" + fileName);
    }

    public String getMusicUrl(String fileName) {
        return CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/music/" + fileName);
    }

    public String getDetailUrl(String fileName) {
        // Remote detail files live under tep_detail, while local copies go in the detail
        // subdirectory.
        return CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/tep_detail/" + fileName);
    }

    public String getVideoUrl(String fileName) {
        return CdnManager.getInstance().getResourceUrl("intromaker", "pulsely/video/" + fileName);
    }

    public DownloadStatus getMusicDownloadStatus(String fileName) {
        File modelFile = getMusicFile(fileName);
        // An existing local file alone counts as SUCCESS; DownloadHelper is asked only when no
        // local file is present.
        if (modelFile.exists()) {
            return DownloadStatus.SUCCESS;
        }
        String url = getMusicUrl(fileName);
        return downloadManager.getStatus(url);
    }

    public DownloadStatus getDetailDownloadStatus(String fileName) {
        File detailFile = getDetailFile(fileName);
        if (detailFile.exists()) {
            return DownloadStatus.SUCCESS;
        }
        String url = getDetailUrl(fileName);
        return downloadManager.getStatus(url);
    }

    public DownloadStatus getVideoDownloadStatus(String fileName) {
        File detailFile = getVideoFile(fileName);
        if (detailFile.exists()) {
            return DownloadStatus.SUCCESS;
        }
        String url = getVideoUrl(fileName);
        return downloadManager.getStatus(url);
    }

    public void enqueueDetailDownload(String fileName) {
        String url = getDetailUrl(fileName);
        File desFile = getDetailFile(fileName);
        // Detail downloads carry no config object, so the task gets null.
        DownloadTask task = new DownloadTask(url, desFile, null);
        downloadManager.download(url, url, desFile, task);
    }

}

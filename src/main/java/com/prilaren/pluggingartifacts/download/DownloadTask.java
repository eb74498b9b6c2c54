package com.prilaren.pluggingartifacts.download;

import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;

/**
 * One pulsely file download, run by DownloadHelper. The config it carries (a Template, music or
 * video config, or null for a detail file) follows its progress.
 */
public class DownloadTask implements DownloadHelper.ProgressListener {
    public final String url;
    public final File file;
    public final Object config;

    public DownloadTask(String url, File file, Object config) {
        this.url = url;
        this.file = file;
        this.config = config;
    }

    @Override
    public void update(String tag, long hasRead, long sum, DownloadStatus status) {
        if (config instanceof Template) {
            ((Template) config).percent = status == DownloadStatus.SUCCESS ? 100 : sum > 0 ? (int) (hasRead * 100 / sum) : 0;
        }
    }
}

/*
 * Fills in four FileDownloader callbacks so subclasses only add the remaining ones. pending and
 * progress are empty, so nothing reports progress, while paused and warn write the task url to the
 * log under the FileDownload tag at debug and warning level.
 */
package net.elbenex.bcy.manager.downloader;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * 下载监听的默认实现：只记录日志，使用者实现completed和error
 */
public abstract class BaseFileDownloadListener extends FileDownloadListener {

    private static final String TAG = "FileDownload";

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d(TAG, "paused " + task.getUrl());
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.w(TAG, "warn " + task.getUrl());
    }
}

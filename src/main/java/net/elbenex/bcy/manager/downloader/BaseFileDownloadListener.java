package net.elbenex.bcy.manager.downloader;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * 下载监听的默认实现：只记录日志，使用者覆盖需要的方法（通常是completed和error）
 */
public class BaseFileDownloadListener extends FileDownloadListener {

    private static final String TAG = "FileDownload";

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.d(TAG, "completed " + task.getUrl());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d(TAG, "paused " + task.getUrl());
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        Log.e(TAG, "error " + task.getUrl(), e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.w(TAG, "warn " + task.getUrl());
    }
}

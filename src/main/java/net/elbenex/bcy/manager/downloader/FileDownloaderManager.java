/*
 * Builds one FileDownloader queue from a list of download entries and starts the tasks in parallel
 * under one shared listener. Each entry's target file is resolved from its path and URL using the
 * held Context. A lazily created single instance keeps that Context, and the static stop method
 * pauses every task in the library.
 */
package net.elbenex.bcy.manager.downloader;

import android.content.Context;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.entity.download.FileDownloadData;
import net.elbenex.bcy.tools.FileUtils;

public class FileDownloaderManager {
    private static FileDownloaderManager manager;
    private Context context;

    FileDownloaderManager(Context context){
        this.context = context;
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static FileDownloaderManager getManager(Context context){
        if(manager == null)
            manager = new FileDownloaderManager(context);
        return  manager;
    }

    public void download(final List<FileDownloadData> DownloadList, final FileDownloadListener downloadListener){
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        for(int i = 0; i < DownloadList.size();i++) {
            String filePath = FileUtils.getFilePath(context,DownloadList.get(i).getPath(),DownloadList.get(i).getUrl());
            Log.d(DownloadList.get(i).getUrl(),filePath);
            tasks.add(FileDownloader.getImpl().create(DownloadList.get(i).getUrl()).setPath(filePath));
        }
        // Progress callbacks are switched off, and a failed task is retried once before the
        // listener hears of the error.
        queueSet.disableCallbackProgressTimes();
        queueSet.setAutoRetryTimes(1);
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    /**
     * Pauses every task FileDownloader is running, not only those started by download.
     */
    public static void stopDownload(){
        FileDownloader.getImpl().pauseAll();
    }

}

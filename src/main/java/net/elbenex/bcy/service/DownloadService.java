/*
 * Bound service that queues ten download tasks with the FileDownloader library and runs them
 * either together or one at a time. Clients bind, get the service from the binder, call
 * initDownload with a listener, and then call startDownload.
 */
package net.elbenex.bcy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    private DownloadBinder downloadBinder = new DownloadBinder();
    private List<BaseDownloadTask> tasks;
    private FileDownloadQueueSet queueSet;

    @Override
    public IBinder onBind(Intent intent) {
        return downloadBinder;
    }
    public class DownloadBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Must be called before startDownload, because tasks and queueSet stay null until it runs.
     * Calling it again replaces both. Tasks are tagged 1 to 10.
     */
    public void initDownload(FileDownloadListener fileDownloadListener){
        queueSet = new FileDownloadQueueSet(fileDownloadListener);
        tasks = new ArrayList<>();
        String urls="urls";
        for(int i = 0; i < 10; i++) {
            tasks.add(FileDownloader.getImpl().create(urls)
                    .setTag(i + 1));
        }

        // Turns off progress callbacks to the listener.
        queueSet.disableCallbackProgressTimes();

        // Each failed task is retried once.
        queueSet.setAutoRetryTimes(1);
    }

    public void startDownload(Boolean isParallel){
        if (isParallel) {
            queueSet.downloadTogether(tasks);
        } else {
            // Runs the tasks in list order, tag 1 first.
            queueSet.downloadSequentially(tasks);
        }
    }
    public void stopDownload(){
        // Pauses every task FileDownloader is running, not only this queue.
        FileDownloader.getImpl().pauseAll();
    }
}

/*
 * Downloads files and images on a pool of three threads and calls each listener on the worker
 * thread. download reuses a file already stored in the target folder under
 * FileUtils.getFileName(url); otherwise it fetches the file with OkHttp. loadImage then decodes
 * the file with power-of-two downsampling. A shared generation counter lets cancelTasks drop
 * queued tasks and silence running ones, and getLoader hands out one shared instance.
 */
package net.elbenex.bcy.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.elbenex.bcy.tools.FileUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步下载图片和文件到指定文件夹，文件名与FileUtils.getFilePath相同；失败时回调null
 */
public class LoaderManager {

    private static LoaderManager loader;

    /**
     * At most three downloads run at once; later tasks wait in the pool's queue, where cancelTasks
     * can still make them return early.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    // cancelTasks加一，之前提交的任务不再执行也不再回调
    private volatile int generation = 0;

    public static synchronized LoaderManager getLoader(Context context) {
        if (loader == null)
            loader = new LoaderManager();
        return loader;
    }

    public interface AsyncImageLoaderListener {
        void onImageLoader(Bitmap bitmap);
    }

    public interface AsyncFileLoaderListener {
        void onFileLoader(File file);
    }

    /**
     * 下载图片到saveDir，按reqWidth×reqHeight采样后回调
     */
    public void loadImage(final String url, final File saveDir, final int reqWidth, final int reqHeight,
                          final AsyncImageLoaderListener listener) {
        // Captured on the caller's thread when the task is submitted; if cancelTasks runs before a
        // worker starts the task, the check below returns without downloading.
        final int taskGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (taskGeneration != generation)
                    return;
                Bitmap bitmap = null;
                File file = download(url, saveDir);
                if (file != null) {
                    bitmap = decodeBitmap(file, reqWidth, reqHeight);
                    // A file that downloaded but cannot be decoded is deleted, so the next call
                    // fetches it again instead of reusing a broken cache entry.
                    if (bitmap == null)
                        file.delete();
                }
                // Checked again because cancelTasks may run during the download; on any failure
                // the listener receives null.
                if (taskGeneration == generation)
                    listener.onImageLoader(bitmap);
            }
        });
    }

    /**
     * 下载文件到saveDir后回调
     */
    public void loadFile(final String url, final File saveDir, final AsyncFileLoaderListener listener) {
        final int taskGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (taskGeneration != generation)
                    return;
                File file = download(url, saveDir);
                if (taskGeneration == generation)
                    listener.onFileLoader(file);
            }
        });
    }

    /**
     * 取消已提交的任务：未开始的不再执行，正在执行的不再回调
     */
    public void cancelTasks() {
        // Every pending task captured the old value, so both of its checks now fail; tasks
        // submitted after this capture the new value and run normally.
        generation++;
    }

    /**
     * 缓存中url对应的文件，不存在时返回null
     */
    public File getFileFromCache(File dir, String url) {
        File file = new File(dir, FileUtils.getFileName(url));
        return file.exists() ? file : null;
    }

    private File download(String url, File saveDir) {
        File file = getFileFromCache(saveDir, url);
        if (file != null)
            return file;
        file = new File(saveDir, FileUtils.getFileName(url));
        saveDir.mkdirs();
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful())
                    return null;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                return file;
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes a partly written file so that a later call does not treat it as a cache hit.
            file.delete();
            return null;
        }
    }

    private Bitmap decodeBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles the sample size while the halved image would still reach the requested size on
        // both axes. Example: a 2000x1500 image with a 480x360 request goes 1, 2, then 4 (500x375
        // still fits); 8 would give 250x187, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}

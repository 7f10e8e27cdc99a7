/*
 * Writes a Bitmap as a PNG into a bcy/drawing directory created through FileUtils, naming it after
 * the current UnixTimeUtil value. It then broadcasts a media-scanner request so the new file gets
 * indexed. saveDrawingBitmap returns the written File, or null when any IO step fails, and the
 * scan broadcast goes out only after the stream is closed.
 */
package net.elbenex.bcy.manager.drawing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.UnixTimeUtil;

public class DrawingManager extends BaseManager {
    private static DrawingManager manager;
    private Context context;

    DrawingManager(Context context){
        this.context = context;
    }

    public static DrawingManager getManager(Context context){
        if(manager == null)
            manager = new DrawingManager(context);
        return  manager;
    }


    public File createDrawingSaveDir(){
        return FileUtils.createFileDir(context,"bcy"+File.separator+"drawing");
    }


    public File saveDrawingBitmap(Bitmap screenShot){
        File file = new File(createDrawingSaveDir(),UnixTimeUtil.getUnixTime()+".png");
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            // The finally block closes the stream even if compress or flush throws, and the
            // IOException is then handled by the outer catch, which returns null.
            try {
                // PNG is lossless, so the quality value 100 is ignored by compress.
                screenShot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            scannerDrawingBitmapSaveFile(file);
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }


    public  void scannerDrawingBitmapSaveFile(File file){
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Sends the directory-scan action string defined below with the directory's file URI; unlike
     * the single-file method it uses no framework constant.
     */
    public void scannerDrawingBitmapSaveDir(File file){
        Intent scannerIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
        scannerIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scannerIntent);
    }
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
}

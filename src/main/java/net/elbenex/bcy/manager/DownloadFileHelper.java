/*
 * Builds relative cache paths as strings, nesting each level under the one before it with the
 * platform separator; nothing is created on disk. A path starts at the bcy root, then adds type
 * and id, then the chapter number, then an img, record or voice folder. The voice folder adds one
 * further CvId level.
 */
package net.elbenex.bcy.manager;

import java.io.File;

public class DownloadFileHelper {
    public static final String CACHE_DIR = "bcy";

    public static final String IMG_DIR = "img";
    public static final String VOICE_DIR = "voice";
    public static final String RECORD_DIR = "record";

    public static String getCacheDir()
    {
        return CACHE_DIR;
    }

    public static String getContentInfoDir(String type,String id)
    {
        return getCacheDir()+ File.separator+type+File.separator+id;
    }

    public static String getChapterDir(String type,String id,String num)
    {
        return getContentInfoDir(type,id)+File.separator+num;
    }

    public static String getChapterImgDir(String type,String id,String num)
    {
        return getChapterDir(type,id,num)+File.separator+IMG_DIR;
    }

    public static String getChapterVoiceDir(String type,String id,String num,String CvId)
    {
        // With separator /, type t, id 5, num 2 and CvId 7, this returns bcy/t/5/2/voice/7.
        return getChapterDir(type,id,num)+File.separator+VOICE_DIR+File.separator+CvId;
    }

    public static String getChapterRecordDir(String type,String id,String num)
    {
        return getChapterDir(type,id,num)+File.separator+RECORD_DIR;
    }
}

/*
 * Downloads comic metadata, chapter images and voice files from a remote service and keeps them in
 * per-content and per-chapter directories on external storage, so later reads can skip the
 * network. Each cache operation wraps its arguments in a private Runnable that is passed to
 * RunInThread. The Runnable sends a request with post, parses the reply with Gson and reports to a
 * ManagerListener. After success it writes the raw reply to disk as a file named "json", or
 * "json-<page>" for voice lists. The has...Cache methods test for that file and the
 * get...FromCache methods parse it again, so callers check before they read. The delete methods
 * remove a directory, and the two whole-cache deletes also remove the matching CacheDbManager
 * rows.
 */
package net.elbenex.bcy.manager.comic;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.comic.ComicDetailsResponse;
import net.elbenex.bcy.entity.comic.ComicPage;
import net.elbenex.bcy.entity.comic.ComicPageListResponse;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.entity.comic.ComicVoiceListResponse;
import net.elbenex.bcy.entity.download.FileDownloadData;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.LoaderManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.downloader.BaseFileDownloadListener;
import net.elbenex.bcy.manager.downloader.FileDownloaderManager;
import net.elbenex.bcy.tools.FileUtils;

/**
 * Comic cache manager
 */
public class ComicCacheManager extends BaseManager {

    /**
     * Context used for every FileUtils call and for creating CacheDbManager and
     * FileDownloaderManager instances; it is whatever context the first getManager call supplied.
     */
    private Context context;
    /**
     * Shared LoaderManager used by the image and voice caching runnables and by the two
     * cached-file lookups at the end of the class.
     */
    private LoaderManager loader;
    /**
     * Lazily created singleton returned by getManager.
     */
    private static ComicCacheManager manager;

    /**
     * Base name of the saved reply file; its presence in a directory is what every has...Cache
     * method checks.
     */
    private static final String JSON_FILE_NAME = "json";
    /**
     * Values for the cacheType argument of cacheChapter. IMG queues page images, VOICE queues page
     * audio, and BOTH queues both for every page. Any other value matches none of the branches in
     * cacheChapterImp, so nothing is queued.
     */
    public static final int CHAPTER_CACHE_TYPE_IMG = 1;
    public static final int CHAPTER_CACHE_TYPE_VOICE = 2;
    public static final int CHAPTER_CACHE_TYPE_BOTH = 3;

    /**
     * Package-private; code outside this package goes through getManager.
     */
    ComicCacheManager(Context context) {
        this.context = context;
        loader = LoaderManager.getLoader(context);
    }

    /**
     * Get comic cache manager
     */
    public static ComicCacheManager getManager(Context context) {
        // Only the first call creates the instance. For example, a first call with context A and a
        // later call with context B both return the manager bound to A.
        if (manager == null)
            manager = new ComicCacheManager(context);
        return manager;
    }

    /********************************************ComicContentInfo******************************************************/

    /**
     * True if has content cache
     * @param id content id
     */
    public boolean hasContentInfoCache(String type, String id) {
        // Looks for <content info dir>/json. cacheContentInfoImp writes that file only for
        // requests made with isMine false.
        return FileUtils.isFileExists(context, DownloadFileHelper.getContentInfoDir(type, id) + File.separator,
                JSON_FILE_NAME);
    }

    /**
     * Get content cache from local
     * @param id content id
     */
    public ComicDetails getContentInfoFromCache(String type, String id) {
        // The stored text is the full server reply, so it is parsed as a ComicDetailsResponse and
        // unwrapped with getData. Call hasContentInfoCache first: the result of fromJson is
        // dereferenced without a null check.
        String str = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getContentInfoDir(type,
                id) + File.separator, JSON_FILE_NAME);
        ComicDetailsResponse response = new Gson().fromJson(str, ComicDetailsResponse.class);
        return response.getData();
    }

    /**
     * Cache Content
     *
     * @param id content id
     */
    public void cacheContentInfo(String type, String id, boolean isMine, ManagerListener listener) {
        // Returns at once; the outcome reaches the listener through OnSuccess or OnFailure from
        // cacheContentInfoImp.
        RunInThread(new cacheContentInfoImp(type, id, isMine, listener));
    }

    /**
     * Runnable holding the arguments of cacheContentInfo; run sends the request, notifies the
     * listener and may save the reply.
     */
    private class cacheContentInfoImp implements Runnable {

        String type;
        String id;
        boolean isMine;
        ManagerListener listener;

        public cacheContentInfoImp(String type, String id, boolean isMine, ManagerListener listener) {
            this.type = type;
            this.id = id;
            this.listener = listener;
            this.isMine = isMine;
        }

        @Override
        public void run() {
            // Endpoint for content details; the parameters below are sent to it with post.
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicInfoById.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("type", type);
            // The server receives is_mine as "y" or "n", mirroring the boolean.
            if (isMine) {
                params.put("is_mine", "y");
            } else {
                params.put("is_mine", "n");
            }

            // Keep the raw reply string: it is both parsed and, on success, written to disk
            // unchanged.
            String str = post(path, params);

            ComicDetailsResponse response = new Gson().fromJson(str, ComicDetailsResponse.class);
            // The listener is notified before the file is written, so the JSON may not exist yet
            // while OnSuccess runs.
            if (response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
                // Only replies fetched with isMine false are saved, so hasContentInfoCache stays
                // false for content fetched with isMine true.
                if(!isMine) {
                    FileUtils.saveStrToSDCard(context, DownloadFileHelper.getContentInfoDir(
                            type, id) +
                            File.separator, JSON_FILE_NAME, str);
                }
            } else {
                // A reply that Gson could not turn into an object is reported with status "-1" and
                // description "null".
                if (response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }

    /********************************************ComicVoiceList*****************************************************/

    /**
     * True if has cv_list cache
     */
    public boolean hasCvListCache(String contentType, String contentId, String chapterId, String pageNum) {
        // Voice lists are cached page by page in the chapter directory. For example, pageNum "2"
        // is stored as json-2, so each page has to be checked separately.
        return FileUtils.isFileExists(context, DownloadFileHelper.getChapterDir(contentType,
                contentId, chapterId) + File.separator, JSON_FILE_NAME + "-" + pageNum);
    }

    /**
     * Get cv_list from cache
     */
    public List<ComicVoice> getCvListFromCache(String contentType, String contentId, String chapterId, String pageNum) {
        // Reads the json-<pageNum> file written by cacheCvListImp and returns only the cv list
        // inside its data; there is no null check, so check hasCvListCache first.
        String str = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getChapterDir(contentType, contentId,
                chapterId) + File.separator, JSON_FILE_NAME + "-" + pageNum);
        ComicVoiceListResponse response = new Gson().fromJson(str, ComicVoiceListResponse.class);
        return response.getData().getComic_section_cv_list();
    }

    /**
     * Cache Voice List
     */
    public void cacheCvList(String contentType, String contentId, String chapterId,
                            String pageNum, ManagerListener listener) {
        // Returns at once; results arrive through the listener.
        RunInThread(new cacheCvListImp(contentType, contentId, chapterId, pageNum, listener));
    }

    /**
     * Runnable that fetches one page of a chapter's voice list and saves it under json-<pageNum>.
     */
    private class cacheCvListImp implements Runnable {

        String contentType;
        String contentId;
        String chapterId;
        String pageNum;
        ManagerListener listener;

        public cacheCvListImp(String contentType, String contentId, String chapterId, String pageNum,
                              ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.pageNum = pageNum;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicSectionCvListById.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            // The server only needs the chapter id. contentType and contentId are used only to
            // build the local directory.
            params.put("id", chapterId);
            params.put("is_random", "n");
            // Pages are requested 100 entries at a time, in order (is_random "n"); pageNum is
            // passed through as given.
            params.put("pageNum", pageNum);
            params.put("limitNum", "100");

            String str = post(path, params);

            ComicVoiceListResponse response = new Gson().fromJson(str, ComicVoiceListResponse.class);
            if (response != null && response.isSuccess()) {
                // The listener gets the inner cv list, the same shape that getCvListFromCache
                // returns.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData()
                        .getComic_section_cv_list());

                // The whole reply is saved after the listener is notified, so a cached page parses
                // the same way as a fresh one.
                FileUtils.saveStrToSDCard(context, DownloadFileHelper.getChapterDir(contentType,
                        contentId,
                        chapterId)
                        + File.separator, JSON_FILE_NAME + "-" + pageNum, str);

            } else {
                // A missing parse result is reported as status "-1"; a server failure passes on
                // the server's status and description.
                if (response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }

    /********************************************Chapters***********************************************************/

    /**
     * True if has chapter voice cache
     *
     * @param chapterId   chapter id
     */
    public boolean hasChaptersVoiceCache(String contentType, String contentId, String chapterId,
                                         String cvId) {
        // Each cv id has its own voice directory under the chapter. Its json file is written only
        // after every voice file for that cv has been fetched, by cacheChapterImp or
        // cacheChapterVoiceImp.
        String dir = DownloadFileHelper.getChapterVoiceDir(contentType, contentId, chapterId,
                cvId) + File.separator;
        return FileUtils.isFileExists(context, dir, JSON_FILE_NAME);
    }

    /**
     * True if has chapter img cache
     *
     * @param chapterId   chapter id
     */
    public boolean hasChaptersImgCache(String contentType, String contentId, String chapterId) {
        // The image directory's json file is written only once all page images are cached, so a
        // true result means the image set was stored completely.
        String dir = DownloadFileHelper.getChapterImgDir(contentType, contentId, chapterId) +
                File.separator;
        return FileUtils.isFileExists(context, dir, JSON_FILE_NAME);

    }

    /**
     * Get chapters detail from cache; reads the img cache when cvId is null, otherwise the voice cache
     *
     * @param chapterId   chapters id
     */
    public List<ComicPage> getChapersFromCache(String contentType, String contentId,
                                               String chapterId, String cvId) {
        // A null cvId selects the image directory, and any other value selects that cv's voice
        // directory.
        String dir;
        if (cvId == null) {
            dir = DownloadFileHelper.getChapterImgDir(contentType, contentId, chapterId) +
                    File.separator;
        } else {
            dir = DownloadFileHelper.getChapterVoiceDir(contentType, contentId, chapterId, cvId)
                    + File.separator;
        }

        String str = FileUtils.readStrFromSDCard(context, dir, JSON_FILE_NAME);

        ComicPageListResponse response = new Gson().fromJson(str, ComicPageListResponse.class);
        // The image and voice directories store the same kind of page-list reply, so both parse
        // into the same ComicPage list. There is no null check, so check the matching has...Cache
        // method first.
        return response.getData().getComic_section_details_list();
    }

    /**
     * Shortcut that reads the image cache, by passing a null cvId.
     */
    public List<ComicPage> getChapersFromCache(String contentType, String contentId,
                                               String chapterId) {

        return getChapersFromCache(contentType, contentId, chapterId, null);
    }

    /**
     * Del chapters cache; deletes the img cache when cvId is null, otherwise the voice cache
     */
    public void delChapterCache(String contentType, String contentId, String chapterId,
                                String cvId) {
        // Same directory choice as getChapersFromCache: a null cvId means images, otherwise that
        // cv's voices.
        String dir;
        if (cvId == null) {
            dir = DownloadFileHelper.getChapterImgDir(contentType, contentId, chapterId);
        } else {
            dir = DownloadFileHelper.getChapterVoiceDir(contentType, contentId, chapterId, cvId);
        }

        // The directory path is turned into a File through createFileDir and then handed to
        // delFile, which removes the cached files and the json marker together.
        File saveDir = FileUtils.createFileDir(context, dir);
        FileUtils.delFile(saveDir);
    }

    /**
     * Del chapter img cache
     */
    public void delChapterCache(String contentType, String contentId, String chapterId) {
        // Deletes only the image cache; voice caches and voice-list pages for the chapter are not
        // touched.
        delChapterCache(contentType, contentId, chapterId, null);
    }

    /**
     * del all cache of chapter
     */
    public void delAllChapterCache(String contentType, String contentId, String chapterId,
                                   ManagerListener listener) {
        // Returns at once; the listener hears success through DelAllChapterCacheImp.
        RunInThread(new DelAllChapterCacheImp(contentType, contentId, chapterId, listener));
    }

    /**
     * Runnable that clears a chapter's whole directory and its database rows.
     */
    private class DelAllChapterCacheImp implements Runnable {

        String contentType;
        String contentId;
        String chapterId;
        ManagerListener listener;

        public DelAllChapterCacheImp(String contentType, String contentId, String chapterId,
                                     ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The chapter directory is also where the json-<page> voice-list files are kept, so
            // they are removed along with everything else under it.
            String dir = DownloadFileHelper.getChapterDir(contentType, contentId, chapterId);
            File delDir = FileUtils.createFileDir(context, dir);
            FileUtils.delFile(delDir);

            CacheDbManager manager = new CacheDbManager(context);
            // chapterId must be a decimal integer string. Integer.parseInt throws
            // NumberFormatException on a value such as "abc", and that happens after the files are
            // deleted but before the listener is called.
            manager.delByChapterId(Integer.parseInt(chapterId));
            // The chapter id is returned as the success data, so a shared listener can tell which
            // chapter was cleared.
            listener.OnSuccess("0", "success", chapterId);

        }
    }

    /**
     * del all cache of content
     */
    public void delAllContentCache(String contentType, String contentId,
                                   ManagerListener listener) {
        RunInThread(new DelAllContentCacheImp(contentType, contentId, listener));
    }

    /**
     * Runnable that clears a content's directory and its database rows.
     */
    private class DelAllContentCacheImp implements Runnable {

        String contentType;
        String contentId;
        ManagerListener listener;

        public DelAllContentCacheImp(String contentType, String contentId,
                           ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Deletes the directory from getContentInfoDir, the same place hasContentInfoCache
            // looks for the content JSON.
            String dir = DownloadFileHelper.getContentInfoDir(contentType, contentId);
            File delDir = FileUtils.createFileDir(context, dir);
            FileUtils.delFile(delDir);

            CacheDbManager manager = new CacheDbManager(context);
            // contentId must parse as an int, with the same NumberFormatException behaviour as in
            // DelAllChapterCacheImp.
            manager.delByContentId(Integer.parseInt(contentId));
            listener.OnSuccess("0", "success", null);
        }
    }

    /**
     * Cache chapter
     */
    public void cacheChapter(String contentType, String contentId, String chapterId, int cacheType,
                             ManagerListener listener) {
        // A null cvId makes the request send an empty comic_section_cv_id, and the voice directory
        // is built from a null cvId.
        cacheChapter(contentType, contentId, chapterId, null, cacheType, listener);
    }


    /**
     * Cache chapter
     */
    public void cacheChapter(String contentType, String contentId, String chapterId,
                             String cvId, int cacheType, ManagerListener listener) {
        // Returns at once; progress, success and failure arrive through the listener.
        RunInThread(new cacheChapterImp(contentType, contentId, chapterId, cvId, cacheType, listener));
    }


    /**
     * Runnable that fetches a chapter's page list and queues downloads through
     * FileDownloaderManager. The directories, reply string, page list and counters are fields
     * rather than locals because the anonymous download listener created in run reads them later.
     */
    private class cacheChapterImp implements Runnable {

        String contentType;
        String contentId;
        String chapterId;
        String imgDir;
        String voiceDir;
        String cvId;
        List<ComicPage> comicPageList;
        int cacheType;
        ManagerListener listener;
        /**
         * Obtained when the runnable is constructed, on the calling thread.
         */
        FileDownloaderManager downloadManager = FileDownloaderManager.getManager(context);
        /**
         * Raw reply text, kept so it can be written as the json marker after the last download
         * finishes.
         */
        String str;
        /**
         * progressTotal is the number of queued files; progressCurrent counts completed ones and
         * starts at 0.
         */
        int progressTotal;
        int  progressCurrent;
        ComicPageListResponse response;

        public cacheChapterImp(String contentType, String contentId, String chapterId,
                               String cvId, int cacheType, ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.listener = listener;
            this.cvId = cvId;
            this.cacheType = cacheType;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicSectionDetailsData.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", chapterId);
            // The server always receives comic_section_cv_id: the given id, or an empty string
            // when cvId is null.
            if (cvId != null) {
                params.put("comic_section_cv_id", cvId);
            } else {
                params.put("comic_section_cv_id", "");
            }

            str = post(path, params);

            response = new Gson().fromJson(str, ComicPageListResponse.class);
            if (response == null) {
                listener.OnFailure("-1", "null");
            } else if (!response.isSuccess()) {
                listener.OnFailure(response.getStatus(), response.getDesc());
            } else {
                // cache chapters
                comicPageList = response.getData().getComic_section_details_list();

                // Both directories are computed whatever cacheType is, because the completion
                // handler picks between them.
                imgDir = DownloadFileHelper.getChapterImgDir(contentType, contentId, chapterId);
                voiceDir = DownloadFileHelper.getChapterVoiceDir(contentType, contentId,
                        chapterId, cvId);

                List<FileDownloadData> downloadList = new ArrayList<FileDownloadData>();

                // One entry is queued per file. For example, 5 pages with BOTH give 10 entries, an
                // image then an audio entry for each page in turn, so progressTotal becomes 10.
                if (cacheType == CHAPTER_CACHE_TYPE_IMG) {
                    for (int i = 0; i < comicPageList.size(); i++) {
                        downloadList.add(new FileDownloadData(comicPageList.get(i).
                                getComic_imgs(), imgDir));
                    }
                } else if (cacheType == CHAPTER_CACHE_TYPE_VOICE) {
                    for (int i = 0; i < comicPageList.size(); i++) {
                        downloadList.add(new FileDownloadData(comicPageList.get(i).
                                getAudio_href(), voiceDir));
                    }
                } else if (cacheType == CHAPTER_CACHE_TYPE_BOTH) {
                    for (int i = 0; i < comicPageList.size(); i++) {
                        downloadList.add(new FileDownloadData(comicPageList.get(i).
                                getComic_imgs(), imgDir));
                        downloadList.add(new FileDownloadData(comicPageList.get(i).
                                getAudio_href(), voiceDir));
                    }
                }

                // Total used both for progress reports and to decide when all files are done.
                progressTotal = downloadList.size();

                // Listener shared by every queued download: each completion advances the counter,
                // and the last one writes the marker.
                BaseFileDownloadListener downloadListener = new BaseFileDownloadListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // With progressTotal 10, the third completed file reports OnProgress(3,
                        // 10).
                        progressCurrent++;
                        listener.OnProgress(progressCurrent, progressTotal);
                        // The json marker is written only when the count reaches the total, so
                        // hasChaptersImgCache or hasChaptersVoiceCache turn true only after every
                        // queued file has completed.
                        if (progressCurrent == progressTotal) {

                            // BOTH writes the same reply into both directories, so the image and
                            // voice caches can each be checked and read on their own.
                            if (cacheType == CHAPTER_CACHE_TYPE_IMG) {
                                FileUtils.saveStrToSDCard(context, imgDir + File.separator,
                                        JSON_FILE_NAME, str);
                            } else if(cacheType == CHAPTER_CACHE_TYPE_VOICE) {
                                FileUtils.saveStrToSDCard(context, voiceDir + File.separator,
                                        JSON_FILE_NAME, str);
                            } else if(cacheType == CHAPTER_CACHE_TYPE_BOTH) {
                                FileUtils.saveStrToSDCard(context, imgDir + File.separator,
                                        JSON_FILE_NAME, str);
                                FileUtils.saveStrToSDCard(context, voiceDir + File.separator,
                                        JSON_FILE_NAME, str);
                            }

                            // Success data is the parsed page list rather than the server's status
                            // and description.
                            listener.OnSuccess("0", "success", comicPageList);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Each failing task triggers its own failure call. A failed task never
                        // increments progressCurrent, so the marker is not written.
                        listener.OnFailure("download error", "download error");
                    }
                };

                // The download list and listener are handed to FileDownloaderManager; run returns
                // after this call.
                downloadManager.download(downloadList, downloadListener);
            }
        }
    }

    /**
     * Cache chapter imgs
     */
    public void cacheChapterImg(String contentType, String contentId, String chapterId,
                                ManagerListener listener) {
        RunInThread(new cacheChapterImgImp(contentType, contentId, chapterId, listener));
    }

    /**
     * Runnable that caches page images through LoaderManager.loadImage instead of
     * FileDownloaderManager, counting successful bitmaps in the fields below.
     */
    private class cacheChapterImgImp implements Runnable {

        String contentType;
        String contentId;
        String chapterId;
        int imageNum = 0;
        int successNum = 0;
        ComicPageListResponse response;
        ManagerListener listener;

        public cacheChapterImgImp(String contentType, String contentId, String chapterId,
                                  ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicSectionDetailsData.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", chapterId);
            // The cv id is sent as a single space here, whereas cacheChapterImp sends an empty
            // string when no cv is given.
            params.put("comic_section_cv_id", " ");

            String str = post(path, params);

            response = new Gson().fromJson(str, ComicPageListResponse.class);
            if (response == null) {
                listener.OnFailure("-1", "null");
            } else if (!response.isSuccess()) {
                listener.OnFailure(response.getStatus(), response.getDesc());
            } else {
                // cache chapters
                List<ComicPage> comicPageList = response.getData().getComic_section_details_list();
                // imageNum is the page count; progress starts at (0, imageNum) before any load is
                // started.
                imageNum = comicPageList.size();
                listener.OnProgress(0, imageNum);
                    /*Save Json*/
                String dir = DownloadFileHelper.getChapterImgDir(contentType, contentId,
                        chapterId);

                    /*Cache imgs*/
                File saveDir = FileUtils.createFileDir(context, dir);
                for (int i = 0; i < comicPageList.size(); i++) {
                    // One load is started per page image, with the chapter image directory as its
                    // save location. The callback receives the bitmap, or null when that load
                    // failed.
                    loader.loadImage(comicPageList.get(i).getComic_imgs(), saveDir, 400, 600,
                            new LoaderManager.AsyncImageLoaderListener() {

                                @Override
                                public void onImageLoader(Bitmap bitmap) {

                                    // A non-null bitmap counts as one cached image.
                                    if (bitmap != null) {
                                        successNum++;
                                        listener.OnProgress(successNum, imageNum);
                                        // The final success writes the reply as the json marker
                                        // and then reports the page list, matching the order used
                                        // by the other caching runnables.
                                        if (successNum == imageNum) {
                                            FileUtils.saveStrToSDCard(context, dir + File.separator,
                                                    JSON_FILE_NAME, str);
                                            listener.OnSuccess(response.getStatus(),
                                                    response.getDesc(), response.getData()
                                                            .getComic_section_details_list());
                                        }
                                    } else {
                                        // On the first null bitmap, pending loader tasks are
                                        // cancelled and the image directory is deleted, so
                                        // hasChaptersImgCache stays false, and the failure is
                                        // reported.
                                        loader.cancelTasks();
                                        delChapterCache(contentType, contentId, chapterId);
                                        listener.OnFailure("-1", "img download failure");
                                    }
                                }
                            });
                }
            }
        }
    }


    /**
     * Cache chapter voices
     */
    public void cacheChapterVoice(String contentType, String contentId, String chapterId,
                                  String cvId, ManagerListener listener) {
        RunInThread(new cacheChapterVoiceImp(contentType, contentId, chapterId,
                cvId, listener));
    }

    /**
     * Runnable that caches one cv's voice files through LoaderManager.loadFile, following the same
     * count-then-mark scheme as cacheChapterImgImp.
     */
    private class cacheChapterVoiceImp implements Runnable {

        String contentType;
        String contentId;
        String chapterId;
        String cvId;
        int fileNum = 0;
        int successNum = 0;
        ComicPageListResponse response;
        ManagerListener listener;

        public cacheChapterVoiceImp(String contentType, String contentId, String chapterId,
                                    String cvId, ManagerListener listener) {
            this.contentType = contentType;
            this.contentId = contentId;
            this.chapterId = chapterId;
            this.listener = listener;
            this.cvId = cvId;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicSectionDetailsData.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", chapterId);
            // cvId is sent exactly as given and also selects the voice directory.
            params.put("comic_section_cv_id", cvId);

            String str = post(path, params);

            response = new Gson().fromJson(str, ComicPageListResponse.class);
            if (response == null) {
                listener.OnFailure("-1", "null");
            } else if (!response.isSuccess()) {
                listener.OnFailure(response.getStatus(), response.getDesc());
            } else {

                List<ComicPage> comicPageList = response.getData().getComic_section_details_list();
                fileNum = comicPageList.size();
                // fileNum is the page count, one audio file per page; progress starts at (0,
                // fileNum).
                listener.OnProgress(0, fileNum);
                String dir = DownloadFileHelper.getChapterVoiceDir(contentType, contentId,
                        chapterId, cvId);

                File saveDir = FileUtils.createFileDir(context, dir);

                for (int i = 0; i < comicPageList.size(); i++) {
                    // Each page's audio URL is loaded into the cv's voice directory; the callback
                    // receives the saved File, or null on failure.
                    loader.loadFile(comicPageList.get(i).getAudio_href(), saveDir,
                            new LoaderManager.AsyncFileLoaderListener() {

                                @Override
                                public void onFileLoader(File file) {
                                    if (file != null) {
                                        successNum++;
                                        listener.OnProgress(successNum, fileNum);
                                        // When the last file arrives, the reply is written as the
                                        // json marker and the page list is reported.
                                        if (successNum == fileNum) {
                                            FileUtils.saveStrToSDCard(context, dir + File.separator,
                                                    JSON_FILE_NAME, str);
                                            listener.OnSuccess(response.getStatus(), response.getDesc()
                                                    , response.getData().getComic_section_details_list());
                                        }
                                    } else {
                                        // A failed file cancels the remaining loader tasks and
                                        // deletes only this cv's voice directory, leaving images
                                        // and other cvs untouched.
                                        loader.cancelTasks();
                                        delChapterCache(contentType, contentId, chapterId, cvId);
                                        listener.OnFailure("-1", "voice download failure");
                                    }
                                }
                            });
                }
            }
        }
    }

    /************************************** Chapter ImgCache*****************************************/

    public File getChapterImgFromCache(String contentType, String contentId, String chapterId,
                                       String url) {
        // Resolves the chapter image directory and asks the loader for the file it stored there
        // for this URL, the same directory that cacheChapterImgImp passes to loadImage.
        File dir = FileUtils.createFileDir(context,
                DownloadFileHelper.getChapterImgDir(contentType, contentId, chapterId));
        return loader.getFileFromCache(dir, url);
    }

    /************************************** Chapter VoiceCache***************************************/

    public File getChapterVoiceFromCahce(String contentType, String contentId, String chapterId,
                                         String cvId, String url) {
        // Same lookup as getChapterImgFromCache, but in the voice directory of the given cv, where
        // cacheChapterVoiceImp and cacheChapterImp save audio.
        File dir = FileUtils.createFileDir(context,
                DownloadFileHelper.getChapterVoiceDir(contentType, contentId, chapterId, cvId));
        return loader.getFileFromCache(dir, url);
    }
}

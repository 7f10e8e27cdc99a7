/*
 * Publishes comics, chapters, voice tracks and posts, edits a comic's info and review status, and
 * fetches comic and daily tag lists with a file cache for offline use. Steps that carry media
 * first upload the files through UploadManager. Only from that upload listener's OnSuccess do they
 * queue a runnable that sends the returned paths or URLs along with the form fields. Upload
 * failures go straight to the caller's listener. Each runnable posts with the inherited post,
 * parses with Gson and answers OnSuccess or OnFailure, using "-1" and "null" when the body parses
 * to null. Tag fetches save the raw response under the cache dir, and the offline branch reads
 * that file back.
 */
package net.elbenex.bcy.manager.publish;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.publish.ComicTagList;
import net.elbenex.bcy.entity.publish.ComicTagListResponse;
import net.elbenex.bcy.entity.publish.ComicUpload;
import net.elbenex.bcy.entity.publish.PublishComicResultResponse;
import net.elbenex.bcy.entity.upload.Upload;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.upload.UploadManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.NetUtil;

public class PublishManager extends BaseManager {

    /**
     * File names, under DownloadFileHelper.getCacheDir(), of the cached raw tag responses;
     * GetTagsImp writes them and the has/get cache helpers read the same names.
     */
    private static final String COMIC_TAGS = "comicTags";
    private static final String DAILY_TAGS = "dailyTags";

    /**
     * Shared instance created lazily by getManager; the first caller's Context is the one kept.
     */
    private static PublishManager manager;

    /**
     * Used for the network check and for every cache file read and write.
     */
    private Context context;

    PublishManager(Context context) {
        this.context = context;
    }

    public static PublishManager getManager(Context context) {
        if (manager == null) {
            manager = new PublishManager(context);
        }
        return manager;
    }

    /**
     * With network, the tags are fetched through RunInThread and cached. Without network, the
     * listener is answered at once on the calling thread, with FROM_CACHE and the cached
     * ComicTagList, or with ERROR when no cache file exists.
     */
    public void getComicTags(ManagerListener listener) {
        if(NetUtil.isNetworkAvailable(context)) {
            // "comic" is the type sent to the server, and COMIC_TAGS is the cache file the
            // successful response is saved to.
            RunInThread(new GetTagsImp("comic", COMIC_TAGS, listener));
        } else {
            if(hasComicTagsCache()) {
                // The data handed over here has the same ComicTagList type as a live fetch, so
                // callers can treat both alike apart from the code.
                listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache", getComicTagsFromCache());
            } else {
                listener.OnFailure(ManagerListener.ERROR, "no network no cache");
            }
        }
    }

    /**
     * Checks for the file GetTagsImp writes; the directory and the file name are passed
     * separately.
     */
    private boolean hasComicTagsCache() {
        return FileUtils.isFileExists(context, DownloadFileHelper.getCacheDir() + File.separator, COMIC_TAGS);
    }

    /**
     * Re-parses the stored raw response with the same response class GetTagsImp used and returns
     * only its data; it is reached only after hasComicTagsCache returned true.
     */
    private ComicTagList getComicTagsFromCache() {
        String data = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, COMIC_TAGS);
        ComicTagListResponse response = new Gson().fromJson(data, ComicTagListResponse.class);
        return response.getData();
    }

    /**
     * Same as getComicTags, with type "daily" and the DAILY_TAGS cache file; daily tags also parse
     * into ComicTagList.
     */
    public void getDailyTags(ManagerListener listener) {
        if(NetUtil.isNetworkAvailable(context)) {
            RunInThread(new GetTagsImp("daily", DAILY_TAGS, listener));
        } else {
            if(hasDailyTagsCache()) {
                listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache", getDailyTagsFromCache());
            } else {
                listener.OnFailure(ManagerListener.ERROR, "no network no cache");
            }
        }
    }

    private boolean hasDailyTagsCache() {
        return FileUtils.isFileExists(context, DownloadFileHelper.getCacheDir() + File.separator, DAILY_TAGS);
    }

    private ComicTagList getDailyTagsFromCache() {
        String data = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, DAILY_TAGS);
        ComicTagListResponse response = new Gson().fromJson(data, ComicTagListResponse.class);
        return response.getData();
    }

    /**
     * Runs in order: the cover image is uploaded first, and only after its OnSuccess is the comic
     * info saved, because comic_header must hold the uploaded image's full path. The comicUpload
     * passed in is changed in place.
     */
    public void uploadComic(final String token, final ComicUpload comicUpload, File image, final ManagerListener listener) {
        UploadManager manager = UploadManager.getManager(context);
        manager.uploadImage(token, image, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // data is cast to Upload; setting the header here, before queuing UploadComicImp,
                // is what puts the image path into the saved form.
                comicUpload.setComic_header(((Upload) data).getFullPath());
                RunInThread(new UploadComicImp(token, comicUpload, listener));
            }

            @Override
            public void OnFailure(String code, String message) {
                // An image upload failure ends the flow here, and the comic info is never sent.
                listener.OnFailure(code, message);
            }
        });
    }

    /**
     * Sends each ComicUpload field as a form parameter, including comic_header set from the
     * upload, and passes the server's PublishComicResultResponse data to the listener.
     */
    private class UploadComicImp implements Runnable {

        String token;
        ComicUpload comicUpload;

        ManagerListener listener;

        public UploadComicImp(String token, ComicUpload comicUpload, ManagerListener listener) {
            this.token = token;
            this.comicUpload = comicUpload;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicInfo.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("comic_type", comicUpload.getComic_type());
            params.put("comic_name", comicUpload.getComic_name());
            params.put("comic_header", comicUpload.getComic_header());
            params.put("comic_tags", comicUpload.getComic_tags());
            params.put("comic_intro", comicUpload.getComic_intro());
            params.put("status", comicUpload.getStatus());
            params.put("author_name", comicUpload.getAuthor_name());
            params.put("real_name", comicUpload.getReal_name());
            params.put("real_tel", comicUpload.getReal_tel());
            params.put("real_email", comicUpload.getReal_email());
            params.put("real_qq", comicUpload.getReal_qq());
            params.put("real_weixin", comicUpload.getReal_weixin());
            params.put("is_first_publish_platform", comicUpload.getIs_first_publish_platform());
            params.put("is_auth_app", comicUpload.getIs_auth_app());
            String result = post(path, params);

            // Gson gives null for a null or empty body, which lands in the "-1"/"null" failure
            // branch.
            PublishComicResultResponse response = new Gson().fromJson(result, PublishComicResultResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * Uploads a new cover, then updates the comic with its full path as comic_header; if the
     * upload fails, the update is not sent.
     */
    public void updateComicInfoWithImage(final String token, final String id, final String status, final String desc, File image, final ManagerListener listener) {
        UploadManager manager = UploadManager.getManager(context);
        manager.uploadImage(token, image, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                String header = ((Upload) data).getFullPath();
                // The path is read from the Upload result and passed straight into the update
                // runnable; nothing else is changed.
                RunInThread(new UpdateComicInfoImp(token, id, status, desc, header, listener));
            }

            @Override
            public void OnFailure(String code, String message) {
                listener.OnFailure(code, message);
            }
        });
    }

    /**
     * For edits that keep an existing cover: header is sent as given, with no upload step.
     */
    public void updateComicInfoWithOutImage(String token, String id, String status, String desc, String header, ManagerListener listener) {
        RunInThread(new UpdateComicInfoImp(token, id, status, desc, header, listener));
    }

    /**
     * putOffComic and auditComic share one runnable and differ only in the pass_status string
     * sent, "putOff" or "audit".
     */
    public void putOffComic(String token, String id, ManagerListener listener) {
        RunInThread(new UpdateComicReviewStatusImp(token, id, "putOff", listener));
    }

    public void auditComic(String token, String id, ManagerListener listener) {
        RunInThread(new UpdateComicReviewStatusImp(token, id, "audit", listener));
    }

    /**
     * Sends id, status, header and intro for one comic. The constructor takes desc before header,
     * and desc goes out as comic_intro.
     */
    private class UpdateComicInfoImp implements Runnable {

        String token;
        String id;
        String status;
        String header;
        String desc;

        ManagerListener listener;

        public UpdateComicInfoImp(String token, String id, String status, String desc, String header, ManagerListener listener) {
            this.token = token;
            this.id = id;
            this.status = status;
            this.header = header;
            this.desc = desc;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/updateComicInfo.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("id", id);
            params.put("status", status);
            params.put("comic_header", header);
            params.put("comic_intro", desc);
            String result = post(path, params);

            PublishComicResultResponse response = new Gson().fromJson(result, PublishComicResultResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * Sends only token, id and the status string under pass_status; success carries no data.
     */
    private class UpdateComicReviewStatusImp implements Runnable {

        String token;
        String id;
        String status;

        ManagerListener listener;

        public UpdateComicReviewStatusImp(String token, String id, String status, ManagerListener listener) {
            this.token = token;
            this.id = id;
            this.status = status;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/updateComicInfoPassStatus.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("id", id);
            params.put("pass_status", status);
            String result = post(path, params);

            BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }

        }

    }

    /**
     * Uploads the chapter's images, then saves the chapter with the returned URLs. Progress is
     * forwarded against max+1: with 3 images the caller sees max 4, so the image uploads alone
     * report at most 3 of 4.
     */
    public void uploadChapter(final String token, final String comicId, final String chapterId, List<File> images, final ManagerListener listener) {
        UploadManager manager = UploadManager.getManager(context);
        manager.uploadImages(token, images, new ManagerListener() {
            @Override
            public void OnProgress(int progress, int max) {
                listener.OnProgress(progress, max+1);
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                // data is cast to the List<String> of uploaded image URLs; their order sets the
                // page numbers in UploadChapterImp.
                RunInThread(new UploadChapterImp(token, comicId, chapterId, (List<String>) data, listener));
            }

            @Override
            public void OnFailure(String code, String message) {
                // A failed image upload means the chapter is never saved.
                listener.OnFailure(code, message);
            }
        });
    }

    private class UploadChapterImp implements Runnable {

        String token;
        String comicId;
        String chapterId;
        List<String> urls;

        /**
         * Both strings are built in run from urls. If urls is empty they stay null, and null
         * values go into the params.
         */
        String comic_imgs;
        String page_num;

        ManagerListener listener;

        public UploadChapterImp(String token, String comicId, String chapterId, List<String> urls, ManagerListener listener) {
            this.token = token;
            this.comicId = comicId;
            this.chapterId = chapterId;
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicSection.jhtml";
            // image urls and their page numbers are joined with "|$|"
            for(int i=0; i<urls.size(); i++) {
                // The first entry starts each string and later ones append the separator. For urls
                // [a, b, c] this gives comic_imgs "a|$|b|$|c" and page_num "1|$|2|$|3", with pages
                // counted from 1.
                if(i == 0) {
                    comic_imgs = urls.get(i);
                    page_num = "" + (i+1);
                } else {
                    comic_imgs += "|$|" + urls.get(i);
                    page_num += "|$|" + (i+1);
                }
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // comicId is sent as id and chapterId as section_num.
            params.put("id", comicId);
            params.put("section_num", chapterId);
            params.put("comic_imgs", comic_imgs);
            params.put("page_num", page_num);
            String result = post(path, params);

            BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }

    /**
     * Same two-step flow as uploadChapter, but the files go to uploadVoices as paths, and the
     * returned URLs are saved for chapterID; progress again uses max+1.
     */
    public void uploadCV(final String token, final String chapterID, List<String> filePaths, final ManagerListener listener) {
        UploadManager manager = UploadManager.getManager(context);
        manager.uploadVoices(token, filePaths, new ManagerListener() {
            @Override
            public void OnProgress(int progress, int max) {
                listener.OnProgress(progress, max+1);
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                // data is cast to the List<String> of uploaded audio URLs, in upload order.
                RunInThread(new UploadCVImp(token, chapterID, (List<String>) data, listener));
            }

            @Override
            public void OnFailure(String code, String message) {
                listener.OnFailure(code, message);
            }
        });
    }

    private class UploadCVImp implements Runnable {

        String token;
        String chapterID;
        List<String> urls;

        String audio_hrefs;
        String page_num;

        ManagerListener listener;

        public UploadCVImp(String token, String chapterID, List<String> urls, ManagerListener listener) {
            this.token = token;
            this.chapterID = chapterID;
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicSectionCv.jhtml";
            // Joins the audio URLs and their 1-based positions with "|$|" as UploadChapterImp
            // does: two URLs give audio_hrefs "a|$|b" and page_num "1|$|2".
            for(int i=0; i<urls.size(); i++) {
                if(i == 0) {
                    audio_hrefs = urls.get(i);
                    page_num = "" + (i+1);
                } else {
                    audio_hrefs += "|$|" + urls.get(i);
                    page_num += "|$|" + (i+1);
                }
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // Only the chapter id is sent, as comic_section_id; no comic id goes with it.
            params.put("comic_section_id", chapterID);
            params.put("audio_hrefs", audio_hrefs);
            params.put("page_num", page_num);
            String result = post(path, params);

            BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * A non-empty images list is uploaded first, and the post is saved with the returned URLs. A
     * null or empty list skips the upload and saves the post at once with null urls.
     */
    public void uploadPost(final String token, final String title, final String content, List<File> images, final ManagerListener listener) {
        if(images != null && images.size() != 0) {
            UploadManager manager = UploadManager.getManager(context);
            manager.uploadImages(token, images, new ManagerListener() {
                @Override
                public void OnProgress(int progress, int max) {
                    // The extra step in max+1 matches the chapter and voice flows; the save
                    // request itself reports no progress.
                    listener.OnProgress(progress, max+1);
                }

                @Override
                public void OnSuccess(String code, String message, Object data) {
                    RunInThread(new UploadPostImp(token, title, content, (List<String>) data, listener));
                }

                @Override
                public void OnFailure(String code, String message) {
                    listener.OnFailure(code, message);
                }
            });
        } else {
            // null urls makes UploadPostImp send imgs as an empty string.
            RunInThread(new UploadPostImp(token, title, content, null, listener));
        }
    }

    private class UploadPostImp implements Runnable {

        String token;
        String title;
        String content;
        List<String> urls;

        String images;

        ManagerListener listener;

        public UploadPostImp(String token, String title, String content, List<String> urls, ManagerListener listener) {
            this.token = token;
            this.title = title;
            this.content = content;
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/bbs/saveBbsInfo.jhtml";

            // Only a null list yields ""; uploadPost passes null whenever it has no images to
            // upload.
            if(urls == null) {
                images = "";
            } else {
                // Joins URLs with "|$|" and sends no page numbers: [a, b] gives "a|$|b".
                for(int i=0; i<urls.size(); i++) {
                    if(i == 0) {
                        images = urls.get(i);
                    } else {
                        images += "|$|" + urls.get(i);
                    }
                }
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("title", title);
            params.put("content", content);
            params.put("imgs", images);
            String result = post(path, params);

            BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * Fetches one tag list. type selects the list on the server, and savePath is the cache file
     * name, not a full path.
     */
    private class GetTagsImp implements Runnable {

        String type;
        String savePath;

        ManagerListener listener;

        public GetTagsImp(String type, String savePath, ManagerListener listener) {
            this.type = type;
            this.savePath = savePath;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicTagData.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            // The same endpoint serves both lists; only this type value tells them apart.
            params.put("type", type);
            String result = post(path, params);

            ComicTagListResponse response = new Gson().fromJson(result, ComicTagListResponse.class);
            if(response != null && response.isSuccess()) {
                // The listener is answered before the cache write. Only successful responses are
                // cached, so a failed fetch leaves any older cache file in place for offline use.
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
                // keep the raw response so the tags can be loaded offline
                FileUtils.saveStrToSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, savePath, result);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

}

/*
 * Gives one shared entry point for comic data and comic actions. Content info, cv lists and
 * chapter pages go through ComicCacheManager, which chooses between a stored copy and a fresh
 * load. Chapter info, image comments, comment posting and likes are sent as form parameters by
 * small Runnables handed to RunInThread. Every path ends by reaching the caller's ManagerListener:
 * directly here, inside a Runnable's run(), or by passing the listener on to ComicCacheManager.
 * Each Runnable parses the reply with Gson and calls OnSuccess or OnFailure with the reply's own
 * status and description.
 */
package net.elbenex.bcy.manager.comic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.comic.ComicImageCommentListResponse;
import net.elbenex.bcy.entity.comic.ComicPageListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.NetUtil;

public class ComicManager extends BaseManager {

	/**
	 * Created lazily by getManager and then reused, so the Context from the first call is the one
	 * every later call works with; Context arguments given after that are ignored.
	 */
	private static ComicManager manager;
	private Context context;

	ComicManager(Context context) {
		this.context = context;
	}

	public static ComicManager getManager(Context context) {
		if (manager == null) {
			manager = new ComicManager(context);
		}
		return manager;
	}

	/**
	 * Checks the network first. With a connection, the listener is handed to cacheContentInfo with
	 * false, and this method reports nothing itself. Only when offline is the stored copy
	 * returned, tagged FROM_CACHE; with neither, OnFailure gets ManagerListener.ERROR.
	 */
	public void getContentInfo(String type, String id, ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		if (NetUtil.isNetworkAvailable(context)) {
			ccm.cacheContentInfo(type, id, false, listener);
		} else if (ccm.hasContentInfoCache(type, id)) {
			listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
					ccm.getContentInfoFromCache(type, id));
		} else {
			listener.OnFailure(ManagerListener.ERROR, "no network no cache");
		}
	}

	/**
	 * Unlike getContentInfo, there is no network check and no cache lookup: the request always
	 * goes to cacheContentInfo, with the flag set to true.
	 */
	public void getMineConetetInfo(String type, String id, ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		ccm.cacheContentInfo(type, id, true, listener);
	}

	public void getCvList(String contentType, String contentId, String chapterId, String pageNum,
			ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		if (NetUtil.isNetworkAvailable(context)) {
			ccm.cacheCvList(contentType, contentId, chapterId, pageNum, listener);
		} else if (ccm.hasCvListCache(contentType, contentId, chapterId, pageNum)) {
			listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
					ccm.getCvListFromCache(contentType, contentId, chapterId, pageNum));
		} else {
			listener.OnFailure(ManagerListener.ERROR, "no network no cache");
		}
	}

	/**
	 * Not routed through ComicCacheManager; the work happens in GetChapterInfoImp, given to
	 * RunInThread.
	 */
	public void getChapterInfo(String contentType, String contentId, String chapterId,
			ManagerListener listener) {
		RunInThread(new GetChapterInfoImp(contentType, contentId, chapterId, listener));
	}

	/**
	 * Checks the cache first, the reverse of getContentInfo: a stored copy is returned without
	 * looking at the network, and only a miss hands the listener to cacheChapterImg. The lookup
	 * passes null as the cvId.
	 */
	public void getChapterImgs(String contentType, String contentId, String chapterId,
			ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		if (ccm.hasChaptersImgCache(contentType, contentId, chapterId)) {
			listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
					ccm.getChapersFromCache(contentType, contentId, chapterId, null));
		} else {
			ccm.cacheChapterImg(contentType, contentId, chapterId, listener);
		}
	}

	/**
	 * Same cache-first order as getChapterImgs, but both the cache check and the lookup are keyed
	 * by cvId as well.
	 */
	public void getChapterVoices(String contentType, String contentId, String chapterId,
			String cvId, ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		if (ccm.hasChaptersVoiceCache(contentType, contentId, chapterId, cvId)) {
			listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
					ccm.getChapersFromCache(contentType, contentId, chapterId, cvId));
		} else {
			ccm.cacheChapterVoice(contentType, contentId, chapterId, cvId, listener);
		}
	}

	// cache mode: 1 = images, 2 = voices, 3 = images and voices
	public void getChapter(String contentType, String contentId, String chapterId, String cvId,
			ManagerListener listener) {
		ComicCacheManager ccm = ComicCacheManager.getManager(context);
		// Both checks run before cvId is examined, so when cvId is null the voice result is
		// computed but never used.
		Boolean hasImgCache = ccm.hasChaptersImgCache(contentType, contentId, chapterId);
		Boolean hasVoiceCache = ccm.hasChaptersVoiceCache(contentType, contentId, chapterId, cvId);
		// Without a cv only images matter, so a miss requests CHAPTER_CACHE_TYPE_IMG alone.
		if (cvId == null) {
			if (hasImgCache) {
				listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
						ccm.getChapersFromCache(contentType, contentId, chapterId));
			} else {
				ccm.cacheChapter(contentType, contentId, chapterId, ComicCacheManager.CHAPTER_CACHE_TYPE_IMG,
						listener);
			}
		} else {
			if (hasImgCache && hasVoiceCache) {
				listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache",
						ccm.getChapersFromCache(contentType, contentId, chapterId));
			} else {
				// Only the missing part is requested. For example, with cvId "7", images cached
				// and no voices stored for that cv, the both-cached test fails and this test
				// fails, so the next branch passes CHAPTER_CACHE_TYPE_VOICE. With neither cached,
				// BOTH is passed.
				if (hasVoiceCache) {
					ccm.cacheChapter(contentType, contentId, chapterId, cvId,
							ComicCacheManager.CHAPTER_CACHE_TYPE_IMG, listener);
				} else if (hasImgCache) {
					ccm.cacheChapter(contentType, contentId, chapterId, cvId,
							ComicCacheManager.CHAPTER_CACHE_TYPE_VOICE, listener);
				} else {
					ccm.cacheChapter(contentType, contentId, chapterId, cvId,
							ComicCacheManager.CHAPTER_CACHE_TYPE_BOTH, listener);
				}
			}
		}

	}

	public void getImgComment(String id, ManagerListener listener) {
		RunInThread(new GetImgCommentImp(id, listener));
	}

	public void submitImgComment(String token, String color, String content, String id,
			ManagerListener listener) {
		RunInThread(new SubmitImgCommentImp(token, color, content, id, listener));
	}

	/**
	 * The three like helpers differ only in the type string sent to the server: comic, daily or
	 * cv.
	 */
	public void doLikeComic(String token, String id, ManagerListener listener) {
		doLike(token, "comic", id, listener);
	}

	public void doLikeDaily(String token, String id, ManagerListener listener) {
		doLike(token, "daily", id, listener);
	}

	public void doLikeCv(String token, String id, ManagerListener listener) {
		doLike(token, "cv", id, listener);
	}

	public void doLike(String token, String type, String id, ManagerListener listener) {
		RunInThread(new DoLikeImp(token, type, id, listener));
	}

	/**
	 * Posts a like as token, type and id; on success the listener gets no data. A reply that Gson
	 * turns into null, such as a null or empty body, is reported as status -1 with description
	 * null.
	 */
	private class DoLikeImp implements Runnable {

		String type;
		String id;
		String token;
		ManagerListener listener;

		public DoLikeImp(String token, String type, String id, ManagerListener listener) {
			this.token = token;
			this.type = type;
			this.id = id;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicOrCvLike.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("type", type);
			params.put("id", id);
			String responseText = post(path, params);
			Gson gson = new Gson();
			BaseResponse response = gson.fromJson(responseText, BaseResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}

	/**
	 * Handles the reply the same way as DoLikeImp; the comment's colour is sent with its text, and
	 * the raw reply is logged before parsing.
	 */
	private class SubmitImgCommentImp implements Runnable {

		String token;
		String color;
		String content;
		String id;
		ManagerListener listener;

		public SubmitImgCommentImp(String token, String color, String content, String id,
				ManagerListener listener) {
			this.token = token;
			this.color = color;
			this.id = id;
			this.content = content;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/saveComicSectionDetailsMessage.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("token", token);
			params.put("content", content);
			params.put("color", color);
			String responseText = post(path, params);
			Log.d("submitImgComment============", responseText);
			Gson gson = new Gson();
			BaseResponse response = gson.fromJson(responseText, BaseResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}

	/**
	 * Fetches the comments for one image by id; on success the listener receives the parsed data
	 * object rather than null.
	 */
	private class GetImgCommentImp implements Runnable {
		String id;
		ManagerListener listener;

		public GetImgCommentImp(String id, ManagerListener listener) {
			this.id = id;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/comic/getComicSectionDetailsMessageData.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			String responseText = post(path, params);
			Gson gson = new Gson();
			ComicImageCommentListResponse response = gson.fromJson(responseText,
					ComicImageCommentListResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}

	/**
	 * Loads a chapter's pages using chapterId as the only id sent.
	 */
	private class GetChapterInfoImp implements Runnable {
		ManagerListener listener;
		String contentType;
		String contentId;
		String chapterId;

		public GetChapterInfoImp(String contentType, String contentId, String chapterId,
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
			// The cv id parameter is sent as an empty string, so this request names no cv.
			params.put("comic_section_cv_id", "");
			String responseText = post(path, params);
			Log.d("--------", responseText);
			Gson gson = new Gson();
			ComicPageListResponse response = gson.fromJson(responseText, ComicPageListResponse.class);
			// Success hands over only the page list taken from the response data, not the data
			// object itself.
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData()
						.getComic_section_details_list());
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}
}

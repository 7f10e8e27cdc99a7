/*
 * Reads and posts discussion comments for the bbs, comic and daily article types through one
 * shared instance. Each public helper fills fixed values into one of two general methods,
 * getCommentList or submitComment. Those methods wrap the request in a Runnable given to
 * RunInThread. The Runnable posts form parameters, parses the reply with Gson and reports to the
 * ManagerListener.
 */
package net.elbenex.bcy.manager.comment;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.comment.CommentListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

public class CommentManager extends BaseManager {

	/**
	 * Created on the first getManager call and kept, so Context arguments given after that are not
	 * used.
	 */
	private static CommentManager manager;
	private Context context;

	CommentManager(Context context) {
		this.context = context;
	}

	public static CommentManager getManager(Context context) {
		if (manager == null) {
			manager = new CommentManager(context);
		}
		return manager;
	}

	/**
	 * Both post helpers fix the page size at 10 and the type at bbs. This one filters by the given
	 * targetId, while getPostCommentList passes "0" instead.
	 */
	public void getPostFloorCommentList(String id, String targetId, String pageNum,
			ManagerListener listener) {
		getCommentList(id, "bbs", targetId, pageNum, "10", listener);
	}

	public void getPostCommentList(String id, String pageNum, ManagerListener listener) {
		getCommentList(id, "bbs", "0", pageNum, "10", listener);
	}

	public void getCommentList(String id, String type, String targetId, String pageNum,
			String pageSize, ManagerListener listener) {
		RunInThread(new GetCommentListImp(id, type, targetId, pageNum, pageSize, listener));
	}

	/**
	 * None of the submit helpers send images (null list), and all but submitPostFloorComment send
	 * a targetId of "0".
	 */
	public void submitComicComment(String token, String articleId, String content,
			ManagerListener listener) {
		submitComment(token, "comic", articleId, "0", content, null, listener);
	}

	public void submitDailyComment(String token, String articleId, String content,
			ManagerListener listener) {
		submitComment(token, "daily", articleId, "0", content, null, listener);
	}

	public void submitPostComment(String token, String articleId, String content,
			ManagerListener listener) {
		submitComment(token, "bbs", articleId, "0", content, null, listener);
	}

	public void submitPostFloorComment(String token, String articleId, String targetId,
			String content, ManagerListener listener) {
		submitComment(token, "bbs", articleId, targetId, content, null, listener);
	}

	public void submitComment(String token, String type, String articleId, String targetId,
			String content, List<String> imgUrls, ManagerListener listener) {
		RunInThread(new SubmitCommentImp(token, type, articleId, targetId, content, imgUrls,
				listener));
	}

	private class SubmitCommentImp implements Runnable {
		/**
		 * Starts empty, so a null or empty image list still sends an empty imgs parameter.
		 */
		String imgUrlsStr = "";
		String token, articleId, type, targetId, content;
		List<String> imgUrls;
		ManagerListener listener;

		public SubmitCommentImp(String token, String type, String articleId, String targetId,
				String content, List<String> imgUrls, ManagerListener listener) {
			this.token = token;
			this.type = type;
			this.articleId = articleId;
			this.targetId = targetId;
			this.content = content;
			this.imgUrls = imgUrls;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/discuss/saveUserDiscuss.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("article_type", type);
			params.put("article_id", articleId);
			params.put("target_id", targetId);
			params.put("content", content);
			// Joins the URLs with the separator |$| placed only between items: [a, b, c] becomes
			// a|$|b|$|c, and a single URL is sent unchanged.
			if (imgUrls != null) {
				for (int i = 0; i < imgUrls.size(); i++) {
					imgUrlsStr += (i == 0 ? "" : "|$|") + imgUrls.get(i);
				}
			}
			params.put("imgs", imgUrlsStr);
			String responseText = post(path, params);
			Log.d("----------------", responseText);
			Gson gson = new Gson();
			BaseResponse response = gson.fromJson(responseText, BaseResponse.class);
			// A null parse result, for example from an empty reply, maps to status -1 with message
			// null; otherwise the server's own status and description go to the listener.
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), null);
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}

	private class GetCommentListImp implements Runnable {

		String type, id, pageNum, pageSize, targetId;
		ManagerListener listener;

		public GetCommentListImp(String id, String type, String targetId, String pageNum,
				String pageSize, ManagerListener listener) {
			this.id = id;
			this.type = type;
			this.targetId = targetId;
			this.pageNum = pageNum;
			this.pageSize = pageSize;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/discuss/getDiscussList.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("type", type);
			params.put("target_id", targetId);
			params.put("pageNum", pageNum);
			// The caller's pageSize is sent under the name limitNum.
			params.put("limitNum", pageSize);
			String responseText = post(path, params);
			Gson gson = new Gson();
			CommentListResponse response = gson.fromJson(responseText, CommentListResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
			} else if (response == null) {
				listener.OnFailure("-1", "null");
			} else {
				listener.OnFailure(response.getStatus(), response.getDesc());
			}
		}
	}

}

/*
 * Loads ranking data: a paged rank list that is saved per page and read back from storage when
 * there is no network, and the contents of one ranking fetched by id as a user or comic list.
 * Public calls hand a Runnable to the inherited RunInThread, and each Runnable posts form
 * parameters, parses the JSON reply with Gson and reports through the ManagerListener's OnSuccess
 * or OnFailure.
 */
package net.elbenex.bcy.manager.rank;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.rank.ComicRankListResponse;
import net.elbenex.bcy.entity.rank.RankList;
import net.elbenex.bcy.entity.rank.RankListResponse;
import net.elbenex.bcy.entity.rank.UserRankListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.NetUtil;

public class RankManager extends BaseManager {

	/**
	 * Created lazily by getManager, and the Context from that first call is kept for every later
	 * caller.
	 */
	private static RankManager manager = null;

	private Context context = null;

	RankManager(Context context) {
		this.context = context;
	}

	public static RankManager getManager(Context context) {
		if (manager == null) {
			manager = new RankManager(context);
		}
		return manager;
	}

	/**
	 * With a network the result arrives later from CacheRankListImp. Without one, the listener is
	 * called at once on the caller's thread, with FROM_CACHE and the saved list, or with ERROR
	 * when that page was never saved.
	 */
	public void getRankList(String pageNum, ManagerListener listener) {
		RankManager manager = RankManager.getManager(context);
		if (NetUtil.isNetworkAvailable(context)) {
			manager.cacheRankList(pageNum, listener);
		}
		else {
			if (manager.hasRankListCache(pageNum)) {
				listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache", manager.getRankListFromCache(pageNum));
			}
			else {
				listener.OnFailure(ManagerListener.ERROR, "no network no cache");
			}
		}
	}

	/**
	 * Page "2" is stored as rankList-2 in the DownloadFileHelper cache directory.
	 */
	private static final String rankListSaveName = "rankList";

	public boolean hasRankListCache(String pageNum) {
		return FileUtils.isFileExists(context, DownloadFileHelper.getCacheDir() + File.separator, rankListSaveName + "-" + pageNum);
	}

	/**
	 * Re-parses the raw JSON saved by CacheRankListImp and returns only its data part; getRankList
	 * calls it only after hasRankListCache returned true.
	 */
	public RankList getRankListFromCache(String pageNum) {
		String str = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, rankListSaveName + "-" + pageNum);
		RankListResponse response = new Gson().fromJson(str, RankListResponse.class);
		return response.getData();
	}

	private void cacheRankList(String pageNum, ManagerListener listener) {
		RunInThread(new CacheRankListImp(pageNum, listener));
	}

	/**
	 * @param type
	 *            "user" loads the user list, anything else the comic list
	 */
	public void getRankContentList(String type, String id, ManagerListener listener) {
		// No network check and no cache here: every call posts a request.
		RunInThread(new GetRankContentListImp(type, id, listener));
	}

	private class GetRankContentListImp implements Runnable {
		String id;
		String type; // "user" or comic
		ManagerListener listener;

		public GetRankContentListImp(String type, String id, ManagerListener listener) {
			this.id = id;
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/rank/getRankListById.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			String str = post(path, params);
			// Only exactly "user" selects the user list, and any other value parses as a comic
			// list; a null type throws here, after the request was already sent.
			if (type.equals("user")) {
				UserRankListResponse response = new Gson().fromJson(str, UserRankListResponse.class);
				if (response != null && response.isSuccess()) {
					listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
				}
				else {
					// A null response, as Gson returns for a null body, becomes status "-1" with
					// desc "null"; a parsed but unsuccessful reply passes on the server's status
					// and desc.
					if (response == null) {
						listener.OnFailure("-1", "null");
					}
					else {
						listener.OnFailure(response.getStatus(), response.getDesc());
					}
				}
			}
			else {
				ComicRankListResponse response = new Gson().fromJson(str, ComicRankListResponse.class);
				if (response != null && response.isSuccess()) {
					listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
				}
				else {
					if (response == null) {
						listener.OnFailure("-1", "null");
					}
					else {
						listener.OnFailure(response.getStatus(), response.getDesc());
					}
				}
			}

		}
	}

	/**
	 * Fetches one page of ten entries and, on success, keeps the raw reply so that page can be
	 * served later without a network.
	 */
	private class CacheRankListImp implements Runnable {
		String pageSize = "10";
		String pageNum;
		ManagerListener listener;

		public CacheRankListImp(String pageNum, ManagerListener listener) {
			this.pageNum = pageNum;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/index/getIndexRankData.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNum", pageNum);
			params.put("limitNum", pageSize);
			String str = post(path, params);
			RankListResponse response = new Gson().fromJson(str, RankListResponse.class);
			if (response != null && response.isSuccess()) {
				// Only successful replies are saved, and only after the listener is called, so a
				// failed reply leaves any earlier copy of this page in place.
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
				FileUtils.saveStrToSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, rankListSaveName + "-" + pageNum,
						str);
			}
			else {
				if (response == null) {
					listener.OnFailure("-1", "null");
				}
				else {
					listener.OnFailure(response.getStatus(), response.getDesc());
				}
			}

		}

	}

}

/*
 * Runs the app's searches: hot search keys, comics, dailies, forum posts and users. Each public
 * call hands a Runnable to the inherited RunInThread, and that Runnable posts form parameters,
 * parses the JSON reply with Gson into its own response type and reports through the
 * ManagerListener, passing on the server's status, desc and data on success. Nothing is cached,
 * and the network is not checked first.
 */
package net.elbenex.bcy.manager.search;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.comic.ComicEntityListResponse;
import net.elbenex.bcy.entity.forum.PostListResponse;
import net.elbenex.bcy.entity.search.SearchKeyListResponse;
import net.elbenex.bcy.entity.search.SearchUserListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

public class SearchManager extends BaseManager {

	/**
	 * Created lazily by getManager; later calls return it and ignore their context argument.
	 */
	private static SearchManager manager = null;

	private Context context = null;

	SearchManager(Context context) {
		this.context = context;
	}

	public static SearchManager getManager(Context context) {
		if (manager == null) {
			manager = new SearchManager(context);
		}
		return manager;
	}

	public void getSearchKey(ManagerListener listener) {
		RunInThread(new GetSearchKeyImp(listener));
	}

	public void searchComic(String key, ManagerListener listener) {
		// Comic and daily searches share SearchComicImp and differ only in the comic_type value
		// sent: "comic" here, "daily" in searchDaily.
		RunInThread(new SearchComicImp(key, "comic", listener));
	}

	public void searchDaily(String key, ManagerListener listener) {
		RunInThread(new SearchComicImp(key, "daily", listener));
	}
	
	public void searchPost(String key, ManagerListener listener) {
		RunInThread(new SearchPostImp(key, listener));
	}
	
	public void searchUser(String key, ManagerListener listener) {
		RunInThread(new SearchUserImp(key, listener));
	}

	/**
	 * Always asks for page 1 with limitNum 100, and neither value can be set by callers, so no
	 * other page or size can be requested.
	 */
	private class SearchUserImp implements Runnable {

		String pageNum = "1";
		String pageSize = "100";
		String key;
		ManagerListener listener;

		public SearchUserImp(String key, ManagerListener listener) {
			this.key = key;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/search/getUserInfoListOnSearch.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("search_key", key);
			params.put("pageNum", pageNum);
			params.put("limitNum", pageSize);
			String str = post(path, params);
			// A null response, as Gson returns for a null body, is reported as status "-1" with
			// desc "null"; a parsed reply whose isSuccess is false passes on the server's status
			// and desc.
			SearchUserListResponse response = new Gson().fromJson(str, SearchUserListResponse.class);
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

	/**
	 * Uses the same fixed paging as SearchUserImp, but results are parsed as a forum
	 * PostListResponse.
	 */
	private class SearchPostImp implements Runnable {

		String pageNum = "1";
		String pageSize = "100";
		String key;
		ManagerListener listener;

		public SearchPostImp(String key, ManagerListener listener) {
			this.key = key;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/search/getBbsListOnSearch.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("search_key", key);
			params.put("pageNum", pageNum);
			params.put("limitNum", pageSize);
			String str = post(path, params);
			PostListResponse response = new Gson().fromJson(str, PostListResponse.class);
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

	/**
	 * type is passed through unchanged as comic_type, and the key and fixed paging match the other
	 * searches.
	 */
	private class SearchComicImp implements Runnable {

		String pageNum = "1";
		String pageSize = "100";
		String key;
		String type;
		ManagerListener listener;

		public SearchComicImp(String key, String type, ManagerListener listener) {
			this.key = key;
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/search/getComicListOnSearch.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("search_key", key);
			params.put("comic_type", type);
			params.put("pageNum", pageNum);
			params.put("limitNum", pageSize);
			String str = post(path, params);
			// Comic and daily results both parse into ComicEntityListResponse, so the listener
			// gets the same data type for either.
			ComicEntityListResponse response = new Gson().fromJson(str, ComicEntityListResponse.class);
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

	/**
	 * Fetches the hot search keys and takes no search key or paging.
	 */
	private class GetSearchKeyImp implements Runnable {
		ManagerListener listener;

		public GetSearchKeyImp(ManagerListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/search/getHotSearch.jhtml";
			// The map stays empty, so the request is posted with no parameters.
			Map<String, String> params = new HashMap<String, String>();
			String str = post(path, params);
			SearchKeyListResponse response = new Gson().fromJson(str, SearchKeyListResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
			}
			else {
				// Uses the same failure mapping as the other searches: "-1" and "null" when
				// nothing parsed.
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

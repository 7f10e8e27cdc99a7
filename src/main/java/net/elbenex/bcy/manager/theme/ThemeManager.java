/*
 * Loads theme data: a paged theme list that is saved per page and read back when there is no
 * network, and the contents of one theme fetched by id as a user or comic list. Public calls hand
 * a Runnable to the inherited RunInThread, and that Runnable posts form parameters, parses the
 * JSON reply with Gson and reports through the ManagerListener.
 */
package net.elbenex.bcy.manager.theme;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.theme.ComicThemeListResponse;
import net.elbenex.bcy.entity.theme.ThemeList;
import net.elbenex.bcy.entity.theme.ThemeListResponse;
import net.elbenex.bcy.entity.theme.UserThemeListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.NetUtil;

public class ThemeManager extends BaseManager {

	/**
	 * Created lazily by getManager and then reused, keeping the first caller's Context.
	 */
	private static ThemeManager manager = null;

	private Context context = null;

	ThemeManager(Context context) {
		this.context = context;
	}

	public static ThemeManager getManager(Context context) {
		if (manager == null) {
			manager = new ThemeManager(context);
		}
		return manager;
	}

	/**
	 * Only the online path is asynchronous. Offline, the listener runs on the caller's thread
	 * before this returns, with FROM_CACHE and the saved list, or with ERROR when the page has no
	 * file.
	 */
	public void getThemeList(String pageNum, ManagerListener listener) {
		ThemeManager manager = ThemeManager.getManager(context);
		if (NetUtil.isNetworkAvailable(context)) {
			manager.cacheThemeList(pageNum, listener);
		}
		else {
			if (manager.hasThemeListCache(pageNum)) {
				listener.OnSuccess(ManagerListener.FROM_CACHE, "load from cache", manager.getThemeListFromCache(pageNum));
			}
			else {
				listener.OnFailure(ManagerListener.ERROR, "no network no cache");
			}
		}
	}

	/**
	 * Page "3" is stored as themeList-3 in the DownloadFileHelper cache directory, apart from the
	 * rank list's files.
	 */
	private static final String themeListSaveName = "themeList";

	/**
	 * This is private, so code outside this class reaches the cache only through getThemeList.
	 */
	private boolean hasThemeListCache(String pageNum) {
		return FileUtils.isFileExists(context, DownloadFileHelper.getCacheDir() + File.separator, themeListSaveName + "-" + pageNum);
	}

	/**
	 * Parses the whole saved reply again and keeps only its data part; it is called only once
	 * hasThemeListCache has found the file.
	 */
	private ThemeList getThemeListFromCache(String pageNum) {
		String str = FileUtils.readStrFromSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, themeListSaveName + "-" + pageNum);
		ThemeListResponse response = new Gson().fromJson(str, ThemeListResponse.class);
		return response.getData();
	}

	private void cacheThemeList(String pageNum, ManagerListener listener) {
		RunInThread(new CacheThemeListImp(pageNum, listener));
	}

	/**
	 * Always posts a request. type picks only the parser: "user" gives a UserThemeListResponse and
	 * anything else gives a ComicThemeListResponse.
	 */
	public void getThemeContentList(String type, String id, ManagerListener listener) {
		RunInThread(new GetThemeContentListImp(type, id, listener));
	}

	private class GetThemeContentListImp implements Runnable {
		String id;
		String type; // "user" or comic
		ManagerListener listener;

		public GetThemeContentListImp(String type, String id, ManagerListener listener) {
			this.id = id;
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/theme/getThemeListById.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			String str = post(path, params);
			// A null type throws here, after the request was already sent.
			if (type.equals("user")) {
				UserThemeListResponse response = new Gson().fromJson(str, UserThemeListResponse.class);
				if (response != null && response.isSuccess()) {
					listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
				}
				else {
					// A reply that does not parse is reported as "-1" with desc "null"; otherwise
					// the server's status and desc are passed on.
					if (response == null) {
						listener.OnFailure("-1", "null");
					}
					else {
						listener.OnFailure(response.getStatus(), response.getDesc());
					}
				}
			}
			else {
				ComicThemeListResponse response = new Gson().fromJson(str, ComicThemeListResponse.class);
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

	private class CacheThemeListImp implements Runnable {
		/**
		 * Sent as limitNum, so every page that is requested and cached uses this size of ten.
		 */
		String pageSize = "10";
		String pageNum;
		ManagerListener listener;

		public CacheThemeListImp(String pageNum, ManagerListener listener) {
			this.pageNum = pageNum;
			this.listener = listener;
		}

		@Override
		public void run() {
			String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/index/getIndexThemeData.jhtml";
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNum", pageNum);
			params.put("limitNum", pageSize);
			String str = post(path, params);
			ThemeListResponse response = new Gson().fromJson(str, ThemeListResponse.class);
			if (response != null && response.isSuccess()) {
				listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
				// The file is written only for successful replies and only after the listener has
				// been told, so this code never saves a failed reply over an earlier copy of the
				// page.
				FileUtils.saveStrToSDCard(context, DownloadFileHelper.getCacheDir() + File.separator, themeListSaveName + "-" + pageNum, str);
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

/*
 * Picks the source for main-screen ads and comic lists. With network it asks MainCacheManager to
 * fetch in the background, which also refreshes the file cache. Offline it answers synchronously
 * from that cache with FROM_CACHE, or with ERROR when nothing is cached.
 */
package net.elbenex.bcy.manager.main;

import android.content.Context;

import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.tools.NetUtil;

public class MainManager extends BaseManager{
	private static MainManager manager;
	private Context context;
	
	MainManager(Context context){
		this.context = context;
	}

	public static MainManager getManager(Context context){
		if(manager == null)
			manager = new MainManager(context);
		return  manager;
	}
	
	public void getAds(ManagerListener listener){
		MainCacheManager cm = MainCacheManager.getManager(context);
		if(NetUtil.isNetworkAvailable(context)){
			cm.cacheAd(listener);
		}else{
			if(cm.hasAdCache()){
				listener.OnSuccess(ManagerListener.FROM_CACHE,"load from cache",cm.getAdFromCache());
			}else{
				listener.OnFailure(ManagerListener.ERROR,"no network no cache");
			}
		}
	}
	/**
	 * The same type and pageNum select both the network request and the cache file, so an offline
	 * read returns the page last fetched online for that pair.
	 */
	public void getComicList(String type,String pageNum, ManagerListener listener){
		MainCacheManager cm = MainCacheManager.getManager(context);
		if(NetUtil.isNetworkAvailable(context)){
			cm.cacheComicList(type,pageNum,listener);
		}else{
			if(cm.hasComicListCache(type,pageNum)){
				listener.OnSuccess(ManagerListener.FROM_CACHE,"load from cache",cm.getComicListFromCache(type,pageNum));
			}else{
				listener.OnFailure(ManagerListener.ERROR,"no network no cache");
			}
		}
	}
}

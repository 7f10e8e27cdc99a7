/*
 * Sets up one process-wide instance at startup and hands it out through the static getApp.
 * onCreate records the instance, then configures FileDownloader, GalleryFinal and the WeChat API
 * in that order. The rest of the class is a cache of session data (account, user info, ads, tag
 * lists, current comic) in plain fields that other code sets and reads, plus a shared thread pool
 * created on first request. The fields have no synchronization and keep their values until a
 * setter overwrites them.
 */
package net.elbenex.bcy.app;

import android.app.Application;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.Proxy;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.ad.AdList;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.publish.ComicTag;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.view.image.GlideImageLoader;
import net.elbenex.bcy.view.image.GlidePauseOnScrollListener;

public class AppApplication extends Application {
	
    /**
     * Holds the instance set in onCreate; it stays null until onCreate runs.
     */
    private static AppApplication mAppApplication;
    private Account account;
    private AdList ads;
    private UserInfo userInfo;
    private ExecutorService threadPool;
    private ComicDetails currentComicDetail;
    private List<ComicTag> comicTags;
    private List<ComicTag> dailyTags;
    private IWXAPI wxApi;
    
    
	@Override
    public void onCreate() {
        super.onCreate();
        // The instance is recorded before the library setup below runs.
        mAppApplication = this;
        initFileDownloader();
        initGalleryFinal();
        initWxApi();
    }
	private void initGalleryFinal() {
		ThemeConfig theme = new ThemeConfig.Builder().build();
		// Turns on editing and cropping for picked images.
		FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableEdit(true).setEnableCrop(true).build();
		// Uses Glide to load images, together with the default theme and the function settings
		// above.
		CoreConfig coreConfig = new CoreConfig.Builder(this, new GlideImageLoader(), theme)
		        .setFunctionConfig(functionConfig)
		        .setPauseOnScrollListener(new GlidePauseOnScrollListener(false, true))
		        .build();
		GalleryFinal.init(coreConfig);
	}
	private void initFileDownloader() {
		// The downloader connects with a 15 s connect timeout and no proxy.
		FileDownloader.setupOnApplicationOnCreate(this)
		        .connectionCreator(new FileDownloadUrlConnection.Creator(
		                new FileDownloadUrlConnection.Configuration()
		                        // connection timeout
		                        .connectTimeout(15_000)
		                        // connect directly, without a proxy
		                        .proxy(Proxy.NO_PROXY)))
		        .commit();
	}
    /**
     * Returns null if called before onCreate has run.
     */
    public static AppApplication getApp(){
    	return mAppApplication;
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

    /**
     * Creates one pool on the first call and returns that same pool on every later call.
     */
    public ExecutorService getThreadPool() {
		if (null == threadPool) {
			int cpu_count = Runtime.getRuntime().availableProcessors();
            // Two threads plus three per core, so a 4-core device gets 2 + 12 = 14 threads.
            int size = 2 + (3 * cpu_count);
            threadPool = Executors.newFixedThreadPool(size);
		}
		return threadPool;
	}
    
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public AdList getAdlist() {
		return ads;
	}
	public void setAdList(AdList ads) {
		this.ads = ads;
	}
	public List<ComicTag> getComicTags() {
		return comicTags;
	}
	public void setComicTags(List<ComicTag> comicTags) {
		this.comicTags = comicTags;
	}
	public List<ComicTag> getDailyTags() {
		return dailyTags;
	}
	public void setDailyTags(List<ComicTag> dailyTags) {
		this.dailyTags = dailyTags;
	}
	public ComicDetails getCurrentComicDetail() {
		return currentComicDetail;
	}
	public void setCurrentComicDetail(ComicDetails currentComicDetail) {
		this.currentComicDetail = currentComicDetail;
	}

	/**
	 * Null until initWxApi has run from onCreate.
	 */
	public IWXAPI getWxApi() {
		return wxApi;
	}
	private void initWxApi() {
		// The same app id is passed to createWXAPI and to registerApp.
		wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
		wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
	}
}

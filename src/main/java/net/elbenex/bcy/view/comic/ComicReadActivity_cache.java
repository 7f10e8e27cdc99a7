/*
 * Shows one downloaded comic chapter as a swipeable page viewer that runs in either a watching
 * mode or a recording mode. onCreate reads the chapter, comic and voice choices from the launching
 * Intent, then downloads the chapter through ComicManager behind a progress dialog. On success it
 * writes a cache row, loads the image and voice page lists from the local cache, and binds
 * AudioService; the views are first built when that binding connects, so every audio call relies
 * on audioService having been set there. In watching mode each page change fetches that page's
 * comments from the server, feeds them to the danmaku view from a background thread, and plays the
 * page's voice. In recording mode each page gets its own recording file, and swiping past the last
 * page offers to check and upload all of them.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterCheckBox;
import net.elbenex.bcy.custom.ColorFilterImageView;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.imageshow.ExtendedViewPager;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.comic.ComicImageComment;
import net.elbenex.bcy.entity.comic.ComicImageCommentList;
import net.elbenex.bcy.entity.comic.ComicPage;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.comic.ComicCacheManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.service.AudioService;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.account.LoginActivity;

/**
 * pagerCurrentNum is the zero-based index of the page on screen and keys audio lookups, recording
 * file names and comment requests. isPlaying and isRecording are plain flags. lastState is only
 * updated while the last page is showing.
 */
public class ComicReadActivity_cache extends BaseActivity {

	// 基础
	private Activity activity;
	/**
	 * Starts from the Intent extra, defaulting to false, and only the enter-record dialog changes
	 * it, always to true. It picks which bars are built and where playAudio looks for files.
	 */
	private Boolean isRecordMode;
	/**
	 * Filled by initData from the chapter image cache and left null when that cache is absent. The
	 * pager, the page counter and every comment lookup index into it.
	 */
	private List<ComicPage> imgPages;
	/**
	 * Null when no CV is selected or its voice cache is missing; playAudio then unticks the audio
	 * box instead of playing.
	 */
	private List<ComicPage> voicePages;
	private String imgDir;
	private String voiceDir;
	/**
	 * Recordings here are named by zero-based page index, so checkUploadVoice and uploadCV can
	 * rebuild every path from the index alone.
	 */
	private String recordDir;
	private List<ComicVoice> cvList;
	private String type;
	private String comicID;
	private ComicDetails comicDetails;
	private String chapterID;
	private ComicChapter selectChapter;
	/**
	 * May be null, meaning the chapter is read without voice. A CV picked in
	 * ComicReadCVSelectActivity replaces it.
	 */
	private ComicVoice selectCv;

	// 弹框
	private MAlertDialog alertDialog;
	MConfirmDialog recordDialog;
	MConfirmDialog uploadFinishDialog;
	MConfirmDialog loginDialog;

	// 视图
	// 菜单栏
	private ColorFilterImageView menu;
	private View menuViews;
	// 录音界面
	private View recordBar;
	private ColorFilterImageView RecordPrevious;
	private ColorFilterImageView RecordNext;
	private ColorFilterCheckBox checkBoxRecord;
	private ColorFilterCheckBox checkBoxAudition;
	/**
	 * Taken from the background of record_anim_img and set to loop. setRecordToast starts and
	 * stops it together with the recording banner.
	 */
	AnimationDrawable recordAnim;
	// 观看界面
	private View bottomBar;
	private ColorFilterCheckBox checkBoxAudio;
	private ColorFilterCheckBox checkBoxDanmu;
	// 滑动组件
	private ExtendedViewPager mViewPager;
	// 当前页数指示
	private TextView pagerNum;

	// 弹幕
	private View danmuBar;
	private RadioGroup colorGroup;
	private EditText danmuEt;
	private Button danmuBtn;
	private IDanmakuView mDanmakuView;
	private BaseDanmakuParser mParser;
	private DanmakuContext mDamakuContext;
	/**
	 * The colour name is what gets sent to the server, while selectedColorInt is what a locally
	 * added comment is drawn with. The colour group always sets the two together.
	 */
	private String selectedColor;
	private int selectedColorInt;
	/**
	 * Holds the comment list from the latest server reply. Each page's fetch replaces it.
	 */
	private List<ComicImageComment> danmus;
	/**
	 * Feeds one page's comments into the danmaku view. A new page interrupts the previous thread,
	 * and so does onDestroy.
	 */
	Thread addDanmusThread;

	// 网络
	private static Handler handler = new Handler();
	private MAnimProgressDialog progress;
	MAnimProgressDialog downloadProgress;
	/**
	 * Set from the listener arguments so that the Runnables posted to handler read them when they
	 * run. Given current 3 and total 12, the progress shown is 3 * 100 / 12 = 25.
	 */
	private String voiceUploadMessage;
	private int voiceUploadTotal;
	private int voiceUploadCurrent;

	// 后台录音服务
	private AudioService audioService;
	/**
	 * Set on connect and cleared on disconnect.
	 */
	private Boolean isBound = false;
	/**
	 * onServiceConnected is where initViews is first called. Until the bind completes there are no
	 * bars, no pager and no audioService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 获取Binder，取得服务
			AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
			audioService = binder.getService();
			isBound = true;
			// 初始化组件
			initViews(isRecordMode);

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			isBound = false;
		}
	};

	// 当前页数
	private int pagerCurrentNum;

	// 自动翻页
	private Boolean isAutoPlay = false;

	// 是否观看（自动或被动）语音播放中
	private Boolean isPlaying = false;
	// 是否正在录音
	private Boolean isRecording = false;

	// 上一个翻页状态 1：正被拖动 2：正在滑向下一张或前一张 0：完成操作即已经停止滑动
	private int lastState = -1;

	/**
	 * downloadProgress must exist before downloadData runs, and getIntentData must run first so
	 * that type and the ids are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comic_read);

		activity = this;
		downloadProgress = new MAnimProgressDialog(activity);
		getIntentData();
		downloadData(selectCv);
	}

	@Override
	protected void onDestroy() {
		// audioService is only non-null after a successful bind, so the unbind happens only when a
		// bind took place.
		if (audioService != null) {
			audioService.stopAudio();
			unbindService(mConnection);
		}
		// Stops the feeding thread and releases the comment view with the screen.
		if (addDanmusThread != null) {
			addDanmusThread.interrupt();
		}
		if (mDanmakuView != null) {
			mDanmakuView.release();
		}

		super.onDestroy();
	}

	// 获取主activity传递的数据
	private void getIntentData() {
		// SelectChapter must be present because chapterID is read from it at once. SelectCv and
		// cvList may be absent and stay null.
		type = this.getIntent().getStringExtra("Type");
		comicID = this.getIntent().getStringExtra("ComicID");
		selectChapter = (ComicChapter) this.getIntent().getSerializableExtra("SelectChapter");
		chapterID = selectChapter.getId();
		isRecordMode = this.getIntent().getBooleanExtra("isRecordMode", false);

		comicDetails = (ComicDetails) this.getIntent().getSerializableExtra("ComicDetails");

		selectCv = (ComicVoice) this.getIntent().getSerializableExtra("SelectCv");
		cvList = (List<ComicVoice>) this.getIntent().getSerializableExtra("cvList");

	}

	// 下载数据
	private void downloadData(ComicVoice cv) {

		// Pressing back while the first download runs leaves the reader, since there is nothing to
		// show yet.
		downloadProgress.setBackListener(new MAnimProgressDialog.OnBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

		downloadProgress.doShow();
		// Shows a non-zero value before the first progress callback arrives.
		downloadProgress.setProgress(1);

		// 下载章节数据
		ComicManager manager = ComicManager.getManager(this);
		ManagerListener listener = new ManagerListener() {

			@Override
			public void OnProgress(int current, int total) {

				// Integer percentage; for example, 3 of 4 parts gives 75.
				int num = current * 100 / total;

				downloadProgress.setProgress(num);
			}

			@Override
			public void OnSuccess(String code, String message, Object data) {

				// The order matters. The cache row is written first, then initData fills imgPages,
				// and only then is the service bound, whose connect callback builds the pager from
				// those lists.
				downloadProgress.dismiss();
				// 存储到数据库
				saveCacheDataToDB();
				initData();
				bindAudioService();
			}

			@Override
			public void OnFailure(String code, String message) {

				downloadProgress.dismiss();
				finish();
			}
		};

		// With no CV a null voice id is passed and only the images are fetched.
		if (cv != null) {
			// 含语音的下载
			manager.getChapter(type, comicID, chapterID, cv.getId(), listener);
		} else {
			manager.getChapter(type, comicID, chapterID, null, listener);
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The reply arrives in mConnection,
	 * which continues startup.
	 */
	private void bindAudioService() {
		// 启动后台音频录制服务
		Intent intent = new Intent(this, AudioService.class);
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	// 存储缓存数据
	private void saveCacheDataToDB() {

		// The ids go through Integer.parseInt, so a non-numeric comicID or chapterID throws
		// NumberFormatException. This runs after every successful download, including a CV change.
		CacheDbManager manager = new CacheDbManager(activity);

		ChapterCache cache = new ChapterCache();
		cache.setContentId(Integer.parseInt(comicID));
		cache.setChapterId(Integer.parseInt(chapterID));
		cache.setContentType(type);
		cache.setContentName(comicDetails.getComic_name());
		cache.setContentImage(comicDetails.getComic_header());
		manager.add(cache);
	}

	// 设置初始化数据
	private void initData() {
		// 初始化
		imgPages = null;
		// Both lists are reset first, so a missing cache leaves null rather than the previous CV's
		// pages. voiceDir is only recomputed when a CV is selected.
		voicePages = null;
		recordDir = DownloadFileHelper.getChapterRecordDir(type, comicID, chapterID);
		imgDir = DownloadFileHelper.getChapterImgDir(type, comicID, chapterID);

		ComicCacheManager ccm = ComicCacheManager.getManager(this);
		if (ccm.hasChaptersImgCache(type, comicID, chapterID)) {
			imgPages = ccm.getChapersFromCache(type, comicID, chapterID);
		}
		if (selectCv != null) {
			voiceDir = DownloadFileHelper.getChapterVoiceDir(type, comicID, chapterID, selectCv.getId());
			if (ccm.hasChaptersVoiceCache(type, comicID, chapterID, selectCv.getId())) {
				voicePages = ccm.getChapersFromCache(type, comicID, chapterID, selectCv.getId());
			}

		}
	}

	// 播放录音||语音
	private void playAudio(int position) {
		// In record mode the path is built from pagerCurrentNum, the same name startRecord used.
		// In watching mode it is built from the voice page at position.
		String voicePath;
		if (isRecordMode) {
			voicePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + pagerCurrentNum);

		} else {
			if (voicePages == null) {
				isPlaying = false;
				checkBoxAudio.setChecked(false);
				return;
			}
			voicePath = FileUtils.getFilePath(getApplicationContext(), voiceDir,
					voicePages.get(position).getAudio_href());
		}

		// 判断语音是否存在
		if (!new File(voicePath).exists()) {
			// Unticking the box of the current mode keeps the UI in step with the silence. In
			// watching mode this also fires checkBoxAudio's listener, which calls stopAudio.
			if (isRecordMode) {
				checkBoxAudition.setChecked(false);
			} else {
				checkBoxAudio.setChecked(false);
			}
			return;
		}
		// The file must be loaded into the service before playAudio starts it.
		audioService.initAudio(voicePath);
		// 录音模式下观看栏未初始化
		if (!isRecordMode) {
			checkBoxAudio.setChecked(true);
		}
		audioService.playAudio(new AudioService.AudioListener() {

			@Override
			public void onFinish() {
				// Without auto-play, unticking the active box on finish runs that box's listener,
				// which stops the audio and clears isPlaying.
				if (isAutoPlay) {
					mViewPager.setCurrentItem(pagerCurrentNum + 1);
				} else if (isRecordMode) {
					checkBoxAudition.setChecked(false);
				} else {
					checkBoxAudio.setChecked(false);
				}
			}
		});
		isPlaying = true;

	}

	// 停止播放
	private void stopAudio() {
		// Clears isPlaying so the flag follows the service even when stopping was triggered by a
		// checkbox.
		audioService.stopAudio();
		isPlaying = false;
	}

	// 开始录音
	private void startRecord(int position) {
		// The banner shows first, then the service records to recordDir under the page index. For
		// example, the third page is saved as "2".
		setRecordToast(true);
		audioService.startRecord(recordDir, "" + position);
	}

	// 停止录音
	private void stopRecord() {
		audioService.stopRecord();
		setRecordToast(false);
	}

	/**
	 * Record mode skips initDanmaku and initDanmuBar. In watching mode initDanmaku must come
	 * before initViewPager, because the pager's first comment fetch ends up in addDanmus, which
	 * uses mDanmakuView. initViewPager reads the isRecordMode field, not this parameter.
	 */
	private void initViews(Boolean isRecordModel) {
		alertDialog = new MAlertDialog(this);

		if (isRecordModel) {
			isAutoPlay = false;
			initViewPager();
			setBottomBar(false);

			initRecordBar(true);
			initMenu(false);
		} else {
			isAutoPlay = false;
			initDanmaku();
			initViewPager();
			setBottomBar(true);
			initRecordBar(false);
			initMenu(true);
			initDanmuBar();

			// Starts the voice of the first page right after the views exist.
			playAudio(0);
		}
	}

	// 设置底部播放栏
	private void setBottomBar(Boolean isDisplay) {
		// Only the watching mode wires the checkboxes. Record mode merely hides the bar, so
		// checkBoxAudio and checkBoxDanmu stay unset there.
		bottomBar = findViewById(R.id.bottom_bar);
		if (isDisplay) {
			bottomBar.setVisibility(View.VISIBLE);

			checkBoxAudio = (ColorFilterCheckBox) findViewById(R.id.checkbox_audio);
			// Ticking the box plays the page on screen; unticking it stops playback. playAudio and
			// its finish callback also change this box, so they run through the same listener.
			checkBoxAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					if (isChecked) {
						playAudio(pagerCurrentNum);
					} else {
						stopAudio();
					}
				}
			});

			checkBoxDanmu = (ColorFilterCheckBox) findViewById(R.id.checkbox_danmu);
			checkBoxDanmu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					if (isChecked) {
						mDanmakuView.show();

					} else {
						mDanmakuView.hide();
					}
				}
			});
		} else {
			bottomBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Only the record branch sets the buttons, the checkboxes and recordAnim, which setRecordToast
	 * and the pager listener use in record mode.
	 */
	private void initRecordBar(Boolean isDisplay) {
		recordBar = findViewById(R.id.record_bar);
		if (isDisplay) {
			recordBar.setVisibility(View.VISIBLE);

			RecordPrevious = (ColorFilterImageView) findViewById(R.id.record_previous);
			RecordNext = (ColorFilterImageView) findViewById(R.id.record_next);
			checkBoxRecord = (ColorFilterCheckBox) findViewById(R.id.record_record);
			checkBoxAudition = (ColorFilterCheckBox) findViewById(R.id.record_play);

			RecordPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moving the pager fires onPageSelected, which updates pagerCurrentNum and
					// stops any recording in progress.
					if (pagerCurrentNum > 0) {
						mViewPager.setCurrentItem(pagerCurrentNum - 1);
					} else {
						Toast.makeText(getApplicationContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
					}
				}
			});

			RecordNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last valid index is size - 1; for example, with 8 pages Next stops at
					// index 7.
					if (pagerCurrentNum < imgPages.size() - 1) {
						mViewPager.setCurrentItem(pagerCurrentNum + 1);
					} else {
						Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
					}
				}
			});

			checkBoxAudition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

					// Listening is refused while recording. The reset calls this listener once
					// more with false, and that call hits the same check and returns without
					// further change.
					if (checkBoxRecord.isChecked()) {
						checkBoxAudition.setChecked(false); // 改变选中的状态
						return;
					}

					if (isChecked) {
						playAudio(pagerCurrentNum);
					} else {
						stopAudio();
					}
				}
			});

			checkBoxRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

					// Any playback is stopped before recording starts or stops, so the service
					// never records and plays at once.
					if (checkBoxAudition.isChecked()) {
						stopAudio();
						checkBoxAudition.setChecked(false);
					}
					if (isChecked) {
						startRecord(pagerCurrentNum);
					} else {
						// 停止录音后才允许播放
						checkBoxAudition.setEnabled(true);
						stopRecord();
					}
				}
			});

			// The background must be an AnimationDrawable, or the cast throws.
			ImageView animImageView = (ImageView) findViewById(R.id.record_anim_img);
			recordAnim = (AnimationDrawable) animImageView.getBackground();
			recordAnim.setOneShot(false);

		} else {
			recordBar.setVisibility(View.GONE);
		}
	}

	/**
	 * recordAnim is only set by initRecordBar in record mode, so this is only reached from the
	 * recording calls.
	 */
	private void setRecordToast(Boolean isDisplay) {
		if (isDisplay) {
			recordAnim.start();
			findViewById(R.id.record_toast).setVisibility(View.VISIBLE);
		} else {
			recordAnim.stop();
			findViewById(R.id.record_toast).setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		// The adapter shows imgPages from imgDir. The counter below is one-based while
		// pagerCurrentNum is zero-based.
		mViewPager.setAdapter(new TouchImageAdapter(this, imgPages, imgDir, true));
		mViewPager.setCurrentItem(0);
		pagerCurrentNum = 0;

		pagerNum = (TextView) findViewById(R.id.page_number);
		pagerNum.setText("1/" + imgPages.size());

		if (!isRecordMode)
			showCurrentPageDanmu();
		// 页数滑动监听
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Example: position 4 of a 10-page chapter shows "5/10".
				pagerCurrentNum = position;
				pagerNum.setText((position + 1) + "/" + imgPages.size());

				// Leaving a page while recording unticks the record box, whose listener stops that
				// page's recording before the new page can be recorded.
				if (isRecordMode && checkBoxRecord.isChecked()) {
					// 改变录音和播放的选中状态
					if (checkBoxRecord.isChecked())
						checkBoxRecord.setChecked(false);
					if (checkBoxAudition.isChecked())
						checkBoxAudition.setChecked(false);
				}

				// Each page in watching mode fetches its own comments and plays its own voice.
				if (!isRecordMode) {
					showCurrentPageDanmu();
					playAudio(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 如果是最后一页
				if (pagerCurrentNum + 1 == imgPages.size()) {
					// 拖动后停止滑动
					if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
						// Fires when a drag on the last page goes straight from dragging to idle
						// with no settling, which is what pulling past the end produces. Record
						// mode asks to upload; watching mode opens the finish screen.
						if (isRecordMode) {
							uploadRecordDialog();
						} else {
							// 跳转阅读完成界面
							startReadFinishActivity();
						}
					}
					// lastState is only tracked here, on the last page, and the check above
					// compares against it.
					lastState = state;
				}

			}
		});
	}

	private void startReadFinishActivity() {
		// Hands on the same extras this activity was started with. finish then takes the reader
		// off the back stack.
		Intent intent = new Intent(activity, ComicReadFinishActivity.class);
		intent.putExtra("ComicDetails", comicDetails);
		intent.putExtra("cvList", (Serializable) cvList);
		intent.putExtra("Type", type);
		intent.putExtra("ComicID", comicID);
		intent.putExtra("SelectChapter", selectChapter);
		intent.putExtra("SelectCv", selectCv);

		startActivity(intent);
		finish();
	}

	// 录音完毕提交
	private void uploadRecordDialog() {
		// Confirming leads to checkUploadVoice; cancelling only closes the dialog, so the user
		// stays on the last page.
		recordDialog = new MConfirmDialog(this);
		recordDialog.setTitle("是否提交本次录音?");
		recordDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordDialog.dismiss();
				checkUploadVoice();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordDialog.dismiss();
			}
		});
		recordDialog.show();
	}

	// 提交前，检查录音文件是否齐了
	private void checkUploadVoice() {
		// Every index from 0 to size - 1 needs a file, and the loop checks all of them. With 5
		// pages and no file "3", the alert shows and nothing is uploaded.
		Boolean result = true;
		for (int i = 0; i < imgPages.size(); i++) {
			String filePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + i);
			if (!new File(filePath).exists()) {
				result = false;
			}
		}

		if (result) {
			checkAccount();
		} else {
			alertDialog.setAlertText("请为所有图片录制语音后上传！");
			alertDialog.show();
		}
	}

	private void checkAccount() {
		// A missing account opens the login prompt instead. Nothing here retries the upload after
		// logging in.
		if (AppApplication.getApp().getAccount() == null) {
			showLoginDialog();
		} else {
			uploadCV();
		}
	}

	/**
	 * Shared by the upload path and the comment submit button. Confirming opens LoginActivity on
	 * top of the reader.
	 */
	private void showLoginDialog() {
		loginDialog = new MConfirmDialog(this);
		loginDialog.setTitle("登入后才能操作，现在就登入?");
		loginDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});
		loginDialog.show();
	}

	// 上传录音
	private void uploadCV() {

		// Paths are listed in page order, matching the names written by startRecord. Callers reach
		// this only after checkUploadVoice and checkAccount, so every file exists and an account
		// is set.
		List<String> uploadFiles = new ArrayList<String>();
		for (int i = 0; i < imgPages.size(); i++) {
			// 音频文件路径
			String filePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + i);
			uploadFiles.add(filePath);
		}

		progress = new MAnimProgressDialog(this);
		progress.show();
		progress.setProgress(1);

		PublishManager manager = PublishManager.getManager(this);

		manager.uploadCV(AppApplication.getApp().getAccount().getToken(), chapterID, uploadFiles,
				new ManagerListener() {

					@Override
					public void OnProgress(int current, int total) {
						voiceUploadCurrent = current;
						voiceUploadTotal = total;

						// Each callback posts its view work through handler rather than touching
						// the dialog directly.
						handler.post(new Runnable() {

							@Override
							public void run() {
								int num = voiceUploadCurrent * 100 / voiceUploadTotal;
								progress.setProgress(num);

							}
						});
					}

					@Override
					public void OnSuccess(String code, String message, Object data) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								showUploadFinishDialog();
							}
						});
					}

					@Override
					public void OnFailure(String code, String message) {
						// The message is stored in a field so the posted Runnable can read it.
						voiceUploadMessage = message;

						handler.post(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								alertDialog.setAlertText(voiceUploadMessage + "，请稍后再试！");
								alertDialog.show();
							}
						});
					}
				});
	}

	private void showUploadFinishDialog() {
		uploadFinishDialog = new MConfirmDialog(this);
		uploadFinishDialog.setTitle("上传成功！确认退出，取消留在录音界面");
		// The first listener exits the reader. The second only closes the dialog so recording can
		// continue.
		uploadFinishDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFinishDialog.dismiss();
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFinishDialog.dismiss();
			}
		});
		uploadFinishDialog.show();
	}

	/**
	 * Watching mode shows the menu icon with its item row collapsed. Tapping the icon expands the
	 * row, and click collapses it again.
	 */
	private void initMenu(boolean isDisplay) {
		menu = (ColorFilterImageView) findViewById(R.id.menu);
		menuViews = findViewById(R.id.menu_views);

		if (isDisplay) {
			menu.setVisibility(View.VISIBLE);
			menuViews.setVisibility(View.GONE);

			menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menu.setVisibility(View.GONE);
					menuViews.setVisibility(View.VISIBLE);
				}
			});
		} else {
			menu.setVisibility(View.GONE);
			menuViews.setVisibility(View.GONE);

		}
	}

	// 菜单选项事件
	public void click(View view) {

		// Has the public void method taking a View shape that a layout's android:onClick needs.
		// Every branch, including unknown ids, ends by collapsing the menu back to its icon.
		switch (view.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu_audio:
			// Toggling the box runs its listener, which plays or stops the current page. The menu
			// only shows in watching mode, where checkBoxAudio exists.
			if (checkBoxAudio.isChecked()) {
				checkBoxAudio.setChecked(false);
			} else {
				checkBoxAudio.setChecked(true);
			}
			break;
		case R.id.menu_cv:
			showCVSelect(cvList);
			break;
		case R.id.menu_danmu:
			danmuBar.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_record:
			checkEnterRecordDialog();
			break;

		default:
			break;
		}
		menuViews.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
	}

	/**
	 * Confirming rebuilds the screen through initViews with record mode on. That hides the bottom
	 * bar and the menu and shows the record bar on page 1.
	 */
	private void checkEnterRecordDialog() {
		enterRecordDialog = new MConfirmDialog(this);
		enterRecordDialog.setTitle("确认进入录音模式？");
		enterRecordDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterRecordDialog.dismiss();
				isRecordMode = true;
				initViews(isRecordMode);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterRecordDialog.dismiss();
			}
		});
		enterRecordDialog.show();
	}

	MConfirmDialog enterRecordDialog;

	// CV选择栏
	private void showCVSelect(List<ComicVoice> list) {
		// The list goes out as a Serializable extra. The choice comes back to onActivityResult
		// under request code 2.
		Intent intent = new Intent(this, ComicReadCVSelectActivity.class);
		intent.putExtra("list", (Serializable) list);
		startActivityForResult(intent, 2); // 2请求码表示cv

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 返回的CV参数选择
		if (requestCode == 2) {
			// Only result code 10 carries a new CV, read from the "ComicVoice" extra. Any other
			// result leaves the current voice in place.
			switch (resultCode) {
			case 10:
				selectCv = (ComicVoice) intent.getSerializableExtra("ComicVoice");
				changeCV(selectCv);
				break;
			default:
				break;
			}
		}
	}

	// 更换CV
	private void changeCV(ComicVoice cv) {

		// Unlike the first download, back does nothing here, so the switch cannot be cancelled.
		// Failure still closes the reader.
		downloadProgress.doShow();

		// The service is not rebound and the views are not rebuilt; only the lists change and the
		// current page replays.
		downloadProgress.setBackListener(new MAnimProgressDialog.OnBackListener() {

			@Override
			public void onBack() {
			}
		});
		downloadProgress.setProgress(1);

		ComicManager manager = ComicManager.getManager(this);
		ManagerListener listener = new ManagerListener() {

			@Override
			public void OnProgress(int current, int total) {

				int num = current * 100 / total;

				downloadProgress.setProgress(num);
			}

			@Override
			public void OnSuccess(String code, String message, Object data) {
				// 刷新页面
				downloadProgress.dismiss();
				// 存储到数据库
				saveCacheDataToDB();
				// This reloads voicePages from the new CV's cache and plays the new voice of the
				// page that is showing.
				initData();
				playAudio(pagerCurrentNum);

			}

			@Override
			public void OnFailure(String code, String message) {

				downloadProgress.dismiss();
				finish();
			}
		};

		if (cv != null) {
			// 含语音的下载
			manager.getChapter(type, comicID, chapterID, cv.getId(), listener);
		} else {
			manager.getChapter(type, comicID, chapterID, null, listener);
		}
	}

	private void initDanmuBar() {
		danmuBar = $(R.id.page_danmu_bar);
		// Tapping the bar itself hides it.
		danmuBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				danmuBar.setVisibility(View.GONE);
			}
		});

		// White is the default until the user picks a colour.
		selectedColor = "WHITE";
		selectedColorInt = Color.WHITE;
		colorGroup = (RadioGroup) $(R.id.danmu_color_group);
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The names pair with the same ints that addDanmus decodes from server colours, so
				// a sent comment comes back in its own colour. Unknown ids fall back to white.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.danmu_color_green:
					selectedColor = "GREEN";
					selectedColorInt = Color.GREEN;
					break;
				case R.id.danmu_color_blue:
					selectedColor = "BLUE";
					selectedColorInt = Color.BLUE;
					break;
				case R.id.danmu_color_red:
					selectedColor = "RED";
					selectedColorInt = Color.RED;
					break;
				case R.id.danmu_color_yellow:
					selectedColor = "YELLOW";
					selectedColorInt = Color.YELLOW;
					break;
				case R.id.danmu_color_purple:
					selectedColor = "PURPLE";
					selectedColorInt = Color.parseColor("#A020F0");
					break;
				case R.id.danmu_color_gray:
					selectedColor = "GRAY";
					selectedColorInt = Color.GRAY;
					break;
				default:
					selectedColor = "WHITE";
					selectedColorInt = Color.WHITE;
					break;
				}
			}
		});

		danmuEt = (EditText) $(R.id.danmu_edit);
		danmuBtn = (Button) $(R.id.danmu_submit);
		danmuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Input that is blank after trimming is rejected before any login check.
				String danmuStr = danmuEt.getText().toString().trim();

				if (danmuStr == null || danmuStr.length() <= 0) {
					alertDialog.setAlertText("请输入弹幕内容！");
					alertDialog.show();
					return;
				}

				if (AppApplication.getApp().getAccount() == null) {
					showLoginDialog();
				} else {
					updateDanmu(danmuStr);
				}

			}
		});

	}

	private void updateDanmu(final String content) {
		ComicManager manager = ComicManager.getManager(this);
		// Posts the comment for the page now on screen, identified by its id in imgPages.
		manager.submitImgComment(AppApplication.getApp().getAccount().getToken(), selectedColor, content,
				imgPages.get(pagerCurrentNum).getId(), new BaseManagerListener() {

					@Override
					public void OnSuccess(String code, String message, Object data) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								danmuBar.setVisibility(View.GONE);
								// Instead of refetching, the new comment is added locally with a
								// green border. Its colour is read when the Runnable runs.
								addDanmaku(true, selectedColorInt, content); // 自己发的弹幕
							}
						});
					}

					@Override
					public void OnFailure(String code, String message) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								alertDialog.setAlertText("发布失败，请稍后再试！");
								alertDialog.show();
							}
						});
					}
				});
	}

	private void initDanmaku() {

		// 1.初始化弹幕信息view
		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

		// 2.设定最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		// The limit applies only to right-to-left scrolling comments. Other types keep the
		// library's default.
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 10); // 滚动弹幕最大显示10行

		// 3.设定是否阻止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		// 4.设定弹幕样式、合并、滚动速度、字号、行数与重叠
		mDamakuContext = DanmakuContext.create();
		// Merging of equal comments is off, so repeated text shows each time.
		mDamakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3.0f).setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);

		// 5. 判断弹幕视图存在,开始准备数据
		if (mDanmakuView != null) {
			// The view starts from the bundled raw comments resource. Server comments for each
			// page are added later.
			mParser = createParser(this.getResources().openRawResource(R.raw.comments));

			// 6.准备视图callback
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void drawingFinished() {
				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {
				}

				// Drawing starts only after preparation finishes, so comments added earlier simply
				// wait in the view.
				@Override
				public void prepared() {
					// 准备好视图后，开启播放
					mDanmakuView.start();
				}
			});

			// 7.开始准备数据工作
			mDanmakuView.prepare(mParser, mDamakuContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	// 创建弹幕解析器，弹幕解析器负责把弹幕字符流转换为弹幕对象。此处以bilibili弹幕为例
	private BaseDanmakuParser createParser(InputStream stream) {

		// With no stream the parser returns an empty set, so the view still prepares.
		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		// 创建bilibili类型弹幕加载器
		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		// A load error is only printed, and the parser is still fed whatever data source the
		// loader holds.
		try {
			loader.load(stream); // 加载流
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}

		// bilibili类型弹幕转换器，并将数据加载进转换器
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource); // 加载源码
		return parser;

	}

	// 创建弹幕
	private void addDanmaku(boolean isSelf, int color, String content) {
		// Returns without effect if the factory yields nothing or the view was never set up, as in
		// record mode.
		BaseDanmaku danmaku = mDamakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmaku == null || mDanmakuView == null) {
			return;
		}
		danmaku.text = content;
		danmaku.padding = 5;
		danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
		danmaku.isLive = false;
		// Scheduled 1200 ahead of the view's clock so it enters shortly after being added.
		danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
		// Scales with screen density. For example, density 2.0 gives 25 * 1.4 = 35, and density
		// 3.0 gives 25 * 2.4 = 60.
		danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
		danmaku.textColor = color;
		danmaku.textShadowColor = Color.WHITE;

		// 设定边框颜色
		if (isSelf) { // 自己发的为绿色
			danmaku.borderColor = Color.GREEN;
		}
		mDanmakuView.addDanmaku(danmaku);

	}

	// 从服务器获取弹幕信息
	private void showCurrentPageDanmu() {
		// The page id is taken when the request is made. A failure is ignored and leaves the
		// comments already on screen.
		ComicManager manager = ComicManager.getManager(this);
		manager.getImgComment(imgPages.get(pagerCurrentNum).getId(), new BaseManagerListener() {

			@Override
			public void OnSuccess(String code, String message, Object data) {
				danmus = ((ComicImageCommentList) data).getComic_section_details_message_list();
				addDanmus();
			}

			@Override
			public void OnFailure(String code, String message) {
			}
		});
	}

	// 在后台线程中逐条添加弹幕
	private void addDanmus() {
		// Clears the screen first, so a new page does not keep the previous page's comments.
		mDanmakuView.clearDanmakusOnScreen();
		// An earlier page's thread is interrupted, which ends it at its next pause.
		if (addDanmusThread != null && addDanmusThread.isAlive())
			addDanmusThread.interrupt();
		// The thread walks this page's list, not the danmus field, which the next page replaces.
		final List<ComicImageComment> pageDanmus = danmus;
		// Adds one comment every 500 between checks for interruption. For example, 6 comments take
		// about 3 seconds to feed in.
		addDanmusThread = new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < pageDanmus.size(); i++) {

					int danmuColor;
					// Server colour names map to the same ints the colour picker uses. Anything
					// unrecognised is drawn white.
					switch (pageDanmus.get(i).getColor()) {
					case "BLUE":
						danmuColor = Color.BLUE;
						break;
					case "GREEN":
						danmuColor = Color.GREEN;
						break;
					case "RED":
						danmuColor = Color.RED;
						break;
					case "YELLOW":
						danmuColor = Color.YELLOW;
						break;
					case "PURPLE":
						danmuColor = Color.parseColor("#A020F0");
						break;

					case "GRAY":
						danmuColor = Color.GRAY;
						break;

					default:
						danmuColor = Color.WHITE;
						break;
					}
					addDanmaku(false, danmuColor, pageDanmus.get(i).getContent());
					try {
						// An interrupt during the pause ends the thread at once, dropping the
						// page's remaining comments.
						sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		addDanmusThread.start();

	}

	// 返回按钮
	@Override
	public void doBack(View view) {
		// The header back button and the system back key share the same confirmation.
		onBackPressed();
	}

	/**
	 * super is not called, so only the dialog's confirm button closes the reader.
	 */
	@Override
	public void onBackPressed() {
		checkExit();
	}

	MConfirmDialog checkExitDialog;

	// 确认退出弹框
	private void checkExit() {
		// A new dialog is built on each back press, with text chosen by the current mode.
		checkExitDialog = new MConfirmDialog(this);
		String alertText;
		if (isRecordMode) {
			alertText = "确认退出录音？";
		} else {
			alertText = "确认退出观看？";
		}

		checkExitDialog.setTitle(alertText);
		checkExitDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkExitDialog.dismiss();
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkExitDialog.dismiss();
			}
		});
		checkExitDialog.show();
	}
}

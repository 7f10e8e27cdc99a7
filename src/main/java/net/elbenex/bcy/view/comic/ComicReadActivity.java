/*
 * Shows one comic chapter as swipeable pages, with per-page voice playback and scrolling comments,
 * plus a record mode that captures one clip per page and uploads the set. onCreate reads the
 * intent extras and downloads the chapter behind a progress dialog. On success it stores a cache
 * row, resolves local folders and cached pages, and binds AudioService. The views are built only
 * once that service connects, because playback and recording go through it. pagerCurrentNum,
 * updated on every page change, is the shared index that audio, recording file names and comment
 * loading all key on.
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

public class ComicReadActivity extends BaseActivity {

	private Activity activity;
	/**
	 * One static handler shared by all instances; manager callbacks post their dialog and comment
	 * updates through it rather than touching views directly.
	 */
	private static Handler handler = new Handler();
	/**
	 * Background thread that feeds the current page's comments into the comment view; it is
	 * replaced on each page load and interrupted in onDestroy.
	 */
	Thread addDanmusThread;
	private AudioService audioService;
	private ServiceConnection mConnection;
	private MAlertDialog alertDialog;
	/**
	 * Set true in initData when the chapter's images are cached locally, then passed to the page
	 * adapter; nothing shown here resets it to false.
	 */
	Boolean hasImgCache = false;
	/**
	 * Filled from getChapterInfo's result or, when a local cache exists, from that cache; indexed
	 * by pagerCurrentNum throughout.
	 */
	private List<ComicPage> imgPages;
	/**
	 * Stays null unless the selected voice has a local cache; playAudio treats null as no audio
	 * for the chapter.
	 */
	private List<ComicPage> voicePages;
	private String type;
	private String comicID;
	private String chapterID;
	private ComicDetails comicDetails;
	private ComicChapter selectChapter;
	private List<ComicVoice> cvList;
	private ComicVoice selectCv;
	private String imgDir;
	private String voiceDir;
	private String recordDir;
	/**
	 * Comes from the intent and is switched to true by the enter-record dialog; no code here sets
	 * it back to false.
	 */
	private Boolean isRecordMode;
	MConfirmDialog loginDialog;
	MConfirmDialog uploadFinishDialog;
	MConfirmDialog recordDialog;
	AnimationDrawable recordAnim;
	private MAnimProgressDialog progress;
	/**
	 * These three fields carry upload callback values into the runnables posted on the handler.
	 */
	private int voiceUploadCurrent;
	private int voiceUploadTotal;
	private String voiceUploadMessage;

	MConfirmDialog enterRecordDialog;

	MConfirmDialog checkExitDialog;

	// Activity组件
	private View danmuBar;
	private EditText danmuEt;
	private ExtendedViewPager mViewPager;
	private TextView pagerNum;
	private Button danmuBtn;
	private RadioGroup colorGroup;
	private View bottomBar;
	private View recordBar;
	private View menuViews;
	private DanmakuContext mDamakuContext;
	private BaseDanmakuParser mParser;
	private IDanmakuView mDanmakuView;
	private ColorFilterCheckBox checkBoxAudio;
	private ColorFilterCheckBox checkBoxRecord;
	private ColorFilterCheckBox checkBoxDanmu;
	private ColorFilterCheckBox checkBoxAudition;
	private ColorFilterImageView RecordPrevious;
	private ColorFilterImageView RecordNext;
	private ColorFilterImageView menu;

	// 参数
	private Boolean isBound = false;
	private Boolean isAutoPlay = false;
	private Boolean isPlaying = false;
	private Boolean isRecording = false;
	/**
	 * Zero-based, so the label shows it plus one; for example index 4 of 12 pages reads "5/12".
	 */
	private int pagerCurrentNum;// 0开始
	/**
	 * The name is what submitImgComment sends; the int is the colour used when the new comment is
	 * drawn locally.
	 */
	private String selectedColor;
	private int selectedColorInt;
	private List<ComicImageComment> danmus;
	/**
	 * Last scroll state seen while on the final page; it starts at -1 so the first idle state
	 * cannot match a drag.
	 */
	private int lastState = -1;
	MAnimProgressDialog downloadProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_read);
		this.activity = this;
		// The dialog must exist before downloadData, which shows it at once.
		downloadProgress = new MAnimProgressDialog(activity);
		// The extras must be read first, because downloadData needs type, comicID, chapterID and
		// selectCv.
		getIntentData();
		downloadData(selectCv);
	}

	@Override
	protected void onDestroy() {
		// audioService is non-null only after onServiceConnected, so unbinding happens only once a
		// connection object has been bound.
		if (audioService != null) {
			// 退出时停止音频
			audioService.stopAudio();
			// 关闭音频服务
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

	private void getIntentData() {
		// The SelectChapter extra is required, since chapterID is read from it immediately; cvList
		// and selectCv may be absent, and a null selectCv means reading without a voice.
		type = getIntent().getStringExtra("Type");
		comicID = getIntent().getStringExtra("ComicID");
		selectChapter = (ComicChapter) getIntent().getSerializableExtra("SelectChapter");
		chapterID = selectChapter.getId();
		isRecordMode = getIntent().getBooleanExtra("isRecordMode", false);
		comicDetails = (ComicDetails) getIntent().getSerializableExtra("ComicDetails");
		selectCv = (ComicVoice) getIntent().getSerializableExtra("SelectCv");
		cvList = (List<ComicVoice>) getIntent().getSerializableExtra("cvList");
	}

	private void downloadData(ComicVoice cv) {

		// With a voice selected, getChapter fetches the chapter with that voice and reports
		// progress; its data argument is not read, and the pages come from the local cache in
		// initData. Without a voice, getChapterInfo returns the page list directly. On either
		// success path the steps are: save the cache row, load folders and caches, then bind the
		// audio service. Failure, or pressing back in the dialog, closes the screen.
		ComicManager manager = ComicManager.getManager(this);
		// 下载数据要有进度条
		downloadProgress.setBackListener(new MAnimProgressDialog.OnBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});
		downloadProgress.doShow();
		downloadProgress.setProgress(1);
		if (cv != null) {
			ManagerListener listener = new ManagerListener() {

				@Override
				public void OnSuccess(String code, String message, Object data) {
					downloadProgress.dismiss();
					saveCacheDataToDB();
					initData();
					bindAudioService();
				}

				@Override
				public void OnProgress(int current, int total) {
					// Integer percent that assumes a positive total: 3 of 12 gives 25, and 1 of 3
					// truncates to 33.
					int num = current * 100 / total;
					downloadProgress.setProgress(num);
				}

				@Override
				public void OnFailure(String code, String message) {
					downloadProgress.dismiss();
					finish();
				}
			};
			manager.getChapter(type, comicID, chapterID, cv.getId(), listener);
		} else {
			BaseManagerListener listener = new BaseManagerListener() {
				@Override
				public void OnSuccess(String code, String message, Object data) {
					downloadProgress.dismiss();
					imgPages = (List<ComicPage>) data;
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
			manager.getChapterInfo(type, comicID, chapterID, listener);
		}
	}

	/**
	 * 开启音频服务
	 */
	private void bindAudioService() {
		// initViews runs from onServiceConnected, so the page views, check boxes and comment view
		// only exist after the service is bound; code that reaches them earlier would find null
		// fields.
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// 建立服务连接并获得服务
				AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
				audioService = binder.getService();
				isBound = true;
				initViews(isRecordMode);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				isBound = false;
			}
		};
		Intent intent = new Intent(this, AudioService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void saveCacheDataToDB() {
		// comicID and chapterID must be decimal integer strings, because Integer.parseInt throws
		// NumberFormatException otherwise; comicDetails must also be present.
		CacheDbManager manager = new CacheDbManager(activity);
		ChapterCache cache = new ChapterCache();
		cache.setContentId(Integer.parseInt(comicID));
		cache.setChapterId(Integer.parseInt(chapterID));
		cache.setContentType(type);
		cache.setContentName(comicDetails.getComic_name());
		cache.setContentImage(comicDetails.getComic_header());
		manager.add(cache);
	}

	private void initData() {
		// voicePages is cleared first so that switching to a voice without a cache leaves no stale
		// list from the previous voice.
		voicePages = null;
		recordDir = DownloadFileHelper.getChapterRecordDir(type, comicID, chapterID);
		imgDir = DownloadFileHelper.getChapterImgDir(type, comicID, chapterID);
		ComicCacheManager ccm = ComicCacheManager.getManager(activity);
		// imgPages is replaced only when an image cache exists; otherwise it keeps the list set by
		// getChapterInfo.
		if (ccm.hasChaptersImgCache(type, comicID, chapterID)) {
			imgPages = ccm.getChapersFromCache(type, comicID, chapterID);
			hasImgCache = true;
		}
		if (selectCv != null) {
			voiceDir = DownloadFileHelper.getChapterVoiceDir(type, comicID, chapterID, selectCv.getId());
			if (ccm.hasChaptersVoiceCache(type, comicID, chapterID, selectCv.getId())) {
				voicePages = ccm.getChapersFromCache(type, comicID, chapterID, selectCv.getId());
			}
		}
	}

	private void playAudio(int position) {
		// In record mode the clip is the user's own recording, named by pagerCurrentNum rather
		// than by the position argument. In reading mode it is the voice file of the page at
		// position, which assumes voicePages has an entry for every image page.
		String voicePath = "";
		if (isRecordMode) {
			voicePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + pagerCurrentNum);
		} else {
			if (voicePages == null) {
				isPlaying = false;
				checkBoxAudio.setChecked(isPlaying);
				return;
			}
			voicePath = FileUtils.getFilePath(getApplicationContext(), voiceDir, voicePages.get(position).getAudio_href());
		}
		File file = new File(voicePath);
		// A missing file unchecks the matching box and nothing plays; changing a box's state also
		// runs its listener.
		if (!file.exists()) {
			if (isRecordMode) {
				checkBoxAudition.setChecked(false);
			} else {
				checkBoxAudio.setChecked(false);
			}
		} else {
			audioService.initAudio(voicePath);
			if (isRecordMode) {
				checkBoxAudition.setChecked(true);
			} else {
				checkBoxAudio.setChecked(true);
			}
			audioService.playAudio(new AudioService.AudioListener() {
				@Override
				public void onFinish() {
					// With auto play the next page is selected, and onPageSelected then plays that
					// page's audio; otherwise the box is unchecked when the clip ends.
					if (isAutoPlay) {
						mViewPager.setCurrentItem(pagerCurrentNum + 1);
					} else {
						if (isRecordMode) {
							checkBoxAudition.setChecked(false);
						} else {
							checkBoxAudio.setChecked(false);
						}
					}
				}
			});
			isPlaying = true;
		}
	}

	private void stopAudio() {
		audioService.stopAudio();
		isPlaying = false;
	}

	private void startRecord(int position) {
		setRecordToast(true);
		// The clip goes into recordDir under the page index as its name, which is the name
		// playAudio and checkUploadVoice look up.
		audioService.startRecord(recordDir, "" + position);
	}

	private void stopRecord() {
		audioService.stopRecord();
		// Hides the recording prompt after the service stops recording; recordAnim exists only
		// once the record bar has been set up.
		setRecordToast(false);
	}

	private void initViews(Boolean isRecordModel) {
		alertDialog = new MAlertDialog(this);
		// Record mode hides the reading controls and skips the comment view; this method also runs
		// again from the enter-record dialog, rebuilding the pager at page 0.
		if (isRecordModel) {// 录音模式
			isAutoPlay = false;
			initViewPager();
			setBottomBar(false);
			initRecordBar(true);
			initMenu(false);
		} else {
			isAutoPlay = false;
			// initDanmaku must come before initViewPager, because initViewPager loads the first
			// page's comments, and adding them uses mDanmakuView.
			initDanmaku();
			initViewPager();
			setBottomBar(true);
			initRecordBar(false);
			initMenu(true);
			initDanmuBar();
			// 自动播放
			playAudio(0);
		}
	}

	private void setBottomBar(Boolean isDisplay) {
		// The audio box plays or stops the current page, and the comment box shows or hides the
		// comment layer; these listeners are attached only in reading mode.
		bottomBar = $(R.id.bottom_bar);
		if (isDisplay) {
			bottomBar.setVisibility(View.VISIBLE);
			checkBoxAudio = (ColorFilterCheckBox) $(R.id.checkbox_audio);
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
			checkBoxDanmu = (ColorFilterCheckBox) $(R.id.checkbox_danmu);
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

	private void initRecordBar(Boolean isDisplay) {
		recordBar = $(R.id.record_bar);
		if (isDisplay) {
			recordBar.setVisibility(View.VISIBLE);
			RecordPrevious = (ColorFilterImageView) $(R.id.record_previous);
			RecordNext = (ColorFilterImageView) $(R.id.record_next);
			checkBoxRecord = (ColorFilterCheckBox) $(R.id.record_record);
			checkBoxAudition = (ColorFilterCheckBox) $(R.id.record_play);
			RecordPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Previous and Next stay within 0 to size-1 and show a toast at either end
					// instead of moving.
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
					if (pagerCurrentNum < imgPages.size() - 1) {
						mViewPager.setCurrentItem(pagerCurrentNum + 1);
					} else {
						Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
					}
				}
			});
			checkBoxAudition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// While the record box is checked, audition unchecks itself at once, so playback
				// never overlaps a recording.
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					if (checkBoxRecord.isChecked()) {
						checkBoxAudition.setChecked(false);
					} else {
						if (isChecked) {
							playAudio(pagerCurrentNum);
						} else {
							stopAudio();
						}
					}
				}
			});
			checkBoxRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					// Toggling record first ends any audition. Checking it starts a clip for the
					// current page; unchecking it re-enables audition and stops the recording.
					if (checkBoxAudition.isChecked()) {
						stopAudio();
						checkBoxAudition.setChecked(false);
					}
					if (isChecked) {
						startRecord(pagerCurrentNum);
					} else {
						checkBoxAudition.setEnabled(true);
						stopRecord();
					}
				}
			});
			ImageView animImageView = (ImageView) $(R.id.record_anim_img);
			// The background of record_anim_img must be an AnimationDrawable, or this cast throws;
			// it is set to loop until setRecordToast stops it.
			recordAnim = (AnimationDrawable) animImageView.getBackground();
			recordAnim.setOneShot(false);
		} else {
			recordBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置录音提示
	 *
	 * @param isDisplay
	 */
	private void setRecordToast(Boolean isDisplay) {
		if (isDisplay) {
			recordAnim.start();
			$(R.id.record_toast).setVisibility(View.VISIBLE);
		} else {
			recordAnim.stop();
			$(R.id.record_toast).setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		// Each call attaches a fresh adapter and a new page listener, and resets the position to 0
		// with a label such as "1/12".
		mViewPager = (ExtendedViewPager) $(R.id.view_pager);
		mViewPager.setAdapter(new TouchImageAdapter(this, imgPages, imgDir, hasImgCache));
		mViewPager.setCurrentItem(0);
		pagerCurrentNum = 0;
		pagerNum = (TextView) $(R.id.page_number);
		pagerNum.setText("1/" + imgPages.size());
		if (!isRecordMode) {
			showCurrentPageDanmu();
		}
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The index is updated before anything else so that audio, recording and comments
				// all use the new page.
				pagerCurrentNum = position;
				pagerNum.setText((position + 1) + "/" + imgPages.size());
				if (isRecordMode) {
					// Leaving a page while recording unchecks record, which through its listener
					// stops the clip; the clip keeps the name of the page it started on.
					if (checkBoxRecord.isChecked()) {
						if (checkBoxRecord.isChecked()) {
							checkBoxRecord.setChecked(false);
						}
						if (checkBoxAudition.isChecked()) {
							checkBoxAudition.setChecked(false);
						}
					}
				}
				if (!isRecordMode) {
					showCurrentPageDanmu();
					playAudio(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only the final page records states, so the action fires when the user drags past
				// the end and the pager settles back to idle there. Arriving from page 11 goes
				// through SETTLING to IDLE, and dragging back to page 11 changes the index first,
				// so neither case triggers.
				if (pagerCurrentNum + 1 == imgPages.size()) {
					if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
						if (isRecordMode) {
							uploadRecordDialog();
						} else {
							startReadFinishActivity();
						}
					}
					lastState = state;
				}
			}
		});
	}

	private void startReadFinishActivity() {
		// Passes on the same extras this screen received, then closes it so back navigation skips
		// the finished chapter.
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

	private void uploadRecordDialog() {
		// Confirming runs checkUploadVoice; cancelling only closes the dialog and keeps the user
		// in record mode.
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

	private void checkUploadVoice() {
		// Every page needs a recording: with 12 pages, clips "0" through "11" must all exist, or
		// an alert is shown and nothing is uploaded.
		Boolean result = true;
		for (int i = 0; i < imgPages.size(); i++) {
			String filePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + i);
			File file = new File(filePath);
			if (!file.exists()) {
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
		// A logged-in account is required because the upload sends its token.
		if (AppApplication.getApp().getAccount() == null) {
			showLoginDialog();
		} else {
			uploadCV();
		}
	}

	private void showLoginDialog() {
		// Confirming only opens the login screen; the action that asked for login is not retried
		// afterwards.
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

	private void uploadCV() {
		// Paths are built in page order, so the nth file matches the nth page.
		List<String> uploadFiles = new ArrayList<String>();
		for (int i = 0; i < imgPages.size(); i++) {
			String filePath = FileUtils.getVoicePath(getApplicationContext(), recordDir, "" + i);
			uploadFiles.add(filePath);
		}
		progress = new MAnimProgressDialog(this);
		progress.show();
		progress.setProgress(1);
		PublishManager manager = PublishManager.getManager(this);
		manager.uploadCV(AppApplication.getApp().getAccount().getToken(), chapterID, uploadFiles, new ManagerListener() {
			@Override
			public void OnProgress(int current, int total) {
				voiceUploadCurrent = current;
				voiceUploadTotal = total;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The percent is computed like the download one, for example 2 of 8 gives
						// 25.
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
				// The server message is shown with a retry hint, and the screen stays in record
				// mode.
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
		// Confirming closes the screen; cancelling keeps the recordings and record mode.
		uploadFinishDialog = new MConfirmDialog(this);
		uploadFinishDialog.setTitle("上传成功！确认退出，取消留在录音界面");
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

	private void initMenu(boolean isDisplay) {
		// In reading mode the menu button opens the menu panel and hides itself; click() reverses
		// that after any item.
		menu = (ColorFilterImageView) $(R.id.menu);
		menuViews = $(R.id.menu_views);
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

	public void click(View view) {
		// Items reuse other controls: audio toggles checkBoxAudio, whose listener plays or stops;
		// comments shows danmuBar, which exists only after initDanmuBar; record and voice open
		// their own flows. After any item the panel closes and the menu button returns.
		switch (view.getId()) {
			case R.id.menu_back:
				finish();
				break;
			case R.id.menu_audio:
				if (checkBoxAudio.isChecked()) {
					checkBoxAudio.setChecked(false);
				} else {
					checkBoxAudio.setChecked(true);
				}
				break;
			case R.id.menu_danmu:
				danmuBar.setVisibility(View.VISIBLE);
				break;
			case R.id.menu_record:
				checkEnterRecordDialog();
				break;
			case R.id.menu_cv:
				showCVSelect(cvList);
			default:
				break;
		}
		menuViews.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
	}

	private void checkEnterRecordDialog() {
		// Confirming sets record mode and rebuilds the views through initViews, so the pager
		// restarts at page 0.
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

	private void showCVSelect(List<ComicVoice> list) {
		// Request code 2 is matched in onActivityResult, where result code 10 carries the chosen
		// voice under the "ComicVoice" key.
		Intent intent = new Intent(this, ComicReadCVSelectActivity.class);
		intent.putExtra("list", (Serializable) list);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other request or result codes are ignored; a result code 10 whose extra is null passes
		// null on to changeCV.
		switch (requestCode) {
			case 2:
				switch (resultCode) {
					// cv选择页面回传的结果
					case 10:
						selectCv = (ComicVoice) intent.getSerializableExtra("ComicVoice");
						changeCV(selectCv);
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	private void changeCV(ComicVoice cv) {
		// The back action in the dialog does nothing here, unlike downloadData, where it closes
		// the screen; a failure still closes it.
		downloadProgress.doShow();
		downloadProgress.setBackListener(new MAnimProgressDialog.OnBackListener() {
			@Override
			public void onBack() {
			}
		});
		downloadProgress.setProgress(1);
		ComicManager manager = ComicManager.getManager(this);
		ManagerListener listener = new ManagerListener() {

			@Override
			public void OnSuccess(String code, String message, Object data) {
				downloadProgress.dismiss();
				saveCacheDataToDB();
				initData();
				// Plays the new voice of the page that is showing.
				playAudio(pagerCurrentNum);
			}

			@Override
			public void OnProgress(int current, int total) {
				int num = current * 100 / total;
				downloadProgress.setProgress(num);
			}

			@Override
			public void OnFailure(String code, String message) {
				downloadProgress.dismiss();
				finish();
			}
		};
		// Both branches use getChapter; a null voice sends a null voice id.
		if (cv != null) {
			manager.getChapter(type, comicID, chapterID, cv.getId(), listener);
		} else {
			manager.getChapter(type, comicID, chapterID, null, listener);
		}
	}

	// ==========================弹幕组件===========================

	private void initDanmuBar() {
		// Tapping the bar itself hides it, and the colour defaults to white until a radio button
		// is chosen.
		danmuBar = $(R.id.page_danmu_bar);
		danmuBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				danmuBar.setVisibility(View.GONE);
			}
		});
		selectedColor = "WHITE";
		selectedColorInt = Color.WHITE;
		colorGroup = (RadioGroup) $(R.id.danmu_color_group);
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each name here matches a case in addDanmus, so comments sent in a colour are
				// read back in that colour; purple has no Color constant and is parsed from hex.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.danmu_color_red:
						selectedColor = "RED";
						selectedColorInt = Color.RED;
						break;
					case R.id.danmu_color_green:
						selectedColor = "GREEN";
						selectedColorInt = Color.GREEN;
						break;
					case R.id.danmu_color_yellow:
						selectedColor = "YELLOW";
						selectedColorInt = Color.YELLOW;
						break;
					case R.id.danmu_color_blue:
						selectedColor = "BLUE";
						selectedColorInt = Color.BLUE;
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
				// Trimmed text must be non-empty, and an account is needed before the comment is
				// sent.
				final String content = danmuEt.getText().toString().trim();
				if (content == null || content.length() <= 0) {
					alertDialog.setAlertText("请输入弹幕内容！");
					alertDialog.show();
				} else {
					if (AppApplication.getApp().getAccount() == null) {
						showLoginDialog();
					} else {
						updateDanmu(content);
					}
				}
			}
		});

	}

	private void updateDanmu(final String content) {
		ComicManager manager = ComicManager.getManager(this);
		// The comment is attached to the page shown when sending; on success it is drawn locally
		// at once, with the own-comment border, and the bar closes.
		manager.submitImgComment(AppApplication.getApp().getAccount().getToken(), selectedColor, content, imgPages.get(pagerCurrentNum).getId(),
				new BaseManagerListener() {
					@Override
					public void OnSuccess(String code, String message, Object data) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								danmuBar.setVisibility(View.GONE);
								addDanmaku(true, selectedColorInt, content);
							}
						});
					}

					@Override
					public void OnFailure(final String code, final String message) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// On failure the bar stays open with the typed text, so the user
								// can retry.
								alertDialog.setAlertText("发布失败，请稍后再试！");
								alertDialog.show();
							}
						});
					}

				});
	}

	private void initDanmaku() {
		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
		// Scrolling right-to-left comments are limited to 10 lines, and both that type and
		// top-fixed comments are kept from overlapping.
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 10);
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
		mDamakuContext = DanmakuContext.create();
		mDamakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3.0f).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
				.setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
		if (mDanmakuView != null) {
			// The initial parser reads the bundled raw comments resource; playback starts in the
			// prepared callback once the view has loaded it.
			mParser = createParser(this.getResources().openRawResource(R.raw.comments));
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void prepared() {
					mDanmakuView.start();
				}

				@Override
				public void updateTimer(DanmakuTimer timer) {

				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {

				}

				@Override
				public void drawingFinished() {

				}
			});
			mDanmakuView.prepare(mParser, mDamakuContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	private BaseDanmakuParser createParser(InputStream stream) {
		// A null stream yields a parser with an empty comment set, so the view can still be
		// prepared.
		if (stream == null) {
			return new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			// A load error is only logged, and the parser is still built from the loader's data
			// source.
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}

	private void addDanmaku(boolean isSelf, int color, String content) {
		BaseDanmaku danmaku = mDamakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		// Returns quietly when no comment can be made or the view is absent, as in record mode,
		// where initDanmaku never runs.
		if (danmaku == null || mDanmakuView == null) {
			return;
		}
		danmaku.text = content;
		danmaku.padding = 5;
		danmaku.priority = 1;
		danmaku.isLive = false;
		// Timed 1200 ms after the view's current time, so the comment enters shortly after it is
		// added.
		danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
		// Scales with screen density: at density 2.0 the size is 25 * 1.4 = 35.
		danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
		danmaku.textColor = color;
		danmaku.textShadowColor = Color.WHITE;
		// 自己发送的弹幕加边框
		if (isSelf) {
			danmaku.borderColor = Color.GREEN;
		}

		mDanmakuView.addDanmaku(danmaku);
	}

	private void showCurrentPageDanmu() {
		ComicManager manager = ComicManager.getManager(this);

		// Comments are loaded for the page at pagerCurrentNum; on failure the screen is left as it
		// is.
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

	private void addDanmus() {
		// Clearing first removes the previous page's comments before this page's start arriving.
		mDanmakuView.clearDanmakusOnScreen();
		// An earlier page's thread is interrupted, which ends it at its next pause.
		if (addDanmusThread != null) {
			if (addDanmusThread.isAlive()) {
				addDanmusThread.interrupt();
			}
		}
		// The thread walks this page's list, not the danmus field, which the next page replaces.
		final List<ComicImageComment> pageDanmus = danmus;
		addDanmusThread = new Thread() {
			@Override
			public void run() {
				// Colours are chosen by name for each comment, and unknown names fall back to
				// white.
				int color=Color.WHITE;
				for (int i = 0; i < pageDanmus.size(); i++) {
					switch (pageDanmus.get(i).getColor()) {
						case "RED":
							color = Color.RED;
							break;
						case "GREEN":
							color = Color.GREEN;
							break;
						case "BLUE":
							color = Color.BLUE;
							break;
						case "PURPLE":
							color = Color.parseColor("#A020F0");
							break;
						case "YELLOW":
							color = Color.YELLOW;
							break;
						case "GRAY":
							color = Color.GRAY;
							break;
						default:
							color = Color.WHITE;
							break;
					}
					addDanmaku(false, color, pageDanmus.get(i).getContent());
					try {
						// Comments are spaced 500 ms apart, so 10 comments take about five
						// seconds; an interrupt during the pause ends the thread.
						sleep(500);
					} catch (InterruptedException e) {
						return;
					}

				}

			}
		};
		addDanmusThread.start();
	}

	// ==========================弹幕组件结束===========================

	@Override
	public void doBack(View view) {
		// The header back button goes through the same exit confirmation as the system back key.
		onBackPressed();
	}

	/**
	 * super is not called, so back never closes the screen directly; only the dialog's confirm
	 * button finishes it.
	 */
	@Override
	public void onBackPressed() {
		checkExit();
	}

	private void checkExit() {
		// The wording depends on the mode, and confirming discards nothing beyond leaving the
		// screen.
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

/*
 * Closing screen shown after a comic chapter is read. It takes the comic, the chapter, the
 * selected voice and the voice list from the launching intent. From there the user can like the
 * comic, collect it, like the selected voice, reopen the reader in record mode or on the next or
 * previous chapter, or share the chapter to WeChat. Like and collect requests go through the
 * managers with one shared listener, which returns to the UI thread to drop the loading dialog and
 * show the server message in finishDialog, whose button closes the screen. chapterIndex is found
 * once at creation and drives both chapter buttons.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.Serializable;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.account.LoginActivity;

public class ComicReadFinishActivity extends BaseActivity {

	/**
	 * Kept so anonymous listeners can build intents with this Activity as context.
	 */
	private Activity activity;
	private ComicVoice SelectCv;
	private ComicChapter selectChapter;
	private ComicDetails comicDetails;
	/**
	 * Index of selectChapter within the comic's section list; if no id matches it keeps its
	 * default of 0.
	 */
	private int chapterIndex;
	private List<ComicVoice> cvList;
	private String type;
	private String comicID;

	MLoadingDialog mLoadingDialog;
	MAlertDialog alertDialog;
	/**
	 * Built fresh on each showLoginDialog call, because each prompt carries its own text.
	 */
	MConfirmDialog loginDialog;
	MAlertDialog finishDialog;
	private String resultMessage;
	private Handler handler = new Handler();
	private Boolean isRecordMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_finish);
		activity = this;
		init();
	}

	/**
	 * Intent extras are read first, so the fields used by every click handler are set before any
	 * dialog exists.
	 */
	private void init() {
		getIntentData();
		mLoadingDialog = new MLoadingDialog(activity);
		alertDialog = new MAlertDialog(this);
		finishDialog = new MAlertDialog(this);
	}

	private void getIntentData() {
		type = getIntent().getStringExtra("Type");
		comicID = getIntent().getStringExtra("ComicID");
		selectChapter = (ComicChapter) getIntent().getSerializableExtra(
				"SelectChapter");
		comicDetails = (ComicDetails) getIntent().getSerializableExtra(
				"ComicDetails");
		SelectCv = (ComicVoice) getIntent().getSerializableExtra("SelectCv");
		// Raw cast; the list is only handed back to ComicReadActivity, never read here.
		cvList = (List) getIntent().getSerializableExtra("cvList");

		getChapterIndex();
	}

	private void getChapterIndex() {
		// Linear search by id with equals; the first matching section wins and ends the loop.
		for (int i = 0; i < comicDetails.getComic_section_list().size(); i++) {
			if (comicDetails.getComic_section_list().get(i).getId()
					.equals(selectChapter.getId())) {
				chapterIndex = i;
				break;
			}
		}
	}

	public void doLikeComic(View view) {
		// The account must exist before its token is read; without one the login prompt is shown
		// and no request is sent.
		if (AppApplication.getApp().getAccount() == null) {
			showLoginDialog("登入后才能点赞，现在就登入?");
		} else {
			mLoadingDialog.show();
			ComicManager manager = ComicManager.getManager(this);
			manager.doLike(AppApplication.getApp().getAccount().getToken(),
					type, comicID, baseManagerListener);
		}
	}

	public void doCollect(View view) {
		if (AppApplication.getApp().getAccount() == null) {
			showLoginDialog("登入后才能收藏，现在就登入?");
		} else {
			mLoadingDialog.show();
			CollectManager manager = CollectManager.getManager(this);
			manager.doCollect(AppApplication.getApp().getAccount().getToken(),
					type, comicID, baseManagerListener);
		}
	}

	public void doLikeCv(View view) {
		// The voice check comes before the login check, so a user with no selected voice sees the
		// alert even when logged out.
		if (SelectCv == null) {
			showAlertDialog("您没有收听CV!");
		} else {
			if (AppApplication.getApp().getAccount() == null) {
				showLoginDialog("登入后才能点赞，现在就登入?");
			} else {
				mLoadingDialog.show();
				ComicManager manager = ComicManager.getManager(this);
				manager.doLikeCv(AppApplication.getApp().getAccount()
						.getToken(), SelectCv.getId(), baseManagerListener);
			}
		}
	}

	public void doRecord(View view) {
		// Reopens the reader on the same chapter with isRecordMode true, then finishes so Back
		// does not return here.
		Intent intent = new Intent(activity, ComicReadActivity.class);
		intent.putExtra("ComicDetails", comicDetails);
		intent.putExtra("cvList", (Serializable) cvList);
		intent.putExtra("Type", type);
		intent.putExtra("ComicID", comicID);
		intent.putExtra("SelectChapter", selectChapter);
		intent.putExtra("SelectCv", SelectCv);
		intent.putExtra("isRecordMode", true);
		startActivity(intent);
		finish();
	}

	public void doPreviousChapter(View view) {
		// With 5 sections, index 0 shows the dialog, while index 3 opens section 2 with the same
		// comic, voices and voice.
		if (chapterIndex == 0) {
			showFinishDialog("已经是第一章！");
		} else {
			Intent intent = new Intent(activity, ComicReadActivity.class);
			intent.putExtra("ComicDetails", comicDetails);
			intent.putExtra("cvList", (Serializable) cvList);
			intent.putExtra("Type", type);
			intent.putExtra("ComicID", comicID);
			intent.putExtra("SelectChapter", (Serializable) comicDetails
					.getComic_section_list().get(chapterIndex - 1));
			intent.putExtra("SelectCv", SelectCv);
			startActivity(intent);
			finish();
		}
	}

	public void doNextChapter(View view) {
		// The last valid index is size - 1; with 5 sections, index 4 shows the dialog and index 2
		// opens section 3.
		if (chapterIndex == comicDetails.getComic_section_list().size() - 1) {
			showFinishDialog("没有下一章了！");
		} else {
			Intent intent = new Intent(activity, ComicReadActivity.class);
			intent.putExtra("ComicDetails", comicDetails);
			intent.putExtra("cvList", (Serializable) cvList);
			intent.putExtra("Type", type);
			intent.putExtra("ComicID", comicID);
			intent.putExtra("SelectChapter", (Serializable) comicDetails
					.getComic_section_list().get(chapterIndex + 1));
			intent.putExtra("SelectCv", SelectCv);
			startActivity(intent);
			finish();
		}
	}

	public void doShareWX(View view) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The share link is keyed by the chapter id, and the voice id is appended only when a
		// voice is selected.
		String url = "https://203.0.113.10:51001/EightDimension/moblieInterface/html5/"
				+ "shareComic.jhtml?id="
				+ selectChapter
				.getId();
		if(SelectCv != null){
			url =url+ "&comic_section_cv_id="
					+ SelectCv.getId();
		}
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = comicDetails.getComic_name();
		msg.description = comicDetails.getComic_intro();

		// The share icon is scaled to 120x120 for the thumbnail, then the full-size bitmap is
		// recycled because only the scaled copy is used.
		final int WX_THUMB_SIZE = 120;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_icon_share);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE,
				WX_THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Utils.bmpToByteArray(thumbBmp, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Utils.buildTransaction("webpage");
		req.message = msg;

		// The clicked button picks the WeChat scene: timeline for one, chat session for the other.
		// Any other view id builds the message but sends nothing.
		switch (view.getId()) {
		case R.id.share_wx_pyq:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			AppApplication.getApp().getWxApi().sendReq(req);
			break;
		case R.id.share_wx_hy:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			AppApplication.getApp().getWxApi().sendReq(req);
			break;
		}
	}

	private void showLoginDialog(String text) {
		loginDialog = new MConfirmDialog(this);
		loginDialog.setTitle(text);
		// The first listener opens LoginActivity and leaves this screen open; the second one
		// closes this screen as well.
		loginDialog.setListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginDialog.dismiss();
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				loginDialog.dismiss();
				finish();
			}
		});
		loginDialog.show();

	}

	private void showAlertDialog(String title) {
		alertDialog.setAlertText(title);
		alertDialog.show();
	}
	
	private void showFinishDialog(String title) {
		finishDialog.setAlertText(title);
		// The button always finishes the activity, so every result message shown here ends the
		// screen.
		finishDialog.setBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		finishDialog.show();
	}

	/**
	 * Both callbacks store the message and post to handler, which was created with this Activity,
	 * so the dialogs are touched on the UI thread. The type parameter shadows the field of the
	 * same name.
	 */
	private BaseManagerListener baseManagerListener = new BaseManagerListener() {
		public void OnSuccess(String type, String msg, Object object) {
			resultMessage = msg;
			handler.post(new Runnable() {
				public void run() {
					mLoadingDialog.dismiss();
					showFinishDialog(resultMessage);
				}
			});
		}

		public void OnFailure(String type, String msg) {
			resultMessage = msg;
			handler.post(new Runnable() {
				public void run() {
					mLoadingDialog.dismiss();
					showFinishDialog(resultMessage);
				}
			});
		}
	};

}

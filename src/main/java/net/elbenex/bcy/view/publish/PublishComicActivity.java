/*
 * Hosts the multi-step comic publishing flow. When an account exists it shows a pager of four
 * fragments that advance through nextPager and fill the shared ComicUpload from getComicUpload;
 * otherwise it shows a login view. publishComic stamps the type and author name onto that upload
 * and sends it with imageFile through PublishManager.uploadComic. On success it offers to continue
 * into PublishChapterActivity for chapter 1 of the new comic. Results from login, registration,
 * image selection and tag selection arrive in onActivityResult and are routed to checkLogin or the
 * information fragment.
 */
package net.elbenex.bcy.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.custom.MyViewPager;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.publish.ComicTag;
import net.elbenex.bcy.entity.publish.ComicUpload;
import net.elbenex.bcy.entity.publish.PublishComicResult;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;

public class PublishComicActivity extends BaseFragmentActivity {
	
	private Activity activity;
	
	TextView pageTitle;
	MLoadingDialog mLoadingDialog;
	View notLoginView;
	
	MyViewPager mViewPager;
	
	/**
	 * Last image returned for request 500, kept because publishComic uploads it alongside
	 * comicUpload.
	 */
	File imageFile;
	MAlertDialog alertDialog;
	
	private Handler handler = new Handler();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ColorFilterButton loginButton;
	private ColorFilterButton registerButton;
	
	private String type;
	/**
	 * Shared form state: fragments write their answers into it through getComicUpload, and
	 * publishComic sends it.
	 */
	private ComicUpload comicUpload = new ComicUpload();
	/**
	 * Set from the upload result; its id becomes comicId for the chapter screen.
	 */
	private ComicDetails publishComicDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_comic);
		activity = this;
		type = getIntent().getStringExtra("type");
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 400:
			switch (requestCode) {
			// Returning from login or registration re-runs checkLogin, which swaps in the pager if
			// an account now exists.
			case 100:
				checkLogin();
				break;
			case 500:
				imageFile = (File) data.getSerializableExtra("imageFile");
				((PublishComicInformationFragment)fragments.get(3)).refreshImage(imageFile);
				break;
			case 600:
				@SuppressWarnings("unchecked")
				List<ComicTag> tagList = (List<ComicTag>)data.getSerializableExtra("selectedTagList");
				((PublishComicInformationFragment)fragments.get(3)).refreshTag(tagList);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		mLoadingDialog = new MLoadingDialog(activity);
		pageTitle = (TextView) $(R.id.page_head_title);
		pageTitle.setText("作品发布");
		
		mViewPager = (MyViewPager) $(R.id.publish_viewPager);
		notLoginView = $(R.id.page_not_login);
		alertDialog = new MAlertDialog(this);
		checkLogin() ;
	}
	
	private void checkLogin() {
		if (AppApplication.getApp().getAccount() == null) {
			mViewPager.setVisibility(View.GONE);
			notLoginView.setVisibility(View.VISIBLE);
			initLoginView();
		} else {
			notLoginView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			initFragment();
		}
	}
	
	private void initLoginView() {
		loginButton = (ColorFilterButton) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		registerButton = (ColorFilterButton) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RegisterActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	private void initFragment(){
		// Clearing first keeps a repeated checkLogin from adding a second set of fragments.
		fragments.clear();
		fragments.add(new PublishComicAgreementFragment());
		fragments.add(new PublishComicAuthorizationFragment());
		fragments.add(new PublishComicContactFragment());
		fragments.add(new PublishComicInformationFragment());

		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		// With paging disabled, page changes go through nextPager and previousPager, so each
		// fragment can check its inputs before advancing.
		mViewPager.setPagingEnabled(false);
		
	}
	
	public void nextPager(){
		int current = mViewPager.getCurrentItem();
		// Bounds check: on the last page, index 3 of 4, the call does nothing.
		if((current + 1) < fragments.size()){
			mViewPager.setCurrentItem(current+1);
		}
	}
	
	private void previousPager(){
		int current = mViewPager.getCurrentItem();
		if((current - 1) >= 0){
			mViewPager.setCurrentItem(current - 1);
		}
	}
	
	public void showAlertDialog(String text){
		alertDialog.setAlertText(text);
		alertDialog.show();
	}

	public ComicUpload getComicUpload() {
		return comicUpload;
	}
	
	public void publishComic(){
		mLoadingDialog.show();
		comicUpload.setComic_type(type);
		// The author name is read from the cached user info, so that info must already be loaded
		// when publishing.
		comicUpload.setAuthor_name(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name());
		PublishManager manager = PublishManager.getManager(this);
		ManagerListener listener = new BaseManagerListener() {
			
			@Override
			public void OnSuccess(String code,String message,Object data) {
				// Stored before posting so the confirm dialog's continue handler can read the new
				// comic's id.
				publishComicDetails = ((PublishComicResult)data).getComic_info_map();
				handler.post(new Runnable() {
					public void run() {
						mLoadingDialog.dismiss();
						publishChapter();
					}
				});
			}
			
			@Override
			public void OnFailure(String code,String message) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						mLoadingDialog.dismiss();
						showAlertDialog("发布失败，请稍后再试!");
					}
				});
			}
		};
		manager.uploadComic(AppApplication.getApp().getAccount().getToken(),comicUpload,imageFile,listener);
	}
	
	private void publishChapter(){
		// Continue opens the chapter upload screen and cancel only closes; both paths finish this
		// activity.
		MConfirmDialog uploadFinishDialog = new MConfirmDialog(this);
		uploadFinishDialog.setTitle("发布成功！确认上传章节，取消结束。");
		uploadFinishDialog.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PublishChapterActivity.class);
				intent.putExtra("comicId", publishComicDetails.getId());
				// A newly created comic starts at chapter "1".
				intent.putExtra("chapterId", "1");
				startActivity(intent);
				finish();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploadFinishDialog.show();
	}

}

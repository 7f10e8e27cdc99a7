/*
 * Shows one of the user's own comics. It reads id, type and is_mine from the intent extras, hides
 * the body behind a loading dialog, and asks ComicManager for the details. The listener callbacks
 * post to a Handler, and on that thread initViews fills the header, counts, styled intro and a
 * four-column chapter grid, then shows the body. Tapping a chapter opens the reader. doEdit,
 * doUpload, doPutOff and doAudit read comicDetails or chapters, which the load sets. Put-off and
 * audit requests report their outcome in an alert dialog.
 */
package net.elbenex.bcy.view.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity;
import net.elbenex.bcy.view.publish.PublishChapterActivity;
import net.elbenex.bcy.view.recycler.PersonalChapterListAdapter;

public class PersonalComicActivity extends BaseActivity {
	private Activity activity;

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * main thread where the views can be touched.
	 */
	private Handler handler = new Handler();

	private ImageView comicImg;
	private TextView comicName, comicSummary, comicAuthor, comicType, comicState, comicLast;
	private TextView likeNum,collectionNum,recordNum,downloadNum;
	private View pageBody;
	private EasyRecyclerView chapterList;
	
	private String id, type, isMine;
	
	private ComicDetails comicDetails;
	
	List<ComicChapter> chapters;
	ComicChapter currentChapter;
	
	MAlertDialog alertDialog;
	MLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_comic);
		activity = this;

		mLoadingDialog = new MLoadingDialog(activity);
		
		init();
	}
	
	private void init() {
		// The launching intent must carry extras; if getExtras returns null, these calls throw.
		id = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");
		isMine = getIntent().getExtras().getString("is_mine");
		
		comicImg = (ImageView) $(R.id.comic_img);
		comicName = (TextView) $(R.id.comic_name);
		comicAuthor = (TextView) $(R.id.comic_author);
		comicType = (TextView) $(R.id.comic_type);
		comicState = (TextView) $(R.id.comic_state);
		comicSummary = (TextView) $(R.id.comic_summary);
		comicLast = (TextView) $(R.id.comic_last);

		likeNum = (TextView) $(R.id.comic_like_num);
		collectionNum = (TextView) $(R.id.comic_collection_num);
		recordNum = (TextView) $(R.id.comic_record_num);
		downloadNum = (TextView) $(R.id.comic_download_num);

		pageBody = $(R.id.page_body);
		// The body stays hidden until initViews runs with the loaded details. The loading dialog
		// stays open until then, or until the request fails.
		pageBody.setVisibility(View.GONE);
		
		mLoadingDialog.show();
		getData(id, type);
	}

	private void getData(String id, String type) {
    	ComicManager manager = ComicManager.getManager(this);
    	ManagerListener listener = new ManagerListener() {
			@Override
			public void OnSuccess(String code, String message, Object data) {
				// Stored before posting, so the posted initViews reads the newly loaded details.
				comicDetails = (ComicDetails)data;
				handler.post(new Runnable() {

					@Override
					public void run() {
						initViews();
					}

				});
			}
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// On failure the body stays hidden; the only feedback is the toast.
						mLoadingDialog.dismiss();
						Utils.showToast(activity, "获取数据出错!");
					}

				});
			}
			@Override
			public void OnProgress(final int progress, final int fileSize) {}
        };
        manager.getMineConetetInfo(type, id, listener);
	}
	private void initViews() {
		initComic();
		initChapterList();
		setTitle();
		
		pageBody.setVisibility(View.VISIBLE);
		mLoadingDialog.dismiss();
	}
	
	private void setTitle() {
		TextView pageTitle = (TextView)findViewById(R.id.page_head_title);
		pageTitle.setText(comicDetails.getComic_name());
	}
	private void initComic() {
		Glide.with(this).load(comicDetails.getComic_header())
        		.placeholder(R.drawable.image_default_700x800)
        		.into(comicImg);
		comicName.setText(comicDetails.getComic_name());
		
		comicAuthor.setText("作者："+comicDetails.getAuthor_name());
		// Tags arrive joined by "|$|" and are shown joined by "、". For example, "A|$|B" becomes
		// "分类：A、B".
		comicType.setText("分类："+comicDetails.getComic_tags().replace("|$|", "、"));
		comicState.setText("状态："+comicDetails.getStatus());

		likeNum.setText(comicDetails.getLike_num());
		collectionNum.setText(comicDetails.getCollect_num());
		recordNum.setText(comicDetails.getCv_num());
		downloadNum.setText(comicDetails.getDownload_num());
		SpannableString styledText = new SpannableString("介绍："+comicDetails.getComic_intro());
		// Characters 0 to 3 are the "介绍：" prefix, and 3 to 5 are the first two characters of the
		// intro, or fewer when the intro is shorter.
		styledText.setSpan(new TextAppearanceSpan(this, R.style.comic_details_t1), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Math.min keeps the end inside the text. A one-character intro gives length 4 and a span
		// from 3 to 4, and an empty intro gives an empty span from 3 to 3.
		styledText.setSpan(new TextAppearanceSpan(this, R.style.comic_details_t2), 3,
				Math.min(5, styledText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		comicSummary.setText(styledText, TextView.BufferType.SPANNABLE);
		
		comicLast.setText("最近更新："+comicDetails.getLast_update_time());
	}
	private void initChapterList() {
		chapters = comicDetails.getComic_section_list();
		chapterList = (EasyRecyclerView) $(R.id.comic_chapter_list);
		GridLayoutManager layoutManager = new GridLayoutManager(PersonalComicActivity.this, 4);
		chapterList.setLayoutManager(layoutManager);

		PersonalChapterListAdapter adapter = new PersonalChapterListAdapter(PersonalComicActivity.this);
		chapterList.setAdapter(adapter);

		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// position indexes chapters directly because the adapter is filled with this same
				// list and no header is added here.
				currentChapter = chapters.get(position);
				startRead();
			}
		});
		
		// 5 dp gaps, with the edges and the start padded but headers and footers left out.
		SpaceDecoration itemDecoration = new SpaceDecoration((int) Utils.convertDpToPixel(5, activity));
		itemDecoration.setPaddingEdgeSide(true);
		itemDecoration.setPaddingStart(true);
		itemDecoration.setPaddingHeaderFooter(false);
		chapterList.addItemDecoration(itemDecoration);
		
		adapter.addAll(chapters);
	}
	private void startRead() {
		Intent intent = new Intent(activity, ComicReadActivity.class);
		// The details and the chosen chapter travel as intent extras, so both types must be
		// Serializable or Parcelable. isRecordMode false opens the reader in normal mode.
		intent.putExtra("ComicDetails", comicDetails);
		intent.putExtra("Type", type);
		intent.putExtra("ComicID", id);
		intent.putExtra("SelectChapter", currentChapter);
		intent.putExtra("isRecordMode", false);
		startActivity(intent);
	}
	
	public void doEdit(View v) {
		Intent intent = new Intent(activity, PersonalUpdateComicActivity.class);
		intent.putExtra("ComicDetails", comicDetails);
		startActivity(intent);
	}
	public void doUpload(View v) {
		// The new chapter number is the current count plus one. For example, 12 chapters give
		// "13".
		String lastChapterId = chapters.size()+1+"";
		Intent intent = new Intent(activity, PublishChapterActivity.class);
		intent.putExtra("comicId", id);
		intent.putExtra("chapterId", lastChapterId);
		startActivity(intent);
	}
	public void doPutOff(View v) {
		// The dialog stays up until one of the callbacks dismisses it on the main thread.
		mLoadingDialog.show();
    	// 实例化对象
    	final PublishManager manager = PublishManager.getManager(this);
    	// 下架请求
    	ManagerListener listener = new BaseManagerListener() {
			@Override
			public void OnSuccess(String code, String message, Object data) {
				handler.post(new Runnable() {

					@Override
					public void run() {
				    	mLoadingDialog.dismiss();
						showAlertDialog("下架成功！");
					}

				});
			}
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {

					@Override
					public void run() {
				    	mLoadingDialog.dismiss();
						showAlertDialog("下架失败，请稍后再试!");
					}

				});
			}
        };
        // Needs a logged-in account, because getAccount() is dereferenced for its token. The comic
        // id comes from the loaded details, not from the intent's id.
        manager.putOffComic(AppApplication.getApp().getAccount().getToken(), comicDetails.getId(), listener);
	}
	public void doAudit(View v) {
		mLoadingDialog.show();
    	// 实例化对象
    	final PublishManager manager = PublishManager.getManager(this);
    	// 送审请求
    	ManagerListener listener = new BaseManagerListener() {
			@Override
			public void OnSuccess(String code, String message, Object data) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						mLoadingDialog.dismiss();
						showAlertDialog("送审成功！");
					}

				});
			}
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {

					@Override
					public void run() {
				    	mLoadingDialog.dismiss();
						showAlertDialog("送审失败，请稍后再试!");
					}

				});
			}
        };
        // Like doPutOff, this needs a non-null account and uses the id from the loaded details.
        manager.auditComic(AppApplication.getApp().getAccount().getToken(), comicDetails.getId(), listener);
	}
    private void showAlertDialog(String message) {
    	// Each call creates a new dialog, and the field keeps only the latest one.
    	alertDialog = new MAlertDialog(this);
    	alertDialog.setAlertText(message);
		alertDialog.show();
    }
}

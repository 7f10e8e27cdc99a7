/*
 * Shows one comment as a list header, with its paged replies below, and lets a logged-in user
 * reply to it. It reuses the layout of the comment list screen and reads the same "id", "type" and
 * "name" extras, plus the tapped Comment from "commentData". Every fetch and post passes
 * mainComment's id as the parent, so the screen depends on that extra being present. Unlike the
 * list screen, the load-more, refresh and error views are attached before the first load, and
 * items do nothing on click. currentPage is shared between the success callback, which advances
 * it, and the load-more listener, which reads it.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MConfirmDialog;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.GlideCircleTransform;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.recycler.FloorCommentListAdapter;

public class ComicCommentDetailActivity extends BaseActivity {

	private Activity activity;
	private String comicId;
	private String comicType;
	private String comicName;
	/**
	 * The comment whose replies are shown. The header, getData and submitComment all dereference
	 * it, so it must not be null.
	 */
	private Comment mainComment;
	/**
	 * Pages shown so far, 0 before the first successful load. Load-more requests currentPage + 1.
	 */
	private int currentPage = 0;

	// 列表相关变量
	private EasyRecyclerView recyclerView;
	private static final int REFRESH_DATA = 1;
	private static final int GET_DATA = 2;
	/**
	 * Records the kind of the latest request only; the success callback branches on its own
	 * captured type.
	 */
	private int getDataType;
	/**
	 * Created on the main thread during construction, so posted runnables touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private List<Comment> commentList;
	private FloorCommentListAdapter adapter;

	EditText etComment;
	Button btnCommentSubmit;
	MAlertDialog alertDialog;
	MConfirmDialog loginDialog;
	String commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_comment);

		activity = this;

		init();
	}

	private void init() {
		comicId = getIntent().getExtras().getString("id");
		comicType = getIntent().getExtras().getString("type");
		comicName = getIntent().getExtras().getString("name");
		// Deserialized from the extra written by ComicCommentActivity on item click.
		mainComment = (Comment) getIntent().getSerializableExtra("commentData");

		setTitle();
		initRecyclerView();
		initCommentBar();
	}

	private void setTitle() {
		TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
		pageTitle.setText("评论详情");
	}

	private void initRecyclerView() {
		recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		adapter = new FloorCommentListAdapter(this);
		recyclerView.setAdapterWithProgress(adapter);

		// Listeners and the header are set before the first request, so the first page arrives
		// into a fully configured adapter.
		setRecyclerViewListener();
		setRecyclerViewHeader();

		getData(GET_DATA, "1");
	}

	private void setRecyclerViewHeader() {
		// The header is built in onCreateView from mainComment. onBindView is empty, so the header
		// shows mainComment as it was when the view was created.
		adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
			@Override
			public View onCreateView(ViewGroup parent) {
				// Inflated with no parent and cast to RelativeLayout, so the layout's root must be
				// a RelativeLayout.
				View view = LayoutInflater.from(activity).inflate(R.layout.item_comment_no_floor_num, null);
				RelativeLayout headerLayout = (RelativeLayout)view;

				ImageView userHeader = $(R.id.item_user_head, headerLayout);
				ImageView userSex = $(R.id.item_user_sex, headerLayout);
				TextView userName = $(R.id.item_user_name, headerLayout);
				TextView commentNum = $(R.id.item_comment_num, headerLayout);
				TextView commentContent = $(R.id.item_comment_text, headerLayout);
				userName.setText(mainComment.getUser_nick_name());
				commentNum.setText(mainComment.getDiscuss_num());
				commentContent.setText(mainComment.getContent());

				// Loads the author's avatar cropped to a circle, showing the default head until
				// the image arrives.
				Glide.with(activity)
						.load(mainComment.getUser_header())
						.transform(new GlideCircleTransform(activity))
						.placeholder(R.drawable.personal_head_default)
						.into(userHeader);

				// TODO sex如何处理？

				return view;
			}

			@Override
			public void onBindView(View headerView) {

			}
		});
	}

	private void setRecyclerViewListener() {
		adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Concatenation happens after the addition: currentPage 1 requests "2".
				getData(GET_DATA, currentPage + 1 + "");
			}
		});

		// A refresh restarts at page 1; the success branch below resets currentPage to match.
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(REFRESH_DATA, "1");
			}
		});

		adapter.setError(R.layout.view_error);
	}

	private void getData(final int type, String pageNum) {
		getDataType = type;

		CommentManager manager = CommentManager.getManager(this);
		// Uses the main comment's id as the parent, so only its replies are fetched, 10 per page.
		manager.getCommentList(comicId, comicType, mainComment.getId(), pageNum, "10", new BaseManagerListener() {
			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {
					public void run() {
						Utils.showToast(activity, "获取数据出错!");
						// Pauses the load-more footer after a failed page instead of leaving it
						// loading.
						adapter.pauseMore();
					}
				});
			}

			@Override
			public void OnSuccess(String code, String message, Object data) {
				CommentList commentListItems = (CommentList) data;
				final List<Comment> pageList = commentListItems.getDiscuss_list();
				commentList = pageList;
				handler.post(new Runnable() {
					public void run() {
						// Example: after pages 1 and 2, currentPage is 2. A refresh success makes
						// it 3, clears the list and resets it to 1; a load-more success instead
						// makes it 3.
						currentPage += 1;

						if (type == REFRESH_DATA) {
							adapter.clear();
							currentPage = 1;
						}

						// Appends the page; after a refresh the clear above makes this page 1
						// alone.
						adapter.addAll(pageList);
					}
				});
			}
		});
	}

	private void initCommentBar() {
		etComment = $(R.id.page_comment_edit);
		btnCommentSubmit = $(R.id.page_comment_submit);
		btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login is checked before the text, so a logged-out user gets the login prompt
				// first.
				if (AppApplication.getApp().getAccount() == null) {
					showLoginDialog();
				}
				else if (!checkCommentText()) {
					showAlertDialog("请输入吐槽内容！");
				}
				else {
					submitComment();
				}
			}
		});
	}

	private void submitComment() {
		CommentManager manager = CommentManager.getManager(this);
		// Posts the reply with mainComment's id in the slot where the list screen passes "0".
		manager.submitComment(
				AppApplication.getApp().getAccount().getToken(),
				comicType,
				comicId,
				mainComment.getId(),
				commentText,
				null,
				new BaseManagerListener() {
					public void OnSuccess(String code, String message, Object data) {
						super.OnSuccess(code, message, data);

						handler.post(new Runnable() {
							public void run() {
								showAlertDialog("吐槽成功！");

								etComment.setText("");
								// Clears the input and reloads from page 1 so the new reply is
								// listed.
								getData(REFRESH_DATA, "1");
							}
						});
					}

					public void OnFailure(String code, String message) {
						super.OnFailure(code, message);

						handler.post(new Runnable() {
							public void run() {
								showAlertDialog("吐槽失败，请稍后再试！");
							}
						});
					}
				});
	}

	/**
	 * Stores the trimmed text for submitComment and rejects input that is only whitespace.
	 */
	private Boolean checkCommentText() {
		commentText =  etComment.getText().toString().trim();
		if (commentText.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void showAlertDialog(String title) {
		alertDialog = new MAlertDialog(this);
		alertDialog.setAlertText(title);
		alertDialog.show();
	}

	/**
	 * Confirm logs in via LoginActivity; cancel only dismisses.
	 */
	private void showLoginDialog() {
		loginDialog = new MConfirmDialog(this);
		loginDialog.setTitle("登入后才能吐槽，现在就登入?");
		loginDialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginDialog.dismiss();

				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginDialog.dismiss();
			}
		});
		loginDialog.show();
	}
}

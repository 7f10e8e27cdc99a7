/*
 * Shows the paged list of top-level comments for one comic and lets a logged-in user post a new
 * one. The comic is identified by the "id", "type" and "name" intent extras. getData asks
 * CommentManager for a 10-item page, then posts the UI work to the handler; that work advances
 * currentPage, clears the adapter on a refresh, and appends the page. The load-more and item-click
 * listeners are attached by initAdapter only after the first successful load. The submit button
 * checks login first, then non-empty text; a successful post triggers a refresh so the new comment
 * appears.
 */
package net.elbenex.bcy.view.comic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.Serializable;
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
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.recycler.CommentListAdapter;

public class ComicCommentActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners below can pass this activity as a Context.
	 */
	private Activity activity;

	private String id;
	private String comicType;
	private String comicName;
	/**
	 * Number of pages currently shown, 0 until the first successful load. Load-more requests
	 * currentPage + 1.
	 */
	private int currentPage = 0;

	// 列表相关变量
	private EasyRecyclerView recyclerView;
	private static final int REFRESH_DATA = 1;
	private static final int GET_DATA = 2;
	/**
	 * Kind of the most recent request. Each callback reads the kind of its own request instead,
	 * since a refresh and a load-more may be in flight together.
	 */
	private int getDataType;
	/**
	 * Created during activity construction on the main thread, so runnables posted from manager
	 * callbacks run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds only the most recently fetched page, not the accumulated list shown by the adapter.
	 */
	private List<Comment> commentList;
	private CommentListAdapter adapter;

	EditText etComment;
	Button btnCommentSubmit;
	MAlertDialog alertDialog;
	MConfirmDialog loginDialog;
	/**
	 * Written by checkCommentText and read by submitComment, so the check must run before each
	 * submission.
	 */
	String commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_comment);

		activity = this;

		init();
	}

	private void init() {
		// The intent must carry an extras bundle. These three values are used by every request,
		// the title and the detail screen.
		id = getIntent().getExtras().getString("id");
		comicType = getIntent().getExtras().getString("type");
		comicName = getIntent().getExtras().getString("name");

		setTitle();
		initRecyclerView();
		initCommentBar();
	}

	private void setTitle() {
		TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
		pageTitle.setText(comicName + "的吐槽");
	}

	private void initRecyclerView() {
		recyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		adapter = new CommentListAdapter(this);
		recyclerView.setAdapterWithProgress(adapter);

		// Pull-to-refresh always restarts from page 1.
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(REFRESH_DATA, "1");
			}
		});

		// The first load uses GET_DATA, so its success runs initAdapter.
		getData(GET_DATA, "1");
	}

	private void getData(final int type, String pageNum) {
		getDataType = type;

		CommentManager manager = CommentManager.getManager(this);
		// Passes "0" in the slot where ComicCommentDetailActivity passes the parent comment's id,
		// and requests 10 items per page.
		manager.getCommentList(id, comicType, "0", pageNum, "10", new BaseManagerListener() {

			@Override
			public void OnFailure(String code, String message) {
				handler.post(new Runnable() {
					public void run() {
						Utils.showToast(activity, "获取数据出错!");
						// Pauses the load-more footer instead of leaving it loading after a failed
						// page.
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
						// Incrementing before the branch makes the first success go from 0 to 1,
						// which triggers initAdapter, also when it is a refresh after a failed
						// first load. A later load-more goes from 1 to 2, and so on.
						currentPage += 1;

						// Example: with pages 1 and 2 shown, currentPage is 2. A refresh success
						// raises it to 3, clears the list, skips initAdapter and resets it to 1,
						// so the next load-more asks for page 2.
						if (type == REFRESH_DATA) {
							adapter.clear();
							if (currentPage == 1) {
								initAdapter();
							}
							currentPage = 1;
						}
						else if (type == GET_DATA && currentPage == 1) {
							initAdapter();
						}

						// Appends after any clear, so a refresh replaces the list with page 1.
						adapter.addAll(pageList);
					}
				});
			}
		});
	}

	/**
	 * currentPage reaches 1 after its increment only when it was 0, so this runs once per
	 * activity.
	 */
	private void initAdapter() {
		adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Evaluated left to right, so the numbers add before the string concatenation:
				// currentPage 2 gives "3".
				getData(GET_DATA, currentPage + 1 + "");
			}
		});
		adapter.setError(R.layout.view_error);

		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(activity, ComicCommentDetailActivity.class);
				intent.putExtra("type", comicType);
				intent.putExtra("id", id);
				intent.putExtra("name", comicName);
				// Passes the tapped Comment itself, which must be Serializable, so the detail
				// screen can show it without refetching.
				intent.putExtra("commentData", (Serializable) adapter.getAllData().get(position));
				startActivity(intent);
			}
		});
	}

	private void initCommentBar() {
		etComment = $(R.id.page_comment_edit);
		btnCommentSubmit = $(R.id.page_comment_submit);
		btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login is checked first, so a logged-out user sees the login prompt even with
				// empty text.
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
		// The argument order is token, comic type, comic id, "0" (the same value getData passes),
		// text and null. The account was checked non-null in the click handler.
		manager.submitComment(
				AppApplication.getApp().getAccount().getToken(),
				comicType,
				id,
				"0",
				commentText,
				null,
				new BaseManagerListener() {
					public void OnSuccess(String code, String message, Object data) {
						super.OnSuccess(code, message, data);

						handler.post(new Runnable() {
							public void run() {
								showAlertDialog("吐槽成功！");

								etComment.setText("");
								// Reloads from page 1 so the new comment appears and currentPage
								// resets.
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
	 * Trims first, so text of only whitespace counts as empty. It also stores the trimmed text for
	 * submitComment.
	 */
	private Boolean checkCommentText() {
		commentText =  etComment.getText().toString().trim();
		if (commentText.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a fresh dialog on each call; the field only keeps the latest one.
	 */
	private void showAlertDialog(String title) {
		alertDialog = new MAlertDialog(this);
		alertDialog.setAlertText(title);
		alertDialog.show();
	}

	private void showLoginDialog() {
		loginDialog = new MConfirmDialog(this);
		loginDialog.setTitle("登入后才能吐槽，现在就登入?");
		// The first listener dismisses the dialog and opens LoginActivity; the second only
		// dismisses.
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

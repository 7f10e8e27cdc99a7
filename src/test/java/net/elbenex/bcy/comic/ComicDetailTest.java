package net.elbenex.bcy.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.comic.CVSelectActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.comic.ComicCommentActivity;
import net.elbenex.bcy.view.comic.ComicCommentDetailActivity;
import net.elbenex.bcy.view.comic.ComicReadFinishActivity;
import net.elbenex.bcy.view.main.MainActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The comic and daily detail page, collecting, comments and their threads, and the finish screen's like and collect,
 * from the app's start.
 */
public class ComicDetailTest extends AppTestCase {

	/** The comic's page shows the server's work, its chapters (the downloaded one marked), and offline its saved copy. */
	@Test
	public void comicPageShowsWorkAndItsSavedCopyOffline() throws Exception {
		// The reader writes this row once chapter 1 of work 1 is on the device.
		new CacheDbManager(RuntimeEnvironment.getApplication()).add(new ChapterCache(1, "星海旅人", "comic", "", 1));
		ComicActivity page = open(0, "星海旅人");
		JsonObject work = serverWork("1");
		assertEquals("星海旅人", text(page, R.id.page_head_title));
		assertEquals("作者：" + work.get("author_name").getAsString(), text(page, R.id.comic_author));
		assertEquals("分类：科幻、冒险", text(page, R.id.comic_type));
		assertEquals("介绍：" + work.get("comic_intro").getAsString(), text(page, R.id.comic_summary));
		assertEquals(work.get("like_num").getAsString(), text(page, R.id.comic_like_num));
		assertEquals(work.get("collect_num").getAsString(), text(page, R.id.comic_collection_num));
		assertEquals(work.get("cv_num").getAsString(), text(page, R.id.comic_record_num));
		assertEquals(work.get("download_num").getAsString(), text(page, R.id.comic_download_num));
		RecyclerView chapters = recycler(page.findViewById(R.id.comic_chapter_list));
		assertEquals(2, chapters.getChildCount());
		assertEquals(R.drawable.comic_chapter_item_border_blue, shadowOf(chapters.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.comic_chapter_item_border_white, shadowOf(chapters.getChildAt(1).getBackground()).getCreatedFromResId());
		// A work whose introduction is one character long (seed work 17, ended and put off by its owner) shows it, and
		// its state.
		ComicActivity shortIntro = loaded(start(ComicActivity.class, new Intent().putExtra("id", "17").putExtra("type", "comic").putExtra("is_mine", "n")));
		assertEquals("介绍：梦", text(shortIntro, R.id.comic_summary));
		assertEquals("状态：完结", text(shortIntro, R.id.comic_state));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ComicActivity offline = loaded(start(ComicActivity.class, page.getIntent()));
		assertEquals("分类：科幻、冒险", text(offline, R.id.comic_type));
		assertEquals(work.get("like_num").getAsString(), text(offline, R.id.comic_like_num));
		// A work never opened has no saved copy.
		start(ComicActivity.class, new Intent().putExtra("id", "2").putExtra("type", "comic").putExtra("is_mine", "n"));
		waitToast("获取数据出错!");
	}

	/** Logged out the collect box reverts behind the login gate; logged in it toggles on the server, and reopening shows it. */
	@Test
	public void collectTogglesOnTheServerAndReopenShowsIt() {
		ComicActivity page = open(0, "夜市小吃摊");
		CheckBox box = page.findViewById(R.id.page_head_collect);
		box.performClick();
		assertFalse(box.isChecked());
		logIn(page, "登入后才能收藏，现在就登入?");
		box.performClick();
		waitDialog("收藏成功");
		assertTrue(box.isChecked());
		page = open(0, "夜市小吃摊");
		box = page.findViewById(R.id.page_head_collect);
		assertTrue(box.isChecked());
		box.performClick();
		waitDialog("取消收藏成功");
		assertFalse(box.isChecked());
		assertFalse(((CheckBox) open(0, "夜市小吃摊").findViewById(R.id.page_head_collect)).isChecked());
	}

	/** A daily's page and its comment bar: the login gate, blank text refused, a posted comment shown after the reload. */
	@Test
	public void commentOnDailyShowsAfterReload() {
		ComicActivity page = open(1, "配音日报 第1期");
		assertEquals("分类：配音、资讯", text(page, R.id.comic_type));
		page.findViewById(R.id.page_comment_submit).performClick();
		logIn(page, "登入后才能吐槽，是否登入？");
		((EditText) page.findViewById(R.id.page_comment_edit)).setText("   ");
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("请输入吐槽内容！");
		String mine = "日报吐槽" + System.nanoTime();
		post(page, mine);
		assertEquals("", ((EditText) page.findViewById(R.id.page_comment_edit)).getText().toString());
	}

	/** All comments, 10 a page, the next page on scrolling down, and a pull back to the first page. */
	@Test
	public void allCommentsPageByTenAndRefresh() throws Exception {
		ComicActivity page = open(0, "猫咪便利店");
		page.findViewById(R.id.page_comment_submit).performClick();
		logIn(page, "登入后才能吐槽，是否登入？");
		String stamp = "全部吐槽" + System.nanoTime() + "-";
		for (int i = 0; i < 11; i++) {
			post(page, stamp + i);
		}
		assertEquals(3, commentRows(page));
		waitFor(viewWithText(page, "查看全部评论")).performClick();
		ComicCommentActivity all = start(ComicCommentActivity.class, nextStarted(page));
		assertEquals("猫咪便利店的吐槽", text(all, R.id.page_head_title));
		final RecyclerView list = recycler(all.findViewById(R.id.recyclerView));
		@SuppressWarnings("unchecked")
		final List<Comment> shown = ((RecyclerArrayAdapter<Comment>) list.getAdapter()).getAllData();
		waitFor(sizeIs(shown, 10));
		assertEquals(stamp + 10, shown.get(0).getContent());
		assertEquals(stamp + 1, shown.get(9).getContent());
		assertTrue(hasText(list.getChildAt(0), stamp + 10));
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.size() > 10;
			}
		});
		assertEquals(stamp + 0, shown.get(10).getContent());
		// Back at the top, the pull gesture ends in the layout's listener; Robolectric draws no frames for its spinner.
		list.scrollToPosition(0);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
		waitFor(sizeIs(shown, 10));
		assertEquals(stamp + 10, shown.get(0).getContent());
		// The same bar on this screen posts and reloads the first page.
		((EditText) all.findViewById(R.id.page_comment_edit)).setText(stamp + 11);
		all.findViewById(R.id.page_comment_submit).performClick();
		waitDialog("吐槽成功！");
		waitFor(viewWithText(list, stamp + 11));
		assertEquals(10, shown.size());
		list.getChildAt(0).performClick();
		assertEquals(stamp + 11, ((Comment) nextStarted(all).getSerializableExtra("commentData")).getContent());
	}

	/** A reply posted on one comment's thread lists there, not under the other comment nor among the comments. */
	@Test
	public void replyListsUnderItsCommentOnly() {
		ComicActivity page = open(0, "机甲少女");
		page.findViewById(R.id.page_comment_submit).performClick();
		logIn(page, "登入后才能吐槽，是否登入？");
		String first = "第一条" + System.nanoTime(), second = "第二条" + System.nanoTime(), reply = "回复" + System.nanoTime();
		post(page, first);
		post(page, second);
		row(page, first).performClick();
		ComicCommentDetailActivity thread = start(ComicCommentDetailActivity.class, nextStarted(page));
		RecyclerView list = recycler(thread.findViewById(R.id.recyclerView));
		assertTrue(hasText(list, first));
		((EditText) thread.findViewById(R.id.page_comment_edit)).setText(reply);
		thread.findViewById(R.id.page_comment_submit).performClick();
		waitDialog("吐槽成功！");
		waitFor(viewWithText(list, reply));

		row(page, second).performClick();
		ComicCommentDetailActivity other = start(ComicCommentDetailActivity.class, nextStarted(page));
		@SuppressWarnings("unchecked")
		List<Comment> replies = ((RecyclerArrayAdapter<Comment>) recycler(other.findViewById(R.id.recyclerView)).getAdapter()).getAllData();
		final View shownList = recycler(other.findViewById(R.id.recyclerView));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((View) shownList.getParent()).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(replies.isEmpty());

		page = open(0, "机甲少女");
		waitFor(viewWithText(page.findViewById(R.id.comic_comment_list), first));
		assertEquals("1", ((TextView) row(page, first).findViewById(R.id.item_comment_num)).getText().toString());
		assertEquals(null, find(page.findViewById(R.id.comic_comment_list), reply));
	}

	/** Like and collect from the finish screen reach the server; the work's page shows them on reopening. */
	@Test
	public void finishScreenLikeAndCollectShowOnReopen() {
		ComicActivity page = open(0, "竹林剑客");
		int likes = Integer.parseInt(text(page, R.id.comic_like_num));
		Intent reader = readerIntent(page);
		ComicReadFinishActivity finish = start(ComicReadFinishActivity.class, reader);
		find(finish.getWindow().getDecorView(), "点赞").performClick();
		waitDialog("登入后才能点赞，现在就登入?").findViewById(R.id.dialog_no).performClick();
		assertTrue(finish.isFinishing());

		finish = start(ComicReadFinishActivity.class, reader);
		find(finish.getWindow().getDecorView(), "点赞").performClick();
		logIn(finish, "登入后才能点赞，现在就登入?");
		find(finish.getWindow().getDecorView(), "点赞").performClick();
		closeDialog("点赞成功");
		assertTrue(finish.isFinishing());
		finish = start(ComicReadFinishActivity.class, reader);
		find(finish.getWindow().getDecorView(), "收藏").performClick();
		closeDialog("收藏成功");
		assertTrue(finish.isFinishing());

		page = open(0, "竹林剑客");
		assertEquals(String.valueOf(likes + 1), text(page, R.id.comic_like_num));
		assertTrue(((CheckBox) page.findViewById(R.id.page_head_collect)).isChecked());
	}

	/** What the reader is handed for a chapter picked on the page and read without a voice; it hands the same to the finish screen. */
	private static Intent readerIntent(ComicActivity page) {
		recycler(page.findViewById(R.id.comic_chapter_list)).getChildAt(0).performClick();
		Intent select = nextStarted(page);
		CVSelectActivity cv = start(CVSelectActivity.class, select);
		cv.findViewById(R.id.btn_read).performClick();
		shadowOf(page).receiveResult(select, shadowOf(cv).getResultCode(), shadowOf(cv).getResultIntent());
		return new Intent(page, ComicReadFinishActivity.class).putExtras(nextStarted(page));
	}

	/** Posts through the page's comment bar and waits for it in the reloaded list. */
	private static void post(ComicActivity page, String text) {
		((EditText) page.findViewById(R.id.page_comment_edit)).setText(text);
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("吐槽成功！");
		waitFor(viewWithText(page.findViewById(R.id.comic_comment_list), text));
	}

	/** A new user, then the login gate's "yes" and the app's login screen. */
	private void logIn(Activity from, String gate) {
		String tel = newUser();
		waitDialog(gate).findViewById(R.id.dialog_yes).performClick();
		LoginActivity login = start(LoginActivity.class, nextStarted(from));
		((EditText) login.findViewById(R.id.login_et_account)).setText(tel);
		((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		closeDialog("登入成功！");
		assertTrue(login.isFinishing());
	}

	private static Callable<View> viewWithText(final Object where, final String text) {
		return new Callable<View>() {
			@Override
			public View call() {
				return find(where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where, text);
			}
		};
	}

	/** The page's comment row showing that text. */
	private static View row(ComicActivity page, String text) {
		View v = find(page.findViewById(R.id.comic_comment_list), text);
		while (v.getParent() != page.findViewById(R.id.comic_comment_list)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static int commentRows(Activity page) {
		ViewGroup list = page.findViewById(R.id.comic_comment_list);
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.item_comment_text) != null) {
				rows++;
			}
		}
		return rows;
	}

	/** The work as the server now answers it. */
	private static JsonObject serverWork(String id) throws Exception {
		String body = new OkHttpClient().newCall(new Request.Builder()
				.url(server.url() + "/EightDimension/moblieInterface/comic/getComicInfoById.jhtml")
				.post(new FormBody.Builder().add("param", "{\"id\":\"" + id + "\"}").build()).build())
				.execute().body().string();
		return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data");
	}

	/** From the start: splash, main screen, the tab, then the work's cell in the feed. */
	private ComicActivity open(int tab, final String name) {
		final MainActivity main = startMain();
		((ViewGroup) main.findViewById(R.id.main_radioGroup)).getChildAt(tab * 2).performClick();
		View cell = waitFor(new Callable<View>() {
			@Override
			public View call() {
				View found = find(main.getWindow().getDecorView(), name);
				if (found == null) {
					// Scrolls the feed down, as the user would look for it.
					ViewGroup pages = main.findViewById(R.id.main_viewPager);
					for (int i = 0; i < pages.getChildCount(); i++) {
						RecyclerView feed = recycler(pages.getChildAt(i));
						feed.scrollBy(0, feed.getHeight() / 2);
					}
				}
				return found;
			}
		});
		while (!(cell.getParent() instanceof RecyclerView)) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		return loaded(start(ComicActivity.class, nextStarted(main)));
	}

	private static ComicActivity loaded(final ComicActivity page) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.findViewById(R.id.page_body).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

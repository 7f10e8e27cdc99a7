/*
 * Drives other users' spaces, the follow button, the comic, daily and user ranking boards and the
 * theme screen against the test server. Each screen is started with the intent extras it reads,
 * and the test waits for its asynchronous load before checking it. Spaces are reached through
 * space, which waits for the title, and their lists through tab. Boards and themes share recycler
 * and adapter to reach the loaded entities. In the following tests, the user logged in last is the
 * one who follows, so the order of logIn and follow calls decides who follows whom.
 */
package net.elbenex.bcy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.user.UserEntity;
import net.elbenex.bcy.entity.user.UserEntityList;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.rank.ComicRankActivity;
import net.elbenex.bcy.view.rank.UserRankActivity;
import net.elbenex.bcy.view.theme.ComicThemeActivity;
import net.elbenex.bcy.view.user.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's space, following, ranking boards and themes. */
public class UserTest extends AppTestCase {

	/** A user's space shows the profile and lists the user's works, voiced works, friends and fans. */
	@Test
	public void userSpaceListsWorksRecordsFriendsFans() {
		UserActivity editors = space("1", "漫画编辑部");
		assertEquals("漫画编辑部", text(editors, R.id.personal_name));
		assertEquals("每周更新好看的漫画和日报", text(editors, R.id.personal_sign));
		// Tab 0 is the works list; its row opens comic id "1" as type "comic".
		row(tab(editors, 0), "星海旅人").performClick();
		Intent comic = nextStarted(editors);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("1", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));

		// Tab 1 lists voiced works; user "2" lists the same comic, id "1".
		UserActivity voice = space("2", "声优小鹿");
		row(tab(voice, 1), "星海旅人").performClick();
		assertEquals("1", nextStarted(voice).getStringExtra("id"));

		// a logs in last, so follow(bId) makes a follow b. Logging in as b before follow(aId)
		// makes b follow a, which puts b in both a's friends tab and a's fans tab.
		String a = newUser(), b = newUser();
		String bId = logIn(b, "123456");
		String aId = logIn(a, "123456");
		follow(bId);
		logIn(b, "123456");
		follow(aId);
		// A fresh user's nickname is "用户" plus the user string from index 7 on, which matches the
		// title that space waits for.
		String nickA = "用户" + a.substring(7), nickB = "用户" + b.substring(7);
		UserActivity space = space(aId, nickA);
		// Tab 2 lists friends; finding b's row is the whole check.
		row(tab(space, 2), nickB);
		// Tab 3 lists fans; tapping b opens b's space by userId.
		row(tab(space, 3), nickB).performClick();
		Intent fan = nextStarted(space);
		assertEquals(UserActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals(bId, fan.getStringExtra("userId"));
	}

	/** The follow button asks a logged-out viewer to log in, reflects whether the viewer follows, and toggles. */
	@Test
	public void followButtonReflectsAndToggles() throws IOException {
		// No logIn has run yet in this test, so the tap asks for a login instead of following.
		followButton(space("1", "漫画编辑部")).performClick();
		waitDialog("登入后才能关注好友！").dismiss();

		String a = newUser(), b = newUser();
		String bId = logIn(b, "123456");
		String aId = logIn(a, "123456");
		// a is logged in last, so this is a viewing b's space, which starts in the not-following
		// state.
		TextView button = followButton(space(bId, "用户" + b.substring(7)));
		assertEquals("关 注", button.getText().toString());
		button.performClick();
		waitDialog("关注成功！").dismiss();
		assertEquals("取 关", button.getText().toString());
		// The server confirms it: a's friend list now holds exactly one user.
		assertEquals(1, friendsOfMe().size());

		// Opened again, the page knows the viewer follows.
		TextView button2 = followButton(space(bId, "用户" + b.substring(7)));
		assertEquals("取 关", button2.getText().toString());
		// An error page in place of the server's answer is a failure, not a crash.
		HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errorPage.createContext("/", ex -> {
			byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, html.length);
			ex.getResponseBody().write(html);
			ex.close();
		});
		errorPage.start();
		// Pointing bcy.server at the error page sends the unfollow there; the finally block stops
		// that server and restores the test server, so later calls and tests reach it.
		System.setProperty("bcy.server", "http://127.0.0.1:" + errorPage.getAddress().getPort());
		try {
			button2.performClick();
			waitDialog("取关失败，请稍后再试!").dismiss();
		} finally {
			errorPage.stop(0);
			System.setProperty("bcy.server", server.url());
		}
		// The failed unfollow leaves the label unchanged, so the next tap unfollows for real.
		assertEquals("取 关", button2.getText().toString());
		button2.performClick();
		waitDialog("取关成功！").dismiss();
		assertEquals("关 注", button2.getText().toString());
		assertTrue(friendsOfMe().isEmpty());

		// A refusal shows the server's message.
		followButton(space(aId, "用户" + a.substring(7))).performClick();
		waitDialog("不能关注自己");
	}

	/** A comic board lists its works in rank order and opens one as the board's type; a daily board opens dailies. */
	@Test
	public void comicRankBoards() {
		ComicRankActivity rank = start(ComicRankActivity.class, board("comic", "2", "漫画人气榜"));
		assertEquals("漫画人气榜", text(rank, R.id.page_head_title));
		final RecyclerArrayAdapter<?> adapter = adapter(rank);
		// The adapter fills after the load, so the test waits for all five entries before reading
		// them.
		waitFor(sizeIs(adapter.getAllData(), 5));
		List<String> names = new ArrayList<>();
		for (Object c : adapter.getAllData()) {
			names.add(((ComicEntity) c).getComic_name());
		}
		// The list keeps the server's rank order, compared as one joined string.
		assertEquals("[猫咪便利店, 星海旅人, 山海异闻录, 竹林剑客, 机甲少女]", names.toString());
		row(recycler(rank), "星海旅人").performClick();
		Intent comic = nextStarted(rank);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("1", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));

		// The type extra decides what a row opens: with "daily", the row opens id "14" as a daily.
		ComicRankActivity daily = start(ComicRankActivity.class, board("daily", "3", "日报热度榜"));
		row(recycler(daily), "配音日报 第1期").performClick();
		Intent opened = nextStarted(daily);
		assertEquals("14", opened.getStringExtra("id"));
		assertEquals("daily", opened.getStringExtra("type"));

		// Board "99" yields no data; the error toast appears only after the failed load, so the
		// test polls for it.
		start(ComicRankActivity.class, board("comic", "99", "不存在"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "获取数据出错!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A user board lists its users and opens a user's space. */
	@Test
	public void userRankBoard() {
		UserRankActivity rank = start(UserRankActivity.class, board("user", "1", "人气作者榜"));
		assertEquals("人气作者榜", text(rank, R.id.page_head_title));
		RecyclerArrayAdapter<?> adapter = adapter(rank);
		// This board has two users; the first in rank order is checked through its entity.
		waitFor(sizeIs(adapter.getAllData(), 2));
		assertEquals("漫画编辑部", ((UserEntity) adapter.getAllData().get(0)).getUser_nick_name());
		row(recycler(rank), "声优小鹿").performClick();
		Intent user = nextStarted(rank);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("userId"));
	}

	/** A theme shows its works and opens one as a comic. */
	@Test
	public void themeWorks() {
		ComicThemeActivity theme = start(ComicThemeActivity.class, board("comic", "2", "治愈日常"));
		assertEquals("治愈日常", text(theme, R.id.page_head_title));
		// The theme has three works; the tapped row opens id "5" as a comic.
		waitFor(sizeIs(adapter(theme).getAllData(), 3));
		row(recycler(theme), "夜市小吃摊").performClick();
		Intent comic = nextStarted(theme);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("5", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));
	}

	// ---- helpers ----

	/** The extras the main screen's rank and theme tabs start a board with. */
	private static Intent board(String type, String id, String title) {
		// For example, board("comic", "2", "漫画人气榜") gives the type, id and title extras; the title
		// shows in the page head.
		return new Intent().putExtra("type", type).putExtra("id", id).putExtra("title", title);
	}

	/** A user's space, once its profile has loaded. */
	private static UserActivity space(String userId, String nick) {
		final UserActivity space = start(UserActivity.class, new Intent().putExtra("userId", userId));
		// The title is the nick plus "的空间", so for "漫画编辑部" the test waits for "漫画编辑部的空间", which
		// confirms the profile has arrived.
		final String title = nick + "的空间";
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(text(space, R.id.page_head_title));
			}
		});
		return space;
	}

	/** The follow button, once the page has set what it does. */
	private static TextView followButton(UserActivity space) {
		final TextView button = space.findViewById(R.id.personal_friend);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for a click listener keeps the test from tapping before the page has set
				// the button up.
				return button.hasOnClickListeners();
			}
		});
		return button;
	}

	/** The list of tab i of a user's space, after the tab is chosen. */
	private static View tab(UserActivity space, int i) {
		((ViewGroup) space.findViewById(R.id.personal_radioGroup)).getChildAt(i).performClick();
		// The tab is chosen before page i is read, so the pager is showing it.
		ViewPager pager = space.findViewById(R.id.personal_viewPager);
		return page(pager, i);
	}

	private static View recycler(Activity activity) {
		return activity.findViewById(R.id.recyclerView);
	}

	private static RecyclerArrayAdapter<?> adapter(Activity activity) {
		// find locates the RecyclerView at or under the recyclerView view. Its adapter is cast so
		// the loaded entities can be read.
		return (RecyclerArrayAdapter<?>) find(recycler(activity), RecyclerView.class).getAdapter();
	}

	private static List<UserEntity> friendsOfMe() {
		Reply reply = new Reply();
		// Asks the server for the logged-in user's friends with the current token, so the check
		// does not depend on any screen.
		UserManager.getManager(RuntimeEnvironment.getApplication()).getMyFriends(token(), "friend", "1", reply);
		return ((UserEntityList) reply.get()).getMy_friend_list();
	}
}

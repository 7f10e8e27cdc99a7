package net.elbenex.bcy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.view.WelcomeActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.main.MainActivity;
import net.elbenex.bcy.view.menu.MenuActivity;
import net.elbenex.bcy.view.message.MessageActivity;
import net.elbenex.bcy.view.rank.ComicRankActivity;
import net.elbenex.bcy.view.rank.UserRankActivity;
import net.elbenex.bcy.view.search.SearchActivity;
import net.elbenex.bcy.view.theme.ComicThemeActivity;
import net.elbenex.bcy.view.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, the main screen's tabs and bar. */
public class StartTest extends AppTestCase {

	/** The app is set up, the splash loads ads and both tag lists from the server, then opens the main screen. */
	@Test
	public void startLoadsReferenceDataAndOpensMain() {
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.getWxApi());
		assertEquals(app, FileDownloadHelper.getAppContext());
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		Intent next = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals("星海旅人 配音版上线", app.getAdlist().getTop_advertisement_list().get(0).getTitle());
		assertEquals("热血", app.getComicTags().get(0).getTag_name());
		assertEquals("资讯", app.getDailyTags().get(0).getTag_name());
	}

	/** With the server out of reach the splash says so and stays. */
	@Test
	public void startWithServerDownStays() {
		System.setProperty("bcy.server", "http://127.0.0.1:1");
		try {
			WelcomeActivity welcome = start(WelcomeActivity.class, null);
			waitDialog("访问不到网络,请稍后再试");
			assertNull(shadowOf(welcome).getNextStartedActivity());
			assertFalse(welcome.isFinishing());
		} finally {
			System.setProperty("bcy.server", server.url());
		}
	}

	/** The comic feed shows page 1 under the banner, whose comic ad opens that comic; load-more appends page 2. */
	@Test
	public void comicFeedPagesAndOpens() {
		MainActivity main = startMain();
		final RecyclerView list = recycler(main, 0);
		final RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
		waitFor(sizeIs(adapter.getAllData(), 10));

		// The banner's first ad links to comic 1.
		View title = textView(list.getChildAt(0), "星海旅人 配音版上线");
		((View) title.getParent()).findViewById(R.id.item_img).performClick();
		Intent ad = nextStarted(main);
		assertEquals(ComicActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("1", ad.getStringExtra("id"));

		list.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(sizeIs(adapter.getAllData(), 12));
		row(list, "末班列车").performClick();
		Intent comic = nextStarted(main);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("12", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));
		assertEquals("n", comic.getStringExtra("is_mine"));
	}

	/** The daily tab lists the dailies and opens one as a daily. */
	@Test
	public void dailyFeedOpensDaily() {
		MainActivity main = startMain();
		RecyclerView list = recycler(main, 1);
		waitFor(sizeIs(((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData(), 3));
		row(list, "配音日报 第1期").performClick();
		Intent daily = nextStarted(main);
		assertEquals("14", daily.getStringExtra("id"));
		assertEquals("daily", daily.getStringExtra("type"));
	}

	/** A rank opens the board of its production type. */
	@Test
	public void rankRoutesByProductionType() {
		MainActivity main = startMain();
		RecyclerView list = recycler(main, 2);
		waitFor(sizeIs(((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData(), 3));
		row(list, "人气作者榜").performClick();
		Intent user = nextStarted(main);
		assertEquals(UserRankActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("user", user.getStringExtra("type"));
		assertEquals("1", user.getStringExtra("id"));
		assertEquals("人气作者榜", user.getStringExtra("title"));
		row(list, "日报热度榜").performClick();
		Intent daily = nextStarted(main);
		assertEquals(ComicRankActivity.class.getName(), daily.getComponent().getClassName());
		assertEquals("daily", daily.getStringExtra("type"));
		row(list, "漫画人气榜").performClick();
		assertEquals("comic", nextStarted(main).getStringExtra("type"));
	}

	/** A theme opens its works as comics. */
	@Test
	public void themeOpensItsWorks() {
		MainActivity main = startMain();
		RecyclerView list = recycler(main, 3);
		waitFor(sizeIs(((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData(), 2));
		row(list, "治愈日常").performClick();
		Intent theme = nextStarted(main);
		assertEquals(ComicThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("2", theme.getStringExtra("id"));
		assertEquals("comic", theme.getStringExtra("type"));
		assertEquals("治愈日常", theme.getStringExtra("title"));
	}

	/** The bar opens messages, search and the menu; offline the main screen says so. */
	@Test
	public void mainBarActions() {
		MainActivity main = startMain();
		main.findViewById(R.id.button_message).performClick();
		assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.button_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		View menu = main.findViewById(R.id.menu);
		menu.performClick();
		assertEquals(MenuActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(View.GONE, menu.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitDialog("无网络链接");
	}

	/** Back twice within 2 s leaves the main screen; back on the last screen of the task opens the main screen. */
	@Test
	public void backLeavesOrFallsBackToMain() {
		MainActivity main = startMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// The host reports the task of a screen opened alone.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		UserActivity user = start(UserActivity.class, new Intent().putExtra("userId", "2"));
		user.onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted(user).getComponent().getClassName());
		assertTrue(user.isFinishing());
	}

	/** On each tab, a pull answered before a load-more sent ahead of it ends with page 1 then page 2, each once. */
	@Test
	public void pullDuringLoadMoreKeepsPagesInOrder() throws Exception {
		MainActivity main = startMain();
		int[] sizes = {12, 3, 3, 2};
		for (int tab = 0; tab < sizes.length; tab++) {
			List<?> items = pullDuringLoadMore(shown(main, tab));
			assertEquals(sizes[tab], items.size());
			assertEquals(sizes[tab], new HashSet<>(items).size());
		}
	}

	/** On each tab, a pull with the server out of reach stops the spinner and shows the error footer. */
	@Test
	public void failedPullShowsError() throws Exception {
		MainActivity main = startMain();
		for (int tab = 0; tab < 4; tab++) {
			failedPull(shown(main, tab));
		}
	}

	/** The page of tab i, once the tab is chosen and its list, and the next tab's made with it, show page 1. */
	private static View shown(MainActivity main, int tab) {
		recycler(main, tab);
		ViewPager pager = main.findViewById(R.id.main_viewPager);
		for (int t = tab; t < Math.min(tab + 2, pager.getAdapter().getCount()); t++) {
			RecyclerView list = recycler(page(pager, t));
			waitFor(() -> !((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData().isEmpty());
		}
		return page(pager, tab);
	}

	/** The list of tab i, after the tab is chosen. */
	private static RecyclerView recycler(MainActivity main, int tab) {
		ViewGroup tabs = main.findViewById(R.id.main_radioGroup);
		tabs.getChildAt(tab * 2).performClick();
		return recycler(page(main.findViewById(R.id.main_viewPager), tab));
	}
}

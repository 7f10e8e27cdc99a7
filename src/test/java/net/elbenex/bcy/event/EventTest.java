/*
 * Robolectric tests that drive the events screen against the test server, using the inherited
 * helpers to start activities, read started intents and poll for asynchronous loads. The first
 * test goes from the menu to the event list and checks that each row's link button fires a VIEW
 * intent to the server's share page, then shows a toast when no app can open the link. The second
 * test logs in from the prize tab's panel and then checks the prize list.
 */
package net.elbenex.bcy.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.concurrent.Callable;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.event.EventActivity;
import net.elbenex.bcy.view.menu.MenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The events and my prizes. */
public class EventTest extends AppTestCase {

	/** The menu opens the events; each event's link button opens its link, if an app can. */
	@Test
	public void eventsOpenTheirLinks() {
		MenuActivity menu = start(MenuActivity.class, null);
		menu.findViewById(R.id.menu_event).performClick();
		Intent open = nextStarted(menu);
		assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
		EventActivity events = start(EventActivity.class, open);
		final RecyclerView list = list(events, 0);
		// Rows load asynchronously, so getChildAt could return null until both rows are laid out.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.item_event_link).performClick();
			Intent link = nextStarted(events);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			// Row 0 must link to id=1 and row 1 to id=3.
			assertEquals(server.url() + "/EightDimension/moblieInterface/html5/shareComic.jhtml?id=" + (i == 0 ? 1 : 3),
					link.getDataString());
		}

		// With no app for the link, the tap says so instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, no app resolves the VIEW intent, so the tap must show the
		// toast rather than throw.
		list.getChildAt(0).findViewById(R.id.item_event_link).performClick();
		waitToast("无法打开链接");
	}

	/** Logged out, the prize tab offers a login; once logged in from it, the tab lists my prizes. */
	@Test
	public void prizesNeedLogin() {
		EventActivity events = start(EventActivity.class, null);
		((ViewGroup) events.findViewById(R.id.event_radioGroup)).getChildAt(3).performClick();
		View page = page(events, 1);
		View panel = page.findViewById(R.id.page_login);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());
		panel.findViewById(R.id.login_button).performClick();
		Intent login = shadowOf(events).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity screen = start(LoginActivity.class, login);
		((EditText) screen.findViewById(R.id.login_et_account)).setText("13800000002");
		((EditText) screen.findViewById(R.id.login_et_password)).setText("123456");
		screen.findViewById(R.id.login_button).performClick();
		closeDialog("登入成功！");
		assertTrue(screen.isFinishing());
		// Robolectric does not return LoginActivity's result to EventActivity, so the test hands
		// it over to trigger the tab's refresh.
		shadowOf(events).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		assertEquals(View.GONE, panel.getVisibility());
		// The panel hides as soon as the result arrives, but the prizes load later, so the test
		// polls for them.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hasText(page, "一等奖：数位板一块");
			}
		});
		assertTrue(hasText(page, "星海旅人配音大赛"));
		assertTrue(hasText(page, "2024-06-01 12:00"));
		assertTrue(!hasText(page, "优秀组织奖"));
	}

	/**
	 * Returns page i of the event pager through the inherited ViewPager overload.
	 */
	private static View page(EventActivity events, int i) {
		ViewPager pager = events.findViewById(R.id.event_viewPager);
		return page(pager, i);
	}

	private static RecyclerView list(EventActivity events, int i) {
		return recycler(page(events, i));
	}
}

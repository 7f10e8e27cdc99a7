package net.elbenex.bcy.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.concurrent.Callable;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.search.SearchActivity;
import net.elbenex.bcy.view.search.SearchResultActivity;
import net.elbenex.bcy.view.user.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search by hot word or typed word, and the results by type. */
public class SearchTest extends AppTestCase {

	/** The server's hot words become chips that wrap in rows; a chip or a typed word opens the results, a blank word is refused. */
	@Test
	public void hotWordsAndTypedWordSearch() {
		final SearchActivity search = start(SearchActivity.class, null);
		final FlexboxLayout keys = search.findViewById(R.id.search_keys);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return keys.getChildCount() == 4;
			}
		});
		String[] words = {"星海", "剑客", "猫咪", "日报"};
		for (int i = 0; i < words.length; i++) {
			assertEquals(words[i], ((TextView) keys.getChildAt(i)).getText().toString());
		}
		// Laid out in a width of 100 px, the chips wrap: every chip lies inside it, the last one on a lower row.
		keys.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		keys.layout(0, 0, 100, keys.getMeasuredHeight());
		View first = keys.getChildAt(0), last = keys.getChildAt(3);
		assertTrue(last.getTop() > first.getTop());
		assertTrue(last.getRight() <= 100 && first.getRight() <= 100);

		keys.getChildAt(1).performClick();
		Intent chip = nextStarted(search);
		assertEquals(SearchResultActivity.class.getName(), chip.getComponent().getClassName());
		assertEquals("剑客", chip.getStringExtra("searchKey"));

		EditText edit = search.findViewById(R.id.search_edit);
		edit.setText("   ");
		search.findViewById(R.id.search_submit).performClick();
		assertEquals("请输入搜索关键字", edit.getError().toString());
		assertNull(shadowOf(search).getNextStartedActivity());
		edit.setText(" 猫咪 ");
		search.findViewById(R.id.search_submit).performClick();
		assertEquals("猫咪", nextStarted(search).getStringExtra("searchKey"));
	}

	/** Without the hot words the screen says so and closes. */
	@Test
	public void hotWordsFailureCloses() {
		System.setProperty("bcy.server", "http://127.0.0.1:1");
		try {
			final SearchActivity search = start(SearchActivity.class, null);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return search.isFinishing();
				}
			});
			assertEquals("获取数据出错!", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("bcy.server", server.url());
		}
	}

	/** The comic, daily and user tabs show what matches; a word searched here reloads them; taps open the item. */
	@Test
	public void resultsByTypeAndNewWord() {
		SearchResultActivity results = start(SearchResultActivity.class, new Intent().putExtra("searchKey", "星海"));
		final ViewPager pager = results.findViewById(R.id.favorite_viewPager);
		View comics = page(pager, 0, "星海旅人");
		// Every tab lists whichever answer comes back last, so each answer lands before a new word is searched.
		page(pager, 1, null);
		row(comics, "星海旅人").performClick();
		Intent comic = nextStarted(results);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("1", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));
		assertEquals("n", comic.getStringExtra("is_mine"));

		EditText edit = results.findViewById(R.id.search_edit);
		edit.setText("");
		results.findViewById(R.id.search_submit).performClick();
		assertEquals("请输入搜索关键字", edit.getError().toString());

		// A new word reloads the tabs: the comic tab drops the old match, the daily tab shows the dailies.
		edit.setText("日报");
		results.findViewById(R.id.search_submit).performClick();
		ViewGroup tabs = results.findViewById(R.id.favorite_radioGroup);
		tabs.getChildAt(3).performClick();
		View dailies = page(pager, 1, "同人日报 第1期");
		assertTrue(hasText(dailies, "配音日报 第1期"));
		assertFalse(hasText(dailies, "漫画周报 第1期"));
		assertFalse(hasText(page(pager, 0, null), "星海旅人"));
		row(dailies, "配音日报 第1期").performClick();
		Intent daily = nextStarted(results);
		assertEquals("14", daily.getStringExtra("id"));
		assertEquals("daily", daily.getStringExtra("type"));

		page(pager, 2, null); // the user tab, made when the daily tab was chosen
		edit.setText("声优");
		results.findViewById(R.id.search_submit).performClick();
		tabs.getChildAt(5).performClick();
		assertEquals(2, pager.getCurrentItem());
		View users = page(pager, 2, "声优小鹿");
		assertFalse(hasText(users, "漫画编辑部"));
		row(users, "声优小鹿").performClick();
		Intent user = nextStarted(results);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("userId"));
	}

	/** The view of page i once it has loaded (shows this text, or has finished loading when text is null). */
	private static View page(ViewPager pager, int i, final String text) {
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return waitFor(new Callable<View>() {
			@Override
			public View call() {
				View v = page.getView();
				if (v == null || !v.isAttachedToWindow()) {
					return null;
				}
				if (text != null) {
					return hasText(v, text) ? v : null;
				}
				return find(v, ProgressBar.class).getVisibility() == View.GONE ? v : null;
			}
		});
	}
}

/*
 * Starts the app from its launcher screen through startMain and prints what the main screen shows:
 * the tab labels, the banner titles held by the application's ad list, and the comic names from
 * the first feed page. The feed is read only after waitFor sees data in its adapter, so the
 * printed list is never taken from a feed that has not loaded. The output is for a person to read;
 * the test asserts nothing.
 */
package net.elbenex.bcy;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.ad.Ad;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.view.main.MainActivity;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=Start`. Robolectric is the host: it launches WelcomeActivity as the launcher
 * would, against the server replacement, follows it into MainActivity and prints what the main screen shows.
 */
public class Start extends AppTestCase {

	@Test
	public void start() {
		System.out.println("server replacement at " + server.url());
		MainActivity main = startMain();
		ViewGroup tabs = main.findViewById(R.id.main_radioGroup);
		StringBuilder line = new StringBuilder("tabs:");
		// Only the even-numbered children are tab labels and are cast to TextView; ComicDetailTest
		// clicks tab n as child 2n.
		for (int i = 0; i < tabs.getChildCount(); i += 2) {
			line.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append("]");
		}
		System.out.println(line);
		List<String> ads = new ArrayList<>();
		for (Ad ad : AppApplication.getApp().getAdlist().getTop_advertisement_list()) {
			ads.add(ad.getTitle());
		}
		System.out.println("banner: " + ads);
		// Page 0 of the pager holds the comic feed; its RecyclerView's adapter is the list whose
		// data is printed below.
		final RecyclerArrayAdapter<?> feed = (RecyclerArrayAdapter<?>) recycler(
				page((ViewPager) main.findViewById(R.id.main_viewPager), 0)).getAdapter();
		// The adapter can still be empty when the main screen appears, so the names are read only
		// after this check sees data.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !feed.getAllData().isEmpty();
			}
		});
		List<String> comics = new ArrayList<>();
		for (Object comic : feed.getAllData()) {
			comics.add(((ComicEntity) comic).getComic_name());
		}
		System.out.println("comic feed: " + comics);
	}
}

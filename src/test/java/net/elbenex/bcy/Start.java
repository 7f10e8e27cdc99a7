package net.elbenex.bcy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbenex.bcy.view.WelcomeActivity;
import net.elbenex.bcy.view.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: `mvn -q test -Dtest=Start`. Robolectric is the host: it launches WelcomeActivity as the launcher
 * would, against the server replacement, follows it into MainActivity and prints what the main screen shows.
 */
public class Start extends AppTestCase {

	@Test
	public void start() {
		System.out.println("server replacement at " + server.url());
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = nextStarted(welcome);
		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup tabs = main.findViewById(R.id.main_radioGroup);
		StringBuilder line = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getChildCount(); i += 2) {
			line.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append("]");
		}
		System.out.println(line);
		List<String> comics = waitFor(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				List<String> names = new ArrayList<>();
				texts(main.getWindow().getDecorView(), R.id.item_text, names);
				return names.isEmpty() ? null : names;
			}
		});
		System.out.println("comic feed: " + comics);
	}

	static void texts(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}

package net.elbenex.bcy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbenex.bcy.server.BcyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the server replacement runs in-process and `bcy.server` points the app at it. The app is
 * a new process for each test, as Android would start it: its manager singletons are dropped before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static BcyServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = BcyServer.start();
		}
		System.setProperty("bcy.server", server.url());
	}

	@Before
	public void newProcess() throws Exception {
		File dir = new File(AppTestCase.class.getResource("/net/elbenex/bcy/manager").toURI());
		for (String name : classNames(dir, "net.elbenex.bcy.manager")) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static List<String> classNames(File dir, String pkg) {
		List<String> names = new ArrayList<>();
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				names.addAll(classNames(f, pkg + "." + f.getName()));
			} else if (f.getName().endsWith(".class")) {
				names.add(pkg + "." + f.getName().replace(".class", ""));
			}
		}
		return names;
	}

	/** Runs the main looper until the condition gives a value other than null or false; fails after 20 s. */
	protected static <T> T waitFor(Callable<T> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
		return null;
	}

	/** FileDownloader's download service. It runs in its own process, which outlives each test's app process. */
	private static IBinder fileDownloader;

	/**
	 * Does the host's part for FileDownloader, which Robolectric does not: binds its declared download service to
	 * the real one (created once, like its process; the library keeps its state in statics that stay tied to it)
	 * and reports free space on external storage (its size check reads StatFs).
	 */
	protected static void hostFileDownloader() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
		if (fileDownloader == null) {
			fileDownloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create()
					.get().onBind(intent);
		}
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), fileDownloader);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	protected static <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
		return c.get();
	}

	/** The next screen the activity starts, waiting for it. */
	protected static Intent nextStarted(final Activity activity) {
		return waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the newest dialog to show this text somewhere in it. */
	protected static Dialog waitDialog(final String text) {
		return waitFor(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text) ? d : null;
			}
		});
	}

	protected static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

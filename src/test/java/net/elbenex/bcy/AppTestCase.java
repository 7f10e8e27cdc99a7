package net.elbenex.bcy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.server.BcyServer;
import net.elbenex.bcy.service.AudioService;
import net.elbenex.bcy.view.WelcomeActivity;
import net.elbenex.bcy.view.main.MainActivity;
import net.elbenex.bcy.view.menu.MenuActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the app's tests: the server replacement runs in-process and `bcy.server` points the app at it. The app is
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
	}

	@Before
	public void newProcess() throws Exception {
		System.setProperty("bcy.server", server.url());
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

	/**
	 * waitFor while the host runs the screen: the main looper's clock goes on with real time (FileDownloader hands its
	 * callbacks over 10 ms apart; MediaPlayer and the danmaku view keep time by it) and the screen draws its frames
	 * (page turns, danmaku).
	 */
	protected static <T> T running(Activity screen, Callable<T> condition) {
		View decor = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		return waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(canvas);
			return condition.call();
		});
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

	/**
	 * Does the host's part for the app's AudioService (binds the declared service to the real one) and for the media
	 * decoder (every sound plays 60 s).
	 */
	protected static void hostAudioService() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), Robolectric.buildService(AudioService.class, intent).create().get().onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	protected static <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
		return c.get();
	}

	/** From the start: the splash, then the main screen it opens. */
	protected static MainActivity startMain() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		return start(MainActivity.class, nextStarted(welcome));
	}

	/** Main screen, its menu, then the menu entry's screen. */
	protected static Activity fromMenu(int entry) {
		MainActivity main = startMain();
		main.findViewById(R.id.menu).performClick();
		MenuActivity menu = start(MenuActivity.class, nextStarted(main));
		menu.findViewById(entry).performClick();
		Intent next = nextStarted(menu);
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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

	/** Waits for the alert with this text and presses its button. */
	protected static void closeDialog(String text) {
		waitDialog(text).findViewById(R.id.alert_btn).performClick();
	}

	protected static boolean hasText(View v, String text) {
		return textView(v, text) != null;
	}

	/** A manager listener a test waits on: get() gives what OnSuccess brought, or fails with OnFailure's message. */
	protected static class Reply extends BaseManagerListener {
		private volatile boolean done;
		private volatile Object data;
		private volatile String failure;

		public Reply() {
		}

		@Override
		public void OnSuccess(String code, String msg, Object obj) {
			data = obj;
			done = true;
		}

		@Override
		public void OnFailure(String code, String msg) {
			failure = msg;
			done = true;
		}

		public Object get() {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return done;
				}
			});
			if (failure != null) {
				fail(failure);
			}
			return data;
		}
	}

	private static int users;

	/** A phone number no account has yet. */
	protected static String newTel() {
		return String.format("139%08d", (System.currentTimeMillis() / 10 + users++) % 100000000);
	}

	/** Registers a new account (password 123456) through the app's AccountManager, as RegisterActivity does. */
	protected static String newUser() {
		String tel = newTel();
		newUser(tel, "123456");
		return tel;
	}

	/** Registers an account with this phone and password through the app's AccountManager, as RegisterActivity does. */
	protected static void newUser(String tel, String password) {
		AccountManager manager = AccountManager.getManager(RuntimeEnvironment.getApplication());
		Reply sms = new Reply();
		manager.getRegisterSMS(tel, sms);
		sms.get();
		Reply register = new Reply();
		manager.register(tel, password, server.smsCode(tel), register);
		register.get();
	}

	/** Logs in through the app's AccountManager and UserManager, as LoginActivity does; gives the user's id. */
	protected static String logIn(String tel, String password) {
		Reply login = new Reply();
		AccountManager.getManager(RuntimeEnvironment.getApplication()).login(tel, password, login);
		login.get();
		Reply info = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).getMyInfo(token(), info);
		UserInfo userInfo = (UserInfo) info.get();
		AppApplication.getApp().setUserInfo(userInfo);
		return userInfo.getUserMap().getId();
	}

	/** The logged-in user's token. */
	protected static String token() {
		return AppApplication.getApp().getAccount().getToken();
	}

	/** Follows this user as the logged-in user, through the app's UserManager. */
	protected static void follow(String userId) {
		Reply reply = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).addFriend(token(), userId, reply);
		reply.get();
	}

	/** A PNG of this size in this folder of external storage, where the picker looks. */
	protected static File photo(String dir, String name, int width, int height) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), dir + File.separator + name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The text of the text view with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the text view of the screen that shows this text. */
	protected static void clickText(Activity a, String text) {
		textView(a.getWindow().getDecorView(), text).performClick();
	}

	/** The text view showing exactly this text, or null. */
	protected static TextView textView(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = textView(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The row of a list that shows this text, waiting for it. */
	protected static View row(final View list, final String text) {
		View v = waitFor(new Callable<View>() {
			@Override
			public View call() {
				return textView(list, text);
			}
		});
		while (!(v.getParent() instanceof RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Pulls the list down by 300 px, as a finger would. The spinner then settles in an animation whose end a drawn
	 * frame reports to the spinner view (View.onAnimationEnd), which Robolectric never draws: that report is made here.
	 */
	protected static void pull(View easyRecyclerView) throws Exception {
		SwipeRefreshLayout layout = find(easyRecyclerView, SwipeRefreshLayout.class);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 310; y += 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 310, 0));
		assertTrue(layout.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof RecyclerView)) {
				end.invoke(layout.getChildAt(i));
			}
		}
	}

	/**
	 * On a paged list showing page 1: a pull, then a load-more once that page is in, then a second pull while the
	 * load-more is out. The app's request threads are held meanwhile; the requests out are then answered here, the
	 * last sent first, as a network may, and all answers are in before the main looper runs any. Gives the list's
	 * items after all has run.
	 */
	protected static List<?> pullDuringLoadMore(View easyRecyclerView) throws Exception {
		RecyclerView list = recycler(easyRecyclerView);
		// The managers keep the pool of the first app of the run.
		Field f = BaseManager.class.getDeclaredField("threadPool");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		CountDownLatch held = new CountDownLatch(pool.getMaximumPoolSize());
		CountDownLatch go = new CountDownLatch(1);
		for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
			pool.execute(() -> {
				held.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		List<Runnable> sent = new ArrayList<>();
		try {
			held.await();
			pull(easyRecyclerView);
			pool.getQueue().drainTo(sent);
			for (Runnable request : sent) {
				request.run();
			}
			waitFor(() -> {
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				return hasText(list, "正在加载…");
			});
			shadowOf(Looper.getMainLooper()).idle();
			list.scrollToPosition(0);
			waitFor(() -> !list.canScrollVertically(-1));
			pull(easyRecyclerView);
			sent.clear();
			pool.getQueue().drainTo(sent);
		} finally {
			go.countDown();
		}
		assertTrue(sent.size() >= 2);
		for (int i = sent.size() - 1; i >= 0; i--) {
			sent.get(i).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData();
	}

	/**
	 * With the server out of reach, a pull on the list (and a load-more at its end) ends with the spinner stopped and
	 * the error footer shown.
	 */
	protected static void failedPull(View easyRecyclerView) throws Exception {
		RecyclerView list = recycler(easyRecyclerView);
		SwipeRefreshLayout layout = find(easyRecyclerView, SwipeRefreshLayout.class);
		System.setProperty("bcy.server", "http://127.0.0.1:1");
		try {
			pull(easyRecyclerView);
			waitFor(() -> {
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				return hasText(list, "加载失败") && !layout.isRefreshing();
			});
		} finally {
			System.setProperty("bcy.server", server.url());
		}
	}

	/** The first view of this type in the tree, or null. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The first list in the tree, or null. */
	protected static RecyclerView recycler(View v) {
		return find(v, RecyclerView.class);
	}

	/** The view of the pager's page i, once it is made. */
	protected static View page(ViewPager pager, int i) {
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return waitFor(new Callable<View>() {
			@Override
			public View call() {
				return page.getView();
			}
		});
	}

	/** For waitFor: whether the list holds this many items. */
	protected static Callable<Boolean> sizeIs(final List<?> list, final int size) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.size() == size;
			}
		};
	}
}

package net.elbenex.bcy.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.comic.ComicCacheManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.test.TestActivity;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.view.WelcomeActivity;
import net.elbenex.bcy.view.comic.ChapterDownloadActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.comic.ComicCommentActivity;
import net.elbenex.bcy.view.comic.ComicCommentDetailActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity;
import net.elbenex.bcy.view.main.MainActivity;
import net.elbenex.bcy.view.publish.TagSelectActivity;
import net.elbenex.bcy.view.settings.CacheSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading and deleting chapters, the downloads overview, answers from saved files offline, Back during a
 * download, the database test screen.
 */
public class OfflineTest extends AppTestCase {

	private Application app;
	private ConnectivityManager connectivity;
	private NetworkInfo network;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = connectivity.getActiveNetworkInfo();
		hostFileDownloader();
		hostAudioService();
	}

	@After
	public void reconnect() {
		server.holdFiles(false);
		System.setProperty("bcy.server", server.url());
	}

	/** The chapter download screen from a work's download button: a chapter downloads and is marked from BCY.db; one or all are deleted. */
	@Test
	public void downloadsAndDeletesChapters() throws IOException {
		ChapterDownloadActivity screen = downloads("1", "星海旅人");
		assertTrue(hasText(chapter(screen, "1"), "未下载"));
		assertTrue(hasText(chapter(screen, "2"), "未下载"));
		download(screen, "1");
		Dialog progress = progress();
		assertFalse(progress.isShowing());
		assertEquals("下载中...100%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
		for (int n = 1; n <= 3; n++) {
			assertTrue(page("1", "1", n).length() > 0);
		}
		List<ChapterCache> rows = new CacheDbManager(app).getChapterCacheList(1);
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getChapterId());
		assertEquals("星海旅人", rows.get(0).getContentName());
		assertEquals("comic", rows.get(0).getContentType());
		// a new screen reads the mark from BCY.db
		screen = downloads("1", "星海旅人");
		assertTrue(hasText(chapter(screen, "1"), "已下载"));
		// opened online, the reader shows the pages from disk: a 30x40 copy stands in for page 1
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", page("1", "1", 1));
		ComicReadActivity reader = ReadTest.open(ComicReadActivity.class, ReadTest.choose(0, ReadTest.READ), "1/3");
		ImageView first = (ImageView) ((ViewGroup) reader.findViewById(R.id.view_pager)).getChildAt(0);
		running(reader, () -> first.getDrawable() != null && first.getDrawable().getIntrinsicWidth() == 30);

		chapter(screen, "1").performClick();
		waitDialog("删除该章节的缓存吗？").findViewById(R.id.dialog_yes).performClick();
		closeDialog("删除成功！");
		assertTrue(hasText(chapter(screen, "1"), "未下载"));
		assertFalse(new File(page("1", "1", 1).getParent()).exists());
		assertTrue(new CacheDbManager(app).getChapterCacheList(1).isEmpty());

		download(screen, "1");
		download(screen, "2");
		screen.findViewById(R.id.del_all_btn).performClick();
		waitDialog("删除所有的缓存吗？").findViewById(R.id.dialog_yes).performClick();
		waitDialog("删除成功！");
		assertTrue(hasText(chapter(screen, "1"), "未下载"));
		assertTrue(hasText(chapter(screen, "2"), "未下载"));
		File work = new File(Environment.getExternalStorageDirectory(), DownloadFileHelper.getContentInfoDir("comic", "1"));
		assertFalse(work.exists());
		assertTrue(new CacheDbManager(app).getChapterCacheList(1).isEmpty());
	}

	/** The downloads overview started directly: one tile per downloaded work, each opening that work's chapter screen. */
	@Test
	public void overviewListsDownloadedWorks() {
		ChapterDownloadActivity screen = downloads("1", "星海旅人");
		download(screen, "1");
		download(screen, "2");
		download(downloads("2", "竹林剑客"), "1");
		CacheSettingActivity overview = start(CacheSettingActivity.class, new Intent(app, CacheSettingActivity.class));
		assertEquals("下载设置", text(overview, R.id.page_head_title));
		View grid = overview.findViewById(R.id.recyclerView);
		row(grid, "星海旅人");
		row(grid, "竹林剑客").performClick();
		assertEquals(2, ReadTest.list(overview, R.id.recyclerView).getAdapter().getItemCount());
		Intent next = nextStarted(overview);
		assertEquals(ChapterDownloadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("contentId"));
		ChapterDownloadActivity opened = start(ChapterDownloadActivity.class, next);
		waitFor(() -> "竹林剑客".equals(text(opened, R.id.page_head_title)));
		assertTrue(hasText(chapter(opened, "1"), "已下载"));
	}

	/**
	 * Offline (reported so, and out of reach) the start, the feeds, rank, theme, tags, a work's page and its
	 * voices answer from what was saved, and a downloaded chapter reads from disk; what was never saved fails as each
	 * screen says.
	 */
	@Test
	public void offlineAnswersFromSavedFiles() {
		offline();
		start(WelcomeActivity.class, null);
		waitDialog("访问不到网络,请稍后再试");

		online();
		MainActivity main = startMain();
		for (String[] tab : TABS) {
			tab(main, Integer.parseInt(tab[0]), tab[1]);
		}
		ComicActivity comic = ReadTest.openComic();
		waitFor(() -> "星海旅人".equals(text(comic, R.id.page_head_title)));
		offline();
		// the voices were never listed
		ReadTest.clickItem(comic, R.id.comic_chapter_list, 0);
		waitToast("获取数据出错!");
		online();
		ReadTest.open(ComicReadActivity.class, ReadTest.choose(0, 0), "1/3");

		offline();
		main = startMain();
		waitDialog("无网络链接");
		for (String[] tab : TABS) {
			tab(main, Integer.parseInt(tab[0]), tab[1]);
		}
		TagSelectActivity tags = start(TagSelectActivity.class, new Intent(app, TagSelectActivity.class));
		assertTrue(hasText(tags.getWindow().getDecorView(), "热血"));
		ComicReadActivity reader = ReadTest.open(ComicReadActivity.class, ReadTest.choose(0, 0), "1/3");
		assertEquals(3, ((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter().getCount());
		// another voice of that chapter was never saved: the reader closes
		ComicReadActivity other = start(ComicReadActivity.class, ReadTest.choose(0, 1));
		running(other, other::isFinishing);
		// a chapter never downloaded fails to download; a work never opened closes its download screen
		ChapterDownloadActivity screen = downloads("1", "星海旅人");
		chapter(screen, "2").performClick();
		waitDialog("缓存该章节吗？").findViewById(R.id.dialog_yes).performClick();
		waitDialog("下载失败，请稍后再试！");
		ChapterDownloadActivity none = start(ChapterDownloadActivity.class, new Intent(app, ChapterDownloadActivity.class)
				.putExtra("contentId", "3").putExtra("contentType", "comic").putExtra("contentName", "猫咪便利店"));
		waitFor(none::isFinishing);
		assertEquals("获取数据出错!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * All comments and a comment's thread offline: a failed first load ends the list's progress, and a pull online then lists comments that
	 * open their thread; a failed next page of replies turns its loading row into the error row.
	 */
	@Test
	public void failedCommentLoadsEndTheirLoading() throws Exception {
		logIn(newUser(), "123456");
		CommentManager manager = CommentManager.getManager(app);
		String text = "离线吐槽" + System.nanoTime();
		send(manager, "0", text);
		Reply page = new Reply();
		manager.getCommentList("6", "comic", "0", "1", "10", page);
		String parent = null;
		for (Comment c : ((CommentList) page.get()).getDiscuss_list()) {
			parent = text.equals(c.getContent()) ? c.getId() : parent;
		}
		for (int i = 0; i < 11; i++) {
			send(manager, parent, text + i);
		}
		offline();
		ComicCommentActivity all = start(ComicCommentActivity.class, new Intent(app, ComicCommentActivity.class)
				.putExtra("id", "6").putExtra("type", "comic").putExtra("name", "山海异闻录"));
		waitToast("获取数据出错!");
		RecyclerView list = ReadTest.list(all, R.id.recyclerView);
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		online();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
		row(list, text).performClick();
		Intent next = shadowOf(all).getNextStartedActivity();
		assertEquals(ComicCommentDetailActivity.class.getName(), next.getComponent().getClassName());

		ComicCommentDetailActivity thread = start(ComicCommentDetailActivity.class, next);
		RecyclerView replies = ReadTest.list(thread, R.id.recyclerView);
		RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) replies.getAdapter();
		waitFor(sizeIs(adapter.getAllData(), 10));
		offline();
		replies.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		waitFor(() -> hasText(replies, "加载失败"));
	}

	/** Back on the progress stops every download; the download screen goes on, the reader closes. */
	@Test
	public void backStopsDownloads() {
		ChapterDownloadActivity screen = downloads("1", "星海旅人");
		server.holdFiles(true);
		chapter(screen, "1").performClick();
		waitDialog("缓存该章节吗？").findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> server.heldFiles().containsAll(files("page_1_", 3, ".png")));
		Dialog progress = progress();
		assertTrue(progress.isShowing());
		assertEquals("下载中...1%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
		progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(progress.isShowing());
		server.holdFiles(false);
		running(screen, () -> paused() == 3);
		assertFalse(screen.isFinishing());
		assertTrue(hasText(chapter(screen, "1"), "未下载"));
		assertTrue(new CacheDbManager(app).getChapterCacheList(1).isEmpty());
		assertFalse(page("1", "1", 1).exists());
		download(screen, "1");

		Intent read = ReadTest.choose(0, 0);
		server.holdFiles(true);
		ComicReadActivity reader = start(ComicReadActivity.class, read);
		// the pages are on disk now: only the voice downloads
		waitFor(() -> server.heldFiles().containsAll(files("cv_1_", 3, ".wav")));
		progress = progress();
		progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		server.holdFiles(false);
		running(reader, () -> paused() == 3 + 3);
	}

	/** A chapter's images, and a voice's files, fetched one by one count as saved only once each file is on disk. */
	@Test
	public void chapterFilesCountAsSavedOnceAllArrive() {
		ComicManager manager = ComicManager.getManager(app);
		ComicCacheManager cache = ComicCacheManager.getManager(app);
		server.holdFiles(true);
		Reply images = new Reply(), voices = new Reply();
		manager.getChapterImgs("comic", "1", "1", images);
		manager.getChapterVoices("comic", "1", "1", "1", voices);
		waitFor(() -> server.heldFiles().size() == 3);
		assertFalse(cache.hasChaptersImgCache("comic", "1", "1"));
		assertFalse(cache.hasChaptersVoiceCache("comic", "1", "1", "1"));
		server.holdFiles(false);
		assertEquals(3, ((List<?>) images.get()).size());
		assertEquals(3, ((List<?>) voices.get()).size());
		assertTrue(cache.hasChaptersImgCache("comic", "1", "1"));
		assertTrue(cache.hasChaptersVoiceCache("comic", "1", "1", "1"));
	}

	/** The database test screen started directly: each button lists, deletes or clears the nine rows it seeds, and logs the counts. */
	@Test
	public void databaseTestScreen() {
		TestActivity test = start(TestActivity.class, new Intent(app, TestActivity.class));
		assertEquals("getContentCacheList.SIZE=4", press(test, R.id.btn1));
		assertEquals("getChapterCacheList(1).SIZE=4", press(test, R.id.btn2));
		assertEquals("getChapterCacheList(2).SIZE=3", press(test, R.id.btn3));
		assertEquals("delByChapterId(11) SS", press(test, R.id.btn4));
		assertEquals("delByChapterId(11) FF", press(test, R.id.btn4));
		assertEquals("getChapterCacheList(1).SIZE=3", press(test, R.id.btn2));
		assertEquals("isDelContent(2) SS", press(test, R.id.btn5));
		assertEquals("getChapterCacheList(2).SIZE=0", press(test, R.id.btn3));
		assertEquals("getContentCacheList.SIZE=3", press(test, R.id.btn1));
		test.findViewById(R.id.btn6).performClick();
		assertEquals("getContentCacheList.SIZE=0", press(test, R.id.btn1));
		// a new onCreate seeds the rows again
		test = start(TestActivity.class, new Intent(app, TestActivity.class));
		assertEquals("getChapterCacheList(1).SIZE=4", press(test, R.id.btn2));
	}

	// ---- helpers ----

	/** Main tabs and a row each shows: comic feed, dailies, ranks, themes. */
	private static final String[][] TABS = {{"0", "星海旅人"}, {"1", "配音日报 第1期"}, {"2", "人气作者榜"},
			{"3", "热血冒险"}};

	/** The network goes away: Android reports none, and the server is out of reach. */
	private void offline() {
		shadowOf(connectivity).setActiveNetworkInfo(null);
		System.setProperty("bcy.server", "http://127.0.0.1:1");
	}

	private void online() {
		shadowOf(connectivity).setActiveNetworkInfo(network);
		System.setProperty("bcy.server", server.url());
	}

	/** Chooses tab i and waits for its page to show this text. */
	private static void tab(MainActivity main, int i, String text) {
		((ViewGroup) main.findViewById(R.id.main_radioGroup)).getChildAt(i * 2).performClick();
		View page = page(main.findViewById(R.id.main_viewPager), i);
		waitFor(() -> hasText(page, text));
	}

	/** From the work's page, as its download button opens it, the chapter screen, once it lists the chapters. */
	private ChapterDownloadActivity downloads(String id, String name) {
		ComicActivity comic = ReadTest.openComic(id);
		waitFor(() -> name.equals(text(comic, R.id.page_head_title)));
		comic.findViewById(R.id.comic_download_btn).performClick();
		ChapterDownloadActivity screen = start(ChapterDownloadActivity.class, nextStarted(comic));
		View list = screen.findViewById(R.id.recyclerView);
		waitFor(() -> name.equals(text(screen, R.id.page_head_title)) && textView(list, "1") != null);
		return screen;
	}

	/** Downloads the chapter with this number from its row, and waits for the row to say so. */
	private static void download(ChapterDownloadActivity screen, String chapter) {
		chapter(screen, chapter).performClick();
		waitDialog("缓存该章节吗？").findViewById(R.id.dialog_yes).performClick();
		running(screen, () -> hasText(chapter(screen, chapter), "已下载"));
	}

	private static View chapter(ChapterDownloadActivity screen, String number) {
		return row(screen.findViewById(R.id.recyclerView), number);
	}

	/** The progress dialog shown last. */
	private static Dialog progress() {
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof MAnimProgressDialog ? d : progress;
		}
		return progress;
	}

	/** Where page n of a chapter of a comic is kept. */
	private File page(String comic, String chapter, int n) {
		return new File(FileUtils.getFilePath(app, DownloadFileHelper.getChapterImgDir("comic", comic, chapter),
				server.url() + "/files/page_" + chapter + "_" + n + ".png"));
	}

	/** The names of files 1 to count of the server's media, e.g. page_1_1.png to page_1_3.png. */
	private static List<String> files(String prefix, int count, String suffix) {
		List<String> names = new ArrayList<>();
		for (int n = 1; n <= count; n++) {
			names.add(prefix + n + suffix);
		}
		return names;
	}

	/** How many downloads the downloader's listener heard paused. */
	private static int paused() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FileDownload")) {
			n += item.msg.startsWith("paused ") ? 1 : 0;
		}
		return n;
	}

	/** Posts a comment on work 6 under this parent ("0" for none) as the logged-in user. */
	private static void send(CommentManager manager, String parent, String text) {
		Reply sent = new Reply();
		manager.submitComment(token(), "comic", "6", parent, text, null, sent);
		sent.get();
	}

	/** Presses a button of the test screen; what it logged last. */
	private static String press(TestActivity test, int id) {
		test.findViewById(id).performClick();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("--------------------");
		return logs.get(logs.size() - 1).msg;
	}
}

/*
 * Drives the comic reading flow through Robolectric activities, from the chapter and voice pickers
 * through the reader, its danmaku bar, voice switching and recording, to the finish screen and its
 * share buttons. host() runs before each test and registers a create listener, so every
 * ShadowMediaPlayer the app makes lands in players; playing() then scans that list to tell which
 * audio file is sounding. choose() walks comic 1's page through the voice picker and hands back
 * the reader intent the page starts, and open() starts an activity from it and waits for its page
 * counter. The danmaku checks read the DanmakuView's lists through reflection rather than through
 * any public API.
 */
package net.elbenex.bcy.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.entity.cache.ChapterCache;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicPage;
import net.elbenex.bcy.entity.comic.ComicVoice;
import net.elbenex.bcy.manager.DownloadFileHelper;
import net.elbenex.bcy.manager.cache.CacheDbManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.view.comic.CVSelectActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity_cache;
import net.elbenex.bcy.view.comic.ComicReadCVSelectActivity;
import net.elbenex.bcy.view.comic.ComicReadFinishActivity;
import net.elbenex.bcy.view.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Choosing how to read a chapter, the reader, its danmaku, voice switch, recording, the finish screen and its WeChat share. */
public class ReadTest extends AppTestCase {

	/**
	 * Negative so that choose() can tell them from list positions: a value of 0 or more picks that
	 * voice row, while READ presses btn_read and RECORD presses btn_record.
	 */
	static final int READ = -1;
	static final int RECORD = -2;

	private Application app;
	/**
	 * JUnit builds a new test instance per test, so this starts empty each time; the create
	 * listener set in host() fills it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The host's part: FileDownloader's service, the app's AudioService and the media decoder. */
	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		hostFileDownloader();
		hostAudioService();
		// Set before any activity starts; a player created before this line would never reach
		// players, and playing() could not see it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Tapping chapter 0 opens the picker; choosing row 1 returns code 200, and only after that
	 * result is handed back does the comic page start the reader with that voice, the chapter and
	 * the voice list.
	 */
	@Test
	public void chapterListsVoicesAndRoutesTheChoice() {
		ComicActivity comic = openComic();
		clickItem(comic, R.id.comic_chapter_list, 0);
		Intent select = nextStarted(comic);
		CVSelectActivity cv = start(CVSelectActivity.class, select);
		assertTrue(hasText(row(cv, R.id.list, 0), "声优小鹿"));
		assertTrue(hasText(row(cv, R.id.list, 1), "漫画编辑部"));
		clickItem(cv, R.id.list, 1);
		assertEquals(200, shadowOf(cv).getResultCode());
		// receiveResult delivers the picker's result to the comic page the way the framework's
		// onActivityResult would; without it the page never starts the reader and nextStarted
		// finds nothing.
		shadowOf(comic).receiveResult(select, 200, shadowOf(cv).getResultIntent());
		Intent read = nextStarted(comic);
		assertEquals(ComicReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("2", ((ComicVoice) read.getSerializableExtra("SelectCv")).getId());
		assertEquals("1", ((ComicChapter) read.getSerializableExtra("SelectChapter")).getId());
		// Only a lower bound, since the list can hold more tracks than the two rows checked above.
		assertTrue(((List<?>) read.getSerializableExtra("cvList")).size() >= 2);
		assertFalse(read.getBooleanExtra("isRecordMode", false));

		read = choose(0, READ);
		assertNull(read.getSerializableExtra("SelectCv"));
		assertFalse(read.getBooleanExtra("isRecordMode", false));
		assertTrue(choose(0, RECORD).getBooleanExtra("isRecordMode", false));

		// 竹林剑客's chapter has no voice: an empty list; a tap outside cancels and starts nothing
		comic = openComic("2");
		clickItem(comic, R.id.comic_chapter_list, 0);
		select = nextStarted(comic);
		assertTrue(((List<?>) select.getSerializableExtra("list")).isEmpty());
		cv = start(CVSelectActivity.class, select);
		cv.findViewById(R.id.cv_select).performClick();
		assertTrue(cv.isFinishing());
		// Whatever code the cancelled picker left is passed back as is; the page must treat it as
		// no choice and start nothing.
		shadowOf(comic).receiveResult(select, shadowOf(cv).getResultCode(), shadowOf(cv).getResultIntent());
		assertNull(shadowOf(comic).getNextStartedActivity());
	}

	/**
	 * Choosing voice 0 fetches all three page images and all three voice files before reading, so
	 * each must exist with a non-zero length once the reader shows 1/3.
	 */
	@Test
	public void readsChapterWithVoice() {
		ComicReadActivity reader = open(ComicReadActivity.class, choose(0, 0), "1/3");
		for (int n = 1; n <= 3; n++) {
			assertTrue(new File(FileUtils.getFilePath(app, DownloadFileHelper.getChapterImgDir("comic", "1", "1"),
					server.url() + "/files/page_1_" + n + ".png")).length() > 0);
			assertTrue(new File(voice("1", n)).length() > 0);
		}
		ViewPager pager = reader.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		CheckBox audio = reader.findViewById(R.id.checkbox_audio);
		assertTrue(audio.isChecked());
		assertEquals(DataSource.toDataSource(voice("1", 1)), playing());
		List<ChapterCache> cached = new CacheDbManager(app).getChapterCacheList(1);
		assertEquals(1, cached.get(0).getChapterId());
		assertEquals("星海旅人", cached.get(0).getContentName());

		// Turning to page 2 moves the audio to page 2's file; unchecking the box then stops it, so
		// no player reports playing.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(reader, R.id.page_number));
		assertEquals(DataSource.toDataSource(voice("1", 2)), playing());
		audio.performClick();
		assertNull(playing());

		// Back asks for confirmation first; answering no must leave the reader open.
		reader.onBackPressed();
		waitDialog("确认退出观看？").findViewById(R.id.dialog_no).performClick();
		assertFalse(reader.isFinishing());
		// swiping past the last page opens the finish screen
		pager.setCurrentItem(2);
		// The pager is on index 2, the last of three, so the swipe has no page to move to and
		// opens the finish screen instead.
		swipe(reader, pager);
		Intent done = nextStarted(reader);
		assertEquals(ComicReadFinishActivity.class.getName(), done.getComponent().getClassName());
		assertTrue(reader.isFinishing());

		// reading on: the next chapter plays the same voice user's track of it, and back again
		ComicReadFinishActivity finish = start(ComicReadFinishActivity.class, done);
		clickText(finish, "下一章");
		// Chapter 2 has two pages, hence 1/2. Its voice file sits in chapter 2's directory for
		// voice "1", but its name comes from the server's file cv_3_1.wav, so the directory
		// follows the chosen voice and the name follows the URL.
		ComicReadActivity next = open(ComicReadActivity.class, nextStarted(finish), "1/2");
		assertEquals(DataSource.toDataSource(FileUtils.getFilePath(app, DownloadFileHelper.getChapterVoiceDir("comic",
				"1", "2", "1"), server.url() + "/files/cv_3_1.wav")), playing());
		pager = next.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		swipe(next, pager);
		finish = start(ComicReadFinishActivity.class, nextStarted(next));
		clickText(finish, "上一章");
		open(ComicReadActivity.class, nextStarted(finish), "1/3");
		assertEquals(DataSource.toDataSource(voice("1", 1)), playing());
	}

	/**
	 * A blank text is refused, and a logged-out send asks to log in; after login a red comment
	 * appears with the sender's border, and a new reader of the same page gets it from the server
	 * in red with border 0.
	 */
	@Test
	public void danmakuScrollsAndSends() throws Exception {
		ComicReadActivity reader = open(ComicReadActivity.class, choose(0, READ), "1/3");
		EditText edit = reader.findViewById(R.id.danmu_edit);
		reader.findViewById(R.id.menu).performClick();
		reader.findViewById(R.id.menu_danmu).performClick();
		assertTrue(reader.findViewById(R.id.page_danmu_bar).isShown());
		edit.setText("  ");
		reader.findViewById(R.id.danmu_submit).performClick();
		closeDialog("请输入弹幕内容！");
		String text = "red " + System.nanoTime();
		edit.setText(text);
		reader.findViewById(R.id.danmu_submit).performClick();
		waitDialog("登入后才能操作，现在就登入?").findViewById(R.id.dialog_yes).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(reader).getComponent().getClassName());

		// The text stays in the edit box across the login, so the submit below sends it with no
		// second prompt.
		login();
		reader.findViewById(R.id.danmu_color_red).performClick();
		reader.findViewById(R.id.danmu_submit).performClick();
		running(reader, () -> showsDanmaku(reader, text, Color.RED, 0xFF00FF00));
		assertFalse(reader.findViewById(R.id.page_danmu_bar).isShown());
		// the server keeps it: the page shows it to the next reader, in red, without the sender's border
		ComicReadActivity next = open(ComicReadActivity.class, choose(0, READ), "1/3");
		running(next, () -> showsDanmaku(next, text, Color.RED, 0));
	}

	/**
	 * Opened in READ mode the audio box starts unchecked; picking row 1 in the in-reader picker
	 * plays voice 2's first page and checks the box.
	 */
	@Test
	public void switchesVoiceTrack() {
		Intent read = choose(0, READ);
		ComicReadActivity reader = open(ComicReadActivity.class, read, "1/3");
		assertFalse(((CheckBox) reader.findViewById(R.id.checkbox_audio)).isChecked());
		reader.findViewById(R.id.menu).performClick();
		reader.findViewById(R.id.menu_cv).performClick();
		Intent select = nextStarted(reader);
		ComicReadCVSelectActivity cv = start(ComicReadCVSelectActivity.class, select);
		assertTrue(hasText(row(cv, R.id.list, 1), "漫画编辑部"));
		clickItem(cv, R.id.list, 1);
		shadowOf(reader).receiveResult(select, shadowOf(cv).getResultCode(), shadowOf(cv).getResultIntent());
		running(reader, () -> DataSource.toDataSource(voice("2", 1)).equals(playing()));
		assertTrue(((CheckBox) reader.findViewById(R.id.checkbox_audio)).isChecked());

		// opened without a voice list (as a work's owner opens it from the work's own page): the picker lists nothing; a tap outside cancels
		read.removeExtra("cvList");
		read.removeExtra("SelectCv");
		reader = open(ComicReadActivity.class, read, "1/3");
		reader.findViewById(R.id.menu).performClick();
		reader.findViewById(R.id.menu_cv).performClick();
		select = nextStarted(reader);
		cv = start(ComicReadCVSelectActivity.class, select);
		assertEquals(0, list(cv, R.id.list).getAdapter().getItemCount());
		cv.findViewById(R.id.cv_select).performClick();
		shadowOf(reader).receiveResult(select, shadowOf(cv).getResultCode(), shadowOf(cv).getResultIntent());
		assertEquals("1/3", text(reader, R.id.page_number));
		assertFalse(reader.isFinishing());
	}

	/**
	 * Submitting with only page 1 recorded is refused, then pages 3 and 2 are recorded. Logged
	 * out, the submit asks to log in; with the server out of reach the first upload fails; once it
	 * is reachable again the upload succeeds and the reader closes.
	 */
	@Test
	public void recordsAndUploadsVoiceTrack() throws Exception {
		ComicReadActivity reader = open(ComicReadActivity.class, choose(0, RECORD), "1/3");
		ViewPager pager = reader.findViewById(R.id.view_pager);
		assertTrue(reader.findViewById(R.id.record_bar).isShown());
		assertFalse(reader.findViewById(R.id.bottom_bar).isShown());
		reader.findViewById(R.id.record_previous).performClick();
		waitToast("已经是第一页了");
		record(reader, 0);
		reader.findViewById(R.id.record_play).performClick();
		assertEquals(DataSource.toDataSource(recording(0)), playing());
		reader.findViewById(R.id.record_next).performClick();
		reader.findViewById(R.id.record_next).performClick();
		assertEquals("3/3", text(reader, R.id.page_number));
		reader.findViewById(R.id.record_next).performClick();
		waitToast("已经是最后一页了");
		swipe(reader, pager);
		waitDialog("是否提交本次录音?").findViewById(R.id.dialog_yes).performClick();
		closeDialog("请为所有图片录制语音后上传！");

		record(reader, 2);
		reader.findViewById(R.id.record_previous).performClick();
		record(reader, 1);
		reader.findViewById(R.id.record_next).performClick();
		swipe(reader, pager);
		waitDialog("是否提交本次录音?").findViewById(R.id.dialog_yes).performClick();
		waitDialog("登入后才能操作，现在就登入?").findViewById(R.id.dialog_no).performClick();
		String me = login();
		// out of reach the upload fails, and its progress goes away with the message
		System.setProperty("bcy.server", "http://127.0.0.1:1");
		swipe(reader, pager);
		waitDialog("是否提交本次录音?").findViewById(R.id.dialog_yes).performClick();
		waitDialog("第1个声音上传失败，请稍后再试！");
		// No progress dialog may still be showing alongside the failure message.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof MAnimProgressDialog && d.isShowing());
		}
		closeDialog("第1个声音上传失败，请稍后再试！");
		System.setProperty("bcy.server", server.url());
		swipe(reader, pager);
		waitDialog("是否提交本次录音?").findViewById(R.id.dialog_yes).performClick();
		waitDialog("上传成功！确认退出，取消留在录音界面").findViewById(R.id.dialog_yes).performClick();
		assertTrue(reader.isFinishing());
		// the new voice track is listed for the chapter in the voice picker
		ComicActivity comic = openComic();
		clickItem(comic, R.id.comic_chapter_list, 0);
		CVSelectActivity cv = start(CVSelectActivity.class, nextStarted(comic));
		List<?> voices = (List<?>) cv.getIntent().getSerializableExtra("list");
		// The new track is the picker's last row, labelled with the nickname login() returned.
		assertTrue(hasText(row(cv, R.id.list, voices.size() - 1), me));
	}

	/**
	 * Without a voice, liking the voice actor is refused, and Previous on chapter 1 closes the
	 * screen; Next goes to chapter 2, where a second Next finds nothing. With voice 0, Record
	 * starts recording mode for voice id "1", and a logged-in like succeeds and closes.
	 */
	@Test
	public void finishScreenActions() {
		Intent read = choose(0, READ);
		ComicReadFinishActivity finish = start(ComicReadFinishActivity.class, finishIntent(read));
		clickText(finish, "赞CV");
		waitDialog("您没有收听CV!");
		clickText(finish, "上一章");
		closeDialog("已经是第一章！");
		assertTrue(finish.isFinishing());

		finish = start(ComicReadFinishActivity.class, finishIntent(read));
		clickText(finish, "下一章");
		Intent next = nextStarted(finish);
		assertEquals(ComicReadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", ((ComicChapter) next.getSerializableExtra("SelectChapter")).getId());
		finish = start(ComicReadFinishActivity.class, finishIntent(next));
		clickText(finish, "下一章");
		closeDialog("没有下一章了！");
		assertTrue(finish.isFinishing());

		Intent withVoice = choose(0, 0);
		finish = start(ComicReadFinishActivity.class, finishIntent(withVoice));
		clickText(finish, "录音");
		Intent record = nextStarted(finish);
		assertTrue(record.getBooleanExtra("isRecordMode", false));
		assertEquals("1", ((ComicVoice) record.getSerializableExtra("SelectCv")).getId());
		login();
		finish = start(ComicReadFinishActivity.class, finishIntent(withVoice));
		clickText(finish, "赞CV");
		closeDialog("点赞成功");
		assertTrue(finish.isFinishing());
	}

	/**
	 * choose(0, 1) picks row 1, whose voice id is "2" as the first test shows, so the files are
	 * looked for in voice directory 2.
	 */
	@Test
	public void cachingReaderDownloadsFirst() {
		// putExtras copies the extras of choose's intent, which targets ComicReadActivity, onto an
		// intent for the caching reader.
		ComicReadActivity_cache reader = open(ComicReadActivity_cache.class,
				new Intent(app, ComicReadActivity_cache.class).putExtras(choose(0, 1)), "1/3");
		for (int n = 1; n <= 3; n++) {
			assertTrue(new File(voice("2", n)).length() > 0);
		}
		assertEquals(DataSource.toDataSource(voice("2", 1)), playing());
		assertEquals(1, new CacheDbManager(app).getChapterCacheList(1).size());
		// a comment sent without touching the colours is white
		login();
		String text = "white " + System.nanoTime();
		reader.findViewById(R.id.menu).performClick();
		reader.findViewById(R.id.menu_danmu).performClick();
		((EditText) reader.findViewById(R.id.danmu_edit)).setText(text);
		reader.findViewById(R.id.danmu_submit).performClick();
		running(reader, () -> showsDanmaku(reader, text, Color.WHITE, Color.GREEN));
	}

	/** A page turned while its danmaku comments still enter stops them; the new page's comments each enter once. */
	@Test
	public void pageTurnFeedsOnlyTheNewPage() throws Exception {
		login();
		Reply info = new Reply();
		ComicManager.getManager(app).getChapterInfo("comic", "1", "1", info);
		List<?> pages = (List<?>) info.get();
		String stamp = "翻页" + System.nanoTime() + "-";
		// Stamps 0 and 1 go to the chapter's first page, stamps 2 to 5 to its second, so the turn
		// must feed four comments and drop two.
		for (int i = 0; i < 6; i++) {
			Reply sent = new Reply();
			ComicManager.getManager(app).submitImgComment(token(), "WHITE", stamp + i,
					((ComicPage) pages.get(i < 2 ? 0 : 1)).getId(), sent);
			sent.get();
		}
		ComicReadActivity reader = open(ComicReadActivity.class, choose(0, READ), "1/3");
		// Waits until some of the first page's comments are held, so that the turn happens while
		// they are still entering.
		waitFor(() -> held(reader, stamp + 0) + held(reader, stamp + 1) > 0);
		((ViewPager) reader.findViewById(R.id.view_pager)).setCurrentItem(1);
		// The product is above zero only when each of the four is held at least once.
		waitFor(() -> held(reader, stamp + 2) * held(reader, stamp + 3) * held(reader, stamp + 4) * held(reader, stamp + 5) > 0);
		// The pause leaves time for any second copy to be fed before each count is required to be
		// exactly 1; stamps 0 and 1 are not checked afterwards.
		Thread.sleep(1000);
		for (int i = 2; i < 6; i++) {
			assertEquals(1, held(reader, stamp + i));
		}
	}

	@Test
	public void sharesChapterToWeChat() {
		ComicReadFinishActivity finish = start(ComicReadFinishActivity.class, finishIntent(choose(0, 0)));
		String page = "https://203.0.113.10:51001/EightDimension/moblieInterface/html5/shareComic.jhtml?id=1"
				+ "&comic_section_cv_id=1 title=星海旅人 description=一名少年驾驶旧飞船，在星海之间寻找失踪的父亲。";
		finish.findViewById(R.id.share_wx_hy).performClick();
		finish.findViewById(R.id.share_wx_pyq).performClick();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("WXAPI");
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).msg, sent.get(0).msg.contains("scene=0 url=" + page));
		assertTrue(sent.get(1).msg, sent.get(1).msg.contains("scene=1 url=" + page));
	}

	/** The word buttons (main bar, side menu, record bar): each shows its word, light over the blue, as native graphics draw it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonsShowTheirWords() {
		assertTrue(showsWord(startMain().findViewById(R.id.menu)));
		assertTrue(showsWord(openComic().findViewById(R.id.menu)));
		ComicReadActivity reader = open(ComicReadActivity.class, choose(0, RECORD), "1/3");
		assertTrue(showsWord(reader.findViewById(R.id.record_previous)));
		assertTrue(showsWord(reader.findViewById(R.id.record_next)));
	}

	// ---- helpers ----

	/** Whether the view, drawn, has light pixels, as the white of a word. */
	private static boolean showsWord(View button) {
		Bitmap shown = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(shown));
		int light = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				int c = shown.getPixel(x, y);
				// A pixel counts as light only if red, green and blue all exceed 200; a plain blue
				// button gives 0 and fails the check below.
				light += Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200 ? 1 : 0;
			}
		}
		return light > 20;
	}

	static ComicActivity openComic() {
		return openComic("1");
	}

	/** The page of the comic with this id, as a reader (not its owner) opens it. */
	static ComicActivity openComic(String id) {
		// The id and the is_mine flag go in as strings; "n" opens the page as a reader, not its
		// owner.
		return start(ComicActivity.class, new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class)
				.putExtra("id", id).putExtra("type", "comic").putExtra("is_mine", "n"));
	}

	/** On comic 1's page taps the chapter, then in CVSelect the voice at this position, READ or RECORD: the reader's intent. */
	static Intent choose(int chapter, int choice) {
		ComicActivity comic = openComic();
		clickItem(comic, R.id.comic_chapter_list, chapter);
		Intent select = nextStarted(comic);
		CVSelectActivity cv = start(CVSelectActivity.class, select);
		if (choice >= 0) {
			clickItem(cv, R.id.list, choice);
		} else {
			cv.findViewById(choice == READ ? R.id.btn_read : R.id.btn_record).performClick();
		}
		shadowOf(comic).receiveResult(select, shadowOf(cv).getResultCode(), shadowOf(cv).getResultIntent());
		return nextStarted(comic);
	}

	static <A extends Activity> A open(Class<A> type, Intent intent, String pages) {
		A reader = start(type, intent);
		// Waits for the counter to read the expected text, e.g. "1/3", which shows the pages have
		// loaded.
		running(reader, () -> pages.equals(text(reader, R.id.page_number)));
		return reader;
	}

	/** The finish screen's intent as the reader builds it from its own. */
	private Intent finishIntent(Intent read) {
		// Carries every extra of the reader's intent, the voice, chapter, voice list and mode
		// included, so the finish screen sees what the reader had.
		return new Intent(app, ComicReadFinishActivity.class).putExtras(read);
	}

	/** Where the reader records page i (from 0) of comic 1 chapter 1. */
	private String recording(int i) {
		// The file name is the zero-based page index as text, e.g. "0" for the first page.
		return FileUtils.getVoicePath(app, DownloadFileHelper.getChapterRecordDir("comic", "1", "1"), "" + i);
	}

	/**
	 * Records page i with the record toggle. Robolectric's MediaRecorder writes nothing: the test, as the host's
	 * microphone and encoder, writes one AMR frame into the file the app records to.
	 */
	private void record(ComicReadActivity reader, int i) throws IOException {
		// Waits for page i+1 of 3, e.g. i = 2 waits for "3/3", so that the recording belongs to
		// the intended page.
		running(reader, () -> text(reader, R.id.page_number).equals((i + 1) + "/3"));
		reader.findViewById(R.id.record_record).performClick();
		assertTrue(reader.findViewById(R.id.record_toast).isShown());
		// The app creates the file when recording starts; the stream below appends, so nothing the
		// app wrote is lost.
		assertTrue(new File(recording(i)).exists());
		FileOutputStream mic = new FileOutputStream(recording(i), true);
		mic.write("#!AMR\n".getBytes("US-ASCII"));
		mic.write(new byte[]{0x3c, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		mic.close();
		// The second click stops the recording, which hides the recording toast.
		reader.findViewById(R.id.record_record).performClick();
		assertFalse(reader.findViewById(R.id.record_toast).isShown());
	}

	/** Where the reader keeps page n's voice of this voice track of comic 1 chapter 1. */
	private String voice(String cv, int n) {
		// The local path is derived from the file's URL, e.g. voice("2", 1) is where cv_2_1.wav is
		// kept in voice directory 2.
		return FileUtils.getFilePath(app, DownloadFileHelper.getChapterVoiceDir("comic", "1", "1", cv),
				server.url() + "/files/cv_" + cv + "_" + n + ".wav");
	}

	/** What the app's MediaPlayer is playing, or null. */
	private DataSource playing() {
		for (ShadowMediaPlayer p : players) {
			// The first player that is really playing wins; paused or stopped ones are skipped, so
			// an unchecked audio box gives null.
			if (p.isReallyPlaying()) {
				return p.getDataSource();
			}
		}
		return null;
	}

	/** Swipes the pager one page on from the page it shows (the user tries to go past the last one). */
	static void swipe(Activity screen, ViewPager pager) {
		// Waits until the pager has settled on its page, scrollX equal to index times width, e.g.
		// 960 for index 2 at width 480, before dragging left by half a width.
		running(screen, () -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() / 2);
		pager.endFakeDrag();
	}

	/** Whether the danmaku view has this comment on screen now (read from its display list), in this colour and border. */
	static boolean showsDanmaku(Activity reader, String text, int color, int border) throws Exception {
		// Reads the view's private onScreen list by reflection; each entry wraps its BaseDanmaku
		// in a private field named danmaku. A missing field throws, failing the caller.
		Field items = DanmakuView.class.getDeclaredField("onScreen");
		items.setAccessible(true);
		for (Object item : (List<?>) items.get(reader.findViewById(R.id.sv_danmaku))) {
			Field field = item.getClass().getDeclaredField("danmaku");
			field.setAccessible(true);
			BaseDanmaku d = (BaseDanmaku) field.get(item);
			if (text.equals(d.text.toString()) && d.textColor == color && d.borderColor == border) {
				return true;
			}
		}
		return false;
	}

	/** How many times the danmaku view holds a comment with this text, waiting or on screen. */
	private static int held(Activity reader, String text) throws Exception {
		View view = reader.findViewById(R.id.sv_danmaku);
		Field lock = DanmakuView.class.getDeclaredField("lock");
		Field waiting = DanmakuView.class.getDeclaredField("waiting");
		Field onScreen = DanmakuView.class.getDeclaredField("onScreen");
		lock.setAccessible(true);
		waiting.setAccessible(true);
		onScreen.setAccessible(true);
		List<Object> held = new ArrayList<>();
		// Both lists are copied while holding the view's own lock object, so the count comes from
		// one snapshot even while the view changes them.
		synchronized (lock.get(view)) {
			held.addAll((List<?>) waiting.get(view));
			for (Object item : (List<?>) onScreen.get(view)) {
				Field danmaku = item.getClass().getDeclaredField("danmaku");
				danmaku.setAccessible(true);
				held.add(danmaku.get(item));
			}
		}
		int n = 0;
		for (Object d : held) {
			// A comment fed twice is counted twice, which is how the page-turn test detects
			// duplicates; String.valueOf also turns a null text into "null" rather than throwing.
			n += text.equals(String.valueOf(((BaseDanmaku) d).text)) ? 1 : 0;
		}
		return n;
	}

	/** Registers and logs in a new user, through the app's managers as RegisterActivity and LoginActivity do; its nickname. */
	private String login() {
		String tel = newUser();
		logIn(tel, "123456");
		// The nickname is the prefix followed by the number from its eighth character on, e.g. an
		// 11-character number keeps its last four.
		return "用户" + tel.substring(7);
	}

	/** The row at this position of the list under the view with this id, once the list shows it. */
	static View row(Activity a, int listId, int position) {
		// waitFor returns the row once it is non-null; the holder stays null until the list has
		// laid out that position.
		return waitFor(() -> {
			RecyclerView.ViewHolder h = list(a, listId).findViewHolderForAdapterPosition(position);
			return h == null ? null : h.itemView;
		});
	}

	static void clickItem(Activity a, int listId, int position) {
		row(a, listId, position).performClick();
	}

	static RecyclerView list(Activity a, int id) {
		return recycler(a.findViewById(id));
	}
}

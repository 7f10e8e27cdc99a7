/*
 * Robolectric tests that drive the personal page, the management and editing of my works, voice
 * records, friends and fans, favourites and messages against the test server behind server.url().
 * Most tests first set up state by calling the managers directly, such as logging in, publishing,
 * uploading, collecting or following, and block on each Reply until its callback arrives. They
 * then open a screen and check what it shows or starts, or act in a screen and read the result
 * back from the server through myWorks, api and field. Login results are handed to screens by hand
 * with receiveResult, so the order is always: start login, log in, then deliver code 400.
 */
package net.elbenex.bcy.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.comic.ComicChapter;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.comic.ComicEntity;
import net.elbenex.bcy.entity.comic.ComicEntityList;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.entity.publish.ComicUpload;
import net.elbenex.bcy.entity.publish.PublishComicResult;
import net.elbenex.bcy.entity.user.UserEntityList;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.comic.ComicActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity;
import net.elbenex.bcy.view.favorite.FavoriteActivity;
import net.elbenex.bcy.view.image.ImageSelectActivity;
import net.elbenex.bcy.view.main.MainActivity;
import net.elbenex.bcy.view.message.MessageActivity;
import net.elbenex.bcy.view.personal.PersonalActivity;
import net.elbenex.bcy.view.personal.PersonalComicActivity;
import net.elbenex.bcy.view.personal.PersonalUpdateComicActivity;
import net.elbenex.bcy.view.publish.PublishChapterActivity;
import net.elbenex.bcy.view.recycler.PersonalChapterListItemViewHolder;
import net.elbenex.bcy.view.recycler.PostListItemViewHolder;
import net.elbenex.bcy.view.settings.SettingsActivity;
import net.elbenex.bcy.view.user.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My page, my works, records, friends and fans, favourites and messages. */
@Config(qualifiers = "h800dp") // a phone tall enough that a work's chapter grid gets room under its header
public class PersonalTest extends AppTestCase {

	/**
	 * Logged out my page offers login and register, and its settings refuse the account rows; a login
	 * (result 400) rebuilds the page with my profile and tabs.
	 */
	@Test
	public void personalPageLoggedOutThenIn() {
		// The account is created but not logged in, so the personal page opened next shows its
		// logged-out layout.
		String tel = newUser();
		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_not_login).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.page_has_login).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.head_logout).getVisibility());
		// Both account rows of the settings are tried in turn, each refusal dialog closed before
		// the next tap; the null next-started check then covers both rows.
		clickText(personal, "设置");
		SettingsActivity settings = start(SettingsActivity.class, nextStarted(personal));
		View rows = settings.findViewById(R.id.recyclerView);
		row(rows, "账号安全").performClick();
		waitDialog("登入后才能设置！").dismiss();
		row(rows, "个人资料").performClick();
		waitDialog("登入后才能设置！").dismiss();
		assertNull(shadowOf(settings).getNextStartedActivity());
		personal.findViewById(R.id.register_button).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(personal).getComponent().getClassName());
		personal.findViewById(R.id.login_button).performClick();
		Intent toLogin = nextStarted(personal);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// The login screen is started from the very intent the personal page sent, so its result
		// can be fed back to that page below.
		LoginActivity login = start(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.login_et_account)).setText(tel);
		((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		closeDialog("登入成功！");
		// A successful login sets result code 400, the code the personal, favourite and message
		// screens are all given below.
		assertEquals(400, shadowOf(login).getResultCode());
		// Robolectric does not route the result back by itself; receiveResult calls the page's
		// result handler, which is what switches it to the logged-in layout.
		shadowOf(personal).receiveResult(toLogin, 400, null);

		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_has_login).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.page_not_login).getVisibility());
		assertEquals(View.VISIBLE, personal.findViewById(R.id.head_logout).getVisibility());
		// A new user's default nick is "用户" plus the account from index 7, e.g.
		// "13800000001".substring(7) = "0001", giving "用户0001".
		assertEquals("用户" + tel.substring(7), text(personal, R.id.personal_name));
		assertEquals(personal.getString(R.string.user_sign_default), text(personal, R.id.personal_sign));
		// getCreatedFromResId tells which drawable resource the image was loaded from; a fresh
		// user shows the male icon.
		assertEquals(R.drawable.icon_male, shadowOf(((ImageView) personal.findViewById(R.id.personal_sex))
				.getDrawable()).getCreatedFromResId());
		// Four tabs; the tests below use page 0 for works, 1 for voice records, 2 for friends and
		// 3 for fans.
		assertEquals(4, ((ViewPager) personal.findViewById(R.id.personal_viewPager)).getAdapter().getCount());
		personal.findViewById(R.id.personal_head).performClick();
		// Compared by name because that class is not imported here.
		assertEquals("net.elbenex.bcy.view.settings.PersonalInfoActivity",
				nextStarted(personal).getComponent().getClassName());
	}

	/** The status boxes list my works under review, rejected, on show and put off; a tap opens the work as mine. */
	@Test
	public void myWorksByStatus() {
		// This fixed account owns the seeded works, among them 末班列车 on show and the rejected 雨夜来信
		// with id 16.
		logIn("13800000001", "123456");
		// The nanoTime suffix keeps names unique against a server that keeps works from earlier
		// runs, so name lookups cannot hit an older work.
		String audit = "待审" + System.nanoTime(), off = "下架" + System.nanoTime();
		publish(audit);
		Reply putOff = new Reply();
		// publish gives the new id, which putOffComic then moves to the put-off status; get()
		// waits for that change before the page is opened.
		PublishManager.getManager(RuntimeEnvironment.getApplication()).putOffComic(token(), publish(off), putOff);
		putOff.get();

		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		View page = page(personal, 0);
		RecyclerView list = recycler(page);
		// With no status box ticked the list shows works on show.
		row(list, "末班列车");
		page.findViewById(R.id.checkbox_status_audit).performClick();
		// Ticking the review box switches the list to works under review, so the on-show work must
		// be gone.
		row(list, audit);
		assertNull(textView(list, "末班列车"));
		page.findViewById(R.id.checkbox_status_putOff).performClick();
		row(list, off);
		page.findViewById(R.id.checkbox_status_reject).performClick();
		row(list, "雨夜来信").performClick();
		Intent work = nextStarted(personal);
		assertEquals(PersonalComicActivity.class.getName(), work.getComponent().getClassName());
		assertEquals("16", work.getStringExtra("id"));
		assertEquals("comic", work.getStringExtra("type"));
		// is_mine "y" is what the work page is opened with from my own list.
		assertEquals("y", work.getStringExtra("is_mine"));

		// The rejected work's chapter shows its status.
		PersonalComicActivity manage = start(PersonalComicActivity.class, work);
		// Chapter "1" of the rejected work carries the reject icon.
		assertEquals(R.drawable.chapter_item_reject, statusIcon(manage, "1"));
	}

	/** My work shows its chapters with their status; it opens a chapter, the next upload and the editor, puts off and sends to review. */
	@Test
	public void manageMyWork() {
		// A fresh user and a fresh work, so the work has only the one chapter uploaded below.
		logIn(newUser(), "123456");
		String name = "管理" + System.nanoTime();
		String id = publish(name);
		// The chapter is uploaded before the page opens so the page loads it as tile "1".
		Reply chapter = new Reply();
		PublishManager.getManager(RuntimeEnvironment.getApplication())
				.uploadChapter(token(), id, "1", Collections.singletonList(file("p.png")), chapter);
		chapter.get();

		PersonalComicActivity manage = start(PersonalComicActivity.class, new Intent()
				.putExtra("id", id).putExtra("type", "comic").putExtra("is_mine", "y"));
		// A just-uploaded chapter waits for review and shows the audit icon.
		assertEquals(R.drawable.chapter_item_audit, statusIcon(manage, "1"));
		assertEquals(name, text(manage, R.id.page_head_title));
		row(manage.findViewById(R.id.comic_chapter_list), "1").performClick();
		Intent read = nextStarted(manage);
		assertEquals(ComicReadActivity.class.getName(), read.getComponent().getClassName());
		// The chapter is handed over whole as a serializable extra, not by id.
		assertEquals("1", ((ComicChapter) read.getSerializableExtra("SelectChapter"))
				.getSection_num());
		assertEquals(id, read.getStringExtra("ComicID"));

		clickText(manage, "上传章节");
		Intent upload = nextStarted(manage);
		assertEquals(PublishChapterActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(id, upload.getStringExtra("comicId"));
		// The next upload gets the number after the last chapter: one chapter so far, so "2".
		assertEquals("2", upload.getStringExtra("chapterId"));
		clickText(manage, "编辑");
		Intent edit = nextStarted(manage);
		assertEquals(PersonalUpdateComicActivity.class.getName(), edit.getComponent().getClassName());
		// The editor receives the work details the page already loaded, so it needs no fetch of
		// its own.
		assertEquals(name, ((ComicDetails) edit.getSerializableExtra("ComicDetails")).getComic_name());

		// Each action is checked on the server, not on screen, through myWorks' newline-joined
		// names.
		clickText(manage, "下架");
		waitDialog("下架成功！").dismiss();
		assertTrue(myWorks("putOff").contains(name));
		clickText(manage, "送审");
		waitDialog("送审成功！").dismiss();
		assertTrue(myWorks("audit").contains(name));
		// Sending to review also takes the work out of the put-off list.
		assertFalse(myWorks("putOff").contains(name));
	}

	/** The work editor refuses a work without cover, state or intro, then saves a new cover, the state and the intro. */
	@Test
	public void editMyWork() throws Exception {
		logIn(newUser(), "123456");
		String name = "编辑" + System.nanoTime();
		String id = publish(name);
		PersonalComicActivity manage = start(PersonalComicActivity.class, new Intent()
				.putExtra("id", id).putExtra("type", "comic").putExtra("is_mine", "y"));
		// The page body turns visible once the details are loaded; opening the editor earlier
		// would hand it no details.
		waitFor(visible(manage.findViewById(R.id.page_body)));
		clickText(manage, "编辑");
		PersonalUpdateComicActivity edit = start(PersonalUpdateComicActivity.class, nextStarted(manage));
		EditText et = edit.findViewById(R.id.et_name);
		assertEquals(name, et.getText().toString());
		// The name is shown but cannot be changed.
		assertFalse(et.isEnabled());
		// The cover path before the edit, read from the server to compare after saving.
		String oldCover = field(api("comic/getComicInfoById.jhtml?is_mine=y&id=" + id), "comic_header");

		// With the cover removed, saving stops at the first check, the cover.
		edit.findViewById(R.id.delete).performClick();
		edit.findViewById(R.id.update_button).performClick();
		waitDialog("请选择作品封面").dismiss();
		edit.findViewById(R.id.add).performClick();
		Intent pick = nextStarted(edit);
		assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
		// Stands in for the image picker: code 400 with the picked file under "imageFile".
		shadowOf(edit).receiveResult(pick, 400, new Intent().putExtra("imageFile", file("cover.png")));
		assertTrue(edit.findViewById(R.id.image) != null);

		// This tap leaves no state chosen, so saving stops at the state check.
		edit.findViewById(R.id.checkbox_is_serial).performClick();
		edit.findViewById(R.id.update_button).performClick();
		waitDialog("请选择作品状态").dismiss();
		edit.findViewById(R.id.checkbox_is_end).performClick();
		EditText desc = edit.findViewById(R.id.et_desc);
		// An intro of only a space counts as no intro.
		desc.setText(" ");
		edit.findViewById(R.id.update_button).performClick();
		waitDialog("请输入作品简介").dismiss();
		desc.setText("新的简介，完结了。");
		edit.findViewById(R.id.update_button).performClick();
		// The success text as the app writes it.
		waitDialog("改修改成功!");

		String json = api("comic/getComicInfoById.jhtml?is_mine=y&id=" + id);
		assertEquals("完结", field(json, "status"));
		assertEquals("新的简介，完结了。", field(json, "comic_intro"));
		// A new cover upload gives the work a different cover path.
		assertFalse(oldCover.equals(field(json, "comic_header")));

		// Opened again, the work shows it ended, and a change of the intro alone keeps it ended.
		manage = start(PersonalComicActivity.class, new Intent()
				.putExtra("id", id).putExtra("type", "comic").putExtra("is_mine", "y"));
		waitFor(visible(manage.findViewById(R.id.page_body)));
		assertEquals("状态：完结", text(manage, R.id.comic_state));
		clickText(manage, "编辑");
		edit = start(PersonalUpdateComicActivity.class, nextStarted(manage));
		((EditText) edit.findViewById(R.id.et_desc)).setText("只改了简介。");
		edit.findViewById(R.id.update_button).performClick();
		waitDialog("改修改成功!");
		// The state set before survives a save that changes only the intro.
		assertEquals("完结", field(api("comic/getComicInfoById.jhtml?is_mine=y&id=" + id), "status"));
	}

	/** My work's page: a work with a one-character intro opens; a work that cannot be loaded closes the loading dialog. */
	@Test
	public void myWorkShortIntroOrNotLoaded() {
		// Seeded work 17 has the one-character intro "梦", shown after the "介绍：" prefix.
		PersonalComicActivity manage = start(PersonalComicActivity.class, new Intent()
				.putExtra("id", "17").putExtra("type", "comic").putExtra("is_mine", "y"));
		waitFor(visible(manage.findViewById(R.id.page_body)));
		assertEquals("介绍：梦", text(manage, R.id.comic_summary));

		// No work has id 999, so loading fails; the page must toast and close its loading dialog.
		start(PersonalComicActivity.class, new Intent()
				.putExtra("id", "999").putExtra("type", "comic").putExtra("is_mine", "y"));
		waitToast("获取数据出错!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** My work's page (and a post list's card): a reused chapter tile or post card shows the new item's status icon and sex. */
	@Test
	public void reusedHoldersShowTheNewItem() {
		// The holders are built on a plain FrameLayout, outside any RecyclerView, to call setData
		// twice on one holder as a reused view would.
		ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
		PersonalChapterListItemViewHolder tile = new PersonalChapterListItemViewHolder(parent);
		ComicChapter chapter = new ComicChapter();
		chapter.setPass_status("reject");
		tile.setData(chapter);
		// The second item has a status with no icon, so the icon set for "reject" must be cleared,
		// not left over.
		chapter.setPass_status("putOn");
		tile.setData(chapter);
		assertNull(((ImageView) tile.itemView.findViewById(R.id.status)).getDrawable());

		PostListItemViewHolder card = new PostListItemViewHolder(parent);
		// Gson fills only user_sex; the second call must swap the male icon for the female one.
		card.setData(new Gson().fromJson("{\"user_sex\": \"男\"}", Post.class));
		card.setData(new Gson().fromJson("{\"user_sex\": \"女\"}", Post.class));
		assertEquals(R.drawable.icon_female, shadowOf(((ImageView) card.itemView.findViewById(R.id.item_user_sex))
				.getDrawable()).getCreatedFromResId());
	}

	/** The works I voiced are listed and open as mine. */
	@Test
	public void myVoiceRecords() {
		logIn(newUser(), "123456");
		String name = "配音" + System.nanoTime();
		String id = publish(name);
		Reply chapter = new Reply();
		PublishManager.getManager(RuntimeEnvironment.getApplication())
				.uploadChapter(token(), id, "1", Collections.singletonList(file("p.png")), chapter);
		chapter.get();
		Reply details = new Reply();
		// The chapter id is assigned by the server, so the work's details are fetched to get it
		// for the voice upload.
		ComicManager.getManager(RuntimeEnvironment.getApplication()).getMineConetetInfo("comic", id, details);
		String chapterId = ((ComicDetails) details.get()).getComic_section_list().get(0).getId();
		Reply cv = new Reply();
		PublishManager.getManager(RuntimeEnvironment.getApplication())
				.uploadCV(token(), chapterId, Collections.singletonList(file("v.wav").getPath()), cv);
		cv.get();

		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		// Tab 1 lists the works this user voiced.
		row(recycler(page(personal, 1)), name).performClick();
		Intent open = nextStarted(personal);
		assertEquals(ComicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("id"));
		assertEquals("y", open.getStringExtra("is_mine"));
	}

	/** My friends and fans open their spaces; confirming the long-press dialog unfollows the friend. */
	@Test
	public void friendsAndFansUnfollow() {
		// logIn gives the user id; each login switches the session, so a follows b, b follows a,
		// and the test ends logged in as a.
		String a = newUser(), b = newUser();
		String bId = logIn(b, "123456");
		String aId = logIn(a, "123456");
		follow(bId);
		logIn(b, "123456");
		follow(aId);
		logIn(a, "123456");
		// b's default nick, built the same way as in the first test.
		String nick = "用户" + b.substring(7);

		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		// The fans page is read first; page 2 is then chosen for the friends.
		RecyclerView fans = recycler(page(personal, 3));
		row(fans, nick).performClick();
		assertEquals(bId, nextStarted(personal).getStringExtra("userId"));
		final RecyclerView friends = recycler(page(personal, 2));
		row(friends, nick).performClick();
		Intent space = nextStarted(personal);
		assertEquals(UserActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(bId, space.getStringExtra("userId"));

		row(friends, nick).performLongClick();
		// The confirm dialog names the friend; dialog_yes confirms the unfollow.
		waitDialog("是否取消关注【" + nick + "】").findViewById(R.id.dialog_yes).performClick();
		// The row goes away only after the server answers, so the test polls until the list is
		// empty.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return friends.getAdapter().getItemCount() == 0;
			}
		});
		Reply mine = new Reply();
		// The server agrees: a's friend list is empty.
		UserManager.getManager(personal).getMyFriends(token(), "friend", "1", mine);
		assertTrue(((UserEntityList) mine.get()).getMy_friend_list().isEmpty());
		// b still follows a, so b stays among the fans.
		row(fans, nick);
	}

	/** Logged out the favourites offer login; after it they list the collected comic and daily, each opening as its type. */
	@Test
	public void favouritesListCollectedWorks() {
		// Opened logged out, the favourites show only the login offer.
		FavoriteActivity favorite = (FavoriteActivity) fromMenu(R.id.menu_favorite);
		assertEquals("我的收藏", text(favorite, R.id.page_head_title));
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.page_not_login).getVisibility());
		assertEquals(View.GONE, favorite.findViewById(R.id.page_has_login).getVisibility());
		favorite.findViewById(R.id.login_button).performClick();
		Intent toLogin = nextStarted(favorite);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		logIn(newUser(), "123456");
		// One comic and one daily are collected by id before the login result reaches the screen.
		for (String[] work : new String[][]{{"comic", "11"}, {"daily", "15"}}) {
			Reply collect = new Reply();
			CollectManager.getManager(favorite).doCollect(token(), work[0], work[1], collect);
			collect.get();
		}
		// The screen reloads with the session set above and lists both collected works.
		shadowOf(favorite).receiveResult(toLogin, 400, null);
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.page_has_login).getVisibility());
		// Tab 0 lists collected comics, tab 1 collected dailies.
		row(recycler(page(favorite, R.id.favorite_viewPager, 0)), "月光画室").performClick();
		Intent comic = nextStarted(favorite);
		assertEquals(ComicActivity.class.getName(), comic.getComponent().getClassName());
		assertEquals("11", comic.getStringExtra("id"));
		assertEquals("comic", comic.getStringExtra("type"));
		row(recycler(page(favorite, R.id.favorite_viewPager, 1)), "同人日报 第1期").performClick();
		Intent daily = nextStarted(favorite);
		assertEquals("15", daily.getStringExtra("id"));
		assertEquals("daily", daily.getStringExtra("type"));
	}

	/** Logged out the messages offer login; after it they list the system messages. */
	@Test
	public void systemMessagesAfterLogin() {
		// The messages screen is reached from the main screen's bar.
		MainActivity main = startMain();
		main.findViewById(R.id.button_message).performClick();
		MessageActivity messages = start(MessageActivity.class, nextStarted(main));
		assertEquals("消息", text(messages, R.id.page_head_title));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.page_login).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.viewPager).getVisibility());
		messages.findViewById(R.id.login_button).performClick();
		Intent toLogin = nextStarted(messages);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		logIn(newUser(), "123456");
		// After the result the login offer hides and the pager's first page lists the seeded
		// system messages.
		shadowOf(messages).receiveResult(toLogin, 400, null);
		assertEquals(View.GONE, messages.findViewById(R.id.page_login).getVisibility());
		RecyclerView list = recycler(page(messages, R.id.viewPager, 0));
		row(list, "欢迎来到漫画社区！发布作品前请先阅读发布须知。");
		row(list, "配音功能上线啦：打开有配音的章节即可选择声优收听。");
	}

	// ---- helpers ----

	/** The view of tab i of the personal page, after the tab is chosen. */
	private static View page(PersonalActivity personal, int tab) {
		((ViewGroup) personal.findViewById(R.id.personal_radioGroup)).getChildAt(tab).performClick();
		// Chooses the tab by its radio button, then goes to the same index of the pager.
		return page(personal, R.id.personal_viewPager, tab);
	}

	/**
	 * Gives the view of a pager page after making it the current item, for screens with their own
	 * pager id.
	 */
	private static View page(Activity activity, int pagerId, int tab) {
		ViewPager pager = activity.findViewById(pagerId);
		// Setting the current item first makes the pager hold that page's view when it is looked
		// up.
		pager.setCurrentItem(tab);
		return page(pager, tab);
	}

	/**
	 * A condition for waitFor, polled until the view turns visible.
	 */
	private static Callable<Boolean> visible(final View v) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		};
	}

	/** The status icon of the chapter tile with this number. */
	private static int statusIcon(PersonalComicActivity manage, String chapter) {
		// The tile is found by its chapter number text; the icon is named by the resource it was
		// loaded from.
		View tile = row(manage.findViewById(R.id.comic_chapter_list), chapter);
		return shadowOf(((ImageView) tile.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
	}

	/** Publishes a comic as PublishComicActivity does; gives its id. */
	private static String publish(String name) {
		// Fills the same fields as the publish form; the author name is read from the logged-in
		// user, so a logIn must come first.
		ComicUpload upload = new ComicUpload();
		upload.setComic_type("comic");
		upload.setComic_name(name);
		upload.setComic_tags("治愈");
		upload.setComic_intro("一部测试用的作品。");
		upload.setAuthor_name(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name());
		Reply reply = new Reply();
		PublishManager.getManager(RuntimeEnvironment.getApplication()).uploadComic(token(), upload, file("c.png"), reply);
		// Blocks for the upload's answer and gives the id the server assigned.
		return ((PublishComicResult) reply.get()).getComic_info_map().getId();
	}

	/** Names of my works with that pass status, as the server lists them. */
	private static String myWorks(String status) {
		// Asks the server for my works of type "comic" in that status.
		Reply reply = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).getMyComic(token(), "comic", status, reply);
		// Names are joined with newlines so a test can check contains(name); the nanoTime suffix
		// keeps that from matching another work.
		StringBuilder names = new StringBuilder();
		List<ComicEntity> list = ((ComicEntityList) reply.get()).getComic_info_list();
		for (ComicEntity c : list) {
			names.append(c.getComic_name()).append('\n');
		}
		return names.toString();
	}

	private static File file(String name) {
		try {
			// The name becomes the temp file's suffix, so the extension is kept, e.g. "p.png"
			// gives a name ending in "p.png".
			File f = File.createTempFile("bcy", name);
			FileOutputStream out = new FileOutputStream(f);
			// The same small image goes into every file, whatever the name, even "v.wav"; flag 0
			// is Base64.DEFAULT.
			out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
					+ "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)); // a 1x1 PNG
			out.close();
			return f;
		} catch (Exception e) {
			// Any I/O failure fails the test at once, not later on a missing file.
			throw new AssertionError(e);
		}
	}

	/** The server's JSON answer to an API path. */
	private static String api(String path) throws Exception {
		// Reads the server directly, with no app code between; e.g.
		// "comic/getComicInfoById.jhtml?is_mine=y&id=42" is appended after the fixed interface
		// path.
		InputStream in = new URL(server.url() + "/EightDimension/moblieInterface/" + path).openStream();
		try {
			// The "\A" delimiter makes the whole stream one token, so next() gives the full body;
			// an empty body throws.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** A string field of the JSON's "data" object. */
	private static String field(String json, String key) {
		// Looks only inside "data"; e.g. field(json, "status") gives "完结" after the edit, and a
		// key not present fails with an exception.
		return new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data")
				.get(key).getAsString();
	}
}

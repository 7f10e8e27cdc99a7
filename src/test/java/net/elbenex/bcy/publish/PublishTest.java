/*
 * Drives the app's publishing screens end to end under Robolectric: the menu's publish chooser,
 * the four-step work wizard with its answer checks, tag and image selection, chapter upload and
 * reading, and the drawing board. The tests start real activities from the intents that earlier
 * screens recorded, click their views, and pass results back through returnResult, so each
 * caller's result handling runs as if Android had delivered the result. Helpers at the bottom find
 * views, build touch gestures, and read the drawing view's strokes out of its saved state. Tests
 * that publish rely on a user, a token and the test server from AppTestCase, and add
 * System.nanoTime to names so each run's works and files differ.
 */
package net.elbenex.bcy.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.PhotoPickActivity;
import me.panavtec.drawableview.DrawableViewSaveState;
import me.panavtec.drawableview.draw.SerializablePath;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAnimProgressDialog;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.entity.publish.ComicTag;
import net.elbenex.bcy.entity.publish.ComicUpload;
import net.elbenex.bcy.entity.publish.PublishComicResult;
import net.elbenex.bcy.manager.comic.ComicManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.service.AudioService;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.comic.ComicReadActivity;
import net.elbenex.bcy.view.drawing.DrawingBoardActivity;
import net.elbenex.bcy.view.image.ImageSelectActivity;
import net.elbenex.bcy.view.main.MainActivity;
import net.elbenex.bcy.view.menu.MenuActivity;
import net.elbenex.bcy.view.personal.PersonalActivity;
import net.elbenex.bcy.view.personal.PersonalComicActivity;
import net.elbenex.bcy.view.personal.PersonalComicFragment;
import net.elbenex.bcy.view.publish.PublishActivity;
import net.elbenex.bcy.view.publish.PublishChapterActivity;
import net.elbenex.bcy.view.publish.PublishComicActivity;
import net.elbenex.bcy.view.publish.PublishComicAgreementFragment;
import net.elbenex.bcy.view.publish.PublishComicAuthorizationFragment;
import net.elbenex.bcy.view.publish.PublishComicContactFragment;
import net.elbenex.bcy.view.publish.PublishComicInformationFragment;
import net.elbenex.bcy.view.publish.TagSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
/** Publishing a work and its chapters, picking tags and images, the drawing board. */
public class PublishTest extends AppTestCase {

	@Test
	public void publishComicFromTheMenu() throws Exception {
		// The cover is created under DCIM/Camera before the wizard opens, so the picker that
		// pickImage opens later can find it by file equality.
		File cover = photo("DCIM/Camera", "cover" + System.nanoTime() + ".png", 1200, 1500);
		PublishActivity chooser = (PublishActivity) fromMenu(startMain(), R.id.menu_publish, PublishActivity.class);
		chooser.findViewById(R.id.publish_comic).performClick();
		assertTrue(chooser.isFinishing());
		Intent wizardIntent = nextStarted(chooser);
		assertEquals("comic", wizardIntent.getStringExtra("type"));
		// The wizard starts from the exact intent the chooser recorded, so its type extra arrives
		// as the app sent it.
		PublishComicActivity wizard = start(PublishComicActivity.class, wizardIntent);

		// Logged out: the panel's login and register buttons lead where the other panels' do.
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.page_not_login).getVisibility());
		// Both buttons start their screens for result with request code 100. assertForResult takes
		// recorded requests off the shadow's queue one at a time, so the login request has to be
		// checked before the register click records the next one.
		wizard.findViewById(R.id.login_button).performClick();
		assertForResult(wizard, LoginActivity.class, 100);
		wizard.findViewById(R.id.register_button).performClick();
		ShadowActivity.IntentForResult reg = assertForResult(wizard, RegisterActivity.class, 100);
		RegisterActivity register = start(RegisterActivity.class, reg.intent);
		View form = register.getWindow().getDecorView();
		// A fresh number each run keeps registration from clashing with earlier runs; the SMS code
		// comes back from the test server for that number instead of being typed by hand.
		final String tel = newTel();
		type(form, R.id.register_tel, tel);
		register.findViewById(R.id.register_sms_button).performClick();
		type(form, R.id.register_sms, waitFor(() -> server.smsCode(tel)));
		type(form, R.id.register_pwd, "secret1");
		type(form, R.id.register_re_pwd, "secret1");
		register.findViewById(R.id.register_button).performClick();
		closeDialog("注册成功！");
		// Passing the register result back to the wizard is what swaps the logged-out panel for
		// the pager checked next.
		returnResult(wizard, reg.intent, register);
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.publish_viewPager).getVisibility());

		// Step 0: the web view has loaded the bundled agreement asset, which must not be empty,
		// and the box must be ticked before next moves the pager to page 1.
		View agreement = step(wizard, PublishComicAgreementFragment.class);
		assertEquals("file:///android_asset/html/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(wizard.getAssets().open("html/agreement.html").available() > 0);
		agreement.findViewById(R.id.checkbox_agreement).performClick();
		agreement.findViewById(R.id.next_button).performClick();
		assertEquals(1, page(wizard));

		// Ticking 'is debut' pops an alert that has to be dismissed before the next click; with
		// both questions answered, the pager moves to page 2.
		View auth = step(wizard, PublishComicAuthorizationFragment.class);
		auth.findViewById(R.id.checkbox_is_debut).performClick();
		closeDialog(wizard.getString(R.string.publish_is_debut_alert));
		auth.findViewById(R.id.checkbox_not_authorize).performClick();
		auth.findViewById(R.id.next_button).performClick();
		assertEquals(2, page(wizard));

		View contact = step(wizard, PublishComicContactFragment.class);
		// The registered number is reused here and passes the phone check that
		// publishStepsCheckEachAnswer exercises.
		type(contact, R.id.et_name, "张三");
		type(contact, R.id.et_tel, tel);
		type(contact, R.id.et_qq, "123456789");
		contact.findViewById(R.id.next_button).performClick();
		assertEquals(3, page(wizard));

		View info = step(wizard, PublishComicInformationFragment.class);
		String name = "星际信使" + System.nanoTime();
		type(info, R.id.et_name, name);
		info.findViewById(R.id.add).performClick();
		// The cover goes through ImageSelectActivity and the picker and comes back to the wizard,
		// after which the cover image view exists.
		pickImage(wizard, cover, R.id.image_from_phone);
		assertNotNull(info.findViewById(R.id.image));
		info.findViewById(R.id.tag_add).performClick();
		// Tags are requested with code 600; onTagSelected(null) acts as the confirm tap, and
		// returnResult asserts that it finished the tag screen before handing the chosen tags
		// back.
		ShadowActivity.IntentForResult tagRequest = assertForResult(wizard, TagSelectActivity.class, 600);
		TagSelectActivity tags = start(TagSelectActivity.class, tagRequest.intent);
		tagBox(tags, "科幻").performClick();
		tagBox(tags, "冒险").performClick();
		tags.onTagSelected(null);
		returnResult(wizard, tagRequest.intent, tags);
		assertTrue(hasText(info, "科幻") && hasText(info, "冒险"));
		type(info, R.id.et_desc, "一名信使穿越星际送出最后一封信。");
		info.findViewById(R.id.next_button).performClick();

		// Yes on the success dialog opens chapter upload for chapter "1" and closes the wizard.
		Dialog done = waitDialog("发布成功！确认上传章节，取消结束。");
		done.findViewById(R.id.dialog_yes).performClick();
		Intent chapter = nextStarted(wizard);
		assertEquals(PublishChapterActivity.class.getName(), chapter.getComponent().getClassName());
		assertEquals("1", chapter.getStringExtra("chapterId"));
		assertTrue(wizard.isFinishing());

		// The new work is among my works in audit.
		final PersonalActivity personal = (PersonalActivity) fromMenu(startMain(), R.id.menu_personal, PersonalActivity.class);
		// The works page's first answer (my works on show, none) lands before the box asks for those in audit.
		Fragment works = ((FragmentPagerAdapter) ((ViewPager) personal.findViewById(R.id.personal_viewPager)).getAdapter())
				.getItem(0);
		// comicList is read reflectively and stays null until the works page's first answer
		// arrives, which is the moment this wait needs.
		Field answer = PersonalComicFragment.class.getDeclaredField("comicList");
		answer.setAccessible(true);
		waitFor(() -> answer.get(works) != null);
		personal.findViewById(R.id.checkbox_status_audit).performClick();
		// The new name appears only once the request made by the audit box has answered, hence the
		// wait instead of a direct check.
		waitFor(() -> hasText(personal.getWindow().getDecorView(), name));
	}

	@Test
	public void publishDailyFromTheMenu() {
		PublishActivity chooser = (PublishActivity) fromMenu(startMain(), R.id.menu_publish, PublishActivity.class);
		// The daily button opens the same wizard class as the comic button, with type "daily", and
		// the chooser finishes after starting it.
		chooser.findViewById(R.id.publish_daily).performClick();
		Intent wizard = nextStarted(chooser);
		assertEquals(PublishComicActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals("daily", wizard.getStringExtra("type"));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void publishStepsCheckEachAnswer() throws Exception {
		File cover = photo("DCIM/Camera", "cover" + System.nanoTime() + ".png", 900, 900);
		// Logging in before the wizard opens means the pager with its agreement step is showing
		// from the start, with no logged-out panel in the way.
		logIn(newUser(), "123456");
		startMain();
		PublishComicActivity wizard = start(PublishComicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishComicActivity.class).putExtra("type", "comic"));

		View agreement = step(wizard, PublishComicAgreementFragment.class);
		// Next without the agreement tick shows a dialog and leaves the pager on page 0.
		agreement.findViewById(R.id.next_button).performClick();
		closeDialog("请确认阅读");
		assertEquals(0, page(wizard));
		agreement.findViewById(R.id.checkbox_agreement).performClick();
		agreement.findViewById(R.id.next_button).performClick();

		View auth = step(wizard, PublishComicAuthorizationFragment.class);
		// Missing answers are reported one at a time: the platform question first, then the
		// authorization question.
		auth.findViewById(R.id.next_button).performClick();
		closeDialog("请选择第一发布平台");
		auth.findViewById(R.id.checkbox_not_debut).performClick();
		auth.findViewById(R.id.next_button).performClick();
		closeDialog("请选择是否授权");
		// Each pair of boxes acts as one choice: 'not authorize' clears 'is authorize', and 'is
		// debut' clears 'not debut'. Ticking 'is authorize' or 'is debut' also raises an alert
		// that must be closed.
		auth.findViewById(R.id.checkbox_is_authorize).performClick();
		closeDialog(wizard.getString(R.string.publish_is_authorize_alert));
		auth.findViewById(R.id.checkbox_not_authorize).performClick();
		assertFalse(((CheckBox) auth.findViewById(R.id.checkbox_is_authorize)).isChecked());
		auth.findViewById(R.id.checkbox_is_debut).performClick();
		closeDialog(wizard.getString(R.string.publish_is_debut_alert));
		assertFalse(((CheckBox) auth.findViewById(R.id.checkbox_not_debut)).isChecked());
		// With 'is debut' and 'not authorize' ticked, next reaches page 2.
		auth.findViewById(R.id.next_button).performClick();
		assertEquals(2, page(wizard));

		View contact = step(wizard, PublishComicContactFragment.class);
		// Phone, mail and QQ are checked in that order. 12345678901 fails and 13800138000 passes,
		// "reader@" fails, and a QQ number with a leading zero fails while 1234567 passes. The
		// page stays at 2 until every field passes.
		type(contact, R.id.et_tel, "12345678901");
		contact.findViewById(R.id.next_button).performClick();
		closeDialog("请输入有效的手机号码");
		type(contact, R.id.et_tel, "13800138000");
		type(contact, R.id.et_mail, "reader@");
		contact.findViewById(R.id.next_button).performClick();
		closeDialog("请输入有效的邮箱地址");
		type(contact, R.id.et_mail, "reader@example.com");
		type(contact, R.id.et_qq, "01234567");
		contact.findViewById(R.id.next_button).performClick();
		closeDialog("请输入有效的QQ号码");
		assertEquals(2, page(wizard));
		type(contact, R.id.et_qq, "1234567");
		contact.findViewById(R.id.next_button).performClick();
		assertEquals(3, page(wizard));

		View info = step(wizard, PublishComicInformationFragment.class);
		// Info answers are checked in this order: name, cover, tags, status, intro.
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请输入作品名称");
		type(info, R.id.et_name, "短篇" + System.nanoTime());
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请选择作品封面");
		info.findViewById(R.id.add).performClick();
		File picked = pickImage(wizard, cover, R.id.image_from_phone);
		// Delete removes the picked file from disk, so the next tap asks for a cover again and a
		// second pick is needed.
		info.findViewById(R.id.delete).performClick();
		assertFalse(picked.exists());
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请选择作品封面");
		info.findViewById(R.id.add).performClick();
		pickImage(wizard, cover, R.id.image_from_phone);
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请选择作品标签");
		info.findViewById(R.id.tag_add).performClick();
		ShadowActivity.IntentForResult tagRequest = assertForResult(wizard, TagSelectActivity.class, 600);
		TagSelectActivity tags = start(TagSelectActivity.class, tagRequest.intent);
		tagBox(tags, "校园").performClick();
		tags.onTagSelected(null);
		returnResult(wizard, tagRequest.intent, tags);
		// After only 'is serial' is ticked, next still asks for the status; ticking 'is end'
		// passes that check, and the work's status is later read back as 完结.
		info.findViewById(R.id.checkbox_is_serial).performClick();
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请选择作品状态");
		info.findViewById(R.id.checkbox_is_end).performClick();
		info.findViewById(R.id.next_button).performClick();
		closeDialog("请输入作品简介");
		// The server takes no intro under two characters: the publish fails.
		type(info, R.id.et_desc, "短");
		info.findViewById(R.id.next_button).performClick();
		closeDialog("发布失败，请稍后再试!");
		// A failed publish leaves the wizard open, so the intro can be corrected and sent again.
		assertFalse(wizard.isFinishing());
		// The work is published ended, as ticked.
		type(info, R.id.et_desc, "一部已经完结的短篇。");
		info.findViewById(R.id.next_button).performClick();
		waitDialog("发布成功！确认上传章节，取消结束。").findViewById(R.id.dialog_yes).performClick();
		Reply details = new Reply();
		// The chapter intent's comicId is the new work's id; reading its details back through
		// ComicManager shows the status the server stored.
		ComicManager.getManager(wizard).getMineConetetInfo("comic", nextStarted(wizard).getStringExtra("comicId"), details);
		assertEquals("完结", ((ComicDetails) details.get()).getStatus());
	}

	@Test
	public void tagSelectTakesAtMostThree() {
		startMain();
		// The first tag of the app's list is passed in as already selected, and the test expects
		// it to be 热血.
		List<ComicTag> selected = new ArrayList<>(AppApplication.getApp().getComicTags().subList(0, 1));
		TagSelectActivity tags = start(TagSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TagSelectActivity.class).putExtra("selectedTagList", (Serializable) selected));
		assertTrue(tagBox(tags, "热血").isChecked());
		// With 热血, 科幻 and 冒险 ticked, a fourth box is refused with a dialog and stays unticked.
		tagBox(tags, "科幻").performClick();
		tagBox(tags, "冒险").performClick();
		tagBox(tags, "搞笑").performClick();
		closeDialog("最多选择3个标签");
		assertFalse(tagBox(tags, "搞笑").isChecked());
		// Unticking 热血 frees a slot for 搞笑. The result, with code 400, lists the ticked tags in
		// the order they were ticked: 科幻, 冒险, 搞笑.
		tagBox(tags, "热血").performClick();
		tagBox(tags, "搞笑").performClick();
		tags.onTagSelected(null);
		assertEquals(400, shadowOf(tags).getResultCode());
		@SuppressWarnings("unchecked")
		List<ComicTag> result = (List<ComicTag>) shadowOf(tags).getResultIntent().getSerializableExtra("selectedTagList");
		List<String> names = new ArrayList<>();
		for (ComicTag t : result) {
			names.add(t.getTag_name());
		}
		assertEquals(Arrays.asList("科幻", "冒险", "搞笑"), names);
	}

	/**
	 * Runs on a fixed 360 x 640 dp screen, so the grid and reader checks below work against one
	 * known screen size.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void publishTwoChaptersAndReadThem() throws Exception {
		// Indices 0 to 4 go to chapter 1, one of which is deleted there, and indices 4 and 5 go to
		// chapter 2.
		List<File> pages = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			pages.add(photo("DCIM/Camera", "page" + i + "_" + System.nanoTime() + ".png", 800, 1200));
		}
		logIn(newUser(), "123456");
		startMain();
		// The work is published directly through PublishManager, which skips the wizard.
		final String comicId = publishComic("双话作品" + System.nanoTime());

		// Chapter 1, as the publish wizard's confirm opens it.
		PublishChapterActivity chapter = start(PublishChapterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PublishChapterActivity.class).putExtra("comicId", comicId).putExtra("chapterId", "1"));
		// Publishing with no images is refused with a dialog before any upload starts.
		chapter.onPublish(null);
		closeDialog("请选择图片！");
		for (int i = 0; i < 5; i++) {
			chapter.findViewById(R.id.add).performClick();
			pickImage(chapter, pages.get(i), R.id.image_from_phone);
		}
		// Five picks lay out as two rows, with 4 child views in the first and 2 in the second.
		ViewGroup grid = chapter.findViewById(R.id.image_container);
		assertEquals(2, grid.getChildCount());
		assertEquals(4, ((ViewGroup) grid.getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) grid.getChildAt(1)).getChildCount());
		// The tile's image and delete views carry the image's index as their ids.
		ViewGroup second = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
		second.getChildAt(0).performClick();
		Intent view = nextStarted(chapter);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		File secondFile = new File(view.getData().getPath());
		assertTrue(secondFile.exists());
		second.getChildAt(1).performClick();
		assertFalse(secondFile.exists());
		assertEquals(1, ((ViewGroup) grid.getChildAt(1)).getChildCount());
		// The four remaining images are uploaded. The progress dialog's text must match the
		// pattern 上传中... followed by digits and %.
		chapter.onPublish(null);
		Dialog uploaded = waitDialog("上传成功");
		assertTrue(progressText().matches("上传中\\.\\.\\.\\d+%"));
		uploaded.findViewById(R.id.alert_btn).performClick();
		assertTrue(chapter.isFinishing());

		// Chapter 2 from my work's upload button.
		PersonalComicActivity mine = myWork(comicId);
		// The upload button on the work's own page asks for the next chapter number, which is "2"
		// after one chapter.
		mine.doUpload(null);
		Intent next = nextStarted(mine);
		assertEquals("2", next.getStringExtra("chapterId"));
		chapter = start(PublishChapterActivity.class, next);
		// Pages 4 and 5 make up chapter 2.
		for (int i = 4; i < 6; i++) {
			chapter.findViewById(R.id.add).performClick();
			pickImage(chapter, pages.get(i), R.id.image_from_phone);
		}
		chapter.onPublish(null);
		closeDialog("上传成功");

		// The reader from my work's page: chapter 1 has its four pages, chapter 2 its two.
		mine = myWork(comicId);
		assertEquals("1/4", readChapter(mine, 0));
		assertEquals("1/2", readChapter(mine, 1));
	}

	@Test
	public void imageSelectFromDrawingsAndFromTheBoard() throws Exception {
		startMain();
		// One image is in the app's drawing folder and another under DCIM/Camera, so the gallery
		// button's picker can be checked to list only the first.
		File drawing = photo("bcy/drawing", "1700000000.png", 1000, 1000);
		photo("DCIM/Camera", "holiday" + System.nanoTime() + ".png", 640, 480);
		ImageSelectActivity select = start(ImageSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class));

		// The phone's images: Back in the picker leaves this screen open with the picker's message.
		select.findViewById(R.id.image_from_phone).performClick();
		// Back in the picker does not finish the select screen; the picker's cancel toast appears
		// instead.
		Activity picker = start(PhotoPickActivity.class, nextStarted(select));
		picker.onBackPressed();
		waitToast("Selection cancelled");
		assertFalse(select.isFinishing());

		// The drawing folder: only its images are listed; the pick comes back cropped to 600 x 900.
		select.findViewById(R.id.image_from_gallery).performClick();
		picker = start(PhotoPickActivity.class, nextStarted(select));
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		// Only the drawing is listed. Tapping it sets result code 400 with a file that decodes as
		// 600 x 900, although the source is 1000 x 1000.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(drawing, grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		assertEquals(400, shadowOf(select).getResultCode());
		File picked = (File) shadowOf(select).getResultIntent().getSerializableExtra("imageFile");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picked.getPath(), bounds);
		assertEquals(600, bounds.outWidth);
		assertEquals(900, bounds.outHeight);

		// The drawing board in return mode: its saved picture is handed on.
		select = start(ImageSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class));
		select.findViewById(R.id.image_from_drawing).performClick();
		// The drawing button starts the board for result with code 700 and a TYPE extra of "XCH".
		// Saving after one stroke sets result 400 on the board, and handing that back makes the
		// select screen pass the saved file on and finish.
		ShadowActivity.IntentForResult board = assertForResult(select, DrawingBoardActivity.class, 700);
		assertEquals("XCH", board.intent.getStringExtra("TYPE"));
		DrawingBoardActivity drawingBoard = start(DrawingBoardActivity.class, board.intent);
		stroke(drawingBoard, 60, 60, 160, 120);
		drawingBoard.findViewById(R.id.page_head_save_image).performClick();
		assertEquals(400, shadowOf(drawingBoard).getResultCode());
		returnResult(select, board.intent, drawingBoard);
		assertEquals(400, shadowOf(select).getResultCode());
		File saved = (File) shadowOf(select).getResultIntent().getSerializableExtra("imageFile");
		// The saved file sits directly in external storage's bcy/drawing, with a digits-only .png
		// name, and is not empty.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bcy/drawing"), saved.getParentFile());
		assertTrue(saved.getName().matches("\\d+\\.png") && saved.length() > 0);
		assertTrue(select.isFinishing());
	}

	@Test
	public void drawingBoardFromTheMenu() {
		final DrawingBoardActivity board = (DrawingBoardActivity) fromMenu(startMain(), R.id.menu_drawing, DrawingBoardActivity.class);
		// A fresh board draws with a black pen 10 px wide.
		stroke(board, 40, 40, 140, 40);
		assertEquals(Color.BLACK, lastPath(board).getColor());
		assertEquals(10f, lastPath(board).getWidth(), 0);

		// Colour through the picker: full hue 240, saturation and value give blue.
		board.findViewById(R.id.drawing_color).performClick();
		// Idling runs the posted fragment transaction, so the picker dialog is attached before it
		// is looked up by its tag "d".
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) board.getFragmentManager().findFragmentByTag("d");
		List<SeekBar> sliders = new ArrayList<>();
		// all() collects sliders in layout order. The test sets slider 0 to hue 240 and sliders 1
		// and 2 to 100, then taps the first button to confirm.
		all(picker.getDialog().getWindow().getDecorView(), SeekBar.class, sliders);
		sliders.get(0).setProgress(240);
		sliders.get(1).setProgress(100);
		sliders.get(2).setProgress(100);
		List<Button> buttons = new ArrayList<>();
		all(picker.getDialog().getWindow().getDecorView(), Button.class, buttons);
		buttons.get(0).performClick();
		((SeekBar) board.findViewById(R.id.seek_bar_stroke)).setProgress(30);
		// The stroke slider set to 30 gives the next stroke a width of 30, in the blue just
		// chosen.
		stroke(board, 40, 80, 140, 80);
		assertEquals(Color.BLUE, lastPath(board).getColor());
		assertEquals(30f, lastPath(board).getWidth(), 0);

		// The eraser paints white; alpha switches back to the pen.
		board.findViewById(R.id.drawing_is_eraser).performClick();
		// The eraser stroke is stored as a white path.
		stroke(board, 40, 120, 140, 120);
		assertEquals(Color.WHITE, lastPath(board).getColor());
		((SeekBar) board.findViewById(R.id.seek_bar_alpha)).setProgress(128);
		// Moving the alpha slider ticks the pen box again. The pen keeps its blue, so alpha 128
		// gives argb(128, 0, 0, 255).
		assertTrue(((CheckBox) board.findViewById(R.id.drawing_is_pen)).isChecked());
		stroke(board, 40, 160, 140, 160);
		assertEquals(Color.argb(128, 0, 0, 255), lastPath(board).getColor());

		// Undo takes back the last stroke, clear all of them.
		assertEquals(4, paths(board).size());
		// There are four strokes so far: black, blue, white and translucent blue. Back removes
		// only the last one, and clean removes every stroke.
		board.findViewById(R.id.drawing_back).performClick();
		assertEquals(3, paths(board).size());
		board.findViewById(R.id.drawing_clean).performClick();
		assertEquals(0, paths(board).size());

		// Zoom: spreading two fingers fourfold stops at 3x, so a 90 px stroke lands as 30 px on the canvas.
		pinch(board, 180, 720);
		// The pinch spreads the fingers from 180 to 720 px, a factor of 4, but the scale stops at
		// 3. The stroke's 90 screen px from x 100 to 190 therefore cover 30 canvas px, and the
		// check allows 1 px of slack.
		stroke(board, 100, 150, 190, 150);
		RectF bounds = new RectF();
		lastPath(board).computeBounds(bounds, true);
		assertEquals(30f, bounds.width(), 1f);

		// Back asks first; saving writes bcy/drawing/<time>.png.
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No on the unsaved-changes dialog keeps the board open.
		waitDialog("还未保存，确认退出").findViewById(R.id.dialog_no).performClick();
		assertFalse(board.isFinishing());
		File dir = new File(Environment.getExternalStorageDirectory(), "bcy/drawing");
		// The files are counted before saving, so the check after saving shows exactly one new
		// file.
		int before = dir.list().length;
		board.findViewById(R.id.page_head_save_image).performClick();
		closeDialog("保存成功");
		assertTrue(board.isFinishing());
		assertEquals(before + 1, dir.list().length);
	}

		// ---- helpers ----

	/** Publishes a work through the app's PublishManager, as PublishComicActivity.publishComic does; gives its id. */
	private static String publishComic(String name) throws IOException {
		ComicUpload upload = new ComicUpload();
		upload.setComic_type("comic");
		upload.setComic_name(name);
		upload.setComic_tags("科幻");
		upload.setComic_intro("两话的作品，每话几页。");
		// The author is the logged-in user's nickname, so this must run after logIn.
		upload.setAuthor_name(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name());
		Reply result = new Reply();
		// The upload sends a 600 x 900 cover created under DCIM. The server's answer arrives in
		// the Reply, whose get() gives the PublishComicResult.
		PublishManager.getManager(RuntimeEnvironment.getApplication()).uploadComic(token(), upload,
				photo("DCIM", "header" + System.nanoTime() + ".png", 600, 900), result);
		// The new work's id is read from comic_info_map, and the tests pass it as the comicId
		// extra.
		return ((PublishComicResult) result.get()).getComic_info_map().getId();
	}

	/** My work's page as my works list opens it. */
	private static PersonalComicActivity myWork(String id) {
		final PersonalComicActivity mine = start(PersonalComicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonalComicActivity.class).putExtra("id", id).putExtra("type", "comic").putExtra("is_mine", "y"));
		// page_body becomes visible once the work's page has loaded, so the caller gets a
		// filled-in page.
		waitFor(() -> mine.findViewById(R.id.page_body).getVisibility() == View.VISIBLE);
		return mine;
	}

	/** Taps the chapter on my work's page and opens the reader it starts; gives the reader's page number text. */
	private static String readChapter(PersonalComicActivity mine, int position) {
		// The chapter list's RecyclerView is found inside comic_chapter_list. The row at position
		// must already be laid out, or findViewHolderForAdapterPosition gives null.
		RecyclerView list = find(mine.findViewById(R.id.comic_chapter_list), RecyclerView.class);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent intent = nextStarted(mine);
		Application app = RuntimeEnvironment.getApplication();
		// The reader binds AudioService. The shadow application is given the binder of a freshly
		// created service for that component, so the bind has something to return.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(intent));
		final ComicReadActivity reader = start(ComicReadActivity.class, intent);
		// The lambda yields null while the page number is empty and returns its text, such as
		// "1/4", once the reader has set it.
		return waitFor(() -> {
			TextView number = reader.findViewById(R.id.page_number);
			return number != null && number.getText().length() > 0 ? number.getText().toString() : null;
		});
	}

	private static String progressText() {
		// Returns the text of the first MAnimProgressDialog among the shown dialogs, and fails if
		// no such dialog was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof MAnimProgressDialog) {
				return ((TextView) d.findViewById(R.id.progress_text)).getText().toString();
			}
		}
		throw new AssertionError("no progress dialog");
	}

	/** One finger drawn across the board's canvas. */
	private static void stroke(DrawingBoardActivity board, float x1, float y1, float x2, float y2) {
		View canvas = board.findViewById(R.id.paintView);
		long t = SystemClock.uptimeMillis();
		// Down, four moves at quarter steps, then up. For (40, 40) to (140, 40) the moves land at
		// x 65, 90, 115 and 140, at t+10 to t+40, and the up comes at t+50.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Two fingers moving apart around the canvas centre, from `from` to `to` pixels apart. */
	private static void pinch(DrawingBoardActivity board, float from, float to) {
		View canvas = board.findViewById(R.id.paintView);
		// The fingers stay level with the canvas centre and move apart symmetrically, so the
		// gesture grows the span without moving the focus.
		float cx = canvas.getWidth() / 2f;
		float cy = canvas.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
		// The second finger goes down as pointer index 1, which is shifted into the action's
		// pointer-index bits.
		canvas.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, 2));
		// Forty moves at 5 ms intervals. From 180 to 720 each step widens the span by 13.5 px.
		for (int i = 1; i <= 40; i++) {
			canvas.dispatchTouchEvent(twoFingers(t, t + 10 + i * 5, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 40, 2));
		}
		// The second finger lifts first, then the last finger goes up with ACTION_UP, with the
		// span held at `to`.
		canvas.dispatchTouchEvent(twoFingers(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to, 2));
		canvas.dispatchTouchEvent(twoFingers(t, t + 310, MotionEvent.ACTION_UP, cx, cy, to, 1));
	}

	/**
	 * Builds one event with count fingers placed span apart on the line through (cx, cy).
	 */
	private static MotionEvent twoFingers(long down, long time, int action, float cx, float cy, float span, int count) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits span/2 left of the centre and finger 1 span/2 right; at span 180 they
			// are 90 px either side.
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The remaining arguments set meta and button state to 0, x and y precision to 1, and
		// device, edge flags, source and flags to 0.
		return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The strokes on the board, as the view saves them with the screen's state. */
	private static List<SerializablePath> paths(DrawingBoardActivity board) {
		SparseArray<Parcelable> state = new SparseArray<>();
		// saveHierarchyState stores each view's state under its id, so the drawing view's
		// DrawableViewSaveState is found under R.id.paintView.
		board.findViewById(R.id.paintView).saveHierarchyState(state);
		return ((DrawableViewSaveState) state.get(R.id.paintView)).getPaths();
	}

	private static SerializablePath lastPath(DrawingBoardActivity board) {
		List<SerializablePath> paths = paths(board);
		// Fails with an index error if the board has no strokes.
		return paths.get(paths.size() - 1);
	}

	private static Activity fromMenu(MainActivity main, int item, Class<? extends Activity> type) {
		// Taps the main screen's menu button, opens MenuActivity from its recorded intent, taps
		// the item, checks that the target class is the expected one, and starts it.
		main.findViewById(R.id.menu).performClick();
		MenuActivity menu = start(MenuActivity.class, nextStarted(main));
		menu.findViewById(item).performClick();
		Intent next = nextStarted(menu);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private static ShadowActivity.IntentForResult assertForResult(Activity from, Class<?> type, int requestCode) {
		// Takes the caller's next for-result request off the queue and checks its target class and
		// request code.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	/** The child has finished: its result goes back to the caller, as Android hands it on. */
	private static void returnResult(Activity caller, Intent request, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the caller. Idling the main looper then
		// runs anything posted while the result was handled, before the test looks again.
		shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an image through the GalleryFinal stand-in: ImageSelectActivity's button, then the file tapped in the picker. */
	private static File pickImage(Activity caller, File image, int button) {
		// Image selection is requested with code 500; the button argument chooses which source the
		// select screen opens.
		ShadowActivity.IntentForResult request = assertForResult(caller, ImageSelectActivity.class, 500);
		ImageSelectActivity select = start(ImageSelectActivity.class, request.intent);
		select.findViewById(button).performClick();
		Activity picker = start(PhotoPickActivity.class, nextStarted(select));
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		int position = -1;
		// The loop has no break, so if the file appears more than once the last match is used. The
		// item click passes the position as both the position and the id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (image.equals(grid.getAdapter().getItem(i))) {
				position = i;
			}
		}
		assertTrue("picker lists " + image, position >= 0);
		grid.performItemClick(null, position, position);
		// The select screen must set result 400 with the picked file before it is handed back to
		// the caller.
		assertEquals(400, shadowOf(select).getResultCode());
		File picked = (File) shadowOf(select).getResultIntent().getSerializableExtra("imageFile");
		returnResult(caller, request.intent, select);
		return picked;
	}

	private static View step(PublishComicActivity wizard, Class<? extends Fragment> type) {
		// Returns the view of the first fragment of the given type that the wizard's support
		// fragment manager holds, or fails if there is none.
		for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static int page(PublishComicActivity wizard) {
		// Idling first applies any page change posted by the next button, so getCurrentItem
		// reflects it.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewPager) wizard.findViewById(R.id.publish_viewPager)).getCurrentItem();
	}

	private static CheckBox tagBox(TagSelectActivity tags, String name) {
		List<View> items = new ArrayList<>();
		ViewGroup list = tags.findViewById(R.id.tag_list);
		// tag_list holds rows, each a LinearLayout of tag items. The item whose tag_name text
		// equals name gives its CheckBox, and the method fails if no item matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) list.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View item = row.getChildAt(j);
				if (name.equals(((TextView) item.findViewById(R.id.tag_name)).getText().toString())) {
					return find(item, CheckBox.class);
				}
			}
		}
		throw new AssertionError("no tag " + name);
	}

	/**
	 * Sets the text directly, with no key events or focus changes.
	 */
	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/**
	 * Walks depth-first, parent before children, so out keeps layout order. The unchecked cast is
	 * safe because isInstance guards it.
	 */
	@SuppressWarnings("unchecked")
	private static <V extends View> void all(View v, Class<V> type, List<V> out) {
		if (type.isInstance(v)) {
			out.add((V) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}
}

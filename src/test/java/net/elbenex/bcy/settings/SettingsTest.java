package net.elbenex.bcy.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.account.AccountSettingsActivity;
import net.elbenex.bcy.view.settings.FeedbackActivity;
import net.elbenex.bcy.view.settings.PersonalInfoActivity;
import net.elbenex.bcy.view.settings.SettingsActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalEmailActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalHeadActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalNicknameActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalQQActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalSexActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalSignActivity;
import net.elbenex.bcy.view.settings.UpdatePersonalWXActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings, my profile and its editors, feedback. */
public class SettingsTest extends AppTestCase {

	private static final Random RANDOM = new Random();

	/** The five rows; account and profile need a login, the others work without. */
	@Test
	public void settingsRows() {
		SettingsActivity settings = start(SettingsActivity.class, null);
		RecyclerView list = find(settings.findViewById(R.id.recyclerView), RecyclerView.class);
		String[] names = {"账号安全", "个人资料", "留言反馈", "检测更新", "关于八次元"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
		}
		for (int row = 0; row < 2; row++) {
			list.getChildAt(row).performClick();
			closeDialog("登入后才能设置！");
			assertNull(shadowOf(settings).getNextStartedActivity());
		}
		list.getChildAt(2).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		list.getChildAt(3).performClick();
		closeDialog("已经是最新的版本！");
		list.getChildAt(4).performClick();
		closeDialog("八次元动漫");

		loginFreshUser();
		list.getChildAt(0).performClick();
		assertEquals(AccountSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		list.getChildAt(1).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	/** Each field of the user's profile in its own row; each bar opens its editor. */
	@Test
	public void profileShowsEachField() {
		String token = loginFreshUser();
		update(token, "user_qq", "12345678");
		update(token, "user_weixin", "13912345678");
		update(token, "user_email", "me@example.com");
		update(token, "autograph", "签名" + RANDOM.nextInt(1000));
		UserInfo.Entity me = loginAgain();

		PersonalInfoActivity info = start(PersonalInfoActivity.class, null);
		assertEquals(me.getUser_nick_name(), text(info, R.id.personal_nickname));
		assertEquals(R.drawable.icon_male, shadowOf(((ImageView) info.findViewById(R.id.personal_sex)).getDrawable())
				.getCreatedFromResId());
		assertEquals(me.getAutograph(), text(info, R.id.personal_sign));
		assertEquals("12345678", text(info, R.id.personal_qq));
		assertEquals("13912345678", text(info, R.id.personal_wx));
		assertEquals("me@example.com", text(info, R.id.personal_email));

		int[] bars = {R.id.personal_head_bar, R.id.personal_nickname_bar, R.id.personal_sex_bar, R.id.personal_sign_bar,
				R.id.personal_qq_bar, R.id.personal_wx_bar, R.id.personal_email_bar};
		Class<?>[] editors = {UpdatePersonalHeadActivity.class, UpdatePersonalNicknameActivity.class,
				UpdatePersonalSexActivity.class, UpdatePersonalSignActivity.class, UpdatePersonalQQActivity.class,
				UpdatePersonalWXActivity.class, UpdatePersonalEmailActivity.class};
		for (int i = 0; i < bars.length; i++) {
			info.findViewById(bars[i]).performClick();
			assertEquals(editors[i].getName(), nextStarted(info).getComponent().getClassName());
		}
	}

	/** The avatar: save with nothing picked is refused, then pick an image, crop it to 600×600, upload and save it. */
	@Test
	public void avatarPickCropUpload() throws Exception {
		String token = loginFreshUser();
		photo("DCIM", "avatar_" + RANDOM.nextInt(100000) + ".png", 900, 700);

		Editor<UpdatePersonalHeadActivity> e = openEditor(R.id.personal_head_bar, UpdatePersonalHeadActivity.class);
		e.save();
		closeDialog("请选择需要修改的头像");
		e.editor.findViewById(R.id.image_from_phone).performClick();
		Intent pick = nextStarted(e.editor);
		assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
		PhotoPickActivity picker = start(PhotoPickActivity.class, pick);
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		e.save();
		e.done();

		String header = serverProfile(token).getUser_header();
		assertTrue(header, header.startsWith(server.url() + "/files/up"));
		assertEquals(header, AppApplication.getApp().getUserInfo().getUserMap().getUser_header());
		BufferedImage uploaded = ImageIO.read(new java.net.URL(header));
		assertEquals(600, uploaded.getWidth());
		assertEquals(600, uploaded.getHeight());
	}

	/** The nickname must be new and not empty, then it is saved and shown on return. */
	@Test
	public void nicknameEdit() {
		String token = loginFreshUser();
		Editor<UpdatePersonalNicknameActivity> e = openEditor(R.id.personal_nickname_bar, UpdatePersonalNicknameActivity.class);
		EditText et = e.editor.findViewById(R.id.et_nickname);
		String old = et.getText().toString();
		assertEquals(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name(), old);
		e.save();
		closeDialog("请输入要修改的昵称");
		et.setText(" ");
		e.save();
		closeDialog("请输入要修改的昵称");
		String nick = "新昵称" + RANDOM.nextInt(100000);
		et.setText(nick);
		e.save();
		e.done();
		assertEquals(nick, serverProfile(token).getUser_nick_name());
		assertEquals(nick, text(e.info.get(), R.id.personal_nickname));
	}

	/** The sex boxes are one choice; the other sex is saved and shown on return. */
	@Test
	public void sexEdit() {
		String token = loginFreshUser();
		Editor<UpdatePersonalSexActivity> e = openEditor(R.id.personal_sex_bar, UpdatePersonalSexActivity.class);
		CheckBox male = e.editor.findViewById(R.id.checkbox_male);
		CheckBox female = e.editor.findViewById(R.id.checkbox_female);
		assertTrue(male.isChecked());
		female.performClick();
		assertTrue(female.isChecked() && !male.isChecked());
		e.save();
		e.done();
		assertEquals("女", serverProfile(token).getUser_sex());
		assertEquals(R.drawable.icon_female, shadowOf(((ImageView) e.info.get().findViewById(R.id.personal_sex))
				.getDrawable()).getCreatedFromResId());
	}

	/** The signature must be new and not empty, then it is saved and shown on return. */
	@Test
	public void signatureEdit() {
		String token = loginFreshUser();
		Editor<UpdatePersonalSignActivity> e = openEditor(R.id.personal_sign_bar, UpdatePersonalSignActivity.class);
		EditText et = e.editor.findViewById(R.id.et_sign);
		et.setText("");
		e.save();
		closeDialog("请输入要修改的签名");
		String sign = "今天也在画画" + RANDOM.nextInt(100000);
		et.setText(sign);
		e.save();
		e.done();
		assertEquals(sign, serverProfile(token).getAutograph());
		assertEquals(sign, text(e.info.get(), R.id.personal_sign));
		// The same text again is no change.
		Editor<UpdatePersonalSignActivity> again = openEditor(R.id.personal_sign_bar, UpdatePersonalSignActivity.class);
		assertEquals(sign, ((EditText) again.editor.findViewById(R.id.et_sign)).getText().toString());
		again.save();
		closeDialog("请输入要修改的签名");
	}

	/** A QQ number is checked, saved and shown on return. */
	@Test
	public void qqEdit() {
		String token = loginFreshUser();
		Editor<UpdatePersonalQQActivity> e = openEditor(R.id.personal_qq_bar, UpdatePersonalQQActivity.class);
		EditText et = e.editor.findViewById(R.id.et_qq);
		et.setText("0123abc");
		e.save();
		closeDialog("请输入有效的QQ号码");
		et.setText("987654321");
		e.save();
		e.done();
		assertEquals("987654321", serverProfile(token).getUser_qq());
		assertEquals("987654321", text(e.info.get(), R.id.personal_qq));
	}

	/** A WeChat id is checked by the phone rule, saved and shown on return. */
	@Test
	public void wechatEdit() {
		String token = loginFreshUser();
		Editor<UpdatePersonalWXActivity> e = openEditor(R.id.personal_wx_bar, UpdatePersonalWXActivity.class);
		EditText et = e.editor.findViewById(R.id.et_wx);
		et.setText("wx_friend");
		e.save();
		closeDialog("请输入有效的微信号码");
		et.setText("13712345678");
		e.save();
		e.done();
		assertEquals("13712345678", serverProfile(token).getUser_weixin());
		assertEquals("13712345678", text(e.info.get(), R.id.personal_wx));
	}

	/** The e-mail field starts from the e-mail, is checked, saved and shown on return, the nickname kept. */
	@Test
	public void emailEdit() {
		String token = loginFreshUser();
		update(token, "user_weixin", "13612345678");
		update(token, "user_email", "old@example.com");
		String nick = loginAgain().getUser_nick_name();
		Editor<UpdatePersonalEmailActivity> e = openEditor(R.id.personal_email_bar, UpdatePersonalEmailActivity.class);
		EditText et = e.editor.findViewById(R.id.et_email);
		assertEquals("old@example.com", et.getText().toString());
		et.setText("new@");
		e.save();
		closeDialog("请输入有效的邮箱地址");
		et.setText("new@example.com");
		e.save();
		e.done();
		assertEquals("new@example.com", serverProfile(token).getUser_email());
		assertEquals("new@example.com", text(e.info.get(), R.id.personal_email));
		assertEquals(nick, text(e.info.get(), R.id.personal_nickname));
		assertEquals("13612345678", text(e.info.get(), R.id.personal_wx));
	}

	/** Feedback needs a type and a text; logged out, the feedback reaches the server and the screen closes. */
	@Test
	public void feedback() {
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		CheckBox suggest = feedback.findViewById(R.id.checkbox_is_suggest);
		CheckBox bug = feedback.findViewById(R.id.checkbox_is_bug);
		assertTrue(suggest.isChecked());
		suggest.performClick();
		feedback.findViewById(R.id.feedback_button).performClick();
		closeDialog("请选择反馈类型！");
		bug.performClick();
		feedback.findViewById(R.id.feedback_button).performClick();
		closeDialog("请输入反馈内容！");
		suggest.performClick();
		bug.performClick();
		assertTrue(bug.isChecked() && !suggest.isChecked());
		String content = "页面翻到最后一页会卡住 #" + RANDOM.nextInt(1000000);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText(content);
		feedback.findViewById(R.id.feedback_button).performClick();
		closeDialog("反馈成功！");
		assertTrue(feedback.isFinishing());
		Map<String, Object> last = null;
		for (Map<String, Object> f : server.feedback()) {
			if (content.equals(f.get("content"))) {
				last = f;
			}
		}
		assertEquals("bug", last.get("type"));
		assertEquals("", last.get("user"));
	}

	// ---- helpers ----

	/** An editor opened from the profile screen's bar; the profile screen is paused behind it. */
	private static class Editor<A extends Activity> {
		ActivityController<PersonalInfoActivity> info;
		A editor;

		void save() {
			editor.findViewById(R.id.page_head_save_image).performClick();
		}

		/** Waits for "修改成功", confirms it and returns to the profile screen. */
		void done() {
			closeDialog("修改成功");
			assertTrue(editor.isFinishing());
			info.resume();
		}
	}

	private static <A extends Activity> Editor<A> openEditor(int bar, Class<A> type) {
		Editor<A> e = new Editor<>();
		e.info = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		e.info.get().findViewById(bar).performClick();
		Intent intent = nextStarted(e.info.get());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		e.info.pause();
		e.editor = start(type, intent);
		return e;
	}

	/** A new user, registered with the server's sms code and logged in through the app's managers, as the
	 * register and login screens do. Returns the token. */
	private static String loginFreshUser() {
		logIn(newUser(), "123456");
		return token();
	}

	/** Loads the profile as the login screen does after the token, and keeps it in the app. */
	private static UserInfo.Entity loginAgain() {
		UserInfo info = serverInfo(token());
		AppApplication.getApp().setUserInfo(info);
		return info.getUserMap();
	}

	/** Sets one field of the profile on the server, through the app's manager. */
	private static void update(String token, String field, String value) {
		Reply r = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).UpdateMyInfo(token, field, value, r);
		r.get();
	}

	private static UserInfo.Entity serverProfile(String token) {
		return serverInfo(token).getUserMap();
	}

	private static UserInfo serverInfo(String token) {
		Reply r = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).getMyInfo(token, r);
		return (UserInfo) r.get();
	}
}

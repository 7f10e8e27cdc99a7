/*
 * Drives the account screens one by one: each test starts an activity with start, types into
 * fields, clicks, and reads dialogs, field errors and the intents a screen starts. A screen
 * started by another is opened here from nextStarted or a for-result intent, and the result is
 * handed back with receiveResult. The logged-in session lives in the AppApplication singleton and
 * in saved preferences. restart clears only the first, so a later start of the splash screen shows
 * what survives a process restart. Each test takes a new phone number or WeChat code, so tests
 * don't share server accounts.
 */
package net.elbenex.bcy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.tools.SharedPreferencesUtil;
import net.elbenex.bcy.view.WelcomeActivity;
import net.elbenex.bcy.view.account.AccountSettingsActivity;
import net.elbenex.bcy.view.account.BindPhoneActivity;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.account.RegisterActivity;
import net.elbenex.bcy.view.account.ResetPwdByPwdActivity;
import net.elbenex.bcy.view.account.ResetPwdBySMSActivity;
import net.elbenex.bcy.view.personal.PersonalActivity;
import net.elbenex.bcy.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Accounts (login, WeChat login, register, password reset and change, phone binding, account security, logout) on
 * fresh phones and WeChat codes, through the screens against the server.
 */
public class AccountTest extends AppTestCase {

	@Test
	public void loginFromGateSavesSessionForRestart() throws Exception {
		String tel = newTel();
		newUser(tel, "secret1");
		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		click(personal, R.id.login_button);
		// The personal screen starts the gate for a result, so waitFor returns the request once it
		// exists and its code is checked before the login screen is opened with the same intent.
		IntentForResult gate = waitFor(() -> shadowOf(personal).getNextStartedActivityForResult());
		assertEquals(100, gate.requestCode);
		LoginActivity login = start(LoginActivity.class, gate.intent);

		type(login, R.id.login_et_account, tel);
		type(login, R.id.login_et_password, "wrong11");
		click(login, R.id.login_button);
		// A wrong password shows the error dialog; it is closed before the next click, and the
		// button must be enabled again for the retry.
		closeDialog("账号或密码错误");
		assertTrue(login.findViewById(R.id.login_button).isEnabled());

		type(login, R.id.login_et_password, "secret1");
		click(login, R.id.login_button);
		closeDialog("登入成功！");
		assertTrue(login.isFinishing());
		assertEquals(400, shadowOf(login).getResultCode());
		// Robolectric does not pass the login screen's result back by itself; receiveResult hands
		// PersonalActivity the code 400, and only then does it show the logged-in page.
		shadowOf(personal).receiveResult(gate.intent, 400, null);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_has_login).getVisibility());

		restart();
		// the start is over when the splash closes (the login screen's start is still queued as a next screen)
		waitFor(start(WelcomeActivity.class, launcher())::isFinishing);
		// The phone number comes from the session the splash rebuilt out of the saved preferences,
		// since restart cleared the one in memory.
		assertEquals(tel, AppApplication.getApp().getUserInfo().getUserMap().getUser_tel());
	}

	@Test
	public void loginRejectsEmptyFields() {
		LoginActivity login = start(LoginActivity.class, null);
		// Two spaces count as an empty account, and the password field is left untouched, so both
		// fields report an error and no request is sent.
		type(login, R.id.login_et_account, "  ");
		click(login, R.id.login_button);
		assertEquals("帐号不能为空", error(login, R.id.login_et_account));
		assertEquals("密码不能为空", error(login, R.id.login_et_password));
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void registerWithSmsCodeLogsIn() {
		String tel = newTel();
		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		click(personal, R.id.register_button);
		IntentForResult gate = waitFor(() -> shadowOf(personal).getNextStartedActivityForResult());
		assertEquals(100, gate.requestCode);
		RegisterActivity register = start(RegisterActivity.class, gate.intent);

		type(register, R.id.register_tel, tel);
		click(register, R.id.register_sms_button);
		// smsCode returns the code only once the server has issued one, so waitFor polls until the
		// request from the click has reached it.
		String code = waitFor(() -> server.smsCode(tel));
		TextView smsButton = register.findViewById(R.id.register_sms_button);
		assertEquals("60秒", smsButton.getText().toString());
		assertFalse(smsButton.isEnabled());
		// Moving the main looper's clock 61 seconds, one past the 60-second countdown, runs its
		// last tick so the button is enabled again with the resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", smsButton.getText().toString());
		assertTrue(smsButton.isEnabled());

		type(register, R.id.register_pwd, "secret1");
		type(register, R.id.register_re_pwd, "secret1");
		type(register, R.id.register_sms, code);
		click(register, R.id.register_button);
		closeDialog("注册成功！");
		assertEquals(400, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		shadowOf(personal).receiveResult(gate.intent, 400, null);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_has_login).getVisibility());
		assertEquals(tel, AppApplication.getApp().getUserInfo().getUserMap().getUser_tel());
	}

	@Test
	public void registerChecksEveryField() {
		RegisterActivity register = start(RegisterActivity.class, null);
		// The code button only checks the phone; four digits get the prompt to enter a phone
		// number, not the format error.
		type(register, R.id.register_tel, "1234");
		click(register, R.id.register_sms_button);
		assertEquals("请输入手机号码", error(register, R.id.register_tel));

		// Each field is one short: passwords of 5 characters against the minimum of 6 and a
		// 3-digit code, while the 4-digit phone now gets the format error.
		type(register, R.id.register_pwd, "12345");
		type(register, R.id.register_re_pwd, "12345");
		type(register, R.id.register_sms, "123");
		click(register, R.id.register_button);
		assertEquals("格式不对", error(register, R.id.register_tel));
		assertEquals("需至少6个字符", error(register, R.id.register_pwd));
		assertEquals("需至少6个字符", error(register, R.id.register_re_pwd));
		assertEquals("请输入证码", error(register, R.id.register_sms));

		// With a valid phone and valid lengths, the only error left is the confirmation that
		// differs in its last letter.
		String tel = newTel();
		type(register, R.id.register_tel, tel);
		type(register, R.id.register_pwd, "abcdef");
		type(register, R.id.register_re_pwd, "abcdeg");
		type(register, R.id.register_sms, "123456");
		click(register, R.id.register_button);
		assertEquals("密码输入不一致", error(register, R.id.register_re_pwd));

		// all valid, but no code was asked for this phone: the server refuses
		type(register, R.id.register_re_pwd, "abcdef");
		click(register, R.id.register_button);
		closeDialog("注册失败，请稍后再试！请先获取验证码");
		assertFalse(register.isFinishing());
	}

	@Test
	public void resetPasswordBySms() {
		String tel = newTel();
		newUser(tel, "first11");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_reset_pwd);
		ResetPwdBySMSActivity reset = start(ResetPwdBySMSActivity.class, nextStarted(login));
		click(reset, R.id.reset_pwd_button);
		assertEquals("格式不对", error(reset, R.id.reset_pwd_tel));
		assertEquals("需至少6个字符", error(reset, R.id.reset_pwd));
		assertEquals("请输入证码", error(reset, R.id.reset_pwd_sms));

		// Registration in newUser already stored a code for this phone, so the wait below returns
		// null while that old code is still current and ends only when a new one replaces it.
		String registerCode = server.smsCode(tel);
		type(reset, R.id.reset_pwd_tel, tel);
		click(reset, R.id.reset_pwd_sms_button);
		String code = waitFor(() -> registerCode.equals(server.smsCode(tel)) ? null : server.smsCode(tel));
		type(reset, R.id.reset_pwd, "second2");
		// wrong changes only the first digit, so the code is refused as wrong rather than for its
		// format.
		type(reset, R.id.reset_pwd_sms, wrong(code));
		click(reset, R.id.reset_pwd_button);
		closeDialog("修改失败，验证码错误");
		type(reset, R.id.reset_pwd_sms, code);
		click(reset, R.id.reset_pwd_button);
		closeDialog("修改成功！");
		assertTrue(reset.isFinishing());

		// The login screen that opened the reset screen is still alive and now logs in with the
		// new password.
		type(login, R.id.login_et_account, tel);
		type(login, R.id.login_et_password, "second2");
		click(login, R.id.login_button);
		waitDialog("登入成功！");
	}

	@Test
	public void changePasswordWithOldOne() throws Exception {
		String tel = newTel();
		newUser(tel, "first11");
		login(tel, "first11");
		AccountSettingsActivity settings = start(AccountSettingsActivity.class, null);
		click(settings, R.id.account_reset_bar);
		ResetPwdByPwdActivity change = start(ResetPwdByPwdActivity.class, nextStarted(settings));
		// Both fields fail the 6-character minimum: the old one has 5 characters and the new one
		// is empty.
		type(change, R.id.reset_pwd_old_pwd, "12345");
		click(change, R.id.reset_pwd_button);
		assertEquals("需至少6个字符", error(change, R.id.reset_pwd_old_pwd));
		assertEquals("需至少6个字符", error(change, R.id.reset_pwd_new_pwd));

		type(change, R.id.reset_pwd_old_pwd, "wrong11");
		type(change, R.id.reset_pwd_new_pwd, "second2");
		click(change, R.id.reset_pwd_button);
		closeDialog("修改失败，原密码错误");
		type(change, R.id.reset_pwd_old_pwd, "first11");
		click(change, R.id.reset_pwd_button);
		closeDialog("修改成功！");
		assertTrue(change.isFinishing());

		// After a restart the new password must still log in, so the change was made on the server
		// and not only in the session.
		restart();
		login(tel, "second2");
	}

	@Test
	public void bindPhoneToWeChatAccount() throws Exception {
		// Building the WeChat code from newTel makes it unique to this test, so the login is not
		// tied to any other test's account.
		wxLogin("code" + newTel());
		AccountSettingsActivity settings = start(AccountSettingsActivity.class, null);
		click(settings, R.id.account_phone_bar);
		BindPhoneActivity bind = start(BindPhoneActivity.class, nextStarted(settings));
		click(bind, R.id.bind_phone_button);
		assertEquals("格式不对", error(bind, R.id.bind_phone_tel));
		assertEquals("需至少6个字符", error(bind, R.id.bind_phone_pwd));
		assertEquals("请输入证码", error(bind, R.id.bind_phone_sms));

		String tel = newTel();
		type(bind, R.id.bind_phone_tel, tel);
		click(bind, R.id.bind_phone_sms_button);
		String code = waitFor(() -> server.smsCode(tel));
		type(bind, R.id.bind_phone_pwd, "bound11");
		type(bind, R.id.bind_phone_sms, code);
		click(bind, R.id.bind_phone_button);
		closeDialog("绑定成功！");
		assertTrue(bind.isFinishing());

		// Account security: the next start loads the profile with the phone; the phone bar then only tells it is bound
		restart();
		// nextStarted returns once the splash has started the next screen, so the profile with the
		// bound phone has been loaded before the settings open.
		nextStarted(start(WelcomeActivity.class, launcher()));
		settings = start(AccountSettingsActivity.class, null);
		assertEquals(tel, ((TextView) settings.findViewById(R.id.account_phone)).getText().toString());
		click(settings, R.id.account_phone_bar);
		waitDialog("已经绑定手机！");
		// When a phone is already bound, the phone bar shows the dialog and starts no binding
		// screen.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void logoutLastsToNextStart() throws Exception {
		String tel = newTel();
		newUser(tel, "first11");
		login(tel, "first11");
		restart();
		PersonalActivity personal = (PersonalActivity) fromMenu(R.id.menu_personal);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_has_login).getVisibility());
		click(personal, R.id.head_logout);
		waitDialog("确认登出？").findViewById(R.id.dialog_yes).performClick();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.page_not_login).getVisibility());

		restart();
		nextStarted(start(WelcomeActivity.class, launcher()));
		// After a second restart no account is loaded, so the logout removed the saved login and
		// not only the one in memory.
		assertNull(AppApplication.getApp().getAccount());
	}

	@Test
	public void weChatLoginFromLoginScreen() {
		// The controller is kept so the login screen can be paused and resumed around
		// WXEntryActivity, as when the user leaves the app for WeChat and comes back.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		click(login, R.id.login_wx);
		// Under Robolectric the WeChat request reaches no WeChat app; its log lines under the
		// WXAPI tag show that the click made the request.
		assertFalse(ShadowLog.getLogsForTag("WXAPI").isEmpty());

		// WeChat answers with a refusal
		c.pause();
		// An error code with no auth code stands for WeChat refusing; the entry screen reports the
		// failure and closes, and the login screen stays open.
		WXEntryActivity refused = start(WXEntryActivity.class, fromWeChat(-4, null));
		closeDialog("登入失败，请稍后再试！");
		assertTrue(refused.isFinishing());
		c.resume();
		assertFalse(login.isFinishing());

		// then with a code
		click(login, R.id.login_wx);
		c.pause();
		wxLogin("code" + newTel());
		c.resume();
		assertTrue(login.isFinishing());
		assertEquals(400, shadowOf(login).getResultCode());
		assertTrue(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name().startsWith("微信用户"));
		// The WeChat login also saves the server's token in preferences; the length check only
		// tells that it is set and not empty.
		assertTrue(SharedPreferencesUtil.getStr(login, "token").length() > 30);
	}

	// ---- helpers ----

	private static String wrong(String code) {
		// Changes only the first digit, so the result always differs from the code and keeps its
		// length: "482913" becomes "082913", and "012345" becomes "112345".
		return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
	}

	private static Intent launcher() {
		// The same intent the home screen sends, so the splash starts as it would from a launcher
		// icon.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * A field without an error gives null, so assertEquals against the expected message fails and
	 * shows null.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** As a new process: the app's session in memory is gone, the saved preferences stay. */
	private void restart() throws Exception {
		// The session in memory is cleared before newProcess, so whatever the app shows afterwards
		// has to come from saved preferences or the server.
		AppApplication.getApp().setAccount(null);
		AppApplication.getApp().setUserInfo(null);
		newProcess();
	}

	/**
	 * Waits for the success dialog only; a refused login leaves that dialog missing and
	 * closeDialog has nothing to close.
	 */
	private static void login(String tel, String pwd) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_et_account, tel);
		type(login, R.id.login_et_password, pwd);
		click(login, R.id.login_button);
		closeDialog("登入成功！");
	}

	/** The Intent WeChat starts the app's WXEntryActivity with (extras as in WXAPIFactory). */
	private static Intent fromWeChat(int errCode, String code) {
		// The component names the app's WeChat entry screen, and the extras are read back by
		// WXAPIFactory's keys; a null code stands for a reply that carries no code.
		return new Intent().setComponent(new ComponentName("net.elbenex.bcy", WXEntryActivity.class.getName()))
				.putExtra(WXAPIFactory.KEY_COMMAND_TYPE, 1).putExtra(WXAPIFactory.KEY_ERRCODE, errCode)
				.putExtra(WXAPIFactory.KEY_AUTH_CODE, code);
	}

	private static void wxLogin(String code) {
		WXEntryActivity wx = start(WXEntryActivity.class, fromWeChat(0, code));
		// The entry screen finishes only after it has handled the reply, so the user info is
		// checked after waitFor sees it finishing.
		waitFor(() -> wx.isFinishing());
		assertTrue(AppApplication.getApp().getUserInfo() != null);
	}
}

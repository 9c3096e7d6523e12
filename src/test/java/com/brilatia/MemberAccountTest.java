/*
 * End-to-end tests of the member account: SMS-code log-in, the next screen chosen by account type,
 * registration, feedback, edits to personal details, and the about screen. Most tests start at the
 * home screen and move between screens through follow and awaitStarted. The code is read from the
 * log-in screen's field rather than from a message. Tests that need a member already logged in
 * seed the shared preferences with loginAs instead of going through log-in.
 */
package com.brilatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brilatia.activity.AboutActivity;
import com.brilatia.activity.AboutDetailsActivity;
import com.brilatia.activity.ChangeinfoActivity;
import com.brilatia.activity.CooperationActivity;
import com.brilatia.activity.DirectActivity;
import com.brilatia.activity.EvaluateActivity;
import com.brilatia.activity.LoginActivity;
import com.brilatia.activity.MainActivity;
import com.brilatia.activity.PersonaldetailsActivity;
import com.brilatia.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberAccountTest extends AppTest {

	/** Clicks a view of the latest dialog. */
	private static void inDialog(int id) {
		// Uses the latest dialog, so it must come right after the click that opened it.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** "设置" in the date dialog. */
	private static void setDate() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted without advancing the clock.
		idleFor(0);
	}

	/** Opens log-in from the home and asks an SMS code for phone. */
	private static LoginActivity askCode(String phone) {
		LoginActivity login = fromHome(R.id.hoem_login_no, LoginActivity.class);
		type(login, R.id.login_phone, phone);
		click(login, R.id.login_getverificationcode);
		// Waits for the backend's answer so the code request is complete before the caller types a
		// code.
		awaitToast("获取验证码请求提交成功");
		return login;
	}

	/** Types the code the app sent (what the backend prints) and logs in. */
	private static LoginActivity enterCode(LoginActivity login) throws Exception {
		type(login, R.id.login_verificationcode, sentCode(login));
		click(login, R.id.login_button);
		return login;
	}

	/** A member asks an SMS code (voice code offered in the last 10 s) and logs in to the home. */
	@Test
	public void memberLogsInWithSentCode() throws Exception {
		LoginActivity login = askCode("13800000001");
		View voice = login.findViewById(R.id.login_getvoicecode);
		// Hidden while the code request is fresh. After 21 s of looper time the voice-code view
		// must be shown.
		assertEquals(View.GONE, voice.getVisibility());
		idleFor(21000);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		awaitToast("获取语音验证码请求提交成功");
		// The stored id "1" and the phone asserted below come from the log-in response.
		awaitStarted(enterCode(login), MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("user_id").getBoolean("state", false));
		assertEquals("1", prefs("user_id").getString("userid", ""));
		assertEquals("13800000001", prefs("user_id").getString("userphone", ""));
	}

	/** A merchant goes to its store screens, a direct store to its own, an unknown phone to register. */
	@Test
	public void accountTypeChoosesNextScreen() throws Exception {
		// Each phone goes through a new home and log-in screen and must lead to a different next
		// screen.
		awaitStarted(enterCode(askCode("13800000010")), CooperationActivity.class);
		awaitStarted(enterCode(askCode("13800000020")), DirectActivity.class);
		Intent reg = awaitStarted(enterCode(askCode("13900000000")), RegisterActivity.class);
		// The unknown phone reaches registration as the "user_phone" extra.
		assertEquals("13900000000", reg.getStringExtra("user_phone"));
	}

	/** Empty phone, empty code and a wrong code are refused. */
	@Test
	public void loginRefusesEmptyPhoneEmptyCodeAndWrongCode() {
		LoginActivity login = fromHome(R.id.hoem_login_no, LoginActivity.class);
		click(login, R.id.login_getverificationcode);
		// No await is needed, because these refusals are shown during the click itself.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		click(login, R.id.login_button);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		login = askCode("13800000001");
		click(login, R.id.login_button);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_verificationcode, "000000");
		click(login, R.id.login_button);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Lets any delayed work run before checking that the screen is still open after the wrong
		// code.
		idleFor(1000);
		assertFalse(login.isFinishing());
	}

	/** A new member registers through the sex and date dialogs, is kept by the backend and logged in. */
	@Test
	public void newMemberRegistersAndIsLoggedIn() throws Exception {
		RegisterActivity reg = follow(enterCode(askCode("13900000000")), RegisterActivity.class);
		// The space and ampersand check that the name comes back from the backend unchanged.
		type(reg, R.id.register_user_name, "乐乐 & 小明");
		click(reg, R.id.register_user_sex);
		inDialog(R.id.sex_nan);
		click(reg, R.id.register_user_birthday);
		setDate();
		// The text follows the pattern yyyy年MM月dd日, filled with the dialog's starting date.
		assertEquals("2014年08月23日", text(reg, R.id.register_user_birthday));
		click(reg, R.id.register_save);
		awaitStarted(reg, MainActivity.class);
		assertTrue(prefs("user_id").getBoolean("state", false));
		assertEquals("13900000000", prefs("user_id").getString("userphone", ""));
		// A new details screen reads the data back, showing that the registration was stored.
		PersonaldetailsActivity me = fromHome(R.id.home_menu_personal, PersonaldetailsActivity.class);
		awaitText(me, R.id.personaldetails_nameshow, "乐乐 & 小明");
		assertEquals("男", text(me, R.id.personaldetails_gendershow));
		assertEquals("2014年08月23日", text(me, R.id.personaldetails_birthdayshow));
	}

	/** Empty name, sex, birthday and guardian data are refused; a taken phone shows the backend's info. */
	@Test
	public void registerRefusesEmptyNameAndTakenPhone() {
		// Starts registration directly with a phone that is already a member, the same number
		// loginAs uses for member 2 elsewhere.
		Intent i = new Intent(app(), RegisterActivity.class).putExtra("user_phone", "13800000002");
		RegisterActivity reg = start(RegisterActivity.class, i);
		// The local checks run in order: name, sex, birthday, then guardian and ID card once the
		// safety option is on.
		click(reg, R.id.register_save);
		assertEquals("宝宝小名不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_user_name, "小红");
		click(reg, R.id.register_save);
		assertEquals("请选择宝宝性别", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.register_user_sex);
		inDialog(R.id.sex_nvi);
		click(reg, R.id.register_save);
		assertEquals("请设置宝宝生日", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.register_user_birthday);
		setDate();
		click(reg, R.id.register_issafe);
		click(reg, R.id.register_save);
		assertEquals("监护人 或 宝宝姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_user_guardian, "李娜");
		click(reg, R.id.register_save);
		assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
		// A second click turns the option off again, so the save gets past the local checks and
		// reaches the backend's refusal.
		click(reg, R.id.register_issafe);
		click(reg, R.id.register_save);
		awaitToast("该手机号已注册");
		// A refused registration keeps the screen open.
		assertFalse(reg.isFinishing());
	}

	/** The register screen's agreement link shows the title and the backend's text. */
	@Test
	public void agreementShowsBackendText() throws Exception {
		RegisterActivity reg = follow(enterCode(askCode("13900000000")), RegisterActivity.class);
		click(reg, R.id.register_agreement);
		AboutDetailsActivity about = follow(reg, AboutDetailsActivity.class);
		assertEquals("服务协议", text(about, R.id.about_title));
		awaitText(about, R.id.about_content, "欢迎使用宝贝会员卡服务");
	}

	/** Feedback counts the text, refuses an empty one, submits and closes. */
	@Test
	public void feedbackCountsRefusesEmptyAndSubmits() {
		loginAs("1", "13800000001");
		AboutActivity about = fromHome(R.id.home_menu_about, AboutActivity.class);
		click(about, R.id.about_opinion);
		EvaluateActivity ev = follow(about, EvaluateActivity.class);
		// The submit button has no id, so it is pressed by its label.
		press(ev, "提交");
		assertEquals("意见内容不能为空", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) ev.findViewById(R.id.evaluate_content);
		// 400 copies of one character: new char[400] is all '\0', which replace turns into the
		// character.
		box.setText(new String(new char[400]).replace('\0', '好'));
		box.setSelection(400);
		box.getText().append("!");
		// The appended "!" is dropped, so the field holds no more than 400 characters.
		assertEquals(400, box.length());
		type(ev, R.id.evaluate_content, "活动很好");
		// Four characters typed give (4/400).
		assertEquals("(4/400)", text(ev, R.id.evaluate_content_num));
		press(ev, "提交");
		awaitToast("提交成功，感谢您的宝贵意见");
		assertTrue(ev.isFinishing());
	}

	/** Personal details show member 1; the name, sex and birthday rows change them through Changeinfo. */
	@Test
	public void detailsShowMemberAndRowsChangeThem() {
		loginAs("1", "13800000001");
		PersonaldetailsActivity me = fromHome(R.id.home_menu_personal, PersonaldetailsActivity.class);
		awaitText(me, R.id.personaldetails_nameshow, "小明");
		assertEquals("男", text(me, R.id.personaldetails_gendershow));
		assertEquals("2012年05月01日", text(me, R.id.personaldetails_birthdayshow));
		assertEquals("13800000001", text(me, R.id.personaldetails_phone));
		click(me, R.id.personaldetails_name);
		ChangeinfoActivity change = follow(me, ChangeinfoActivity.class);
		assertEquals("宝宝小名", text(change, R.id.changeinfo_title));
		assertEquals("小明", text(change, R.id.changeinfo_content));
		type(change, R.id.changeinfo_content, "明明 & 乐乐");
		press(change, "保存");
		// Saving opens a new details screen rather than returning to the earlier one.
		me = follow(change, PersonaldetailsActivity.class);
		assertEquals("宝宝小名修改成功", ShadowToast.getTextOfLatestToast());
		awaitText(me, R.id.personaldetails_nameshow, "明明 & 乐乐");
		click(me, R.id.personaldetails_gender);
		change = follow(me, ChangeinfoActivity.class);
		assertEquals("男", text(change, R.id.changeinfo_content));
		// On the sex row, clicking the content field opens a dialog with the sex choices.
		click(change, R.id.changeinfo_content);
		inDialog(R.id.sex_nvi);
		press(change, "保存");
		me = follow(change, PersonaldetailsActivity.class);
		awaitText(me, R.id.personaldetails_gendershow, "女");
		click(me, R.id.personaldetails_birthday);
		change = follow(me, ChangeinfoActivity.class);
		// On the birthday row, the same click opens the date dialog that setDate confirms.
		click(change, R.id.changeinfo_content);
		setDate();
		press(change, "保存");
		me = follow(change, PersonaldetailsActivity.class);
		awaitText(me, R.id.personaldetails_birthdayshow, "2000年01月01日");
		// The earlier name edit survives the later sex and birthday edits.
		assertEquals("明明 & 乐乐", text(me, R.id.personaldetails_nameshow));
	}

	/** About shows the version, the agreement, feedback, and exit logs out to log-in. */
	@Test
	public void aboutShowsVersionAgreementFeedbackAndExit() {
		loginAs("1", "13800000001");
		AboutActivity about = fromHome(R.id.home_menu_about, AboutActivity.class);
		assertEquals("版本 1.0", text(about, R.id.about_version));
		click(about, R.id.about_agreement);
		AboutDetailsActivity details = follow(about, AboutDetailsActivity.class);
		assertEquals("服务协议", text(details, R.id.about_title));
		awaitText(details, R.id.about_content, "欢迎使用宝贝会员卡服务");
		// The about screen is still open after opening the agreement, so it can be used again.
		click(about, R.id.about_opinion);
		awaitStarted(about, EvaluateActivity.class);
		click(about, R.id.about_exit);
		// Exit clears the state flag during the click itself, before the log-in screen is started.
		assertFalse(prefs("user_id").getBoolean("state", true));
		awaitStarted(about, LoginActivity.class);
		assertTrue(about.isFinishing());
	}

	/** Saving the sex row without a new choice keeps the sex shown. */
	@Test
	public void sexSavedUnchangedStaysTheSame() {
		loginAs("2", "13800000002");
		PersonaldetailsActivity me = fromHome(R.id.home_menu_personal, PersonaldetailsActivity.class);
		awaitText(me, R.id.personaldetails_gendershow, "女");
		click(me, R.id.personaldetails_gender);
		ChangeinfoActivity change = follow(me, ChangeinfoActivity.class);
		press(change, "保存");
		me = follow(change, PersonaldetailsActivity.class);
		// Waiting for the name makes sure the reload finished before the sex is read.
		awaitText(me, R.id.personaldetails_nameshow, "小红");
		assertEquals("女", text(me, R.id.personaldetails_gendershow));
	}
}

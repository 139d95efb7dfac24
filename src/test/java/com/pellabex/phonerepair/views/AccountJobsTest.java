/*
 * Drives the account screens against RepairServer, the replacement backend the runner keeps
 * running: password, QQ and WeChat login, registration, the user centre's lists and log-out, and
 * editing personal data. Each test clicks through real activities and feeds result codes back by
 * hand through the shadows. It then checks both the PhoneRepair.pref preferences and the server's
 * User rows. Steps answered by the server are awaited with waitFor, which polls and runs the main
 * looper; steps handled on the main thread alone only need idle().
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.shownSizes;
import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.BMapApiDemoApp;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.views.car.MainTabClientCar;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import repairserver.RepairServer;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	@Test
	public void accountLoginFromHomeShowsTheUserInTheCentre() throws Exception {
		// Clicking the centre button on home must start PhoneCenterActivity; next() takes that
		// intent and builds the screen from it.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.hp_center).performClick();
		PhoneCenterActivity center = next(home, PhoneCenterActivity.class);
		assertEquals(View.VISIBLE, center.findViewById(R.id.rl_user_no).getVisibility());
		center.findViewById(R.id.btn_login_mygome).performClick();
		// Login is started for a result, and its intent is kept so the result can be handed back
		// to the centre later.
		IntentForResult toLogin = shadowOf(center).getNextStartedActivityForResult();
		Login login = Robolectric.buildActivity(Login.class, toLogin.intent).setup().get();

		login.findViewById(R.id.login_btn).performClick();
		// Empty fields are refused on the main thread, so running the looper once is enough to see
		// the dialog.
		idle();
		assertEquals("用户名或密码为空", dialogText());
		type(login, R.id.user_edit, "tester");
		type(login, R.id.pasd_edit, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The server refuses the wrong password and its answer arrives later, so the test polls
		// for the dialog; nothing is stored.
		waitFor(() -> "用户名或密码错误".equals(dialogText()));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("ISLogin", false));

		type(login, R.id.pasd_edit, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// Success finishes Login with result code 2781 and writes ISLogin, UserID, LastLogin "pt",
		// NickName and the other fields checked below from the server's answer.
		waitFor(login::isFinishing);
		assertEquals(2781, shadowOf(login).getResultCode());
		SharedPreferences pref = prefs();
		assertTrue(pref.getBoolean("ISLogin", false));
		assertEquals(1, pref.getInt("UserID", -1));
		assertEquals("pt", pref.getString("LastLogin", ""));
		assertEquals("tester", pref.getString("NickName", ""));
		assertEquals("123456", pref.getString("uepassword", ""));
		assertEquals("1", pref.getString("ueleibie", ""));
		assertEquals("1", pref.getString("mendstate", ""));
		// No log message may contain the typed password.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, String.valueOf(item.msg).contains("123456"));
		}

		// Handing 2781 back to the centre switches it to the logged-in panel, showing the nickname
		// and, for this account, the 我的店铺 label.
		shadowOf(center).receiveResult(toLogin.intent, 2781, null);
		assertEquals(View.VISIBLE, center.findViewById(R.id.rl_user_info).getVisibility());
		assertEquals("tester", text(center, R.id.mygome_login_name));
		assertEquals("我的店铺", text(center, R.id.askfor_shop));
	}

	@Test
	public void qqLoginShowsTheUserAndLogOutEndsTheQqSession() throws Exception {
		PhoneCenterActivity center = Robolectric.buildActivity(PhoneCenterActivity.class).setup().get();
		center.findViewById(R.id.btn_login_mygome).performClick();
		IntentForResult toLogin = shadowOf(center).getNextStartedActivityForResult();
		Login login = Robolectric.buildActivity(Login.class, toLogin.intent).setup().get();
		// a sign-in cancelled in QQ's own screen comes back as request 10100 and leaves Login as it was
		login.onActivityResult(10100, Activity.RESULT_CANCELED, null);
		assertFalse(login.isFinishing());
		// The QQ button signs in through the application's Tencent instance. The openid saved is
		// the one in its token, and the server row with that openid supplies UserID and NickName.
		login.findViewById(R.id.qq_login_btn).performClick();
		waitFor(login::isFinishing);

		BMapApiDemoApp app = (BMapApiDemoApp) RuntimeEnvironment.getApplication();
		SharedPreferences pref = prefs();
		String openid = pref.getString("openid", "");
		assertEquals(app.getTencent().getQQToken().getOpenId(), openid);
		assertFalse(pref.getString("access_token", "").isEmpty());
		assertEquals("qq", pref.getString("LastLogin", ""));
		Map<String, Object> user = user("openid", openid);
		assertEquals(user.get("ueid"), pref.getInt("UserID", -1));
		assertEquals(user.get("ueaccount"), pref.getString("NickName", ""));

		shadowOf(center).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertEquals(user.get("ueaccount"), text(center, R.id.mygome_login_name));
		// Logging out in the centre also ends the QQ session and empties the saved openid.
		center.findViewById(R.id.mygome_exit).performClick();
		assertFalse(app.getTencent().isSessionValid());
		assertFalse(pref.getBoolean("ISLogin", false));
		assertEquals("", pref.getString("openid", null));
		assertEquals(View.VISIBLE, center.findViewById(R.id.rl_user_no).getVisibility());
	}

	@Test
	public void weChatLoginReachesLoginByItsBroadcast() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The WeChat sign-in reaches Login by broadcast. The saved openid then finds the server
		// row by its weixinid column.
		login.findViewById(R.id.wx_login_btn).performClick();
		waitFor(login::isFinishing);

		SharedPreferences pref = prefs();
		assertEquals("weixin", pref.getString("LastLogin", ""));
		Map<String, Object> user = user("weixinid", pref.getString("openid", ""));
		assertEquals(user.get("ueid"), pref.getInt("UserID", -1));
		assertEquals(user.get("ueaccount"), pref.getString("NickName", ""));
		assertTrue(pref.getString("NickName", "").startsWith("微信"));
	}

	@Test
	public void registrationReturnsToLoginWhichLogsTheNewAccountIn() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.regist_btn).performClick();
		IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
		Regist regist = Robolectric.buildActivity(Regist.class, toRegist.intent).setup().get();
		type(regist, R.id.reg_user_edit, "zhuce7");
		type(regist, R.id.paswd_edit, "abc123");
		type(regist, R.id.paswd_configure_edit, "abc123");
		type(regist, R.id.mail_edit, "zhu.ce7@mail.Example.cn");
		// Valid fields are sent to the server, and the success dialog's negative button closes
		// Regist.
		regist.findViewById(R.id.regist_btn_config).performClick();
		waitFor(() -> "注册成功".equals(dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(regist.isFinishing());

		// Handing Regist's result to Login makes it log the new account in by itself and finish
		// with 2781, as after a password login.
		shadowOf(login).receiveResult(toRegist.intent, shadowOf(regist).getResultCode(), null);
		waitFor(login::isFinishing);
		assertEquals(2781, shadowOf(login).getResultCode());
		assertEquals(user("ueaccount", "zhuce7").get("ueid"), prefs().getInt("UserID", -1));
		// The e-mail is stored as typed, dots and capitals included.
		assertEquals("zhu.ce7@mail.Example.cn", user("ueaccount", "zhuce7").get("uevermail"));
	}

	@Test
	public void registrationChecksEachFieldThenTheServerAnswer() throws Exception {
		Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
		// Each row holds the user name, password, confirmation, e-mail and the expected dialog.
		// The rows fix the order of the checks: empty fields in screen order, then the e-mail
		// format, and only then whether the two passwords match.
		String[][] steps = {
				{"", "", "", "", "用户名不能为空"},
				{"tester", "", "", "", "密码不能为空"},
				{"tester", "abc", "", "", "确认密码不能为空"},
				{"tester", "abc", "abd", "", "邮箱不能为空"},
				{"tester", "abc", "abd", "tester@examplecom", "邮箱格式不正确"},
				{"tester", "abc", "abd", "tester@example.com", "两次输入的密码不一致"}};
		for (String[] step : steps) {
			type(regist, R.id.reg_user_edit, step[0]);
			type(regist, R.id.paswd_edit, step[1]);
			type(regist, R.id.paswd_configure_edit, step[2]);
			type(regist, R.id.mail_edit, step[3]);
			regist.findViewById(R.id.regist_btn_config).performClick();
			// These checks run on the main thread, so idle() is enough.
			idle();
			assertEquals(step[4], dialogText());
		}
		// With matching passwords the request reaches the server, which refuses the existing
		// account tester and leaves the screen open.
		type(regist, R.id.paswd_configure_edit, "abc");
		regist.findViewById(R.id.regist_btn_config).performClick();
		waitFor(() -> "该账号已注册".equals(dialogText()));
		assertFalse(regist.isFinishing());
	}

	@Test
	public void centreLabelFollowsTheShopApplication() throws Exception {
		// The account's state on the server picks both the label and what a click does. One
		// account switches the centre to its shop lists, one starts nothing, and the other two
		// start KDRegActivity with and without Type.
		PhoneCenterActivity center = storedLogin("tester");
		assertEquals("我的店铺", text(center, R.id.askfor_shop));
		center.findViewById(R.id.askfor_shop).performClick();
		assertEquals(1, ((ViewSwitcher) center.findViewById(R.id.sj_switcher)).getDisplayedChild());

		center = storedLogin("shenhe");
		assertEquals("审核中", text(center, R.id.askfor_shop));
		center.findViewById(R.id.askfor_shop).performClick();
		assertNull(shadowOf(center).getNextStartedActivity());

		center = storedLogin("buquan");
		assertEquals("完善资料", text(center, R.id.askfor_shop));
		center.findViewById(R.id.askfor_shop).performClick();
		assertEquals("infocomplete", next(center, KDRegActivity.class).getIntent().getStringExtra("Type"));

		center = storedLogin("putong");
		assertEquals("申请开店", text(center, R.id.askfor_shop));
		center.findViewById(R.id.askfor_shop).performClick();
		assertNull(next(center, KDRegActivity.class).getIntent().getStringExtra("Type"));
	}

	@Test
	public void centreListsLeadOnAndLogOutClearsTheLogin() throws Exception {
		PhoneCenterActivity center = storedLogin("tester");
		ViewSwitcher switcher = (ViewSwitcher) center.findViewById(R.id.sj_switcher);
		// Rows are clicked by position in the switcher's first child. Each click should start one
		// screen, and the screens are checked in the order they were started.
		list(switcher, 0, R.id.mygome_my_info_list).performItemClick(null, 0, 0);
		assertStarted(center, MyInfosActivity.class);
		ListView customers = list(switcher, 0, R.id.mygome_my_customer_list);
		customers.performItemClick(null, 0, 0);
		assertEquals("wxlc", assertStarted(center, MoreActivity.class).getStringExtra("ActivityType"));
		customers.performItemClick(null, 1, 1);
		assertEquals("about", assertStarted(center, MoreActivity.class).getStringExtra("ActivityType"));
		customers.performItemClick(null, 2, 2);
		// The third customer row clears the cache and only shows a dialog, so nothing is started.
		idle();
		assertEquals("缓存已清除", dialogText());
		center.findViewById(R.id.my_devices).performClick();
		assertStarted(center, MyDevices.class);
		// Clicking the shop label flips to the second child, whose info list opens the shop
		// screens.
		center.findViewById(R.id.askfor_shop).performClick();
		list(switcher, 1, R.id.mygome_my_info_list).performItemClick(null, 0, 0);
		assertStarted(center, MySJInfosActivity.class);
		list(switcher, 1, R.id.mygome_my_info_list).performItemClick(null, 1, 1);
		assertStarted(center, MyServices.class);

		// Log-out returns to the first child and shows the logged-out panel. It also resets
		// ISLogin, sets UserID to -1 and empties the password.
		center.findViewById(R.id.mygome_exit).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(View.VISIBLE, center.findViewById(R.id.rl_user_no).getVisibility());
		assertFalse(prefs().getBoolean("ISLogin", true));
		assertEquals(-1, prefs().getInt("UserID", 0));
		assertEquals("", prefs().getString("uepassword", null));

		// The same centre, as tab 2 of MainTabClientCar and found by its fragment tag, starts in
		// the logged-out state, and its login button opens Login.
		MainTabClientCar hub = Robolectric.buildActivity(MainTabClientCar.class).setup().get();
		hub.setTab(2);
		idle();
		View tab = hub.getSupportFragmentManager().findFragmentByTag("phoneCenter").getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_user_no).getVisibility());
		tab.findViewById(R.id.btn_login_mygome).performClick();
		assertStarted(hub, Login.class);
	}

	@Test
	public void myInfosEditIsSavedOnBackAndShownNextTime() throws Exception {
		// A real login of putong fills the preferences that the centre and MyInfosActivity read.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.user_edit, "putong");
		type(login, R.id.pasd_edit, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		PhoneCenterActivity center = Robolectric.buildActivity(PhoneCenterActivity.class).setup().get();
		ListView infos = list((ViewSwitcher) center.findViewById(R.id.sj_switcher), 0, R.id.mygome_my_info_list);

		infos.performItemClick(null, 0, 0);
		MyInfosActivity my = next(center, MyInfosActivity.class);
		View name = row(my, "姓名");
		assertEquals("putong", ((TextView) row(my, "账号").findViewById(R.id.value)).getText().toString());
		assertEquals("王五", ((TextView) name.findViewById(R.id.value)).getText().toString());
		name.findViewById(R.id.value).requestFocus();
		((EditText) name.findViewById(R.id.value)).setText("王小五");
		// The edit is checked on the server only after back has finished the screen, which the
		// test waits for.
		name.findViewById(R.id.ok_btn).performClick();
		my.onBackPressed();
		waitFor(my::isFinishing);
		assertEquals("王小五", user("ueaccount", "putong").get("uename"));

		// Reopening from the same list shows the new name.
		infos.performItemClick(null, 0, 0);
		my = next(center, MyInfosActivity.class);
		assertEquals("王小五", ((TextView) row(my, "姓名").findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void myCenterLogsOutCollectsShowsAndImageDetailLoadsTheServerImage() throws Exception {
		// The preferences alone mark the user as logged in; MyCenter's quit button finishes with
		// 2769 and clears them.
		prefs().edit().putBoolean("ISLogin", true).putString("ueaccount", "tester").putString("uepassword", "123456").commit();
		MyCenter myCenter = Robolectric.buildActivity(MyCenter.class).setup().get();
		myCenter.findViewById(R.id.quit_btn).performClick();
		assertTrue(myCenter.isFinishing());
		assertEquals(2769, shadowOf(myCenter).getResultCode());
		assertFalse(prefs().getBoolean("ISLogin", true));
		assertEquals("", prefs().getString("ueaccount", null));

		// MyCollects must open without finishing at once.
		assertFalse(Robolectric.buildActivity(MyCollects.class).setup().get().isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetail.class).putExtra("url", "/imggs/803_zuzhijigoudaima.jpg");
		ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
		// The relative server path is loaded into the image view; 72x54 is the size of that image
		// as served.
		waitFor(() -> shownSizes(detail, R.id.img).equals("72x54"));
	}

	/** The centre of a user whose login is stored, once it has repeated that login against the server. */
	private static PhoneCenterActivity storedLogin(String account) throws Exception {
		// The preferences are cleared first, because one test calls this for several accounts and
		// each must start from its own stored login only.
		prefs().edit().clear().putBoolean("ISLogin", true).putString("LastLogin", "pt").putString("NickName", account)
				.putString("ueaccount", account).putString("uepassword", "123456").commit();
		PhoneCenterActivity center = Robolectric.buildActivity(PhoneCenterActivity.class).setup().get();
		// The exit button showing is how the test knows the repeated login is done.
		waitFor(() -> center.findViewById(R.id.mygome_exit).getVisibility() == View.VISIBLE);
		return center;
	}

	private static View row(MyInfosActivity my, String title) throws Exception {
		ViewGroup panel = (ViewGroup) my.findViewById(R.id.base_panel);
		// Rows are added after the screen starts, so the panel is polled until it has any; a
		// missing title fails the test with that title.
		waitFor(() -> panel.getChildCount() > 0);
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (title.equals(((TextView) panel.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
				return panel.getChildAt(i);
			}
		}
		throw new AssertionError(title);
	}

	private static ListView list(ViewSwitcher switcher, int child, int id) {
		return (ListView) switcher.getChildAt(child).findViewById(id);
	}

	private static Map<String, Object> user(String key, String value) {
		// Finds the first server User row whose column, turned to text, equals value, so numeric
		// ids and text columns are matched alike; no match fails the test.
		for (Map<String, Object> row : RepairServer.rows("User")) {
			if (value.equals(String.valueOf(row.get(key)))) {
				return row;
			}
		}
		throw new AssertionError(key + "=" + value);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays until another replaces it, so a check must expect a new text, as
		// the waits above do; this returns null when no dialog has been shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static Intent assertStarted(Activity from, Class<?> type) {
		// Takes the next intent from the shadow's queue of started activities, so calls must
		// follow the order the activity started them; with none, getComponent is called on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// setup() runs the full start lifecycle on the intent that was started.
		return Robolectric.buildActivity(type, assertStarted(from, type)).setup().get();
	}

	static void idle() {
		// Runs only the tasks already queued on the main looper; work on other threads needs
		// waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

}

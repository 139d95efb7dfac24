/*
 * Exercises the home flow starting from the launcher. home() builds the splash activity and then
 * the home page it starts. tap and titles find list rows by their title or dataval entry, and tap
 * follows the Intent the click starts. Tests cover the advert pager and its dots, the prefs a
 * category tap writes, the buttons that open the centre and private content, the quit dialog,
 * hiding and restoring categories, and the tab hosts' buttons and result codes. Activities reached
 * by a tap are built from the captured Intent, and their results are fed back with receiveResult
 * so the calling screen reacts.
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static com.pellabex.phonerepair.AppTestRunner.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.ClientActivity;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWNetworkInterface;
import com.pellabex.phonerepair.views.bus.MainTabClientBUS;
import com.pellabex.phonerepair.views.car.MainTabClientCar;
import com.pellabex.phonerepair.views.dc.MainTabClientDC;
import com.pellabex.phonerepair.views.gcc.MainTabClientGCC;
import com.pellabex.phonerepair.views.gcjx.MainTabClientGCJX;
import com.pellabex.phonerepair.views.house.MainTabClientHouse;
import com.pellabex.phonerepair.views.jd.MainTabClientJD;
import com.pellabex.phonerepair.views.kc.MainTabClientKC;
import com.pellabex.phonerepair.views.pad.MainTabClientPad;
import com.pellabex.phonerepair.views.pc.MainTabClientPC;
import com.pellabex.phonerepair.views.phone.MainTabClient;
import com.pellabex.phonerepair.views.xc.MainTabClientXC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home page, private content, sub-categories and the tab hosts, driven from the launcher. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

	@Test
	public void advertsFillThePagerWithOneDotEachAndAdvance() throws Exception {
		HomePageActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.page_control);
		waitFor(() -> pager.getAdapter() != null);
		// There is one dot per advert, so two children means two adverts were loaded.
		assertEquals(2, dots.getChildCount());
		ImageView image = (ImageView) pager.findViewById(R.id.advertice_img);
		assertTrue(String.valueOf(image.getTag()).endsWith("/terminal/adv/ad1.png"));
		// the timer moves to the next advert after 10 s, and the dots follow
		waitFor(() -> pager.getCurrentItem() == 1);
		// The dot at index 1 must now use the focused drawable, checked through the resource it
		// was created from.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void categoryTapWritesPrefsAndOpensItsScreen() throws Exception {
		HomePageActivity home = home();
		SharedPreferences pref = home.getSharedPreferences("PhoneRepair.pref", 0);
		// Each row holds the category title, the value expected under the pref key type, and the
		// screen class the tap must open.
		Object[][] expected = { { "手机", "domain", MainTabClient.class }, { "平板", "domain", MainTabClientPad.class },
				{ "电脑", "domain", SecondClassActivity.class }, { "家电", "domain", SecondClassActivity.class },
				{ "轿车", "domain1", MainTabClientCar.class }, { "电动汽车", "diandongche", SecondClassActivity.class },
				{ "房车", "domain1", MainTabClientHouse.class }, { "校车", "domain1", MainTabClientXC.class },
				{ "卡车", "domain", SecondClassActivity.class }, { "工程车", "domain", SecondClassActivity.class },
				{ "工程机械", "domain", SecondClassActivity.class } };
		for (Object[] category : expected) {
			// SecondDomain is set to a non-empty value before each tap, so the assertion below
			// proves the tap clears it to an empty string.
			pref.edit().putString("SecondDomain", "笔记本").commit();
			Intent next = tap(home, (String) category[0]);
			assertEquals(((Class<?>) category[2]).getName(), next.getComponent().getClassName());
			assertEquals(category[0], next.getStringExtra("title"));
			// The tapped title is stored under domain and the second column under type. For
			// example, several vehicle rows store domain1 and one stores diandongche.
			assertEquals(category[0], pref.getString("domain", null));
			assertEquals(category[1], pref.getString("type", null));
			assertEquals("", pref.getString("SecondDomain", null));
		}
	}

	@Test
	public void centreAndPrivateButtonsOpenTheirScreens() throws Exception {
		HomePageActivity home = home();
		home.findViewById(R.id.hp_center).performClick();
		assertEquals(PhoneCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.hp_private).performClick();
		// The private button uses startActivityForResult, and 2720 is the request code it is
		// expected to use.
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PrivateContent.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(2720, opened.requestCode);
	}

	@Test
	public void backAsksToQuitAndAFailedCallShowsTheNetworkToast() throws Exception {
		HomePageActivity home = home();
		// The call runs on a new thread, off the main one. The test then waits for the toast shown
		// for the failed call, matched by its text.
		new Thread(() -> AWNetworkInterface.repairList4Http(home, new String[] { "mendid" }, new String[] { "201" })).start();
		waitFor(() -> "网络连接已断开".equals(ShadowToast.getTextOfLatestToast()));
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确定是否要退出本次应用？", shadowOf(dialog).getMessage());
		// Pressing back only asks; the activity finishes only after the positive button.
		assertFalse(home.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing());
	}

	@Test
	public void privateContentRemovesAndRestoresHomeCategories() throws Exception {
		HomePageActivity home = home();
		home.findViewById(R.id.hp_private).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		PrivateContent privateContent = Robolectric.buildActivity(PrivateContent.class, open).setup().get();
		ListView list = (ListView) privateContent.findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// populateItems creates the list's child views so that getChildAt can reach them.
		shadowOf(list).populateItems();
		// the grid shows the home categories: a tap takes one off
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.private_grid);
		assertEquals("电脑", ((Map<?, ?>) grid.getItemAtPosition(2)).get("title"));
		// Tapping grid position 2 hides that category. The list then grows to 2 rows, and the
		// second row names the hidden category.
		grid.performItemClick(null, 2, 0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("电脑", ((TextView) list.getChildAt(1).findViewById(R.id.txtView)).getText().toString());
		// Delivering the result makes home rebuild its list. 10 titles means one of the 11
		// categories was removed.
		shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> titles(home).size() == 10);
		assertFalse(titles(home).contains("电脑"));
		// the hidden row's button puts it back
		list.getChildAt(1).findViewById(R.id.plusView).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A second delivered result lets home show the restored category again.
		shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> titles(home).contains("电脑"));
	}

	@Test
	public void subCategoryOpensItsTabScreenWhoseHomeButtonReturnsHome() throws Exception {
		HomePageActivity home = home();
		SecondClassActivity second = Robolectric.buildActivity(SecondClassActivity.class, tap(home, "电脑")).setup().get();
		assertEquals("电脑", ((TextView) second.findViewById(R.id.title_txt)).getText().toString());
		// titles reads each row's title entry, or dataval when a row has no title, which covers
		// sub-category rows.
		waitFor(() -> titles(second).size() == 2);
		assertEquals("[笔记本, 台式机]", titles(second).toString());
		Intent open = tap(second, "笔记本");
		assertEquals(MainTabClientPC.class.getName(), open.getComponent().getClassName());
		// Tapping a sub-category stores its name as SecondDomain, the value that a home category
		// tap clears.
		assertEquals("笔记本", second.getSharedPreferences("PhoneRepair.pref", 0).getString("SecondDomain", null));
		FragmentActivity host = Robolectric.buildActivity(MainTabClientPC.class, open).setup().get();
		((ViewGroup) host.findViewById(R.id.tabs_panel)).getChildAt(0).performClick();
		// Button 0 of the tab bar finishes the host. Its result code, passed back to
		// SecondClassActivity, must make that screen finish too.
		assertTrue(host.isFinishing());
		shadowOf(second).receiveResult(open, shadowOf(host).getResultCode(), null);
		assertTrue(second.isFinishing());
	}

	@Test
	public void tabHostsOpenOnRepairWithHomeAndCentreButtons() throws Exception {
		// Hosts reached from a sub-category must also set HOME_PAGE as their result; the other
		// hosts are only checked for finishing.
		List<Class<? extends FragmentActivity>> fromSubCategories = List.of(MainTabClientPC.class, MainTabClientJD.class,
				MainTabClientDC.class, MainTabClientKC.class, MainTabClientGCC.class, MainTabClientGCJX.class);
		List<Class<? extends FragmentActivity>> hosts = new ArrayList<Class<? extends FragmentActivity>>(fromSubCategories);
		hosts.addAll(List.of(MainTabClientPad.class, MainTabClientCar.class, MainTabClientHouse.class, MainTabClientXC.class,
				MainTabClientBUS.class));
		for (Class<? extends FragmentActivity> type : hosts) {
			FragmentActivity host = Robolectric.buildActivity(type).setup().get();
			// Every host must start on the tab tagged phoneRepair. The class name is the assertion
			// message, so a failure names the host.
			assertEquals(type.getSimpleName(), "phoneRepair", ((FragmentTabHost) host.findViewById(android.R.id.tabhost)).getCurrentTabTag());
			ViewGroup buttons = (ViewGroup) host.findViewById(R.id.tabs_panel);
			// Button 2 must open the centre and button 0 must finish the host.
			buttons.getChildAt(2).performClick();
			assertEquals(PhoneCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			buttons.getChildAt(0).performClick();
			assertTrue(host.isFinishing());
			if (fromSubCategories.contains(type)) {
				assertEquals(type.getSimpleName(), SecondClassActivity.HOME_PAGE, shadowOf(host).getResultCode());
			}
		}
	}

	/** Starts the app from its launcher and opens the home page it goes to. */
	static HomePageActivity home() throws Exception {
		// setup() runs the splash through resume. nextStarted then takes the Intent it started,
		// and that Intent builds the home page.
		Activity splash = Robolectric.buildActivity(ClientActivity.class).setup().get();
		return Robolectric.buildActivity(HomePageActivity.class, nextStarted(splash)).setup().get();
	}

	/** Taps the row of the activity's list titled text and returns the screen it opens. */
	static Intent tap(Activity screen, String text) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listV);
		// The title is awaited because lists fill asynchronously; indexOf then gives the first
		// matching row.
		waitFor(() -> titles(screen).contains(text));
		int position = titles(screen).indexOf(text);
		// Clicks through ListView.performItemClick with a null view and the adapter's id for that
		// position.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return nextStarted(screen);
	}

	/** The title (or sub-category name) of each row of the activity's list. */
	static List<String> titles(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listV);
		List<String> titles = new ArrayList<String>();
		// The null check in the loop condition yields an empty list rather than an exception while
		// no adapter is set, so waitFor can keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			// Rows without a title key use dataval, and String.valueOf turns a missing value into
			// "null" instead of throwing.
			titles.add(String.valueOf(row.containsKey("title") ? row.get("title") : row.get("dataval")));
		}
		return titles;
	}

}

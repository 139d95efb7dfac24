/*
 * Robolectric tests that walk the phone screens the way a user reaches them and check what the
 * shared backend's catalogue puts on them. openHub starts at the launcher activity, builds each
 * next started intent in turn, taps the home row carrying the phone icon, and returns the hub once
 * its brand list has loaded. Loads finish off the main thread, so every check polls with waitFor
 * until an adapter reaches an exact row count or a label reaches an exact text; a wrong count ends
 * in a timeout, not an assertion. The other helpers take the next started activity and build it
 * (follow) or drive a filter dialog (choose). The last two tests call AWLocalInterface directly
 * and check the carrier lists it returns and the counts the filter ranges give.
 */
package com.pellabex.phonerepair.views.phone;

import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.ClientActivity;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.views.HomePageActivity;
import com.pellabex.phonerepair.views.SelectResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs F1-F7: the phone screens from the launcher (home, 手机, MainTabClient) against the replacement
 * backend, whose catalogue holds 12 phones of 4 brands; then the carrier split and the filter ranges.
 */
@RunWith(AppTestRunner.class)
public class PhoneJobsTest {

	/**
	 * Reads the current text of a view below root; the id must name a TextView there, or the null
	 * lookup or the cast fails the test.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window through the decor view, so views that fragments add are found as
	 * well.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Each element must be a Map row; String.valueOf turns a row with no "goodsname" key into the
	 * text "null" instead of throwing.
	 */
	private static List<String> names(List<?> phones) {
		List<String> names = new ArrayList<String>();
		for (Object phone : phones) {
			names.add(String.valueOf(((Map<?, ?>) phone).get("goodsname")));
		}
		return names;
	}

	/**
	 * Keeps adapter order, so callers that use equals also check the order, while containsAll
	 * ignores it.
	 */
	private static List<String> names(ListView list) {
		List<Object> phones = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			phones.add(list.getAdapter().getItem(i));
		}
		return names(phones);
	}

	/** Launcher, home, the 手机 row: the phone hub on its models tab, with the brands loaded. */
	private static MainTabClient openHub() throws InterruptedException {
		ClientActivity splash = Robolectric.buildActivity(ClientActivity.class).setup().get();
		// A one-element array because the lambda may only capture effectively final locals; the
		// poll stores the intent it finds there.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next[0]).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null);
		// Every row whose "drawable" equals the phone icon gets clicked; the id is boxed to
		// Integer, so equals holds only if the map stores an Integer too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("drawable").equals(R.drawable.hp_icon_phone)) {
				list.performItemClick(null, i, 0);
			}
		}
		// Builds the hub from the intent that the home row click started.
		MainTabClient hub = Robolectric.buildActivity(MainTabClient.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ExpandableListView brands = (ExpandableListView) hub.findViewById(R.id.phone_models_list);
		// Five groups are the hot group plus the four letter groups H, P, S and X, so this waits
		// for the brands themselves and not only for an adapter.
		waitFor(() -> brands.getExpandableListAdapter() != null && brands.getExpandableListAdapter().getGroupCount() == 5);
		return hub;
	}

	/**
	 * Idling the main looper runs the work that switching tabs posts, so the tab's views exist
	 * before the caller looks them up.
	 */
	private static void tab(MainTabClient hub, int index) {
		hub.setTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a hot brand tile (华为, 小米, 苹果) and waits for its phones. */
	private static ListView openHotBrand(MainTabClient hub, int tile, int phones) throws InterruptedException {
		((ViewGroup) hub.findViewById(R.id.grid_panel)).getChildAt(tile).performClick();
		// Waits for the exact number of phones, so a tap on the wrong tile times out instead of
		// returning a list with other phones.
		ListView list = (ListView) hub.findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == phones);
		return list;
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue; the class name is checked
	 * before building, so a wrong destination fails with a clear message.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	private static ListView resultList(SelectResult result, int rows) throws InterruptedException {
		ListView list = (ListView) result.findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Opens a filter row's dialog and picks an entry. */
	private static void choose(MainTabClient hub, int row, int entry) {
		hub.findViewById(row).performClick();
		// The entry is a position in the dialog's item list: entry 1 of the brand row is 苹果 and
		// entry 1 of the sale time row is 2014年, as the select tab test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	private static void awaitCount(MainTabClient hub, int count) throws InterruptedException {
		// Matches the whole label, for example "共找到12款手机，点击查看" for a count of 12.
		waitFor(() -> text(hub, R.id.select_count_phones).equals("共找到" + count + "款手机，点击查看"));
	}

	@Test
	public void modelsTabShowsBrandGroupsIndexAndBrandPhonesByCarrier() throws Exception {
		MainTabClient hub = openHub();
		ExpandableListAdapter groups = ((ExpandableListView) hub.findViewById(R.id.phone_models_list)).getExpandableListAdapter();
		// Group 0 is the hot group, so H, P and S take groups 1 to 3.
		assertEquals("S", ((Map<?, ?>) groups.getGroup(3)).get("Title"));
		assertEquals(3, ((ViewGroup) hub.findViewById(R.id.grid_panel)).getChildCount());
		// the letter index: groups hot, H, P, S, X fill the slots 0-4 of the strip "#HPSX"
		View index = hub.findViewById(R.id.dector_textView);
		// y lies just inside the fourth sixth of the view's height: with a height of 600,
		// 600/6*3+1 = 301. The division is on ints, so a height that is not a multiple of 6 rounds
		// down before the multiply.
		float s = index.getHeight() / 6 * 3 + 1;
		// While the finger is down, the picked letter shows in center_txt; on release the list
		// jumps to the S group and its header shows S.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
		assertEquals("S", text(hub, R.id.center_txt));
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, s, 0));
		assertEquals("S", text(hub, R.id.brand_headtitle));
		// the brand list is cached for the next start
		assertEquals(4, AWLocalInterface.brandList4HttpCache(hub, "手机", 1, null).size());

		// Tile 0 is 华为 with its 4 phones; its 电信 filter keeps the same single phone that the
		// carrier split test finds in DianxinList.
		ListView phones = openHotBrand(hub, 0, 4);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.phonesListPanel).getVisibility());
		assertEquals("华为", text(hub, R.id.brand_title));
		View row = phones.getAdapter().getView(0, null, phones);
		assertEquals("华为 Mate 7", text(row, R.id.brandname));
		assertEquals("2999元", text(row, R.id.brandprice));
		hub.findViewById(R.id.dianxin).performClick();
		waitFor(() -> names(phones).equals(Arrays.asList("华为 荣耀6 电信版")));
	}

	@Test
	public void keywordSearchOpensResultsOrNotFoundAndKeepsTheWords() throws Exception {
		MainTabClient hub = openHub();
		EditText keyword = (EditText) hub.findViewById(R.id.search_edit);
		keyword.setText("小米");
		hub.findViewById(R.id.search_btn).performClick();
		// peek leaves the intent queued, so follow can still take it.
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		ListView found = resultList(follow(hub, SelectResult.class), 3);
		assertTrue(names(found).containsAll(Arrays.asList("小米4", "红米Note", "小米3 电信版")));

		keyword.setText("诺基亚");
		// The keyboard's search action takes the same path as the button; no phone matches, so a
		// dialog opens instead of the results screen.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有找到相关的手机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// back on the models tab, the search box offers the kept words that start with what is typed
		tab(hub, 3);
		tab(hub, 1);
		AutoCompleteTextView box = (AutoCompleteTextView) hub.findViewById(R.id.search_edit);
		waitFor(() -> box.getAdapter() != null);
		box.setText("小");
		waitFor(() -> box.getAdapter().getCount() == 1);
		// Both 小米 and 诺基亚 were searched, but only 小米 starts with 小, so one suggestion is left;
		// column 1 of the cursor holds the word.
		assertEquals("小米", ((Cursor) box.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void phoneRowOpensItsSpecificationInSevenGroups() throws Exception {
		MainTabClient hub = openHub();
		// Tile 1 is 小米 with 3 phones; the specification of its first row is opened.
		ListView phones = openHotBrand(hub, 1, 3);
		phones.performItemClick(null, 0, 0);
		PhoneDetail detail = follow(hub, PhoneDetail.class);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.phone_models_list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		int rows = 0;
		for (int g = 0; g < groups.getGroupCount(); g++) {
			rows += groups.getChildrenCount(g);
		}
		assertEquals(7, groups.getGroupCount());
		// The 51 rows are the children of all 7 groups together; child 0 of group 2 is the CPU
		// row.
		assertEquals(51, rows);
		View cpu = groups.getChildView(2, 0, false, null, list);
		assertEquals("CPU型号", text(cpu, R.id.title));
		assertEquals("骁龙801", text(cpu, R.id.content));
	}

	@Test
	public void compareButtonAddsUntilTheListIsFull() throws Exception {
		MainTabClient hub = openHub();
		tab(hub, 2);
		awaitCount(hub, 12);
		hub.findViewById(R.id.select_count_phones).performClick();
		ListView all = resultList(follow(hub, SelectResult.class), 12);
		// The first 11 taps add a phone and the 12th reports a full list, so the list takes 11
		// phones.
		for (int i = 0; i < 12; i++) {
			all.getAdapter().getView(i, null, all).findViewById(R.id.duibi_btn).performClick();
			assertEquals(i < 11 ? "已加入对比" : "对比列表已满", ShadowToast.getTextOfLatestToast());
		}
		// Phone 0 gets the already-listed message although the list is full, so the duplicate
		// check must come before the check for room.
		all.getAdapter().getView(0, null, all).findViewById(R.id.duibi_btn).performClick();
		assertEquals("该手机已在对比列表中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contrastTabComparesTwoDeletesOneAndClears() throws Exception {
		MainTabClient hub = openHub();
		ListView phones = openHotBrand(hub, 0, 4);
		for (int i = 0; i < 3; i++) {
			phones.getAdapter().getView(i, null, phones).findViewById(R.id.duibi_btn).performClick();
			// The sleep lets background work go on, and idleFor moves the main looper clock on by
			// a second so that posted and delayed work from the tap runs before the next one.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("已加入对比", ShadowToast.getTextOfLatestToast());
		tab(hub, 3);
		ListView stored = (ListView) hub.findViewById(R.id.selectphone_list);
		waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 3);
		// Rows 0 and 1 get checked; the third tap exceeds the limit of two, so the dialog opens
		// and row 2 stays unchecked.
		for (int i = 0; i < 3; i++) {
			stored.performItemClick(null, i, 0);
		}
		assertEquals("最多只能选择两款手机进行对比", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(((CheckBox) stored.getAdapter().getView(2, null, stored).findViewById(R.id.check_btn)).isChecked());
		hub.findViewById(R.id.phones_contrast_btn).performClick();
		ContrastPhoneDetail both = follow(hub, ContrastPhoneDetail.class);
		// The two checked rows are compared: 华为 Mate 7 on the left and a 1999元 phone on the right.
		assertEquals("华为 Mate 7", text(both, R.id.content_phone1));
		assertEquals("1999元", text(both, R.id.brandprice2));
		ExpandableListView rows = (ExpandableListView) both.findViewById(R.id.phone_models_list);
		waitFor(() -> rows.getExpandableListAdapter() != null);
		// Child 0 of group 1 is the screen size row, which shows both phones' values side by side.
		View size = rows.getExpandableListAdapter().getChildView(1, 0, false, null, rows);
		assertEquals("6.0 5.0", text(size, R.id.content1) + " " + text(size, R.id.content2));

		// long press, 删除
		stored.showContextMenuForChild(stored.getChildAt(2));
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		waitFor(() -> stored.getAdapter().getCount() == 2);
		hub.findViewById(R.id.phones_clear_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清空对比列表吗？", shadowOf(confirm).getMessage());
		// Clearing is confirmed with the negative button; the list is expected to empty after it.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> stored.getAdapter().getCount() == 0);
		// With the list empty, the add button brings the models fragment tagged "phoneModel" back.
		hub.findViewById(R.id.add_selectPhone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.getSupportFragmentManager().findFragmentByTag("phoneModel").isVisible());
	}

	@Test
	public void selectTabCountsAndListsTheSameFilteredPhones() throws Exception {
		MainTabClient hub = openHub();
		ArrayList<View> indicator = new ArrayList<View>();
		// Exactly one view carries 手机筛选, the select tab's indicator.
		hub.getWindow().getDecorView().findViewsWithText(indicator, "手机筛选", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, indicator.size());
		tab(hub, 2);
		assertTrue(hub.getSupportFragmentManager().findFragmentByTag("phoneSelect") instanceof PhoneSelectFragment);
		awaitCount(hub, 12);
		// 苹果 leaves 3 of the 12 phones, and 2014年 narrows them to 2.
		choose(hub, R.id.logos_btn, 1);
		awaitCount(hub, 3);
		choose(hub, R.id.saletime_btn, 1);
		awaitCount(hub, 2);
		assertEquals("苹果 2014年", text(hub, R.id.logos_text) + " " + text(hub, R.id.saletime_text));
		hub.findViewById(R.id.select_count_phones).performClick();
		ListView found = resultList(follow(hub, SelectResult.class), 2);
		assertEquals(Arrays.asList("苹果 iPhone 6", "苹果 iPhone 6 Plus"), names(found));
	}

	@Test
	public void leavingWhileTheSelectTabRecountsDoesNotCrash() throws Exception {
		// The hub is built without an intent, straight away rather than through the launcher.
		ActivityController<MainTabClient> opened = Robolectric.buildActivity(MainTabClient.class).setup();
		MainTabClient hub = opened.get();
		tab(hub, 2);
		awaitCount(hub, 12);
		choose(hub, R.id.logos_btn, 1);
		// the new count is posted, and the screen closes before it is shown
		Thread.sleep(1000);
		opened.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingWhileABrandsPhonesLoadDoesNotCrash() throws Exception {
		ActivityController<MainTabClient> opened = Robolectric.buildActivity(MainTabClient.class).setup();
		ExpandableListView brands = (ExpandableListView) opened.get().findViewById(R.id.phone_models_list);
		waitFor(() -> brands.getExpandableListAdapter() != null && brands.getExpandableListAdapter().getGroupCount() == 5);
		((ViewGroup) opened.get().findViewById(R.id.grid_panel)).getChildAt(0).performClick();
		opened.pause().stop().destroy();
		// the phones come after the screen has closed
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickerReturnsThePhoneChosenByBrandOrBySearch() throws Exception {
		PhoneModels byBrand = Robolectric.buildActivity(PhoneModels.class).setup().get();
		ExpandableListView brands = (ExpandableListView) byBrand.findViewById(R.id.phone_models_list);
		waitFor(() -> brands.getExpandableListAdapter() != null && brands.getExpandableListAdapter().getGroupCount() == 5);
		// Turns child 0 of group 3 (S) into a flat list position; that child is the 三星 brand,
		// which has 2 phones.
		brands.performItemClick(null, brands.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		ListView phones = (ListView) byBrand.findViewById(R.id.listV);
		waitFor(() -> phones.getAdapter() != null && phones.getAdapter().getCount() == 2);
		phones.performItemClick(null, 0, 0);
		assertTrue(byBrand.isFinishing());
		Intent picked = shadowOf(byBrand).getResultIntent();
		// The five result extras are joined with spaces, so one assertion checks them all.
		assertEquals("105 三星 Galaxy S4 三星 2599 phone/phone.png", picked.getStringExtra("goodsid") + " " + picked.getStringExtra("goodsname") + " "
				+ picked.getStringExtra("brandname") + " " + picked.getStringExtra("pubprice") + " " + picked.getStringExtra("pic1"));

		PhoneModels bySearch = Robolectric.buildActivity(PhoneModels.class).setup().get();
		((EditText) bySearch.findViewById(R.id.search_edit)).setText("iphone 5");
		bySearch.findViewById(R.id.search_btn).performClick();
		IntentForResult[] search = new IntentForResult[1];
		waitFor(() -> (search[0] = shadowOf(bySearch).getNextStartedActivityForResult()) != null);
		SelectResult result = Robolectric.buildActivity(SelectResult.class, search[0].intent).setup().get();
		ListView found = resultList(result, 1);
		// When the results screen is opened to pick a phone, the compare button is hidden.
		assertEquals(View.GONE, found.getAdapter().getView(0, null, found).findViewById(R.id.duibi_btn).getVisibility());
		found.performItemClick(null, 0, 0);
		// The two activities were built separately, so the picked result is handed back to the
		// picker by hand.
		shadowOf(bySearch).receiveResult(search[0].intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertTrue(bySearch.isFinishing());
		assertEquals("111 苹果", shadowOf(bySearch).getResultIntent().getStringExtra("goodsid") + " "
				+ shadowOf(bySearch).getResultIntent().getStringExtra("brandname"));
	}

	@Test
	public void carrierSplitTakesTheNameBeforeTheNetworks() {
		// Brand id 11 holds the 4 华为 phones asserted below.
		Map<String, Object> huawei = AWLocalInterface.mobileList4HttpList(RuntimeEnvironment.getApplication(), new String[] {"brandid"}, new String[] {"11"});
		assertEquals(4, ((List<?>) huawei.get("AllList")).size());
		// Mate 7 is in both the 移动 and 联通 lists, so the carrier lists hold 5 entries for 4 phones;
		// a name ending in one carrier's 版 appears only in that carrier's list.
		assertEquals(Arrays.asList("华为 Mate 7", "华为 P7 移动版"), names((List<?>) huawei.get("YidongList")));
		assertEquals(Arrays.asList("华为 荣耀6 电信版"), names((List<?>) huawei.get("DianxinList")));
		assertEquals(Arrays.asList("华为 Mate 7", "华为 荣耀3C 联通版"), names((List<?>) huawei.get("LiantongList")));
		Map<String, Object> iphones = AWLocalInterface.mobileKeyword4HttpList(RuntimeEnvironment.getApplication(), new String[] {"keyword"}, new String[] {"iPhone"});
		// Each of the 3 iPhones is in all three carrier lists.
		for (String split : new String[] {"YidongList", "DianxinList", "LiantongList"}) {
			assertEquals(split, 3, ((List<?>) iphones.get(split)).size());
		}
	}

	@Test
	public void filterRowsSendTheirPriceAndScreenRanges() throws Exception {
		MainTabClient hub = openHub();
		tab(hub, 2);
		awaitCount(hub, 12);
		// Each pick replaces that row's earlier pick, and the count is for both rows together: the
		// final picks, price entry 6 and screen entry 2, show as "2500-3000元 5-5.9英寸" and give 2
		// phones.
		choose(hub, R.id.prices_btn, 9);
		awaitCount(hub, 2);
		choose(hub, R.id.screensize_btn, 1);
		awaitCount(hub, 0);
		choose(hub, R.id.prices_btn, 6);
		awaitCount(hub, 1);
		choose(hub, R.id.screensize_btn, 2);
		awaitCount(hub, 2);
		assertEquals("2500-3000元 5-5.9英寸", text(hub, R.id.prices_text) + " " + text(hub, R.id.screensize_text));
	}
}

/*
 * Exercises the shop finder screens through real activities started from the home page. Each test
 * sets a position and geocoded place through AppTestRunner.placeDevice, taps a category tile to
 * reach a tab screen, and waits in repairPage until the fragment tagged phoneRepair has a list
 * adapter. Assertions read the shown rows as name plus distance through rows and find map markers
 * through marker. They capture the intents the screens start through nextStarted, then build the
 * target activity from that intent to check its contents. The position must be placed before a
 * page opens, because the page reads it while it loads. One test edits the server's seed rows in
 * place and restores them in a finally block.
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static com.pellabex.phonerepair.AppTestRunner.nextStarted;
import static com.pellabex.phonerepair.views.HomeJobsTest.home;
import static com.pellabex.phonerepair.views.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.MapView;
import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.views.dc.RepairDetailDC;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import repairserver.RepairServer;

/** The repair-shop finder and the screens it opens, driven from the launcher with a position and an address. */
@RunWith(AppTestRunner.class)
public class ShopFinderTest {

	@Test
	public void phoneShopsAreListedNearestFirstAndMarkedOnTheMap() throws Exception {
		// Distances below are measured from the position that phoneRepairPage places.
		View page = phoneRepairPage();
		assertEquals("福建", text(page, R.id.province_name));
		assertEquals("福州", text(page, R.id.city_name));
		// the server lists 五四路 first; 台江 is nearer
		assertEquals("[台江手机维修中心 58m, 五四路手机快修 1.15km]", rows(page).toString());
		ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.viewFlipper);
		// The list is flipper child 1 and the map is child 2; the two buttons switch between them.
		assertEquals(1, flipper.getDisplayedChild());
		page.findViewById(R.id.map_view_btn).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		Activity host = (Activity) page.getContext();
		// A marker opens the same detail screen as a list row and passes the shop id as a string
		// extra.
		marker(page, "五四路手机快修").performClick();
		Intent detail = nextStarted(host);
		assertEquals(RepairDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("MendID"));
		page.findViewById(R.id.list_view_btn).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		ListView list = (ListView) page.findViewById(R.id.listV);
		// After sorting, row 0 is the nearer shop, so its id and its 58 metres arrive as extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		detail = nextStarted(host);
		assertEquals("202", detail.getStringExtra("MendID"));
		assertEquals(58, detail.getIntExtra("Distance", -1));
	}

	@Test
	public void brandFilterNarrowsTheShopsAndItsPanelOpensTheBrandDetail() throws Exception {
		View page = phoneRepairPage();
		ListView brands = (ListView) page.findViewById(R.id.sorts_listV);
		// The brand list fills asynchronously; a count of five shows that its data has arrived.
		waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 5);
		page.findViewById(R.id.model_name).performClick();
		// The list opens and closes over time, so the main looper is run a second forward before
		// its visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, brands.getVisibility());
		// Position 1 picks a brand. The shop list reloads with only the shops marked with that
		// brand, and the brand's panel appears with its hotline.
		brands.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, brands.getVisibility());
		assertEquals("华为", text(page, R.id.model_name));
		waitFor(() -> rows(page).size() == 1);
		assertEquals("[五四路手机快修 1.15km]", rows(page).toString());
		View panel = page.findViewById(R.id.pp_sc);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("400-000-0011", text(panel, R.id.hotline));
		// Tapping the panel starts the brand detail, which is built from that intent so its name,
		// warranty text and introduction can be checked.
		panel.performClick();
		Intent open = nextStarted((Activity) page.getContext());
		TitleDetail brand = Robolectric.buildActivity(TitleDetail.class, open).setup().get();
		assertEquals("华为", text(brand.getWindow().getDecorView(), R.id.name_txt));
		assertEquals("客服：400-000-0011\n保修政策：整机保修一年，电池保修半年\n凭发票到授权维修点免费保修。",
				text(brand.getWindow().getDecorView(), R.id.msg_txt));
		assertEquals("简介：\n华为手机的品牌介绍。", text(brand.getWindow().getDecorView(), R.id.content_txt));
		// 不限 clears the filter and hides the panel
		page.findViewById(R.id.model_name).performClick();
		// Position 0 clears the filter; the test waits for both shops to return and the panel to
		// hide.
		brands.performItemClick(null, 0, 0);
		waitFor(() -> rows(page).size() == 2 && panel.getVisibility() == View.GONE);
		// With no brand chosen, the label is empty.
		assertEquals("", text(page, R.id.model_name));
	}

	@Test
	public void shopWithoutAPositionIsListedFirst() throws Exception {
		// Finds shop 202's row in the server's table, which is edited in place; the finally block
		// puts the coordinate back so later tests see the seed data.
		Map<String, Object> shop = null;
		for (Map<String, Object> row : RepairServer.rows("Mend")) {
			if ("202".equals(String.valueOf(row.get("mendid")))) {
				shop = row;
			}
		}
		Object coord = shop.remove("coord");
		try {
			// A shop without a coordinate shows as 0m and therefore sorts before the other shop.
			assertEquals("[台江手机维修中心 0m, 五四路手机快修 1.15km]", rows(phoneRepairPage()).toString());
		} finally {
			shop.put("coord", coord);
		}
	}

	@Test
	public void searchFindsShopsByKeyword() throws Exception {
		View page = phoneRepairPage();
		((TextView) page.findViewById(R.id.search_edit)).setText("五四路");
		// The keyword search goes to the server, so the test waits until the list narrows to the
		// single match.
		page.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(page).size() == 1);
		assertEquals("[五四路手机快修 1.15km]", rows(page).toString());
	}

	@Test
	public void shopDetailShowsTheRecordAndDialsTheChosenNumber() throws Exception {
		RepairDetail detail = shopDetail();
		View root = detail.getWindow().getDecorView();
		assertEquals("五四路手机快修", text(root, R.id.changjia_name));
		assertEquals("地址：五四路100号", text(root, R.id.changjia_address));
		assertEquals("1.15km", text(root, R.id.changjia_juli));
		assertEquals("简介：华为,小米", text(root, R.id.changjia_mark));
		// The call button lists the shop's numbers in a dialog, and item 1 is the second number.
		detail.findViewById(R.id.call_btn).performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		// the second number takes the area code of the first
		assertEquals("[0591-87000201, 0591-13800000201]", Arrays.toString(shadowOf(numbers).getItems()));
		shadowOf(numbers).clickOnItem(1);
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The chosen item's number becomes a tel: URI without change.
		assertEquals("tel:0591-13800000201", dial.getDataString());
	}

	@Test
	public void detailGridOpensTheServiceAndPartsPriceLists() throws Exception {
		RepairDetail detail = shopDetail();
		GridView grid = (GridView) detail.findViewById(R.id.grid_panel);
		// Grid positions 1 and 2 open the two price lists. The position is passed on as
		// IntentType, and the grid item's Title becomes the title of the list screen.
		for (int type = 1; type <= 2; type++) {
			grid.performItemClick(null, type, 0);
			Intent open = nextStarted(detail);
			assertEquals(type, open.getIntExtra("IntentType", 0));
			ServiceMaterialDetail prices = Robolectric.buildActivity(ServiceMaterialDetail.class, open).setup().get();
			assertEquals(((Map<?, ?>) grid.getItemAtPosition(type)).get("Title"), text(prices.getWindow().getDecorView(), R.id.title_txt));
			ListView list = (ListView) prices.findViewById(R.id.listV);
			waitFor(() -> list.getAdapter() != null);
			// The test server returns six rows for each list.
			assertEquals(6, list.getAdapter().getCount());
			// the header row has the columns of the rows: 5 for services, 6 for parts
			View header = ((ViewGroup) prices.findViewById(R.id.list_panel)).getChildAt(0);
			// Row 0 is inflated through the adapter because nothing lays the list out in a test,
			// and its child count is compared with the header's.
			assertEquals(((ViewGroup) list.getAdapter().getView(0, null, list)).getChildCount(), ((ViewGroup) header).getChildCount());
		}
	}

	@Test
	public void evRepairPointsListNearestFirstAndOpenTheirOwnRecord() throws Exception {
		// Set before the page opens; both distances below are measured from this point.
		placeDevice(26.0855, 119.3015, "福建省", "福州市");
		View page = electricCarPage("电池维修");
		assertEquals("[鼓楼新能源汽车维修 523m, 仓山电动汽车服务站 5.07km]", rows(page).toString());
		ListView list = (ListView) page.findViewById(R.id.listV);
		// Row 1 is the farther point. These points open RepairDetailDC, which loads its own
		// record, so the test waits for the name to appear.
		list.performItemClick(list.getChildAt(1), 1, 0);
		RepairDetailDC detail = Robolectric.buildActivity(RepairDetailDC.class, nextStarted((Activity) page.getContext())).setup().get();
		View root = detail.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.changjia_name).length() > 0);
		assertEquals("仓山电动汽车服务站", text(root, R.id.changjia_name));
		assertEquals("地址：首山路400号", text(root, R.id.changjia_address));
		assertEquals("5.07km", text(root, R.id.changjia_juli));
	}

	@Test
	public void chargingStationsOfTheGeocodedCityOpenTheirDetail() throws Exception {
		// The geocoder names the city with its 市 suffix, and the next assertion checks that the
		// page drops the suffix.
		placeDevice(24.4690, 118.1790, "福建省", "厦门市");
		View page = electricCarPage("充电站");
		assertEquals("厦门", text(page, R.id.city_name));
		assertEquals("[厦门会展充电站 148m]", rows(page).toString());
		// Tapping the marker starts the detail with the station's id, and the station fields are
		// filled only once its record arrives.
		marker(page, "厦门会展充电站").performClick();
		Intent open = nextStarted((Activity) page.getContext());
		assertEquals("303", open.getStringExtra("MendID"));
		RepairDetailDC detail = Robolectric.buildActivity(RepairDetailDC.class, open).setup().get();
		View root = detail.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.changjia_name).length() > 0);
		assertEquals("厦门会展充电站", text(root, R.id.changjia_name));
		assertEquals("充电站类型：超级充电站", text(root, R.id.shangjia_sots));
		assertEquals("收费情况：收费", text(root, R.id.shangjia_isfree));
		assertEquals("充电桩数量：6", text(root, R.id.shangjia_cdzcounts));
		assertEquals("148m", text(root, R.id.changjia_juli));
	}

	@Test
	public void subDomainChoosesTheBrandsAndTheShops() throws Exception {
		// On the second-level screen, the sub-category tile opens the same repair tab; its brand
		// list holds three entries, with that sub-domain's two brands at positions 1 and 2.
		placeDevice(26.0850, 119.3020, "福建省", "福州市");
		HomePageActivity home = home();
		SecondClassActivity second = Robolectric.buildActivity(SecondClassActivity.class, tap(home, "家电")).setup().get();
		View page = repairPage(start(tap(second, "冰箱")));
		assertEquals("[晋安家电维修 2.71km]", rows(page).toString());
		ListView brands = (ListView) page.findViewById(R.id.sorts_listV);
		waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 3);
		assertEquals("海尔", ((Map<?, ?>) brands.getItemAtPosition(1)).get("dataval"));
		assertEquals("美的", ((Map<?, ?>) brands.getItemAtPosition(2)).get("dataval"));
	}

	@Test
	public void distanceShowsMetresUpTo1000AndKilometresAbove() throws Exception {
		// Distances up to and including 1000 show in metres, and above that in kilometres with two
		// decimals, so 12345 shows as 12.34km.
		int[] metres = { 999, 1000, 12345 };
		String[] shown = { "999m", "1000m", "12.34km" };
		for (int i = 0; i < metres.length; i++) {
			// Each round builds the detail directly from an intent that carries the distance,
			// bypassing the list.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDetail.class).putExtra("MendID", "201")
					.putExtra("Distance", metres[i]);
			RepairDetail detail = Robolectric.buildActivity(RepairDetail.class, intent).setup().get();
			waitFor(() -> text(detail.getWindow().getDecorView(), R.id.changjia_juli).length() > 0);
			assertEquals(shown[i], text(detail.getWindow().getDecorView(), R.id.changjia_juli));
		}
	}

	/** The device's last known position and the province and city its geocoder gives for it. */
	private static void placeDevice(double latitude, double longitude, String province, String city) {
		// Only province and city are set, and the pages show both without their 省 and 市 suffixes.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		AppTestRunner.placeDevice(latitude, longitude, address);
	}

	/** Home → 手机 → the 维修 tab, near 台江 in 福州. */
	private static View phoneRepairPage() throws Exception {
		placeDevice(26.0750, 119.3040, "福建省", "福州市");
		// Tapping the tile starts the category's tab screen, which start builds from the intent.
		FragmentActivity host = start(tap(home(), "手机"));
		// a tap on the 维修 tab indicator
		((FragmentTabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		return repairPage(host);
	}

	/** Home → 电动汽车 → the sub-category's tab screen. */
	private static View electricCarPage(String sub) throws Exception {
		SecondClassActivity second = Robolectric.buildActivity(SecondClassActivity.class, tap(home(), "电动汽车")).setup().get();
		return repairPage(start(tap(second, sub)));
	}

	/** Home → 手机 → 维修 → the row of 五四路手机快修. */
	private static RepairDetail shopDetail() throws Exception {
		View page = phoneRepairPage();
		ListView list = (ListView) page.findViewById(R.id.listV);
		list.performItemClick(list.getChildAt(1), 1, 0);
		RepairDetail detail = Robolectric.buildActivity(RepairDetail.class, nextStarted((Activity) page.getContext())).setup().get();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.changjia_name).length() > 0);
		return detail;
	}

	/** The tab screen the intent opens. */
	private static FragmentActivity start(Intent intent) throws Exception {
		// Builds whatever activity class the intent names, so one helper serves every category's
		// tab screen; the cast requires that class to be a FragmentActivity.
		return (FragmentActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The repair tab's page once its shops are loaded. */
	private static View repairPage(FragmentActivity host) throws Exception {
		// The fragment, its view and its list adapter all appear asynchronously, so each is
		// checked for null before the next.
		waitFor(() -> {
			Fragment repair = host.getSupportFragmentManager().findFragmentByTag("phoneRepair");
			return repair != null && repair.getView() != null && ((ListView) repair.getView().findViewById(R.id.listV)).getAdapter() != null;
		});
		return host.getSupportFragmentManager().findFragmentByTag("phoneRepair").getView();
	}

	/** Each shown row as "name distance". */
	private static List<String> rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.listV);
		// populateItems makes the shadow list create child views from its adapter, so that
		// getChildCount reflects the loaded rows without a layout pass.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		// A hidden list counts as empty, so any state that hides the list yields [].
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.changjia_name) + " " + text(list.getChildAt(i), R.id.changjia_juli));
		}
		return rows;
	}

	/** The map marker titled name. */
	private static View marker(View page, String name) {
		// Markers are child views of the map inside map_panel, matched by content description; if
		// none matches, the test fails with the marker's name.
		MapView map = (MapView) ((ViewGroup) page.findViewById(R.id.map_panel)).getChildAt(0);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (name.equals(map.getChildAt(i).getContentDescription())) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no marker " + name);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

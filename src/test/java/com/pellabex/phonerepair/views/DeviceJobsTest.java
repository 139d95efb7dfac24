/*
 * Drives the device screens end to end under the custom test runner. Each test reaches a screen
 * either through centre(803) or by building the activity straight from an Intent. It then waits on
 * adapters filled by background work before asserting on views and on the server's stored rows.
 * Helpers imported from ShopJobsTest type and read field text, pick photos, read the reply a
 * screen showed and look up table rows, while myDevices, position, category and rows here wrap the
 * repeated grid, spinner and list steps. Tests that save a device check both the reply and the
 * Mygoods table, and one also checks the FTP root for the uploaded file.
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.backendUnreachable;
import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static com.pellabex.phonerepair.AppTestRunner.nextStarted;
import static com.pellabex.phonerepair.AppTestRunner.shownSizes;
import static com.pellabex.phonerepair.views.ShopJobsTest.answer;
import static com.pellabex.phonerepair.views.ShopJobsTest.centre;
import static com.pellabex.phonerepair.views.ShopJobsTest.photo;
import static com.pellabex.phonerepair.views.ShopJobsTest.pick;
import static com.pellabex.phonerepair.views.ShopJobsTest.row;
import static com.pellabex.phonerepair.views.ShopJobsTest.text;
import static com.pellabex.phonerepair.views.ShopJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.views.phone.DeviceDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import repairserver.RepairServer;

/** Device jobs M4-M7: from the launcher as seed user 803, or by Intent for the screens no other opens. */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest {

	/**
	 * Opens the centre as user 803, clicks its my-devices button and builds MyDevices from the
	 * Intent that click started. It returns only once the grid has an adapter holding at least one
	 * entry, because the grid is filled asynchronously and earlier reads would see a null adapter
	 * or zero rows. The controller is returned rather than the activity, so a caller can pause,
	 * stop and restart the screen.
	 */
	private static ActivityController<MyDevices> myDevices() throws InterruptedException {
		PhoneCenterActivity centre = centre(803);
		centre.findViewById(R.id.my_devices).performClick();
		ActivityController<MyDevices> devices = Robolectric.buildActivity(MyDevices.class, nextStarted(centre)).setup();
		GridView grid = (GridView) devices.get().findViewById(R.id.devices_listV);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return devices;
	}

	/**
	 * Linear scan of the grid's adapter, whose items are maps, comparing each goodsname entry. It
	 * returns the first matching index, so a duplicated name resolves to its earliest cell. A
	 * missing name gives -1, which the delete test asserts.
	 */
	private static int position(GridView grid, String goodsname) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (goodsname.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("goodsname"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void myDevicesShowPicturesAndDeleteOne() throws Exception {
		MyDevices devices = myDevices().get();
		GridView grid = (GridView) devices.findViewById(R.id.devices_listV);
		// Measuring and laying out at 480x800 makes the GridView create its child views; without
		// this, getChildAt returns null. getChildAt counts only the children laid out, so the
		// device must fall inside this area.
		grid.measure(480, 800);
		grid.layout(0, 0, 480, 800);
		View cell = grid.getChildAt(position(grid, "三星 Galaxy S4"));
		ImageView logo = (ImageView) cell.findViewById(R.id.device_logo);
		// The tag holds the picture path the cell requested, built from PHOTOS_HEAD plus
		// phone/phone.png.
		assertEquals(AWEnvironments.PHOTOS_HEAD + "phone/phone.png", logo.getTag());
		// The count is captured before the delete so the wait below can detect exactly one entry
		// leaving.
		int count = grid.getAdapter().getCount();

		cell.performLongClick();
		// Item 0 of the long-press dialog is the delete action. The grid only shrinks some time
		// after the click, hence the wait.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> grid.getAdapter().getCount() == count - 1);
		assertEquals(-1, position(grid, "三星 Galaxy S4"));
		// The server's Mygoods table is checked as well, so the delete must reach the backend and
		// not just the adapter.
		assertNull(row("Mygoods", "goodsid", "822"));
	}

	@Test
	public void deviceDetailShowsOneDevice() throws Exception {
		MyDevices devices = myDevices().get();
		GridView grid = (GridView) devices.findViewById(R.id.devices_listV);
		shadowOf(grid).performItemClick(position(grid, "小米4"));
		DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, nextStarted(devices)).setup().get();
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.baseinfo_panel);
		// The base-info panel is filled asynchronously, so the test waits for all 8 rows. It then
		// joins title=content for the first 7 rows into one string, so a single assertion covers
		// labels, order and values.
		waitFor(() -> rows.getChildCount() == 8);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText()).append('=')
					.append(((TextView) rows.getChildAt(i).findViewById(R.id.content)).getText()).append(' ');
		}
		assertEquals("设备类型=手机 品牌=小米 型号=小米4 购买日期=2014-09-10 购买商家=东街口数码城 商家地址=东街200号 商家电话=0591-87000821 ", shown.toString());
		// Waits until img1 and img2 report the sizes 60x80 and 64x64 through shownSizes, meaning
		// both pictures have been set.
		waitFor(() -> shownSizes(detail, R.id.img1, R.id.img2).equals("60x80 64x64"));
		detail.findViewById(R.id.img2).performClick();
		Intent image = shadowOf(detail).getNextStartedActivity();
		// Tapping the second picture must open ImageDetail with the picture's server path in the
		// url extra. The class name and the extra are joined so one assertion checks both.
		assertEquals(ImageDetail.class.getName() + " /imggs/821_bx.jpg", image.getComponent().getClassName() + " " + image.getStringExtra("url"));
	}

	@Test
	public void addDeviceAndFindItListed() throws Exception {
		ActivityController<MyDevices> devices = myDevices();
		devices.get().findViewById(R.id.add_myService).performClick();
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, nextStarted(devices.get())).setup().get();
		// MyDevices is paused and stopped as it would be behind the add screen. This lets
		// restart().resume() at the end show whether the grid reloads on return.
		devices.pause().stop();
		waitFor(() -> text(add, R.id.equipment_type_xh).length() > 0);
		// the brands come from the cache and then from the server: let the second round pass
		Thread.sleep(500);
		// Waiting again after the sleep makes the assertion read the model from the second fill,
		// not the cached first one.
		waitFor(() -> text(add, R.id.equipment_type_xh).length() > 0);
		assertEquals("手机 华为 华为 Mate 7", text(add, R.id.equipment_type_dl) + " " + text(add, R.id.equipment_type_pp) + " " + text(add, R.id.equipment_type_xh));
		// Opens the brand picker and selects position 3. The model field then changes, which the
		// wait below detects.
		add.findViewById(R.id.equipment_type_btn_pp).performClick();
		((Spinner) add.findViewById(R.id.equipment_type_spiner_pp)).setSelection(3);
		waitFor(() -> text(add, R.id.equipment_type_xh).equals("苹果 iPhone 6"));
		add.findViewById(R.id.purchase_time_btn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 9 is October; the field shows the date
		// unpadded, as 2014-10-1.
		date.updateDate(2014, 9, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback posted by the click before the field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-10-1", text(add, R.id.purchase_time));
		type(add, R.id.purchase_merchant, "泉州数码城");
		type(add, R.id.store_address, "中山路1号");
		type(add, R.id.store_num, "0595-22000001");
		// Both photos are picked before submit, because the refusal test shows the form will not
		// save without them.
		pick(add, R.id.img1, photo("invoice5.png"));
		pick(add, R.id.img2, photo("warranty5.png"));
		add.findViewById(R.id.submit).performClick();

		// answer() reads the reply the submit produced. A successful save must also finish the add
		// screen.
		assertEquals(add.getString(R.string.add_device_success), answer());
		assertTrue(add.isFinishing());
		Map<String, Object> device = row("Mygoods", "goodsname", "苹果 iPhone 6");
		// hadgoods reads 1, and billurl and proofurl are the picked file names under /imggs/. This
		// shows that the uploaded names are what gets stored.
		assertEquals("803 苹果 1 泉州数码城 /imggs/invoice5.png /imggs/warranty5.png", device.get("userid") + " " + device.get("brandname") + " "
				+ device.get("hadgoods") + " " + device.get("shopname") + " " + device.get("billurl") + " " + device.get("proofurl"));
		// The photo must exist with content in the server's FTP root, not merely be named in the
		// row.
		assertTrue(new File(RepairServer.ftpRoot(), "imggs/warranty5.png").length() > 0);
		// Bringing MyDevices back must reload its grid, since the new device can only be found
		// after the restart.
		devices.restart().resume();
		GridView grid = (GridView) devices.get().findViewById(R.id.devices_listV);
		waitFor(() -> position(grid, "苹果 iPhone 6") >= 0);
	}

	/** Picks a category and waits until the form shows the given category, brand and model, the second round from the server included. */
	private static void category(DeviceAddActivity add, int position, String shown) throws InterruptedException {
		((Spinner) add.findViewById(R.id.equipment_type_spiner_dl)).setSelection(position);
		// the lists come from the cache and then from the server: let the second round pass
		Thread.sleep(1000);
		// Category, brand and model are joined with single spaces. An empty brand or model
		// therefore leaves a doubled or trailing space, as in the expected strings the callers
		// pass.
		waitFor(() -> (text(add, R.id.equipment_type_dl) + " " + text(add, R.id.equipment_type_pp) + " " + text(add, R.id.equipment_type_xh)).equals(shown));
	}

	@Test
	public void deviceAddDropsTheModelOfAnEarlierPick() throws Exception {
		// UserID 803 is written straight into the shared preferences because this test builds the
		// add screen from a bare Intent instead of going through centre(803).
		RuntimeEnvironment.getApplication().getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).edit().putInt("UserID", 803).commit();
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		category(add, 1, "手机 华为 华为 Mate 7");
		// 平板 has no brands, the 冰箱 brands of 家电 have no models
		category(add, 2, "平板  ");
		category(add, 4, "家电 海尔 ");
		// Going back to the first category and then to the household one checks that the model of
		// the earlier pick is not carried into a brand that has no models.
		category(add, 1, "手机 华为 华为 Mate 7");
		category(add, 4, "家电 海尔 ");
		type(add, R.id.purchase_merchant, "丰泽家电城");
		pick(add, R.id.img1, photo("invoice7.png"));
		pick(add, R.id.img2, photo("warranty7.png"));
		add.findViewById(R.id.submit).performClick();
		assertEquals(add.getString(R.string.add_device_success), answer());
		Map<String, Object> device = row("Mygoods", "shopname", "丰泽家电城");
		// The brand is kept but goodsname and pic1 are stored empty, so the model from the earlier
		// pick was dropped.
		assertEquals("海尔||", device.get("brandname") + "|" + device.get("goodsname") + "|" + device.get("pic1"));
	}

	@Test
	public void deviceAddRefusesMissingOrUnsentPhotosAndReportsAnUnsentSave() throws Exception {
		// With no photo picked, the first submit stops at the first missing-photo reply. With img1
		// picked, the next submit stops at the second.
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		add.findViewById(R.id.submit).performClick();
		assertEquals(add.getString(R.string.fp_noexist), answer());
		pick(add, R.id.img1, photo("invoice6.png"));
		add.findViewById(R.id.submit).performClick();
		assertEquals(add.getString(R.string.sb_noexist), answer());
		// the FTP server refuses the warranty photo: its name is taken by a folder there
		assertTrue(new File(RepairServer.ftpRoot(), "imggs/warranty6.png").mkdir());
		pick(add, R.id.img2, photo("warranty6.png"));
		// The row count is taken before the failing submits, so both failures can be shown to
		// store nothing.
		int saved = RepairServer.rows("Mygoods").size();
		add.findViewById(R.id.submit).performClick();
		assertEquals(add.getString(R.string.uploa_file_failed), answer());
		// A failed upload leaves the form open, and the row count shows nothing was saved.
		assertFalse(add.isFinishing());
		assertEquals(saved, RepairServer.rows("Mygoods").size());

		// the photos go up, but the backend cannot be reached for the save
		assertTrue(new File(RepairServer.ftpRoot(), "imggs/warranty6.png").delete());
		// try-with-resources closes backendUnreachable, so the backend comes back even if the
		// assertion inside fails.
		try (AutoCloseable down = backendUnreachable()) {
			add.findViewById(R.id.submit).performClick();
			assertEquals(add.getString(R.string.add_device_failed), answer());
		}
		assertFalse(add.isFinishing());
		assertEquals(saved, RepairServer.rows("Mygoods").size());
	}

	@Test
	public void categorySelectBrowsesTwoLevels() throws Exception {
		CategorySelectActivity select = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
		ListView domains = (ListView) select.findViewById(R.id.big_class_listv);
		ListView second = (ListView) select.findViewById(R.id.sec_class_listv);
		// The first list holds 11 entries. Tapping index 3 and then index 0 checks that the second
		// list is replaced each time, not appended to.
		waitFor(() -> domains.getAdapter() != null && domains.getAdapter().getCount() == 11);
		shadowOf(domains).performItemClick(3);
		waitFor(() -> second.getAdapter() != null && rows(second).equals("冰箱 洗衣机 空调 "));
		shadowOf(domains).performItemClick(0);
		waitFor(() -> rows(second).equals("华为 小米 苹果 三星 "));
		shadowOf(second).performItemClick(1);
		// After the tap, a fresh getView for position 1 must carry the white3 colour as a
		// ColorDrawable background; the cast fails if any other drawable type is used.
		View row = second.getAdapter().getView(1, null, second);
		assertEquals(select.getResources().getColor(R.color.white3), ((ColorDrawable) row.getBackground()).getColor());
	}

	/**
	 * Inflates each adapter row with a null convertView and joins the txtView texts, each followed
	 * by a space, so a two-row list gives "A B ".
	 */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtView)).getText()).append(' ');
		}
		return rows.toString();
	}

	@Test
	public void repairFormTakesDateAndPhotoAndSendsNothing() throws Exception {
		RepairAddActivity form = Robolectric.buildActivity(RepairAddActivity.class).setup().get();
		form.findViewById(R.id.maintain_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 is March because months are zero-based, which gives the field text 2014-3-5.
		date.updateDate(2014, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-3-5", text(form, R.id.maintain_time));
		ImageView img2 = (ImageView) form.findViewById(R.id.img2);
		Object placeholder = img2.getDrawable();
		pick(form, R.id.img2, photo("repair.png"));
		// This only checks that the drawable changed from the placeholder, not which picture is
		// now shown.
		assertNotEquals(placeholder, img2.getDrawable());
		type(form, R.id.maintain_project, "换屏");
		form.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After submit and idling, the form must neither finish nor leave an alert dialog showing.
		assertFalse(form.isFinishing() || ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}

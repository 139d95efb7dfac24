/*
 * Runs the shop jobs end to end against the in-process test server. centre logs a seed user in by
 * writing the login preferences and launching from the splash screen, and the tests then reach the
 * shop application form, the shop data editor and the services list from the personal centre. The
 * form and editor tests fill fields and feed images back through pick or a faked camera result.
 * They then submit, read the result through answer, and check the row stored in the server's Mend
 * or Business table. The last tests call AWLocalInterface directly on the service marks and check
 * the form's empty-field messages.
 */
package com.pellabex.phonerepair.views;

import static com.pellabex.phonerepair.AppTestRunner.backendUnreachable;
import static com.pellabex.phonerepair.AppTestRunner.waitFor;
import static com.pellabex.phonerepair.AppTestRunner.nextStarted;
import static com.pellabex.phonerepair.AppTestRunner.shownSizes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.ClientActivity;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import repairserver.RepairServer;

/** Shop jobs M1-M3 from the launcher, logged in as a seed user, and the rules of the service marks and the shop form. */
@RunWith(AppTestRunner.class)
public class ShopJobsTest {

	/** Logged in as Login.dealLogin leaves it for the seed user, launcher, home, hp_center. */
	static PhoneCenterActivity centre(int ueid) throws InterruptedException {
		// Reads the seed user so that the stored account, password, type and shop state match what
		// the server holds for that id.
		Map<String, Object> user = row("User", "ueid", ueid);
		// commit writes synchronously, so the splash activity built next already sees the
		// logged-in state.
		RuntimeEnvironment.getApplication().getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE).edit()
				.putBoolean("ISLogin", true).putInt("UserID", ueid).putString("LastLogin", "pt")
				.putString("ueaccount", (String) user.get("ueaccount")).putString("uepassword", (String) user.get("uepassword"))
				.putString("ueleibie", String.valueOf(user.get("ueleibie"))).putString("mendstate", String.valueOf(user.get("mendstate")))
				.commit();
		// Splash starts home, and home's hp_center starts the centre; each activity is built from
		// the intent its predecessor started.
		Activity splash = Robolectric.buildActivity(ClientActivity.class).setup().get();
		Activity home = Robolectric.buildActivity(HomePageActivity.class, nextStarted(splash)).setup().get();
		home.findViewById(R.id.hp_center).performClick();
		return Robolectric.buildActivity(PhoneCenterActivity.class, nextStarted(home)).setup().get();
	}

	/** The shop user's centre item (0 shop data, 1 services) in the shop view that askfor_shop shows. */
	static Intent shopItem(PhoneCenterActivity centre, int position) throws InterruptedException {
		// For a shop user, askfor_shop switches the centre to the shop view, child 1 of the
		// switcher, instead of opening the form as it does for user 801 below.
		centre.findViewById(R.id.askfor_shop).performClick();
		ViewSwitcher switcher = (ViewSwitcher) centre.findViewById(R.id.sj_switcher);
		shadowOf((ListView) switcher.getChildAt(1).findViewById(R.id.mygome_my_info_list)).performItemClick(position);
		return nextStarted(centre);
	}

	/** Waits for the message dialog, presses its button and returns its text. */
	static String answer() throws InterruptedException {
		// Progress dialogs are AlertDialogs too, so they are skipped, and the wait lasts until the
		// message dialog is actually showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// Pressing the negative button and then idling lets the screen react, for instance by
		// finishing after a success.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** A small real image file, as a gallery or camera leaves it. */
	static Uri photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 40 by 30 single-colour bitmap compressed to PNG gives the screen a real file it can
		// decode and upload.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	static Uri photo(String name) throws Exception {
		return photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}

	/** Taps the image, chooses 本地图片 and hands the file back as the gallery would. */
	static void pick(Activity activity, int imageId, Uri photo) {
		activity.findViewById(imageId).performClick();
		// Item 0 of the source dialog is the gallery; item 1, used for img2 below, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picked image's URI arrives as the result data, just as a gallery returns it.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
	}

	static Map<String, Object> row(String module, String key, Object value) {
		for (Map<String, Object> row : RepairServer.rows(module)) {
			// Both sides are compared as strings, so an int argument matches a stored number or
			// string alike. The first match is returned, and null means there is no such row.
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The device is at lat/lon and the geocoder names the place 福建 泉州 鲤城区 street 12号. */
	private static void place(double lat, double lon, String street) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("福建");
		address.setLocality("泉州");
		address.setSubLocality("鲤城区");
		address.setThoroughfare(street);
		address.setSubThoroughfare("12号");
		AppTestRunner.placeDevice(lat, lon, address);
	}

	@Test
	public void applyForShopFromCentre() throws Exception {
		// Placed before the form opens, because the form fills province, city, area and address
		// from this position on start.
		place(24.9080, 118.5880, "中山路");
		// Reports external storage as mounted for the camera step below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneCenterActivity centre = centre(801);
		centre.findViewById(R.id.askfor_shop).performClick();
		ActivityController<KDRegActivity> form = Robolectric.buildActivity(KDRegActivity.class, nextStarted(centre)).setup();
		KDRegActivity kd = form.get();
		waitFor(() -> text(kd, R.id.address).length() > 0);
		assertEquals("福建 泉州 鲤城区 中山路12号", text(kd, R.id.province) + " " + text(kd, R.id.city) + " " + text(kd, R.id.area) + " " + text(kd, R.id.address));
		// Only the leading digits of each coordinate are fixed, since the form may print more
		// decimals.
		assertTrue(text(kd, R.id.coord), text(kd, R.id.coord).matches("24\\.908\\d*,118\\.588\\d*"));
		// After the device moves, refresh relocates the form and replaces the address with the new
		// street.
		place(24.9150, 118.5860, "温陵路");
		kd.findViewById(R.id.refresh_btn).performClick();
		waitFor(() -> text(kd, R.id.address).equals("温陵路12号"));

		type(kd, R.id.address, "温陵路12号3楼");
		type(kd, R.id.mpoint_name, "温陵路手机快修");
		type(kd, R.id.linker_name, "陈新");
		type(kd, R.id.linker_num, "13900000801");
		type(kd, R.id.store_about, "手机换屏");
		// The button shows the work time spinner; position 2 is the entry the stored row later
		// holds as 9:00-21:00.
		kd.findViewById(R.id.work_time_btn).performClick();
		((Spinner) kd.findViewById(R.id.work_time_spinner)).setSelection(2);
		kd.findViewById(R.id.visit_yes).performClick();
		pick(kd, R.id.img1, photo("licence.png"));
		waitFor(() -> kd.findViewById(R.id.img1).getTag() != null);
		pick(kd, R.id.img11, photo("code.png"));
		waitFor(() -> kd.findViewById(R.id.img11).getTag() != null);
		kd.findViewById(R.id.img2).performClick();
		// Item 1 starts the camera with an output URI. The test stops the form as the camera
		// would, writes the photo at that URI, and only then returns a result with no data,
		// because the camera answers through the file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(kd).getNextStartedActivityForResult().intent;
		form.pause().stop();
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(kd).receiveResult(camera, Activity.RESULT_OK, null);
		// back from the camera the form locates again, and keeps the address typed by hand
		form.restart().resume();
		waitFor(() -> kd.findViewById(R.id.img2).getTag() != null);
		// While the backend is unreachable, submit shows the disconnect message and the form stays
		// open; closing the resource makes the backend reachable again for the real submit.
		try (AutoCloseable down = backendUnreachable()) {
			kd.findViewById(R.id.submit).performClick();
			assertEquals(kd.getString(R.string.network_disconnect), answer());
		}
		kd.findViewById(R.id.submit).performClick();

		assertEquals(kd.getString(R.string.kd_msg_success), answer());
		assertTrue(kd.isFinishing());
		// Each stored image path is built from the user id and a fixed name per image.
		Map<String, Object> shop = row("Mend", "userid", 801);
		assertEquals("温陵路手机快修|温陵路12号3楼|9:00-21:00|1|/imggs/801_yingyezhizhao.jpg|/imggs/801_zuzhijigoudaima.jpg|/imggs/801_shenfenzheng.jpg",
				shop.get("mtname") + "|" + shop.get("address") + "|" + shop.get("servetime") + "|" + shop.get("ifvisit") + "|"
						+ shop.get("licensecopy") + "|" + shop.get("licensecopy2") + "|" + shop.get("identity"));
		// The camera photo must have been uploaded to the server's FTP root, not just named in the
		// row.
		assertTrue(new File(RepairServer.ftpRoot(), "imggs/801_shenfenzheng.jpg").length() > 0);
	}

	@Test
	public void completeShopKeepsItsPhotos() throws Exception {
		PhoneCenterActivity centre = centre(802);
		centre.findViewById(R.id.askfor_shop).performClick();
		// User 802 already has a shop, so the form loads its stored data under the completion
		// title and shows its stored photos.
		KDRegActivity kd = Robolectric.buildActivity(KDRegActivity.class, nextStarted(centre)).setup().get();
		waitFor(() -> text(kd, R.id.mpoint_name).equals("鲤城数码维修"));
		assertEquals(kd.getString(R.string.sj_info_complete), text(kd, R.id.sj_title));
		assertEquals("黄丽", text(kd, R.id.linker_name));
		waitFor(() -> shownSizes(kd, R.id.img1).equals("80x60"));
		type(kd, R.id.address, "中山路8号");
		type(kd, R.id.linker_num, "13900000802");
		type(kd, R.id.store_about, "手机维修");
		kd.findViewById(R.id.submit).performClick();

		assertEquals(kd.getString(R.string.edit_msg_success), answer());
		Map<String, Object> shop = row("Mend", "userid", 802);
		// The shop keeps its id 812 and its licence photo path, even though no image was picked
		// again.
		assertEquals("812 中山路8号 13900000802 /imggs/802_yingyezhizhao.jpg",
				shop.get("mendid") + " " + shop.get("address") + " " + shop.get("linktel") + " " + shop.get("licensecopy"));
	}

	@Test
	public void editMyShopSavesOnBack() throws Exception {
		// Centre item 0 opens the shop data screen for shop user 803.
		MySJInfosActivity sj = Robolectric.buildActivity(MySJInfosActivity.class, shopItem(centre(803), 0)).setup().get();
		ViewGroup panel = (ViewGroup) sj.findViewById(R.id.base_panel);
		// The panel's rows are added only once the shop data arrives; each field is then found by
		// its tag.
		waitFor(() -> panel.getChildCount() > 0);
		TextView type = (TextView) panel.findViewWithTag("mttype");
		TextView visit = (TextView) panel.findViewWithTag("ifvisit");
		assertEquals("中山路家电快修 个体工商户 支持", ((TextView) panel.findViewWithTag("mtname")).getText() + " " + type.getText() + " " + visit.getText());
		waitFor(() -> shownSizes(sj, R.id.img1, R.id.img11, R.id.img2).equals("80x60 72x54 86x54"));

		EditText linkman = (EditText) panel.findViewWithTag("linkman");
		// The contact name is edited in place and confirmed with the ok button beside it.
		linkman.requestFocus();
		linkman.setText("郑小伟");
		((View) linkman.getParent()).findViewById(R.id.ok_btn).performClick();
		panel.findViewWithTag("servetime").performClick();
		((Spinner) sj.findViewById(R.id.work_time_spinner)).setSelection(3);
		visit.performClick();
		((Spinner) sj.findViewById(R.id.ifvisit_spinner)).setSelection(0);
		// Idling delivers the spinners' selection callbacks before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("郑小伟 24小时 不支持", linkman.getText() + " " + ((TextView) panel.findViewWithTag("servetime")).getText() + " " + visit.getText());
		sj.findViewById(R.id.img11).performClick();
		Intent image = shadowOf(sj).getNextStartedActivity();
		// Tapping a photo opens the image viewer with that photo's server path.
		assertEquals(ImageDetail.class.getName() + " /imggs/803_zuzhijigoudaima.jpg", image.getComponent().getClassName() + " " + image.getStringExtra("url"));

		// Back saves the edits and then finishes. The stored row holds the new contact, the new
		// hours and 0 for visits, and the shop name is unchanged.
		sj.onBackPressed();
		waitFor(sj::isFinishing);
		Map<String, Object> shop = row("Mend", "userid", 803);
		assertEquals("郑小伟 24小时 0 中山路家电快修", shop.get("linkman") + " " + shop.get("servetime") + " " + shop.get("ifvisit") + " " + shop.get("mtname"));
	}

	@Test
	public void addDeselectAndDeleteServices() throws Exception {
		// Item 1 opens the services list, where user 803 starts with two stored services.
		ActivityController<MyServices> services = Robolectric.buildActivity(MyServices.class, shopItem(centre(803), 1)).setup();
		ListView list = (ListView) services.get().findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		services.get().findViewById(R.id.add_myService).performClick();
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, nextStarted(services.get())).setup().get();
		// The services screen is paused and stopped while the picker runs, as it would be behind
		// it, so restarting it later lets it reload the list.
		services.pause().stop();
		ListView domains = (ListView) category.findViewById(R.id.big_class_listv);
		ListView subdomains = (ListView) category.findViewById(R.id.sec_class_listv);
		ListView brands = (ListView) category.findViewById(R.id.thr_class_listv);
		waitFor(() -> domains.getAdapter() != null);
		// In the rows notation, 手机 and 家电 are the domains that already have stored services.
		assertEquals("手机*|平板|电脑|家电*|", rows(domains));

		// Choosing 家电 and then 冰箱 shows 海尔 selected from storage. Tapping 美的 selects it, switching
		// to 手机 shows its two stored brands, and tapping 小米 deselects it.
		shadowOf(domains).performItemClick(3);
		waitFor(() -> subdomains.getAdapter() != null && rows(subdomains).equals("冰箱*|洗衣机|空调|"));
		shadowOf(subdomains).performItemClick(0);
		waitFor(() -> brands.getAdapter() != null && rows(brands).equals("不限|海尔+|美的|"));
		shadowOf(brands).performItemClick(2);
		waitFor(() -> rows(brands).equals("不限|海尔+|美的+|"));
		shadowOf(domains).performItemClick(0);
		waitFor(() -> rows(brands).equals("不限|华为+|小米+|苹果|"));
		shadowOf(brands).performItemClick(2);
		waitFor(() -> rows(brands).equals("不限|华为+|小米|苹果|"));
		category.findViewById(R.id.submit).performClick();
		waitFor(category::isFinishing);

		services.restart().resume();
		// After return, the list holds one row per domain and sub-domain pair, with that pair's
		// brands.
		waitFor(() -> marks(list).equals("家电冰箱:海尔,美的 手机:华为 "));
		// The list is measured and laid out so that row 1 exists as a child view that can be
		// long-pressed.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performLongClick();
		// Item 0 of the long-press menu deletes the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> marks(list).equals("家电冰箱:海尔,美的 "));
		// Counts the server's Business rows for user 803 to show the delete reached the server,
		// leaving one row.
		int left = 0;
		for (Map<String, Object> service : RepairServer.rows("Business")) {
			left += "803".equals(String.valueOf(service.get("userid"))) ? 1 : 0;
		}
		assertEquals(1, left);
	}

	/** The first four rows of a CategoryActivity column: * greyed as stored, + selected. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		Context context = list.getContext();
		// Reads at most four rows, inflating each through the adapter rather than from laid-out
		// children.
		for (int i = 0; i < Math.min(4, list.getAdapter().getCount()); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.txtView);
			// A row whose text has this colour gets the * mark.
			rows.append(text.getText()).append(text.getCurrentTextColor() == 0xA0A00000 ? "*" : "");
			// A row counts as selected only when its background is a plain colour equal to the
			// keyboard blue resource; any other background counts as unselected.
			boolean selected = row.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) row
					.getBackground()).getColor() == context.getResources().getColor(R.color.bangclepay_keyboard_blue);
			rows.append(selected ? "+|" : "|");
		}
		return rows.toString();
	}

	/** What MyServices lists: domain, sub-domain and brands of each row. */
	private static String marks(ListView list) {
		StringBuilder marks = new StringBuilder();
		// Each row adds domain and sub-domain joined together, then a colon, the brands and a
		// space, so a row with no sub-domain reads like 手机:华为.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			marks.append(((TextView) row.findViewById(R.id.weixiu_bigproj)).getText()).append(((TextView) row.findViewById(R.id.weixiu_smallproj)).getText())
					.append(':').append(((TextView) row.findViewById(R.id.weixiu_logos)).getText()).append(' ');
		}
		return marks.toString();
	}

	@Test
	public void serviceMarksFollowTheStoredServices() {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("userid", 802);
		// Fetches user 802's two stored services first; the existence checks below expect exactly
		// those services' marks.
		List<Map<String, Object>> stored = AWLocalInterface.myBusinessList4Http(app, user);
		assertEquals(2, stored.size());
		// A null sub-domain or brand leaves that level unchecked, and a brand is found only under
		// the domain and sub-domain it was stored with.
		assertTrue(exists("手机", null, null) && exists("家电", "冰箱", null) && exists("手机", null, "小米") && exists("家电", "冰箱", "美的"));
		assertFalse(exists("家电", "洗衣机", null) || exists("手机", null, "苹果") || exists("家电", "冰箱", "华为"));

		// brand rows as CategoryActivity hands them over on deselection
		assertTrue(AWLocalInterface.removeServiceMark(app, brand("家电", "冰箱", "美的")) > 0);
		assertTrue(AWLocalInterface.removeServiceMark(app, brand("手机", null, "小米")) > 0);
		assertFalse(exists("家电", "冰箱", "美的") || exists("手机", null, "小米"));
		assertTrue(exists("家电", "冰箱", "海尔") && exists("手机", null, "华为"));
		// Removing a brand that is not marked returns -1, while a removal that happens returns a
		// positive value.
		assertEquals(-1, AWLocalInterface.removeServiceMark(app, brand("手机", null, "苹果")));
	}

	private static boolean exists(String domain, String domain1, String mark) {
		Map<String, Object> service = new HashMap<String, Object>();
		service.put("domain", domain);
		service.put("domain1", domain1);
		service.put("mark", mark);
		return AWLocalInterface.isExistService(RuntimeEnvironment.getApplication(), service);
	}

	private static Map<String, Object> brand(String ftitle, String stitle, String brandname) {
		Map<String, Object> brand = new HashMap<String, Object>();
		brand.put("datatype", "1");
		brand.put("ftitle", ftitle);
		brand.put("stitle", stitle);
		brand.put("brandname", brandname);
		return brand;
	}

	@Test
	public void shopFormNamesTheEmptyField() throws Exception {
		// Built with no intent and no login. Each submit reports the first empty field in form
		// order, and the form stays open.
		KDRegActivity kd = Robolectric.buildActivity(KDRegActivity.class).setup().get();
		kd.findViewById(R.id.submit).performClick();
		assertEquals("店铺名称为空", answer());
		type(kd, R.id.mpoint_name, "新店");
		kd.findViewById(R.id.submit).performClick();
		assertEquals("省份为空", answer());
		// Filling province through coord lets the check move on to the contact field.
		for (int id : new int[] {R.id.province, R.id.city, R.id.area, R.id.address, R.id.coord}) {
			type(kd, id, "福建");
		}
		kd.findViewById(R.id.submit).performClick();
		assertEquals("联系人为空", answer());
		assertFalse(kd.isFinishing());
	}
}

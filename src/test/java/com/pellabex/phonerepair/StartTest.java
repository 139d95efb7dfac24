/*
 * Checks the first start and the local tables it seeds. The launch screen hands over to home,
 * addresses can be imported from CSV and queried by province, and the home categories keep their
 * seeded order. The tests run under AppTestRunner, so each one begins with a new application and a
 * released database helper.
 */
package com.pellabex.phonerepair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.PellaBexDatabaseHelper;
import com.pellabex.phonerepair.views.HomePageActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launcherImportsAddressesAndReachesHomeWithCategories() throws Exception {
		ActivityController<ClientActivity> splash = Robolectric.buildActivity(ClientActivity.class).setup();
		// Polls for up to 15 s, running the main looper, until the splash screen starts its next
		// activity.
		Intent next = AppTestRunner.nextStarted(splash.get());
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// Cities come back in the order the launch import stored them.
		assertArrayEquals(new String[] {"福州", "厦门", "泉州"}, AWLocalInterface.selectCitys(context, "福建"));

		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listV);
		// The test waits because the adapter may be set after setup returns.
		AppTestRunner.waitFor(() -> list.getAdapter() != null);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("手机", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
	}

	@Test
	public void csvImportNeedsAnIdentifierHeader() throws Exception {
		PellaBexDatabaseHelper db = PellaBexDatabaseHelper.getInstance(context);
		File csv = new File(context.getCacheDir(), "a.csv");
		FileWriter out = new FileWriter(csv);
		out.write("省份,城市\n福建,福州\n");
		out.close();
		// A header with no column title the import recognises is refused before any row is stored.
		assertTrue(db.importCsvFileToTable("db_address", csv.getPath(), 2, "32").startsWith("no true columnTitle"));

		// a byte order mark before the header, a title more than asked for, then the same file again
		out = new FileWriter(csv);
		out.write("\uFEFFPROVINCE,CITY,ZIP\n福建,福州\n浙江,杭州\n");
		out.close();
		// The byte order mark and the upper-case titles are still matched, and the extra ZIP
		// column is ignored.
		assertEquals("success", db.importCsvFileToTable("db_address", csv.getPath(), 2, "32"));
		// Importing the same file again is refused, and the query below shows 杭州 stored only once.
		assertEquals("last line record exist", db.importCsvFileToTable("db_address", csv.getPath(), 2, "32"));
		assertArrayEquals(new String[] {"杭州"}, AWLocalInterface.selectCitys(context, "浙江"));
	}

	@Test
	public void homeCategoriesAreSeededInOrderAndARestoredOneComesLast() {
		List<Map<String, Object>> all = AWLocalInterface.queryAllDbHome(context);
		assertEquals(11, all.size());
		assertEquals("工程机械", all.get(10).get("title"));
		assertEquals(R.drawable.hp_icon_gcjx, all.get(10).get("drawable"));

		String pad = (String) all.get(1).get("id");
		// Flag "1" takes the second category out of the shown list, so 电脑 moves up from third to
		// second; "0" puts it back at the end, as item 10.
		AWLocalInterface.updateDbHome(pad, "1", context);
		assertEquals("电脑", AWLocalInterface.querySelectDbHome(context).get(1).get("title"));
		AWLocalInterface.updateDbHome(pad, "0", context);
		List<Map<String, Object>> shown = AWLocalInterface.querySelectDbHome(context);
		assertEquals(11, shown.size());
		assertEquals("平板", shown.get(10).get("title"));
	}
}

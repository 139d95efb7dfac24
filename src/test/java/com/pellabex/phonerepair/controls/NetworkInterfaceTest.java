package com.pellabex.phonerepair.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pellabex.phonerepair.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import repairserver.RepairServer;

/** The backend's jobs through the app's own calls, against the replacement server. */
@RunWith(AppTestRunner.class)
public class NetworkInterfaceTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private static final String[] LOGIN_KEYS = {"ueaccount", "uepassword"};

	@Test
	public void registeredAccountLogsInAndWrongPasswordDoesNot() {
		Map<String, Object> saved = AWNetworkInterface.userSave4Http(context, new String[] {"ueaccount", "uepassword", "uevermail"},
				new String[] {"lin", "pw1234", "lin@example.com"});
		assertEquals("1", String.valueOf(saved.get("result")));

		Map<String, Object> user = AWNetworkInterface.userLoginHttp(context, LOGIN_KEYS, new String[] {"lin", "pw1234"});
		assertTrue((Integer) user.get("ueid") > 0);
		assertNull(AWNetworkInterface.userLoginHttp(context, LOGIN_KEYS, new String[] {"lin", "wrong"}).get("ueid"));

		Map<String, Object> again = AWNetworkInterface.userSave4Http(context, new String[] {"ueaccount", "uepassword", "uevermail"},
				new String[] {"lin", "other", "lin@example.com"});
		assertFalse("1".equals(String.valueOf(again.get("result"))));
	}

	@Test
	public void profileUpdateShowsOnTheNextRead() {
		Map<String, Object> user = AWNetworkInterface.userEdit4Http(context, "1");
		user.put("ueId", 1);
		user.put("tel", "0591-12345678");
		AWNetworkInterface.userUpdate4Http(context, user);
		assertEquals("0591-12345678", AWNetworkInterface.userEdit4Http(context, "1").get("tel"));
	}

	@Test
	public void shopsAreFilteredAndCachedAsTheLastCallGotThem() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("province", "福建");
		params.put("city", "福州");
		params.put("domain", "手机");
		params.put("mark", "华为");
		List<Map<String, Object>> shops = AWLocalInterface.mendList4Http(context, params);
		assertEquals(1, shops.size());
		assertEquals(201, shops.get(0).get("mendid"));

		List<Map<String, Object>> cached = AWLocalInterface.mendList4HttpCache(context, params);
		assertEquals(1, cached.size());
		assertEquals("201", cached.get(0).get("mendid"));
	}

	@Test
	public void filteredCountMatchesTheFilteredListAndItsCarriers() {
		String[] keys = {"pubpricebegin", "pubpriceend", "nettype2"};
		Object[] values = {1500, 3000, "联通"};
		int count = AWNetworkInterface.mobileList4HttpCount(context, keys, values);
		Map<String, Object> split = AWLocalInterface.mobileKeyword4HttpList(context, keys, values);
		assertEquals(4, count);
		assertEquals(count, ((List<?>) split.get("AllList")).size());
		// 101 and 103 carry both 移动 and 联通 nets, 105 only 联通; 106's name says 移动版, which wins over its nets
		assertEquals(3, ((List<?>) split.get("YidongList")).size());
		assertEquals(3, ((List<?>) split.get("LiantongList")).size());
		assertEquals(0, ((List<?>) split.get("DianxinList")).size());
	}

	@Test
	public void savedDeviceIsListedUntilDeleted() {
		Map<String, Object> device = new HashMap<String, Object>();
		device.put("userid", 1);
		device.put("goodsname", "小米4");
		device.put("goodstype", "手机");
		device.put("shopname", "鼓楼数码");
		assertEquals(1, AWNetworkInterface.mygoodsSave4Http(context, device));

		Map<String, Object> mine = new HashMap<String, Object>();
		mine.put("userid", 1);
		List<Map<String, Object>> devices = AWNetworkInterface.mygoodsList4Http(context, mine);
		assertEquals("鼓楼数码", devices.get(devices.size() - 1).get("shopname"));

		AWNetworkInterface.mygoodsDeleteHttp(context, String.valueOf(devices.get(devices.size() - 1).get("goodsid")));
		assertEquals(devices.size() - 1, AWNetworkInterface.mygoodsList4Http(context, mine).size());
	}

	@Test
	public void photoIsUploadedUnderImggs() throws Exception {
		File photo = new File(context.getCacheDir(), "1_shenfenzheng.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] {1, 2, 3});
		out.close();
		assertEquals("/imggs/1_shenfenzheng.jpg", AWLocalInterface.uploadFile(context, photo.getAbsolutePath()));
		assertEquals(3, new File(RepairServer.ftpRoot(), "imggs/1_shenfenzheng.jpg").length());
	}

	@Test
	public void failedCallTellsTheAppTheNetworkIsDown() {
		assertTrue(AWNetworkInterface.repairList4Http(context, new String[] {"id"}, new String[] {"1"}).isEmpty());
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		assertEquals(context.getPackageName() + "network_disconnect", sent.get(sent.size() - 1).getAction());
	}
}

/*
 * Checks two small local tables. Search words are stored once and found by prefix. Cached network
 * answers are stored as a list's toString() text and parsed back into maps of strings.
 */
package com.pellabex.phonerepair.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.pellabex.phonerepair.AppTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LocalTablesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The values include commas, '=' and a number, so the parsing of toString() text is tested on
	 * them.
	 */
	private static Map<String, Object> phone(int id) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("goodsid", String.valueOf(id));
		item.put("goodsname", "手机" + id);
		item.put("pubprice", 1000 + id);
		item.put("pic1", "phone/" + id + ".png");
		item.put("coord", "26.0852,119.3019");
		item.put("intro", "a=b");
		return item;
	}

	@Test
	public void searchWordsAreKeptOnceAndSuggestedByPrefix() {
		assertTrue(AWLocalInterface.addSearchWords("小米4", context) > 0);
		assertTrue(AWLocalInterface.addSearchWords("华为", context) > 0);
		// A repeated word is refused with -22 instead of getting a second row.
		assertEquals(-22, AWLocalInterface.addSearchWords("小米4", context));

		// Only words starting with 小 match, so 华为 is not returned.
		Cursor cursor = AWLocalInterface.getKeywordsCursor(context, "小");
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("小米4", cursor.getString(cursor.getColumnIndex("keyword")));
		cursor.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void networkCacheGivesBackTheListAsStrings() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(phone(1));
		list.add(phone(2));
		// Empty text is refused with -1, and nothing is stored.
		assertEquals(-1, AWLocalInterface.catcheNetData(context, "key", ""));
		AWLocalInterface.catcheNetData(context, "key", list.toString());
		list.remove(1);
		// A second save under the same key replaces the first, so only one item comes back.
		AWLocalInterface.catcheNetData(context, "key", list.toString());

		List<Map<String, Object>> cached = (List<Map<String, Object>>) AWLocalInterface.loadNetData(context, "key").get("Root");
		assertEquals(1, cached.size());
		assertEquals("1001", cached.get(0).get("pubprice"));
		assertEquals("手机1", cached.get(0).get("goodsname"));
		// The comma and the '=' survive inside values, and no extra keys appear: six entries, as
		// put in.
		assertEquals("26.0852,119.3019 a=b 6", cached.get(0).get("coord") + " " + cached.get(0).get("intro") + " " + cached.get(0).size());

		AWLocalInterface.clearDataCatcheNet(context);
		assertEquals(null, AWLocalInterface.loadNetData(context, "key").get("Root"));
	}
}

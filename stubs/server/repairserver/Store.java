// Stand-in for the data of the app's own server, which cannot be had: the rows of each module, first
// loaded from data.txt, and the actions the app calls on them. RepairServer carries them over HTTP.
package repairserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
	// the key of each module's row id; goodsid and brandid are Strings, the other ids Integers
	private static final Map<String, String> ID_KEYS = Map.of("User", "ueid", "Mend", "mendid", "Charger", "chargerid",
			"Business", "busiid", "Mygoods", "goodsid", "Brand", "brandid", "Mobiledata", "goodsid", "Basedata", "dataid",
			"Advertise", "adid");
	// filters on a number: pubpricebegin/pubpriceend bound pubprice, scrnsizebegin/scrnsizeend bound scrnsize
	private static final Pattern RANGE = Pattern.compile("(pubprice|scrnsize)(begin|end)");
	// filters met by a row whose value contains the one sent (a list of brands or networks, a year)
	private static final Set<String> CONTAINED = Set.of("mark", "nettype2", "sysid", "issuedate");

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private int lastId;

	/** Loads the rows of data.txt: "Module|key=value|...", a value "#12" is an Integer, "@2014-09-01" a Date. */
	Store(File data) throws IOException, ParseException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (String module : ID_KEYS.keySet()) {
			tables.put(module, new ArrayList<Map<String, Object>>());
		}
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("//")) {
				continue;
			}
			String[] fields = line.split("\\|");
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i < fields.length; i++) {
				String key = fields[i].substring(0, fields[i].indexOf('='));
				String value = fields[i].substring(key.length() + 1);
				row.put(key, value.startsWith("#") ? (Object) Integer.valueOf(value.substring(1))
						: value.startsWith("@") ? day.parse(value.substring(1)) : value);
			}
			tables.get(fields[0]).add(row);
			Object id = row.get(ID_KEYS.get(fields[0]));
			if (id != null) {
				lastId = Math.max(lastId, Integer.parseInt(id.toString()));
			}
		}
		for (String module : ID_KEYS.keySet()) {
			for (Map<String, Object> row : tables.get(module)) {
				row.putIfAbsent(ID_KEYS.get(module), newId(module));
			}
		}
	}

	/** The rows a module holds now. */
	List<Map<String, Object>> rows(String module) {
		return tables.get(module);
	}

	/** The answer to Module/action.do for the keys sent (items: the list Business/save4http sends); null if there is no such action. */
	Object answer(String module, String action, Map<String, Object> q, List<Map<String, Object>> items) {
		List<Map<String, Object>> rows = tables.get(module);
		if (rows == null) {
			return null;
		}
		String idKey = ID_KEYS.get(module);
		switch (module + "/" + action) {
		case "User/save4http":
			if (str(q.get("ueaccount")).isEmpty()) {
				return result(0, "账号不能为空");
			}
			if (first(rows, "ueaccount", q.get("ueaccount")) != null) {
				return result(0, "该账号已注册");
			}
			addUser(q);
			return result(1, "注册成功");
		case "User/login":
			Map<String, Object> user = first(rows, "ueaccount", q.get("ueaccount"));
			boolean match = user != null && !str(q.get("uepassword")).isEmpty() && str(q.get("uepassword")).equals(str(user.get("uepassword")));
			return match ? user : new HashMap<String, Object>();
		case "User/login4other":
			// the first login with an openid or weixinid makes its user, named by the nickname sent
			String key = q.containsKey("openid") ? "openid" : "weixinid";
			user = first(rows, key, q.get(key));
			if (user == null && !str(q.get(key)).isEmpty() && !str(q.get("ueaccount")).isEmpty()) {
				user = addUser(q);
			}
			return user != null ? user : new HashMap<String, Object>();
		case "User/update4http":
			return update(first(rows, idKey, q.get("ueId")), idKey, q);
		case "Mend/save4http":
			return saveShop(q);
		case "Mend/update4http":
			return update(q.containsKey(idKey) ? first(rows, idKey, q.get(idKey)) : first(rows, "userid", q.get("ueId")), idKey, q);
		case "Business/save4http":
			if (items == null) {
				return result(0, "没有数据");
			}
			for (Map<String, Object> item : items) {
				// one row per user, domain and sub-domain: the app sends that row's whole brand list again
				rows.removeIf(row -> str(row.get("userid")).equals(str(item.get("userid")))
						&& str(row.get("domain")).equals(str(item.get("domain"))) && str(row.get("domain1")).equals(str(item.get("domain1"))));
				add(module, new HashMap<String, Object>(item));
			}
			return result(1, null);
		case "Business/delete4http":
			return result(rows.remove(first(rows, idKey, q.get(idKey))) ? 1 : 0, null);
		case "Mygoods/save4http":
			if (first(tables.get("User"), "ueid", q.get("userid")) == null) {
				return 0;
			}
			add(module, new HashMap<String, Object>(q));
			return 1;
		case "Mygoods/delete4http":
			return rows.remove(first(rows, idKey, q.get(idKey))) ? 1 : 0;
		case "Mygoods/showGoods":
			return find("Mobiledata", q);
		case "Mobiledata/queryCount":
			return find(module, q).size();
		}
		switch (action) {
		case "list4http":
		case "listByKey4http":
			return page(find(module, q), q);
		case "edit4http":
			Map<String, Object> row = first(rows, idKey, q.get("User".equals(module) ? "ueId" : idKey));
			if (row != null) {
				return row;
			}
			// the callers of Mend and Charger take "-1" for no such row, the others an empty map
			return "Mend".equals(module) || "Charger".equals(module) ? "-1" : new HashMap<String, Object>();
		}
		return null;
	}

	private Map<String, Object> addUser(Map<String, Object> q) {
		Map<String, Object> user = new HashMap<String, Object>(q);
		user.put("ueleibie", 0);
		user.put("regdate", new Date());
		return add("User", user);
	}

	/** A user's shop application: a new shop or the user's shop completed. There is no reviewer here, so it is listed at once. */
	private Map<String, Object> saveShop(Map<String, Object> q) {
		Map<String, Object> user = first(tables.get("User"), "ueid", q.get("userid"));
		if (user == null) {
			return result(0, "请先登录");
		}
		Map<String, Object> shop = first(tables.get("Mend"), "userid", q.get("userid"));
		if (shop == null) {
			shop = add("Mend", new HashMap<String, Object>());
			shop.put("state", 1);
			shop.put("regdate", new Date());
		}
		shop.putAll(q);
		user.put("ueleibie", 1);
		user.put("mendstate", 1);
		return result(1, "提交成功");
	}

	/** Replaces the fields sent in the row; ueId only names the user. */
	private static Map<String, Object> update(Map<String, Object> row, String idKey, Map<String, Object> q) {
		if (row == null) {
			return result(0, "记录不存在");
		}
		Object id = row.get(idKey);
		row.putAll(q);
		row.remove("ueId");
		row.put(idKey, id);
		return result(1, null);
	}

	private Map<String, Object> add(String module, Map<String, Object> row) {
		row.put(ID_KEYS.get(module), newId(module));
		tables.get(module).add(row);
		return row;
	}

	private Object newId(String module) {
		lastId++;
		String key = ID_KEYS.get(module);
		return "goodsid".equals(key) || "brandid".equals(key) ? (Object) String.valueOf(lastId) : Integer.valueOf(lastId);
	}

	/** The rows that meet every filter sent; a shop meets domain, domain1 and mark itself or by one of its owner's Business rows. */
	private List<Map<String, Object>> find(String module, Map<String, Object> q) {
		Map<String, Object> own = new HashMap<String, Object>(q);
		Map<String, Object> service = new HashMap<String, Object>();
		if ("Mend".equals(module)) {
			for (String key : new String[] {"domain", "domain1", "mark"}) {
				service.put(key, own.remove(key));
			}
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : tables.get(module)) {
			if (matches(row, own) && (matches(row, service) || offers(row.get("userid"), service))) {
				found.add(row);
			}
		}
		return found;
	}

	private boolean offers(Object userid, Map<String, Object> service) {
		for (Map<String, Object> row : tables.get("Business")) {
			if (userid != null && str(userid).equals(str(row.get("userid"))) && matches(row, service)) {
				return true;
			}
		}
		return false;
	}

	/** "" or null filters nothing; keyword is looked for in the names; see RANGE and CONTAINED; else the values are equal. */
	private static boolean matches(Map<String, Object> row, Map<String, Object> q) {
		for (Map.Entry<String, Object> filter : q.entrySet()) {
			String key = filter.getKey();
			String want = str(filter.getValue());
			if (want.isEmpty() || "pagesize".equals(key) || "pagenumber".equals(key)) {
				continue;
			}
			Matcher range = RANGE.matcher(key);
			boolean ok = false;
			if ("keyword".equals(key)) {
				for (String name : row.keySet()) {
					ok |= name.endsWith("name") && str(row.get(name)).toLowerCase().contains(want.toLowerCase());
				}
			} else if (range.matches()) {
				double have = number(row.get(range.group(1)));
				ok = "begin".equals(range.group(2)) ? have >= number(want) : have <= number(want);
			} else if (CONTAINED.contains(key)) {
				ok = str(row.get(key)).contains(want);
			} else {
				ok = str(row.get(key)).equals(want);
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> q) {
		int size = (int) number(q.get("pagesize"));
		if (size <= 0) {
			return rows;
		}
		int from = Math.min(rows.size(), (Math.max((int) number(q.get("pagenumber")), 1) - 1) * size);
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static Map<String, Object> first(List<Map<String, Object>> rows, String key, Object value) {
		String want = str(value);
		for (Map<String, Object> row : rows) {
			if (!want.isEmpty() && want.equals(str(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> result(int result, String msg) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("result", result);
		if (msg != null) {
			answer.put("msg", msg);
		}
		return answer;
	}

	private static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	private static double number(Object value) {
		try {
			return Double.parseDouble(str(value));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}

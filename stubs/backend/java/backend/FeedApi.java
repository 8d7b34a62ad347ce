// Stands in for the app's server: the home feed (Api/Cdfer/index by city, category and page), the
// city list, the hot search words and the article search; also the list entry (the app's Article)
// that every article list answers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.map;
import static backend.Store.str;

final class FeedApi {
	/** Rows per page: the app asks for the next page while a page is full (10 rows). */
	static final int PAGE = 10;
	/** 成都市, the city_id the app sends before a city was saved; also the answer for an unknown city. */
	static final String DEFAULT_CITY = "510100";

	static void register() {
		Backend.route("api/cdfer/index", FeedApi::index);
		Backend.route("api/cdfer/getCitys", FeedApi::getCitys);
		Backend.route("api/cdfer/get_hot_searches", FeedApi::hotSearches);
		Backend.route("api/cdfer/search", FeedApi::search);
	}

	/**
	 * city_id or city_name (an unknown one gives the default city), type (category id), page -> MainVo:
	 * city, ads, recommend_articles (rush-buy goods on sale), items (categories), articles (newest first).
	 * Without a city (category lists) articles of every city are listed.
	 */
	static Object index(Request r) {
		Store s = Backend.store();
		JsonObject city = null, u = s.optUser(r);
		String name = r.p("city_name").trim();
		for (JsonObject c : s.table("cities"))
			if (!name.isEmpty() ? name.equals(str(c, "city_name")) || (name + "市").equals(str(c, "city_name")) : str(c, "id").equals(r.p("city_id"))) city = c;
		if (city == null) city = s.find("cities", "id", DEFAULT_CITY);
		boolean byCity = !name.isEmpty() || !r.p("city_id").isEmpty();
		String cityId = str(city, "id"), type = r.p("type");
		List<JsonObject> list = new ArrayList<>(), rush = new ArrayList<>(), ads = new ArrayList<>();
		List<Object> items = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject a : articles()) {
			if (byCity && !cityId.equals(str(a, "city_id"))) continue;
			JsonObject g = part(a, "goods");
			if (g != null && !"1".equals(str(a, "is_ad")) && now < secs(str(g, "end_time"))) rush.add(entry(a, u));
			if (type.isEmpty() || type.equals(str(a, "cate_id"))) list.add(entry(a, u));
		}
		for (JsonObject ad : s.table("ads"))
			if ("0".equals(str(ad, "city_id")) || cityId.equals(str(ad, "city_id"))) ads.add(pick(ad, "thumb", "link"));
		for (JsonObject c : s.table("categories")) items.add(map("name", str(c, "name"), "thumb", str(c, "thumb"), "type", str(c, "id")));
		return map("city", pick(city, "id", "city_name"), "ads", ads, "recommend_articles", rush, "items", items, "articles", page(list, r.intP("page", 1)));
	}

	/** data.allcitys: letter -> cities (id, city_name) in letter order; hotcity: the hot ones. */
	static Object getCitys(Request r) {
		Map<String, List<JsonObject>> all = new TreeMap<>();
		List<JsonObject> hot = new ArrayList<>();
		for (JsonObject c : Backend.store().table("cities")) {
			all.computeIfAbsent(str(c, "letter"), k -> new ArrayList<>()).add(pick(c, "id", "city_name"));
			if ("1".equals(str(c, "hot"))) hot.add(pick(c, "id", "city_name"));
		}
		return map("allcitys", all, "hotcity", hot);
	}

	/** word_limit: how many hot words -> search_hot_words (title of each). */
	static Object hotSearches(Request r) {
		List<Object> words = new ArrayList<>();
		int limit = r.intP("word_limit", Integer.MAX_VALUE);
		for (JsonObject w : Backend.store().table("hot_words")) if (words.size() < limit) words.add(map("title", str(w, "word")));
		return map("search_hot_words", words);
	}

	/** keyword, page -> articles whose title, description, tags or category contain the keyword. */
	static Object search(Request r) {
		String k = r.need("keyword", "请输入关键字").toLowerCase();
		JsonObject u = Backend.store().optUser(r);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : articles())
			if ((str(a, "title") + "\n" + str(a, "desc") + "\n" + str(a, "tags") + "\n" + str(a, "cate_name")).toLowerCase().contains(k)) found.add(entry(a, u));
		return page(found, r.intP("page", 1));
	}

	// ---- shared with the other areas

	/** Every article, newest first. */
	static List<JsonObject> articles() {
		List<JsonObject> l = new ArrayList<>(Backend.store().table("articles"));
		l.sort(Comparator.comparingLong((JsonObject a) -> Long.parseLong(str(a, "create_time"))).reversed());
		return l;
	}

	/** Page number page (from 1) of l, PAGE rows each. */
	static <T> List<T> page(List<T> l, int page) {
		int from = (Math.max(1, page) - 1) * PAGE;
		return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size())));
	}

	/** The article's goods or activity block (content.goods / content.activity), or null. */
	static JsonObject part(JsonObject a, String name) {
		JsonObject c = a.getAsJsonObject("content");
		return c == null || !c.has(name) ? null : c.getAsJsonObject(name);
	}

	/** A seed time ("yyyy-MM-dd HH:mm", local) or unix seconds, as unix seconds; 0 when empty. */
	static long secs(String t) {
		if (t.isEmpty()) return 0;
		return t.matches("\\d+") ? Long.parseLong(t) : LocalDateTime.parse(t.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** The red money a goods or activity block allows per order ("0" when it takes none). */
	static String red(JsonObject g) {
		return "0".equals(str(g, "redmoney")) || str(g, "redmoney_most").isEmpty() ? "0" : str(g, "redmoney_most");
	}

	/** Whether the user (may be null) liked the article. */
	static boolean liked(JsonObject u, String articleId) {
		if (u != null) for (JsonObject l : Backend.store().table("likes")) if (str(l, "uid").equals(str(u, "uid")) && str(l, "article_id").equals(articleId)) return true;
		return false;
	}

	/**
	 * An article as the lists show it (the app's Article): type "2" goods, "3" activity, "1" anything else
	 * (tips: description, likes, comments); extend holds the goods' or activity's price, times and sales.
	 */
	static JsonObject entry(JsonObject a, JsonObject u) {
		JsonObject e = pick(a, "id", "title", "thumb", "desc", "cate_name", "color", "is_ad", "link", "reply_count", "zan_num");
		JsonObject g = part(a, "goods"), act = part(a, "activity");
		e.addProperty("type", g != null ? "2" : act != null ? "3" : "1");
		e.addProperty("is_zaned", liked(u, str(a, "id")) ? 1 : 0);
		JsonArray tags = new JsonArray();
		for (String t : str(a, "tags").split(",")) if (!t.isEmpty()) tags.add(Backend.GSON.toJsonTree(map("title", t)));
		e.add("tags", tags);
		if (g != null || act != null) {
			JsonObject b = g != null ? g : act;
			String start = String.valueOf(secs(str(b, "start_time"))), end = String.valueOf(secs(str(b, "end_time")));
			e.add("extend", Backend.GSON.toJsonTree(map("begin_time", start, "begin_time_stamp", start, "end_time_stamp", end,
					"address", str(b, "address"), "price", str(b, g != null ? "price" : "cost"), "old_price", str(b, g != null ? "old_price" : "old_cost"),
					"red", red(b), "sold", str(b, g != null ? "sold" : "applied_number"))));
		}
		return e;
	}

	/** A copy of the named fields that the row has. */
	static JsonObject pick(JsonObject row, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) if (row.has(f)) o.add(f, row.get(f).deepCopy());
		return o;
	}
}

// Stands in for the app's server: an article's detail (also as the shared WAP page), likes, comments
// with uploaded pictures, recommendations, and the app's about page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static backend.Backend.map;
import static backend.FeedApi.part;
import static backend.FeedApi.pick;
import static backend.Store.str;

final class ArticleApi {

	static void register() {
		Backend.route("api/cdfer/detail", ArticleApi::detail);
		Backend.route("api/cdfer/like_article", ArticleApi::likeArticle);
		Backend.route("api/cdfer/getRecommendList", ArticleApi::recommendList);
		Backend.route("api/comment/commentList", ArticleApi::commentList);
		Backend.route("api/comment/doComment", ArticleApi::doComment);
		Backend.route("api/comment/uploadPicture", ArticleApi::uploadPicture);
		Backend.route("wap/html/aboutFish", r -> html("关于渔乐宝", "<h1>渔乐宝</h1><p>钓场、渔具、活动与钓鱼技巧，一个应用全找到。</p>"));
	}

	/** id -> ArticleDetail; with _f=wap (the shared link) the article as a web page (show_thumb=1: with its cover). */
	static Object detail(Request r) {
		Store s = Backend.store();
		JsonObject a = article(r.p("id")), u = s.optUser(r), c = a.getAsJsonObject("content");
		if ("wap".equals(r.p("_f"))) return page(a, "1".equals(r.p("show_thumb")));
		JsonObject d = pick(a, "id", "title", "thumb", "desc", "zan_num");
		d.addProperty("is_zaned", FeedApi.liked(u, str(a, "id")) ? 1 : 0);
		List<JsonObject> comments = comments(str(a, "id"));
		d.addProperty("commentcount", String.valueOf(comments.size()));
		d.add("commentlist", Backend.GSON.toJsonTree(comments.subList(0, Math.min(3, comments.size()))));
		JsonObject sec = pick(c, "title", "content"), g = part(a, "goods"), act = part(a, "activity");
		sec.addProperty("goods_id", g == null ? "0" : str(g, "goods_id"));
		sec.addProperty("activity_id", act == null ? "0" : str(act, "activity_id"));
		if (!str(c, "store_id").isEmpty()) sec.add("store_info", Backend.GSON.toJsonTree(ShopApi.store(a)));
		long now = System.currentTimeMillis() / 1000;
		if (g != null) {
			JsonObject o = pick(g, "goods_id", "subject", "thumb", "price", "old_price", "transport_price", "number", "sold", "address");
			long start = FeedApi.secs(str(g, "start_time")), end = FeedApi.secs(str(g, "end_time"));
			o.addProperty("stock", String.valueOf(Math.max(0, ShopApi.num(g, "stock") - ShopApi.num(g, "sold"))));
			times(o, "start_time", start, "end_time", end, "begin_time_stamp", start, "end_time_stamp", end);
			flags(o, "is_start", now >= start, "is_end", now >= end);
			red(o, g, u);
			sec.add("goods", o);
		}
		if (act != null) {
			JsonObject o = pick(act, "title", "thumb", "cost", "old_cost", "address", "number", "applied_number");
			o.add("id", act.get("activity_id"));
			long expire = FeedApi.secs(str(act, "expire_time")), end = FeedApi.secs(str(act, "end_time"));
			times(o, "start_time", FeedApi.secs(str(act, "start_time")), "end_time", end, "expire_time", expire);
			flags(o, "is_start", now >= FeedApi.secs(str(act, "sign_start_time")), "is_end", now >= (expire > 0 ? Math.min(expire, end) : end), "is_join", joined(u, str(act, "activity_id")));
			red(o, act, u);
			sec.add("activity", o);
		}
		JsonArray arr = new JsonArray();
		arr.add(sec);
		d.add("content_arr", arr);
		d.add("recommend", Backend.GSON.toJsonTree(recommend(a, u)));
		return d;
	}

	/** id: the logged-in user likes the article (once); its like count goes up by one. */
	static Object likeArticle(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r), a = article(r.p("id"));
		if (FeedApi.liked(u, str(a, "id"))) throw new ApiError(0, "您已经赞过了");
		JsonObject l = new JsonObject();
		l.addProperty("id", s.nextId("likes", "id"));
		l.addProperty("uid", str(u, "uid"));
		l.addProperty("article_id", str(a, "id"));
		l.addProperty("create_time", System.currentTimeMillis() / 1000);
		s.table("likes").add(l);
		a.addProperty("zan_num", ShopApi.num(a, "zan_num") + 1);
		return Backend.Reply.ok("点赞成功", map("zan_num", ShopApi.num(a, "zan_num")));
	}

	/** order_id -> articles to recommend after a payment: others of the ordered article's city. */
	static Object recommendList(Request r) {
		Store s = Backend.store();
		JsonObject o = s.find("orders", "order_id", r.p("order_id")), a = o == null ? null : s.find("articles", "id", str(o, "article_id"));
		return recommend(a, s.optUser(r));
	}

	/** article_id, page -> its comments, newest first. */
	static Object commentList(Request r) {
		return FeedApi.page(comments(str(article(r.p("article_id")), "id")), r.intP("page", 1));
	}

	/** article_id, content, cover_id (the user's uploaded picture ids, comma separated): a new comment. */
	static Object doComment(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r), a = article(r.p("article_id"));
		String text = r.need("content", "请输入评论内容");
		JsonArray pics = new JsonArray();
		for (String id : r.p("cover_id").split(",")) {
			if (id.trim().isEmpty()) continue;
			JsonObject p = s.find("pictures", "id", id.trim());
			if (p == null || !str(p, "uid").equals(str(u, "uid"))) throw new ApiError(0, "图片不存在，请重新上传");
			pics.add(Backend.GSON.toJsonTree(map("path", str(p, "path"))));
		}
		if (pics.size() > 5) throw new ApiError(0, "最多上传5张图片");
		JsonObject c = new JsonObject();
		c.addProperty("id", s.nextId("comments", "id"));
		c.addProperty("article_id", str(a, "id"));
		c.addProperty("uid", str(u, "uid"));
		c.addProperty("content", text);
		c.add("comment_data", pics);
		c.addProperty("like", "0");
		c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		s.table("comments").add(c);
		a.addProperty("reply_count", ShopApi.num(a, "reply_count") + 1);
		return Backend.Reply.ok("评论成功", null);
	}

	/** file (multipart picture), from -> data.file: the stored picture's id and path. */
	static Object uploadPicture(Request r) {
		Store s = Backend.store();
		JsonObject u = s.requireUser(r), p = new JsonObject();
		String path = s.saveUpload("picture", r.file("file"));
		p.addProperty("id", Integer.parseInt(s.nextId("pictures", "id")));
		p.addProperty("uid", str(u, "uid"));
		p.addProperty("from", r.p("from"));
		p.addProperty("path", path);
		s.table("pictures").add(p);
		return Backend.Reply.ok("上传成功", map("file", pick(p, "id", "path")));
	}

	// ----

	private static JsonObject article(String id) {
		JsonObject a = Backend.store().find("articles", "id", id.trim());
		if (a == null) throw new ApiError(0, "文章不存在或已删除");
		return a;
	}

	/** The article's comments (the app's Comment, with its writer), newest first. */
	private static List<JsonObject> comments(String articleId) {
		Store s = Backend.store();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : s.table("comments")) {
			if (!str(c, "article_id").equals(articleId)) continue;
			JsonObject o = pick(c, "id", "content", "create_time", "like", "comment_data");
			o.addProperty("is_like", 0);
			o.add("user", pick(s.user(str(c, "uid")), "uid", "username", "avatar", "avatar128"));
			out.add(0, o);
		}
		return out;
	}

	/** Three other articles of the article's city, newest first (any city without an article). */
	private static List<JsonObject> recommend(JsonObject a, JsonObject u) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : FeedApi.articles())
			if (out.size() < 3 && o != a && (a == null || str(o, "city_id").equals(str(a, "city_id")))) out.add(FeedApi.entry(o, u));
		return out;
	}

	/** Whether the user (may be null) has a registration (paid, or free) for the activity. */
	private static boolean joined(JsonObject u, String activityId) {
		for (JsonObject o : ShopApi.registrations(u)) if (str(o, "item_id").equals(activityId)) return true;
		return false;
	}

	/** redmoney_most and redmoney (the most per item, and what the user owns) of a goods or activity block. */
	private static void red(JsonObject o, JsonObject block, JsonObject u) {
		o.addProperty("redmoney_most", FeedApi.red(block));
		o.add("redmoney", Backend.GSON.toJsonTree(map("redmoney_most", FeedApi.red(block), "redmoney_own", u == null ? "0.00" : ShopApi.fmt(ShopApi.redOwn(u)))));
	}

	private static void times(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], (long) kv[i + 1] > 0 ? String.valueOf(kv[i + 1]) : "");
	}

	private static void flags(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], (boolean) kv[i + 1] ? "1" : "0");
	}

	/** The shared article page: cover, title, summary, body, what it sells and where. */
	private static Backend.Reply page(JsonObject a, boolean cover) {
		StringBuilder b = new StringBuilder();
		JsonObject c = a.getAsJsonObject("content"), g = part(a, "goods"), act = part(a, "activity");
		if (cover) b.append("<img src=\"/").append(str(a, "thumb")).append("\" style=\"width:100%\">");
		b.append("<h1>").append(esc(str(a, "title"))).append("</h1><p style=\"color:#808080\">").append(esc(str(a, "desc"))).append("</p>").append(str(c, "content"));
		if (g != null) b.append("<p>抢购价 ¥").append(str(g, "price")).append("　原价 ¥").append(str(g, "old_price")).append("</p>");
		if (act != null) b.append("<p>报名费 ¥").append(str(act, "cost")).append("　").append(esc(str(act, "address"))).append("</p>");
		if (!str(c, "store_id").isEmpty()) b.append("<p>").append(esc(String.valueOf(ShopApi.store(a).get("title")))).append("　").append(ShopApi.store(a).get("tel")).append("</p>");
		return html(str(a, "title"), b.append("<p>下载渔乐宝，查看更多</p>").toString());
	}

	static Backend.Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Backend.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Server stand-in: community (article categories, articles, comments, praise, favourites, posts).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Community {

	static void register(MedServer s) {
		s.route("GET", "api/articlecategory/list", r -> MedServer.page(s.table("articlecategory"), r, 20));
		s.route("GET", "api/article/v1/index", r -> {
			JsonObject o = new JsonObject();
			o.add("categories", MedServer.GSON.toJsonTree(s.table("articlecategory")));
			o.add("articles", articles(s, MedServer.page(newest(s.find("article", a -> true)), r, 3)));
			List<JsonObject> posts = newest(s.find("message", visible(r)));
			o.add("messages", posts.isEmpty() ? JsonNull.INSTANCE : message(s, posts.get(0)));
			return o;
		});
		s.route("GET", "api/article/list", r -> articles(s, MedServer.page(newest(s.find("article",
				a -> a.getAsJsonArray("categoryIds").contains(new JsonPrimitive(r.num("categoryId", 0))))), r, 8)));
		s.route("GET", "api/article/{id}", r -> {
			JsonObject o = new JsonObject();
			o.add("article", article(s, find(s, "article", r.segId("id"))));
			o.add("comments", MedServer.page(newest(s.find("articlecomment", MedServer.eq("articleId", r.segId("id")))), r, 20));
			return o;
		});
		s.route("GET", "api/message/list", r -> messages(s, MedServer.page(newest(s.find("message", visible(r))), r, 8)));
		s.route("GET", "api/message/{id}", r -> message(s, find(s, "message", r.segId("id"))));
		s.route("POST", "api/message", r -> {
			JsonObject w = me(r);
			String content = r.param("content");
			if (content == null || content.isEmpty()) {
				throw new Fail("2000001", "内容不能为空");
			}
			JsonObject m = new JsonObject();
			author(m, "author", r);
			m.addProperty("authorSex", w.has("sex") ? w.get("sex").getAsInt() : 0);
			m.addProperty("visibility", "1".equals(r.role()) ? r.num("visibility", 1) : 1);
			m.addProperty("content", content);
			JsonArray attachments = new JsonArray();
			for (String url : r.saveFiles()) {
				JsonObject a = new JsonObject();
				a.addProperty("url", url);
				a.addProperty("thumbnailUrl", url);
				attachments.add(s.insert("messageattachment", a));
			}
			m.add("attachments", attachments);
			m.addProperty("createTime", MedServer.now());
			return message(s, s.insert("message", m));
		});
		for (String kind : new String[] { "article", "message" }) {
			s.route("GET", "api/" + kind + "comment/list", r -> MedServer.page(newest(s.find(kind + "comment", MedServer.eq(kind + "Id", r.param(kind + "Id")))), r, 20));
			s.route("POST", "api/" + kind + "comment/{id}", r -> {
				long id = find(s, kind, r.segId("id")).get("id").getAsLong();
				String content = r.param("content") == null ? "" : r.param("content").trim();
				if (content.isEmpty()) {
					throw new Fail("2000001", "评论内容不能为空");
				}
				if (content.length() > 100) {
					throw new Fail("2000002", "评论内容不能超过100字");
				}
				JsonObject c = new JsonObject();
				c.addProperty(kind + "Id", id);
				author(c, "critic", r);
				c.addProperty("content", content);
				c.addProperty("parentCommentId", r.num("parentCommentId", -1));
				c.addProperty("createTime", MedServer.now());
				return s.insert(kind + "comment", c);
			});
			s.route("POST", "api/" + kind + "praise/{id}", r -> {
				long id = find(s, kind, r.segId("id")).get("id").getAsLong();
				String who = r.role() + "_" + me(r).get("id").getAsString();
				if (s.first(kind + "praise", p -> p.get(kind + "Id").getAsLong() == id && p.get("who").getAsString().equals(who)) != null) {
					throw new Fail("2000003", "您已经赞过了");
				}
				JsonObject p = new JsonObject();
				p.addProperty(kind + "Id", id);
				p.addProperty("who", who);
				p.addProperty("createTime", MedServer.now());
				return s.insert(kind + "praise", p);
			});
		}
		for (String kind : new String[] { "user", "doctor" }) {
			String table = kind + "favorites";
			s.route("POST", "api/" + table + "/create", r -> {
				long owner = owner(r, kind);
				long id = find(s, "article", r.num("articleId", 0)).get("id").getAsLong();
				if (!s.find(table, fav(owner, id)).isEmpty()) {
					throw new Fail("2000004", "您已收藏过这篇文章");
				}
				JsonObject f = new JsonObject();
				f.addProperty("ownerId", owner);
				f.addProperty("articleId", id);
				f.addProperty("createTime", MedServer.now());
				return s.insert(table, f);
			});
			s.route("DELETE", "api/" + table + "/delete", r -> {
				List<JsonObject> rows = s.find(table, fav(owner(r, kind), r.num("articleId", 0)));
				if (rows.isEmpty()) {
					throw new Fail("2000005", "没有收藏这篇文章");
				}
				s.table(table).removeAll(rows);
				return null;
			});
			s.route("GET", "api/" + table + "/list", r -> {
				JsonArray out = new JsonArray();
				for (JsonElement f : MedServer.page(newest(s.find(table, MedServer.eq("ownerId", owner(r, kind)))), r, 20)) {
					JsonObject o = f.getAsJsonObject().deepCopy();
					o.add("article", article(s, s.byId("article", o.get("articleId").getAsLong())));
					out.add(o);
				}
				return out;
			});
		}
	}

	private static JsonObject find(MedServer s, String table, long id) {
		JsonObject o = s.byId(table, id);
		if (o == null) {
			throw new Fail("2000006", "内容不存在");
		}
		return o;
	}

	private static JsonObject me(Req r) {
		JsonObject w = r.who();
		if (w == null) {
			throw new Fail("1000011", "请先登录");
		}
		return w;
	}

	private static long owner(Req r, String kind) {
		return ("user".equals(kind) ? r.user() : r.doctor()).get("id").getAsLong();
	}

	private static Predicate<JsonObject> fav(long owner, long articleId) {
		return f -> f.get("ownerId").getAsLong() == owner && f.get("articleId").getAsLong() == articleId;
	}

	/** The caller as the author of a post or comment: {prefix}Type, {prefix}Id, {prefix}Name, {prefix}Avatar. */
	private static void author(JsonObject o, String prefix, Req r) {
		JsonObject w = me(r);
		o.addProperty(prefix + "Type", r.role());
		o.addProperty(prefix + "Id", w.get("id").getAsLong());
		o.addProperty(prefix + "Name", w.get("name").getAsString());
		o.addProperty(prefix + "Avatar", w.get("avatar").getAsString());
	}

	/** Posts a patient (2) or doctor (3) may see, besides those for everyone (1). */
	private static Predicate<JsonObject> visible(Req r) {
		int mine = "1".equals(r.role()) ? 3 : 2;
		return m -> m.get("visibility").getAsInt() == 1 || m.get("visibility").getAsInt() == mine;
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		Collections.sort(l, (a, b) -> {
			int c = b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
			return c != 0 ? c : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
		});
		return l;
	}

	private static int count(MedServer s, String table, String field, JsonObject row) {
		return s.find(table, MedServer.eq(field, row.get("id"))).size();
	}

	private static JsonObject article(MedServer s, JsonObject a) {
		JsonObject o = a.deepCopy();
		JsonArray categories = new JsonArray();
		for (JsonElement id : a.getAsJsonArray("categoryIds")) {
			categories.add(s.byId("articlecategory", id.getAsLong()));
		}
		o.add("categories", categories);
		o.addProperty("praiseCount", count(s, "articlepraise", "articleId", a));
		o.addProperty("commentCount", count(s, "articlecomment", "articleId", a));
		return o;
	}

	private static JsonArray articles(MedServer s, JsonArray rows) {
		JsonArray out = new JsonArray();
		for (JsonElement a : rows) {
			out.add(article(s, a.getAsJsonObject()));
		}
		return out;
	}

	private static JsonObject message(MedServer s, JsonObject m) {
		JsonObject o = m.deepCopy();
		o.addProperty("praiseCount", count(s, "messagepraise", "messageId", m));
		o.addProperty("commentCount", count(s, "messagecomment", "messageId", m));
		return o;
	}

	private static JsonArray messages(MedServer s, JsonArray rows) {
		JsonArray out = new JsonArray();
		for (JsonElement m : rows) {
			out.add(message(s, m.getAsJsonObject()));
		}
		return out;
	}
}

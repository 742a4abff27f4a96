// Server stand-in: system messages (per account), feedback, the app version, and the static
// pages the app's web view opens (stubs/server/pages, served at pj/<name>).
package server;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Raw;
import server.MedServer.Req;

public class Shared {

	static void register(MedServer s) {
		s.route("GET", "api/systemmessage", r -> {
			List<JsonObject> l = s.find("systemmessage", MedServer.eq("to", who(r).get("bombusername").getAsString()));
			l.sort(Comparator.comparing((JsonObject o) -> o.get("createtime").getAsString()).thenComparing(o -> o.get("id").getAsLong()).reversed());
			return MedServer.page(l, r, 20);
		});
		s.route("PUT", "api/systemmessage/{id}/read", r -> {
			JsonObject m = s.byId("systemmessage", r.segId("id"));
			if (m == null || !m.get("to").equals(who(r).get("bombusername"))) {
				throw new Fail("1000012", "站内信不存在");
			}
			m.addProperty("isread", 1);
			return null;
		});
		s.route("POST", "api/feedback", r -> {
			JsonObject f = r.json(), who = who(r);
			if (!f.has("content") || f.get("content").getAsString().trim().isEmpty()) {
				throw new Fail("1000013", "建议内容不能为空");
			}
			f.add("authorId", who.get("id"));
			f.addProperty("authorType", "1".equals(r.role()) ? "DOCTOR" : "USER");
			f.addProperty("createtime", MedServer.now());
			s.insert("feedback", f);
			return null;
		});
		s.route("GET", "api/appversion", r -> {
			List<JsonObject> l = s.find("appversion", MedServer.eq("platform", r.num("platform", 1)));
			if (l.isEmpty()) {
				throw new Fail("1000014", "没有版本信息");
			}
			JsonObject v = l.stream().max(Comparator.comparing(o -> o.get("versionCode").getAsInt())).get().deepCopy();
			v.addProperty("url", s.base + v.get("url").getAsString());
			return v;
		});
		s.route("GET", "pj/{name}", r -> {
			File f = new File("stubs/server/pages", r.seg("name"));
			return new Raw("text/html;charset=utf-8", f.isFile() ? Files.readAllBytes(f.toPath()) : null);
		});
	}

	/** The caller, patient or doctor; system messages go "to" its chat name. */
	private static JsonObject who(Req r) {
		if (r.who() == null) {
			throw new Fail("1000011", "请先登录");
		}
		return r.who();
	}
}

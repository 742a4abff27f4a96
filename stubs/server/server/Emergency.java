// Server stand-in: SOS emergency contacts, settings and help messages (the SMS service is outside:
// each message is recorded and printed), serious-disease orders and their expert doctors.
package server;

import java.net.URLDecoder;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Emergency {

	static void register(MedServer s) {
		s.route("GET", "api/emergency", r -> {
			JsonObject o = new JsonObject();
			o.add("emergencycontacts", array(contacts(s, r.user())));
			o.add("settings", settings(s, r.user()));
			return o;
		});
		s.route("POST", "api/emergency", r -> {
			JsonObject c = new JsonObject();
			c.addProperty("userId", r.user().get("id").getAsLong());
			return s.insert("emergencycontact", fill(c, r));
		});
		s.route("PUT", "api/emergency/{id}", r -> fill(contact(s, r), r));
		s.route("DELETE", "api/emergency/{id}", r -> {
			s.table("emergencycontact").remove(contact(s, r));
			return null;
		});
		s.route("POST", "api/emergency/setusersettings", r -> {
			JsonObject u = r.user(), j = r.json(), st = settings(s, u);
			if (st == null) {
				st = new JsonObject();
				st.addProperty("userid", u.get("id").getAsLong());
				s.insert("usersettings", st);
			}
			for (String k : new String[] { "emergencymsgcontent", "emergencysendtype", "actionsetting", "autosendlocation" }) {
				if (j.has(k)) {
					st.add(k, j.get(k));
				}
			}
			return st;
		});
		s.route("POST", "api/emergency/sendmsg", r -> {
			JsonObject u = r.user(), st = settings(s, u);
			String content = st == null || !st.has("emergencymsgcontent") || st.get("emergencymsgcontent").isJsonNull() ? "" : st.get("emergencymsgcontent").getAsString();
			String text = "【医患】" + u.get("name").getAsString() + "（" + u.get("mobile").getAsString() + "）紧急求助：" + (content.isEmpty() ? "我遇到紧急情况，请速来救助！" : content);
			String location = r.param("location") == null ? "" : URLDecoder.decode(r.param("location"), "UTF-8");
			// autosendlocation as the settings screen writes it: 0 = send my location
			if (!location.isEmpty() && (st == null || st.get("autosendlocation").getAsInt() == 0)) {
				text += " 位置：" + location;
			}
			int sent = 0;
			for (JsonObject c : contacts(s, u)) {
				if (c.get("type").getAsInt() != 1) {
					JsonObject m = new JsonObject();
					m.addProperty("userId", u.get("id").getAsLong());
					m.addProperty("mobile", c.get("mobile").getAsString());
					m.addProperty("content", text);
					m.addProperty("createtime", MedServer.now());
					s.insert("emergencymsg", m);
					System.out.println("SMS to " + c.get("mobile").getAsString() + ": " + text);
					sent++;
				}
			}
			if (sent == 0) {
				throw new Fail("5000001", "没有短信紧急联系人");
			}
			return null;
		});
		s.route("POST", "api/seriousdiseaseorder", r -> {
			JsonObject u = r.user(), o = new JsonObject();
			if (empty(r.param("sickness")) || empty(r.param("mobile"))) {
				throw new Fail("5000002", "病情描述和电话不能为空");
			}
			o.addProperty("userId", u.get("id").getAsLong());
			o.addProperty("patientId", r.num("patientId", 0));
			o.addProperty("sickness", r.param("sickness"));
			o.addProperty("mobile", r.param("mobile"));
			o.addProperty("comments", r.param("comments"));
			JsonArray images = new JsonArray();
			r.saveFiles().forEach(images::add);
			o.add("images", images);
			o.addProperty("status", 0);
			o.addProperty("createTime", MedServer.now());
			return s.insert("seriousdiseaseorder", o);
		});
		s.route("GET", "api/seriousdiseaseorder/list", r -> MedServer.page(s.find("seriousdiseaseorder", MedServer.eq("userId", r.user().get("id"))), r, 20));
		s.route("GET", "api/doctor/seriousDiseaseDoctorList", r -> {
			JsonArray a = new JsonArray();
			List<JsonObject> open = s.find("doctor", d -> MedServer.eq("isOpenSeriousDisease", 1).test(d.getAsJsonObject("profiler")));
			for (JsonElement d : MedServer.page(open, r, r.num("litmit", 10))) {
				a.add(Accounts.doctor(s, d.getAsJsonObject()));
			}
			return a;
		});
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static List<JsonObject> contacts(MedServer s, JsonObject u) {
		return s.find("emergencycontact", MedServer.eq("userId", u.get("id")));
	}

	private static JsonObject settings(MedServer s, JsonObject u) {
		return s.first("usersettings", MedServer.eq("userid", u.get("id")));
	}

	/** The caller's own contact named by the path. */
	private static JsonObject contact(MedServer s, Req r) {
		JsonObject c = s.byId("emergencycontact", r.segId("id"));
		if (c == null || !c.get("userId").equals(r.user().get("id"))) {
			throw new Fail("5000003", "紧急联系人不存在");
		}
		return c;
	}

	private static JsonObject fill(JsonObject c, Req r) {
		JsonObject j = r.json();
		if (!j.has("name") || empty(j.get("name").getAsString()) || !j.has("mobile") || empty(j.get("mobile").getAsString())) {
			throw new Fail("5000004", "姓名和电话不能为空");
		}
		for (String k : new String[] { "name", "mobile", "relationship", "type" }) {
			c.add(k, j.get(k));
		}
		return c;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}
}

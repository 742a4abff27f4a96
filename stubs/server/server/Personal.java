// Server stand-in: the patient's personal tab (profile edit, share points, points log, my doctors, coupons).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.MedServer.Fail;

public class Personal {

	static void register(MedServer s) {
		s.route("POST", "api/user", r -> {
			JsonObject u = r.user(), j = r.json();
			String mobile = j.get("mobile").getAsString(), birthday = j.get("birthday").getAsString();
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail("1000012", "手机号格式不正确");
			}
			if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || birthday.compareTo(day(0)) > 0) {
				throw new Fail("1000013", "生日不正确");
			}
			List<String> avatar = r.saveFiles();
			JsonObject self = s.first("patient", MedServer.eq("userId", u.get("id")).and(MedServer.eq("type", 0)));
			for (JsonObject o : new JsonObject[] { u, self }) {
				if (o != null) {
					o.addProperty("name", j.get("name").getAsString());
					o.addProperty("mobile", mobile);
					o.addProperty("birthday", birthday + " 00:00:00");
					if (!avatar.isEmpty()) {
						o.addProperty("avatar", avatar.get(0));
					}
				}
			}
			u.addProperty("sex", j.get("sex").getAsInt() + "");
			if (self != null) {
				self.addProperty("sex", j.get("sex").getAsInt());
			}
			return Accounts.loginObject(s, u);
		});
		s.route("POST", "api/shareapp/usersharesuccess", r -> {
			JsonObject u = r.user();
			JsonObject rule = s.first("pointrule", MedServer.eq("action", "share"));
			if (s.first("pointlog", MedServer.eq("userId", u.get("id")).and(MedServer.eq("ruleId", rule.get("id")))
					.and(l -> l.get("createtime").getAsString().startsWith(day(0)))) == null) {
				JsonObject p = u.getAsJsonObject("profiler");
				int v = rule.get("changeValue").getAsInt();
				p.addProperty("totalpoint", p.get("totalpoint").getAsInt() + v);
				p.addProperty("usablepoint", p.get("usablepoint").getAsInt() + v);
				JsonObject l = new JsonObject();
				l.add("userId", u.get("id"));
				l.add("ruleId", rule.get("id"));
				l.addProperty("value", v);
				l.addProperty("createtime", MedServer.now());
				s.insert("pointlog", l);
			}
			return u.get("profiler");
		});
		s.route("GET", "api/userpoint", r -> {
			JsonObject u = r.user(), o = new JsonObject();
			o.addProperty("TotalPoint", u.getAsJsonObject("profiler").get("totalpoint").getAsInt() + "");
			JsonArray rules = new JsonArray();
			s.table("pointrule").forEach(rules::add);
			o.add("userPointRules", rules);
			TreeMap<String, Integer> days = new TreeMap<String, Integer>();
			for (JsonObject l : s.find("pointlog", MedServer.eq("userId", u.get("id")))) {
				String d = l.get("createtime").getAsString().substring(0, 10);
				if (d.compareTo(day(-6)) >= 0 && d.compareTo(day(0)) <= 0) {
					days.merge(d, l.get("value").getAsInt(), Integer::sum);
				}
			}
			JsonArray log = new JsonArray();
			days.forEach((d, v) -> {
				JsonObject e = new JsonObject();
				e.addProperty("date", d + " 00:00:00");
				e.addProperty("value", v + "");
				log.add(e);
			});
			o.add("PointLogList", log);
			return o;
		});
		s.route("GET", "api/doctor/mydoctors", r -> {
			Object uid = r.user().get("id");
			Set<Long> ids = new LinkedHashSet<Long>();
			for (JsonObject o : s.find("order", MedServer.eq("userId", uid).and(o -> o.has("doctorId") && !o.get("doctorId").isJsonNull()))) {
				ids.add(o.get("doctorId").getAsLong());
			}
			for (JsonObject f : s.find("follow", MedServer.eq("userId", uid))) {
				ids.add(f.get("doctorId").getAsLong());
			}
			List<JsonObject> doctors = new ArrayList<JsonObject>();
			for (long id : ids) {
				JsonObject d = s.byId("doctor", id);
				if (d != null) {
					doctors.add(Home.shown(s, d));
				}
			}
			return MedServer.page(doctors, r, 10);
		});
		s.route("GET", "api/coupons/listUserCoupons", r -> MedServer.page(s.find("coupon", MedServer.eq("userId", r.user().get("id"))), r, 10));
	}

	/** The date n days from today, yyyy-MM-dd. */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}

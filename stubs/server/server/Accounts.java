// Server stand-in: accounts (SMS codes, register, reset, login, profile, invitation, online status).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Accounts {

	static void register(MedServer s) {
		s.route("GET", "api/sms/send", r -> {
			String code = String.valueOf(100000 + MedServer.RANDOM.nextInt(900000));
			s.smsCodes.put(r.param("mobile"), code);
			// The code is printed to the server console instead of being sent as a text message to
			// the mobile number.
			System.out.println("SMS to " + r.param("mobile") + ": 【医患】您的验证码是" + code + "，请勿告诉他人。");
			return null;
		});
		s.route("POST", "api/user/sms", r -> {
			JsonObject u = sms(s, r, "user");
			return u == null ? loginObject(s, newUser(s, r.json().get("mobile").getAsString(), r.json().get("password").getAsString())) : loginObject(s, u);
		});
		s.route("POST", "api/doctor/sms", r -> {
			JsonObject d = sms(s, r, "doctor");
			return doctor(s, d == null ? newDoctor(s, r.json().get("mobile").getAsString(), r.json().get("password").getAsString()) : d);
		});
		s.route("POST", "api/user/login", r -> loginObject(s, login(s, r, "user")));
		s.route("POST", "api/doctor/login", r -> doctor(s, login(s, r, "doctor")));
		s.route("GET", "api/user/getProfileInfo", r -> r.user().get("profiler"));
		s.route("GET", "api/doctor/getProfileInfo", r -> doctor(s, r.doctor()));
		s.route("PUT", "api/doctor/online", r -> {
			JsonObject online = r.doctor().getAsJsonObject("online");
			online.addProperty("online", r.json().get("status").getAsInt());
			online.addProperty("onlinetime", MedServer.now());
			return null;
		});
		s.route("POST", "api/user/updatepassword", r -> {
			JsonObject u = r.user();
			newPassword(u, r, u.getAsJsonObject("profiler"));
			return u.get("profiler");
		});
		s.route("POST", "api/doctor/updatepassword", r -> {
			JsonObject d = r.doctor();
			newPassword(d, r, d.getAsJsonObject("info"));
			return doctor(s, d);
		});
		s.route("POST", "api/invitation/userfill", r -> fill(s, r.user().getAsJsonObject("profiler"), r.param("referrercode")));
		s.route("POST", "api/invitation/doctorfill", r -> fill(s, r.doctor().getAsJsonObject("profiler"), r.param("referrercode")));
	}

	/** Checks an SMS code; gives the account to reset, or null for a new one to register. */
	private static JsonObject sms(MedServer s, Req r, String table) {
		JsonObject j = r.json();
		String mobile = j.get("mobile").getAsString();
		JsonObject old = s.first(table, MedServer.eq("loginname", mobile));
		boolean reset = "1".equals(j.get("type").getAsString());
		if (reset && old == null) {
			throw new Fail("1000009", "用户不存在");
		}
		if (!j.get("verificationcode").getAsString().equals(s.smsCodes.get(mobile))) {
			throw new Fail("1000010", "验证码错误");
		}
		if (!reset && old != null) {
			throw new Fail("1000008", "该手机号已注册");
		}
		s.smsCodes.remove(mobile);
		if (reset) {
			old.addProperty("password", j.get("password").getAsString());
		}
		return old;
	}

	private static JsonObject login(MedServer s, Req r, String table) {
		JsonObject u = s.first(table, MedServer.eq("loginname", r.param("username")));
		if (u == null) {
			throw new Fail("1000009", "用户不存在");
		}
		if (!u.get("password").getAsString().equals(r.param("password"))) {
			throw new Fail("1000001", "密码错误");
		}
		return u;
	}

	private static void newPassword(JsonObject account, Req r, JsonObject tokenHolder) {
		if (!account.get("password").getAsString().equals(r.param("oldpassword"))) {
			throw new Fail("1000001", "原密码错误");
		}
		account.addProperty("password", r.param("newpassword"));
		tokenHolder.addProperty("token", token());
	}

	private static Object fill(MedServer s, JsonObject profiler, String code) {
		if (profiler.get("referrercode").getAsString().length() > 0) {
			throw new Fail("1000016", "已填写过邀请码");
		}
		JsonObject owner = s.first("user", u -> code.equals(u.getAsJsonObject("profiler").get("selfcode").getAsString()));
		if (owner == null) {
			owner = s.first("doctor", d -> code.equals(d.getAsJsonObject("profiler").get("selfcode").getAsString()));
		}
		if (owner == null || owner.getAsJsonObject("profiler") == profiler) {
			throw new Fail("1000015", "邀请码无效");
		}
		profiler.addProperty("referrercode", code);
		return null;
	}

	static String token() {
		return Long.toHexString(MedServer.RANDOM.nextLong());
	}

	static String selfcode(MedServer s) {
		return String.valueOf(100000 + MedServer.RANDOM.nextInt(900000));
	}

	public static JsonObject newUser(MedServer s, String mobile, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("loginname", mobile);
		u.addProperty("name", mobile);
		u.addProperty("mobile", mobile);
		u.addProperty("avatar", "");
		u.addProperty("birthday", "");
		u.addProperty("sex", "0");
		u.addProperty("bombusername", "0_" + mobile);
		u.addProperty("password", password);
		JsonObject p = new JsonObject();
		p.addProperty("token", token());
		p.addProperty("money", 0);
		p.addProperty("totalpoint", 0);
		p.addProperty("usablepoint", 0);
		p.addProperty("selfcode", selfcode(s));
		p.addProperty("referrercode", "");
		p.addProperty("loginTypeEnum", "SYSTEM");
		u.add("profiler", p);
		s.insert("user", u);
		JsonObject self = new JsonObject();
		self.addProperty("userId", u.get("id").getAsLong());
		self.addProperty("name", mobile);
		self.addProperty("mobile", mobile);
		self.addProperty("type", 0);
		self.addProperty("sex", 0);
		self.addProperty("avatar", "");
		self.addProperty("birthday", "");
		s.insert("patient", self);
		return u;
	}

	public static JsonObject newDoctor(MedServer s, String mobile, String password) {
		JsonObject d = MedServer.GSON.fromJson("{\"grade\":0,\"status\":0,\"avatar\":\"\","
				+ "\"online\":{\"online\":0},\"doctorStat\":{},\"profiler\":{\"rating\":0,\"commentcount\":0,\"diagnosiscount\":0,\"expert\":\"\",\"resume\":\"\",\"referrercode\":\"\"}}", JsonObject.class);
		d.addProperty("loginname", mobile);
		d.addProperty("name", mobile);
		d.addProperty("mobile", mobile);
		d.addProperty("bombusername", "1_" + mobile);
		d.addProperty("password", password);
		d.getAsJsonObject("profiler").addProperty("selfcode", selfcode(s));
		JsonObject info = new JsonObject();
		info.addProperty("token", token());
		info.addProperty("money", 0);
		d.add("info", info);
		return s.insert("doctor", d);
	}

	/** A user or doctor as the app may see it: no password. */
	static JsonObject pub(JsonObject account) {
		JsonObject o = account.deepCopy();
		o.remove("password");
		return o;
	}

	/** A doctor as the app sees it, with the department and its hospital. */
	static JsonObject doctor(MedServer s, JsonObject d) {
		JsonObject o = pub(d);
		if (d.has("departmentId")) {
			JsonObject dep = s.byId("department", d.get("departmentId").getAsLong()).deepCopy();
			dep.add("hospital", s.byId("hospital", dep.get("hospitalId").getAsLong()));
			o.add("department", dep);
		}
		return o;
	}

	static JsonObject user(JsonObject u) {
		JsonObject o = pub(u);
		o.remove("profiler");
		return o;
	}

	static JsonObject loginObject(MedServer s, JsonObject u) {
		JsonObject o = new JsonObject();
		o.add("user", user(u));
		o.add("profiler", u.get("profiler"));
		JsonArray patients = new JsonArray();
		for (JsonObject p : s.find("patient", MedServer.eq("userId", u.get("id")))) {
			patients.add(p);
		}
		o.add("patients", patients);
		o.add("password", u.get("password"));
		return o;
	}
}

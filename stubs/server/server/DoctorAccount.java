// Server stand-in: the doctor's own account (profile and its directory match, certification, hospitals and departments to
// pick, balance, payout accounts, withdrawal password, cash-outs) and the outpatient list.
package server;

import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class DoctorAccount {

	static void register(MedServer s) {
		// the lookahead takes only a doctor id, so POST api/doctor/<name> routes added later still match
		s.route("POST", "api/doctor/(?=\\d){id}", r -> {
			JsonObject d = r.doctor();
			if (d.get("id").getAsLong() != r.segId("id")) {
				throw new Fail("1000011", "只能修改自己的资料");
			}
			if (s.byId("department", r.num("departmentId", -1)) == null) {
				throw new Fail("4000001", "请选择科室");
			}
			for (String f : new String[] { "name", "email", "phone", "mobile" }) {
				d.addProperty(f, r.param(f));
			}
			if (r.param("grade") != null) {
				d.addProperty("grade", r.num("grade", 0));
			}
			d.addProperty("departmentId", r.num("departmentId", -1));
			d.getAsJsonObject("profiler").addProperty("expert", r.param("expert"));
			d.getAsJsonObject("profiler").addProperty("resume", r.param("resume"));
			List<String> avatar = r.saveFiles();
			if (!avatar.isEmpty()) {
				d.addProperty("avatar", avatar.get(0));
			}
			return Accounts.doctor(s, d);
		});
		// the directory's expertise and resume of the doctor of that name, region and hospital; {} when none matches
		s.route("GET", "api/doctor/doctormatch", r -> {
			JsonObject m = s.first("doctordirectory", MedServer.eq("doctorName", r.param("doctorName"))
					.and(MedServer.eq("regionName", r.param("regionName"))).and(MedServer.eq("hospitalName", r.param("hospitalName")))), o = new JsonObject();
			if (m != null) {
				o.add("expert", m.get("expert"));
				o.add("resume", m.get("resume"));
			}
			return o;
		});
		s.route("GET", "api/hospital", r -> MedServer.page(s.find("hospital", MedServer.eq("regionID", r.param("regionID"))), r, 20));
		s.route("GET", "api/doctorverifyinfo/doctor/{id}", r -> {
			if (r.doctor().get("id").getAsLong() != r.segId("id")) {
				throw new Fail("1000011", "无权查看");
			}
			return s.first("doctorverifyinfo", MedServer.eq("doctorid", r.segId("id")));
		});
		s.route("POST", "api/doctorverifyinfo/create", r -> verify(s, r, false));
		s.route("POST", "api/doctorverifyinfo/update", r -> verify(s, r, true));
		s.route("GET", "api/doctoraccount/index", r -> {
			JsonObject d = r.doctor(), o = new JsonObject();
			o.addProperty("hasSetCashOutPassword", secret(s, d).has("password") ? 1 : 0);
			o.add("money", d.getAsJsonObject("info").get("money"));
			o.add("doctorBankInfos", MedServer.page(s.find("doctorbankinfo", MedServer.eq("doctorId", d.get("id"))), r, 10));
			return o;
		});
		s.route("POST", "api/doctoraccount/verify", r -> {
			JsonObject d = r.doctor();
			String mobile = d.get("mobile").getAsString();
			if (!String.valueOf(r.param("msgcode")).equals(s.smsCodes.get(mobile))) {
				throw new Fail("1000010", "验证码错误");
			}
			JsonObject v = s.first("doctorverifyinfo", MedServer.eq("doctorid", d.get("id")));
			if (v == null || !d.get("name").getAsString().equals(r.param("name"))
					|| !v.get("idcard").getAsString().equalsIgnoreCase(r.param("idcard"))
					|| !v.get("doctorcard").getAsString().equals(r.param("doctorcard"))) {
				throw new Fail("1000017", "身份信息与认证信息不符");
			}
			s.smsCodes.remove(mobile);
			secret(s, d).addProperty("verified", true);
			return null;
		});
		s.route("POST", "api/doctoraccount/setpassword", r -> {
			JsonObject sec = secret(s, r.doctor());
			String p = String.valueOf(r.param("password")).trim();
			if (!sec.has("verified")) {
				throw new Fail("1000018", "请先验证身份");
			}
			if (p.length() < 6) {
				throw new Fail("1000019", "提现密码必须大于等于六位");
			}
			sec.addProperty("password", p);
			sec.remove("verified");
			return null;
		});
		s.route("POST", "api/doctoraccount/cashout", r -> {
			JsonObject d = r.doctor(), j = r.json(), sec = secret(s, d), info = d.getAsJsonObject("info");
			if (!sec.has("password")) {
				throw new Fail("1000020", "您还没有设置提现密码");
			}
			if (!sec.get("password").getAsString().equals(text(j, "cashOutPassword"))) {
				throw new Fail("1000001", "提现密码错误");
			}
			double amount = j.get("amount").getAsDouble(), money = info.get("money").getAsDouble();
			if (amount <= 0 || amount > money) {
				throw new Fail("3000009", amount <= 0 ? "提现金额必须大于0" : "您的余额不足" + amount + "元");
			}
			JsonObject log = new JsonObject();
			log.add("doctorBankInfo", bank(s, d, j.getAsJsonObject("doctorBankInfo")));
			log.add("doctorid", d.get("id"));
			log.addProperty("oldMoney", money);
			log.addProperty("value", amount);
			log.addProperty("newMoney", money - amount);
			log.addProperty("comments", text(j, "comments"));
			log.addProperty("operateTime", MedServer.now());
			log.addProperty("status", 0);
			info.addProperty("money", money - amount);
			s.insert("cashoutlog", log);
			return null;
		});
		s.route("GET", "api/doctoraccount/historycashoutlog", r -> {
			List<JsonObject> logs = s.find("cashoutlog", MedServer.eq("doctorid", r.doctor().get("id")));
			Collections.reverse(logs);
			return MedServer.page(logs, r, 20);
		});
		s.route("GET", "api/outpatientorder", r -> {
			boolean doctor = "1".equals(r.role());
			List<JsonObject> rows = s.find("outpatientorder", MedServer.eq(doctor ? "doctorId" : "userId", (doctor ? r.doctor() : r.user()).get("id")));
			JsonArray a = new JsonArray();
			for (JsonElement e : MedServer.page(rows, r, 20)) {
				a.add(outpatient(s, e.getAsJsonObject()));
			}
			return a;
		});
		s.route("GET", "api/outpatientorder/{id}", r -> {
			boolean doctor = "1".equals(r.role());
			JsonObject o = s.byId("outpatientorder", r.segId("id"));
			if (o == null || !o.get(doctor ? "doctorId" : "userId").equals((doctor ? r.doctor() : r.user()).get("id"))) {
				throw new Fail("5000005", "预约单不存在");
			}
			return outpatient(s, o);
		});
	}

	/** An outpatient booking as the app reads it: with its patient, doctor and department (with hospital). */
	static JsonObject outpatient(MedServer s, JsonObject row) {
		JsonObject o = row.deepCopy();
		o.add("patient", s.byId("patient", o.get("patientId").getAsLong()));
		o.add("doctor", Home.shown(s, s.byId("doctor", o.get("doctorId").getAsLong())));
		JsonObject dep = s.byId("department", o.get("departmentId").getAsLong()).deepCopy();
		dep.add("hospital", s.byId("hospital", dep.get("hospitalId").getAsLong()));
		o.add("department", dep);
		return o;
	}

	private static String text(JsonObject j, String f) {
		return j.has(f) && !j.get(f).isJsonNull() ? j.get(f).getAsString() : "";
	}

	/** The doctor's withdrawal secrets: the password and whether the identity was just checked. */
	private static JsonObject secret(MedServer s, JsonObject d) {
		JsonObject sec = s.first("doctorsecret", MedServer.eq("doctorId", d.get("id")));
		if (sec == null) {
			sec = new JsonObject();
			sec.add("doctorId", d.get("id"));
			s.insert("doctorsecret", sec);
		}
		return sec;
	}

	/** A saved payout account of the doctor, or the new one sent, stored once. */
	private static JsonObject bank(MedServer s, JsonObject d, JsonObject b) {
		if (b.has("id") && !b.get("id").isJsonNull()) {
			JsonObject old = s.byId("doctorbankinfo", b.get("id").getAsLong());
			if (old == null || !old.get("doctorId").equals(d.get("id"))) {
				throw new Fail("4000006", "提现账户不存在");
			}
			return old;
		}
		int type = b.get("type").getAsInt();
		String key = type == 0 ? "cardNo" : "alipayAccount", no = text(b, key);
		if (type == 0 && !no.matches("\\d{12,19}")) {
			throw new Fail("4000005", "银行卡号格式不正确");
		}
		JsonObject old = s.first("doctorbankinfo", MedServer.eq("doctorId", d.get("id")).and(MedServer.eq("type", type)).and(MedServer.eq(key, no)));
		if (old != null) {
			return old;
		}
		b.remove("id");
		b.add("doctorId", d.get("id"));
		return s.insert("doctorbankinfo", b);
	}

	/** Certification: the ID card and doctor's certificate numbers with every certificate photo. */
	private static Object verify(MedServer s, Req r, boolean update) {
		JsonObject d = r.doctor(), j = r.json();
		JsonObject v = s.first("doctorverifyinfo", MedServer.eq("doctorid", d.get("id")));
		if (d.get("status").getAsInt() == 2 || (update ? v == null || !v.get("id").equals(j.get("id")) : v != null)) {
			throw new Fail("3000005", d.get("status").getAsInt() == 2 ? "您已通过认证" : update ? "认证信息不存在" : "已提交过认证信息");
		}
		List<String> photos = r.saveFiles();
		if (photos.isEmpty()) {
			throw new Fail("4000001", "请上传职业证书的照片");
		}
		if (v == null) {
			v = s.insert("doctorverifyinfo", new JsonObject());
			v.add("doctorid", d.get("id"));
		}
		v.addProperty("idcard", text(j, "idcard"));
		v.addProperty("doctorcard", text(j, "doctorcard"));
		JsonArray urls = new JsonArray();
		photos.forEach(urls::add);
		v.add("doctorcardFiles", urls);
		v.addProperty("createtime", MedServer.now());
		d.addProperty("status", 1);
		d.addProperty("doctorcard", text(j, "doctorcard"));
		return null;
	}
}

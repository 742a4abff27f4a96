// Server stand-in: the doctor's desk (home stats and banners, service settings, workplaces and
// their weekly timetable, the hospital and department pickers, stop and free-clinic days, monthly income).
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.MedServer.Fail;
import server.MedServer.Req;

public class DoctorDesk {

	static final String[] SERVICE = { "isOpenSpecialistService", "specialistServicePrice", "specialistServiceAmount",
			"isOpenOutpatientService", "outpatientServicePrice", "outpatientServiceAmount", "isOpenVipService",
			"vipServiceAmount", "vipWeeklyPrice", "vipMonthlyPrice", "vipQuarterlyPrice", "vipHalfYearPrice",
			"vipYearPrice", "isOpenSeriousDisease", "seriousDiseaseAmount", "sdOutpatientPrice", "sdBedOrderPrice",
			"sdOutCallPrice" };
	static final String[] ORDER_TYPES = { "免费咨询", "图文咨询", "私人医生" };
	static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	static void register(MedServer s) throws IOException {
		for (JsonObject b : s.table("doctorbanner")) {
			String pic = b.get("pic").getAsString();
			s.files.put(pic, Files.readAllBytes(Paths.get("src/main/res/drawable", pic)));
		}
		s.route("GET", "api/ad/doctor", r -> home(s, r.doctor()));
		s.route("PUT", "api/doctor/doctorservicesettings", r -> {
			JsonObject p = r.doctor().getAsJsonObject("profiler"), j = r.json();
			for (String k : SERVICE) {
				if (j.has(k) && (j.get(k).getAsDouble() < 0 || k.startsWith("isOpen") && j.get(k).getAsInt() > 1)) {
					throw new Fail("4000004", "价格和数量不能为负数");
				}
			}
			for (String k : SERVICE) {
				if (j.has(k)) {
					p.add(k, j.get(k));
				}
			}
			return p;
		});
		s.route("GET", "api/doctorworkplace", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject w : s.find("doctorworkplace", MedServer.eq("doctorId", r.param("doctorid")))) {
				a.add(workplace(s, w));
			}
			return a;
		});
		s.route("POST", "api/doctorworkplace", r -> workplace(s, saveWorkplace(s, r, new JsonObject())));
		s.route("PUT", "api/doctorworkplace/{id}", r -> workplace(s, saveWorkplace(s, r, own(s, r))));
		s.route("DELETE", "api/doctorworkplace/{id}", r -> {
			s.table("doctorworkplace").remove(own(s, r));
			return null;
		});
		s.route("GET", "api/hospital/department", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement d : MedServer.page(s.find("department", MedServer.eq("hospitalId", r.param("hospitalID"))), r, 200)) {
				a.add(department(s, d.getAsJsonObject().get("id").getAsLong()));
			}
			return a;
		});
		s.route("GET", "api/doctorserviceschedule/doctor/{id}", r -> {
			String from = day(-1);
			JsonArray a = new JsonArray();
			List<JsonObject> rows = s.find("doctorserviceschedule", MedServer.eq("doctorId", r.seg("id")).and(o -> o.get("scheduleDate").getAsString().compareTo(from) >= 0));
			rows.sort(Comparator.comparing(o -> o.get("scheduleDate").getAsString()));
			for (JsonObject o : rows) {
				JsonObject e = new JsonObject();
				e.add("type", o.get("type"));
				e.add("scheduleDate", o.get("scheduleDate"));
				a.add(e);
			}
			return a;
		});
		s.route("POST", "api/doctorserviceschedule", r -> {
			JsonObject d = r.doctor();
			Set<String> days = new HashSet<String>();
			JsonArray a = JsonParser.parseString(r.body).getAsJsonArray();
			for (JsonElement e : a) {
				String type = e.getAsJsonObject().get("type").getAsString(), date = e.getAsJsonObject().get("scheduleDate").getAsString();
				if (!type.matches("stopService|freeService") || !date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
					throw new Fail("4000005", "日期格式不正确");
				}
				if (!days.add(date.substring(0, 10))) {
					throw new Fail("4000005", "同一天只能设置一次：" + date.substring(0, 10));
				}
			}
			s.table("doctorserviceschedule").removeIf(MedServer.eq("doctorId", d.get("id")));
			for (JsonElement e : a) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.add("doctorId", d.get("id"));
				s.insert("doctorserviceschedule", o);
			}
			return null;
		});
		s.route("GET", "api/doctoraccount/monthlyIncome", r -> income(s, r));
	}

	/** yyyy-MM-dd 00:00:00 of the day n days from today. */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(c.getTime());
	}

	/** An order the doctor took on: not awaiting payment, not cancelled. */
	static boolean served(JsonObject o) {
		return num(o, "status") != Orders.AWAITING && num(o, "status") != Orders.CANCELLED;
	}

	static int num(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static JsonObject home(MedServer s, JsonObject d) {
		String today = MedServer.now().substring(0, 10), month = today.substring(0, 7);
		int all = 0, inDay = 0, inMonth = 0;
		for (JsonObject o : s.find("order", MedServer.eq("doctorId", d.get("id")))) {
			if (served(o)) {
				String t = o.get("createtime").getAsString();
				all++;
				inDay += t.startsWith(today) ? 1 : 0;
				inMonth += t.startsWith(month) ? 1 : 0;
			}
		}
		double sum = 0;
		List<JsonObject> doctors = s.table("doctor");
		for (JsonObject o : doctors) {
			sum += o.getAsJsonObject("profiler").get("rating").getAsDouble();
		}
		JsonObject stat = new JsonObject();
		stat.addProperty("patientCount", all);
		stat.addProperty("todayPatientCount", inDay);
		stat.addProperty("monthPatientCount", inMonth);
		stat.add("rating", d.getAsJsonObject("profiler").get("rating"));
		stat.addProperty("platformAvgRating", sum / doctors.size());
		JsonArray banners = new JsonArray();
		for (JsonObject b : s.table("doctorbanner")) {
			JsonObject o = new JsonObject();
			o.addProperty("picUrl", s.base + "files/" + b.get("pic").getAsString());
			o.addProperty("linkUrl", s.base + b.get("link").getAsString());
			banners.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("banners", banners);
		o.add("doctorStat", stat);
		return o;
	}

	static JsonObject department(MedServer s, long id) {
		JsonObject dep = s.byId("department", id);
		if (dep == null) {
			throw new Fail("4000001", "科室不存在");
		}
		dep = dep.deepCopy();
		dep.add("hospital", s.byId("hospital", dep.get("hospitalId").getAsLong()));
		return dep;
	}

	static JsonObject workplace(MedServer s, JsonObject w) {
		JsonObject o = w.deepCopy();
		o.add("department", department(s, w.get("departmentId").getAsLong()));
		return o;
	}

	static JsonObject own(MedServer s, Req r) {
		JsonObject w = s.byId("doctorworkplace", r.segId("id"));
		if (w == null || w.get("doctorId").getAsLong() != r.doctor().get("id").getAsLong()) {
			throw new Fail("4000002", "执业点不存在");
		}
		return w;
	}

	/** Checks and stores a workplace sent by the app into w (a new row when it has no id yet). */
	static JsonObject saveWorkplace(MedServer s, Req r, JsonObject w) {
		JsonObject j = r.json();
		long doctorId = r.doctor().get("id").getAsLong();
		if (!j.has("department") || j.get("department").isJsonNull()) {
			throw new Fail("4000001", "请选择执业点");
		}
		long dep = department(s, j.getAsJsonObject("department").get("id").getAsLong()).get("id").getAsLong();
		String types = j.get("types").getAsString();
		if (!types.matches("[0-3]{14}")) {
			throw new Fail("4000001", "出诊时间不正确");
		}
		if (j.get("price").getAsInt() < 0 || j.get("expertprice").getAsInt() < 0 || j.get("specprice").getAsInt() < 0) {
			throw new Fail("4000001", "门诊费用不能为负数");
		}
		for (JsonObject o : s.find("doctorworkplace", MedServer.eq("doctorId", doctorId))) {
			if (o == w) {
				continue;
			}
			if (o.get("departmentId").getAsLong() == dep) {
				throw new Fail("4000003", "该科室已是您的执业点");
			}
			String t = o.get("types").getAsString();
			for (int i = 0; i < 14; i++) {
				if (t.charAt(i) != '0' && types.charAt(i) != '0') {
					throw new Fail("4000003", DAYS[i / 2] + (i % 2 == 0 ? "上午" : "下午") + "已在其他执业点出诊");
				}
			}
		}
		w.addProperty("doctorId", doctorId);
		w.addProperty("departmentId", dep);
		w.addProperty("types", types);
		w.addProperty("price", j.get("price").getAsInt());
		w.addProperty("expertprice", j.get("expertprice").getAsInt());
		w.addProperty("specprice", j.get("specprice").getAsInt());
		return w.has("id") ? w : s.insert("doctorworkplace", w);
	}

	/** The month's paid orders of the doctor (order fields doctorId, payment, status, createtime, ordertype, price). */
	static JsonObject income(MedServer s, Req r) throws ParseException {
		String m = r.param("month");
		if (m == null || !m.matches("\\d{6}")) {
			throw new Fail("4000006", "月份不正确");
		}
		String month = new SimpleDateFormat("yyyy-MM").format(new SimpleDateFormat("yyyyMM").parse(m));
		double total = 0;
		long count = 0;
		double[] income = new double[ORDER_TYPES.length];
		int[] amount = new int[ORDER_TYPES.length];
		for (JsonObject o : s.find("order", MedServer.eq("doctorId", r.doctor().get("id")))) {
			if (served(o) && num(o, "payment") != 0 && o.get("createtime").getAsString().startsWith(month)) {
				int t = Math.min(Math.max(num(o, "ordertype"), 0), ORDER_TYPES.length - 1);
				double p = o.get("price").getAsDouble();
				amount[t]++;
				income[t] += p;
				total += p;
				count++;
			}
		}
		JsonArray list = new JsonArray();
		for (int t = 0; t < ORDER_TYPES.length; t++) {
			if (amount[t] > 0) {
				JsonObject i = new JsonObject();
				i.addProperty("name", ORDER_TYPES[t]);
				i.addProperty("amount", amount[t]);
				i.addProperty("income", Math.round(income[t] * 100) / 100.0);
				list.add(i);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("totalOrderNum", count);
		o.addProperty("totalIncome", Math.round(total * 100) / 100.0);
		o.add("list", list);
		return o;
	}
}

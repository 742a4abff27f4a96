// Server stand-in: the patient's consultation orders (free with or without a doctor, paid, private
// doctor), their timeline, delay/reactivate/cancel, payment with points and balance (the rest goes to
// the payment service, whose stand-in never pays), outpatient bookings and reviews of the doctor.
// The doctor's side: free questions to grab, the doctor's orders by status and history, start, end
// and the advice (conclusion) given to the patient.
package server;

import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Orders {

	/** Order status: -1 awaiting payment, 0 waiting, 1 in consultation, 2 delayed, 3 closed (awaiting advice),
	 * 4 finished with advice, 5 rated, 6 cancelled. */
	static final int AWAITING = -1, WAITING = 0, CONSULTING = 1, DELAYED = 2, CLOSED = 3, ADVISED = 4, RATED = 5, CANCELLED = 6;
	static final String[] VIP = { "vipWeeklyPrice", "vipMonthlyPrice", "vipQuarterlyPrice", "vipHalfYearPrice", "vipYearPrice" };
	static final String[] SLOT_PRICE = { "price", "expertprice", "specprice" };

	static void register(MedServer s) {
		s.route("GET", "api/order/currentorder", r -> {
			JsonObject o = s.first("order", mine(r.user()).and(MedServer.eq("doctorId", r.param("doctorId")))
					.and(x -> status(x) >= WAITING && status(x) <= DELAYED));
			return o == null ? null : view(s, o);
		});
		s.route("POST", "api/order/createorder", r -> view(s, create(s, r, Home.doctor(s, r.param("doctorId")))));
		s.route("POST", "api/order/createfreeorderwithoutdoctor", r -> view(s, create(s, r, null)));
		s.route("PUT", "api/order/{id}/groupid", r -> {
			JsonObject o = "1".equals(r.role()) ? treated(s, r, r.seg("id")) : own(s, r, r.seg("id"));
			o.addProperty("groupid", r.param("groupid"));
			return view(s, o);
		});
		s.route("GET", "api/order/myorders", r -> list(s, r, o -> true, 10));
		s.route("GET", "api/order/historyorders", r -> "1".equals(r.role())
				? views(s, r, newest(s.find("order", MedServer.eq("doctorId", r.doctor().get("id")).and(DoctorDesk::served))), 20)
				: list(s, r, o -> withDoctor(o) && status(o) > DELAYED, 20));
		s.route("GET", "api/queue", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject o : s.find("order", mine(r.user()).and(Orders::withDoctor).and(o -> status(o) >= WAITING && status(o) <= DELAYED))) {
				JsonObject v = view(s, o), q = new JsonObject();
				q.add("orderid", o.get("id"));
				q.add("groupid", o.get("groupid"));
				q.add("status", o.get("status"));
				q.add("doctor", v.get("doctor"));
				q.add("patient", v.get("patient"));
				a.add(q);
			}
			return a;
		});
		s.route("GET", "api/order/freeorders", r -> {
			r.doctor();
			return views(s, r, s.find("order", o -> !withDoctor(o) && status(o) == WAITING), 10);
		});
		s.route("PUT", "api/order/{id}/accept", r -> {
			JsonObject d = r.doctor(), o = order(s, r.seg("id"));
			if (withDoctor(o) || status(o) != WAITING) {
				throw new Fail("3000005", "该订单已被其他医生接诊");
			}
			o.add("doctorId", d.get("id"));
			String user = s.byId("user", o.get("userId").getAsLong()).get("bombusername").getAsString();
			o.addProperty("groupid", user + d.get("bombusername").getAsString() + o.get("id").getAsString());
			return view(s, o);
		});
		s.route("GET", "api/order/doctororders", r -> views(s, r,
				s.find("order", MedServer.eq("doctorId", r.doctor().get("id")).and(MedServer.eq("status", r.num("status", -9)))), 20));
		s.route("PUT", "api/order/{id}/start", r -> step(s, r, WAITING, CONSULTING));
		s.route("PUT", "api/order/{id}/end", r -> step(s, r, CONSULTING, CLOSED));
		s.route("POST", "api/order/conclusion", r -> {
			JsonObject j = r.json(), o = treated(s, r, j.has("order") ? j.getAsJsonObject("order").get("id").getAsString() : null);
			String text = j.has("conclusion") && !j.get("conclusion").isJsonNull() ? j.get("conclusion").getAsString().trim() : "";
			if (text.isEmpty()) {
				throw new Fail("4000002", "请输入建议内容");
			}
			if (status(o) != CLOSED) {
				throw new Fail("3000008", "订单当前状态不能给出建议");
			}
			status(s, o, ADVISED);
			JsonObject c = new JsonObject();
			c.addProperty("conclusion", text);
			c.addProperty("createtime", MedServer.now());
			c.add("patientid", o.get("patientId"));
			c.add("sickness", o.get("sickness"));
			c.add("order", view(s, o));
			return s.insert("conclusion", c);
		});
		s.route("GET", "api/order/{id}/detail", r -> {
			JsonObject o = own(s, r, r.seg("id")), d = new JsonObject();
			long id = o.get("id").getAsLong();
			d.add("order", view(s, o));
			d.add("cmt", s.first("patientcomment", MedServer.eq("orderId", id)));
			JsonObject c = s.first("conclusion", x -> x.has("order") && MedServer.eq("id", id).test(x.getAsJsonObject("order")));
			if (c != null) {
				c = c.deepCopy();
				c.add("order", view(s, o));
			}
			d.add("conclusion", c);
			JsonArray logs = new JsonArray();
			s.find("orderlog", MedServer.eq("orderId", id)).forEach(logs::add);
			d.add("logs", logs);
			return d;
		});
		s.route("PUT", "api/order/{id}/status", r -> {
			JsonObject o = own(s, r, r.seg("id"));
			int from = status(o), to = r.num("status", -9);
			String msg = to == DELAYED && from == WAITING ? "订单已挂起" : to == WAITING && from == DELAYED ? "订单已激活"
					: to == CANCELLED && (from == AWAITING || from == WAITING || from == DELAYED) ? "订单已取消" : null;
			if (msg == null) {
				throw new Fail("3000008", "订单当前状态不能进行此操作");
			}
			if (to == CANCELLED && num(o, "payment") != 0) {
				money(s, o.get("userId").getAsLong(), num(o, "paidpoint"), o.has("paidmoney") ? o.get("paidmoney").getAsDouble() : 0);
				credit(s, o, -1);
			}
			status(s, o, to);
			return MedServer.envelope("0", msg, null);
		});
		s.route("POST", "api/pxx/pay", r -> {
			JsonObject o = own(s, r, r.param("orderid")), p = r.user().getAsJsonObject("profiler");
			if (num(o, "payment") != 0) {
				throw new Fail("101", "该订单已经付款");
			}
			if (status(o) != AWAITING) {
				throw new Fail("3000009", "该订单无需付款");
			}
			double price = o.get("price").getAsDouble();
			if (num(o, "ordertype") == 2) {
				int period = r.num("vipServiceType", 0);
				if (period < 1 || period > VIP.length) {
					throw new Fail("3000010", "请选择服务时长");
				}
				price = s.byId("doctor", o.get("doctorId").getAsLong()).getAsJsonObject("profiler").get(VIP[period - 1]).getAsDouble();
				o.addProperty("price", price);
				o.addProperty("vipServiceType", period);
			}
			int points = Math.min(r.num("discountpoint", 0), (int) Math.ceil(price * 1000 - 1e-6));
			double balance = r.param("discountmoney") == null ? 0 : Double.parseDouble(r.param("discountmoney"));
			if (points < 0 || points > p.get("usablepoint").getAsInt()) {
				throw new Fail("3000011", "可用积分不足");
			}
			if (balance < 0 || balance > p.get("money").getAsDouble() + 0.001) {
				throw new Fail("3000012", "余额不足");
			}
			balance = Math.min(balance, Math.max(0, price - points / 1000.0));
			long left = Math.max(0, Math.round((price - points / 1000.0 - balance) * 100));
			if (left == 0) {
				paid(s, o, points, balance);
				return null;
			}
			String channel = r.param("channel");
			if (!"alipay".equals(channel) && !"wx".equals(channel)) {
				throw new Fail("3000013", "不支持的支付方式");
			}
			// the charge the payment service would take the rest by; its stand-in never marks it paid
			JsonObject ch = new JsonObject();
			ch.addProperty("object", "charge");
			ch.add("order_no", o.get("id"));
			ch.addProperty("amount", left);
			ch.addProperty("channel", channel);
			ch.addProperty("paid", false);
			ch.addProperty("discountpoint", points);
			ch.addProperty("discountmoney", balance);
			ch.addProperty("created", MedServer.now());
			return s.insert("charge", ch);
		});
		s.route("GET", "api/pxx/verify", r -> {
			JsonObject o = own(s, r, r.param("orderid"));
			JsonObject ch = s.first("charge", MedServer.eq("id", r.param("chargeid")).and(MedServer.eq("order_no", o.get("id"))));
			if (ch == null || !ch.get("paid").getAsBoolean()) {
				throw new Fail("3000014", "订单尚未支付");
			}
			if (num(o, "payment") == 0) {
				paid(s, o, num(ch, "discountpoint"), ch.get("discountmoney").getAsDouble());
			}
			return null;
		});
		s.route("POST", "api/outpatientorder/create", r -> {
			JsonObject u = r.user(), j = r.json();
			return book(s, u, Home.doctor(s, j.getAsJsonObject("doctor").get("id").getAsString()),
					patient(s, u, j.getAsJsonObject("patient").get("id").getAsString()), j);
		});
		// booked from a consultation's chat: the order gives the doctor and the patient
		s.route("POST", "api/outpatientorder", r -> {
			JsonObject j = r.json(), o = own(s, r, j.getAsJsonObject("order").get("id").getAsString());
			if (!withDoctor(o)) {
				throw new Fail("3000006", "订单不存在");
			}
			return DoctorAccount.outpatient(s, book(s, r.user(), s.byId("doctor", o.get("doctorId").getAsLong()),
					s.byId("patient", o.get("patientId").getAsLong()), j));
		});
		s.route("GET", "api/order/{id}", r -> view(s, "1".equals(r.role()) ? treated(s, r, r.seg("id")) : own(s, r, r.seg("id"))));
		s.route("PUT", "api/outpatientorder/{id}/status", r -> {
			boolean doctor = "1".equals(r.role());
			JsonObject me = doctor ? r.doctor() : r.user(), o = s.byId("outpatientorder", r.segId("id"));
			if (o == null || !o.get(doctor ? "doctorId" : "userId").equals(me.get("id"))) {
				throw new Fail("5000005", "预约单不存在");
			}
			int to = r.num("status", -1);
			if (num(o, "status") != 0 || to != 3 && !(doctor && (to == 1 || to == 2))) {
				throw new Fail("5000006", "该预约单不能再修改");
			}
			o.addProperty("status", to);
			return null;
		});
		s.route("POST", "api/patientcmt", r -> {
			JsonObject j = r.json(), o = own(s, r, j.get("orderid").getAsString());
			String comment = j.has("comment") ? j.get("comment").getAsString().trim() : "";
			double rating = j.has("rating") ? j.get("rating").getAsDouble() : 0;
			if (status(o) != ADVISED) {
				throw new Fail("6000001", "该订单现在不能评价");
			}
			if (comment.isEmpty() || rating <= 0 || rating > 100) {
				throw new Fail("6000002", "请填写评分和评价内容");
			}
			String name = s.byId("patient", o.get("patientId").getAsLong()).get("name").getAsString();
			JsonObject c = new JsonObject(), who = new JsonObject();
			who.addProperty("name", name.substring(0, 1) + "**");
			c.add("doctorId", o.get("doctorId"));
			c.add("orderId", o.get("id"));
			c.add("patient", who);
			c.add("sickness", o.get("sickness"));
			c.addProperty("comment", comment);
			c.addProperty("rating", rating);
			c.addProperty("createTime", MedServer.now());
			s.insert("patientcomment", c);
			status(s, o, RATED);
			return c;
		});
	}

	/** An outpatient booking of the patient with the doctor: the slot must be open in the doctor's workplace. */
	static JsonObject book(MedServer s, JsonObject u, JsonObject d, JsonObject p, JsonObject j) {
		if (num(d.getAsJsonObject("profiler"), "isOpenOutpatientService") != 1) {
			throw new Fail("5000001", "该医生暂未开放预约加号");
		}
		long dep = j.getAsJsonObject("department").get("id").getAsLong();
		JsonObject w = s.first("doctorworkplace", MedServer.eq("doctorId", d.get("id")).and(MedServer.eq("departmentId", dep)));
		String day = j.get("ordertime").getAsString().substring(0, 10) + " 00:00:00";
		int ampm = j.get("ampm").getAsInt(), type = j.get("type").getAsInt(), slot = -1;
		for (int i = 0; i < 7; i++) {
			if (DoctorDesk.day(i).equals(day)) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, i);
				slot = ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) * 2 + ampm;
			}
		}
		if (w == null || slot < 0 || ampm < 0 || ampm > 1 || type < 0 || type > 2 || w.get("types").getAsString().charAt(slot) - '0' != type + 1) {
			throw new Fail("5000002", "该时段没有可预约的门诊");
		}
		if (s.first("doctorserviceschedule", MedServer.eq("doctorId", d.get("id")).and(MedServer.eq("type", "stopService"))
				.and(MedServer.eq("scheduleDate", day))) != null) {
			throw new Fail("5000003", "医生当天停诊");
		}
		if (s.first("outpatientorder", MedServer.eq("patientId", p.get("id")).and(MedServer.eq("doctorId", d.get("id")))
				.and(MedServer.eq("ordertime", day)).and(MedServer.eq("ampm", ampm)).and(MedServer.eq("status", 0))) != null) {
			throw new Fail("5000004", "您已预约过该时段");
		}
		JsonObject o = new JsonObject();
		o.add("doctorId", d.get("id"));
		o.add("userId", u.get("id"));
		o.add("patientId", p.get("id"));
		o.addProperty("departmentId", dep);
		o.addProperty("type", type);
		o.addProperty("ampm", ampm);
		o.addProperty("ordertime", day);
		o.add("price", w.get(SLOT_PRICE[type]));
		o.addProperty("status", 0);
		o.addProperty("createtime", MedServer.now());
		return s.insert("outpatientorder", o);
	}

	static int num(JsonObject o, String k) {
		return DoctorDesk.num(o, k);
	}

	static int status(JsonObject o) {
		return num(o, "status");
	}

	/** Whether the order has a doctor (a free question may have none yet). */
	static boolean withDoctor(JsonObject o) {
		return o.has("doctorId") && !o.get("doctorId").isJsonNull();
	}

	static Predicate<JsonObject> mine(JsonObject u) {
		return MedServer.eq("userId", u.get("id"));
	}

	static JsonObject order(MedServer s, String id) {
		JsonObject o = id != null && id.matches("\\d+") ? s.byId("order", Long.parseLong(id)) : null;
		if (o == null) {
			throw new Fail("3000006", "订单不存在");
		}
		return o;
	}

	/** The caller's own order with that id. */
	static JsonObject own(MedServer s, Req r, String id) {
		JsonObject u = r.user(), o = order(s, id);
		if (!mine(u).test(o)) {
			throw new Fail("3000006", "订单不存在");
		}
		return o;
	}

	/** The order with that id that the calling doctor has taken on. */
	static JsonObject treated(MedServer s, Req r, String id) {
		JsonObject d = r.doctor(), o = order(s, id);
		if (!MedServer.eq("doctorId", d.get("id")).test(o)) {
			throw new Fail("3000006", "订单不存在");
		}
		return o;
	}

	/** The doctor moves the order on from one status to the next. */
	static JsonObject step(MedServer s, Req r, int from, int to) {
		JsonObject o = treated(s, r, r.seg("id"));
		if (status(o) != from) {
			throw new Fail("3000008", "订单当前状态不能进行此操作");
		}
		status(s, o, to);
		return view(s, o);
	}

	static JsonObject patient(MedServer s, JsonObject u, String id) {
		JsonObject p = id != null && id.matches("\\d+") ? s.byId("patient", Long.parseLong(id)) : null;
		if (p == null || !mine(u).test(p)) {
			throw new Fail("4000001", "就诊人不存在");
		}
		return p;
	}

	/** A new order of the caller's, from the multipart form; without a doctor it is a free question. */
	static JsonObject create(MedServer s, Req r, JsonObject d) {
		JsonObject u = r.user();
		String sickness = r.param("sickness") == null ? "" : r.param("sickness").trim();
		int type = d == null ? 0 : r.num("orderType", -1);
		if (sickness.isEmpty()) {
			throw new Fail("4000002", "请填写病情描述");
		}
		JsonObject p = r.param("patientId") != null ? patient(s, u, r.param("patientId"))
				: s.first("patient", mine(u).and(MedServer.eq("type", 0)));
		double price = 0;
		if (d != null) {
			JsonObject pro = d.getAsJsonObject("profiler");
			String open = type == 0 ? null : type == 1 ? "isOpenSpecialistService" : type == 2 ? "isOpenVipService" : "";
			if (type == 0 && num(d.getAsJsonObject("online"), "online") != 1) {
				throw new Fail("3000005", "医生当前不在线，暂不能咨询");
			}
			if (open != null && (open.isEmpty() || num(pro, open) != 1 || num(d, "status") != 2)) {
				throw new Fail("3000007", "该医生暂未开通此项服务");
			}
			price = type == 0 ? 0 : pro.get(type == 1 ? "specialistServicePrice" : "vipServicePrice").getAsDouble();
		}
		JsonObject o = new JsonObject();
		o.add("userId", u.get("id"));
		if (d != null) {
			o.add("doctorId", d.get("id"));
		}
		o.add("patientId", p.get("id"));
		o.addProperty("ordertype", type);
		o.addProperty("price", price);
		o.addProperty("payment", 0);
		o.addProperty("sickness", sickness);
		o.addProperty("createtime", MedServer.now());
		o.addProperty("groupid", "");
		JsonArray images = new JsonArray();
		r.saveFiles().forEach(images::add);
		o.add("images", images);
		s.insert("order", o);
		status(s, o, type == 0 ? WAITING : AWAITING);
		return o;
	}

	/** Sets the order's status and logs the step for its timeline. */
	static void status(MedServer s, JsonObject o, int status) {
		o.addProperty("status", status);
		JsonObject l = new JsonObject();
		l.add("orderId", o.get("id"));
		l.addProperty("newstatus", status);
		l.addProperty("operationtime", MedServer.now());
		s.insert("orderlog", l);
	}

	/** Gives the user points and balance back (negative amounts take them); the app is told, silently, to refresh the profile. */
	static void money(MedServer s, long userId, int points, double balance) {
		JsonObject u = s.byId("user", userId), p = u.getAsJsonObject("profiler");
		p.addProperty("usablepoint", p.get("usablepoint").getAsInt() + points);
		p.addProperty("totalpoint", p.get("totalpoint").getAsInt() + points);
		p.addProperty("money", Math.round((p.get("money").getAsDouble() + balance) * 100) / 100.0);
		if (points != 0 || balance != 0) {
			Chat.notice(s, u.get("bombusername").getAsString(), 9, "积分变动", "");
		}
	}

	/** The order is paid: the points and balance used are taken, and it waits for the doctor. */
	static void paid(MedServer s, JsonObject o, int points, double balance) {
		long user = o.get("userId").getAsLong();
		money(s, user, -points, -balance);
		if (points > 0) {
			JsonObject l = new JsonObject();
			l.addProperty("userId", user);
			l.addProperty("value", -points);
			l.addProperty("createtime", MedServer.now());
			s.insert("pointlog", l);
		}
		o.addProperty("payment", 1);
		o.addProperty("paidpoint", points);
		o.addProperty("paidmoney", balance);
		status(s, o, WAITING);
		credit(s, o, 1);
	}

	/** The doctor's balance takes the price of each paid order of theirs (the orders the monthly income counts), and gives it back when it is cancelled. */
	static void credit(MedServer s, JsonObject o, int sign) {
		if (o.has("doctorId") && !o.get("doctorId").isJsonNull()) {
			JsonObject info = s.byId("doctor", o.get("doctorId").getAsLong()).getAsJsonObject("info");
			info.addProperty("money", Math.round((info.get("money").getAsDouble() + sign * o.get("price").getAsDouble()) * 100) / 100.0);
		}
	}

	static JsonArray list(MedServer s, Req r, Predicate<JsonObject> p, int limit) {
		return views(s, r, newest(s.find("order", mine(r.user()).and(p))), limit);
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		return rows;
	}

	/** A page of the orders, as the app's Order bean reads them. */
	static JsonArray views(MedServer s, Req r, List<JsonObject> rows, int limit) {
		JsonArray a = new JsonArray();
		for (JsonElement e : MedServer.page(rows, r, limit)) {
			a.add(view(s, e.getAsJsonObject()));
		}
		return a;
	}

	/** An order as the app's Order bean reads it: with its user, doctor (or null) and patient. */
	static JsonObject view(MedServer s, JsonObject o) {
		JsonObject v = o.deepCopy();
		v.add("user", Accounts.user(s.byId("user", o.get("userId").getAsLong())));
		v.add("doctor", withDoctor(o) ? Home.shown(s, s.byId("doctor", o.get("doctorId").getAsLong())) : null);
		v.add("patient", s.byId("patient", o.get("patientId").getAsLong()));
		return v;
	}
}

// Server stand-in: family members (patients), health indicators, medical records, medicine reports
// (images kept and served back by URL) and doctors' conclusions by patient.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Records {

	static void register(MedServer s) {
		s.route("GET", "api/patient", r -> {
			JsonArray a = new JsonArray();
			s.find("patient", MedServer.eq("userId", r.user().get("id"))).forEach(a::add);
			return a;
		});
		s.route("POST", "api/patient/create", r -> {
			JsonObject p = r.json();
			if (!p.has("name") || p.get("name").getAsString().trim().isEmpty()) {
				throw new Fail("2000001", "姓名不能为空");
			}
			p.remove("id");
			p.addProperty("userId", r.user().get("id").getAsLong());
			p.addProperty("avatar", "");
			p.addProperty("height", 0);
			p.addProperty("weight", 0);
			return s.insert("patient", avatar(r, p));
		});
		s.route("POST", "api/patient/{id}", r -> avatar(r, edit(s, r)));
		s.route("PUT", "api/patient/{id}", r -> edit(s, r));
		s.route("DELETE", "api/patient/{id}", r -> {
			JsonObject p = patient(s, r, r.segId("id"), true);
			if (p.get("type").getAsInt() == 0) {
				throw new Fail("2000002", "不能删除本人");
			}
			s.table("patient").remove(p);
			return null;
		});

		s.route("GET", "api/medicalrecord", r -> {
			patient(s, r, r.num("patientId", 0), false);
			List<JsonObject> rows = newest(s.find("medicalrecord", MedServer.eq("patientID", r.num("patientId", 0))));
			List<JsonObject> out = new ArrayList<JsonObject>();
			rows.forEach(m -> out.add(record(s, m)));
			return MedServer.page(out, r, 10);
		});
		s.route("POST", "api/medicalrecord/createwithreports", r -> {
			JsonObject m = new JsonObject();
			m.addProperty("patientID", patient(s, r, r.num("patientID", 0), true).get("id").getAsLong());
			m.addProperty("conclusion", r.param("conclusion"));
			return record(s, s.insert("medicalrecord", fill(s, r, m)));
		});
		s.route("POST", "api/medicalrecord/updatewithreports", r -> {
			JsonObject m = s.byId("medicalrecord", r.num("recordId", 0));
			if (m == null) {
				throw new Fail("2000004", "病历不存在");
			}
			patient(s, r, m.get("patientID").getAsLong(), true);
			return record(s, fill(s, r, m));
		});

		s.route("GET", "api/medicinereport/list", r -> reports(s, r, -1));
		s.route("GET", "api/medicinereport", r -> reports(s, r, r.num("type", -1)));
		s.route("POST", "api/medicinereport", r -> {
			if (r.fileData.isEmpty()) {
				throw new Fail("2000005", "请选择报告");
			}
			long pid = patient(s, r, r.num("patientID", 0), true).get("id").getAsLong();
			return report(s, pid, r.num("type", 3), r.saveFiles().get(0));
		});
		// a picture sent in a consultation's chat, filed as a report and added to the order's record when it has one
		s.route("POST", "api/medicinereport/createWithRecord", r -> {
			if (r.fileData.isEmpty()) {
				throw new Fail("2000005", "请选择报告");
			}
			long pid = patient(s, r, r.num("patientID", 0), true).get("id").getAsLong();
			JsonObject rep = report(s, pid, r.num("type", 3), r.saveFiles().get(0)), m = s.byId("medicalrecord", r.num("recordId", 0));
			if (m != null && m.get("patientID").getAsLong() == pid) {
				m.getAsJsonArray("reportIds").add(rep.get("id"));
				m.addProperty("lastModifyTime", MedServer.now());
			}
			return rep;
		});
		s.route("POST", "api/medicinereport/updatewithimage", r -> {
			JsonObject m = ownReport(s, r, r.num("reportId", 0));
			m.addProperty("type", r.num("type", m.get("type").getAsInt()));
			if (!r.fileData.isEmpty()) {
				String url = r.saveFiles().get(0);
				m.addProperty("reportUrl", url);
				m.addProperty("reportThumbnailUrl", url);
			}
			m.addProperty("lastModifyTime", MedServer.now());
			return m;
		});
		s.route("DELETE", "api/medicinereport/{id}", r -> {
			s.table("medicinereport").remove(ownReport(s, r, r.segId("id")));
			return null;
		});

		// Conclusion rows are written by the doctor's advice on an order, in the app's
		// OrderConclusion shape: {id, conclusion, createtime, patientid, sickness, order{.., doctor}}.
		s.route("GET", "api/order/conclusions", r -> {
			patient(s, r, r.num("patientid", 0), false);
			return MedServer.page(newest(s.find("conclusion", MedServer.eq("patientid", r.num("patientid", 0)))), r, 10);
		});
	}

	/** The patient, if the caller may see it (its user; any doctor for reading) or change it (its user). */
	static JsonObject patient(MedServer s, Req r, long id, boolean write) {
		JsonObject p = s.byId("patient", id);
		boolean ok = p != null && (!write && "1".equals(r.role())
				|| p.get("userId").getAsLong() == r.user().get("id").getAsLong());
		if (!ok) {
			throw new Fail("2000003", "就诊人不存在");
		}
		return p;
	}

	private static JsonObject edit(MedServer s, Req r) {
		JsonObject p = patient(s, r, r.segId("id"), true);
		for (java.util.Map.Entry<String, JsonElement> e : r.json().entrySet()) {
			if (!e.getKey().equals("id") && !e.getKey().equals("userId") && !e.getKey().equals("avatar")) {
				p.add(e.getKey(), e.getValue());
			}
		}
		if (p.get("type").getAsInt() == 0) {
			JsonObject u = r.user();
			for (String f : new String[] { "name", "mobile", "birthday", "sex" }) {
				u.addProperty(f, !p.has(f) || p.get(f).isJsonNull() ? "" : p.get(f).getAsString());
			}
		}
		return p;
	}

	private static JsonObject avatar(Req r, JsonObject p) {
		if (!r.fileData.isEmpty()) {
			p.addProperty("avatar", r.saveFiles().get(0));
		}
		return p;
	}

	/** Name, symptom and reports of a record: the ids kept plus one new report (其他) per image. */
	private static JsonObject fill(MedServer s, Req r, JsonObject m) {
		String name = r.param("name"), symptom = r.param("symptom");
		if (name == null || name.trim().isEmpty() || symptom == null || symptom.trim().isEmpty()) {
			throw new Fail("2000006", "主诉和病情描述不能为空");
		}
		long pid = m.get("patientID").getAsLong();
		JsonArray ids = new JsonArray();
		for (String id : String.valueOf(r.param("reportIds")).split(",")) {
			JsonObject rep = id.matches("\\d+") ? s.byId("medicinereport", Long.parseLong(id)) : null;
			if (rep != null && rep.get("patientID").getAsLong() == pid && !ids.contains(rep.get("id"))) {
				ids.add(rep.get("id"));
			}
		}
		for (String url : r.saveFiles()) {
			ids.add(report(s, pid, 3, url).get("id"));
		}
		m.addProperty("name", name.trim());
		m.addProperty("symptom", symptom.trim());
		m.add("reportIds", ids);
		m.addProperty("lastModifyTime", MedServer.now());
		return m;
	}

	private static JsonObject record(MedServer s, JsonObject m) {
		JsonObject o = m.deepCopy();
		JsonArray reports = new JsonArray();
		for (JsonElement id : o.getAsJsonArray("reportIds")) {
			JsonObject rep = s.byId("medicinereport", id.getAsLong());
			if (rep != null) {
				reports.add(rep);
			}
		}
		o.remove("reportIds");
		o.add("reports", reports);
		return o;
	}

	private static JsonObject report(MedServer s, long patientId, int type, String url) {
		JsonObject m = new JsonObject();
		m.addProperty("patientID", patientId);
		m.addProperty("type", type);
		m.addProperty("reportUrl", url);
		m.addProperty("reportThumbnailUrl", url);
		m.addProperty("lastModifyTime", MedServer.now());
		return s.insert("medicinereport", m);
	}

	private static JsonObject ownReport(MedServer s, Req r, long id) {
		JsonObject m = s.byId("medicinereport", id);
		if (m == null) {
			throw new Fail("2000007", "报告不存在");
		}
		patient(s, r, m.get("patientID").getAsLong(), true);
		return m;
	}

	private static JsonArray reports(MedServer s, Req r, int type) {
		long pid = patient(s, r, r.num("patientID", 0), false).get("id").getAsLong();
		JsonArray a = new JsonArray();
		newest(s.find("medicinereport", m -> m.get("patientID").getAsLong() == pid
				&& (type == -1 || m.get("type").getAsInt() == type))).forEach(a::add);
		return a;
	}

	/** Latest change first. */
	private static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject o) -> o.has("lastModifyTime") ? o.get("lastModifyTime").getAsString()
				: o.get("createtime").getAsString()).thenComparing(o -> o.get("id").getAsLong()).reversed());
		return rows;
	}
}

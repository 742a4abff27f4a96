// Server stand-in: the patient home tab (banners, recommended doctors, doctor searches by specialty,
// area, hospital, department type and keyword, doctor pages, reviews, follows).
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.MedServer.Fail;
import server.MedServer.Req;

public class Home {

	static final String OTHER = "其他";

	static void register(MedServer s) throws IOException {
		for (JsonObject b : s.table("userbanner")) {
			File f = new File(b.get("image").getAsString());
			b.addProperty("picUrl", s.saveFile(f.getName(), Files.readAllBytes(f.toPath())));
		}
		s.route("GET", "api/ad/user", r -> {
			JsonArray banners = new JsonArray(), doctors = new JsonArray();
			for (JsonObject b : s.table("userbanner")) {
				JsonObject o = new JsonObject();
				o.add("picUrl", b.get("picUrl"));
				String link = b.get("linkUrl").getAsString();
				o.addProperty("linkUrl", link.isEmpty() ? "" : s.base + link);
				banners.add(o);
			}
			for (JsonObject rec : s.table("recommenddoctor")) {
				JsonObject d = s.byId("doctor", rec.get("doctorId").getAsLong());
				if (d != null) {
					doctors.add(shown(s, d));
				}
			}
			JsonObject o = new JsonObject();
			o.add("banners", banners);
			o.add("doctors", doctors);
			return o;
		});
		s.route("GET", "api/ad/moreDoctorsByCategory", r -> {
			Map<String, JsonArray> cats = new LinkedHashMap<String, JsonArray>();
			for (JsonObject t : s.table("departmenttype")) {
				cats.put(t.get("name").getAsString(), new JsonArray());
			}
			cats.put(OTHER, new JsonArray());
			for (JsonObject d : s.table("doctor")) {
				JsonObject po = new JsonObject();
				po.add("id", d.get("id"));
				po.add("name", d.get("name"));
				po.add("avatar", d.get("avatar"));
				po.add("grade", d.get("grade"));
				JsonObject dep = department(s, d);
				po.addProperty("department", dep == null ? null : dep.get("name").getAsString());
				cats.computeIfAbsent(category(s, d), k -> new JsonArray()).add(po);
			}
			return MedServer.GSON.toJsonTree(cats);
		});
		s.route("GET", "api/doctor/listDoctorByCategory", r -> {
			String cat = URLDecoder.decode(r.param("categoryName"), "UTF-8");
			return doctors(s, r, d -> cat.equals(category(s, d)));
		});
		s.route("GET", "api/doctor/list", r -> {
			long hospital = r.num("hospitalId", -1), type = r.num("departmentTypeId", -1);
			return doctors(s, r, d -> {
				JsonObject dep = department(s, d), h = hospital(s, dep);
				return inArea(s, h, r.num("regionId", -1), r.num("cityId", -1), r.num("provinceId", -1))
						&& (hospital == -1 || h != null && hospital == h.get("id").getAsLong())
						&& (type == -1 || dep != null && type == dep.get("typeId").getAsLong());
			});
		});
		s.route("GET", "api/hospital/searchhospital", r -> {
			String key = keyword(r);
			List<JsonObject> rows = s.find("hospital", h -> inArea(s, h, r.num("regionID", -1), r.num("cityID", -1), r.num("provinceID", -1))
					&& h.get("name").getAsString().contains(key));
			return MedServer.page(rows, r, 20);
		});
		s.route("GET", "api/departmenttype/listdepertmenttype", r -> MedServer.page(s.table("departmenttype"), r, 200));
		s.route("GET", "api/hospital/searchdoctor", r -> {
			String key = URLDecoder.decode(keyword(r), "UTF-8"); // the app encodes it twice
			return doctors(s, r, d -> {
				JsonObject dep = department(s, d), h = hospital(s, dep);
				String text = d.get("name").getAsString() + " " + d.getAsJsonObject("profiler").get("expert").getAsString()
						+ (dep == null ? "" : " " + dep.get("name").getAsString() + " " + h.get("name").getAsString());
				return inArea(s, h, r.num("regionID", -1), r.num("cityID", -1), r.num("provinceID", -1)) && text.contains(key);
			});
		});
		// digits only, so that api/doctor/<name> paths of other areas stay free
		s.route("GET", "api/doctor/(\\d+)", r -> shown(s, doctor(s, r.path.substring(r.path.lastIndexOf('/') + 1))));
		s.route("GET", "api/doctor/homepage/{id}", r -> {
			JsonObject d = shown(s, doctor(s, r.seg("id")));
			List<JsonObject> cmts = comments(s, d.get("id").getAsLong());
			d.getAsJsonObject("profiler").addProperty("commentcount", cmts.size());
			JsonObject o = new JsonObject();
			o.add("doctor", d);
			o.addProperty("numOfOutPatientOrder", s.find("outpatientorder", MedServer.eq("doctorId", d.get("id"))).size());
			o.add("patientComments", MedServer.page(cmts, r, 20));
			return o;
		});
		s.route("GET", "api/patientcmt", r -> MedServer.page(comments(s, doctor(s, r.param("doctorid")).get("id").getAsLong()), r, 20));
		s.route("GET", "api/follow/status", r -> {
			JsonObject u = r.user();
			JsonObject f = s.first("follow", o -> o.get("userId").equals(u.get("id")) && o.get("doctorId").getAsString().equals(r.param("doctorid")));
			return f == null ? null : follow(s, f);
		});
		s.route("POST", "api/follow", r -> {
			JsonObject u = r.user(), d = doctor(s, r.json().get("doctorid").getAsString());
			JsonObject f = s.first("follow", o -> o.get("userId").equals(u.get("id")) && o.get("doctorId").equals(d.get("id")));
			if (f == null) {
				f = new JsonObject();
				f.add("userId", u.get("id"));
				f.add("doctorId", d.get("id"));
				f.addProperty("createtime", MedServer.now());
				s.insert("follow", f);
			}
			return follow(s, f);
		});
		s.route("DELETE", "api/follow/{id}", r -> {
			JsonObject f = s.byId("follow", r.segId("id"));
			if (f == null || !f.get("userId").equals(r.user().get("id"))) {
				throw new Fail("2000002", "没有这条关注");
			}
			s.table("follow").remove(f);
			return null;
		});
	}

	/** A doctor as patients see it: without the doctor's own login secrets. */
	static JsonObject shown(MedServer s, JsonObject d) {
		JsonObject o = Accounts.doctor(s, d);
		o.remove("info");
		return o;
	}

	static JsonObject doctor(MedServer s, String id) {
		JsonObject d = id != null && id.matches("\\d+") ? s.byId("doctor", Long.parseLong(id)) : null;
		if (d == null) {
			throw new Fail("2000001", "该医生不存在");
		}
		return d;
	}

	static JsonObject department(MedServer s, JsonObject d) {
		return d.has("departmentId") ? s.byId("department", d.get("departmentId").getAsLong()) : null;
	}

	/** The doctor's department type name, or 其他. */
	static String category(MedServer s, JsonObject d) {
		JsonObject dep = department(s, d);
		JsonObject t = dep == null ? null : s.byId("departmenttype", dep.get("typeId").getAsLong());
		return t == null ? OTHER : t.get("name").getAsString();
	}

	static JsonObject hospital(MedServer s, JsonObject dep) {
		return dep == null ? null : s.byId("hospital", dep.get("hospitalId").getAsLong());
	}

	/** Whether the hospital lies in the region, city and province asked for (-1: any; no hospital: only any). */
	static boolean inArea(MedServer s, JsonObject h, long region, long city, long province) {
		if (h == null) {
			return region == -1 && city == -1 && province == -1;
		}
		JsonObject reg = s.byId("regions", h.get("regionID").getAsLong());
		long c = reg.get("cityId").getAsLong();
		long p = s.byId("cities", c).get("provinceId").getAsLong();
		return (region == -1 || region == reg.get("id").getAsLong()) && (city == -1 || city == c) && (province == -1 || province == p);
	}

	static String keyword(Req r) {
		return r.param("keyword") == null ? "" : r.param("keyword").trim();
	}

	static JsonArray doctors(MedServer s, Req r, java.util.function.Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : s.find("doctor", p)) {
			out.add(shown(s, d));
		}
		return MedServer.page(out, r, 10);
	}

	/** A doctor's reviews, newest first. */
	static List<JsonObject> comments(MedServer s, long doctorId) {
		List<JsonObject> l = s.find("patientcomment", MedServer.eq("doctorId", doctorId));
		l.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
		return l;
	}

	static JsonObject follow(MedServer s, JsonObject f) {
		JsonObject o = new JsonObject();
		o.add("id", f.get("id"));
		o.add("doctor", shown(s, s.byId("doctor", f.get("doctorId").getAsLong())));
		return o;
	}
}

// Server stand-in: what chat needs beside the backend — the object store and file store that the
// Bmob replacement talks to, and the push relay (JPush-shaped posts queued per alias, polled once).
package server;

import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.MedServer.Raw;

public class Chat {

	static void register(MedServer s) {
		s.route("POST", "bmob/files", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("url", r.saveFiles().get(0));
			return new Raw(o);
		});
		s.route("POST", "bmob/{table}", r -> {
			JsonObject o = r.json();
			o.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
			o.addProperty("createdAt", MedServer.now());
			o.addProperty("updatedAt", MedServer.now());
			s.table("bmob_" + r.seg("table")).add(o);
			JsonObject out = new JsonObject();
			for (String k : new String[] { "objectId", "createdAt", "updatedAt" }) {
				out.add(k, o.get(k));
			}
			return new Raw(out);
		});
		s.route("PUT", "bmob/{table}/{id}", r -> {
			JsonObject o = object(s, r.seg("table"), r.seg("id"));
			for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			o.addProperty("objectId", r.seg("id"));
			o.addProperty("updatedAt", MedServer.now());
			JsonObject out = new JsonObject();
			out.add("updatedAt", o.get("updatedAt"));
			return new Raw(out);
		});
		s.route("GET", "bmob/{table}/{id}", r -> new Raw(object(s, r.seg("table"), r.seg("id"))));
		s.route("GET", "bmob/{table}", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject o : s.table("bmob_" + r.seg("table"))) {
				boolean match = true;
				for (String k : r.params.keySet()) {
					match &= o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().equals(r.param(k));
				}
				if (match) {
					a.add(o);
				}
			}
			return new Raw(a);
		});
		s.route("POST", "push", r -> {
			JsonObject push = r.json(), message = push.getAsJsonObject("message");
			for (JsonElement alias : push.getAsJsonObject("audience").getAsJsonArray("alias")) {
				queue(s, alias.getAsString(), message.getAsJsonObject("extras"), message.get("msg_content").getAsString());
			}
			return null;
		});
		s.route("GET", "push/poll", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject item : s.find("push", MedServer.eq("alias", r.param("alias")))) {
				s.table("push").remove(item);
				a.add(item);
			}
			return new Raw(a);
		});
	}

	private static JsonObject object(MedServer s, String table, String id) {
		JsonObject o = s.first("bmob_" + table, MedServer.eq("objectId", id));
		if (o == null) {
			throw new MedServer.Fail("101", "object not found");
		}
		return o;
	}

	/** Queues an item for the alias; the app's poll takes it once. */
	static void queue(MedServer s, String alias, JsonObject extras, String content) {
		JsonObject item = new JsonObject();
		item.addProperty("alias", alias);
		item.add("extras", extras);
		item.addProperty("content", content);
		synchronized (s) {
			s.table("push").add(item);
		}
	}

	/** A notice of the backend's own (type 9 refresh profile, 10 refresh doctor, 100 update). */
	static void notice(MedServer s, String alias, int type, String title, String content) {
		JsonObject extras = new JsonObject();
		extras.addProperty("type", type);
		extras.addProperty("title", title);
		extras.addProperty("content", content);
		queue(s, alias, extras, content);
	}
}

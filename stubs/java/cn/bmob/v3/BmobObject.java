// Stand-in for the Bmob SDK's BmobObject: a subclass's fields go as Gson JSON to the server stand-in's object store (bmob/{table}).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.nio.charset.Charset;

public class BmobObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectId;
	private String createdAt;
	private String updatedAt;
	private transient String tableName;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getTableName() {
		return tableName != null ? tableName : getClass().getSimpleName();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void save(Context context) {
		save(context, null);
	}

	/** POST bmob/{table}; the reply's objectId, createdAt and updatedAt are copied in before the listener runs. */
	public void save(final Context context, final SaveListener listener) {
		send(context, "POST", "bmob/" + getTableName(), listener);
	}

	/** PUT bmob/{table}/{objectId}. */
	public void update(Context context) {
		send(context, "PUT", "bmob/" + getTableName() + "/" + objectId, null);
	}

	private void send(final Context context, final String method, final String path, final SaveListener listener) {
		final byte[] body = Bmob.GSON.toJson(this).getBytes(Charset.forName("UTF-8"));
		Bmob.QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String reply = Bmob.http(context, method, path, "application/json; charset=UTF-8", body);
					JsonObject o = Bmob.GSON.fromJson(reply, JsonObject.class);
					if (o != null) {
						if (o.has("objectId")) {
							objectId = o.get("objectId").getAsString();
						}
						if (o.has("createdAt")) {
							createdAt = o.get("createdAt").getAsString();
						}
						if (o.has("updatedAt")) {
							updatedAt = o.get("updatedAt").getAsString();
						}
					}
					if (listener != null) {
						Bmob.onMain(new Runnable() {
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (final Exception e) {
					if (listener != null) {
						Bmob.onMain(new Runnable() {
							public void run() {
								listener.onFailure(Bmob.ERROR_CODE, String.valueOf(e.getMessage()));
							}
						});
					}
				}
			}
		});
	}
}

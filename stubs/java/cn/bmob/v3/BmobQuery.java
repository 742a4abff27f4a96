// Stand-in for the Bmob SDK's BmobQuery: equality queries and object fetches against the server stand-in's object store; the table comes from the listener's type argument.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
	private Map<String, Object> where = new LinkedHashMap<String, Object>();

	public void addWhereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	/** GET bmob/{table}?key=value&... -> a JSON array of objects. */
	public void findObjects(final Context context, final FindListener<T> listener) {
		final Class<T> type = typeOf(listener, FindListener.class);
		Bmob.QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder path = new StringBuilder("bmob/").append(tableOf(type));
					char sep = '?';
					for (Map.Entry<String, Object> e : where.entrySet()) {
						path.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
						sep = '&';
					}
					JsonArray array = Bmob.GSON.fromJson(Bmob.http(context, "GET", path.toString(), null, null), JsonArray.class);
					final List<T> list = new ArrayList<T>();
					if (array != null) {
						for (JsonElement item : array) {
							list.add(Bmob.GSON.fromJson(item, type));
						}
					}
					Bmob.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(list);
						}
					});
				} catch (final Exception e) {
					Bmob.onMain(new Runnable() {
						public void run() {
							listener.onError(Bmob.ERROR_CODE, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	/** GET bmob/{table}/{objectId} -> the object. */
	public void getObject(final Context context, final String objectId, final GetListener<T> listener) {
		final Class<T> type = typeOf(listener, GetListener.class);
		Bmob.QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String reply = Bmob.http(context, "GET", "bmob/" + tableOf(type) + "/" + URLEncoder.encode(objectId, "UTF-8"), null, null);
					final T object = Bmob.GSON.fromJson(reply, type);
					Bmob.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(object);
						}
					});
				} catch (final Exception e) {
					Bmob.onMain(new Runnable() {
						public void run() {
							listener.onFailure(Bmob.ERROR_CODE, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> typeOf(Object listener, Class<?> raw) {
		List<Type> types = new ArrayList<Type>();
		for (Type t : listener.getClass().getGenericInterfaces()) {
			types.add(t);
		}
		types.add(listener.getClass().getGenericSuperclass());
		for (Type t : types) {
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == raw) {
				return (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
			}
		}
		throw new IllegalArgumentException("no type argument on " + listener.getClass());
	}

	private static String tableOf(Class<?> type) {
		try {
			return ((BmobObject) type.newInstance()).getTableName();
		} catch (Exception e) {
			return type.getSimpleName();
		}
	}
}

// Stand-in for the Bmob SDK entry point: keeps the context and does the HTTP work for the stand-in's object and file store.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bmob {
	public static final int ERROR_CODE = 9016;
	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	static Context appContext;
	/** One background thread for all requests, so they are sent and answered in the order they were made. */
	public static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

	public static void initialize(Context context, String appId) {
		appContext = context.getApplicationContext();
	}

	public static String serverUrl(Context ctx) {
		int id = ctx.getResources().getIdentifier("server_url", "string", ctx.getPackageName());
		return ctx.getSharedPreferences("config", 0).getString("server_url", ctx.getString(id));
	}

	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Sends one request to {server}path and returns the reply body; an HTTP error status throws. */
	public static String http(Context ctx, String method, String path, String contentType, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl(ctx) + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = c.getResponseCode();
		InputStream in = code < 300 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		c.disconnect();
		String reply = buf.toString("UTF-8");
		if (code >= 300) {
			throw new IOException("HTTP " + code + " " + reply);
		}
		return reply;
	}
}

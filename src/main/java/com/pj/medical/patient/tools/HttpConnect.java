/*
 * Sends every server request through request() and returns the response body as UTF-8 text, or the
 * literal "error". The public methods differ only in HTTP method, content type and body encoding:
 * JSON, URL-encoded form or multipart. Multipart bodies are built in memory as text parts first,
 * then file or image parts. multipart() then closes them with the final boundary. auth() adds the
 * Authorization header only when a non-empty value is given, and url() resolves relative paths
 * against the configured server address.
 */
package com.pj.medical.patient.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pj.medical.patient.CustomApplcation;

/** 访问服务器：失败（异常或非2xx）时返回 "error" */
public class HttpConnect {

	/**
	 * Content type of JSON bodies; the body itself is always encoded with bytes() as UTF-8.
	 */
	private static final String JSON = "application/json;charset=utf-8";
	private static final String FORM = "application/x-www-form-urlencoded;charset=utf-8";
	/**
	 * Separates multipart parts. Every part starts with "--" and this value, and multipart() ends
	 * the body with "--", this value and "--".
	 */
	private static final String BOUNDARY = "----PjFormBoundary7MA4YWxkTrZu0gW";

	public static String Connect(String json, String path) {
		return request("POST", path, null, JSON, bytes(json));
	}

	/**
	 * No body is sent, so request() sets no Content-Type and no output stream for GETs.
	 */
	public static String ConnectByGet(String path, String header) {
		return request("GET", path, auth(header), null, null);
	}

	public static String ConnectByGet(String path, Context context, String header) {
		return ConnectByGet(path, header);
	}

	public static String ConnectByGet2(String path, String header) {
		return ConnectByGet(path, header);
	}

	public static String ConnectByNameValuePair(List<NameValuePair> list, String path) {
		return request("POST", path, null, FORM, form(list));
	}

	public static String ConnectByNameValuePairSetHeader(List<NameValuePair> list, String path, String header) {
		return request("POST", path, auth(header), FORM, form(list));
	}

	/**
	 * Pairs are joined in the map's iteration order, the same way as form().
	 */
	public static String ConnectByNameValuePairSetHeader2(String path, Map<String, String> map, String header) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			append(sb, e.getKey(), e.getValue());
		}
		return request("POST", path, auth(header), FORM, bytes(sb.toString()));
	}

	public static String ConnectJsonSetHeader(String json, String path, String header) {
		return request("POST", path, auth(header), JSON, bytes(json));
	}

	/** 推送：JPush 格式的消息交给服务器的推送中转 */
	public static String PushPost(String json) {
		return request("POST", "push", null, JSON, bytes(json));
	}

	public static String connectByDelete(String path, String header) {
		return request("DELETE", path, auth(header), null, null);
	}

	public static String connectByput(String body, String path, String header) {
		return request("PUT", path, auth(header), JSON, bytes(body));
	}

	/**
	 * A non-null list wins: the form pairs are sent and body is ignored. Otherwise body is sent as
	 * JSON.
	 */
	public static String connectByput2(String body, String path, String header, List<NameValuePair> list) {
		if (list != null) {
			return request("PUT", path, auth(header), FORM, form(list));
		}
		return connectByput(body, path, header);
	}

	/**
	 * Text parts come first. Then comes one file part, and only one source is used: filePath if it
	 * names an existing file, else bitmap, else no file part. The field name is name. A bitmap is
	 * sent as JPEG with the file name name plus ".jpg".
	 */
	public static String connectfile(String path, String filePath, Bitmap bitmap, String name,
			Map<String, String> texts, String header) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTexts(out, texts);
			if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
				File file = new File(filePath);
				partHead(out, name, file.getName(), "application/octet-stream");
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				// A CRLF ends each part's data before the next boundary line.
				out.write(bytes("\r\n"));
			} else if (bitmap != null) {
				writeBitmap(out, name, name + ".jpg", bitmap);
			}
			// Any exception while building the body is returned as "error", the same as a failed
			// request.
			return multipart(path, out, header);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public static String connectfile2(String path, String filePath, Bitmap bitmap, String name,
			Map<String, String> texts, String header) {
		return connectfile(path, filePath, bitmap, name, texts, header);
	}

	public static String connectfilesome(String path, Map<String, Bitmap> bitmaps, Map<String, String> texts,
			String header) {
		return connectfilesome3(path, bitmaps, texts, header, null);
	}

	public static String connectfilesome2(String path, Map<String, Bitmap> bitmaps, Map<String, String> texts,
			String header) {
		return connectfilesome3(path, bitmaps, texts, header, null);
	}

	/** name 不为空时，所有图片都用这个分段名（文件名取 map 的键），否则用 map 的键 */
	public static String connectfilesome3(String path, Map<String, Bitmap> bitmaps, Map<String, String> texts,
			String header, String name) {
		// Entries with a null bitmap are skipped. For example, with name "img", a map {a: bmp}
		// gives one part with field "img" and file name "a.jpg".
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTexts(out, texts);
			if (bitmaps != null) {
				for (Map.Entry<String, Bitmap> e : bitmaps.entrySet()) {
					if (e.getValue() != null) {
						writeBitmap(out, name != null ? name : e.getKey(), e.getKey() + ".jpg", e.getValue());
					}
				}
			}
			return multipart(path, out, header);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	private static String multipart(String path, ByteArrayOutputStream out, String header) throws Exception {
		// The closing boundary must be written after every part, so this is the last write to out.
		out.write(bytes("--" + BOUNDARY + "--\r\n"));
		return request("POST", path, auth(header), "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray());
	}

	private static void writeTexts(OutputStream out, Map<String, String> texts) throws Exception {
		if (texts == null) {
			return;
		}
		for (Map.Entry<String, String> e : texts.entrySet()) {
			// Entries with a null value are left out entirely rather than sent empty.
			if (e.getValue() != null) {
				out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n"));
			}
		}
	}

	private static void writeBitmap(OutputStream out, String name, String fileName, Bitmap bitmap) throws Exception {
		partHead(out, name, fileName, "image/jpeg");
		// Bitmaps are written as JPEG at quality 90 straight into the multipart buffer.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.write(bytes("\r\n"));
	}

	private static void partHead(OutputStream out, String name, String fileName, String type) throws Exception {
		out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n"));
	}

	private static Map<String, String> auth(String header) {
		Map<String, String> map = new HashMap<String, String>();
		// A null or empty header gives an empty map, so no Authorization header is sent when
		// logged out.
		if (!TextUtils.isEmpty(header)) {
			map.put(SetHttpHeader.NAME, header);
		}
		return map;
	}

	private static byte[] form(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : list) {
			append(sb, pair.getName(), pair.getValue());
		}
		return bytes(sb.toString());
	}

	private static void append(StringBuilder sb, String key, String value) {
		try {
			// An '&' is added before every pair except the first. For example, (a,"x y") then
			// (b,null) gives "a=x+y&b=".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] bytes(String s) {
		try {
			// A null string becomes an empty body rather than no body, so a POST still sends
			// Content-Type and a length of 0.
			return s == null ? new byte[0] : s.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 相对路径接在服务器地址后；非 ASCII 字符和空格按 UTF-8 转义 */
	private static String url(String path) throws Exception {
		// Absolute http or https URLs are used as given. Otherwise one leading '/' is dropped and
		// the path is appended to getServerUrl().
		String full = path.startsWith("http://") || path.startsWith("https://") ? path
				: CustomApplcation.getInstance().getServerUrl() + (path.startsWith("/") ? path.substring(1) : path);
		StringBuilder sb = new StringBuilder();
		for (char c : full.toCharArray()) {
			// Only characters above '~' and the space are escaped, so '%', '?' and '&' in the path
			// are kept. For example, " " becomes "+" from URLEncoder and then "%20", and "中"
			// becomes "%E4%B8%AD".
			if (c > 0x7e || c == ' ') {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String request(String method, String path, Map<String, String> headers, String type, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url(path)).openConnection();
			conn.setRequestMethod(method);
			// The connect and read timeouts are each 15 seconds. A timeout throws and is returned
			// as "error".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				// The exact body length is declared, so the body is streamed with a Content-Length
				// header instead of being buffered by the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 returns "error" without reading the response body.
			if (code / 100 != 2) {
				return "error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				// The connection is released on every path, including the early "error" returns.
				conn.disconnect();
			}
		}
	}
}

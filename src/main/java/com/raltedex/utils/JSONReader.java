package com.raltedex.utils;

import android.content.Context;

import com.raltedex.entity.Addrt;
import com.raltedex.entity.Category;
import com.raltedex.entity.City;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Quan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 与服务器交互：POST请求JSON，返回JSONObject（失败返回null）；以及JSON到对象的转换
 */
public class JSONReader {
	private static final String BOUNDARY = "----raltedex" + System.currentTimeMillis();

	public static JSONObject readJSON(Context context, String url, String json) throws Exception {
		return readJSON(context, url, json, true);
	}

	/**
	 * flag: 各调用处均传 true
	 */
	public static JSONObject readJSON(Context context, String url, String json, boolean flag) throws Exception {
		return post(url, "application/json; charset=utf-8", json.getBytes("UTF-8"));
	}

	/**
	 * 上传文件：multipart，"json"字段为请求，files 中每项 key 为字段名，file 为本地路径
	 */
	public static JSONObject sendFile(Context context, String url, String json, List<Map<String, String>> files)
			throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
				+ "Content-Type: application/json; charset=utf-8\r\n\r\n" + json + "\r\n").getBytes("UTF-8"));
		for (Map<String, String> f : files) {
			File file = new File(f.get("file"));
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.get("key")
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			body.write(readAll(new FileInputStream(file)));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	private static JSONObject post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 通过 setXxx 方法把 JSON 中的 int/float/String 等简单值赋给同名字段，列表和对象不处理
	 */
	public static void jsonToObject(JSONObject json, Object target) throws JSONException {
		for (Method m : target.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("set") || name.length() < 4 || m.getParameterTypes().length != 1) {
				continue;
			}
			String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			if (!json.has(key) || json.isNull(key)) {
				continue;
			}
			Class<?> t = m.getParameterTypes()[0];
			Object value;
			if (t == int.class || t == Integer.class) {
				value = json.getInt(key);
			} else if (t == long.class || t == Long.class) {
				value = json.getLong(key);
			} else if (t == float.class || t == Float.class) {
				value = (float) json.getDouble(key);
			} else if (t == double.class || t == Double.class) {
				value = json.getDouble(key);
			} else if (t == boolean.class || t == Boolean.class) {
				value = json.getBoolean(key);
			} else if (t == String.class) {
				value = json.getString(key);
			} else {
				continue;
			}
			try {
				m.invoke(target, value);
			} catch (Exception e) {
				throw new JSONException(name + ": " + e);
			}
		}
	}

	public static FHashMap jsonToMap(JSONObject json) throws JSONException {
		FHashMap map = new FHashMap();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				value = jsonToMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = jsonToList((JSONArray) value);
			}
			map.put(key, value);
		}
		return map;
	}

	public static List<FHashMap> jsonToList(JSONArray array) throws JSONException {
		List<FHashMap> list = new ArrayList<FHashMap>();
		for (int i = 0; i < array.length(); i++) {
			list.add(jsonToMap(array.getJSONObject(i)));
		}
		return list;
	}

	public static List<City> jsonToListCity(JSONArray array) throws JSONException {
		return jsonToList(array, City.class);
	}

	public static List<Category> jsonToListCategory(JSONArray array) throws JSONException {
		return jsonToList(array, Category.class);
	}

	public static List<Addrt> jsonToListAddrt(JSONArray array) throws JSONException {
		return jsonToList(array, Addrt.class);
	}

	public static List<Quan> jsonToListQuan(JSONArray array) throws JSONException {
		return jsonToList(array, Quan.class);
	}

	private static <T> List<T> jsonToList(JSONArray array, Class<T> type) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			try {
				T item = type.newInstance();
				jsonToObject(array.getJSONObject(i), item);
				list.add(item);
			} catch (InstantiationException e) {
				throw new JSONException(e.toString());
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return list;
	}
}

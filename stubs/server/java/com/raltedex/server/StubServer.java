/*
 * Stand-in for the app's server (the real backend can't be had): a small working replacement on the JDK's
 * com.sun.net.httpserver and org.json, bound to 127.0.0.1. POST /api takes the request JSON (raw body, or
 * multipart/form-data with a "json" part and file parts such as image_1) and answers each act the app sends from
 * in-memory state, seeded at each start from stubs/server/seed.json (-Dstub.seed=path). GET /img/... serves
 * uploads and plain placeholder images, /files/... an update file (setUpdate), /page/... a stub web page.
 */
package com.raltedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final int FEED = 20, LIST = 10;
	private static final String BAD_LOGIN = "邮箱或密码错误";
	private static final Set<String> NEED_LOGIN = Set.of("login", "ufollow", "followuser", "ucommentlist", "message",
			"msgview", "sendmsg", "addcomment", "addshare", "pwd", "avatar");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final JSONObject seed;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Share> shares = new LinkedHashMap<>();
	private final List<int[]> likes = new ArrayList<>(), follows = new ArrayList<>(); // {uid, share_id}, {fan, followed}
	private final List<Comment> comments = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, Integer> talks = new HashMap<>();
	private final List<SysMsg> sysMsgs = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private int uploads, serverVersion;
	private String updateFile;

	static class User { int uid, gender; String email, pwd, name, avatar, intro, keyId; }

	static class Share { int id, uid, height; String cate, content, source, img, price; List<String> tags = new ArrayList<>(); long time; }

	record Comment(int uid, int sid, String content, long time) {}

	record Msg(int tid, int from, int to, String text, long time) {}

	record SysMsg(int mid, int uid, String title, String message, long time) {}

	interface Fn<T> { Object ap(T t) throws Exception; }

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		try {
			seed = new JSONObject(Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"))));
			load();
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage(), e);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public String url() { return base + "/api"; }

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** serverVersion > 0 makes the version act offer this file (served under /files/) as an update. */
	public synchronized void setUpdate(int serverVersion, byte[] file) {
		this.serverVersion = serverVersion;
		updateFile = "/files/gegevip-update-" + serverVersion + ".apk";
		files.put(updateFile, file);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8765));
		System.out.println("StubServer listening: " + s.url());
		Thread.currentThread().join();
	}

	// ---- seed ----

	private void load() throws JSONException {
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			addUser(j.getString("email"), j.getString("password"), j.getString("name"), j.optInt("gender"), j.optString("key_id", null))
					.intro = j.optString("introduce");
		}
		JSONArray t = seed.getJSONArray("share_templates");
		int n = seed.getInt("share_count");
		long now = System.currentTimeMillis();
		for (int i = 1; i <= n; i++) {
			JSONObject j = t.getJSONObject((i - 1) % t.length());
			Share s = addShare(j.getInt("uid"), j.getString("cate"), j.getString("content"), "来自网页", now - (n - i + 1) * 3600_000L);
			s.price = j.optString("price", null);
			JSONArray tags = j.getJSONArray("tags");
			for (int k = 0; k < tags.length(); k++) s.tags.add(tags.getString(k));
			s.height = 150 + i * 37 % 150;
			s.img = ph("share" + i, 200, s.height);
		}
		pairs("likes", likes);
		pairs("follows", follows);
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			comments.add(new Comment(j.getInt("uid"), j.getInt("share_id"), j.getString("content"), now - (a.length() - i) * 60_000L));
		}
		a = seed.getJSONArray("letters");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			send(j.getInt("from"), j.getInt("to"), j.getString("message"), now - (a.length() - i) * 60_000L);
		}
		a = seed.getJSONArray("sys_msgs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			sysMsgs.add(new SysMsg(i + 1, j.optInt("uid"), j.getString("title"), j.getString("message"), now - 86_400_000L));
		}
	}

	private void pairs(String key, List<int[]> to) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) to.add(new int[] { a.getJSONArray(i).getInt(0), a.getJSONArray(i).getInt(1) });
	}

	private User addUser(String email, String pwd, String name, int gender, String keyId) {
		User u = new User();
		u.uid = users.size() + 1;
		u.email = email;
		u.pwd = pwd;
		u.name = name;
		u.gender = gender;
		u.keyId = keyId;
		u.intro = "";
		u.avatar = ph("avatar" + u.uid, 80, 80);
		users.put(u.uid, u);
		return u;
	}

	private Share addShare(int uid, String cate, String content, String source, long time) {
		Share s = new Share();
		s.id = shares.size() + 1;
		s.uid = uid;
		s.cate = cate;
		s.content = content;
		s.source = source;
		s.time = time;
		shares.put(s.id, s);
		return s;
	}

	private void send(int from, int to, String text, long time) {
		int tid = talks.computeIfAbsent(Math.min(from, to) + "-" + Math.max(from, to), k -> talks.size() + 1);
		msgs.add(new Msg(tid, from, to, text, time));
	}

	// ---- http ----

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.equals("/api") && x.getRequestMethod().equals("POST")) {
				byte[] body = x.getRequestBody().readAllBytes();
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				int code = 200;
				JSONObject r;
				try {
					Map<String, byte[]> parts = new HashMap<>();
					String text = new String(body, UTF_8);
					if (ct.startsWith("multipart/")) {
						parts = multipart(body, ct);
						text = new String(parts.remove("json"), UTF_8);
					}
					JSONObject q = new JSONObject(text);
					synchronized (this) {
						r = act(q, parts);
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = 400;
					r = new JSONObject().put("return", 0).put("info", "bad request: " + e);
				}
				reply(x, code, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
				return;
			}
			byte[] b = files.get(path);
			// not image/*: the app reads images with (InputStream) URL.getContent(), which on the host JVM gives an image source for image/*
			String type = path.startsWith("/files/") ? "application/vnd.android.package-archive" : "application/octet-stream";
			Matcher m = Pattern.compile("/img/ph/(\\d{1,4})x(\\d{1,4})/[^/]+\\.png").matcher(path);
			if (b == null && m.matches()) {
				b = placeholder(path, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			} else if (b == null && path.startsWith("/page/")) {
				b = ("<html><body><h3>" + path.substring(6) + "</h3></body></html>").getBytes(UTF_8);
				type = "text/html; charset=utf-8";
			}
			if (b == null) reply(x, 404, "text/plain", "not found".getBytes(UTF_8));
			else reply(x, 200, type, b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	private static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	private static Map<String, byte[]> multipart(byte[] body, String ct) {
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String data = part.substring(h + 4);
			parts.put(m.group(1), (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1));
		}
		return parts;
	}

	private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

	private byte[] placeholder(String path, int w, int h) {
		return placeholders.computeIfAbsent(path, p -> {
			BufferedImage im = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
			int rgb = java.awt.Color.HSBtoRGB((p.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
			for (int y = 0; y < im.getHeight(); y++) for (int i = 0; i < im.getWidth(); i++) im.setRGB(i, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(im, "png", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return out.toByteArray();
		});
	}

	// ---- acts ----

	private JSONObject act(JSONObject q, Map<String, byte[]> up) throws Exception {
		String act = q.optString("act");
		User me = auth(q);
		int page = Math.max(1, q.optInt("page", 1));
		if ((NEED_LOGIN.contains(act) || q.optString("act_2").length() > 0) && me == null) return refuse(BAD_LOGIN);
		switch (act) {
		case "init": {
			JSONObject r = new JSONObject(seed.getJSONObject("config").toString());
			JSONArray names = r.names();
			for (int i = 0; i < names.length(); i++) if (r.opt(names.getString(i)) instanceof String v) r.put(names.getString(i), abs(v));
			r.put("index_logo", abs(ph(r.getString("index_logo"), 200, 60)));
			if (q.optInt("cur_city_id") > 0) r.put("city_id", q.optInt("cur_city_id"));
			return r.put("newslist", seed.getJSONArray("news"));
		}
		case "version":
			return o("serverVersion", serverVersion, "filename", serverVersion > 0 ? base + updateFile : "",
					"filesize", serverVersion > 0 ? String.valueOf(files.get(updateFile).length) : "false");
		case "index":
			return o("advs", pub("advs", 480, 200), "indexs", pub("indexs", 100, 100));
		case "newslist":
			return o("newslist", seed.getJSONArray("news"));
		case "searchcate": {
			JSONArray r = new JSONArray(), cates = seed.getJSONArray("categories");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = cates.getJSONObject(i);
				r.put(o("name", c.getString("cate_name"), "bg", abs(ph("cate" + c.getInt("cate_id"), 200, 120)), "tags", c.getJSONArray("tags")));
			}
			return o("item", r);
		}
		case "sharecate": {
			JSONArray r = new JSONArray(), cates = seed.getJSONArray("categories");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = new JSONObject(cates.getJSONObject(i).toString());
				String code = c.getString("cate_code");
				List<Share> in = sort(filter(s -> s.cate.equals(code)), false);
				JSONArray imgs = new JSONArray();
				for (Share s : in.subList(0, Math.min(5, in.size())))
					imgs.put(o("share_id", s.id, "tag_name", s.tags.isEmpty() ? c.getString("cate_name") : s.tags.get(0), "img", abs(s.img)));
				r.put(c.put("cate_icon", abs(ph("cate" + c.getInt("cate_id"), 60, 60))).put("share_count", in.size())
						.put("img_tags", imgs).put("txt_tags", c.remove("tags")));
			}
			return o("item", r);
		}
		case "sharelist": {
			String tag = q.optString("tag"), kw = q.optString("keywords").toLowerCase();
			List<Share> l = filter(s -> (tag.isEmpty() || s.tags.contains(tag)) && (kw.isEmpty() || (s.content + " " + s.tags + " "
					+ users.get(s.uid).name).toLowerCase().contains(kw)));
			return paged(o("advs", pub("advs", 480, 200)), "item", page, sort(l, q.optInt("is_hot") == 1), FEED, this::pic);
		}
		case "indexlist": {
			JSONObject topic = byId(seed.getJSONArray("indexs"), q.optInt("id"));
			if (topic == null) topic = byId(seed.getJSONArray("advs"), q.optInt("id"));
			JSONArray names = topic == null ? new JSONArray() : topic.optJSONArray("tags"), tags = new JSONArray();
			Set<String> set = new HashSet<>();
			for (int i = 0; names != null && i < names.length(); i++) {
				set.add(names.getString(i));
				tags.put(o("name", names.getString(i)));
			}
			List<Share> l = filter(s -> s.tags.stream().anyMatch(set::contains));
			return paged(o("tags", tags), "item", page, sort(l, q.optInt("is_hot", 1) == 1), FEED, this::pic);
		}
		case "share": {
			Share s = shares.get(q.optInt("share_id"));
			if (s == null) return refuse("分享不存在");
			if (q.optString("act_2").equals("collect")) {
				if (s.uid != me.uid) toggle(likes, me.uid, s.id);
				return o("return", 1, "item", o("is_collect_share", collectState(me, s)));
			} else if (q.optString("act_2").equals("follow")) {
				if (s.uid != me.uid) toggle(follows, me.uid, s.uid);
				return o("return", 1, "item", o("is_follow_user", has(follows, me.uid, s.uid) ? 1 : 0));
			}
			return o("item", detail(s, me), "share_content", users.get(s.uid).name + "的分享：" + s.content + " " + abs(s.img));
		}
		case "commentlist":
			return o("share_comments", paged(new JSONObject(), "list", page, commentsOf(q.optInt("share_id")), LIST, this::comment));
		case "addcomment": {
			Share s = shares.get(q.optInt("share_id"));
			String content = q.optString("content").trim();
			if (s == null || content.isEmpty()) return o("return", 0, "info", s == null ? "分享不存在" : "请输入评论内容");
			comments.add(new Comment(me.uid, s.id, content, System.currentTimeMillis()));
			return o("return", 1, "info", "评论成功");
		}
		case "addshare": {
			String content = q.optString("content").trim();
			byte[] img = up.get("image_1");
			boolean hasImg = img != null && img.length > 0;
			if (content.isEmpty() && !hasImg) return o("return", 0, "info", "请输入分享内容");
			JSONArray cates = seed.getJSONArray("categories");
			String cate = cates.getJSONObject(0).getString("cate_code");
			Share s = addShare(me.uid, cate, content, q.optString("source", "来自Android客户端"), System.currentTimeMillis());
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = cates.getJSONObject(i);
				if (c.getString("cate_code").equals(q.optString("cate_type"))) s.cate = c.getString("cate_code");
				for (int k = 0; k < c.getJSONArray("tags").length(); k++) {
					String t = c.getJSONArray("tags").getJSONObject(k).getString("tag_name");
					if (content.contains(t)) s.tags.add(t);
				}
			}
			s.height = hasImg ? height(img) : 200;
			s.img = hasImg ? store(img) : ph("share" + s.id, 200, 200);
			return o("return", 1, "info", "分享成功", "share_id", s.id);
		}
		case "register": {
			String email = q.optString("email").trim(), pwd = q.optString("password"), name = q.optString("user_name").trim();
			if (email.isEmpty() || pwd.isEmpty() || name.isEmpty()) return o("return", 0, "info", "请填写邮箱、密码和用户名");
			for (User u : users.values()) {
				if (u.email.equalsIgnoreCase(email)) return o("return", 0, "info", "该邮箱已被注册");
				if (u.name.equals(name)) return o("return", 0, "info", "该用户名已被使用");
			}
			String key = q.optString("key_id", null);
			for (User u : users.values()) if (key != null && key.equals(u.keyId)) u.keyId = null;
			User u = addUser(email, pwd, name, q.optInt("gender"), key);
			return o("return", 1, "info", "注册成功", "uid", u.uid, "user_name", u.name, "user_avatar", abs(u.avatar), "email", u.email);
		}
		case "login":
			return o("return", 1, "info", "登录成功", "uid", me.uid, "user_name", me.name, "user_avatar", abs(me.avatar), "email", me.email,
					"home_user", home(me));
		case "synclogin": {
			String key = q.optString("key_id");
			for (User u : users.values())
				if (key.equals(u.keyId)) return o("return", 1, "info", "登录成功", "uid", u.uid, "email", u.email, "pwd", u.pwd,
						"user_name", u.name, "user_avatar", abs(u.avatar));
			JSONObject wb;
			try {
				wb = new JSONObject(q.optString("user_info"));
			} catch (JSONException e) {
				wb = new JSONObject();
			}
			return o("return", -1, "info", "请绑定账号", "key_id", key, "user_name", wb.optString("screen_name", "weibo" + key),
					"user_info", o("location", wb.optString("location"), "profile_image_url", abs(ph("weibo" + key, 80, 80))),
					"sex", "m".equals(wb.optString("gender")) ? "男" : "女", "access_token", q.optString("access_token"),
					"access_secret", q.optString("access_secret"), "refresh_time", q.optString("refresh_time"),
					"login_type", q.optString("login_type", "USSina"));
		}
		case "pwd": {
			JSONObject user = o("uid", me.uid, "user_name", me.name, "user_avatar", abs(me.avatar), "email", me.email);
			String np = q.optString("newpassword");
			if (!me.pwd.equals(q.optString("oldpassword"))) return o("return", 0, "info", "原密码错误", "user", user);
			if (np.isEmpty()) return o("return", 0, "info", "新密码不能为空", "user", user);
			me.pwd = np;
			return o("return", 1, "info", "密码修改成功", "user", user);
		}
		case "avatar": {
			byte[] img = up.get("image_1");
			if (img == null || img.length == 0) return o("return", 0, "message", "请选择图片", "info", "请选择图片", "user_avatar", abs(me.avatar));
			me.avatar = store(img);
			return o("return", 1, "message", "头像上传成功", "info", "头像上传成功", "user_avatar", abs(me.avatar));
		}
		case "u": {
			User t = q.optInt("uid") == 0 ? me : users.get(q.optInt("uid"));
			if (t == null) return refuse(q.optInt("uid") == 0 ? BAD_LOGIN : "用户不存在");
			return paged(o("home_user", home(t)), "item", page, sort(filter(s -> s.uid == t.uid), false), LIST, this::pcItem);
		}
		case "ufollow": {
			List<Integer> ids = col(follows, 0, me.uid);
			return paged(o("home_user", home(me)), "item", page, sort(filter(s -> ids.contains(s.uid)), false), LIST, this::pcItem);
		}
		case "darens": {
			List<User> l = new ArrayList<>(users.values());
			l.sort(Comparator.comparingInt((User u) -> -col(follows, 1, u.uid).size()));
			return paged(new JSONObject(), "item", page, l, LIST, u -> userRow(u, me));
		}
		case "fanslist": {
			User t = q.optInt("uid") == 0 ? me : users.get(q.optInt("uid"));
			if (t == null) return refuse(q.optInt("uid") == 0 ? BAD_LOGIN : "用户不存在");
			JSONObject r = paged(new JSONObject(), "item", page, col(follows, 1, t.uid), LIST, id -> userRow(users.get(id), me));
			if (r.getJSONArray("item").length() == 0) r.remove("item"); // no fans: the app reads an absent item
			return r;
		}
		case "followuser": {
			User t = users.get(q.optInt("uid"));
			if (t == null || t == me) return o("return", 0, "info", t == null ? "用户不存在" : "不能关注自己");
			toggle(follows, me.uid, t.uid);
			return o("return", 1, "info", "操作成功", "is_follow", has(follows, me.uid, t.uid) ? 1 : 0);
		}
		case "favlist":
		case "photolist": {
			User t = q.optInt("uid") == 0 ? me : users.get(q.optInt("uid"));
			if (t == null) return refuse(q.optInt("uid") == 0 ? BAD_LOGIN : "用户不存在");
			List<Share> l = new ArrayList<>();
			if (act.equals("favlist")) for (int id : col(likes, 0, t.uid)) l.add(shares.get(id));
			else l = sort(filter(s -> s.uid == t.uid && (q.optInt("goods") != 1 || s.price != null)), false);
			return paged(new JSONObject(), "item", page, l, FEED, this::pic);
		}
		case "ucommentlist": {
			List<Comment> l = new ArrayList<>();
			for (Comment c : comments) if (c.uid() != me.uid && shares.get(c.sid()).uid == me.uid) l.add(0, c);
			return paged(new JSONObject(), "item", page, l, LIST, c -> comment(c).put("scontent", shares.get(c.sid()).content));
		}
		case "message": {
			Set<Integer> tids = new LinkedHashSet<>();
			for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).from() == me.uid || msgs.get(i).to() == me.uid) tids.add(msgs.get(i).tid());
			JSONObject r = paged(new JSONObject(), "msg_list", page, new ArrayList<>(tids), LIST, this::talkRow);
			if (tids.isEmpty()) r.remove("msg_list");
			JSONArray sys = new JSONArray(), notices = seed.getJSONArray("sys_notices");
			for (SysMsg m : sysMsgs) if (m.uid() == 0 || m.uid() == me.uid) sys.put(o("mid", m.mid(), "title", m.title(), "time", time(m.time())));
			if (page == 1 && sys.length() > 0) r.put("sys_msgs", sys);
			if (page == 1 && notices.length() > 0) r.put("sys_notices", notices);
			return r;
		}
		case "msgview": {
			if (q.has("mid")) {
				for (SysMsg m : sysMsgs)
					if (m.mid() == q.optInt("mid") && (m.uid() == 0 || m.uid() == me.uid)) return o("msg", o("title", m.title(), "message", m.message()));
				return refuse("消息不存在");
			}
			List<Msg> l = new ArrayList<>();
			for (Msg m : msgs) if (m.tid() == q.optInt("lid") && (m.from() == me.uid || m.to() == me.uid)) l.add(0, m);
			if (l.isEmpty()) return refuse("私信不存在");
			User other = users.get(l.get(0).from() == me.uid ? l.get(0).to() : l.get(0).from());
			return paged(o("title", "与" + other.name + "的私信"), "msg_list", page, l, LIST, m -> o("user_name", users.get(m.from()).name,
					"user_avatar", abs(users.get(m.from()).avatar), "tuser_name", users.get(m.to()).name, "content", m.text(),
					"time", time(m.time()), "parse_expres", expres(m.text())));
		}
		case "sendmsg": {
			User to = null;
			for (User u : users.values()) if (u.name.equals(q.optString("user_name"))) to = u;
			String text = q.optString("message").trim();
			if (to == null || to == me || text.isEmpty())
				return o("return", 0, "info", to == null ? "用户不存在" : to == me ? "不能给自己发私信" : "私信内容不能为空");
			send(me.uid, to.uid, text, System.currentTimeMillis());
			return o("return", 1, "info", "私信发送成功");
		}
		default:
			return o("return", 0, "info", "unsupported", "page", o("page", 1, "page_total", 0), "item", new JSONArray());
		}
	}

	private User auth(JSONObject q) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(q.optString("email")) && u.pwd.equals(q.optString("pwd"))) return u;
		return null;
	}

	private JSONObject refuse(String info) throws JSONException {
		return o("return", 0, "info", info, "message", info, "user_avatar", "",
				"user", o("uid", 0, "user_name", "", "user_avatar", "", "email", ""));
	}

	// ---- views ----

	private JSONObject pic(Share s) throws JSONException {
		return o("share_id", s.id, "img", abs(s.img), "height", s.height);
	}

	private JSONArray imgs(Share s) throws JSONException {
		return new JSONArray().put(o("id", s.id, "img", abs(s.img), "small_img", abs(s.img), "name", "", "type", s.price == null ? "" : "g",
				"price_format", s.price == null ? "" : "¥" + s.price, "goods_url", s.price == null ? "" : base + "/page/goods" + s.id));
	}

	private JSONArray expres(String text) throws JSONException {
		JSONArray r = new JSONArray(), emo = seed.getJSONArray("emoticons");
		for (int i = 0; i < emo.length(); i++) {
			JSONObject e = emo.getJSONObject(i);
			if (text.contains("[" + e.getString("key") + "]")) r.put(o("key", e.getString("key"), "value", abs(ph(e.getString("img"), 24, 24))));
		}
		return r;
	}

	private JSONObject detail(Share s, User me) throws Exception {
		User u = users.get(s.uid);
		JSONArray collects = new JSONArray();
		for (int id : col(likes, 1, s.id)) collects.put(o("uid", id, "user_avatar", abs(users.get(id).avatar)));
		List<Comment> cs = commentsOf(s.id);
		return o("share_id", s.id, "uid", s.uid, "user_name", u.name, "user_avatar", abs(u.avatar), "content", s.content, "source", s.source,
				"time", time(s.time), "collect_count", collects.length(), "comment_count", cs.size(), "collects", collects,
				"is_follow_user", me != null && has(follows, me.uid, s.uid) ? 1 : 0, "is_collect_share", collectState(me, s),
				"parse_expres", expres(s.content), "imgs", imgs(s), "share_comments", paged(new JSONObject(), "list", 1, cs, LIST, this::comment));
	}

	private JSONObject pcItem(Share s) throws JSONException {
		User u = users.get(s.uid);
		return o("share_id", s.id, "parent_id", 0, "content", s.content, "relay_count", 0, "collect_count", col(likes, 1, s.id).size(),
				"comment_count", commentsOf(s.id).size(), "time", time(s.time), "is_relay", "0",
				"user", o("user_name", u.name, "user_avatar", abs(u.avatar)), "imgs", imgs(s), "parse_expres", expres(s.content));
	}

	private JSONObject comment(Comment c) throws JSONException {
		User u = users.get(c.uid());
		return o("user_name", u.name, "user_avatar", abs(u.avatar), "content", c.content(), "time", time(c.time()), "parse_expres", expres(c.content()));
	}

	private JSONObject talkRow(int tid) throws JSONException {
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs) if (m.tid() == tid) l.add(m);
		Msg last = l.get(l.size() - 1);
		User from = users.get(last.from());
		return o("mlid", tid, "user_name", from.name, "user_avatar", abs(from.avatar), "tuser_name", users.get(last.to()).name,
				"msg_count", l.size(), "content", last.text(), "time", time(last.time()), "parse_expres", expres(last.text()));
	}

	private JSONObject userRow(User u, User me) throws JSONException {
		return o("uid", u.uid, "user_name", u.name, "user_avatar", abs(u.avatar), "fans", col(follows, 1, u.uid).size(),
				"is_follow", me != null && has(follows, me.uid, u.uid) ? 1 : 0, "introduce", u.intro, "desc", u.intro);
	}

	private JSONObject home(User u) throws JSONException {
		return o("uid", u.uid, "user_name", u.name, "user_avatar", abs(u.avatar), "follows", col(follows, 0, u.uid).size(),
				"fans", col(follows, 1, u.uid).size(), "goods", filter(s -> s.uid == u.uid && s.price != null).size(),
				"photos", filter(s -> s.uid == u.uid).size(), "collects", col(likes, 0, u.uid).size());
	}

	// ---- helpers ----

	private <T> JSONObject paged(JSONObject r, String key, int page, List<T> all, int size, Fn<T> f) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.put(f.ap(all.get(i)));
		return r.put("page", o("page", page, "page_total", (all.size() + size - 1) / size)).put(key, a);
	}

	private List<Share> filter(java.util.function.Predicate<Share> p) {
		List<Share> l = new ArrayList<>();
		for (Share s : shares.values()) if (p.test(s)) l.add(s);
		return l;
	}

	/** Newest first; hot = most liked first. */
	private List<Share> sort(List<Share> l, boolean hot) {
		l.sort(Comparator.comparingInt((Share s) -> hot ? -col(likes, 1, s.id).size() : 0).thenComparingInt(s -> -s.id));
		return l;
	}

	private List<Comment> commentsOf(int sid) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments) if (c.sid() == sid) l.add(0, c);
		return l;
	}

	private int collectState(User me, Share s) {
		return me == null ? 0 : me.uid == s.uid ? -1 : has(likes, me.uid, s.id) ? 1 : 0;
	}

	private static boolean has(List<int[]> l, int a, int b) {
		return l.stream().anyMatch(p -> p[0] == a && p[1] == b);
	}

	private static void toggle(List<int[]> l, int a, int b) {
		if (!l.removeIf(p -> p[0] == a && p[1] == b)) l.add(new int[] { a, b });
	}

	/** The other side of every pair whose given side is v, newest pair first. */
	private static List<Integer> col(List<int[]> l, int side, int v) {
		List<Integer> r = new ArrayList<>();
		for (int i = l.size() - 1; i >= 0; i--) if (l.get(i)[side] == v) r.add(l.get(i)[1 - side]);
		return r;
	}

	private static JSONObject byId(JSONArray a, int id) throws JSONException {
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optInt("id") == id) return a.getJSONObject(i);
		return null;
	}

	private JSONArray pub(String key, int w, int h) throws JSONException {
		JSONArray src = seed.getJSONArray(key), r = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			JSONObject j = new JSONObject(src.getJSONObject(i).toString());
			j.put("img", abs(ph(j.getString("img"), w, h)));
			if (j.has("url")) j.put("url", abs(j.getString("url")));
			r.put(j);
		}
		return r;
	}

	private String store(byte[] img) {
		String path = "/img/up/" + ++uploads + ".jpg";
		files.put(path, img);
		return path;
	}

	private static int height(byte[] img) {
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
			return b == null ? 200 : Math.max(1, b.getHeight() * 200 / b.getWidth());
		} catch (Exception e) {
			return 200;
		}
	}

	private static String ph(String name, int w, int h) {
		return "/img/ph/" + w + "x" + h + "/" + name + ".png";
	}

	private String abs(String p) {
		return p.startsWith("/") ? base + p : p;
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}
}

// Stands in for the app's backend (http://api.service.example/ and, for DCXGetServerStamp, http://route.service.example/):
// an HTTP server on 127.0.0.1 answering every .ashx endpoint that api.ServerApi calls from state it keeps in memory.
// Point the app at it with the system properties chumenla.api.url and chumenla.route.url ("http://127.0.0.1:<port>/").
// It also serves GET /files/<key> from the folder named by the system property upload.dir (default java.io.tmpdir + "/chumenla-uploads"),
// where the upload stand-in stores.
// Start: java localserver.BackendServer <port>, or BackendServer.start(port) in process.
// Seed state: one admin account (IsAdmin=1), phone ADMIN_PHONE, password ADMIN_PWD.
// VIP orders carry merchant keys made at each start (a fresh RSA key pair for Alipay), so the app can sign them;
// the billing stand-ins still answer unpaid. Advice and reports are kept and read back with feedback().
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnovan.chumenla.cutil.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BackendServer {

	interface Endpoint {
		JSONObject call(Req r);
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String des) {
			super(des);
			this.code = code;
		}
	}

	static class Req {
		Map<String, String> params = new HashMap<String, String>();
		String host;
		int uid;
		JSONObject me;

		String param(String key) {
			return params.containsKey(key) ? params.get(key) : "";
		}

		int intParam(String key) {
			try {
				return Integer.parseInt(param(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		JSONObject me() {
			if (me == null) {
				throw new Fail(-1, "请先登录");
			}
			return me;
		}

		String url(String key) {
			return key.isEmpty() || key.startsWith("http") ? key : "http://" + host + "/files/" + key;
		}
	}

	public static final String ADMIN_PHONE = "13100000000", ADMIN_PWD = "admin123";
	private static final int PAGE = 10;
	private final HttpServer server;
	private final Random random = new Random();
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<List<JSONObject>> topics = new ArrayList<List<JSONObject>>();
	private final Map<String, Integer> contacts = new HashMap<String, Integer>();
	private final List<int[]> visits = new ArrayList<int[]>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<String, String> remarks = new HashMap<String, String>();
	private static final String[] ASK_NOTICES = { "", "请先完成视频认证", "开通会员后才能申请联系", "写一句话介绍自己" };
	private final JSONObject merchant = new JSONObject();
	private final JSONArray music = JSONArray.parseArray("[{SongID:1,SongName:'月光',ArtistName:'林小夏',SongTime:215,TypeID:1},"
			+ "{SongID:2,SongName:'晚风',ArtistName:'陈北',SongTime:198,TypeID:1},{SongID:3,SongName:'出门啦',ArtistName:'林小夏',SongTime:176,TypeID:2},"
			+ "{SongID:4,SongName:'远方',ArtistName:'乔木',SongTime:243,TypeID:2}]");
	private final JSONArray tags = JSONArray.parseArray("['旅行','美食','电影','运动','音乐','读书']");
	private final JSONArray jobs = JSONArray.parseArray("['学生','教师','医生','工程师','设计师','销售','公务员','自由职业']");
	private final JSONArray loves = JSONArray.parseArray("['愿得一人心，白首不相离','想和你一起出门看看世界','遇见你，是最美的意外']");
	private final JSONArray vipItems = JSONArray.parseArray("[{VipID:'1',VipTitle:'VIP 1个月',VipSummary:'看视频，优先推荐',Price:30.0},"
			+ "{VipID:'2',VipTitle:'VIP 3个月',VipSummary:'看视频，优先推荐',Price:80.0},{VipID:'3',VipTitle:'VIP 12个月',VipSummary:'看视频，优先推荐',Price:268.0}]");
	private final JSONArray gifts = JSONArray.parseArray("[{GiftID:1,Name:'玫瑰',Gold:1,Unit:'朵',Pic:'gift/1.png'},{GiftID:2,Name:'巧克力',Gold:5,Unit:'盒',Pic:'gift/2.png'},{GiftID:3,Name:'钻戒',Gold:50,Unit:'枚',Pic:'gift/3.png'}]");
	/** Sticker packages; the detail gives each sticker's picture, one disc of its own colour drawn into upload.dir. */
	private final JSONArray emoji = JSONArray.parseArray("[{PackID:1,Name:'默认',Emojis:[{Name:'sun'},{Name:'leaf'}]},"
			+ "{PackID:2,Name:'水果',Emojis:[{Name:'cherry'},{Name:'grape'}]}]");
	private final JSONObject version = JSONObject.parseObject("{VersionNum:1,VersionName:'1.0',PhoneType:1,DownUrl:'',Expression:''}");
	private int nextUserId = 10001;
	private int nextTopicId = 1;

	private BackendServer(int port) throws Exception {
		topics.add(new ArrayList<JSONObject>());
		topics.add(new ArrayList<JSONObject>());
		Req admin = new Req();
		admin.params.put("phone", ADMIN_PHONE);
		admin.params.put("pwd", com.melnovan.chumenla.cutil.Md5Util.md5(ADMIN_PWD));
		admin.params.put("code", "0000");
		admin.params.put("nickname", "管理员");
		codes.put(ADMIN_PHONE, "0000");
		endpoints().get("DCXRegisterX").call(admin);
		byPhone(ADMIN_PHONE).put("IsAdmin", 1);
		java.security.KeyPairGenerator keys = java.security.KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		merchant.fluentPut("PrivateKey", java.util.Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()))
				.fluentPut("Partner", "2088" + String.format("%012d", random.nextInt(Integer.MAX_VALUE))).fluentPut("Seller", "pay@chumenla.example")
				.fluentPut("WXPartner", "wx" + upToken()).fluentPut("WXKey", upToken() + upToken()).fluentPut("WXID", "wx" + upToken());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (Map.Entry<String, Endpoint> e : endpoints().entrySet()) {
			final String name = e.getKey();
			final Endpoint endpoint = e.getValue();
			server.createContext("/" + name + ".ashx", ex -> answer(ex, name, endpoint));
		}
		server.createContext("/files/", this::serveFile);
		server.start();
	}

	public static BackendServer start(int port) throws Exception {
		return new BackendServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** What users sent, oldest first: advice ("Kind" advice) and reports ("Kind" report). */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Publishes a release: the version offered to the app and its file key under upload.dir. */
	public synchronized void release(int versionNum, String versionName, String fileKey) {
		version.fluentPut("VersionNum", versionNum).fluentPut("VersionName", versionName).fluentPut("DownUrl", fileKey);
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("BackendServer on http://127.0.0.1:" + backend.port() + "/");
	}

	private void answer(HttpExchange ex, String name, Endpoint endpoint) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		parse(ex.getRequestURI().getRawQuery(), r.params);
		parse(new String(readAll(ex.getRequestBody()), "UTF-8"), r.params);
		JSONObject reply;
		synchronized (this) {
			r.uid = r.intParam("userid");
			r.me = users.get(r.uid);
			try {
				if (!token(name, r).equals(r.param("token"))) {
					throw new Fail(-1, "签名错误");
				}
				reply = endpoint.call(r);
			} catch (Fail f) {
				reply = reply(f.code, f.getMessage(), null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = reply(-1, "参数错误", null);
			}
		}
		send(ex, 200, reply.toJSONString().getBytes("UTF-8"), "application/json; charset=UTF-8");
	}

	private String token(String name, Req r) {
		Long stamp = Long.valueOf(r.param("timestamp"));
		switch (name) {
		case "DCXSetMobileCode":
			return SignUtil.buildSignWithParams(r.param("phone"), stamp, r.param("imei"));
		case "SetVideoCode":
			return SignUtil.buildSignWithParams(r.param("phone"), stamp);
		case "DCXVerifyMobileCode":
			return SignUtil.buildSignWithUser(0, stamp, r.param("phone"), r.param("code"));
		case "DCXRegisterX":
			return SignUtil.buildSignWithUser(0, stamp, r.param("phone"), r.param("imei"));
		case "DCXValiUser":
			return SignUtil.buildSignWithUser(0, stamp, r.param("phone"), r.param("pwd"));
		case "DCXUserPwdGet":
			return SignUtil.buildSignWithUser(0, stamp, r.param("phone"), r.param("code"), r.param("pwd"));
		case "DCXUserUpdateStat":
			return SignUtil.buildSignWithUser(r.uid, stamp, r.param("coordinate"),
					r.param("imei") + r.param("clientid") + r.param("versionid") + r.param("province") + r.param("city"));
		default:
			return SignUtil.buildSignWithUser(r.uid, stamp);
		}
	}

	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The file that the upload stand-in stores under the key. */
	private static File uploaded(String key) {
		return new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/chumenla-uploads"), key);
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
		File file = uploaded(key);
		if (!"GET".equals(ex.getRequestMethod()) || key.contains("..") || !file.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(ex, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
	}

	static JSONObject reply(int code, String des, Object result) {
		JSONObject o = new JSONObject(true).fluentPut("code", code).fluentPut("des", des);
		return result == null ? o : o.fluentPut("result", result);
	}

	static JSONObject ok(Object result) {
		return reply(1, "", result);
	}

	private JSONObject user(int id) {
		JSONObject u = users.get(id);
		if (u == null) {
			throw new Fail(-1, "用户不存在");
		}
		return u;
	}

	private JSONObject byPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.getString("Phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private void useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Fail(-1, "验证码错误");
		}
		codes.remove(phone);
	}

	/** The profile as others see it: no password, chat secret, phone or exact place. */
	private JSONObject pub(JSONObject u) {
		JSONObject o = (JSONObject) u.clone();
		for (String key : new String[] { "Pwd", "UserSecret", "Phone", "Location", "Adr" }) {
			o.remove(key);
		}
		String[] tagNames = u.getString("Tag").isEmpty() ? new String[0] : u.getString("Tag").split(",");
		String[] colors = new String[tagNames.length];
		Arrays.fill(colors, "#ff7a9b");
		o.put("TagColor", String.join(",", colors));
		return o;
	}

	private JSONObject self(JSONObject u) {
		return pub(u).fluentPut("UserSecret", u.getString("UserSecret")).fluentPut("Phone", u.getString("Phone"));
	}

	private int rel(int from, int to) {
		Integer state = contacts.get(from + ">" + to);
		return state == null ? 0 : state;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String distance(String from, String to) {
		String[] a = from.split(","), b = to.split(",");
		if (a.length < 2 || b.length < 2) {
			return "";
		}
		double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
		double dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
		double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		return String.format(Locale.ROOT, "%.1fkm", km);
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static JSONObject list(List<?> items, String des) {
		return items.isEmpty() ? reply(0, des, new JSONArray()) : ok(new JSONArray(new ArrayList<Object>(items)));
	}

	/** A topic as the lists show it: the poster's current profile merged in. */
	private JSONObject topicView(JSONObject t) {
		JSONObject u = users.get(t.getIntValue("UserID"));
		JSONObject o = (JSONObject) t.clone();
		o.put("NickName", u.getString("NickName"));
		o.put("UserPicFace", u.getString("Face"));
		o.put("Sex", u.get("Sex"));
		o.put("Age", u.get("Age"));
		o.put("VID", u.get("VID"));
		o.put("UserVip", u.get("UserVip"));
		o.put("LevelCity", u.getString("City"));
		o.put("UserIDNice", String.valueOf(u.get("UserID")));
		return o;
	}

	private JSONObject topic(int family, int topicId) {
		for (JSONObject t : topics.get(family)) {
			if (t.getIntValue("TopicID") == topicId) {
				return t;
			}
		}
		throw new Fail(-1, "动态不存在");
	}

	private JSONObject addTopic(Req r, int family) {
		JSONObject u = r.me();
		if (u.getIntValue("IsForbidTopic") == 1) {
			throw new Fail(-1, "你已被禁止发布动态");
		}
		int tagId = r.intParam("tagid");
		JSONObject t = new JSONObject(true);
		t.put("TopicID", nextTopicId++);
		t.put("UserID", r.uid);
		t.put("TagID", tagId);
		t.put("Title", tagId > 0 && tagId <= tags.size() ? "#" + tags.getString(tagId - 1) + "#" : "");
		t.put("Summary", r.param("summary"));
		t.put("PostTime", now());
		t.put("AudioFile", r.url(r.param("key1")));
		t.put("AudioSec", r.intParam("audiosec1"));
		t.put("SongName", r.param("songname"));
		t.put("ArtistName", r.param("artistname"));
		t.put("SongUrl", r.param("songurl"));
		t.put("SongTime", r.intParam("songtime"));
		List<String> pics = new ArrayList<String>();
		for (String key : r.param("key2").split(",")) {
			if (!key.isEmpty()) {
				pics.add(r.url(key));
			}
		}
		t.put("Pics", pics);
		t.put("VideoFile", r.url(r.param("key")));
		t.put("ReplyNickName", new JSONArray());
		t.put("ReplyContent", new JSONArray());
		t.put("CollectCount", 0);
		t.put("Hot", 0);
		t.put("IsMarkAdv", 0);
		t.put("IsForbidReply", 0);
		t.put("IsReview", 0);
		topics.get(family).add(t);
		return ok(null);
	}

	private JSONObject personTopics(Req r, int family) {
		int personId = r.intParam("personid");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int n = topics.get(family).size() - 1; n >= 0; n--) {
			JSONObject t = topics.get(family).get(n);
			if (t.getIntValue("UserID") == personId && (personId == r.uid || t.getIntValue("IsReview") >= 0)) {
				mine.add(topicView(t));
			}
		}
		return list(page(mine, r.intParam("pagenum"), PAGE), r.intParam("pagenum") == 0 ? "还没有动态" : "");
	}

	private JSONObject deleteTopic(Req r, int family) {
		JSONObject t = topic(family, r.intParam("topicid"));
		if (t.getIntValue("UserID") != r.uid && r.me().getIntValue("IsAdmin") != 1) {
			throw new Fail(-1, "只能删除自己的动态");
		}
		topics.get(family).remove(t);
		return reply(1, "删除成功", null);
	}

	private JSONObject topicAdmin(Req r, int family) {
		JSONObject t = r.intParam("topicid") > 0 ? topic(family, r.intParam("topicid")) : new JSONObject().fluentPut("UserID", r.intParam("personid"));
		JSONObject person = user(t.getIntValue("UserID"));
		return ok(new JSONObject().fluentPut("IsMarkAdv", t.get("IsMarkAdv")).fluentPut("IsForbidReply", t.get("IsForbidReply"))
				.fluentPut("IsReview", t.get("IsReview")).fluentPut("IsForbidTopic", person.get("IsForbidTopic"))
				.fluentPut("IsGag", person.get("IsGag")));
	}

	private JSONObject adminAction(Req r, int family) {
		if (r.me().getIntValue("IsAdmin") != 1) {
			throw new Fail(-1, "没有管理权限");
		}
		boolean onTopic = r.intParam("topicid") > 0;
		JSONObject t = onTopic ? topic(family, r.intParam("topicid")) : null;
		JSONObject person = user(onTopic ? t.getIntValue("UserID") : r.intParam("personid"));
		String[] flags = { null, "IsMarkAdv", "IsForbidReply", "IsForbidTopic", "IsGag" };
		int action = r.intParam("typeid");
		if (!onTopic && (action <= 2 || action >= 7)) {
			throw new Fail(-1, "该操作只能对动态进行");
		} else if (action == 0) {
			topics.get(family).remove(t);
		} else if (action >= 1 && action <= 4) {
			JSONObject target = action <= 2 ? t : person;
			target.put(flags[action], 1 - target.getIntValue(flags[action]));
		} else if (action == 5) {
			person.put("Warnings", person.getIntValue("Warnings") + 1);
		} else if (action == 6) {
			person.put("Frozen", 1);
		} else if (action == 7) {
			t.put("Hot", r.intParam("value1"));
		} else if (action == 8) {
			t.put("IsReview", r.intParam("value1"));
		} else {
			throw new Fail(-1, "未知操作");
		}
		return reply(1, "操作成功", null);
	}

	private JSONObject users(String ids) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject u = id.trim().matches("\\d+") ? users.get(Integer.parseInt(id.trim())) : null;
			if (u != null) {
				found.add(pub(u));
			}
		}
		return ok(found);
	}

	private String upToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private Map<String, Endpoint> endpoints() {
		Map<String, Endpoint> m = new LinkedHashMap<String, Endpoint>();
		m.put("DCXGetVersion", r -> ok(((JSONObject) version.clone()).fluentPut("DownUrl", r.url(version.getString("DownUrl")))));
		m.put("DCXGetServerStamp", r -> ok(new JSONObject().fluentPut("ServerStamp", System.currentTimeMillis()).fluentPut("UpToken", upToken())));
		m.put("DCXSetMobileCode", r -> {
			if (!r.param("phone").matches("\\d{5,15}")) {
				throw new Fail(-1, "手机号格式不正确");
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(r.param("phone"), code);
			return reply(1, "验证码已发送", new JSONObject().fluentPut("Code", code));
		});
		m.put("DCXVerifyMobileCode", r -> r.param("code").equals(codes.get(r.param("phone"))) ? reply(1, "", null) : reply(-1, "验证码错误", null));
		m.put("SetVideoCode", r -> {
			codes.put(r.param("phone"), r.param("code"));
			return ok(null);
		});
		m.put("DCXRegisterX", r -> {
			if (byPhone(r.param("phone")) != null) {
				throw new Fail(-1, "该手机号已注册");
			}
			useCode(r.param("phone"), r.param("code"));
			JSONObject u = new JSONObject(true);
			u.put("UserID", nextUserId++);
			u.put("Phone", r.param("phone"));
			u.put("Pwd", r.param("pwd"));
			u.put("UserSecret", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
			u.put("NickName", r.param("nickname"));
			u.put("Sex", r.intParam("sex"));
			u.put("Age", 0);
			u.put("Face", r.param("faceurl"));
			u.put("Faces", r.param("faceurl").isEmpty() ? new JSONArray() : new JSONArray().fluentAdd(r.param("faceurl")));
			for (String key : new String[] { "Sign", "Tag", "Job", "Province", "City", "Location", "Adr", "VideoFile", "UserAudioFile", "UserSVipDes" }) {
				u.put(key, "");
			}
			for (String key : new String[] { "VID", "UserVip", "IsTD", "MID", "IsAdmin", "IsForbidTopic", "IsGag", "GiftCount", "UserAudioSec", "AskType" }) {
				u.put(key, 0);
			}
			u.put("Gold", 100);
			u.put("GiftInfos", new JSONArray());
			users.put(u.getIntValue("UserID"), u);
			return reply(1, "注册成功", self(u));
		});
		m.put("DCXValiUser", r -> {
			JSONObject u = byPhone(r.param("phone"));
			if (u == null || !u.getString("Pwd").equals(r.param("pwd"))) {
				throw new Fail(-1, "手机号或密码错误");
			}
			if (u.getIntValue("Frozen") == 1) {
				throw new Fail(-1, "账号已被冻结");
			}
			return reply(1, "", self(u));
		});
		m.put("DCXUserUpdateStat", r -> {
			if (r.me == null || r.me.getIntValue("Frozen") == 1) {
				throw new Fail(-100, "账号状态异常，请重新登录");
			}
			for (String[] key : new String[][] { { "Province", "province" }, { "City", "city" }, { "Adr", "adr" }, { "Location", "coordinate" } }) {
				if (!r.param(key[1]).isEmpty()) {
					r.me.put(key[0], r.param(key[1]));
				}
			}
			return ok(new JSONObject().fluentPut("PicSize", 720).fluentPut("PicPress", 80).fluentPut("Beauty", 0).fluentPut("BeautyLevel", 0)
					.fluentPut("UserVip", r.me.get("UserVip")).fluentPut("MID", r.me.get("MID")).fluentPut("UpToken", upToken()));
		});
		m.put("DCXUserPwdGet", r -> {
			JSONObject u = byPhone(r.param("phone"));
			if (u == null) {
				throw new Fail(-1, "该手机号未注册");
			}
			useCode(r.param("phone"), r.param("code"));
			u.put("Pwd", r.param("pwd"));
			return reply(1, "密码已重置", null);
		});
		m.put("DCXUserPwdMod", r -> {
			JSONObject u = r.me();
			if (!r.param("oldpwd").equals(u.getString("Pwd")) && !r.param("oldpwd").equals(u.getString("UserSecret"))) {
				throw new Fail(-1, "原密码错误");
			}
			u.put("Pwd", r.param("newpwd"));
			return reply(1, "密码修改成功，请重新登录", null);
		});
		m.put("FCXUpdateUser", r -> {
			JSONObject u = r.me();
			String key = r.param("key");
			if (key.equals("phone")) {
				if (byPhone(r.param("value1")) != null) {
					throw new Fail(-1, "该手机号已被使用");
				}
				useCode(r.param("value1"), r.param("value2"));
				u.put("Phone", r.param("value1"));
			} else if (key.equals("TD")) {
				u.put("IsTD", r.intParam("value1"));
			} else if (!u.containsKey(key) || key.matches("UserID|Phone|Pwd|UserSecret|UserVip|VID|IsAdmin|Gold|Frozen|GiftInfos|GiftCount")) {
				throw new Fail(-1, "不能修改该资料");
			} else {
				u.put(key, u.get(key) instanceof Integer ? (Object) r.intParam("value1") : r.param("value1"));
				if (key.equals("Face")) {
					u.put("Faces", new JSONArray().fluentAdd(r.param("value1")));
				}
			}
			return reply(1, "修改成功", new JSONObject());
		});
		m.put("FCXGetMyInfo", r -> ok(self(r.me())));
		m.put("HCXGetUserInfo", r -> {
			int personId = r.intParam("personid");
			JSONObject person = user(personId);
			JSONObject o = personId == r.uid ? self(person) : pub(person);
			if (r.me != null && personId != r.uid) {
				visits.add(new int[] { r.uid, personId });
				int state = rel(r.uid, personId) == 2 ? 2 : rel(r.uid, personId) == 1 ? 1 : 0;
				o.put("IsInContact", state);
				o.put("Type", person.getIntValue("AskType"));
				o.put("Notice", ASK_NOTICES[person.getIntValue("AskType")]);
				o.put("IsAdmin", r.me.get("IsAdmin"));
				o.put("Distance", distance(r.me.getString("Location"), person.getString("Location")));
			}
			o.put("Title", person.getString("NickName"));
			o.put("Button", "申请联系");
			o.put("ButtonColor", "#ff7a9b");
			o.put("Button1", "已申请");
			o.put("ButtonColor1", "#bbbbbb");
			o.put("DButton", "开通会员");
			o.put("DButton1", "送礼物");
			o.put("ChatDes", person.getIntValue("IsGag") == 1 ? "对方已被禁言" : "");
			o.put("ShareDes", person.getString("NickName") + "在出门啦");
			o.put("ShareUrl", "http://" + r.host + "/web/user/" + personId);
			return ok(o);
		});
		m.put("DCXGetUserContact", r -> users(r.param("key").isEmpty() ? String.join(",", contacts.keySet().stream()
				.filter(k -> k.startsWith(r.uid + ">") && contacts.get(k) == 2).map(k -> k.substring(k.indexOf('>') + 1)).toArray(String[]::new)) : r.param("key")));
		m.put("DCXGetUserArray", r -> users(r.param("userids")));
		m.put("HCXGetMeCount", r -> {
			JSONObject u = r.me();
			List<String> faces = new ArrayList<String>();
			int views = 0;
			for (int n = visits.size() - 1; n >= 0; n--) {
				if (visits.get(n)[1] == r.uid) {
					views++;
					if (faces.size() < 4) {
						faces.add(users.get(visits.get(n)[0]).getString("Face"));
					}
				}
			}
			int filled = 0;
			for (String key : new String[] { "Face", "Sign", "Tag", "Job", "City" }) {
				filled += u.getString(key).isEmpty() ? 0 : 1;
			}
			return ok(new JSONObject().fluentPut("AccountIsPhone", u.getString("Phone").isEmpty() ? 1 : 0).fluentPut("AccountIsPWD", 0)
					.fluentPut("UserVip", u.get("UserVip")).fluentPut("Gold", String.valueOf(u.get("Gold"))).fluentPut("ViewCount", views)
					.fluentPut("ViewFaces", faces).fluentPut("Percent", filled * 20 + "%").fluentPut("NeedVChk", u.getString("VideoFile").isEmpty() ? 1 : 0)
					.fluentPut("MarryDes", "").fluentPut("MarryUrl", "").fluentPut("SongUrl", "").fluentPut("ShareTitle1", u.getString("NickName"))
					.fluentPut("ShareDes1", u.getString("NickName") + "在出门啦").fluentPut("SharePic1", u.getString("Face"))
					.fluentPut("ShareUrl1", "http://" + r.host + "/web/user/" + r.uid).fluentPut("ShareNotice1", "分享给好友"));
		});
		m.put("DCXAddVedio", r -> {
			r.me().put("VideoFile", r.url(r.param("key1")));
			r.me().put("VideoCover", r.url(r.param("key2")));
			return reply(1, "视频已提交，等待审核", null);
		});
		m.put("DCXVedioCheck", r -> ok(new JSONObject().fluentPut("NeedVChk", r.me().getString("VideoFile").isEmpty() ? 1 : 0)
				.fluentPut("Button", "去认证").fluentPut("Summary", "上传一段视频完成认证")));
		m.put("DCXUserReport", r -> {
			feedback.add(new JSONObject(true).fluentPut("Kind", "report").fluentPut("UserID", r.me().get("UserID")).fluentPut("PersonID", r.intParam("personid"))
					.fluentPut("TopicID", r.intParam("topicid")).fluentPut("Items", r.param("item1") + r.param("item2") + r.param("item3") + r.param("item4"))
					.fluentPut("Summary", r.param("summary")).fluentPut("Pic", r.url(r.param("key"))));
			return reply(1, "提交成功", null);
		});
		m.put("DCXPostAdvice", r -> {
			feedback.add(new JSONObject(true).fluentPut("Kind", "advice").fluentPut("UserID", r.me().get("UserID")).fluentPut("PersonID", r.intParam("personid"))
					.fluentPut("Content", r.param("content")).fluentPut("Tel", r.param("tel")));
			return reply(1, "提交成功", null);
		});
		m.put("DCXELog", r -> reply(1, "提交成功", null));
		m.put("DCXGetGroupByID", r -> reply(-1, "群组不存在", null));
		m.put("DCXUpdateFace", r -> {
			String face = r.url(r.param("key"));
			if (r.me != null) {
				r.me.put("Face", face);
				r.me.put("Faces", new JSONArray().fluentAdd(face));
			}
			return ok(new JSONObject().fluentPut("Face", face));
		});
		m.put("DCXGetEmojiList", r -> ok(emoji).fluentPut("ext", String.valueOf(emoji.size())));
		m.put("DCXGetEmojiDetail", r -> {
			for (Object pack : emoji) {
				if (((JSONObject) pack).getIntValue("PackID") == r.intParam("PackID")) {
					JSONArray emojis = new JSONArray();
					for (Object o : ((JSONObject) pack).getJSONArray("Emojis")) {
						String name = ((JSONObject) o).getString("Name"), key = "emoji/" + r.intParam("PackID") + "/" + name + ".png";
						java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB);
						for (int x = 0; x < 32; x++)
							for (int y = 0; y < 32; y++)
								image.setRGB(x, y, (x - 16) * (x - 16) + (y - 16) * (y - 16) < 225 ? name.hashCode() | 0xFF000000 : 0);
						File file = uploaded(key);
						file.getParentFile().mkdirs();
						try {
							javax.imageio.ImageIO.write(image, "png", file);
						} catch (IOException e) {
							throw new java.io.UncheckedIOException(e);
						}
						emojis.add(new JSONObject().fluentPut("Name", name).fluentPut("Pic", r.url(key)));
					}
					return ok(((JSONObject) ((JSONObject) pack).clone()).fluentPut("Emojis", emojis));
				}
			}
			throw new Fail(-1, "表情包不存在");
		});
		m.put("DCXSearchMusic", r -> {
			List<Object> found = new ArrayList<Object>();
			for (Object o : music) {
				JSONObject song = (JSONObject) o;
				boolean match = r.intParam("musicid") > 0 ? song.getIntValue("SongID") == r.intParam("musicid")
						: (r.intParam("typeid") <= 0 || song.getIntValue("TypeID") == r.intParam("typeid"))
								&& (song.getString("SongName") + song.getString("ArtistName")).contains(r.param("key"));
				if (match) {
					found.add(((JSONObject) song.clone()).fluentPut("SongUrl", r.url("music/" + song.get("SongID") + ".mp3")));
				}
			}
			return list(found, "没有找到相关歌曲");
		});
		m.put("DCXMusicDetail", r -> {
			for (Object o : music) {
				JSONObject song = (JSONObject) o;
				if (song.getIntValue("SongID") == r.intParam("songid")) {
					return ok(((JSONObject) song.clone()).fluentPut("SongUrl", r.url("music/" + song.get("SongID") + ".mp3")));
				}
			}
			throw new Fail(-1, "歌曲不存在");
		});
		m.put("DCXGetLove", r -> ok(loves).fluentPut("ext", "写下你的爱情宣言"));
		m.put("DCXGetScreenPic", r -> ok(new JSONObject().fluentPut("PicUrl", "")));
		m.put("DCXGetScreenEnterPic", r -> ok(new JSONObject().fluentPut("PicUrl", r.url("banner/enter.png")).fluentPut("PlatID", "0")));
		m.put("DCXGetJob", r -> ok(jobs));
		m.put("DCXGetTag", r -> ok(tags));
		m.put("HCXUserDone", r -> {
			int personId = user(r.intParam("personid")).getIntValue("UserID");
			if (personId == r.me().getIntValue("UserID") || rel(r.uid, personId) == 2) {
				throw new Fail(-1, personId == r.uid ? "不能申请自己" : "你们已是好友");
			}
			boolean mutual = rel(personId, r.uid) == 1;
			contacts.put(r.uid + ">" + personId, mutual ? 2 : 1);
			remarks.put(r.uid + ">" + personId, r.param("say"));
			if (mutual) {
				contacts.put(personId + ">" + r.uid, 2);
			}
			return reply(1, mutual ? "你们已成为好友" : "申请已发送", null);
		});
		m.put("GCXUserReply", r -> {
			int personId = r.intParam("personid");
			r.me();
			if (rel(personId, r.uid) != 1) {
				throw new Fail(-1, "对方没有申请");
			}
			boolean accept = r.intParam("typeid") == 1;
			contacts.put(personId + ">" + r.uid, accept ? 2 : -1);
			if (accept) {
				contacts.put(r.uid + ">" + personId, 2);
			}
			return ok(new JSONObject().fluentPut("ChatFlag", accept ? 1 : -2).fluentPut("ChatDes", accept ? "" : "你已拒绝对方的申请"));
		});
		m.put("ECXUserDel", r -> {
			r.me();
			contacts.remove(r.uid + ">" + r.intParam("personid"));
			contacts.remove(r.intParam("personid") + ">" + r.uid);
			return reply(1, "已删除", null);
		});
		m.put("DCXUserSearch", r -> {
			user(r.intParam("personid"));
			return ok(null);
		});
		m.put("HCXGetUserDistance", r -> {
			int personId = r.intParam("personid");
			boolean helper = personId >= 100 && personId <= 1000;
			JSONObject person = helper ? new JSONObject().fluentPut("NickName", "出门啦小助手") : user(personId);
			r.me();
			int flag = helper || rel(r.uid, personId) == 2 ? 1 : rel(personId, r.uid) == 1 ? -1 : -2;
			String remark = remarks.getOrDefault(personId + ">" + r.uid, "");
			String des = flag == -1 ? person.getString("NickName") + " 申请与你联系" + (remark.isEmpty() ? "" : "：" + remark) : flag == -2 ? "对方同意后才能聊天" : "";
			int type = person.getIntValue("AskType");
			return ok(new JSONObject().fluentPut("Type", type).fluentPut("ChatFlag", flag).fluentPut("ChatDes", des).fluentPut("NewEmoji", emoji.size())
					.fluentPut("Remind", "说点什么吧").fluentPut("Title", person.getString("NickName")).fluentPut("Notice", ASK_NOTICES[type]));
		});
		m.put("ECXGetTopicList", r -> {
			JSONObject u = r.me();
			String province = r.param("province").isEmpty() ? u.getString("Province") : r.param("province");
			String city = r.param("city").isEmpty() ? u.getString("City") : r.param("city");
			if (r.intParam("sex") == 1 && city.isEmpty()) {
				throw new Fail(-88, "请先选择你所在的城市");
			}
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (JSONObject t : topics.get(0)) {
				if (t.getIntValue("IsReview") >= 0 && (r.intParam("tagid") <= 0 || t.getIntValue("TagID") == r.intParam("tagid"))
						&& (r.intParam("sex") != 1 || city.equals(users.get(t.getIntValue("UserID")).getString("City")))) {
					shown.add(topicView(t));
				}
			}
			shown.sort(Comparator.comparingInt((JSONObject t) -> -t.getIntValue("Hot")).thenComparingInt(t -> -t.getIntValue("TopicID")));
			return list(page(shown, r.intParam("pagenum"), PAGE), r.intParam("pagenum") == 0 ? "还没有动态" : "").fluentPut("ext2",
					province.isEmpty() ? "" : province + "," + city);
		});
		Endpoint banners = r -> ok(new JSONObject().fluentPut("BannerInfos", new JSONArray().fluentAdd(
				new JSONObject().fluentPut("Pic", r.url("banner/vip.png")).fluentPut("Url", "http://" + r.host + "/web/vip"))));
		m.put("ECXGetBanner", banners);
		m.put("HCXAdv", banners);
		m.put("ECXLoverAddRule", r -> {
			JSONObject u = r.me();
			boolean video = r.intParam("typeid") % 2 == 0;
			return ok(new JSONObject().fluentPut("Flag", u.getIntValue("IsForbidTopic") == 1 ? 2 : 0).fluentPut("FlagDes", "你已被禁止发布动态")
					.fluentPut("Wish", "说点什么吧").fluentPut("Explain", video ? "发视频" : "发动态").fluentPut("Topic", tags.getString(0))
					.fluentPut("UpChoice", 1).fluentPut("UpSize", 10).fluentPut("UpTime", 60));
		});
		m.put("HCXGetUserList", r -> {
			JSONObject me = r.me();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : users.values()) {
				int age = u.getIntValue("Age");
				if (u != me && (r.intParam("nage1") == 0 || age >= r.intParam("nage1")) && (r.intParam("nage2") == 0 || age <= r.intParam("nage2"))
						&& (r.param("nprovince").isEmpty() || r.param("nprovince").equals(u.getString("Province")))
						&& (r.param("ncity").isEmpty() || r.param("ncity").equals(u.getString("City")))) {
					found.add(pub(u).fluentPut("Distance", distance(r.param("coordinate"), u.getString("Location"))));
				}
			}
			if (r.intParam("nearby") == 1) {
				found.sort(Comparator.comparingDouble(u -> u.getString("Distance").isEmpty() ? Double.MAX_VALUE
						: Double.parseDouble(u.getString("Distance").replace("km", ""))));
			}
			return list(page(found, r.intParam("pagenum"), 20), r.intParam("pagenum") == 0 ? "附近还没有人" : "").fluentPut("ext", found.size() + "人")
					.fluentPut("ext2", r.param("ncity"));
		});
		m.put("ECXGetWebUrl", r -> {
			JSONObject person = users.get(r.intParam("personid"));
			return ok(new JSONObject().fluentPut("ShareTitle", person == null ? "出门啦" : person.getString("NickName"))
					.fluentPut("ShareDes", person == null ? r.param("weburl") : person.getString("Sign")).fluentPut("SharePic", person == null ? "" : person.getString("Face"))
					.fluentPut("ShareUrl", r.param("weburl")).fluentPut("OpenNative", r.param("weburl").endsWith("/web/vip") ? 1 : 0));
		});
		m.put("HCXGetVIPItem", r -> {
			JSONArray items = new JSONArray();
			for (Object o : vipItems) {
				JSONObject item = (JSONObject) ((JSONObject) o).clone();
				items.add(item.fluentPut("VipPrice", String.format(Locale.ROOT, "¥%.2f", item.getDoubleValue("Price"))));
			}
			return ok(items).fluentPut("ext", "会员特权").fluentPut("ext2", "观看视频、优先推荐").fluentPut("ext3", r.me().getIntValue("UserVip") > 0 ? "会员生效中" : "未开通会员")
					.fluentPut("ext4", String.valueOf(r.me().get("Gold")));
		});
		m.put("HCXAddVipOrder", r -> {
			r.me();
			for (Object o : vipItems) {
				JSONObject item = (JSONObject) o;
				if (item.getString("VipID").equals(r.param("itemid"))) {
					String price = String.format(Locale.ROOT, "%.2f", item.getDoubleValue("Price"));
					JSONObject order = new JSONObject(true).fluentPut("OrderID", "V" + System.currentTimeMillis() + orders.size())
							.fluentPut("UserID", r.uid).fluentPut("GoodsName", item.getString("VipTitle")).fluentPut("GoodsDes", item.getString("VipSummary"))
							.fluentPut("Price", price).fluentPut("Money", price).fluentPut("Title", item.getString("VipTitle")).fluentPut("Paid", 0)
							.fluentPut("MoneyToken", SignUtil.buildSign(price, Long.valueOf(r.param("timestamp")))).fluentPutAll(merchant);
					orders.add(order);
					return ok(order);
				}
			}
			throw new Fail(-1, "会员套餐不存在");
		});
		m.put("HCXAddGiftPerson", r -> {
			JSONObject me = r.me();
			JSONObject person = user(r.intParam("personid"));
			if (person == me) {
				throw new Fail(-1, "不能送给自己");
			}
			for (Object o : gifts) {
				JSONObject gift = (JSONObject) o;
				if (gift.getIntValue("GiftID") == r.intParam("giftid")) {
					if (me.getIntValue("Gold") < gift.getIntValue("Gold")) {
						throw new Fail(-1, "金币不足");
					}
					me.put("Gold", me.getIntValue("Gold") - gift.getIntValue("Gold"));
					JSONObject got = null;
					for (Object g : person.getJSONArray("GiftInfos")) {
						got = ((JSONObject) g).getIntValue("GiftID") == gift.getIntValue("GiftID") ? (JSONObject) g : got;
					}
					if (got == null) {
						got = ((JSONObject) gift.clone()).fluentPut("Num", 0).fluentPut("Pic", r.url(gift.getString("Pic")));
						person.getJSONArray("GiftInfos").add(got);
					}
					got.put("Num", got.getIntValue("Num") + 1);
					got.put("Say", r.param("say"));
					person.put("GiftCount", person.getIntValue("GiftCount") + 1);
					return reply(1, "赠送成功", null);
				}
			}
			throw new Fail(-1, "礼物不存在");
		});
		m.put("HCXGetGiftList", r -> {
			JSONArray shown = new JSONArray();
			for (Object o : gifts) {
				shown.add(((JSONObject) ((JSONObject) o).clone()).fluentPut("Pic", r.url(((JSONObject) o).getString("Pic"))));
			}
			return ok(shown).fluentPut("ext", String.valueOf(r.me().get("Gold"))).fluentPut("ext2", user(r.intParam("personid")).getString("NickName"));
		});
		m.put("DCXAddTopic", r -> addTopic(r, 0));
		m.put("GCXAddTopicA", r -> addTopic(r, 1));
		m.put("DCXDeleteTopic", r -> deleteTopic(r, 0));
		m.put("GCXDeleteTopicA", r -> deleteTopic(r, 1));
		m.put("DCXDeleteTopicAdmin", r -> adminAction(r, 0));
		m.put("GCXDeleteTopicAdminA", r -> adminAction(r, 1));
		m.put("DCXGetTopicAdmin", r -> topicAdmin(r, 0));
		m.put("GCXGetTopicAdminA", r -> topicAdmin(r, 1));
		m.put("HCXGetTopicListPerson", r -> personTopics(r, 0));
		m.put("GCXGetTopicListPersonA", r -> personTopics(r, 1));
		m.put("HCXGetUserVisitor", r -> {
			r.me();
			List<JSONObject> seen = new ArrayList<JSONObject>();
			for (int n = visits.size() - 1; n >= 0; n--) {
				if (visits.get(n)[1] == r.uid) {
					seen.add(pub(users.get(visits.get(n)[0])));
				}
			}
			return list(page(seen, r.intParam("pagenum"), 20), "").fluentPut("ext", seen.size() + "人看过你");
		});
		m.put("HCXSetPlay", r -> {
			int owner = r.intParam("personid");
			for (JSONObject t : topics.get(0)) {
				owner = t.getIntValue("TopicID") == r.intParam("topicid") ? t.getIntValue("UserID") : owner;
			}
			if (r.me != null && (owner == r.uid || r.me.getIntValue("UserVip") > 0)) {
				return ok(new JSONObject());
			}
			return reply(-1, "开通会员后可观看视频",
					new JSONObject().fluentPut("Title", "开通会员").fluentPut("Content", "开通会员后可观看视频").fluentPut("Button", "去开通"));
		});
		return m;
	}
}

// Stand-in for BanJia's backend server (users, schools, debugs): accounts, sessions, profiles, friends, schools, app release (a few bytes served as its apk) and ads, in memory.
// For the other parts: User, byId(u_id), all(), friends(a, b), self(user) (the UserSelf JSON map), school(s_id) (the School JSON map:
// _id, name, position, level, region{_id, name}, classes_num; null if none); regions (id -> {_id, name, p_id}) and the release/ads
// settings are reference data that reset() keeps.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.norvevia.util.Constant;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

public class Users {
	public static class User {
		public String u_id, token, phone = "", pwd, r_name, n_name = "", img_icon = "", sex = "-1", birthday = "", registrationID;
		public String img_kb = "", img_id = "", img_tcard = "", number, reg_method = "phone", newPhone;
		public int t_checked;
		boolean codeOk;
		public final Map<String, String> device = new HashMap<String, String>(), accounts = new HashMap<String, String>(),
				accountNames = new HashMap<String, String>(), opt = new LinkedHashMap<String, String>();
		public final Set<String> friends = new LinkedHashSet<String>(), asks = new LinkedHashSet<String>(), invited = new LinkedHashSet<String>();
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	public static final Map<String, String> codes = new HashMap<String, String>();
	static final Map<String, Map<String, String>> schools = new LinkedHashMap<String, Map<String, String>>();
	public static final List<String[]> shares = new ArrayList<String[]>();
	public static final Map<String, Map<String, String>> regions = new LinkedHashMap<String, Map<String, String>>();
	public static final List<Map<String, String>> ads = new ArrayList<Map<String, String>>();
	public static float adScale = 0.3125f;
	public static int newBuild = 1;
	static final String APK = "/files/BanJia.apk";
	public static String newVersion = "1.0", newUrl = Constant.UrlTop + APK;
	public static final byte[] apk = "BanJia 1.0".getBytes();
	static final Random rnd = new Random();
	static final String PATHS = "/users/mbReg /users/mbAuthCode /users/mbCheckCode /users/mbRegist /users/mbLogin /users/mbLoginByAnother /users/mbLogout"
			+ " /users/mbCheckPhone /users/mbSubPwd /users/mbUpdatePwd /users/mbBindPhone /users/mbBindAccount /users/mbUnbindAccount /users/mbGetAccountList"
			+ " /users/mbGetUserInfo /users/mbSetUserInfo /users/mbUpdateUserImg /users/mbGetUserSet /users/mbSetUserSet /users/mbGetUserSetByClass"
			+ " /users/mbSetUserSetByClass /users/mbFriendList /users/mbApplyFriend /users/mbAddFriend /users/mbRefuseFriend /users/mbRmFriend"
			+ " /users/mbCheckContacts /users/mbInvite /users/mbRetransmit /users/mbindex /users/mbExamDetails /schools/mbCityList /schools/mbSearchSchool"
			+ " /schools/mbSearchSchoolByCityVer2 /schools/mbAddSchool /debugs/mbGetNew /debugs/mbGetAD";

	public static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				return Users.handle(r);
			}
		};
		for (String p : PATHS.split(" "))
			BackendServer.route(p, h);
		BackendServer.stored.put(APK, apk);
	}

	public static void reset() {
		users.clear();
		codes.clear();
		schools.clear();
		shares.clear();
		ads.clear();
		regions.clear();
		BackendServer.stored.put(APK, apk);
	}

	public static User byId(String u_id) {
		return users.get(u_id);
	}

	public static Map<String, User> all() {
		return users;
	}

	public static boolean friends(String a, String b) {
		User u = users.get(a);
		return u != null && u.friends.contains(b);
	}

	static Object handle(Req r) {
		String path = r.path.substring(r.path.lastIndexOf('/') + 1), phone = r.str("phone");
		User u, o;
		switch (path) {
		case "mbReg":
			u = byPhone(phone);
			if (phone.length() == 0 || u != null && u.pwd != null)
				throw new Fail("PHONE_EXIST", "该手机号已注册");
			if (u == null) {
				u = add();
				u.phone = phone;
				u.r_name = "anonymity";
			}
			return u.u_id;
		case "mbAuthCode":
			if (r.p.containsKey("u_id")) {
				u = must(byId(r.str("u_id")));
				phone = u.newPhone != null ? u.newPhone : u.phone;
			}
			if (phone.length() == 0)
				throw new Fail("NO_PHONE", "没有手机号");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, code);
			return null;
		case "mbCheckCode":
			u = byPhone(phone);
			if (u == null || !r.str("auth_code").equals(codes.get(phone)))
				throw new Fail("ERROR_CODE", "验证码错误");
			codes.remove(phone);
			if (r.num("regist") != 1) {
				u.codeOk = true;
				return map("u_id", u.u_id);
			}
			u.token = hex();
			return map("u_id", u.u_id, "token", u.token);
		case "mbRegist":
			u = r.user();
			name(r.str("r_name"), "您输入的名称过长！");
			pwd(r.str("pwd"));
			u.pwd = r.str("pwd");
			u.r_name = r.str("r_name");
			u.sex = sex(r.str("sex"));
			device(u, r);
			return null;
		case "mbLogin":
			u = byPhone(phone);
			if (u == null)
				throw new Fail("NO_THE_USER", "用户名不存在");
			if (u.pwd == null)
				throw new Fail("NO_PASSWORD", "您还没有完成注册");
			if (!u.pwd.equals(r.str("pwd")))
				throw new Fail("ERROR_PWD", "密码错误");
			return login(u, r);
		case "mbLoginByAnother":
			String t = r.str("a_type"), a = r.str("a_id");
			u = byAccount(t, a);
			if (u == null && r.num("reg") != 1)
				throw new Fail("NO_BIND", "帐号未绑定");
			if (u == null) {
				u = add();
				u.r_name = r.str("r_name");
				u.n_name = r.str("n_name");
				u.sex = sex(r.str("sex"));
				u.reg_method = t;
				u.accounts.put(t, a);
				u.accountNames.put(t, u.n_name);
			}
			return login(u, r);
		case "mbLogout":
			u = r.user();
			u.token = null;
			u.registrationID = null;
			return null;
		case "mbCheckPhone":
			must(byPhone(phone));
			return null;
		case "mbSubPwd":
			u = byId(r.str("u_id"));
			if (u == null || !u.codeOk)
				throw new Fail("ERROR_CODE", "请先验证手机");
			pwd(r.str("pwd"));
			u.pwd = r.str("pwd");
			u.codeOk = false;
			return null;
		case "mbUpdatePwd":
			u = r.user();
			if (!r.str("opwd").equals(u.pwd))
				throw new Fail("ERROR_PWD", "密码验证失败");
			pwd(r.str("npwd"));
			u.pwd = r.str("npwd");
			return null;
		case "mbBindPhone":
			u = r.user();
			o = byPhone(phone);
			if (!r.p.containsKey("auth_code")) {
				if (phone.length() == 0 || o != null && o != u)
					throw new Fail("PHONE_EXIST", "该手机号已注册");
				u.newPhone = phone;
				return null;
			}
			if (!phone.equals(u.newPhone) || !r.str("auth_code").equals(codes.get(phone)))
				throw new Fail("ERROR_CODE", "验证码错误");
			codes.remove(phone);
			u.phone = phone;
			u.newPhone = null;
			u.pwd = phone.substring(Math.max(0, phone.length() - 6));
			return null;
		case "mbBindAccount":
			u = r.user();
			t = r.str("a_type");
			o = byAccount(t, r.str("a_id"));
			if (t.length() == 0 || o != null && o != u)
				throw new Fail("BOUND", "该帐号已被绑定");
			u.accounts.put(t, r.str("a_id"));
			u.accountNames.put(t, r.str("n_name"));
			return null;
		case "mbUnbindAccount":
			u = r.user();
			t = r.str("a_type");
			if (!u.accounts.containsKey(t) || u.accounts.size() < 2 && (u.pwd == null || u.phone.length() == 0))
				throw new Fail("LAST_ACCOUNT", "您至少要有一种账号存在");
			u.accounts.remove(t);
			u.accountNames.remove(t);
			return null;
		case "mbGetAccountList":
			u = r.user();
			return map("qq", u.accountNames.get("qq"), "rr", u.accountNames.get("rr"), "sw", u.accountNames.get("sw"), "wx",
					u.accountNames.get("wx"), "t_checked", u.t_checked, "img_id", u.img_id, "img_tcard", u.img_tcard);
		case "mbGetUserInfo":
			u = r.user();
			return self(r.p.containsKey("other_id") ? must(byId(r.str("other_id"))) : u);
		case "mbSetUserInfo":
			u = r.user();
			name(r.str("r_name"), "姓名应为2-15个字");
			u.r_name = r.str("r_name");
			u.birthday = r.str("birth");
			u.sex = sex(r.str("sex"));
			return null;
		case "mbUpdateUserImg":
			u = r.user();
			String f = null;
			for (List<String> l : r.files.values())
				f = l.get(0);
			t = r.str("img_type");
			if (f == null)
				throw new Fail("NO_FILE", "没有图片");
			if (t.equals("img_icon"))
				u.img_icon = f;
			else if (t.equals("img_kb"))
				u.img_kb = f;
			else if (t.equals("img_id"))
				u.img_id = f;
			else if (t.equals("img_tcard"))
				u.img_tcard = f;
			else
				throw new Fail("NO_TYPE", "图片类型错误");
			return map("files", f);
		case "mbGetUserSet":
			return r.user().opt;
		case "mbSetUserSet":
			u = r.user();
			if (!u.opt.containsKey(r.str("s_k")))
				throw new Fail("NO_KEY", "没有该设置");
			u.opt.put(r.str("s_k"), "" + r.num("s_v"));
			return map("s_k", r.str("s_k"), "s_v", r.num("s_v"));
		case "mbGetUserSetByClass":
			r.user();
			return must(Classes.memberOpt(r.str("c_id"), r.str("o_id")));
		case "mbSetUserSetByClass":
			u = r.user();
			Map<String, Integer> opt = Classes.memberOpt(r.str("c_id"), r.str("o_id"));
			if (opt == null || !opt.containsKey(r.str("s_k")) || !Classes.isAdmin(r.str("c_id"), u.u_id))
				throw new Fail("NO_POWER", "您没有该权限");
			opt.put(r.str("s_k"), r.num("s_v"));
			return null;
		case "mbFriendList":
			u = r.user();
			List<Object> fl = new ArrayList<Object>();
			for (String id : u.friends)
				fl.add(friend(byId(id), 1));
			for (String id : u.asks)
				fl.add(friend(byId(id), 0));
			for (Map<String, Object> g : Chats.groupsOf(u.u_id))
				fl.add(map("_id", g.get("_id"), "name", g.get("name"), "img_icon", "", "checked", 1, "cgroup", 1));
			return fl;
		case "mbApplyFriend":
			u = r.user();
			o = must(byId(r.str("f_id")));
			if (o == u || o.friends.contains(u.u_id) || !o.asks.add(u.u_id))
				throw new Fail("APPLIED", "您已经申请过了");
			Chats.push(o.u_id, "f_apply", null, u.r_name + "请求添加您为好友", u, u.u_id, null, "好友申请");
			return null;
		case "mbAddFriend":
			u = r.user();
			if (!u.asks.remove(r.str("f_id")))
				throw new Fail("NO_APPLY", "没有该申请");
			o = must(byId(r.str("f_id")));
			o.asks.remove(u.u_id);
			u.friends.add(o.u_id);
			o.friends.add(u.u_id);
			return null;
		case "mbRefuseFriend":
			if (!r.user().asks.remove(r.str("f_id")))
				throw new Fail("NO_APPLY", "没有该申请");
			return null;
		case "mbRmFriend":
			u = r.user();
			if (!u.friends.remove(r.str("f_id")))
				throw new Fail("NO_FRIEND", "不是好友");
			must(byId(r.str("f_id"))).friends.remove(u.u_id);
			return null;
		case "mbCheckContacts":
			u = r.user();
			Map<String, Object> found = new LinkedHashMap<String, Object>();
			for (String p : r.str("contacts").split(","))
				if ((o = byPhone(p.trim())) != null && o.pwd != null) {
					Map<String, Object> m = self(o);
					if (u.friends.contains(o.u_id))
						m.put("sex", 4);
					else if (o.asks.contains(u.u_id))
						m.put("sex", 3);
					found.put(o.u_id, m);
				}
			return found;
		case "mbInvite":
			u = r.user();
			for (String p : phone.split(","))
				if (p.trim().length() > 0)
					u.invited.add(p.trim());
			return null;
		case "mbRetransmit":
			shares.add(new String[] { r.user().u_id, r.str("p_id"), BackendServer.now() });
			return null;
		case "mbindex":
			u = r.user();
			List<String> cs = Classes.classesOf(u.u_id);
			if (cs.isEmpty())
				throw new Fail("NO_CLASS", "没有班级");
			return map("diaries", Diaries.forClasses(cs, u.u_id, r.num("page")), "notices", Notices.forClasses(cs, u.u_id), "page",
					r.num("page"));
		case "mbExamDetails":
			return must(Classes.examFor(r.str("e_id"), r.user().u_id));
		case "mbCityList":
			r.user();
			Map<String, Object> ds = new LinkedHashMap<String, Object>();
			for (Map<String, String> d : regions.values())
				if (r.str("r_id").equals(d.get("p_id")))
					ds.put(d.get("_id"), d);
			return ds;
		case "mbAddSchool":
			r.user();
			String n = r.str("name").trim();
			for (Map<String, String> s : schools.values())
				if (s.get("name").equals(n) && s.get("r_id").equals(r.str("r_id")))
					throw new Fail("SCHOOL_EXIST", "该学校已存在");
			if (n.length() == 0)
				throw new Fail("NO_NAME", "学校名称不能为空");
			String id = BackendServer.newId();
			Map<String, String> s = new HashMap<String, String>();
			s.put("_id", id);
			s.put("name", n);
			s.put("r_id", r.str("r_id"));
			s.put("level", "" + r.num("level"));
			schools.put(id, s);
			return id;
		case "mbSearchSchoolByCityVer2":
			r.user();
			List<Object> sl = new ArrayList<Object>();
			String pr = r.str("pr_id"), rid = r.str("r_id");
			for (Map<String, String> sc : schools.values()) {
				Map<String, String> reg = regions.get(sc.get("r_id"));
				boolean in = rid.length() > 0 ? rid.equals(sc.get("r_id")) : pr.length() == 0 || pr.equals(sc.get("r_id")) || reg != null
						&& pr.equals(reg.get("p_id"));
				if (in && (r.num("level") == -1 || sc.get("level").equals("" + r.num("level"))) && sc.get("name").contains(r.str("name")))
					sl.add(school(sc.get("_id")));
			}
			return sl;
		case "mbSearchSchool":
			r.user();
			List<Object> ml = new ArrayList<Object>();
			for (Map<String, String> sc : schools.values())
				if (sc.get("name").contains(r.str("name").split("\\$")[0]))
					ml.add(map("name", sc.get("name"), "address", school(sc.get("_id")).get("position")));
			return ml;
		case "mbGetNew":
			r.user();
			return map("Android_version", newVersion, "Android_url", r.num("build") < newBuild ? newUrl : "");
		case "mbGetAD":
		default:
			r.user();
			return map("ad", ads, "scale", adScale);
		}
	}

	public static Map<String, Object> self(User u) {
		return map("_id", u.u_id, "img_icon", u.img_icon, "img_kb", u.img_kb, "email", "", "phone", u.phone, "number", u.number, "r_name",
				u.r_name, "birth", u.birthday, "sex", Integer.parseInt(u.sex), "title", "", "reg_method", u.reg_method, "jf", "0");
	}

	public static Map<String, Object> school(String s_id) {
		Map<String, String> s = schools.get(s_id);
		if (s == null)
			return null;
		Map<String, String> reg = regions.get(s.get("r_id")), city = reg == null ? null : regions.get(reg.get("p_id"));
		String pos = (city == null ? "" : city.get("name")) + (reg == null ? "" : reg.get("name"));
		return map("_id", s_id, "name", s.get("name"), "position", pos, "level", s.get("level"), "region",
				map("_id", s.get("r_id"), "name", reg == null ? "" : reg.get("name")), "classes_num", "" + Classes.classesNum(s_id));
	}

	static Map<String, Object> login(User u, Req r) {
		u.token = hex();
		r.setCookie = hex();
		device(u, r);
		return map("u_id", u.u_id, "token", u.token, "img_icon", u.img_icon, "r_name", u.r_name, "phone", u.phone, "opt", u.opt);
	}

	static void device(User u, Req r) {
		for (String k : new String[] { "d_name", "d_imei", "d_type", "c_ver", "c_os" })
			if (r.p.containsKey(k))
				u.device.put(k, r.str(k));
		String id = r.str("registrationID");
		if (id.length() > 0) {
			for (User o : users.values())
				if (id.equals(o.registrationID))
					o.registrationID = null;
			u.registrationID = id;
		}
	}

	static Map<String, Object> friend(User f, int checked) {
		return map("_id", f.u_id, "name", f.r_name, "img_icon", f.img_icon, "checked", checked, "cgroup", 0);
	}

	static User add() {
		User u = new User();
		u.u_id = BackendServer.newId();
		u.number = "" + (100001 + users.size());
		for (String k : new String[] { "n_n_a", "n_n_m", "n_d_a", "n_c_a" })
			u.opt.put(k, "1");
		users.put(u.u_id, u);
		return u;
	}

	static User byPhone(String phone) {
		for (User u : users.values())
			if (phone.length() > 0 && (phone.equals(u.phone) || phone.equals(u.number)))
				return u;
		return null;
	}

	static User byAccount(String type, String id) {
		for (User u : users.values())
			if (id.length() > 0 && id.equals(u.accounts.get(type)))
				return u;
		return null;
	}

	static <T> T must(T o) {
		if (o == null)
			throw new Fail("NO_THE_USER", "不存在");
		return o;
	}

	static void name(String n, String text) {
		if (n.length() < 2 || n.length() > 15)
			throw new Fail("ERROR_NAME", text);
	}

	static void pwd(String p) {
		if (p.length() < 6)
			throw new Fail("ERROR_PWD", "密码不能少于6位");
	}

	static String sex(String s) {
		return s.equals("男") ? "1" : s.equals("女") ? "0" : s.matches("-?\\d+") ? s : "-1";
	}

	static String hex() {
		return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}

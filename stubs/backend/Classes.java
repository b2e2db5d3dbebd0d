// Stand-in for BanJia's backend server (classes): classes, members, join requests, admins, exams, in memory.
// For the other parts: classesOf(u_id) (ids of the user's classes), isMember(c_id, u_id), isAdmin(c_id, u_id), level(c_id, u_id) (2 head teacher,
// 1 admin, 0 none), memberOpt(c_id, u_id) (the member's live ClassPower map u_r_d/u_s_c/u_s_l/u_c_t, null if none), who(c_id, u_id) (UserMessage map),
// name(c_id), members(c_id) (ids), classesNum(s_id), examFor(e_id, u_id) (Exam map, null if none); exams holds the published exams (Exam maps with c_id).
package backend;

import static backend.Users.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Users.User;

public class Classes {
	static class C {
		String _id, name, info = "", img_icon = "", img_kb = "", s_id = "", master;
		int number, level, enter_t;
		final Map<String, M> mem = new LinkedHashMap<String, M>(), apps = new LinkedHashMap<String, M>();
		final Map<String, Integer> admins = new LinkedHashMap<String, Integer>();
	}

	static class M {
		String _id, name, img_icon = "", role, title = "", re_id = "", re_name = "", re_type = "", re_sn = "", sn = "", cb_id = "";
		int checked, def;
		transient Map<String, Integer> opt = map2("u_r_d", 1, "u_s_c", 1, "u_s_l", 1, "u_c_t", 1);
		transient long seen;

		M fresh() {
			User u = Users.byId(_id);
			if (u != null) {
				name = u.r_name;
				img_icon = u.img_icon;
			}
			return this;
		}
	}

	static final Map<String, C> classes = new LinkedHashMap<String, C>();
	public static final Map<String, Map<String, Object>> exams = new LinkedHashMap<String, Map<String, Object>>();
	static final String POWER = "p_com p_t_f p_s_d p_i_m s_t_f s_s_d s_i_m s_v_t a_i_m a_c_a a_c_d o_v_d a_s_n";
	static final String PATHS = "mbNewClass mbClassesListByUser mbClassesListBySchoolVer2 mbClassesInfo mbSearchClass mbUserMatchClass mbJoinClass"
			+ " mbMemberAutoCom mbAllowJoin mbRefuseJoin mbUsersListByClass mbAdminList mbSetAdmin mbRmAdmin mbTransferAdmin mbTickMember"
			+ " mbSetDefParent mbSetTitle mbSetClassInfo mbUpdateClassImg mbBindSchool mbSignoutClass mbExamsList";

	public static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				return Classes.handle(r);
			}
		};
		for (String p : PATHS.split(" "))
			BackendServer.route("/classes/" + p, h);
		BackendServer.route("/v11/classes/mbaddclass", h);
	}

	public static void reset() {
		classes.clear();
		exams.clear();
	}

	static Object handle(Req r) {
		String path = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (path.equals("mbSearchClass")) {
			for (C c : classes.values())
				if (c.number == r.num("number")) {
					Map<String, Object> v = view(c, r.str("u_id"));
					v.put("options", power());
					return v;
				}
			throw new Fail("NO_CLASS", "没有查找到该班级");
		}
		User u = r.user();
		String me = u.u_id;
		C c = classes.get(r.str("c_id"));
		M m;
		if (path.equals("mbaddclass")) {
			String n = r.str("name").trim();
			for (C o : classes.values())
				if (o.name.equals(n) && o.s_id.equals(r.str("s_id")) && o.enter_t == r.num("enter_t"))
					throw new Fail("CLASS_EXIST", "该班级已存在");
			if (n.length() == 0)
				throw new Fail("NO_NAME", "请输入班级名称");
			c = new C();
			c._id = BackendServer.newId();
			c.name = n;
			c.s_id = r.str("s_id");
			c.level = r.num("s_level");
			c.enter_t = r.num("enter_t");
			c.number = 100001 + classes.size();
			c.master = me;
			m = member(u, "teachers");
			m.checked = 1;
			c.mem.put(me, m);
			classes.put(c._id, c);
			return c._id;
		}
		if (path.equals("mbNewClass")) {
			int n = 0;
			for (String id : classesOf(me)) {
				Map<String, Object> v = view(classes.get(id), me);
				n += (Integer) v.get("notice") + (Integer) v.get("ucmember");
			}
			return map("count", n, "ucfriendsnum", u.asks.size());
		}
		if (path.equals("mbClassesListByUser")) {
			List<Object> l = new ArrayList<Object>();
			for (String id : classesOf(me))
				l.add(view(classes.get(id), me));
			return map("classes", l);
		}
		if (path.equals("mbClassesListBySchoolVer2")) {
			List<Object> l = new ArrayList<Object>();
			for (C o : classes.values())
				if (o.s_id.length() > 0 && o.s_id.equals(r.str("s_id")))
					l.add(map("_id", o._id, "name", o.name, "master", Users.byId(o.master).r_name, "membersnum", o.mem.size(), "classNickName", o.name));
			if (l.isEmpty())
				throw new Fail("NO_CLASS", "该学校还没有班级");
			return l;
		}
		if (path.equals("mbExamsList")) {
			if (!isMember(c, me))
				throw new Fail("NO_POWER", "您不是该班级成员");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> e : exams.values())
				if (c._id.equals(e.get("c_id"))) {
					Map<String, Object> s = new LinkedHashMap<String, Object>(e);
					s.remove("details");
					l.add(0, s);
				}
			int p = r.num("page");
			return map("exams", l.subList(Math.min(p * 10, l.size()), Math.min(p * 10 + 10, l.size())), "page", p);
		}
		if (c == null)
			throw new Fail("NO_CLASS", "没有该班级");
		int lv = level(c, me);
		m = c.mem.get(me);
		M o = c.mem.get(r.str("o_id"));
		switch (path) {
		case "mbClassesInfo":
			return view(c, me);
		case "mbUserMatchClass":
			if (m == null)
				throw new Fail("NO_MEMBER", "您不是该班级成员");
			return map("role", m.role, "set", power(), "admin", lv, "unchecked_num", lv > 0 ? Diaries.count(c._id, true, 0) : 0, "opt", m.opt);
		case "mbJoinClass":
			if (m != null || c.apps.containsKey(me))
				throw new Fail("APPLIED", "您已经申请过该班级");
			String role = r.str("role");
			m = member(u, role);
			if (role.equals("unin_students") && c.mem.containsKey(r.str("unin_id")))
				m._id = r.str("unin_id");
			if (role.equals("parents")) {
				m.title = r.str("re_name") + "." + r.str("re_type");
				m.re_id = r.str("re_id");
				m.re_name = r.str("re_name");
				m.re_type = r.str("re_type");
				m.re_sn = r.str("sn");
			} else {
				m.title = r.str("title");
				m.sn = r.str("sn");
			}
			c.apps.put(me, m);
			for (String a : admins(c).keySet())
				Chats.push(a, "c_apply", null, u.r_name + "申请加入" + c.name, u, me, c._id, c.name);
			return null;
		case "mbMemberAutoCom":
			List<Object> l = new ArrayList<Object>();
			for (M s : c.mem.values())
				if (s.role.endsWith("students") && r.str("name").length() > 0 && s.fresh().name.contains(r.str("name"))) {
					List<Object> ps = new ArrayList<Object>();
					for (M p : c.mem.values())
						if (p.role.equals("parents") && p.re_id.equals(s._id))
							ps.add(map("_id", p._id, "name", p.fresh().name));
					l.add(map("_id", s._id, "name", s.name, "img_icon", s.img_icon, "sn", s.sn, "role", s.role, "parents", ps));
				}
			return l;
		case "mbUsersListByClass":
			if (m == null)
				throw new Fail("NO_MEMBER", "您不是该班级成员");
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			for (M s : c.mem.values())
				all.put(s._id, s.fresh());
			if (lv > 0)
				all.putAll(c.apps);
			return all;
		case "mbAdminList":
			return admins(c);
		case "mbSignoutClass":
			if (m == null || me.equals(c.master))
				throw new Fail("NO_POWER", "班主任不能退出班级");
			remove(c, me);
			return null;
		}
		if (lv == 0 && !(path.equals("mbSetDefParent") && m != null && o != null && m.role.equals("parents") && m.re_id.equals(o.re_id)))
			throw new Fail("NO_POWER", "您没有该操作权限");
		switch (path) {
		case "mbAllowJoin":
		case "mbRefuseJoin":
			M a = null;
			for (M x : c.apps.values())
				if (x._id.equals(r.str("j_id")) || x.cb_id.equals(r.str("j_id")))
					a = x;
			if (a == null)
				throw new Fail("NO_APPLY", "没有该申请");
			c.apps.remove(a.cb_id);
			if (path.equals("mbRefuseJoin"))
				return null;
			String ph = a.role.equals("unin_students") ? a._id : r.str("unin_id");
			M old = c.mem.containsKey(ph) && c.mem.get(ph).role.equals("unin_students") ? c.mem.remove(ph) : null;
			a._id = a.cb_id;
			a.checked = 1;
			if (a.role.equals("parents")) {
				if (r.p.containsKey("re_id"))
					a.re_id = r.str("re_id");
				if (r.p.containsKey("sn"))
					a.re_sn = r.str("sn");
				link(c, a);
			} else {
				if (r.p.containsKey("sn"))
					a.sn = r.str("sn");
				if (a.role.equals("unin_students"))
					a.role = "students";
			}
			if (old != null) {
				if (a.sn.length() == 0)
					a.sn = old.sn;
				for (M p : c.mem.values())
					if (p.re_id.equals(old._id))
						p.re_id = a._id;
			}
			c.mem.put(a._id, a);
			return null;
		case "mbTickMember":
			if (r.str("m_id").equals(c.master) || c.mem.get(r.str("m_id")) == null)
				throw new Fail("NO_MEMBER", "不能移除该成员");
			remove(c, r.str("m_id"));
			return null;
		case "mbSetTitle":
			m = c.mem.get(r.str("m_id"));
			if (m == null)
				throw new Fail("NO_MEMBER", "没有该成员");
			m.title = r.str("title");
			if (m.role.equals("parents")) {
				m.re_id = r.str("re_id");
				m.re_name = r.str("re_name");
				m.re_type = r.str("re_type");
				link(c, m);
			}
			return null;
		case "mbSetDefParent":
			if (o == null || !o.role.equals("parents"))
				throw new Fail("NO_MEMBER", "没有该家长");
			for (M p : c.mem.values())
				if (p.role.equals("parents") && p.re_id.equals(o.re_id))
					p.def = p == o ? 1 : 0;
			return null;
		}
		if (lv < 2)
			throw new Fail("NO_POWER", "您没有该操作权限");
		switch (path) {
		case "mbSetAdmin":
			if (o == null || o._id.equals(c.master))
				throw new Fail("NO_MEMBER", "没有该成员");
			c.admins.put(o._id, 1);
			return null;
		case "mbRmAdmin":
			c.admins.remove(r.str("o_id"));
			return null;
		case "mbTransferAdmin":
			if (o == null || !o.role.equals("teachers"))
				throw new Fail("NO_MEMBER", "只能任命本班老师");
			c.master = o._id;
			c.admins.remove(o._id);
			return null;
		case "mbSetClassInfo":
			if (r.p.containsKey("name") && r.str("name").trim().length() > 0)
				c.name = r.str("name").trim();
			if (r.p.containsKey("info"))
				c.info = r.str("info");
			return null;
		case "mbUpdateClassImg":
			String f = null;
			for (List<String> fl : r.files.values())
				f = fl.get(0);
			if (f == null)
				throw new Fail("NO_FILE", "没有图片");
			if (r.str("img_type").equals("img_kb"))
				c.img_kb = f;
			else
				c.img_icon = f;
			return map("files", f);
		default:
			if (Users.school(r.str("s_id")) == null)
				throw new Fail("NO_SCHOOL", "没有该学校");
			c.s_id = r.str("s_id");
			return c.s_id;
		}
	}

	static Map<String, Object> view(C c, String u) {
		M m = c.mem.get(u);
		int lv = level(c, u), st = 0, pa = 0, te = 0;
		for (M s : c.mem.values())
			if (s.role.endsWith("students"))
				st++;
			else if (s.role.equals("parents"))
				pa++;
			else
				te++;
		Map<String, Object> s = Users.school(c.s_id);
		if (s == null)
			s = map("_id", "", "name", "", "position", "", "level", "" + c.level, "region", map("name", ""));
		return map("_id", c._id, "name", c.name, "img_icon", c.img_icon, "img_kb", c.img_kb, "info", c.info, "school", s, "s_id", c.s_id, "s_name",
				s.get("name"), "position", s.get("position"), "role", m == null ? "" : m.role, "options", m == null ? null : m.opt, "number", c.number,
				"notice", m == null ? 0 : Notices.unread(c._id, u), "ucmember", lv > 0 ? c.apps.size() : 0, "ucdiary", lv > 0 ? Diaries.count(c._id,
						true, 0) : 0, "diary", m == null ? 0 : Diaries.count(c._id, false, m.seen), "students_num", st, "parents_num", pa,
				"teachers_num", te);
	}

	static M member(User u, String role) {
		M m = new M();
		m._id = m.cb_id = u.u_id;
		m.role = role;
		return m.fresh();
	}

	static void link(C c, M p) {
		if (c.mem.containsKey(p.re_id) || p.re_name.length() == 0)
			return;
		for (M s : c.mem.values())
			if (s.role.endsWith("students") && s.fresh().name.equals(p.re_name)) {
				p.re_id = s._id;
				return;
			}
		M s = new M();
		s._id = p.re_id = "u" + BackendServer.newId().substring(14);
		s.name = p.re_name;
		s.role = "unin_students";
		s.sn = p.re_sn;
		s.checked = 1;
		c.mem.put(s._id, s);
	}

	static void remove(C c, String id) {
		c.mem.remove(id);
		c.admins.remove(id);
	}

	static Map<String, Integer> admins(C c) {
		Map<String, Integer> a = map2(c.master, 2);
		a.putAll(c.admins);
		return a;
	}

	static Map<String, Integer> power() {
		Map<String, Integer> p = new LinkedHashMap<String, Integer>();
		for (String k : POWER.split(" "))
			p.put(k, 1);
		return p;
	}

	static Map<String, Integer> map2(Object... kv) {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], (Integer) kv[i + 1]);
		return m;
	}

	static boolean isMember(C c, String u) {
		return c != null && c.mem.containsKey(u);
	}

	static int level(C c, String u) {
		Integer a = c.admins.get(u);
		return u.equals(c.master) ? 2 : a != null && c.mem.containsKey(u) ? a : 0;
	}

	public static List<String> classesOf(String u) {
		List<String> l = new ArrayList<String>();
		for (C c : classes.values())
			if (c.mem.containsKey(u))
				l.add(c._id);
		return l;
	}

	public static boolean isMember(String c_id, String u) {
		return isMember(classes.get(c_id), u);
	}

	public static int level(String c_id, String u) {
		C c = classes.get(c_id);
		return c == null ? 0 : level(c, u);
	}

	public static boolean isAdmin(String c_id, String u) {
		return level(c_id, u) > 0;
	}

	public static Map<String, Integer> memberOpt(String c_id, String u) {
		C c = classes.get(c_id);
		M m = c == null ? null : c.mem.get(u);
		return m == null ? null : m.opt;
	}

	public static Map<String, Object> who(String c_id, String u) {
		C c = classes.get(c_id);
		M m = c == null ? null : c.mem.get(u);
		User us = Users.byId(u);
		if (m != null)
			return map("_id", u, "name", m.fresh().name, "img_icon", m.img_icon, "role", m.role, "title", m.title);
		return map("_id", u, "name", us == null ? "" : us.r_name, "img_icon", us == null ? "" : us.img_icon, "role", "", "title", "");
	}

	public static String name(String c_id) {
		C c = classes.get(c_id);
		return c == null ? "" : c.name;
	}

	public static List<String> members(String c_id) {
		C c = classes.get(c_id);
		List<String> l = new ArrayList<String>();
		if (c != null)
			for (M m : c.mem.values())
				if (Users.byId(m._id) != null)
					l.add(m._id);
		return l;
	}

	static void seen(String c_id, String u) {
		C c = classes.get(c_id);
		if (c != null && c.mem.containsKey(u))
			c.mem.get(u).seen = System.currentTimeMillis() / 1000;
	}

	public static int classesNum(String s_id) {
		int n = 0;
		for (C c : classes.values())
			if (c.s_id.length() > 0 && c.s_id.equals(s_id))
				n++;
		return n;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> examFor(String e_id, String u) {
		Map<String, Object> e = exams.get(e_id);
		C c = e == null ? null : classes.get((String) e.get("c_id"));
		M m = c == null ? null : c.mem.get(u);
		if (m == null)
			return null;
		e = new LinkedHashMap<String, Object>(e);
		boolean t = m.role.equals("teachers");
		e.put("isTeacher", t);
		if (!t) {
			List<Object> d = new ArrayList<Object>();
			String n = m.role.equals("parents") ? m.re_name : m.fresh().name;
			for (Map<String, Object> s : (List<Map<String, Object>>) e.get("details"))
				if (String.valueOf(s.get("index")).split("\\|")[0].equals(n))
					d.add(s);
			e.put("details", d);
		}
		return e;
	}
}

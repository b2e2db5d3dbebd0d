// Stand-in for BanJia's backend server (chats): private and group messages, per-user conversations with unread counts, group chats, in memory.
// For the other parts: groupsOf(u_id) (ChatGroup maps of the user's group chats), push(to, m, mid, content, from, f_id, g_id, title) (a push in the
// app's PushMessage shape: mid, m, type, content, time, f_name, f_id, f_img_icon, title, g_id, u, u_id; never to the sender).
package backend;

import static backend.Users.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Users.User;

public class Chats {
	static class G {
		String _id, name, c_id, builder;
		final List<String> users = new ArrayList<String>();
		final Map<String, Integer> opt = Classes.map2("g_a_f", 1, "g_r_a", 1);
	}

	static class Conv {
		int n;
		boolean group;
		Map<String, Object> l_n;
	}

	static final Map<String, G> groups = new LinkedHashMap<String, G>();
	static final Map<String, Map<String, Conv>> convs = new LinkedHashMap<String, Map<String, Conv>>();
	static final String PATHS = "/chats/mbChat /v11/chats/mbchat /chats/mbGroupChat /chats/mbNewChat /chats/mbNewChatList /chats/mbcreateGroupChat"
			+ " /chats/mbGetGroupChatList /chats/mbGetGroupInfo /chats/mbJoinCgroup /chats/mbOffGroupChat /chats/mbSetGroupChat";

	public static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				return Chats.handle(r);
			}
		};
		for (String p : PATHS.split(" "))
			BackendServer.route(p, h);
	}

	public static void reset() {
		groups.clear();
		convs.clear();
	}

	static Object handle(Req r) {
		String path = r.path.substring(r.path.lastIndexOf('/') + 1), content = r.str("content");
		User u = r.user();
		String me = u.u_id, m_id = BackendServer.newId();
		List<Object> l = new ArrayList<Object>();
		switch (path) {
		case "mbChat":
		case "mbchat":
			User t = Users.byId(r.str("t_id"));
			if (t == null || t == u)
				throw new Fail("NO_THE_USER", "没有该用户");
			Map<String, Object> ln = map("_id", m_id, "msg", content, "t", BackendServer.now());
			conv(me, t.u_id, ln, false, false);
			conv(t.u_id, me, ln, false, true);
			push(t.u_id, "chat", m_id, content, u, me, null, u.r_name);
			return map("m_id", m_id, "time", "" + Long.parseLong(m_id.substring(0, 8), 16));
		case "mbNewChat":
			int n = 0;
			for (Map.Entry<String, Conv> e : convs(me).entrySet())
				if (!e.getKey().equals(me))
					n += e.getValue().n;
			return n;
		case "mbNewChatList":
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Conv> e : convs(me).entrySet()) {
				Conv c = e.getValue();
				User o = Users.byId(e.getKey());
				G g = groups.get(e.getKey());
				all.put(e.getKey(), map("new", c.n, "l_n", c.l_n, "img_icon", o == null ? "" : o.img_icon, "r_name", o != null ? o.r_name : g == null ? ""
						: g.name, "cgroup", c.group ? 1 : 0));
				c.n = 0;
			}
			return all;
		case "mbcreateGroupChat":
			if (!Classes.isMember(r.str("c_id"), me) || r.str("name").trim().length() == 0)
				throw new Fail("NO_POWER", "您不是该班级成员");
			G g = new G();
			g._id = BackendServer.newId();
			g.name = r.str("name").trim();
			g.c_id = r.str("c_id");
			g.builder = me;
			g.users.add(me);
			for (String id : r.str("users").split(","))
				if (Users.byId(id) != null && !g.users.contains(id))
					g.users.add(id);
			groups.put(g._id, g);
			return g._id;
		case "mbGetGroupChatList":
			for (G x : groups.values())
				if (x.users.contains(me) && (r.str("c_id").length() == 0 || r.str("c_id").equals(x.c_id)))
					l.add(view(x, me));
			return l;
		}
		G g = groups.get(r.str("g_id"));
		if (g == null)
			throw new Fail("NO_GROUP", "没有该群聊");
		if (path.equals("mbJoinCgroup")) {
			if (g.users.contains(me))
				throw new Fail("IN_GROUP", "您已在该群中");
			g.users.add(me);
			return null;
		}
		if (!g.users.contains(me))
			throw new Fail("NO_MEMBER", "您不在该群中");
		switch (path) {
		case "mbGroupChat":
			Map<String, Object> ln = map("_id", m_id, "msg", content, "t", BackendServer.now());
			for (String id : g.users) {
				conv(id, g._id, ln, true, !id.equals(me));
				push(id, "chat", m_id, content, u, me, g._id, g.name);
			}
			return map("m_id", m_id, "time", "" + Long.parseLong(m_id.substring(0, 8), 16));
		case "mbGetGroupInfo":
			Map<String, Object> v = view(g, me);
			for (String id : g.users)
				if (Users.byId(id) != null)
					l.add(Users.self(Users.byId(id)));
			v.put("users", l);
			return v;
		case "mbSetGroupChat":
			if (!g.opt.containsKey(r.str("s_k")))
				throw new Fail("NO_KEY", "没有该设置");
			g.opt.put(r.str("s_k"), r.num("s_v"));
			return null;
		default:
			String o = r.str("o_id");
			if (o.length() > 0 && !o.equals(me)) {
				if (!me.equals(g.builder) || !g.users.remove(o))
					throw new Fail("NO_POWER", "您没有该操作权限");
			} else if (me.equals(g.builder)) {
				for (String id : g.users)
					convs(id).remove(g._id);
				groups.remove(g._id);
			} else {
				g.users.remove(me);
				convs(me).remove(g._id);
			}
			return null;
		}
	}

	static Map<String, Conv> convs(String u) {
		if (!convs.containsKey(u))
			convs.put(u, new LinkedHashMap<String, Conv>());
		return convs.get(u);
	}

	static void conv(String u, String key, Map<String, Object> ln, boolean group, boolean unread) {
		Conv c = convs(u).remove(key);
		if (c == null)
			c = new Conv();
		c.group = group;
		c.l_n = ln;
		c.n = unread ? c.n + 1 : 0;
		convs(u).put(key, c);
	}

	static Map<String, Object> view(G g, String u) {
		Conv c = convs(u).get(g._id);
		return map("_id", g._id, "name", g.name, "c_id", g.c_id, "builder", g.builder, "users_num", "" + g.users.size(), "number", c == null ? 0 : c.n,
				"newMes", c == null ? "" : c.l_n.get("msg"), "opt", g.opt);
	}

	public static List<Map<String, Object>> groupsOf(String u) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (G g : groups.values())
			if (g.users.contains(u))
				l.add(view(g, u));
		return l;
	}

	public static void push(String to, String m, String mid, String content, User f, String f_id, String g_id, String title) {
		User t = Users.byId(to);
		if (t != null && !to.equals(f.u_id))
			BackendServer.push(to, map("mid", mid == null ? BackendServer.newId() : mid, "m", m, "type", m, "content", content, "time", BackendServer.now(), "f_name",
					f.r_name, "f_id", f_id, "f_img_icon", f.img_icon, "title", title, "g_id", g_id, "u", t.r_name, "u_id", to));
	}
}

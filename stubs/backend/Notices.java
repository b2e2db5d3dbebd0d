// Stand-in for BanJia's backend server (notices): class notices and who has read them, in memory.
// For the other parts: forClasses(c_ids, u_id) (home feed: per class {_id, name, news[]} of the notices u_id has not read), unread(c_id, u_id).
package backend;

import static backend.Users.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Users.User;

public class Notices {
	static class N extends Diaries.Post {
		String content, to_obj, receipt;
		final Set<String> read = new LinkedHashSet<String>();
	}

	static final List<N> notices = new ArrayList<N>();

	public static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				return Notices.handle(r);
			}
		};
		for (String p : "mbAddNotices mbGetNoticesList mbNoticeRead mbGetViewList".split(" "))
			BackendServer.route("/notices/" + p, h);
	}

	public static void reset() {
		notices.clear();
	}

	static Object handle(Req r) {
		String path = r.path.substring(r.path.lastIndexOf('/') + 1), c_id = r.str("c_id");
		User u = r.user();
		String me = u.u_id;
		if (path.equals("mbAddNotices")) {
			if (Classes.level(c_id, me) == 0)
				throw new Fail("NO_POWER", "您没有发布通知的权限");
			if (r.str("content").trim().length() == 0)
				throw new Fail("NO_CONTENT", "请输入通知内容");
			N n = new N();
			n._id = BackendServer.newId();
			n.c_id = c_id;
			n.by = me;
			n.content = r.str("content");
			n.to_obj = r.str("to_obj");
			n.receipt = r.str("receipt");
			n.read.add(me);
			notices.add(0, n);
			for (String m : Classes.members(c_id))
				Chats.push(m, "notice", n._id, n.content, u, me, c_id, Classes.name(c_id));
			return n._id;
		}
		if (path.equals("mbGetNoticesList")) {
			if (!Classes.isMember(c_id, me))
				throw new Fail("NO_MEMBER", "您不是该班级成员");
			List<N> all = new ArrayList<N>();
			for (N n : notices)
				if (n.c_id.equals(c_id))
					all.add(n);
			List<Diaries.Post> out = new ArrayList<Diaries.Post>();
			Map<String, Object> pg = Diaries.byMonth(all, r, out);
			List<Object> l = new ArrayList<Object>();
			for (Diaries.Post p : out) {
				Map<String, Object> v = view((N) p);
				v.put("new", ((N) p).read.contains(me) ? 0 : 1);
				l.add(v);
			}
			pg.put("posts", l);
			return pg;
		}
		N n = null;
		for (N x : notices)
			if (x._id.equals(r.str("p_id")))
				n = x;
		if (n == null || !Classes.isMember(n.c_id, me))
			throw new Fail("NO_NOTICE", "该通知不存在");
		if (path.equals("mbNoticeRead")) {
			n.read.add(me);
			return null;
		}
		Map<String, Object> rl = new LinkedHashMap<String, Object>();
		for (String id : n.read)
			rl.put(id, Classes.who(n.c_id, id));
		return map("read_num", rl.size(), "read_list", rl);
	}

	static Map<String, Object> view(N n) {
		int all = 0, read = 0;
		for (String m : Classes.members(n.c_id)) {
			all++;
			if (n.read.contains(m))
				read++;
		}
		return map("_id", n._id, "content", n.content, "by", Classes.who(n.c_id, n.by), "created", Diaries.created(n.sec), "read_num", read,
				"unread_num", all - read, "to_obj", n.to_obj, "receipt", n.receipt);
	}

	public static int unread(String c_id, String u) {
		int k = 0;
		for (N n : notices)
			if (n.c_id.equals(c_id) && !n.read.contains(u))
				k++;
		return k;
	}

	public static List<Object> forClasses(List<String> cs, String u) {
		List<Object> l = new ArrayList<Object>();
		for (String c : cs) {
			List<Object> news = new ArrayList<Object>();
			for (N n : notices)
				if (n.c_id.equals(c) && !n.read.contains(u))
					news.add(view(n));
			if (!news.isEmpty())
				l.add(map("_id", c, "name", Classes.name(c), "news", news));
		}
		return l;
	}
}

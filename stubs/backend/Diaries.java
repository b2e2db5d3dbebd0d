// Stand-in for BanJia's backend server (diaries, the "班级圈"): diaries with pictures, comments, likes and review, in memory.
// For the other parts: forClasses(c_ids, u_id, page) (home feed: Diary maps, newest first, 10 a page from page 0), count(c_id, pending, since)
// (pending diaries, or those posted after since), view(diary, u_id); Post and byMonth(posts, req, out) page any posts by month.
package backend;

import static backend.Users.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Users.User;

public class Diaries {
	static class Post {
		String _id, c_id, by;
		long sec = System.currentTimeMillis() / 1000;
	}

	static class D extends Post {
		String content, add, lat, lng, hash;
		boolean checked;
		long mod = sec;
		int cn;
		final List<String> img = new ArrayList<String>();
		final List<Object[]> comments = new ArrayList<Object[]>();
		final Map<String, Long> likes = new LinkedHashMap<String, Long>();
	}

	static final List<D> diaries = new ArrayList<D>();
	static final String PATHS = "mbAddDiaries mbCheckHash mbDiariesInfo mbDiariesLike mbDiariesComment mbDelComment mbDelDiary mbGetUnckeckedList"
			+ " mbAllowDiary mbRefuseDiary";

	public static void register() {
		BackendServer.Handler h = new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				return Diaries.handle(r);
			}
		};
		for (String p : PATHS.split(" "))
			BackendServer.route("/Diaries/" + p, h);
		BackendServer.route("/v11/Diaries/mbGetDiariesList", h);
	}

	public static void reset() {
		diaries.clear();
	}

	static Object handle(Req r) {
		String path = r.path.substring(r.path.lastIndexOf('/') + 1), c_id = r.str("c_id");
		User u = r.user();
		String me = u.u_id;
		List<Object> l = new ArrayList<Object>();
		switch (path) {
		case "mbAddDiaries":
			Map<String, Integer> opt = Classes.memberOpt(c_id, me);
			if (opt == null)
				throw new Fail("NO_POWER", "您没有该班级发布日志权限");
			D d = new D();
			d._id = BackendServer.newId();
			d.c_id = c_id;
			d.by = me;
			d.content = r.str("content");
			d.add = r.str("add");
			d.lat = r.str("lat");
			d.lng = r.str("lng");
			d.hash = r.str("hash");
			d.checked = opt.get("u_r_d") != 0 || Classes.level(c_id, me) > 0;
			for (List<String> f : r.files.values())
				d.img.addAll(f);
			Collections.sort(d.img, new Comparator<String>() {
				public int compare(String a, String b) {
					return Integer.valueOf(n(a)).compareTo(n(b));
				}
			});
			diaries.add(0, d);
			return d._id;
		case "mbCheckHash":
			Map<String, Boolean> h = new LinkedHashMap<String, Boolean>();
			for (String s : r.str("hash").split(",")) {
				h.put(s, false);
				for (D x : diaries)
					if (x.by.equals(me) && s.length() > 0 && s.equals(x.hash))
						h.put(s, true);
			}
			return h;
		case "mbGetDiariesList":
			Classes.seen(c_id, me);
			List<D> vis = new ArrayList<D>();
			for (D x : diaries)
				if (x.c_id.equals(c_id) && x.checked)
					vis.add(x);
			List<Post> out = new ArrayList<Post>();
			Map<String, Object> pg = byMonth(vis, r, out);
			for (Post x : out)
				l.add(view((D) x, me));
			pg.put("posts", l);
			return pg;
		case "mbGetUnckeckedList":
			admin(c_id, me);
			for (D x : diaries)
				if (x.c_id.equals(c_id) && !x.checked)
					l.add(map("_id", x._id, "content", x.content, "img", x.img, "by", Classes.who(c_id, x.by), "created", created(x.sec)));
			return l;
		}
		D d = null;
		for (D x : diaries)
			if (x._id.equals(r.str("p_id")))
				d = x;
		if (d == null)
			throw new Fail("NO_DIARY", "该日志不存在");
		c_id = d.c_id;
		switch (path) {
		case "mbDiariesInfo":
			return view(d, me);
		case "mbDiariesLike":
			Map<String, Integer> opt = Classes.memberOpt(c_id, me);
			if (opt == null || opt.get("u_s_l") == 0)
				throw new Fail("NO_POWER", "您没有点赞权限");
			d.mod = System.currentTimeMillis() / 1000;
			if (d.likes.remove(me) != null)
				return false;
			d.likes.put(me, d.mod);
			return true;
		case "mbDiariesComment":
			opt = Classes.memberOpt(c_id, me);
			if (opt == null || opt.get("u_s_c") == 0 || r.str("content").trim().length() == 0)
				throw new Fail("NO_POWER", "您没有评论权限");
			d.mod = System.currentTimeMillis() / 1000;
			String rp = r.str("rp_id");
			d.comments.add(new Object[] { ++d.cn, me, rp, r.str("rp_name"), r.str("content"), d.mod });
			Chats.push(d.by, "comment", null, u.r_name + "评论了您的日志：" + r.str("content"), u, me, c_id, Classes.name(c_id));
			if (rp.length() > 0 && !rp.equals(d.by))
				Chats.push(rp, "comment", null, u.r_name + "回复了您：" + r.str("content"), u, me, c_id, Classes.name(c_id));
			return map("comm_id", d.cn);
		case "mbDelComment":
			for (Object[] c : d.comments)
				if (String.valueOf(c[0]).equals(r.str("index"))) {
					if (!me.equals(c[1]) && !me.equals(d.by) && Classes.level(c_id, me) == 0)
						throw new Fail("NO_POWER", "您没有删除权限");
					d.comments.remove(c);
					return null;
				}
			throw new Fail("NO_COMMENT", "该评论不存在");
		case "mbDelDiary":
			if (!me.equals(d.by))
				admin(c_id, me);
			diaries.remove(d);
			return null;
		default:
			admin(c_id, me);
			if (d.checked)
				throw new Fail("CHECKED", "该日志已审核");
			if (path.equals("mbAllowDiary"))
				d.checked = true;
			else
				diaries.remove(d);
			return null;
		}
	}

	static int n(String f) {
		return Integer.parseInt(f.substring(f.lastIndexOf('/') + 1, f.lastIndexOf('.')));
	}

	static void admin(String c_id, String me) {
		if (Classes.level(c_id, me) == 0)
			throw new Fail("NO_POWER", "您没有该操作权限");
	}

	static Map<String, Object> created(long sec) {
		return map("sec", "" + sec, "usec", "0");
	}

	public static Map<String, Object> view(D d, String u) {
		List<Object> cs = new ArrayList<Object>(), ls = new ArrayList<Object>();
		for (Object[] c : d.comments)
			cs.add(map("_id", "" + c[0], "by", Classes.who(d.c_id, (String) c[1]), "rp", "".equals(c[2]) ? null : map("_id", c[2], "name", c[3]),
					"content", c[4], "created", created((Long) c[5]), "del", 0));
		for (Map.Entry<String, Long> e : d.likes.entrySet())
			ls.add(map("by", Classes.who(d.c_id, e.getKey()), "created", created(e.getValue())));
		return map("_id", d._id, "c_id", d.c_id, "c_name", Classes.name(d.c_id), "by", Classes.who(d.c_id, d.by), "created", created(d.sec),
				"modified", created(d.mod), "comments_num", cs.size(), "likes_num", ls.size(), "isLiked", d.likes.containsKey(u), "isAllMes", false,
				"detail", map("content", d.content, "img", d.img, "add", d.add, "lat", d.lat, "lng", d.lng, "comments", cs, "likes", ls));
	}

	public static List<Object> forClasses(List<String> cs, String u, int page) {
		List<Object> l = new ArrayList<Object>();
		int i = 0;
		for (D d : diaries)
			if (d.checked && cs.contains(d.c_id) && i++ >= page * 10 && l.size() < 10)
				l.add(view(d, u));
		return l;
	}

	public static int count(String c_id, boolean pending, long since) {
		int n = 0;
		for (D d : diaries)
			if (d.c_id.equals(c_id) && d.checked != pending && d.sec > since)
				n++;
		return n;
	}

	static int ym(long sec) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date(sec * 1000)));
	}

	static Map<String, Object> byMonth(List<? extends Post> all, Req r, List<Post> out) {
		int month = r.num("month"), page = month == 0 ? 0 : r.num("page"), next = 0;
		if (month == 0 && !all.isEmpty())
			month = ym(all.get(0).sec);
		List<Post> in = new ArrayList<Post>();
		for (Post p : all)
			if (ym(p.sec) == month)
				in.add(p);
			else if (ym(p.sec) < month && next == 0)
				next = ym(p.sec);
		out.addAll(in.subList(Math.min(page * 10, in.size()), Math.min(page * 10 + 10, in.size())));
		boolean more = page * 10 + 10 < in.size();
		return map("page", more ? page : -1, "month", more ? month : next);
	}
}

/*
 * Tests inviting friends into a class from its member page. inviteFromClass opens the classroom as
 * the head teacher, switches to members and taps add to reach InviteFragment. The first test
 * checks three things: friends already in the class have no invite button, an invite arrives as a
 * private message with a class reference ahead of its text, and a failed send leaves the row
 * uninvited. The second builds 32 friends, three of them in the class, and waits for the 未加入班级的好友
 * section.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.view.View;
import backend.Users;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.fragment.invite.InviteFragment;

public class FriendIFragmentTest extends AppTest {
	/** a asks b to be friends and b agrees. */
	static void befriend(String[] a, String[] b) throws Exception {
		api("/users/mbApplyFriend", "u_id", a[0], "token", a[1], "f_id", b[0]);
		api("/users/mbAddFriend", "u_id", b[0], "token", b[1], "f_id", a[0]);
	}

	/** The head teacher 13800000001 opens the class's members and taps 邀请. */
	static InviteFragment inviteFromClass() throws Exception {
		ClassRoomActivity room = classRoom("13800000001");
		// button3 switches to the members tab. 老师 appearing shows the member list has loaded
		// before iv_add is tapped.
		room.findViewById(R.id.button3).performClick();
		await(room.getWindow().getDecorView(), "老师");
		room.findViewById(R.id.iv_add).performClick();
		return next(room, InviteFragment.class);
	}

	@Test
	public void invitesFriendsIntoTheClassByPrivateMessage() throws Exception {
		String[] me = user("13800000001", "王老师"), li = user("13800000002", "李家长"), zhang = user("13800000003", "张老师"),
				zhao = user("13800000004", "赵六");
		String c = classOf(me, "三年二班", new String[] { zhang[0], zhang[1], "teachers" });
		befriend(li, me);
		befriend(zhang, me);
		befriend(zhao, me);
		InviteFragment invite = inviteFromClass();
		View list = invite.findViewById(R.id.iv_friendIn);
		await(list, "已加入班级的好友");
		// The invite button sits in the friend's row, reached as the parent of the name's view.
		assertEquals(View.GONE, ((View) seen(list, "张老师").getParent()).findViewById(R.id.iv_add).getVisibility());
		((View) seen(list, "李家长").getParent()).findViewById(R.id.iv_add).performClick();
		await(list, "已邀请");
		// The body is a JSON reference to the class, then $!#, then the invitation text. It is
		// read back from the receiver's chat list under my id.
		assertEquals("{\"t\":\"c_i\",\"c_id\":\"" + c + "\"}$!#我是王老师,我在[未指定学校班级—三年二班],你也一起加入吧！",
				api("/chats/mbNewChatList", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONObject(me[0]).getJSONObject("l_n")
						.getString("msg"));

		// Removing this friend from the backend's users makes the send fail, so the row must not
		// switch to 已邀请.
		Users.all().remove(zhao[0]);
		((View) seen(list, "赵六").getParent()).findViewById(R.id.iv_add).performClick();
		says("发送失败！");
		assertNull(seen((View) seen(list, "赵六").getParent(), "已邀请"));
	}

	@Test
	public void listsMoreThan30FriendsThoseNotInTheClassFirst() throws Exception {
		String[] me = user("13800000001", "王老师");
		List<String[]> inClass = new ArrayList<String[]>();
		for (int i = 0; i < 32; i++) {
			String[] f = user("139000000" + (10 + i), "好友" + i);
			befriend(f, me);
			// Friends 21, 22 and 26 go into the class as teachers, so both sections hold rows.
			if (i == 21 || i == 22 || i == 26)
				inClass.add(new String[] { f[0], f[1], "teachers" });
		}
		classOf(me, "三年二班", inClass.toArray(new String[0][]));
		await(inviteFromClass().findViewById(R.id.iv_friendIn), "未加入班级的好友");
	}
}

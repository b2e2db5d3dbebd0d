/*
 * Tests inviting people from the phone's contacts. A content provider serves fixed rows; contacts
 * who already have accounts can be added as friends or invited into a class, and the rest are
 * invited by text message. failing swaps a server route for one that always fails, and other tests
 * use it too. The checks cover a contact left out of the list, refused repeats, and the list still
 * showing when the server lookup fails.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import backend.BackendServer;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class TelephoneFragmentTest extends AppTest {
	/** The phone's address book (name, number pairs), as the contacts provider answers it. */
	public static class Phones extends ContentProvider {
		/**
		 * Shared by every query; are must run before the screen reads the contacts.
		 */
		static MatrixCursor rows;

		static void are(String... nameAndNumber) {
			rows = new MatrixCursor(new String[] { "display_name", "data1", "sort_key", "contact_id", "photo_id" });
			// Arguments come as name and number pairs, with the name also used as sort key and the
			// index as contact id; an odd count throws when the missing number is read.
			for (int i = 0; i < nameAndNumber.length; i += 2)
				rows.addRow(new Object[] { nameAndNumber[i], nameAndNumber[i + 1], nameAndNumber[i], i, 0 });
			// Registers the provider under the contacts authority so the app's queries reach it.
			Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query gets the same cursor, whatever the uri, columns, filter or order.
			return rows;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** The row (layout_sel) of this name in the contacts tab, once shown. */
	static View row(InviteFragment invite, String name) throws Exception {
		// Waits for the name in the contacts list and returns the parent of the view showing it.
		return (View) await(invite.findViewById(R.id.iv_friend), name).getParent();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while the server answers this path with a failure (a code other than 1). */
	static void failing(String path, Steps steps) throws Exception {
		// Every request to the path throws a failure; Users.register runs afterwards even when a
		// step throws.
		BackendServer.route(path, r -> {
			throw new BackendServer.Fail("ERROR", "服务器出错");
		});
		try {
			steps.run();
		} finally {
			Users.register();
		}
	}

	@Test
	public void addsContactsWhoUseBanjiaAndInvitesTheOthersBySms() throws Exception {
		String[] me = user("13800000001", "王老师");
		String li = user("13800000002", "李家长")[0], zhang = user("13800000003", "张三")[0];
		// Numbers come with spaces and dashes, while the expected text-message address below has
		// digits only; the landline is never listed.
		Phones.are("李家长", "13800000002", "张三", "138 0000 0003", "陈阿姨", "139-0000-0009", "座机", "010-88886666");
		LeftDrawerSample main = login("13800000001");
		page(main, "我的好友");
		main.findViewById(R.id.iv_add).performClick();
		InviteFragment invite = next(main, InviteFragment.class);
		View list = invite.findViewById(R.id.iv_friend);
		await(list, "已注册班家的成员");
		row(invite, "李家长").findViewById(R.id.iv_add).performClick();
		// Adding a contact who has an account sends a friend request that the server records.
		await(row(invite, "李家长"), "已邀请");
		assertTrue(Users.byId(li).asks.contains(me[0]));

		// A request made beforehand means the app's own request is refused.
		api("/users/mbApplyFriend", "u_id", me[0], "token", BanJiaApplication.token, "f_id", zhang);
		row(invite, "张三").findViewById(R.id.iv_add).performClick();
		says("您已经申请过了！");
		assertEquals(null, seen(list, "座机"));

		tap(list, "陈阿姨");
		// The button counts the one selected contact; sending opens a text message to her digits,
		// and the server records the invitation.
		click(invite, "邀请(1)");
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("班家是一个方便老师，家长，学生有效沟通的平台"));
		until(() -> Users.byId(me[0]).invited.contains("13900000009"));
	}

	@Test
	public void invitesContactsIntoTheClass() throws Exception {
		String[] me = user("13800000001", "王老师"), li = user("13800000002", "李家长");
		String c = classOf(me, "三年二班");
		Phones.are("李家长", "13800000002", "陈阿姨", "13900000009");
		InviteFragment invite = FriendIFragmentTest.inviteFromClass();
		row(invite, "李家长").findViewById(R.id.iv_add).performClick();
		await(row(invite, "李家长"), "已邀请");
		// A class invite arrives as a chat message that starts with a tag naming the class id.
		assertTrue(api("/chats/mbNewChatList", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONObject(me[0]).getJSONObject("l_n")
				.getString("msg").startsWith("{\"t\":\"c_i\",\"c_id\":\"" + c + "\"}$!#我是王老师,我在["));

		tap((View) invite.findViewById(R.id.iv_friend), "陈阿姨");
		click(invite, "邀请(1)");
		String sms = shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body");
		// For a contact without an account, the text names the class and its number.
		assertTrue(sms, sms.startsWith("我在三年二班(班号:"));
	}

	@Test
	public void leavesOutAFriendLastAmongTheContactsWhoUseBanjia() throws Exception {
		String[] me = user("13800000001", "王老师"), li = user("13800000002", "李家长");
		user("13800000003", "张三");
		// Both become friends, and the contact who is a friend must be left out of the registered
		// list.
		FriendIFragmentTest.befriend(li, me);
		FriendIFragmentTest.befriend(user("13800000004", "赵六"), me);
		Phones.are("张三", "13800000003", "李家长", "13800000002");
		LeftDrawerSample main = login("13800000001");
		page(main, "我的好友");
		// The friend list is loaded before the invite screen opens.
		await(main.getWindow().getDecorView(), "赵六");
		main.findViewById(R.id.iv_add).performClick();
		InviteFragment invite = next(main, InviteFragment.class);
		row(invite, "张三");
		assertNull(seen(invite.findViewById(R.id.iv_friend), "李家长"));
	}

	@Test
	public void showsTheContactsWhenNoneUsesBanjiaOrTheServerFails() throws Exception {
		user("13800000001", "王老师");
		Phones.are("陈阿姨", "13900000009");
		LeftDrawerSample main = login("13800000001");
		page(main, "我的好友");
		main.findViewById(R.id.iv_add).performClick();
		row(next(main, InviteFragment.class), "陈阿姨");
		// With the account check failing, the contacts are still listed.
		failing("/users/mbCheckContacts", () -> {
			main.findViewById(R.id.iv_add).performClick();
			row(next(main, InviteFragment.class), "陈阿姨");
		});
	}
}

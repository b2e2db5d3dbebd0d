/*
 * Tests forwarding a class diary with pictures into another class of the same teacher. A diary is
 * posted through the app's own upload task, then the teacher forwards it from the class room, and
 * the list of target classes must leave out the source class. Forwarding into a listed class fails
 * after the teacher loses membership there. A class the teacher still belongs to receives the text
 * and both pictures, and the server records one share naming the original post.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ShareActivity;
import com.norvevia.activity.ShareOtherClassActivity;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.FileUtils;

public class ShareOtherClassActivityTest extends AppTest {
	/** What another device uploads: a diary with these pictures in the class. */
	static void diary(String[] u, String c_id, String content, File... pics) throws Exception {
		// The callback is the only sign the upload finished; the one-element array lets the lambda
		// store the result, and until waits for it.
		final String[] answer = new String[1];
		ArrayList<String> files = new ArrayList<String>();
		for (File f : pics)
			files.add(f.getPath());
		// Fields and picture paths go to the diary endpoint in one upload.
		UpLoadPicAsyncTask up = new UpLoadPicAsyncTask(Map.of("u_id", u[0], "token", u[1], "c_id", c_id, "content", content), "/Diaries/mbAddDiaries", files,
				new String[] { "img" });
		up.setCallBack(result -> answer[0] = result);
		up.execute();
		until(() -> answer[0] != null);
	}

	@Test
	public void forwardsADiaryWithItsPicturesIntoAnotherOfMyClasses() throws Exception {
		String[] wang = user("13800000001", "王老师"), zhang = user("13800000002", "张老师");
		// Class c belongs to the other teacher, with this teacher added as a teacher member; it is
		// the class this teacher is later removed from.
		String a = classOf(wang, "三年二班"), b = classOf(wang, "四年一班"), c = classOf(zhang, "五年三班", new String[] { wang[0], wang[1], "teachers" });
		diary(wang, a, "春游照片", picture("1.png"), picture("2.png"));
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		ChatGroupActivityTest.row(await(room.getWindow().getDecorView(), "春游照片"), R.id.layout_forward).findViewById(R.id.layout_forward).performClick();
		ShareActivity share = next(room, ShareActivity.class);
		assertEquals("春游照片[图片2张]", ((TextView) share.findViewById(R.id.tv_content)).getText().toString());
		click(share, "转发到我的其他班级");
		ShareOtherClassActivity to = next(share, ShareOtherClassActivity.class);
		View s = to.getWindow().getDecorView();
		await(s, "五年三班");
		// The class the diary came from must not be offered as a target.
		assertNull(seen(s, "三年二班"));
		// Both pictures are saved as files whose names begin with share before forwarding, so the
		// test waits for two of them.
		until(() -> new File(FileUtils.SDPATH).list((d, n) -> n.startsWith("share")).length == 2);

		// The removal happens after the list is shown, so the app learns of the lost right only
		// when it tries to post.
		api("/classes/mbTickMember", "u_id", zhang[0], "token", zhang[1], "c_id", c, "m_id", wang[0]);
		tap(s, "五年三班");
		says("您没有该班级发布日志权限！");
		tap(s, "四年一班");
		says("转发成功！");
		JSONObject post = post(wang[0], b).getJSONObject("detail");
		assertEquals("春游照片", post.getString("content"));
		assertEquals(2, post.getJSONArray("img").length());
		until(() -> Users.shares.size() == 1);
		// The recorded share names the source post's id, not the copy's.
		assertEquals(post(wang[0], a).getString("_id"), Users.shares.get(0)[1]);
	}

	/** The class's newest diary, as its member sees it. */
	static JSONObject post(String u_id, String c_id) throws Exception {
		return api("/v11/Diaries/mbGetDiariesList", "u_id", u_id, "token", BanJiaApplication.token, "c_id", c_id).getJSONObject("data").getJSONArray("posts")
				.getJSONObject(0);
	}
}

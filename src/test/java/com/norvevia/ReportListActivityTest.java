package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Classes;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportDetailActivity;
import com.norvevia.activity.ReportListActivity;
import com.norvevia.activity.StudentsReportList;
import com.norvevia.view.PullDownView;

public class ReportListActivityTest extends AppTest {
	private String c_id;

	/** 王老师 heads 三年二班 with the students 李明 and 张华. */
	private void classWithStudents() throws Exception {
		String[] wang = user("13800000001", "王老师");
		String[] li = user("13800000002", "李明"), zhang = user("13800000003", "张华");
		c_id = classOf(wang, "三年二班", new String[] { li[0], li[1], "students" }, new String[] { zhang[0], zhang[1], "students" });
	}

	/** 王老师 publishes an exam of the class: 李明 has 语文 90 and 数学 80, 张华 语文 70 and no 数学 yet. */
	private void exam(String id, String name) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("_id", id);
		e.put("name", name);
		e.put("c_id", c_id);
		e.put("members_num", "2");
		e.put("total", "170");
		e.put("publishedBy", Map.of("name", "王老师"));
		e.put("pTime", Map.of("sec", "1700000000"));
		e.put("details", Arrays.asList(score("李明|01", "90", "80"), score("张华|02", "70", "")));
		Classes.exams.put(id, e);
	}

	private static Map<String, Object> score(String index, String chinese, String maths) {
		return Map.of("index", index, "scores", Arrays.asList(Map.of("name", "语文", "score", chinese), Map.of("name", "数学", "score", maths)));
	}

	/** Logs in, enters 三年二班 and opens 成绩簿 in its 更多 tab. */
	private static ReportListActivity reports(String phone) throws Exception {
		ClassRoomActivity room = enterClass(login(phone), "三年二班");
		room.findViewById(R.id.button4).performClick();
		tap(await(room.getWindow().getDecorView(), "成绩簿"), "成绩簿");
		return next(room, ReportListActivity.class);
	}

	private static String text(Object a, int id) {
		return ((TextView) (a instanceof View ? ((View) a).findViewById(id) : ((android.app.Activity) a).findViewById(id))).getText().toString();
	}

	@Test
	public void aTeacherPagesThroughTheExamsAndOpensAStudentsScores() throws Exception {
		classWithStudents();
		for (int i = 1; i <= 12; i++)
			exam("e" + i, "第" + i + "次测验");
		ReportListActivity list = reports("13800000001");
		View first = await(list.getWindow().getDecorView(), "第12次测验");
		assertEquals("共有2人参加考试", text(first.getParent(), R.id.tv_number));
		ListView lv = ((PullDownView) list.findViewById(R.id.lv_report)).getListView();
		assertEquals(10, lv.getAdapter().getCount() - 1);
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		more.performClick();
		until(() -> lv.getAdapter().getCount() == 13);
		more.performClick();
		says("没有更多了！");

		tap((AdapterView<?>) lv, "第1次测验");
		StudentsReportList students = next(list, StudentsReportList.class);
		View row = (View) await(students.getWindow().getDecorView(), "张华(02)").getParent();
		assertEquals("70", text(row, R.id.tv_totlescpre));
		tap((AdapterView<?>) students.findViewById(R.id.lv_students), "张华(02)");
		ReportDetailActivity sheet = next(students, ReportDetailActivity.class);
		assertEquals("张华(02)的成绩", text(sheet, R.id.tv_student));
		assertEquals("第1次测验", text(sheet, R.id.tv_testname));
		ListView scores = (ListView) sheet.findViewById(R.id.lv_rep);
		assertNotNull(find(scores.getAdapter().getView(1, null, scores), "未录入"));
		assertNotNull(find(scores.getAdapter().getView(2, null, scores), "70"));
	}

	@Test
	public void aStudentSeesNoExamsThenOnlyHisOwnScores() throws Exception {
		classWithStudents();
		ReportListActivity list = reports("13800000002");
		says("没有查找到成绩信息！");
		exam("e1", "期中考试");
		list = open(ReportListActivity.class, list.getIntent());
		View row = (View) await(list.getWindow().getDecorView(), "期中考试").getParent();
		assertEquals("总成绩170分", text(row, R.id.tv_number));
		tap(row, "期中考试");
		ReportDetailActivity sheet = next(list, ReportDetailActivity.class);
		assertEquals("我的成绩", text(sheet, R.id.tv_student));
		assertEquals("王老师", text(sheet, R.id.tv_pusher));
		ListView scores = (ListView) sheet.findViewById(R.id.lv_rep);
		assertNotNull(find(scores.getAdapter().getView(1, null, scores), "80"));
		assertNotNull(find(scores.getAdapter().getView(2, null, scores), "170"));
	}
}

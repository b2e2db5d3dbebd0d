/*
 * Tests the exam report pages of 三年二班. exams() seeds the backend's Classes.exams, creating the
 * class with 王老师, 李明 and 张华 on its first call. reports() logs in and opens 成绩簿 from the class's 更多
 * tab, and shows() checks a row of a score sheet. A teacher pages through twelve exams, opens the
 * student list and a score sheet, and sees totals with half points and blanks. A student first
 * sees no exams, then only his own scores.
 */
package com.norvevia;

import static com.norvevia.MemberFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import backend.Classes;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportDetailActivity;
import com.norvevia.activity.ReportListActivity;
import com.norvevia.activity.StudentsReportList;
import com.norvevia.view.PullDownView;

public class ReportListActivityTest extends AppTest {
	/**
	 * Null until the first exams() call in a test; JUnit makes a new instance for each test, so
	 * each test builds its own class.
	 */
	private String c_id;

	/** 王老师 heads 三年二班 with the students 李明 and 张华, and publishes these exams (李明: 语文 90, 数学 80; 张华: 语文 70, no 数学). */
	private void exams(String... names) throws Exception {
		if (c_id == null) {
			String[] li = user("13800000002", "李明"), zhang = user("13800000003", "张华");
			c_id = classOf(user("13800000001", "王老师"), "三年二班", new String[] { li[0], li[1], "students" }, new String[] { zhang[0], zhang[1], "students" });
		}
		// Each exam is keyed and named by the given name, with two members, a total of 170 and the
		// same two score lines.
		for (String name : names)
			Classes.exams.put(name, Map.of("_id", name, "name", name, "c_id", c_id, "members_num", "2", "total", "170", "publishedBy", Map.of("name", "王老师"),
					"pTime", Map.of("sec", "1700000000"), "details", List.of(score("李明|01", "90", "80"), score("张华|02", "70", ""))));
	}

	/**
	 * The index is name|number, which the student list shows as name(number), for example 张华(02);
	 * an empty score shows as 未录入.
	 */
	private static Map<String, Object> score(String index, String chinese, String maths) {
		return Map.of("index", index, "scores", List.of(Map.of("name", "语文", "score", chinese), Map.of("name", "数学", "score", maths)));
	}

	/** Logs in, enters 三年二班 and opens 成绩簿 in its 更多 tab. */
	private static ReportListActivity reports(String phone) throws Exception {
		ClassRoomActivity room = enterClass(login(phone), "三年二班");
		room.findViewById(R.id.button4).performClick();
		// Waits for 成绩簿 to appear in the 更多 tab before tapping it.
		tap(await(room.getWindow().getDecorView(), "成绩簿"), "成绩簿");
		return next(room, ReportListActivity.class);
	}

	private static void shows(ReportDetailActivity sheet, int row, String text) {
		ListView scores = (ListView) sheet.findViewById(R.id.lv_rep);
		assertNotNull(find(scores.getAdapter().getView(row, null, scores), text));
	}

	@Test
	public void aTeacherPagesThroughTheExamsAndOpensAStudentsScores() throws Exception {
		String[] names = new String[12];
		for (int i = 0; i < 12; i++)
			names[i] = "第" + (i + 1) + "次测验";
		exams(names);
		ReportListActivity list = reports("13800000001");
		assertEquals("共有2人参加考试", text((View) await(list.getWindow().getDecorView(), "第12次测验").getParent(), R.id.tv_number));
		ListView lv = ((PullDownView) list.findViewById(R.id.lv_report)).getListView();
		// The row at position 10 is used as the load-more row after the first page; once the
		// adapter holds 13 entries, all 12 exams are in, and a second click finds nothing more.
		View more = lv.getAdapter().getView(10, null, lv);
		more.performClick();
		until(() -> lv.getAdapter().getCount() == 13);
		more.performClick();
		says("没有更多了！");

		tap((AdapterView<?>) lv, "第1次测验");
		StudentsReportList students = next(list, StudentsReportList.class);
		// 张华 has only 语文 70 and an empty 数学, so his total is 70.
		assertEquals("70", text((View) await(students.getWindow().getDecorView(), "张华(02)").getParent(), R.id.tv_totlescpre));
		tap((AdapterView<?>) students.findViewById(R.id.lv_students), "张华(02)");
		ReportDetailActivity sheet = next(students, ReportDetailActivity.class);
		assertEquals("张华(02)的成绩", text(sheet.getWindow().getDecorView(), R.id.tv_student));
		// Row 1 holds 数学, which 张华 lacks, and row 2 holds the total.
		shows(sheet, 1, "未录入");
		shows(sheet, 2, "70");
	}

	@Test
	public void aTeacherSeesTotalsOfHalfPointsAndNoneWhereNoScores() throws Exception {
		exams();
		// 李明 has 90.5 and 80, giving 170.5, and 张华 has an empty score list.
		Classes.exams.put("期中考试", Map.of("_id", "期中考试", "name", "期中考试", "c_id", c_id, "members_num", "2", "total", "170.5", "publishedBy",
				Map.of("name", "王老师"), "pTime", Map.of("sec", "1700000000"), "details", List.of(score("李明|01", "90.5", "80"), Map.of("index", "张华|02", "scores", List.of()))));
		ReportListActivity list = reports("13800000001");
		tap((View) await(list.getWindow().getDecorView(), "期中考试").getParent(), "期中考试");
		StudentsReportList students = next(list, StudentsReportList.class);
		ListView lv = students.findViewById(R.id.lv_students);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("170.5", text(row, R.id.tv_totlescpre));
		assertEquals("", text(lv.getAdapter().getView(1, row, lv), R.id.tv_totlescpre)); // 李明's row scrolled on to 张华, who has no scores
		tap((AdapterView<?>) lv, "李明(01)");
		// Row 2 of 李明's sheet shows his total of 170.5.
		shows(next(students, ReportDetailActivity.class), 2, "170.5");
	}

	@Test
	public void aStudentSeesNoExamsThenOnlyHisOwnScores() throws Exception {
		exams();
		ReportListActivity list = reports("13800000002");
		// With no exams for the class, the student gets this message.
		says("没有查找到成绩信息！");
		exams("期中考试");
		// Reopening with the same intent reloads the list after the exam has been added.
		list = open(ReportListActivity.class, list.getIntent());
		View row = (View) await(list.getWindow().getDecorView(), "期中考试").getParent();
		// A student's row shows the exam total, 90 + 80 = 170 for 李明, where a teacher's row shows
		// the number of participants.
		assertEquals("总成绩170分", text(row, R.id.tv_number));
		tap(row, "期中考试");
		ReportDetailActivity sheet = next(list, ReportDetailActivity.class);
		assertEquals("我的成绩", text(sheet.getWindow().getDecorView(), R.id.tv_student));
		shows(sheet, 1, "80");
		shows(sheet, 2, "170");
	}
}

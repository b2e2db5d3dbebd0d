/*
 * Builds the teacher menu for MemberDoDialog. Type "2" gives only the duty entry; any other value,
 * including null, gives all three.
 */
package com.norvevia.view;

import android.content.Context;

/** 管理老师的菜单：设置职务，对别人还有任命为班主任、踢出班级（button1-3）；type "2" 为自己 */
public class TeacherDialog extends MemberDoDialog {
	public interface TeacherDialogListener extends MemberDoDialogListener {
	}

	public TeacherDialog(Context context, int theme, TeacherDialogListener listener, String type) {
		super(context, theme, listener, "2".equals(type) ? new String[] { "设置职务" }
				: new String[] { "设置职务", "任命为班主任", "踢出班级" });
	}
}

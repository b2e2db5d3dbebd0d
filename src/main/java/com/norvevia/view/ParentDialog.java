/*
 * Builds the parent menu for MemberDoDialog. When def is 1, the fourth label is null in place of
 * the set-default entry.
 */
package com.norvevia.view;

import android.content.Context;

/** 管理家长的菜单：设置关系、发言权限、踢出班级，非默认家长还可设为默认家长（button1-4） */
public class ParentDialog extends MemberDoDialog {
	public interface ParentDoDialogListener extends MemberDoDialogListener {
	}

	public ParentDialog(Context context, int theme, ParentDoDialogListener listener, int def) {
		super(context, theme, listener, new String[] { "设置关系", "发言权限", "踢出班级",
				def == 1 ? null : "设为默认家长" });
	}
}

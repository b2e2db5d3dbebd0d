/*
 * A bottom-anchored dialog whose five fixed buttons take their labels from an array. Labelled
 * buttons forward the clicked view to the listener, so the caller tells them apart by id. The
 * cancel button only closes, and the dialog stays open after a forwarded click unless the listener
 * dismisses it.
 */
package com.norvevia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvevia.activity.R;

/** 管理学生的菜单：邀请家长、设置职务、管理员、发言权限、踢出班级（button1-5） */
public class MemberDoDialog extends Dialog implements View.OnClickListener {
	public interface MemberDoDialogListener {
		void onClick(View view);
	}

	private final MemberDoDialogListener listener;

	public MemberDoDialog(Context context, int theme, MemberDoDialogListener listener, String admin) {
		// A null admin label hides button3.
		this(context, theme, listener, new String[] { "邀请家长", "设置职务", admin, "发言权限", "踢出班级" });
	}

	/** texts[i] 是 button(i+1) 的文字，为 null 或缺少时不显示该按钮 */
	MemberDoDialog(Context context, int theme, MemberDoDialogListener listener, String[] texts) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.memberdo_dialog);
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) findViewById(ids[i]);
			if (i < texts.length && texts[i] != null) {
				b.setText(texts[i]);
				b.setOnClickListener(this);
			} else {
				b.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getWindow().setGravity(Gravity.BOTTOM);
		// Stretches the window to full width along the bottom, with height fitting its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}

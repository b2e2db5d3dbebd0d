/*
 * Wraps an AlertDialog list built once in the constructor. Tapping an item reports its text and
 * index to the listener and closes the dialog.
 */
package com.norvevia.sysappopen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** 带标题的单选列表对话框，选中一项后回调其文字与序号 */
public class SingleSelectDialog {
	public interface OnSelectKey {
		void getSelectKey(String key, int position);
	}

	private final AlertDialog dialog;

	public SingleSelectDialog(Context context, final String[] keys, String title, final OnSelectKey l) {
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(keys, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// which indexes keys directly, because the list shows that same array.
						l.getSelectKey(keys[which], which);
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}

// Stand-in for JPush's file writer: saves a downloaded page.
package cn.jpush.android.c;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;

public final class m {
	public static boolean a(String path, String content, Context context) {
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Opens the welcome screen under Robolectric with native graphics and prints the backend address
 * and every visible text. It then lays the screen out at 480 by 800 pixels and saves a drawing of
 * it as a PNG under target.
 */
package com.norvevia;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevia.activity.WelcomeActivity;

/** The README's start command (mvn test -Pstart): the backend stand-in, then the app under Robolectric. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		View screen = welcome.getWindow().getDecorView();
		System.out.println("班家 " + welcome.getClass().getSimpleName() + " (backend at " + com.norvevia.util.Constant.UrlTop + "):");
		print(screen);
		// Measured and laid out at exactly the bitmap's size, so the drawing fills the picture.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/welcome.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the screen: " + png.getAbsolutePath());
	}

	/**
	 * Walks the visible view tree depth first; an invisible or gone view hides its whole subtree.
	 * Text views print their text, or their hint in brackets when the text is empty.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println("  " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}

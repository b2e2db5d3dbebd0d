/*
 * Polls camera frames on the main thread through a Handler. run grabs one frame and tries to
 * decode it; on success it finishes with the text as the "result" extra, otherwise it retries
 * after 500 ms. Polling starts in onResume and is cancelled in onPause, so it stops while the
 * screen is hidden.
 */
package com.norvevia.util.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvevia.activity.R;
import com.norvevia.camera.CameraFrame;

/**
 * 扫描二维码：不断取镜头画面解码，识别出的文字以"result"交回
 */
public class MipcaActivityCapture extends Activity implements Runnable {
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mipca_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(this);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(this);
		super.onPause();
	}

	@Override
	public void run() {
		CameraFrame f = CameraFrame.grab();
		try {
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(f.width, f.height, f.pixels)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (Exception e) {
			// Any failure, including a frame with no readable code, schedules another attempt.
			handler.postDelayed(this, 500);
		}
	}

	/**
	 * Finishes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}
}

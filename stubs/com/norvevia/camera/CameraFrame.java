// Stand-in for the device camera: it sees the picture file named by the setting "banjia.camera" (or by aimAt(path)); a frame is that picture's ARGB pixels.
package com.norvevia.camera;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CameraFrame {
	private static String picture = System.getProperty("banjia.camera");
	public final int width, height;
	public final int[] pixels;

	private CameraFrame(BufferedImage img) {
		width = img.getWidth();
		height = img.getHeight();
		pixels = img.getRGB(0, 0, width, height, null, 0, width);
	}

	public static void aimAt(String path) {
		picture = path;
	}

	// 取一帧；镜头前没有画面时为null
	public static CameraFrame grab() {
		try {
			BufferedImage img = ImageIO.read(new File(picture));
			return img == null ? null : new CameraFrame(img);
		} catch (Exception e) {
			return null;
		}
	}
}

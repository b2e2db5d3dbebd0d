/*
 * Holds process-wide state and shared services. onCreate stores the single instance and sets up
 * push, the image loader, three display option sets and Utils, while the public static fields
 * carry login data and page flags that screens read and write. Screens register through
 * addActivity so that exit can finish them all. The class also hands out one shared HTTP client, a
 * network-error dialog, and a lazily built map from face codes to drawables that FaceAdapter pages
 * through.
 */
package com.norvevia.activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiCE;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BanJiaApplication extends Application {
	// 登录信息
	public static String u_id, token, r_name, img, imgbk, telephone, registrationID;
	// 页面状态
	public static boolean isWelcome, isHomePage, isMessagePage, isMessageBack, isFriendPage,
			isClassPage, isClassRoom, isClassBack, isInClass, isOtherClass, isGroupChatPage,
			isSelectSchool, isSelfBack;
	public static String isFrontPage, path, ShortCutCid, DealId;
	public static ArrayList<String> tags;
	public static int pushType;
	// 每页表情数
	public static final int NUM = 20;
	/**
	 * Space-separated face names; their order becomes the order of getFaceMap and so the order of
	 * the face panel pages.
	 */
	private static final String FACES = "哈哈 高兴 微笑 假笑 爱你 飞吻 亲吻 脸红 浅笑 大笑 鬼脸 闭眼 担心 困惑 眨眼 流汗 悲伤 难过 糊涂 失望 可怕 冷汗 哭 大哭 欢乐 吃惊 恐惧 生气 愤怒 睡觉 口罩 闭嘴 外星人 恶魔 天真 心 心碎 丘比特 心心相印 喜爱 闪烁 星星 休息 快跑 汗水 音符 火 便便 大便 大拇指 鄙视 ok 拳头 拳击 挥手 祈祷 鼓掌 强壮 行人 跑步 情侣 家庭 鞠躬 相爱 夫妻 按摩 男孩 女孩 女人 男人 小孩 老奶奶 老爷爷 金发碧眼 瓜皮帽 包头巾 建筑工人 警察 天使 公主 猫 红唇";
	private static BanJiaApplication instance;
	/**
	 * Screens registered through addActivity; finishing ones are purged only on the next add, and
	 * exit finishes and clears the rest.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private static FinalHttp fh = new FinalHttp();
	private static Dialog netDialog;
	private static DisplayImageOptions headImgOptions, imgOptions, imgOptionsBigEmpty;
	/**
	 * Built on first use by getFaceMap and then kept for the life of the process.
	 */
	private Map<String, Integer> faceMap;
	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		headImgOptions = options(R.drawable.ic_launcher);
		imgOptions = options(android.R.color.darker_gray);
		// With 0 no placeholder image is shown while loading, for an empty address or on failure.
		imgOptionsBigEmpty = options(0);
		Utils.load();
	}

	// 显示选项，d为加载中、无地址、失败时的默认图（0为空）
	private static DisplayImageOptions options(int d) {
		// Every option set caches in memory and on disk and decodes to RGB_565, which uses two
		// bytes per pixel instead of four.
		return new DisplayImageOptions.Builder().showImageOnLoading(d).showImageForEmptyUri(d)
				.showImageOnFail(d).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static BanJiaApplication getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		// Walks backward so that removing an entry does not shift the indexes still to be checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	// 关闭所有页面，kill为true时结束进程
	public static void exit(boolean kill) {
		// Finishes every registered screen; with kill true the process is then ended as well.
		for (Activity a : activities) {
			a.finish();
		}
		activities.clear();
		if (kill) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getHeadImgOptions() {
		return headImgOptions;
	}

	public static DisplayImageOptions getHeadImgOptions2() {
		return headImgOptions;
	}

	public static DisplayImageOptions getImgOptions() {
		return imgOptions;
	}

	public static DisplayImageOptions getImgOptions2() {
		return imgOptions;
	}

	public static DisplayImageOptions getImgOptionsBigEmpty() {
		return imgOptionsBigEmpty;
	}

	public static FinalDb getMessageDb() {
		return FinalDb.create(instance);
	}

	public static FinalHttp getFh() {
		return fh;
	}

	// 网络提示框
	public static Dialog getNetDialog() {
		// Created lazily on the application context; showNetDialog replaces it with a dialog tied
		// to a screen.
		if (netDialog == null) {
			netDialog = DialogUtil.getNetDialog(instance);
		}
		return netDialog;
	}

	public static void showNetDialog(Context context) {
		// Skips non-Activity contexts, finishing screens, and the case where a dialog is already
		// showing and attached, so repeated network errors raise one dialog only.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing() || netDialog != null
				&& netDialog.isShowing() && netDialog.getWindow().getDecorView().isAttachedToWindow()) {
			return;
		}
		netDialog = DialogUtil.getNetDialog(context);
		netDialog.show();
	}

	// 表情"[名称]"对应的图片，图片以EmojiCE中的英文名命名（如R.drawable.smile）
	public Map<String, Integer> getFaceMap() {
		// Each name becomes a key like "[微笑]", goes through EmojiCE, and has its first and last
		// characters dropped to give a drawable name; names with no drawable (id 0) are left out,
		// and the LinkedHashMap keeps the FACES order.
		if (faceMap == null) {
			faceMap = new LinkedHashMap<String, Integer>();
			for (String name : FACES.split(" ")) {
				String key = "[" + name + "]";
				String res = EmojiCE.demojiCE(key);
				int id = getResources().getIdentifier(res.substring(1, res.length() - 1), "drawable",
						getPackageName());
				if (id != 0) {
					faceMap.put(key, id);
				}
			}
		}
		return faceMap;
	}

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
			// Any nonzero network state from the map SDK shows a short "network error" toast;
			// permission results are ignored.
			if (error != 0) {
				Utils.showShortToast("网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int error) {
		}
	}
}

/*
 * Downloads the file named by the start intent's "url" extra to BanJia.apk under FileUtils.SDPATH.
 * On success it opens the file with the system package installer; on failure it shows a network
 * toast. The service is never bound and is not restarted if the system kills it.
 */
package com.norvevia.service;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.util.FileUtils;
import com.norvevia.util.Utils;

/**
 * 下载新版本（url），下载完交给系统安装
 */
public class VersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		BanJiaApplication.getFh().download(intent.getStringExtra("url"), FileUtils.SDPATH + "BanJia.apk",
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
						// A Service has no task of its own, so starting an activity from it needs
						// FLAG_ACTIVITY_NEW_TASK.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
						// Stopping by startId stops the service only if no newer start request has
						// arrived in the meantime.
						stopSelf(startId);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Utils.showShortToast("请检查网络！");
						stopSelf(startId);
					}
				});
		return START_NOT_STICKY;
	}
}

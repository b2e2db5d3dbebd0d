/*
 * Background service that sends queued diary posts one at a time. postNext loads the current
 * user's pending rows and uploads the first with its images. When the upload finishes it updates
 * the database, notifies the static callback and calls itself again, stopping the service once
 * none remain.
 */
package com.norvevia.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.PushingLog;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.Utils;

/**
 * 逐条发送待发的日志（PostingData，state 0），发完一条回调onFinsh：
 * 1 已发出，-1 服务器拒绝（已删除），-2 网络失败（state改为-1，等待重发）
 */
public class PostAsyncService extends Service {
	private static LogpostCallBack callBack;
	/**
	 * True while an upload chain runs, so extra start commands do not begin a second chain.
	 */
	private boolean posting;

	public interface LogpostCallBack {
		public void onFinsh(String id, int type);
	}

	public static void setPostFinshCallBack(LogpostCallBack back) {
		callBack = back;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!posting) {
			postNext();
		}
		// If the process is killed, the system does not restart this service on its own.
		return START_NOT_STICKY;
	}

	private void postNext() {
		final FinalDb db = FinalDb.create(this);
		List<PostingData> pds = db.findAllByWhere(PostingData.class, "u_id=\""
				+ BanJiaApplication.u_id + "\" and type=1 and state=0");
		// Set from the query result, so once the queue is empty a later start sees false and can
		// begin a new chain.
		posting = !pds.isEmpty();
		if (!posting) {
			stopSelf();
			return;
		}
		final PostingData pd = pds.get(0);
		PushingLog log = new Gson().fromJson(pd.getContent(), PushingLog.class);
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(log.getContent())) {
			map.put("content", log.getContent());
		}
		map.put("c_id", log.getC_id());
		map.put("add", log.getAdd());
		map.put("lat", log.getLat());
		map.put("lng", log.getLng());
		// The row id is sent as hash, tying the server's copy to this queued row.
		map.put("hash", pd.getId());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		UpLoadPicAsyncTask task = new UpLoadPicAsyncTask(map, "/Diaries/mbAddDiaries",
				log.getDrr(), new String[] { "img[]" });
		task.setCallBack(new UpLoadPic() {
			@Override
			public void upLoadFinish(String result) {
				String where = "id=\"" + pd.getId() + "\"";
				int type;
				try {
					// Any code other than 1 counts as refused, and the row is deleted either way,
					// so a refused post is never retried.
					type = new JSONObject(result).getInt("code") == 1 ? 1 : -1;
					db.deleteByWhere(PostingData.class, where);
					if (type == -1) {
						Utils.showShortToast("您没有该班级发布日志权限！");
					}
				} catch (Exception e) {
					type = -2;
					pd.setState(-1);
					db.update(pd, where);
				}
				if (callBack != null) {
					callBack.onFinsh(pd.getId(), type);
				}
				// Runs after the callback to continue with the next pending row; the chain ends
				// when the query comes back empty.
				postNext();
			}
		});
		task.execute();
	}
}

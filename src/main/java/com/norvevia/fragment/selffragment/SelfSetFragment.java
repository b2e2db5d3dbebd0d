/*
 * Settings screen that shows the size of the app cache directory, keeps four notification switches
 * in step with a server and local preferences, and offers cache clearing, an update check, logout
 * and links to other screens. onCreate finds the views and shows the cache size. It then applies
 * the switch states from SharedUtils, or, when no "selfPower" entry exists yet, fetches them from
 * "/users/mbGetUserSet" first. Only after the switch states are applied does control() attach the
 * click and check listeners, and each later toggle posts its new 0/1 value. Cache clearing runs on
 * a worker thread and reports back through a Handler that shares the dialog field.
 */
package com.norvevia.fragment.selffragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvevia.activity.AboutBanjiaActivity;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.DealActivity;
import com.norvevia.activity.NoDisturbActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SuggestActivity;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.cache.ACache;
import com.norvevia.entity.SelfPower;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;
import com.norvevia.view.switchbtn.SwitchButton;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An Activity despite its package and name; it is its own listener for clicks on the rows and for
 * changes of the four SwitchButtons.
 */
public class SelfSetFragment extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private SwitchButton tb_1, tb_2, tb_3, tb_4;
	private RelativeLayout layout_about, layout_update,layout_deal,
			layout_teacher,layout_clear,layout_suggestion;
	private ImageButton bt_exit;
	private LinearLayout iv_back;
	private TextView tv_cash,tv_time;
	/**
	 * Raw size from FileUtils.getFolderSize for cashpath, treated as bytes when getCash converts
	 * it to megabytes.
	 */
	private float cash;
	private String cashpath;
	/**
	 * Wait dialog created in clearCache and shown or dismissed by handler, so it must be assigned
	 * before message 0 is sent.
	 */
	private Dialog dialog;
	/**
	 * Holds the "ischeck" entry, which a successful logout clears.
	 */
	private ACache cache;
	private ProgressDialog mypDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_selfset);
		BanJiaApplication.addActivity(this);
		// init must run first: getCash reads cashpath and tv_cash, and getPower uses the switch
		// fields.
		init();
		getCash();
		// An empty "selfPower" preference means the settings were never fetched; the network path
		// calls getPower itself once the response arrives.
		if (SharedUtils.getString("selfPower","").equals("")) {
			getMessage();
		}else {
			getPower();
		}
	}

	private void getCash() {
		File file = new File(cashpath);
		try {
			cash = FileUtils.getFolderSize(file);
			// Divides by 1024*1024 and rounds half-up to two decimals. For example, 1,572,864
			// gives 1.5 and shows "1.5MB", while 1,000,000 gives 0.9537 and shows "0.95MB".
			float finalSize = new BigDecimal(cash / (1024 * 1024))
					.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			tv_cash.setText(finalSize + "MB");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPower() {
		// Each preference holds "1" or "0", and a missing key defaults to "1", so a switch starts
		// on.
		tb_1.setChecked(numberChangeBoolean(Integer.valueOf(SharedUtils.getString("n_n_a", "1"))));
		tb_2.setChecked(numberChangeBoolean(Integer.valueOf(SharedUtils.getString("n_n_m", "1"))));
		tb_3.setChecked(numberChangeBoolean(Integer.valueOf(SharedUtils.getString("n_d_a", "1"))));
		tb_4.setChecked(numberChangeBoolean(Integer.valueOf(SharedUtils.getString("n_c_a", "1"))));
		// Listeners are attached only after the switches are set, so the setChecked calls above
		// never reach onCheckedChanged and post setPower requests. It also means the row clicks do
		// nothing until this runs.
		control();
	}

	private void getMessage() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/users/mbGetUserSet");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					Gson gson = new Gson();
					SelfPower pow = gson.fromJson(json.toString(), SelfPower.class);
					SharedUtils.setString("n_n_a", pow.getN_n_a());
					SharedUtils.setString("n_n_m", pow.getN_n_m());
					SharedUtils.setString("n_d_a", pow.getN_d_a());
					SharedUtils.setString("n_c_a", pow.getN_c_a());
					// The whole response is saved last, so a parse failure before this point
					// leaves "selfPower" empty and the next onCreate fetches again.
					SharedUtils.setString("selfPower", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called even when parsing failed, so the switches fall back to the stored or
				// default values and the listeners still get attached.
				getPower();
			}
		});
		task.executeByCheckSDK();
	}

	private void init() {
		cache=ACache.get(this);
		iv_back=(LinearLayout) findViewById(R.id.iv_back);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_update = (RelativeLayout) findViewById(R.id.layout_update);
		layout_deal = (RelativeLayout) findViewById(R.id.layout_deal);
		layout_teacher = (RelativeLayout) findViewById(R.id.layout_teacher);
		bt_exit = (ImageButton) findViewById(R.id.bt_exit);
		//参数
		tb_1 = (com.norvevia.view.switchbtn.SwitchButton) findViewById(R.id.tb_1);
		tb_2 = (com.norvevia.view.switchbtn.SwitchButton) findViewById(R.id.tb_2);
		tb_3 = (com.norvevia.view.switchbtn.SwitchButton) findViewById(R.id.tb_3);
		tb_4 = (com.norvevia.view.switchbtn.SwitchButton) findViewById(R.id.tb_4);
		
		tv_cash=(TextView) findViewById(R.id.tv_cash);
		tv_time=(TextView) findViewById(R.id.tv_time);
		layout_clear=(RelativeLayout) findViewById(R.id.layout_clear);
		layout_suggestion=(RelativeLayout) findViewById(R.id.layout_suggestion);
		
		// Application cache directory; getCash shows its size and clearCache deletes its contents.
		cashpath=this.getCacheDir().getPath();
	}

	private void control() {
		iv_back.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_teacher.setOnClickListener(this);

		// 参数
		tb_1.setOnCheckedChangeListener(this);
		tb_2.setOnCheckedChangeListener(this);
		tb_3.setOnCheckedChangeListener(this);
		tb_4.setOnCheckedChangeListener(this);
		
		layout_clear.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		layout_suggestion.setOnClickListener(this);
		layout_update.setOnClickListener(this);
		layout_deal.setOnClickListener(this);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Slide-out animation that mirrors the push_left transitions used when the sub-screens are
		// opened.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_exit:
			exitLoad();
			break;
		case R.id.layout_about:
			Intent intenta = new Intent(SelfSetFragment.this,AboutBanjiaActivity.class);
			startActivity(intenta);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_teacher:
			Intent intentte = new Intent(SelfSetFragment.this,NoDisturbActivity.class);
			startActivity(intentte);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_update:
			checkNew();
			break;
		case R.id.layout_clear:
			// Clearing happens only after confirmation; cancel does nothing.
			Dialog dialog=DialogUtil.confirmDialog(SelfSetFragment.this,
					"清理缓存将会导致应用运行变慢！你确定要清理吗？", "确定", "取消", new DialogUtil.ConfirmDialog() {
						@Override
						public void onOKClick() {
							clearCache();
						}
						@Override
						public void onCancleClick() {
						}
					});
			dialog.show();
			break;
		case R.id.layout_suggestion:
			Intent intent = new Intent(SelfSetFragment.this,SuggestActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		
		case R.id.layout_deal:
			Intent intentd = new Intent(SelfSetFragment.this,DealActivity.class);
			startActivity(intentd);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void checkNew() {
		final Dialog dialog=DialogUtil.getWaitDialog(this, "正在检查");
		dialog.show();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("type", "Android");
		map.put("build", Utils.getVersionCode());
		PostAsyncTask task=new PostAsyncTask(this, map, "/debugs/mbGetNew");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject obj=new JSONObject(result);
					// Only code 1 with a non-empty Android_url offers the download dialog. Any
					// other code, an empty URL or a parse error shows the same latest-version
					// toast.
					if (obj.getInt("code")==1) {
						obj=obj.getJSONObject("data");
						String name=obj.getString("Android_version");
						String url=obj.getString("Android_url");
						if (TextUtils.isEmpty(url)) {
							Utils.showShortToast("已是最新版本！");
						}else {
							DialogUtil.newVersion(SelfSetFragment.this, "班家"+name, url);
						}
					}else {
						Utils.showShortToast("已是最新版本！");
					}
				} catch (Exception e) {
					Utils.showShortToast("已是最新版本！");
					e.printStackTrace();
				}
				// Placed after the try/catch so the wait dialog closes on every path.
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}
	private void exitLoad() {
		Dialog dialog=DialogUtil.confirmDialog(SelfSetFragment.this,
				"您确定要退出班家吗？", "确定", "取消", new DialogUtil.ConfirmDialog() {
					@Override
					public void onOKClick() {
						concle();
					}
					@Override
					public void onCancleClick() {
					}
				});
		dialog.show();
	}

	public void concle() {
		final Dialog dialog = DialogUtil.getWaitDialog(this, "正在退出");
		dialog.show();
		// Logout sends the push registration ID. When it is missing, the code asks JPush for it
		// again and stops here, so the user has to tap exit again.
		if (BanJiaApplication.registrationID == null 
				|| BanJiaApplication.registrationID.equals("")) {
			Utils.showShortToast("请检查网络！");
			BanJiaApplication.registrationID=JPushInterface.getRegistrationID(this);
			dialog.dismiss();
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("registrationID", BanJiaApplication.registrationID);
		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbLogout");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 1) {
						// On success the welcome screen is started before this activity finishes.
						// The stored "loadMessage" and "ischeck" entries are then cleared, with
						// BanJiaApplication.exit(false) called between them.
						Intent intent = new Intent(SelfSetFragment.this,WelcomeActivity.class);
						startActivity(intent);
						SelfSetFragment.this.finish();

						SharedUtils.setString("loadMessage", "");
						BanJiaApplication.exit(false);
						cache.put("ischeck","");
					} else {
						Utils.showShortToast("注销失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();

	}
	


	public void clearCache(){
		// The field is set before message 0 so that handler shows this dialog. Deletion runs off
		// the main thread, and message 1 is sent only if no IOException is thrown.
		dialog=DialogUtil.getWaitDialog(this, "清理中");
		handler.sendEmptyMessage(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
					BanJiaApplication.getImageLoader().clearDiskCache();
					BanJiaApplication.getImageLoader().clearMemoryCache();
					// Passing false keeps the cache directory itself and removes only what it
					// contains.
					deleteFolderFiles(cashpath, false);
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }).start();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's Looper and may touch views. Message 0 shows the wait dialog; message 1 dismisses it
	 * and resets the size label.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 1:
				dialog.dismiss();
				tv_cash.setText("0.0MB");
				break;
			}
		};
	};
	
	/**
     * 递归删除文件和文件夹
     * @param filePath 要删除的根目录
     * @param deleteThisPath 是否同时删除根目录本身
     * @throws IOException 
     */
    public void deleteFolderFiles(String filePath, boolean deleteThisPath) throws IOException {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);

            if (file.isDirectory()) {// 处理目录
            	File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                	deleteFolderFiles(files[i].getAbsolutePath(), true);
                }
            }
            // Children are handled first, so a directory is deleted only once it is empty. For
            // example, for root/a/b.txt with deleteThisPath false, b.txt is deleted, then a, and
            // root stays.
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        }
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each switch to its preference key and sends 1 for on, 0 for off.
		switch (buttonView.getId()) {
		case R.id.tb_1:
			setPower("n_n_a", booleanChangeNumber(isChecked));
			break;
		case R.id.tb_2:
			setPower("n_n_m", booleanChangeNumber(isChecked));
			break;
		case R.id.tb_3:
			setPower("n_d_a", booleanChangeNumber(isChecked));
			break;
		case R.id.tb_4:		
		   setPower("n_c_a", booleanChangeNumber(isChecked));
			break;
		}
	}

	public void setPower(String s_k, int s_v) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("s_k", s_k);
		map.put("s_v", s_v);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/users/mbSetUserSet");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {

				try {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					// Stores the key and value the server echoes, not the arguments, so the local
					// copy changes only when the response parses. Otherwise the switch keeps its
					// new position while the preference keeps the old value.
					SharedUtils.setString(json.getString("s_k"), "" + json.getInt("s_v"));
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public boolean numberChangeBoolean(int num) {
		boolean small = false;
		// Only exactly 1 gives true; 0 or any other number gives false.
		if (num == 1) {
			small = true;
		}
		return small;
	}

	/**
	 * Inverse of numberChangeBoolean: true gives 1 and false gives 0, the values setPower sends as
	 * s_v.
	 */
	public int booleanChangeNumber(boolean checked) {
		int small = 0;
		if (checked) {
			small = 1;
		}
		return small;
	}
	//友盟
		protected void onResume() {
			super.onResume();
			// Page start and end are reported as a pair under the class name for MobclickAgent
			// analytics.
			MobclickAgent.onPageStart(this.getClass().getName());
		}

		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(this.getClass().getName());
		}
}

/*
 * Collects a name, city, region and school type, creates a school on the server, then either binds
 * it to the current class or opens class creation with the new school id. onCreate sets up the
 * app-wide map manager, binds views and starts location. The location listener picks a city from
 * the local database and calls selectRegion. selectRegion loads that city's regions into citys and
 * preselects the first. Picking a city in SelectCityActivity does the same through
 * onActivityResult. creat sends regionid, or cityid when no region is set, along with level and
 * name.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.norvevia.entity.City;
import com.norvevia.entity.School;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.InputMethodRelativeLayout;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class CreatSchool extends BaseActivity implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {
	private ArrayList<City> citys;
	private InputMethodRelativeLayout layout_bac;
	private RelativeLayout layout_region, layout_city, layout_type, layout_name;
	private TextView tv_city, tv_type, tv_region;
	private EditText et_name;
	private ProgressBar progress;
	private BanJiaApplication app;
	MapView mMapView = null;
	private MapController mMapController = null;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	private FinalDb db;
	/**
	 * Defaults to 2 so it matches the default type "中学", which is position 2 in the type dialog.
	 */
	private int level = 2;
	private String type = "中学";
	/**
	 * Empty means no region is chosen. creat then sends cityid as r_id instead.
	 */
	private String regionid = "";
	private City currentCity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = BanJiaApplication.getInstance();
		// The map manager lives on the application object, so it is created and initialised only
		// on the first screen that finds it null.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BanJiaApplication.MyGeneralListener());
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_creat_school);
		BanJiaApplication.addActivity(this);
		init();
		control();
		// Runs after init because the location listener writes to tv_city, progress and the region
		// row.
		getLocation();
	}

	public void getPosition(View v) {
		// Restarts the client, which the listener stops after its first non-null fix. The city
		// text and region row are cleared until new results arrive.
		mLocClient.start();
		tv_city.setText("");
		layout_region.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	// 获取位置坐标
	private void getLocation() {
		setTitle("定位功能");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms. The listener calls stop once a location arrives, so in
		// practice only the first one is used.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void init() {
		layout_bac = (InputMethodRelativeLayout) findViewById(R.id.layout_bac);
		layout_region = (RelativeLayout) findViewById(R.id.layout_region);
		layout_city = (RelativeLayout) findViewById(R.id.layout_city);
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_name = (RelativeLayout) findViewById(R.id.layout_name);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_region = (TextView) findViewById(R.id.tv_region);

		et_name = (EditText) findViewById(R.id.et_name);
		progress = (ProgressBar) findViewById(R.id.progress);
		db = BanJiaApplication.getMessageDb();
	}

	public void control() {
		layout_bac.setOnSizeChangedListenner(this);
		layout_city.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_region.setOnClickListener(this);
	}

	public void back(View v) {
		onBackPressed();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_city:
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("currentcity", currentCity);
			// Request code 4 is the one onActivityResult checks before reading "cityid" and
			// "name".
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Hidden because regions belong to the old city. selectRegion shows the row again if
			// the new city has more than one.
			layout_region.setVisibility(View.GONE);
			break;

		case R.id.layout_region:
			// Dialog positions line up with citys indexes, so the chosen position maps straight to
			// a region id. The row is only visible after citys has been loaded.
			String[] ss = new String[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				ss[i] = citys.get(i).getName();
			}
			SingleSelectDialog dialog = new SingleSelectDialog(this, ss, "请选择区域", new SingleSelectDialog.OnSelectKey() {
						
						@Override
						public void getSelectKey(String str, int position) {
							tv_region.setText(str);
							regionid = citys.get(position).get_id();
						}
					});
			dialog.show();
			break;
			
		case R.id.layout_type:
			dialog = new SingleSelectDialog(this, new String[] {
					"幼儿园", "小学", "中学", "大学",
					"夏令营", "社团", "职业学校", "培训机构", "其他" }, "请选择学校类型", new SingleSelectDialog.OnSelectKey() {
						
						@Override
						public void getSelectKey(String str, int position) {
							type = str;
							tv_type.setText(str);
							// Maps list position to the level number sent to the server. For
							// example, "大学" at position 3 sets level 9 and "幼儿园" at position 0
							// sets level 6. The default branch covers only positions outside 0 to
							// 8.
							switch (position) {
							case 0:
								level = 6;
								break;
							case 1:
								level = 1;
								break;
							case 2:
								level = 2;
								break;
							case 3:
								level = 9;
								break;
							case 4:
								level = 3;
								break;
							case 5:
								level = 4;
								break;
							case 6:
								level = 5;
								break;
							case 7:
								level = 8;
								break;
							case 8:
								level = 7;
								break;
							default:
								level = 7;
								break;
							}
							
						}
					});
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && data != null) {
			cityid = data.getExtras().getString("cityid");
			tv_city.setText(data.getExtras().getString("name"));
			selectRegion();
		}
	}

	/**
	 * Set either by the city picker result or by the location listener, and used both for region
	 * lookup and as the fallback r_id.
	 */
	private String cityid;

	public void selectRegion() {
		regionid = "";// 换了城市，先清掉上个城市的区域
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("r_id", cityid);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/schools/mbCityList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						// Each successful response replaces the list, so regions from an earlier
						// city are not kept.
						citys = new ArrayList<City>();
						JSONObject objectda = object.getJSONObject("data");
						Iterator<?> ito = objectda.keys();
						Gson gson = new Gson();
						while (ito.hasNext()) {
							String key = (String) ito.next();
							JSONObject pos = objectda.getJSONObject(key);
							City city = gson.fromJson(pos.toString(),
									City.class);
							// Every region is marked level 3 and cached in the local database. A
							// failed save is swallowed so the remaining regions still load.
							city.setLevel(3);
							citys.add(city);
							try {
								db.save(city);
							} catch (Exception e) {
							}
						}
						// The first region is preselected. With exactly one region, that id is
						// used while the row stays hidden.
						if (citys != null && !citys.isEmpty()) {
							regionid = citys.get(0).get_id();
							tv_region.setText(citys.get(0).getName());
						}
						if (citys != null && citys.size() > 1)
							layout_region.setVisibility(View.VISIBLE);
						else
							layout_region.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void creat(View v) {
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast("学校名称不能为空！");
			return;
		}
		
		// Without a bound phone number no request is sent. The OK button only opens the binding
		// screen, and the user has to tap create again afterwards.
		if (BanJiaApplication.telephone == null
				|| BanJiaApplication.telephone.equals("")) {
			DialogUtil.confirmDialog(this, "未绑定手机号不允许创建学校！", "绑定", "取消",
					new DialogUtil.ConfirmDialog() {

						@Override
						public void onOKClick() {
							Intent in = new Intent(CreatSchool.this,
									BindTelephone.class);
							startActivity(in);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}

						@Override
						public void onCancleClick() {

						}
					}).show();
			return;
		}

		final Dialog dialog = DialogUtil.getWaitDialog(this, "正在操作");
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		// A selected region takes precedence, so the school is attached at the finest level known.
		if (!TextUtils.isEmpty(regionid))
			map.put("r_id", regionid);
		else
			map.put("r_id", cityid);
		map.put("level", level);
		map.put("name", name);

		PostAsyncTask task = new PostAsyncTask(this, map,
				"/schools/mbAddSchool");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						// Two outcomes use the new school id from "data". When a school is being
						// selected for an existing class, it is bound to that class. Otherwise the
						// class-creation screen opens with the id as "schoolid".
						if (BanJiaApplication.isSelectSchool) {
							final Dialog dialog = DialogUtil.getWaitDialog(
									CreatSchool.this, "正在绑定");
							dialog.show();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("s_id", object.getString("data"));
							map.put("c_id", ClassRoomActivity.classid);
							map.put("u_id", BanJiaApplication.u_id);
							map.put("token", BanJiaApplication.token);
							PostAsyncTask task = new PostAsyncTask(
									CreatSchool.this, map,
									"/classes/mbBindSchool");
							task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

								@Override
								public void taskFinish(String result) {
									try {
										JSONObject object = new JSONObject(
												result);
										int code = object.getInt("code");
										if (code == 1) {
											Utils.showShortToast("绑定成功！");
											// Updates the in-memory class held by
											// ClassRoomActivity so it shows the new school without
											// reloading. The stored position is the city text
											// followed directly by the region text.
											ClassRoomActivity.userclass
													.setS_id(object
															.getString("data"));
											ClassRoomActivity.userclass.setS_name(name);
											//添加详细的学校信息
											School school = new School();
											school.set_id(object.getString("data"));
											school.setName(name);
											school.setLevel(level + "");
											school.setType(type);
											school.setPosition(tv_city.getText().toString() + "" + tv_region.getText().toString());
											ClassRoomActivity.userclass.setSchool(school);
											ClassRoomActivity.userclass.setPosition(tv_city.getText().toString() + "" + tv_region.getText().toString());
											// Closes the selection screens that led here, so
											// finishing this screen returns past them.
											if (SelectSchoolActivity.activity != null) {
												SelectSchoolActivity.activity
														.finish();
												SchoolListActivity.schoollist
														.finish();
											}
											finish();
											overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
										} else {
											Utils.showShortToast("绑定失败！");
										}
									} catch (Exception e) {
										Utils.showShortToast("绑定失败！");
									}
									dialog.dismiss();
								}
							});
							task.executeByCheckSDK();
						} else {
							// This flag is set before the class-creation screen is launched.
							BanJiaApplication.isClassBack = true;
							Intent intent = new Intent(CreatSchool.this,
									CreateNewClassActivity.class);
							intent.putExtra("schoolid", object.getString("data"));
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}

					} else {
						Utils.showShortToast("创建失败！或该学校已存在");
					}

				} catch (Exception e) {
				}
				// Dismisses the "正在操作" dialog whichever branch ran. The bind request manages its
				// own dialog.
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location leaves the client running and the spinner visible.
			if (location != null) {
				String ci = location.getCity();
				if (!TextUtils.isEmpty(ci)) {
					// Normalises the reported city name to match stored names. The three listed
					// names get "市" appended when it is missing. Any other name containing "市"
					// loses its last character, so "上海市" becomes "上海". Lookup is restricted to
					// level 2 entries.
					if (ci.contains("澳门") || ci.contains("台湾")
							|| ci.contains("乌兰察布"))
						if (ci.contains("市"))
							ci = ci;
						else
							ci += "市";
						
					else if (ci.contains("市"))
						ci = ci.substring(0, ci.length() - 1);
					// 转义双引号，避免破坏查询语句
					List<City> c = db.findAllByWhere(City.class,
							"name=\"" + ci.replace("\"", "\"\"") + "\" and level=2");
					if (c != null && !c.isEmpty())
						currentCity = c.get(0);
					else {
						// When no level-2 city matches, a fixed Beijing entry is used so cityid
						// and the region lookup still have a value.
						City beijing = new City();
						beijing.set_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDUy");
						beijing.setLevel(2);
						beijing.setP_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAy");
						beijing.setName("北京");
						currentCity = beijing;
					}
					cityid = currentCity.get_id();
					tv_city.setText(currentCity.getName());
					selectRegion();
				}
				// Stops after the first non-null fix, even when its city name is empty and nothing
				// was looked up.
				mLocClient.stop();
				progress.setVisibility(View.GONE);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();// 离开时停止定位
		super.onDestroy();
	}

	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			// While the keyboard is shown, a negative top padding of 60 dp shifts the content up.
			// The padding is reset when the keyboard hides.
			layout_bac.setPadding(0, Utils.dip2px(this, -60), 0, 0);
		} else {
			layout_bac.setPadding(0, 0, 0, 0);
		}
	}

}

/*
 * Lets the user pick a city, optional region and school type, then search schools by keyword and
 * open the result list. On start it initialises the shared Baidu map manager before inflating the
 * layout, then gets a device location fix. The fix is matched to a City stored in the local
 * database, or to a fixed default city. Picking a city, by location or from SelectCityActivity,
 * sets cityid and calls selectRegion, which loads that city's regions into citys and shows the
 * region row. The search reads the shared fields cityid, regionid, level and type.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.norvevia.cache.ACache;
import com.norvevia.entity.City;
import com.norvevia.entity.MapLocation;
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
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSchoolActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {

	private BanJiaApplication app;
	private InputMethodRelativeLayout layout_bac;
	/**
	 * Map view found in getLocation; its controller sets zoom and click handling there.
	 */
	MapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * Created in getLocation. It is started again by getPosition, stopped by the listener after
	 * each fix, and stopped again in onDestroy.
	 */
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private AssetManager assets = null;
	/**
	 * Regions of the selected city, rebuilt by selectRegion; the region dialog maps its entries
	 * back to these by index.
	 */
	private ArrayList<City> citys;
	private ArrayList<School> schools;
	/**
	 * School level code sent to the search; -1 means every type and is set by the first
	 * type-dialog entry.
	 */
	private int level = -1;
	private String type = "全部";
	/**
	 * Empty means no region filter, so search then leaves r_id out of the request.
	 */
	private String regionid = "";
	private City currentCity = null;
	private TextView tv_city, tv_type, tv_region;
	private EditText et_name;
	/**
	 * Id of the selected city, sent as r_id to the region list and as pr_id to the search.
	 */
	private String cityid;
	private FinalDb db;
	public static Activity activity;
	private ACache cache;
	private RelativeLayout layout_region, layout_city, layout_type, layout_name;
	private ProgressBar progress;
	private int pagetype=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = BanJiaApplication.getInstance();
		/**
		 * 使用地图sdk前需先初始化BMapManager. 注意该方法需要在setContentView方法之前调用。
		 */
		if (app.mBMapManager == null) {
			// The manager lives on the application object, so it is created only once and later
			// instances of this screen reuse it.
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new BanJiaApplication.MyGeneralListener());
		}
		/**
		 * 由于MapView在setContentView()中初始化,所以它需要在BMapManager初始化之后
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after the BMapManager set-up above, because inflating this layout builds the
		// MapView.
		setContentView(R.layout.activity_select_school);
		BanJiaApplication.addActivity(this);
		activity=this;
		init();
		control();
		// Runs after init because the location listener writes to tv_city and reads db, which init
		// assigns.
		getLocation();
	}


    /**
     * Called from the layout to locate again: the label is cleared and the progress bar shown
     * until MyLocationListenner receives a fix, sets the city and hides the bar.
     */
    public void getPosition(View view){
        mLocClient.start();
        tv_city.setText("");
        layout_region.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }
	private void getLocation() {
		setTitle("定位功能");
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for repeated fixes; the listener stops the client after the
		// first one it handles.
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
		cache = ACache.get(this);
	}

	public void control() {
		tv_type.setText(type);
		layout_city.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_region.setOnClickListener(this);
		layout_bac.setOnSizeChangedListenner(this);
	}

	/**
	 * 周边
	 * 
	 * @param view
	 */
	public void sround(View view) {
		Intent intent = new Intent(SelectSchoolActivity.this,
				SroundActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 点击背景
	 * 
	 * @param view
	 */
	public void background(View view) {
		Utils.hideSoftInput(this);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The region list belongs to the old city, so the region filter is reset before a new city
		// is chosen. The result comes back through onActivityResult with request code 4.
		case R.id.layout_city:
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("currentcity", currentCity);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			layout_region.setVisibility(View.GONE);
			tv_region.setText("全部");
			regionid = "";
			break;
		case R.id.layout_region:
			// Slot 0 holds the "all" entry, so the array is one longer than citys. For example, 5
			// regions give 6 entries, and picking position 3 selects citys.get(2).
			String[] region = new String[citys.size() + 1];
			region[0] = "全部";
			for (int i = 0; i < citys.size(); i++) {
				region[i + 1] = citys.get(i).getName();
			}
			new SingleSelectDialog(this, region, "请选择区域",
					new SingleSelectDialog.OnSelectKey() {
						@Override
						public void getSelectKey(String key, int position) {
							tv_region.setText(key);
							if (position == 0) {
								regionid = "";
							} else {
								regionid = citys.get(position - 1).get_id();
							}
						}
					}).show();
			break;
		case R.id.layout_type:
			new SingleSelectDialog(this, new String[] { "全部", "幼儿园", "小学",
					"中学", "大学", "夏令营", "社团", "职业学校", "培训机构", "其他" }, "请选择学校类型",
					new SingleSelectDialog.OnSelectKey() {
						@Override
						public void getSelectKey(String key, int position) {
							type = key;
							tv_type.setText(key);
							// Maps the dialog position to the server's level code, which does not
							// follow list order. For example, position 3 (中学) gives level 2 and
							// position 1 (幼儿园) gives level 6.
							switch (position) {
							case 0:
								level = -1;
								break;
							case 1:
								level = 6;
								break;
							case 2:
								level = 1;
								break;
							case 3:
								level = 2;
								break;
							case 4:
								level = 9;
								break;
							case 5:
								level = 3;
								break;
							case 6:
								level = 4;
								break;
							case 7:
								level = 5;
								break;
							case 8:
								level = 8;
								break;
							case 9:
								level = 7;
								break;
							default:
								level = 7;
								break;
							}
						}
					}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			layout_bac.setPadding(0,
					Utils.dip2px(this, -90), 0, 0);
		} else {
			layout_bac.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 4 matches the city picker started in onClick. data is null when that screen closes
		// without a result, and the current city is then kept.
		if (requestCode == 4 && data != null) {
			cityid = data.getExtras().getString("cityid");
			tv_city.setText(data.getExtras().getString("name"));
			selectRegion();
		}
	}

	/**
	 * Posts the city id to the region endpoint. The callback fills citys only when the response
	 * code is 1; otherwise citys and the region row keep their previous state.
	 */
	public void selectRegion() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("r_id", cityid);
		PostAsyncTask task = new PostAsyncTask(SelectSchoolActivity.this, map,
				"/schools/mbCityList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						citys = new ArrayList<City>();
						JSONObject dataObject = object.getJSONObject("data");
						// The regions arrive as an object keyed by id rather than an array, so
						// each value is parsed separately with Gson.
						Iterator<String> keys = dataObject.keys();
						Gson gson = new Gson();
						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject cityObject = dataObject
									.getJSONObject(key);
							City city = gson.fromJson(cityObject.toString(),
									City.class);
							// Regions are stored as level 3, below the level-2 cities the location
							// lookup searches for.
							city.setLevel(3);
							citys.add(city);
							try {
								// A failed save is ignored, so the region still appears in this
								// list even if it was not stored.
								db.save(city);
							} catch (Exception e) {
							}
						}
						// The region row is shown only when there are at least two regions to
						// choose between.
						if (citys != null && citys.size() > 1) {
							layout_region.setVisibility(View.VISIBLE);
						} else {
							layout_region.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void creatSchool(String schoolname){
		Intent intent =new Intent(this, CreatSchool.class);
		intent.putExtra("schoolname", schoolname);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void test() {
		String name = et_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast("关键字不能为空！");
		} else {
			String city = null;
			if (tv_region.getText().toString().equals("全部")) {
				city = tv_city.getText().toString();
			}
			final Dialog dialog = DialogUtil.getWaitDialog(this, "正在搜索");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("u_id", BanJiaApplication.u_id);
			map.put("token", BanJiaApplication.token);
			map.put("region", tv_city.getText().toString());
			// The keyword and the city label are sent as one value joined by '$', for example
			// "实验$上海".
			map.put("name", name + "$" + tv_city.getText().toString());
			PostAsyncTask task = new PostAsyncTask(SelectSchoolActivity.this,
					map, "/schools/mbSearchSchool");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						Gson gson = new Gson();
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						ArrayList<MapLocation> maps = new ArrayList<MapLocation>();
						if (code == 1) {
							JSONArray data = object.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = (JSONObject) data.get(i);

								MapLocation school = new MapLocation();
								school = gson.fromJson(obj.toString(),
										MapLocation.class);
								maps.add(school);
							}
							String[] names = new String[maps.size()];
							for (int i = 0; i < maps.size(); i++) {
								names[i] = maps.get(i).getName();
							}
							new SingleSelectDialog(SelectSchoolActivity.this,
									names, "学校列表",
									new SingleSelectDialog.OnSelectKey() {
										@Override
										public void getSelectKey(String key,
												int position) {
										}
									}).show();
						}
					} catch (Exception e) {
					}
					dialog.dismiss();
				}
			});
			task.executeByCheckSDK();
		}
	}

	/**
	 * Sends the keyword with the city, the optional region and the level. On response code 1 it
	 * opens SchoolListActivity with the parsed schools, the type label, the keyword and the city
	 * label.
	 */
	public void search(View view) {
		final String name = et_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast("关键字不能为空！");
		} else {
			final Dialog dialog = DialogUtil.getWaitDialog(this, "正在搜索");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("u_id", BanJiaApplication.u_id);
			map.put("token", BanJiaApplication.token);
			map.put("pr_id", cityid);
			if (!TextUtils.isEmpty(regionid)) {
				map.put("r_id", regionid);
			}
			map.put("level", level);
			map.put("name", name);
			PostAsyncTask task = new PostAsyncTask(SelectSchoolActivity.this,
					map, "/schools/mbSearchSchoolByCityVer2");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						Gson gson = new Gson();
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						// Reset before parsing, so the list never carries results from an earlier
						// search.
						schools = new ArrayList<School>();
						if (code == 1) {
							JSONArray data = object.getJSONArray("data");
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									School school = gson.fromJson(
											data.get(i).toString(),
											School.class);
									schools.add(school);
								}
							}
							Intent intent = new Intent(SelectSchoolActivity.this,
									SchoolListActivity.class);
							intent.putExtra("schools", schools);
							intent.putExtra("type", type);
							intent.putExtra("key", name);
							intent.putExtra("name", tv_city.getText().toString());
							startActivity(intent);
						}
					} catch (Exception e) {
						// On a parse or network error the list screen still opens, with whatever
						// schools were parsed before the failure.
						Intent intent = new Intent(SelectSchoolActivity.this,
								SchoolListActivity.class);
						intent.putExtra("schools", schools);
						intent.putExtra("type", type);
						intent.putExtra("key", name);
						intent.putExtra("name", tv_city.getText().toString());
						startActivity(intent);
					}
					// Reached on every path through the callback, so the wait dialog is always
					// dismissed.
					dialog.dismiss();
				}
			});
			task.executeByCheckSDK();
		}
	}

	/**
	 * 定位监听，根据定位到的城市设置当前城市
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			String cityname = null;
			String name = location.getCity();
			if (!TextUtils.isEmpty(name)) {
				// For most cities a name containing 市 loses its last character, as 上海市 becomes 上海.
				// For the three listed names, 市 is kept or appended instead, to match how those
				// cities are stored.
				if (!name.contains("澳门") && !name.contains("台湾")
						&& !name.contains("乌兰察布")) {
					if (name.contains("市")) {
						cityname = name.substring(0, name.length() - 1);
					} else {
						cityname = name;
					}
				} else {
					if(name.contains("市")){
						cityname=name;
					}else{
						cityname=name+"市";
					}
				}
				// Double quotes in the name are doubled so it stays a single quoted literal in the
				// where clause. Only level-2 records, which are cities, are matched.
				ArrayList<City> cities = (ArrayList<City>) db.findAllByWhere(
						City.class, "name=\"" + cityname.replace("\"", "\"\"") + "\" and level=2");
				if (cities != null && !cities.isEmpty()) {
					currentCity = cities.get(0);
				} else {
					// With no stored match, a fixed default city named 北京 is used, so cityid is
					// never left null after a fix.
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
			// Runs even when the fix has no city name, so the progress bar from getPosition is
			// hidden in every case except a null location.
			mLocClient.stop();
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so the listener no longer touches this activity's views after it
		// is destroyed.
		mLocClient.stop();// 离开时停止定位
		super.onDestroy();
	}
}

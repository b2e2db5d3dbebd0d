/*
 * Finds the device's position with the Baidu location SDK and lists schools within a chosen radius
 * around it in a pull-down list. onCreate prepares the shared map manager and the POI search, then
 * starts locating. The first fix that carries an address is turned into microdegree coordinates,
 * stops locating and starts a nearby search. Results arrive asynchronously in MySearchListener,
 * which appends them to a shared list shown by the adapter. Fields such as rad, page, isMore and
 * isRefresh pass state from the radius dialog and pull-down callbacks to that result handler.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norvevia.entity.MapLocation;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.PullDownView;

import java.util.ArrayList;

/**
 * 定位当前位置，并搜索周边的学校
 */
public class SroundActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {

	
	/**
	 * Created in getLocation and stopped once a fix with an address arrives; onResume restarts it
	 * only while no address has been received.
	 */
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	MapView mMapView = null;
	
	private Dialog dialog;
	private MapController mMapController = null;
	
	/**
	 * Stays null until a fix with an address arrives, and onResume relies on that null to decide
	 * whether to locate again.
	 */
	private String loc;// 地址
	private String lat;// 纬度
	private String lon;// 经度
	
	/**
	 * Degrees times one million, as GeoPoint expects, e.g. 116.404 becomes 116404000; both stay 0
	 * until the first usable fix.
	 */
	private int longitude;//转换成百度地图定位的经纬度
	private int latitude;
	/**
	 * Null until the first POI result; each result page is appended to it, and it is emptied on a
	 * radius change or a refresh.
	 */
	private ArrayList<MapLocation> locations;// 搜索结果位置信息
	
	private MyLocationAdapter adapter;
	
	private ListView listview;
	private BanJiaApplication app;
	
	private MKSearch mMKSearch;
	/**
	 * Radius in meters; changerad sets it to 500, 1000, 2000 or 5000.
	 */
	private int rad = 1000;// 搜索范围
	/**
	 * Index of the last requested result page; onMore raises it and onGetPoiResult lowers it again
	 * when that page turns out empty.
	 */
	private int page = 0;// 搜索第一页
	/**
	 * Set by onMore and onRefresh before a search; onGetPoiResult reads these flags to pick the
	 * message and PullDownView notification, then clears them.
	 */
	private boolean isMore = false;
	private boolean isRefresh = false;
	private boolean next = false;
	
	private PullDownView lv_location;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = BanJiaApplication.getInstance();
		// The map manager lives on the application object, so it is only created and initialised
		// when no earlier screen has done so.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			//初始化
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
				new BanJiaApplication.MyGeneralListener());
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sround);
		BanJiaApplication.addActivity(this);
		mMKSearch = new MKSearch();
		// 注意：请在mMKSearch.init之前，也就是在mapview.setTraffic之前，调用BMapManager的init函数
		mMKSearch.init(app.mBMapManager, new MySearchListener());
		
		
		// Locating starts here, before the list is wired up in init and control.
		getLocation();
		
		init();
		
		control();
	}

	private void init() {
		lv_location=(PullDownView) findViewById(R.id.lv_location);
	}
	
	private void control() {
		listview =lv_location.getListView();
		listview.setSelector(R.color.whitehid);
		lv_location.setOnPullDownListener(this);
	}
	
	/**
	 * 该方法主要用来获取经纬度以及所在地址信息
	 */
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
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置是否打开gps
		option.setCoorType("bd09ll");//设置坐标类型
		// The client would poll every second; the listener stops it after the first fix with an
		// address.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间,ms
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// A fix without an address is ignored, so the client keeps polling until one arrives.
			loc = location.getAddrStr();
			if (loc != null) {
				lat = location.getLatitude() + "";
				lon = location.getLongitude() + "";
				longitude = (int) (Double.parseDouble(lon) * 1E6);//转化成百度地图经纬度
				latitude = (int) (Double.parseDouble(lat) * 1E6);
				// Stopping here makes the search run once per screen visit instead of after every
				// poll.
				mLocClient.stop();// 停止定位
				search();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * changerad
	 *弹出单选条件选择框
	 * @param view
	 */
	public void changerad(final View view){
		String [] keys={"500米","1000米","2000米","5000米"};
		SingleSelectDialog ssdialog=new SingleSelectDialog(this, keys, "请选择搜索范围", new SingleSelectDialog.OnSelectKey() {
			
			@Override
			public void getSelectKey(String key, int which) {
				// which is the index into keys, so the case order must match the array order.
				switch (which) {
                case 0:
                  rad = 500;
                  break;
                case 1:
                  rad = 1000;
                  break;
                case 2:
                  rad = 2000;
                  break;
                case 3:
                  rad = 5000;
                  break;
                }
				// A new radius restarts from the first page, and the old list is emptied so new
				// results do not append to it.
				page=0;
				dialog=DialogUtil.getWaitDialog(SroundActivity.this, "正在搜索");
				dialog.show();
				search();
				if (locations != null) {
					locations.clear();
					if (adapter != null) {
						adapter.refresh();
					}
				}
				// The tapped view is cast to a Button so its label can show the chosen radius.
				Button button=(Button) view;
				button.setText(key);
			}
		});
		
		ssdialog.show();
	}
	
	/**
	 * 高级搜索，搜索范围内关键词
	 */
	public void search() {
		// Asynchronous; results come back through MySearchListener.onGetPoiResult, and later pages
		// of this search are requested with goToPoiPage.
		mMKSearch.poiSearchNearBy("学校", new GeoPoint(latitude, longitude), rad);
	}
	
	/**
	 * 左上角  返回
	 * @param v
	 */
	public void back(View v) {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 搜索结果列表适配器
	 * 
	 */
	public class MyLocationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter is only created after locations has been allocated.
			return locations.size();
		}

		@Override
		public Object getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MapLocation location = locations.get(position);
			// A new row view is inflated for every position.
			View locationView = View.inflate(SroundActivity.this, R.layout.location, null);
			TextView tv_name = (TextView) locationView.findViewById(R.id.tv_name);
			TextView tv_address = (TextView) locationView.findViewById(R.id.tv_address);
			tv_name.setText(location.getName());
			tv_address.setText(location.getAddress());
			return locationView;
		}
	}
	
	/**
	 * 实现MKSearchListener接口,用于实现异步搜索服务,获取搜索结果
	 *
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult result, int totalPoiNum,
				int iError) {
			// 关闭对话框
			if (dialog != null)
				dialog.dismiss();
			// 通知下拉刷新状态
			if (isRefresh) {
				isRefresh = false;
				lv_location.notifyDidRefresh();
			}
			// 没有搜索到相关结果
			if (result == null) {
				// An empty answer to a load-more request means that page does not exist, so page
				// is rolled back to the last page that had results.
				if (isMore) {
					Utils.showShortToast("没有更多了！");
					page--;
				} else
					Utils.showShortToast("没有查到相关信息！");
			} else {
				// 创建信息集合，使用poi传来的信息创建MapLocation的集合信息
				if (locations == null) {
					locations = new ArrayList<MapLocation>();
				}
				if (result.getAllPoi() != null && !result.getAllPoi().isEmpty()) {
					for (MKPoiInfo poiObj : result.getAllPoi()) {
						// Coordinates are turned back into degree strings by dividing the
						// microdegree values by 1E6f.
						MapLocation location = new MapLocation(poiObj.name,
								poiObj.address, poiObj.pt.getLatitudeE6() / 1E6f
										+ "", poiObj.pt.getLongitudeE6() / 1E6f
										+ "", "");
						locations.add(location);
					}
					// The first non-empty result creates the adapter and turns on auto fetch;
					// later results only refresh the list.
					if (adapter == null) {
						adapter = new MyLocationAdapter();
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(SroundActivity.this);
						// 激活自动加载，自动调用onMore
						lv_location.enableAutoFetchMore(true, 1);
						lv_location.notifyDidLoad();
					} else {
						adapter.refresh();
					}
				} else {
					if (isMore) {
						Utils.showShortToast("没有更多了！");
						page--;
					} else {
						Utils.showShortToast("没有查到相关信息！");
					}

				}
				// 通知上拉更多
				if (isMore) {
					lv_location.notifyDidMore();
					isMore = false;
				}
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		// Same reset as a radius change; isRefresh lets the result handler call notifyDidRefresh.
		page = 0;
		search();
		if (locations != null) {
			locations.clear();
			if (adapter != null) {
				adapter.refresh();
			}
		}
		isRefresh = true;
	}

	@Override
	public void onMore() {
		isMore = true;
		page++;
		// 如果还有更多内容，加载更多
		int flag = mMKSearch.goToPoiPage(page);
		// A return of -1 means no request was sent and no result callback will come, so the
		// load-more state is ended here.
		if (flag == -1) {
			Utils.showShortToast("没有更多了！");
			lv_location.notifyDidMore();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The location client and the search are released before the map view is destroyed.
		if (mLocClient != null)
			mLocClient.stop();
		if (mMKSearch != null) {
			mMKSearch.destory();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if (mLocClient != null) {
			// Locating is halted while the screen is hidden; onResume starts it again if no
			// address has been received yet.
			mLocClient.stop();
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		//当Activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		if (mLocClient != null && loc == null) {// 离开时尚未定位到，重新开始定位
			mLocClient.start();
		}
		super.onResume();
	}
}

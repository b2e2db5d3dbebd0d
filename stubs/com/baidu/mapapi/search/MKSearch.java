// Stand-in for Baidu's MKSearch: searches a few places held here (schools near the default location), ten a page, answering on the main looper.
package com.baidu.mapapi.search;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final String[] PLACES = { "中关村外国语学校,北京市海淀区中关村南大街18号,39.9780,116.3220",
			"中关村实验学校,北京市海淀区海淀路,39.9862,116.3085", "北京市八一学校,北京市海淀区苏州街29号,39.9743,116.3069",
			"五道口学校,北京市海淀区成府路,39.9927,116.3380", "清华大学附属中学,北京市海淀区中关村北大街,40.0061,116.3232",
			"北京市育英学校,北京市海淀区万寿路南口,39.9082,116.2826" };
	private MKSearchListener listener;
	private ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Unlike Baidu, which asks its servers, this only filters the six places above: the name must
	 * contain key, and the distance must be within radius metres, at about 0.111 m per
	 * micro-degree.
	 */
	public int poiSearchNearBy(String key, GeoPoint pt, int radius) {
		found = new ArrayList<MKPoiInfo>();
		for (String place : PLACES) {
			String[] f = place.split(",");
			MKPoiInfo p = new MKPoiInfo();
			p.name = f[0];
			p.address = f[1];
			p.pt = new GeoPoint((int) (Double.parseDouble(f[2]) * 1E6), (int) (Double.parseDouble(f[3]) * 1E6));
			double dy = (p.pt.getLatitudeE6() - pt.getLatitudeE6()) * 0.111;
			double dx = (p.pt.getLongitudeE6() - pt.getLongitudeE6()) * 0.111
					* Math.cos(Math.toRadians(pt.getLatitudeE6() / 1E6));
			if (p.name.contains(key) && Math.sqrt(dx * dx + dy * dy) <= radius)
				found.add(p);
		}
		if (found.isEmpty())
			answer(null, 100);
		else
			goToPoiPage(0);
		return 0;
	}

	public int goToPoiPage(int page) {
		if (page < 0 || page * 10 >= found.size())
			return -1;
		answer(new MKPoiResult(new ArrayList<MKPoiInfo>(found.subList(page * 10,
				Math.min(found.size(), page * 10 + 10)))), 0);
		return 0;
	}

	public void destory() {
		listener = null;
	}

	private void answer(final MKPoiResult result, final int error) {
		final int total = found.size();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result, total, error);
			}
		});
	}
}

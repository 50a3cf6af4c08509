package com.valnenix.lingjie;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valnenix.data.Data;

/**
 * 定位: holds the Baidu location client and keeps the last fix in Data.
 */
public class LocationApplication implements BDLocationListener {

	public interface LocationImp {
		void location();
	}

	private static LocationApplication instance = null;

	public LocationClient mLocationClient;
	private LocationImp locationImp;

	private LocationApplication(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	public static synchronized LocationApplication getInstance(Context context) {
		if (instance == null) {
			instance = new LocationApplication(context);
		}
		return instance;
	}

	public void setLocationImp(LocationImp imp) {
		locationImp = imp;
	}

	/** A fix from the client: its coordinates and city go to Data, then the listener hears of it. */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		Data data = Data.getInstance();
		data.latitude = location.getLatitude();
		data.longitude = location.getLongitude();
		String city = location.getCity();
		if (city != null && city.length() > 0) {
			// Data keeps city names without the "市" suffix (default "青岛").
			data.cityname = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
			data.isCity = true;
		}
		if (locationImp != null) {
			locationImp.location();
		}
	}
}

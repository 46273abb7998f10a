/*
 * Keeps one AMap location client that reports continuous high-accuracy fixes to this object every
 * 3 seconds. Each fix goes to every registered listener in registration order, and then latitude,
 * longitude and address are stored through SPUtils. getSharedInstance creates the single instance
 * lazily. startLocation rebuilds the client after destroyLocation has cleared it, and
 * reStartLocation destroys, rebuilds and starts, in that order.
 */
package cn.ixsarex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taldavo.tsa.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class TsaLocationManager implements AMapLocationListener {

	/**
	 * Null after destroyLocation or when the constructor threw; startLocation then tries to create
	 * it again.
	 */
	private AMapLocationClient mLocationClient;
	/**
	 * Duplicates are allowed, so a listener added twice is called twice, and unregistering removes
	 * only one occurrence.
	 */
	private List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();

	private static TsaLocationManager mDefaultManager = null;

	private TsaLocationManager(){
		initLocationClient();
	}

	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//可选，设置是否gps优先
		mOption.setGpsFirst(true);
		//可选，设置请求超时时间
		mOption.setHttpTimeOut(30000);
		//可选，设置定位间隔
		mOption.setInterval(3000);
		//可选，设置是否返回逆地理地址信息
		mOption.setNeedAddress(true);
		//可选，设置是否单次定位
		mOption.setOnceLocation(false);
		//可选，设置是否等待设备wifi刷新
		mOption.setOnceLocationLatest(false);
		//可选， 设置网络请求的协议
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		//可选，设置是否使用传感器
		mOption.setSensorEnable(false);
		//可选，设置是否开启wifi扫描
		mOption.setWifiScan(true);
		//可选，设置是否使用缓存定位
		mOption.setLocationCacheEnable(false);
		mOption.setMockEnable(false);

        return mOption;
	}

	public interface LocationListener {
		void onLocationCallback(int locationType, double lat, double lng, String address);
	}

	/**
	 * synchronized keeps concurrent first calls from building two instances and two clients.
	 */
	public static synchronized TsaLocationManager getSharedInstance(){
		if (mDefaultManager == null) {
			mDefaultManager = new TsaLocationManager();
		}

		return mDefaultManager;
	}

	private void initLocationClient() {
		// The client's constructor declares Exception; when it throws, mLocationClient stays null.
		try {
			mLocationClient = new AMapLocationClient(MyApplication.getContext());
			mLocationClient.setLocationOption(getDefaultOption());
			mLocationClient.setLocationListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroyLocation() {
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
    
	/**
	 * Listeners run before anything is persisted, and values are forwarded and stored as the
	 * client delivers them.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		int locationType = amapLocation.getLocationType();

		double lat = amapLocation.getLatitude();
		double lng = amapLocation.getLongitude();
		String address = amapLocation.getAddress();

		for (int i = 0; i < mLocationListeners.size(); i++) {

			mLocationListeners.get(i).onLocationCallback(locationType, lat, lng, address);
		}

		Context context = MyApplication.getContext();

		// 持久存储经纬度
		SPUtils.put(context, "lat", lat);
		SPUtils.put(context, "lng", lng);

		// A null or empty address is stored as "" so that an older stored address is overwritten
		// rather than kept.
		if(! TextUtils.isEmpty(address)){
			SPUtils.put(context, "ADDRESS", address);
		}else{
			SPUtils.put(context, "ADDRESS", "");
		}
	}
    
	/**
	 * Destroying first releases the old client, so the new one gets the default options and this
	 * listener again.
	 */
	public  void reStartLocation() {
		destroyLocation();
		initLocationClient();
		startLocation();
	}

	public void registerLocationListener(LocationListener locationListener) {
		mLocationListeners.add(locationListener);
	}

	public void startLocation() {
		if (mLocationClient == null) {
			initLocationClient();
		}

		// Still null when the client could not be made.
		if (mLocationClient != null) {
			mLocationClient.startLocation();
		}
	}

	/**
	 * Unlike destroyLocation, this keeps the client, so startLocation resumes without rebuilding
	 * it.
	 */
	public void stopLocation() {

		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}

	public void unRegisterLocationListener(LocationListener locationListener) {
		mLocationListeners.remove(locationListener);
	}
}

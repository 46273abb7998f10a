/*
 * Application subclass that stores itself in a static field at startup and fills public static
 * coordinate pairs from the platform LocationManager. When GPS is enabled, it seeds the GPS pair
 * from the best provider's last known fix and keeps that pair updated through a registered
 * listener. Otherwise it copies the network provider's last known fix into the network pair once.
 * Each value starts at 0 and keeps it until a fix is read.
 */
package com.taldavo.tsa;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.Button;

public class TSA_Application extends Application {
	public class CellIDInfo {
		public int cellId;
		public int locationAreaCode;
		public String mobileCountryCode;//国家代码
		public String mobileNetworkCode;//运营商代码
		public String radioType;
	}

	private static final int TYPE = 1;
	private static Application application;
	public static double latitudeGps = 0, longitudeGps = 0;
	public static double latitudeGprs = 0, longitudeGprs = 0;
	private CdmaCellLocation location = null;
	private Button btnGetInfo = null;
	@Override
    public void onCreate() {
        super.onCreate();
        
        // Stored before location setup, so from here on getApplication returns this instance.
        application = this;
        setLocationListener();
   
    }
	void setLocationListener(){
		LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		//判断GPS是否为打开状态
		if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			getGpsLocation();
		}else {
			try {
				// With no known network fix, getLastKnownLocation returns null. The exception from
				// getLatitude is caught, so the network pair keeps its previous values.
				Location mlLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				latitudeGprs = mlLocation.getLatitude();
				longitudeGprs = mlLocation.getLongitude();
			}catch (Exception e) {
				return;
			}
		}
	}
	  private void getGpsLocation() {
	        try {
	            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	            Criteria criteria = new Criteria();
	            //设置为最大精度
	            criteria.setAccuracy(Criteria.ACCURACY_FINE);
	            criteria.setAltitudeRequired(false);
	            criteria.setBearingRequired(false);
	            criteria.setCostAllowed(true);
	            //设置低耗电
	            criteria.setPowerRequirement(Criteria.POWER_LOW);
	            //获取最佳服务对象
	            String provider = locationManager.getBestProvider(criteria, true);
	            // The last known fix gives a value before the first update arrives. It may be
	            // null, which updateToNewLocation ignores.
	            Location location = locationManager.getLastKnownLocation(provider);
	            updateToNewLocation(location);
	            // Asks the chosen provider for updates at least 10000 ms and 10 m apart; while
	            // registered, the listener keeps the GPS pair current.
	            locationManager.requestLocationUpdates(provider, 10000, 10, new LocationListener() {
	                @Override
	                public void onLocationChanged(Location location) {
	                    updateToNewLocation(location);
	                }

	                @Override
	                public void onStatusChanged(String provider, int status, Bundle extras) {

	                }

	                @Override
	                public void onProviderEnabled(String provider) {

	                }

	                @Override
	                public void onProviderDisabled(String provider) {
	                    // Passing null leaves the GPS pair at the last stored fix instead of
	                    // clearing it.
	                    updateToNewLocation(null);
	                }
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	    private void updateToNewLocation(Location location) {
	        if (location != null) {
				latitudeGps = location.getLatitude();
				longitudeGps = location.getLongitude();
	        }
	    }
	    public static  Application getApplication() {
	        return application != null ? application : MyApplication.getInstance();
	    }
}

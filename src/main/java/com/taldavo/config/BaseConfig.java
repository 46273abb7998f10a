/*
 * Holds app-wide static settings for the timestamp client: partner credentials used for request
 * signing, storage folders under external storage, file suffixes and icon resource ids, and
 * mutable session fields such as the user name and balance. Folder paths are fixed once, when the
 * class loads. phoneModel() and getPackageManager() fill their caches on first call, and
 * getVersionCode() reads the installed versionCode through that cached PackageManager.
 */
package com.taldavo.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.taldavo.tsa.R;
import com.taldavo.tsa.TSA_Application;

import java.io.File;

public class BaseConfig {
	public static final String ENCODING="UTF-8";
	public static final String SYSTEM_TYPE = "android";
	public static final String PROTOCOL = "http";
	/**
	 * Sent as partnerId and, together with PARTNER_KEY, used to sign apply requests in
	 * GetFileTsaAction; neither is final, so both can be reassigned at run time.
	 */
	public static String PARTNER_ID = "YOUR_PARTNER_ID";
	public static String PARTNER_KEY = "YOUR_PARTNER_KEY";
	public static final String VERIFY_TSA_URL = "api.timestamp-service.example/j/verify";
	public static final String APPLY_TSA_URL = "api.timestamp-service.example/j/gettsa";
    public static final String LOGIN_TSA_URL = "api.timestamp-service.example/j/login";
	public static final String REGISTER_TSA_URL="http://app.timestamp-service.example/register";
	public static final String UPDATE_VERSION="http://download.timestamp-service.example/m/update/update.xml";
	public static final String DOWNLOAD_APK="http://download.timestamp-service.example/m/tsaapk";
	public static final String LOCAL_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
	/**
	 * This is set after LOCAL_SDCARD_PATH because static fields initialise in textual order. If no
	 * card is mounted when the class loads, getLocalPath() returns "" and every folder below
	 * becomes the relative path tsa/..., which is never recomputed.
	 */
	public static final String TSA_ROOT_PATH =  getLocalPath() + "tsa" + File.separator;
	public static final String TSA_RECORD_PATH =  TSA_ROOT_PATH + "录音" + File.separator;
	public static final String TSA_PHONE_RECORD_PATH =  TSA_ROOT_PATH + "通话录音" + File.separator;
	public static final String TSA_IMG_PATH =  TSA_ROOT_PATH + "图片" + File.separator;
	public static final String TSA_VIDEO_PATH =  TSA_ROOT_PATH + "录像" + File.separator;
	public static final String TSA_DATA_PATH =  TSA_ROOT_PATH + ".tsa" + File.separator;
	//判断sd卡是否被挂载
    public static boolean isSdPresent() 
    {
           
            return Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED);  
    }
    /**
   	 * 获取手机型号.
   	 */
   	public static String phoneModel() 
       {
        // Replaces the placeholder on first use: a null, empty or any-case "unknown" value is
        // swapped for Build.MODEL, and later calls return the cached value directly.
        if (phoneModel == null || phoneModel.equals("") || phoneModel.toUpperCase().equals("UNKNOWN")) 
        {
                    if (Build.MODEL != null) 
                    {
                            phoneModel = Build.MODEL;
                    }
            }
            return phoneModel;
    }
  //存储根目录，无sd卡时为空
    public static String getLocalPath() 
    {
          String path = "";
          if (isSdPresent()) 
          {
                  path = LOCAL_SDCARD_PATH;   
          }
          
          return path;
    }

    /**
     * Starts as the placeholder that phoneModel() looks for.
     */
    private static String phoneModel = "UNKNOWN";
    public static String phoneNumber = "UNKNOWN";
    
    public static final String SP_CONFIG_NAME = "config";
	
	public static final String SP_CLIENT_STATUS = "CLIENT_STATUS";    
	
    public static String USER_NAME = "";

    public static String REAL_NAME = "";
    /**
     * Local copy of the balance; GetTsaFileTask lowers it by one after each successful timestamp
     * without asking the server.
     */
    public static Long ACCOUNT_BALANCE = 0L;
    public static boolean loginStatus = false;
    
    public static boolean  firstUsed= true;

    public static String PHOTO_SUFFIX=".jpg";
    
    public static String VIDEO_SUFFIX=".mp4";
    
    public static String AUDIO_SUFFIX=".3gpp";
    
    public static String TSA_SUFFIX=".tsa";
    
    public static int PHOTO_ICO =R.drawable.photo_file_selected;
    
    public static int VIDEO_ICO= R.drawable.video_file_selected;
    
    public static int AUDIO_ICO=R.drawable.audio_file_selected;
    
    public static int TSA_ICO=R.drawable.tsa_file;

    private static PackageManager pm = null;
    
    public static PackageManager getPackageManager() 
    {
	 // Cached lazily; TSA_Application.getApplication() must already be set before the first call.
	 if (pm == null)
	 {
		 pm = TSA_Application.getApplication().getBaseContext().getPackageManager();
	 }
	 return pm;
    }
    
    public static int getVersionCode()
    {
    	// Any lookup failure, including an unknown package name, is printed and leaves 0 as the
    	// result, which GetFileTsaAction then sends as versionCode.
    	int code = 0;
    	try 
    	{
    		String packageName = TSA_Application.getApplication().getBaseContext().getPackageName(); 
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,0); 
			code=packageInfo.versionCode;
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			e.printStackTrace();
		} 
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
		
    	return code;
    }
}

/*
 * Shares one session LoginInfo and a lazily opened private SharedPreferences file, named by
 * BaseConfig.SP_CONFIG_NAME, across the app.
 */
package com.taldavo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavo.http.model.LoginInfo;
import com.taldavo.tsa.TSA_Application;

public class TsaConfig 
{
	public static SharedPreferences commonSharedPreferences = null;
	/**
	 * Read by GetTsaFileTask, which passes its secret as the password.
	 */
	public static LoginInfo loginInfo =  new LoginInfo();
	public static SharedPreferences getCommonSharedPreferences() 
	{
		if (commonSharedPreferences == null) 
		{
			commonSharedPreferences = TSA_Application.getApplication().getBaseContext().getSharedPreferences(BaseConfig.SP_CONFIG_NAME, Context.MODE_PRIVATE);
		}
		return commonSharedPreferences;
	}

}

/*
 * Runs a timestamp request for one file off the UI thread and reports the outcome. onPreExecute
 * shows a progress dialog, and doInBackground calls GetFileTsaAction.getFileTSA with the shared
 * TsaConfig.loginInfo and its secret. onPostExecute then dismisses the dialog and shows a toast
 * chosen by the returned status code.
 */
package com.taldavo.http.connector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.taldavo.config.BaseConfig;
import com.taldavo.config.TsaConfig;
import com.taldavo.http.model.GetTsaInfo;
import com.taldavo.tsa.MainActivity;
import com.taldavo.tsa.MyApplication;
import com.taldavo.util.AndroidUtils;

public class GetTsaFileTask extends AsyncTask
{
	private Activity activity = null;
	private ProgressDialog pd = null;
	private String photoFile = "";
	public GetTsaFileTask(Activity activity,String photoFile)
    {
    	this.activity = activity;
    	this.photoFile = photoFile;
    }
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
 
        if (activity != null) 
        {
        	pd = AndroidUtils.buildDialog(activity, "正在获取时间戳，请稍候...", -1);
            pd.show();
        }
    }
 
    @Override
    protected Object doInBackground(Object... params) 
    {
    	GetFileTsaAction getFileTsaAction = new GetFileTsaAction();
    	// The activity is passed through so writeByteToFile can post its notice; an empty secret
    	// makes getFileTSA return without sending anything.
    	return getFileTsaAction.getFileTSA(activity, TsaConfig.loginInfo, TsaConfig.loginInfo.secret, photoFile);
    }
 
    @Override
    protected void onPostExecute(Object result) 
    {
    	GetTsaInfo imgInfo = (GetTsaInfo)result;
    	if (pd != null) 
        {
            pd.dismiss();
        }
    	if(imgInfo!=null)
		{
			Toast toast;
			// Status 2000 is success: the local balance drops by one, and unless
			// MainActivity.incall is set, MyApplication.getInstance().exit() is called one second
			// later.
			if(imgInfo.returnStatus==2000)
			{
				BaseConfig.ACCOUNT_BALANCE= BaseConfig.ACCOUNT_BALANCE-1;
				toast = Toast.makeText(activity, "时间戳申请成功！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
           	 toast.show();
           	 //延迟退出应用
           	if(!MainActivity.incall)
			   	{
	           	 // Handler() binds to the current thread's looper, which is the main thread here
	           	 // because onPostExecute runs there.
	           	 new Handler().postDelayed(new Runnable() 
	           	 {  
	           	        public void run()
	           	        {  
	           	             MyApplication.getInstance().exit();  
	           	        }  
	           	 }, 1000); 
			   	}
           	 // Cleared after every success, so the next success schedules the exit unless incall
           	 // is set again.
           	 MainActivity.incall= false;
			}
			else if(imgInfo.returnStatus==2001)
			{
				// Codes 2001, 4, 6 and 3 each get their own failure message; any other code falls
				// through to the generic one.
				toast = Toast.makeText(activity, "申请失败！该文件已申请时间戳！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
           	 	toast.show();
			}
			else if(imgInfo.returnStatus==4)
			{
				toast = Toast.makeText(activity, "申请失败！账户余额不足！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
           	 	toast.show();
			}
			else if(imgInfo.returnStatus==6)
			{
				toast = Toast.makeText(activity, "申请失败！用户信息不完整，请登录主站完善！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
           	 	toast.show();
			}
			else if(imgInfo.returnStatus==3)
			{
				toast = Toast.makeText(activity, "申请失败！用户名或密码错误！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
           	 	toast.show();
			}
        	else
        	{
        		toast = Toast.makeText(activity, "时间戳申请失败！", Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
           	 	toast.show();
        	}
		}
    	else
    	{
    		Toast toast = Toast.makeText(activity, "时间戳申请失败！", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
       	 	toast.show();
    	}
    }
}

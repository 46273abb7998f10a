/*
 * Runs timestamp verification off the UI thread and sends the user on according to the outcome.
 * onPreExecute shows a progress dialog, and doInBackground calls VerifyTsaAction with the stored
 * login and its secret. onPostExecute then dismisses the dialog and either opens ResultActivity or
 * shows a toast.
 */
package com.taldavo.http.connector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.taldavo.config.TsaConfig;
import cn.ixsarex.bean.TsaVerifyInfo;
import com.taldavo.tsa.ResultActivity;
import com.taldavo.tsa.model.TsaFileInfo;
import com.taldavo.util.AndroidUtils;

public class VerifyTsaTask extends AsyncTask{

	private Activity activity = null;
	private ProgressDialog pd = null;
	private TsaFileInfo info = null;
	
	public VerifyTsaTask(Activity activity, TsaFileInfo info)
	{
		this.activity = activity;
		this.info = info;
	}
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(activity != null)
		{
			pd = AndroidUtils.buildDialog(activity, "正在获取时间戳验证信息，请稍候...", -1);
			pd.show();
		}
	}
	@Override
	protected Object doInBackground(Object... params) {
		TsaVerifyInfo tsaInfo = null;
		if(this.info != null && info.media_file != null && info.tsa_file != null){
			VerifyTsaAction action = new VerifyTsaAction();
			// TsaConfig.loginInfo must be set before the task runs, because it is dereferenced
			// here to get the secret. tsa_file and media_file map to the tsaFile and imgFile
			// parameters.
			tsaInfo = action.getVerifyTSA(TsaConfig.loginInfo, TsaConfig.loginInfo.secret, info.tsa_file, info.media_file);
		}
		return tsaInfo;
	}
	
	protected void onPostExecute(Object result)
	{
		TsaVerifyInfo tsaInfo = (TsaVerifyInfo)result;
		if(pd != null){
			pd.dismiss();
		}
		// Status 3000 opens ResultActivity with success, the verification data and the media path
		// (or an empty string), and 3001 opens it with success false. Status 3 shows a
		// wrong-credentials toast, and anything else, including a null result, shows a generic
		// failure toast.
		Intent intent = new Intent(activity, ResultActivity.class);
		if(tsaInfo != null && tsaInfo.returnStatus == 3000)
		{
			intent.putExtra("success", true);
			intent.putExtra("data", tsaInfo);
			if(info != null && info.media_file != null && info.media_file.exists())
			{
				intent.putExtra("file", info.media_file.getAbsolutePath());
			}
			else
			{
				intent.putExtra("file", "");
			}
			activity.startActivity(intent);
		}
		else if(tsaInfo != null && tsaInfo.returnStatus ==3001){
			intent.putExtra("success", false);
			activity.startActivity(intent);
		}
		else if(tsaInfo != null && tsaInfo.returnStatus == 3){
			Toast toast = Toast.makeText(activity, "用户名或密码错误，无法验证。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(activity, "验证失败。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}

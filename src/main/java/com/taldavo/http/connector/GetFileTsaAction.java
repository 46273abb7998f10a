/*
 * Requests a timestamp for a local file and saves the returned token beside it as a .tsa file.
 * getFileTSA hashes the file with SHA-1, builds signed form parameters from BaseConfig and the GPS
 * or network location held by TSA_Application, and posts them through HttpShotConnector. Status
 * and message are read from the response cookie. Only on status 2000 with a non-empty body is the
 * JSON parsed and its Base64 timestamp written by writeByteToFile.
 */
package com.taldavo.http.connector;

import android.app.Activity;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldavo.config.BaseConfig;
import com.taldavo.http.model.GetTsaInfo;
import com.taldavo.http.model.LoginInfo;
import com.taldavo.tsa.TSA_Application;
import com.taldavo.util.ConvertFileNameUtil;
import cn.ixsarex.utils.MD5Util;
import cn.ixsarex.utils.SHA1Util;
import cn.ixsarex.utils.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class GetFileTsaAction 
{
	public GetTsaInfo getFileTSA(Activity activity,LoginInfo userinfo, String pass, String fileName) 
	{
		GetTsaInfo imageInfo = new GetTsaInfo();
		
 		// A null or empty argument, or a missing file, skips the request and returns a freshly
 		// constructed GetTsaInfo with its default fields.
 		if(userinfo!=null && pass!=null && !pass.equals("") && fileName !=null && !fileName.equals(""))
 		{
 			File f=new File(fileName);
 			if(f.exists())
 			{
 				String hash=SHA1Util.SHA1EncodeFileHex(f.getAbsolutePath()).toUpperCase();
 				if(hash!=null&&!hash.equals(""))
 				{
 					try
 					{
 						HttpShotConnector http=new HttpShotConnector();
 						List<NameValuePair> params = new ArrayList<NameValuePair>();
 						params.add(new BasicNameValuePair("partnerId",BaseConfig.PARTNER_ID));
 						params.add(new BasicNameValuePair("userName",userinfo.userName));
 						// The server receives the upper-case MD5 of the password, not the password
 						// itself.
 						params.add(new BasicNameValuePair("userKey",MD5Util.getMD5code(pass).toUpperCase()));
 						params.add(new BasicNameValuePair("dataHashAlgorithm","sha1"));
 						params.add(new BasicNameValuePair("dataHash",hash));
 						params.add(new BasicNameValuePair("dataName",f.getName()));
 						params.add(new BasicNameValuePair("deviceModel",BaseConfig.phoneModel()));
 						params.add(new BasicNameValuePair("systemType",BaseConfig.SYSTEM_TYPE));
 						params.add(new BasicNameValuePair("versionCode",String.valueOf(BaseConfig.getVersionCode())));
 						// GPS coordinates are sent only when both are non-zero; otherwise the
 						// network-derived pair is sent, even if it is zero too.
 						if(TSA_Application.latitudeGps!=0&&TSA_Application.longitudeGps!=0)
 						{
 							params.add(new BasicNameValuePair("longitude",String.valueOf(TSA_Application.longitudeGps)));
 							params.add(new BasicNameValuePair("latitude",String.valueOf(TSA_Application.latitudeGps)));
 						}
 						else
 						{
 							params.add(new BasicNameValuePair("longitude",String.valueOf(TSA_Application.longitudeGprs)));
 							params.add(new BasicNameValuePair("latitude",String.valueOf(TSA_Application.latitudeGprs)));
 						}
 						// A random value from 0 to 99999998 for each request.
 						params.add(new BasicNameValuePair("tokenCode",String.valueOf(new Random().nextInt(99999999))));
 						// The signature is computed over the list as built so far, so every
 						// parameter it must cover has to be added above this line.
 						params.add(new BasicNameValuePair("signCode",http.getSign(params,BaseConfig.PARTNER_KEY).toUpperCase()));

 		    			URI uri=http.getRequestUri(BaseConfig.APPLY_TSA_URL, "", params);
 		 				if(uri!=null)
 		 				{
 		 					HttpPost httpRequest = new HttpPost(uri); 
 		 					
 		 					ResponseContent rc=http.getHttpResponse(httpRequest);
 		 					if(rc!=null)
 		 					{
 		 						GetTsaInfo imageInfo0=new GetTsaInfo();
 		 						imageInfo=new GetTsaInfo();
 		 						// Status and message come from the cookie, not the body; the body
 		 						// is parsed only when that status is 2000.
 		 						imageInfo0.setContent(rc.responseCookie);
 		 						if (imageInfo0.returnStatus==2000&&rc.responseBytes!=null&&rc.responseBytes.length>0)
 		 						{
 		 							String retcontent = new String(rc.responseBytes, "UTF-8");
 		 	    	 				String retcontent1 = StringTools.GetURLDecoder(retcontent, "");
 		 	    	 				
 		 							imageInfo = new Gson().fromJson(retcontent1, GetTsaInfo.class);
 		 							
 		 							byte[]bb=Base64.decode(imageInfo.timestamp, Base64.DEFAULT);
 		 					   		if (writeByteToFile(activity, f, bb).equals(""))
 		 					   			imageInfo0.returnStatus = -1;
 		 						}
 		 						// The cookie status overrides whatever the JSON held. For example,
 		 						// a 2000 response whose file write failed returns -1.
 		 						imageInfo.returnStatus=imageInfo0.returnStatus;
 		 						imageInfo.returnMessage=imageInfo0.returnMessage;
 		 					}
 		 				}
 					}
 					catch(Exception e)
 					{
 						e.printStackTrace();
 					}
 				}
 			}
 		}

		return imageInfo;
	}
	//将时间戳数据保存为.tsa文件，已存在的.tsa文件先删除
	private  String writeByteToFile(Activity act, File f, byte[] b) 
	{
		// Returns the written .tsa path, or "" when the inputs are empty or any step throws.
		String path = "";
		FileOutputStream fos = null;
		if(f!=null && b!=null && b.length>0)
		{
			try 
			{
				String tsaFileName=ConvertFileNameUtil.formFileToTSA(f);
				File file = new File(tsaFileName);
				// An existing .tsa file is deleted and rewritten, and the notice is posted with
				// runOnUiThread because this is called from GetTsaFileTask.doInBackground. Parent
				// folders are created only when no file existed.
				if(file.exists())
				{
					file.delete();
					act.runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(act,tsaFileName+"文件删除成功！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
				else if (!file.getParentFile().exists()) 
				{
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				fos = new FileOutputStream(tsaFileName);
				fos.write(b);
				fos.flush();
				path = tsaFileName;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					if (fos != null) 
					{
						fos.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return path;
	}
}

/*
 * Logs a user in by sending a signed POST through HttpShotConnector and turning the reply into a
 * LoginInfo. The parameters travel in the query string, with no request body. The status and
 * message come from LoginInfo.setContent applied to the response cookies, and the JSON body is
 * parsed only when that status is 1000.
 */
package com.taldavo.http.connector;

import com.google.gson.Gson;
import com.taldavo.config.BaseConfig;
import com.taldavo.http.model.LoginInfo;
import cn.ixsarex.utils.MD5Util;
import cn.ixsarex.utils.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class LoginAction {
	public LoginInfo userLogin(String userName, String pass)
	{
		LoginInfo return_loginInfo = null;
		if(userName != null && !userName.equals("") && pass != null && !pass.equals(""))
		{
			try{
				HttpShotConnector http = new HttpShotConnector();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// getSign hashes the values in this order, so adding or moving an entry changes
				// signCode. signCode itself is added after signing and is not part of the hash.
				list.add(new BasicNameValuePair("partnerId", BaseConfig.PARTNER_ID));
				list.add(new BasicNameValuePair("userName", userName));
				// The password goes out only as its upper-case MD5 digest.
				list.add(new BasicNameValuePair("userKey", MD5Util.getMD5code(pass).toUpperCase()));
				list.add(new BasicNameValuePair("deviceModel", BaseConfig.phoneModel()));
				list.add(new BasicNameValuePair("systemType", "android"));
				list.add(new BasicNameValuePair("versionCode", String.valueOf(BaseConfig.getVersionCode())));
				// nextInt(99999999) gives a random value from 0 to 99999998, which also feeds the
				// signature.
				list.add(new BasicNameValuePair("tokenCode", String.valueOf(new Random().nextInt(99999999))));
				list.add(new BasicNameValuePair("signCode", http.getSign(list,BaseConfig.PARTNER_KEY).toUpperCase()));
				
				URI uri = http.getRequestUri("api.service.example/j/login","", list);
				if(uri != null)
				{
					HttpPost post = new HttpPost(uri);
					ResponseContent responsecontent = http.getHttpResponse(post);
					if(responsecontent != null)
					{
						LoginInfo info = new LoginInfo();
						// If the status is not 1000 or the body is empty, the returned LoginInfo
						// holds only the status and message copied below. Null is returned for
						// blank inputs, a null URI, a null response or an exception.
						return_loginInfo = new LoginInfo();
						info.setContent(responsecontent.responseCookie);
						if(info.returnStatus == 1000 && responsecontent.responseBytes != null && responsecontent.responseBytes.length > 0){
							String retcontent = new String(responsecontent.responseBytes, "UTF-8");
							retcontent = StringTools.GetURLDecoder(retcontent, "");
							return_loginInfo = new Gson().fromJson(retcontent, LoginInfo.class);
						}
						return_loginInfo.returnStatus = info.returnStatus;
						return_loginInfo.returnMessage = info.returnMessage;
					}
				}
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return return_loginInfo;
	}
}

/*
 * Asks the verify endpoint to check a timestamp file against an image file for a logged-in user.
 * The timestamp file is sent Base64-encoded and the image as an upper-case SHA-1 hex digest, both
 * inside a signed query string built like the login request. The status and message come from
 * TsaVerifyInfo.setContent on the response cookies. The JSON body is parsed only when the status
 * is 3000.
 */
package com.taldavo.http.connector;

import android.util.Base64;

import com.google.gson.Gson;
import com.taldavo.config.BaseConfig;
import com.taldavo.http.model.LoginInfo;
import cn.ixsarex.bean.TsaVerifyInfo;
import com.taldavo.util.FileUtils;
import cn.ixsarex.utils.MD5Util;
import cn.ixsarex.utils.SHA1Util;
import cn.ixsarex.utils.StringTools;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class VerifyTsaAction {

	public TsaVerifyInfo getVerifyTSA(LoginInfo userinfo, String pass ,File tsaFile ,File imgFile){
		TsaVerifyInfo return_userinfo = null;
		// Both files must be non-null, because exists() is called on them outside the try block. A
		// missing file returns null.
		if(userinfo!=null && pass != null && !pass.equals("") && tsaFile.exists() &&imgFile.exists()){
			// Base64.DEFAULT breaks its output into lines, and the whole text, line breaks
			// included, becomes the timestamp value in the signed list.
			String base64 = Base64.encodeToString(FileUtils.readFileToBytes(tsaFile.getAbsolutePath()), Base64.DEFAULT);
			String hash = SHA1Util.SHA1EncodeFileHex(imgFile.getAbsolutePath()).toUpperCase();
			if(hash!= null && !hash.equals(""))
			{
				try{
					HttpShotConnector http = new HttpShotConnector();
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("partnerId", BaseConfig.PARTNER_ID));
					list.add(new BasicNameValuePair("userName", userinfo.userName));
					list.add(new BasicNameValuePair("userKey", MD5Util.getMD5code(pass).toUpperCase()));
					list.add(new BasicNameValuePair("dataHashAlgorithm", "sha1"));
					list.add(new BasicNameValuePair("dataHash", hash));
					list.add(new BasicNameValuePair("tokenCode", String.valueOf(new Random().nextInt(99999999))));
					list.add(new BasicNameValuePair("timestamp", base64));
					// getSign hashes the values in exactly this order, so the long timestamp
					// string is part of the signature, while signCode is not.
					list.add(new BasicNameValuePair("signCode", http.getSign(list,BaseConfig.PARTNER_KEY).toUpperCase()));
					
					
					URI uri = http.getRequestUri("api.service.example/j/verify","", list);
					if(uri != null)
					{
						HttpPost post = new HttpPost(uri);
						ResponseContent responsecontent = http.getHttpResponse(post);
						if(responsecontent != null)
						{
							TsaVerifyInfo info = new TsaVerifyInfo();
							// Any status other than 3000, or an empty body, leaves a blank
							// TsaVerifyInfo holding only the copied status and message.
							return_userinfo = new TsaVerifyInfo();
							info.setContent(responsecontent.responseCookie);
							if(info.returnStatus == 3000 && responsecontent.responseBytes != null && responsecontent.responseBytes.length > 0)
							{
								String retcontent = new String(responsecontent.responseBytes, "UTF-8");
								retcontent = StringTools.GetURLDecoder(retcontent, "");
								return_userinfo = new Gson().fromJson(retcontent, TsaVerifyInfo.class);
							}
							
							return_userinfo.returnStatus = info.returnStatus;
							return_userinfo.returnMessage = info.returnMessage;
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return return_userinfo;
	}
}

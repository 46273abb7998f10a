/*
 * Sends Apache HttpClient requests and packages their results, and provides helpers that build the
 * pieces of a request. Callers put parameters in a NameValuePair list, sign it with getSign, turn
 * it into a query-string URI with getRequestUri, and pass the request to getHttpResponse. That
 * method creates a fresh client for each call and copies the client's cookies and the response
 * headers into a ResponseContent. For status 200 it also reads the body, through the gzip or plain
 * reader chosen by the Content-Encoding header. Because each client is shut down after its call,
 * setCookieMap and setRequestHeaders are the way to carry cookies into a later request.
 */
package com.taldavo.http.connector;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.MD5Util;
import cn.ixsarex.utils.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpShotConnector {
	
	/*请求超时时间*/
	final int connTimeout = 15000;
	
	/*响应超时时间*/
	final int soTimeout = 30000;
	
	/**
	 * 为HttpClient注册https协议的SSLSocketFactory
	 * @param client
	 * @return
	 */
	public HttpClient setSSLToClient(HttpClient client)
	{
		// A null client is returned as null, and nothing is registered.
		if(client != null)
		{
			try {
				// The key store is created by type only. If any of the four caught exceptions
				// occurs, the stack trace is printed and the same client comes back without the
				// https scheme.
				KeyStore trustStore = KeyStore.getInstance("BKS");
				SSLSocketFactory sf = new SSLSocketFactory(trustStore);
				Scheme sch = new Scheme("https", sf, 2014);
				client.getConnectionManager().getSchemeRegistry().register(sch);
				return client;
			}catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		}
		return client;
	}
	
	/**
	 * 获取响应流并将放入ReponseContent实体供后续调用
	 * @param request http请求实体基类
	 * @return responseContent 存放所有响应数据以及参数
	 */
	public ResponseContent getHttpResponse(HttpRequestBase request)
	{
		HttpClient client = null;
		InputStream in = null;
		ResponseContent rc = null;
		boolean iszip = false;
		
		try{
			// rc is created before the null check, so a null request yields an empty
			// ResponseContent rather than null.
			rc = new ResponseContent();
			if(request != null){
				
				// Each call builds its own client, so the cookie store read below holds only
				// cookies set during this exchange. The finally block shuts down its connection
				// manager.
				client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);//请求超时
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);            //响应超时
				HttpResponse response = client.execute(request);              //发送请求，得到响应
				
				// Cookies and headers are recorded for every response, whatever its status.
				rc.responseCookie = getResponseCookie(client);                //获取响应Cookie
				rc.responseHeaders = getResponseHeaders(response);
				
				// Only a 200 response has its body read. Any other status returns rc with cookies
				// and headers, but responseBytes stays null.
				if(response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200)
				{
					/* 获取 headers的Content-Encoding */
					if(rc.responseHeaders != null && rc.responseHeaders.get("Content-Encoding") != null 
							&& rc.responseHeaders.get("Content-Encoding").equals("gzip"))
					{
						iszip = true;
					}
					
					HttpEntity entity = response.getEntity();              //获取响应保文实体
					if(entity != null)
					{
						in = entity.getContent();                          //获取包文响应流
						if(in != null){
							if(iszip)
							{
								rc.responseBytes = getZipResponse(in);
							}				
							else
							{
								rc.responseBytes = getNoZipResponse(in);
							}
							// Both readers return null only after an IOException, and that turns
							// the whole result into null here.
							if(rc.responseBytes == null) return null;
						}
					}
				}
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			try{
				if(in != null) in.close();
				if(client != null) client.getConnectionManager().shutdown();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rc;
	}
	
	/**
	 * 获取未压缩的返回byte[]
	 * @param in 当前返回数据获得的InputStream
	 * @return data 当前返回得到的byte[]
	 */
	private byte[] getNoZipResponse(InputStream in)
	{
		ByteArrayOutputStream bos = null;
		byte[] data = null;
		try{
			if(in != null){
				bos = new ByteArrayOutputStream();
				// Reads in chunks of up to 1024 bytes until read returns -1. For example, reads of
				// 1024, 1024 and 952 bytes build a 3000-byte array.
				byte[] buffer = new byte[1024];
				int readLength = -1;
				while((readLength = in.read(buffer)) != -1){
					bos.write(buffer, 0, readLength);
				}
				data = bos.toByteArray();
			}
		}catch (IOException e) {
			// On an IOException data stays null, which getHttpResponse treats as a failure.
			e.printStackTrace();
		}finally{
			if(bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	/**
	 * 获取Content-Encoding=gzip的返回byte[]
	 * @param in 当前返回数据获得的InputStream
	 * @return data 当前返回得到的byte[]
	 */
	private byte[] getZipResponse(InputStream in)
	{
		GZIPInputStream gzip = null;
		ByteArrayOutputStream bos = null;
		byte[] data = null;
		try{
			if(in != null){
				// GZIPInputStream reads the gzip header in its constructor. A body that is not
				// gzip therefore fails here with an IOException, and null is returned.
				gzip = new GZIPInputStream(in);
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int readLength = -1;
				while((readLength = gzip.read(buffer)) != -1){
					bos.write(buffer, 0, readLength);
				}
				data = bos.toByteArray();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(bos != null){
					bos.flush();
					bos.close();
				}
				// Closing gzip also closes the wrapped entity stream.
				if(gzip != null){
					gzip.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	
	/**
	 * 向HttpRequestBase request 中动态设置HttpHeader
	 * @param request 当前http请求
	 * @param httpHeaders 需要设置的请求头键值对
	 * @return request 当前http请求
	 */
	public HttpRequestBase setRequestHeaders(HttpRequestBase request, Map<String, String> httpHeaders)
	{
		// req stays null when either argument is null, so that case returns null instead of the
		// request. After an exception, the request is returned with whatever headers were added
		// before it.
		HttpRequestBase req = null;
		if(request != null && httpHeaders != null){
			try{
				req = request;
				for(Entry<String, String> entry : httpHeaders.entrySet())
				{
					// addHeader appends, so a name already on the request gets a second header
					// rather than a replacement.
					req.addHeader(entry.getKey(), entry.getValue());
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return request;
			}
		}
		return req;
	}
	
	
	/**
	 * 获取当前请求的cookie并存为Map<String, String> 对象
	 * @param httpClient 当前HttpClient
	 * @return map ResponseCookie对象Map
	 */
	public Map<String, String> getResponseCookie(HttpClient httpClient)
	{
		Map<String, String> map = null;
		if(httpClient != null){
			try{
				// The cast requires a DefaultHttpClient. Any other client type throws
				// ClassCastException, which the catch turns into null.
				CookieStore cookieStore =  ((DefaultHttpClient)httpClient).getCookieStore();
				if(cookieStore == null) return null;
				List<Cookie> cookies = cookieStore.getCookies();
				if(cookies != null){
					map = new HashMap<String, String>();
					// Cookies that share a name overwrite each other, so the last one listed wins.
					// Domain and path are dropped.
					for(Cookie cookie : cookies){
						map.put(cookie.getName(), cookie.getValue());
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return map;
	}
	
	/**
	 * 获取当前返回所有响应头信息
	 * @param response httpClient响应
	 * @return Map 当前返回所有响应头
	 */
	public Map<String, String> getResponseHeaders(HttpResponse response)
	{
		Map<String, String> responseHeaders = null;
		if(response != null){
			try {
				Header[] list = response.getAllHeaders();
				// A response with no headers yields null, not an empty map.
				if(list != null && list.length > 0){
					responseHeaders = new HashMap<String, String>();
					// Repeated headers, such as several Set-Cookie lines, collapse to the last
					// value.
					for(Header header : list){
						responseHeaders.put(header.getName(), header.getValue());
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return responseHeaders;
	}
	
	
	/**
	 * 设置Map<String, String> 中Cookie字段属性
	 * @param srcMap header的键值对
	 * @param cookies Cookie 的键值对
	 * @return map 设置好Cookie字段的Map
	 */
	public Map<String, String> setCookieMap(Map<String, String> srcMap, Map<String, String> cookies)
	{
		
		// The Cookie entry is written into the caller's own map and replaces any earlier Cookie
		// value. If cookies is null, the entry is an empty string.
		if(srcMap != null){
			srcMap.put("Cookie", setRequestCookieString(cookies));
		}
		return srcMap;
	}
	
	/**
	 * 返回HTTP Request对象中HttpHeaders Cookie字段值
	 * @param cookieMap 来自响应包文中的响应Cookie
	 * @return String 存放于Header中Cookie字段值
	 */
	private String setRequestCookieString(Map<String, String> cookieMap)
	{
		StringBuilder cookies = new StringBuilder("");
		String key = "";
		if(cookieMap != null)
		{
			for(Entry<String, String> entry : cookieMap.entrySet())
			{
				key = entry.getKey();
				// Entries with a null or empty key are skipped.
				if(key != null && !key.equals(""))
				{
					// Every key other than q or t (in either case) has its value URL-encoded as
					// UTF-8, while q and t values go in raw. For {sid="a b", T="x/y"} the result
					// is sid=a+b;T=x/y; with pairs in the map's iteration order.
					if(!key.toLowerCase().equals("q") && !key.toLowerCase().equals("t"))
					{
						try {
							cookies.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append(";");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else
					{
						cookies.append(key).append("=").append(entry.getValue()).append(";");
					}
				}
			}
		}
		return cookies.toString();
	}
	
	/**
	 * 签名加密处理
	 * @param params 请求后所有的参数对象
	 * @param secretKey
	 * @return String SignCode
	 */
	public String getSign(List<NameValuePair> params , String secretKey ){
		// Only the values are joined, in list order and with no separator; then the secret is
		// appended and the whole string is hashed with MD5Util. For example, values a and b with
		// secret k hash the string abk. Reordering the list changes the sign.
		StringBuilder builder = new StringBuilder();
		for (NameValuePair valuePair : params ) {
			builder.append(valuePair.getValue());
		}
		builder.append(secretKey);
		return MD5Util.getMD5code(builder.toString());
	}
	
	/**
	 * 获取完整连接
	 * @param url
	 * @param path
	 * @param params
	 * @return
	 */
	public URI getRequestUri(String url,String path,List<NameValuePair> params){
		URI uri = null;
		StringBuffer sb = new StringBuffer("");
		try{
			// uri stays null when url is null or empty, or when path or params is null.
			if(url != null && !url.equals("") && path!=null && params!=null)
			{
				// 取得参数，转化参数为 URL QueryString
				for(int i=0;i<params.size();i++)
				{
					NameValuePair entry = params.get(i);
					sb.append( entry.getName() + "=" +StringTools.GetURLEncoder(entry.getValue(),""));
					if(i < params.size() - 1) sb.append( "&" );
				}
				
				int slash = url.indexOf('/');
				uri = new URI(RestManager.sharedInstance().address("http://" + url.substring(0, slash), url.substring(slash + 1)) + "?" + sb.toString());
			}
		}catch (URISyntaxException e){
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Returns a new, empty ArrayList on each call.
	 */
	public static List<NameValuePair> getParamsList(String method)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return params;
	}
}

/*
 * Holds what getHttpResponse collects from one exchange: body bytes, cookies and headers, each of
 * which may stay null.
 */
package com.taldavo.http.connector;

import java.util.Map;

public class ResponseContent {
	
	/**
	 * 包文响应byte
	 */
	public byte[] responseBytes = null;
	
	/**
	 * 包文响应Cookie
	 */
	public Map<String, String> responseCookie = null;
	
	/**
	 * 包文响应Headers
	 */
	public Map<String, String> responseHeaders = null;
	
	public ResponseContent(){}
}

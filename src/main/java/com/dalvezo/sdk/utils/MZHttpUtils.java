/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns the response body
 * as one string, or null when any exception occurs. Form-style requests go through
 * buildOrderParam, which URL-encodes each value. The String POST converts to UTF-8 bytes and
 * delegates to the byte-array POST. Every request method disconnects in a finally block, and calls
 * block on network I/O, so they belong on a background thread.
 */
package com.dalvezo.sdk.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MZHttpUtils {

	/**
	 * Get请求
	 */
	public static String httpGet(String _url, Map<String, String> keyValueMap) {
		String retData = null;
		// An empty map yields "", so the URL ends in a bare "?".
		String paramData = buildOrderParam(keyValueMap);
		String url = _url + "?" + paramData;
		Log.d("BSPSDK",url);
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			retData = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retData;
	}

	/**
	 * 发送POST请求
	 */
	public static String httpPost(String url, String data) {
		// Encodes the string as UTF-8 and uses the octet-stream overload, not the form-encoded
		// one.
		return httpPost(url, data.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * 发送POST请求
	 */
	public static String httpPost(String _url, Map<String, String> params) {
		String retData = null;
		String paramData = buildOrderParam(params);
		InputStreamReader in = null;
		HttpURLConnection httpURLConnection = null;
		try {
			// 根据URL生成HttpURLConnection
			httpURLConnection = (HttpURLConnection) new URL(_url).openConnection();

			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			// Declares a form-encoded body, matching the key=value&key=value output of
			// buildOrderParam.
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Charset", "utf-8");
			DataOutputStream dataOutputStream = new DataOutputStream(
					httpURLConnection.getOutputStream());
			dataOutputStream.writeBytes(paramData);
			dataOutputStream.flush();
			dataOutputStream.close();
			in = new InputStreamReader(httpURLConnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			retData = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected before the reader is closed; both run whether or not
			// the request succeeded.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retData;
	}

	/**
	 * 发送POST请求
	 */
	public static String httpPost(String url, byte[] data) {
		String retData = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			Log.d("mzsdk", "httpPost = " + url);
			httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			// The raw bytes are sent unchanged as the body, unlike the Map overload, which
			// form-encodes.
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/octet-stream");
			OutputStream out = httpUrlConnection.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			InputStreamReader in = new InputStreamReader(
					httpUrlConnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			retData = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return retData;
	}

	/**
	 * 构建参数
	 */
	public static String buildOrderParam(Map<String, String> params) {
		// Pair order follows the map's keySet iteration, so a HashMap gives no fixed order while a
		// LinkedHashMap keeps insertion order.
		List<String> keys = new ArrayList<String>(params.keySet());
		StringBuilder param = new StringBuilder();
		if (keys.isEmpty()) return "";
		// The loop stops before the last key, which is appended separately, so "&" appears only
		// between pairs: {a=1, b=x y}, iterated as a then b, gives "a=1&b=x+y".
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			param.append(buildKeyValue(key, params.get(key), true));
			param.append("&");
		}
		String key = keys.get(keys.size() - 1);
		param.append(buildKeyValue(key, params.get(key), true));
		return param.toString();
	}

	/**
	 * 构建参数
	 */
	public static String buildJsonParam(Map<String, Object> params) {
		JSONObject keyJson = new JSONObject();
		List<String> keys = new ArrayList<String>(params.keySet());
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			Object value = params.get(key);
			try {
				// String values are URL-encoded before entering the JSON, so "a b" is stored as
				// "a+b". Other non-null values go in as they are, and null values are skipped.
				if (value instanceof String) {
					keyJson.put(key,
							URLEncoder.encode((String) value, "UTF-8"));
				} else if (value != null) {
					keyJson.put(key, value);
				}
			} catch (Exception e) {
				// A key whose put fails is left out, and the loop continues with the remaining
				// keys.
				e.printStackTrace();
			}

		}
		return keyJson.toString();
	}

	private static String buildKeyValue(String key, String value,
			boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		// Keys are appended as given; only the value goes through URLEncoder.
		sb.append(key);
		sb.append("=");
		if (isEncode) {
			try {
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 is reported unsupported, the raw value is used instead of failing the
				// whole parameter string.
				sb.append(value);
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}
}

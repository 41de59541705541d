/*
 * Sends one HTTP request with a new DefaultHttpClient and parses the whole response body as a
 * JSONObject. Any exception, whether from the network or from a body that is not a JSON object, is
 * logged and turned into a null return, so every caller must expect null.
 */
package com.drabevel.littledate.postget;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.util.Log;

/**
 * 发送表单（POST）或查询串（GET），把返回内容解析为 JSONObject；失败时返回 null。
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		try {
			HttpUriRequest request;
			if ("POST".equals(method)) {
				HttpPost httpPost = new HttpPost(url);
				// Parameters go in the body as a UTF-8 URL-encoded form.
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				request = httpPost;
			} else {
				// Any method other than "POST" becomes a GET. For example, params [userid=7] turn
				// url into url?userid=7.
				request = new HttpGet(url + "?"
						+ URLEncodedUtils.format(params, HTTP.UTF_8));
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String json = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JSONParser", "请求失败 " + url, e);
			return null;
		}
	}
}

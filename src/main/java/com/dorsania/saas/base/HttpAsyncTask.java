/*
 * Posts one stored analytics payload to the collector off the main thread and, when the post
 * succeeds, deletes the matching local database record so it is not sent again. doInBackground
 * takes the payload as its first argument, AES-encrypts it when JHConfig says so, and form-posts
 * it as the "params" field. onPostExecute then checks the returned status string on the main
 * thread.
 */
package com.dorsania.saas.base;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsania.saas.db.DBOptionFactory;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送数据
 * 
 * 
 */
public class HttpAsyncTask extends AsyncTask<String, Integer, String[]> {

	private Context context;
	private Map<String, String> map;

	public HttpAsyncTask(Context context, Map<String, String> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(String... params) {

		Map<String, String> data = new HashMap<String, String>();
		// isEncrypt reads JHConfig's static preferences, so a JHConfig constructor, getSaved or a
		// Context-taking getter must have run first in this process.
		if (JHConfig.isEncrypt()) {
			data.put("params", AES2.encrypt(params[0]));
		} else {
			data.put("params", params[0]);
		}

		String url;
		if (JHConfig.isTestEbable(context)) {
			url = "http://collector.example/appsta.js";
		} else {
			url = "http://collector.example/appsta.js";
		}
		try {
			HttpRequest request = HttpRequest.post(url).form(data);
			String code = String.valueOf(request.code());
			return new String[] { request.body(), code };
		} catch (HttpRequest.HttpRequestException e) {
			// 未送达（如无网络）：数据留待下次发送
			return new String[] { e.getMessage(), "0" };
		}
	}

	@Override
	protected void onPostExecute(String[] bodys) {
		// A failed request reports "0", so the record stays for a later attempt; the constructor's
		// map is what gets handed to delete.
		if (bodys[1].equals("200") || bodys[1].equals("success")) {
			DBOptionFactory.delete(context, map);
		}
		super.onPostExecute(bodys);
	}

}

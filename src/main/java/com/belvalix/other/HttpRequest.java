/*
 * Builds URLs for the promotion server at Constant.url_server and reads its JSON replies. A caller
 * turns an id and a JSONObject into a GET URL, opens it with getInputStreamFromUrl and parses the
 * reply with getJSONObjectForInputStream. The page URL is held in one static field: setUrlHtml
 * writes it and getUrlHtml reads it, so the setter must run first.
 */
package com.belvalix.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the promotion server at Constant.url_server.
 */
public class HttpRequest {

	private static String urlHtml = "";

	public static String getUrlFromParameter(int id, JSONObject data) throws UnsupportedEncodingException {
		return Constant.url_server + "?id=" + id + "&data=" + URLEncoder.encode(data.toString(), "UTF-8");
	}

	public static InputStream getInputStreamFromUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return connection.getInputStream();
	}

	public static JSONObject getJSONObjectForInputStream(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1, so a reply of any length is decoded as one
		// UTF-8 string.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	public static void setUrlHtml(String fromPackName, String toPackName, int languageId, String direction)
			throws UnsupportedEncodingException {
		// Reads Constant.url_server at this moment, so changing the server later does not alter a
		// page URL already stored.
		urlHtml = Constant.url_server + "page?frompackname=" + URLEncoder.encode(fromPackName, "UTF-8")
				+ "&topackname=" + URLEncoder.encode(toPackName, "UTF-8") + "&lan=" + languageId
				+ "&direction=" + URLEncoder.encode(direction, "UTF-8");
	}

	public static String getUrlHtml() {
		return urlHtml;
	}
}

package com.torbeno.core.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the company server.
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getName();
	private static final int TIMEOUT = 10000;

	/**
	 * Sends a GET to the url (query included) and returns the reply body, trimmed, never null.
	 * A status of 300 or above is an IOException.
	 */
	public static String httpConnect(String url) throws IOException {
		Log.d(TAG, "GET " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new IOException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				return new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes everything the stream gives to out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}

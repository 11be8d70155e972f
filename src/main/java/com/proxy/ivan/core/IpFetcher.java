/*
 * Fetches the device's current outgoing IP with a GET to a fixed HTTP address on a new thread, so
 * the caller never blocks. The response is logged with its lines joined without separators.
 * Failures are logged, and the reader and connection are released in the finally block.
 */
package com.proxy.ivan.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取当前出口ip并打印到日志
 */
public class IpFetcher {

	public static void fetchIp() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection connection = null;
				BufferedReader reader = null;
				try {
					URL url = new URL("http://myip.top");
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					//设置连接超时和读取超时时间
					connection.setConnectTimeout(2000);
					connection.setReadTimeout(2000);
					InputStream in = connection.getInputStream();


					//下面对获取到的输入流进行读取
					reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Log.d("soproxy", response.toString());
				} catch (Exception e) {
					Log.d("soproxy", e.getMessage());
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							Log.d("soproxy", e.getMessage());
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		thread.start();
	}
}

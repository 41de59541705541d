/*
 * Downloads and reads raw bytes. getImage opens a GET connection with a 5-second connect timeout
 * and throws an IOException carrying the status code for any status but 200. Otherwise it hands
 * the body to readStream, which copies it in 4096-byte chunks until end of stream.
 */
package com.drabevel.littledate.postget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按 URL 取图片的字节
 */
public class ImageService {
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("获取图片失败: " + conn.getResponseCode());
		}
		return readStream(conn.getInputStream());
	}

	/** 读出流的全部字节并关闭流（网络图片和相册里选的图片共用） */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}

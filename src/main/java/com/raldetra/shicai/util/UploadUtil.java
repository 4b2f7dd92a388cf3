/*
 * Sends one file as a multipart/form-data POST and reports the HTTP status. The body is written in
 * three steps: the part header, then the file bytes in 8 KB chunks, then the closing boundary. The
 * response code is read only after both streams are closed.
 */
package com.raldetra.shicai.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UploadUtil {
	/**
	 * Computed once when the class loads, so every upload in the process shares the same boundary.
	 */
	private static final String BOUNDARY = "----shicai" + Long.toHexString(System.currentTimeMillis());

	/**
	 * 以 multipart/form-data POST 上传文件 (字段 file, 文件名为 file.getName()),
	 * 返回 HTTP 状态码; 网络或文件出错时返回 -1
	 */
	public static int uploadFile(File file, String requestURL) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			try (InputStream in = new FileInputStream(file);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The leading CRLF ends the file data, and the trailing -- marks this as the last
				// part.
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			return conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

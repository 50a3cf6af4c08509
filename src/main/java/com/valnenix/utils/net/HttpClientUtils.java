/*
 * Posts a parameter list to a URL and parses the reply as a JSON object. If any parameter is a
 * file the whole body is multipart, otherwise URL-encoded. I/O errors and non-200 statuses become
 * NetConnectionException, and a reply that is not a JSON object gives JSONException. The call
 * blocks, so callers such as BaseXListView and the Alipay screen run it on worker threads.
 */
package com.valnenix.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnenix.exception.NetConnectionException;

/*
 * HTTP 请求：表单提交，含文件时用 multipart
 */
public class HttpClientUtils {
	/**
	 * Separates the multipart parts, so it must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----lingjieFormBoundary7MA4YWxk";

	public static JSONObject requestByPost(String url, List<NameValuePairEx> params)
			throws NetConnectionException, JSONException {
		boolean multipart = false;
		for (NameValuePairEx p : params) {
			// One file parameter switches every parameter to multipart.
			multipart |= p.getType() == NameValuePairEx.TYPE_FILE;
		}
		String body;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts in milliseconds; hitting one raises an IOException that becomes
			// NetConnectionException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (multipart) {
				writeMultipart(out, params);
			} else {
				StringBuilder sb = new StringBuilder();
				for (NameValuePairEx p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Both sides are encoded, e.g. name "a b" with value "x&y" gives a+b=x%26y; a
					// null value is sent as "null".
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
				}
				out.write(sb.toString().getBytes("UTF-8"));
			}
			out.close();
			// Only 200 is accepted; other 2xx codes are rejected too.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new NetConnectionException("HTTP " + conn.getResponseCode() + " " + url, null);
			}
			body = new String(readAll(conn.getInputStream()), "UTF-8");
			conn.disconnect();
		} catch (IOException e) {
			throw new NetConnectionException(url, e);
		}
		// Parsed after the connection is closed; a non-JSON body raises JSONException.
		return new JSONObject(body);
	}

	private static void writeMultipart(OutputStream out, List<NameValuePairEx> params) throws IOException {
		for (NameValuePairEx p : params) {
			// Each part is a boundary line, headers, a blank line, the content and CRLF; the
			// closing boundary ends with "--".
			StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(p.getName()).append('"');
			if (p.getType() == NameValuePairEx.TYPE_FILE) {
				// For a file the value is a local path; only the file's name is sent as filename.
				File file = new File(p.getValue());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				out.write(readAll(new FileInputStream(file)));
			} else {
				head.append("\r\n\r\n").append(p.getValue());
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads until the stream reports no more bytes, then closes it.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}

/*
 * Fetches a URL's body as text with a GET request through one shared DefaultHttpClient, which is
 * created on first use with 15-second timeouts. download returns the page, or null when the
 * request throws or the status is an error.
 */
package com.valvaren.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {

	/**
	 * Built lazily by getHttpClient and reused by every later download call.
	 */
	private static DefaultHttpClient client;

	public static String download(Context ctx, String url) {
		HttpClient       httpclient = null;
		BufferedReader   in         = null;
		HttpResponse     response   = null;
		HttpGet          request    = null;
		String           page       = null;
		StringBuffer     sb         = null;
		String           line       = null;
		String           NL         = null;

		try {
			httpclient = getHttpClient();
			request = new HttpGet();
			request.setURI(new URI(url));
			response = httpclient.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 8192);
			sb = new StringBuffer("");
			NL = System.getProperty("line.separator");

			// readLine strips each line ending and the platform separator is appended in its
			// place, so non-empty text always ends with a separator and the original line endings
			// are not kept.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			// An error status such as 404 or 500 is a failure: its page is not returned.
			if (response.getStatusLine().getStatusCode() < 400)
				page = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the reader when an exception skipped the close above; closing an already
			// closed reader has no effect.
			if (in != null) {
				try {
					in.close();
				} catch (IOException vErr) {
					vErr.printStackTrace();
				}
			}
		}

		return page;
	}

	private static DefaultHttpClient getHttpClient() {
		if (client == null) {
			client = new DefaultHttpClient();

			HttpParams params  = client.getParams();
			// One value in milliseconds serves as the connect timeout, the socket read timeout and
			// the wait for a pooled connection.
			int        timeout = 15000;

			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);
			ConnManagerParams.setTimeout(params, timeout);
		}
		return client;
	}
}

/*
 * Lazily builds two app-wide objects on first request and hands back the same one afterwards: the
 * QQ sign-in client, made from the app id and the application context, and an Apache HTTP client
 * over a thread-safe pooled connection manager. Both getters are synchronized on the application,
 * so two threads asking at once still get one instance.
 */
package com.pellabex.phonerepair;

import android.app.Application;

import com.tencent.tauth.Tencent;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Application: holds the QQ sign-in instance and one HTTP client shared by the image loaders.
 */
public class BMapApiDemoApp extends Application {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private Tencent _tencent = null;
	private HttpClient _httpClient = null;

	public synchronized Tencent getTencent() {
		if (_tencent == null) {
			// The application context is used, so the instance does not keep any one screen alive.
			_tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		}
		return _tencent;
	}

	public synchronized HttpClient getHttpClient() {
		if (_httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Timeouts in ms: 1 s to get a pooled connection, 2 s to connect, and 4 s waiting for
			// data on the socket.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 4000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			_httpClient = new DefaultHttpClient(conMgr, params);
		}
		return _httpClient;
	}
}

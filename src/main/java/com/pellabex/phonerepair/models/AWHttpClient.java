/*
 * Keeps one shared HTTP client for a backend URL and offers a GET with a query string, a
 * URL-encoded form POST and a multipart file upload; each returns the response body, or a fixed
 * error XML on failure. Cookies move between two modes. While _localContext is set, the client's
 * cookie store collects and sends them. cacheCookies copies that store into a list, and
 * getInstance turns the list into a Cookie header and drops the context, so later requests send
 * that header by hand. For cookies to carry over, calls must run in this order:
 * getInstanceWithNewCookie, requests that receive cookies, cacheCookies, then getInstance.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AWHttpClient {

	public final static int CATCHTHIS = 179163137;

	public final static int LOCALCACHE = 179163139;

	/**
	 * 50000 ms (50 s), used for both the connect and read timeouts in checkNetworkState.
	 */
	public static final int TIME_OUT_MILLIS = 50000; // 单位是毫秒
	
	/**
	 * Created on first use by getInstance or getInstanceWithNewCookie; later calls only change
	 * _url, and releaseInstace clears it.
	 */
	private static AWHttpClient _awHttpClient = null;
	public AWHttpClient(Context context, String url)
	{
		_url = url;
		
		// The store is reachable only through _localContext, so it stops being used once
		// getInstance nulls the context.
		this.cookieStore = new BasicCookieStore();
		_localContext = new AWBasicHttpContext();
		_localContext.setAttribute(ClientContext.COOKIE_STORE, this.cookieStore);//把cookie放到context里边
		
		HttpParams params= new BasicHttpParams(); 
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, 						
		"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)" 
		+"AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// Client-wide defaults: wait at most 1 s for a pooled connection, 2 s to connect and 4 s
		// between reads. The GET and form POST set 5 s connect and read timeouts on each request,
		// and those take precedence over the last two.
		ConnManagerParams.setTimeout(params, 1000); 
		HttpConnectionParams.setConnectionTimeout(params, 2000); 
		HttpConnectionParams.setSoTimeout(params, 4000); 

		//设置支持http和https
		SchemeRegistry schReg = new SchemeRegistry();  
		// Registering both schemes lets _url be http or https; ThreadSafeClientConnManager lets
		// several threads share this one client.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
		httpclient=new DefaultHttpClient(conMgr,params);
	}
	
	/**
	 * Returns the shared instance for url and switches it to header mode. It rebuilds
	 * cookie_header from the cached cookies and sets _localContext to null, so later requests send
	 * that header instead of using the cookie store. Cookies that cacheCookies has not yet copied
	 * are left out.
	 */
	public static AWHttpClient getInstance(Context context,String url)
	{
		if(_awHttpClient == null)
		{
			_awHttpClient = new AWHttpClient(context,url);
		}
		else
		{
			_awHttpClient._url = url;
		}
		// 用缓存的cookie拼出Cookie请求头
		StringBuffer sb = new StringBuffer();
		// Joins all but the last cookie with a trailing "; " and appends the last one bare.
		// Cookies sid=1 and lang=en give "sid=1; lang=en", and an empty list gives "".
		for(int i =0; i < _awHttpClient.cookies.size() -1; ++i)
		{
			Cookie cookie = _awHttpClient.cookies.get(i);
			sb.append(cookie.getName() + "=" + cookie.getValue());
			sb.append("; ");
		}
		if(_awHttpClient.cookies.size() > 0)
		{
			Cookie cookie = _awHttpClient.cookies.get(_awHttpClient.cookies.size() -1);
			sb.append(cookie.getName() + "=" + cookie.getValue());
		}
		_awHttpClient.cookie_header = sb.toString();
		_awHttpClient._localContext = null;
		return _awHttpClient;
	}
	
	/**
	 * Unlike getInstance, leaves _localContext and cookie_header as they are, so a freshly built
	 * instance keeps using its cookie store.
	 */
	public static AWHttpClient getInstanceWithNewCookie(Context context,String url)
	{
		if(_awHttpClient == null)
		{
			_awHttpClient = new AWHttpClient(context,url);
		}
		else
		{
			_awHttpClient._url = url;
		}
		return _awHttpClient;
	}
	
	/**
	 * Drops only the reference; the next getInstance builds a new client with an empty cookie list
	 * and a new store.
	 */
	public static void releaseInstace()
	{
		_awHttpClient = null;
	}
	
	/**
	 * Appends every cookie now in the context's store to the cached list. It does nothing once
	 * getInstance has nulled the context. Each call appends the store's cookies again, so two
	 * calls list each cookie twice.
	 */
	public void cacheCookies()
	{
		if(_localContext == null)
		{
			return;
		}
		BasicCookieStore cookieStore = (BasicCookieStore) _localContext.getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> tempCookie = cookieStore.getCookies();
		cookies.addAll(tempCookie);
	}
	
	/**
	 * 连接后台，通过apache方式
	 * @param params 附加到URL后的查询参数
	 * @return 服务器返回内容，失败时为错误XML
	 */
	public String connectToServerByApache(String params)
	{
		// Returned unchanged when the request throws an IOException or the status is 400 or above.
		String response_result = "<Root><ResultCode>-1</ResultCode><ResultDesc>network disconnected!!</ResultDesc></Root>";
		// params is appended as is, to this request only, so _url stays as getInstance set it.
		// Characters that are illegal in a URI make the HttpGet constructor throw, and that
		// exception is not caught here.
		String url = _url + "?" + params;
		HttpGet request=new HttpGet(url); 
		try
		{	            	
			HttpResponse response=null;
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000); // 单位是毫秒
			HttpConnectionParams.setSoTimeout(request.getParams(), 5000);
			// In header mode the cached cookie string is sent as a Cookie header. Otherwise the
			// context's cookie store supplies cookies and keeps any that the server sets.
			if(_localContext == null)
			{				
				request.addHeader("Cookie", cookie_header);
				response = httpclient.execute(request);
			}
			else
			{
				response = httpclient.execute(request, _localContext);//执行请求
			}
	
			// Any status below 400, 3xx included, counts as success and returns the body. An
			// error body is read off too, which hands the connection back to the pool.
			if(response.getStatusLine().getStatusCode()< 400)
			{
				response_result=EntityUtils.toString(response.getEntity());
			}
			else if(response.getEntity() != null)
			{
				response.getEntity().consumeContent();
			}
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			//关闭空闲超过6秒的连接
			httpclient.getConnectionManager().closeIdleConnections(6, TimeUnit.SECONDS);
			//清理连接池中的过期连接
			httpclient.getConnectionManager().closeExpiredConnections();
		}
		return response_result;
	}
	
	/**
	 * 连接后台，通过apache方式
	 * @param keys 表单参数名
	 * @param values 表单参数值
	 * @return 服务器返回内容，失败时为错误XML
	 */
	public String postToServerByApache(String[] keys, String[] values)
	{
		String response_result = "<Root><ResultCode>-1</ResultCode><ResultDesc>network disconnected!!</ResultDesc></Root>";
		HttpResponse response=null;
		HttpPost request=new HttpPost(_url); 
		try
		{	            
			//装载参数
			List <NameValuePair> formParams = new ArrayList<NameValuePair>();
			// Fields are added only when both arrays are non-null, keys is non-empty and values is
			// at least as long; extra values are ignored. keys {a,b} with values {1} sends an
			// empty form body.
			if(keys != null && keys.length > 0 && values != null && values.length >= keys.length)
			{
				for(int i = 0; i < keys.length; ++i)
				{
					NameValuePair nameV = new BasicNameValuePair(keys[i], values[i]);
					formParams.add(nameV);
				}
			}
			request.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8")); 
       	
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000); // 单位是毫秒
			HttpConnectionParams.setSoTimeout(request.getParams(), 5000);
			// Same cookie choice as connectToServerByApache.
			if(_localContext == null)
			{
				request.addHeader("Cookie", cookie_header);
				response = httpclient.execute(request);
			}
			else
			{
				response = httpclient.execute(request, _localContext);//执行请求
			}
		
			if(response.getStatusLine().getStatusCode()< 400)
			{
				response_result=EntityUtils.toString(response.getEntity());
			}
			else if(response.getEntity() != null)
			{
				// 读掉错误响应的内容，把连接还给连接池
				response.getEntity().consumeContent();
			}
		}
		catch (ClientProtocolException e) 
		{
			if(response != null)
			{
				response.getStatusLine().getStatusCode();
			}
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			//关闭空闲超过6秒的连接
			httpclient.getConnectionManager().closeIdleConnections(6, TimeUnit.SECONDS);
			//清理连接池中的过期连接
			httpclient.getConnectionManager().closeExpiredConnections();
		}
		return response_result;
	}
	
	/**
	 * 连接后台，通过apache方式上传文件
	 * @param keys 参数名，最后一个为文件字段名
	 * @param values 参数值
	 * @param files 要上传的文件
	 * @return 成功时为空串，失败时为错误XML
	 */
	@SuppressWarnings("deprecation")
	public String postToServerByApache(String[] keys, String[] values, File[] files)
	{
		// Replaced by "" only when the status is exactly 200, so any other code, 2xx included,
		// returns this XML.
		String response_result = "<Root><ResultCode>-1</ResultCode><ResultDesc>network disconnected!!</ResultDesc></Root>";
		try
		{
			PostMethod filePost = new PostMethod(_url);
	        // 通过以下方法可以模拟页面参数提交 
	        Part[] parts = new Part[files.length + keys.length - 1];
	        // The array holds files.length + keys.length - 1 parts. Files fill it from the front,
	        // each named by the last key, and the other keys fill it backwards from the end. keys
	        // {id,name,photo} with two files gives parts[0] and parts[1] as files named photo,
	        // parts[2] = name and parts[3] = id. keys must be non-empty, and values needs at least
	        // keys.length - 1 entries.
	        for(int i = 0; i < files.length; ++i)
	        {
	        	FilePart fp = new FilePart(keys[keys.length - 1], files[i], null, "utf-8");
	        	parts[i] = fp;
	        }
	        for(int i = 0; i < keys.length - 1; ++i)
	        {
	        	StringPart s = new StringPart(keys[i], values[i], "utf-8");
	        	parts[parts.length - i - 1] = s;
	        }
	        MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(parts, filePost.getParams() );
	        filePost.setRequestEntity(multipartRequestEntity); 
	          
	        // A separate commons-httpclient instance, not the pooled client, so the timeouts, user
	        // agent and cookie store set up in the constructor do not apply; only cookie_header is
	        // carried over.
	        HttpClient clients = new HttpClient( );
	        filePost.addRequestHeader("Cookie", cookie_header);
		
	        int iGetResultCode = clients.executeMethod(filePost);
	      
	        //取得响应数据 
	        BufferedReader rd = new BufferedReader(
	        new InputStreamReader(filePost.getResponseBodyAsStream(),"utf-8"));
	        String line = "";
	        StringBuffer stringBuffer = new StringBuffer();
	        // The body is read to the end and discarded; only the status code decides the result.
	        while((line = rd.readLine())!= null)
	        {
	    		stringBuffer.append(line);
	        }
	        rd.close();
	        if(iGetResultCode == 200)
	        {
	        	response_result = "";
	        }
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			//关闭空闲超过6秒的连接
			httpclient.getConnectionManager().closeIdleConnections(6, TimeUnit.SECONDS);
			//清理连接池中的过期连接
			httpclient.getConnectionManager().closeExpiredConnections();
		}
		return response_result;
	}
	
	/**
	 * Copies the whole stream into the file hc_temp in the app cache directory, deleting any
	 * earlier copy first. It then reads the file back in 1 MB chunks and decodes each chunk as
	 * GB2312. Returns "" if any I/O step throws.
	 */
	private String catchTemp(Context context,InputStream input)
    {
    	String result = "";
    	try 
    	{
	    	File dir = context.getCacheDir();
	    	File temp = new File(dir.getAbsolutePath() + File.separator + "hc_temp");
	    	temp.delete();
	    	if(!temp.exists())
	    	{
	    		temp.createNewFile();
	    	}
	    	
	    	OutputStream outPut = new FileOutputStream(temp);
	    	int read = -1;
	    	int buf_length = 1024 * 1024;
	    	byte buf[] = new byte[buf_length];
	    	while((read = input.read(buf)) > 0)
	    	{
	    		outPut.write(buf, 0, read);
	    	}
	    	
	    	outPut.flush();
	    	outPut.close();
	    	input.close();
	    	
	    	InputStream input1 = new FileInputStream(temp);
	    	StringBuffer sb = new StringBuffer(1024 * 1024);
	    	String str;
	    	while((read = input1.read(buf)) > 0)
	    	{
	    		str = new String(buf,0,read,"GB2312");
	    		sb.append(str);
	    	}
	    	result = sb.toString();
	    	input1.close();
	    	
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
    	return result;
    }
	
	/**
	 * Returns true when HttpURLConnection.getInputStream succeeds for a public web site. That call
	 * throws when the connection fails or the status is 400 or above, and either case gives false.
	 * It can block for up to the 50 s timeouts, so callers should run it off the main thread.
	 */
	public static boolean checkNetworkState()
	{
	    boolean flag = false;
	    HttpURLConnection urlConnection = null;
	    try
	    {
	    	URL url = new URL("http://www.baidu.com/");
	    	urlConnection = (HttpURLConnection) url.openConnection();
	    	urlConnection.setConnectTimeout(TIME_OUT_MILLIS);
	    	urlConnection.setReadTimeout(TIME_OUT_MILLIS);
	    	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	    	if(in != null)
	    	{
	    		flag = true;
	    	}
	    }
	    catch (IOException e) 
	    { 
	    	return flag; 
	    }
	    finally
	    {
	    	if(urlConnection != null)
	    	{
	    		urlConnection.disconnect();
	    	}
	    }
	    
	    return flag;
	}
	
	/**
	 * Non-null from construction until getInstance sets it to null. It selects store mode or
	 * header mode in the GET and form POST.
	 */
	private AWBasicHttpContext _localContext = null;
	private DefaultHttpClient httpclient = null;
	private BasicCookieStore cookieStore = null;
	/**
	 * Built by getInstance; sent in header mode and on every multipart upload.
	 */
	private String cookie_header = "";
	/**
	 * Filled only by cacheCookies and never cleared except by building a new instance.
	 */
	private List<Cookie> cookies = new ArrayList<Cookie>();
	/**
	 * Each getInstance call replaces it, and it is shared by every holder of the singleton, so one
	 * caller's change redirects every caller's next request.
	 */
	private String _url = "";
}

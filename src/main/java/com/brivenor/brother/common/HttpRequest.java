/*
 * Sends form-encoded HTTP requests to a configured server on a background thread and delivers the
 * outcome to an HttpCallback on the thread that built the instance. startRequest may answer from
 * MemoryCache; otherwise it stores the request in fields, and HttpTaskRunnable reads them to run
 * doPost or doGet. Those methods call notifyResult, which posts a ResponseRunnable through the
 * Handler. One static cookie store is shared by every instance and refreshed after each 200
 * response, so a login's session cookie rides on later requests.
 */
package com.brivenor.brother.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.common.view.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: HttpRequest
 * @Description: 网络请求类（get、post请求）
 */
public class HttpRequest {
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper. That thread
	 * must have a Looper, and the callbacks run on it.
	 */
	private Handler handler;
	Activity activity;
	MemoryCache memoryCache;
	/**
	 * HttpTaskRunnable treats 1 as POST and 2 as GET; any other value is reported as status 999.
	 */
	int httpType;
	String key,url,cacheKey;
	Map params;
	HttpCallback callback;
	boolean useCache;
	ProgressDialog progressDialog;
	/**
	 * Shared across all instances and threads; it stays null until the first 200 response.
	 */
	public static CookieStore cookieStore = null;
	
	public HttpRequest(){
		this.handler=new Handler();
		memoryCache=MemoryCache.getInstance();
	}

	public HttpRequest(Activity activity){
		this.handler=new Handler();
		this.activity=activity;
		this.memoryCache=MemoryCache.getInstance();
		
	}

	/**
	 * 创建httpclient
	 * @param connTimeout :ms
	 * @param readTimeout :ms
     */
	private DefaultHttpClient createClient(int connTimeout,int readTimeout){
		BasicHttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
	    HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
	    return new DefaultHttpClient(httpParams);
	}

	/**
	 * 发送处理结果到主线程
	 * @param result
	 * @param statusCode
     */
	void notifyResult(int statusCode,String result){
		// The status and body go to the Handler's thread, where ResponseRunnable dismisses the
		// dialog and calls the callback.
		this.handler.post(new ResponseRunnable(HttpRequest.this,result,statusCode));
	}

	/**
	 * get请求
	 * @param url
	 * @param enc
	 * @throws Exception
     */
	void doGet(String url, String enc) throws Exception {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : (Set<Map.Entry>) params
					.entrySet()) {
				formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpGet get = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		httpClient.getParams()
				.setIntParameter("http.socket.timeout", 5 * 1000);//读取超时5秒
		httpClient.getParams().setIntParameter(
				"http.connection.timeout", 5 * 1000); // 连接超时5秒
		HttpResponse response = httpClient.execute(get);
		int rescode=response.getStatusLine().getStatusCode();
		String resmsg= EntityUtils.toString(response.getEntity(), "UTF-8");
		notifyResult(rescode,resmsg);
		// Only a 200 response replaces the shared cookie store; any other status leaves the
		// earlier session cookies in place.
		if(response.getStatusLine().getStatusCode()==200){
			cookieStore = httpClient.getCookieStore();
		}
	}

	/**
	 * post 请求
	 * @param url
	 * @param formParams
	 * @param enc
	 * @throws Exception
     */
	void doPost(String url, Map formParams, String enc) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (formParams != null && !formParams.isEmpty()) {
			for (Map.Entry<String, String> entry : (Set<Map.Entry>) formParams
					.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// enc sets the form encoding; a null or empty map yields an empty body.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, enc);
		
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		httppost.setEntity(entity);
		DefaultHttpClient httpClient = createClient(5000,5000);
        // Attaching the shared store sends the cookies saved by earlier 200 responses.
        if (cookieStore != null) {
            httpClient.setCookieStore(cookieStore);
        }

		HttpResponse response = httpClient.execute(httppost);
		int rescode=response.getStatusLine().getStatusCode();
		String resmsg= EntityUtils.toString(response.getEntity(), "UTF-8");
		notifyResult(rescode,resmsg);
		if(response.getStatusLine().getStatusCode()==200){
			cookieStore = httpClient.getCookieStore();
		}
	}
	

	private void startRequest(HttpCallback callback,String key,Map params){
		if(activity!=null){
			// Without an activity no dialog exists, which is why both dismissals check activity
			// first.
			progressDialog=LoadingDialogHelper.createLoadingDialog(activity);
		}
		useCache=SharedList.items.contains(key);
		// params must not be null, because its toString feeds the cache key. For example, key
		// "login" with params {id=3} hashes "login{id=3}".
		cacheKey=CommonUtils.md5(key+params.toString());
		// Only keys listed in SharedList.items are looked up. A hit answers synchronously on the
		// caller's thread and sends no request.
		if(useCache){
			Object result=memoryCache.get(cacheKey);
			if(result!=null){
				callback.onSuccess(key, result.toString());
				if(activity!=null){
					progressDialog.dismiss();
				}
				
				return;
			}
		}
		// The worker thread and ResponseRunnable read these fields later, so one instance carries
		// one request at a time.
		this.callback=callback;
	    this.key=key;
		// The base URL comes from the brother.server system property, or the default when it is
		// unset, and the key is appended as the path.
		this.url=System.getProperty("brother.server", "http://api.example/staff/")+key;

		this.params=params;
		//get或post处理线程
		HttpTaskRunnable task=new HttpTaskRunnable(HttpRequest.this);
		Thread t=new Thread(task);
		t.start();
		
	}
	/**
	 * post 请求
	 * @param callback
	 * @param key
	 * @param params
     */
	public void postRequest(HttpCallback callback,String key,Map params){
		// httpType must be set before startRequest, because the worker reads it to choose doPost.
		this.httpType=1;
		startRequest(callback, key, params);
		
	}
	
}

/*
 * Runs on HttpRequest's Handler thread to end one request. It dismisses the loading dialog, then
 * turns the status and body into a single callback call, caching successful results for keys
 * listed in SharedList.
 */
package com.brivenor.brother.common;

import com.brivenor.brother.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ResponseRunnable
 * @Description: 请求结果处理（成功、错误处理并发送到主线程中）
 */

class ResponseRunnable implements Runnable {

	private final String body;
	final HttpRequest owner;
	private final int statusCode;

	ResponseRunnable(HttpRequest owner,String body,int statusCode) {
		this.owner=owner;
		this.body = body;
		this.statusCode=statusCode;
	}

	public void run() {
		CommonUtils.logDebug("result====>", body);
		if(owner.activity!=null){
			owner.progressDialog.dismiss();
		}
		
		if(owner.callback==null){return;}
		// A 404 comes either from a failed exchange or from the server. It goes straight to
		// onError with the raw body, with no JSON parsing.
		if(statusCode==404){
			owner.callback.onError(owner.key, statusCode, body);
			return;
		}

		try{
			JSONObject jobj=new JSONObject(body);
			// With all three fields present, errcode 0 yields the data string and any other
			// errcode yields info. Without them, the whole body counts as data.
			if(jobj.has("errcode")&&jobj.has("data")&&jobj.has("info")){//有相应的状态码，说明正常返回
				int errcode=jobj.getInt("errcode");
				if(errcode==0){
					String result= jobj.getString("data");
					if(owner.useCache){
						owner.memoryCache.put(owner.cacheKey, result);
					}
					
					owner.callback.onSuccess(owner.key, result);
					
				}else{//返回了错误码
					owner.callback.onError(owner.key, errcode, jobj.getString("info"));
				}
			}else{//无相应的状态码，直接返回原始结果
				if(owner.useCache){
					owner.memoryCache.put(owner.cacheKey, body);
				}
				owner.callback.onSuccess(owner.key, body);
			}
		}catch(JSONException e){
			e.printStackTrace();
			owner.callback.onError(owner.key, statusCode, body);
		}
	}

}

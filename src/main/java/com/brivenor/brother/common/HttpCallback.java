/*
 * Receives a request's outcome under its key: either the result data or an error code and message.
 */
package com.brivenor.brother.common;

/**
 * @ClassName: HttpCallback
 * @Description: 网络请求回调
 */

public interface HttpCallback {

	void onSuccess(String key, String result);
	void onError(String key, int errcode, String errmsg);
}

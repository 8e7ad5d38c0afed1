/*
 * Sets up the process at start-up: it verifies the signature, sends uncaught exceptions to
 * UncaughtHandler (which ends the process) and starts JPush in debug mode. It also gives screens a
 * shared handler for request error codes and a way to register this device's push alias.
 */
package com.brivenor.brother.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.ui.activity.LoginActivity;

/**
 * @ClassName: BrotherApplication
 * @Description: 全局应用（全局异常配置，检测签名，推送初始化）
 */

@SuppressLint({"InflateParams","NewApi"})
public class BrotherApplication extends Application {


	// Stored in onCreate; handleError uses it to reach AppDataManager.
	private Context context;

	/**
	 * 错误码处理
	 * @param baseActivity
	 * @param rescode
	 * @param resmsg
     */
	public void handleError(Activity baseActivity,int rescode,String resmsg){
		// Code 2 clears the stored cookie and opens the login screen. Code 404, which
		// HttpTaskRunnable also reports for transport failures, swaps in a fixed message. The
		// toast is shown in every case.
		if(rescode==2){//需要重新登录
			AppDataManager.from(context).setCookie("");
			baseActivity.startActivity(new Intent(baseActivity,LoginActivity.class));
		}else{
			if(rescode== 404){
				resmsg="网站连接失败";
			}
		}
		CommonUtils.showLongToast(baseActivity,resmsg);
	}

	/**
	 * 别名设置
	 * @param alias
     */
	public void setAlias(String alias){
		JPushInterface.setAlias(this, alias, new AliasCallback(BrotherApplication.this));

	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		CommonUtils.checkSignature(context);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(BrotherApplication.this));
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}


	


}

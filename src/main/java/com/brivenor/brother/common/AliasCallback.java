/*
 * Receives JPush's result for an alias request made by BrotherApplication.setAlias and only logs
 * it: code 0 means success, 6002 a timeout to retry after a minute, and any other value is logged
 * as the raw code.
 */
package com.brivenor.brother.common;

import cn.jpush.android.api.TagAliasCallback;

import com.brivenor.brother.common.util.CommonUtils;

import java.util.Set;

/**
 * @ClassName: AliasCallback
 * @Description: 别名设置回调
 */



class AliasCallback implements TagAliasCallback {
	final BrotherApplication application;
	AliasCallback(BrotherApplication application) {
		this.application = application;
	}
	@Override
	public void gotResult(int code, String alias, Set tags) {
		String pushcode="";
		switch (code) {
			case 0:
			pushcode = "Set alias success";
			break;
			case 6002:
			pushcode = "Failed to set alias due to timeout. Try again after 60s.";
			break;
			default:
			pushcode = "Failed with errorCode = " + code;
		}

		CommonUtils.logDebug("",pushcode);
	}

}

package com.brivenor.brother.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivenor.brother.R;
import com.brivenor.brother.common.base.BaseActivity;

/**
 * 启动页：已保存 cookie 时进入主界面，否则进入登录界面
 */
public class StartActivity extends BaseActivity {

	final void autoLogin() {
		if (TextUtils.isEmpty(appDataManager.getCookie())) {
			new LoginRedirectRunnable(this).run();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		new Handler().postDelayed(new InitRunnable(this), 1000);
	}
}

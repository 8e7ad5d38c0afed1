package com.brivenor.brother.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.TitleBackActivity;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.HashMap;

public class RefusedActivity extends TitleBackActivity implements
		View.OnClickListener, HttpCallback {

	private EditText reasonEdit;

	@Override
	public void onError(String key, int errorCode, String errorMsg) {
		brotherApp.handleError(this, errorCode, errorMsg);
	}

	@Override
	public void onSuccess(String key, String resString) {
		CommonUtils.showLongToast(appContext, "拒绝订单成功");
		// OrderDetailActivity closes on result 5
		setResult(5);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refused);
		((TextView) findViewById(R.id.title_bar_title)).setText("拒绝订单");
		reasonEdit = (EditText) findViewById(R.id.refused_reason);
		findViewById(R.id.refused_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String reason = reasonEdit.getText().toString();
		if (TextUtils.isEmpty(reason)) {
			CommonUtils.showLongToast(appContext, "请输入拒绝理由");
		} else {
			HashMap<String, String> postParams = new HashMap<String, String>(4);
			postParams.put("cookie", appDataManager.getCookie());
			postParams.put("reason", reason);
			OrderDetailActivity.putOrderId(getIntent(), postParams);
			new HttpRequest(this).postRequest(this, "refuseorder", postParams);
		}
	}
}

package com.brivenor.brother.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.Md5;
import com.brivenor.brother.common.base.TitleBackActivity;
import com.brivenor.brother.common.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 注册（extra "register"）或重置密码（extra "reset_password"），成功后保存账号并回到登录页
 */
public class ResetPasswordActivity extends TitleBackActivity implements
		View.OnClickListener, HttpCallback {

	private EditText phoneEdit;
	private EditText passwordEdit;

	private boolean register;
	private String phone;
	private String password;

	@Override
	public void onError(String key, int errorCode, String errorMsg) {
		brotherApp.handleError(this, errorCode, errorMsg);
	}

	@Override
	public void onSuccess(String key, String resString) {
		appDataManager.saveAccount(phone, password);
		CommonUtils.showLongToast(appContext, register ? "注册成功" : "密码重置成功");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		register = getIntent().hasExtra("register");
		((TextView) findViewById(R.id.title_bar_title)).setText(register ? "注册" : "重置密码");

		phoneEdit = (EditText) findViewById(R.id.reset_phone);
		phoneEdit.setText(getIntent().getStringExtra("staffphone").replace("-", ""));
		passwordEdit = (EditText) findViewById(R.id.reset_password);
		findViewById(R.id.reset_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		phone = phoneEdit.getText().toString().replace("-", "");
		password = passwordEdit.getText().toString();
		if (LoginActivity.checkInput(this, phone, password)) {
			HashMap<String, String> postParams = new HashMap<String, String>(3);
			postParams.put("staffphone", phone);
			postParams.put("password", password);
			try {
				postParams.put("secretkey", Md5.digestMiddle(phone, password));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new HttpRequest(this).postRequest(this, register ? "register" : "resetpassword", postParams);
		}
	}
}

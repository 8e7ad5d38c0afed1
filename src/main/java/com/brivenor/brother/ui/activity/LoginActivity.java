/*
 * Runs the login screen. As the user types, it refreshes the cached phone and password, recolours
 * the login button and groups the phone digits with dashes. On login it strips the dashes,
 * validates both fields and posts a "login" request. A successful reply stores the account and the
 * returned cookie, sets the push alias, opens MainActivity and closes this screen. onResume closes
 * the screen at once when a cookie is already stored; otherwise it refills both fields from the
 * saved account.
 */
package com.brivenor.brother.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends TitleBackActivity implements
		TextWatcher, View.OnClickListener, HttpCallback {

	/**
	 * Static, so every LoginActivity instance shares it; it holds the time of the first back press
	 * in the two-press exit.
	 */
	private static long lastBackPressTime = 0;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;

	/**
	 * Holds the latest field text, set by afterTextChanged and onResume; it may contain dashes
	 * until checkInput strips them.
	 */
	private String phone;
	private String password;

	private void initViews() {
		((TextView) findViewById(R.id.title_bar_title)).setText("送呗");
		findViewById(R.id.title_bar_back).setVisibility(View.GONE);

		phoneEdit = (EditText) findViewById(R.id.phone);
		phoneEdit.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);

		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.addTextChangedListener(this);

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
	}

	private boolean checkInput() {
		// Overwrites the field itself, so the request and the digest in onClick use the dash-free
		// number, e.g. "138-1234-5678" becomes "13812345678".
		phone = phone.replace("-", "");
		return checkInput(this, phone, password);
	}

	/** 账号、密码的检查和提示（注册、重置密码共用） */
	static boolean checkInput(Context context, String phone, String password) {
		// Checks run in order and only the first failure shows a toast, so one click never shows
		// two messages.
		boolean valid = false;
		if (TextUtils.isEmpty(phone)) {
			CommonUtils.showLongToast(context, "请输入账号");
		} else if (!PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
			CommonUtils.showLongToast(context, "账号必须是手机号");
		} else if (TextUtils.isEmpty(password)) {
			CommonUtils.showLongToast(context, "请输入密码");
		} else if (password.length() < 6) {
			CommonUtils.showLongToast(context, "密码长度不能小于6位");
		} else {
			valid = true;
		}
		return valid;
	}

	private String encryptPassword() {
		String ePassword = "";
		try {
			// The dash-free phone must already be in the field, so this is only called after
			// checkInput.
			ePassword = Md5.digestMiddle(phone, password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ePassword;
	}

	@Override
	public void onError(String key, int errorCode, String errorMsg) {
		// Only the "login" key is handled; any other key is ignored here.
		if (key.equals("login")) {
			brotherApp.handleError(this, errorCode, errorMsg);
		}
	}

	@Override
	public void onSuccess(String key, String resString) {
		if (key.equals("login")) {
			try {
				JSONObject json = new JSONObject(resString);
				// The account is saved before the cookie is read, so a reply without "cookie"
				// throws after saving the account, and the screen stays open without a cookie.
				appDataManager.saveAccount(phone, password);
				appDataManager.setCookie(json.getString("cookie"));
				CommonUtils.log("设置别名", phone);
				brotherApp.setAlias(phone);
				CommonUtils.showLongToast(LoginActivity.this, "登陆成功");
				Intent mainIntent = new Intent(this, MainActivity.class);
				startActivity(mainIntent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored cookie means a session already exists, e.g. on returning here after a
		// successful login.
		if(!TextUtils.isEmpty(appDataManager.getCookie())){
			// 已经登陆
			finish();
		}else{
			phone = appDataManager.getPhone();
			password = appDataManager.getPassword();
			// setText fires afterTextChanged, so a saved number is re-grouped with dashes at once.
			phoneEdit.setText(appDataManager.getPhone());
			passwordEdit.setText(appDataManager.getPassword());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentPressTime = System.currentTimeMillis();
			// Example: a press at 10000 ms followed by one at 11500 ms differs by 1500, so the
			// screen finishes; a second press at 12500 ms would instead show the toast again and
			// restart the window.
			if ((currentPressTime - lastBackPressTime) < 2000) {
				finish();
			} else {
				lastBackPressTime = currentPressTime;
				CommonUtils.showShortToast(appContext, appContext.getString(R.string.main_quit_once));
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		phone = phoneEdit.getText().toString();
		password = passwordEdit.getText().toString();
		// Six or more characters turns the button active, which matches the under-six rejection in
		// checkInput; the phone here may still contain dashes.
		if (!TextUtils.isEmpty(phone) && password.length() > 5) {
			loginButton.setBackgroundColor(getResources().getColor(
					R.color.button_active));
		} else {
			loginButton.setBackgroundColor(getResources().getColor(
					R.color.button_inactive));
		}

		// 标记为 true 表示本次变化由格式化引起，跳过一次
		Object tag = phoneEdit.getTag();
		// Our own setText below fires this callback again; the tag skips that one pass and clears
		// itself, which prevents endless re-formatting.
		if (tag instanceof Boolean && (boolean) tag) {
			phoneEdit.setTag(false);
		} else {
			phone = phone.replace("-", "");
			// Example: "13812345678" becomes "138-12345678" (12 chars), and the second split gives
			// "138-1234-5678". Under four digits nothing is rewritten and no tag is set.
			if (phone.length() >= 4) {
				phone = phone.substring(0, 3) + "-" + phone.substring(3, phone.length());

				if (phone.length() >= 9) {
					phone = phone.substring(0, 8) + "-"	+ phone.substring(8, phone.length());
				}
				phoneEdit.setTag(true);
				phoneEdit.setText(phone);
				// Moves the cursor to the end, since setText would otherwise leave it at the
				// start.
				phoneEdit.setSelection(phone.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Returns early on rapid repeat clicks, which keeps a double tap from sending two login
		// requests.
		if (CommonUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_login:
			if (checkInput()) {
				HashMap<String, String> postParams = new HashMap<String, String>(3);
				postParams.put("staffphone", phone);
				postParams.put("password", password);
				postParams.put("secretkey", encryptPassword());
				new HttpRequest(this).postRequest(this, "login", postParams);
			}
			break;
		case R.id.btn_register:
			Intent registerIntent = new Intent(this, ResetPasswordActivity.class);
			// Passes the raw field text, dashes included, unlike the login request.
			registerIntent.putExtra("staffphone", phoneEdit.getText().toString());
			registerIntent.putExtra("register", "register");
			startActivity(registerIntent);
			break;
		case R.id.forget_password:
			Intent resetIntent = new Intent(this, ResetPasswordActivity.class);
			resetIntent.putExtra("staffphone", phoneEdit.getText().toString());
			resetIntent.putExtra("reset_password", "reset_password");
			startActivity(resetIntent);
			break;
		case R.id.phone:
			phone = phoneEdit.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				// Tapping a non-empty phone field triggers its long-click behaviour.
				phoneEdit.performLongClick();
			}
			break;
		}
	}

}

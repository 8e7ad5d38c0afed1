package com.brivenor.brother;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;

/**
 * @ClassName: AppDataManager
 * @Description: 本地数据（账号、cookie、版本号、快递公司表），cookie 变化时通知观察者
 */
public class AppDataManager extends Observable {

	private static AppDataManager instance;
	private final Context context;
	private final SharedPreferences preferences;

	private AppDataManager(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences("brother", Context.MODE_PRIVATE);
	}

	public static synchronized AppDataManager from(Context context) {
		if (instance == null) {
			instance = new AppDataManager(context);
		}
		return instance;
	}

	public void saveAccount(String phone, String password) {
		preferences.edit().putString("phone", phone).putString("password", password).commit();
	}

	public String getPhone() {
		return preferences.getString("phone", "");
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public String getCookie() {
		return preferences.getString("cookie", "");
	}

	public void setCookie(String cookie) {
		preferences.edit().putString("cookie", cookie).commit();
		HashMap<String, String> changed = new HashMap<String, String>(1);
		changed.put("cookie", cookie);
		setChanged();
		notifyObservers(changed);
	}

	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 快递公司名称和图标（comName, comLogo），未知编码返回空表
	 */
	public HashMap<String, Object> getExpressCompany(String code) {
		HashMap<String, Object> company = new HashMap<String, Object>(2);
		Resources res = context.getResources();
		int index = Arrays.asList(res.getStringArray(R.array.express_codes)).indexOf(code);
		if (index >= 0) {
			TypedArray logos = res.obtainTypedArray(R.array.express_logos);
			company.put("comName", res.getStringArray(R.array.express_names)[index]);
			company.put("comLogo", logos.getResourceId(index, 0));
			logos.recycle();
		}
		return company;
	}
}

package com.brivenor.brother.ui.service;

import android.content.Intent;
import android.os.IBinder;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.BaseService;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.ui.dialog.UpdateDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateService extends BaseService implements HttpCallback {
	private void checkVersion() {
		HashMap map = new HashMap(2);
		map.put("version",
				new StringBuilder(String.valueOf(AppDataManager.from(
						getApplicationContext()).getVersionCode())).toString());
		map.put("type", "2");

		new HttpRequest().postRequest(this, "updateversion", map);
	}

	@Override
	public void onError(String paramString, int paramInt, String paramObject) {
		stopSelf();
	}

	@Override
	public void onSuccess(String method, String response) {
		CommonUtils.logDisabled("版本回馈==》", response);
		try {
			JSONObject localJSONObject = new JSONObject(response);
			if (localJSONObject.getInt("errcode") == 1) {
				if (localJSONObject.getInt("currentVersion") > appDataManager
						.getVersionCode()) {
					Intent intent = new Intent(this, UpdateDialog.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("description",
							localJSONObject.getString("description"));
					intent.putExtra("downLoadUrl",
							localJSONObject.getString("downLoadUrl"));
					if (localJSONObject.has("isForceUpdate"))
						intent.putExtra("isForceUpdate",
								localJSONObject.getInt("isForceUpdate"));
					startActivity(intent);
				}

				stopSelf();
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkVersion();
	}
}

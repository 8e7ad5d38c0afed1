/*
 * Background service that checks for a newer app version as soon as it is created and stops itself
 * after one response. It posts the current version code with type 2 to the updateversion endpoint
 * and receives the result through its own HttpCallback methods. When the server reports errcode 1
 * and a higher currentVersion, it starts UpdateDialog in a new task. The dialog receives the
 * description, the download URL and the optional force flag.
 */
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
				String.valueOf(AppDataManager.from(
						getApplicationContext()).getVersionCode()));
		map.put("type", "2");

		new HttpRequest().postRequest(this, "updateversion", map);
	}

	@Override
	public void onError(String key, int errcode, String errmsg) {
		// Any request error just ends the service without showing a prompt.
		stopSelf();
	}

	@Override
	public void onSuccess(String method, String response) {
		CommonUtils.logDisabled("版本回馈==》", response);
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("errcode") == 1) {
				if (json.getInt("currentVersion") > appDataManager
						.getVersionCode()) {
					Intent intent = new Intent(this, UpdateDialog.class);
					// A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
					// needed to start the dialog.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("description",
							json.getString("description"));
					intent.putExtra("downLoadUrl",
							json.getString("downLoadUrl"));
					// Without this key the dialog falls back to 0, which means a non-forced
					// update.
					if (json.has("isForceUpdate"))
						intent.putExtra("isForceUpdate",
								json.getInt("isForceUpdate"));
					startActivity(intent);
				}

				stopSelf();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkVersion();
	}
}

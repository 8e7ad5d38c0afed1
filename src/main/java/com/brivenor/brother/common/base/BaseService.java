/*
 * Base service that fills the application object, application context and data manager on creation
 * and runs the package signature check, which can end the process.
 */
package com.brivenor.brother.common.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.BrotherApplication;
import com.brivenor.brother.common.util.CommonUtils;

public class BaseService extends Service {
    protected Context appContext;
    protected BrotherApplication brotherApp;
    protected AppDataManager appDataManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        brotherApp = (BrotherApplication) getApplication();
        appContext = getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        CommonUtils.checkSignature(appContext);
    }
}

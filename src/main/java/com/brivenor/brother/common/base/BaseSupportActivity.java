/*
 * FragmentActivity base with the same field setup as BaseActivity: fields are filled in onCreate
 * and again in onResume, the signature check runs only in onCreate, and low memory releases the
 * shared memory cache.
 */
package com.brivenor.brother.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.BrotherApplication;
import com.brivenor.brother.common.MemoryCache;
import com.brivenor.brother.common.util.CommonUtils;

public class BaseSupportActivity extends FragmentActivity {
    protected Context appContext;
    protected BrotherApplication brotherApp;
    protected AppDataManager appDataManager;

    /**
     * Click handler for a title-bar back view. It finishes through FragmentActivity.finish()
     * directly, so no keyboard hiding takes place.
     */
    public void clickTitleBack(View view) {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) getApplication();
        CommonUtils.checkSignature(appContext);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryCache.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These fields are refreshed on each resume without repeating the signature check.
        appContext = getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) getApplication();
    }
}

/*
 * Base activity that fills shared fields (application context, data manager, application object)
 * in onCreate and again in onResume. It runs the package signature check once, on creation, and
 * hides the soft keyboard whenever the activity finishes. When the system reports low memory, it
 * releases the shared memory cache.
 */
package com.brivenor.brother.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.BrotherApplication;
import com.brivenor.brother.common.MemoryCache;
import com.brivenor.brother.common.util.CommonUtils;

public class BaseActivity extends Activity {
    public Context appContext;
    public AppDataManager appDataManager;
    protected BrotherApplication brotherApp;

    /**
     * Failures are caught and printed rather than thrown, so finish() still goes ahead. One
     * example is no view holding focus, where getCurrentFocus() returns null.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish() runs.
        hideKeyboard();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) getApplication();
        // The check can end the process when the signature does not match, so it runs before any
        // subclass code that follows super.onCreate().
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
        // These fields are refreshed on each resume, but the signature check is not repeated.
        appContext = getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) getApplication();
    }
}

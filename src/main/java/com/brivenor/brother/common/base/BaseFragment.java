package com.brivenor.brother.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.BrotherApplication;
import com.brivenor.brother.common.MemoryCache;
import com.brivenor.brother.common.util.CommonUtils;

/**
 * Base for support fragments; it fills the same cached fields as BaseActivity.
 */
public class BaseFragment extends Fragment {

    public AppDataManager appDataManager;
    public Activity activity;
    protected Context appContext;
    protected BrotherApplication brotherApp;
    protected View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() must return an activity by this point, because its application context is read right
        // after.
        activity = getActivity();
        rootView = getView();
        appContext = activity.getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) activity.getApplication();
        CommonUtils.checkSignature(appContext);
    }

    @Override
    public void onResume() {
        // The setup and signature check repeat on every onResume() call, so the fields are refreshed each
        // time.
        super.onResume();
        activity = getActivity();
        rootView = getView();
        appContext = activity.getApplicationContext();
        appDataManager = AppDataManager.from(appContext);
        brotherApp = (BrotherApplication) activity.getApplication();
        CommonUtils.checkSignature(appContext);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryCache.getInstance().release();
    }
}

/*
 * Hosts the three main tabs through TabSwitcher. The title follows the selected tab, and a search
 * button on the right opens SearchActivity with the order type of the current fragment. The
 * activity observes appDataManager and calls quitApp when a notification carries an empty cookie.
 * quitApp also runs on a second back press within two seconds. onDestroy unregisters the quit
 * receiver and drops this observer if the data manager still exists.
 */
package com.brivenor.brother.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.MemoryCache;
import com.brivenor.brother.common.base.BaseSupportActivity;
import com.brivenor.brother.common.tab.TabListener;
import com.brivenor.brother.common.tab.TabSwitcher;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.ui.order.ProfileFragment;
import com.brivenor.brother.ui.order.SendHelpFragment;
import com.brivenor.brother.ui.order.TakeHelpFragment;
import com.brivenor.brother.ui.service.VersionUpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class MainActivity extends BaseSupportActivity implements
		View.OnClickListener, TabListener, Observer {

	/**
	 * Indexed by tab position; the order must match the fragments array in initTabs and the
	 * index-2 check in onTabChanged.
	 */
	private static final String[] tabTitles = { "代拿订单", "寄件订单", "我" };

	/**
	 * Separate from LoginActivity's counter, but likewise shared by every instance of this class.
	 */
	private static long lastBackPressTime = 0;

	private TextView titleView;
	private TextView rightTitleView;

	private RadioGroup tabGroup;
	private TabSwitcher fragmentSwitcher;
	
	private List fragmentList = new ArrayList<>();
	/**
	 * Registered in onCreate via registerQuitReceiver and unregistered in onDestroy, so the two
	 * must stay paired.
	 */
	private BroadcastReceiver quitReceiver = new QuitReceiver(this);


	private void initTitleBar() {
		findViewById(R.id.title_bar_back).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(tabTitles[0]);

		rightTitleView = (TextView) findViewById(R.id.title_right_btn);
		rightTitleView.setText("搜索");
		rightTitleView.setOnClickListener(this);
	}

	private void initTabs() {
		tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
		Fragment[] fragments = { 
				new TakeHelpFragment(), 
				new SendHelpFragment(),
				new ProfileFragment() };
		// Expects tabGroup to have at least as many RadioButton children as fragments, in the same
		// order; a missing child makes the cast and setText fail.
		for (int i = 0, s = fragments.length; i < s; i++) {
			fragmentList.add(fragments[i]);
			((RadioButton) tabGroup.getChildAt(i)).setText(tabTitles[i]);
		}

		fragmentSwitcher = new TabSwitcher(this, fragmentList, R.id.fragment_content, tabGroup, this);
	}

	private void registerQuitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROTHER_QUIE_APP");
		registerReceiver(quitReceiver, filter);
	}

	final void quitApp() {
		// Releases the cache, removes all observers and nulls appDataManager before finishing;
		// onDestroy relies on that null.
		MemoryCache.getInstance().release();
		appDataManager.deleteObservers();
		appDataManager = null;
		finish();
	}

	@Override
	public void onTabChanged(int oldIndex, int newIndex) {
		titleView.setText(tabTitles[newIndex]);
		// Index 2 is the profile tab, which has no search, so the button is hidden there.
		if (newIndex == 2) {
			rightTitleView.setVisibility(View.GONE);
		} else {
			rightTitleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			Fragment fragment = fragmentSwitcher.getCurrentFragment();
			// Kept only when the current fragment is neither order fragment, which is the tab
			// where this button is hidden.
			int orderType = 4;
			if (fragment instanceof TakeHelpFragment) {
				orderType = ((TakeHelpFragment) fragment).getOrderType();
			} else if (fragment instanceof SendHelpFragment) {
				orderType = ((SendHelpFragment) fragment).getOrderType();
			}
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("type", orderType);
			startActivity(searchIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 登录验证
		appDataManager.addObserver(this);
		
		setContentView(R.layout.activity_main);

		registerQuitReceiver();
		// Starts VersionUpdateService each time this activity is created.
		startService(new Intent(this, VersionUpdateService.class));

		initTitleBar();
		initTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(quitReceiver);
		// quitApp has already removed every observer and cleared the field
		if (appDataManager != null) {
			appDataManager.deleteObserver(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentPressTime = System.currentTimeMillis();
			if ((currentPressTime - lastBackPressTime) < 2000) {
				// Quits the whole app rather than only finishing, unlike the same gesture on
				// LoginActivity.
				quitApp();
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


	// cookie 被清空时退出应用
	@Override
	public void update(Observable observable, Object data) {
		// Every notification must carry a HashMap. Only a "cookie" entry that is empty or null
		// triggers the quit; other keys and non-empty cookies are ignored.
		HashMap argMap = (HashMap) data;
		if(argMap.containsKey("cookie") && TextUtils.isEmpty((String) argMap.get("cookie"))){
			quitApp();
		}
	}
}

package com.brivenor.brother.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class QuitReceiver extends BroadcastReceiver {
	final MainActivity activity;

	QuitReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.activity.quitApp();
	}
}

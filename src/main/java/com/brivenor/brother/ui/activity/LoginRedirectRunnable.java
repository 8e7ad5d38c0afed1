/*
 * Runnable that opens the login screen from the start activity and then finishes that activity,
 * removing it from the back stack.
 */
package com.brivenor.brother.ui.activity;

import android.content.Intent;

class LoginRedirectRunnable implements Runnable {
	final StartActivity activity;

	LoginRedirectRunnable(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.startActivity(new Intent(this.activity,
				LoginActivity.class));
		this.activity.finish();
	}
}

/*
 * Runnable that starts the start screen's automatic login when run.
 */
package com.brivenor.brother.ui.activity;

class InitRunnable implements Runnable {
	final StartActivity activity;

	InitRunnable(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.autoLogin();
	}
}

/*
 * Scan button handler for type 5 send-help rows; when clicked it forwards its captured row
 * position to the activity's handleOrderAction.
 */
package com.brivenor.brother.ui.activity;

import android.view.View;

class ScanSendClickListener implements View.OnClickListener {
	final HelpOrderAdapter adapter;
	private final int position;

	ScanSendClickListener(HelpOrderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		this.adapter.activity.handleOrderAction(this.position);
	}
}

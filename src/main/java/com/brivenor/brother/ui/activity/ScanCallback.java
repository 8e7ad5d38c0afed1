package com.brivenor.brother.ui.activity;

import android.graphics.Bitmap;

import com.lqc.qrcode.scan.QrCodeCallback;

class ScanCallback implements QrCodeCallback {
	final OrderDetailActivity activity;

	ScanCallback(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanResult(String result, Bitmap qrcodeBitmap) {
		this.activity.confirmOrder(result);
	}
}

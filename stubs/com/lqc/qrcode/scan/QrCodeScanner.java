package com.lqc.qrcode.scan;

import android.app.Activity;

import java.util.ArrayDeque;

/**
 * Stand-in for the camera scanner (no camera here): a run puts codes before the "camera" with
 * showCode, and each scan hands the oldest one to the callback, with no picture. With no code
 * shown, the scan stays open and the next code shown goes to it.
 */
public class QrCodeScanner {
	private static final ArrayDeque<String> codes = new ArrayDeque<String>();
	private static QrCodeCallback open;

	public static void showCode(String code) {
		QrCodeCallback callback = open;
		open = null;
		if (callback != null) {
			callback.onScanResult(code, null);
		} else {
			codes.add(code);
		}
	}

	public void scan(Activity activity, QrCodeCallback callback) {
		String code = codes.poll();
		if (code != null) {
			callback.onScanResult(code, null);
		} else {
			open = callback;
		}
	}
}

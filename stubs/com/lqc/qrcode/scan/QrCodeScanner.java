package com.lqc.qrcode.scan;

import android.app.Activity;

import java.util.ArrayDeque;

/**
 * Stand-in for the camera scanner (no camera here): a run puts codes before the "camera" with
 * showCode, and each scan hands the oldest one to the callback, with no picture. With no code
 * shown, the scan ends without a result.
 */
public class QrCodeScanner {
	private static final ArrayDeque<String> codes = new ArrayDeque<String>();

	public static void showCode(String code) {
		codes.add(code);
	}

	public void scan(Activity activity, QrCodeCallback callback) {
		String code = codes.poll();
		if (code != null) {
			callback.onScanResult(code, null);
		}
	}
}

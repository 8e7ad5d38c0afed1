package com.lqc.qrcode.scan;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera scanner's result callback (the scanner library can't be had here).
 */
public interface QrCodeCallback {
	void onScanResult(String result, Bitmap qrcodeBitmap);
}

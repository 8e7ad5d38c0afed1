/*
 * Static helpers for date formatting, hex digest strings, toasts, SMS and dial intents, logging
 * and a click debounce. They also include a signature check that ends the process when the app's
 * signing certificate does not match a fixed value. The only shared state is the last accepted
 * click time used by isFastClick().
 */
package com.brivenor.brother.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    /**
     * Time in milliseconds of the last click accepted by isFastClick(). It starts at 0, so the
     * first call is accepted.
     */
    private static long lastClickTime;

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Object dateStr) {
        // A new formatter is built per call rather than shared, since SimpleDateFormat is not
        // thread-safe; output uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        // Accepts epoch milliseconds as a Long or a numeric String. Any other type, including
        // null, gives "", and a non-numeric String throws NumberFormatException.
        if (dateStr instanceof Long) {
            Date date = new Date((Long) dateStr);
            result = formatter.format(date);
        } else if (dateStr instanceof String) {
            Date date = new Date(Long.parseLong((String) dateStr));
            result = formatter.format(date);
        }
        return result;
    }

    public static String md5(String input) {
        try {
            // "utf8" is a Java alias for UTF-8. A null input throws NullPointerException, while a
            // failed algorithm or charset lookup prints the trace and returns "".
            byte[] btInput = input.getBytes("utf8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput, 0, btInput.length);
            // 返回摘要的十六进制字符串
            return toHexString(mdInst.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first; for example, byte 0xA3 (-93)
     * gives "a3".
     */
    private static String toHexString(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            byte nb = bs[i];
            // Masking after the shift drops the sign bits that widening a negative byte to int
            // brings in. For -93, the int 0xFFFFFFA3 >>> 4 is 0x0FFFFFFA, and & 0x0f leaves 10.
            nb = (byte) (nb >>> 4 & 0x0f);
            for (int flag = 0; flag < 2; flag++) {
                if ((nb >= 0) && (nb <= 9)) {
                    // Nibbles 0-9 become digits and 10-15 become 'a'-'f'.
                    sb.append((char) ('0' + nb));
                } else {
                    sb.append((char) ('a' + nb - 10));
                }
                // Loads the low nibble for the second pass of the inner loop.
                nb = (byte) (bs[i] & 0x0f);
            }
        }
        return sb.toString();
    }

    public static void showLongToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
    * 
    * @Title: checkSignature
    * @Description: 防止程序二次打包，签名不符时结束进程
    */
    public static void checkSignature(Context mContext) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // The first signing certificate's bytes go through an external helper, and the result
            // is compared with a fixed string. On a mismatch the current process is killed.
            if (!"cf34939121e891060d40e8a72a0f54b9".equals(com.tencent.mm.a.a.a(info.signatures[0].toByteArray()))) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find its own package also kills the process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void showShortToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void sendSms(Context context, String number, String body) {
        // Nothing happens when the number fails the global phone-number format check. Otherwise
        // the messaging app opens with the body prefilled for the user to send.
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            sendIntent.putExtra("sms_body", body);
            context.startActivity(sendIntent);
        }
    }

    /**
     * Does nothing with its arguments.
     */
    public static void emptyStringPair(String value1, String value2) {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Returns true when less than 800 ms have passed since the last accepted click. Only an
     * accepted click (false) moves the timestamp, so rejected taps do not extend the window. For
     * example, after an accept at t=1000, a tap at 1500 returns true, and a tap at 1800 returns
     * false and becomes the new reference.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD >= 800L) {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    public static void logDisabled(String tag, String msg) {
    }

    public static void dialPhone(Context context, String value) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
        // NEW_TASK lets this start from a non-activity context. The dialer opens with the number
        // filled in, and no call is placed.
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(phoneIntent);
    }
}

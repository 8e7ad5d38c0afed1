package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push service's client (the push SDK and its server can't be had here): it keeps
 * the alias on the device and answers the callback at once with success (code 0).
 */
public class JPushInterface {
	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		// Answers immediately with code 0; JPush itself reports the alias result later, after its
		// server replies.
		callback.gotResult(0, alias, null);
	}
}

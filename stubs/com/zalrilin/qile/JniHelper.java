/*
 * Stand-in for the game's native side, whose methods are natives in the real game:
 * it logs and keeps what the game received.
 */
package com.zalrilin.qile;

import android.util.Log;

public class JniHelper
{
	private static final String TAG = "JniHelper(stand-in)";

	public static String accountId;
	public static String sessionId;
	public static String timeStamp;
	public static boolean autoLogin;
	public static int returnLoginCount;

	public static void saveLoginInfo(String accountId, String sessionId, String timeStamp, boolean autoLogin)
	{
		Log.i(TAG, "saveLoginInfo accountId=" + accountId + ", sessionId=" + sessionId + ", timeStamp=" + timeStamp + ", autoLogin=" + autoLogin);
		JniHelper.accountId = accountId;
		JniHelper.sessionId = sessionId;
		JniHelper.timeStamp = timeStamp;
		JniHelper.autoLogin = autoLogin;
	}

	public static void returnLogin()
	{
		Log.i(TAG, "returnLogin: the game goes back to its login screen");
		returnLoginCount++;
	}
}

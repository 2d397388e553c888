/*
 * Stand-in for the channel's SDK (sign-in and billing service), which no registry serves.
 * It logs each call, keeps what it was handed, and answers through the game's IEventHandler
 * with the events that PlatformSDK reads. signIn, switchAccount and confirmExit play the
 * player's part on the SDK's own screens; setPaid is for a test's own call only.
 */
package com.cgamex.usdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CGamexSDK
{
	private static final String TAG = "CGamexSDK(stand-in)";

	public static final List<String> calls = new ArrayList<String>();
	public static volatile GameInfo gameInfo;
	public static PayParams payParams;
	public static Bundle gameEvent;

	private static IEventHandler handler;
	private static String account;
	private static boolean paid;
	private static IExitGameListener exitListener;

	private static void log(String call)
	{
		Log.i(TAG, call);
		synchronized (calls)
		{
			calls.add(call);
		}
	}

	public static void onCreate(Activity activity) { log("onCreate"); }

	public static void init(SDKConfig config, IEventHandler eventHandler)
	{
		log("init " + config);
		handler = eventHandler;
	}

	/** The player signs in on the SDK's login screen (null: no account). */
	public static void signIn(String userId)
	{
		account = userId;
	}

	public static void login(Activity activity)
	{
		log("login");
		Bundle extra = new Bundle();
		if (account == null)
		{
			handler.handleEvent(18, extra);
			return;
		}
		extra.putSerializable("key_user", new UserInfo(account));
		handler.handleEvent(17, extra);
	}

	/** A test's own call: the next payments succeed. */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static void pay(Activity activity, PayParams params)
	{
		log("pay " + params);
		payParams = params;
		Bundle extra = new Bundle();
		if (!paid)
		{
			handler.handleEvent(20, extra);
			return;
		}
		extra.putString("key_out_order_id", params.orderId);
		handler.handleEvent(19, extra);
	}

	/** The player switches account from the SDK's own screen. */
	public static void switchAccount()
	{
		log("switchAccount");
		handler.handleEvent(22, new Bundle());
	}

	public static void onGameEvent(int event, Bundle data)
	{
		log("onGameEvent " + event + " " + data);
		gameEvent = data;
	}

	public static void submitGameInfo(GameInfo info)
	{
		log("submitGameInfo " + info);
		gameInfo = info;
	}

	public static void exit(Activity activity, GameInfo info, IExitGameListener listener)
	{
		log("exit dialog shown for " + info);
		gameInfo = info;
		exitListener = listener;
	}

	/** The player confirms the SDK's exit dialog. */
	public static void confirmExit()
	{
		log("exit confirmed");
		exitListener.onSdkExit();
	}

	public static void onStart(Activity activity) { log("onStart"); }

	public static void onResume(Activity activity) { log("onResume"); }

	public static void onPause(Activity activity) { log("onPause"); }

	public static void onStop(Activity activity) { log("onStop"); }

	public static void onDestroy(Activity activity) { log("onDestroy"); }

	public static void onBackPressed(Activity activity) { log("onBackPressed"); }

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		log("onActivityResult " + requestCode + " " + resultCode);
	}
}

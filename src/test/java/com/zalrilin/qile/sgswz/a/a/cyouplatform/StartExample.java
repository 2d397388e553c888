/*
 * Runs the whole flow once and prints a heading before each stage. The stages are launch, sign-in,
 * server entry, level-up, recharge, account switch, one pull-service poll ending in a
 * notification, and exit. A local push server on 18080 serves the messages kept under stubs/push.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cgamex.usdk.api.CGamexSDK;
import com.zalrilin.qile.BaseKot;

import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

/**
 * The start: mvn -q test-compile exec:exec@start
 * Robolectric plays Android; this example plays the game's native side. It ends with the
 * player confirming the SDK's exit dialog, so the app itself ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void run() throws Exception
	{
		// Log output goes to the console, so messages from CGamexSDK and JniHelper appear between
		// the stage headings.
		ShadowLog.stream = System.out;
		PushServer.start(18080, new File("stubs/push"));

		System.out.println("== Android starts the launcher activity");
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		Intent pullIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("== service asked for: " + pullIntent.getComponent().getClassName());
		// Splash only records the start request; building BaseKot from it runs create, start and
		// resume, which initialise the SDK.
		Robolectric.buildActivity(BaseKot.class, shadowOf(splash).getNextStartedActivity()).setup();

		System.out.println("== the game signs in");
		PlatformSDK sdk = PlatformSDK.getInstance();
		CGamexSDK.signIn("player-1001");
		sdk.SDKShowLogin(true);

		System.out.println("== the game enters server 3");
		sdk.SDKLoginServer("{\"allParams\":{\"PLAYER_ID\":\"10001\",\"ROLE_NAME\":\"Archer\",\"SERVER_ID\":\"3\",\"SERVER_NAME\":\"Server 3\",\"PLAYER_LV\":1}}");
		// Waits for the role report, which is not expected during the SDKLoginServer call.
		while (CGamexSDK.gameInfo == null)
		{
			Thread.sleep(50);
		}

		System.out.println("== level up");
		sdk.SDKUpdateLevel(2);
		sdk.SDKSetRoleDate();

		System.out.println("== recharge");
		// setPaid(true) is never called, so CGamexSDK reports this payment as failed.
		sdk.rechargeFixedGem("{\"allParams\":{\"CHANNEL\":\"cyou\",\"SERVER_ID\":\"3\",\"ROLE_NAME\":\"Archer\",\"STORE_PRICE\":6}}");

		System.out.println("== switch account");
		sdk.changeAccount();

		System.out.println("== Android creates PullService");
		// Robolectric does not start services itself, so the service is built from the intent
		// Splash requested.
		Robolectric.buildService(PullService.class, pullIntent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Checks every 5 ms until the first message has been posted as a notification.
		while (shadowOf(nm).size() == 0)
		{
			Thread.sleep(5);
		}
		// Under Robolectric SystemClock.sleep returns at once: the poll loop's further rounds are not shown
		ShadowLog.stream = new PrintStream(System.out, true)
		{
			// Matches by substring, so any line that contains the pull service's tag is dropped,
			// whatever logged it.
			@Override
			public void println(String line)
			{
				if (!line.contains(PullService.Pull_Tag))
				{
					super.println(line);
				}
			}
		};
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		System.out.println("== notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
				+ ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		System.out.println("== the player leaves through the SDK's exit dialog");
		sdk.showExitGameAlert();
		// Confirming calls the listener that PlatformSDK passed to the exit dialog.
		CGamexSDK.confirmExit();
	}
}

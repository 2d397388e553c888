/*
 * Robolectric tests that drive the launch path and the PlatformSDK calls the game makes, then
 * check what reached CGamexSDK and JniHelper through their public static fields. Before each test,
 * startApp clears the recorded SDK calls and launches Splash and then BaseKot, so each calls list
 * starts with this launch's create, init, start and resume. Role and payment data go in as
 * allParams JSON text, as the game sends it.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cgamex.usdk.api.CGamexSDK;
import com.zalrilin.qile.BaseKot;
import com.zalrilin.qile.JniHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Server-entry JSON where %s is the role name; PLAYER_LV is a JSON number while the ids are
	 * strings.
	 */
	private static final String ROLE = "{\"allParams\":{\"PLAYER_ID\":\"10001\",\"ROLE_NAME\":\"%s\",\"SERVER_ID\":\"3\",\"SERVER_NAME\":\"Server 3\",\"PLAYER_LV\":7}}";
	/**
	 * GameInfo text expected after entering with ROLE and the name Archer; each field is copied
	 * from PLAYER_ID, ROLE_NAME, PLAYER_LV, SERVER_ID and SERVER_NAME.
	 */
	private static final String ARCHER = "roleId=10001, roleName=Archer, roleLevel=7, serverId=3, serverName=Server 3";

	private final PlatformSDK sdk = PlatformSDK.getInstance();
	private Intent gameIntent;
	private ActivityController<BaseKot> game;

	@Before
	public void startApp()
	{
		CGamexSDK.calls.clear();
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		// Splash only records the start request, so the game is built from that intent; setup()
		// runs create, start and resume.
		gameIntent = shadowOf(splash).getNextStartedActivity();
		game = Robolectric.buildActivity(BaseKot.class, gameIntent).setup();
	}

	/**
	 * Clears gameInfo, then polls it up to 100 times, 50 ms apart (5 s), because the role report
	 * is awaited rather than expected during the call. A timeout returns quietly and leaves the
	 * failure to the caller's assertion.
	 */
	private void enterServer(String roleName) throws InterruptedException
	{
		CGamexSDK.gameInfo = null;
		sdk.SDKLoginServer(String.format(ROLE, roleName));
		for (int i = 0; i < 100 && CGamexSDK.gameInfo == null; i++)
		{
			Thread.sleep(50);
		}
	}

	/**
	 * Sets the account CGamexSDK will report, then asks for an automatic login; null makes
	 * CGamexSDK report a failed login.
	 */
	private void signIn(String userId)
	{
		CGamexSDK.signIn(userId);
		sdk.SDKShowLogin(true);
	}

	@Test
	public void splashStartsPullServiceAndGameWhichInitialisesSdk()
	{
		Intent pull = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PullService.class.getName(), pull.getComponent().getClassName());
		assertEquals(BaseKot.class.getName(), gameIntent.getComponent().getClassName());
		assertSame(game.get(), BaseKot.static_BaseKot);
		// The order shows that SDKinit runs between the forwarded create and start, with the
		// SDKConfig values PlatformSDK built.
		assertEquals(Arrays.asList("onCreate", "init appId=0, appKey=YOUR_APP_KEY, orientation=0", "onStart", "onResume"), CGamexSDK.calls);
	}

	@Test
	public void signInSavesLoginInfoAndFailureToasts()
	{
		signIn("u1");
		// A successful login passes the user id as both account and session id, with an empty
		// timestamp.
		assertEquals(Arrays.asList("u1", "u1", ""), Arrays.asList(JniHelper.accountId, JniHelper.sessionId, JniHelper.timeStamp));
		assertTrue(JniHelper.autoLogin);
		assertEquals("u1", sdk.getSDKToken());
		assertEquals("u1", sdk.getSDKOpen_id());

		// Reset first, so the assertNull below shows that the failed login left no account id.
		JniHelper.accountId = null;
		signIn(null);
		assertEquals("登录失败,请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(JniHelper.accountId);
	}

	@Test
	public void rechargeHandsOrderToSdk()
	{
		signIn("u1");
		String pay = "{\"allParams\":{\"CHANNEL\":\"cyou\",\"SERVER_ID\":\"3\",\"ROLE_NAME\":\"Archer\",\"STORE_PRICE\":6}}";
		sdk.rechargeFixedGem(pay);
		// ext1 joins SERVER_ID, CHANNEL and the signed-in user id with underscores (3_cyou_u1);
		// orderId is 36 hex digits and dashes.
		assertTrue(CGamexSDK.payParams.toString(), CGamexSDK.payParams.toString().matches("price=6, orderId=[0-9a-f-]{36}, roleName=Archer, serverId=3, ext1=3_cyou_u1"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlatformSDK");
		// CGamexSDK reports a failed payment unless setPaid(true) was called, so PlatformSDK's
		// last log line is the failure message.
		assertEquals("支付失败", logs.get(logs.size() - 1).msg);

		CGamexSDK.setPaid(true);
		sdk.rechargeFixedGem(pay);
		// Reset at once because the paid flag is static and would leak into later payments.
		CGamexSDK.setPaid(false);
		logs = ShadowLog.getLogsForTag("PlatformSDK");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("支付成功，orderid="));

		// Without the allParams wrapper the order cannot be parsed, and the user sees a toast.
		sdk.rechargeFixedGem("{\"CHANNEL\":\"cyou\"}");
		assertEquals("充值接口解析数据异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterServerSubmitsRoleOnceItHasAName() throws Exception
	{
		CGamexSDK.gameInfo = null;
		// An empty role name must not be submitted: gameInfo is still null 1.5 s later.
		sdk.SDKLoginServer(String.format(ROLE, ""));
		Thread.sleep(1500);
		assertNull(CGamexSDK.gameInfo);

		enterServer("Archer");
		assertEquals(ARCHER, String.valueOf(CGamexSDK.gameInfo));
	}

	@Test
	public void levelUpIsReportedWithNumericServerId() throws Exception
	{
		enterServer("Archer");
		sdk.SDKUpdateLevel(8);
		// After SDKUpdateLevel(8), SDKSetRoleDate must report game event 1 with the new level and
		// the server id turned from the string "3" into int 3.
		sdk.SDKSetRoleDate();
		assertTrue(CGamexSDK.calls.get(CGamexSDK.calls.size() - 1).startsWith("onGameEvent 1 "));
		Bundle event = CGamexSDK.gameEvent;
		assertEquals("Archer", event.getString("roleName"));
		assertEquals(8, event.getInt("roleLevel"));
		assertEquals(3, event.getInt("serverId"));
	}

	/**
	 * Expects exactly one more returnLogin call than before, and login info and token cleared to
	 * empty strings.
	 */
	private void assertBackAtLogin(int returnsBefore)
	{
		assertEquals(returnsBefore + 1, JniHelper.returnLoginCount);
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(JniHelper.accountId, JniHelper.sessionId, JniHelper.timeStamp));
		assertEquals("", sdk.getSDKToken());
	}

	@Test
	public void switchingAccountSendsGameBackToLogin()
	{
		signIn("u1");
		int returns = JniHelper.returnLoginCount;
		sdk.changeAccount();
		assertBackAtLogin(returns);

		signIn("u2");
		// A switch started on the SDK's own screen must end the same way as the game's
		// changeAccount call.
		CGamexSDK.switchAccount();
		assertBackAtLogin(returns + 1);
	}

	@Test
	public void lifecycleReachesSdk()
	{
		BaseKot activity = game.get();
		CGamexSDK.calls.clear();
		game.pause().stop();
		Intent request = new Intent(activity, Splash.class);
		activity.startActivityForResult(request, 5);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		activity.onBackPressed();
		game.destroy();
		// Each step forwards exactly one SDK call, in order; -1 is Activity.RESULT_OK.
		assertEquals(Arrays.asList("onPause", "onStop", "onActivityResult 5 -1", "onBackPressed", "onDestroy"), CGamexSDK.calls);
	}

	@Test
	public void exitAlertHandsRoleToSdkDialog() throws Exception
	{
		enterServer("Archer");
		// Cleared so that the exit dialog's role text can only come from role data PlatformSDK
		// kept since enterServer.
		CGamexSDK.gameInfo = null;
		assertTrue(sdk.showExitGameAlert());
		assertEquals("exit dialog shown for " + ARCHER, CGamexSDK.calls.get(CGamexSDK.calls.size() - 1));
	}
}

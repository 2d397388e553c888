/*
 * Declares the calls the game makes on a channel SDK. It has seven abstract methods each channel
 * must implement (token, open id, init, login, recharge, server entry, exit alert), plus lifecycle
 * and other hooks that do nothing unless overridden.
 */
package com.zalrilin.qile;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏与渠道 SDK 之间的接口；每个渠道的 PlatformSDK 继承它。
 */
public abstract class PlatfomSDKInterface
{
	public abstract String getSDKToken();

	public abstract String getSDKOpen_id();

	public abstract void SDKinit();

	public abstract void SDKShowLogin(boolean autoLogin);

	public abstract void rechargeFixedGem(String jsonString);

	public abstract void SDKLoginServer(String allParamsStr);

	public abstract boolean showExitGameAlert();

	public void SDKUpdateLevel(int level) {}

	public void changeAccount() {}

	public void SDKonStart() {}

	public void SDKonResume() {}

	public void SDKonPause() {}

	public void SDKonStop() {}

	public void SDKonDestroy() {}

	public void SDKonBackPressed() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void SDKExit() {}

	// 游戏传来的 JSON 字符串：{"allParams":{...}}
	public JSONObject getAllParamsFormStr(String allParamsStr) throws JSONException
	{
		// Throws JSONException when the text is not JSON or has no allParams object; for example,
		// {"CHANNEL":"cyou"} fails here.
		return new JSONObject(allParamsStr).getJSONObject("allParams");
	}
}

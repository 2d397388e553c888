/*
 * Hosts the game in a Cocos2dxActivity and forwards Android lifecycle callbacks, the back key and
 * activity results to the PlatformSDK singleton. SDKinit runs only when PlatformSDK.userSDK() is
 * true. The other calls always forward: after the superclass call, except back, which reaches the
 * SDK first.
 */
package com.zalrilin.qile;

import android.content.Intent;
import android.os.Bundle;

import com.zalrilin.qile.sgswz.a.a.cyouplatform.PlatformSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseKot extends Cocos2dxActivity
{
	/**
	 * Set in onCreate to the latest created instance. onDestroy here does not reset it, so it
	 * keeps pointing at the last activity created.
	 */
	public static BaseKot static_BaseKot = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		static_BaseKot = this;
		if (PlatformSDK.userSDK())
		{
			PlatformSDK.getInstance().SDKinit();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PlatformSDK.getInstance().SDKonStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PlatformSDK.getInstance().SDKonResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PlatformSDK.getInstance().SDKonPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PlatformSDK.getInstance().SDKonStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PlatformSDK.getInstance().SDKonDestroy();
	}

	@Override
	public void onBackPressed()
	{
		PlatformSDK.getInstance().SDKonBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		PlatformSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Asks for the pull service to be started if it is not running, opens BaseKot, then finishes so it
 * leaves the back stack.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalrilin.qile.BaseKot;

public class Splash extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(PullService.Pull_Tag, " ------------------ Splash : onCreate");
		PullService.checkAndStartPullService(this);
		startActivity(new Intent(this, BaseKot.class));
		finish();
	}
}

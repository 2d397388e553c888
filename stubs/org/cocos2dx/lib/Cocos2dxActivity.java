/*
 * Stand-in for the game engine's activity. The engine and its GL thread are not here:
 * runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
	public void runOnGLThread(Runnable pRunnable)
	{
		runOnUiThread(pRunnable);
	}
}

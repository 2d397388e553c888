/* Stand-in for the channel SDK's callback (see CGamexSDK). */
package com.cgamex.usdk.api;

import android.os.Bundle;

public interface IEventHandler
{
	void handleEvent(int event, Bundle extra);
}

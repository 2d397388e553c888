/* Stand-in for the channel SDK's settings (see CGamexSDK). */
package com.cgamex.usdk.api;

public class SDKConfig
{
	private long appId;
	private String appKey;
	private int orientation;

	public void setAppId(long appId) { this.appId = appId; }

	public void setAppKey(String appKey) { this.appKey = appKey; }

	public void setOrientation(int orientation) { this.orientation = orientation; }

	@Override
	public String toString()
	{
		return "appId=" + appId + ", appKey=" + appKey + ", orientation=" + orientation;
	}
}

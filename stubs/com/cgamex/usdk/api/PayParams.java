/* Stand-in for the channel SDK's payment order (see CGamexSDK). */
package com.cgamex.usdk.api;

public class PayParams
{
	private int price;
	String orderId;
	private String roleName;
	private String serverId;
	private String ext1;

	public void setPrice(int price) { this.price = price; }

	public void setOrderId(String orderId) { this.orderId = orderId; }

	public void setRoleName(String roleName) { this.roleName = roleName; }

	public void setServerId(String serverId) { this.serverId = serverId; }

	public void setExt1(String ext1) { this.ext1 = ext1; }

	@Override
	public String toString()
	{
		return "price=" + price + ", orderId=" + orderId + ", roleName=" + roleName + ", serverId=" + serverId + ", ext1=" + ext1;
	}
}

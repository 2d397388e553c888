/*
 * Connects the game to the CGamexSDK channel SDK: it starts the SDK, handles its login, payment
 * and account-switch callbacks, starts payments, reports the player's role and forwards the
 * Activity lifecycle to it. The login state (sdkToken, sdkTimestamp, sdkOpen_id) is written by the
 * SDK callback and by changeAccount, and is handed to the native game through JniHelper on the GL
 * thread. The role fields are filled by SDKLoginServer, rechargeFixedGem and SDKUpdateLevel. They
 * are read when role data, payment parameters or the exit dialog go to the SDK. SDKinit registers
 * the event handler through which login results arrive, so it has to run before SDKShowLogin.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cgamex.usdk.api.CGamexSDK;
import com.cgamex.usdk.api.GameInfo;
import com.cgamex.usdk.api.IEventHandler;
import com.cgamex.usdk.api.IExitGameListener;
import com.cgamex.usdk.api.PayParams;
import com.cgamex.usdk.api.SDKConfig;
import com.cgamex.usdk.api.UserInfo;
import com.zalrilin.qile.BaseKot;
import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.PlatfomSDKInterface;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class  PlatformSDK extends PlatfomSDKInterface{

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static PlatformSDK m_PlatformSDK = null;

    private PlatformSDK()
    {
    	sdkToken 			= "";
    	sdkTimestamp 		= "";	
    	sdkOpen_id 			= "";
    }

    /**
     * Creates the instance lazily on the first call, and every later call returns that same
     * object, so all callers share its login and role state.
     */
    public static PlatformSDK getInstance()
    {
        if( m_PlatformSDK == null )
            m_PlatformSDK = new PlatformSDK();

        return m_PlatformSDK;
    }

    public static boolean userSDK()
    {
    	return true;
    }
    
    String TAG = "PlatformSDK";
    /**
     * Login values handed to native code. They are empty before the login callback and after an
     * account switch, so empty strings mean no user is logged in.
     */
    String sdkToken 			= "";
	String sdkTimestamp 	= "";
	String sdkOpen_id 		= "";
    /**
     * Flag given to the last SDKShowLogin call, passed back unchanged with every saveLoginInfo
     * call.
     */
    boolean m_autoLogin;
    /**
     * Role and server data for the current player, filled from the JSON given to SDKLoginServer
     * and rechargeFixedGem. Read by submitGameInfo, SDKSetRoleDate and showExitGameAlert; the
     * strings stay null and the ints 0 until one of those setters runs.
     */
    String m_channelID;
    String m_roleId;
    String m_roleName;
    int m_level;
    int m_money;
    String m_serverID;
    String m_serverName;

    
    @Override
    public String getSDKToken()
    {
    	return sdkToken;
    }

    /**
     * Always empty after a login through this SDK, since the login callback sets no timestamp.
     */
    public String getSDKTimestamp()
    {
    	return sdkTimestamp;
    }

    @Override
    public String getSDKOpen_id()
    {
    	return sdkOpen_id;
    }

    //----------------------以下方法为平台代码----------------------------//
	//---------------------------------------------------------//
	// SDK 初始化
	//---------------------------------------------------------//

    @Override
    public void SDKinit()
    { 
    	//SDK初始化
    	CGamexSDK.onCreate(BaseKot.static_BaseKot);
        // The SDK receives the Activity through onCreate before init gets this config together
        // with the handler that receives every later SDK event.
        SDKConfig sdkConfig = new SDKConfig();
        sdkConfig.setAppId(0L);
        sdkConfig.setAppKey("YOUR_APP_KEY");
        sdkConfig.setOrientation(0);
        
        //SDK回调；    
		CGamexSDK.init(sdkConfig, new IEventHandler()
        {
            @Override
            public void handleEvent(int event, Bundle extra)
            {
                // Event codes not matched below fall through the switch with no action.
                switch (event)
                {
                    case 17: // 登录成功
                    {
                        // On success the SDK puts the user in the bundle under key_user. Its user
                        // id serves as both token and open id, and the timestamp is left empty.
                        UserInfo uinfo = (UserInfo)extra.getSerializable("key_user");
                        Log.d(TAG, "登录成功. userid=" + uinfo.getUserId());
                        String cyouUid 		= uinfo.getUserId();
                        Log.i("kot_coco_java_platform", "登录成功，userid=" + cyouUid);
                        
                        //发送登录信息给游戏服务器配置；
                        sdkToken = cyouUid;
						sdkTimestamp = "";
						sdkOpen_id = cyouUid;
						Log.i("kot_coco_java_platform", "登录成功参数"+"sdkOpen_id = "+sdkOpen_id+" ,sdkToken = "+sdkToken+" ,sdkTimestamp = "+sdkTimestamp);
				        // Native code is updated on the GL thread. The Runnable reads the fields
				        // when it runs, so it sends whatever values they hold at that moment.
				        BaseKot.static_BaseKot.runOnGLThread(new Runnable(){
							
							@Override
							public void run() {
								JniHelper.saveLoginInfo(sdkOpen_id,sdkToken,sdkTimestamp, m_autoLogin);
							}
						});
                    }
                        break;
                        
                    case 18: // 登录失败
                    {
                        Log.d(TAG, "登录失败");
                        // Failure only shows a toast; the stored login values are left as they
                        // were.
                        Toast.makeText(BaseKot.static_BaseKot, "登录失败,请重新登录", Toast.LENGTH_LONG).show();

                    }

                        break;
                    case 19: // 支付成功
                    {
                        // Payment results are only logged; nothing is passed to the game here.
                        String outOrderid = extra.getString("key_out_order_id");

                        Log.d(TAG, "支付成功，orderid=" + outOrderid);
                    }
                        break;
                    case 20: // 支付失败
					{
						Log.d(TAG, "支付失败");
					}
						
                        break;
                    case 22: // 账号切换
                        Log.d(TAG, "账号切换");

                        // 以回调通知的方式，退出登录
                        sdkToken = "";
			    		sdkTimestamp = "";
			    		sdkOpen_id = "";
                        
                        BaseKot.static_BaseKot.runOnGLThread(new Runnable(){
							
							@Override
							public void run() {
								JniHelper.returnLogin();
								JniHelper.saveLoginInfo(sdkOpen_id,sdkToken,sdkTimestamp ,m_autoLogin);
							}
						});
                        
                        break;


                }
            }
        });  
        
        
    }

	//---------------------------------------------------------//
	// 渠道登陆
	//---------------------------------------------------------//
	@Override
	public void SDKShowLogin(boolean autoLogin) {

    	// Kept so that the login callback, which arrives later, can pass the same flag to native
    	// code.
    	m_autoLogin = autoLogin;

		CGamexSDK.login(BaseKot.static_BaseKot);
	}

    //---------------------------------------------------------//
    // 支付---传递默认商店计费点
    //---------------------------------------------------------//
    @Override
    public void rechargeFixedGem(String jsonString)
    {
        //充值渠道调用；
        try
        {
            // Expects an object whose allParams holds CHANNEL, SERVER_ID, ROLE_NAME and an integer
            // STORE_PRICE. A missing key or wrong type throws JSONException and ends in the toast
            // below, with no payment started.
            JSONObject data=new JSONObject(jsonString);
            // get objects to parameters
            JSONObject params = data.getJSONObject("allParams");
            Iterator<String> keyIter = params.keys();
            String temp;
            // Logs every received key and value before the required ones are read.
            while (keyIter.hasNext())
            {
                temp = keyIter.next();
                Log.i("kot_coco_java_platform","rechargeFixedGem -> params -> " + temp + " : " + params.getString(temp));
            }
			m_channelID = params.getString("CHANNEL");
			m_serverID  = params.getString("SERVER_ID");
			m_roleName  = params.getString("ROLE_NAME");
            m_money     = params.getInt("STORE_PRICE");
            PayParams payParams = new PayParams();
            // A fresh random UUID is the order id sent to the SDK, so each call makes a new order
            // even for the same item.
            String out_order_id = UUID.randomUUID().toString();
            // Custom field joining server, channel and open id with underscores. For example,
            // SERVER_ID "3", CHANNEL "7" and open id "u42" give "3_7_u42"; before login the open
            // id is empty, giving "3_7_".
            String orderId = m_serverID+"_"+m_channelID+"_"+sdkOpen_id;
            Log.d(TAG, "生成订单号，orderid=" + out_order_id);
            payParams.setPrice(m_money);
            payParams.setOrderId(out_order_id);   		// 订单号
            payParams.setRoleName(m_roleName);    	// 角色名称
            payParams.setServerId(m_serverID);              //所属服务器
            payParams.setExt1(orderId); //自定义字段
            
            Log.i("kot_coco_java_platform","支付参数"+"m_channelID = "+m_channelID+" ,m_serverID = "+m_serverID+" ,m_roleName = "+m_roleName+" ,m_money = "+m_money+" ,OrderId = "+out_order_id +"自定义字段setExt1 = "+orderId);
			CGamexSDK.pay(BaseKot.static_BaseKot, payParams);
        }catch (Exception e){
            Toast.makeText(BaseKot.static_BaseKot, "充值接口解析数据异常",Toast.LENGTH_LONG).show();
        }

    }

	//---------------------------------------------------------//
	// 渠道上报玩家角色数据
	// 0.进入游戏1.创建角色2.升级
	//---------------------------------------------------------//

	/** 
	 * 0.玩家登录进入游戏
	 */
	@Override
	public void SDKLoginServer(final String allParamsStr) {
        try
        {
            // Keys PLAYER_ID, ROLE_NAME, SERVER_ID, SERVER_NAME and an integer PLAYER_LV must all
            // be present, or the exception skips the report.
            JSONObject params = getAllParamsFormStr(allParamsStr);
            Iterator<String> keyIter = params.keys();
            String temp;
            while (keyIter.hasNext())
            {
                temp = keyIter.next();
                Log.i("kot_coco_java_platform","SDKLoginServer -> params -> " + temp + " : " + params.getString(temp));
            }
            m_roleId = params.getString("PLAYER_ID");
            m_roleName = params.getString("ROLE_NAME");
            m_serverID = params.getString("SERVER_ID");
            m_serverName = params.getString("SERVER_NAME");
            m_level = params.getInt("PLAYER_LV");
            Log.i("kot_coco_java_platform","角色m_roleName = "+m_roleName+" ,m_serverID = "+m_serverID);

            // Runs on a new thread that checks m_roleName once a second and submits as soon as it
            // holds a name other than empty or the text "null", then ends. Because it reads the
            // field each time, a name set later by this method or by rechargeFixedGem also ends
            // the wait.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        if ( m_roleName == null || m_roleName.equals("") || m_roleName.equals("null"))
                        {//玩家角色名为空，延时一秒在尝试获取；
                            try
                            {
                                Log.i("kot_coco_java_platform","玩家角色名为空, 不上传角色数据");
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Log.i("kot_coco_java_platform","玩家角色名 = "+m_roleName);
                            submitGameInfo();
                            break;
                        }
                    } //while //一直等到玩家角色名有效时，才开始上传角色数据
                }
            }).start();

        }catch (Exception e){
            // Any parse failure only shows a toast, and no reporting thread is started.
            Toast.makeText(BaseKot.static_BaseKot, "充值接口解析数据异常",Toast.LENGTH_LONG).show();
        }




	}

	/** 
	 * 2.玩家升级走到这里
	 */
	@Override
	public void SDKUpdateLevel(final int level) {
		super.SDKUpdateLevel(level);
		// The level is only stored. It goes out with the next submitGameInfo, SDKSetRoleDate or
		// exit dialog.
		m_level = level;
	}

    //---------------------------------------------------------//
    // 渠道上报玩家角色数据：角色等级
    //---------------------------------------------------------//
    public void SDKSetRoleDate()
    {
        Bundle pBundle = new Bundle();
        pBundle.putString("roleName", m_roleName);
        pBundle.putInt("roleLevel", m_level);
        // Integer.parseInt throws NumberFormatException if the server id is null or not a decimal
        // number, and nothing here catches it.
        pBundle.putInt("serverId", Integer.parseInt(m_serverID)); //服务器ID
        CGamexSDK.onGameEvent(1, pBundle); //角色等级
        

    }


    public void submitGameInfo()
    {
        // Sends the role fields as they are at call time. Fields not yet set go out as null, and
        // an unset level as "0".
        GameInfo gameInfo = new GameInfo();
        gameInfo.setRoleId(m_roleId);
        gameInfo.setRoldName(m_roleName);         // 角色名称
        gameInfo.setRoleLevel(String.valueOf(m_level)); // 角色等级
        gameInfo.setServerId(m_serverID);
        gameInfo.setServerName(m_serverName);
        CGamexSDK.submitGameInfo(gameInfo);

    }

	//---------------------------------------------------------//
	// 渠道切换账号
	//---------------------------------------------------------//
	@Override
	public void changeAccount() {
		// After the parent's handling, the login state is cleared. Then, on the GL thread,
		// JniHelper.returnLogin runs before the empty values are saved.
		super.changeAccount();
		sdkToken = "";
		sdkTimestamp = "";
		sdkOpen_id = "";
        BaseKot.static_BaseKot.runOnGLThread(new Runnable(){
			
			@Override
			public void run() {
				JniHelper.returnLogin();
				JniHelper.saveLoginInfo(sdkOpen_id,sdkToken,sdkTimestamp, m_autoLogin);
			}
		});
	}

	//---------------------------------------------------------//
	// 渠道暂停/恢复游戏
	//---------------------------------------------------------//
	
	@Override 
	public void SDKonStart(){
		// Each lifecycle method runs the parent's version first and then forwards the same event
		// to CGamexSDK with the Activity.
		super.SDKonStart();
		CGamexSDK.onStart(BaseKot.static_BaseKot);
	}
	@Override 
	public void SDKonResume(){
		super.SDKonResume();
		CGamexSDK.onResume(BaseKot.static_BaseKot);
	}
	@Override
	public void SDKonPause(){
		super.SDKonPause();
		CGamexSDK.onPause(BaseKot.static_BaseKot);
	}
	@Override 
	public void SDKonStop(){
		super.SDKonStop();
		CGamexSDK.onStop(BaseKot.static_BaseKot);
	}
	@Override 
	public void SDKonDestroy(){
		super.SDKonDestroy();
		CGamexSDK.onDestroy(BaseKot.static_BaseKot);
	}
	@Override
	public void SDKonBackPressed(){
		super.SDKonBackPressed();
        CGamexSDK.onBackPressed(BaseKot.static_BaseKot);
	}

	//---------------------------------------------------------//
	// 渠道onActivityResult
	//---------------------------------------------------------//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        CGamexSDK.onActivityResult(BaseKot.static_BaseKot, requestCode, resultCode, data);
	}
	
	//---------------------------------------------------------//
	// 渠道退出游戏
	//---------------------------------------------------------//
	@Override
	public void SDKExit()
	{
		// Only logs after the parent's handling; the SDK exit flow is run by showExitGameAlert
		// instead.
		super.SDKExit();
        
        Log.i("kot_coco_java_platform","执行了SDKExit方法");
    }

	/** 
	 * 使用SDK的退出框退出游戏
	 */
	@Override
	public boolean showExitGameAlert(){
        Log.d(TAG, "执行了showExitGameAlert方法");
          
        // Shows the SDK exit dialog from the UI thread with the current role data. This method
        // returns true at once, before the player answers.
        BaseKot.static_BaseKot.runOnUiThread(new Runnable() {  
             public void run() {                 
            	Bundle bundle = new Bundle();
				bundle.putString("roleName", m_roleName);
				bundle.putInt("roleLevel", m_level);
				GameInfo gameInfo = new GameInfo();
		        gameInfo.setRoleId(m_roleId);
		        gameInfo.setRoldName(m_roleName);         // 角色名称
		        gameInfo.setRoleLevel(String.valueOf(m_level)); // 角色等级
		        gameInfo.setServerId(m_serverID);
		        gameInfo.setServerName(m_serverName);
				CGamexSDK.exit(BaseKot.static_BaseKot, gameInfo, new IExitGameListener(){

					@Override
					public void onSdkExit()
					{
						 // 结束SDK逻辑代码
						Log.d(TAG, "退出游戏.");
						// When the SDK confirms exit, the destroy hook runs first and then the
						// process ends with status 0.
						SDKonDestroy();
						System.exit(0);
					}

                });
            	
            }			
        });  
          
        return true;  
	}

    /**
     * Native method: calling it needs a loaded library that provides its implementation, otherwise
     * UnsatisfiedLinkError is thrown.
     */
    private static native void saveLoginInfo(String accountId, String sessionId, String timeStamp, boolean bAutoLoginGame);
}

/*
 * Runs a started background service that polls a URL for one push message and shows it as a
 * notification. onStartCommand builds the URL from the asset sdk.txt, joining info.pushUrl and
 * info.UserType, and starts one polling thread; the m_pullThread check keeps a second thread from
 * starting. Each cycle sends a GET, and on HTTP 200 the body is read by read and parsed as a JSON
 * array. If the first element's title and content are both non-blank, they become a notification
 * that opens Splash. The thread then sleeps until ten minutes past the next hour, and
 * checkAndStartPullService starts the service only when it is not already listed as running.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullService extends Service
{

	public final static String Pull_Tag = "kot_coco_java_pull";
	/**
	 * Built by initPushURL. Empty means the asset could not be read; the poll loop then calls
	 * initPushURL again instead of connecting.
	 */
	private String m_pushURL;
	/**
	 * Set once the polling thread starts and never cleared, so later start commands do not start a
	 * second thread.
	 */
	private Thread m_pullThread;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(Pull_Tag, " ------------------ PullService : onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(Pull_Tag, " ------------------ PullService : onStartCommand");
		// Every start command reloads the URL, even when the thread already runs, so the thread
		// uses the newest value on its next cycle.
		initPushURL();
		startPullService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(Pull_Tag, " ------------------ PullService : onDestroy");
		if (m_pullThread != null)
		{
			// The thread sleeps through SystemClock.sleep, which does not wake on interrupt but
			// keeps the interrupt flag. So the loop stops only after its current sleep, of up to
			// 70 minutes, ends.
			m_pullThread.interrupt();
		}

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i(Pull_Tag, " ------------------ PullService : onBind");
		// Binding is not supported; the service only runs through startService.
		return null;
	}

	private void parseJSON(InputStream inStream) throws Exception
	{
		try {
			byte[] data = read(inStream);
			// The body is decoded with the platform default charset.
			String json = new String(data);

			Log.i(Pull_Tag, " ---------- php json is : " + json);

			JSONArray array = new JSONArray(json);
			Log.i(Pull_Tag, " ---------- php JSONArray count is : " + array.length());
			if (array.length() > 0)
			{
				// Only the first element is used; any further messages in the array are ignored.
				JSONObject jsonObject = array.getJSONObject(0);
				jsonObject.toString();

				Log.i(Pull_Tag, " ----- php json title : " + jsonObject.getString("title"));
				Log.i(Pull_Tag, " ----- php json content : " + jsonObject.getString("content"));
				String title = jsonObject.getString("title");
				String content = jsonObject.getString("content");
				Log.i(Pull_Tag, " -------------- kot pull title = " + title + " , content = " + content);
				Log.i(Pull_Tag, " -------------- kot title.trim() = " + title + " ,  content.trim() = " + content);
				Log.i(Pull_Tag, " -------------- kot title  is " + (title.trim() != "") + " ,  content.trim() is " + (content.trim() !="") );
				Log.i(Pull_Tag, " -------------- kot title.length = " + title.trim().length() + " ,  content.length = " + content.trim().length());
				// Both fields need visible text after trimming. For example, a title of only
				// spaces has trimmed length 0 and gives no notification.
				if( title.trim().length() > 0 && content.trim().length() > 0 ){
					notifyPushMsg(title,content);
				}
				
			}
		}catch (Exception e) {
			// Parse errors are logged here and not thrown back to the poll loop.
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
        }
	}

	public byte[] read(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
		// Copies the stream in 1024-byte chunks until read returns -1. The stream is closed in
		// every case, and a read error is logged and rethrown.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1)
		{
			outputStream.write(buffer, 0, len);
		}
		}catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
			throw e;
        } finally {
			inStream.close();
		}
		return outputStream.toByteArray();
	}

	public void startPullService()
	{
		Log.i(Pull_Tag, " --- kot pullService : startPullService");
		// Only one polling thread is started per service object.
		if (m_pullThread != null)
		{
			return;
		}

		Runnable getJSonRunnable = new Runnable()
		{
			public void run()
			{
				Log.i(Pull_Tag, " --- kot pullService : startPullService -> Runnable");
				while (!Thread.currentThread().isInterrupted())
				{
					Log.i(Pull_Tag, " --- kot pullService : startPullService -> Runnable : m_pushURL: " + m_pushURL);
					// With no URL known, the cycle skips the request, rereads the asset and still
					// sleeps a full interval.
					if (m_pushURL.length() > 0)
					{
						HttpURLConnection conn = null;
						try
						{
							URL url = new URL(m_pushURL);
							conn = (HttpURLConnection) url.openConnection();
							// Only connecting has a 5 second limit, and responses other than 200
							// are skipped without reading the body.
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
							{
								InputStream inStream = conn.getInputStream();

								parseJSON(inStream);
							}
						}
						catch (Exception e)
						{
							System.out.println(" kot exception --- get push msg error : ");
							e.printStackTrace();
						}
						finally
						{
							if (conn != null)
							{
								// The connection is released whether the request succeeded or
								// threw.
								conn.disconnect();
							}
						}

					}
					else
					{
						initPushURL();
					}
					SystemClock.sleep(splitTime());

				}

			}
		};
		m_pullThread = new Thread(getJSonRunnable);
		m_pullThread.start();
	}

	// Returns the delay in milliseconds until ten minutes past the next full hour
	public long splitTime()
	{
		Log.i(Pull_Tag, " ---------- kot PullService::AlarmReceiver");

		Time t = new Time();
		t.setToNow();

		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		int second = t.second;
		Log.i(Pull_Tag, " ------------ kot PullService time now " + year + "-" + (month + 1) + "-" + date + " :"
				+ hour + ":" + minute + ":" + second);

		// Counts seconds since local midnight; the sleep lasts until the next hour at ten past. At
		// 14:25:30, secondNow is 51930 and sleepTime is 15*3600+600-51930 = 2670 s (44:30), so it
		// wakes at 15:10:00. At 14:05:00 it is 3900 s, waking at 15:10 rather than 14:10, so every
		// sleep lies between 601 and 4200 seconds.
		long secondNow = t.hour*3600 + t.minute*60 + t.second;
		long sleepTime = (t.hour+1)*3600 + 600 - secondNow ;

		Log.i(Pull_Tag, " ------------ kot PullService splitTime :" + sleepTime / 3600 + ":"
				+ (sleepTime % 3600) / 60 + ":" + sleepTime % 60);

		return 1000 * sleepTime;
	}

	public void notifyPushMsg(String title,String msg)
	{
		try
		{
			Log.i(Pull_Tag, " ---------- kot PullService::notifyPushMsg");

			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			// The notification is removed once the user taps it.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			// Tapping opens Splash, bringing an existing instance to the front instead of stacking
			// a new one.
			Intent intent = new Intent(PullService.this, Splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// R.string.app_name is both the request code and the notification id. So each new
			// message replaces the previous notification, and its intent is updated in place.
			PendingIntent contextIntent = PendingIntent.getActivity(PullService.this, R.string.app_name, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(PullService.this, title, msg, contextIntent);

			nm.notify(R.string.app_name, n); // 通知一下才会生效

		}catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
        }
		
	}

	public void initPushURL()
	{
		Log.i(Pull_Tag, " ---------- kot PullService::getPlatformInfo");

		try
		{

			// Expects sdk.txt to hold a JSON object whose info object contains pushUrl and
			// UserType. The URL is their plain concatenation: a pushUrl ending in "?type=" and
			// UserType "2" give a URL ending in "?type=2".
			InputStream in = this.getResources().getAssets().open("sdk.txt");
			byte[] data = read(in);
			String json = new String(data);

			Log.i(Pull_Tag, " ---------- sdk.json json is : " + json);

			JSONObject root = new JSONObject(json);

			// An empty root object leaves m_pushURL unchanged.
			if (root.length() > 0)
			{
				JSONObject jsonObject = root.getJSONObject("info");
				jsonObject.toString();

				Log.i(Pull_Tag, " ----- php json pushUrl : " + jsonObject.getString("pushUrl"));
				Log.i(Pull_Tag, " ----- php json UserType : " + jsonObject.getString("UserType"));
				m_pushURL = jsonObject.getString("pushUrl") + jsonObject.getString("UserType");
				Log.i(Pull_Tag, " ---- kot php Pull msg Url : " + m_pushURL);

			}

		}
		catch (Exception e)
		{
			Log.i(Pull_Tag, " --- kot push.initPushURL exception");
			e.printStackTrace();
			// Any failure, including a missing key, leaves the URL empty so the poll loop retries
			// on its next cycle.
			m_pushURL = "";
		}

	}

	public static void checkAndStartPullService(Context contxt)
	{
		// Skipping startService when the service already runs avoids another onStartCommand, which
		// would reread the URL.
		if (!isPullServiceRunning(contxt))
		{

			Log.i(Pull_Tag, " ------------------ Splash :  PullService will start");

			Intent pullServiceIntent = new Intent(contxt, PullService.class);
			contxt.startService(pullServiceIntent);
		}
	}

	public static boolean isPullServiceRunning(Context contxt)
	{
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) contxt.getSystemService(ACTIVITY_SERVICE);

		// Only the first 30 running services are checked, each matched by the full class name of
		// this service.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);
		String name;

		if (serviceList.size() > 0)
		{

			Log.i(Pull_Tag, "------------ kot splash com.zalrilin.qile.KingOfTower.PullService  check ");
			for (int i = 0; i < serviceList.size(); i++)
			{
				name = serviceList.get(i).service.getClassName();

				if (name.equals(PullService.class.getName()))
				{
					System.out.println("------------ kot splash com.zalrilin.qile.KingOfTower.PullService  is running  ");
					isRunning = true;
					break;
				}
			}
			Log.i(Pull_Tag, "------------ kot splash com.zalrilin.qile.KingOfTower.PullService  state is   " + isRunning);
			return isRunning;
		}

		return false;
	}

}

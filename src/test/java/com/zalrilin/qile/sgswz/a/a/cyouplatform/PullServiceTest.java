/*
 * Robolectric tests of PullService. They cover one poll round trip against a local HTTP server
 * that ends in one notification, the delay computed to the next check, and the guard that skips
 * starting a service already running.
 */
package com.zalrilin.qile.sgswz.a.a.cyouplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

// Under Robolectric SystemClock.sleep returns at once: this server answers each queued message
// once and then holds the next request, so the poll loop waits instead of polling on.
@RunWith(RobolectricTestRunner.class)
public class PullServiceTest
{
	/**
	 * Response bodies, one per request; take() blocks when it is empty, which holds the poll loop
	 * between assertions.
	 */
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	/**
	 * Request URIs in arrival order; copy-on-write because server worker threads add while the
	 * test thread reads.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	@Test
	public void pollShowsMessageAsNotificationOpeningSplash() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			try
			{
				byte[] body = answers.take().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			catch (InterruptedException e)
			{
				// An interrupted wait closes the exchange without sending a response.
				exchange.close();
			}
		});
		// A cached pool keeps a request that is blocked in take() from stalling the requests after
		// it.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		answers.add("[{\"title\":\"Daily reward\",\"content\":\"Come back\"}]");
		// The second message has a whitespace-only title; the single notification asserted below
		// shows that it is not posted.
		answers.add("[{\"title\":\" \",\"content\":\"blank title\"}]");

		// A second start command must not add a second poll loop
		ServiceController<PullService> controller = Robolectric.buildService(PullService.class).create().startCommand(0, 1).startCommand(0, 2);
		// Waits up to 10 s for the third request: two answered polls plus one now blocked in
		// take(). A second poll loop would raise the count.
		for (int i = 0; i < 200 && asked.size() < 3; i++)
		{
			Thread.sleep(50);
		}
		// An extra half second lets any surplus request arrive before the count is checked.
		Thread.sleep(500);
		assertEquals("/push/android", asked.get(0));
		assertEquals(3, asked.size());
		// Once destroyed, the service polls no more
		controller.destroy();
		// Releases the blocked request; a destroyed service must not poll again, so the count
		// stays 3.
		answers.add("[]");
		Thread.sleep(500);
		assertEquals(3, asked.size());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens Splash.
		assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void splitTimeWaitsUntilTenPastNextHour()
	{
		Calendar now = Calendar.getInstance();
		now.set(2026, Calendar.DECEMBER, 16, 12, 34, 56);
		// splitTime is expected to read the clock that this call sets.
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
		assertEquals((35 * 60 + 4) * 1000L, Robolectric.buildService(PullService.class).get().splitTime());
	}

	@Test
	public void runningPullServiceIsNotStartedAgain()
	{
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PullService.class);
		// ActivityManager now lists PullService as running, so the check must find it and start
		// nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		assertTrue(PullService.isPullServiceRunning(app));
		PullService.checkAndStartPullService(app);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}

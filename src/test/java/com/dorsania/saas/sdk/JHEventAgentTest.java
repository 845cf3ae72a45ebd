/*
 * Runs the agent inside Robolectric against the collector in stubs/Collector.java, started as a
 * separate JVM, with HTTP routed to it through proxy properties. Each test starts from an agent
 * that is not set up, then reads two outputs: rows of jh_event, opened directly by name, and lines
 * the collector prints, gathered by a reader thread into a queue. Uploads run as soon as they are
 * queued, but rows are deleted only once the main looper is idled, so tests idle it before
 * counting rows.
 */
package com.dorsania.saas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.dorsania.saas.base.JHConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs of JHEventAgent as an app calls them, with the collector stand-in of stubs/ running. */
@RunWith(RobolectricTestRunner.class)
public class JHEventAgentTest {

	/**
	 * Runs for the whole class and is destroyed after the last test.
	 */
	private static Process collector;
	private static String collectorPort;
	/**
	 * Each line the collector prints after its first; shared between the reader thread and the
	 * tests.
	 */
	private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private Context context;

	@BeforeClass
	public static void startCollector() throws Exception {
		// Port 0 lets the collector take a free port; stderr is merged so its failures show up in
		// the same lines.
		collector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Collector.java", "0")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(collector.getInputStream(), "UTF-8"));
		// The first line ends with ":PORT", and the greedy pattern strips everything up to the
		// last colon.
		collectorPort = out.readLine().replaceAll(".*:", "");
		// Draining output all the time keeps the collector from blocking on a full pipe; as a
		// daemon the thread doesn't keep the JVM alive.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					received.add(line);
				}
			} catch (Exception e) {
				// the collector stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		// java.net HTTP connections honour these properties, so requests go to the collector
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", collectorPort);
	}

	@AfterClass
	public static void stopCollector() {
		collector.destroy();
	}

	@Before
	public void newApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		restartAgent();
		// Cleared after the reset so lines left from earlier tests can't satisfy this one.
		received.clear();
		// the upload runs at once, so that it has answered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The agent is set up once a process: a new process of the app starts with none. */
	private static void restartAgent() throws Exception {
		// The agent keeps its set-up state in this static field; setting it to null makes the next
		// call set up again.
		java.lang.reflect.Field instance = JHEventAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void firstCallSetsUpOnceFromTheManifestAfterCleaningTheConfig() throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString("JH_APPKEY", "meta-key");
		metaData.putString("JH_CHANNEL", "meta-channel");
		metaData.putString("JH_PUSHID", "meta-push");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
		// Stores a key the setup must clean away, which the "" check on getAppkey later proves.
		new JHConfig(context, "stale-key");

		JHEventAgent.onEvent(context, "first");
		JHEventAgent.onEvent(context, "second");

		List<JSONObject> rows = rows();
		// One "in" before two actions shows that setup happens on the first call only.
		assertEquals("[in, action, action]", opTypes(rows).toString());
		JSONObject start = rows.get(0);
		assertEquals("meta-key", start.getString("datatype"));
		assertEquals("meta-channel", start.getString("pb"));
		assertEquals("meta-push", start.getString("pushid"));
		assertEquals("Android " + Build.VERSION.RELEASE, start.getString("os"));
		assertEquals("", JHConfig.getAppkey(context));
		// The upload carries only the start, and no further line arrives within a second.
		assertTrue(nextUpload().contains("1 events"));
		assertTrue(received.poll(5, TimeUnit.SECONDS).contains("\"opType\":\"in\""));
		assertEquals(null, received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void startWithConfigKeepsTheConfigAndSubmitsEveryInterval() throws Exception {
		JHConfig config = new JHConfig(context, "app-key", "channel-1");
		config.setSendMethod(JHConfig.INTERVAL_SEND);
		// In seconds, checked below by the looper's clock.
		config.setInterval(5);

		JHEventAgent.startWithConfig(context, config);

		JSONObject start = rows().get(0);
		assertEquals("app-key", start.getString("datatype"));
		assertEquals("channel-1", start.getString("pb"));
		nextUpload();
		assertTrue(received.poll(5, TimeUnit.SECONDS).contains("app-key"));
		// Idling runs the answer's handling on the main looper, which deletes the rows sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows().size());

		JHEventAgent.onEvent(context, "tick");
		// At 4 seconds the event is still stored; the fifth second sends and deletes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, rows().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, rows().size());
		nextUpload();
		assertTrue(received.poll(5, TimeUnit.SECONDS).contains("\"eventId\":\"tick\""));
	}

	@Test
	public void appStartAndEndAreRecordedWithTheirMaps() throws Exception {
		JHEventAgent.onAppStart(context, Collections.singletonMap("from", "push"));
		JHEventAgent.onAppEnd(context, Collections.singletonMap("reason", "logout"));

		List<JSONObject> rows = rows();
		// Setup records its own "in" before the one that carries the map.
		assertEquals("[in, in, end]", opTypes(rows).toString());
		assertEquals("push", session(rows.get(1)).getJSONObject("map").getString("from"));
		JSONObject end = session(rows.get(2));
		assertEquals("logout", end.getJSONObject("map").getString("reason"));
		assertTrue(end.getLong("interval") >= 0);
	}

	@Test
	public void pausedActivityAndEndedPageAreRecordedByName() throws Exception {
		JHEventAgent.onResume(context);
		JHEventAgent.onPause(context);
		JHEventAgent.onPageStart(context, "tab");
		JHEventAgent.onPageEnd(context, "tab", Collections.singletonMap("tab", "news"));

		List<JSONObject> rows = rows();
		assertEquals("[in, page, page]", opTypes(rows).toString());
		JSONObject activity = session(rows.get(1));
		assertEquals(context.getClass().getName(), activity.getString("pageName"));
		// Paused within the same second, so the stored duration is "0".
		assertEquals("0", activity.getString("interval"));
		JSONObject page = session(rows.get(2));
		assertEquals("tab", page.getString("pageName"));
		assertEquals("news", page.getJSONObject("map").getString("tab"));
	}

	@Test
	public void returningAfterThirtySecondsAwayEndsTheAppAndStartsItAgain() throws Exception {
		JHEventAgent.onResume(context);
		JHEventAgent.onPause(context);
		// The end event comes on its own after 30 seconds away, so this waits on the real clock,
		// up to 40 seconds, for a third row.
		for (long end = System.currentTimeMillis() + 40000; rows().size() < 3 && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
		}
		JHEventAgent.onResume(context);

		assertEquals("[in, page, end, in]", opTypes(rows()).toString());
	}

	@Test
	public void customEventCarriesItsIdMapAndDuration() throws Exception {
		// The last argument becomes the interval "12"; the overload without it stores "0".
		JHEventAgent.onEvent(context, "buy", Collections.singletonMap("item", "book"), 12);
		JHEventAgent.onEvent(context, "view");

		List<JSONObject> rows = rows();
		JSONObject buy = session(rows.get(1));
		assertEquals("action", buy.getString("opType"));
		assertEquals("buy", buy.getString("eventId"));
		assertEquals("book", buy.getJSONObject("map").getString("item"));
		assertEquals("12", buy.getString("interval"));
		assertEquals("0", session(rows.get(2)).getString("interval"));
	}

	@Test
	public void settingsAreSetAtRunTimeAndCleaned() throws Exception {
		// The first event sets the agent up before the setters run.
		JHEventAgent.onEvent(context, "first");

		JHEventAgent.setEncrypt(false);
		JHEventAgent.setTestEbable(true);
		JHEventAgent.setSendMethod(JHConfig.INTERVAL_SEND);
		JHEventAgent.setInterval(30);
		JHEventAgent.setManual(true);
		assertFalse(JHConfig.isEncrypt());
		assertTrue(JHConfig.isTestEbable(context));
		assertEquals(JHConfig.INTERVAL_SEND, JHConfig.getSendMethod());
		assertEquals(30, JHConfig.getInterval());
		assertTrue(JHConfig.isManual(context));

		JHConfig.clean(context);
		assertFalse(JHConfig.isManual(context));
		assertEquals(90, JHConfig.getInterval());
	}

	@Test
	public void uploadDeletesTheRowsSentOnlyWhenTheCollectorTakesThem() throws Exception {
		JHEventAgent.onAppStart(context);
		// Of the two starts recorded, one goes up; after the answer it is deleted and the other
		// stays.
		assertTrue(nextUpload().endsWith("1 events, encrypted"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows().size());

		restartAgent();
		JHConfig config = new JHConfig(context);
		config.setEncrypt(false);
		config.setManual(true); // setup then records no app start
		JHEventAgent.startWithConfig(context, config);
		assertTrue(nextUpload().endsWith("1 events, plain"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows().size());

		// Answers 503 with no body, so an upload that reaches it fails.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			restartAgent();
			JHEventAgent.onAppStart(context);
			shadowOf(Looper.getMainLooper()).idle();
			// Both new starts stay stored after the 503.
			assertEquals(2, rows().size());
			// Nothing listens there, so the connection is refused, as when the device is offline.
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			restartAgent();
			JHEventAgent.onAppStart(context);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4, rows().size());
		} finally {
			// Restores the route so later tests reach the collector again.
			System.setProperty("http.proxyPort", collectorPort);
			refusing.stop(0);
		}
	}

	/** The collector's line for the next request it took. */
	private static String nextUpload() throws InterruptedException {
		// Waits up to 10 seconds for each line and skips event lines until the next request line.
		for (String line; (line = received.poll(10, TimeUnit.SECONDS)) != null;) {
			if (line.startsWith("POST")) {
				return line;
			}
		}
		throw new AssertionError("the collector took no upload");
	}

	/** A port that nothing listens on, as when the device is offline. */
	private static int closedPort() throws Exception {
		// Closing the socket frees the port, leaving nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The stored events, oldest first. */
	private List<JSONObject> rows() throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		SQLiteDatabase db = context.openOrCreateDatabase("jh_event", Context.MODE_PRIVATE, null);
		// Ordering by rowid gives insertion order.
		Cursor cursor = db.rawQuery("select event_info from jh_event order by rowid", null);
		while (cursor.moveToNext()) {
			rows.add(new JSONObject(cursor.getString(0)));
		}
		cursor.close();
		db.close();
		return rows;
	}

	private static JSONObject session(JSONObject row) throws Exception {
		return row.getJSONObject("session");
	}

	private static List<String> opTypes(List<JSONObject> rows) throws Exception {
		List<String> opTypes = new ArrayList<String>();
		for (JSONObject row : rows) {
			opTypes.add(session(row).getString("opType"));
		}
		return opTypes;
	}
}

/*
 * Tests OhcMGR's first-run report and the ViewURL and CommonThread helpers against local HTTP
 * servers. setUp starts a RewardsServer on a free loopback port, manager() points a new OhcMGR's
 * baseURI at it so that reports land there, and tearDown stops it. checkFirstAction does its work
 * off the calling thread. The tests therefore await the answer it keeps in the "OHPref"
 * preferences, under "oh_firstConnect_" plus the c_id, before they read the server's recorded
 * reports.
 */
package com.zalnomex;

import static android.os.Looper.getMainLooper;
import static com.evnono.togethermatgo.MatgoStart.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.zalnomex.server.RewardsServer;
import com.zalnomex.util.CommonThread;
import com.zalnomex.util.OhAes;
import com.zalnomex.util.ViewURL;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	/**
	 * The report path as written before ViewURL.verifyValue rewrites it. The first test passes it
	 * through verifyValue to get the path the server should see.
	 */
	private static final String REPORT_PATH = "/rewards/android/firstConnect_10012830.jsp";

	private Application app;
	private RewardsServer rewards;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		rewards = RewardsServer.start();
		pref = app.getSharedPreferences("OHPref", 0);
	}

	@After
	public void tearDown() {
		rewards.stop();
	}

	private OhcMGR manager() {
		OhcMGR mgr = new OhcMGR(app);
		mgr.baseURI = rewards.baseUri();
		return mgr;
	}

	@Test
	public void firstRunReportIsSentOnceAndKept() throws Exception {
		manager().checkFirstAction("10018230");
		// The report goes out off the test thread, so the test waits for the stored answer before
		// checking anything.
		await(() -> !pref.getString("oh_firstConnect_10018230", "").isEmpty());
		assertEquals("00", pref.getString("oh_firstConnect_10018230", ""));
		assertEquals(1, rewards.reports().size());
		RewardsServer.Report report = rewards.reports().get(0);
		String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// verifyValue rewrites only http URLs, so the expected path comes from giving it a full
		// http URL and then cutting off the scheme-and-host prefix.
		assertEquals(new ViewURL("").verifyValue("http://127.0.0.1" + REPORT_PATH).substring("http://127.0.0.1".length()), report.path);
		// deviceId must be the Wi-Fi MAC encrypted by OhAes into hex, never the raw MAC.
		assertEquals(OhAes.encrypt(mac), report.deviceId);
		assertNotEquals(mac, report.deviceId);
		assertEquals("10018230", report.c_id);
		assertEquals("G", report.market);
		// Without test mode, nothing may be logged under the "ohcLog" tag.
		assertTrue(ShadowLog.getLogsForTag("ohcLog").isEmpty());

		// With "00" stored, a second start sends no report. Nothing signals that no report is
		// coming, so the test sleeps 300 ms and then checks that the count is still 1.
		manager().checkFirstAction("10018230");
		Thread.sleep(300);
		assertEquals(1, rewards.reports().size());
	}

	@Test
	public void keptAnswer01IsSentAgain() throws Exception {
		// No c_id: the server answers "01", which is kept, so the next start reports again.
		manager().checkFirstAction("");
		await(() -> !pref.getString("oh_firstConnect_", "").isEmpty());
		assertEquals("01", pref.getString("oh_firstConnect_", ""));
		manager().checkFirstAction("");
		// The preference already holds "01" from the first run, so the test waits on the report
		// count instead.
		await(() -> rewards.reports().size() == 2);
		assertEquals(2, rewards.reports().size());
	}

	@Test
	public void testModeSendsTheSameReportWithLogs() throws Exception {
		// The "test" form must send the same report and answer, and also write more than one
		// "ohcLog" entry.
		manager().checkFirstAction("10018230", "test");
		await(() -> !pref.getString("oh_firstConnect_10018230", "").isEmpty());
		assertEquals("00", pref.getString("oh_firstConnect_10018230", ""));
		assertEquals("10018230", rewards.reports().get(0).c_id);
		assertTrue(ShadowLog.getLogsForTag("ohcLog").size() > 1);
	}

	@Test
	public void verifyValueReordersHttpUrlsOnly() {
		ViewURL vu = new ViewURL("");
		// The rewritten http form is pinned as given, and the https input must come back
		// unchanged.
		assertEquals("http://h/HFGJKfiOrsMLtAIPCDNEB.jsp", vu.verifyValue("http://h/firstABCDEFGHIJKLMNOP.jsp"));
		assertEquals("https://h/firstABCDEFGHIJKLMNOP.jsp", vu.verifyValue("https://h/firstABCDEFGHIJKLMNOP.jsp"));
	}

	@Test
	public void urlHelpersReadWholePagesAndImages() throws Exception {
		// The icon is read from the source tree, so the test needs the module directory as its
		// working directory. The 48 by 48 size checked below comes from this file.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// One handler serves three cases: the icon bytes for ".png", a 404 with "not here" for
			// "/missing", and two text lines for any other path.
			byte[] body = path.endsWith(".png") ? png : (path.endsWith("/missing") ? "not here" : "first line\nsecond line\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(path.endsWith("/missing") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The helpers join lines without separators, so "first line\nsecond line\n" reads as
			// "first linesecond line".
			assertEquals("first linesecond line", new ViewURL("").callValue(base + "/page", "UTF-8"));
			assertEquals("first linesecond line", ViewURL.callUrl(base + "/page"));
			assertEquals("first linesecond line", ViewURL.callUrl(base + "/page", 5, 5));
			assertArrayEquals(new String[] { "first linesecond line", "200" }, new ViewURL("").callUrlAll(base + "/page"));
			// callUrlAll returns the body even on a 404, with the status code as a string in the
			// second slot.
			assertArrayEquals(new String[] { "not here", "404" }, new ViewURL("").callUrlAll(base + "/missing"));
			Bitmap image = ViewURL.getImageFromURL(base + "/icon.png");
			assertEquals(48, image.getWidth());
			assertEquals(48, image.getHeight());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void commonThreadHandsTheObjectToTheHandler() throws Exception {
		final Object[] got = new Object[1];
		Object sent = new Object();
		// CommonThread is reached through getInstance. The handler runs on the main looper, which
		// await idles until the object arrives.
		CommonThread.getInstance().start(sent, new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.obj;
			}
		});
		await(() -> got[0] != null);
		assertEquals(sent, got[0]);
	}
}

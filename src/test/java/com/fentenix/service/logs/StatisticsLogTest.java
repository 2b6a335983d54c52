/*
 * Tests the statistics path end to end and in its parts. Events from EventTracker reach
 * BackendStub's /o2o-da with header, device, app and user info and an event array.
 * StatisticsUpload posts a written log file to a local HttpServer in batches of EVENT_COUNT lines
 * and leaves message 1026 on its handler. A failed upload keeps the log until a later send
 * succeeds, and cleanWorkFolders removes past day folders and the lowest-numbered blocks. setUp
 * clears the static state of Global and PayLog, and receiveAt records each posted body and answers
 * with the status held in answer.
 */
package com.fentenix.service.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.analytics.EventTracker;
import com.fentenix.apppaysystem.Global;
import com.fentenix.service.debug.FileTracer;
import com.fentenix.service.protocol.AppInfo;
import com.fentenix.service.protocol.Header;
import com.fentenix.service.protocol.UserInfo;
import com.fentenix.stub.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Events taken by EventTracker go through PayLog into the log file and StatisticsUpload
 * posts them; then the rules of the log and its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsLogTest {
    private Application app;
    private HttpServer server;
    /**
     * The server's handler thread writes both fields while the test thread reads or sets them,
     * hence a copy-on-write list and a volatile status.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private volatile int answer = 200;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Global and PayLog keep the first application of this JVM: forget it, so the log runs in this test's.
        Field init = Global.class.getDeclaredField("sInit");
        init.setAccessible(true);
        init.set(null, false);
        Field instance = PayLog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String receiveAt(int port, String path) throws IOException {
        // Port 0 lets the system pick a free port; the returned URL names stats.example with that
        // real port and the given path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        return "http://stats.example:" + server.getAddress().getPort() + path;
    }

    /**
     * Every test except the first calls this before it touches PayLog, since setUp has cleared the
     * earlier initialisation.
     */
    private void initLog() {
        Global.init(app);
        PayLog.initStatisticsInfo(new Header("test"), new AppInfo("1.0", 1), new UserInfo(null));
    }

    private static String reportWith(BackendStub stub, String eventId) {
        // Iterates under the list's own lock because posts can be added while the test reads them.
        synchronized (stub.analytics) {
            for (BackendStub.Post post : stub.analytics) {
                // Matching the quoted id keeps "event_parking" from matching a longer id that
                // starts with it.
                if (post.path.equals("/o2o-da") && post.body.contains("\"" + eventId + "\"")) {
                    return post.body;
                }
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 × 100 ms = 10 s, then asserts once more so that a timeout fails the
        // test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eventsTakenByEventTrackerArriveAtAnalyticsEndpoint() throws Exception {
        BackendStub stub = BackendStub.start();
        app.onCreate(); // the application's own start, again now that setUp has forgotten the earlier one

        EventTracker.setAlias(app, "13800138000");
        EventTracker.onEvent(app, "event_parking");
        waitUntil(() -> reportWith(stub, "event_parking") != null);

        JSONObject report = new JSONObject(reportWith(stub, "event_parking"));
        assertEquals("com.fentenix.pas", report.getJSONObject("header").getString("appId"));
        assertTrue(report.getJSONObject("DeviceInfo").has("model"));
        assertEquals("1.0", report.getJSONObject("AppInfo").getString("versionName"));
        assertEquals("13800138000", report.getJSONObject("UserInfo").getString("alias"));
        JSONArray events = report.getJSONArray("EventArray");
        // Only the last element is checked, because the array can hold earlier events before this
        // one.
        assertEquals("event_parking", events.getJSONObject(events.length() - 1).getString("eventId"));

        // Resume and pause times, also from the screen going off.
        SharedPreferences times = app.getSharedPreferences("statistics_run_time", 0);
        EventTracker.onResume(app);
        assertTrue(times.getLong("resume_time", 0) > 0);
        // The screen-off broadcast is what writes pause_time, and the looper idle delivers it
        // before the read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(times.getLong("pause_time", 0) > 0);
    }

    @Test
    public void uploadPostsTheLogInBatchesOfEventCountLines() throws Exception {
        String url = receiveAt(0, "/o2o-da");
        initLog();
        File log = PayLog.prepareReportLogFile();
        try (FileWriter w = new FileWriter(log)) {
            // Writes EVENT_COUNT + 1 lines, e0 to e{EVENT_COUNT}. If EVENT_COUNT were 3, the lines
            // e0–e3 would be posted as [e0, e1, e2] and then [e3].
            for (int i = 0; i <= StatisticsUpload.EVENT_COUNT; i++) {
                w.write("{\"eventId\":\"e" + i + "\"}\n");
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // run() is called directly, so all posts finish before the assertions and no waiting is
        // needed.
        new StatisticsUpload(url, handler).run();

        assertEquals(2, posted.size());
        assertEquals(StatisticsUpload.EVENT_COUNT, new JSONObject(posted.get(0)).getJSONArray("EventArray").length());
        JSONArray rest = new JSONObject(posted.get(1)).getJSONArray("EventArray");
        assertEquals(1, rest.length());
        assertEquals("e" + StatisticsUpload.EVENT_COUNT, rest.getJSONObject(0).getString("eventId"));
        // run leaves message 1026 on the handler whether or not anything was posted, as the next
        // test shows.
        assertTrue(handler.hasMessages(1026));
    }

    @Test
    public void withNothingLoggedNothingIsPosted() throws Exception {
        String url = receiveAt(0, "/o2o-da");
        initLog();
        Handler handler = new Handler(Looper.getMainLooper());
        new StatisticsUpload(url, handler).run();

        assertTrue(posted.isEmpty());
        assertTrue(handler.hasMessages(1026));
    }

    @Test
    public void aFailedUploadKeepsTheLogForTheNextSend() throws Exception {
        // Points the static DEBUG_SERVER at the local server so that sendStatisticsLog posts
        // there.
        StatisticsUpload.DEBUG_SERVER = receiveAt(0, "/o2o-da");
        initLog();
        answer = 500;
        PayLog.collect("event_billing", "wifi", null);
        PayLog.sendStatisticsLog();
        // The upload runs on another thread, and its "Upload FAILED" line under the tag
        // TraceSender marks that the attempt has ended.
        waitUntil(() -> ShadowLog.getLogsForTag("TraceSender").stream()
                .anyMatch(l -> l.msg.contains("Upload FAILED")));
        File log = PayLog.prepareReportLogFile();
        assertTrue(log.length() > 0);

        answer = 200;
        PayLog.sendStatisticsLog();
        // A successful send deletes the log file, and the last body posted must carry the event
        // that was kept from the failed attempt.
        waitUntil(() -> !log.exists());
        assertTrue(posted.get(posted.size() - 1).contains("event_billing"));
    }

    @Test
    public void cleanupDeletesOldDayFoldersAndBlocksPastTheCount() throws Exception {
        initLog();
        // Today's day folder is the parent of the report log file.
        File today = PayLog.prepareReportLogFile().getParentFile();
        // the tracer's own cleanup, posted at its start, runs on its thread: let it end first, so
        // it cannot delete the old folder below between its making and its file's
        Field handler = FileTracer.class.getDeclaredField("handler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(PayLog.getInstance().fileTracer)).getLooper()).idle();
        // Twelve empty blocks, 1.log to 12.log.
        for (int i = 1; i <= 12; i++) {
            new File(today, i + ".log").createNewFile();
        }
        // the last block full: a send still pending from the application's start then takes a
        // new block, not one of these
        try (RandomAccessFile last = new RandomAccessFile(new File(today, "12.log"), "rw")) {
            last.setLength(1024 * 1024);
        }
        // A folder named for a past day, placed next to today's.
        File old = new File(today.getParentFile(), "2000-01-01");
        old.mkdirs();
        new File(old, "1.log").createNewFile();

        TraceLevel.SERVICE_CONFIG.cleanWorkFolders();

        // The past day's folder is gone and blocks 1 and 2 are removed. From 3.log upward the
        // blocks stay, leaving ten entries in today's folder.
        assertFalse(old.exists());
        assertFalse(new File(today, "2.log").exists());
        assertTrue(new File(today, "3.log").exists());
        assertEquals(10, today.list().length);
    }
}

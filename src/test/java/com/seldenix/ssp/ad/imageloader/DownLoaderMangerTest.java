/*
 * Tests the resumable APK downloader against a local MockWebServer that serves one fixed 64 KiB
 * byte array. The server answers a Range header with a 206 partial body, slows paths that begin
 * with /slow and fails /broken paths with 500. setUp points the downloader's static directory at
 * the activity's cache and builds the manager with a listener that records events into heard. Each
 * test starts a task by URL and then polls the main looper with waitFor until the events it
 * expects arrive. The asked list shows which byte range the last request wanted, which is how
 * resume, restart and partial-file pickup are told apart.
 */
package com.seldenix.ssp.ad.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderMangerTest {
    private final MockWebServer server = new MockWebServer();
    /** The paths asked for, and each Range header after its path. */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Listener events in order: each progress call is stored as "progress/max" and each finish
     * call as "finish".
     */
    private final List<String> heard = new ArrayList<>();
    private final byte[] apk = new byte[64 * 1024];
    private Activity activity;
    private File dir;
    private DownLoaderManger manager;

    @Before
    public void setUp() throws Exception {
        // The values repeat every 251 bytes rather than at a power of two, so a chunk written at
        // the wrong offset differs from the expected array and fails the assertArrayEquals checks.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i % 251);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String range = request.getHeader("Range");
                asked.add(range == null ? path : path + " " + range);
                if (path.startsWith("/broken")) {
                    return new MockResponse().setResponseCode(500);
                }
                // Takes the start offset from a header such as "bytes=1000-65536", giving 1000, so
                // the body holds the remaining 64536 bytes with status 206. A request with no
                // Range header gets the whole array with status 200.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                MockResponse answer = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(apk, from, apk.length - from));
                // Throttled bodies send 1024 bytes every 10 ms, so the 64 KiB take about 640 ms,
                // long enough for a test to stop the download partway.
                return path.startsWith("/slow") ? answer.throttleBody(1024, 10, TimeUnit.MILLISECONDS) : answer;
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = new File(activity.getCacheDir(), "apks");
        // FILE_PATH is static, so it is set before getInstance builds the manager that tests drive
        // through start.
        DownLoaderManger.FILE_PATH = dir.getPath();
        manager = DownLoaderManger.getInstance(new DbHelper(activity), null, new OnProgressListener() {
            @Override
            public void updateProgress(int max, int progress, BaseAdLoader adImpl) {
                heard.add(progress + "/" + max);
            }

            @Override
            public void downloadFinish(BaseAdLoader adImpl) {
                heard.add("finish");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 1000 times at 10 ms intervals, about 10 s, and runs queued main-looper work each
     * round so that posted callbacks are delivered. On timeout it returns quietly and leaves the
     * failure to the assertions that follow.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers a FileInfo whose name is the path segment and then starts it, so the file ends up
     * at dir/name. The returned URL is the key for the later stop, restart and getCurrentState
     * calls.
     */
    private String start(String name) {
        String url = server.url("/" + name).toString();
        manager.addTask(new FileInfo(name, url));
        manager.start(url, dir.getPath());
        return url;
    }

    @Test
    public void apkAdClickDownloadsNotifiesAndOpensTheInstaller() throws Exception {
        // An ad record with ldptype 1, an app name and a deeplink to an .apk on the server, plus a
        // "ca" monitor URL, so the test can also check that the click was reported.
        JSONObject record = new JSONObject()
                .put("material", new JSONObject().put("ldptype", 1).put("apkname", "Lucky Game")
                        .put("deeplink", server.url("/lucky.apk").toString()))
                .put("monitor", new JSONObject().put("ca", new JSONArray().put(server.url("/ca").toString())));
        SAAllianceAdData adData = new SAAllianceAdData(record);
        BaseAdLoader<?> loader = new BaseAdLoader<>(new WeakReference<>(activity), null, null, new SAAllianceAdParams("i-1"), null, null, null);
        assertTrue(loader.dealAdClick(adData.material, adData));

        Intent[] install = new Intent[1];
        // The intent goes into a one-slot array because the lambda can only write through an
        // effectively final holder.
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets a content URI for the copy under the external cache's nmssp_download
        // folder, not under the FILE_PATH set in setUp, and the next line checks that this file
        // holds every byte.
        assertEquals("content://com.torvolio.ad.NMSSPFileProvider/nmssp_download/lucky.apk", install[0].getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalCacheDir(), "nmssp_download/lucky.apk").toPath()));
        Notification done = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("下载完成 点击安装", shadowOf(done).getContentTitle());
        assertTrue(asked.contains("/ca"));
    }

    @Test
    public void stopKeepsThePartThatStartResumesAndRestartDropsIt() throws Exception {
        String url = start("slow.apk");
        // The state reads true right after start, before any bytes have arrived.
        assertTrue(manager.getCurrentState(url));
        waitFor(() -> !heard.isEmpty());
        manager.stop(url);
        // After the state turns false, the extra 100 ms and the looper drain let any write or
        // callback still in flight finish before the partial length is read.
        waitFor(() -> !manager.getCurrentState(url));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(dir, "slow.apk");
        long part = file.length();
        assertTrue(part > 0 && part < apk.length);
        assertFalse(heard.contains("finish"));

        manager.start(url, dir.getPath());
        waitFor(() -> heard.contains("finish"));
        // The resumed request starts at the kept length: if 20480 bytes were on disk it asks
        // "bytes=20480-65536", and the finished file must still equal the whole array.
        assertEquals("/slow.apk bytes=" + part + "-" + apk.length, asked.get(asked.size() - 1));
        assertTrue(heard.contains(apk.length + "/" + apk.length));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        heard.clear();
        manager.restart(url);
        waitFor(() -> heard.contains("finish"));
        // Restart discards the kept bytes, so its request asks from offset 0 even though a
        // complete file was on disk.
        assertEquals("/slow.apk bytes=0-" + apk.length, asked.get(asked.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void eventsCarryTheLoaderThatStartedTheDownload() throws Exception {
        BaseAdLoader<?> first = new BaseAdLoader<>(new WeakReference<>(activity), null, null, new SAAllianceAdParams("i-1"), null, null, null);
        List<BaseAdLoader> carried = new ArrayList<>();
        OnProgressListener listener = new OnProgressListener() {
            @Override
            public void updateProgress(int max, int progress, BaseAdLoader adImpl) {
                carried.add(adImpl);
            }

            @Override
            public void downloadFinish(BaseAdLoader adImpl) {
                carried.add(adImpl);
                heard.add("finish");
            }
        };
        DownLoaderManger.getInstance(new DbHelper(activity), first, listener);
        start("slow-first.apk");
        // A second getInstance with a null loader arrives while the first download is still
        // running. The set check requires that every progress and finish event still carries
        // first.
        DownLoaderManger.getInstance(new DbHelper(activity), null, listener);
        waitFor(() -> heard.contains("finish"));
        assertEquals(Collections.singleton(first), new HashSet<>(carried));
    }

    @Test
    public void aPartialFileIsResumedAndAServerErrorIsNotAFinish() throws Exception {
        dir.mkdirs();
        // A 1000-byte prefix already on disk makes the download ask only for "bytes=1000-65536"
        // and append the rest.
        Files.write(new File(dir, "part.apk").toPath(), Arrays.copyOf(apk, 1000));
        start("part.apk");
        waitFor(() -> heard.contains("finish"));
        assertEquals("/part.apk bytes=1000-" + apk.length, asked.get(asked.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "part.apk").toPath()));

        heard.clear();
        start("broken.apk");
        // Waits until four requests in all have been recorded, then another 200 ms of real time,
        // after which the failing URL must have produced neither progress nor finish.
        waitFor(() -> asked.size() == 4);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
    }
}

/*
 * Tests the image loader and the file download task against a MockWebServer. It serves a small
 * generated PNG for .png paths and a fixed byte string for everything else, answers /broken paths
 * with 500 and holds the headers of /slow paths for one second. Both listeners append to the
 * single heard list: bitmaps on image success, and saved paths or error messages otherwise. Tests
 * therefore assert on the order and text of what was reported. waitFor drives the main looper
 * while background work completes, and the server's request count shows whether a result came from
 * the cache or from the network.
 */
package com.seldenix.ssp.ad.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.seldenix.ssp.ad.imageloader.cache.MemoryAndDiskCache;
import com.seldenix.ssp.ad.manager.AdAllianceCountDownTimer;
import com.seldenix.ssp.ad.manager.AdAllianceManager;
import com.seldenix.ssp.ad.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final MockWebServer server = new MockWebServer();
    /** What the listeners heard, in order. */
    private final List<Object> heard = new ArrayList<>();
    private final ImageLoader.ImageLoadListener imageListener = new ImageLoader.ImageLoadListener() {
        @Override
        public void onSuccess(String url, Bitmap bitmap) {
            heard.add(bitmap);
        }

        @Override
        public void onFailed(String url, Exception error) {
            heard.add(error.getMessage());
        }
    };
    private final DownLoadTask.DownLoadTaskListener fileListener = new DownLoadTask.DownLoadTaskListener() {
        @Override
        public void onSuccess(String path) {
            heard.add(path);
        }

        @Override
        public void onFailed(Exception e) {
            heard.add(e.getMessage());
        }
    };
    /**
     * Non-image paths answer with these bytes, so a saved file can be compared with them byte for
     * byte.
     */
    private final byte[] file = "a file of known bytes".getBytes();
    private byte[] png;
    private Context context;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // An 8x6 PNG encoded with ImageIO, so the decoded bitmap's size can be checked as exactly
        // 8 by 6.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", image);
        png = image.toByteArray();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                MockResponse answer = new MockResponse().setBody(new Buffer().write(path.endsWith(".png") ? png : file));
                return path.startsWith("/broken") ? new MockResponse().setResponseCode(500)
                        : path.startsWith("/slow") ? answer.setHeadersDelay(1, TimeUnit.SECONDS) : answer;
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        AdAllianceManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms intervals, about 5 s, and drains the main looper each
        // round. On timeout it returns without failing, leaving that to the assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void displayImageDownloadsOnceThenAnswersFromTheCache() throws Exception {
        String url = server.url("/ad.png").toString();
        ImageLoader.getInstance().displayImage(url, imageListener);
        waitFor(() -> !heard.isEmpty());
        Bitmap bitmap = (Bitmap) heard.get(0);
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());

        // kept on disk too: a new two-level cache finds it there
        waitFor(() -> new MemoryAndDiskCache(context).getBitmap(url) != null);
        assertNotNull(new MemoryAndDiskCache(context).getBitmap(url));
        // With the cache flag true, the result is read from heard at once without waiting, so it
        // arrives synchronously. It is the same Bitmap object, and no second request is made.
        ImageLoader.getInstance().displayImage(url, imageListener, true);
        assertSame(bitmap, heard.get(1));
        assertEquals(1, server.getRequestCount());

        // With the flag false the cache is bypassed, so the server is asked a second time.
        ImageLoader.getInstance().displayImage(url, imageListener, false);
        waitFor(() -> heard.size() == 3);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void imageFailuresReachTheListener() throws Exception {
        // The empty URL fails with its own message and the 500 response with a generic one, and
        // the assertion also fixes their order.
        ImageLoader.getInstance().displayImage("", imageListener);
        ImageLoader.getInstance().displayImage(server.url("/broken.png").toString(), imageListener, true);
        waitFor(() -> heard.size() == 2);
        assertEquals(Arrays.asList("image url is empty", "download image exception"), heard);
    }

    @Test
    public void downloadLocalSavesUnderTheUrlsMd5ThenAnswersFromTheFile() throws Exception {
        String url = server.url("/video.mp4").toString();
        File dir = new File(context.getCacheDir(), "videos");
        // heard is checked right after the loop with no waiting, so each call reports before it
        // returns. The second call finds the saved file and answers from it, which leaves the
        // server with one request.
        for (int i = 0; i < 2; i++) {
            DownLoadTask.downloadLocalWithTimeOut(url, dir.getPath(), new AdAllianceCountDownTimer(3000, 1000), fileListener);
        }
        // The file is named after the MD5 of the whole URL, port included, inside the given
        // directory.
        File saved = new File(dir, MD5Util.getMD5(url));
        assertEquals(Arrays.asList(saved.getPath(), saved.getPath()), heard);
        assertArrayEquals(file, Files.readAllBytes(saved.toPath()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadLocalFailsOnEmptyUrlServerErrorAndTimeOut() throws Exception {
        File dir = new File(context.getCacheDir(), "videos");
        String broken = server.url("/broken.mp4").toString();
        // The empty URL is rejected before any request is made. The 500 response produces a second
        // failure and leaves no file under the URL's MD5 name.
        DownLoadTask.downloadLocalWithTimeOut("", dir.getPath(), new AdAllianceCountDownTimer(3000, 1000), fileListener);
        DownLoadTask.downloadLocalWithTimeOut(broken, dir.getPath(), new AdAllianceCountDownTimer(3000, 1000), fileListener);
        assertEquals("download url is null ...", heard.get(0));
        assertEquals(2, heard.size());
        assertFalse(new File(dir, MD5Util.getMD5(broken)).exists());

        heard.clear();
        AdAllianceCountDownTimer timer = new AdAllianceCountDownTimer(3000, 1000);
        // Runs on its own thread because the call blocks until it reports, while the timer only
        // moves when this thread advances the main looper clock.
        Thread slow = new Thread(() -> DownLoadTask.downloadLocalWithTimeOut(server.url("/slow.mp4").toString(),
                dir.getPath(), timer, fileListener));
        slow.start();
        // This is the second request overall: broken.mp4 was the first and the empty URL made
        // none.
        waitFor(() -> server.getRequestCount() == 2);
        // The /slow headers are held for one real second, but 3 s of looper time pass at once, so
        // the 3000 ms timer fires first and its message is the only one heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        slow.join();
        assertEquals(Arrays.asList("download count down timer finish ..."), heard);
    }
}

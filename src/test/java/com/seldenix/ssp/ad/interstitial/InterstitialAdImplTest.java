/*
 * Tests the interstitial ad end to end against a MockWebServer. The server serves the record field
 * at /ad, a generated 40x20 PNG, a small GIF and a 70000-byte APK, and answers /r/ tracking paths
 * empty while collecting them in reports; any other path gets 404. Each test sets record and calls
 * load, which builds the ad and waits for its first callback. The ad is then shown either from
 * inside the load callback or afterwards through onActivityReady, and shown waits for the dialog,
 * whose views are found by id and clicked. Static singletons are reset by reflection around every
 * test, and the main looper clock is advanced by hand so that preparation, playback and timeouts
 * happen at known times.
 */
package com.seldenix.ssp.ad.interstitial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.activity.SAAllianceWebViewActivity;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.http.action.AdLoadRequest;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdImplTest {
    private final MockWebServer server = new MockWebServer();
    /** The one ad record that the server answers at /ad. */
    private volatile JSONObject record;
    /** Tracking reports that reached the server, as /r/event. */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> heard = new ArrayList<>();
    private final byte[] apk = new byte[70000];
    /** A 1x1 GIF. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
    private byte[] png;
    private ActivityController<Activity> host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded with the platform Bitmap at 40x20, so the image test can check that the
        // displayed bitmap is 40 px wide.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Every byte is 7, so the downloaded APK can be compared with this array.
        Arrays.fill(apk, (byte) 7);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/ad")) {
                    // The record is read on each /ad request, so a test can swap it between loads.
                    return new MockResponse().setBody("{\"data\":[" + record + "]}");
                } else if (path.equals("/img.png")) {
                    return new MockResponse().setBody(new Buffer().write(png));
                } else if (path.equals("/a.gif")) {
                    return new MockResponse().setBody(new Buffer().write(GIF));
                } else if (path.equals("/app.apk")) {
                    return new MockResponse().setBody(new Buffer().write(apk));
                } else if (path.startsWith("/r/")) {
                    reports.add(path);
                    return new MockResponse();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AdLoadRequest.serverUrl = server.url("/ad").toString();
        clearSingletons();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        clearSingletons();
    }

    /**
     * ImageLoader, DownLoaderManger and FileProvider keep the first test's directories in
     * statics, which outlive a test in Robolectric: every test here starts and ends without them.
     */
    private static void clearSingletons() throws Exception {
        // Each pair is a class name and a static field reached by reflection with setAccessible.
        // The two instance fields become null, while FileProvider's cache gets a new empty
        // HashMap.
        for (String[] field : new String[][]{{"com.seldenix.ssp.ad.imageloader.ImageLoader", "instance"},
                {"com.seldenix.ssp.ad.imageloader.DownLoaderManger", "instance"}, {"androidx.core.content.FileProvider", "sCache"}}) {
            Field singleton = Class.forName(field[0]).getDeclaredField(field[1]);
            singleton.setAccessible(true);
            singleton.set(null, field[0].endsWith("FileProvider") ? new HashMap<>() : null);
        }
    }

    private JSONObject ad(String renderId, JSONObject material) throws Exception {
        JSONObject monitor = new JSONObject();
        // Every one of these events gets its own /r/<event> URL, so the order of reports can be
        // compared as a list of paths.
        for (String event : new String[]{"pa", "ca", "leready", "levideoloaderror", "lemute", "leunmute", "lepause", "levideostart", "lemidpoint", "levideoend"}) {
            monitor.put(event, new JSONArray().put(server.url("/r/" + event).toString()));
        }
        // Each material also gets an ldp landing URL, which is what a click opens unless the
        // material is an APK with a deeplink.
        return new JSONObject().put("restype", 1).put("renderId", renderId).put("monitor", monitor)
                .put("material", material.put("ldp", "https://landing.example/"));
    }

    private JSONObject image() throws Exception {
        return new JSONObject().put("adm", server.url("/img.png").toString());
    }

    /**
     * Loads as an app does; when showAtLoad, the app shows the ad in its load callback, before
     * the material has loaded.
     */
    private InterstitialAdImpl load(boolean mute, boolean showAtLoad) {
        heard.clear();
        SAAllianceAdParams params = new SAAllianceAdParams("inter-1");
        params.setMute(mute);
        InterstitialAdImpl[] impl = new InterstitialAdImpl[1];
        // The one-slot array lets the load callback call onActivityReady on the instance assigned
        // here.
        impl[0] = new InterstitialAdImpl(3, new WeakReference<>(activity), params, new SAInterstitialAdLoadListener() {
            @Override
            public void onAdLoad(AdHolder ad) {
                heard.add("load");
                ad.setInteractionListener(new SAInterstitialAdInteractionListener() {
                    public void onAdShow() { heard.add("show"); }
                    public void onAdClick() { heard.add("click"); }
                    public void onAdDismiss() { heard.add("dismiss"); }
                });
                if (showAtLoad) {
                    impl[0].onActivityReady(activity);
                }
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }
        }, new SAAllianceAdImpl());
        until(() -> !heard.isEmpty());
        return impl[0];
    }

    /**
     * Runs the main looper, 10 ms of its clock per 10 ms of real time, until the condition holds.
     */
    private void until(BooleanSupplier condition) {
        // Gives up after 300 rounds, about 3 s of both real time and looper time, and then fails
        // the test through the closing assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertReports(String... events) {
        List<String> expected = new ArrayList<>();
        for (String event : events) {
            expected.add("/r/" + event);
        }
        // Waits for at least as many reports as expected, then compares the exact list, so an
        // extra or out-of-order report fails. Clearing afterwards means each call checks only the
        // reports made since the previous call.
        until(() -> reports.size() >= expected.size());
        assertEquals(expected, new ArrayList<>(reports));
        reports.clear();
    }

    private Dialog shown() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void imageAdShowsOnceLoadedAndOpensClickAndCloses() throws Exception {
        record = ad("1", image());
        // Muted and shown from inside the load callback, before the image has arrived: the dialog
        // must still appear once the image has loaded.
        load(true, true);
        Dialog dialog = shown();
        ImageView content = dialog.findViewById(R.id.iv_nm_interstitial_content);
        assertEquals(40, ((BitmapDrawable) content.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.nmadssp_text_ad, shadowOf(((ImageView) dialog.findViewById(R.id.iv_nm_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(Arrays.asList("load", "show"), heard);
        // Only the pa report is sent on showing; the click report comes later.
        assertReports("pa");

        ((View) dialog.findViewById(R.id.iv_nm_interstitial_frame).getParent()).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SAAllianceWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertReports("ca");
        dialog.findViewById(R.id.iv_nm_interstitial_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("load", "show", "click", "dismiss"), heard);
    }

    @Test
    public void gifMaterialIsDownloadedWhereTheAdShowsItFrom() throws Exception {
        record = ad("1", new JSONObject().put("adm", server.url("/a.gif").toString()));
        InterstitialAdImpl impl = load(true, false);
        // gifPath stays empty until the GIF is saved, and it then names a file holding exactly the
        // served bytes.
        until(() -> impl.gifPath.length() > 0);
        assertArrayEquals(GIF, Files.readAllBytes(new File(impl.gifPath).toPath()));
    }

    @Test
    public void renderIdSetsTheDialogSize() throws Exception {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // For renderId "1" the window fills the screen; for "2" it is 85% of each side, so a
        // 1080x1920 screen gives (int) 918 by (int) 1632.
        for (String renderId : new String[]{"1", "2"}) {
            record = ad(renderId, image());
            load(true, false).onActivityReady(activity);
            WindowManager.LayoutParams window = shown().getWindow().getAttributes();
            float share = renderId.equals("1") ? 1 : 0.85f;
            assertEquals((int) (screen.widthPixels * share), window.width);
            assertEquals((int) (screen.heightPixels * share), window.height);
            // The window width is also published in dp as a string: for example, 918 px at density
            // 2.625 is 349.7, which rounds to "350".
            assertEquals(String.valueOf(Math.round(window.width / screen.density)), SAAllianceAdParams.__LEMON__WIDTH__VALUE);
            // Dismissed so that the next round's shown() waits for the new dialog rather than
            // returning this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void unmutedVideoGetsReadyItsSwitchTurnsSoundOffAndOnAndItPausesWithTheHost() throws Exception {
        String video = server.url("/ad.mp4").toString();
        // A 2000 ms video that prepares in 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 100));
        record = ad("1", new JSONObject().put("videourl", video));
        InterstitialAdImpl impl = load(false, false);
        // After 100 ms the video is prepared, and leready is reported before the ad is shown.
        idleFor(100);
        assertReports("leready");
        impl.onActivityReady(activity);
        Dialog dialog = shown();
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_nm_interstitial_content).getVisibility());
        // Because the ad is unmuted, showing it reports pa and then leunmute, and the player's
        // volume is 1.
        assertReports("pa", "leunmute");
        assertEquals(1, impl.simpleExoPlayer.getVolume(), 0);

        ImageView audio = dialog.findViewById(R.id.iv_nm_splash_audio_switch);
        assertEquals(R.drawable.nmadssp_audio_on, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // Each tap toggles the sound: the first sets the icon to off and the volume to 0, the
        // second sets them back, reporting lemute and then leunmute.
        audio.performClick();
        assertEquals(R.drawable.nmadssp_audio_off, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertEquals(0, impl.simpleExoPlayer.getVolume(), 0);
        audio.performClick();
        assertEquals(R.drawable.nmadssp_audio_on, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertReports("lemute", "leunmute");
        // Stopping the host reports lepause, and starting it again reports levideostart.
        host.pause().stop();
        host.start().resume();
        assertReports("lepause", "levideostart");
        // 2000 ms more of looper time play the video through, reporting lemidpoint and then
        // levideoend.
        idleFor(2000);
        assertReports("lemidpoint", "levideoend");
    }

    @Test
    public void materialThatFailsOrComesLateIsAnError() throws Exception {
        String video = server.url("/late.mp4").toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, -1));
        record = ad("1", new JSONObject().put("videourl", video));
        load(true, true);
        // The video never prepares. Nothing is heard through 3900 ms, and by 4100 ms error 100006
        // and the levideoloaderror report have arrived.
        idleFor(3900);
        assertEquals(Arrays.asList("load"), heard);
        idleFor(200);
        assertEquals(Arrays.asList("load", "error 100006"), heard);
        assertReports("levideoloaderror");

        // The image URL gets a 404, so the error comes without a dialog ever being created, even
        // though the ad was shown at load.
        record = ad("1", new JSONObject().put("adm", server.url("/missing.png").toString()));
        load(true, true);
        until(() -> heard.size() == 2);
        assertEquals(Arrays.asList("load", "error 100006"), heard);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void apkAdDownloadsOnItsButtonThenInstalls() throws Exception {
        // ldptype 1 with a deeplink to the APK. The app name, version and publisher must appear in
        // the dialog's info line.
        record = ad("1", image().put("ldptype", 1).put("deeplink", server.url("/app.apk").toString())
                .put("apkname", "Lucky Game").put("versionName", "1.0").put("appPublisher", "Lucky Co"));
        load(true, true);
        Dialog dialog = shown();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_nm_express_feed_ad_sixelement)).getText().toString()
                .startsWith("应用名称: Lucky Game | 应用版本: 1.0 | 开发者: Lucky Co"));
        ProgressBar button = dialog.findViewById(R.id.progressBar1);
        TextView text = dialog.findViewById(R.id.downloadButtonText);
        // Tapping the progress bar starts the download. The button text then changes to the
        // install prompt, the bar reaches 100 and the file lands under the external cache's
        // nmssp_download folder.
        button.performClick();
        until(() -> text.getText().toString().equals("点击安装"));
        assertEquals(100, button.getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalCacheDir(), "nmssp_download/app.apk").toPath()));
        // The download tap counts as one click, and no dismiss has happened.
        assertEquals(Arrays.asList("load", "show", "click"), heard);

        // A second tap on the same button, once the file is complete, launches the package
        // installer.
        button.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void tapOnAnApkImageAdWithAnEmptyVideoUrlDownloads() throws Exception {
        // An empty videourl leaves this as an image ad, and a tap on the image area starts the APK
        // download.
        record = ad("1", image().put("ldptype", 1).put("videourl", "").put("deeplink", server.url("/app.apk").toString()));
        load(true, true);
        Dialog dialog = shown();
        ((View) dialog.findViewById(R.id.iv_nm_interstitial_frame).getParent()).performClick();
        TextView text = dialog.findViewById(R.id.downloadButtonText);
        until(() -> text.getText().toString().equals("点击安装"));
        assertEquals(Arrays.asList("load", "show", "click"), heard);
    }
}

/*
 * Drives a reward video ad from loading to closing against a MockWebServer. At /ad the server
 * answers one record with a price, a landing page, the video URL and a tracking URL for each
 * event, and every other path gets an empty 200. Tracking reports can therefore be read back in
 * the order they were sent with takeRequest. ShadowMediaPlayer is told how long the video takes to
 * prepare, and the main looper clock is advanced by hand so that preparation, the 3 s of playback
 * and timeouts happen at chosen moments. The interaction listener attached in onAdLoad records
 * show, click, complete, verify and close into heard.
 */
package com.seldenix.ssp.ad.impl.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.activity.NMRewardVideoActivity;
import com.seldenix.ssp.ad.activity.SAAllianceWebViewActivity;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NMRewardVideoAdImplTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private String videoUrl;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/ad")) {
                    return new MockResponse();
                }
                try {
                    JSONObject monitor = new JSONObject();
                    for (String event : new String[]{"pa", "ca", "leready", "levideoloaderror", "reward"}) {
                        monitor.put(event, new JSONArray().put(server.url("/" + event).toString()));
                    }
                    JSONObject ad = new JSONObject().put("price", "12").put("monitor", monitor).put("material", new JSONObject()
                            .put("videourl", videoUrl).put("ldptype", 0).put("ldp", "https://landing.example/"));
                    return new MockResponse().setBody(new JSONObject().put("data", new JSONArray().put(ad)).toString());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        server.start();
        // The ad request URL is a static field and is pointed at the local server before any ad is
        // built.
        AdLoadRequest.serverUrl = server.url("/ad").toString();
        // The dispatcher reads videoUrl at request time, so a test can change it between loads, as
        // the error test does.
        videoUrl = server.url("/reward.mp4").toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The test's video: MediaPlayer prepares it in prepareMs (never when negative) and plays it
     * for 3 s.
     */
    private void video(int prepareMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(3000, prepareMs));
    }

    private NMRewardVideoAdImpl load() throws Exception {
        SARewardVideoAdInteractionListener interaction = new SARewardVideoAdInteractionListener() {
            public void onAdShow() { heard.add("show"); }
            public void onAdClick() { heard.add("click"); }
            public void onAdClose() { heard.add("close"); }
            public void onVideoComplete() { heard.add("complete"); }
            public void onVideoError() { heard.add("video error"); }
            public void onRewardVerify() { heard.add("verify"); }
        };
        NMRewardVideoAdImpl ad = new NMRewardVideoAdImpl(5, new WeakReference<>(activity), new SAAllianceAdParams("reward-1"),
                new SARewardVideoAdLoadListener() {
                    @Override
                    public void onAdLoad(SARewardVideoAd ad) {
                        heard.add("load");
                        ad.setRewardVideoAdInteractionListener(interaction);
                    }

                    @Override
                    public void onError(int code, String message) {
                        heard.add("error " + code);
                    }
                }, new SAAllianceAdImpl());
        // Polls up to 500 times at 10 ms intervals for the first load or error callback, draining
        // the main looper each round.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // takeRequest returns requests in arrival order, so the first one is the ad request, and
        // its JSON body must carry posId "reward-1".
        assertEquals("reward-1", new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getString("posId"));
        return ad;
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each call consumes the next recorded request, so reports have to be checked in exactly the
     * order they were sent.
     */
    private String nextReport() throws Exception {
        return server.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void showOpensThePageWhoseEventsReachTheApp() throws Exception {
        video(200);
        NMRewardVideoAdImpl ad = load();
        ad.ShowReward(activity);
        // At 100 ms of looper time the 200 ms preparation has not finished, so no page has
        // started. After another 200 ms, leready is reported and the player page is launched.
        idleFor(100);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        idleFor(200);
        assertEquals("/leready", nextReport());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NMRewardVideoActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not run started activities by itself, so the page is built from the
        // captured intent. Setting it up reports /pa.
        ActivityController<NMRewardVideoActivity> page = Robolectric.buildActivity(NMRewardVideoActivity.class, intent).setup();
        assertEquals("/pa", nextReport());
        // The content view's first child is the page's root layout; its child 0 takes the ad click
        // and its child 1 closes the page.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertEquals(SAAllianceWebViewActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/ca", nextReport());
        // After the pause and resume, 3000 ms of looper time cover the whole 3 s video, and the
        // reward report is the next request.
        page.pause().resume();
        idleFor(3000);
        assertEquals("/reward", nextReport());
        root.getChildAt(1).performClick();
        assertTrue(page.get().isFinishing());
        assertEquals(Arrays.asList("load", "show", "click", "complete", "verify", "close"), heard);
    }

    @Test
    public void videoThatFailsOrIsNotReadyInTimeIsAnError() throws Exception {
        video(-1);
        load().ShowReward(activity);
        // Nothing is heard through 4200 ms of looper time. By 4300 ms the ad has reported error
        // 100006 and the levideoloaderror URL, and no page has started.
        idleFor(4200);
        assertEquals(Arrays.asList("load"), heard);
        idleFor(100);
        assertEquals(Arrays.asList("load", "error 100006"), heard);
        assertEquals("/levideoloaderror", nextReport());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        heard.clear();
        // No media info is registered for this URL. Within 10 ms of loading, with no call to
        // ShowReward, the video error callback fires before the load error.
        videoUrl = server.url("/unknown.mp4").toString();
        load();
        idleFor(10);
        assertEquals(Arrays.asList("load", "video error", "error 100006"), heard);
    }
}

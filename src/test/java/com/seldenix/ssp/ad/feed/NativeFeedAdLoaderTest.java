/*
 * Robolectric tests for NativeFeedAdLoader, with an in-process MockWebServer answering the ad
 * request. setUp points AdLoadRequest.serverUrl at the server. The dispatcher returns the field
 * answer for the load and an empty 200 for tracking URLs. Each test builds answer from record(),
 * then calls load, which polls the main looper until a load or error callback arrives. The test
 * then binds the ad and checks the order of events in heard, the tracking requests the server
 * received and the landing URL that a click opens.
 */
package com.seldenix.ssp.ad.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.activity.SAAllianceWebViewActivity;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAd;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NativeFeedAdLoaderTest {
    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /** What the ad server answers at /ad; tracking URLs get an empty 200. */
    private volatile MockResponse answer;
    /**
     * Events in order: "load" for each record, "error <code>", "show" and "click". The list is
     * cleared at the start of each load, so assertions see only the latest load.
     */
    private final List<String> heard = new ArrayList<>();
    private final SAUnifiedFeedAdInteractionListener interaction = new SAUnifiedFeedAdInteractionListener() {
        @Override
        public void onAdClick() {
            heard.add("click");
        }

        @Override
        public void onAdShow() {
            heard.add("show");
        }
    };
    /**
     * A new activity for each test, set up far enough that views can be attached to its content
     * view.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The load request and tracking hits are told apart only by path prefix, so
                // tracking paths must not begin with /ad.
                return request.getPath().startsWith("/ad") ? answer : new MockResponse();
            }
        });
        server.start();
        // The static field is overwritten in every setUp, so each test talks to its own server.
        AdLoadRequest.serverUrl = server.url("/ad").toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private JSONObject record(String tempid, String videourl, int ldptype, int restype) throws Exception {
        // Only tempid, videourl, ldptype and restype vary between tests; the show-tracking URL
        // carries the __LEMON__WIDTH__ macro, and the click-tracking URL has none.
        return new JSONObject().put("restype", restype)
                .put("material", new JSONObject().put("apkname", "Lucky Game").put("desc", "Play now")
                        .put("tempid", tempid).put("videourl", videourl).put("ldptype", ldptype)
                        .put("ldp", "https://landing.example/").put("imgurl", new JSONArray().put("https://img.example/1.png")))
                .put("monitor", new JSONObject()
                        .put("pa", new JSONArray().put(server.url("/pa?w=__LEMON__WIDTH__").toString()))
                        .put("ca", new JSONArray().put(server.url("/ca").toString())));
    }

    private void answer(JSONObject... records) throws Exception {
        // The records are wrapped as {"data":[...]}, the shape the loader reads.
        answer = new MockResponse().setBody(new JSONObject().put("data", new JSONArray(Arrays.asList(records))).toString());
    }

    /**
     * Loads through the loader as an app does; bind runs inside the load callback.
     */
    private void load(Consumer<SAUnifiedFeedAd> bind) throws Exception {
        heard.clear();
        // Constructing the loader starts the load; no further call is made.
        new NativeFeedAdLoader(0, new WeakReference<>(activity), new SAAllianceAdParams("feed-1"), new SAUnifiedFeedAdLoadListener() {
            @Override
            public void onAdLoad(SAUnifiedFeedAd ad) {
                heard.add("load");
                bind.accept(ad);
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }
        }, new SAAllianceAdImpl());
        // Runs up to 500 rounds of 10 ms (about 5 s), each time running what is posted to the main
        // looper, and stops at the first event; on timeout heard stays empty and the assertions
        // fail.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the page that the last click started and returns the URL that its web view loaded.
     */
    private String landingPage() {
        // getNextStartedActivity consumes the intent, so each call sees at most one start; null
        // means the click opened nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(SAAllianceWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the landing activity from that intent and reads the web view it placed as the
        // first child of its content view.
        Activity page = Robolectric.buildActivity(SAAllianceWebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void loadsBindsReportsShowAndOpensClick() throws Exception {
        // The macro value 360 should appear in the show-tracking path as /pa?w=360.
        SAAllianceAdParams.__LEMON__WIDTH__VALUE = "360";
        answer(record("6", null, 0, 1));
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        container.addView(title);
        SAUnifiedFeedAd[] loaded = new SAUnifiedFeedAd[1];
        load(ad -> {
            loaded[0] = ad;
            title.setText(ad.getTitle());
            ad.bindAdToView(container, Collections.singletonList(title), interaction);
        });

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The first request the server receives is the load, and its JSON body names the placement
        // from SAAllianceAdParams.
        assertEquals("feed-1", new JSONObject(request.getBody().readUtf8()).getString("posId"));
        assertEquals(Arrays.asList("load"), heard);
        SAUnifiedFeedAd ad = loaded[0];
        assertEquals("Lucky Game", ad.getTitle());
        assertEquals("Play now", ad.getDescription());
        assertEquals(Arrays.asList("https://img.example/1.png"), ad.getImageList());
        // For tempid 6, ldptype 0, restype 1 and no video, the loader reports mode 20, interaction
        // type 3 and a logo 36 pixels wide.
        assertEquals(20, ad.getFeedAdMode());
        assertEquals(3, ad.getFeedAdInteractionType());
        assertEquals(36, ad.getAdLogo().getWidth());

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // The show is reported only once the container is attached to the window, not at bind
        // time, and it triggers the show-tracking request.
        assertEquals(Arrays.asList("load", "show"), heard);
        assertEquals("/pa?w=360", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // A click on a bound view reports the click, opens the landing page and hits the
        // click-tracking URL.
        title.performClick();
        assertEquals(Arrays.asList("load", "show", "click"), heard);
        assertEquals("https://landing.example/", landingPage());
        assertEquals("/ca", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void recordsBoundToOneContainerReportOneShowPerAttach() throws Exception {
        // Two records give two "load" events; both bind to the same container, and one attach
        // still yields a single "show".
        answer(record("6", null, 0, 1), record("7", null, 0, 1));
        FrameLayout container = new FrameLayout(activity);
        load(ad -> ad.bindAdToView(container, new ArrayList<>(), interaction));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        assertEquals(Arrays.asList("load", "load", "show"), heard);
    }

    @Test
    public void bindingIntoAContainerOnScreenReportsTheShow() throws Exception {
        answer(record("6", null, 0, 1));
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // Binding into a container already on screen reports the show at once, inside the load
        // callback.
        load(ad -> ad.bindAdToView(container, new ArrayList<>(), interaction));
        assertEquals(Arrays.asList("load", "show"), heard);
    }

    @Test
    public void noFillIsAnError() throws Exception {
        // HTTP 500, an empty data array and a record with no material are all treated as no fill
        // and give error code 100005.
        MockResponse[] answers = {
                new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"data\":[]}"),
                new MockResponse().setBody("{\"data\":[{\"restype\":1}]}"),
        };
        for (MockResponse noFill : answers) {
            answer = noFill;
            // load clears heard, so each case is checked on its own.
            load(ad -> { });
            assertEquals(Arrays.asList("error 100005"), heard);
        }
    }

    @Test
    public void modeInteractionTypeAndBadgeFollowTheRecord() throws Exception {
        answer(record("8", "https://v.example/1.mp4", 1, 1), record("7", "https://v.example/1.mp4", 0, 2),
                record("3", "https://v.example/1.mp4", 5, 1));
        List<String> seen = new ArrayList<>();
        load(ad -> seen.add(ad.getFeedAdMode() + "/" + ad.getFeedAdInteractionType() + "/" + ad.getAdLogo().getWidth()));
        // tempid 8 with video and ldptype 1 gives 10/4/36; tempid 7 with restype 2 gives 40/3/18;
        // tempid 3 with ldptype 5 gives 10/-1/36.
        assertEquals(Arrays.asList("10/4/36", "40/3/18", "10/-1/36"), seen);
    }

    @Test
    public void clickGoesToBoundViewsElseToTheContainer() throws Exception {
        answer(record("8", null, 0, 1));
        FrameLayout container = new FrameLayout(activity);
        View image = new View(activity);
        load(ad -> ad.bindAdToView(container, Collections.singletonList(image), interaction));
        // When clickable views are bound, a click on the container starts nothing.
        container.performClick();
        assertNull(landingPage());
        image.performClick();
        assertEquals(Arrays.asList("load", "click"), heard);
        assertEquals("https://landing.example/", landingPage());

        FrameLayout alone = new FrameLayout(activity);
        // With an empty view list, the container itself takes the click.
        load(ad -> ad.bindAdToView(alone, new ArrayList<>(), interaction));
        alone.performClick();
        assertEquals(Arrays.asList("load", "click"), heard);
        assertEquals("https://landing.example/", landingPage());
    }
}

/*
 * Loads one interstitial ad over HTTP, fetches its material (a video played through ExoPlayer, or
 * a bitmap plus an optional GIF) and later shows it in a no-title dialog on the host activity. The
 * constructor starts loadAd, whose callback stores the ad data, hands an AdHolder to onLoadAd and
 * calls loadMaterial. onActivityReady starts timeoutHandler, which polls the base-class flag
 * resourcesLoaded every 100 ms and calls showAd once it is set, or gives up after about four
 * seconds. showAd builds the views through createView, wires the close, click, audio and download
 * controls, and sizes the dialog window by renderId. Activity stop and resume callbacks then pause
 * and resume the video and send the matching tracking reports.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.activity.SAAllianceWebViewActivity;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.common.AdTypeUtil;
import com.seldenix.ssp.ad.http.HttpCallback;
import com.seldenix.ssp.ad.http.action.AdRequestAction;
import com.seldenix.ssp.ad.imageloader.DbHelper;
import com.seldenix.ssp.ad.imageloader.DownLoadTaskNew;
import com.seldenix.ssp.ad.imageloader.FileInfo;
import com.seldenix.ssp.ad.imageloader.ImageLoader;
import com.seldenix.ssp.ad.impl.reward.ExoPlayerManger;
import com.seldenix.ssp.ad.impl.reward.NMRewardVideoAdImpl;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;
import com.seldenix.ssp.ad.utils.ActivityUtil;
import com.seldenix.ssp.ad.utils.BitmapUtil;
import com.seldenix.ssp.ad.utils.DensityUtil;
import com.seldenix.ssp.ad.utils.DeviceUtil;
import com.seldenix.ssp.ad.utils.DownloadUtil;
import com.seldenix.ssp.ad.utils.LogX;
import com.seldenix.ssp.ad.utils.StringUtil;
import com.seldenix.ssp.ad.utils.MyGestureListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * Holds the view references and the playback and download state of one ad. createView and
 * prepareVideo fill most fields, and the listeners that showAd registers read them.
 */
public class InterstitialAdImpl extends BaseInterstitialAd {

    private ImageView closeButton = null;
    private ImageView contentImage = null;
    private ImageView logoImage = null;
    private Dialog dialog = null;
    private TextView sixElementView;
    /**
     * Built in handleData from the base bitmap and the price, then passed to onLoadAd. Its
     * interaction listener receives the show, click and dismiss callbacks, and every use checks
     * both it and that listener for null.
     */
    private AdHolder adHolder = null;
    /**
     * Set only when the image loader succeeds. showAd draws it when the ad has no video and no GIF
     * path.
     */
    private Bitmap cachedBitmap = null;

    FrameLayout contentFrame;
    SimpleExoPlayer player = null;
    /**
     * True only when the material has a non-empty video URL. It gates the ready, mute and unmute,
     * and load-timeout reports.
     */
    private boolean hasVideo = false;
    Player.EventListener videoListener;
    /**
     * "1" gives a dialog the size of the display and "2" gives 85% of it. Any other value leaves
     * the window layout alone. The default "1" is kept when the ad data has a null or empty render
     * id.
     */
    private String renderId = "1";
    String videoUrl = "";
    private ImageView audioSwitch = null;
    /**
     * Mirrors whether the player volume is above zero. prepareVideo and attachVideoListener set
     * it, createView picks the audio icon from it, and the attach callback uses it to choose
     * between the mute and unmute reports.
     */
    boolean soundOn = false;
    ImageView videoBackImage = null;
    ImageView videoEndImage = null;
    private ImageView contentBackImage = null;
    public PlayerView playerView;
    Button downloadButton;
    ProgressBar downloadProgress;
    TextView downloadText;
    /**
     * Starts as the time the request was sent. Each success callback overwrites it with now minus
     * that value, so from then on it holds an elapsed span in milliseconds instead of a timestamp.
     */
    long loadStartTime = 0;
    /**
     * The orientation the host activity requested before the ad attached. The close button
     * restores it.
     */
    int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Together with videoEndReported, this keeps the midpoint and video-end reports to at most one
     * each per instance.
     */
    private boolean midPointReported = false;
    private boolean videoEndReported = false;
    /**
     * Set in onActivityStop while a player exists and cleared in onActivityResume when playback is
     * resumed.
     */
    boolean stoppedInBackground = false;
    /**
     * Toggled by taps on a download-type video. While it is true, onActivityResume leaves the
     * player paused.
     */
    private boolean userPaused = false;

    /**
     * Becomes true once the player's surface yields a non-null bitmap. After that,
     * countDownHandler stops polling.
     */
    boolean firstFrameReady = false;

    /**
     * Polls for the first rendered video frame. STATE_READY posts the first message after 250 ms,
     * and each tick that still gets no bitmap posts another one 100 ms later.
     */
    private Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            Log.e("ADallianceLog", "mCountDownHandler");

            if (firstFrameReady) {
                return;
            }

            super.handleMessage(msg);

            // getBitmap returns null until the surface has content, and that null is what keeps
            // the retry loop going.
            Bitmap bitmap = ((TextureView) (playerView.getVideoSurfaceView())).getBitmap();
            if (bitmap != null) {
                firstFrameReady = true;
                // Clearing every pending message ends the polling chain as soon as one frame has
                // been seen.
                countDownHandler.removeCallbacksAndMessages(null);
            } else {
                countDownHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Set on STATE_ENDED. After that, STATE_READY events are ignored and taps or lifecycle changes
     * no longer send pause or start reports.
     */
    boolean playbackEnded = false;
    /**
     * Stays empty until the GIF download succeeds. If showAd runs before then, the bitmap is drawn
     * instead.
     */
    String gifPath = "";
    /**
     * Sends the midpoint report. STATE_READY posts what=1 after half the duration, for example
     * 15000 ms for a 30000 ms video. Messages with what=0, a missing player or missing ad data are
     * ignored.
     */
    private Handler midPointHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            super.handleMessage(msg);

            if (player == null) {
                return;
            }
            if (mAdData == null) {
                return;
            }
            if (msg.what == 0) {
                return;
            }
            if (midPointReported) {
                return;
            }
            midPointReported = true;
            reportLogMidPoint("", "", mAdData);
        }
    };

    /**
     * Counts the 100 ms steps of timeoutHandler. It reaches 4000 after 40 polls that find the
     * resources still not loaded.
     */
    int elapsedMs = 0;
    /**
     * The activity passed to onActivityReady. timeoutHandler hands it to showAd once the material
     * is ready.
     */
    Activity currentActivity = null;

    /**
     * Registers this instance on the manager and starts the request at once. The results reach the
     * listener later through the HTTP callback.
     */
    public InterstitialAdImpl(int appID, WeakReference<Activity> activity, SAAllianceAdParams adParams, SAInterstitialAdLoadListener listener, SAAllianceAdImpl adNM) {
        super(appID, activity, "", "", adParams, listener, null, adNM);
        adNM.interstitialAdImpl = this;
        loadAd(adParams);
    }

    private void loadAd(SAAllianceAdParams adParams) {
        loadStartTime = System.currentTimeMillis();
        // Request failures and empty responses both end in onAdError, with code 100005 or 100013
        // and a sub-code telling the cases apart.
        new AdRequestAction(adParams, activityRef, 0, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleData((SAAllianceEngineData) o);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogX.e(InterstitialAdImpl.this, "没填充或广告加载失败: code:" + code + " message:" + msg);
                onAdError(100005, "001", msg);
            }

            // Handles three empty cases. A null response and an empty list report no-fill
            // 100005/"002". A null list reports 100013 with the server message.
            public void handleData(SAAllianceEngineData eData) {
                try {
                    if (eData == null) {
                        LogX.e(InterstitialAdImpl.this, "data:");
                        onAdError(100005, "002", "无填充");
                        return;
                    }
                    List<SAAllianceAdData> nmAdDataList = eData.getData();
                    if (nmAdDataList == null) {
                        String message = eData.getMessage();
                        onAdError(100013, "001", message);
                        return;
                    }

                    if (nmAdDataList.isEmpty()) {
                        LogX.e(InterstitialAdImpl.this, "data is null:");
                        onAdError(100005, "002", "无填充");
                        return;
                    }

                    // Each entry overwrites mAdData, tagCode, adPrice and adHolder, and onLoadAd
                    // and loadMaterial run once per entry. After the loop, the fields describe the
                    // last entry. With a single entry there is exactly one pass.
                    for (SAAllianceAdData ad : nmAdDataList) {
                        mAdData = ad;           //展示广告时 使用 mAdData

                        String tagCode = mAdData.getTagCode();
                        // A null or empty tag code keeps whatever tag code the base class already
                        // held.
                        if (tagCode != null && tagCode.length() > 0) {
                            InterstitialAdImpl.this.tagCode = tagCode;
                        }
                        // A missing price becomes "-1", and getPrice returns that value.
                        adPrice = mAdData.getPrice();
                        if (adPrice == null) {
                            adPrice = "-1";
                        }

                        // Only download-type ads (ldptype 1) get the progress handler, and showAd
                        // later requires it to be non-null before restoring saved download state.
                        if (mAdData.getMaterial().getLdptype() == 1) {
                            down_handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (Thread.currentThread().isInterrupted()) {
                                        //停止更新进度
                                    } else {
                                        // msg.what carries the percentage, and -100 means the
                                        // download is done. Values from 1 to 99 set state 1, and
                                        // 100 or more sets state 2 with the install text. For
                                        // example, 45 shows 45% while downloading, or the paused
                                        // text when paused. The -100 signal changes the UI only
                                        // while the state is not 1.
                                        int percent = msg.what;

                                        Log.e("ADallianceLog", "Handle apk 下载进度： " + percent);
                                        if (percent == -100) {     //下载完成
                                            if (downloadstate != 1) {
                                                downloadstate = 2;
                                                downloadProgress.setProgress(100);
                                                downloadText.setText("点击安装");

                                            }
                                        } else {
                                            if (percent > 0 && percent < 100) {
                                                downloadstate = 1;
                                            }

                                            downloadProgress.setProgress(percent);
                                            if (isDownloadPause) {
                                                downloadText.setText("下载暂停");
                                            } else {
                                                downloadText.setText("下载中：" + percent + "%");
                                            }
                                            if (percent >= 100) {
                                                downloadstate = 2;
                                                downloadText.setText("点击安装");
                                            }
                                        }
                                    }
                                    super.handleMessage(msg);
                                }
                            };
                        }

                        // mBitmap is whatever the base field holds at this moment. loadMaterial,
                        // called next, is what sets it for image ads.
                        adHolder = new AdHolder(mBitmap);
                        adHolder.setECPM(adPrice);
                        onLoadAd(adHolder);

                        Log.e("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 新填充耗时： " + (System.currentTimeMillis() - loadStartTime));

                        loadMaterial(mAdData);
                    }

                } catch (Exception e) {
                    LogX.e(InterstitialAdImpl.this, "e:" + e);
                    onAdError(100005, "001", "无填充");
                }

            }
        }).execute();
    }

    /**
     * Returns the system status bar height in pixels, or 0 when the platform has no such
     * dimension. showAd subtracts it only for full-size dialogs in landscape.
     */
    public int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Builds and shows the dialog. createView must run first because every view field used below
     * comes from it. Each early failure reports onAdShowError with code 100006 and stops before
     * the dialog exists.
     */
    private void showAd(Activity currentActivity) {
        if (mAdData == null || currentActivity == null) {
            onAdShowError("Show failure", 100006, "2", "activity为空");
            return;
        }
        mWeakActivity = new WeakReference<>(currentActivity);

        Context context = ActivityUtil.getActivity(mWeakActivity);

        int restype = mAdData.getRestype();

        Material material = mAdData.getMaterial();
        String tempid = material.getTempid();
        // A null or empty render id keeps the previous renderId, which is "1" on a fresh instance.
        if (mAdData.getRenderId() != null && mAdData.getRenderId().length() != 0) {
            renderId = mAdData.getRenderId();
        }
        videoUrl = material.getVideourl();
        int ldptype = material.getLdptype();
        View view = createView(tempid, restype, material);
        if (view == null) {
            onAdShowError("Show failure", 100006, "2", "view为空");
            return;
        }

        // Image ad: the player and audio switch are hidden. A downloaded GIF is preferred over the
        // bitmap, and any exception from drawing the bitmap is swallowed.
        if (videoUrl == null || videoUrl.length() == 0) {
            if (contentImage != null) {
                playerView.setVisibility(View.GONE);
                audioSwitch.setVisibility(View.GONE);

                contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                contentBackImage.setVisibility(View.VISIBLE);
                if (gifPath.length() > 0) {
                    BitmapUtil.GifIntoImageView(mWeakActivity, contentImage, gifPath, true, 0.7f);
                } else {
                    try {
                        contentImage.setImageBitmap(cachedBitmap);
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            if (contentImage != null)
                contentImage.setVisibility(View.GONE);

            // Video ad: the content image is hidden and playback starts inside
            // attachVideoListener.
            attachVideoListener(view);
        }

        dialog = createDialog(currentActivity);
        Window window = dialog.getWindow();

        // Full-size window. For example, a 1080x2340 portrait display gives 1080x2340. In
        // landscape, 2340x1080 with a 63 px status bar gives 2340x1017. Both sizes are also stored
        // in dp as strings on static SAAllianceAdParams fields.
        if (renderId.equals("1") && currentActivity != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

            DisplayMetrics displayMetrics = currentActivity.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            if (DeviceUtil.isCurOriLand(currentActivity)) {
                height = height - getStatusBarHeight(currentActivity);
            }

            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            window.setLayout(width, height);

            SAAllianceAdParams.__LEMON__WIDTH__VALUE = "" + DensityUtil.px2dip(width);
            SAAllianceAdParams.__LEMON__HEIGHT__VALUE = "" + DensityUtil.px2dip(height);
        } else if (renderId.equals("2") && currentActivity != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

            DisplayMetrics displayMetrics = currentActivity.getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.85f);
            int height = (int) (displayMetrics.heightPixels * 0.85f);

            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            window.setLayout(width, height);

            SAAllianceAdParams.__LEMON__WIDTH__VALUE = "" + DensityUtil.px2dip(width);
            SAAllianceAdParams.__LEMON__HEIGHT__VALUE = "" + DensityUtil.px2dip(height);
        }

        // The content is set before show so that the window has its view when it attaches.
        window.setContentView(view);
        // The dialog is shown only while the activity is neither finishing nor destroyed. An
        // exception thrown by show is swallowed, and the listeners below are still registered.
        try {
            if (currentActivity != null && !currentActivity.isFinishing()) {
                if (!currentActivity.isDestroyed()) {
                    dialog.show();
                } else {
                    onAdShowError("Show failure", 100006, "2", "activity为空");
                    return;
                }
            } else {
                onAdShowError("Show failure", 100006, "2", "activity为空");
                return;
            }
        } catch (Exception e) {

        }

        // Runs when the dialog content attaches. It locks the current orientation, notifies
        // onAdShow, sends the impression report and, for video, reports the current mute state.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                Activity activity = ActivityUtil.getCurrentActivity();

                if (activity != null) {
                    originalOrientation = activity.getRequestedOrientation();
                    if (DeviceUtil.isCurOriLand(activity)) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                if (adHolder != null && adHolder.getInteractionListener() != null) {
                    adHolder.getInteractionListener().onAdShow();
                }

                reportPAMonitor("", "", mAdData);
                if (hasVideo) {
                    if (soundOn) {
                        reportLeunmuteMonitor("", "", mAdData);
                    } else {
                        reportLemuteMonitor("", "", mAdData);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // Touches go to the gesture detector, but onTouch returns false so that the click listener
        // below still receives the tap.
        MyGestureListener listener = new MyGestureListener();
        GestureDetector detector = new GestureDetector(listener);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });

        // The player is released before the dialog is dismissed, and the saved orientation is
        // restored. onAdClosed runs only when an interaction listener exists.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Activity activity = ActivityUtil.getCurrentActivity();
                    if (activity != null) {
                        activity.setRequestedOrientation(originalOrientation);
                    }
                    if (adHolder != null && adHolder.getInteractionListener() != null) {
                        adHolder.getInteractionListener().onAdDismiss();
                        onAdClosed();
                    }
                }
            });
        }

        // For a download-type ad with a video, taps toggle pause and send pause or start reports
        // until playback ends. Otherwise, while no download has started, the click is handled with
        // the sound muted.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (material.getLdptype() == 1 && !StringUtil.isEmpty(material.getVideourl())) {
                    userPaused = !userPaused;

                    player.setPlayWhenReady(!userPaused);
                    if (!playbackEnded) {
                        if (userPaused) {
                            reportLepauseMonitor("", "", mAdData);
                        } else {
                            reportLevideostartMonitor("", "", mAdData);
                        }
                    }
                } else if (downloadstate == 0) {
                    // The volume is saved and muted before the click is handled. If dealAdClick
                    // declines, the saved volume is restored. If it accepts,
                    // isClickEnterBackground stops onActivityStop from overwriting the saved
                    // volume with this zero.
                    if (player != null) {
                        originVolume = player.getVolume();
                        player.setVolume(0);
                    }

                    if (dealAdClick(material, mAdData)) {
                        isClickEnterBackground = true;
                        if (adHolder != null && adHolder.getInteractionListener() != null) {
                            adHolder.getInteractionListener().onAdClick();
                        }
                    } else {
                        if (player != null) {
                            player.setVolume(originVolume);
                        }
                    }
                }
            }
        });

        // Restores earlier download progress for download-type ads, using the deeplink as the
        // database key. The apk name is the last path segment, so ".../files/app.apk" gives
        // "app.apk".
        String deeplink = material.getDeeplink();
        if (ldptype == 1 && down_handler != null && context != null && deeplink != null && deeplink.length() > 0) {

            String rootDir = context.getExternalCacheDir() + "/nmssp_download/";
            apkName = deeplink.substring(deeplink.lastIndexOf('/') + 1, deeplink.length());

            // 获取数据库中对应的下载信息
            DbHelper mDbHelper = new DbHelper(context);
            try {
                SQLiteDatabase database = mDbHelper.getWritableDatabase();
                FileInfo info = mDbHelper.queryData(database, deeplink);
                // A record with finished bytes whose file now measures 0 is reset to 0. A record
                // where finished equals length shows the install state.
                if (info.getFinished() > 0) {
                    File f = new File(rootDir, info.getFileName());
                    try {
                        //apk文件已经删除了
                        if (DownLoadTaskNew.getFileSize(f) == 0) {
                            info.setFinished(0);
                            mDbHelper.updateData(database, info);
                        } else if (info.getFinished() == info.getLength()) {
                            downloadstate = 2;
                            downloadProgress.setProgress(100);
                            downloadText.setText("点击安装");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The helper is closed in finally, so the database is released even when the query
                // throws.
                mDbHelper.close();
            }
        } else {
            // Ads that are not download-type hide the progress bar and its text.
            if (ldptype != 1) {
                downloadProgress.setVisibility(View.GONE);
                downloadText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps a URL in minimal ad data and opens it in the web view activity. The three links in the
     * app-info line use it. It does nothing when no context is available.
     */
    private void  openLandingPage(String url) {
        Context context = ActivityUtil.getActivity(mWeakActivity);

        if (context == null) {
            return;
        }

        SAAllianceAdData mAdData = new SAAllianceAdData(null);
        mAdData.material = new Material(null);
        mAdData.material.setLdp(url);

        Intent intent = new Intent(context, SAAllianceWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_name_land_page_ad_data", mAdData);

        context.startActivity(intent);
    }

    /**
     * Pauses playback when the host stops and reports a pause unless playback has ended. The
     * volume is saved only when the stop was not caused by an ad click, because that click path
     * has already muted the player.
     */
    @Override
    public void onActivityStop() {
        if (player != null) {
            stoppedInBackground = true;

            if (isClickEnterBackground == false) {
                originVolume = player.getVolume();
            }
            player.setPlayWhenReady(false);
            if (!playbackEnded) {
                reportLepauseMonitor("", "", mAdData);
            }
        }
    }

    /**
     * Resumes only when the user has not paused the video, restores the saved volume and clears
     * the click-background flag.
     */
    @Override
    public void onActivityResume() {
        if (player != null && !userPaused) {
            stoppedInBackground = false;

            player.setVolume(originVolume);

            isClickEnterBackground = false;
            player.setPlayWhenReady(true);
            if (!playbackEnded) {
                reportLevideostartMonitor("", "", mAdData);
            }
        }
    }

    /**
     * Swaps the load listener for the display listener and starts playback, so it needs the player
     * that prepareVideo created. STATE_READY starts the first-frame poll, records the ad position
     * and start time, and schedules the midpoint. STATE_ENDED reports the end once and freezes the
     * last frame.
     */
    void attachVideoListener(View view) {
        // Removing videoListener stops further onResourceLoad calls and ready reports once the ad
        // is on screen.
        player.removeListener(videoListener);
        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.e("ADallianceLog", "NMRewardVideoActivity playbackState = " + playbackState
                        + " playWhenReady = " + playWhenReady);
                switch (playbackState) {
                    case Player.STATE_READY: {
                        if (playbackEnded) {
                            return;
                        }

                        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                        playerView.setPlayer(player);
                        if (videoBackImage != null) {
                            videoBackImage.setVisibility(View.VISIBLE);
                            countDownHandler.sendEmptyMessageDelayed(0, 250);
                        }

                        // The on-screen position of the ad view is stored as strings, together
                        // with the start time, on static SAAllianceAdParams fields.
                        int[] position = new int[2];
                        view.getLocationInWindow(position);
                        int x = position[0];
                        int y = position[1];
                        SAAllianceAdParams.__LEMON__AD__X__VALUE = "" + x;
                        SAAllianceAdParams.__LEMON__AD__Y__VALUE = "" + y;
                        SAAllianceAdParams.__LEMON__Start_TIMESTAMP__VALUE = System.currentTimeMillis();
                        Log.e("myGestureListenerAdPara", SAAllianceAdParams.__LEMON__AD__X__VALUE + "   " + SAAllianceAdParams.__LEMON__AD__Y__VALUE);

                        if (player != null) {
                            long duration = player.getDuration();
                            midPointHandler.sendEmptyMessageDelayed(1, duration / 2);
                        }
                    }
                    break;
                    case Player.STATE_ENDED: {
                        Log.e("ADallianceLog", "onPlayerStateChanged Player.STATE_ENDED");
                        if (videoEndReported == false) {
                            videoEndReported = true;
                            reportLevideoendMonitor("", "", mAdData);
                        }
                        if (!playbackEnded) {
                            // The last frame is copied into videoEndImage so that the finished
                            // video leaves a still image on screen.
                            Bitmap bitmap = ((TextureView) (playerView.getVideoSurfaceView())).getBitmap();
                            if (bitmap != null) {
                                videoEndImage.setVisibility(View.VISIBLE);
                                try {
                                    videoEndImage.setImageBitmap(bitmap);
                                } catch (Exception e) {

                                }
                            }
                        }

                        playbackEnded = true;
                    }
                    break;
                }
            }

            // Any playback error while the ad is displayed reports a show failure with code
            // 100006/"1".
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                onAdShowError("Show failure", 100006, "1", "素材不可用");
            }

        };

        // The sound state follows the volume that prepareVideo set, so the toggle below starts
        // from what is heard.
        soundOn = player.getVolume() > 0;
        // Each tap flips between volume 0 and 1, swaps the icon, and sends the mute or unmute
        // report.
        if (audioSwitch != null) {
            audioSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundOn) {
                        player.setVolume(0);
                        audioSwitch.setImageResource(R.drawable.nmadssp_audio_off);
                        soundOn = false;
                        reportLemuteMonitor("", "", mAdData);
                    } else {
                        player.setVolume(1);
                        audioSwitch.setImageResource(R.drawable.nmadssp_audio_on);
                        soundOn = true;
                        reportLeunmuteMonitor("", "", mAdData);
                    }
                }
            });
        }
        player.addListener(listener);
        // Playback starts here. prepareVideo only prepared the source.
        player.setPlayWhenReady(true);
    }

    /**
     * Inflates the interstitial layout and stores its child views in fields. It returns null when
     * there is no context.
     */
    private View createView(String tempid, int restype, Material material) {
        Context context = ActivityUtil.getActivity(mWeakActivity);
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_nmssp_interstitial_portrait_720_1280, null, false);
        if (view == null) {
            return null;
        }
        closeButton = view.findViewById(R.id.iv_nm_interstitial_close);
        contentImage = view.findViewById(R.id.iv_nm_interstitial_content);
        logoImage = view.findViewById(R.id.iv_nm_logo);
        playerView = view.findViewById(R.id.videoview);
        contentFrame = view.findViewById(R.id.iv_nm_interstitial_frame);
        audioSwitch = view.findViewById(R.id.iv_nm_splash_audio_switch);
        // The layout's own icon stays in place unless sound is already on.
        if (soundOn) {
            audioSwitch.setImageResource(R.drawable.nmadssp_audio_on);
        }
        videoBackImage = view.findViewById(R.id.iv_nm_img_video_back);
        videoEndImage = view.findViewById(R.id.iv_nm_img_video_end);
        contentBackImage = view.findViewById(R.id.iv_nm_interstitial_content_back);
        sixElementView = view.findViewById(R.id.tv_nm_express_feed_ad_sixelement);
        downloadButton = view.findViewById(R.id.downloadButton);
        downloadProgress = view.findViewById(R.id.progressBar1);
        downloadProgress.setProgress(0);
        // The progress bar acts as a three-state button. In state 0 it handles the ad click, in
        // state 1 it pauses or resumes the download, and otherwise it installs. States 1 and 2
        // also send the click report.
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtn = true;
                if (downloadstate == 0) {
                    if (dealAdClick(material, mAdData)) {
                        if (adHolder != null && adHolder.getInteractionListener() != null) {
                            adHolder.getInteractionListener().onAdClick();
                        }
                    }
                } else if (downloadstate == 1) {
                    isDownloadPause = !isDownloadPause;

                    if (isDownloadPause) {
                        stopDownloadTask();
                        downloadText.setText("下载暂停");
                    } else {
                        startDownloadTask();
                    }
                    reportCAMonitor("", "", mAdData);
                } else {
                    installApk();
                    reportCAMonitor("", "", mAdData);
                }
            }
        });
        downloadText = view.findViewById(R.id.downloadButtonText);

        // Download-type ads build an app-info line from name, version and developer, followed by
        // three links. Each link is added only when at least one of the six fields is non-empty.
        int ldptype = material.getLdptype();
        if (ldptype == 1 && sixElementView != null) {
            if (downloadButton != null) {
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadstate == 0) {
                            if (dealAdClick(material, mAdData) && adHolder != null && adHolder.getInteractionListener() != null) {
                                adHolder.getInteractionListener().onAdClick();
                            }
                        }

                    }
                });
            }

            if (!StringUtil.isEmpty(material.getApkname())
                    || !StringUtil.isEmpty(material.getAppPublisher())
                    || !StringUtil.isEmpty(material.getVersionName())
                    || !StringUtil.isEmpty(material.getAppIntro())
                    || !StringUtil.isEmpty(material.getPermissionUrl())
                    || !StringUtil.isEmpty(material.getPrivacyUrl())
            ) {
                String sixInfo = "";
                if (material.getApkname() != null && material.getApkname().length() > 0) {
                    sixInfo += "应用名称: " + material.getApkname();
                }
                if (material.getVersionName() != null && material.getVersionName().length() > 0) {
                    sixInfo += " | 应用版本: " + material.getVersionName();
                }
                if (material.getAppPublisher() != null && material.getAppPublisher().length() > 0) {
                    sixInfo += " | 开发者: " + material.getAppPublisher();
                }

                String functionName = " | 功能列表";
                // A short info text pushes the links to a new line. For example, a sixInfo of 21
                // characters uses the 5-character newline label. Landscape always keeps the links
                // on the same line and widens the text to 95 ems.
                if (sixInfo.length() > 31) {
                    functionName = " | 功能列表";
                } else {
                    functionName = "\n功能列表";
                }
                if (DensityUtil.isCurOriLand(context)) {
                    sixElementView.setMaxEms(95);
                    functionName = " | 功能列表";
                }
                // The span offsets depend on label lengths. The function label is 7 characters
                // with its separator or 5 with the newline, and each of the other two labels is 7.
                // For example, with a sixInfo of 21 and the newline label, the spans are [21,26),
                // [26,33) and [33,40).
                String message = sixInfo + functionName + " | 隐私权限 | 隐私协议";
                SpannableString spannableString = new SpannableString(message);

                // Each span opens its URL in the web view and turns off the highlight, underline
                // and shadow, so the links look like plain text.
                ClickableSpan appIntro = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TextView txt = (TextView) view;
                        txt.setHighlightColor(Color.TRANSPARENT);

                        openLandingPage(material.getAppIntro());
                        Log.e("ADallianceLogXX", "span1 span1 span1 span1 span1 ");
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        //去掉下划线
                        textPaint.setUnderlineText(false);
                        //使textpaint不具备阴影和描边的效果
                        textPaint.clearShadowLayer();
                    }
                };
                ClickableSpan permissionUrl = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TextView txt = (TextView) view;
                        txt.setHighlightColor(Color.TRANSPARENT);

                        openLandingPage(material.getPermissionUrl());
                        Log.e("ADallianceLogXX", "span2 span1 span1 span1 span1 ");
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        //去掉下划线
                        textPaint.setUnderlineText(false);
                        //使textpaint不具备阴影和描边的效果
                        textPaint.clearShadowLayer();
                    }
                };
                ClickableSpan privacyUrl = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        TextView txt = (TextView) widget;
                        txt.setHighlightColor(Color.TRANSPARENT);

                        openLandingPage(material.getPrivacyUrl());
                        Log.e("ADallianceLogXX", "span3 span1 span1 span1 span1 ");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        //去掉下划线
                        ds.setUnderlineText(false);
                        //使textpaint不具备阴影和描边的效果
                        ds.clearShadowLayer();
                    }
                };
                spannableString.setSpan(appIntro, sixInfo.length(), sixInfo.length() + functionName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(permissionUrl, sixInfo.length() + functionName.length(), sixInfo.length() + functionName.length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacyUrl, sixInfo.length() + functionName.length() + 7, sixInfo.length() + functionName.length() + 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what lets the clickable spans receive taps.
                sixElementView.setMovementMethod(LinkMovementMethod.getInstance());
                sixElementView.setText(spannableString);
            }
        } else {
            // The info line and download button are hidden only for ads that are not
            // download-type. A download-type ad without the info view keeps them as they are.
            if (ldptype != 1) {
                if (sixElementView != null) {
                    sixElementView.setVisibility(View.GONE);
                }
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.GONE);
                }
            }
        }

        // The logo icon depends on the resource type. Other types keep the layout's default image.
        if (AdTypeUtil.isTextAdType(restype)) {
            logoImage.setImageResource(R.drawable.nmadssp_text_ad);
        } else if (AdTypeUtil.isLogoAdType(restype)) {
            logoImage.setImageResource(R.drawable.nmadssp_logo_ad);
        }

        return view;
    }


    /**
     * The dialog ignores the back key and outside touches, so the close button is the only way to
     * dismiss it. The no-title request comes before any content is set.
     */
    private Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                //Override onBackPressed method to ignore back button
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * A video goes to the player. An image starts an optional GIF download and a bitmap load in
     * parallel. Only the bitmap success calls onResourceLoad, so the GIF may not be ready when the
     * ad is shown.
     */
    public void loadMaterial(SAAllianceAdData adData) {
        onResourceLoadStart();
        Material material = adData.getMaterial();

        if (material.getVideourl() != null && material.getVideourl().length() != 0) {
            videoUrl = material.getVideourl();
            hasVideo = true;

            playVideo();
        } else {
            // The random id makes the GIF file name unique for each load.
            String uuid = UUID.randomUUID().toString().replace("-","");
            //ImageView不支持gif，需要先下载到本地.
            Context context = ActivityUtil.getActivity(mWeakActivity);
            if (material.getAdm().endsWith(".gif") && context != null) {
                DownloadUtil.get().downloadGif(context, material.getAdm(), "aaaccc" + uuid, new DownloadUtil.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess(File file) {
                        String path = file.getAbsolutePath();

                        // The callback's file is treated as the folder, and the name given to the
                        // download is appended to it.
                        gifPath = path + "/aaaccc" + uuid + ".gif";
                    }
                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Log.e("DownloadUtil", "文件下载失败"+e);
                    }
                });
            }
            LogX.e("ADallianceLog", material.getAdm());
            ImageLoader.getInstance().displayImage(material.getAdm(), new ImageLoader.ImageLoadListener() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    mBitmap = bitmap;
                    cachedBitmap = bitmap;

                    onResourceLoad();
                    loadStartTime = System.currentTimeMillis() - loadStartTime;
                    Log.e("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 旧填充耗时： " + loadStartTime);
                }

                @Override
                public void onFailed(String url, Exception e) {
                    onResourceLoadFail(100006, "1", "加载素材失败");
                }
            });
        }

    }

    /**
     * Prepares the player for the URL that loadMaterial stored.
     */
    void playVideo() {
        prepareVideo(videoUrl);
    }

    /**
     * Creates the player, sets its volume from the mute parameter, registers the load listener and
     * prepares the source without starting it. Any exception is reported as a video load failure
     * with 100005/"001".
     */
    private void prepareVideo(String url) {
        try {
            Context context = ActivityUtil.getActivity(mWeakActivity);
            if (context == null) {
                onAdError(100005, "001", "视频广告加载失败");
                return;
            }
            ExoPlayerManger manager = new ExoPlayerManger();
            manager.setBuilderContext(context);
            manager.setVideoUrl(url);

            // The same player instance is also stored in the base class field. The player of an
            // earlier ad in the same response is released first.
            if (player != null) {
                player.release();
            }
            simpleExoPlayer = player = manager.create();

            if (mParams.getMute() == false) {
                soundOn = true;
                player.setVolume(1);
            } else {
                player.setVolume(0);
                soundOn = false;
            }
            player.setRepeatMode(Player.REPEAT_MODE_OFF);

            // STATE_READY counts as material loaded and sends the ready report. Every error
            // reports a load failure, and renderer errors also report a show failure first.
            videoListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.e("ADallianceLog", "NMRewardVideoActivity playbackState = " + playbackState
                            + " playWhenReady = " + playWhenReady);
                    switch (playbackState) {
                        case Player.STATE_READY: {
                            onResourceLoad();

                            if (hasVideo) {
                                reportLereadyMonitor("", "", mAdData);
                            }
                            loadStartTime = System.currentTimeMillis() - loadStartTime;
                            Log.e("ADallianceLogXX", "NMExpressFeedAdImpl   设置监听 旧填充耗时： " + loadStartTime);
                        }
                        break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                        onAdShowError("Show failure", 100006, "1", "视频素材不可用");
                    }

                    onResourceLoadFail(100006, "1", "加载素材失败");
                }

            };
            player.addListener(videoListener);

            if (context == null) {
                onAdError(100005, "001", "视频广告加载失败");
                return;
            }
            MediaSource mediaSource = NMRewardVideoAdImpl.buildMediaSource(context, Uri.parse(url));
            // The two flags reset the playback position but not the state. playWhenReady is not
            // set here, so attachVideoListener is what starts playback.
            player.prepare(mediaSource, true, false);
        } catch (Exception e) {
            onAdError(100005, "001", "视频广告加载失败");
        }
    }

    /**
     * Polls for loaded material. The first tick comes 50 ms after onActivityReady and each later
     * tick 100 ms after the last. Once loaded, it shows the ad and registers for activity
     * lifecycle events. After 40 misses, about 3.95 seconds, it reports a timeout and a show
     * failure.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            super.handleMessage(msg);

            if (resourcesLoaded) {
                showAd(currentActivity);
                registerCurrentActivityLifeCycle();
            } else {
                elapsedMs += 100;
                if (elapsedMs >= 4000) {
                    if (hasVideo) {
                        reportLevideoloaderrorMonitor("", "", mAdData);
                    }
                    onResourceLoadTimeoutFail();
                    onAdShowError("素材加载超时", 100006, "1", "加载超时导致素材不可用");
                } else {
                    timeoutHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    /**
     * Stores the activity and starts the polling. showAdStart runs immediately, before the
     * material is known to be ready.
     */
    @Override
    public void onActivityReady(Activity currentActivity) {
        super.onActivityReady(currentActivity);

        this.currentActivity = currentActivity;

        timeoutHandler.sendEmptyMessageDelayed(0, 50);
        showAdStart();
    }

    /**
     * Returns the price string, which is "-1" when the response had none and null before any ad
     * has loaded.
     */
    public String getPrice() {
        return adPrice;
    }
}

/*
 * Downloads remote resources over HTTP or HTTPS in three ways: it decodes an image straight into a
 * Bitmap, it caches a file under the MD5 of its URL with a countdown-timer deadline, and it
 * fetches an APK while a notification shows its progress and offers to install it. Every path
 * except the APK path opens its connection through getURLConnection. The cached path trims its
 * directory to the newest few files after each write. The APK path reads Content-Disposition on a
 * worker thread, then moves to the activity's UI thread to derive a file name, post the
 * notification and start DownLoaderManger, whose callbacks update the notification and the two
 * shared static lists.
 */
package com.seldenix.ssp.ad.imageloader;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.helper.FileNameHelper;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.http.HttpsTrustHelper;
import com.seldenix.ssp.ad.manager.AdAllianceCountDownTimer;
import com.seldenix.ssp.ad.manager.AdAllianceManager;
import com.seldenix.ssp.ad.manager.CountDownListener;
import com.seldenix.ssp.ad.utils.BitmapDecodeUtil;
import com.seldenix.ssp.ad.utils.DeviceUtil;
import com.seldenix.ssp.ad.utils.LogX;
import com.seldenix.ssp.ad.utils.MD5Util;
import com.seldenix.ssp.ad.utils.SADefaultThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class DownLoadTask {

    private static final String TAG = "DownLoadTask";
    /**
     * Pool with one thread per available processor, created once when the class loads.
     */
    private static ExecutorService mExecutorsService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    // 连接超时时间
    private static final int TIME_OUT = 3000;
    // 本地视频缓存文件个数
    private static final int CACHE_FILE_COUNT = 3;

    /**
     * Names of APKs whose download is in progress. newdownloadFile adds a name before starting and
     * returns early if the name is already here, and downloadFinish removes it, so the same file
     * name is not fetched twice at once.
     */
    static ArrayList<String> downloadingApkList = new ArrayList<>();
    /**
     * Every APK name registered for a notification; the position of a name is used as its
     * notification id. Example: "a.apk" then "b.apk" get ids 0 and 1. Entries are never removed,
     * and indexOf returns the first match, so a name downloaded again reuses its first id.
     */
    static ArrayList<String> downloadApkIndex = new ArrayList<>();

    /**
     * Reassigned to a new main-looper handler on each newdownloadFile call.
     */
    static Handler mainThreadHandler;

    /**
     * Callback for the file downloads: onSuccess receives the local path of the saved file, and
     * onFailed receives the cause.
     */
    public interface DownLoadTaskListener {
        void onSuccess(String path);
        void onFailed(Exception e);
    }

    /**
     * Sets only a 3 s connect timeout, then decodes the response stream with the application
     * context. Returns null for an empty URL or on any exception, including the
     * IllegalStateException that getURLConnection throws for a malformed URL. The stream is closed
     * in finally.
     */
    public static Bitmap download(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream is = null;
        try {
            HttpURLConnection connection = getURLConnection(imagePath);
            connection.setConnectTimeout(TIME_OUT);
            is = connection.getInputStream();
            bitmap = BitmapDecodeUtil.decodeBitmap(AdAllianceManager.getInstance().getApplicationContext(), is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 下载资源文件到本地，带超时机制，按照文件url md5命名
     */
    public static void downloadLocalWithTimeOut(final String filePath, final String dir,
                                                final AdAllianceCountDownTimer countDownTimer, final DownLoadTaskListener listener) {
        LogX.d(TAG, "download local with time, listener: " + listener
                + "; url: " + filePath + "; dir: " + dir);
        // The early return needs a listener; with a null listener, an empty URL goes on to the
        // hashing below.
        if (TextUtils.isEmpty(filePath) && listener != null) {
            listener.onFailed(new Exception("download url is null ..."));
            return;
        }

        // Hashing the URL maps the same URL to the same cache file, so a repeated request hits the
        // existence check below.
        String fileName = MD5Util.getMD5(filePath);
        LogX.d(TAG, "download local with time, fileName: " + fileName);
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        final File videoFile = new File(dirFile, fileName);
        // A cache hit reports success synchronously and leaves the timer untouched. With a null
        // listener, the file is downloaded again instead.
        if (videoFile.exists() && videoFile.isFile() && listener != null) {
            LogX.d(TAG, "download local with time, exist this file, videoFile: " + videoFile);
            listener.onSuccess(videoFile.getAbsolutePath());
            return;
        }

        try {
            // This listener is the timeout path: if the timer finishes before the copy completes,
            // onFinish deletes the partial file and reports failure.
            countDownTimer.setCountDownListener(new CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogX.d(TAG, "download local with time, count down timer tick ... "
                            + "millisUntilFinished: " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    LogX.d(TAG, "download local with time, count down timer finish ...");
                    if (videoFile != null) {
                        videoFile.delete();
                    }

                    if (listener != null) {
                        listener.onFailed(new Exception("download count down timer finish ..."));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when installing the timer listener throws. For example, a null
            // countDownTimer raises NullPointerException; the null check then skips cancel, the
            // file is deleted and failure is reported.
            LogX.d(TAG, "download local with time, create count down timer exception, e: "
                    + e.getMessage());
            e.printStackTrace();

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            videoFile.delete();

            if (listener != null) {
                listener.onFailed(e);
            }
            return;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        int len = -1;
        // The copy moves 4 KB at a time from the response into the cache file.
        byte[] buffer = new byte[4096];
        try {
            connection = getURLConnection(filePath);
            connection.setConnectTimeout(TIME_OUT);
            is = connection.getInputStream();
            fos = new FileOutputStream(videoFile);
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

            LogX.d(TAG, "download local with time, success ..., isFinish: "
                    + countDownTimer.isFinish());
            // Success is reported only while the timer is still running. If it has already
            // finished, onFinish has reported failure and deleted the file, and that outcome is
            // left standing.
            if (countDownTimer != null && !countDownTimer.isFinish()) {
                countDownTimer.cancel();

                if (listener != null) {
                    listener.onSuccess(videoFile.getAbsolutePath());
                }
            }

            // Trimming runs after every completed copy, even one that finished after the timer.
            // The directory is sorted newest first, so the file just written is kept.
            checkCacheFileCount(dirFile, CACHE_FILE_COUNT);
        } catch (Exception e) {
            LogX.d(TAG, "download local with time, has exception ..., e: " + e.getMessage()
                    + "; isFinish: " + countDownTimer.isFinish());
            // Same guard as on success: once the timer has fired, its failure report stands and
            // this exception is only printed.
            if (countDownTimer != null && !countDownTimer.isFinish()) {
                countDownTimer.cancel();

                videoFile.delete();

                if (listener != null) {
                    listener.onFailed(e);
                }
            }

            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();

                if (is != null)
                    is.close();

                if (connection != null)
                    connection.disconnect();

                // Cancelling here as well stops the timer on every exit from the copy, whether it
                // succeeded or threw.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the countDefault most recently modified entries in dir and deletes the rest. Example:
     * five files and a count of 3 give five files sorted newest first, and positions 3 and 4 are
     * deleted. A null dir, a non-directory or a count of zero or below leaves everything
     * untouched.
     */
    private static void checkCacheFileCount(File dir, int countDefault) {
        LogX.d(TAG, "check cache file count, count: " + countDefault + "; dir: " + dir);

        if (dir == null || !dir.isDirectory() || countDefault <= 0) {
            return;
        }

        File[] files = dir.listFiles();
        LogX.d(TAG, "check cache file count, file array: " + files);
        if (files == null || files.length <= countDefault) {
            return;
        }

        // Arrays.asList wraps the array in a fixed-size list, which still supports the in-place
        // sort below.
        List<File> fileList = Arrays.asList(files);
        LogX.d(TAG, "check cache file count, file list: " + fileList);
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        int fileSize = fileList.size();
        LogX.d(TAG, "check cache file count, file size: " + fileSize);
        if (countDefault >= fileSize) {
            return;
        }

        // Sorts in descending order of lastModified, so the loop below deletes from the oldest
        // end.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        for (int i = countDefault; i < fileSize; i++) {
            fileList.get(i).delete();
        }
    }

    /**
     * Only creates the connection object; no request is sent until a caller reads from it. The
     * protocol is compared in lower case, and for https HttpsTrustHelper.applySslTrust runs before
     * the connection opens. Any failure, such as a malformed URL, is rethrown as
     * IllegalStateException, which the callers' catch blocks absorb.
     */
    public static HttpURLConnection getURLConnection(final String urlStr) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            String protocol = url.getProtocol().toLowerCase();
            if (protocol.equals("https")) {
                HttpsTrustHelper.applySslTrust();
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
        }catch (Exception e){throw new IllegalStateException(e);}
        return connection;
    }




    /**
     * Returns at once; the header lookup runs on a new thread and everything after it on the
     * activity's UI thread, so mContext must be an Activity. fileName_ only decides the
     * notification text.
     */
    public static void newdownloadFile(String fileUrl, final String fileName, final String fileName_, DownLoadTaskListener listener, Context mContext) {

        mainThreadHandler = new Handler(Looper.getMainLooper());
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
                    // A null context ends the thread silently, and the listener is not called.
                    if (mContext == null) return;

                    // One-element array, so the UI-thread runnable can read the value this thread
                    // assigns.
                    final String[] contentDisposition = {""};

                    URL url = new URL(fileUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setRequestMethod("GET");

                        // Reading a header sends the GET request. If the header is absent this
                        // gives null, which is handled in the runnable; if the lookup throws, the
                        // value stays empty.
                        contentDisposition[0] = conn.getHeaderField("Content-Disposition");

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        conn.disconnect();
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        // Kept on the runnable so the progress and finish callbacks update the
                        // same builder that produced the first notification.
                        NotificationCompat.Builder finalBuilder;

                        @Override
                        public void run() {
                            Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
                            String tempFileName = FileNameHelper.getFileName(fileUrl);
                            if (contentDisposition[0] == null) contentDisposition[0] = "";
                            // The name is taken after the last '=', or from the whole header when
                            // there is none. Example: attachment; filename="game.apk" yields
                            // "game.apk", then game.apk once quotes are stripped, then
                            // tempFileName "game".
                            int index = contentDisposition[0].lastIndexOf('=') + 1;
                            String rawFileName = contentDisposition[0].substring(index);
                            if (rawFileName != null && rawFileName.length() > 0) {
                                rawFileName = rawFileName.replace("'", "")
                                        .replace("\"", "").replace("UTF-8", "");
                                // Keeps only the part after the last slash or backslash, so a
                                // header value that carries a path gives just the file name.
                                rawFileName = rawFileName.substring(Math.max(rawFileName.lastIndexOf('/'),
                                        rawFileName.lastIndexOf('\\')) + 1);
                                // A header name without ".apk" is ignored, and the name derived
                                // from the URL is kept.
                                if (rawFileName.contains(".apk")) {
                                    tempFileName = rawFileName.replace(".apk", "");
                                }
                            } else {
                                try {
                                    int subIndex = fileUrl.lastIndexOf("/") + 1;
                                    int subIndex2 = fileUrl.indexOf(".apk", subIndex);
                                    tempFileName = fileUrl.substring(subIndex, subIndex2);
                                } catch (Exception e) {
                                }
                            }
                            String downloadFileName = tempFileName + ".apk";
                            if (downloadingApkList.contains(downloadFileName)) {
                                Log.e("ADallianceLog", "downloading downloadingApkList  downloadingApkList downloadingApkList ");
                                return;
                            }
                            Toast.makeText(mContext, "正在下载app", Toast.LENGTH_LONG).show();
                            // Downloads go to nmssp_download under the external cache directory;
                            // DownLoaderManger.FILE_PATH is later set to this same path.
                            final String FILE_PATH = mContext.getExternalCacheDir() + "/" + "nmssp_download" + "/";
                            File file = new File(FILE_PATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            String channelId = "download_channel_id";
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // On API 26 and later a notification needs a channel. Vibration and
                            // sound are turned off, and creating a channel with an id that already
                            // exists does not add a second channel.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence channelName = "Download Channel";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                                channel.enableVibration(false);
                                long[] pattern = {0};
                                channel.setVibrationPattern(pattern);
                                channel.setSound(null, null);
                                notificationManager.createNotificationChannel(channel);
                            }

                            // The notification text stays the bare ".apk" unless fileName_ is
                            // non-empty, in which case the full download name is shown.
                            String notificationText = ".apk";
                            if (fileName_ != null && fileName_.length() > 0) {
                                notificationText = downloadFileName;
                            }
                            // The name must be registered before notify, because its index in this
                            // list is the notification id used here and in every later update.
                            downloadApkIndex.add(downloadFileName);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                                    .setSmallIcon(R.drawable.exo_icon_shuffle_on)
                                    .setContentTitle("下载中 " + downloadFileName)
                                    .setContentText(notificationText)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setOngoing(true);
                            builder.setSound(null);
                            //设置通知的震动模式
                            builder.setVibrate(null);
                            builder.setVibrate(new long[]{0});

                            builder.setDefaults(8);
                            finalBuilder = builder;
                            notificationManager.notify(downloadApkIndex.indexOf(downloadFileName), builder.build());

                            if (mContext != null) {
                                // The database helper is handed to DownLoaderManger below.
                                DbHelper dbHelper = new DbHelper(mContext);
                                File apkFile = new File(FILE_PATH, downloadFileName);

                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".NMSSPFileProvider", apkFile);
                                    // 设置Uri和类型
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                                } else {
                                    install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                }
                                // setFlags replaces every earlier flag, including the read grant
                                // added for API 24 and later, which is why that grant is added
                                // again on the next line.
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                // All downloads share request code 0, but intents with different
                                // data URIs are distinct, so each APK keeps its own install
                                // intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        mContext,
                                        0,
                                        install,
                                        PendingIntent.FLAG_UPDATE_CURRENT);


                                // Marks the name as in progress before the download starts, so a
                                // second request for the same name is turned back at the check
                                // above.
                                downloadingApkList.add(downloadFileName);
                                DownLoaderManger downLoaderManger = DownLoaderManger.getInstance(dbHelper, null, new OnProgressListener() {
                                    @Override
                                    public void updateProgress(int fileSize, int downloadedSize, BaseAdLoader loader) {
                                        // Updates that arrive after downloadFinish has removed the
                                        // name are ignored, so a late update cannot reset the
                                        // finished notification.
                                        if (!downloadingApkList.contains(downloadFileName))
                                            return;

                                        try {
                                            if (finalBuilder != null) {
                                                // The percentage is computed in float. Example: 512
                                                // of 2048 bytes gives 25. With fileSize 0 and some
                                                // bytes downloaded, the result is Infinity, which
                                                // casts to Integer.MAX_VALUE and takes the finished
                                                // branch; with both values 0, NaN casts to 0.
                                                int progress = (int) ((float) downloadedSize * 100 / (float) fileSize);
                                                if (progress >= 100) {
                                                    finalBuilder.setContentTitle("下载完成 点击安装")
                                                            .setContentText(downloadFileName)
                                                            // 不显示进度条
                                                            .setProgress(0, 0, false)
                                                            // 移除持续性通知，允许用户清除通知
                                                            .setOngoing(false);
                                                    if (pendingIntent != null)
                                                        finalBuilder.setContentIntent(pendingIntent);
                                                    // 更新通知
                                                    notificationManager.notify(downloadApkIndex.indexOf(downloadFileName), finalBuilder.build());
                                                } else {
                                                    // The bar always runs from 0 to 100, so only the
                                                    // percentage changes between updates.
                                                    finalBuilder.setProgress(100, progress, false);
                                                    finalBuilder.setContentText("下载" + progress + "%");
                                                    notificationManager.notify(downloadApkIndex.indexOf(downloadFileName), finalBuilder.build());
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void downloadFinish(BaseAdLoader loader) {
                                        // Removing the name lets the same APK be requested again
                                        // and silences any further progress updates for it.
                                        if (downloadingApkList.contains(downloadFileName))
                                            downloadingApkList.remove(downloadFileName);
                                        // 创建一个新线程
                                        new Thread(() -> {
                                            // Posts the finished notification five more times, 300
                                            // ms apart, over about 1.5 seconds, without blocking
                                            // this callback.
                                            Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
                                            int downloadFinishCount = 0;
                                            while (downloadFinishCount < 5) {
                                                downloadFinishCount = downloadFinishCount + 1;
                                                try {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (finalBuilder != null) {
                                                        finalBuilder.setContentTitle("下载完成 点击安装")
                                                                .setContentText(downloadFileName)
                                                                // 不显示进度条
                                                                .setProgress(0, 0, false)
                                                                // 移除持续性通知，允许用户清除通知
                                                                .setOngoing(false);
                                                        if (pendingIntent != null)
                                                            finalBuilder.setContentIntent(pendingIntent);
                                                        // 更新通知
                                                        notificationManager.notify(downloadApkIndex.indexOf(downloadFileName), finalBuilder.build());
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }


                                        }).start();
                                        // Also posts the finished state at once, then sleeps 200
                                        // ms on the callback's thread before notifying the
                                        // listener and starting installation.
                                        try {
                                            if (finalBuilder != null) {
                                                finalBuilder.setContentTitle("下载完成 点击安装")
                                                        .setContentText(downloadFileName)
                                                        // 不显示进度条
                                                        .setProgress(0, 0, false)
                                                        // 移除持续性通知，允许用户清除通知
                                                        .setOngoing(false);
                                                if (pendingIntent != null)
                                                    finalBuilder.setContentIntent(pendingIntent);
                                                // 更新通知
                                                notificationManager.notify(downloadApkIndex.indexOf(downloadFileName), finalBuilder.build());

                                                try {
                                                    Thread.sleep(200);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {

                                        }

                                        // The reported path is the download directory joined with
                                        // the derived name, the same file the install intent
                                        // points at.
                                        if (listener != null)
                                            listener.onSuccess(FILE_PATH + downloadFileName);

                                        // Installation is started directly as well, in addition to
                                        // the install action on the notification.
                                        DeviceUtil.installApk(mContext, FILE_PATH, downloadFileName);
                                    }
                                });
                                // The task is registered and the static path set before start, so
                                // the manager has both when the download begins.
                                downLoaderManger.addTask(new FileInfo(downloadFileName, fileUrl));
                                DownLoaderManger.FILE_PATH = FILE_PATH;
                                downLoaderManger.start(fileUrl, FILE_PATH);
                            }


                        }
                    });
                } catch (Exception e) {
                    // Catches failures that happen before the runnable is posted, such as a
                    // malformed URL, an error opening the connection, or a ClassCastException when
                    // the context is not an Activity. Exceptions inside the UI runnable happen
                    // later and are not caught here.
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    Log.e("ADallianceLog",
                            "MyDownLoadListener  MyDownLoadListener Exception" + e.getMessage());
                }
            }
        }.start();
    }

}

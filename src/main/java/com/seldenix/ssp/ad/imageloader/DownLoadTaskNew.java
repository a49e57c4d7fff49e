/*
 * Downloads one file into downloadDir on its own thread, resuming from the count stored in the
 * shared FileInfo or from the size of a partly written file. run first calls getLength to fetch
 * the content length with a separate GET. It then opens a second GET with a Range header and
 * writes chunks through a RandomAccessFile. Progress goes to the DbHelper and to the listener,
 * through a main-thread Handler using message codes 0x123 (progress) and 0x124 (finished).
 * Stopping works by polling info.isStop() after each chunk, so it takes effect only between reads.
 */
package com.seldenix.ssp.ad.imageloader;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.seldenix.ssp.ad.http.HttpsTrustHelper;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.utils.SADefaultThreadFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class DownLoadTaskNew extends Thread {
	private FileInfo info;
	private DbHelper helper;
	private SQLiteDatabase db;
	private OnProgressListener listener;
	/**
	 * Running byte total for this task. run seeds it with the start offset, the worker thread adds
	 * to it, and runnables posted to the main thread read it.
	 */
	private int finished = 0;
	String downloadDir = "";

	public BaseAdLoader adImpl = null;
	//将其传入进来，作为主线程的Looper
	Looper mainLooper = Looper.getMainLooper();
	//创建一个运行在主线程的Handler
	private Handler mainThreadHandler = new Handler(mainLooper);

	// 获得特定的文件实际大小
	public static long getFileSize(File file) {
		// The size is taken from available() on a fresh stream. A missing file is created empty,
		// along with its parent directories, and reports 0. IOException is rethrown unchecked
		// through sneakyThrow.
		long size = 0;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			} else {
				// 假设需要读或写的文件不存在
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();

				}
				file.createNewFile();
				Log.e("获取文件大小", "文件不存在!");
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		return size;
	}

	/**
	 * Opens the writable database once for this task. It marks info as downloading before the
	 * thread starts, so the manager reports the task as active right after start.
	 */
	public DownLoadTaskNew(FileInfo info, DbHelper helper,
			OnProgressListener listener, String downloadDir,BaseAdLoader adImpl) {
		this.downloadDir = downloadDir;
		this.info = info;
		this.helper = helper;
		db = helper.getWritableDatabase();
		this.listener = listener;
		this.adImpl = adImpl;
		info.setDownLoading(true);
	}

	@Override
	public void run() {
		Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
		InputStream inputStream=null;
		String newUrl = null;
		Message message;
		HttpURLConnection conn = null;
// 获得文件长度
		getLength();
		RandomAccessFile randomAccessFile = null;
		try {
			URL url = new URL(info.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3 * 1000);
			conn.setInstanceFollowRedirects(true);
			int start = info.getFinished();// 获得文件的已下载大小
			info.setFileName(info.getFileName().replace("\"", ""));
			File file = new File(downloadDir, info.getFileName());
			long fileDownloadLength = getFileSize(file);
			// Picks the resume offset. An empty or missing file forces a restart from 0 whatever
			// the stored count says. A file of 5000 bytes with a stored count of 0 resumes at
			// 5000. When both are non-zero, the stored count wins.
			if (fileDownloadLength == 0 ) {
				info.setFinished(0);
				start = 0;
			} else if (fileDownloadLength > 0 && start == 0){
				start = (int) fileDownloadLength;
				info.setFinished(start);
			}
			// With start 5000 and length 20000 this sends "bytes=5000-20000". The seek below keeps
			// the file position in step with the first byte requested.
			conn.setRequestProperty("Range", "bytes=" + start + "-"
					+info.getLength());// 请求服务器下载部分的文件
			randomAccessFile = new RandomAccessFile(file, "rwd");
			randomAccessFile.seek(start);// 定位文件访问位置
			// In each of the offset cases above, this leaves finished equal to start.
			if (info.getFinished() == 0 && start > 0) {
				finished += start;
			} else {
				finished += info.getFinished();// finished文件的总数总数
			}
			// This branch runs when the earlier GET gave no usable length. total defaults to
			// 104857600 (100 MiB) as the progress maximum. On a 302, the content length of the
			// redirect target replaces total and is saved to info, and only then is a ranged
			// request reopened. If that length is not positive, total keeps it (for example -1)
			// and reading continues on the first stream.
			if (info.getLength() <= 0) {
				Log.e("ADallianceLog","无法获知下载文件大小 ");
				 inputStream = conn.getInputStream();// 获得输入流
				 int total=1024*1024*100;
				 // 判断是否执行.302带来的重定向业务
				 int responseCode = conn.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							newUrl = conn.getHeaderField("Location");
							int index=newUrl.lastIndexOf(".apk");
							if (index!=-1){// 截断到.apk结尾
								newUrl=newUrl.substring(0,index+4);
							}
							if (newUrl != null) {
								// 解析重定向后的url
								 conn = DownLoadTask.getURLConnection(newUrl);
								  total=conn.getContentLength();
								if (total>0){
									info.setLength(total);
									 conn = DownLoadTask.getURLConnection(newUrl);
									conn.setRequestMethod("GET");
									conn.setConnectTimeout(3 * 1000);
									conn.setInstanceFollowRedirects(true);
									// 设置range参数，设置下载文件的开始和结束位置
									conn.setRequestProperty("Range", "bytes=" + start + "-"
											+total);
									inputStream = conn.getInputStream();
								}

							}
						}
					}
				// Each chunk is written to the file and the row is saved to the database. A
				// progress message is then sent, with arg1 set to total and arg2 to the running
				// count. downloaded starts from info's stored count.
				byte[] buffer = new byte[4096];
				int offset = 0;
				int downloaded = info.getFinished();
				while ((offset = inputStream.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, offset);
					downloaded += offset;
					this.finished += offset;
					info.setFinished(downloaded);

					helper.updateData(db, info);
					message = new Message();
					message.what = 0x123;
					message.arg1 = total;
					message.arg2 = info.getFinished();
					handler.sendMessage(message);
					if (info.isStop()) {
						info.setDownLoading(false);
						helper.updateData(db, info);
						break;
					}
				}
				info.setDownLoading(false);
				helper.updateData(db, info);
			} else {
// 读取数据
				 inputStream = conn.getInputStream();// 获得输入流
				// 判断是否执行.302带来的重定向业务
				 int responseCode = conn.getResponseCode();
				// This branch runs for a known length. A 302 is followed by a plain connection
				// from DownLoadTask.getURLConnection, with no Range header on it.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
						newUrl = conn.getHeaderField("Location");
						int index=newUrl.lastIndexOf(".apk");
						if (index!=-1){// 截断到.apk结尾
							newUrl=newUrl.substring(0,index+4);
						}
						if (newUrl != null) {
							// 解析重定向后的url
							conn = DownLoadTask.getURLConnection(newUrl);
							inputStream = conn.getInputStream();
						}
					}
				}
				byte[] buffer = new byte[1024 * 4];
				int offset = 0;
				// Here progress is not saved per chunk. The count is copied into info inside a
				// runnable on the main thread, which reads finished when it runs. Several posts
				// can therefore report the same later value.
				while ((offset = inputStream.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, offset);
					this.finished += offset;
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
							info.setFinished(finished);
							Message message = new Message();
							message.what = 0x123;
							message.arg1 = info.getLength();
							message.arg2 = info.getFinished();
							handler.sendMessage(message);
						}
					});

					if (info.isStop()) {
						info.setDownLoading(false);
						helper.updateData(db, info);
						break;
					}
				}
				// Clears the downloading flag on the main thread, after the progress runnables
				// already queued, and saves it.
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
						info.setDownLoading(false);
						helper.updateData(db, info);
					}
				});
		   }
			// Completion is signalled only for a run that was not stopped. Any exception in the
			// try block is printed, and no completion message is sent.
			if (!info.isStop()) handler.sendEmptyMessage(0x124);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the last connection assigned, after any redirect, is disconnected here.
			if (conn != null) {
				conn.disconnect();
			}
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获得要下载文件的长度
	private void getLength() {
		// Sends a probe GET. On 200 the content length is stored in info, and any other status
		// stores -1. When the length is not positive it returns before creating FILE_PATH. If an
		// exception is thrown before setLength, info keeps its previous length.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(info.getUrl());
			String protocol = url.getProtocol();
			if (protocol.toLowerCase().equals("https")) {
				// Runs only for https URLs, before the connection is opened.
				HttpsTrustHelper.prepareHttps();
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3 * 1000);
			conn.setInstanceFollowRedirects(true);
			int length = -1;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				length = conn.getContentLength();// 获得请求的文件的长度
			} else {
				length = -1;
			}
			info.setLength(length);
			if (length <= 0) {
				// 本次不下载
				return;
			}
			File file = new File(DownLoaderManger.FILE_PATH);// 将下载的文件保存到该文件夹中
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (SSLHandshakeException sslHandshakeException) {
			sslHandshakeException.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception is thrown without being
		// declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

	// 当前的Handler使用主线程运行
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper. 0x123 passes max and progress from arg1 and arg2 to the
			// listener, and 0x124 reports completion. Both pass adImpl, and any other code is
			// ignored.
			switch (msg.what) {
			case 0x123:// 更新进度条
				if (listener != null) {
					listener.updateProgress(msg.arg1, msg.arg2, adImpl);
				}
				break;
			case 0x124:// 完成下载
				if (listener != null) {
					listener.downloadFinish(adImpl);
				}
				break;
			}
		}
	};
}

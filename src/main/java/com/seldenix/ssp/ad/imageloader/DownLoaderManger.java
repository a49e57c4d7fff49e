/*
 * Keeps one process-wide manager that maps each URL to its FileInfo and persists that state
 * through DbHelper. start loads the database row for a URL and places it in the map. It then
 * starts a DownLoadTaskNew that shares the same FileInfo object, which is why stop's flag reaches
 * the running task. The argument form of getInstance must run before the no-argument form, which
 * otherwise returns null. Each call to the argument form replaces adImpl and the listener used by
 * later starts.
 */
package com.seldenix.ssp.ad.imageloader;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.seldenix.ssp.ad.base.BaseAdLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownLoaderManger {
	private SQLiteDatabase db;// 操作Sqlite3数据库对象
	/**
	 * Keyed by URL. stop, restart and getCurrentState need the URL to be present here, through
	 * start or addTask.
	 */
	private Map<String, FileInfo> map = new HashMap<String, FileInfo>();
	/**
	 * Directory created by DownLoadTaskNew.getLength, which is separate from the downloadDir
	 * passed to start.
	 */
	public static String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/azhong";
	private DbHelper helper;
	private OnProgressListener listener;
	private static DownLoaderManger instance;
	String downloadDir = "";
	public BaseAdLoader adImpl;
	private DownLoaderManger(DbHelper helper, OnProgressListener listener) {
		this.helper = helper;
		this.listener = listener;
		// 创建SQLiteDatabase对象
		db = helper.getWritableDatabase();
	}

	public static DownLoaderManger getInstance(DbHelper helper,BaseAdLoader adImpl,OnProgressListener listener) {
		if (instance == null) {
			instance = new DownLoaderManger(helper, listener);
		}
        instance.adImpl = adImpl;
		instance.setListener(listener);
		return instance;
	}

	public static DownLoaderManger getInstance() {
		return instance;
	}

	public void start(String url,String downloadDir) {
		this.downloadDir = downloadDir;
		db = helper.getWritableDatabase();
		FileInfo info = helper.queryData(db, url);
		map.put(url, info);
		DownLoadTaskNew task = new DownLoadTaskNew(map.get(url), helper,
				listener,this.downloadDir,instance.adImpl);
		task.start();
	}

	public void stop(String url) {
		map.get(url).setStop(true);
	}

	/**
	 * Flags the running task to stop, deletes the partial file, and waits 100 ms. It then resets
	 * the database row and starts again from a fresh query.
	 */
	public void restart(String url) {
		stop(url);
		try {
			File file = new File(downloadDir, map.get(url).getFileName());
			if (file.exists()) {
				file.delete();
			}
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		db = helper.getWritableDatabase();
		helper.resetData(db, url);
		start(url, this.downloadDir);
	}

	public boolean getCurrentState(String url) {
		return map.get(url).isDownLoading();
	}

	/**
	 * A new URL is inserted and the given object is mapped. For a URL already stored, the database
	 * copy is mapped only if the URL is not yet mapped, so an object a live task already holds
	 * stays in the map.
	 */
	public void addTask(FileInfo fileInfo) {
		if (!helper.isExist(db, fileInfo)) {
			db = helper.getWritableDatabase();
			helper.insertData(db, fileInfo);
			map.put(fileInfo.getUrl(), fileInfo);
		} else {
			db = helper.getWritableDatabase();
			FileInfo info = helper.queryData(db, fileInfo.getUrl());
			if (!map.containsKey(fileInfo.getUrl())) {
				map.put(fileInfo.getUrl(), info);
			}
		}
	}

	public void setListener(OnProgressListener listener) {
		this.listener = listener;
	}
}

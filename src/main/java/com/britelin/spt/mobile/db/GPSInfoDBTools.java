/*
 * Works on GpsInfo records stored through LitePal's DataSupport. deleteOtherGPS removes duplicate
 * coordinates, deleteData deletes a given list in the background, and getList loads every record.
 * getList runs its load on a one-off single-thread executor, waits for it, and passes the result
 * back through the static findAll field. deleteData does not wait for its task.
 */
package com.britelin.spt.mobile.db;

import com.britelin.spt.mobile.entity.GpsInfo;
import com.britelin.spt.mobile.utils.JusApplication;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.litepal.crud.DataSupport;

/**
 * 离线状态下坐标点保存库
 */
public class GPSInfoDBTools {
	private static int DBVersion = JusApplication.DBVersion;
	private static String DBName = "xun_hu";
	private static String table = "gps_info";

	static List<GpsInfo> findAll = null;

	/**
	 * 删除all数据库的重复点
	 */
	public static synchronized void deleteOtherGPS() {
		// This local list hides the static findAll field. For each record, all records at the same
		// longitude and latitude are fetched and all but the first are deleted, so three records
		// at one point leave one. This runs on the caller's thread, with one query per record.
		List<GpsInfo> findAll = DataSupport.findAll(GpsInfo.class);
		for (int i = 0; i < findAll.size(); i++) {
			findAll.get(i).getTime();
			String latitude = findAll.get(i).getLatitude();
			String longitude = findAll.get(i).getLongitude();
			List<GpsInfo> times = DataSupport.where(
					"longitude=? and latitude=?", longitude, latitude).find(
					GpsInfo.class);
			if (times.size() > 0) {
				for (int j = 0; j < times.size(); j++) {
					if (j != 0) {
						times.get(j).delete();
					}
				}
			}
		}

	}

	public static synchronized void deleteData(final List<GpsInfo> list) {
		ExecutorService singleThreadExecutor = Executors
				.newSingleThreadExecutor();
		try {
			// The deletions run on a new single-thread executor, and shutdown still lets the
			// queued task finish. The method therefore returns before the records are gone, and
			// the delete counts only reach standard output.
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						int delete = list.get(i).delete();
						System.out.println("删除一条" + delete);
					}
				}
			});
			singleThreadExecutor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static List<GpsInfo> getList() {
		// Clearing the field first means a failed load returns null rather than an earlier result.
		findAll = null;
		ExecutorService singleThreadExecutor = Executors
				.newSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					findAll = DataSupport.findAll(GpsInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		singleThreadExecutor.shutdown();
		try {
			// Blocks until the load finishes; if the wait is interrupted, the interrupt flag is
			// restored and findAll is returned as it stands, possibly null.
			singleThreadExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return findAll;
	}

}

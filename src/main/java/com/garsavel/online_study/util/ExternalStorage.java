/*
 * Locates and prepares the app's folders on primary external storage and checks whether that
 * storage is mounted and has room. Every app folder hangs off getBaseDirectory, which builds
 * DSYSFILES/Downloads under the storage root, and each folder getter creates its path when it is
 * missing, so callers can write into the returned File at once. getUsableSpace picks a way of
 * measuring by API level, and hasEnoughSpace compares its result for the storage root with a fixed
 * floor.
 */
package com.garsavel.online_study.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 手机SDCARD存储。
 */
public class ExternalStorage {

	/** 对应SDCARD空间不足,最低存储空间:5M；应该高于此值。 */
	private static final long LOW_FREE_SPACE = 5 * 1024 * 1024;

	/**
	 * 检查SDCARD是否存在并具有读写权限。
	 * @return tRUE-正常；FALSE-不存在或异常。
	 */
	public static boolean isReadWritable() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a read-only mount or a missing card returns
		// false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取手机SDCARD的根目录。
	 * @return File 代表SDCARD根目录。
	 */
	public static File getSdcardDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取存放log的目录。
	 * @return log目录。
	 */
	public static File getLogDirectory() {
		File f = new File(getBaseDirectory(), "log/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 获取手机SDCARD上保存APP信息的根目录。
	 * @return File 代表SDCARD上APP信息保存根目录。
	 */
	public static File getBaseDirectory() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		File dir = new File(sdcardDir, "DSYSFILES/Downloads");
		// mkdirs also creates missing parents; its boolean result is not consulted, so the File is
		// returned either way.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 获取手机SDCARD上系统公共图片目录。
	 * @return File 代表SDCARD上系统公共图片目录。
	 */
	public static File getPictureDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * 获取手机SDCARD上存放图片缓存的目录。
	 * @return File 代表SDCARD上存放图片缓存的目录。
	 */
	public static File getImageCacheDirectory() {
		File f = new File(getBaseDirectory(), "caches/images/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 获取手机SDCARD上存放临时文件的根目录。
	 * @return File 代表SDCARD上存放临时文件的根目录。
	 */
	public static File getTempDirectory() {
		File f = new File(getBaseDirectory(), "temp/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 获取手机SDCARD上存放图片的根目录。
	 * @return File 代表SDCARD上存放图片的根目录。
	 */
	public static File getImageDirectory() {
		File f = new File(getBaseDirectory(), "images/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 获取手机SDCARD上存放音频的根目录。
	 * @return File 代表SDCARD上存放音频的根目录。
	 */
	public static File getAudioDirectory() {
		File f = new File(getBaseDirectory(), "audios/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 判断当前操作系统版本是否不低于GB版本。
	 * @return true - 不低于版本9；false - 低于版本9。
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * 取得指定目录所在存储空间的可用空间大小。适配不同Android系统。
	 * @param path 指定目录。
	 * @return 获取可用空间大小，单位:字节。
	 */
	@SuppressLint("NewApi")
	public static long getUsableSpace(File path) {
		// API 9 and above can ask the File directly; older releases fall back to StatFs block
		// counts.
		if (hasGingerbread()) {
			return path.getUsableSpace();// 获取SDCARD的可用空间。
		}
		StatFs stats = new StatFs(path.getPath());
		// Both factors are widened to long before multiplying: 4096-byte blocks × 1,000,000 free
		// blocks = 4,096,000,000, which is past int's maximum of 2,147,483,647.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	/**
	 * 检查外部存储是否有足够空间。
	 * @return 大于最低存储空间值，true；否则，false。
	 */
	public static boolean hasEnoughSpace() {
		return ExternalStorage.getUsableSpace(ExternalStorage.getSdcardDirectory()) >= LOW_FREE_SPACE;
	}
}

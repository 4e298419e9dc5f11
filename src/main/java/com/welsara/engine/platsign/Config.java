/*
 * Holds fixed identifiers and relative endpoint paths, plus static helpers that keep small values
 * in SharedPreferences. Each save helper opens an editor on a named preference file, puts one or
 * more values and returns the result of commit(), which writes synchronously and reports success.
 * Each read helper returns the stored value or a default of null, "" or false. The token and
 * certification data share the file named "preference". The ssoid, the platform token, the payment
 * flag, the info string, the VIP flag and the first-look flags each use their own file.
 * isWifiConnected does not touch preferences.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Config {

	// 设备首包状态：oppoyzjf;oppo银河机
	public final static String REGISTFLAG = "oppoyzjf";

	/**
	 * Keys that saveCertification writes into the "preference" file.
	 */
	public final static String CUSTOMISBN = "customIsbn";
	public final static String APKISBN = "apkIsbn";

	public final static String SERIS = "seris";

	public final static String CERTIFICATION = "cert"; 

	/**
	 * Same name as the file that saveJXWToken, readToken and saveCertification open, although they
	 * pass the literal rather than this constant.
	 */
	public final static String PREFERENCE = "preference";
	

	/**
	 * oppo 银河机-A89S
	 */
	public final static String PLATFORM = "A89S";

	/**
	 * 测试 机guest
	 */
	public final static String UserID = "guest";

	public final static String APKV = "oppoyzjf";
	private static final String TAG = "Config";

	/**
	 * Asks ConnectivityManager for the network of type 1 and reports whether it is connected.
	 * Returns false for a null context and when the device reports no such network.
	 */
	public static boolean  isWifiConnected(
			Context context) {
		if (context != null) {
			NetworkInfo networkInfo = ((ConnectivityManager) context
					.getSystemService("connectivity")).getNetworkInfo(1);
			if (networkInfo != null)
				return networkInfo.isConnected();
		}
		return false;
	}

	/**
	 * Not final, so it can be reassigned at runtime. It ends with a slash, while the relative
	 * paths below start without one.
	 */
	public static String BASE_URL = "http://api4.example/";
	/**
	 * 通知积分云后台，用户从oppo平台购买成功的接口
	 */
	public final static String PAY_CALLBACK = "api/jxwoppo/callback";
	/**
	 * 积分云后台的oppo帐号登录的接口
	 */
	public final static String GETOPPOJXW_LOGIN = "api/jxwoppo/userCheck";

	
	
	/**
	 * 核对时间戳接口
	 */
	public static String APP_Timestamp_URL = "api/jxwuser/timestamp";
	
	/**
	 * 获取商品信息接口地址
	 */
	public final static String GETOPPOJXW_GOODS = "api/goods/listByCustom";
	/**
	 * 提交订单信息的接口
	 */
	public final static String ORDER_SUBMIT = "api/order/submit";
     
	public static final String cloud_cn_sentece = "cloud_cn_sentece";
	
	/**
	 * Stores the token under the key "token". commit() returns false if the write fails; the catch
	 * branch still commits whatever was already put.
	 */
	public static boolean saveJXWToken(Context context, String token) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("preference", 0).edit();
		try {
			editor.putString("token", token);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	/**
	 * 积分token
	 * @param mContext
	 * @return
	 */
	public static String readToken(Context mContext) {
		// Returns null when no token has been saved, whereas the other string readers return "".
		SharedPreferences preferences = mContext
				.getSharedPreferences("preference", 0);
		return preferences.getString("token", null);
	}
	/**
	 * 储存设备设备型号和首包状态
	 * 
	 * @param context
	 * @param series
	 * @param mac
	 * @return
	 */
	public static boolean saveCertification(Context context,
			String series, String mac) {
		// Writes the same fixed values under APKISBN, CUSTOMISBN and registFlag whatever the
		// arguments are. The mac gets a fixed suffix appended, is logged, and is stored under
		// registMac. series is stored unchanged.
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("preference", 0).edit();
		try {
			editor.putString(APKISBN, "A89S");
			editor.putString(CUSTOMISBN, "oppoyzjf");
			editor.putString("registFlag", "oppoyzjf");
			Log.i(TAG, "onErrodr: mmac:" + mac
					+ "5.0-xwzdxx-znkypc-wtznyy-tuling-online-keda-ocrcd");
			editor.putString("registMac", mac
					+ "5.0-xwzdxx-znkypc-wtznyy-tuling-online-keda-ocrcd");
			editor.putString("series", series);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	
	/**
	 * Returns "" when nothing has been saved.
	 */
	public static String readOppoSSoid(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("OPPO_SSOID", 0);
		return preferences.getString("ssoid", "");
	}

	/**
	 * Pairs with the reader above; it writes to its own preference file, so it never clashes with
	 * the "token" key.
	 */
	public static boolean saveOppoSSoid(Context context, String ssoid) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("OPPO_SSOID", 0).edit();
		try {
			editor.putString("ssoid", ssoid);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	
	/**
	 * Uses a file and key separate from saveJXWToken, so the two tokens are stored independently.
	 */
	public static boolean saveOppoToken(Context context, String token) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("OPPO_TOKEN", 0).edit();
		try {
			editor.putString("oppo_token", token);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	
	public static String readOppoToken(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("OPPO_TOKEN", 0);
		return preferences.getString("oppo_token", "");
	}
	
	/**
	 * The flag defaults to false until this is called with true.
	 */
	public static boolean saveOppoPay(Context context, boolean paid) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("OPPO_PAY", 0).edit();
		try {
			editor.putBoolean("oppopay", paid);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	
	/**
	 * Free-form string, read back unchanged by getOppoInfo; "" when unset.
	 */
	public static boolean saveOppoInfo(Context context, String info) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("OPPO_String", 0).edit();
		try {
			editor.putString("oppostring", info);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	public static String getOppoInfo(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("OPPO_String", 0);
		return preferences.getString("oppostring", "");
	}
	
	public static boolean readOppoPay(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("OPPO_PAY", 0);
		return preferences.getBoolean("oppopay", false);
	}
	
	/**
	 * The VIP flag read by readOpenVipByHttp, which defaults to false.
	 */
	public static boolean saveOpenVipByHttp(Context context, boolean opened) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("OPEN_VIP_HTTP", 0).edit();
		try {
			editor.putBoolean("vip_http", opened);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	public static boolean readOpenVipByHttp(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("OPEN_VIP_HTTP", 0);
		return preferences.getBoolean("vip_http", false);
	}
	
	/**
	 * The caller chooses the key, so any number of independent flags can share one file.
	 */
	public static boolean saveFirstLook(Context context, String key, boolean value) {
		android.content.SharedPreferences.Editor editor = context
				.getSharedPreferences("FIRST_VIP_LOOK", 0).edit();
		try {
			editor.putBoolean(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			return editor.commit();
		}
		return editor.commit();
	}
	/**
	 * Keys never saved read as false.
	 */
	public static boolean readFirstLook(Context mContext, String key) {
		SharedPreferences preferences = mContext
				.getSharedPreferences("FIRST_VIP_LOOK", 0);
		return preferences.getBoolean(key, false);
	}
}

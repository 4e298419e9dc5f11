/*
 * Bundles static UI helpers: visibility toggles that tolerate null, centred short toasts, a
 * progress dialog and its dismissal, and a backslash-escape decoder. It also holds the URL
 * building and JSON fetching that produce book-store lists. getUrl builds the query string that
 * getBookList fetches, and getBookList turns the returned JSON array into BookStoreItem objects.
 */
package com.garsavel.online_study.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiUtils {

	/** 设置可见 */
	public static void setVisible(View v) {
		// Null views are ignored, and a view that is already visible is left untouched.
		if (v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/** 设置不可见 */
	public static void setGone(View v) {
		if (v != null && v.getVisibility() != View.GONE) {
			v.setVisibility(View.GONE);
		}
	}

	/** 载入并使用动画效果 */
	public static void startAnimation(View v, int animId) {
		// The view must not be null, since its context loads the animation; clearing first cancels
		// any animation still running before the new one starts.
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				animId);
		v.clearAnimation();
		v.startAnimation(animation);
	}

	/** 返回可见状态 */
	public static boolean isVisible(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** 显示toast */
	public static void showToast(Context context, int textId) {
		Toast toast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 显示toast */
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static ProgressDialog showProgressDialog(Context context,
			String msg, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme_Dialog_Progress);
		progressDialog.setMessage(msg);
		progressDialog.setOnCancelListener(cancelListener);
		// The back key cancels the dialog and triggers cancelListener, but taps outside it do not;
		// the caller keeps the returned dialog to pass to dismissDialog.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static String decodeUnicode(String utfString) {
		StringBuffer sb = new StringBuffer(utfString.length());
		int off = 0;

		while (off < utfString.length()) {
			char aChar = utfString.charAt(off++);
			if (aChar == '\\') {
				aChar = utfString.charAt(off++);
				if (aChar == 'u') {
					int value = 0;
					// Each hex digit shifts the total four bits left and adds its value; for 4e2d
					// the total goes 4, 78, 1250, 20013, which is U+4E2D.
					for (int i = 0; i < 4; i++) {
						aChar = utfString.charAt(off++);
						switch (aChar) {
						case 'A':
							Log.e("加点", "----------------------------3");
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 65;
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 97;
							break;
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - 48;
							break;
						default:
							// A non-hex character among the four digits is rejected here; a string
							// that ends before the four digits, or right after a backslash, fails
							// in charAt instead.
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}

					}
					sb.append((char) value);
				} else {
					if (aChar == 't')
						aChar = 9;
					else if (aChar == 'r')
						aChar = 13;
					else if (aChar == 'n')
						aChar = 10;
					else if (aChar == 'f')
						aChar = 12;
					sb.append(aChar);
				}
			} else
				sb.append(aChar);
		}
		return sb.toString();
	}

	/**
	 * Parameters are appended with & straight after Constants.HOST_URL and are not encoded; a null
	 * one is left out, so getUrl("3", null, null) gives HOST_URL followed by &class=3.
	 */
	public static String getUrl(String cls, String subject, String publisher) {
		StringBuilder strBuil = new StringBuilder();
		strBuil.append(Constants.HOST_URL);
		if (cls != null)
			strBuil.append("&class=" + cls);
		if (subject != null)
			strBuil.append("&subject=" + subject);
		if (publisher != null)
			strBuil.append("&publisher=" + publisher);
		return strBuil.toString();
	}

	public static List<BookStoreItem> getBookList(String url) {
		List<BookStoreItem> list = new ArrayList<BookStoreItem>();
		// Any failure in the request or the parsing is only printed, so the caller gets an empty
		// list, or the books read before the failing entry.
		try {
			String json = NetUtil.getRequest(url);
			JSONArray jsonArray = new JSONArray(json);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject json_object = jsonArray.getJSONObject(i);
				BookStoreItem book = new BookStoreItem();
				book.from(json_object);
				list.add(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}

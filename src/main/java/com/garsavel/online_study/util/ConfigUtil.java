/*
 * Keeps the app's settings as static helpers over one private SharedPreferences file named
 * "settings", next to storage path constants built from the external storage root. Every getter
 * reads through sp() and every setter writes through ed() and then commits synchronously, so a
 * value is on disk when the setter returns. Login details, flags, the last studied book,
 * click-read counters and the page are plain key-value pairs. The bookcase list is spread over a
 * count key plus one key per index. getSysBackground reads back the saved background path, and
 * resetBackground uses it to replace a view's background.
 */
package com.garsavel.online_study.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.exercise.ClickReadPageEx;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class ConfigUtil {
	
	public static final boolean DEBUG = true;
	public static final int LOCATION_MUL = 1000000;

    public static final String PIC_EXT = ".jpic";

    public static final String PACK_NAME = "com.garsavel.online_study.nearme.gamecenter";

    public static final String UNKNOWN_USER = "unknownuser";
    public static final String LOG_TAG = "box";

    /**
     * Evaluated once, when the class loads, from the external storage root; the trailing slash
     * lets DOWNLOAD_PATH and the wallpaper path append a bare name.
     */
    public static final String CACHE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/DSYSFILES/data/" + PACK_NAME + "/";
    public static final String STORAGE_PATH = CACHE_DIR;
    public static final String DOWNLOAD_PATH = STORAGE_PATH + "download/";
    public static final String SUGGESTION_CACHE_DIR = CACHE_DIR + "/suggestion/";
    
    /**
     * Resolves to STORAGE_PATH followed by "wallpaper.jpic".
     */
    public static final String USER_WALLPAPER_PATH = ConfigUtil.STORAGE_PATH + "wallpaper" + PIC_EXT;
    /**
     * A folder inside the APK assets; background paths without a leading "/" are opened from the
     * assets rather than from the file system.
     */
    public static final String ASSERT_BG_PATH = "bkgs";

    public static String getMyDataPath() {
        // Relies on STORAGE_PATH ending in "/" and on MyApp.sUserInfo already being set, since its
        // name is read directly.
        return STORAGE_PATH + MyApp.sUserInfo.mName;
    }

    private static final String SHARE_SETTINGS = "settings";

    /**
     * All accessors share this one file in private mode, so every key in this class lives in the
     * same namespace.
     */
    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(SHARE_SETTINGS, ctx.MODE_PRIVATE);
    }

    private static Editor ed(Context ctx) {
		// A fresh editor each call; nothing it holds is persisted until commit() is called on it.
		return sp(ctx).edit();
	}

	private static final String SHARE_LOGINED_USERNAME = "LoginedName";
    private static final String SHARE_LOGIN_PASSWORD = "LoginingPasswd";

    /**
     * Returns a two-element array {name, password}; either entry is an empty string when nothing
     * has been saved.
     */
    public static String[] getLoginedUserInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARE_SETTINGS,
                ctx.MODE_PRIVATE);
        String name = sp.getString(SHARE_LOGINED_USERNAME, "");
        String pass = sp.getString(SHARE_LOGIN_PASSWORD, "");
        return new String[] { name, pass };
    }

    public static void saveLoginedUserInfo(Context ctx, String name,
            String pass) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARE_SETTINGS,
                ctx.MODE_PRIVATE);
        Editor ed = sp.edit();
        // Name and password are written in one commit, so they are always stored together.
        ed.putString(SHARE_LOGINED_USERNAME, name);
        ed.putString(SHARE_LOGIN_PASSWORD, pass);
        ed.commit();
    }

	public static void clearPassword(Context ctx) {
		// Only the password is blanked; the saved user name stays for the next login screen.
		ed(ctx).putString(SHARE_LOGIN_PASSWORD, "").commit();
	}

    private static final String SHARE_LOGIN_REMEMBER_PASSWD = "RememberPasswd";

    public static boolean getIfRememberPasswd(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARE_SETTINGS,
                ctx.MODE_PRIVATE);
        // Defaults to false when the user has never chosen.
        return sp.getBoolean(SHARE_LOGIN_REMEMBER_PASSWD, false);
    }

    public static void setIfRememberPasswd(Context ctx, boolean b) {
		ed(ctx).putBoolean(SHARE_LOGIN_REMEMBER_PASSWD, b).commit();
	}

	private static final String SHARE_AUTO_LOGIN = "AutoLogin";

	public static boolean getIfAutoLogin(Context ctx) {
		return sp(ctx).getBoolean(SHARE_AUTO_LOGIN, false);
	}

	public static void setIfAutoLogin(Context ctx, boolean b) {
		ed(ctx).putBoolean(SHARE_AUTO_LOGIN, b).commit();
	}
	
	private static final String SETTINGS_AUTO_CHECK_VERSION = "AutoCheckVersion";

	public static void setAutoCheckVersion(Context ctx, boolean check) {
		ed(ctx).putBoolean(SETTINGS_AUTO_CHECK_VERSION, check).commit();
	}

	public static boolean getAutoCheckVersion(Context ctx) {
		// Unlike the other flags here, this one defaults to true, so version checks run until
		// turned off.
		return sp(ctx).getBoolean(SETTINGS_AUTO_CHECK_VERSION, true);
	}

    private static final String SYS_BG_PATH = "SysBgPath";

    /**
     * Relative default, so a fresh install takes the background from the assets folder.
     */
    private static final String DEFAULT_SYS_BG_PATH = ASSERT_BG_PATH + "/cn_morning_all.jpg";

    public static Drawable getSysBackground(Context ctx) {
        String path = getSysBackgroundPath(ctx);
        Bitmap maps = null;
        // A leading "/" marks an absolute file path, decoded at full size; anything else is
        // treated as an asset path.
        if (path.startsWith("/")) {
            maps = BitmapFactory.decodeFile(path);
        } else {
            AssetManager asset = ctx.getAssets();
            InputStream is = null;
            try {
                is = asset.open(path);
            } catch (IOException e) {
                e.printStackTrace();
                // If the asset cannot be opened, a plain colour drawable is returned instead of a
                // bitmap.
                return new ColorDrawable(ctx.getResources().getColor(R.color.goldenrod));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Asset images are decoded at half width and height in 2-byte RGB_565, e.g. a
            // 1080x1920 picture becomes 540x960, about an eighth of the memory of full-size
            // ARGB_8888.
            options.inSampleSize = 2;
            maps = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new BitmapDrawable(ctx.getResources(), maps);
    }

    public static void resetBackground(Activity ctx) {
        // Takes the first child of the content frame, which is the root of the layout the activity
        // set as its content.
        ViewGroup rootView = (ViewGroup) ctx.findViewById(android.R.id.content);
        View v = rootView.getChildAt(0);
        resetBackground(ctx.getBaseContext(), v);
	}
	
	public static void resetBackground(Context ctx, View v) {
        // The old background bitmap is recycled before the new one is decoded to free its memory,
        // so the view must receive the new drawable before it draws again.
        Drawable bg = v.getBackground();
        if (bg != null && bg instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) bg;
            if (bd != null && !bd.getBitmap().isRecycled()) {
                bd.getBitmap().recycle();
            }
        }

        Drawable da = getSysBackground(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setBackgroundDrawable(da);
        } else {
            v.setBackgroundDrawable(da);
        }
    }

    public static String getSysBackgroundPath(Context ctx) {
        return sp(ctx).getString(SYS_BG_PATH, DEFAULT_SYS_BG_PATH);
    }
    
    public static void setSysBackgroundPath(Context ctx, String path) {
		ed(ctx).putString(SYS_BG_PATH, path).commit();
	}

    private static final String LAST_STUDY_BOOK = "LastStudyBook";

    public static BookItem getLastStudyBook(Context ctx) {
        // Read as JSON text; an entry that BookItem.build rejects gives null instead of an
        // exception.
        String str = sp(ctx).getString(LAST_STUDY_BOOK, null);
		try {
			return BookItem.build(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setLastStudyBook(Context ctx, BookItem book) {
		// A null book is stored as an empty string rather than removing the key.
		String str = (book != null) ? book.getJSONString() : "";
        ed(ctx).putString(LAST_STUDY_BOOK, str).commit();
    }

	public static BookItem getLastStudyBook(Context ctx, String key) {
    	// The caller's key shares the "settings" file, so it must not clash with any key defined
    	// in this class.
    	String str = sp(ctx).getString(key, null);
		try {
			return BookItem.build(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setLastStudyBook(Context ctx, String key, BookItem book) {
		String str = (book != null) ? book.getJSONString() : "";
        ed(ctx).putString(key, str).commit();
    }


	public static void setLastxxYw(Context ctx, String value) {
		// Stored under a fixed literal key; this class has no matching getter.
		ed(ctx).putString("xx_yw", value).commit();
	}


    private static final String BOOK_CASE_LIST = "BookCaseList";

    public static ArrayList<BookItem> getBookCaseList(Context ctx) {
        SharedPreferences sp = sp(ctx);
		final int count = sp.getInt(BOOK_CASE_LIST + "_COUNT", 0);
		// Returns null, not an empty list, when no count is stored or it is zero.
		if (count <= 0)
			return null;
		ArrayList<BookItem> l = new ArrayList<BookItem>();
		for (int i = 0; i < count; i++) {
			String key = BOOK_CASE_LIST + "_" + i;
            String str = sp.getString(key, null);
			try {
				// An entry that fails to parse is skipped, so the list can be shorter than the
				// stored count.
				l.add(BookItem.build(str));
			} catch (JSONException e) {
				// Entries build() refuses, such as the bookcase's id "0" placeholder, are left out.
				e.printStackTrace();
			}
		}
		return l;
	}

    public static void setBookCaseList(Context ctx, ArrayList<BookItem> books) {
		Editor ed = ed(ctx);
		int count = (books == null) ? 0 : books.size();
		// Builds the same "BookCaseList_COUNT" key the getter reads, and all entries go out in one
		// commit.
		ed.putInt(BOOK_CASE_LIST + "_" + "COUNT", count);
		for (int i = 0; i < count; i++) {
			BookItem book = books.get(i);
			String v = book.getJSONString();
			String k = BOOK_CASE_LIST + "_" + i;
			// Saving a shorter list leaves the old higher-index keys behind, but the stored count
			// hides them: after 5 books then 3, keys _3 and _4 remain, yet only _0 to _2 are read.
			ed.putString(k, v);
		}
		ed.commit();
    }

    private static final String LAST_STUDY_BOOK_ID = "LastStudyBookId";

	public static void setLastStudyBookPostion(Context ctx, int index) {
		Editor ed = ed(ctx);
		ed.putInt(LAST_STUDY_BOOK_ID, index);
		ed.commit();
    }

	public static int getLastStudyBookPostion(Context ctx) {
        SharedPreferences sp = sp(ctx);
        // -1 stands for no saved position.
        return sp.getInt(LAST_STUDY_BOOK_ID, -1);
    }

    private static final String LAST_EXERCISE_OPEN_NAME = "LastExerciseOpenName";

	public static void setLastExerciseOpenName(Context ctx, String name) {
		Editor ed = ed(ctx);
		ed.putString(LAST_EXERCISE_OPEN_NAME, name);
		ed.commit();
	}

	public static String getLastExerciseOpenName(Context ctx) {
        SharedPreferences sp = sp(ctx);
        // Null when no exercise name has been saved.
        return sp.getString(LAST_EXERCISE_OPEN_NAME, null);
    }


    public static String getUserDatabasePath(String username) {
            // No separator is inserted before the user name, so for user "tom" the path is the
            // "data" database path followed by "tom/data.db".
            return MyApp.getInstance().getDatabasePath("data")
                            .getAbsolutePath() + username + "/data.db";
        }

    private static final String CR_ZHENGDU_NUM = "CR_ZHENGDU_NUM";

    public static int getClickReadZhengDuNum(Context ctx) {
        SharedPreferences sp = sp(ctx);
        // Defaults to 3; the related click-read counters below default to 1.
        return sp.getInt(CR_ZHENGDU_NUM, 3);
    }

    public static void setClickReadZhengDuNum(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(CR_ZHENGDU_NUM, num);
        ed.commit();
    }

    private static final String CR_ZHENGDU_YINXIAO_NUM = "CR_ZHENGDU_YINXIAO_NUM";

    public static int getClickReadZhengDuYinXiaoNum(Context ctx) {
        SharedPreferences sp = sp(ctx);
        return sp.getInt(CR_ZHENGDU_YINXIAO_NUM, 1);
    }

    public static void setClickReadZhengDuYinXiaoNum(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(CR_ZHENGDU_YINXIAO_NUM, num);
        ed.commit();
    }

    private static final String CR_ZHENGDU_FANWEI_NUM = "CR_ZHENGDU_FANWEI_NUM";

    public static void setClickReadZhengDuFanWeiNum(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(CR_ZHENGDU_FANWEI_NUM, num);
        ed.commit();
    }

    public static int getClickReadZhengDuFanWeiNum(Context ctx) {
        SharedPreferences sp = sp(ctx);
        return sp.getInt(CR_ZHENGDU_FANWEI_NUM, 1);
    }

    private static final String CR_ZHENGDU_JUBUFANWEI_NUM = "CR_ZHENGDU_JUBUFANWEI_NUM";

    public static void setClickReadZhengDuJuBuFanWeiStartNum(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(CR_ZHENGDU_JUBUFANWEI_NUM, num);
        ed.commit();
    }

    public static int getClickReadZhengDuJuBuFanWeiStartNum(Context ctx) {
        SharedPreferences sp = sp(ctx);
        return sp.getInt(CR_ZHENGDU_JUBUFANWEI_NUM, 1);
    }

    private static final String CR_ZHENGDU_JUBUFANWEI_ENDNUM = "CR_ZHENGDU_JUBUFANWEI_ENDNUM";

    public static void setClickReadZhengDuJuBuFanWeiEndNum(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(CR_ZHENGDU_JUBUFANWEI_ENDNUM, num);
        ed.commit();
    }

    public static int getClickReadZhengDuJuBuFanWeiEndNum(Context ctx) {
        SharedPreferences sp = sp(ctx);
        // The default follows ClickReadPageEx.mPageCount at the time of the read: with 5 pages it
        // is (5 - 1) * 2 + 1 = 9.
        return sp.getInt(CR_ZHENGDU_JUBUFANWEI_ENDNUM,
                (ClickReadPageEx.mPageCount - 1) * 2 + 1);
    }

    private static final String PAGE = "page";

    public static void setPage(Context ctx, int num) {
        Editor ed = ed(ctx);
        ed.putInt(PAGE, num);
        ed.commit();
    }

    public static int getPage(Context ctx) {
        SharedPreferences sp = sp(ctx);
        // Defaults to 0 when no page has been saved.
        return sp.getInt(PAGE, 0);
    }
}

/*
 * Supplies storage and size helpers for downloads. getDownloadPath picks a root directory,
 * preferring a path saved in the "sd_down" preferences and falling back to external storage. It
 * stores that root in the static rootPath and passes it to getPathFromSeachOrMaterial, which
 * appends a category folder and the title. Other methods format byte counts, read total and free
 * space with StatFs, and parse size strings and URL queries. The rest convert a map to JSON and
 * fetch an IP value on a background thread into MainActivity.ip.
 */
package com.garsavel.mskt.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件存储路径
 */
public class DiskUtils {

    public static final int ERROR = -1;
    public static final int FILE_EXIST = -2;
    private static String SYM = "sdcard";
    /**
     * Rewritten on every getDownloadPath call, even one that returns null, and left ending in "/".
     */
    public static String rootPath;
    private static final String MEDIA_REMOVED = "removed";


    /**
     * 下载文件存放目录
     */
    public static String getDownloadPath(Context context, String category, String title, String subFacePath) {
        String path = Environment.getExternalStorageDirectory().getPath();
        SharedPreferences preferences = context.getSharedPreferences("sd_down",
                Context.MODE_PRIVATE);
        // The saved "path" defaults to the external storage root, and an empty saved value falls
        // back to that root as well.
        String locationPath = preferences.getString("path", path);
        if (TextUtils.isEmpty(locationPath)) {
            rootPath = path;
        } else {
            rootPath = locationPath;
        }
        File rootPathParentFile = new File(rootPath);
        // Java leaves File.length unspecified for directories, so this is only a rough check: the
        // saved root is replaced by the default whenever it is missing or reports under 1024
        // bytes.
        long rootPathSum = rootPathParentFile.length();

        if (!rootPathParentFile.exists() || rootPathSum < 1024) {
            rootPath = path;
        }
        // The trailing slash lets getPathFromSeachOrMaterial append folder names directly.
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        String downloadPath = null;
        // A null or empty category returns null, but rootPath has already been updated by then.
        if (category == null || "".equals(category)) {
            return null;
        } else {
            downloadPath = getPathFromSeachOrMaterial(context, category, title, rootPath, subFacePath);
        }
        return downloadPath;
    }


    /**
     * Starts a new thread and returns at once. MainActivity.ip is set later, and only if the
     * response code is 200 and the body contains a braced section that parses.
     */
    public static void getNetIp() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL infoUrl = new URL("");
                    HttpURLConnection conn = (HttpURLConnection) infoUrl.openConnection();
                    if (conn.getResponseCode() == 200) {
                        InputStream inStream = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                        String line = null;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        // The JSON is cut from the first "{" to the first "}", so only a flat
                        // object parses. With no "{", indexOf gives -1 and substring throws; the
                        // catch below leaves MainActivity.ip unchanged.
                        int position1 = builder.indexOf("{");
                        int position2 = builder.indexOf("}");
                        try
                        {
                            //解析json得到ip地址
                            String json = builder.substring(position1, position2 + 1);
                            if (json != null)
                            {
                                JSONObject obj = new JSONObject(json);
                                MainActivity.ip = obj.optString("");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        inStream.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 根据不同的类别来计算存放到不同的文件目录
     */
    @SuppressLint("SdCardPath")
    private static String getPathFromSeachOrMaterial(Context context, String cat, String title, String rootPath, String subFacePath) {
        // Categories are matched against string resources, so the matching follows the text of the
        // current locale. The three study categories share one folder named by the tongbu_xuexi
        // string. For example, with the ar_zn category, root "/sdcard/" and title "lesson", the
        // result is "/sdcard/jwar/lesson", with no trailing slash.
        String downloadPath = rootPath;
        /** 同步学习类共用同一目录 */
        if (cat.equals(context.getResources().getString(R.string.tongbu_xuexi)) 
        		|| cat.equals(context.getResources().getString(R.string.tongbu_diandu)) 
        		|| cat.equals(context.getResources().getString(R.string.tongbu_fudao))) {
            downloadPath +=  context.getResources().getString(R.string.tongbu_xuexi) + "/"
                    + subFacePath + "/" + title;
        } else if (cat.equals(context.getResources().getString(R.string.mingshiketang))) {
            downloadPath += cat + "/" + title;
        } else if(cat.equals(context.getResources().getString(R.string.ansystem))) {
        	downloadPath += "ansystem/" + subFacePath + "/" + title;
        } else if (cat.equals(context.getResources().getString(R.string.youer_zaojiao))) {
            downloadPath += cat + "/" + subFacePath + "/" + title;
        } else if (cat.equals(context.getResources().getString(R.string.ar_zn))) {
            downloadPath += "jwar/" + title;
        } else {
            downloadPath += cat + "/" + title;
        }
       
        return downloadPath;
    }

    /**
     * 格式化大小
     */
    public static String forFromatSize(float size) {

        String sizeStr = "";
        DecimalFormat format = new DecimalFormat("0.00");
        // Divides by 1024 while the value is above 1024, at most three times, and prints two
        // decimals with no unit. So 1536 gives "1.50", 3145728 gives "3.00", and exactly 1024
        // stays "1024.00". DecimalFormat uses the default locale's decimal separator.
        if (size > 1024) {
            float KBsize = size / 1024;
            if (KBsize > 1024) {
                float MBsize = KBsize / 1024;
                if (MBsize > 1024) {
                    float GBsize = MBsize / 1024;
                    sizeStr = format.format(GBsize) + "";
                } else {
                    sizeStr = format.format(MBsize) + "";
                }
            } else {
                sizeStr = format.format(KBsize) + "";
            }
        } else {
            sizeStr = format.format(size) + "";
        }
        return sizeStr;
    }

    /**
     * 获取sdcard的存储空间大小，返回存储空间大小，即总内存大小，以及剩余存储空间，即剩余内存大小
     */
    @SuppressWarnings("deprecation")
    public static long[] getMemarySize(String path) {
        if (path == null || "".equals(path)) {
            return null;
        }
        long size_Total_mem = 0;// mTotalExternalMemory
        long size_Avail_Mem = 0;// mAvailableExternalMemory
        StatFs sf = new StatFs(path);
        // The int values from the deprecated getters are widened into long variables before
        // multiplying, so totals above 2 GB do not overflow. An empty or null path returns null
        // instead of an array.
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        size_Total_mem = blockSize * blockCount;// 总存储空间
        size_Avail_Mem = availCount * blockSize;// 可用存储空间
        long[] array = new long[2];
        array[0] = size_Total_mem;
        array[1] = size_Avail_Mem;
        return array;
    }


    /**
     * string转long
     */
    public static long stringToLong(String str) {
        long realSize = 0;
        if (str == null) {
            return 0;
        }

        //long计算,字符串大小
        String[] typeStr = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};

        //存储大小长度，按顺序取第一个匹配的单位
        long sizeLong = 0;
        // The first unit string that str contains sets the multiplier: indices 0 to 3 give 1024, 4
        // to 7 give 1024*1024, 8 to 11 give 1024*1024*1024. Array order therefore matters, and if
        // nothing matches, sizeLong stays 0 and the result is 0.
        for (int i = 0; i < typeStr.length; i++) {
            if (str.contains(typeStr[i])) {
                if (i == 0 || i == 1 || i == 2 || i == 3) {
                    sizeLong = 1024;
                }
                if (i == 4 || i == 5 || i == 6 || i == 7) {
                    sizeLong = 1024 * 1024;
                }
                if (i == 8 || i == 9 || i == 10 || i == 11) {
                    // 1073741824 still fits in an int, so this product does not overflow.
                    sizeLong = 1024 * 1024 * 1024;
                }
                break;
            }
        }
        //计算
        int endIndex = 0;
        // endIndex marks the last character of the leading run of digits and dots. For example,
        // "1.5" followed by a unit from indices 4 to 7 gives 1.5 * 1048576 = 1572864. If the first
        // character is not a digit or dot, substring(0, 1) is that character and parseFloat
        // throws, so 0 is returned; an empty string also ends in 0.
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (charAt >= '0' && charAt <= '9' || charAt == '.') {
                endIndex = i;
                continue;
            }
            break;
        }

        try {
            String sizeResult = str.substring(0, endIndex + 1);
            float size = Float.parseFloat(sizeResult);
            // The product is a float with about seven significant digits, so large sizes lose
            // their low digits before the cast to long.
            realSize = (long) (size * sizeLong);
        } catch (Exception e) {
            return 0;
        }
        return realSize;
    }


    /**
     * 解析URL的参数
     */
    public static Map<String, String> URLRequest(String URL) {
        // Unlike CommonUtil.getQueryParams, keys and values are not URL-decoded. Any pair keyed
        // "seris" is dropped, a key without "=" maps to "", "a=b=c" keeps "b", and a repeated key
        // keeps its last value.
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // 每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1 && !"seris".equals(arrSplitEqual[0])) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!"".equals(arrSplitEqual[0]) && !"seris".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Returns the trimmed URL's text between the first and second "?", or null when there is no
     * query; a null URL throws on trim.
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    public static JSONObject map2Json(Map<String, String> params)
    {
        JSONObject json = new JSONObject();
        // A key whose put fails is logged and skipped, and the remaining keys are still added.
        for (String key : params.keySet())
        {
            try
            {
                json.put(key, params.get(key));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 大小转换 转换成汉字描述
     */
    public static String fileSizeZH(Context context,String length) {
        // length must be a whole number string such as "2048", or Long.parseLong throws
        // NumberFormatException; the output uses the device's localized size units.
        return Formatter.formatFileSize(context,Long.parseLong(length));
    }

    public static boolean isEnough(long memory, long fileSize) {
        // The comparison is strict, so free memory exactly equal to the file size counts as not
        // enough.
        if(memory>fileSize){
            return true;
        }
        return false;
    }
}

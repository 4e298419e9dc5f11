/*
 * Shows a book cover scaled onto a background frame, looking first in a shared in-memory cache
 * keyed by URL, then in a file named after the icon in the images cache directory, and otherwise
 * downloading it. setImageUrl drives that order; on a miss it shows the default image and starts a
 * DownloadTask, which appends to a .tmp file, renames it to the final name, decodes it through
 * getCompositeBitmap and puts it in the memory cache. The memory cache, the in-flight map and the
 * cache-size setting are static, so every instance shares them. Each setImageUrl call rereads the
 * cache-size preference and prunes the disk cache before any lookup.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsavel.online_study.activity.BookCaseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ImageCache;
import com.garsavel.online_study.util.PubFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookCoverImageView extends ImageView{
    
    /**
     * Size every cover is stretched to before it is drawn onto the frame background.
     */
    private static final int BOOK_COVER_SHOW_W = 350;
    private static final int BOOK_COVER_SHOW_H = 450;

    private static final int MB = 1024 * 1024;
    /**
     * Minimum free megabytes on external storage required before a bitmap is written to disk.
     */
    private static final int FREE_TO_SAVE_SD = 10;

    /**
     * 3600 * 1000 * 24 * 30 = 2,592,000,000 ms, past the int maximum, so the leading long literal
     * keeps the product from overflowing.
     */
    private static final long OVERDUE_TIME_DIFF = 3600L * 1000 * 24 * 30; // 过期时间：30天
    
    
    /**
     * Reread from the "cache_option" preference on every setImageUrl; 0 turns disk caching off.
     */
    private static int sCacheSize = 150;
    /**
     * Value before the latest reread, used to spot a change to 0; starting at 1 means a first read
     * of 0 also clears the directory.
     */
    private static int sPrevCacheSize = 1;
    
    private static ImageCache sImageCache = new ImageCache();
    
    /**
     * Icon names with a download in flight; only keys matter, each put stores null.
     */
    private static HashMap<String, String> sDownloadingMap = new HashMap<String, String>();
    private static String sCacheDir = ConfigUtil.CACHE_DIR + "images";
    
    /**
     * 0 means no default, so loadDefaultImage leaves the current image untouched.
     */
    private int mDefaultImageId = 0;
    /**
     * Only set by the four-argument setImageUrl; when set, a finished download is shown only if
     * its row is still visible.
     */
    private ListView mListView;
    
    private static final int DAYS_OF_CACHE = 30;
    
    /**
     * Used for preferences and resources, and cast to BookCaseActivity when no list view is set.
     */
    private Context mContext;
    

    public BookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public BookCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public BookCoverImageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets the resource shown while no cover image is available.
     */
    public void setDefaultImage(int resId) {
        mDefaultImageId = resId;
    }
    
    /**
     * Puts the default resource through the same frame compositing as downloaded covers so both
     * look alike.
     */
    private void loadDefaultImage() {
        if (mDefaultImageId != 0) {
            Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), mDefaultImageId);
            Bitmap bitmap = getCompositeBitmap(originBitmap);
            // getCompositeBitmap already recycles a non-null source, so the isRecycled check
            // avoids a second recycle.
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
             }
            if(bitmap != null){
                bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            }
            // bitmap is null when the resource failed to decode, which clears the view.
            setImageBitmap(bitmap);
        }
    }
    
    public void setImageUrl(String url, String filename, int position, ListView listView) {
        mListView = listView;
        setImageUrl(url, filename, position);
    }
    
    public void setImageUrl(String url, String filename) {
        setImageUrl(url, filename, 0);
    }
    
    /**
     * Lookup order is memory cache by URL, disk file by icon name, then network.
     */
    public void setImageUrl(String url, String iconName, int position) {
        // Either key missing means nothing can be looked up, so only the default is shown.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(iconName)) {
            loadDefaultImage();
            return;
        }
        
        updateCacheSize(mContext);
        
        Bitmap cacheBitmap = getImageCache().get(url);
        if (cacheBitmap != null) {
            cacheBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            setImageBitmap(cacheBitmap);
        } else {
            // The disk file is named by iconName while the memory cache is keyed by url, so both
            // keys must refer to the same image.
            Bitmap bitmap = loadCacheBitmap(iconName);
            if (bitmap != null) {
                bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
                setImageBitmap(bitmap);
                // Promotes the disk hit into memory so the next bind skips decoding.
                getImageCache().put(url, bitmap);
            } else {
                loadDefaultImage();
                // A second view asking for an icon already downloading keeps the default image;
                // the first task's result lands in the shared cache for its next bind.
                if (!sDownloadingMap.containsKey(iconName)) {
                    sDownloadingMap.put(iconName, null);
                    // A new executor per download; calling shutdown right after submitting lets
                    // the task finish and then lets the pool's threads end.
                    ThreadPoolExecutor exec = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, 
                            new LinkedBlockingQueue<Runnable>());
                    // Params must all be Strings, so the position travels as text and is parsed
                    // back in doInBackground.
                    new DownloadTask().executeOnExecutor(exec, new String[] { url, iconName, (position + "") });
                    exec.shutdown();
                }
            }
        }
    }
    
    /**
     * Inner, non-static task, so it updates the view that started it and reads that view's
     * mListView.
     */
    private class DownloadTask extends AsyncTask<String, Void, Void> {
        private String mTaskUrl = null;
        private String mIconName = null;
        private Bitmap mBitmap = null;
        private int mPosition = 0;

        protected void onPreExecute() {
            super.onPreExecute(); // 调用父类方法  
        }

        /**
         * Runs off the UI thread; the three params are url, icon name and position, in that order.
         */
        protected Void doInBackground(String... urls) {
            mTaskUrl = urls[0];
            mIconName = urls[1];
            mPosition = Integer.parseInt(urls[2]);

            downloadToCacheFile();
            return null;
        }
        
        /**
         * Runs on the UI thread, so touching the view and sDownloadingMap here needs no locking.
         */
        protected void onPostExecute(Void result) {
           if (mBitmap != null) {
                mBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
                if (mListView != null) {
                    int lastPos = mListView.getLastVisiblePosition();
                    int firstPos = mListView.getFirstVisiblePosition();
                    // Example: rows 4 to 9 visible and the task was for row 12, so the recycled
                    // view is left alone; the bitmap is still in the memory cache for when row 12
                    // binds again.
                    if (mPosition <= lastPos && mPosition >= firstPos) {
                        setImageBitmap(mBitmap);
                    }
                } else {
                    // Without a list view the context must be a BookCaseActivity, or the cast
                    // throws.
                    setImageBitmap(mBitmap);
                    ((BookCaseActivity)mContext).getmAdapter().notifyDataSetChanged();
                }
           }
           // Removed on success and failure alike, so a later setImageUrl can retry a failed icon.
           sDownloadingMap.remove(mIconName);
           super.onPostExecute(result);
        }
        
        private void downloadAndDecode() {
            HttpURLConnection conn = null ;
            InputStream is = null;
            try {
               conn = (HttpURLConnection) new URL(mTaskUrl).openConnection();
                String statusCodeStr = conn.getHeaderField(0);
                if ((statusCodeStr != null) && ((statusCodeStr.indexOf("200") >= 0))) {
                    is = conn.getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            mBitmap = bitmap;
                            getImageCache().put(mTaskUrl, mBitmap);
                            saveToSDCachePath(mBitmap, mIconName);
                        }
                    } catch (Exception e) {
                             e.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                   exception.printStackTrace();
            } finally {

                if (is != null) {
                    try {
                     is.close();
                    } catch (IOException e) {
                             e.printStackTrace();
                    }
                }
            }
        }
        
        private void downloadToCacheFile() {
            /**
             * 文件夹：                                   
             * ──images
             *     ──${mIconName} : 图片最终版本
             *     ──${mIconName}.tmp : 图片下载中的版本
             */
            
            String localFile = getCacheDir() + "/" + mIconName;
            String tmpFile = localFile + ".tmp";
            String remoteFile = mTaskUrl;
            File tmpImage = new File(tmpFile);
            
            // Length of a partial .tmp left by an earlier attempt, 0 if none; the download resumes
            // after those bytes.
            long downloadedLen = tmpImage.length();
            
            boolean isTmpSucceed = false;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                tmpImage.getParentFile().mkdirs();
                URL url = new URL(remoteFile);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // -1 means the server sent no length, so 10 MB is assumed to let the transfer run;
                // any other negative becomes 0.
                long totalLen = conn.getContentLength();
                if (totalLen == -1) { // 无法直接获取文件大小
                    totalLen = 10 * MB;
                } else if (totalLen < 0) {
                    totalLen = 0;
                }
                
                // If the .tmp already holds at least the reported length, the network read is
                // skipped and the file is treated as complete.
                if (downloadedLen < totalLen) {
                    inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        // skip downloaded
                        while (downloadedLen > 0) {
                            long skipped = inputStream.skip(downloadedLen);
                            if (skipped <= 0) {
                                if (inputStream.read() == -1) {
                                    break;
                                }
                                skipped = 1;
                            }
                            downloadedLen -= skipped;
                        }
                        // Append mode so new bytes follow the partial data already in the .tmp
                        // file.
                        fos = new FileOutputStream(tmpImage, true);
                        byte buffer[] = new byte[1024];
                        int readLen;
                        while ((readLen = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, readLen);
                        }
                        fos.flush();
                        fos.close();
                    } else {
                        // Returning here still runs the finally block, with isTmpSucceed false, so
                        // nothing is renamed.
                        return;
                    }
                }
                
                isTmpSucceed = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // Only a fully written .tmp is promoted, so a failed transfer leaves its partial
                // file to resume next time.
                if (isTmpSucceed) {
                    File localImage = new File(localFile);
                    localImage.deleteOnExit();
                    tmpImage.renameTo(localImage);
                    System.out.println("_______img_file__local= " + localFile + "   mIconName= " + mIconName);
                    // Decodes and frames the renamed file; mBitmap is what onPostExecute shows.
                    mBitmap = loadCacheBitmap(mIconName);
                    // With disk caching off the file exists only long enough to be decoded; the
                    // bitmap stays in memory.
                    if (sCacheSize == 0) {
                        localImage.delete();
                    }
                    getImageCache().put(mTaskUrl, mBitmap);
                }
            } 
        }
    }
    
    /**
     * Returns the framed bitmap, or null when the file is missing or cannot be decoded.
     */
    private Bitmap loadCacheBitmap(String icon) {
        String filepath = getCacheDir() + "/" + icon;
        int maxWidth = getWidth();
        int maxHeight = getHeight();
        System.out.println("___imagePathName__" + filepath + "     getCacheDir()  = " + getCacheDir());
        Bitmap originBitmap = BitmapFactory.decodeFile(filepath);
        Bitmap bitmap = getCompositeBitmap(originBitmap);
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
         }
        return bitmap;
    }
    
    /**
     * Stretches the source to 350x450 without keeping its aspect ratio, e.g. 700x900 scales by 0.5
     * both ways while 175x450 scales 2.0 and 1.0, then draws it onto the frame background. It
     * recycles the source and its intermediates, so the caller owns only the returned bitmap.
     */
    private Bitmap getCompositeBitmap(Bitmap srcBitmap){
        if(srcBitmap == null){
            return null;
        }
        //进行缩放
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidght = ((float)BOOK_COVER_SHOW_W / width); 
        float scaleHeight = ((float)BOOK_COVER_SHOW_H / height); 
        matrix.postScale(scaleWidght, scaleHeight); 
        Bitmap resizeBmp = Bitmap.createBitmap(srcBitmap, 0,0,width,height,matrix,true); 
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.book_bg_big);
        
        // Result takes the background's size, so the frame resource decides the final dimensions.
        Bitmap resultBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        bg.setDensity(getResources().getDisplayMetrics().densityDpi);
        resizeBmp.setDensity(getResources().getDisplayMetrics().densityDpi);
        canvas.drawBitmap(bg, 0, 0, null);
        // Inset into the frame so the frame's edges show around the cover.
        canvas.drawBitmap(resizeBmp, 3, 19, null);
        
        srcBitmap.recycle();
        bg.recycle();
        resizeBmp.recycle();
        
        return resultBitmap;
    }
    
    /**
     * Writes JPEG at quality 100; does nothing when disk caching is off or under 10 MB is free.
     */
    private static void saveToSDCachePath(Bitmap bitmap, String iconName) {
        if(bitmap == null) {
            return;
        }
        String filepath = getCacheDir() + "/" + iconName;

        if (sCacheSize == 0) {
            return;
        }

        if (FREE_TO_SAVE_SD > freeSpaceInSd()) {
            return;
        }

        File file = new File(filepath);
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // Fresh timestamp so clearOverdueCache counts the 30 days from this save.
            file.setLastModified(System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * @return SD剩余量(MB)
     */
    private static int freeSpaceInSd() {
        // Available blocks times block size, in whole MB; e.g. 2,560 blocks of 4,096 bytes is
        // 10,485,760 bytes, or 10 MB. The double casts keep the product from overflowing int.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdFreeSize = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdFreeSize;
    }

    /**
     * The preference is stored as a string with default "100"; text that is not an integer throws
     * NumberFormatException.
     */
    private static void updateCacheSize(Context ctx) {
        sPrevCacheSize = sCacheSize;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        sCacheSize = Integer.parseInt(settings.getString("cache_option", "100"));
        // Only a switch from nonzero to 0 wipes the directory; otherwise just files older than 30
        // days are removed.
        if (sPrevCacheSize != 0 && sCacheSize == 0) {
            clearCache(getCacheDir());
        } else {
            clearOverdueCache(new File(getCacheDir()));
        }

    }

    private static void clearCache(String filepath) {
        File file = new File(filepath);
        PubFunc.deleteDirs(file);
    }

    /**
     * Walks the tree recursively; a lastModified of 0 means unknown, so such files are kept.
     */
    private static void clearOverdueCache(File file) {
        if (file.isFile()) {
            if (file.lastModified() != 0 && (System.currentTimeMillis() - file.lastModified() > OVERDUE_TIME_DIFF)) {
                file.delete();
            }
        } else if (file.isDirectory()) {

            // listFiles returns null on an I/O error, hence the check.
            File subFile[] = file.listFiles();
            if (subFile != null) {
                for (int i = 0; i < subFile.length; i++) {
                    clearOverdueCache(subFile[i]);
                }
            }
        }
    }


    /**
     * 获取图片的缓存目录
     * @return 目录名
     */
    private static String getCacheDir() {
        return sCacheDir;
    }

    private static ImageCache getImageCache() {
        return sImageCache;
    }
}

package com.garsavel.online_study.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * Bitmap loading and scaling.
 */
public class ImageUtil {

    /** Corner radius of GetRoundedCornerBitmap, in px. */
    private static final float ROUND_PX = 12f;

    /**
     * Scales bitmap to exactly w x h. A null bitmap gives null.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Decodes the file with the largest power-of-two sample size that still leaves the image at
     * least w x h, so a large picture is not loaded whole. Null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int w, int h) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (w > 0 && h > 0) {
            while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * A copy of bitmap with rounded corners. A null bitmap gives null.
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), ROUND_PX, ROUND_PX, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Loads the file and scales it to exactly w x h. Null for a null path or a file that cannot be
     * decoded.
     */
    public static Bitmap zoomBitmap(String path, int w, int h) {
        Bitmap bitmap = loadBitmap(path, w, h);
        if (bitmap == null) {
            return null;
        }
        return resizeImage(bitmap, w, h);
    }
}

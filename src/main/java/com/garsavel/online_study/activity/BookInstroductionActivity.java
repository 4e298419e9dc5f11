/*
 * Shows one book's details from the BookItem passed in the "data" extra: its title, and an
 * introduction passed through ToDBC and then StringFilter. The cover comes from getBitmap, which
 * asks getBitmapEx for the cached JPEG, then for a cover read from the book's local file, and
 * finally starts a background download. Until that download finishes the default cover is shown.
 * downloadIcon writes the cache file on a worker thread and posts back to the UI thread, where
 * getBitmap runs again and now finds the file.
 */
package com.garsavel.online_study.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ImageUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BookInstroductionActivity extends BaseFragmentActivity {
	
	private static final int COVER_IMG_W = 395;
	private static final int COVER_IMG_H = 560;
	
	private BookItem mBook = null;
	private Bitmap mCoverBmp = null;
	private RelativeLayout mBookLayout = null;
	private ImageView mCoverView = null;
	private TextView mBookInfo = null;
	private TextView mBookName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_book_instro);

		Intent intent = getIntent();
		// The starting intent must carry a BookItem under "data"; initView and setBackground both
		// read mBook and fail on null.
		mBook = (BookItem)intent.getSerializableExtra( "data");
		initView();
		setBackground();
	}
	
	@Override
	public boolean showInterntWaring() {
		return false;
	}

	// Converts spaces to ideographic spaces and other printable ASCII characters to their full-width forms
	public static String ToDBC(final String strInput)
	{
	    // Works on a copy of the characters. Any printable character below U+007F other than a space is
	    // shifted by 65248 (0xFEE0) to its full-width form, so 'A' (0x41) becomes U+FF21 and '!'
	    // (0x21) becomes U+FF01.
	    char [] c = strInput.toCharArray();
	    for (int i = 0; i < c.length; i++)
	    {
	        if (c[i] == ' ')
	        {
	            c[i] = '\u3000';
	            continue;
	        }

	        if (c[i] > ' ' && c[i] < '\u007f')
	            c[i] = (char) (c[i] + 65248);
	    }
	    return new String(c);
	}
	
	/**
	 * In initView this runs after ToDBC and maps some full-width punctuation back to ASCII: ToDBC
	 * turns "Hi!" into "Ｈｉ！", and this then returns "Ｈｉ!". 【 】 become [ ] and 『 』 are removed.
	 * trim only drops characters up to U+0020, so the ideographic spaces made by ToDBC stay.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException
	{

		String regEx = "【";
		Pattern p = Pattern.compile(regEx);
		// 这里把想要替换的字符串传进来
		Matcher m = p.matcher(str);
		str = m.replaceAll("[");

		regEx = "】";
		p = Pattern.compile(regEx);
		m = p.matcher(str);
		str = m.replaceAll("]");

		regEx = "！";
		p = Pattern.compile(regEx);
		m = p.matcher(str);
		str = m.replaceAll("!");

		regEx = "[『』]";
		p = Pattern.compile(regEx);
		m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	private void initView() {
		mBookLayout = (RelativeLayout) findViewById(R.id.book_instro_bk);
		mCoverView = (ImageView) findViewById(R.id.book_logo);

		mBookInfo = (TextView)findViewById(R.id.intro_str);
		String tempstr = StringFilter(ToDBC(mBook.mIntro));
		mBookInfo.setText(tempstr);

		mBookName = (TextView)findViewById(R.id.title);
		mBookName.setText(mBook.mName);
		// getBitmap fills mCoverBmp synchronously; if it started a download, the cover set here is
		// replaced later through downloadIcon.
		getBitmap();
		mCoverView.setImageBitmap(mCoverBmp);

		findViewById(R.id.bt_prev_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	/**
	 * Runs on the worker thread started by getBitmapEx. It first creates the parent directories
	 * and an empty target file, giving up if creation throws, then streams the response body into
	 * the file in 128 KB chunks.
	 */
	private void downloadIcon( final String url, final String path) {
		File tmpFile = new File(path);

		if(!tmpFile.exists()) {
			try {
				if(!tmpFile.getParentFile().exists()) {
					tmpFile.getParentFile().mkdirs();
				}
				tmpFile.createNewFile();
			}
			catch (IOException e1) {
        		e1.printStackTrace();
        		return;
        	}
		}

		FileOutputStream fos = null;
		InputStream ism = null;
		try {
			fos = new FileOutputStream(path);
			HttpGet httpRequest = new HttpGet(url);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			ism = httpResponse.getEntity().getContent();
			if(ism == null) {
				Log.e( "downloadIcon", "download, get input stream failed, url: " + path);
				fos.close();
				return;
			}

			byte[] buf = new byte[128*1024];
			int dataRead;
			while((dataRead = ism.read(buf)) != -1) {
				fos.write(buf, 0, dataRead);
			}
			ism.close();
			fos.close();

			// View.post moves the reload onto the UI thread, where getBitmap now finds the written
			// cache file and decodes it.
			mCoverView.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			getBitmap();
	    			mCoverView.setImageBitmap(mCoverBmp);
	    		}
	    	});

		}
		catch( MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			closeQuietly(ism);
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns a cover bitmap or null, trying sources in order. The cached file
     * CACHE_DIR/images/<mIconCachePath>/<mId>.jpg is decoded at 395x560, and deleted if decoding
     * gives null so later calls fall through. Next, a local path ending in JXW or JXWX (any case)
     * is read with WebDtbEngine, any other with JwfdEngine. Last, a download to the cache path
     * starts and null is returned at once.
     */
    private Bitmap getBitmapEx() {
    	final String path = ConfigUtil.CACHE_DIR + "/images/" + mBook.mIconCachePath + "/" + mBook.mId + ".jpg";
		File tmpFile = new File(path);
		if(tmpFile.exists()) {
			Log.e( "getBitmapEx", "download, imagePathName: " + path + " exist");
			Bitmap bitmap = ImageUtil.loadBitmap(path,COVER_IMG_W,COVER_IMG_H);
			if(bitmap == null) {
				tmpFile.delete();
			}
			return bitmap;
		}
		
		if(mBook.mLocalPath != null) {
			BaseEngine engine;
			if(mBook.mLocalPath.toUpperCase().endsWith("JXW") || mBook.mLocalPath.toUpperCase().endsWith("JXWX")) {
				engine = new WebDtbEngine();	
			}
			else {
				engine = new JwfdEngine();
			}
			if(engine.open(mBook.mLocalPath)) {
				byte[] data = engine.getCoverImg();
				if( data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
					engine.close();
					Log.e( "getBitmapEx", "local wtb exist");
					return bitmap;
				}
				else {
					engine.close();
				}
			}
		}

		Log.e( "getBitmapEx", "mBook.mIconUrl: " + mBook.mIconUrl);

		if( mBook.mIconUrl != null) {
			new Thread(new Runnable() {
				public void run() {
					downloadIcon( mBook.mIconUrl, path);
				}
			}).start();
		}
    	return null;
    }
    
	/**
	 * Falls back to the def_book_cover drawable when getBitmapEx gives null, and to a 1x1 ALPHA_8
	 * placeholder if that also decodes to null. Only a decoded image is resized to 395x560 and
	 * given rounded corners.
	 */
	private void getBitmap() {
		Bitmap mOrginBmp = getBitmapEx();
		if(mOrginBmp == null) {
			mOrginBmp = BitmapFactory.decodeResource(getResources(), R.drawable.def_book_cover);
		}

		if(mOrginBmp != null)
			mCoverBmp = ImageUtil.GetRoundedCornerBitmap(ImageUtil.resizeImage(mOrginBmp,COVER_IMG_W,COVER_IMG_H));
		else
			mCoverBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

		if(mCoverBmp != null) {
			// Tagging the bitmap with the screen density keeps it from being rescaled between
			// densities when drawn.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			mCoverBmp.setDensity(dm.densityDpi);
		}
    }
	
	private void setBackground() {
		int index = 0;

		// charAt(3) needs mId to have at least four characters, or it throws
		// StringIndexOutOfBoundsException. B, D or E give index 1, C gives 2, anything else 0.
		switch(mBook.mId.charAt(3)){
		case 'B':
		case 'D':
		case 'E':
			index = 1;
			break;
		case 'C':
			index = 2;
			break;
		default:
			index = 0;
			break;
		}
		
		switch(index){
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}
	}

}

/*
 * An Activity that shows an HTML page in a WebView and reports presses on images. loadData fills
 * the template html/NewsDetail.html by replacing #title#, #time# and #content#, the last with the
 * text of html/test.html. It then loads the result with the assets folder as base URL. The touch
 * and long-click listeners both use WebView hit testing to tell whether the press landed on an
 * image, and then log its extra value.
 */
package com.garsavel.online_study.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.Toast;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("JavascriptInterface") 
public class StudentAnswerActivity extends Base2Activity implements OnClickListener, OnTouchListener, OnLongClickListener{
	private WebView mWebView = null;
	private float mDownX = 0.0f;
	private float mDownY = 0.0f;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView2(R.layout.activity_student_answer);
		initMainView();
		loadData();
	}

	private void initMainView(){
		setCaption(R.string.student_answer);
		mWebView = (WebView) findViewById2(R.id.main_view);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8") ;
		// Exposes this Activity to page scripts under the name javatojs.
		mWebView.addJavascriptInterface(this, "javatojs");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings webSettings = mWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setOnLongClickListener(this);
		mWebView.setOnTouchListener(this);
	}
	
	private void loadData(){
		try {
			String content = getStringFromAssets("html/test.html");
			String tmpHtml = getStringFromAssets("html/NewsDetail.html");
			tmpHtml = tmpHtml.replace("#title#", "测试Html图文混排");
			tmpHtml = tmpHtml.replace("#time#", "发表时间:19901195 查看:255");
			tmpHtml = tmpHtml.replace("#content#", content);
			// With the asset base URL, relative references in the HTML resolve against the app's
			// assets.
			mWebView.loadDataWithBaseURL("file:///android_asset/", tmpHtml, "text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String getStringFromAssets(String fileName) throws IOException{  
        AssetManager am = getAssets();  
        InputStream in = am.open(fileName);
        try {
            return inputStream2String(in);
        } finally {
            in.close();
        }
    }
    /**
     * Reads in 4096-byte chunks until read returns -1, then decodes all bytes with the platform
     * default charset.
     */
    public static String inputStream2String(InputStream in) throws IOException {    
        ByteArrayOutputStream  out = new ByteArrayOutputStream();   
        byte[]  b = new byte[4096];        
        for  (int  n; (n=in.read(b))!=-1; ) {     
            out.write(b, 0 , n);      
        }      
        return out.toString();      
    }  

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_view:{
			
		}break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v == mWebView){
			WebView mWebView = (WebView)v;
			WebView.HitTestResult result = mWebView.getHitTestResult();
			if (result.getType() == HitTestResult.IMAGE_TYPE
					|| result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE
					|| result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				MyLog.log("保存这个图片！" + result.getExtra().toString());
			}
			// Returning true consumes every long press on the WebView, whether or not it hit an
			// image.
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == mWebView){
			WebView mWebView = (WebView)v;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				mDownX = event.getX();
				mDownY = event.getY();
				
				
			}break;
			case MotionEvent.ACTION_UP:{
				float x1 = mDownX;
				float y1 = mDownY;
				// The gesture counts as a tap only when the finger moved less than 5 pixels on
				// both axes. Down at (100, 200) and up at (103, 204) qualifies, but up at (106,
				// 200) does not.
				if(Math.abs(x1-event.getX()) < 5.0f &&
						Math.abs(y1-event.getY()) < 5.0f){
					WebView.HitTestResult result = mWebView.getHitTestResult();
					if (result != null
							&& (result.getType() == HitTestResult.IMAGE_TYPE
									|| result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE || result
										.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
						MyLog.log("保存这个图片！" + result.getExtra().toString());
						Toast.makeText(this, "保存这个图片！" + result.getExtra().toString(), 10).show();
					}
				}
			}break;

			default:
				break;
			}
			
			// Returning false leaves the event to the WebView, so its own touch handling still
			// runs.
			return false;
		}else
			return false;
	}
}

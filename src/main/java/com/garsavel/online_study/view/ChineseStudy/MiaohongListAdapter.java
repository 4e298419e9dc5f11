/*
 * Supplies the pages of a horizontal hanzi pager, each a LinearLayout wrapping one HanziView.
 * Pages are built on the first getView for their position and then kept in mViewList. Building a
 * page reads HanziView attributes from the hanzi_attrs XML. searchHanzi then fetches stroke data
 * from the MiaoHongEngine and dictionary data from the JwarEngine singleton, opening the
 * dictionary file first if its handle is 0. The view, stroke and dictionary lists are parallel and
 * indexed by the same position. release() frees every built HanziView and empties the page cache.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsavel.engine.JwarEngine;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;

public class MiaohongListAdapter extends HanziHorizontalPageListView.HZListAdapter{
	private Context mContext = null;
	private MiaoHongEngine mMiaoHongEng;
	private MagicHanziEngine mMagicHZEng;
	/**
	 * Page cache indexed by position; an entry stays null until getView builds that page.
	 */
	private ArrayList<LinearLayout> mViewList;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Scratch fields shared by getHanziView, makeNewPage and getView, so each call overwrites what
	 * the previous one left.
	 */
	LinearLayout parent;
	LinearLayout root;
	LinearLayout view;
	
	private ArrayList<HanziItem> mHanziList;
	private ArrayList<MiaohongHanzi> mMHHzList;
	private ArrayList<MagicHanzi> mMagicHzList;
	
	private static final String TAG = "MiaohongListAdapter";

	/**
	 * Pre-fills all three caches with one null per hanzi, so later set(index) calls stay in range;
	 * for example, 3 items give three lists of size 3.
	 */
	public MiaohongListAdapter(Context c, ArrayList<HanziItem> hlist,
			MiaoHongEngine mhEng, MagicHanziEngine mhzhegEng, 
			int width, int height){
		this.mContext = c;
		this.mMiaoHongEng = mhEng;
		this.mMagicHZEng = mhzhegEng;
		this.mWidth = width;
		this.mHeight = height;
		this.mHanziList = hlist;
		mViewList = new ArrayList<LinearLayout>();
		for(int i = 0; i < hlist.size(); i ++){
			mViewList.add(null);
		}
		
		mMHHzList = new ArrayList<MiaohongHanzi>();
		mMagicHzList = new ArrayList<MagicHanzi>();
		for(int i = 0; i < hlist.size(); i ++){
			mMHHzList.add(null);
			mMagicHzList.add(null);
		}
	}
	
	@Override
	public int getCount() {
		// The count follows the page cache, so after release() clears it the pager sees 0 pages.
		if(mViewList != null){
			return mViewList.size();
		}
		else{
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		
		// Returns the dictionary data cached for that position, which is null until the page has
		// been built.
		if(mMagicHzList != null){
			if(position >=0 && position < mMagicHzList.size()){
				return mMagicHzList.get(position);
			}
			else{
				return null;
			}
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or past the cache size yields null instead of throwing.
		if(mViewList == null){
			return null;
		}
		else if(position >= mViewList.size()){
			return null;
		}
		view = mViewList.get(position);
		// Each page is built once and reused afterwards; convertView is not consulted.
		if(view == null){
			view = makeNewPage(position);
			mViewList.set(position, view);
		}
		return view;
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
	}

	/**
	 * Relies on makeNewPage adding the HanziView as child 0; a page not yet built yields null.
	 */
	public HanziView getHanziView(int position){
		parent = mViewList.get(position);
		if(parent != null){
			//从linearlayout父布局获取指定HanziView
			return (HanziView)(parent.getChildAt(0));
		}
		return null;
	}
	
	/**
	 * Fills hv from the cached lookups for index, querying the engines only when the cached stroke
	 * data is still missing.
	 */
	private void searchHanzi(HanziView hv, int index) {
		HanziItem pHanzi = mHanziList.get(index);
		MiaohongHanzi mhHanzi = mMHHzList.get(index);
		MagicHanzi magicHanzi = mMagicHzList.get(index);
		
		if (magicHanzi == null) {
			magicHanzi = new MagicHanzi();
		}
		Log.e("zzj","mhHanzi="+mhHanzi+",magicHanzi="+magicHanzi+"");
		if(mhHanzi == null || magicHanzi == null){
			mhHanzi = mMiaoHongEng.search(pHanzi.mHanzi);
			Log.e("zzj","hz="+pHanzi.mHanzi+",p="+pHanzi.mPinyin);
			String pin = pHanzi.mPinyin;
			if(pHanzi.mPinyin != null){
			    pHanzi.mPinyin.replace("g", "\u0261");
			}
			
			// 字典未打开时按顺序查找字典文件位置
			if(JwarEngine.getInstance().mHandle==0l){
				String path="/system/etc/ansystem/词典/汉字字典.JWDIC";
				File file=new File(path);
				if(file.exists()){
					
				}else{
					path="/mnt/oem/ansystem/词典/汉字字典.JWDIC";
					file=new File(path);
					if(file.exists()){
						
					}else{
						// The external-storage path is used without checking that the file exists.
						path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/ansystem/词典/汉字字典.JWDIC";
					}
				}
				JwarEngine.getInstance().open(path);
			}
				
			// The result's "l" array lists dictionary entries for the character; a single entry is
			// used directly, and otherwise the entry whose "py" equals the item's pinyin is
			// chosen.
			JSONObject jsonObject3=JwarEngine.getInstance().searchKeyHanZiWord(pHanzi.mHanzi);
			if(jsonObject3!=null){
				JSONArray jsonArray4=jsonObject3.getJSONArray("l");
				if(jsonArray4.size()==1){
					JSONObject jsonObject2=jsonArray4.getJSONObject(0);
					Log.e("zzj","hanzi_new:"+jsonObject2.toJSONString());
					if(jsonObject2!=null){
						magicHanzi=setHanZiInfo(jsonObject2);
					}
				}else{
					Log.e("hanzi_new","..333");
					JSONObject jsonObject8=new JSONObject();
					// With several readings the last matching entry wins; if none matches, the
					// empty object is passed on and setHanZiInfo returns a blank MagicHanzi.
					for(int i=0;i<jsonArray4.size();i++){
						int id=jsonArray4.getJSONObject(i).getInteger("id");
						JSONObject jsonObject6=JwarEngine.getInstance().getItemObject(JwarEngine.TOP_CLASSIFY_GALL, id);
						String py=jsonObject6.getString("py");
						if(pHanzi.mPinyin != null && pHanzi.mPinyin.equals(py)){
							jsonObject8=jsonArray4.getJSONObject(i);
						}
					}
					if(jsonObject8!=null){
						magicHanzi=setHanZiInfo(jsonObject8);
					}
				}
				
				// Results are cached only when the dictionary returned something, so a failed
				// lookup is retried the next time the page is built.
				mMagicHzList.set(index, magicHanzi);
				mMHHzList.set(index,mhHanzi);
			}else{
				Log.e("hanzi_new","暂无数据");
			}
		}
		
		// The engines are attached before the null check, so the view has them even when a toast
		// is shown.
		hv.setEngine(mMiaoHongEng, mMagicHZEng);

		if (mhHanzi == null || magicHanzi == null) {
			Toast.makeText(mContext, "资源为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The view text is set only when an explanation exists; the loop copies it character by
		// character into an equal string.
		if (magicHanzi.mExplain != null) {
			char[] charArray = magicHanzi.mExplain.toCharArray();
			StringBuffer buffer = new StringBuffer();
			for (char aCharArray : charArray) {
				buffer.append(aCharArray);
			}
			magicHanzi.mExplain = buffer.toString();
			hv.setText(mhHanzi, magicHanzi);
        }
	}


	/**
	 * Converts one "l" entry into a MagicHanzi: "{}" gives an empty object, and otherwise the
	 * entry's id fetches the full record, whose fields are copied over.
	 */
	private MagicHanzi setHanZiInfo(JSONObject jsonObject2) {
		MagicHanzi magicHanzi = new MagicHanzi();
		if("{}".equals(jsonObject2.toJSONString())){
			return magicHanzi;
		}
		Log.e("zzj","hanzi_new:"+jsonObject2.toJSONString());
		int id=jsonObject2.getInteger("id");
		String hz=jsonObject2.getString("hz");
		
		JSONObject jsonObject=JwarEngine.getInstance().getItemObject(JwarEngine.TOP_CLASSIFY_GALL, id);
		
		JSONArray jsonArray=new JSONArray();
		
		String py=jsonObject.getString("py");
		String ft=jsonObject.getString("ft");
		String bh=jsonObject.getString("bh");
		String shy=jsonObject.getString("shy");
		String zj=jsonObject.getString("zj");
		String cy=jsonObject.getString("cy");
		String bsh=jsonObject.getString("bsh");
		String jxing=jsonObject.getString("jxing");
		String jg=jsonObject.getString("jg");
		// getIntValue yields 0 when the "py.mp3" key is absent.
		int py_mp3=jsonObject.getIntValue("py.mp3");
		JSONArray hz_png=jsonObject.getJSONArray("hz.png");
		
		magicHanzi.pyVoice=py_mp3;
		magicHanzi.mPinYin=py;
		magicHanzi.mHanzi=hz;
		magicHanzi.mBihua=bh;
		magicHanzi.mBushou=bsh;
		magicHanzi.mExplain=shy;
		magicHanzi.mStructure=jg;
		// The split pinyin receives the same unsplit "py" string.
		magicHanzi.mSplitPinYin=py;
		Log.e("zzj","hanzi_new:"+magicHanzi);
		return magicHanzi;
	}

	@SuppressLint("NewApi")
	private LinearLayout makeNewPage(int page) {		
		// The page root fills the pager size given to the constructor and centres its child.
		root = new LinearLayout(mContext);
		ViewGroup.LayoutParams lp = 
				new ViewGroup.LayoutParams(mWidth, mHeight);
		root.setGravity(Gravity.CENTER);
		root.setLayoutParams(lp);
		
		// Scans the layout XML for the HanziView element so the view is built with that element's
		// attributes; if none is found, attrs stays bound to the parser's final position.
		XmlResourceParser parser = mContext.getResources().getXml(R.layout.hanzi_attrs); //解析hanzi_attrs布局以取得HanziView的属性
		AttributeSet attrs = Xml.asAttributeSet(parser);
		HanziView hz;
        int eventType = 0;
        do {
        	try {
				eventType = parser.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
            //判断当前事件是否是标签元素开始事件
            if (eventType == XmlPullParser.START_TAG) {

                //判断开始标签元素是否是HanziView
                if (parser.getName().equals("com.garsavel.online_study.view.ChineseStudy.HanziView")) {
                    attrs = Xml.asAttributeSet(parser);
                    break;
                }

            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
        // The AttributeSet reads from the live parser, so the view must be constructed before the
        // parser is closed.
        hz = new HanziView(mContext, attrs);
        parser.close();
		
		LinearLayout.LayoutParams llp = 
	        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setLayoutDirection(LinearLayout.HORIZONTAL);
		hz.setLayoutParams(llp);
		
		searchHanzi(hz, page);

		// The tag combines a prefix with the page number, for example "HanziView_3" for page 3.
		hz.setTag("HanziView_"+page);
		root.addView(hz);
 
		Log.e(TAG, "===========make new page=======================");
		return root;
	}
	
	/**
	 * Only pages that were built hold a HanziView to release; clearing the cache makes getCount
	 * return 0 and getView return null.
	 */
	public void release() {
		for (int i = 0; i < mViewList.size(); i++) {
			LinearLayout linearLayout = mViewList.get(i);
			if(linearLayout != null){
				View tmpView = linearLayout.getChildAt(0);
				if (tmpView instanceof HanziView) {
					HanziView hanziView = (HanziView) mViewList.get(i).getChildAt(0);
					hanziView.release();
				}
			}
		}
		mViewList.clear();
	}
}

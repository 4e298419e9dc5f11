/*
 * Hosts a stack of KaiKouBaoContainer subpages inside one FrameLayout and swaps the visible one as
 * the user moves from the mode chooser to a text chooser and on to the listen, read, play and
 * recite screens. onDetailInfoLoadOK fills mDataMap with items keyed by the type attribute of
 * their module XML, and gotoTextChoose looks a mode's item up in that map. Each goto method builds
 * a new subpage, most of them push it at index 0 of mViewStackData, and changePage attaches it.
 * pageOnKeyDown pops the stack on back. A static handler shows or hides the title strip, and
 * onStop and onDestroy pause or destroy the subpages held in fields and on the stack.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IKaiKouBaoChangePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.KaiKouBaoContainer;
import com.garsavel.online_study.view.KaiKouBaoListenText;
import com.garsavel.online_study.view.KaiKouBaoModeChooesView;
import com.garsavel.online_study.view.KaiKouBaoPlayText;
import com.garsavel.online_study.view.KaiKouBaoPlayTextOfChooseRole;
import com.garsavel.online_study.view.KaiKouBaoReadText;
import com.garsavel.online_study.view.KaiKouBaoReciteTextOfHelp;
import com.garsavel.online_study.view.KaiKouBaoReciteTextOfPrepare;
import com.garsavel.online_study.view.KaiKouBaoReciteTextOfRecord;
import com.garsavel.online_study.view.KaiKouBaoTextChooes;
import com.garsavel.online_study.view.KaiKouBaoTryRecite;
import com.garsavel.online_study.view.KaiKoubaoPlayResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 口袋开口笑主页面
 */
public class KaiKouBaoPage extends ExercisePage implements IKaiKouBaoChangePage{
	private TextView mModename = null;
	private LinearLayout mBooknamebounced = null;
	private LinearLayout mlinearBackground = null;// 书本
	private FrameLayout mViewContainer = null;
	/**
	 * Index 0 is the top of the stack. The mode chooser added in initView stays at the bottom, and
	 * the back key never pops it.
	 */
	private ArrayList<KaiKouBaoContainer> mViewStackData = null;// 视图栈
	private final int ANIMATIONTIME_SHOW = 800;
	private final int ANIMATIONTIME_HIED = 500;
	private KaiKouBaoChangeContainerTool mTool = null;
	private ArrayList<ExerciseItem> mDirectoryItem = null;
	KaiKouBaoListenText listenText;
	KaiKouBaoPlayText playText;
    KaiKouBaoReciteTextOfPrepare reciteprepare;
    KaiKouBaoReadText readText;
	private HashMap<String, ExerciseItem> mDataMap = null;
	private KaiKouBaoContainer mContainer = null;
	/**
	 * Static so that the static mHandler can reach it. onDestroy clears it only while it still
	 * points at this page's view.
	 */
	private static FrameLayout layoutTextTitle;
	private Thread mThreadDialog = null;	
	private Message message = null;
	KeyEvent event = null;
	Activity activity;

	public KaiKouBaoPage(Activity context, IPopupView popupListener) {
		super(context,R.layout.kaikoubao_main,popupListener);
		// initData must run before initView, because initView pushes onto mViewStackData and hands
		// mDataMap to the mode chooser. The chooser gets the same map object before any data has
		// loaded, so entries added later land in that object.
		initData();
		initView();		
		this.activity = context;
		
		// 主页面与容器页面动画控制的辅助类
		mTool = KaiKouBaoChangeContainerTool.getInstance(this);
		mTool.release();
		// After release, getInstance is called again, and the page keeps the instance returned by
		// this second call.
		mTool = KaiKouBaoChangeContainerTool.getInstance(this);
	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> mDirectoryItem) {		
		// An empty list returns at once and leaves the map as it was.
		if(mDirectoryItem.size() == 0){
			return;
		}
		for (ExerciseItem item : mDirectoryItem) {
			// Items whose XML yields no module type are skipped. If a later item has the same type
			// as an earlier one, it replaces the earlier one under that key.
			String title = parseType(item.mContent);
			if (title != null) {				
				mDataMap.put(title, item);
			}
		}
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> mDirectoryItem) {
	}

	/**
	 * Returns the type attribute of the last module start tag it reads, for example "X" for
	 * <module type="X"/>. The result is null when the input is null or has no module tag. On a
	 * parse error it returns whatever type was found before the error.
	 */
	private String parseType(String xmldata) {
		if (xmldata == null) {
			return null;
		}
		
		// 解析XML获得Module的type
		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		String type = null;
		try {
			// The string is encoded as UTF-8 and declared as UTF-8, so Chinese type values such as
			// 听课文 survive as map keys.
			parser.setInput(new ByteArrayInputStream(xmldata.getBytes("utf8")), "UTF-8");
			// 文档开始
			eventType = parser.getEventType();
			String tagName;
						
			parser.getText();
			
			// 逐个节点分析
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 元素节点
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals("module")) {
						type = parser.getAttributeValue(null, "type");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				// next() advances one event at a time, and the loop stops at END_DOCUMENT.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return type;
	}

	/* 初始化栈 */
	private void initData() {
		if (mViewStackData == null) {
			mViewStackData = new ArrayList<KaiKouBaoContainer>();
		}
		if (mDataMap == null) {
			mDataMap = new HashMap<String, ExerciseItem>();
		}
	}

	/**
	 * 子容器视图切换
	 * 
	 * @param newPage
	 *            目标页面
	 * @param pause
	 *            是否暂停当前页面
	 */
	private void changePage(KaiKouBaoContainer newPage, boolean pause) {
		// If the container is missing, nothing happens and mContainer keeps pointing at the old
		// page.
		if (mViewContainer != null) {
			// The back-key path passes false, because the page it leaves has already been
			// destroyed there.
			if (mContainer != null && pause) {
				mContainer.onPause();
			}
			// Only one subpage layout is attached at a time.
			mViewContainer.removeAllViews();
			mViewContainer.addView(newPage.getmLayout());
			mViewContainer.requestFocus();
			// mContainer tracks the page that is shown. For pages that are never pushed (play
			// text, prepare, result), it differs from the stack top.
			mContainer = newPage;
		}
	}

	private void initView() {
		mModename = (TextView) findViewById(R.id.name_kkb);
		layoutTextTitle = (FrameLayout) findViewById(R.id.layoutTextTitle);
		//课文背景
		mlinearBackground = (LinearLayout) findViewById(R.id.linearBackground);
		// 课文跳动
		mBooknamebounced = (LinearLayout) findViewById(R.id.kkb_main_bounced);
		// The handler is created on the constructor's thread and reveals the bouncing book name
		// after 1000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showView(mBooknamebounced);
			}
		}, 1000);
		// 容器
		mViewContainer = (FrameLayout) findViewById(R.id.container_kkb);
		KaiKouBaoModeChooesView modeChooesView = new KaiKouBaoModeChooesView(
				mContext, mDataMap);
		// mContainer is still null here, so there is nothing to pause.
		changePage(modeChooesView, true);
		mViewStackData.add(modeChooesView);
	}

	
	
	
	private void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Created at class load. Message 0xfc hides the title strip and 0xfd shows it. Messages are
	 * ignored once layoutTextTitle is null.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (layoutTextTitle == null) {
				return;
			}
			switch (msg.what) {
			case 0xfc:
				layoutTextTitle.setVisibility(View.INVISIBLE);
				break;
			case 0xfd:
				layoutTextTitle.setVisibility(View.VISIBLE);
				break;
			}
		}
	};	
	
	/**
	 * 模式选择
	 */
	@Override
	public void gotoTextChoose(int modeType, HashMap<String, ExerciseItem> mDataMap) {
		// An unknown modeType leaves the title text unchanged and passes a null item to the text
		// chooser. A map key that no module type produced also gives null.
		ExerciseItem exerciseItem = null;
		switch (modeType) {
		case KaiKouBaoModeChooesView.MODE_LISTEN:
			mModename.setText(R.string.listentext);
			exerciseItem = mDataMap.get("听课文");
			break;
		case KaiKouBaoModeChooesView.MODE_READ:
			mModename.setText(R.string.readtext);
			exerciseItem = mDataMap.get("读课文");
			break;
		case KaiKouBaoModeChooesView.MODE_PLAY:
			mModename.setText(R.string.playtext);
			exerciseItem = mDataMap.get("演课文");
		    break;
		case KaiKouBaoModeChooesView.MODE_RECITE:
			mModename.setText(R.string.recitetext);
			exerciseItem = mDataMap.get("背课文");
			break;
		}
		if (mViewContainer != null) {
			/** 二级导航页面 */
			KaiKouBaoTextChooes textChooes = new KaiKouBaoTextChooes(mContext,exerciseItem);
			Log.e("zzj", "textChooes="+textChooes);
			textChooes.setmModeType(modeType);
			mViewStackData.add(0, textChooes);
			changePage(textChooes, true);
		}
	}
	
	/**
	 * 第一个进入页：听课文进入页
	 */
	@Override
	public void gotoListenText(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			listenText = new KaiKouBaoListenText(mContext,data);
			mViewStackData.add(0, listenText);
			changePage(listenText, true);
		}
	}
	
	/**
	 * 第一个和第二个进入页：读课文进入页
	 */
	@Override
	public void gotoReadText(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {			
			readText = new KaiKouBaoReadText(mContext,data);
			mViewStackData.add(0, readText);
			changePage(readText, true);
		}
	}
	/**
	 * 第一个和第二个进入页:演课文
	 */
	@Override
	public void gotoPlayTextOfchooseRole(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			// If the top of the stack is already a role chooser, that chooser is shown again
			// rather than stacking a duplicate.
			if (mViewStackData.get(0) instanceof KaiKouBaoPlayTextOfChooseRole) {
                changePage(mViewStackData.get(0), true);
            } else {
            	KaiKouBaoPlayTextOfChooseRole playTextOfchooseRole= new KaiKouBaoPlayTextOfChooseRole(
						mContext, data);
                mViewStackData.add(0, playTextOfchooseRole);
                changePage(playTextOfchooseRole, true);
            }
		}
	}
	/**
	 * 第三个进入页
	 */
	@Override
	public void gotoPlayText(KaiKouBaoBaseData data, int userRole) {
		if (mViewContainer != null) {
			// This page is not pushed, so on back it is destroyed because it differs from the
			// stack top.
			playText = new KaiKouBaoPlayText(mContext, userRole, data);
			changePage(playText, true);
		}
	}
	
	/**
	 * 第二个进入页:提示背课文页
	 */
	@Override
	public void gotoReciteTextOfHelp(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			KaiKouBaoReciteTextOfHelp reciteTextOfHelp= new KaiKouBaoReciteTextOfHelp(
					mContext, data);
			mViewStackData.add(0, reciteTextOfHelp);
			changePage(reciteTextOfHelp, true);
		}
	}

	/**
	 * 第三个进入页:准备背课页
	 * 
	 */
	@Override
	public void gotoReciteTextOfPrePare(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			// This page is not pushed. On back, pageOnKeyDown destroys it and keeps the stack top,
			// which is shown again.
			reciteprepare = new KaiKouBaoReciteTextOfPrepare(mContext,
					data);
			changePage(reciteprepare, true);
		}
	}

	/**
	 * 第四個进入页：试背课文
	 */
	@Override
	public void gotoReciteTextOfTryRecite(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			KaiKouBaoTryRecite reciteTextOfTryRecite= new KaiKouBaoTryRecite(mContext,
					data);
			mViewStackData.add(0, reciteTextOfTryRecite);
			changePage(reciteTextOfTryRecite, true);
		}
	}

	/**
	 * 第五个进入页：录音回放
	 */
	@Override
	public void gotoReciteTextOfRecord(KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			KaiKouBaoReciteTextOfRecord reciteTextOfRecord= new KaiKouBaoReciteTextOfRecord(mContext,data);
			mViewStackData.add(0, reciteTextOfRecord);
			changePage(reciteTextOfRecord, true);
		}
	}

	/**
	 *  参考得分
	 */
	@Override
	public void gotoKaiKoubaoPlayResult(int playScore, KaiKouBaoBaseData data) {
		if (mViewContainer != null) {
			KaiKoubaoPlayResult kaiKoubaoPlayResult = new KaiKoubaoPlayResult(mContext,playScore,data);
			changePage(kaiKoubaoPlayResult, true);
		}
	}
	
	@Override
	public boolean pageOnKeyDown(int keyCode, KeyEvent e) {
		this.event=e;
		// Trace for stack [tryRecite, help, textChooser, mode]. Back destroys and pops tryRecite
		// and shows help. If the prepare page is showing over help, the prepare page is destroyed,
		// nothing is popped, and help returns. If play text is showing over the role chooser, both
		// are destroyed and the role chooser is popped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("监听到返回键");
			// A size of 2 means the pop below returns to the mode chooser, so the book background
			// is hidden.
			if (mViewStackData.size() == 2) {
				mlinearBackground.setVisibility(View.INVISIBLE);
			}
			// At size 1 only the mode chooser remains, and control falls through to leaving the
			// activity.
			if(mViewStackData.size() > 1) {
				if(!(mViewStackData.get(0) == mContainer)){
					mContainer.onDestroy();
				}
				if(!(mContainer instanceof KaiKouBaoReciteTextOfPrepare)) {
					System.out.println("instanceof");
					mViewStackData.get(0).onDestroy();
					mViewStackData.remove(0);
				}
				// false is passed because the page being left was destroyed above.
				changePage(mViewStackData.get(0), false);
				mViewStackData.get(0).onResume();
				int  stackSize=mViewStackData.size();
				System.out.println("栈："+stackSize);
				return true;
			}
		}	
		// Volume keys return false, so the system still handles them.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reached only at the root. The helper is released and the activity handles back, and
			// super is still called afterwards.
			mTool.release();
			activity.onBackPressed();
		}
		return super.pageOnKeyDown(keyCode, e);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Only the four subpages kept in fields are paused.
		zanting();
	}
	
	// 暂停
	private void zanting() {
		if (listenText != null) {
			listenText.zanting();
		}
		if (playText != null) {
			playText.zanting();
		}
		if (reciteprepare != null) {
			reciteprepare.zanting();
		}
		if (readText != null) {
			readText.zanting();
		}
	}
	
	@Override
	public void onDestroy() {
		// The four field-held pages and the pages still on the stack are destroyed here. Pages
		// popped earlier were destroyed when they were popped.
		mTool.release();
		if (listenText != null) {
			listenText.onDestroy();
		}
		if (playText != null) {
			playText.onDestroy();
		}
		if (reciteprepare != null) {
			reciteprepare.onDestroy();
		}
		if (readText != null) {
			readText.onDestroy();
		}
		for (KaiKouBaoContainer page : mViewStackData) {
			// listenText and readText were destroyed just above. playText and reciteprepare are
			// never pushed, so each field page is destroyed once.
			if (page != listenText && page != readText) {
				page.onDestroy();
			}
		}
		// The field is static, so it is cleared only if it still holds this page's view. A view
		// set by a newer instance is kept.
		if (layoutTextTitle == findViewById(R.id.layoutTextTitle)) {
			layoutTextTitle = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}

/*
 * Shows an exercise module as HTML in a WebView. setExercise parses the exercise XML with dom4j,
 * setRootElement picks a parser for a module root by its type, and loadHtml places the parsed text
 * into a cached asset template. Links with the daodu scheme and sound button calls from the page
 * are forwarded to an OnOperactionListener when one is set, while every other link is swallowed.
 * Text selection callbacks are accepted but do nothing, and the action mode started for a
 * selection is refused by its callback.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.SelectMenuItemListener;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.parser.BaseParser;
import com.garsavel.online_study.parser.ChineseExplainParser;
import com.garsavel.online_study.parser.SyncShowParser;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.webview.SelectMenu;
import com.garsavel.online_study.view.webview.selectmark.TextSelectionSupport;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AncientPoemsShowView extends WebView implements TextSelectionSupport.SelectionListener  {
	private static final String BASE_URL = "file:///android_asset/html/";
	private static final String TAG = "SyncShowView";
	private static final Class<?> DEFAULT_PARSER = SyncShowParser.class;
	private static final boolean sEnableQCHY = false;
	
	private TextSelectionSupport mTextSelectionSupport;
    private ActionMode.Callback mActionModeCallback;
    private Context mContext;

    private ExerciseItem mExercise = null;
	private Element mElementRoot = null;
	private Object mParserResult = null;
	private String mQCHYText;
	
	private OnOperactionListener mOnOperationListener = null;	
	private static String sSyncShowHtml;
	private SelectMenuItemListener quciMenuListener = null;

	
	public AncientPoemsShowView(Context context) {
		super(context);
		mContext = context;
		init();

        //初始化配置WebView显示页面
		setUp();
	}

	public AncientPoemsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		setUp();
	}
	
	public AncientPoemsShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		setUp();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		ViewParent parent = getParent();
		if (parent == null) {
			return null;
		}
		// The caller's callback is replaced by CustomActionModeCallback, whose onCreateActionMode
		// returns false, so the system action bar for a selection never opens; with no parent, no
		// action mode starts.
		mActionModeCallback = new CustomActionModeCallback();
		return parent.startActionModeForChild(this, mActionModeCallback);
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条覆盖在内容之上
		
		WebSettings webSettings = this.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		//  优先使用缓存,对于过期的资源会重新从网络上获取 
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

	}

	private void setUp()
	{
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置WEBVIEW在安全来源的页面上是否允许加载非安全来源的内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		setWebViewClient(new WebViewClient() {

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(url != null && url.startsWith("daodu:"))
				{
					int addr = Integer.valueOf(url.substring("daodu://index=".length()));
					onDaoDuClick(addr);
				}
				return true;	// 不调用系统的URL查询
			}
		});
		
		SelectMenu menu = new SelectMenu();
		View menuLayout = LayoutInflater.from(mContext).inflate(R.layout.quci_menu_layout, null);
		menu.setContentView(menuLayout);

		menuLayout.findViewById(R.id.explain);
		menuLayout.findViewById(R.id.consult);
	}
	
	
	public void setExercise(ExerciseItem exercise)
	{
		mExercise = exercise;
		SAXReader reader = new SAXReader();
		Document document;
		
		try {
			// mContent must be XML; on a parse error the error is only printed and the page is
			// left as it was.
			document = reader.read(new StringReader(mExercise.mContent));
			setRootElement(exercise,document.getRootElement());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	public void setRootElement(ExerciseItem item,Element elementRoot) {
		this.mExercise = item;
		this.mElementRoot = elementRoot;
		if (mElementRoot == null)
			return;
			
		// Only a root named module loads a page; any other root is stored but nothing is shown.
		if (mElementRoot.getName().equals("module")) {
			String title = mElementRoot.attributeValue("title");
			String body = null;
				
			mParserResult = parseModule(mElementRoot);
			// A parser may return either ready HTML as a String or a BaseParser.Result whose main
			// text is used; anything else loads an empty body.
			if (mParserResult instanceof String)
				body = (String)mParserResult;
			else if (mParserResult instanceof BaseParser.Result) {
				BaseParser.Result result = (BaseParser.Result)mParserResult;
				body = result.getMainText();
			}
			
			loadHtml(title, body);
			return;
		}
	}
	
	public Object getParserResult(){
		return mParserResult;
	}
	
	public void setHtmlBody(String body) {
		loadHtml("", body);
	}

	//用页面模板生成网页并加载
	private void loadHtml(String title, String body) {
		try {
			// The template is read from assets once and cached in a static field shared by all
			// instances; each call replaces #title# and #body# in a copy, with null becoming
			// empty.
			if (sSyncShowHtml == null)
				sSyncShowHtml = BaseParser.getStringFromAssets(this.getContext(),"html/SyncShow.html");
			
			String htmlContent = sSyncShowHtml.replace("#title#", title == null ? "" : title);
			htmlContent = htmlContent.replace("#body#", body == null ? "" : body);

			Log.d(TAG, "loadHtml: "+htmlContent);
			// The asset html folder is the base URL, so relative links in the template and body
			// resolve to files there.
			this.loadDataWithBaseURL(BASE_URL, htmlContent, "text/html", "utf-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilt on each parseModule call so that it lines up, entry for entry, with the chosen type
	 * list.
	 */
	private Class<?>[] PARSER_LIST = null;
	private Object parseModule(Element module) {
		String type = module.attributeValue("type");
		String[] typeList = getContext().getResources().getStringArray(R.array.exercise_type);
		// Builds whose customApk starts with dsxt use another type list, where
		// ChineseExplainParser sits at index 10 instead of 11.
		if(MyApp.customApk.startsWith("dsxt"))
		{
			typeList = getResources().getStringArray(R.array.exercise_type_ds);
			PARSER_LIST = new Class[]{
					BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,
					BaseParser.class,
					SyncShowParser.class,
					BaseParser.class,
					ChineseExplainParser.class,
					BaseParser.class,
			
			};
		}else{
			PARSER_LIST = new Class[]{
					BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,BaseParser.class,
					BaseParser.class,
					SyncShowParser.class,
					BaseParser.class,
					BaseParser.class,
					ChineseExplainParser.class,
					BaseParser.class,
			
			};
		}

		// 按题型在类型列表中的位置选用解析器
		Class<?> parserClass = DEFAULT_PARSER;


		// The type's position in the string array selects the parser at the same index, so a type
		// at index 8 picks SyncShowParser; an unknown type keeps DEFAULT_PARSER.
		int i = 0;
		for (String typeString : typeList) {
			if (typeString.equals(type)) {
				parserClass = PARSER_LIST[i];
				break;
			}
			i++;
		}
		
		try {
			// The parser must declare a public parseModule(Element, Context, ExerciseItem). The
			// view is passed as receiver, which Method.invoke ignores only for a static method,
			// and any reflection failure yields an empty string.
			Method m = parserClass.getMethod("parseModule", Element.class,Context.class,ExerciseItem.class);
			if (m == null)
				return "";
			
			return m.invoke(this, module, this.getContext(),mExercise);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private void onDaoDuClick(int position) {
		if (mOnOperationListener != null)
			mOnOperationListener.onDaoDuClick(position);
	}

	@Override
	public void jsOnSoundButtonClick(String id) {
		// The position is the number after the last underscore of the button id, so sound_12 gives
		// 12; the id is expected to end in digits.
		int position = Integer.valueOf(id.substring(id.lastIndexOf('_') + 1));
		if (mOnOperationListener != null)
			mOnOperationListener.onSoundClick(position);
	}

	private class CustomActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			default:
				break;
			}
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}
	
	/**
	 * Implemented by hosts that react to daodu link indexes and sound button positions from the
	 * page.
	 */
	public static interface OnOperactionListener{
		void onDaoDuClick(int position);
		void onSoundClick(int position);
	}

	@Override
	public void startSelection() {
	}

	@Override
	public void endSelection() {
	}

	@Override
	public void selectionChanged(String interimSelection) {
	}

	@Override
	public void selectInfo(String zh, int left, int right) {
	}

	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
}

/*
 * Renders one exercise in a WebView. setExercise parses the exercise's XML content, setRootElement
 * picks a parser by the module's type attribute, and loadHtml fills a cached HTML template from
 * the assets folder with the parsed title and body. The page reports back through daodu: links and
 * jsOnSoundButtonClick, which go to the OnOperactionListener's onDaoDuClick and onSoundClick. The
 * show, hide, reset and select methods drive the page by running JavaScript in it. The
 * constructors run init and then setUp, so JavaScript and zoom are configured before any content
 * loads.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.SelectMenuItemListener;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.parser.BaseParser;
import com.garsavel.online_study.parser.ChineseExplainParser;
import com.garsavel.online_study.parser.SyncShowParser;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.webview.SelectMenu;
import com.garsavel.online_study.view.webview.selectmark.TextSelectionSupport;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class SyncShowView extends WebView implements TextSelectionSupport.SelectionListener {

	private static final String	TAG				= "SyncShowView";
	private static final boolean	sEnableQCHY		= false;
	/**
	 * Parser used when the module's type attribute matches no entry in the exercise type array.
	 */
	private static final Class<?>	DEFAULT_PARSER	= SyncShowParser.class;

	private ExerciseItem							mExercise				= null;
	private Element								mElementRoot			= null;
	private Object									mParserResult			= null;
	private OnOperactionListener					mOnOperationListener	= null;
	private SelectMenuItemListener				quciMenuListener		= null;
	/**
	 * Rebuilt on every parseModule call; position i holds the parser for the i-th string of the
	 * chosen type array, so its order must follow that resource.
	 */
	private Class<?>[]								PARSER_LIST				= null;
	private Context mContext;
	private static final String BASE_URL = "file:///android_asset/html/";
	/**
	 * Template text shared by all instances; it is read from assets on the first successful
	 * loadHtml and reused afterwards.
	 */
	private static String sSyncShowHtml;

	public SyncShowView(Context context) {
		super(context);
		mContext = context;
		init();
		setUp();
	}

	public SyncShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		setUp();
	}

	public SyncShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
		setUp();
	}


	private ActionMode.Callback mActionModeCallback;

	private TextSelectionSupport mTextSelectionSupport;

	private String mQCHYText;

	/**
	 * Without a parent nothing can host the mode, so null is returned; otherwise the mode starts
	 * with CustomActionModeCallback, whose onCreateActionMode returns false, so the selection
	 * action mode is aborted.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback cb) {
		ViewParent parent = getParent();
		if (parent == null) {
			return null;
		}
		mActionModeCallback = new CustomActionModeCallback();
		return parent.startActionModeForChild(this, mActionModeCallback);
	}

	@Override
	public void selectionChanged(String text) {

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Returning false from onCreateActionMode aborts the mode, so the other callbacks here are not
	 * reached for it.
	 */
	private class CustomActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater();
				return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			default:
				break;
			}
			return false;
		}


		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}

	/**
	 * 显示所有的小喇叭图标
	 * 需要在页面加载完成后设置
	 */
	public void showAllSoundButton() {
		loadUrl("javascript:soundbutton.showAllSoundButton()");
	}
	
	/**
	 * 隐藏所有的小喇叭图标
	 */
	public void hideAllSoundButton() {
		loadUrl("javascript:soundbutton.hideAllSoundButton()");
	}
	/**
	 * 重置小喇叭图标
	 * (恢复小喇叭切换之前的图标)
	 */
	public void resetSoundButton() {
		loadUrl("javascript:soundbutton.resetSoundButton()");
	}
	
	/**
	 * 选择这个句子
	 * @param arg 句子索引
	 */
	public void selectJuZi(int arg) {
        // The index is inserted as a bare number, e.g. 3 gives javascript:syncshow.juzi.play(3);,
        // and runs in whatever page is currently loaded.
        loadUrl(String.format("javascript:syncshow.juzi.play(%s);", arg));
	}
	
	/**
	 * 设置操作监听
	 * @param listener 监听器
	 */
	public void setOnOperationListener(OnOperactionListener listener) {
		mOnOperationListener = listener;
	}
	
	/**
	 * 初始化
	 */
	@SuppressLint("ResourceAsColor")
	private void init() {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setBackgroundColor(Color.parseColor("#FFF1E4"));
		WebSettings settings = this.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		// Pinch zoom is supported, but the on-screen zoom buttons are hidden.
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUp() {
        WebSettings settings = this.getSettings();
        // The javascript: calls and the page's callbacks depend on JavaScript being enabled.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("daodu:")) {
                    int index = Integer.valueOf(url.substring("daodu://index=".length()));
                    SyncShowView.this.onDaoDuClick(index);
                }
                // Returning true for every URL keeps the WebView on the rendered exercise, whether
                // or not the link was a daodu one.
                return true;
            }

        });

		SelectMenu selectMenu = new SelectMenu();
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.quci_menu_layout, null);
		selectMenu.setContentView(contentView);
		contentView.findViewById(R.id.explain);
		contentView.findViewById(R.id.consult);

	}

    /**
     * addJavascriptInterface exposes the object to page JavaScript under the given name for pages
     * loaded after the call, so call it before setExercise or setHtmlBody.
     */
    public void setJSInterface(Object object, String name) {
        this.addJavascriptInterface(object, name);
    }
	
	/**
	 * 设置练习
	 * @param exercise
	 */
	public void setExercise(ExerciseItem exercise) {
		// The exercise is stored before parsing, so it stays set even when the XML fails to parse
		// and nothing is loaded.
		this.mExercise = exercise;

        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = null;
		
		try {
            MyLog.eLength("516168231", "-1-" + JSON.toJSONString(mExercise.mContent));
            doc = reader.read(new StringReader(mExercise.mContent));
		} catch (DocumentException e) {
			// On a parse error setRootElement is skipped and the previously shown page stays.
			e.printStackTrace();
			return;
		}
		setRootElement(exercise, doc.getRootElement());
	}
	
	/**
	 * 设置解析的结构
	 * @param element
	 */
	public void setRootElement(ExerciseItem exerciseItem, Element element) {

        MyLog.eLength("4865151653", "-1-" + JSON.toJSONString(exerciseItem));
                this.mExercise = exerciseItem;
		this.mElementRoot = element;
		// 如果是module结构
		if (mElementRoot == null || !mElementRoot.getName().equals("module")) {
			return;
		}
		// 标题
		String title = element.attributeValue("title");
		// 解析
		mParserResult = parseModule(mElementRoot);
		// The parser may return plain HTML text or a BaseParser.Result; any other type leaves body
		// null, which makes loadHtml load an empty page.
		String body = null;
		if (mParserResult instanceof String) {
			body = (String) mParserResult;
		} else if (mParserResult instanceof BaseParser.Result) {
			body = ((BaseParser.Result) mParserResult).getMainText();
		}
        MyLog.eLength("8515646165", "-2-" + body);
        loadHtml(title, body);
	}
	
	public Object getParserResult() {
		return mParserResult;
	}
	
	public void setHtmlBody(String body) {
		loadHtml("", body);
	}
	
	private void loadHtml(String title, String body) {
		try {
			// The template is read once and cached; an IOException is only logged, leaving no page
			// loaded and the cache null, so the next call tries again.
			if (sSyncShowHtml == null) {
				sSyncShowHtml = BaseParser.getStringFromAssets(getContext(), "html/SyncShow.html");
			}
			String html = sSyncShowHtml;
			
			// All three must be non-null, or an empty page is loaded; setHtmlBody passes an empty
			// title, so only #body# gets content.
			if ((html != null) && (title != null) && (body != null)) {
				html = html.replace("#title#", title).replace("#body#", body);
			} else {
				html = "";
			}

            MyLog.eLength("6156651133", "-1-" + BASE_URL + "-" + html);

            // With this base URL, relative references in the template resolve against the assets
            // html folder.
            loadDataWithBaseURL(BASE_URL, html,"text/html", "utf-8", null);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析节点
	 * @param moduleElement
	 * @return
	 */
	private Object parseModule(Element moduleElement) {
		// The type is matched against a string array resource; when MyApp.customApk starts with
		// dsxt, that array is replaced and the parser list has ChineseExplainParser one slot
		// earlier.
		String type = moduleElement.attributeValue("type");
		String[] typeStrings = getContext().getResources().getStringArray(R.array.exercise_type);
		if(MyApp.customApk.startsWith("dsxt")) {
			typeStrings = getResources().getStringArray(R.array.exercise_type_ds);
			PARSER_LIST = new Class[] {
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					SyncShowParser.class,
					BaseParser.class,
					ChineseExplainParser.class,
					BaseParser.class,
			};
		}else {
			PARSER_LIST = new Class[] {
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					BaseParser.class,
					SyncShowParser.class,
					BaseParser.class,
					BaseParser.class,
					ChineseExplainParser.class,
					BaseParser.class,
			};
		}
		// Linear search: the first equal string's position picks PARSER_LIST at the same index,
		// e.g. a match at index 8 picks SyncShowParser; no match or a null type keeps
		// DEFAULT_PARSER.
		Class<?> parserClass = DEFAULT_PARSER;
		int i = 0;
		for(String temp : typeStrings) {
			if (temp.equals(type)) {
				parserClass = PARSER_LIST[i];
				break;
			}
			i++;
		}
		// The parser is found by reflection as parseModule(Element, Context, ExerciseItem); any
		// failure in lookup or invocation is logged, and the empty string returned gives an empty
		// body.
		try {
			Method parseMethod = parserClass.getMethod("parseModule",
					new Class[] {
						Element.class,
						Context.class,
						ExerciseItem.class
			});
			if (parseMethod == null) {
				return "";
			}
			return parseMethod.invoke(this, moduleElement, getContext(), mExercise);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 当导读按钮被点击
	 * @param index
	 */
	private void onDaoDuClick(int index) {
		// Taps are dropped while no listener is set.
		if (mOnOperationListener != null) {
			mOnOperationListener.onDaoDuClick(index);
		}
	}
    /**
     * 小喇叭被点击时由JS回调
     */
    @Override
    public void jsOnSoundButtonClick(String value) {
        // The number after the last underscore is the sound index, e.g. sound_7 gives 7; with no
        // underscore the whole value is parsed.
        int num = Integer.valueOf(value.substring(value.lastIndexOf('_') + 1));
        if (mOnOperationListener != null) {
            mOnOperationListener.onSoundClick(num);
        }
    }


	/**
	 * 操作监听类
	 */
	public interface OnOperactionListener {		
		/**
		 * 当导读按钮被点击
		 * @param index
		 */
		public void onDaoDuClick(int index);

        /**
         * 当小喇叭被点击
         */
        public void onSoundClick(int index);
	}



	@Override
	public void startSelection() {

	}



	@Override
	public void endSelection() {

	}



	@Override
	public void selectInfo(String text, int start, int end) {

	}
}

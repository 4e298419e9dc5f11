/*
 * Renders exercise XML modules as HTML inside a WebView. setExercise parses an exercise's content
 * string into a dom4j document and passes its root to setRootElement. For a "module" root,
 * parseModule picks a parser class by matching the module's type attribute against a string-array
 * resource and calls that class's parseModule reflectively. The returned text is spliced into an
 * asset template that is read once and cached in a static field shared by all instances. Native
 * code drives the page through javascript: URLs, and page events come back as intercepted "daodu:"
 * URLs or sound-button callbacks, both forwarded to the registered OnOperactionListener.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.parser.BaseParser;
import com.garsavel.online_study.parser.ChineseExplainParser;
import com.garsavel.online_study.parser.SyncShowParser;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.webview.selectmark.TextSelectionSupport;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Every constructor runs init and then setUp, so settings, the URL-intercepting client and a blank
 * page are all in place as soon as the view exists.
 */
public class XSyncShowView extends WebView
        implements TextSelectionSupport.SelectionListener {
    private static final String TAG = "SyncShowView";
    /**
     * Template text, cached after the first successful asset read; it stays null if the read
     * throws, so the next loadHtml tries again.
     */
    private static String sSyncShowHtml = null;

    /**
     * Parser used when the module's type attribute matches no entry of the exercise type array.
     */
    private static final Class<?> DEFAULT_PARSER = SyncShowParser.class;
    private ExerciseItem mExercise = null;
    /**
     * What the chosen parser returned: a String, a BaseParser.Result, or "" on a reflection
     * failure; it is cleared to null when the XML cannot be parsed.
     */
    private Object mParserResult = null;
    private OnOperactionListener mOnOperationListener = null;
    /**
     * Rebuilt on each parseModule call; position i pairs with the i-th string of the exercise type
     * array chosen alongside it.
     */
    private Class<?>[] PARSER_LIST = null;
    private Context mContext;
    private static final String BASE_URL = "file:///android_asset/html/";

    public XSyncShowView(Context context) {
        super(context);
        mContext = context;
        init();
        setUp();
    }

    public XSyncShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        setUp();
    }

    public XSyncShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        setUp();
    }

    private ActionMode.Callback actionModeCallback;

    /**
     * Swaps the system text-selection toolbar for CustomActionModeCallback. Its onCreateActionMode
     * returns false, which under the ActionMode.Callback contract aborts the mode. Without a
     * parent there is nothing to host the mode, so null is returned.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }

        actionModeCallback = new CustomActionModeCallback();

        return parent.startActionModeForChild(this, actionModeCallback);
    }

    private class CustomActionModeCallback implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
            default:
            }
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Calls a function on the page script's soundbutton object; this works only because init
     * enables JavaScript.
     */
    public void showAllSoundButton() {
        loadUrl("javascript:soundbutton.showAllSoundButton()");
    }

    public void hideAllSoundButton() {
        loadUrl("javascript:soundbutton.hideAllSoundButton()");
    }

    public void resetSoundButton() {
        loadUrl("javascript:soundbutton.resetSoundButton()");
    }

    /**
     * The line id is formatted into the script call, e.g. 3 becomes
     * "javascript:syncshow.juzi.play(3);".
     */
    public void selectJuZi(int lineId) {
        final String call = String.format("javascript:syncshow.juzi.play(%s);",
            lineId);
        loadUrl(call);
    }

    public void setOnOperationListener(OnOperactionListener listener) {
        mOnOperationListener = listener;
    }

    @SuppressLint("ResourceAsColor")
    private void init() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // KitKat and later render on a hardware layer, while older releases fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A transparent background lets whatever is behind the view show through the page.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setUp() {

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale,
                   float newScale) {
                super.onScaleChanged(view, oldScale, newScale);

            }

            // Returning true for every URL means page links never navigate the WebView; only daodu
            // URLs trigger an action.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 加载之前做的事情
                if (url != null) {
                    if (url.startsWith("daodu:")) {
                        String index = url.substring("daodu://index=".length());
                        int idx = Integer.valueOf(index);
                        onDaoDuClick(idx);
                    }
                }
                return true;// 拦截url,返回true;不拦截url ,返回false;
            }
        });
        // Shows the template with an empty title and body until an exercise is set.
        loadHtml("", "");
    }

    public void setJSInterface(Object mInterface, String tag) {
        addJavascriptInterface(mInterface, tag); // 添加JS借口
    }

    /**
     * On malformed XML, the parser result is cleared and a blank page is loaded; otherwise the
     * document root goes to setRootElement.
     */
    public void setExercise(ExerciseItem ei) {
        mExercise = ei;
        SAXReader reader = new SAXReader();
        Document doc = null;
        try {
            StringReader s = new StringReader(mExercise.mContent);
            doc = reader.read(s);
        } catch (DocumentException e) {
            e.printStackTrace();
            mParserResult = null;
            loadHtml("", "");
            return;
        }
        setRootElement(ei, doc.getRootElement());
    }

    public void setRootElement(ExerciseItem ei, Element xmlRoot) {
        mExercise = ei;
        // A null root, or a root not named "module", is ignored: the page and the previous parser
        // result stay as they were, though mExercise has already been replaced.
        if (xmlRoot == null || !xmlRoot.getName().equals("module")) {
            return;
        }
        String title = xmlRoot.attributeValue("title");
        String body = null;
        mParserResult = parseModule(xmlRoot);
        // A String result is used directly as the body and a Result supplies its main text; any
        // other value leaves the body null, which loadHtml renders as empty.
        if (mParserResult instanceof String) {
            body = (String) mParserResult;
        } else if (mParserResult instanceof BaseParser.Result) {
            BaseParser.Result r = (BaseParser.Result) mParserResult;
            body = r.getMainText();
        }
        MyLog.eLength("lyx", "setRootElement-"+body);
        loadHtml(title, body);
    }

    public Object getParserResult() {
        return mParserResult;
    }

    public void setHtmlBody(String body) {
        loadHtml("", body);
    }

    /**
     * Replaces the #title# and #body# placeholders, treating null as empty. The base URL under
     * android_asset/html/ lets relative references in the page resolve to bundled assets. If
     * reading the template throws IOException, the error is only printed and nothing is loaded.
     */
    private void loadHtml(String title, String mainBody) {

        try {
            final String mimeType = "text/html";
            final String encoding = "utf-8";
            if (sSyncShowHtml == null) {
                sSyncShowHtml = BaseParser.getStringFromAssets(getContext(),
                    "html/XSyncShow.html");
            }

            String html = sSyncShowHtml.replace("#title#", title == null ? "" : title).replace(
                "#body#", mainBody == null ? "" : mainBody);
            loadDataWithBaseURL(BASE_URL, html, mimeType, encoding, null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Select right parser 
    private Object parseModule(Element module) {
        Object result = null;
        String type = module.attributeValue("type");
        getContext().getResources().getStringArray(
            R.array.exercise_type);
        String[] exerciseType;
        // Builds whose customApk starts with "dsxt" use their own type list and parser table.
        if (MyApp.customApk.startsWith("dsxt")) {
            exerciseType = getResources().getStringArray(
                R.array.exercise_type_ds);
            PARSER_LIST = new Class[] {
                                       BaseParser.class, // 热身练习sDsModuleOrder 0
                                       BaseParser.class, // 热身练习

                                       BaseParser.class, // 检测评估1
                                       BaseParser.class, // 检测评估2
                                       BaseParser.class, // 检测评估3

                                       BaseParser.class, // 课前预判
                                       BaseParser.class,

                                       BaseParser.class, // 课后拓展
                                       SyncShowParser.class, // 知识哪里弱

                                       BaseParser.class, // 将知识变所会
                                       ChineseExplainParser.class, // 归本溯源
                                       BaseParser.class // 专项评估
                                       };
        } else {
            exerciseType = getResources().getStringArray(R.array.exercise_type);
            PARSER_LIST = new Class[] {
                                       BaseParser.class, // 知识先达标
                                       BaseParser.class, // 热身练习
                                       BaseParser.class, // 检测评估
                                       BaseParser.class, // 课前预判
                                       BaseParser.class, // 知识要点提要
                                       BaseParser.class, // 巩固练习
                                       BaseParser.class, // 课时测评
                                       BaseParser.class, // 作业巩固
                                       SyncShowParser.class, // 同步诵读
                                       BaseParser.class, // 语法专练
                                       BaseParser.class, // 学以致用
                                       ChineseExplainParser.class, // 循证学习
                                       BaseParser.class };
        }

        Class<?> baseParser = DEFAULT_PARSER;
        int i = 0;
        // A linear search takes the first string equal to type and uses the parser at the same
        // position. For example, in the non-dsxt table a match at i = 8 selects SyncShowParser. A
        // null type matches nothing and keeps DEFAULT_PARSER.
        for (String item : exerciseType) {
            if (item.equals(type)) {
                baseParser = PARSER_LIST[i];
                break;
            }
            i++;
        }
        // To get current parser to start parsing
        try {
            // Looks up a public parseModule(Element, Context, ExerciseItem) on the chosen class,
            // inherited ones included. Any lookup, access or parser exception is caught below and
            // turned into "", which setRootElement then loads as an empty body.
            Method m = baseParser.getMethod("parseModule", new Class[] {
                                                                       Element.class, Context.class, ExerciseItem.class });
            if (m == null)
                return "";
            // The module, the view's context and the current exercise are passed in that order,
            // matching the looked-up signature.
            result = m.invoke(this, new Object[] { module, getContext(),
                                                  mExercise });
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }

    /**
     * Clicks are dropped when no listener has been registered.
     */
    private void onDaoDuClick(int idx) {
        if (mOnOperationListener != null) {
            mOnOperationListener.onDaoDuClick(idx);
        }
    }

    /**
     * Receives the index decoded from a daodu URL and the topic id taken from a sound button's
     * element id.
     */
    public interface OnOperactionListener {
        public void onDaoDuClick(int idx);

        public void onSoundClick(int idx);
    }

    @Override
    public void jsOnSoundButtonClick(String id) {
        // Takes the text after the last underscore of the button id, e.g. "sound_12" yields 12.
        // With no underscore, lastIndexOf returns -1 and the whole id is parsed.
        int topicId = Integer.valueOf(id.substring(id.lastIndexOf('_') + 1));
        if (mOnOperationListener != null) {
            mOnOperationListener.onSoundClick(topicId);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The selection callbacks are left empty; jsOnSoundButtonClick is the only SelectionListener
     * method that is acted on.
     */
    @Override
    public void endSelection() {

    }

    @Override
    public void selectInfo(String info, int sel_start, int sel_end) {

    }

    @Override
    public void selectionChanged(String selection) {

    }

    @Override
    public void startSelection() {

    }
}

/*
 * Renders exam question text in a transparent WebView by turning a custom markup of single-letter
 * tags, marked symbol codes and brace blocks into HTML. setHtmlText runs three passes in a fixed
 * order: preProcessDakuohao builds brace tables from k tags, processInvalidTag rewrites letter
 * tags through generateHtmlSymbol, and processSpecial swaps marked codes through processSymbols.
 * The result is wrapped in a page and loaded against BASE_URL, so relative resource paths resolve
 * under the asset html folder. A WebViewClient then serves those paths from files cached by the
 * ExamSystemDownloader kept in mResDownloader.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavel.online_study.activity.BobingGrammarContentActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExamTextViewEx extends WebView {

	private static final String TAG = "ExamTextViewEx";
	private String mText;
	private ExamSystemDownloader mResDownloader;
	private Context mContext;
    /**
     * Base for every page load and the prefix checked in shouldInterceptRequest; relative paths in
     * the markup, such as images/dakuohao.gif, resolve under it and their remainder becomes a
     * downloader key.
     */
    private static final String BASE_URL = "file:///android_asset/html/";
    /**
     * One recognised single-letter tag: mStart and mEnd index its '<' and '>' in the scanned text,
     * mTag is its name, and mText is everything after '<' and the first letter, up to but not
     * including '>'. For <f 1/2>, mTag is f and mText is ' 1/2'.
     */
    private class InvalidTag {
        public int mStart;
        public int mEnd;
        public String mPrefix;
        public String mSuffix;
        public String mText;
        public String mTag;
    }
    
    //是否加了序号
    private boolean isAddSerial=false;
    
	public interface OnTextLayoutListener {
		void onLayouted(final int measuredWidth, final int measuredHeight);
	}

	/**
	 * Only this constructor turns on the serial-number prefix; views inflated from XML use the
	 * other two and are never numbered.
	 */
	public ExamTextViewEx(Context context) {
		super(context);
		init(context);
		isAddSerial=true;
	}

	public ExamTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExamTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Destroys the underlying WebView, so the view must not be used afterwards.
	 */
	public void release() {
		destroy();
	}
	
	/**
	 * Returns the html last passed to setHtmlText, before any processing, or null before the first
	 * call.
	 */
	public String getText() {
		return mText;
	}
	
	private void init(Context context) {
		mContext = context;
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Zero asks for the default scale; with wide viewport off, the page is laid out to the
		// view's own width rather than a wider desktop width.
		setInitialScale(0);
		WebSettings settings = getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		// A fixed text zoom of 100 stops the system font-size setting from scaling exam text,
		// leaving sizing to the body font-size chosen in setHtmlText.
		settings.setTextZoom(100);
		initDimensions();
        ExamUtils.getExamTextViewDefaultFontColor(mContext);
		// Loads an empty page against BASE_URL, so the view shows nothing until setHtmlText is
		// called.
		loadDataWithBaseURL(BASE_URL, "<html></html>", "text/html", "utf-8", null);
	}
	
	private int mBlankWidth;
	private int mCandiateWidth;
	private int mItemSpace;
	/**
	 * getDimension returns pixels for the current display, and the int cast truncates fractions;
	 * setBlankWidth and setCandiateWidth overwrite the first two values later.
	 */
	private void initDimensions() {
		Resources res = mContext.getResources();
		mBlankWidth = (int) res.getDimension(R.dimen.exam_system_text_view_blank_width);
		mCandiateWidth = (int) res.getDimension(R.dimen.exam_system_text_view_candiate_width);
		mItemSpace = (int) res.getDimension(R.dimen.exam_system_text_view_line_space);
	}
	
	public void setBlankWidth(int width) {
		mBlankWidth = width;
	}
	
	public void setCandiateWidth(int width) {
		mCandiateWidth = width;
	}

    /*
     *  Get the tag name.
     */
    private String getTagName(String tag) {
        // Drops the first and last characters ('<' and '>'), trims, and keeps the first
        // space-separated token, so '<g 3 x+1>' gives g and '</b>' gives /b. The tag must be at
        // least two characters long.
        String text = tag.substring(1, tag.length() -1).trim();
        return text.split(" ")[0];
    }
    
    /**
     * Chooses HTML by the tag's first letter, ignoring case. Letters with no case here, such as r,
     * h, c and k, produce an empty string, so processInvalidTag deletes those tags from the text.
     */
    private String generateHtmlSymbol(InvalidTag tag) {
        String text = "";
        char type =  tag.mTag.charAt(0);
        Log.e(TAG, ">>>>>>>>>>>>>>>>tag:"+type);
        switch (type) {
        case 'a': case 'A':
            // Strips spaces and wraps each remaining character in a span led by an absolutely
            // positioned bullet, putting a dot by every character; '<a abc>' yields three such
            // spans.
            StringBuffer temp = new StringBuffer(); 
            String symbol = "<span style=\"position: absolute;padding-left: 10px;padding-top: 40px;line-height: 4px;display: inline-block;width: 5px;\">•</span>";
            char[] chars = tag.mText.replace(" ", "").toCharArray();
            Log.e("加点", "----------------------------2"+tag.mText+"--"+tag.mText.length()+"--"+chars.length);
            for (int i = 0; i < chars.length; i++) {
                temp.append("<span >"+symbol + chars[i] + "</span>");
            }
            text = temp.toString();
            break;
        case 'g': case 'G':
            // mText usually starts with the space after the letter, so index 1 holds the root
            // degree and the text from index 3 on is the radicand: '<g 3 x+1>' gives degree 3 and
            // radicand x+1. Shorter text produces nothing.
            if (tag.mText.length() < 4) {
                break;
            }
            int end = tag.mText.indexOf(' ', 1);
            String count = tag.mText.substring(1, 2);
            // Degrees 0 and 1 draw only an overline, degree 2 adds a √ before it, and any other
            // degree also shows its digit as a small raised index.
            if (count.compareTo("0") == 0) {
                text = "<span style=\"border-top:2px solid;display:inline-block;\">" + tag.mText.substring(3) + "</span>";
            } else if (count.compareTo("1") == 0){
                text = "<span style=\"border-top:2px solid;display:inline-block;\">" + tag.mText.substring(3) + "</span>";
            } else {
                String prefix = "";
                if (count.compareTo("2") != 0) {
                    prefix = "<sup style=\"position:relative;left:8px;top:-5px;font-size:60%;\">" + count + "</sup>";
                }
                text = prefix + "√" + "<span style=\"border-top:2px solid #000;display:inline-block;\">" + tag.mText.substring(3) + "</span>";
            }
            break;        
        case 'x': case 'X':
            // Drops the leading space and draws an overline above the rest.
            text = "<span style=\"border-top:2px solid;display:inline-block;\">" + tag.mText.substring(1) + "</span>";
            break;
        case 'p': case 'P':
            MyLog.eLength("15641654156", "-1-"+tag.mText);
            // The part before the first slash goes on top and the part after it underneath, in a
            // two-row table raised 8px; text without a slash produces nothing.
            String[] strs = tag.mText.split("/");
            if (strs.length >= 2 ) text = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"display:inline-block;position:relative;top:-8px;\">" 
                    + "<tr style=\"font-size:70%;\"><td>" + strs[0] + "</td></tr>" 
                    + "<tr style=\"font-size:70%;\"><td>" + strs[1] + "</td></tr>"
                    + "</table>"; 
            break;  
        case 'j': case 'J':
            MyLog.eLength("15641654156", "-2-"+tag.mText);
            // Expects three slash-separated parts. The middle part, trimmed, goes above in small
            // type and lifts the table by 20px when it is non-empty; the first part is the main
            // line and the third sits below. '<j x/2/i>' stacks 2, x and i.
            String[] strs2 = tag.mText.split("/");
            if (strs2.length >= 3 ){
                strs2[1] = strs2[1].trim();
                text = strs2[1].length() >= 1 ? "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"display:inline-block;position:relative;top:-20px;"
                        : "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"display:inline-block;";
                text += "\">" ;
                text += strs2[1].length() >= 1 ? "<tr style=\"font-size:40%;\"><td>" + strs2[1] + "</td></tr>" : "";
                text += "<tr style=\"font-size:80%;\"><td>" + strs2[0] + "</td></tr>" +
                        "<tr style=\"font-size:40%;\"><td>" + strs2[2] + "</td></tr></table>"; 
            }
            break;  
        case 'f': case 'F':
            // Splits at the first slash into numerator and denominator, and in both '@' and '#'
            // become the times and divide entities; '<f 1/2>' puts ' 1' over '2'. Without a slash
            // nothing is produced.
            int splitIndex = tag.mText.indexOf('/');
            if (splitIndex == -1) {
                break;
            }
            String numerator = tag.mText.substring(0, splitIndex);
            String denominator = tag.mText.substring(splitIndex+1);
            text = "<span style=\"text-align:center;font-size:50%;display:inline-block;\"><sup style=\"display:block;border-bottom:1px solid;font:inherit\">"
                    + numerator.replace("@", "&times;").replace("#", "&divide;") + "</sup><span style=\"display:none;\"></span><sub style=\"font:inherit;display:block;\">" 
                    + denominator.replace("@", "&times;").replace("#", "&divide;")+ "</sub></span>";
            break;
        case 'b': case 'B':
        	// mText keeps the space after the letter, so '<b word>' becomes '<b> word</b>'. A bare
        	// '<b>' or '<u>' is matched as well and becomes an empty element.
        	text = "<b>" + tag.mText + "</b>";
        	break;
        case 'u': case 'U':
        	text = "<u>" + tag.mText + "</u>";
        	break;
        case 'W': case 'w':
            text = "<span qswh=\"~\">" + tag.mText + "</span>";
        	break;
        default:
            break;
        }
        Log.e(TAG, "generateHtmlSymbol, mid: " + text);
        return text;
    }

    /**
     * Scans forward from start for '<...>' pairs and collects, in text order, those whose whole
     * name equals one of the listed letters, ignoring case. A tag whose '>' follows a '/' is
     * skipped, names such as k30 or sup never match, and the scan stops at the first '<' with no
     * later '>'.
     */
    private ArrayList<InvalidTag> findInvalidTag(String paddingText, int start) {
    	String[] symblos = {
    			"x", "X",
    			"p", "P", 
    			"j", "J", 
    			"g", "G",
    			"f", "F",
    			"a", "A",
    			"r", "R",
    			"h", "H",
                "w", "W",
                "u", "U",
                "b", "B",
                "c", "C",
                "k", "K",
    			};
        int pos = start;
        String text = paddingText;
        ArrayList<InvalidTag> invalidTags = new ArrayList<InvalidTag>();
        while (true) {
            int startTagPos = text.indexOf('<', pos);
            if (startTagPos == -1) {
                break;
            }
            int endTagPos = text.indexOf('>', startTagPos);
            if (endTagPos == -1) {
                break;
            }
            // The character at startTagPos is '<', so endTagPos is past it and this one-character
            // read stays in range.
            String ignore = text.substring(endTagPos-1, endTagPos);
            if (ignore != null && ignore.compareTo("/") == 0) {
                Log.e(TAG, "closure tag: " + text.substring(startTagPos, endTagPos+1));
                pos = endTagPos;
                continue;
            }
            for (String symbol : symblos) {
                String tagName = getTagName(text.substring(startTagPos, endTagPos+1));
                if (tagName.compareToIgnoreCase(symbol) == 0) {
                	InvalidTag tag = new InvalidTag();
                	tag.mStart = startTagPos;
                	tag.mEnd = endTagPos;
                	tag.mText = text.substring(startTagPos + 2, endTagPos);
                	tag.mTag = tagName;
                	invalidTags.add(tag);
                	Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>:"+tag.mText);
                    break;
                }
            }
            // Resuming at the '>' keeps a tag's body from being rescanned, so matches never
            // overlap and arrive in increasing position.
            pos = endTagPos;
        }
        return invalidTags;
    }
    
    /**
     * Rebuilds the text by copying each gap between matched tags and putting generateHtmlSymbol's
     * output in place of each tag. With no matches the input comes back unchanged. Example: 'a<x
     * b>c' becomes 'a', an overlined 'b', then 'c'.
     */
    private String processInvalidTag(String text) {
        InvalidTag last = null;
        StringBuilder sb = new StringBuilder();
        ArrayList<InvalidTag> tags = findInvalidTag(text, 0);
        if (tags.size() == 0) {
            return text;
        }
        for (InvalidTag tag : tags) {
            if (last == null) {
                sb.append(text.substring(0, tag.mStart));
            } else {
                // Adjacent tags leave no gap, so nothing is copied between them.
                if (last.mEnd + 1 < tag.mStart) {
                    sb.append(text.substring(last.mEnd + 1, tag.mStart));
                }
            }
            sb.append(generateHtmlSymbol(tag));
            last = tag;
        }
        // Copies whatever follows the last tag.
        if (last != null && last.mEnd + 1 < text.length()) {
            sb.append(text.substring(last.mEnd + 1));
        }
        return sb.toString();
    }
    
    /**
     * Appends the HTML for one marked code to sb. A code of two or more characters starting with ^
     * or _ becomes superscript or subscript with every ^ or _ removed, so '^2' becomes
     * <sup>2</sup>. Any other code must match a listed one exactly; an unknown code appends
     * nothing and so vanishes.
     */
    private void processSymbols(String symbol, StringBuilder sb) {
        Log.e(TAG, "processSymbols, symbol: " + symbol);
    	
    	if (symbol.startsWith("^") && symbol.length() >= 2) {
            sb.append("<sup style=\"font-size:70%;\">" + symbol.replace("^", "") + "</sup>");
            return;
        }
        else if (symbol.startsWith("_") && symbol.length() >= 2) {
            sb.append("<sub>" + symbol.replace("_", "") + "</sub>");
            return;
        }
        else if (symbol.compareTo("0A") == 0) {
            sb.append("<synexam type=\"frame-text\">" + "○" + "A" + "</synexam>");
            return;
        }
        else if (symbol.compareTo("0V") == 0) {
            sb.append("<synexam type=\"frame-text\">" + "○" + "V" + "</synexam>");
            return;
        }
        
    	if (symbol.compareTo("+-") == 0) {
    		sb.append("±");
            return;
        }
    	else if (symbol.compareTo("+") == 0) {
    		sb.append("+");
            return;
        }
    	else if (symbol.compareTo("-+") == 0) {
    		sb.append("∓");
            return;
        }
    	else if (symbol.compareTo("0+") == 0) {
    		sb.append("⊕");
            return;
        }
    	else if (symbol.compareTo("0*") == 0) {
    		sb.append("Ö");
            return;
        }
    	else if (symbol.compareTo("0.") == 0) {
    		sb.append("ʘ");
            return;
        }
    	else if (symbol.compareTo("O-") == 0) {
    		// Paths under images/symbol/ are excluded in shouldInterceptRequest, so the WebView
    		// loads these images straight from the app assets.
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao001.png\"></img>";
    		sb.append(imgTag);
            return;
        }else if (symbol.compareTo("O+") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao002.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("O0") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao003.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("O1") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao004.png\"></img>";
    		sb.append(imgTag);
            return;
        }else if (symbol.compareTo("O2") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao005.png\"></img>";
    		sb.append(imgTag);
            return;
        }else if (symbol.compareTo("↓") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao006.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("→") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao007.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("↑") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao008.png\"></img>";
    		sb.append(imgTag);
            return;
        }else if (symbol.compareTo("←") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao009.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("例") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao010.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("图") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao011.png\"></img>";
    		sb.append(imgTag);
            return;
        }else if (symbol.compareTo("解") == 0) {
    		String imgTag = "<img src=\"file:///android_asset/html/images/symbol/fuhao012.png\"></img>";
    		sb.append(imgTag);
            return;
        }
    	else if (symbol.compareTo("C+") == 0) {
    		sb.append("⊈");
            return;
        }
    	
    	else if (symbol.compareTo("C!") == 0) {
    		sb.append("⊊");
            return;
        }
    	
    	
    	else if (symbol.compareTo("C ") == 0) {
    		sb.append("⊂");
            return;
        }
    	
    	else if (symbol.compareTo("E ") == 0) {
    		sb.append("∃");
            return;
        }
    	
    	else if (symbol.compareTo("V-") == 0) {
    		sb.append("∀");
            return;
        }
    	else if (symbol.compareTo("O/") == 0) {
    		sb.append("Ø");
            return;
        }
    	
    	else if (symbol.compareTo("C＝") == 0) {
    		sb.append("⊆");
            return;
        }
    	
    	else if (symbol.compareTo("＝C") == 0) {
    		sb.append("⊇");
            return;
        }
    	
    	else if (symbol.compareTo("E!") == 0) {
    		sb.append("∉");
            return;
        }
    	else if (symbol.compareTo("!C") == 0) {
    		sb.append("⊋");
            return;
        }
    	else if (symbol.compareTo("+C") == 0) {
    		sb.append("⊉");
            return;
        }
    	else if (symbol.compareTo("bc") == 0) {
    		sb.append("∁");
            return;
        }else if (symbol.compareTo("gx") == 0) {
    		sb.append("<synexam type=\"up-bracket\">x</synexam>");
            return;
        }
    	else if (symbol.compareTo("gy") == 0) {
    		sb.append("<synexam type=\"up-bracket\">y</synexam>");
            return;
        }
    	else if (symbol.compareTo("gz") == 0) {
    		sb.append("<synexam type=\"up-bracket\">z</synexam>");
            return;
        }
    }

    /**
     * Replaces each span between a start marker and an end marker with processSymbols output. The
     * start marker is characters 1 and 2 of exam_text_tag_symbol_start and the end marker is
     * character 1 of exam_text_tag_symbol_end, so those strings need at least three and two
     * characters. processedPosition counts how much of text is already in sb.
     */
    private String processSpecial(String text) {
        String startTag = getResources().getString(R.string.exam_text_tag_symbol_start);
        startTag = startTag.substring(1, 3);
        String endTag = getResources().getString(R.string.exam_text_tag_symbol_end);
        endTag = endTag.substring(1, 2);
        int start = 0;
        int processedPosition = 0;
        StringBuilder sb = new StringBuilder();
        while (true) {
            start = text.indexOf(startTag, start);
            if (start == -1) {
                sb.append(text.substring(processedPosition));
                break;
            }
            Log.e(TAG, "find start tag at " + start);
            sb.append(text.substring(processedPosition, start));
            int end = text.indexOf(endTag, start + startTag.length());
            // A start marker with no end marker after it is copied literally, and scanning resumes
            // just past it, so the rest of the text is still processed.
            if (end == -1) {
                Log.e(TAG, "NOT find end tag at " + start);
                sb.append(startTag);
                start += startTag.length();
                processedPosition = start;
                continue;
            }
            Log.e(TAG, "special text<" + text.substring(start + startTag.length(), end) + ">");
            processSymbols(text.substring(start + startTag.length(), end), sb);
            if(start==170){
                sb.append("<br>");
            }
            // Moves past the end marker so neither the markers nor the code itself are copied.
            processedPosition = end + endTag.length();
            start = processedPosition;
        }
        return sb.toString();
    }
    
    /**
     * The tag pass runs first, so HTML made by processSymbols is never scanned for letter tags,
     * while codes inside tag contents are still converted afterwards.
     */
    private String preProcessText(String text) {
        String pre = text;
        Log.e(TAG, "preProcessText, before preprocess invalid tag text: " + pre);
        pre = processInvalidTag(pre);
        Log.e(TAG, "preProcessText, after preprocess invalid tag text: " + pre);
        pre = processSpecial(pre);
        
        return pre;
    }
    
    /**
     * Builds a brace table for the k tag at processedPosition and returns the index just past the
     * lines it used. The number between '<k' and '>' divided by 10 gives the line count, so '<k
     * 30>' takes three lines and a 90px brace image. The number is required, since '<k>' makes
     * parseInt throw, and values below 10 take no lines.
     */
    private int buildCompleteDakuohao(String text, int processedPosition, StringBuilder sb) {
        int posi = processedPosition;
        int posi2 = posi + 2;
        String subString = text.substring(posi2, text.indexOf('>', posi));
        int width = Integer.parseInt(subString.trim())/ 10;
        String[] lines = new String[width];
        String tempDakuohao = "<img src=\"images/dakuohao.gif\" style=\"height:" + width*30 + "px;\"></img>";
        String prefix = "";
        // Each line runs to the next newline or the end of text, starting with the tag's own line.
        // A line starting with '<k' is kept whole; on other lines that contain '<k', the text
        // before it becomes the left prefix and only what follows those two characters is kept.
        // Only the last prefix found is used.
        for (int i = 0; i < width; i++) {
            int lineStart = processedPosition;
            int newLine = text.indexOf('\n', processedPosition);
            if (newLine != -1) {
                lines[i] = text.substring(lineStart, newLine);
                processedPosition = newLine + 1;
            }
            else {
                lines[i] = text.substring(lineStart);
                processedPosition = text.length();
            }
            if (lines[i].startsWith("<k") || lines[i].startsWith("<K")) {
                continue;
            }
            int pos = lines[i].indexOf("<k");
            if (pos == -1) {
                pos = lines[i].indexOf("<K");
            }
            if (pos == -1) {
                continue;
            }
            prefix = lines[i].substring(0, pos);
            int pos2 = pos +2;
            lines[i] = lines[i].substring(pos2);
        }
        
        // Three cells: the prefix, the brace image at 30px per line, and the lines stacked as
        // blocks, leaving out any line that is exactly one space. The image path is relative, so
        // it resolves under BASE_URL.
        String dakuohao = "<table style=\"font-size:100%;\"><tr><td style=\"padding-right:10px;\">" + prefix + "</td><td style=\"padding-right:10px;\">" + tempDakuohao + "</td>";
        dakuohao += "<td><span style=\"display:inline-block;\">";
        for (int i = 0; i < width; i++) {
            if (!lines[i].equals(" ")) {
                dakuohao += "<span style=\"display:block;\">" + lines[i] + "</span>"; 
            }
            
        }
        dakuohao += "</span></td></tr></table>";
        sb.append(dakuohao);
        Log.e(TAG, "大括号执行了多少次《《《《《《《《《《《《");
        return processedPosition;
    }
    
    /**
     * Walks the trimmed text tag by tag. At a tag named k or K plus only digits, it copies the
     * text since the last brace, with a line break put before every 'a.' and 'A.', then lets
     * buildCompleteDakuohao consume the brace lines. Example: '<k 20>x\ny\nrest' becomes a
     * two-line brace table followed by 'rest'.
     */
    private String preProcessDakuohao(String text) {
        StringBuilder sb = new StringBuilder();
        String rawText = text.trim();
        int processedPosition = 0;
        int cursorPosition = 0;
        while (true) {
            int startTag = rawText.indexOf('<', cursorPosition);
            if (startTag == -1) {
                sb.append(rawText.substring(processedPosition));
                break;
            }
            int endTag = rawText.indexOf('>', startTag);
            if (endTag == -1) {
                Log.e(TAG, "fatal error, not found matched '>'");
                sb.append(rawText.substring(processedPosition));
                break;
            }
            String tagName = getTagName(rawText.substring(startTag, endTag + 1));
            if (tagName.matches("[kK][0-9]*")) {
            	String endStr=rawText.substring(processedPosition, startTag);
            	endStr=endStr.replace("a.","<br>a.");
            	endStr=endStr.replace("A.","<br>A.");
            	sb.append(endStr);
                processedPosition = buildCompleteDakuohao(rawText, startTag, sb);
                cursorPosition = processedPosition;
                continue;
            }
            // Only the cursor moves, so the tag stays in the pending text and is copied with the
            // next segment.
            cursorPosition = endTag;
        }
        return sb.toString();
    }
    
	/**
	 * html must be non-null, since startsWith is called on it before any check. The downloader is
	 * stored in mResDownloader and read by the client whenever a request arrives.
	 */
	public void setHtmlText(String html, ExamSystemDownloader downloader, OnTextLayoutListener listener) {
		Log.e(TAG, "html:"+html);
		mText = html;
		mResDownloader = downloader;
		// Strips one outer html wrapper so the content can go inside the body built below.
		if (html.startsWith("<html>") && html.endsWith("</html>")) {
		    html = html.substring("<html>".length(), html.length()- "</html>".length());
		}
		// Braces are built before preProcessText because processInvalidTag outputs nothing for a
		// tag named exactly k and would otherwise delete the brace marker first.
		html = preProcessDakuohao(html);
		// Prepends examPosition+1 and a dot, so position 0 gives '1.'. This happens only when
		// isBobing is set, the position is non-negative and the view came from the one-argument
		// constructor; clearing the flag stops later calls from numbering again.
		if (BobingGrammarContentActivity.isBobing&&NExamPaperView.examPosition>=0&&isAddSerial) {
		    html = (NExamPaperView.examPosition+1)+"."+html;
		    isAddSerial=false;
        }
		html = preProcessText(html);
        // Empty output leaves the previously loaded page showing, though mText already holds the
        // new input.
        if (html == null || html.trim().length() <= 0) {
            return;
        }
        int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
        Log.e(TAG, "height："+heightPixels);
        // A display exactly 720 pixels tall gets a 100% body font and every other height gets
        // 180%. The rule on every element keeps page backgrounds transparent over the view's
        // transparent background.
        if(heightPixels==720){
            html = "<html>" 
                    + "<head>"
                    + "<style type=\"text/css\">"
                    + "* {background-color:transparent;}"
                    + "</style>"
                    + "</head>"
                    + "<body style=\"font-size:100%;display:block;margin:0px;padding:0px;\">"
                    +  html
                    +  "</body>"
                    + "</html>"
                    ;
        }else{
            html = "<html>" 
                    + "<head>"
                    + "<style type=\"text/css\">"
                    + "* {background-color:transparent;}"
                    + "</style>"
                    + "</head>"
                    + "<body style=\"font-size:180%;display:block;margin:0px;padding:0px;\">"
                    +  html
                    +  "</body>"
                    + "</html>"
                    ;
        }

    
        Log.e(TAG, "构建大括号后的text："+html);
		// A new client is installed on each call; it reads the mResDownloader field at request
		// time, so it always uses the latest downloader.
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			// Returning false lets the WebView follow the link itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		Log.e(TAG, "shouldOverrideUrlLoading, url: " + url);
				return false;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			    Log.e(TAG, "shouldInterceptRequest, url: " + url.startsWith(BASE_URL) 
	                     + ", url.startsWith: " + !url.startsWith(BASE_URL+"images/symbol/")
	                     + ", prefix url: " + (url.length() > BASE_URL.length())
	                     + ", mResDownloader: " + (url.length() > BASE_URL.length())
			             + ", url: " + url
	                     + " ," + (mResDownloader != null));
				// Serves URLs under BASE_URL from the downloader's cache, except the bare base and
				// the asset symbol images. The URL-decoded path after BASE_URL is the key; when no
				// cached file exists, cacheRes is asked for it and the lookup is retried. A null
				// response, also left after an encoding or missing-file error, makes the WebView
				// load the URL itself.
				WebResourceResponse response = null;
				if (mResDownloader != null && url.startsWith(BASE_URL) 
				          && !url.startsWith(BASE_URL+"images/symbol/")
				          && url.length() > BASE_URL.length()) {
					try {
						Log.e("----------", "---------------------------------------");
						String key = URLDecoder.decode(url.substring(BASE_URL.length()), "utf8");
						url = mResDownloader.getResUrl(key);
                        String downloadPath = mResDownloader.getCachedRes(key);
						if (downloadPath == null) {
                            mResDownloader.cacheRes(key, 2000);
                            downloadPath = mResDownloader.getCachedRes(key);
						}
                        if (downloadPath != null) {
                            FileInputStream stream = new FileInputStream(downloadPath);
                            // A null MIME type leaves the WebView to work out the content type of
                            // the cached file.
                            response = new WebResourceResponse(null, "utf-8", stream);
                        }
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				Log.e("response", "url:"+url);
			    return response;
			}
			
			private InputStream getResStream(String url) {
				try {
					HttpGet httpGet = new HttpGet(url);
					return new DefaultHttpClient().execute(httpGet).getEntity().getContent();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		});
		Log.e(TAG, "loadDataWithBaseURL+text:"+html);
	    // Uses the same base as init, so relative paths in the markup, such as the brace image,
	    // become requests that shouldInterceptRequest sees.
	    loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
	}
	
	public void setTextSize(float size) {
	}

	public void setTextColor(int color) {
	}
}

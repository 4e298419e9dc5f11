/*
 * Turns exercise XML content into HTML strings for display, and loads text files for that parsing.
 * The static text helpers send text through parseSymbols, newline-to-<br/> replacement and
 * SpecialSymbol.replace, then through a SAX round trip, then through the same steps a second time.
 * parseCommon walks the children of a module element and builds HTML from "neirong" text and
 * "tupian" pictures. Result collects the main and section HTML of a passage, and its make methods
 * wrap the current buffer in templates read from assets, so the order of calls sets the nesting.
 * The template caches are static and shared by every Result.
 */
package com.garsavel.online_study.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garsavel.online_study.service.CacheDataProcessor;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MyLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析处理基类
 * 
 */
@SuppressLint("DefaultLocale")
public class BaseParser {
	private static final String TAG = "BaseParser";
	
	/**
	 * Opens the named asset and reads all of it; the finally block closes the stream even when
	 * reading throws.
	 */
	public static String getStringFromAssets(Context ctx, String name)
			throws IOException {
		InputStream in = ctx.getAssets().open(name);
		try {
			return inputStream2String(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset; the caller still owns and must close the stream.
	 */
	public static String inputStream2String(InputStream in)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}
	
	/**
	 * These template caches stay null until first use and are then loaded from assets; on
	 * IOException they are set to "", so the load is not retried and the placeholders give empty
	 * output.
	 */
	private static String sChineseExplainHtml;
	
	private static String sZiRanDuanHtml;
	private static String sFenDuanJiangJieHtml;
	/**
	 * Unlike the other templates, this one is built in, and makeJuZi fills its #index# and
	 * #content# placeholders.
	 */
	private static String sJuZiHtml = "<span id='juzi_#index#'>#content#</span>";
	private static String sFenDuanZiRanDuanHtml;
	private static String sDaoDuHtml;
	
	/**
	 * The local variant fixes a 25px square size for the number icons used by the reading-guide
	 * markers.
	 */
	private final static String IMG_HTML = "<img src=\"#url#\">";
	private final static String IMG_LOCAL_HTML = "<img src=\"#url#\" width=\"25px\" height=\"25px\"/>";
	
	/**
	 * Returns null for an empty name so parseCommon can skip it; for example "num/n_05.png"
	 * becomes an img tag with src "images/num/n_05.png".
	 */
	public static String buildLocalPicHtml(String name) {
		if (TextUtils.isEmpty(name))
			return null;
		return  IMG_LOCAL_HTML.replace("#url#", "images/" + name);
	}
	
	/**
	 * The image URL comes from ExerciseItem.getResUrl; an empty name yields null instead of an
	 * empty tag.
	 */
	public static String buildPicHtml(String name, ExerciseItem ei) {
		if (TextUtils.isEmpty(name))
			return null;
		return  IMG_HTML.replace("#url#", ei.getResUrl(name));
	}
	
	public static String buildTextHtml(String text) {
		return buildTextHtml(text, false);
	}
    
    /**
     * Undoes the space encoding, since &nbsp; is not an XML entity and would make the parser fail.
     * It then re-serializes through SymbolXmlHandler, which turns each space inside text back into
     * &nbsp;&nbsp;. The output keeps the <junk> wrapper tags, because the handler also writes the
     * root element.
     */
    private static String parseNestSymbol(String content) {
    	MyLog.eLength("8545674513", "-1-" + content);
    	
    	// 将词义标记里面的&nbsp;&nbsp;还原为空格，便于XML解析
    	content=content.replace("&nbsp;&nbsp;", " ");
        StringReader reader= null;   
        //将需要解析的String转换为java.io.Reader，才能用于解析器的parse（）方法  
    	reader = new StringReader("<junk>" + content +"</junk>");   
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();  
   	    //创建一个解析处理器实例  
        SymbolXmlHandler handler;
        try {
        	// 使用SAXParserFactory生成一个SAXPaser  
        	SAXParser parser = saxFactory.newSAXParser();  
        	handler = new SymbolXmlHandler();
        	//解析  
        	parser.parse(new InputSource(reader), handler);  
        	return handler.getText();
        } catch (SAXException e) {  
        	//SAX相关异常  
        	e.printStackTrace();  
        	// A parse error returns the content after the &nbsp; replacement, not the caller's
        	// original string; IO and configuration errors fall through to "".
        	return content;
        } catch (IOException e) {  
        	//IO解析异常  
        	e.printStackTrace();  
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        return "";
    }
    
    /**
     * 解析文本：1.特殊符合转化成图片；2.换行符转化成<br />
     * @param text
     * @param addBr
     * @return
     */
    protected static String buildTextHtmlEx(String text, boolean addBr) {
    	// Null and empty text are treated the same and give "".
    	String fullHtml = TextUtils.isEmpty(text) ? "" : text;
    	
    	// parseSymbols has to run before newlines become <br/>, because parseFullDakuohao splits a
    	// brace group on "\n".
    	fullHtml = parseSymbols(fullHtml);
		// 加入空行符处理
		fullHtml = fullHtml.replace("\n", "<br/>");
    	// 加入特殊符号转换
    	fullHtml = SpecialSymbol.replace(fullHtml);
    	
    	if (addBr)
    		fullHtml += "<br/>";
    	return fullHtml;
    }
    
	/**
	 * The first pass adds the optional <br/> once. parseNestSymbol then rewrites spaces in text to
	 * &nbsp;&nbsp;, the form START_TAG looks for. The second pass runs parseSymbols and
	 * SpecialSymbol again on that rewritten text, with addBr false.
	 */
	public static String buildTextHtml(String text, boolean addBr) {
    	String html = buildTextHtmlEx(text, addBr);
    	// 经XML解析后，文本中的空格转换为&nbsp;&nbsp;
    	html = parseNestSymbol(html);
    	return buildTextHtmlEx(html, false);
    }
    
    
    /**
     * Rebuilds the markup from SAX events into mText, writing attribute values back between double
     * quotes as the parser reports them.
     */
    private static class SymbolXmlHandler extends DefaultHandler {	
     	
    	private StringBuilder mText;
    	
    	public SymbolXmlHandler() {
    		mText = new StringBuilder();
		}
    	
    	public String getText() {
    		return mText.toString();
    	}
        
        @Override  
        public void startDocument() throws SAXException {  

        }  
  
        @Override  
        public void endDocument() {  

        }  

        @Override  
        public void startElement(String uri, String localName, String qName,  
        		Attributes attributes) throws SAXException {  
        	// Each element is written back as a start and end pair, so an empty element such as
        	// <br/> comes back as <br></br>.
        	mText.append("<" + qName);
        	if (attributes != null) {
        		StringBuilder builder = new StringBuilder();
				int count = attributes.getLength();
				for (int i = 0; i < count; i++) {
					builder.append(" " + attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"");
				}
				if (builder.length() > 0) {
					mText.append(builder);
				}
			}
    		mText.append(">");
        }  
  
        @Override  
        public void characters(char[] ch, int start, int length)  throws SAXException {
        	String text = new String(ch, start, length);
        	// The parser has already decoded entities in the text, so "a &amp; b" comes out as
        	// "a&nbsp;&nbsp;&&nbsp;&nbsp;b".
        	text = text.replace(" ", "&nbsp;&nbsp;");
        	mText.append(text);
        }  
  
        @Override  
        public void endElement(String uri, String localName, String qName)  throws SAXException {
        	mText.append("</" + qName + ">");
        }  
  
    }  
    
    /**
     * One line of a brace group: mPrefix is the text on the line before the tag, mId is the tag
     * text after START_TAG, and mText runs from after '>' to the end of the line.
     */
    private static class DakuohaoItem {
    	public String mId;
    	public String mPrefix;
    	public String mText;
    	
    	public int mStartIdx;
    	public int mEndIdx;
    }
    
    /**
     * Brace-group lines are recognised only after spaces have become &nbsp;&nbsp;, so "<k 11>"
     * must appear here as "<k&nbsp;&nbsp;11>".
     */
    private static final String START_TAG = "<k&nbsp;&nbsp;";
    
    /**
     * Marks the last line of a group: the id must have an even length and equal halves, so "33"
     * and "1212" end a group while "3" and "123" do not.
     */
    private static boolean endItem(String num) {
    	int length = num.length();
    	if (length % 2 != 0)
    		return false;
    	
    	int half = length / 2;
    	String total = num.substring(0, half);
    	String last = num.substring(half);
    	Log.e("tianjun", "endItem, num: " + num + ", total: " + total + ", last: " + last);
    	
    	return total.compareTo(last) == 0;
    }
    
    private static String buildDakuohao(String content, ArrayList<Integer> list) {
    	int start = list.get(0);
    	
		for (Integer end : list) {
			if (end > 0) {
				Log.e("tianjun", "buildDakuohao, text: " + content.substring(start, end));
			}
			start = end;
		}
    	
		return "";
	}

    /**
     * Finds START_TAG at or after from and requires its closing '>' to come before end, the line
     * end. For "A<k&nbsp;&nbsp;11>word\n" with from 0, the result has prefix "A", id "11" and text
     * "word". Without a '>' on that line it returns null.
     */
    private static DakuohaoItem dakuohaoItemStart(String content, int from, int end) {
    	int startIdx = content.indexOf(START_TAG, from);
		int endIdx = -1;
		if (startIdx != -1) {
			endIdx = content.indexOf('>', startIdx);
			if (endIdx == -1 || endIdx >= end)
				startIdx = -1;
		}
		if (startIdx == -1)
			return null;
		
		// 返回词义索引
		String num = content.substring(startIdx + START_TAG.length(), endIdx);
		
		DakuohaoItem item = new DakuohaoItem();
		item.mStartIdx = startIdx;
		// mEndIdx is the line end without the newline, so mText never includes "\n".
		item.mEndIdx = end;
		item.mPrefix = content.substring(from, item.mStartIdx);
		item.mText = content.substring(endIdx + 1, item.mEndIdx);
		item.mId = num.trim();
		// The prefix is shown in its own table cell, so its encoded spaces are turned back into
		// plain spaces.
		item.mPrefix = item.mPrefix.replaceAll("&nbsp;&nbsp;", " ");
		return item;
    }
    
    /*解析到起始空格
          <k&nbsp;&nbsp;expect>希望、期望、要求
          <font size="2">(for, from)</font>&nbsp;&nbsp;</k>
    */
    private static int parseFullDakuohao(String content, int from, StringBuilder builder) {
    	// Reads lines one at a time from from, adding one item per line, until a line has no tag
    	// or an id passes endItem. The last non-empty prefix labels the whole group. The return
    	// value is the index just past the last line read, which parseSymbols uses to continue.
    	String prefix = "";
    	ArrayList<DakuohaoItem> list = new ArrayList<DakuohaoItem>();
    	int end = 0;
    	do {
      		end = content.indexOf("\n", from);
    		if (end == -1) {
    			end = content.length();
    		}
    		DakuohaoItem item = dakuohaoItemStart(content, from, end);
    		// end is moved past the newline before the null check, so the index returned also lies
    		// past a line that gave no item.
    		end++;
    		if (item == null)
    			break;
    		
    		if (item.mPrefix.length() > 0)
    			prefix = item.mPrefix;
			list.add(item);
			if (endItem(item.mId))
				break;
			from = end;
		} while (true);
    	
    	// On a last line without a newline, end++ goes one past the length, so it is clamped here
    	// to keep the substring calls valid.
    	if (end > content.length()) {
    		end = content.length();
    	}
    	
    	// The brace image height grows with the number of lines; three items give "height:90px",
    	// and each item's text becomes its own block span in the right-hand cell.
    	String html = "<table style=\"font-size:100%;\"><tr><td style=\"padding-right:10px;\">" + prefix
    			+ "</td><td style=\"padding-right:10px;\""
    			+ "><img src=\"images/dakuohao.gif\" style=\"height:" + list.size() * 30 + "px;\"></img></td>";
    	html += "<td><span style=\"display:inline-block;\">";
    	for (DakuohaoItem item : list) {
    		html += "<span style=\"display:block;\">" + item.mText + "</span>";
    	}
    	html += "</span></td></tr></table>";
    	builder.append(html);
		return end;
	}
    
    /**
     * 将文本中的大括号词义标记转换成表格HTML
     */
    private static String parseSymbols(String content) {
    	// Copies the plain text between groups and puts a table in place of each brace group;
    	// endIdx holds the position parseFullDakuohao returned, so the search starts again after
    	// the group. Content without START_TAG is returned unchanged.
    	StringBuilder builder = new StringBuilder();
    	int startIdx = 0;
    	int endIdx = 0;
    	while(true) {
    		startIdx = content.indexOf(START_TAG, endIdx);
    		if (startIdx == -1)
    			break;

    		// 提取前半部分正文
    		builder.append(content.substring(endIdx, startIdx));
    		
			StringBuilder docsBuilder = new StringBuilder();
			endIdx = parseFullDakuohao(content, startIdx, docsBuilder);
			builder.append(docsBuilder);
    	}
    	
    	// 填加最后部分的正文
		builder.append(content.substring(endIdx));
		return builder.toString();
    }

	/**
	 * Parses ei.mContent with dom4j and passes the root element to the overload below; malformed
	 * XML returns null.
	 */
	public static Object parseModule(Context ctx, ExerciseItem ei) {
		SAXReader reader = new SAXReader();
		Document doc;
		StringReader strReader = new StringReader(ei.mContent);
		try {
			
			doc = reader.read(strReader);
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}
		Element root = doc.getRootElement();
		return parseModule(root, ctx, ei);
	}
	
	/**
	 * Returns an empty string here; the Context-first overload gives it every parsed root.
	 */
	public static Object parseModule(Element module, Context ctx, ExerciseItem ei) {
		return "";
	}
	
	public static String parseCommon(Element module, Context ctx, ExerciseItem ei) {
		// Loads the special-symbol data before buildTextHtml calls SpecialSymbol.replace.
		SpecialSymbol.load(ctx);
		StringBuilder html = new StringBuilder();
		Iterator<?> modules = module.elementIterator();

		while (modules.hasNext()) {
			Element part = (Element) modules.next();
			String partName = part.getName();
			String content = null;
			// Only "neirong" and "tupian" children add output, in document order; other children
			// are skipped.
			if (partName.equals("neirong")) {
				content = buildTextHtml(part.getText());
			} else if (partName.equals("tupian")) {
				content = buildPicHtml(part.getTextTrim(), ei);
			}
			if (content != null) {
				html.append(content);
			}
		}
		
		return html.toString();
	}

	/**
	 * Timing and paragraph index for one sentence; every field starts at zero.
	 */
	public static class JuZiItem {
		public int mZiRanDuanIndex = 0;
		public int mStartTime = 0;
		public int mEndTime = 0;
		
		@Override
		public String toString() {
			return "JuZi: startTime: " + mStartTime + ", endTime: " + mEndTime +", soundButtonIndex: " + mZiRanDuanIndex;
		}
	}
	
	/**
	 * Collects a passage's main HTML (mMain), section HTML (mFenDuan), guide popups and sentence
	 * timings; the template methods read from and overwrite these buffers.
	 */
	public static class Result {
		private Context mContext = null;
		private StringBuilder mMain = null;
		private StringBuilder mFenDuan = null;
		private ArrayList<String> mDaoDuList = null;
		private ArrayList<JuZiItem> mJuZiList = null;
		private String mSoundUrl = null;
		
		public Result(Context ctx) {
			mContext = ctx;
			mMain = new StringBuilder();
			mFenDuan = new StringBuilder();
			mDaoDuList = new ArrayList<String>();
			mJuZiList = new ArrayList<JuZiItem>();
		}
		
		public String getMainText() {
			return mMain.toString();
		}
		
		public String getFenDuanText() {
			return mFenDuan.toString();
		}
		
		public ArrayList<JuZiItem> getJuZiList() {
			return mJuZiList;
		}
		
		public ArrayList<String> getDaoDuList() {
			return mDaoDuList;
		}
		
		public String getSoundUrl() {
			return mSoundUrl;
		}
		
		public void setSoundUrl(String url) {
			mSoundUrl = url;
		}
		
		/**
		 * Merges the buffers and lists of another Result; mSoundUrl is not copied, and a null
		 * argument does nothing.
		 */
		public void append(Result r) {
			if (r != null) {
				mMain.append(r.mMain);
				mFenDuan.append(r.mFenDuan);
				mDaoDuList.addAll(r.mDaoDuList);
				mJuZiList.addAll(r.mJuZiList);
			}
		}
		
		public void appendJuZiInfo(JuZiItem ji) {
			mJuZiList.add(ji);
		}
		
		public void appendZhengWen(String content) {
			if (content != null)
				mMain.append(content);
		}
		
		/**
		 * Builds a clickable number span and a hidden popup that share the id prefix
		 * "daodu_<index>"; index 2 gives daodu_2, daodu_2_div, daodu_2_arrow and daodu_2_content,
		 * all shown with display:none.
		 */
		private String makeDaoHtml(int index, String num, String dao) {
			String html = "<span id=\"daodu_" + index + "\" onclick=\"show_daodu(this.id);\" style=\"cursor:pointer;\">" + num + "</span>";
			
			html += "<span id=\"daodu_" + index + "_div\" style=\"float:left;display:none;width:100%;margin-right:12px;\">";
			html += "<img id=\"daodu_" + index + "_arrow\" src=\"arrow_up.png\" style=\"position:absolute;width:20px;height:8px;display:none;\"/>";
			html += "<span id=\"daodu_" + index + "_content\" style=\"background-color:#00BCF6;border-radius:5px;margin-top:8px;margin-right:12px;width:97%;padding:10px;display:none;\">";
			html += dao;
			html += "</span>";
			html += "</span>";
			Log.e("gz_html", html);
			return html;
		}
		
		/**
		 * The number is the text between the first '>' after "<font" and the next '<'. It must
		 * parse as an integer, or Integer.valueOf throws NumberFormatException. For "<font
		 * color=red>12</font>", every "<SUP>12</SUP>" in mMain becomes an icon for
		 * "num/cn_12.png".
		 */
		public void appendZiCiDaoDu(String dao, int index) {
			if (dao != null) {
				String daoHtml = makeDaoDu("", dao);
				mDaoDuList.add(daoHtml);
				
				// 序号取自原始导读文本中<font>标签的内容
				int fontIndex = dao.indexOf("<font");
				int startIndex = dao.indexOf(">", fontIndex);
				int endIndex = dao.indexOf("<", startIndex);
				String num = dao.substring(startIndex + 1, endIndex).trim();
				
				String replace = "<SUP>" + num + "</SUP>";
				int textIndex = Integer.valueOf(num);
				String name;
				
				// Numbers above 99 use three digits, so 105 gives cn_105.png and 7 gives
				// cn_07.png.
				if(textIndex > 99) {
					 name = "num/cn_" + String.format("%03d", textIndex) + ".png";
				}else {
					name = "num/cn_" + String.format("%02d", textIndex) + ".png";
				}
				name = buildLocalPicHtml(name);
				// The element ids start at zero, so guide index 1 gives the id daodu_0.
				int newIndex = index - 1;
				name = makeDaoHtml(newIndex, name, daoHtml);
				String content = mMain.toString().replace(replace, name);
				mMain.replace(0, mMain.length(), content);
			}
		}
		
		public void appendJuDaoDu(String dao, int num, int index) {
			// If mMain has no <xiaoju> markers, the icon is appended at the end by appendJuDaoDu1
			// instead of being put in place of a marker.
			if(mMain.toString().contains("<xiaoju>") == false) {
				appendJuDaoDu1(dao,num,index);
				return;
			}
			if (dao != null) {
				String daoHtml = makeDaoDu("", dao);
				mDaoDuList.add(daoHtml);
				
				int fontIndex = dao.indexOf("<font");
				int startIndex = dao.indexOf(">", fontIndex);
				int endIndex = dao.indexOf("<", startIndex);
				String ech = dao.substring(startIndex + 1, endIndex).trim();
				String replace = "<xiaoju>" + ech + "</xiaoju>";
				int textIndex = Integer.valueOf(ech);
				
				// "%02d" pads but does not cut, so 5 gives n_05.png and 100 gives n_100.png.
				String name = "num/n_" + String.format("%02d", (textIndex)) + ".png";
	
				name = buildLocalPicHtml(name);
				name = makeDaoHtml(index - 1, name, daoHtml);
				String content = mMain.toString().replace(replace, name);
				mMain.replace(0, mMain.length(), content);
			}
		}
		
		/**
		 * Takes the icon number from num instead of parsing it from dao, and appends the icon
		 * instead of replacing a marker.
		 */
		public void appendJuDaoDu1(String dao, int num, int index) {
			if (dao != null) {
				dao = makeDaoDu("", dao);
				mDaoDuList.add(dao);
				String name = "num/n_" + String.format("%02d", (num)) + ".png";
				name = buildLocalPicHtml(name);
				name = makeDaoHtml(index - 1, name, dao);
				boolean bAppendBr = false;
				// A trailing "<br/>" is moved after the icon, so "abc<br/>" becomes "abc" + icon +
				// "<br/>"; a buffer that is exactly "<br/>" is not changed this way.
				if ((mMain.length() > "<br/>".length()) && (mMain.substring(mMain.length() - "<br/>".length()).compareTo("<br/>") == 0)) {
					mMain.delete(mMain.length() - 5, mMain.length());
					bAppendBr = true;
				}
				mMain.append(name);
				if (bAppendBr)
					mMain.append("<br/>");
			}
		}
		
		/**
		 * Wraps the whole of mMain in the page template, so it should come after all content and
		 * guides have been added.
		 */
		public void makeZhengWen(String name) {
			if (sChineseExplainHtml == null) {
				try {
					sChineseExplainHtml = getStringFromAssets(mContext, "html/ChineseExplain.html");
				} catch (IOException e) {
					e.printStackTrace();
					sChineseExplainHtml = "";
				}
			}
			String content = sChineseExplainHtml.replace("#title#", name).replace("#ZiRanDuanList#", mMain.toString());
			mMain.replace(0, mMain.length(), content);
		}
		
		/**
		 * Wraps mMain as paragraph index and then replaces mFenDuan with a section template
		 * holding that paragraph, dropping anything mFenDuan held before.
		 */
		public void makeZiRanDuan(int index, String title) {
			String ziRanDuan = makeMainZiRanDuan(index, mMain.toString());
			makeFenDuanZiRanDuan(index, ziRanDuan, title);
		}
		
		private String makeMainZiRanDuan(int index, String content) {
			if (sZiRanDuanHtml == null) {
				try {
					sZiRanDuanHtml = getStringFromAssets(mContext, "html/ZiRanDuan.html");
				} catch (IOException e) {
					e.printStackTrace();
					sZiRanDuanHtml = "";
				}
			}
			
			content = sZiRanDuanHtml.replace("#index#", "" + index).replace("#content#", content);
			mMain.replace(0, mMain.length(), content);
			return content;
		}
		
		/**
		 * Unlike the other templates, these two are read from assets on every call; an empty or
		 * null title picks the NoShow template.
		 */
		private void makeFenDuanZiRanDuan(int index, String ziRanDuan, String title) {
			MyLog.eLength("1641561651", "-1-" + ziRanDuan);
			MyLog.eLength("1641561651", "-2-" + title);
			
			String html;
			if(TextUtils.isEmpty(title)) {
				try {
					html = getStringFromAssets(mContext, "html/FenDuan_ZiRanDuan_NoShow.html");
				} catch (IOException e) {
					e.printStackTrace();
					html = "";
				}
			}else {
				try {
					html = getStringFromAssets(mContext, "html/FenDuan_ZiRanDuan.html");
				} catch (IOException e) {
					e.printStackTrace();
					html = "";
				}
			}
			
			Log.i("fenduan2:", "---" + title);
			Log.i("fenduan2:", "---ziRanDuan--" + ziRanDuan);
			html = html.replace("#jiangjie#", title).replace("#ZiRanDuan#", ziRanDuan);
			mFenDuan.replace(0, mFenDuan.length(), html);
		}
		
		/**
		 * Wraps the content in the cached guide template with the given title; appendZiCiDaoDu and
		 * the sentence-guide methods pass an empty title.
		 */
		public String makeDaoDu(String title, String content) {
			if (sDaoDuHtml == null) {
				try {
					sDaoDuHtml = getStringFromAssets(mContext, "html/ChineseDaoDu.html");
				} catch (IOException e) {
					e.printStackTrace();
					sDaoDuHtml = "";
				}
			}
			return sDaoDuHtml.replace("#title#", title).replace("#content#", content);
		}
		
		/**
		 * Even indexes put "#F8D2DF" into #table_bgcolor# and "#F69A9B" into #bufen_bgcolor#; odd
		 * indexes put "#FFF1E4" into both. The current mFenDuan is nested inside the new section.
		 */
		public void makeFenDuanPart(int index, String content) {
			if (sFenDuanJiangJieHtml == null) {
				try {
					sFenDuanJiangJieHtml = getStringFromAssets(mContext, "html/FenDuan_JiangJie.html");
					Log.d("sFenDuanJiangJieHtml", sFenDuanJiangJieHtml);
				} catch (IOException e) {
					e.printStackTrace();
					sFenDuanJiangJieHtml = "";
				}
			}
			
			String tableBgcolor, titleBgcolor;
			if (index % 2 == 0) {
				titleBgcolor = "#F8D2DF";
				tableBgcolor = "#F69A9B";
			} else {
				tableBgcolor = "#FFF1E4";
				titleBgcolor = "#FFF1E4";
			}
			String newContent = sFenDuanJiangJieHtml.replace("#table_bgcolor#", titleBgcolor).replace("#bufen_bgcolor#", tableBgcolor)
					.replace("#bufen_jiangjie#", content).replace("#ZiRanDuanList#", mFenDuan.toString());
			
			mFenDuan.replace(0, mFenDuan.length(), newContent);
		}

		/**
		 * Wraps the whole main buffer in a span with id juzi_<index>, so it should be called once
		 * the sentence's content is in mMain.
		 */
		public void makeJuZi(int index) {
			String content = sJuZiHtml.replace("#index#", "" + index)
					.replace("#content#", mMain);
			mMain.replace(0, mMain.length(), content);
		}
		
		/**
		 * Both methods are empty and have no effect.
		 */
		public void makeDaoDu(String title) {}
		
		public void makeFenDuan() {}
	}
	
	/**
	 * Sizes the buffer from available() and fills it with a single read; it returns null if the
	 * file is missing, an I/O error occurs or the reported length is zero.
	 */
	private static byte[] loadFileData(File file) {
		BufferedInputStream bis = null;
		byte[] data = null;
		int len;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));

			len = bis.available();
			if (len > 0) {
				data = new byte[len];
				bis.read(data, 0, len);
			}

			bis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * FileUtil.getCharset supplies the charset name and a byte count to skip. Every line gets "\n"
	 * after it, so line endings become "\n" and the result ends with a newline.
	 */
	public static String readContent(File file) throws IOException {
		StringBuilder buffer = new StringBuilder();
		String[] charsetInfo = FileUtil.getCharset(file);
		String charset = charsetInfo[0];
		int skip = Integer.parseInt(charsetInfo[1]);
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(fis,charset);
		BufferedReader br = new BufferedReader(isr);
		fis.skip(skip);
		for (String line; (line = br.readLine()) != null;) {
			buffer.append(line);
			buffer.append("\n");
		}
		br.close();

		return buffer.toString();
	}
	
	/**
	 * The bytes are changed in place by CacheDataProcessor.xorXmlData over their full length
	 * before decoding with the charset from getCrXmlCharset. The result is null if the file cannot
	 * be read or the charset is not supported.
	 */
	public static String readCrXmlContent(File file) throws IOException {
		String enc = FileUtil.getCrXmlCharset(file)[0];
		byte[] data = loadFileData(file);
		if (data == null)
			return null;
		
		CacheDataProcessor.xorXmlData(data, 0, data.length);
		
		Log.e("zzj", "enc=" + enc);
		String ret = null;
		try {
			ret = new String(data, enc);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return ret;
	}
}

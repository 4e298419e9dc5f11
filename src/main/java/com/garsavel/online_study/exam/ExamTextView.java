/*
 * Renders exam question text written in an HTML-like markup as a custom Android view, with inline
 * images, fill-in blanks, word-mapping slots and maths-style decorations. setHtmlText first
 * rewrites custom letter tags and symbol escapes into synexam, sup, sub and img elements, wraps
 * the result in an html root and requests layout. During onMeasure, parseText runs a SAX parse
 * through HtmlParserHandler into a flat TextSpan array, and breakText wraps those spans into
 * TextLine rows while flowing text around the images kept in mImgBounds. onDraw paints each row,
 * getSpansBound and getSpansText report where blanks or mapping slots landed, and an optional
 * OnTextLayoutListener is called after a layout pass.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 用于显示试题的文本视图 */
public class ExamTextView extends View {
	
	/** 调式标签 */
	private static final String TAG = "ExamTextView";
	
	/**
	 * Source prefix that getImage treats as an asset path: the rest of the src after it is opened
	 * through the AssetManager instead of going to the ImageGetter or the downloader.
	 */
	private static final String strImgFile = "file://";
	
	
	/** 跨度类型 */
	public enum SpanType {
		/** 文本跨度 */
		SPAN_TYPE_TEXT,
		/** 图片跨度 */
		SPAN_TYPE_IMAGE,
		/** 填空跨度 */
		SPAN_TYPE_BLANK,
		/** 配词占位 */
		SPAN_TYPE_MAPPING
	}
	
	/**
	 * Called from a Runnable posted at the end of breakText, so it runs after the measure pass on
	 * the view's thread. layoutWidth is the content width used for wrapping, and the paddingLeft
	 * argument receives mBlankWidth.
	 */
	public interface OnTextLayoutListener {
		void onLayouted(int layoutWidth, int paddingLeft, int viewWidth, int viewHeight);
	}
	
	/** 文字行描述 */
	private static class TextLine {
		/**
		 * Rounded most-negative ascent of the row's text spans, set by adjustLineImage.
		 * Subtracting it from mTop gives the baseline that onDraw and getSpansBound use; a row
		 * with no text keeps 0.
		 */
		private int mAscent;
		/** 该行相对于文本区域顶部位置，该位置由文字跨度中的从基线到顶部的最远距离决定 */
		private int mTop;
		/**
		 * Spans painted on this row: text pieces cut from parsed spans, blank or mapping boxes,
		 * and horizontal bands of images whose mOffsetY selects the part of the bitmap to show.
		 */
		private ArrayList<TextSpan> mSpans;
	}
	
	/** 文字跨度描述 */
	private static class TextSpan {
		/** 跨度起始坐标 */
		private float mLeft;
		/**
		 * Absolute layout y when the span is created. adjustLineImage subtracts the row's y, and
		 * for image, blank and mapping spans it replaces the value with the row ascent, so these
		 * boxes hang from the row top instead of the baseline.
		 */
		private float mTop;
		
		/**
		 * Set by inBounds on the image span it returns: the left edge of the first image
		 * containing the probe point, or the right edge of an image that lies to the right of the
		 * point. breakText uses it as the right limit for the next text piece.
		 */
		private int mImgLeft;
		/** 跨度类型 */
		private SpanType mType;
		/** 跨度字符/图片的对应文本 */
		private String mText;
		/** 如果是图片/标记, 则该成员使用 */
		private int mWidth, mHeight;
		/** 如果是图片, 则该成员表示图片X/Y坐标偏移, 用于显示图片的某些部分 */
		private int mOffsetX, mOffsetY;
		/** 如果是图片, 则该成员表示图片文件对象 */
		private Object mObject;
		/** 文字跨度绘制时使用的画笔 */
		private TextPaint mPaint;
		
		/**
		 * Decoration chosen by the parser from a synexam type code or a dedicated tag. onDraw
		 * hands text spans with any style other than STYLE_NONE to drawSyncExamObject, which
		 * switches on it.
		 */
		public enum Style {
			/** 普通格式, 没有特殊效果 */
			STYLE_NONE,
			/** 上画线 */
			STYLE_OVER_LINE,
			/** 下画点 */
			STYLE_UNDER_DOT,
			/** 上画弧线 */
			STYLE_OVER_ARC,
			/** 上画波浪线 */
			STYLE_OVER_WAVE,
			/** 下画回旋线 */
			STYLE_LOOP,
			/** 上画箭头线 */
			STYLE_OVER_ARROR,
			/** 上下标 */
			STYLE_OVER_LIMIT,
			/** 正负化简 */
			STYLE_PM_COM,
			/** 分式显示 */
			STYLE_FRACTION,
			/** 框文字 */
			STYLE_FRAME_TEXT,
			/** 上括号 */
			STYLE_UPBBRACKET,
			/** 根号 */
			STYLE_GENHAO
		}
		
		/** 文本的特殊样式 */
		private Style mSpecialStyle;
		
		/**
		 * Type attribute of the synexam element this span came from. A non-null value makes
		 * getImage draw a bracket bitmap for the span instead of loading a file.
		 */
		private String mSyncType;
		/**
		 * Prefix attribute of a bracket element; createDakuohaoImage draws it to the left of the
		 * bracket.
		 */
		private String mSyncPrefix;
		/**
		 * Raw character data of the synexam element, kept apart from mText because several styles
		 * replace mText with one fragment used only for width.
		 */
		private String mSyncContent;
		/**
		 * Secondary string whose role depends on the style: the numerator of a fraction or the
		 * upper part of the ± form, the upper index of a limit, the index of a root sign, or the
		 * first character of framed text.
		 */
		private String mSyncFenzi;
		/**
		 * Second secondary string: the denominator or lower part, the lower index of a limit, or
		 * the remaining characters of framed text. It can stay null.
		 */
		private String mSyncFenmu;
		
		/**
		 * Starts undecorated with no synexam type. The parser fills one such object as mCurSpan
		 * and must create a fresh one after each add, because non-text spans are stored by
		 * reference.
		 */
		public TextSpan() {
			this.mSpecialStyle = Style.STYLE_NONE;
			this.mSyncType = null;
		}
		
		/**
		 * Copies every field but cuts the text to [start, end). An end beyond the text length is
		 * clamped to the end, so breakText can pass start + retcount after rounding retcount up.
		 * The paint is copied into a new TextPaint, so per-span paint edits such as stroke widths
		 * set in drawSyncExamObject stay on that copy, while mObject still refers to the same
		 * bitmap. Example: "abc\n" with (1, 9) gives "bc\n".
		 */
		public TextSpan(TextSpan span, int start, int end) {
			this.mLeft = span.mLeft;
			this.mTop = span.mTop;
			this.mType = span.mType;
			if (span.mPaint != null) {
				this.mPaint = new TextPaint();
				this.mPaint.set(span.mPaint);
			}
			if (end > span.mText.length()) {
				this.mText = span.mText.substring(start);
			} else {
				this.mText = span.mText.substring(start, end);
			}
			this.mWidth = span.mWidth;
			this.mHeight = span.mHeight;
			this.mOffsetX = span.mOffsetX;
			this.mOffsetY = span.mOffsetY;
			this.mObject = span.mObject;
			
			this.mSpecialStyle = span.mSpecialStyle;
			this.mSyncType = span.mSyncType;
			this.mSyncPrefix = span.mSyncPrefix;
			this.mSyncContent = span.mSyncContent;
			this.mSyncFenzi = span.mSyncFenzi;
			this.mSyncFenmu = span.mSyncFenmu;
		}
	}
	
	/** HTML 解析回调函数 */
	private static class HtmlParserHandler extends DefaultHandler {
		
		/**
		 * Log tag for the parser's debug output.
		 */
		private static final String TAG = "HtmlParserHandler";
		
		/** 在此定义需要完成处理的标签 */
		/** 定义开始状态 */
		private static final int TYPE_START = -1;
		
		/**
		 * Tag codes. startElement and endElement map each element's local name to one of these
		 * through HTML_TAGS, and a name that matches nothing stays TYPE_START.
		 */
		private static final int TYPE_HTML = 0;
		private static final int TYPE_HEAD = 1;
		private static final int TYPE_BODY = 2;
		private static final int TYPE_STYLE = 3;
		
		private static final int TYPE_BR = 4;
		private static final int TYPE_BOLD = 5;
		private static final int TYPE_STRONG = 6;
		private static final int TYPE_UNDERLINE = 7;
		private static final int TYPE_IMAGE = 8;
		private static final int TYPE_FONT = 9;
		private static final int TYPE_SUP = 10;
		private static final int TYPE_SUB = 11;
		private static final int TYPE_BLANK = 12;
		private static final int TYPE_MAPPING = 13;
		/** 专用标签 */
		private static final int TYPE_SYMBOL = 14;
		private static final int TYPE_OVER_LINE = 15;
		private static final int TYPE_OVER_ARC = 16;
		private static final int TYPE_OVER_WAVE = 17;
		private static final int TYPE_UNDER_DOT = 18;
		private static final int TYPE_LOOP = 19;
		private static final int TYPE_OVER_ARROR = 20;
		
		
		/**
		 * Pairs a tag name with its code. The HTML_TAGS lookup ignores case, so "BR" and "br"
		 * behave the same.
		 */
		private static class HtmlTag {
			private String mTag;
			private int mType;
			
			public HtmlTag(String tag, int type) {
				mTag = tag;
				mType = type;
			}
		}
		
		private static final HtmlTag TAG_HTML = new HtmlTag("html", TYPE_HTML);
		private static final HtmlTag TAG_HEAD = new HtmlTag("head", TYPE_HEAD);
		private static final HtmlTag TAG_BODY = new HtmlTag("body", TYPE_BODY);
		private static final HtmlTag TAG_STYLE = new HtmlTag("style", TYPE_STYLE);
				
		private static final HtmlTag TAG_BR = new HtmlTag("br", TYPE_BR);
		private static final HtmlTag TAG_BOLD = new HtmlTag("b", TYPE_BOLD);
		private static final HtmlTag TAG_STRONG = new HtmlTag("strong", TYPE_STRONG);
		private static final HtmlTag TAG_UNDERLINE = new HtmlTag("u", TYPE_UNDERLINE);
		private static final HtmlTag TAG_IMAGE = new HtmlTag("img", TYPE_IMAGE);
		private static final HtmlTag TAG_FONT = new HtmlTag("font", TYPE_FONT);
		private static final HtmlTag TAG_SUP = new HtmlTag("sup", TYPE_SUP);
		private static final HtmlTag TAG_SUB = new HtmlTag("sub", TYPE_SUB);
		private static final HtmlTag TAG_BLANK = new HtmlTag("blank", TYPE_BLANK);
		/**
		 * Word-mapping slot: its character data becomes a SPAN_TYPE_MAPPING span with
		 * mCandiateWidth as its width.
		 */
		private static final HtmlTag TAG_MAPPING = new HtmlTag("dyitem", TYPE_MAPPING);
		/** 专用标签 */
		private static final HtmlTag TAG_SYMBOL = new HtmlTag("synexam", TYPE_SYMBOL);
		/**
		 * Dedicated decoration tags. Their start only sets mSpecialStyle on mCurSpan, so the style
		 * goes to whichever span is committed next from that object.
		 */
		private static final HtmlTag TAG_OVERLINE = new HtmlTag("overline", TYPE_OVER_LINE);
		private static final HtmlTag TAG_OVERARC = new HtmlTag("overarc", TYPE_OVER_ARC);
		private static final HtmlTag TAG_OVERWAVE = new HtmlTag("overwave", TYPE_OVER_WAVE);
		private static final HtmlTag TAG_UNDERDOT = new HtmlTag("underdot", TYPE_UNDER_DOT);
		private static final HtmlTag TAG_LOOP = new HtmlTag("underloop", TYPE_LOOP);
		private static final HtmlTag TAG_OVERARROW = new HtmlTag("overarrow", TYPE_OVER_ARROR);
		
		
		/**
		 * Searched linearly on every start and end tag; the names are distinct, so at most one
		 * entry matches.
		 */
		private static final HtmlTag[] HTML_TAGS = {
				TAG_HTML, TAG_HEAD, TAG_BODY, TAG_STYLE, 
				TAG_BR, TAG_BOLD, TAG_STRONG, TAG_UNDERLINE, TAG_IMAGE, TAG_FONT, TAG_SUP, TAG_SUB, TAG_BLANK, TAG_MAPPING, 
				TAG_SYMBOL, TAG_OVERLINE, TAG_OVERARC, TAG_OVERWAVE, TAG_UNDERDOT, TAG_LOOP, TAG_OVERARROW
		};
		
		
		/** 当前标签状态 */
		private int mCurState;
		/** 当前样式 */
		private TextPaint mCurPaint;
		/** 解析出的文字跨度集合 */
		private ArrayList <TextSpan> mSpans;
		/** 当前正在处理的跨度数据 */
		private TextSpan mCurSpan;
		/** 存储画笔样式的堆栈, 用于应对样式嵌套 */
		private Stack <TextPaint> mPaintStack;
		/** 存储标签状态的堆栈, 用于解析标签嵌套 */
		private Stack <Integer> mStateStack;
		
		/**
		 * Width given to each blank span when its start tag arrives, copied from the view by
		 * setWidths.
		 */
		private int mBlankWidth;
		/**
		 * Width given to each mapping span when its text arrives.
		 */
		private int mCandiateWidth;
		
		/**
		 * Code of the previous start element, including unrecognised ones. A sup that directly
		 * follows another sup start raises its baseline by the full ascent instead of half.
		 */
		int preState;
		/**
		 * Must be called before parsing begins, because blank and mapping spans read these widths
		 * as their tags are seen; parseText calls it right after constructing the handler.
		 */
		public void setWidths(int blankWidth, int candiateWidth) {
			mBlankWidth = blankWidth;
			mCandiateWidth = candiateWidth;
		}
		
		/**
		 * Works on its own copy of the view paint with subpixel text, antialiasing and dither
		 * turned on, so style changes made while parsing never touch the view's mPaint.
		 */
		public HtmlParserHandler(TextPaint paint) {
			this.mSpans = new ArrayList <TextSpan>();
			this.mCurSpan = new TextSpan();
			this.mCurState = TYPE_START;
			this.mPaintStack = new Stack <TextPaint>();
			this.mStateStack = new Stack <Integer>();
			this.mCurPaint = new TextPaint(paint);
			this.mCurPaint.setSubpixelText(true);
			this.mCurPaint.setAntiAlias(true);
			this.mCurPaint.setDither(true);
			this.mCurSpan.mPaint = new TextPaint(mCurPaint);
		}
		
		/** 为指定的画笔添加样式标志 */
		private void addFlag(int flag) {
			// ORs a paint flag such as fake bold or underline into mCurPaint. Callers push a copy
			// of the paint first, so the matching end tag can restore it by popping.
			int paintFlag = this.mCurPaint.getFlags();
			mCurPaint.setFlags(paintFlag | flag);
		}
		
		/** 获取已经锁定的文字跨度集合 */
		public TextSpan[] getSpans() {
			// Copies the committed spans into a new array in document order; later parsing does
			// not change the returned array.
			TextSpan[] spans = new TextSpan[mSpans.size()];
			mSpans.toArray(spans);
			return spans;
		}
		
		/** 为画笔应用<font/>标签, 指定文本的颜色和字体样式 */
		private void applyFont(Attributes attr, TextPaint paint) {
			// Both attributes drop their first character before parsing. The colour is parsed as
			// hex and forced opaque, so "#FF0000" gives 0xFFFF0000. The size is parsed as a
			// decimal, so "+20" sets a text size of 20. A parse failure is printed and leaves that
			// property unchanged.
			String lpszColor = attr.getValue("color");
			if (lpszColor != null) {
				try {
					paint.setColor(0xFF000000 | Integer.parseInt(lpszColor.substring(1), 16));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String lpszFont = attr.getValue("size");
			if (lpszFont != null) {
				try {
					paint.setTextSize(Integer.parseInt(lpszFont.substring(1)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/** 为跨度应用<img/>标签, 指定图片资源 */
		private void applyImage(Attributes attr, TextSpan span) {
			// Stores the src attribute in mText; getImage resolves it later during layout.
			span.mText = attr.getValue("src");
		}
		
		/** 添加一个跨度对象
		 * 对于文字跨度, 需要根据'\n'将其中的每一行分开存放 */
		private void addSpan(String text, SpanType type) {
			// Commits mCurSpan. Text, blank and mapping spans get a snapshot of the current paint,
			// while image spans keep whatever paint they already have. Non-text spans are stored
			// as the very object, so callers must replace mCurSpan afterwards. Text is split after
			// each '\n', and each piece keeps its newline, so breakText can close a row whenever a
			// span ends in '\n'. Example: "ab\ncd" gives "ab\n" and "cd", and "" adds nothing.
			mCurSpan.mText = text;
			mCurSpan.mType = type;
			if (type == SpanType.SPAN_TYPE_TEXT || type == SpanType.SPAN_TYPE_BLANK || type == SpanType.SPAN_TYPE_MAPPING) {
				mCurSpan.mPaint = new TextPaint(mCurPaint);
				mCurSpan.mPaint.set(mCurPaint);
			}
			if (type != SpanType.SPAN_TYPE_TEXT) {
				mSpans.add(mCurSpan);
				return;
			}
			// Each piece ends just after its newline, which is why end is start + 1.
			int last = 0, start;
			do {
				start = text.indexOf('\n', last);
				if (start == -1) {
					break;
				}
				TextSpan span = new TextSpan(mCurSpan, last, start + 1);
				mSpans.add(span);
				last = start + 1;
			} while (true);
			// Adds the tail after the last newline. It is skipped when the text ends in '\n', so
			// no empty span follows the line break.
			if (last < text.length()) {
				TextSpan span = new TextSpan(mCurSpan, last, text.length());
				mSpans.add(span);
			}
		}
		
		
		/**
		 * Prepares mCurSpan for a synexam element. The type "dakuohao", in any case, turns it into
		 * an image span with its own paint, which createDakuohaoImage later draws as a bracket.
		 * Other types stay text and get their style when the element ends. mText is reset so an
		 * element with no character data yields empty text.
		 */
		private void handleSynExamStart(Attributes attr) {
			String lpszType = attr.getValue("type");
			String lpszPrefix = attr.getValue("prefix");
			Log.e(TAG, "handleSynExamStart, type: " + lpszType + ", prefix: " + lpszPrefix);
			mCurSpan.mType = SpanType.SPAN_TYPE_TEXT;
			mCurSpan.mText = "";
			mCurSpan.mSyncType = lpszType;
			mCurSpan.mSyncPrefix = lpszPrefix;
			if (lpszType == null) {
				mCurSpan.mType = SpanType.SPAN_TYPE_TEXT;
				return;
			}
			if (lpszType.compareToIgnoreCase("dakuohao") == 0) {
				mCurSpan.mType = SpanType.SPAN_TYPE_IMAGE;
				mCurSpan.mPaint = new TextPaint(mCurPaint);
				mCurSpan.mPaint.set(mCurPaint);
			}
		}
		

		/**
		 * Each call replaces the previous value and keeps the chunk both as display text and as
		 * raw content for addSyncExamNode.
		 */
		private void handleSynExamCharacters(String text) {
			Log.e(TAG, "handleSynExamCharacters, content: " + text);
			mCurSpan.mText = text;
			mCurSpan.mSyncContent = text;
		}
		
		/**
		 * Turns a finished synexam element into one styled text span, or two for a root sign,
		 * based on its type code. mText starts as the raw content, and some styles then replace it
		 * with the widest fragment so layout reserves enough width. A null type falls back to
		 * addSpan with mCurSpan's own text and type, which is the same object whenever
		 * handleSynExamEnd is the caller.
		 */
		private void addSyncExamNode(TextSpan span) {
			span.mText = span.mSyncContent;
			if (span.mText == null) {
				span.mText = "";
			}
			span.mPaint = new TextPaint(mCurPaint);
			span.mPaint.set(mCurPaint);
			String lpszType = span.mSyncType;
			Log.e(TAG, "addSyncExamNode, type: " + lpszType);
			if (lpszType == null) {
				addSpan(mCurSpan.mText, mCurSpan.mType);
				return;
			}
			
			// Single-letter codes, in any case, select a plain decoration. The letters come from
			// processInvalidTag, which writes the original letter tag as the type attribute.
			if (lpszType.compareToIgnoreCase("a") == 0) {
				// 下点线
				span.mSpecialStyle = TextSpan.Style.STYLE_UNDER_DOT;
			} else if (lpszType.compareToIgnoreCase("r") == 0) {
				// 下画回旋线
				span.mSpecialStyle = TextSpan.Style.STYLE_LOOP;
			} else if (lpszType.compareToIgnoreCase("h") == 0) {
				// 上画弧线
				span.mSpecialStyle = TextSpan.Style.STYLE_OVER_ARC;
			} else if (lpszType.compareToIgnoreCase("w") == 0) {
				// 上画波浪线
				span.mSpecialStyle = TextSpan.Style.STYLE_OVER_WAVE;
			} else if (lpszType.compareToIgnoreCase("u") == 0) {
				// 上画直线
				span.mSpecialStyle = TextSpan.Style.STYLE_OVER_LINE;
			}  else if (lpszType.compareToIgnoreCase("x") == 0) {
				// 上箭头线
				span.mSpecialStyle = TextSpan.Style.STYLE_OVER_ARROR;	
			} else if (lpszType.compareToIgnoreCase("p") == 0) {
				// Plus-minus form: the content "3/5" gives mSyncFenzi "3" and mSyncFenmu "5", and
				// mText is whichever part measures wider. The paint moves down by a sixth of the
				// ascent (ascent -30 gives baselineShift +5) and halves its size. Without a slash,
				// the span stays plain and shows the whole content.
				span.mSpecialStyle = TextSpan.Style.STYLE_NONE;
				String frag[] = span.mSyncContent.split("/");
				if (frag != null && frag.length >= 2) {
					span.mSyncFenmu = frag[1];
					span.mText = span.mPaint.measureText(frag[0]) 
							> span.mPaint.measureText(frag[1]) ? frag[0] : frag[1];
					span.mSyncFenzi = frag[0];
					span.mSyncFenmu = frag[1];
					span.mPaint.baselineShift -= ((int) (span.mPaint.ascent()/6));
					span.mPaint.setTextSize(span.mPaint.getTextSize() / 2);
					span.mSpecialStyle = TextSpan.Style.STYLE_PM_COM;
				}
			} else if (lpszType.compareToIgnoreCase("up-bracket") == 0) {
				// Upward bracket over the text, produced by processSymbols for its bracket
				// symbols.
				span.mSpecialStyle = TextSpan.Style.STYLE_UPBBRACKET;
			} else if (lpszType.compareToIgnoreCase("frame-text") == 0) {
				// Framed text keeps the first character in mSyncFenzi and the rest in mSyncFenmu,
				// and only the first character counts for width. Example: "○A" gives "○" and "A".
				span.mSpecialStyle = TextSpan.Style.STYLE_FRAME_TEXT;
				span.mSyncFenzi = span.mText.substring(0, 1);
				if (span.mText.length() >= 2) {
					span.mSyncFenmu = span.mText.substring(1);
				}
				span.mText = span.mSyncFenzi;
			} else if (lpszType.compareToIgnoreCase("j") == 0) {
				// Limit form: the content "a/b/c" shows "a" as the main text, "b" above it and "c"
				// below it. With only "a/b" there is no lower part, and with fewer than two parts
				// the span stays plain.
				String frag[] = span.mSyncContent.split("/");
				for (String s : frag) {
					Log.e(TAG, "addSyncExamNode, limit=========s: " + s);
				}
				span.mSpecialStyle = TextSpan.Style.STYLE_NONE;
				if (frag != null && frag.length >= 2) {
					span.mText = frag[0];
					span.mSyncFenzi = frag[1];
					if (frag.length >= 3) {
						span.mSyncFenmu = frag[2];
					}
					span.mSpecialStyle = TextSpan.Style.STYLE_OVER_LIMIT;
				}
			} else if (lpszType.compareToIgnoreCase("f") == 0) {
				// Fraction: the content is split at the first '/' only, and '@' and '#' become ×
				// and ÷ in both parts, so "1@2/3" gives the numerator "1×2" and the denominator
				// "3". The paint shrinks to 0.55 of the current size, and mText is the wider part,
				// which sets the width that layout reserves. Content without '/' returns here,
				// before the span is added.
				span.mSpecialStyle = TextSpan.Style.STYLE_FRACTION;
				int child = span.mSyncContent.indexOf('/');
				if (child == -1) {
					return;
				}
				String fenzi = span.mSyncContent.substring(0, child);
				String fenmu = span.mSyncContent.substring(child + 1);
				fenzi = fenzi.replace("@", "×").replace("#", "÷");
				fenmu = fenmu.replace("@", "×").replace("#", "÷");
				Log.e("HtmlParserHandler", "addSyncExamNode, fenzi: " + fenzi + ", fenmu: " + fenmu);
				span.mSpecialStyle = TextSpan.Style.STYLE_FRACTION;
				
				span.mPaint.setTextSize(mCurPaint.getTextSize() * 0.55f);
				span.mText = span.mPaint.measureText(fenzi) > span.mPaint.measureText(fenmu) ? fenzi : fenmu;
				span.mSyncFenzi = fenzi;
				span.mSyncFenmu = fenmu;
			} else if (lpszType.compareToIgnoreCase("g") == 0) {
				// Root or overline form. The content comes from "<g 3 x+1>", whose text keeps the
				// space after the letter, so splitting on spaces gives ["", "3", "x+1"], and the
				// empty first entry shifts the reads by one. The values 0 and 1 give an overline
				// on the second part. Any other number first adds a √ span, 1.2 times larger,
				// carrying the number as its index, and then the overlined radicand. A non-numeric
				// first part is printed and leaves the span plain.
				String frag[] = span.mSyncContent.split(" ");
				for (String s : frag) {
					Log.e(TAG, "addSyncExamNode, ggggg=========s: " + s);
				}
				span.mSpecialStyle = TextSpan.Style.STYLE_NONE;
				if (frag != null && frag.length >= 2) {
					try {
						int what;
						int offset = 0;
						if (frag[0].equals("") && frag.length > 2) {
							what = Integer.parseInt(frag[1]);
							offset = 1;
						} else {
							what = Integer.parseInt(frag[0]);
						}
						Log.e("HtmlParserHandler", "addSyncExamNode, what==== : " + what);
						
						if (what == 0) {
							span.mSpecialStyle = TextSpan.Style.STYLE_OVER_LINE;
							span.mText = frag[1 + offset];
							span.mSyncContent = frag[1 + offset];
						} else if (what == 1) {
							span.mSpecialStyle = TextSpan.Style.STYLE_OVER_LINE;
							span.mText = frag[1 + offset];
							span.mSyncContent = frag[1 + offset];
						} else {
							TextSpan headSpan = new TextSpan();
							headSpan.mType = SpanType.SPAN_TYPE_TEXT;
							headSpan.mText = "√";
							headSpan.mPaint = new TextPaint(mCurPaint);
							headSpan.mPaint.set(mCurPaint);
							headSpan.mPaint.setTextSize(headSpan.mPaint.getTextSize() * 1.2f);
							headSpan.mSpecialStyle = TextSpan.Style.STYLE_GENHAO;
							headSpan.mSyncFenzi = Integer.toString(what);
							mSpans.add(headSpan);
							
			 				span.mSpecialStyle = TextSpan.Style.STYLE_OVER_LINE;
							span.mText = frag[1 + offset];
							span.mSyncContent = frag[1 + offset];
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else {
				// An unknown code keeps the content as undecorated text.
				span.mSpecialStyle = TextSpan.Style.STYLE_NONE;
			}
			// Appended as a single span, without the newline splitting that addSpan applies.
			mSpans.add(span);
		}
		
		

		/**
		 * Finishes a synexam element and also flushes mCurSpan at every sup start. A bracket image
		 * span is preceded by a "\n" text span, so breakText closes the current row before placing
		 * the bracket. Every other span goes through addSyncExamNode. mCurSpan is replaced either
		 * way, because the old object is now stored in mSpans.
		 */
		private void handleSynExamEnd() {
			Log.e(TAG, "handleSynExamEnd");
			if (mCurSpan.mType == SpanType.SPAN_TYPE_IMAGE) {
				TextSpan headSpan = new TextSpan();
				headSpan.mType = SpanType.SPAN_TYPE_TEXT;
				headSpan.mPaint = new TextPaint(mCurPaint);
				headSpan.mPaint.set(mCurPaint);
				headSpan.mText = "\n";
				mSpans.add(headSpan);
				mSpans.add(mCurSpan);
			} else {
				addSyncExamNode(mCurSpan);
			}
			mCurSpan = new TextSpan();
		}

		/** 不加载外部实体 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every external entity or DTD reference resolves to empty input, so parsing reads
			// nothing outside the given string.
			return new InputSource(new StringReader(""));
		}

		/** 标签开始: 根据标签类型设置样式或添加跨度 */
	    @Override
	    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    	// The element is identified by its local name. Any name not in HTML_TAGS keeps
	    	// TYPE_START and reaches the default branch.
	    	int type = TYPE_START;
	    	for (int i = 0; i < HTML_TAGS.length; i++) {
	    		if (localName.equalsIgnoreCase(HTML_TAGS[i].mTag)) {
	    			type = HTML_TAGS[i].mType;
	    		}
	    	}
	    	Log.e(TAG, "startElement " + type);
	    	switch (type) {
	    	// The width is set before addSpan stores this very object as a blank span; an empty
	    	// text is enough because breakText places blanks by width alone.
	    	case TYPE_BLANK:
	    		MyLog.eLength("6186454616", "-1-"+mBlankWidth);
	    		mCurSpan.mWidth = mBlankWidth;
	    		MyLog.eLength("6186454616", "-2-"+mCurSpan.mWidth);
	    		addSpan("", SpanType.SPAN_TYPE_BLANK);
	    		mCurSpan = new TextSpan();
	    		break;
	    	
	    	case TYPE_OVER_LINE:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_OVER_LINE;
	    		break;
	    		
	    	case TYPE_OVER_ARC:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_OVER_ARC;
	    		break;
	    		
	    	case TYPE_OVER_WAVE:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_OVER_WAVE;
	    		break;
	    		
	    	case TYPE_UNDER_DOT:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_UNDER_DOT;
	    		break;
	    		
	    	case TYPE_LOOP:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_LOOP;
	    		break;
	    		
	    	case TYPE_OVER_ARROR:
	    		mCurSpan.mSpecialStyle = TextSpan.Style.STYLE_OVER_ARROR;
	    		break;
	    		
	    	case TYPE_HTML:    // html 起始标签
	    		break;
	    		
	    	// A "\n" text span makes breakText close the current row.
	    	case TYPE_BR:
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		mCurSpan = new TextSpan();
	    		break;
	    		
	    	// b and strong push the current paint and turn on fake bold; endElement pops it back.
	    	case TYPE_STRONG:
	    	case TYPE_BOLD:
	    		mPaintStack.add(new TextPaint(mCurPaint));
	    		addFlag(Paint.FAKE_BOLD_TEXT_FLAG);
	    		break;
	    		
	    	case TYPE_UNDERLINE:
	    		mPaintStack.add(new TextPaint(mCurPaint));
	    		addFlag(Paint.UNDERLINE_TEXT_FLAG);
	    		break;
	    		
	    	// A "\n" span first closes the current row. The image span is added directly, not
	    	// through addSpan, so it keeps a null paint and its src as mText. endElement then adds
	    	// four more newline spans after it.
	    	case TYPE_IMAGE:
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		applyImage(attributes, mCurSpan);
	    		mCurSpan.mType = SpanType.SPAN_TYPE_IMAGE;
	    		mSpans.add(mCurSpan);
	    		mCurSpan = new TextSpan();
	    		break;
	    		
	    	// No span is made yet; the character data inside this element becomes the mapping
	    	// span.
	    	case TYPE_MAPPING:
	    		break;
	    		
	    	case TYPE_FONT:
	    		mPaintStack.add(new TextPaint(mCurPaint));
	    		applyFont(attributes, mCurPaint);
	    		break;
	    		
	    	case TYPE_SYMBOL:
	    		handleSynExamStart(attributes);
	    		break;
	    		
	    	// Flushes pending synexam state, then pushes the paint and raises the baseline. With
	    	// ascent -20, baselineShift becomes -10 and the size is halved. A sup directly after
	    	// another sup start uses the full ascent of the already halved paint instead. onDraw
	    	// adds baselineShift to y, so negative values move text up.
	    	case TYPE_SUP:
	    		handleSynExamEnd();
	    		mPaintStack.add(new TextPaint(mCurPaint));
	    		Log.e(TAG, "mCurState="+mCurState);
	    		
	    		if (preState == TYPE_SUP) {
	    			mCurPaint.baselineShift += ((int) (mCurPaint.ascent())); 
	    			mCurPaint.setTextSize(mCurPaint.getTextSize() / 2);
	    		} else {
	    			mCurPaint.baselineShift += ((int) (mCurPaint.ascent() / 2));
	    			mCurPaint.setTextSize(mCurPaint.getTextSize() / 2);
	    		}
	    		break;
	    		
	    	// With ascent -30, baselineShift grows by 5, which moves the text down, and the size
	    	// is halved; the matching end tag pops the old paint.
	    	case TYPE_SUB:
	    		mPaintStack.add(new TextPaint(mCurPaint));
	    		mCurPaint.baselineShift -= ((int) (mCurPaint.ascent() / 6));
	    		mCurPaint.setTextSize(mCurPaint.getTextSize() / 2);
	    		break;
	    		
	    	// Unrecognised elements, and html's siblings head, body and style, only update
	    	// preState. The state stack is left alone, so text inside them is handled under the
	    	// enclosing element's state.
	    	default:
	    		preState = type;
	    		
	    		return;
	    	}
	    	// Recognised elements save the enclosing state and become the current one; endElement
	    	// pops it for the element types that its switch handles.
	    	preState = type;
	    	mStateStack.add(mCurState);
	    	mCurState = type;
	    	
	    }

	    /** 字符数据: 根据当前标签状态生成跨度 */
	    @Override
	    public void characters(char[] ch, int start, int length) throws SAXException {
	    	// Text is handled by mCurState, the innermost recognised element. Because body is not
	    	// pushed as a state, text directly in the body is handled under the TYPE_HTML state
	    	// that setHtmlText's wrapper provides.
	    	Log.e(TAG, "characters：" + mCurState);
	    	switch (mCurState) {
	    	// Each chunk of text becomes its own mapping span of mCandiateWidth, and mCurSpan is
	    	// replaced because addSpan stored it.
	    	case TYPE_MAPPING:
	    		mCurSpan.mWidth = mCandiateWidth;
	    		addSpan(new String(ch, start, length), SpanType.SPAN_TYPE_MAPPING);
	    		mCurSpan = new TextSpan();
	    		break;
	    		
	    	// Plain and inline-styled text is committed with the current paint, which already
	    	// carries any bold, underline or shift.
	    	case TYPE_HTML:
	    	case TYPE_BODY:
	    	case TYPE_UNDERLINE:
	    	case TYPE_BOLD:
	    	case TYPE_STRONG:
	    	case TYPE_SUP:
	    	case TYPE_SUB:
	    		addSpan(new String(ch, start, length), SpanType.SPAN_TYPE_TEXT);
	    		mCurSpan = new TextSpan();
	    		break;
	    		
	    	case TYPE_FONT:
	    		addSpan(new String(ch, start, length), SpanType.SPAN_TYPE_TEXT);
	    		mCurSpan = new TextSpan();
	    		break;
	    		
	    	// Inside a synexam element the text is only recorded; the span is built when the
	    	// element ends.
	    	case TYPE_SYMBOL:
	    		handleSynExamCharacters(new String(ch, start, length));
	    		break;
	    	
	    	// Text in head or style, or under any other state, is dropped.
	    	case TYPE_HEAD:
	    	case TYPE_STYLE:
	    	default:
	    		return;
	    	}
	    }

	    /** 标签结束: 恢复样式和标签状态 */
	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	    	// Uses the same name lookup as startElement, so unrecognised names fall to the default
	    	// branch.
	    	int type = TYPE_START;
	    	for (int i = 0; i < HTML_TAGS.length; i++) {
	    		if (localName.equalsIgnoreCase(HTML_TAGS[i].mTag)) {
	    			type = HTML_TAGS[i].mType;
	    		}
	    	}
	    	Log.e(TAG, "endElement " + type);
	    	switch(type) {
	    	case TYPE_BLANK:
	    	case TYPE_MAPPING:
	    	case TYPE_BR:
	    		break;
	    		
	    	case TYPE_HTML:
	    		break;
	    		
	    	// Four newline spans follow each image; each one closes a row in breakText, which
	    	// moves y down by that row's height.
	    	case TYPE_IMAGE:
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		addSpan("\n", SpanType.SPAN_TYPE_TEXT);
	    		break;
	    		
	    	// Commits the styled synexam span collected since the start tag.
	    	case TYPE_SYMBOL:
	    		handleSynExamEnd();
	    		break;
	    		
	    	// Restores the paint saved at the matching start tag, which undoes the size and
	    	// baseline shift.
	    	case TYPE_SUP:
	    		mCurPaint = mPaintStack.pop();
	    		break;
	    		
	    	case TYPE_UNDERLINE:
	    		mCurPaint = mPaintStack.pop();
	    		break;
	    		
	    	case TYPE_STRONG:
	    	case TYPE_BOLD:
	    		mCurPaint = mPaintStack.pop();
	    		break;
	    		
	    	case TYPE_SUB:
	    		mCurPaint = mPaintStack.pop();
	    		break;
	    		
	    	case TYPE_FONT:
	    		mCurPaint = mPaintStack.pop();
	    		break;
	    		
	    	default:
	    		return;
	    	}
	    	// Returns to the state of the enclosing recognised element.
	    	mCurState = mStateStack.pop();
	    }


		@Override
		public void endDocument() {}
	    
	    @Override
	    public void startDocument() throws SAXException {}
	}

	/** 图片获取器 */
	public interface ImageGetter {
		/** 根据图片的URL地址获取图片对象 */
		public Bitmap getImage(String url);
	}

	/** 行间距 */
	private int mItemSpace;
	/** 最后一行的上距 */
	private float mLastAscent;
	/** 分条文本行数组 */
	private ArrayList<TextLine> mLines;
	/** 文字跨度集合 */
	private TextSpan[] mSpans;
	/** 图片跨度集合 */
	private ArrayList<TextSpan> mImgBounds;
	/** 图片缓冲区, 用于退出时回收资源 */
	private ArrayList<Bitmap> mImageList;
	/** 文字内容 */
	private String mText;
	/**
	 * Passed to the parser by parseText and used when blanks are laid out, so setBlankWidth and
	 * setCandiateWidth take effect at the next layout pass.
	 */
	private int mBlankWidth, mCandiateWidth;
	/**
	 * Preprocessed markup wrapped in an html root, ready for parseText; it is null until
	 * setHtmlText runs.
	 */
	private String mHtmlText;

	/** 图片跨度排序比较器 */
	private Comparator<TextSpan> mImgspanCompator;

	/** 用于绘图和测量 */
	private Rect mImgSrcRect = new Rect(), mImgDstRect = new Rect();
	/**
	 * Base paint for all spans. setTextSize and setTextColor change it, but spans are only rebuilt
	 * when mLines is null, so an existing layout keeps its old size and colour until the next
	 * setHtmlText.
	 */
	private TextPaint mPaint;

	/**
	 * Gives access to the resources that hold the default dimensions.
	 */
	private Context mContext;
	/** 图片获取器 */
	private ImageGetter mImageGetter;
	/**
	 * Fallback image source in getImage; it is called during the layout pass.
	 */
	private ExamSystemDownloader mDownloader;
	/**
	 * Notified by the Runnable that breakText posts at the end of a layout pass.
	 */
	private OnTextLayoutListener mOnLayoutListener;
	/**
	 * Set to false by setHtmlText when a listener is supplied; onDraw draws nothing until the
	 * posted callback sets it back to true.
	 */
	private boolean mTextLayouted = true;


	/**
	 * Each constructor creates the paint before init, because init sets its default size and
	 * colour.
	 */
	public ExamTextView(Context context) {
		super(context);
		this.mPaint = new TextPaint();
		init(context);
	}

	public ExamTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mPaint = new TextPaint();
		init(context);
	}

	public ExamTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mPaint = new TextPaint();
		init(context);
	}

	/**
	 * Returns the text exactly as passed to setHtmlText, before any preprocessing.
	 */
	public String getText() {
		return mText;
	}

	/** 设置字号 */
	public void setTextSize(float textSize) {
		this.mPaint.setTextSize(textSize);
		requestLayout();
	}

	/** 设置字体颜色 */
	public void setTextColor(int color) {
		this.mPaint.setColor(color);
		requestLayout();
	}

	/**
	 * Shared setup for all constructors. Its comparator orders image spans by left edge and never
	 * returns 0, so images with equal left edges keep no fixed order.
	 */
	private void init(Context context) {    // 构造函数中的公用一段代码，统一放到这里经常使用
		this.mContext = context;
		initDimensions();
		mImgspanCompator = new Comparator<TextSpan>() {
			@Override
			public int compare(TextSpan lhs, TextSpan rhs) {
				if (lhs.mLeft < rhs.mLeft) {
					return -1;
				}
				return 1;
			}
		};
		this.mImageGetter = null;
		this.mImageList = new ArrayList<Bitmap>();
		// The default size and colour come from ExamUtils and go into the base paint that every
		// parse copies.
		int fontSize = ExamUtils.getExamTextViewDefaultFontSize(this.mContext);
		int textColor = ExamUtils.getExamTextViewDefaultFontColor(this.mContext);
		mPaint.setTextSize(fontSize);
		mPaint.setColor(textColor);
	}

	/**
	 * Reads the blank width, candidate width and line spacing from dimension resources in pixels,
	 * truncated to int.
	 */
	private void initDimensions() {
		Resources res = mContext.getResources();
		mBlankWidth = (int) res.getDimension(R.dimen.exam_system_text_view_blank_width);
		mCandiateWidth = (int) res.getDimension(R.dimen.exam_system_text_view_candiate_width);
		mItemSpace = (int) res.getDimension(R.dimen.exam_system_text_view_line_space);
	}

	public void setBlankWidth(int blankWidth) {
		this.mBlankWidth = blankWidth;
	}

	public void setCandiateWidth(int candiateWidth) {
		this.mCandiateWidth = candiateWidth;
	}

	/** 设置文本图片获取器 */
	public void setImageGetter(ImageGetter imageGetter) {
		this.mImageGetter = imageGetter;
	}

	/** 获取标签名 */
	private String getTagName(String text) {    // text必须是标签，如：<caption />,如果是闭合标签则获取不到
		int argBegin = text.indexOf(' ', 1);
		int argEnd = text.indexOf('>', 1);
		if (argEnd == -1) {
			return "";
		}
		if (argBegin != -1) {
			if (argBegin >= argEnd) {
				return text.substring(1, argEnd).trim();
			} else {
				return text.substring(1, argBegin).trim();
			}
		}
		return text.substring(1, argEnd).trim();
	}

	/** 去掉非法标签后的内容的集合 起点， 终点 */
	private String buildDakuohao(String text, int start, int end, ArrayList<InvalidTag> tagSet) {
		StringBuilder sb = new StringBuilder();

		InvalidTag preTag = null;
		int pos = start;
		for (InvalidTag tag : tagSet) {
			// Tags before start belong to earlier rows of the bracket and are skipped.
			if (tag.mStart < start) {
				continue;    // 不是本标签的范围
			}
			// Bracket markers produce no output; copying resumes just after the marker's '>'.
			if (tag.mTag != null && tag.mTag.compareToIgnoreCase("k") == 0) {    // 括号
				pos = tag.mEnd + 1;
				if (pos > text.length()) {
					pos = text.length();
				}
				continue;
			}

			// The tag list is in text order, so the first tag at or after end closes the range.
			if (tag.mStart >= end) {
				break;    // 不是本标签范围的非法标签
			}
			// Copies the plain text between the previous tag, or the range start, and this tag;
			// mEnd already points just past '>'.
			if (preTag == null) {
				sb.append(text.substring(pos, tag.mStart));
			} else if (preTag.mEnd < tag.mStart) {
				sb.append(text.substring(preTag.mEnd, tag.mStart));
			}
			sb.append("<synexam type=\"" + tag.mTag + "\">" + tag.mText + "</synexam>");

			preTag = tag;
		}
		// Copies what follows the last tag up to the end of the range, or the whole range when no
		// tag fell inside it.
		if (preTag != null) {
			if (end > preTag.mEnd) {
				sb.append(text.substring(preTag.mEnd, end));
			}
		} else {
			sb.append(text.substring(start, end));
		}

		return sb.toString();
	}

	/** 去掉非法标签的dakuohao
	 * InvalidTag 是非法标签
	 * tagSet是非法标签的集合
	 * 形成一个新的合法标签
	 * */
	private InvalidTag makeDakuohaoTag(String text, ArrayList<InvalidTag> tagSet, ArrayList<InvalidTag> invalidTagSet) {

		// Merges a run of k markers into one "dakuohao" InvalidTag. mText is the number of
		// markers, which createDakuohaoImage uses as the row count. mSuffix holds, for each
		// marker, the rest of its line after '>' rebuilt by buildDakuohao and ended with '\n'.
		// Example: "<k 12>x\n<k 22>y" gives mText "2", mSuffix "x\ny\n", and an mEnd at the end of
		// the text. Text before a marker on its line becomes mPrefix.
		int totalStartPos = tagSet.get(0).mStart;

		// The merged range runs to the newline after the last marker, and it is clamped to the
		// last index so that substring(end + 1) stays in range.
		int end = text.indexOf('\n', tagSet.get(tagSet.size() - 1).mEnd);
		if (end == -1) {
			end = text.length() - 1;
		}
		if (end >= text.length()) {
			end = text.length() - 1;
		}

		String curText = text.substring(totalStartPos, end + 1);
		StringBuilder sb = new StringBuilder();
		String prefixText = null;
		int wpt = 0;
		int startPos = 0;
		for (int i = 0; i < tagSet.size(); i++) {
			// Each marker is taken to start its own row in curText; startPos is that row's
			// newline, or the end of curText for the last row.
			startPos = curText.indexOf('\n', wpt);
			if (startPos == -1) {
				startPos = curText.length();
			}

			InvalidTag lastTag = tagSet.get(i);
			// Text between the previous row's start and this marker becomes the prefix; a later
			// marker with such text overwrites it.
			if (totalStartPos + wpt < lastTag.mStart) {
				prefixText = text.substring(totalStartPos + wpt, lastTag.mStart);
			}

			// Each row's content starts after the first '>' found from the row start, which is the
			// marker's own bracket.
			sb.append(buildDakuohao(text, curText.indexOf('>', wpt) + totalStartPos + 1, startPos + totalStartPos, invalidTagSet) + "\n");    // 加上\n为了便于查找

			wpt = startPos + 1;
		}
		// The merged tag ends at the newline after the last marker, so processInvalidTag resumes
		// copying from that newline.
		int endPos = text.indexOf('\n', tagSet.get(tagSet.size() - 1).mStart);
		if (endPos == -1) {
			endPos = text.length();
		}

		InvalidTag tag = new InvalidTag();
		tag.mStart = totalStartPos;
		tag.mEnd = endPos;
		tag.mText = Integer.toString(tagSet.size());
		tag.mTag = "dakuohao";
		tag.mPrefix = prefixText;
		tag.mSuffix = sb.toString();
		return tag;

	}

	/** 解析出合法的和不合法的标签
	 * text是题目的内容
	 * 返回值是合法的和不合法的标签集合
	 * */
	private ArrayList<InvalidTag> findInvalidTag(String text, int pos) {
		// Finds every <...> group whose name, by getTagName, is one of these single letters in
		// either case. Groups ending in "/>" are skipped. Each match records the index of '<', the
		// index just past '>', and the text after the letter, keeping its leading space: "<f 1/2>"
		// stores " 1/2". A second pass then groups k markers into bracket tags.
		String [] tags = {"x", "X", "p", "P", "j", "J", "g", "G", "f", "F", "a", "A", "r", "R", "h", "H", "w", "W", "u", "U", "b", "B", "c", "C", "k", "K"};
		ArrayList<InvalidTag> allTagSet = new ArrayList<InvalidTag>();    // 所有标签的集合
		int start = 0, end;
		do {
			start = text.indexOf('<', pos);
			if (start == -1) {
				break;    // 找不到，退出
			}

			end = text.indexOf('>', start + 1);
			if (end == -1) {
				break;    // 找不到，退出
			}

			// A '/' just before '>' marks a self-closing group, which is left in the text
			// untouched.
			if (end > 1) {
				String lastStrOfTag = text.substring(end - 1, end);    // 获取标签的最后一个字符
				if (lastStrOfTag != null && lastStrOfTag.compareTo("/") == 0) {
					Log.e(TAG, "closure tag: " + text.substring(start, end + 1));
					pos = end + 1;
					continue;    // 闭合标签不作处理
				}
			}

			for (String sTag : tags) {
				String tag = getTagName(text.substring(start, end + 1));

				if (tag != null && tag.compareToIgnoreCase(sTag) == 0) {
					InvalidTag ti = new InvalidTag();
					ti.mStart = start;
					ti.mEnd = end + 1;
					ti.mText = text.substring(start + 2, end);    // 标签名之后的内容
					ti.mTag = tag;
					allTagSet.add(ti);
					break;
				}
			}
			pos = end + 1;
		} while (true);

		// 处理括号标签，合并为dakuohao标签

		ArrayList<InvalidTag> invalidTagSet = new ArrayList<InvalidTag>();    // 非法标签的集合
		// Second pass: ordinary tags are kept, and k markers collect in dakuohaoSet until one
		// closes the group. While a group is open, bSave is false, so tags between markers are not
		// kept on their own; makeDakuohaoTag already rebuilt them into the bracket's suffix.
		ArrayList<InvalidTag> dakuohaoSet = new ArrayList<InvalidTag>();    // 括号的集合，括号之间的非法标签集合
		boolean bSave = true;
		for (int i = 0; i < allTagSet.size(); i++) {    // 遍历
			InvalidTag temp = allTagSet.get(i);    // 当前标签
			Log.e(TAG, "集合：" + temp.mText);
			String tempTag = getTagName(text.substring(temp.mStart, temp.mEnd));
			String tempText = text.substring(temp.mStart + tempTag.length() + 1, temp.mEnd - 1);    // 标签中的内容
			if (tempTag.compareToIgnoreCase("k") == 0) {    // 括号

				dakuohaoSet.add(temp);

				// A k marker's content must be an integer. A number whose two digits match, such
				// as 22, closes the group, while 12 opens or extends it; for a single digit, only
				// 0 closes.
				int num = Integer.parseInt(tempText.trim());
				if (num / 10 == num % 10) {
					InvalidTag dakuohaoTag = makeDakuohaoTag(text, dakuohaoSet, allTagSet);
					invalidTagSet.add(dakuohaoTag);
					dakuohaoSet.clear();

					// 跳过括号范围内的标签
					while (true) {
						if (i >= allTagSet.size()) {
							temp = null;
							break;
						}
						temp = allTagSet.get(i);
						if (temp.mEnd > dakuohaoTag.mEnd) {
							break;
						}
						i++;
					}
					bSave = true;
				} else {
					bSave = false;
				}
			}

			if (bSave && temp != null) {
				invalidTagSet.add(temp);
			}
		}
		return invalidTagSet;
	}

	/** 将非法标签转换为synexam标签 */
	private String processInvalidTag(String text) {
		// Rewrites each tag found by findInvalidTag as <synexam type="letter"
		// prefix="...">text</synexam>, followed by its suffix, and copies the text between tags
		// unchanged. Example: a<f 1/2>b gives a<synexam type="f"> 1/2</synexam>b. Text with no
		// such tags comes back as the same string.
		StringBuilder sb = new StringBuilder();
		ArrayList<InvalidTag> tagSet = findInvalidTag(text, 0);
		if (tagSet.size() == 0) {
			return text;
		}
		InvalidTag preTag = null;
		for (InvalidTag tag : tagSet) {
			if (preTag == null) {
				sb.append(text.substring(0, tag.mStart));
			} else if (preTag.mEnd + 1 <= tag.mStart) {
				sb.append(text.substring(preTag.mEnd, tag.mStart));
			}
			String attr = "type=\"" + tag.mTag + "\"";
			if (tag.mPrefix != null) {
				attr = attr + " prefix=\"" + tag.mPrefix + "\"";
			}
			sb.append("<synexam " + attr + ">" + tag.mText + "</synexam>");
			if (tag.mSuffix != null) {
				sb.append(tag.mSuffix);
			}
			preTag = tag;
		}
		// Copies everything after the last tag; for a bracket, that is from the newline that ends
		// its last row.
		if (preTag != null) {
			int end = preTag.mEnd;
			if (end < text.length()) {
				sb.append(text.substring(end));
				Log.e(TAG, "最后的：：：" + text.substring(end));
			}
		}
		return sb.toString();
	}

	/**
	 * Turns the body of one symbol escape into markup or a single character. Escapes with no
	 * matching case produce nothing, so they vanish from the text.
	 */
	private void processSymbols(String symbol, StringBuilder sb) {
		Log.e(TAG, "processSymbols, symbol: " + symbol);
		// Only the character right after '^' or '_' is used, so "^23" gives <sup>2</sup> and the
		// "3" is dropped.
		if (symbol.startsWith("^") && symbol.length() >= 2) {    // 上标
			sb.append("<sup>" + symbol.substring(1, 2) + "</sup>");
		} else if (symbol.startsWith("_") && symbol.length() >= 2) {    // 下标
			sb.append("<sub>" + symbol.substring(1, 2) + "</sub>");
		} else if (symbol.compareTo("0A") == 0) {
			// Framed-letter escapes become synexam elements, which addSyncExamNode splits into a
			// small frame character and the letter.
			sb.append("<synexam type=\"frame-text\">○A</synexam>");
		} else if (symbol.compareTo("0V") == 0) {
			sb.append("<synexam type=\"frame-text\">○V</synexam>");
		} else if (symbol.compareTo("+-") == 0) {
			sb.append("±");
		} else if (symbol.compareTo("-+") == 0) {
			sb.append("∓");
		} else if (symbol.compareTo("0+") == 0) {
			sb.append("⊕");
		} else if (symbol.compareTo("0*") == 0) {
			sb.append("Ö");
		} else if (symbol.compareTo("0.") == 0) {
			sb.append("ʘ");
		} else if (symbol.compareTo("O-") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao001.png\"></img>");
		} else if (symbol.compareTo("O+") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao002.png\"></img>");
		} else if (symbol.compareTo("O0") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao003.png\"></img>");
		} else if (symbol.compareTo("O1") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao004.png\"></img>");
		} else if (symbol.compareTo("O2") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao005.png\"></img>");
		} else if (symbol.compareTo("\u2193") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao006.png\"></img>");
		} else if (symbol.compareTo("\u2192") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao007.png\"></img>");
		} else if (symbol.compareTo("\u2191") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao008.png\"></img>");
		} else if (symbol.compareTo("\u2190") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao009.png\"></img>");
		} else if (symbol.compareTo("\u4F8B") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao010.png\"></img>");
		} else if (symbol.compareTo("\u56FE") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao011.png\"></img>");
		} else if (symbol.compareTo("\u89E3") == 0) {
			sb.append("<img src=\"file://html/images/symbol/fuhao012.png\"></img>");
		} else if (symbol.compareTo("C+") == 0) {
			sb.append("⊈");
		} else if (symbol.compareTo("C!") == 0) {
			sb.append("⊊");
		} else if (symbol.compareTo("C ") == 0) {
			sb.append("⊂");
		} else if (symbol.compareTo("E ") == 0) {
			sb.append("∃");
		} else if (symbol.compareTo("V-") == 0) {
			sb.append("∀");
		} else if (symbol.compareTo("O/") == 0) {
			sb.append("Ø");
		} else if (symbol.compareTo("C＝") == 0) {
			sb.append("⊆");
		} else if (symbol.compareTo("＝C") == 0) {
			sb.append("⊇");
		} else if (symbol.compareTo("E!") == 0) {
			sb.append("∉");
		} else if (symbol.compareTo("!C") == 0) {
			sb.append("⊋");
		} else if (symbol.compareTo("+C") == 0) {
			sb.append("⊉");
		} else if (symbol.compareTo("bc") == 0) {
			sb.append("∁");
		} else if (symbol.compareTo("gx") == 0) {
			// These escapes become up-bracket synexam elements, which drawSyncExamObject draws as
			// a peak over the letter.
			sb.append("<synexam type=\"up-bracket\">x</synexam>");
		} else if (symbol.compareTo("gy") == 0) {
			sb.append("<synexam type=\"up-bracket\">y</synexam>");
		} else if (symbol.compareTo("gz") == 0) {
			sb.append("<synexam type=\"up-bracket\">z</synexam>");
		}
	}

	/** 预处理题目文本: 转换非法标签及特殊符号 */
	private String preProcessText(String htmlText) {
		// The escape delimiters come from string resources: two characters of one string and one
		// of the other, taken from index 1. Letter tags are rewritten first, and then each
		// delimited escape is replaced through processSymbols.
		String SYMBOL_START = getResources().getString(R.string.exam_text_tag_symbol_start).substring(1, 3);
		String SYMBOL_END = getResources().getString(R.string.exam_text_tag_symbol_end).substring(1, 2);
		
		String text = processInvalidTag(htmlText);
		
		int last = 0, start, tmp, count;
		StringBuilder sb = new StringBuilder();
		do {
			start = text.indexOf(SYMBOL_START, last);
			if (start == -1) {
				break;
			}
			Log.e(TAG, "find start tag at " + start);
			
			// copy html non-tag text
			sb.append(text.substring(last, start));
			count = SYMBOL_START.length();
			
			// A start delimiter without an end is kept literally, and scanning resumes right after
			// it, so the rest of the text is still searched.
			tmp = text.indexOf(SYMBOL_END, start + count);
			if (tmp == -1) {
				Log.e(TAG, "NOT find end tag at " + start);
				sb.append(SYMBOL_START);
				last = start + count;
				continue;
			}
			Log.e(TAG, "special text<" + text.substring(start + count, tmp) + ">");
			processSymbols(text.substring(start + count, tmp), sb);
			last = tmp + SYMBOL_END.length();
		} while(true);
		sb.append(text.substring(last));
		return sb.toString();
	}

	/**
	 * 设置文本内容
	 * 
	 * htmlText 题目的内容
	 * */
	public void setHtmlText(String htmlText, ExamSystemDownloader downloader, OnTextLayoutListener listener) {
		// htmlText must not be null. An outer html pair is stripped first, so the re-wrap below
		// does not nest two roots. Dropping mLines and mSpans makes the next onMeasure run a fresh
		// layout. With a listener, drawing waits until the posted callback after layout. The
		// preprocessed text must parse as XML; if it does not, parseText fails and nothing is laid
		// out.
		this.mText = htmlText;
		Log.e(TAG,"setHtmlText, text000000: " + htmlText);
		if (htmlText.startsWith("<html>") && htmlText.endsWith("</html>")){
			htmlText = htmlText.substring("<html>".length(), htmlText.length()-"</html>".length());
			Log.e(TAG,"题目内容111111："+htmlText);
		}
		htmlText = preProcessText(htmlText);
		htmlText = "<html>" + htmlText + "</html>";
		Log.e(TAG, "setHtmlText, text11111111: " + htmlText);
		if (this.mLines != null) {    // 已行做标志，也可以使用mSpan
			this.mLines.clear();
			this.mLines = null;
		}
		this.mSpans = null;
		this.mDownloader = downloader;
		this.mTextLayouted = (listener == null);
		Log.e(TAG,"题目内容text22222："+htmlText);
		this.mHtmlText = htmlText;
		this.mOnLayoutListener = listener;
		requestLayout();
	}


	/**
	 * Returns view-coordinate boxes for every laid-out span of the given type, in row order, and
	 * an empty list before layout. The top uses onDraw's formula; for blanks it equals the row
	 * top, because adjustLineImage set their mTop to the row ascent. Example: paddingTop 10, row
	 * mTop 40, ascent -25, span mTop -25 gives a top of 50.
	 */
	public ArrayList<RectF> getSpansBound(SpanType type) {
		ArrayList<RectF> bounds = new ArrayList<RectF>();
		if (this.mLines == null || this.mSpans == null) {
			return bounds;
		}

		float mpLeft = getPaddingLeft();
		float mpTop = getPaddingTop();

		for (TextLine l : this.mLines) {
			for (TextSpan s : l.mSpans) {
				if (type == s.mType) {
					float bLeft = mpLeft + s.mLeft;

					MyLog.eLength("65165486131","-1-"+mpTop + "-" + s.mTop + "-" + l.mTop + "-" + l.mAscent);
					float bTop = mpTop + s.mTop + l.mTop - l.mAscent;
					MyLog.eLength("65165486131","-2-"+bTop);

					RectF rc = new RectF();
					rc.left = bLeft;
					rc.top = bTop;
					rc.right = rc.left + s.mWidth;
					rc.bottom = rc.top + s.mHeight;
					bounds.add(rc);
				}
			}
		}
		return bounds;
	}

	/**
	 * Returns the text of matching spans in row order. Blank spans carry "", and mapping spans
	 * carry their dyitem content.
	 */
	public ArrayList<String> getSpansText(SpanType type) {
		ArrayList<String> texts = new ArrayList<String>();
		if (this.mLines == null || this.mSpans == null) {
			return texts;
		}
		
		for (TextLine l : this.mLines) {
			for (TextSpan s : l.mSpans) {
				if (type == s.mType) {
					texts.add(s.mText);
				}
			}
		}
		
		return texts;
	}


	/**
	 * Recycles every bitmap in mImageList and empties the rows. mLines stays non-null but empty,
	 * so makesureLayoutText will not lay out again and the view draws nothing until setHtmlText is
	 * called.
	 */
	public void release() {
		if (mLines != null) {
			for (TextLine line : mLines) {
				if (line != null && line.mSpans != null) {
					line.mSpans.clear();
				}
			}
			mLines.clear();
		}
		if (mImgBounds != null) {
			for (TextSpan span : mImgBounds) {
				span.mObject = null;
			}
			mImgBounds.clear();
		}
		if (mImageList != null) {
			for (Bitmap bitmap : mImageList) {
				bitmap.recycle();
			}
			mImageList.clear();
		}
	}


	/**
	 * Returns the image span that contains (x, y); the list is sorted by left edge and the last
	 * match wins. Otherwise it returns the first image to the right of x that spans y, or null.
	 * Example: images at left 0 and left 300, each 100 wide, covering y. At x 50 it returns the
	 * first image with mImgLeft 0; at x 150 it returns the second with mImgLeft 400.
	 */
	private TextSpan inBounds(ArrayList<TextSpan> imgSpans, float x, float y) {
		TextSpan bound = null, bound2 = null;
		int imgLeft = -1;    // 如果X坐落在图片内part
		for (TextSpan span : imgSpans) {
			float left = span.mLeft;
			float top = span.mTop;
			float right = left + span.mWidth;
			float bottom = top + span.mHeight;
			if (x >= left && x < right && y >= top && y < bottom) {
				bound = span;
			}

			if (bound2 == null && x < left && y >= top && y < bottom) {    // x在图片左侧
				bound2 = span;
			}

			if (imgLeft == -1 && bound != null) {
				imgLeft = (int) span.mLeft;
			}
		}
		if (bound != null) {
			bound.mImgLeft = imgLeft;
			return bound;
		}
		if (bound2 != null) {
			bound2.mImgLeft = (int) (bound2.mLeft + bound2.mWidth);
		}
		return bound2;
	}

	/** 此处只处理图片的问题 */
	private float adjustLineImage(TextLine line, int y, int height) {
		MyLog.eLength("1657416546","-1-"+y);
		float ascent = 0;
		for (TextSpan span : line.mSpans) {
			span.mTop -= y;
			if (span.mType == SpanType.SPAN_TYPE_TEXT) {
				if (ascent > span.mPaint.ascent()) {    // 取最大上距
					ascent = span.mPaint.ascent();
				}
			}
		}
		for (TextSpan span : line.mSpans) {
			if (span.mType == SpanType.SPAN_TYPE_IMAGE) {
				span.mTop = Math.round(ascent - 0.5f);
				span.mHeight = height;
				if (span.mOffsetY == 0) {    // 第一部分
					for (TextSpan b : this.mImgBounds) {
						if (b.mObject == span.mObject) {
							b.mTop = span.mTop + y - ascent;
						}
					}
				}
			} else if (span.mType == SpanType.SPAN_TYPE_BLANK ||
					span.mType == SpanType.SPAN_TYPE_MAPPING) {
				span.mTop = Math.round(ascent - 0.5f);
			}
		}

		line.mAscent = Math.round(ascent - 0.5f);
		line.mTop = y;

		this.mLastAscent = line.mAscent;

		return line.mAscent;
	}

	/**
	 * Closes the last row: it adds a band for every image that covers y and reaches past x,
	 * finishes the row at y, and appends it. A null line adds nothing. Each band's mOffsetY is y
	 * minus the image top, so drawing starts at that row of the bitmap.
	 */
	private void finishLastLineImage(TextLine line, float x, float y, float height) {
		if (line != null) {
			for (TextSpan span : this.mImgBounds) {
				if (x < span.mLeft + span.mWidth && y >= span.mTop && y < span.mTop + span.mHeight) {
					TextSpan imgSpan = new TextSpan(span, 0, 0);
					imgSpan.mOffsetX = 0;
					imgSpan.mOffsetY = Math.round(y) - (int) span.mTop;
					imgSpan.mTop = Math.round(y);
					line.mSpans.add(imgSpan);
				}
			}
			adjustLineImage(line, Math.round(y), Math.round(height));
			MyLog.eLength("165134561","-1-"+line.mTop);
			this.mLines.add(line);
		}
	}

	/**
	 * After the text is placed, this adds one row for each image that still reaches below y,
	 * showing the rest of the bitmap. Example: an image with top 100 and height 300, with y 250,
	 * gives a band 150 high with offset 150.
	 */
	private void addLastImage(float y) {
		TextLine line = null;
		for (TextSpan span : this.mImgBounds) {
			if (y < span.mTop + span.mHeight) {
				if (line == null) {
					line = new TextLine();
					line.mSpans = new ArrayList<TextSpan>();
				}
				TextSpan imgSpan = new TextSpan(span, 0, 0);
				imgSpan.mOffsetX = 0;
				imgSpan.mTop = Math.round(y);
				imgSpan.mHeight = Math.round(span.mHeight + span.mTop - imgSpan.mTop);
				imgSpan.mOffsetY = span.mHeight - imgSpan.mHeight;
				line.mSpans.add(imgSpan);
				adjustLineImage(line, Math.round(y), imgSpan.mHeight);
				MyLog.eLength("165134561","-2-"+line.mTop);
				this.mLines.add(line);
				line = null;
			}
		}
	}


	/**
	 * Parses mHtmlText with a new handler built from the current paint and widths, and stores the
	 * spans in mSpans. It returns false when there is no text or when configuration, parsing or
	 * reading fails.
	 */
	private boolean parseText() {
		if (this.mHtmlText == null) {
			return false;
		}
		try {
			Log.e(TAG, "mHtmlText" + mHtmlText);
			StringReader reader = new StringReader(this.mHtmlText);
			InputSource inputSource = new InputSource(reader);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			HtmlParserHandler handler = new HtmlParserHandler(this.mPaint);
			handler.setWidths(mBlankWidth, mCandiateWidth);
			sp.parse(inputSource, handler);
			this.mSpans = handler.getSpans();
			MyLog.eLength("6156498416","-1-"+this.mSpans.length);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * 根据当前x,y坐标以及输入文本,寻找当前行的下一个可输入坐标,如果当前行空间不足,则换行
	 * @param x: x坐标
	 * @param y: y坐标
	 * @param xlen: 当前文本宽度
	 * @param ylen: 当前文本高度
	 * @param right: 当前行右侧坐标
	 * @return 下一合适坐标
	 */
	private PointF findPlace(float x, float y, float xlen, float ylen, float right) {
		//当前行占用空间范围信息
		TextSpan[] elements = new TextSpan[this.mImgBounds.size()];
		//当前行结束坐标Y
		float end_y = y + ylen;
		// Moves down from (x, y) in steps of ylen until a row has xlen of room before the next
		// image edge or the right margin. rights holds the images' left edges, followed by right.
		// Example: no images, right 500, ylen 40. From x 100, a width of 100 fits and the method
		// returns (100, 0). From x 450 it does not fit, so the next row gives (0, 40).
		int len = elements.length;

		float[] lowers = new float[len];
		float[] rights = new float[len + 1];

		this.mImgBounds.toArray(elements);

		// The search range extends to the lowest image bottom. lowers keeps each image's height,
		// and the inner loop compares it against y when it picks the right edge for the current
		// region.
		for (int i = 0; i < len; i++) {
			TextSpan span = elements[i];
			if (end_y < (span.mTop + span.mHeight))
				end_y = span.mTop + span.mHeight;

			lowers[i] = span.mHeight;
			rights[i] = span.mLeft;
		}
		rights[len] = right;

		while (y < end_y) {
			for (int i = 0; i < len + 1;) {
				//当前x坐标所在区域的右侧坐标
				float cur_right = rights[i];
				int next = i + 1;
				for (int j = next; j < len && !(y < lowers[j]); j++) {
					cur_right = rights[j];
				}

				// The candidate fits before this region's edge; it is accepted only if its
				// bottom-right corner lies inside no image.
				if ((x + xlen) <= cur_right) {
					//填上新元素前右边还有空间,检测新元素是不是和已有元素重叠
					boolean validate = true;
					for (int j = 0; j < len; j++) {
						TextSpan span = elements[j];
						if ((x + xlen) >= span.mLeft && (x + xlen) < (span.mLeft + span.mWidth)
								&& (y + ylen) >= span.mTop && (y + ylen) < (span.mTop + span.mHeight)) {
							validate = false;
							break;
						}
					}
					
					if (validate) {
						//填上新元素,右边还有空间,且不重叠
						return new PointF(x, y);
					}
				}

				// Moves the cursor past image i before trying the next region.
				if (i < len) {
					TextSpan span = elements[i];
					if (x < span.mLeft + span.mWidth) {
						x = span.mLeft + span.mWidth;
					}
				}
				i = next;
			}

			// No region on this row had room, so the search continues at the left of the next row.
			x = 0;
			y += ylen;
		}

		// Returned when no row in the range had room: the left of the row at the bottom of the
		// range.
		return new PointF(x, end_y);
	}


	/**
	 * Draws a bracket bitmap: optional prefix text, then the bracket drawable 40 px wide, then 10
	 * px of space. The row count comes from mText and is 3 if it is not a number. Example: ascent
	 * -28, descent 7, bottom 8, leading 0 gives a row height of 43, so 2 rows are 86 px tall. The
	 * prefix baseline is centred at 86/2 + 28 - 17.5 = 53.5.
	 */
	private Bitmap createDakuohaoImage(TextSpan span) {
		String prefix = span.mSyncPrefix;
		if (prefix == null) {
			prefix = "";
		}
		
		float prefixWidth = span.mPaint.measureText(prefix);
		
		int count = 3;
		try {
			count = Integer.parseInt(span.mText);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		Paint.FontMetrics metrics = span.mPaint.getFontMetrics();
		Log.e(TAG, "createDakuohaoImage, bottom: " + metrics.bottom + ", descent: " + metrics.descent + ", ascent: " + metrics.ascent + ", leading: " + metrics.leading);
		float rowHeight = metrics.bottom + metrics.descent - metrics.ascent - metrics.leading;
		
		int cw = 0 + Math.round(prefixWidth) + 10 + 40;
		int ch = (int) (rowHeight * count);
		Bitmap bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas();
		ca.setBitmap(bitmap);
		ca.drawText(prefix, 0, ch / 2 - metrics.ascent - (metrics.descent - metrics.ascent) / 2, span.mPaint);
		
		Drawable d = getResources().getDrawable(R.drawable.dakuohao);
		d.setBounds(0 + Math.round(prefixWidth), Math.round(metrics.descent) - 8, 0 + Math.round(prefixWidth) + 40, ch);
		d.draw(ca);
		
		ca.setBitmap(null);
		
		return bitmap;
	}

	private Bitmap getImage(TextSpan span) {
		if (span.mSyncType != null) {
			Bitmap bitmap = createDakuohaoImage(span);
			if (bitmap != null) {
				mImageList.add(bitmap);
			}
			return bitmap;
		}
		String src = span.mText;
		if (src != null && src.startsWith(strImgFile)) {
			AssetManager am = getResources().getAssets();
			Bitmap bitmap;
			String file = src.substring(strImgFile.length());
			
			try {
				InputStream is = am.open(file);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				
				// 实现图片的缩放操作。 
				float scalew = (float)1.5;
				float scaleh = (float)0.5;
				Matrix matrix = new Matrix(); 
				matrix.setScale(scalew, scaleh);
				// The asset image is stretched 1.5 times wide and squeezed to half height, so a
				// 100x40 asset is placed as 150x20.
				Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);     //x, y 开始点
				
				Log.e(TAG, "============================width: " + bitmap1.getWidth() + ", heigth: " + bitmap1.getHeight());
				return bitmap1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		Bitmap bitmap = null;
		if (this.mImageGetter != null) {
			bitmap = this.mImageGetter.getImage(src);
			if (bitmap != null) {
				return bitmap;
			}
		}
		if (this.mDownloader != null) {
			byte[] data = this.mDownloader.downloadImage(src);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_found);
		}
		if (bitmap != null) {
			mImageList.add(bitmap);
		}
		return bitmap;
	}


	/**
	 * Records an image in mImgBounds without adding it to any row; rows get bands of it later,
	 * when layout passes through its area. If the cursor, or the cursor plus the image width,
	 * falls inside an image that starts at or before the cursor, the new image starts after that
	 * image. If it would cross right, it moves to x 0 one row height lower. The list is re-sorted
	 * by left edge for inBounds.
	 */
	private void handleImageInsertion(TextSpan imgTag, float x, float y, float right, float height) {
		// 检查当前x, y是否落在图片内部, 如果是, 则从图片flag的x坐标开始计算
		TextSpan check = inBounds(this.mImgBounds, x, y);    // 当前图片不在图片的内部
		if (check == null) {
			check = inBounds(this.mImgBounds, x + imgTag.mWidth, y);    // x+imgTag.mWidth 当前图片的下部分在图片的内部
		}
		if (check != null && x >= check.mLeft) {
			x = check.mLeft + check.mWidth;
		}
		Bitmap span = getImage(imgTag);
		TextSpan imgSpan = new TextSpan(imgTag, 0, imgTag.mText.length());
		imgSpan.mLeft = Math.round(x);
		imgSpan.mTop = Math.round(y);
		imgSpan.mWidth = span.getWidth();
		imgSpan.mHeight = span.getHeight();
		imgSpan.mObject = span;
		imgSpan.mOffsetX = 0;
		imgSpan.mOffsetY = 0;
		if (imgSpan.mLeft + imgSpan.mWidth > right) {
			// 新开一行 移动到下一行
			imgSpan.mLeft = 0;
			imgSpan.mTop = imgSpan.mTop + height;
		}
		this.mImgBounds.add(imgSpan);
		Collections.sort(this.mImgBounds, this.mImgspanCompator);
	}


	/**
	 * Builds a box at (x, y) whose height is the paint's bottom minus top and whose width is
	 * mBlankWidth. The caller widens mapping spans to mCandiateWidth and sets the type.
	 */
	private TextSpan getBlankInsertion(TextSpan span, float x, float y) {
		Paint.FontMetrics metrics = span.mPaint.getFontMetrics();
		float height = metrics.bottom - metrics.top;
		TextSpan blankSpan = new TextSpan(span, 0, span.mText.length());
		blankSpan.mLeft = Math.round(x);
		blankSpan.mTop = Math.round(y);
		blankSpan.mWidth = this.mBlankWidth;
		blankSpan.mHeight = Math.round(height);
		blankSpan.mOffsetX = 0;
		blankSpan.mOffsetY = 0;
		return blankSpan;
	}


	/**
	 * Estimates the widest row by summing text widths and the mWidth of other spans, and resets
	 * the sum after a span that ends in '\n'. Example: "ab" 20, a blank 60, and "cd\n" 25 give
	 * rows of 105, so the result is 105. It returns 0 before spans are parsed.
	 */
	private float getSuggestionWidth() {
		if (this.mSpans == null) {
			return 0;
		}
		float max_width = 0, width = 0;
		for (int i = 0; i < this.mSpans.length; i++) {
			if (this.mSpans[i].mType == SpanType.SPAN_TYPE_TEXT) {
				width += this.mSpans[i].mPaint.measureText(this.mSpans[i].mText);
				int len = this.mSpans[i].mText.length();    // 文本长度
				if (len > 0 && this.mSpans[i].mText.charAt(len - 1) == '\n') {
					width = 0;
				}
			} else {
				width += this.mSpans[i].mWidth;
			}
			if (max_width < width) {
				max_width = width;
			}
		}
		return max_width;
	}
	
	/**
	 * Alternate layout pass with the same structure as breakText. It passes false as
	 * measureForwards to Paint.breakText, moves the cursor to findPlace's x for blanks and mapping
	 * slots, gives image-only rows no minimum height, and ends with addLastImage(y) instead of y -
	 * height.
	 */
	private void breakText2(float right) {
		if (this.mImgBounds != null) {
			// Recycles the bitmaps held by the previous layout's image spans before parsing again.
			for (TextSpan span : this.mImgBounds) {
				if (span.mObject instanceof Bitmap) {
					((Bitmap)span.mObject).recycle();
				}
			}
			this.mImgBounds.clear();
			this.mImgBounds = null;
		}
		if (!parseText()) {
			return;
		}
		
		mImgBounds = new ArrayList<TextSpan>();
		mLines = new ArrayList<TextLine>();
		TextLine line;
		line = new TextLine();
		line.mSpans = new ArrayList<TextSpan>();
		
		TextSpan blankOrMappingSpan = null;
		int i, start, count, retcount;
		float imgLeft;
		float[] measureWidth;
		float x = 0, y = 0, height = 0;
		boolean fatalError = false;
		TextSpan check, imgSpan;
		
		// Each span is placed in order; x is the horizontal cursor, y the current row top, and
		// height the tallest piece on the row so far.
		for (i = 0; i < mSpans.length; ++i) {
			Log.e(TAG, "mType: " + mSpans[i].mType);
			if (this.mSpans[i].mType == SpanType.SPAN_TYPE_TEXT) {
				count = this.mSpans[i].mText.length();
				measureWidth = new float[count];
				start = 0;
				do {
					if (line == null) {
						line = new TextLine();
						line.mSpans = new ArrayList<TextSpan>();
					}
					check = inBounds(this.mImgBounds, x, y);
					if (check != null) {
						imgSpan = new TextSpan(check, 0, check.mText.length());
						imgSpan.mOffsetX = 0;
						imgSpan.mOffsetY = Math.round(y) - (int) check.mTop;
						imgSpan.mTop = Math.round(y);
						line.mSpans.add(imgSpan);

						if (x >= check.mLeft) {
							x = check.mLeft + check.mWidth;
							imgLeft = check.mImgLeft;
						} else {
							imgLeft = check.mLeft;
						}
					} else {
						imgLeft = right;
					}

					retcount = this.mSpans[i].mPaint.breakText(this.mSpans[i].mText, start, count, false, imgLeft - x, measureWidth);
					if (retcount == 0) {
						// if possible, we should move to next line, otherwise, we'll
						// get some trouble
						if (x == 0 && imgLeft == right) {
							Log.e(TAG, "Fatal error, too large a char, text: " + mSpans[i].mText + ", imgLeft: " + imgLeft + ", right: " + right + ", width: " + getWidth());
							fatalError = true;
							break;
						} else {
							Log.e(TAG, "start: " + start + ",length=" + count + ",text=" + mSpans[i].mText);
							if (imgLeft < right && check != null) {
								x = check.mLeft + check.mWidth;
							} else {
								Log.e(TAG, "y: " + y + ",height=" + height);
								this.adjustLineImage(line, Math.round(y), Math.round(height));
								y += Math.round(height);
								MyLog.eLength("165134561","-3-"+line.mTop);
								this.mLines.add(line);
								line = null;
								x = 0;
								height = 0;
							}
						}
					} else {
						Rect rect = new Rect();
						try {
							this.mSpans[i].mPaint.getTextBounds(this.mSpans[i].mText, start, start + retcount, rect);
						} catch (Exception e) {
							Log.e(TAG, "e: start=" + start + ",count=" + retcount);
							continue;
						}
						if (height < rect.height() + this.mItemSpace)
							height = rect.height() + this.mItemSpace;

						if (retcount + 1 == count && count < 13)
							retcount = count;
						TextSpan span = new TextSpan(this.mSpans[i], start, start + retcount);
						Log.e(TAG, "TextSpan: " + span.mText + ",start=" + start + ",count=" + retcount + ",length=" + count);
						span.mLeft = x;
						span.mTop = y;
						line.mSpans.add(span);

						for (int c = 0; c < retcount;) {
							x += measureWidth[c++];
						}

						start += retcount;
					}
				} while (start < count);

				// deal with start line pos
				count = this.mSpans[i].mText.length();
				if (line != null && count > 0) {
					if (this.mSpans[i].mText.charAt(count - 1) == '\n') {
						this.adjustLineImage(line, Math.round(y), Math.round(height));
						y += Math.round(height);
						MyLog.eLength("165134561","-4-"+line.mTop);
						this.mLines.add(line);
						x = 0;
						height = 0;
						line = null;
					}
				}
				if (fatalError) {
					break;
				}
			} else if (this.mSpans[i].mType == SpanType.SPAN_TYPE_IMAGE) {
				handleImageInsertion(mSpans[i], x, y, right, Math.round(height));
			} else if (this.mSpans[i].mType == SpanType.SPAN_TYPE_BLANK || this.mSpans[i].mType == SpanType.SPAN_TYPE_MAPPING) {
				PointF point = findPlace(x, y, this.mSpans[i].mWidth, height, right);
				if (y < point.y) {
					if (line != null) {
						this.adjustLineImage(line, Math.round(y), Math.round(height));
						MyLog.eLength("165134561","-5-"+line.mTop);
						this.mLines.add(line);
					}
					line = new TextLine();
					line.mSpans = new ArrayList<TextSpan>();
					MyLog.eLength("6156465156", "-1-" + point.y + "-" + Math.round(point.y - y));
					finishLastLineImage(line, 0, point.y, Math.round(point.y - y));
					
					line = null;
				}
				if (line == null) {
					line = new TextLine();
					line.mSpans = new ArrayList<TextSpan>();
				}
				x = point.x;
				y = point.y;
				blankOrMappingSpan = getBlankInsertion(this.mSpans[i], x, y);
				if (this.mSpans[i].mType == SpanType.SPAN_TYPE_MAPPING) {
					blankOrMappingSpan.mWidth = mCandiateWidth;
				}
				blankOrMappingSpan.mType = this.mSpans[i].mType;
				line.mSpans.add(blankOrMappingSpan);
				x += blankOrMappingSpan.mWidth;
			}
		}
		
		// Closes the open row and adds rows for the parts of images still below it, then posts the
		// listener call.
		finishLastLineImage(line, x, y, height);
		Log.e(TAG, "finishLastLineImage");
		addLastImage(y);
		Log.e(TAG, "addLastImage");
		
		this.post(new Runnable() {
			@Override
			public void run() {
				if (mOnLayoutListener != null) {
					Log.e(TAG, "onLayouted");
					MyLog.eLength("15645615661","-1-"+(int) right);
					mOnLayoutListener.onLayouted((int) right, mBlankWidth, getWidth(), getHeight());
					mTextLayouted = true;
					postInvalidate();
					Log.e(TAG, "postInvalidate");
				}
			}
		});
	}

	/** 按全宽进行分行处理 */
	private void breakText(float right) {
		// Wraps the parsed spans into rows no wider than right, the content width. Each text span
		// is cut into pieces that fit between the cursor and the next image edge or the margin.
		// Images are registered so that later text flows around them, and blanks and slots are
		// placed with findPlace. At the end the open row is closed, leftover image parts get rows,
		// and the listener call is posted to the view's thread.
		if (this.mImgBounds != null) {
			for (TextSpan span : this.mImgBounds) {
				if (span.mObject instanceof Bitmap) {
					((Bitmap)span.mObject).recycle();
				}
			}
			this.mImgBounds.clear();
			this.mImgBounds = null;
		}
		if (!parseText()) {
			return;
		}
		this.mImgBounds = new ArrayList<TextSpan>();
		this.mLines = new ArrayList<TextLine>();
		TextLine line;    // 文本行
		line = new TextLine();
		line.mSpans = new ArrayList<TextSpan>();
		TextSpan blankOrMappingSpan = null;
		int i, start, count, retcount;
		float imgLeft;
		float[] measureWidth;
		float width = 0, y = 0, height = 0;
		boolean fatalError = false;
		TextSpan check, imgSpan;
		for (i = 0; i < this.mSpans.length; i++) {
			MyLog.eLength("416165456161","-1-"+i+ "-" + mSpans[i].mType + " mSpans[i].mText=" + mSpans[i].mText + " --" + mSpans[i].mText.equals("\n"));
			Log.e(TAG, "mType: " + mSpans[i].mType + " mSpans[i].mText=" + mSpans[i].mText + " --" + mSpans[i].mText.equals("\n"));
			if (this.mSpans[i].mType == SpanType.SPAN_TYPE_TEXT) {
				MyLog.eLength("61654165165","-1-"+i);
				count = this.mSpans[i].mText.length();
				measureWidth = new float[count];
				start = 0;

				do {
					Log.e(TAG, "=============================================================");
					if (line == null) {
						line = new TextLine();
						line.mSpans = new ArrayList<TextSpan>();
					}
					// When the cursor is inside an image or to the left of one on this row, a band
					// of that image joins the row. Text resumes past its right edge, and the next
					// piece may extend only as far as mImgLeft.
					check = inBounds(this.mImgBounds, width, y);    // 如果当前坐标点在图片的内部，则返回指定图片
					if (check != null) {
						imgSpan = new TextSpan(check, 0, check.mText.length());
						imgSpan.mOffsetX = 0;
						// The band shows the bitmap from the row's y downwards, so successive rows
						// together draw the whole image.
						imgSpan.mOffsetY = Math.round(y) - (int) check.mTop;
						imgSpan.mTop = Math.round(y);
						line.mSpans.add(imgSpan);
						width = check.mLeft + check.mWidth;
						imgLeft = check.mImgLeft;
					} else {
						imgLeft = right;
					}
					
					// When a blank just before this text left the cursor past the limit, the
					// cursor restarts at mBlankWidth.
					if (width > imgLeft && mSpans[i - 1].mType == SpanType.SPAN_TYPE_BLANK) {
						width = mBlankWidth;
					}
					
					MyLog.eLength("925647156113", "-1-"+imgLeft+"-"+width+"-"+y);
					// Paint.breakText returns how many characters from start fit in the remaining
					// width and writes their measured width into measureWidth[0]. The fresh
					// array's other entries stay zero, so the sum further down equals that width.
					retcount = this.mSpans[i].mPaint.breakText(this.mSpans[i].mText, start, count, true, imgLeft - width, measureWidth);

					MyLog.eLength("91567156113", "-1-" + this.mSpans[i].mText + "-" + start + "-" + count + "-" + (imgLeft - width) + "-" + measureWidth + "-" + right + "-" + retcount);
					Log.e(TAG, "-----------------1 x=" + width + " y=" + y + " height=" + height + " mTop=" + this.mSpans[i].mTop + " count===" + retcount);
					// Nothing fits. If the row is empty and spans the full width, layout of the
					// remaining spans stops; otherwise the cursor jumps past the image or the row
					// is closed.
					if (retcount == 0) {
						// if possible, we should move to next line, otherwise, we'll
						// get some trouble
						if (width == 0 && imgLeft == right) {
							Log.e(TAG, "Fatal error, too large a char, text: " + mSpans[i].mText + ", imgLeft: " + imgLeft + ", right: " + right + ", width: " + getWidth());
							fatalError = true;
							break;
						} else {
							// An image ends before the margin, so the cursor moves past it and the
							// same text is tried again.
							if (imgLeft < right && check != null) {    // 如果当前行还可以容纳一个元素框 
								width = check.mLeft + check.mWidth;
								Log.e(TAG, "-----------------2 boundSpan.mTop=" + check.mTop + " boundSpan.height=" + check.mHeight + " x=" + width + " y=" + y + " mTop=" + this.mSpans[i].mTop + " height=" + height);
							} else {
								Log.e(TAG, "-----------------4 x=" + width + " y=" + y + " mTop=" + this.mSpans[i].mTop + " count===" + retcount);
								// A row where no text fits beside an image holds only image bands; it
								// is still one line space high, so the next row lies lower.
								if (height == 0)
									height = this.mItemSpace;
								this.adjustLineImage(line, Math.round(y), Math.round(height));
								y += Math.round(height);
								Log.e(TAG, "-----------------3 x=" + 0.0f + " y=" + y + " mTop=" + this.mSpans[i].mTop + " height=" + height);
								MyLog.eLength("165134561", "-6-" + line.mTop);
								this.mLines.add(line);
								Log.e(TAG, "-----------------2"+mLines.size());
								width = 0;
								height = 0;
								line = null;    // 标识新行开始
								
							}
						}
					} else {
						Rect rect = new Rect();
						try {
							this.mSpans[i].mPaint.getTextBounds(this.mSpans[i].mText, start, start + retcount, rect);
							Log.e(TAG, "mType=: " + mSpans[i].mText);
						} catch (Exception e) {
							Log.e(TAG, "e: start=" + start + ",count=" + retcount);
							continue;
						}
						// Row height is the tallest glyph box on the row plus mItemSpace; a box 30
						// px tall with 8 px spacing makes the row 38 px high.
						if (height < rect.height() + this.mItemSpace)    // 如果矩形的高度高于字体的高度，则选择矩形的高度
							height = rect.height() + this.mItemSpace;

						// When all but one character fit and the span is shorter than 13
						// characters, the last one stays on this row as well. Example: "abcd\n"
						// with 4 fitting keeps all 5 characters, newline included, in one piece.
						if (retcount + 1 == count && count < 13)     
							retcount = count;
						TextSpan span = new TextSpan(this.mSpans[i], start, start + retcount);
						Log.e(TAG, "TextSpan: text=" + span.mText + " left:" + span.mLeft + " top:" + span.mTop + " mHeight:" + span.mHeight + " height=" + height+ " mOffsetY:" + span.mOffsetY + " mOffsetX:" + span.mOffsetX+" X:" + width+" Y:" + y);
						
						span.mLeft = width;
						span.mTop = y;
						line.mSpans.add(span);

						// The cursor moves by the measured width of the piece.
						for (int c = 0; c < retcount;) {    // 统计宽度
							width += measureWidth[c++];
						}
						MyLog.eLength("61564615616", "-1-"+start+"-"+retcount);
						start += retcount;
					}
				} while (start < count);

				// deal with start line pos
				count = this.mSpans[i].mText.length();
				// A span ending in '\n' closes the row: the row is finished at y, and the next one
				// starts height lower at x 0.
				if (line != null && count > 0) {
					if (this.mSpans[i].mText.charAt(count - 1) == '\n') {
						// A line closed by '\n' advances y by its measured height.
						this.adjustLineImage(line, Math.round(y), Math.round(height));
						Log.e(TAG, "adjustLineImage---换行:"+Math.round(y)+"=="+Math.round(height));
						y += Math.round(height);
						MyLog.eLength("165134561", "-7-" + line.mTop);
						this.mLines.add(line);
						Log.e(TAG, "-----------------5 x=" + 0.0f + " y=" + y + " mTop=" + this.mSpans[i].mTop + " height=" + 0.0f);
						width = 0;
						height = 0;
						line = null;
						
					}
				}
				if (fatalError) {
					break;
				}
			} else if (this.mSpans[i].mType == SpanType.SPAN_TYPE_IMAGE) {
				// The image is only registered here; the text that follows meets it through
				// inBounds and flows around it.
				handleImageInsertion(mSpans[i], width, y, right, Math.round(height));
				Log.e(TAG, "-----------------6 -img- x=" + width + " y=" + y + " height=" + height + " mTop=" + this.mSpans[i].mTop + " Math.round(height)=" + Math.round(height));
			} else if (this.mSpans[i].mType == SpanType.SPAN_TYPE_BLANK || this.mSpans[i].mType == SpanType.SPAN_TYPE_MAPPING) {
				MyLog.eLength("518447464", "-1-"+width+"-"+y+"-"+this.mSpans[i].mWidth+"-"+height+"-"+right);
				// A blank or slot needs its own width on a row of the current height. When
				// findPlace moves down, the current row is closed, and a row of image bands at the
				// new y covers the gap.
				PointF point = findPlace(width, y, this.mSpans[i].mWidth, height, right);
				if (y < point.y) {
					if (line != null) {
						this.adjustLineImage(line, Math.round(y), Math.round(height));
						MyLog.eLength("165134561", "-8-" + line.mTop);
						this.mLines.add(line);
					}
					line = new TextLine();
					line.mSpans = new ArrayList<TextSpan>();
					finishLastLineImage(line, 0, point.y, Math.round(point.y - y));
					line = null;
				}
				if (line == null) {
					line = new TextLine();
					line.mSpans = new ArrayList<TextSpan>();
				}
				// Only the row from findPlace is taken here; the horizontal cursor keeps its
				// value.
				y = Math.round(point.y);
				Log.e(TAG, "-----------------7 x=" + width + " y=" + y + " height=" + height + " mTop=" + this.mSpans[i].mTop);

				blankOrMappingSpan = getBlankInsertion(this.mSpans[i], width, y);
				if (this.mSpans[i].mType == SpanType.SPAN_TYPE_MAPPING) {
					blankOrMappingSpan.mWidth = mCandiateWidth;
				}
				blankOrMappingSpan.mType = this.mSpans[i].mType;
				line.mSpans.add(blankOrMappingSpan);
				width += blankOrMappingSpan.mWidth;
				Log.e(TAG, "TextSpan: x=" + width + " , y=" + y + ", count=" + this.mSpans[i].mWidth + ", length=" + height + ", right=" + right + 
						", pos.x=" + point.x + ", pos.y=" + point.y + ", blankSpan.mWidth=" + blankOrMappingSpan.mWidth);
				
			}
		}

		// Closes the open row, then adds rows for image parts that reach below y - height.
		finishLastLineImage(line, width, y, height);
		Log.e(TAG, "----------finishLastLineImage-----------------");
		addLastImage(y - height);
		Log.e(TAG, "-------------addLastImage---------------------");
		Log.e(TAG, "TextSpan2: x=" + width + " , y=" + y + ", length=" + height + ", right=" + right);
		// Runs after this measure pass, when getWidth and getHeight reflect the laid-out size. It
		// marks the text as laid out and redraws. Without a listener, mTextLayouted is already
		// true from setHtmlText.
		this.post(new Runnable() {
			@Override
			public void run() {
				if (mOnLayoutListener != null) {
					Log.e(TAG, "onLayouted");
					MyLog.eLength("15645615661","-2-"+(int) right);
					mOnLayoutListener.onLayouted((int) right, mBlankWidth, getWidth(), getHeight());
					mTextLayouted = true;
					postInvalidate();    // 引起view重新绘制
					Log.e(TAG, "postInvalidate");
				}
			}
		});
	}


	/**
	 * The height is the lowest span bottom, found with onDraw's top formula, plus 10 px; image
	 * bands and blank boxes use their own heights.
	 */
	private int getTextHeight() {
		float height = 0;
		// recalculate height
		for (TextLine l : this.mLines) {
			for (TextSpan s : l.mSpans) {
				float top = s.mTop + l.mTop - l.mAscent;
				if (height < top + s.mHeight) {
					height = top + s.mHeight;
				}
			}
		}
		return Math.round(height + 10);
	}


	/**
	 * Lays out once per setHtmlText; a width of zero or less is ignored, so it is tried again on a
	 * later measure.
	 */
	private void makesureLayoutText(float width) {
		if (width <= 0 || this.mLines != null) {
			return;
		}
		breakText(width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			widthSize = Math.round(getSuggestionWidth());
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			makesureLayoutText(widthSize - getPaddingLeft() - getPaddingRight());
			if (this.mLines != null) {
				heightSize = getTextHeight();
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}


	private void drawFlags(TextSpan span, float x, float y, Canvas canvas) {
		if (span.mText == null) {
			return;
		}

		float descent = span.mPaint.descent();
		float ascent = span.mPaint.ascent();
		float textWidth = span.mPaint.measureText(span.mText);

		switch (span.mSpecialStyle) {
		case STYLE_OVER_LINE:
			break;
		case STYLE_OVER_ARC:
			break;
		case STYLE_OVER_WAVE:
			break;
		case STYLE_UNDER_DOT:
			break;
		case STYLE_LOOP:
			break;
		case STYLE_OVER_ARROR:
			break;
		case STYLE_OVER_LIMIT:
			break;

		}
	}

	/**
	 * Draws a decorated text span with its baseline at (x, y), adding the span's baselineShift to
	 * y. Strokes use the span's own paint copy, so stroke widths set here stay on that span.
	 */
	private void drawSyncExamObject(TextSpan span, float x, float y, Canvas canvas) {
		if (span.mText == null) {
			return;
		}

		float descent = span.mPaint.descent();
		float ascent = span.mPaint.ascent();
		float textHeight = span.mPaint.descent() - span.mPaint.ascent();
		float textWidth = span.mPaint.measureText(span.mText);

		switch (span.mSpecialStyle) {
		case STYLE_UNDER_DOT:
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);

			break;

		case STYLE_OVER_WAVE:    // 波浪线
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);

			break;

		case STYLE_LOOP:
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);

			break;

		// The arc's box is 16 px tall and sits just above the ascent line. Android measures angles
		// clockwise from the positive x axis, so the arc from 200° through 335° forms a cap over
		// the text.
		case STYLE_OVER_ARC:    // 画弧线
			span.mPaint.setStrokeWidth(1f);
			RectF rectF = new RectF(x, y + span.mPaint.baselineShift + span.mPaint.ascent() - 16, x + textWidth, y + span.mPaint.baselineShift + span.mPaint.ascent());
			float startAngle = 200;
			float sweepAngle = 135;
			canvas.drawArc(rectF, startAngle, sweepAngle, false, span.mPaint);
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);

			break;

		// A 3 px line is drawn at the ascent height across the text's width.
		case STYLE_OVER_LINE:    // 画直线
			span.mPaint.setStrokeWidth(3f);
			canvas.drawLine(x, y + span.mPaint.baselineShift + span.mPaint.ascent(), x + textWidth, y + span.mPaint.baselineShift + span.mPaint.ascent(), span.mPaint);
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);

			break;

		// The arrow's shaft sits at the ascent, lowered by half the descent. With arrorHeight 6,
		// the head's back is 12 px left of the tip and reaches 4 px above and below the shaft.
		case STYLE_OVER_ARROR:
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);
			float arrorHeight = 6;
			span.mPaint.setStrokeWidth(3f);
			float Y = y + span.mPaint.baselineShift + span.mPaint.descent() / 2;
			canvas.drawLine(x, Y + span.mPaint.ascent(), x + textWidth, Y + span.mPaint.ascent(), span.mPaint);
			Path path = new Path();
			path.moveTo(x + textWidth - arrorHeight * 2, Y + span.mPaint.ascent() - arrorHeight * 2 / 3);
			path.lineTo(x + textWidth, Y + span.mPaint.ascent());
			path.lineTo(x + textWidth - arrorHeight * 2, Y + span.mPaint.ascent() + arrorHeight * 2 / 3);
			path.close();

			// 画箭头
			canvas.drawPath(path, span.mPaint);

			break;

		// The numerator is drawn above and the denominator below a bar at y - textHeight/2 + 4,
		// each centred within the wider part. Example: numerator 12 wide, denominator 30 wide
		// gives maxWidth 30; the numerator starts at x + 6, the bar runs from x to x + 30, and the
		// denominator starts at x - 3.
		case STYLE_FRACTION:    // 分数分开处理
			float width1 = span.mPaint.measureText(span.mSyncFenzi);
			float width2 = span.mPaint.measureText(span.mSyncFenmu);
			float maxWidth = 0;
			if (width1 > width2) maxWidth = width1;
			else maxWidth = width2;
			span.mPaint.setStrokeWidth(3f);

			canvas.drawText(span.mSyncFenzi, x - 3 + (maxWidth - width1) / 2, y + span.mPaint.baselineShift - textHeight / 2 - span.mPaint.descent() + 4, span.mPaint);
			canvas.drawLine(x + (maxWidth - width2) / 2, y - textHeight / 2 + 4, x + width2 + (maxWidth - width2), y - textHeight / 2 + 4, span.mPaint);
			if (span.mSyncFenmu.length() > 1) {
				canvas.drawText(span.mSyncFenmu, x - 3 + (maxWidth - width2) / 2, y + span.mPaint.baselineShift + span.mPaint.descent() + 7, span.mPaint);
			} else {
				canvas.drawText(span.mSyncFenmu, x + (maxWidth - width2) / 2, y + span.mPaint.baselineShift + span.mPaint.descent() + 7, span.mPaint);
			}

			break;

		// The main text is drawn at 0.7 of the size and stretched 1.4 times wide. The upper and
		// lower parts are drawn at 0.35 of the size and 0.8 wide above and below it. The size and
		// scale are restored afterwards, so later draws of this span start from the original
		// paint.
		case STYLE_OVER_LIMIT:
			float originTextSize = span.mPaint.getTextSize();
			span.mPaint.setStrokeWidth(3);
			descent = span.mPaint.descent();
			ascent = span.mPaint.ascent();
			Log.e(TAG, "draw limit, fenzi: " + span.mSyncFenzi + ", fenmu: " + span.mSyncFenmu + ", height: " + textHeight + ", ascent: " + ascent + ", descent: " + descent);
			span.mPaint.setTextSize(originTextSize * 0.35f);
			span.mPaint.setTextScaleX(0.8f);
			canvas.drawText(span.mSyncFenzi, x, y + span.mPaint.baselineShift - textHeight / 2 - descent / 2, span.mPaint);

			span.mPaint.setTextSize(originTextSize * 0.7f);
			span.mPaint.setTextScaleX(1.4f);
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift - descent / 2, span.mPaint);

			if (span.mSyncFenmu != null) {
				span.mPaint.setTextSize(originTextSize * 0.35f);
				span.mPaint.setTextScaleX(0.8f);
				canvas.drawText(span.mSyncFenmu, x, y + span.mPaint.baselineShift + descent, span.mPaint);
			}
			span.mPaint.setTextScaleX(1);
			span.mPaint.setTextSize(originTextSize);

			break;

		// Both parts use the halved, lowered paint that the parser set up: the upper part is
		// raised by ascent minus descent, and the lower part sits on the shifted baseline.
		case STYLE_PM_COM:    // 正负号化简
			canvas.drawText(span.mSyncFenzi, x, y + span.mPaint.baselineShift + span.mPaint.ascent() - span.mPaint.descent(), span.mPaint);
			canvas.drawText(span.mSyncFenmu, x, y + span.mPaint.baselineShift, span.mPaint);

			break;
		// Two 3 px strokes rise 10 px from the text's vertical middle at each edge to a peak over
		// its centre.
		case STYLE_UPBBRACKET:
			span.mPaint.setStrokeWidth(3f);
			float leg2 = 10f;

			canvas.drawLine(x, y - textHeight / 2, x + textWidth / 2, y - textHeight / 2 - leg2, span.mPaint);
			canvas.drawLine(x + textWidth / 2, y - textHeight / 2 - leg2, x + textWidth, y - textHeight / 2, span.mPaint);
			canvas.drawText(span.mText, x, y + span.mPaint.baselineShift, span.mPaint);


			break;

		// The √ sign is drawn 2 px right and 4 px up. Its index is drawn at 0.4 of the size above
		// it, and the size is then restored.
		case STYLE_GENHAO:
			originTextSize = span.mPaint.getTextSize();
			canvas.drawText(span.mText, x + 2, y + span.mPaint.baselineShift - 4, span.mPaint);
			span.mPaint.setTextSize(originTextSize * 0.4f);
			canvas.drawText(span.mSyncFenzi, x + 5, y + span.mPaint.baselineShift + span.mPaint.ascent() - 6, span.mPaint);
			span.mPaint.setTextSize(originTextSize);
			break;

		// The first character is drawn at 0.75 of the size, and the rest at full size only 3 px to
		// its right, from the same baseline, so the two overlap.
		case STYLE_FRAME_TEXT:
			Log.e(TAG, "===========================STYLE_FRAME_TEXT");
			originTextSize = span.mPaint.getTextSize();
			span.mPaint.setTextSize(originTextSize * 0.75f);
			canvas.drawText(span.mSyncFenzi, x, y + span.mPaint.baselineShift, span.mPaint);
			span.mPaint.setTextSize(originTextSize);
			if (span.mSyncFenmu != null && span.mSyncFenmu.length() > 0) {
				canvas.drawText(span.mSyncFenmu, x + 3, y + span.mPaint.baselineShift, span.mPaint);
			}
			break;

		}

		drawFlags(span, x, y, canvas);
	}
	/**
	 * Removes tabs, carriage returns, newlines and other whitespace, and returns "" for null.
	 * onDraw uses it to skip spans that hold only whitespace, such as the newline spans.
	 */
	public  String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\t|\r|\n|\\s*");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!this.mTextLayouted) {
			Log.e(TAG, "onDraw, text does not layouted, wait!");
			return;
		}
		if (this.mLines == null) {
			return;
		}

		float x, mpLeft = getPaddingLeft();
		float y, mpTop = getPaddingTop();

		canvas.clipRect(mpLeft, mpTop, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), Region.Op.INTERSECT);    // 在内边距之内绘画

		for (TextLine l : this.mLines) {
			for (TextSpan s : l.mSpans) 
			{
				x = mpLeft + s.mLeft;
				y = mpTop + s.mTop + l.mTop - l.mAscent;    //s.mTop 基线上的高度
				if (s.mType == SpanType.SPAN_TYPE_TEXT) {
					if (s.mSpecialStyle != TextSpan.Style.STYLE_NONE) {
						drawSyncExamObject(s, x, y, canvas);
					} else {
						// Plain spans get a 2 px stroke on their own paint copy before drawing.
						s.mPaint.setStrokeWidth(2f);
						if (s.mText != null && !replaceBlank(s.mText).equals("")) {
							canvas.drawText(s.mText, x, y + s.mPaint.baselineShift, s.mPaint);
							Log.e(TAG, "XXXXXX:" + x + ",span.text::" + s.mText);
						}
						
						
					}
				} else if (s.mType == SpanType.SPAN_TYPE_IMAGE) {
					Bitmap bitmap = (Bitmap) s.mObject;
					// The source rectangle is the band's window into the bitmap, starting mOffsetY
					// rows down, and the destination has the same size, so each band is drawn
					// unscaled.
					this.mImgSrcRect.set(s.mOffsetX, s.mOffsetY, s.mOffsetX + s.mWidth, s.mOffsetY + s.mHeight);
					this.mImgDstRect.set((int) x, (int) y, (int) x + s.mWidth, (int) y + s.mHeight);
					Log.i(TAG,"执行了多次了--------------------》canvas.drawBitmap");
					bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
					canvas.drawBitmap(bitmap, this.mImgSrcRect, this.mImgDstRect, null);
				}
			}
		}
	}
	
	/**
	 * A letter tag found in the raw text. mStart is the index of '<'. mEnd is just past '>' or,
	 * for a merged bracket, the newline ending its last row. mText is the content after the
	 * letter, or the row count for a bracket. mPrefix and mSuffix are set only on brackets.
	 */
	private class InvalidTag {
		public String mPrefix;
		public String mSuffix;
		public String mTag;
		public String mText;
		public int mStart;
		public int mEnd;
	}
}

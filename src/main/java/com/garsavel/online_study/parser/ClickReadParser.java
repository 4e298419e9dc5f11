/*
 * Reads click-to-read XML. parseModule lists the page names from the exercise's content and
 * parseBookSize reads the root's booksize attribute. parsePage loads one page file and builds a
 * CrPage with page-wide voices and a list of CrRect hotspots. Each CrRect holds its number,
 * bounds, voice sets for diandu and pindu and optional text, and contains lets a caller test a
 * touch point against it. Voice names are gathered into CrVoice lists, which CrMulVoice pairs as
 * English and Chinese.
 */
package com.garsavel.online_study.parser;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.garsavel.online_study.util.ExerciseItem;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ClickReadParser extends BaseParser {
	
	/**
	 * Holds one page: its zhengdu and jiangjie voice sets and the hotspot list, which
	 * parsePageModule always sets, possibly to an empty list.
	 */
	public static class CrPage {
		private CrMulVoice mZhengDu = null;
		private CrMulVoice mJiangJie = null;

		private ArrayList<CrRect> mRectList = null;

		public void setZhengDu(CrMulVoice zhengDu) {
			mZhengDu = zhengDu;
		}
		
		public void setJiangJie(CrMulVoice jiangJie) {
			mJiangJie = jiangJie;
		}

		public void setRectList(ArrayList<CrRect> rectList) {
			mRectList = rectList;
		}
		
		public CrMulVoice getZhengDu() {
			return mZhengDu;
		}
		
		public CrMulVoice getJiangJie() {
			return mJiangJie;
		}

		public ArrayList<CrRect> getRectList() {
			return mRectList;
		}
	}
	
	/**
	 * Pairs an English and a Chinese voice list; either stays null when its child element is
	 * missing.
	 */
	public static class CrMulVoice {
		private CrVoice mEnglishVoice = null;
		private CrVoice mChineseVoice = null;

		public void setEnglishVoice(CrVoice englishVoice) {
			mEnglishVoice = englishVoice;
		}

		public void setChineseVoice(CrVoice chineseVoice) {
			mChineseVoice = chineseVoice;
		}

		public CrVoice getEnglishVoice() {
			return mEnglishVoice;
		}

		public CrVoice getChineseVoice() {
			return mChineseVoice;
		}
	}
	
	public static class CrVoice {
		private ArrayList<String> mList = new ArrayList<String>();

		/**
		 * Drops only the exact name P901V001; every other name, duplicates included, is kept in
		 * arrival order.
		 */
		public void addVoice(String voice) {
			if ("P901V001".equals(voice)) {
				return;
			}
			mList.add(voice);
		}

		public ArrayList<String> getList() {
			return mList;
		}
	}
	
	public static class CrRect {
		//点读区编号
		private int mIndex = 0;
		//位置信息
		private Rect mRect = null;

		private CrMulVoice mDianDu = null;
		private CrMulVoice mPinDu = null;
		
		private String mText = null;

		/**
		 * All five values are parsed before any is stored, so if one is null or not an integer,
		 * the caught exception leaves the index at 0 and the Rect at its all-zero default.
		 * Example: index 3 with corners 10,20 and 110,70 gives left 10, top 20, right 110, bottom
		 * 70.
		 */
		public void setData(String index, String x1, String y1, String x2,
				String y2) {
			mIndex = 0;
			mRect = new Rect();
			try {
				int intIndex = Integer.valueOf(index);
				int intX1 = Integer.valueOf(x1);
				int intY1 = Integer.valueOf(y1);
				int intX2 = Integer.valueOf(x2);
				int intY2 = Integer.valueOf(y2);

				mIndex = intIndex;
				mRect.set(intX1, intY1, intX2, intY2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setDianDu(CrMulVoice dianDu) {
			mDianDu = dianDu;
		}

		public void setPinDu(CrMulVoice pinDu) {
			mPinDu = pinDu;
		}
		
		public void setText(String text) {
			// Turns each literal backslash-n pair into a real newline; null is stored as is.
			if (text != null) {
				text = text.replace("\\n", "\n");
			}
			mText = text;
		}

		public int getIndex() {
			return mIndex;
		}

		public Rect getRect() {
			return mRect;
		}

		public CrMulVoice getDianDu() {
			return mDianDu;
		}

		public CrMulVoice getPinDu() {
			return mPinDu;
		}
		
		public String getText() {
			return mText;
		}

		/**
		 * Coordinates are truncated to int first. Rect.contains counts the left and top edges but
		 * not the right and bottom ones, and an empty Rect contains no point.
		 */
		public boolean contains(float x, float y) {
			if (mRect == null) {
				return false;
			}

			return mRect.contains((int) x, (int) y);
		}
	}

	public static ArrayList<String> parseModule(Context context,
			ExerciseItem exerciseItem) {
		SAXReader saxReader = new SAXReader();

		// Returns null for empty content or XML that fails to parse, and an empty list when the
		// document has no named pages.
		if (TextUtils.isEmpty(exerciseItem.mContent)) {
			return null;
		}
		Document document = null;
		try {
			document = saxReader.read(new StringReader(exerciseItem.mContent));
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}
		Element rootElement = document.getRootElement();

		return parseModule(rootElement, context, exerciseItem);
	}

	//从xml中解析page信息
	public static ArrayList<String> parseModule(Element rootElement,
			Context context, ExerciseItem exerciseItem) {
		// Only page children with a non-empty name attribute are listed, in document order.
		ArrayList<String> pageList = new ArrayList<String>();

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {

			Element pageElement = (Element) iterator.next();

			String moduleName = pageElement.getName();

			if (moduleName.equals("page")) {
				String pageName = pageElement.attributeValue("name");

				if (!TextUtils.isEmpty(pageName)) {
					pageList.add(pageName);
				}
			}

		}
		return pageList;
	}

	//解析booksize
	public static int parseBookSize(Context context, ExerciseItem exerciseItem) {
		// A missing booksize attribute or XML that fails to parse gives 0; a non-numeric attribute
		// makes Integer.parseInt throw NumberFormatException to the caller.
		SAXReader saxReader = new SAXReader();

		Document document = null;
		try {
			document = saxReader.read(new StringReader(exerciseItem.mContent));
		} catch (DocumentException e) {
			e.printStackTrace();
			return 0;
		}
		
		Element rootElement = document.getRootElement();
		String sizeString = rootElement.attributeValue("booksize");
		if (sizeString != null) {
			return Integer.parseInt(sizeString);
		}
		
		return 0;
	}
	
	//点读xml解析
	public static CrPage parsePage(Context context, String path) {
		// Any failure reading the file or parsing its XML returns null.
		SAXReader saxReader = new SAXReader();

		Document document = null;
		try {
			String crXmlContent = readCrXmlContent(new File(path));
			
			document = saxReader.read(new StringReader(crXmlContent));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Element rootElement = document.getRootElement();

		return parsePageModule(rootElement);
	}

	/**
	 * zhengdu keeps both languages, while jiangjie fills only the Chinese list from its direct
	 * voice children. A repeated zhengdu or jiangjie replaces the earlier one.
	 */
	private static CrPage parsePageModule(Element rootElement) {
		CrPage page = new CrPage();

		ArrayList<CrRect> rectList = new ArrayList<CrRect>();
		CrRect rect = null;

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {
			Element pageModuleElement = (Element) iterator.next();
			String moduleName = pageModuleElement.getName();

			if (moduleName.equals("zhengdu")) {
				CrMulVoice zhengDuMulVoice = parseMulVoice(pageModuleElement);
				page.setZhengDu(zhengDuMulVoice);
			} else if (moduleName.equals("jiangjie")) {
				CrMulVoice jiangjieMulVoice = new CrMulVoice();
				jiangjieMulVoice.setChineseVoice(parseVoiceList(pageModuleElement));
				page.setJiangJie(jiangjieMulVoice);
			} else if (moduleName.equals("rect")) {
				rect = parseRect(pageModuleElement);

				if (rect != null) {
					rectList.add(rect);
				}
			}
		}

		page.setRectList(rectList);
		return page;
	}
	
	/**
	 * Every child overwrites the Chinese list, so only the last child's voices remain.
	 */
	private static CrMulVoice parseMulVoicejiangjie(Element rootElement) {
		CrMulVoice crMulVoice = new CrMulVoice();

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {
			Element jiangjieElement = (Element) iterator.next();
			CrVoice voice = parseVoiceList(jiangjieElement);
			
			crMulVoice.setChineseVoice(voice);
		}

		return crMulVoice;
	}
	
	/**
	 * Recognises english and chinese children, and a repeated one replaces the earlier list.
	 */
	private static CrMulVoice parseMulVoice(Element rootElement) {
		CrMulVoice crMulVoice = new CrMulVoice();

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {
			Element voiceElement = (Element) iterator.next();
			String moduleName = voiceElement.getName();

			if (moduleName.equals("english")) {
				crMulVoice.setEnglishVoice(parseVoiceList(voiceElement));
			} else if (moduleName.equals("chinese")) {
				crMulVoice.setChineseVoice(parseVoiceList(voiceElement));
			}
		}

		return crMulVoice;
	}

	/**
	 * Collects the name attribute of each voice child, skipping empty or missing names.
	 */
	private static CrVoice parseVoiceList(Element rootElement) {
		CrVoice crVoice = new CrVoice();

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {

			Element voiceElement = (Element) iterator.next();
			if (voiceElement.getName().equals("voice")) {
				String voice = voiceElement.attributeValue("name");

				if (!TextUtils.isEmpty(voice)) {
					crVoice.addVoice(voice);
				}
			}
		}

		return crVoice;
	}

	/**
	 * Bounds come from attributes. The diandu and pindu children then add voice sets, and kouyu
	 * adds the trimmed text of its text child. A CrRect is returned even when setData could not
	 * parse the numbers.
	 */
	private static CrRect parseRect(Element rootElement) {
		CrRect rect = new CrRect();

		String index = rootElement.attributeValue("index");
		String x1 = rootElement.attributeValue("x1");
		String y1 = rootElement.attributeValue("y1");
		String x2 = rootElement.attributeValue("x2");
		String y2 = rootElement.attributeValue("y2");
		
		rect.setData(index, x1, y1, x2, y2);

		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) {
			Element rectElement = (Element) iterator.next();
			String rectElementName = rectElement.getName();
			if (rectElementName.equals("diandu")) {
				CrMulVoice dianDuVoice = parseMulVoice(rectElement);
				rect.setDianDu(dianDuVoice);
			} else if (rectElementName.equals("pindu")) {
				CrMulVoice pinDuVoice = parseMulVoice(rectElement);
				rect.setPinDu(pinDuVoice);
			} else if (rectElementName.equals("kouyu")) {
				String text = rectElement.elementTextTrim("text");
				rect.setText(text);
			}
		}

		return rect;
	}
}

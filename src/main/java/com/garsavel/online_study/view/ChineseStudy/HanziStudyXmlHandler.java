/*
 * SAX handler that turns study XML into HanziItem entries. The hanzi and english elements set the
 * current language code and the wohuiren and wohuixie elements the mode code, and each zi or text
 * element starts a new item carrying both. Text goes into the item's pinyin or character field
 * according to the innermost open element, tracked on a stack of element names, and an item joins
 * the list only when a pinyin element closes.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.util.Log;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class HanziStudyXmlHandler extends DefaultHandler {
    private static final String TAG = "HanziStudyXmlHandler";

	private static final String TAG_MODULE				= new String("module");
	
	private static final String TAG_LANG_HANZI			= new String("hanzi");	
	private static final String TAG_LANG_ENG			= new String("english");	
	
	private static final String TAG_MODE_READ			= new String("wohuiren");	
	private static final String TAG_MODE_WRITE			= new String("wohuixie");	
	
	private static final String TAG_HANZI_TEXT			= new String("zi");	
	private static final String TAG_HANZI_PINYIN		= new String("pinyin");	
	
	private static final String TAG_ENG_TEXT			= new String("text");	
	
	/**
	 * Codes stored into new items: language 0 for hanzi and 1 for english, mode 0 for wohuiren and
	 * 1 for wohuixie; both start at 0.
	 */
	private int mCurLang;
	private int mCurMode;

	private ArrayList<HanziItem> mList = new ArrayList<>();
	/**
	 * Names of currently open elements, innermost on top.
	 */
	private Stack<String> mStates = new Stack<String>();
	private String mLastState = "";
	
	private HanziItem mItem = null;
	
	@Override
	public void startDocument() throws SAXException {
		Log.i(TAG, "startDocument============");
	}
	
	@Override
	public void endDocument() {
		Log.i(TAG, "endDocument============");
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_MODULE.compareTo(localName) == 0) {
			// container element, nothing to record
		} else if (TAG_LANG_HANZI.compareTo(localName) == 0) {
			mCurLang = 0;
		} else if (TAG_LANG_ENG.compareTo(localName) == 0) {
			mCurLang = 1;
		} else if (TAG_MODE_READ.compareTo(localName) == 0) {
			mCurMode = 0;
		} else if (TAG_MODE_WRITE.compareTo(localName) == 0) {
			mCurMode = 1;
		} else if (TAG_HANZI_PINYIN.compareTo(localName) == 0) {
			// pinyin text is filled in characters()
		} else if (TAG_HANZI_TEXT.compareTo(localName) == 0) {
			// Replaces any pending item, so an item is kept only if a pinyin element closes after
			// it and before the next zi or text starts.
			mItem = new HanziItem(null, null, mCurMode, mCurLang);
		} else if (TAG_ENG_TEXT.compareTo(localName) == 0) {
			mItem = new HanziItem(null, null, mCurMode, mCurLang);
		}
		else {
			Log.e(TAG, "parseXml, unknown tag: " + localName);
		}
		
		// Every element is pushed, known or not, so each pop in endElement stays paired with it.
		mStates.push(localName);
		mLastState = localName;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String lastState = "";
		if (mStates != null && !mStates.empty()) {
			try {
				// The element name is only read here, so every characters() call inside an
				// element is matched to that element.
				lastState = mStates.peek();
			} catch (EmptyStackException e) {
				e.printStackTrace();
			}
		}
		String str = new String(ch, start, length);
		Log.i(TAG, "characters, text: " + str + "\nlastState: " + lastState);
		// SAX may deliver one text run in several calls, so each piece is appended rather than
		// assigned.
		if (TAG_HANZI_PINYIN.compareTo(lastState) == 0) {
			if (mItem != null) {
				mItem.mPinyin = (mItem.mPinyin == null) ? str : mItem.mPinyin + str;
			}			
		} else if (TAG_HANZI_TEXT.compareTo(lastState) == 0) {
			if (mItem != null) {
				mItem.mHanzi = (mItem.mHanzi == null) ? str : mItem.mHanzi + str;
			}			
		} else if (TAG_ENG_TEXT.compareTo(lastState) == 0) {
			if (mItem != null) {
				mItem.mHanzi = (mItem.mHanzi == null) ? str : mItem.mHanzi + str;
			}			
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Log.i(TAG, "endElement, localName: " + localName + ", mItem: " + mItem + ", mLastState: " + mLastState);
		// Closing pinyin completes the pending item and adds it; mItem is cleared so later text is
		// not appended to it.
		if (TAG_HANZI_PINYIN.compareTo(localName) == 0) {
			if (mItem != null) {
				mList.add(mItem);
				mItem = null;
			}
		} 

		try {
			if (mStates != null && !mStates.empty()) {
				// The empty-stack guard protects against unbalanced element events.
				mStates.pop();
			}
		} catch (EmptyStackException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<HanziItem> getItemList() {
		Log.e("!!!!!!!!!!!!!!!!!!!!!!!!:",mList.toString());
		return mList;
	}
}

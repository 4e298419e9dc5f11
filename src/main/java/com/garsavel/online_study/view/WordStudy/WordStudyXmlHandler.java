/*
 * Builds WordEntity objects from SAX events. A danci element starts a new entity, and its yingwen,
 * yuyin, zhongwen, cnyuyin and liju children set the word, sound, explanation, cnyuyin and example
 * from buffered text. Closing danci appends the entity to the list.
 */
package com.garsavel.online_study.view.WordStudy;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used for parsing the word learning exercise
 * To parse a already knew XML format
 */
class WordStudyXmlHandler extends DefaultHandler {
	private static final String TAG = "WordStudyXmlHandler";
	private static final String TAG_WORD_DANCI = "danci";
	private static final String TAG_WORD_YINGWEN = "yingwen";
	private static final String TAG_WORD_YUYIN = "yuyin";
	private static final String TAG_WORD_ZHONGWEN = "zhongwen";
	private static final String TAG_WORD_CNYUYIN = "cnyuyin";
	private static final String TAG_WORD_LIJU = "liju";
	private static final String TAG_WORD_BR = "br";

	private ArrayList<WordEntity> mList;
	private StringBuilder textSb;
	private WordEntity mItem;

	public WordStudyXmlHandler() {
		mList = new ArrayList<WordEntity>();
		textSb = new StringBuilder();
		mItem = null;
	}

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
		if (TAG_WORD_DANCI.equals(localName)) {
			// Every field starts as null, and a field stays null if its child element is absent.
			mItem = new WordEntity(null,null,null,null,null,null,null);
		}

		// Each opening tag clears the buffer so it holds only the text of the element about to
		// close. A br tag instead appends a line break, keeping the text around it as one
		// multi-line value.
		if (!TAG_WORD_BR.equals(localName)) {
			textSb.setLength(0);
		} else {
			textSb.append("\r\n");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A parser may deliver one element's text in several calls, so the pieces are appended
		// rather than replacing each other.
		textSb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (TAG_WORD_YINGWEN.equals(localName)) {
			// Child values are applied only once a danci has been opened; text closing before that
			// is dropped.
			if (mItem != null) mItem.setWord( textSb.toString());
		} else if (TAG_WORD_YUYIN.equals(localName)) {
			if (mItem != null) mItem.setSound( textSb.toString());
		} else if (TAG_WORD_ZHONGWEN.equals(localName)) {
			if (mItem != null) mItem.setExplain( textSb.toString());
		} else if (TAG_WORD_CNYUYIN.equals(localName)) {
			if (mItem != null) mItem.setCnyuyin( textSb.toString());
		} else if (TAG_WORD_LIJU.equals(localName)) {
			if (mItem != null) mItem.setExample( textSb.toString());
		} else if (TAG_WORD_DANCI.equals(localName)) {
			// The entity is added when its danci element closes, so the list keeps document order.
			if (mItem != null) {
				mList.add(mItem);
				Log.e(TAG,mList.get(0).toString());
			}
		}
	}

	public ArrayList<WordEntity> getItemList() {
		return mList;
	}
}

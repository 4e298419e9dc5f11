/*
 * Parses study XML given to the constructor into a list of HanziItem entries with a SAX parser and
 * HanziStudyXmlHandler, keeping the result for getItemList.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HanziStudyContentParser {
	private static final String TAG = "HanziStudyContentParser";
	
	private ArrayList<HanziItem> mList;
	public HanziStudyContentParser(String xml) {
		if (xml != null) {
			parseXml(xml);
		}
	}
	
	private boolean parseXml(String xml) {
		Log.i(TAG, "parseXml, text: " + xml);
	
		try {
			// getBytes uses the platform default charset, UTF-8 on Android.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

			HanziStudyXmlHandler handler = new HanziStudyXmlHandler();
			parser.parse(bais, handler);
			bais.close();
			
			mList = handler.getItemList();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public ArrayList<HanziItem> getItemList() {
		return mList;
	}
	
	public ArrayList<HanziItem> getResult() {
		return null;
	}
}

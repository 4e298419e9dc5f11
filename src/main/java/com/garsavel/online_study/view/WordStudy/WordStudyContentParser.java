/*
 * Turns a word-study XML string into a WordEntity list by running a SAX parse with
 * WordStudyXmlHandler.
 */
package com.garsavel.online_study.view.WordStudy;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class is used for parsing the words learning exercise content
 * To parse a already knew XML format
 */
public class WordStudyContentParser {
	private ArrayList<WordEntity> mList;

	public WordStudyContentParser(String srcString) {
		// With null input nothing is parsed, and getItemList returns null.
		if (null != srcString) {
			parseXml(srcString);
		}
	}

	private boolean parseXml(String xml) {
		try {
			// getBytes uses the platform default charset. Any parse error is printed and
			// swallowed, leaving mList null, and the method returns true in every case.
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			WordStudyXmlHandler handler = new WordStudyXmlHandler();
			sp.parse(input, handler);
			input.close();
			mList = handler.getItemList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public ArrayList<WordEntity> getItemList() {
		return mList;
	}

	public ArrayList<WordEntity> getResult() {
		return null;
	}

}

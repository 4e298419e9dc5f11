package com.garsavel.online_study.util;

import android.util.Log;

import com.garsavel.online_study.model.IXMLContentParse;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads the choice questions (xuanze) of an exercise item's XML content with XMLChoiceQuesHandler.
 * Returns null when the content is missing or cannot be parsed.
 */
public class XMLContentParse implements IXMLContentParse<List<ChoiceQuestion>> {
	private static final String TAG = "XMLContentParse";

	@Override
	public List<ChoiceQuestion> parse(ExerciseItem item) {
		if (item == null || item.mContent == null) {
			return null;
		}
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			XMLChoiceQuesHandler handler = new XMLChoiceQuesHandler(item);
			parser.parse(new InputSource(new StringReader(item.mContent)), handler);
			return handler.getQuestions();
		} catch (Exception e) {
			Log.e(TAG, "parse(): " + e);
			return null;
		}
	}
}

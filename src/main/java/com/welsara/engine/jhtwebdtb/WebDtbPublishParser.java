/*
 * Turns an XML textbook description into a JSON book item, and cuts its id into publisher, subject
 * and grade codes. setContent must run first. It parses the string with dom4j, maps the child
 * elements of a root named publish to JSON keys through xmlToJson, and slices the id. setLocalPath
 * adds or removes local_path on that item. The three name/code getters build small JSON objects
 * from the item and the codes on first use, then cache them; setContent resets the caches after a
 * successful XML read. Every JSON getter returns null when no item has been parsed.
 */
package com.welsara.engine.jhtwebdtb;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDtbPublishParser {

	private static final String TAG = "WebDtbPublishParser";

	/**
	 * Each START/END pair is a half-open substring range of the id. With the sample id
	 * 1712132061321080001, publish takes chars 0-2 ("171"), subject takes char 3 ("2") and grade
	 * takes chars 7-9 ("061").
	 */
	private static final int PUBLISH_START = 0;
	private static final int PUBLISH_END = 3;

	private static final int SUBJECT_START = 3;
	private static final int SUBJECT_END = 4;

	/**
	 * GRADE_END is the largest end index, so setContent uses it as the minimum id length; shorter
	 * ids are rejected before any substring call can throw.
	 */
	private static final int GRADE_START = 7;
	private static final int GRADE_END = 10;

	/**
	 * JSON form of the parsed publish element. It stays null until setContent succeeds and is the
	 * source of every other JSON string returned.
	 */
	private JSONObject mBookItemJSONObj = null;

	/**
	 * Name/code objects built on first request. setContent sets them back to null so they are
	 * rebuilt from the new item.
	 */
	private JSONObject mGradeJSONObj = null;
	private JSONObject mSubjectJSONObj = null;
	private JSONObject mPublishJSONObj = null;

	/**
	 * Set only when setContent reaches the slicing step; otherwise they keep their earlier values.
	 */
	private String mGradeCode = null;
	private String mSubjectCode = null;
	private String mPublishCode = null;

	/**
	 * Kept apart from the item so that xmlToJson can copy it into each newly parsed item; it
	 * therefore carries over between setContent calls.
	 */
	private String mLocalPath = null;

	/**
	 * 解析 XML 获得相关信息
	 * 
	 * @param xmlCont
	 *            : dtb 提供的教材介绍XML内容
	 * @return
	 */
	public boolean setContent(String xmlCont) {
		// Null or empty input is rejected before any parsing.
		if (TextUtils.isEmpty(xmlCont)) {
			Log.i(TAG, "content is empty");
			return false;
		}

		// The whole string is read in memory. Malformed XML raises DocumentException, which is
		// logged and gives false.
		SAXReader saxReader = new SAXReader();
		Document doc = null;
		try {
			doc = saxReader.read(new StringReader(xmlCont));
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		}

		Element rootElm = doc.getRootElement();
		if (null == rootElm) {
			Log.i(TAG, "setContent(): null == rootElm");
			return false;
		}

		// <root>
		// <publish>
		// <id>1712132061321080001</id>
		// <grade>一年级下</grade>
		// <subject>语文</subject>
		// <publisher>中原农民出版社</publisher>
		// <title>一年级（下）语文乐学</title>
		// <logo></logo>
		// <status>1</status>
		// <pubinfo></pubinfo>
		// <makedate>2017-12-11 15:19:32</makedate>
		// </publish>
		// </root>

		mGradeJSONObj = null;
		// The caches are cleared before the new item is built, so no getter can return names from
		// a previous book.
		mSubjectJSONObj = null;
		mPublishJSONObj = null;

		// The previous item is replaced even when conversion fails; a null result leaves no item,
		// and the method returns false.
		mBookItemJSONObj = xmlToJson(rootElm);
		if (null == mBookItemJSONObj) {
			return false;
		}

		// 解析: grade, subject, publish
		try {
			// A missing id element makes getString throw, which skips the slicing below.
			String id = mBookItemJSONObj.getString("id");
			if (id.length() < GRADE_END) {
				return false;
			}

			// The id must be at least 10 characters. For a 19-character id these give grade =
			// chars 7-9, subject = char 3 and publish = chars 0-2.
			mGradeCode = id.substring(GRADE_START, GRADE_END);
			mSubjectCode = id.substring(SUBJECT_START, SUBJECT_END);
			mPublishCode = id.substring(PUBLISH_START, PUBLISH_END);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 设置教材资源的本地存储路径
	 * 
	 * @param localPath
	 * @return
	 */
	public boolean setLocalPath(String localPath) {
		// The path is stored even when no item exists yet, so a later setContent picks it up
		// through xmlToJson.
		mLocalPath = localPath;

		if (null != mBookItemJSONObj) {
			try {
				if (TextUtils.isEmpty(mLocalPath)) {
					// 当 mLocalPath 为 null 时，将 local_path 字段去除；防止该被设置：""
					if (mBookItemJSONObj.has("local_path")) {
						mBookItemJSONObj.remove("local_path");
					}
				} else {
					// put overwrites any earlier local_path on the current item.
					mBookItemJSONObj.put("local_path", mLocalPath);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		// Also returns true when no item has been parsed; in that case only the field was updated.
		return true;
	}

	/********************************************
	 * book_item
	 ********************************************/

	/**
	 * 获取 book_item JSON 内容
	 * 
	 * @return
	 */
	public String getBookItemJSONStr() {
		// The string includes local_path only when a non-empty path was set.
		if (null == mBookItemJSONObj) {
			Log.i(TAG, "getBookItemJSONStr(): null == mBookItemJSONObj");
			return null;
		}
		return mBookItemJSONObj.toString();
	}

	/********************************************
	 * grade
	 ********************************************/

	/**
	 * 获取年级代号（取自 id）
	 * 
	 * @return
	 */
	public String getGradeCode() {
		return mGradeCode;
	}

	/**
	 * 获取 id 所对应的 年级 及其 代号 的 JSON 字符串
	 * 
	 * @return
	 */
	public String getGradeNameCodeItemJSONStr() {
		// Builds {"name": grade_term, "code": mGradeCode} once per parsed item. If grade_term is
		// absent, get throws and null is returned.
		if (null == mGradeJSONObj) {
			if (null != mBookItemJSONObj) {
				mGradeJSONObj = new JSONObject();
				try {
					mGradeJSONObj.put("name", mBookItemJSONObj.get("grade_term"));
					mGradeJSONObj.put("code", mGradeCode);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				Log.i(TAG, "getGradeNameCodeItemJSONStr(): null == mBookItemJSONObj");
				return null;
			}
		}

		return mGradeJSONObj.toString();
	}

	/********************************************
	 * subject
	 ********************************************/

	/**
	 * 获取科目代号（取自 id）
	 * 
	 * @return
	 */
	public String getSubjectCode() {
		return mSubjectCode;
	}

	/**
	 * 获取 id 所对应的 科目 及其 代号 的 JSON 字符串
	 * 
	 * @return
	 */
	public String getSubjectNameCodeItemJSONStr() {
		// Same lazy pattern as the grade getter: the name comes from the item's subject key and
		// the code from mSubjectCode.
		if (null == mSubjectJSONObj) {
			if (null != mBookItemJSONObj) {
				mSubjectJSONObj = new JSONObject();
				try {
					mSubjectJSONObj.put("name", mBookItemJSONObj.get("subject"));
					mSubjectJSONObj.put("code", mSubjectCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "getSubjectNameCodeItemJSONStr(): null == mBookItemJSONObj");
				return null;
			}
		}

		return mSubjectJSONObj.toString();
	}

	/********************************************
	 * publish
	 ********************************************/

	/**
	 * 获取出版代号（取自 id）
	 * 
	 * @return
	 */
	public String getPublishCode() {
		return mPublishCode;
	}

	/**
	 * 获取 id 所对应的 出版社 及其 出版代号 的 JSON 字符串
	 * 
	 * @return
	 */
	public String getPublishNameCodeItemJSONStr() {
		// The name comes from the item's publishing key (the XML publisher element), and the code
		// is the first three characters of the id.
		if (null == mPublishJSONObj) {
			if (null != mBookItemJSONObj) {
				mPublishJSONObj = new JSONObject();
				try {
					mPublishJSONObj.put("name", mBookItemJSONObj.get("publishing"));
					mPublishJSONObj.put("code", mPublishCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "getPublishNameCodeItemJSONStr(): null == mBookItemJSONObj");
				return null;
			}
		}

		return mPublishJSONObj.toString();
	}

	/********************************************
	 * tool function
	 ********************************************/

	/**
	 * 将 rootElm 中的内容转为 JSON 对象
	 * 
	 * @param rootElm
	 * @return
	 */
	private JSONObject xmlToJson(Element rootElm) {
		// Only a root element named publish is accepted. Only its direct children are read, and
		// unknown tags such as logo and status are ignored. Tags are renamed to item keys: grade
		// becomes grade_term, publisher becomes publishing, title becomes book_name, pubinfo
		// becomes book_intro and makedate becomes make_date. If a tag appears twice, the later one
		// wins because put overwrites.
		if (!rootElm.getName().equals("publish")) {
			Log.i(TAG, "xmlToJson(): rootElm name is not publish");
			return null;
		}

		JSONObject obj = new JSONObject();

		try {
			@SuppressWarnings("rawtypes")
			Iterator iter = rootElm.elementIterator();
			while (iter.hasNext()) {
				Element elm = (Element) iter.next();
				if (elm.getName().equals("id")) {
					obj.put("id", elm.getText());
				} else if (elm.getName().equals("grade")) {
					obj.put("grade_term", elm.getText());
				} else if (elm.getName().equals("subject")) {
					obj.put("subject", elm.getText());
				} else if (elm.getName().equals("publisher")) {
					obj.put("publishing", elm.getText());
				} else if (elm.getName().equals("title")) {
					obj.put("book_name", elm.getText());
				} else if (elm.getName().equals("pubinfo")) {
					obj.put("book_intro", elm.getText());
				} else if (elm.getName().equals("makedate")) {
					obj.put("make_date", elm.getText());
				}
			}

			/*
			 * {
			 * "book_intro": "有些简单的描述",
			 * "book_name": "四年级下（北师大版）",
			 * "grade_term": "四年级下",
			 * "icon_checksum": "",
			 * "id": "1412111061411160003",
			 * "make_date": "2011-08-20",
			 * "publishing": "北师大版",
			 * "res_path": "",
			 * "subject": "九科",
			 * "local_path": "",
			 * }
			 */
			obj.put("icon_checksum", "");
			// Every item produced here carries res_path and icon_checksum, both set to empty
			// strings.
			obj.put("res_path", "");

			// local_path is added only for a non-empty path, the same rule setLocalPath applies.
			if (!TextUtils.isEmpty(mLocalPath)) {
				obj.put("local_path", mLocalPath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj;
	}

}

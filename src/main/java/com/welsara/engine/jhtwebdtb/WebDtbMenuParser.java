package com.welsara.engine.jhtwebdtb;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the book's menu XML (WebDtbEngine.getMenuXml) into the JSON that MenuItem.build reads.
 *
 * Menu XML (the form used by the ZIP books that WebDtbEngine reads): unit, lesson, part, section,
 * typed entry.
 * <pre>
 * &lt;menus&gt;
 *     &lt;menu id="u1" name="第一单元"&gt;
 *         &lt;menu id="u1l1" name="1 春"&gt;
 *             &lt;menu id="u1l1p1" name="课文"&gt;
 *                 &lt;menu id="u1l1p1s1" name="课文"&gt;
 *                     &lt;menu id="u1l1p1s1e1" name="课文朗读" type="同步学习"&gt;
 *                         &lt;exercise id="1001" title="课文朗读" res_path=""/&gt;
 *                     &lt;/menu&gt;
 *                 &lt;/menu&gt;
 *             &lt;/menu&gt;
 *         &lt;/menu&gt;
 *     &lt;/menu&gt;
 * &lt;/menus&gt;
 * </pre>
 * The contents pages (BookStudyActivity) list units and lessons and read each lesson's first part;
 * a tapped lesson's menu (its parts, sections and below) goes to the exercise host, whose left
 * menu shows the first part's sections as headings and their typed entries as rows, and which
 * opens the first entry of the first section by its type (XBookStudyActivity makes those entries
 * its tabs). An exam lesson is read at the same depth (考试, 试卷, 测验卷一...). The ancient-poems
 * books have the same depth: each section holds its poems, each a typed &lt;menu&gt; with its
 * exercises, the shape AncientPoemsActivity and AncientPoemsExerciseActivity read.
 * The root element may have any name; its &lt;menu&gt; children are the top-level menus. A
 * &lt;menu&gt; has the attributes id and name, and an optional type (the exercise type the pages
 * switch on, e.g. "课本点读", "考试系统"). Its children are &lt;menu&gt; and &lt;exercise&gt;
 * elements. An &lt;exercise&gt; has the attributes id and title and an optional res_path. Its
 * content is not in the menu: WebResService reads it from syn/&lt;id&gt;.xml (cr/page.xml for
 * "课本点读") when the exercise opens.
 *
 * getMenuList(parentId, needType) returns
 * <pre>
 * [{"name":..,"id":..,"type":..,"submenu":[..],"subexercise":[{"id":..,"title":..,"res_path":..}]}]
 * </pre>
 * for the children of the &lt;menu&gt; whose id is parentId. An id that no menu has (the callers
 * pass the book id for the top level) gives the top-level menus. needType is the number of menu
 * levels returned: the list itself is level 1, and the submenus of level needType are left empty.
 * Every menu returned lists its exercises.
 */
public class WebDtbMenuParser {

	private static final String TAG = "WebDtbMenuParser";

	private static final String ELM_MENU = "menu";
	private static final String ELM_EXERCISE = "exercise";

	private Element mRootElm = null;

	/**
	 * 解析目录 XML
	 * 
	 * @param xmlCont
	 *            : dtb 提供的目录XML内容
	 * @return
	 */
	public boolean setContent(String xmlCont) {
		if (TextUtils.isEmpty(xmlCont)) {
			Log.i(TAG, "content is empty");
			return false;
		}

		SAXReader saxReader = new SAXReader();
		Document doc = null;
		try {
			doc = saxReader.read(new StringReader(xmlCont));
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		}

		mRootElm = doc.getRootElement();
		if (null == mRootElm) {
			Log.i(TAG, "setContent(): null == rootElm");
			return false;
		}
		return true;
	}

	/**
	 * 获取 parentId 下的目录 JSON 数组
	 * 
	 * @param parentId
	 *            : 目录 id；不是目录 id 时（如课本 id）取顶层目录
	 * @param needType
	 *            : 需要的目录层数
	 * @return null when no menu XML was parsed
	 */
	public String getMenuList(String parentId, int needType) {
		if (null == mRootElm) {
			Log.i(TAG, "getMenuList(): null == mRootElm");
			return null;
		}

		Element parentElm = findMenu(mRootElm, parentId);
		if (null == parentElm) {
			parentElm = mRootElm;
		}

		try {
			return menusToJson(parentElm, needType).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/********************************************
	 * tool function
	 ********************************************/

	/**
	 * Depth-first search for the &lt;menu&gt; with this id.
	 */
	private Element findMenu(Element elm, String id) {
		@SuppressWarnings("rawtypes")
		Iterator iter = elm.elementIterator(ELM_MENU);
		while (iter.hasNext()) {
			Element child = (Element) iter.next();
			if (TextUtils.equals(id, child.attributeValue("id"))) {
				return child;
			}
			Element found = findMenu(child, id);
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The &lt;menu&gt; children of parentElm, with levels menu levels.
	 */
	private JSONArray menusToJson(Element parentElm, int levels) throws JSONException {
		JSONArray array = new JSONArray();
		@SuppressWarnings("rawtypes")
		Iterator iter = parentElm.elementIterator(ELM_MENU);
		while (iter.hasNext()) {
			Element menuElm = (Element) iter.next();

			JSONObject obj = new JSONObject();
			obj.put("name", menuElm.attributeValue("name", ""));
			obj.put("id", menuElm.attributeValue("id", ""));
			String type = menuElm.attributeValue("type");
			if (null != type) {
				obj.put("type", type);
			}

			if (levels > 1) {
				obj.put("submenu", menusToJson(menuElm, levels - 1));
			} else {
				obj.put("submenu", new JSONArray());
			}
			obj.put("subexercise", exercisesToJson(menuElm));

			array.put(obj);
		}
		return array;
	}

	private JSONArray exercisesToJson(Element menuElm) throws JSONException {
		JSONArray array = new JSONArray();
		@SuppressWarnings("rawtypes")
		Iterator iter = menuElm.elementIterator(ELM_EXERCISE);
		while (iter.hasNext()) {
			Element exerciseElm = (Element) iter.next();

			JSONObject obj = new JSONObject();
			obj.put("id", exerciseElm.attributeValue("id", ""));
			obj.put("title", exerciseElm.attributeValue("title", ""));
			String resPath = exerciseElm.attributeValue("res_path");
			if (null != resPath) {
				obj.put("res_path", resPath);
			}

			array.put(obj);
		}
		return array;
	}
}

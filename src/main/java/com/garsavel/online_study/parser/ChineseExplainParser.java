/*
 * Converts a parsed Chinese lesson XML tree into a Result by walking nested modules: the root's
 * zhengwen and yuyin children, then bufenduan, ziranduan and juzi, and the guide (daodu) pieces
 * inside them. Before zhengwen is walked, preProcessZhengwen regroups its loose children into
 * bufenduan and ziranduan wrappers so the walk finds a fixed nesting. Each level builds its own
 * Result, appends it to its parent's Result, then calls a make method to finish that level. The
 * four counters on the ExerciseItem are reset in parseModule and advanced during the walk, so
 * sentence, paragraph and guide numbers run across the whole document.
 */
package com.garsavel.online_study.parser;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.PubFunc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChineseExplainParser extends BaseParser {

	private static final String TAG = "ChineseExplainParser";
	
	private static String sDaKuoHaoHtml = null;
	/**
	 * Used as the prefix of every paragraph guide in parseZiRanDaoDu; it stays null until
	 * ensureLoadHtml runs, so that call must come first.
	 */
	private static String sParagraphExplain = null;
	
	/**
	 * Loads both cached strings on the first call only; later calls with any Context reuse them. A
	 * failed asset read caches an empty string, so the read is not retried.
	 */
	private static void ensureLoadHtml(Context context) {
		if (sDaKuoHaoHtml == null) {
			try {
				sDaKuoHaoHtml = getStringFromAssets(context, "html/DaKuoHao.html");
			} catch (IOException e) {
				e.printStackTrace();
				sDaKuoHaoHtml = "";
			}
		}
		
		if (sParagraphExplain == null) {
			sParagraphExplain = context.getString(R.string.paragraph_explain);
		}
	}

	public static Result parseModule(
			Element rootElement, Context context, ExerciseItem exerciseItem) {
		
		ensureLoadHtml(context);
		
		Result result = new Result(context);
		
		// Zeroed here because the parse methods below only increment these counters; without this,
		// a reused ExerciseItem would continue numbering from its previous parse.
		exerciseItem.mJuDaoDuNum = 0;
		exerciseItem.mDaoDuNum = 0;
		exerciseItem.mZiRanDuanNum = 0;
		exerciseItem.mJuZiNum = 0;
		
		for (Iterator<?> iterator = rootElement.elementIterator(); iterator
				.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			String moduleName = moduleElement.getName();
			Result moduleResult = null;
			
			MyLog.eLength("515615164", "-1-"+ moduleName);
			
			// Only zhengwen produces content; yuyin only sets the sound URL from its trimmed text,
			// and any other child name is ignored.
			if (moduleName.equals("zhengwen")) {
				moduleResult = parseZhengWen(moduleElement, context, exerciseItem);
			} else if (moduleName.equals("yuyin")) {
				result.setSoundUrl(exerciseItem.getResUrl(moduleElement.getTextTrim()));
			}
			if (moduleResult != null) {
				result.append(moduleResult);
			}
		}
		return result;
	}
	
	/**
	 * Moves each element of list from parentElement into a new element named mainEleName, keeping
	 * list order. An element that is not a child of parentElement, such as the wrapper added by
	 * reShapeElement, is simply added to the new element. The new element is returned detached,
	 * and the caller attaches it.
	 */
	private static Element createElement(Element parentElement, ArrayList<Element> list, String mainEleName) {
		Element mainElement = DocumentHelper.createElement(mainEleName);
		
		for (Iterator<Element> iterator = list.iterator(); iterator.hasNext();) 
		{
			Element element = iterator.next();
			parentElement.remove(element);
			mainElement.add(element);
		}
		
		return mainElement;
	}
					
	
	/**
	 * Every run of consecutive children whose name is neither packageEleName nor breakEleName is
	 * wrapped in a new packageEleName element, while children with those names stay as they are,
	 * and the order of groups is kept. When baoguoEle is not null, each new wrapper also gets a
	 * trailing baoguoEle element holding an empty neirong child. Example with bufenduan: children
	 * A, B, bufenduan, C become bufenduan(A, B, bufen_daodu), bufenduan, bufenduan(C,
	 * bufen_daodu). A null breakEleName matches no name.
	 */
	private static void reShapeElement(Element eleMent,  //需要修改形状的元素
			String packageEleName,  	//开始打包的元素名“bufenduan”
			String breakEleName,		//打断打包的元素名 "bufen_daodu"
			String baoguoEle			//补充包裹的元素 "bufen_daodu"
	) {
		
		ArrayList<Object> objList = new ArrayList<Object>();
		ArrayList<Element> tempList = new ArrayList<Element>();
		
		// The first pass only records groups and leaves eleMent untouched, so no child is moved
		// while this iterator is walking the children.
		for (Iterator<?> iterator = eleMent.elementIterator(); iterator.hasNext();) 
		{
			Element element = (Element) iterator.next();
			
			if (element.getName().equals(packageEleName) || element.getName().equals(breakEleName)) {
				if (!tempList.isEmpty()) {
					objList.add(tempList);
					tempList = new ArrayList<Element>();
				}
				objList.add(element);
			} else {
				tempList.add(element);
			}
		}
		
		if (!tempList.isEmpty()) {
			objList.add(tempList);
		}
		
		// Second pass: each recorded group becomes its new wrapper and each kept element is
		// detached, with the results collected in order in the reused tempList.
		tempList = new ArrayList<Element>();
		for (Iterator<Object> iterator = objList.iterator(); iterator.hasNext();) 
		{
			Object obj = iterator.next();
			
			if (obj instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Element> list = (ArrayList<Element>) obj;
				
				if (baoguoEle != null) {
					
					Element baoguoElement = DocumentHelper.createElement(baoguoEle);
					
					baoguoElement.addElement("neirong");
					
					list.add(baoguoElement);
				}
				
				Element packageElement = createElement(eleMent, list, packageEleName);
				tempList.add(packageElement);
			} else if (obj instanceof Element) {
				Element element = (Element) obj;
				eleMent.remove(element);
				tempList.add(element);
			}
		}
		
		// Re-attaching everything at the end restores the original group order, since every child
		// was removed above.
		for (Iterator<Element> iterator = tempList.iterator(); iterator.hasNext();) 
		{
			Element element = iterator.next();
			eleMent.add(element);
		}
	}
	
	/**
	 * First wraps loose zhengwen children into bufenduan parts, then wraps runs of children inside
	 * each part into ziranduan paragraphs; bufen_daodu acts as a break there, so it stays a direct
	 * child of the part. Each new part gets a bufen_daodu and each new paragraph a ziran_daodu,
	 * both with empty content, so parseBuFenDuan and parseZiRanDuan find a guide in every
	 * generated wrapper.
	 */
	private static void preProcessZhengwen(Element zhengwenElement)
	{
		reShapeElement(zhengwenElement, "bufenduan", null, "bufen_daodu");
		
		for (Iterator<?> iterator = zhengwenElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			if (moduleElement.getName().equals("bufenduan")) {
				reShapeElement(moduleElement, "ziranduan", "bufen_daodu", "ziran_daodu");
			}
		}
	}
	
	/**
	 * Walks the regrouped children and appends each part's Result. bufenIndex counts parts from 1,
	 * so the first bufenduan is passed 1.
	 */
	private static Result parseZhengWen(
			Element zhengwenElement, Context context, ExerciseItem exerciseItem) {
		
		MyLog.eLength("4156155616", "-1-"+ JSON.toJSONString(exerciseItem));

		Result result = new Result(context);
		
		String title = "";
		String daoduTitle = null;
		
		int bufenIndex = 0;
		
		preProcessZhengwen(zhengwenElement);

		for (Iterator<?> iterator = zhengwenElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			String moduleName = moduleElement.getName();
			Result moduleResult = null;
			
			if (moduleName.equals("biaoti")) {
				title = parseBiaoTi(moduleElement, context, exerciseItem);
			} else if (moduleName.equals("zicidaodu_biaoti")) {
				daoduTitle = parseBiaoTi(moduleElement, context, exerciseItem);
			} else if (moduleName.equals("bufenduan")) {
				bufenIndex++;
				moduleResult = parseBuFenDuan(moduleElement, context, exerciseItem, bufenIndex);
			}
			
			MyLog.eLength("156156156", "-1-"+ JSON.toJSONString(moduleResult));

			if (moduleResult != null) {
				result.append(moduleResult);
			}
		}
		
		// These finishing calls run only after every part has been appended; title is an empty
		// string and daoduTitle is null when no matching child exists.
		result.makeZhengWen(title);
		result.makeDaoDu(daoduTitle);
		result.makeFenDuan();
		
		return result;
	}
	
	/**
	 * A non-empty tupian child makes the title a picture built by buildPicHtml; otherwise the
	 * element's own trimmed text is used. A null result is returned as an empty string.
	 */
	private static String parseBiaoTi(
			Element headtitleElement, Context context, ExerciseItem exerciseItem) {
		
		String strImage = headtitleElement.elementText("tupian");
		
		String strTitle = null;
		if (TextUtils.isEmpty(strImage)) {
			strTitle = headtitleElement.getTextTrim();
		} else {
			strTitle = buildPicHtml(strImage, exerciseItem);
		}
		
		return strTitle == null ? "" : strTitle;
	}
	
	/**
	 * Appends each ziranduan paragraph's Result. When the part has several bufen_daodu children,
	 * only the last parsed guide is kept, and makeFenDuanPart runs only when a guide exists.
	 */
	private static Result parseBuFenDuan(Element bufenduanElement, 
			Context context, ExerciseItem exerciseItem, int bufenIndex) 
	{
		MyLog.eLength("1161481653", "-1-"+ JSON.toJSONString(exerciseItem));

		String strDaoDu = null;
		
		Result result = new Result(context);
		
		for (Iterator<?> iterator = bufenduanElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			
			Result moduleResult = null;
			
			String moduleName = moduleElement.getName();
			
			if (moduleName.equals("ziranduan")) {
				moduleResult = parseZiRanDuan(moduleElement, context, exerciseItem); 
			} else if (moduleName.equals("bufen_daodu")) {
				strDaoDu = parseBuFenDaoDu(moduleElement, context, exerciseItem);
			}
			if (moduleResult != null) {
				result.append(moduleResult);
			}
		}
		
		if (strDaoDu != null) {
			result.makeFenDuanPart(bufenIndex, strDaoDu);
		}
		
		return result;
	}
	
	/**
	 * Appends each juzi sentence's Result and counts sentences on exerciseItem. The paragraph
	 * index passed to makeZiRanDuan is the counter before its increment, so paragraphs are
	 * numbered from 0. The counter advances only when a ziran_daodu child was found.
	 */
	private static Result parseZiRanDuan(Element ziranduanElement, 
			Context context, ExerciseItem exerciseItem) 
	{
		MyLog.eLength("81564651561", "-1-"+ JSON.toJSONString(exerciseItem));

		Result result = new Result(context);
		String strZiRanDaoDu = null;
		
		for (Iterator<?> iterator = ziranduanElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			Result moduleResult = null;
			
			String moduleName = moduleElement.getName();
			
			MyLog.eLength("15615661", "-1-"+ moduleName);
			
			if (moduleName.equals("juzi")) {
				moduleResult = parseJuZi(moduleElement, context, exerciseItem);
				// Incremented after parseJuZi returns, so parseJuZi sees the value before the
				// increment: the first sentence of the document gets index 0 in makeJuZi.
				exerciseItem.mJuZiNum++;
			} else if (moduleName.equals("ziran_daodu")) {
				strZiRanDaoDu = parseZiRanDaoDu(moduleElement, context, exerciseItem);
			}
			
			MyLog.eLength("2515615616", "-1-"+ JSON.toJSONString(moduleResult));

			if (moduleResult != null) {
				result.append(moduleResult);
			}
		}
		
		if (strZiRanDaoDu != null) {
			result.makeZiRanDuan(exerciseItem.mZiRanDuanNum, strZiRanDaoDu);
			exerciseItem.mZiRanDuanNum++;
		}
		
		return result;
	}
	
	/**
	 * Builds one sentence: neirong children add text, yuyin sets the timing on a JuZiItem, and
	 * zicidaodu and judaodu add numbered guides. appendZhengWen is called for every child, with
	 * null for children that are not neirong.
	 */
	private static Result parseJuZi(Element juziElement, Context context, ExerciseItem exerciseItem)
	{
		Result result = new Result(context);
		
		JuZiItem juZiItem = new JuZiItem();
		
		// Only the first neirong child is converted with the flag false; every later one in the
		// same sentence passes true.
		boolean makeFirstCiWei = true;
		
		for (Iterator<?> iterator = juziElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleElement = (Element) iterator.next();
			String moduleName = moduleElement.getName();
			String neirong = null;
			String daodu = null;
			
			if (moduleName.equals("neirong")) {
				neirong = buildTextHtmlEx(moduleElement.getText(), !makeFirstCiWei);
				makeFirstCiWei = false;
			} else if (moduleName.equals("yuyin")) {
				String startTime = moduleElement.attributeValue("time");
				String endTime = moduleElement.attributeValue("endtime");
				
				MyLog.eLength("81561561651", "-1-"+ startTime + "-" + endTime);
				
				// Times come from PubFunc.parseLrcTime. A missing endtime gives an end one minute
				// after the start, for example a start of 5000 ms ends at 65000 ms.
				juZiItem.mStartTime = PubFunc.parseLrcTime(startTime);
				if (endTime == null) {
					juZiItem.mEndTime = juZiItem.mStartTime + 60 * 1000; //有时没有endtime设为一分钟
				} else {
					juZiItem.mEndTime = PubFunc.parseLrcTime(endTime);
				}
				
				MyLog.eLength("15614841516", "-1-"+ juZiItem.mStartTime + "-" + juZiItem.mEndTime);
				// Records the paragraph counter as it stands now; it only advances after the
				// enclosing paragraph finishes, so each sentence of the first paragraph gets 0.
				juZiItem.mZiRanDuanIndex = exerciseItem.mZiRanDuanNum;
			} else if (moduleName.equals("zicidaodu")) {
				daodu = parseDaoDu(moduleElement, context, exerciseItem);
				if (daodu != null) {
					exerciseItem.mDaoDuNum++;
					result.appendZiCiDaoDu(daodu, exerciseItem.mDaoDuNum);
				}
			} else if (moduleName.equals("judaodu")) {
				// A judaodu advances both counters, so for a zicidaodu followed by a judaodu the
				// guide numbers are 1 and 2 while the sentence-guide number is 1.
				daodu = parseDaoDu(moduleElement, context, exerciseItem);
				
				if (daodu != null) {
					exerciseItem.mJuDaoDuNum++;
					exerciseItem.mDaoDuNum++; //句子导读也算入到导读中
					
					result.appendJuDaoDu(daodu, exerciseItem.mJuDaoDuNum, exerciseItem.mDaoDuNum);
				}
			}
			
			result.appendZhengWen(neirong);
		}
		
		MyLog.eLength("515645616", "-1-"+ JSON.toJSONString(juZiItem));
		result.appendJuZiInfo(juZiItem);
		result.makeJuZi(exerciseItem.mJuZiNum);
		
		return result;
	}
	
	//去掉第一个 <font color="blue"> 标签，保留其中内容并改为黑字加背景色
	private static String replaceDaoduIndicatorNum(String juDaoDu)
	{
		// Only the first blue font span is replaced, and only when a closing font tag follows it;
		// otherwise the input comes back unchanged. Example: a<font color="blue">1</font>b becomes
		// a, then 1 in black inside the shaded span, then four non-breaking spaces, then b.
		String indicatorNum = "";
		
		String start = "<font color=\"blue\">";
		String end = "</font>";
		
		int startIndex = juDaoDu.indexOf(start);
		int endIndex = -1;
		if (startIndex != -1) {
			endIndex = juDaoDu.indexOf(end, startIndex);
		}
		
		if (startIndex != -1 && endIndex != -1) {
			indicatorNum = juDaoDu.substring(startIndex + start.length(), endIndex);
			
			indicatorNum = "<span style=\"background-color:#fff1e4;padding-left:8px;padding-right:8px;\">" +
					"<font color=\"black\">" + indicatorNum + "</font>" + "</span>";
			
			juDaoDu = juDaoDu.substring(0, startIndex) + indicatorNum 
					+ "&nbsp;&nbsp;&nbsp;&nbsp;" +juDaoDu.substring(endIndex + end.length());
		}
		
		return juDaoDu;
	}
	
	//从zicidaodu 或 judaodu模块中解析出相应的导读 
	private static String parseDaoDu(Element daoduElement, 
			Context context, ExerciseItem exerciseItem) 
	{
		// Concatenates the HTML for each neirong and dakuohao child in order. dakuohao records
		// whether the last child was a dakuohao, and a trailing <br/> is added otherwise: neirong
		// then dakuohao ends without a break, while dakuohao then neirong ends with one.
		StringBuilder daoduText = new StringBuilder();
		
		boolean dakuohao = false;
		
		for (Iterator<?> iterator = daoduElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleEle = (Element) iterator.next();
			String moduleName = moduleEle.getName();
			String text = null;
			
			if (moduleName.equals("neirong")) {
				text = replaceDaoduIndicatorNum(buildTextHtmlEx(moduleEle.getText(), false));
				dakuohao = false;
			} else if (moduleName.equals("dakuohao")) {
				text = parseDaKuoHao(moduleEle, context, exerciseItem);
				dakuohao = true;
			} else {
				dakuohao = false;
			}
			
			if (text != null) {
				daoduText.append(text);
			}
		}
		
		if (!dakuohao) {
			daoduText.append("<br/>");
		}
		
		return daoduText.toString();
	}
	
	/**
	 * Places a brace image beside a block with one paragraph per text. The image height is 30 px
	 * per item, so three items give a 90 px brace.
	 */
	private static String makeDaKuoHao(ArrayList<String> daoDuTextList)
	{
		String html = "<div style=\"text-align:center;display:inline-block;\"><img style=\"width:12px;height:" 
				+ (daoDuTextList.size() * 30) +  "px;display:inline;text-align:center;\" src=\"images/dakuohao.gif\">";
		html += "<div style=\"display:inline-block;margin-left:10px;margin-top:2px;text-align:center;\">";
		
		for (Iterator<String> iterator = daoDuTextList.iterator(); iterator.hasNext();) {
			String text = iterator.next();
			html += "<p>" + text + "</p>";
		}
		
		html += "</div>";
		html += "</div>";
		
		return html;
	}
	
	private static String parseDaKuoHao(Element daKuoHaoElement, 
			Context context, ExerciseItem exerciseItem)
	{
		// Collects the v attribute of each item child in order and passes the list to
		// makeDaKuoHao; with no items the brace is built with height 0.
		StringBuilder daoduText = new StringBuilder();
		
		ArrayList<String> strList = new ArrayList<String>();
		
		for (Iterator<?> iterator = daKuoHaoElement.elementIterator("item"); iterator.hasNext();) 
		{
			Element moduleEle = (Element) iterator.next();
			
			String text = moduleEle.attributeValue("v");
			strList.add(text);
		}
		
		String text = makeDaKuoHao(strList);
		if (text != null) {
			daoduText.append(text);
		}
		
		return daoduText.toString();
	}
	
	private static String parseZiRanDaoDu(Element ziRanDaoDuElement, 
			Context context, ExerciseItem exerciseItem)
	{
		// Each non-empty neirong child becomes the cached sParagraphExplain label followed by its
		// converted text. An empty neirong, such as the one in a wrapper added by
		// preProcessZhengwen, adds nothing. The method still returns an empty string rather than
		// null, so parseZiRanDuan still numbers that paragraph.
		StringBuilder ziRanDaodu = new StringBuilder();
		
		
		for (Iterator<?> iterator = ziRanDaoDuElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleEle = (Element) iterator.next();
			String moduleName = moduleEle.getName();
			String text = null;
			
			if (moduleName.equals("neirong")) {
				String neirong = moduleEle.getText();
				MyLog.eLength("156148638", "-1-"+ neirong + "-2-");
				if (neirong != null && !neirong.isEmpty()) {
					MyLog.eLength("156148638", "-2-"+ neirong + "-2-");
					
					String temp = buildTextHtmlEx(neirong, false);
					
					text = "<span style=\"padding-left:0px;\">" + sParagraphExplain + "</span>" + temp;
				}
				
			} else if (moduleName.equals("yuyin")) {
				moduleEle.getTextTrim();
			}
			
			if (text != null) {
				MyLog.eLength("156148638", "-3-"+ text + "-2-");
				ziRanDaodu.append(text);
			}
			
			MyLog.eLength("156148638", "-4-"+ ziRanDaodu + "-2-");
		}
		
		return ziRanDaodu.toString();
	}
	
	private static String parseBuFenDaoDu(Element buFenDaoDuElement, 
			Context context, ExerciseItem exerciseItem)
	{
		// Each neirong child becomes an empty span with 10 px left padding followed by its
		// converted text, and other children add nothing. The result is never null, even when it
		// is empty.
		StringBuilder buFenDaodu = new StringBuilder();
		
		for (Iterator<?> iterator = buFenDaoDuElement.elementIterator(); iterator.hasNext();) 
		{
			Element moduleEle = (Element) iterator.next();
			String moduleName = moduleEle.getName();
			String text = null;
			
			if (moduleName.equals("neirong")) {
				text = "<span style=\"padding-left:10px;\">" + "</span>" 
								+ buildTextHtmlEx(moduleEle.getText(), false);
			} else if (moduleName.equals("yuyin")) {
				moduleEle.getTextTrim();
			}
			
			if (text != null) {
				buFenDaodu.append(text);
			}
		}
		
		return buFenDaodu.toString();
	
	}
}

/*
 * Turns one module element of a dom4j document into an HTML fragment. parseModule walks its direct
 * children in order: cihui, xiangjie and guina go to nested parsers, and any other tag goes to
 * parseCommon. Each nested parser walks its own direct children the same way and matches tag names
 * exactly. It renders leaf text through buildTextHtml and tupian text through buildPicHtml, then
 * returns the pieces joined with no separators. Tags a nested parser does not know are dropped.
 * The Context and item are only forwarded until a builder or parseCommon receives them.
 */
package com.garsavel.online_study.parser;

import android.content.Context;

import com.garsavel.online_study.util.ExerciseItem;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * Holds no state: every method is static and builds its result in a local StringBuilder, so calls
 * share only the inherited builder methods.
 */
public class SyncShowParser extends BaseParser {
    /*
     * 语法
     * <cihui>
     *    <danci>
     *       <tupian>[index]</tupian>
     *       <jieshi>[单词释义]</jieshi>
     *    </danci>
     * </cihui>
     * 词汇：单词
     *      <danci>:多个
     *          <tupian>:单词配图
     *          <jieshi>:单词释义
     *      </danci>
     */
    private static String parseCiHui(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String  name      = null;
    	// Only danci children are rendered. Each one contributes its own HTML in document order,
    	// and any other child contributes nothing.
    	for (Iterator it = element.elementIterator(); it.hasNext();) {
    		name     = null;
    		Element e = (Element) it.next();

    		name = e.getName();
    		if ("danci".equals(name)) {
    			name = parseDanCi(e, context, item);
    		}else {
    			// Setting name to null is what drops a tag, since only non-null results are
    			// appended.
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	// An element with no matching children returns "", not null, so callers can append it
    	// directly.
    	return sb.toString();
    }
    
    private static String parseDanCi(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();
    	
        String   name = null;
        String   text = null;
    	// Children are rendered in the order they appear, so a jieshi written before its tupian is
    	// emitted first.
    	for (Iterator it = element.elementIterator(); it.hasNext();) {
    		Element e = (Element) it.next();
    		name 	  = null;
    		text	  = null;
    		
    		name = e.getName();
    		if ("tupian".equals(name)) {
    			// The tupian value is trimmed before use, so whitespace or line breaks around it
    			// in the XML do not change it; jieshi text keeps its whitespace.
    			text = e.getTextTrim();
    			// The item reaches only the picture builder; text builders get just the string.
    			name = buildPicHtml(text, item);
    		}else if ("jieshi".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    /*
     * 语法
     * <xiangjie>
     *    <zhishi>
     *       <biaoti>[知识点名称]</biaoti>
     *       <yingyong>
     *          <yingwen>[input]</yingwen>
     *          <zhongwen>[output]</zhongwen>
     *          <yujing>[output]</yujing>
     *       </yingyong>
     *       <bianxi>
     *          <biaoti>[辨析]</biaoti>
     *          <neirong>[input]</neirong>
     *       </bianxi>
     *       <jiegou>[input]</jiegou>
     *       <jiexi>[input]</jiexi>
     *       <lizi>[input]</lizi>
     *    </zhishi>
     * </xiangjie>
     * 详解：某一知识点下的多条知识点
     *      <zhishi>:多个
     *          <biaoti>:知识点
     *          <yingyong>:多个
     *              <yingwen>:"应用"英文
     *              <zhongwen>:"应用"中文
     *              <yujing>:"应用"语境
     *          </yingyong>
     *          <bianxi>:多个
     *              <biaoti>:"辨析"标题/引用来源
     *              <neirong>:"辨析"内容
     *          </bianxi>
     *          <jiegou>:"结构"
     *          <jiexi>:"解析"
     *          <lizi>:"例子"
     *      </zhishi>
     */
    private static String parseXiangJie(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String  name = null;
    	// Each zhishi child becomes one block of HTML, and the blocks are joined in document
    	// order.
    	for (Iterator it = element.elementIterator(); it.hasNext();) {
    		Element e = (Element) it.next();
    		name      = null;

    		name = e.getName();
    		if ("zhishi".equals(name)) {
    			name = parseZhiShi(e, context, item);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    private static String parseZhiShi(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name 	  = null;
    		text      = null;

    		name = e.getName();
    		// biaoti here and biaoti inside bianxi both become plain text. They are kept apart by
    		// nesting: this loop visits only direct children, so the bianxi title is reached
    		// through parseBianXi.
    		if ("biaoti".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("yingyong".equals(name)) {
    			// yingyong and bianxi may repeat; each occurrence is rendered where it sits among
    			// its siblings.
    			name = parseYingYong(e, context, item);
    		}else if ("bianxi".equals(name)) {
    			name = parseBianXi(e, context, item);
    		}else if ("jiegou".equals(name)) {
    			// jiegou, jiexi and lizi use the same text builder, so in the output they differ
    			// only by position.
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("jiexi".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("lizi".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    private static String parseYingYong(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	// yingwen, zhongwen and yujing are emitted in document order, not in a fixed order; a
    	// missing one is simply absent.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name	  = null;
    		text      = null;
    		
    		name = e.getName();
    		if ("yingwen".equals(name)) {
    			// getText keeps the element's whitespace as written; only the tupian value in
    			// parseDanCi is trimmed.
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("zhongwen".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("yujing".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    private static String parseBianXi(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	// biaoti and neirong children become text HTML and anything else is skipped, the same
    	// handling as in parseBiaoDa and parseGongShi.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name      = null;
    		text      = null;
    		
    		name = e.getName();
    		if ("biaoti".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("neirong".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }

    /*
     * 语法
     * <guina>
     *    <neirong>[input]</neirong>
     *    <biaoda>
     *       <biaoti>[input]</biaoti>
     *       <neirong>[input]</neirong>
     *    </biaoda>
     *    <gongshi>
     *       <biaoti>[input]</biaoti>
     *       <neirong>[input]</neirong>
     *    </gongshi>
     * </guina>
     * 归纳：某一个知识点下的总结
     * 		<neirong>:内容概括
     *		<biaoda>:表达
     *		    <biaoti>:标题
     *		    <neirong>:内容
     *		</biaoda>
     *		<gongshi>:公式
     *		    <biaoti>:标题
     *		    <neirong>:内容
     *		</gongshi>
     */
    private static String parseGuiNa(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	// A neirong directly under guina is rendered here, while a neirong inside biaoda or
    	// gongshi is rendered by those parsers, because only direct children are visited.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name      = null;
    		text      = null;

    		name = e.getName();
    		if ("neirong".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("biaoda".equals(name)) {
    			name = parseBiaoDa(e, context, item);
    		}else if ("gongshi".equals(name)) {
    			name = parseGongShi(e, context, item);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}

    	return sb.toString();
    }
    
    private static String parseBiaoDa(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	// biaoti and neirong are emitted in whichever order they appear.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name      = null;
    		text      = null;
    		
    		name = e.getName();
    		if ("biaoti".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("neirong".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    private static String parseGongShi(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();

        String   name = null;
        String   text = null;
    	// Handles the same two tags as parseBiaoDa; the two differ only in which parent tag leads
    	// to them.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name      = null;
    		text      = null;
    		
    		name = e.getName();
    		if ("biaoti".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else if ("neirong".equals(name)) {
    			text = e.getText();
    			name = buildTextHtml(text);
    		}else {
    			name = null;
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	return sb.toString();
    }
    
    public static String parseModule(Element element, Context context, ExerciseItem item) {
    	StringBuilder sb = new StringBuilder();
    	
    	String   name = null;
    	// Unlike the nested parsers, this loop has no drop case: every child tag not handled here
    	// is passed to parseCommon.
    	for (Iterator it = element.elementIterator(); it.hasNext(); ) {
    		Element e = (Element) it.next();
    		name      = null;
    		
    		name = e.getName();
    		if ("cihui".equals(name)) {
    			name = parseCiHui(e, context, item);
    		}else if ("xiangjie".equals(name)) {
    			name = parseXiangJie(e, context, item);
    		}else if ("guina".equals(name)) {
    			name = parseGuiNa(e, context, item);
    		}else {
    			// A null result from parseCommon adds nothing to the output.
    			name = parseCommon(e, context, item);
    		}
    		if (name != null) {
    			sb.append(name);
    		}
    	}
    	
    	// Returns "" for a module with no children, or with none that produce output.
    	return sb.toString();
    }
}

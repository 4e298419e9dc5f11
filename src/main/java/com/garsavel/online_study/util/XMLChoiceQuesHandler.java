/*
 * Collects choice questions from SAX events. Each xuanze element opens a ChoiceQuestion, and the
 * text of the child elements inside it fills in the question, options, audio URL and answer. The
 * question is then added to the list that getQuestions returns after parsing.
 */
package com.garsavel.online_study.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLChoiceQuesHandler extends DefaultHandler{
    private List<ChoiceQuestion> 		mQuesList = null;
    private ChoiceQuestion 			mCurQues= null;
    private String tagName = null;
    private StringBuilder			mText = new StringBuilder();
    private ExerciseItem				mItem = null;

    public XMLChoiceQuesHandler(ExerciseItem item)
    {
    	mItem = item;
    }

    /**
     * Null until a parse has started; startDocument gives each parse a fresh list.
     */
    public List<ChoiceQuestion> getQuestions(){
        return this.mQuesList;
    }

    @Override
    public void startDocument() throws SAXException {
        mQuesList = new ArrayList<ChoiceQuestion>();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
    	
        // Falls back to the qualified name when the parser is not namespace-aware and leaves the
        // local name empty.
        if(localName.length() == 0)
        	localName = qName;

        if(localName.equals("xuanze")){
            //碰到选择题开始标记时，新建一个题目对象
            mCurQues = new ChoiceQuestion();
            }
        mText.setLength(0);
        this.tagName = localName ;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text is gathered only between a start tag and the next end tag; text after a child
        // closes is dropped, because endElement clears tagName.
        if (tagName != null){
            mText.append(ch, start, length);
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

    	 if(localName.length() == 0){
         	localName = qName;
         }
        //判断当前的标签是什么
        if (tagName != null && mText.length() > 0){
            String data = mText.toString();
            if(tagName.equals("neirong")){
                mCurQues.setmQuestion(data);
            }
            else if(tagName.equals("xuanxiang")){
                mCurQues.addOptionData(data);
            }
            else if(tagName.equals("yuyin")){
            	mCurQues.setmMusicUrl(mItem.getResUrl(data));
            }
            else if(tagName.equals("daan")){
                mCurQues.setmRightAnswer(data);
            }
        }
        if(localName.equals("xuanze")){
            //将题目对象添加到List中
            mQuesList.add(mCurQues);
            mCurQues = null;
        }
        this.tagName = null;
    }
}

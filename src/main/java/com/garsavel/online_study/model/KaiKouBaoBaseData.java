/*
 * Parses an exercise's XML content, whose root element must be named "module", into lists for one
 * of two lesson kinds chosen by the constructor's type. For KAIKOUBAO it collects unit titles and
 * unit elements from "kewen/danyuan". A caller then passes one unit element to
 * getUnitDataByElement, which refills index-aligned lists of English text, Chinese text and audio
 * URLs from that unit's "liju" children. Any other type reads "zhengwen/juzi" into sentence texts,
 * start times in milliseconds and one audio URL. Lists the other type needs stay null, and a root
 * that fails to parse leaves the created lists empty.
 */
package com.garsavel.online_study.model;

import android.util.Log;

import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.KaiKouBaoZanTing;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class KaiKouBaoBaseData {

    public final static  int KAIKOUBAO = 1;

    /**
     * The constructor handles any type other than KAIKOUBAO the same way as this one.
     */
    public final static  int CHINESERECITE = 2;

    private ArrayList<String> mEnglishData = null;

    private ArrayList<String> mChineseData = null;

    private ArrayList<String> mAudioDataPath = null;

    private ArrayList<String> mTittleList =  null;

    private ExerciseItem mExerciseData =  null;

    private int nextChooseUnitRootNum = -1;

    private Element mXmlRoot =  null;

    private Element mChooseRoot =  null;

    /**
     * Unit elements in document order, aligned with mTittleList, so a title's position picks the
     * element to pass to getUnitDataByElement.
     */
    private ArrayList<Element> mUnitRootlist =  null;

    //语文朗读
    private String mChineseReciteAudioDataPath = null;

    /**
     * Start times in milliseconds, one per "yuyin" child of each sentence, so its length can
     * differ from mChineseData when a sentence has zero or several.
     */
    private ArrayList<Long> mTimeindex= null;

    private int mDatatype = -1;

    private ArrayList<Boolean> mRoleA_Results = null;

    private ArrayList<Boolean> mRoleB_Results = null;

    /**
     * The root is parsed first because both branches read it. The lists are created before the
     * null check, so the chosen type's getters return empty lists rather than null when the XML
     * does not parse.
     */
    public KaiKouBaoBaseData(ExerciseItem item,int type) {
        mExerciseData = item;
        mXmlRoot = getXmlRoot(mExerciseData);
        setmDatatype(type);
        if (type == KAIKOUBAO) {
            CreatKaiKoubaoList();
            if (mXmlRoot != null) {
                initData();
            }
        } else {
            CreatChineseReciteDatalist();
            if (mXmlRoot != null) {
                initChineseReciteData(mXmlRoot);
            }
        }
    }

    /**
     * Each list is created only when null, so a repeat call keeps existing contents.
     */
    private void CreatKaiKoubaoList() {
        if (mEnglishData == null) {
            mEnglishData = new ArrayList<>();
        }
        if (mChineseData == null) {
            mChineseData = new ArrayList<>();
        }
        if (mAudioDataPath == null) {
            mAudioDataPath =  new ArrayList<>();
        }
        if (mTittleList == null) {
            mTittleList =  new ArrayList<>();
        }
        if (mUnitRootlist == null) {
            mUnitRootlist =  new ArrayList<>();
        }
    }


    private void initData(){
        mTittleList = getTittleData(mXmlRoot);
    }

    private void CreatChineseReciteDatalist(){
        if (mChineseData == null) {
            mChineseData =  new ArrayList<>();
        }
        if (mTimeindex == null) {
            mTimeindex = new ArrayList<>();
        }
   }


    /**
     * Returns the root only when parsing succeeds and the root is named "module"; a parse error is
     * printed and yields null.
     */
    private Element getXmlRoot(ExerciseItem item){
        SAXReader saxReader = new SAXReader();
        //禁止解析外部实体
        for (String feature : new String[]{
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"}) {
            try {
                // If the parser rejects a feature, the stack trace is printed and parsing goes
                // ahead with that feature's default.
                saxReader.setFeature(feature, false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        Document document = null;
        try {
            document = saxReader.read(new StringReader(item.mContent));
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        }

        Element root = document.getRootElement();
        if (root != null && root.getName().equals("module"))
            return root;

        return null;
    }


    private void initChineseReciteData(Element XmlRoot){

        // The root's "yuyin" text becomes a single audio URL for the whole passage.
        String yuyinPath = XmlRoot.elementText("yuyin");
        setmChineseReciteAudioDataPath(mExerciseData.getResUrl(yuyinPath));
        // A "zhengwen" child is required; without one, next() throws NoSuchElementException.
        // Entries are appended, so a second call duplicates them.
        Element modifyElement = (Element) XmlRoot.elementIterator("zhengwen").next();
        for (Iterator i = modifyElement.elementIterator("juzi"); i.hasNext();){
            Element juzi = (Element) i.next();
            String neirong = juzi.elementText("neirong");
            // Strips the centered-paragraph wrapper so only the sentence text is stored.
            neirong = neirong.replace("<p align=\"center\">","");
            neirong = neirong.replace("</p>","");
            mChineseData.add(neirong);
            for (Iterator j = juzi.elementIterator("yuyin"); j.hasNext();) {
                Element yuyin = (Element) j.next();
                String yuyinStartTime = yuyin.attributeValue("time");
                String yuyinEndtime = yuyin.attributeValue("endtime");
                String[] time = {yuyinStartTime,yuyinEndtime};
                // Only the start "time" attribute is converted and stored.
                mTimeindex.add(getTimerIndex(time[0]));
            }
        }
    }

    /**
     * Converts "minutes:seconds" to milliseconds, truncated to int; for example, "1:02.5" gives
     * 1*60*1000 + 2.5*1000 = 62500. Without a colon, both parts stay null and Integer.parseInt
     * throws NumberFormatException. Each result is also written to the static
     * KaiKouBaoZanTing.longTime, which holds the last converted value.
     */
    private long getTimerIndex(String time){
        String firstVal = null;
        String secondVal = null;
        String[] parsetime = time.split(":");
        Log.e("zzj" ,"parsetime:"+ time);
        if(parsetime.length>1) {
            firstVal = parsetime[0];
            secondVal = parsetime[1];
        }
        int index = (int) ((Integer.parseInt(firstVal)*60*1000+Float.parseFloat(secondVal)*1000));
        KaiKouBaoZanTing.longTime = index;
        Log.e("zzj" ,"index="+ KaiKouBaoZanTing.longTime);
        return index;
    }


    /**
     * Requires a "kewen" child, or next() throws. Each "danyuan" is appended to mUnitRootlist
     * while its title is collected, which keeps the two lists aligned; a unit without a "title"
     * adds null.
     */
    private ArrayList<String> getTittleData(Element XmlRoot){
        Element modifyElement = (Element) XmlRoot.elementIterator("kewen").next();
        ArrayList<String> tittles =  new ArrayList<>();
        for (Iterator i = modifyElement.elementIterator("danyuan"); i.hasNext();){
            Element danyuan = (Element) i.next();
            tittles.add(danyuan.elementText("title"));
            mUnitRootlist.add(danyuan);
        }
        return tittles;
    }



    /**
     * Empties the three lists in place, because removeAll of a list with itself removes
     * everything, so references taken earlier from the getters see the new unit. Each "liju" adds
     * one entry to all three lists, so index i refers to the same sentence in each. This needs the
     * lists created on the KAIKOUBAO path; with the other type, mEnglishData is null and this
     * throws NullPointerException.
     */
    public void getUnitDataByElement(Element Root){
        if (mEnglishData.size() !=0) {
            mEnglishData.removeAll(mEnglishData);
        }
        if (mChineseData.size() !=0) {
            mChineseData.removeAll(mChineseData);
        }
        if (mAudioDataPath.size() !=0) {
            mAudioDataPath.removeAll(mAudioDataPath);
        }
         for (Iterator j = Root.elementIterator("liju"); j.hasNext();){
            Element liju = (Element) j.next();
            String Englishliju = liju.elementText("yingwen");
            String Chineseliju = liju.elementText("zhongwen");
            String path = liju.elementText("yuyin");
            path = mExerciseData.getResUrl(path);
            mEnglishData.add(Englishliju);
            mChineseData.add(Chineseliju);
            mAudioDataPath.add(path);

        }
    }

    public ArrayList<String> getmEnglishData() {
        return mEnglishData;
    }

    public void setmEnglishData(ArrayList<String> mEnglishData) {
        this.mEnglishData = mEnglishData;
    }

    public ArrayList<String> getmChineseData() {
        return mChineseData;
    }

    public void setmChineseData(ArrayList<String> mChineseData) {
        this.mChineseData = mChineseData;
    }

    public ArrayList<String> getmAudioDataPath() {
        return mAudioDataPath;
    }

    public void setmAudioDataPath(ArrayList<String> mAudioDataPath) {
        this.mAudioDataPath = mAudioDataPath;
    }

    public ArrayList<String> getmTittleList() {
        return mTittleList;
    }

    public void setmTittleList(ArrayList<String> mTittleList) {
        this.mTittleList = mTittleList;
    }

    public ArrayList<Element> getmUnitRootlist() {
        return mUnitRootlist;
    }

    public void setmUnitRootlist(ArrayList<Element> mUnitRootlist) {
        this.mUnitRootlist = mUnitRootlist;
    }

    public int getNextChooseUnitRootNum() {
        return nextChooseUnitRootNum;
    }

    public void setNextChooseUnitRootNum(int nextChooseUnitRootNum) {
        this.nextChooseUnitRootNum = nextChooseUnitRootNum;
    }

    public String getmChineseReciteAudioDataPath() {
        return mChineseReciteAudioDataPath;
    }

    public void setmChineseReciteAudioDataPath(String mChineseReciteAudioDataPath) {
        this.mChineseReciteAudioDataPath = mChineseReciteAudioDataPath;
    }

    public ArrayList<Long> getmTimeindex() {
        return mTimeindex;
    }

    public void setmTimeindex(ArrayList<Long> mTimeindex) {
        this.mTimeindex = mTimeindex;
    }

    public int getmDatatype() {
        return mDatatype;
    }

    public void setmDatatype(int mDatatype) {
        this.mDatatype = mDatatype;
    }

    public ArrayList<Boolean> getmRoleA_Results() {
        return mRoleA_Results;
    }

    public void setmRoleA_Results(ArrayList<Boolean> mRoleA_Results) {
        this.mRoleA_Results = mRoleA_Results;
    }

    public ArrayList<Boolean> getmRoleB_Results() {
        return mRoleB_Results;
    }

    public void setmRoleB_Results(ArrayList<Boolean> mRoleB_Results) {
        this.mRoleB_Results = mRoleB_Results;
    }

    /**
     * Clears and then drops both result lists, so their getters return null until new lists are
     * set.
     */
    public void clearResultData(){
        if (mRoleA_Results != null) {
            mRoleA_Results.clear();
            mRoleA_Results = null;
        }
        if (mRoleB_Results != null) {
            mRoleB_Results.clear();
            mRoleB_Results = null;
        }
    }
}

/*
 * Abstract base for the data of one exam question: its type code, text, analysis, reference
 * answer, sound and video URLs and its total score. Each subclass sets mType and mScore in
 * initType and fills candidates and answers through the two abstract adders. The constructor calls
 * initType, so each instance has its type and score before any other code reads it.
 */
package com.garsavel.online_study.exam;

import android.util.Log;

/** 数据模型
 * <br/>功能简述：用以供考试系统进行数据填充
 * <br/>功能详细描述：内部存储与系统无关的数据，用以进行试题渲染
 */

 public abstract class ExamItemData {
    private static final String TAG = "ExamItemData";

    /**
     * These codes are the values ExamGroupView switches on to choose which view to build.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_CHOICE = 0;
    public static final int TYPE_FILL_BLANK = 1;
    public static final int TYPE_COMPLETE = 2;
    public static final int TYPE_MAPPING_CHOICE = 3;
    public static final int TYPE_SUBJECT = 4;
    public static final int TYPE_LINK = 5;
    public static final int TYPE_COMPOSE_SENTENCE = 6;
    public static final int TYPE_CHAR_STROKE = 7;
    public static final int TYPE_GROUP = 8;


    //选择题
    protected static final int CHOICE_SCORE = 10;
    //填空题
    protected static final int FILL_BLANK_SCORE = 25;
    //完型填空
    protected static final int COMPLETE_SCORE = 10;
    //选择匹配题
    protected static final int MAPPING_CHOICE_SCORE = 15;
    //主观题
    protected static final int SUBJECT_SCORE = 50;
    //连线题
    protected static final int LINK_SCORE = 10;
    //组成句子
    protected static final int COMP_SENTENCE_SCORE = 20;
    //笔顺
    protected static final int CHAR_STROKE_SCORE = 30;


    //题目类型
    public int mType;
    //题目
    public String mContent = "";
    //解析
    public String mAnalysis = "";
    //参考答案
    public String mReference = "";
    //题目 标题读音
    public String mSound = "";
    //题目 解析录音
    public String mYuYin = "";
    //考点
    public String mKaoDian = "";
    //思路
    public String mSiLu = "";
    //思路 录音
    public String mSiLuSound= "";
    //规纳
    public String mGuiNa = "";
    //规纳 录音
    public String mGuiNaSound = "";
    //总分
    protected int mScore;
    //视频播放路径
    public String mVideo = "";
    /**
     * Called from the base constructor before subclass field initializers run, so an override may
     * only rely on fields declared in this class.
     */
    protected abstract void initType();
    //添加候选内容
    public abstract void addCandiateItem(int index, String index_content);
    //添加答案选项
    public abstract void addAnswerItem(int index,String right_content);

    public ExamItemData() {
        initType();
    }


    //解析播放路径
    public void setJieXiSound(String url){
        mYuYin = url;
    }

    //题目的读音
    public void setTitleSound(String url){
        mSound = url;
    }

    /**
     * Logs content and analysis at error level, each on its own line.
     */
    public void dump() {
        String result = "";
        result += ("\nmContent: " + mContent);
        result += ("\nmAnylysis: " + mAnalysis);

        Log.e(TAG, result);
    }
}

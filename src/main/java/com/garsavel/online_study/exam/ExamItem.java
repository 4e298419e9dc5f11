package com.garsavel.online_study.exam;

import android.view.View;

import java.util.List;

/** 试题私有接口
 * <br/>功能简述：用以供试题显示使用
 */
public interface ExamItem {

	/**
	 * 题目类型
	 */
	public enum Type
	{
		/**
		 * Same names as the int TYPE_ constants in ExamItemData, but ordinals are one higher.
		 * TYPE_CHOICE is ordinal 1 and constant 0, so never convert by ordinal.
		 */
		TYPE_UNKNOWN,
		TYPE_CHOICE,
		TYPE_FILL_BLANK,
		TYPE_COMPLETE,
		TYPE_MAPPING_CHOICE,
		TYPE_SUBJECT,
		TYPE_LINK,
		TYPE_COMPOSE_SENTENCE,
		TYPE_CHAR_STROKE,
		TYPE_GROUP,
	}

	//添加的答题状态，确定对错的


	public static enum State {//答题的状态
		/**
		 * ExamGroupView sets reset, wrong, almost right and right from scores. It never sets
		 * STATE_WAIT_EVALUATE.
		 */
		STATE_RESET,
		STATE_WAIT_EVALUATE,
		STATE_WRONG,
		STATE_ALMOST_RIGHT,
		STATE_RIGHT;
	}

	/**
	 *
	 * 根据自己的回答判断正确与否 设置图标
	 *
	 * @param id
	 */

	public void setJudgeImage(int id);

	public void showJudgeImage(boolean show);

    /**
     * 加载内容OK
     * <br/>功能描述：当你的内容需要通过网络慢慢挂载的时候，通过这个接口来通知使用者renderView可以进行了
     *
     */
    public interface OnContentLoadedListener {
        /**
         * May be called once per piece of loaded content. A group forwards every child's call.
         */
        void onLoadedOk();
    }

    /**
     * 题目控件信息
     * @return 返回这道题目的控件信息，一般与ExamItemData对应
     */
    public int control(int type, int param1, int param2, Object data);
    /** 获取类型
     * <br/>功能描述：获取TYPE_CHOICE, TYPE_FILL_BLAMK这样的信息
     * 主要用以设置题目内容，一般用不到
     * @return 返回题目的哪哪类型
     */
    public Type getType();

    /** 初始化
     * <br/>功能描述：根据类型取呈现题目的数据进行数据视图填充
     * @param data 题目的数据，这些数据需要用以显示内容
     * @param downloadManager 下载管理，如果这道题需要网络图片或视频的时候可以通过这个接口进行异步加载
     * @return 表示初始化是否成功填充
     */
    public boolean init(ExamItemData data, ExamSystemDownloader downloadManager, OnContentLoadedListener listener);

    /** 展示View
     * <br/>功能描述：这道题的顶层View
     * @return 这道题的external可以用的顶层View
     */
    public View getView();

    /** 提交这道题
     * <br/>功能描述：开始交白卷等待选项以及答案
     * <br/>功能详细描述：调用这个函数后，试题会确定选中项和填空的内容，并存储下来，同时会显示正确或错误
     */
    public void submit();

    /**
     * 显示说明
     * <br/>功能描述：对于有答案的题目可以用来展示题目的解析
     * <br/>注意：解析的内容在题目初始化那里，必须要保证传递的正确
     */
    public void showAnalysis(boolean show);

    /** 总分
     * <br/>功能描述：这里应该返回这道题目的总分
     * @return 返回这道题目的总分
     */
    public float getTotalScore();

    /** 得分
     * <br/>功能描述：这里应该返回这道题目的得分
     * @return 返回这道题目当前得的分
     */
    public float getScore();

    /** 清除题目数据
     * <br/>功能描述：重置这道题目为答题前的状态，作用是可以重做这道题
     */
    public void clear();

    /** 释放显示资源
     * <br/>功能描述：显示这道题目的vuew需要释放，因为View中可能有一些资源需要释放出去，目前的bitmap需要
     */
    public void release();

    /**
     * 填写答案
     */
    public void setExamItemData(List<Object> data);

	/**
	 * 获取答案
	 */
	public List<Object> getExamItemData();

	/**
	 * 返回题目
	 */
	public String getTopicString();

}

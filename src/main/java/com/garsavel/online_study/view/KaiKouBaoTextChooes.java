/*
 * Shows the lesson titles from the shared KaiKouBao data in a list and, when one is tapped,
 * records its index and moves to the screen for the current mode. The constructor builds the list
 * view and then calls waitToSetData, and SetData later fills the list from getmTittleList. The
 * mode must be set through setmModeType before a tap, or the tap only records the index.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

/**
 * 开口宝选择课文页面
 * @see kaikoubao_textchooes.xml
 */
public class KaiKouBaoTextChooes extends KaiKouBaoContainer implements
		AdapterView.OnItemClickListener {

	private Context mContext = null;
	// ListView:显示课文
	private ListView mTextList = null;
	private ArrayList<String> mDataList = null;
	/**
	 * Made only when both the list view and the title list exist, so it is null if no data has
	 * arrived.
	 */
	private Myadapter mAdapter = null;
	// 模式type
	private int mModeType = -1;

	public KaiKouBaoTextChooes(Context context, ExerciseItem item) {
		super(context, R.layout.kaikoubao_textchooes, item, null);
		mContext = context;
		initView(getmLayout());
		waitToSetData();
	}

	private void initView(View layout) {
		mTextList = (ListView) layout.findViewById(R.id.textlistview);
		mTextList.setOnItemClickListener(this);
	}

	@Override
	public void SetData() {
		// 为ListView加载Adapter显示数据
		mDataList = getmKKBData().getmTittleList();
		Log.e("zzj", "mDataList=" + mDataList);
		// If the title list is null, no adapter is set and the list stays empty rather than
		// failing in getCount.
		if (mTextList != null && mDataList != null) {
			mAdapter = new Myadapter();
			mTextList.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 保存点击的是第几章节
		getmKKBData().setNextChooseUnitRootNum(position);

		switch (mModeType) {
		case KaiKouBaoModeChooesView.MODE_LISTEN:
			KaiKouBaoChangeContainerTool.getInstance(null).gotoListenText(
					getmKKBData());
			break;
		case KaiKouBaoModeChooesView.MODE_READ:
			KaiKouBaoChangeContainerTool.getInstance(null).gotoReadText(
					getmKKBData());
			break;
		case KaiKouBaoModeChooesView.MODE_PLAY:
			KaiKouBaoChangeContainerTool.getInstance(null)
					.gotoPlayTextOfchooseRole(getmKKBData());
			break;
		case KaiKouBaoModeChooesView.MODE_RECITE:
			KaiKouBaoChangeContainerTool.getInstance(null).gotoReciteTextOfHelp(
					getmKKBData());
			break;

		default:
			break;
		}

	}

	/**
	 * Reads mDataList directly rather than copying it, so its count and rows follow whatever list
	 * SetData last assigned.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows scrolled off screen come back as convertView and are reused; only the title
			// text is reset each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kaikoubao_textchooes_list_item, null);
			}
			TextView mTitle = (TextView) convertView
					.findViewById(R.id.tvChooes);
			mTitle.setText(mDataList.get(position));
			return convertView;
		}
	}

	public int getmModeType() {
		return mModeType;
	}

	public void setmModeType(int mModeType) {
		this.mModeType = mModeType;
	}

}

/*
 * Shows the lesson text for recitation practice and moves to the recording screen when the button
 * is released. The data object is set in the constructor, and SetData picks the English list when
 * getmDatatype returns 1 and the Chinese list otherwise. The adapter then reads from that same
 * list. The view also listens for engine info events and shows a toast for one event code.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.aietp.AiETP;

import java.util.ArrayList;

/**
 * @see kaikoubao_try_recite_view.xml
 */
public class KaiKouBaoTryRecite extends KaiKouBaoContainer implements
		View.OnTouchListener, AiETP.OnInfoListener {
	// 暗灰色
	public static final int BROWNNESS = 0xff353535;
	private Context mContext = null;
	// 试着背诵内容
	private ListView mReciteContentView = null;
	private Button mCanReciteBtn = null;
	// 存放课文内容
	private ArrayList<String> mDataList = null;
	// 存放中文内容
	private ArrayList<String> mChineseDatalist = null;

	// 系统服务
	private LayoutInflater inflater = null;

	/**
	 * Read again in each SetData call; the adapter checks it on every call, so it must agree with
	 * whichever list was loaded.
	 */
	private int mDatatype = -1;

	public KaiKouBaoTryRecite(Context context, KaiKouBaoBaseData kkbdata) {
		super(context, R.layout.kaikoubao_try_recite_view);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView(getmLayout());
		// The data object is set after initView, so SetData must not run until this assignment is
		// done.
		setmKKBData(kkbdata);
	}

	@Override
	public void SetData() {
		// 取出将要背诵的数据
		mDatatype = getmKKBData().getmDatatype();
		// Only one of the two lists is loaded, so the other stays null; getCount and getView
		// depend on mDatatype still matching.
		if (mDatatype == 1) {
			mDataList = getmKKBData().getmEnglishData();
			if (mReciteContentView != null) {
				mReciteContentView.setAdapter(new MyAdapter());
			}
		} else {
			mChineseDatalist = getmKKBData().getmChineseData();
			if (mReciteContentView != null) {
				mReciteContentView.setAdapter(new MyAdapter());
			}
		}

	}

	private void initView(View layout) {
		mReciteContentView = (ListView) layout
				.findViewById(R.id.tryrecitecontent);
		mCanReciteBtn = (Button) layout.findViewById(R.id.canrecitebtn);
		mCanReciteBtn.setOnTouchListener(this);
	}

	class ViewHolder {
		KaiKouBaoRecitTextView mEnglishText;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Never assigned; rows are reused by casting convertView instead.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			if (mDatatype == 1) {
				return mDataList.size();
			}
			return mChineseDatalist.size();
		}

		@Override
		public Object getItem(int position) {
			if (mDatatype == 1) {
				return mDataList.get(position);
			}
			return mChineseDatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KaiKouBaoRecitTextView textView;
			if (convertView == null) {
				textView = new KaiKouBaoRecitTextView(mContext);
			} else {
				textView = (KaiKouBaoRecitTextView) convertView;
			}

			int fontspace = (int) mContext.getResources().getDimension(
					R.dimen.text_font_size5);
			// COMPLEX_UNIT_PX means 24 raw pixels, not scaled by screen density.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 24);
			textView.setLineSpacing((float) 5, (float) 1.0);
			textView.setTextColor(BROWNNESS);
			if (mDatatype == 1) {
				textView.setText(mDataList.get(position));
				// The second argument is true for English rows and false for Chinese rows.
				textView.showHideSentence(mDataList.get(position), true);
			} else {
				textView.setText(mChineseDatalist.get(position));
				textView.showHideSentence(mChineseDatalist.get(position), false);
			}
			return textView;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获取ACTION值
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		// Navigates on release, not on press, so a touch that only goes down does nothing.
		case MotionEvent.ACTION_UP: {
			KaiKouBaoChangeContainerTool.getInstance(null)
					.gotoReciteTextOfRecord(getmKKBData());
		}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onInfo(int mid, int ext1, int ext2) {
		// Every other info code is ignored.
		if (mid == -2147483645)// 检测到声音
		{
			Toast.makeText(mContext, "检测到用户说话", Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Feeds an expandable list where each group is a BookContentEntry and its children are the
 * MenuItem list mapped to that entry's MenuItem in mGroupInfoArray. setmList installs both and
 * resets each group's selected child to 0, so it must run before any child renders. The selection
 * display relies on public fields set from outside: groupPoi names the group whose stored child is
 * highlighted, and secondView captures that child's TextView while lastView is still null.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BobingGrammarAdapter extends BaseExpandableListAdapter{

	public static final String EXAM="即学即练";
	private static final String TAG = "BobingGrammarAdapter";
	
	private ArrayList<BookContentEntry> mList;
	
	/**
	 * Keyed by MenuItem, so lookups depend on MenuItem's equals and hashCode matching the key
	 * taken from each entry.
	 */
	private HashMap<MenuItem,List<MenuItem>> mGroupInfoArray=null;
	private Context mContext;
	private int count;
	/**
	 * For each group, the index of the child treated as selected; setmList sizes it to the group
	 * count.
	 */
	private int[] bSvChildClickedId = null;
	public int groupPoi;
	public int singePoi;
	public TextView secondView;
	public TextView lastView;
	public BobingGrammarAdapter(Context context){
		mContext = context;
		mGroupInfoArray=new HashMap<MenuItem, List<MenuItem>>();
		mList = new ArrayList<BookContentEntry>();
	}
	
	public void setmList(ArrayList<BookContentEntry> list,HashMap<MenuItem,List<MenuItem>> groupInfoArray){
			mList = list;
		mGroupInfoArray = groupInfoArray;
		count = mList.size();
		// A new int array starts zeroed, so child 0 of every group is the initial selection.
		bSvChildClickedId = new int[count];
	    for (int i = 0; i < bSvChildClickedId.length; i++) {
	        bSvChildClickedId[i] = 0;
	    }
	}

	public int[] getbSvChildClickedId() {
        return bSvChildClickedId;
    }
	/**
	 * 分组内容的实现布局
	 */
	@SuppressWarnings("unused")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_bobing_group, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        //设置值
		if(groupPosition < mList.size()){
			holder.mTextView.setVisibility(View.VISIBLE);
			holder.mTextView.setText(mList.get(groupPosition).getmMenuItem().mName);
			holder.expand.setVisibility(View.VISIBLE);
			if(isExpanded){
				holder.expand.setBackgroundResource(R.drawable.bobing_up);
			}else{
				holder.expand.setBackgroundResource(R.drawable.bobing_down);
			}
		}

		return convertView;
	}
	
	//childPosition从0开始
	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.e(TAG, "getChildView: groupPosition:"+groupPosition+"\tchildPosition:"+childPosition+"\tisLastChild:"+isLastChild+"\tgetChildrenCount:"+getChildrenCount(groupPosition) );
		String name = "";
		// No null check here; the list only requests children below getChildrenCount, which is 0
		// for groups with no mapped list.
		name = mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem()).get(childPosition).mName;
				
        final ChilderViewHolder holder;
		if (convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_bobing_child, null);
			holder = new ChilderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChilderViewHolder) convertView.getTag();
		}
		holder.mTextView.setText(name);
		// Only a child whose label equals EXAM shows the expand icon.
		if(holder.mTextView.getText().equals(EXAM)){
			holder.expand.setVisibility(View.VISIBLE);
		}else{
			holder.expand.setVisibility(View.GONE);
		}
		
		// Highlights the stored child of group groupPoi, but only while lastView is null, and
		// keeps that TextView in secondView. Every other child is explicitly deselected because
		// convert views are reused.
		if(bSvChildClickedId[groupPosition] == childPosition && groupPoi == groupPosition && lastView ==null) {
            holder.mTextView.setSelected(true);
            secondView = holder.mTextView;
            
        }else {
            holder.mTextView.setSelected(false);
        }
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<MenuItem> subMenu=(ArrayList<MenuItem>)mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
		// Groups with fewer than two children report none. For example, a list of 1 gives 0 and a
		// list of 3 gives 3, so a single-child group expands empty.
		if (subMenu!=null&&subMenu.size()>=2) {
			return subMenu.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem()).get(childPosition);
	}

	public ArrayList<MenuItem> getChildList(int groupPosition) {
		return (ArrayList<MenuItem>) mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
    }
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's child list rather than the BookContentEntry itself.
		return mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not treat an id as
		// identifying the same group after the data changes.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ViewHolder {
		TextView mTextView;
		ImageView expand;
		public ViewHolder(View view) {
			//加载子视图
			mTextView = (TextView) view.findViewById(R.id.name_textview);
			expand = (ImageView) view.findViewById(R.id.expand);
		}
	}
	private class ChilderViewHolder{
		TextView mTextView;
		ImageView expand;
		public ChilderViewHolder(View view) {
			//加载子视图
			mTextView = (TextView) view.findViewById(R.id.name_textview);
			expand = (ImageView) view.findViewById(R.id.expand);
		}
	}

}

/*
 * Feeds an expandable list of book chapters: each group is a BookContentEntry from mList, and its
 * children are the MenuItem list stored in mGroupInfoArray under that entry's menu item. setmList
 * must run before the list asks for views, because it sizes bSvChildClickedId to the group count
 * and getChildView indexes that array by group. A child is drawn as chosen only when its index is
 * the one stored for its group and that group equals groupPoi. getbSvChildClickedId hands out the
 * array itself, so callers can record choices in place.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class ExpandListAdapter  extends BaseExpandableListAdapter {
private List<BookContentEntry> mList;
private HashMap<MenuItem, List<MenuItem>> mGroupInfoArray=null;
private Context mContext=null;
/**
 * Static, so every instance shares one book name, written through setbookname.
 */
public static String bookname;
private int mSubject;
private int count;
/**
 * Per-group index of the chosen child, zero after each reset, so child 0 of group groupPoi is
 * shown as chosen until another index is stored.
 */
private int []bSvChildClickedId= null;
/**
 * Only this group's stored child is highlighted; other groups show no highlight even when their
 * entry in bSvChildClickedId matches.
 */
public int groupPoi;

public List<BookContentEntry> getmList() {
	return mList;
}



/**
 * Replaces both data sources and resets every group's choice to 0; for example, 5 entries give a
 * new array of five zeros. A null list makes the size call throw.
 */
public void setmList(List<BookContentEntry> mList,HashMap<MenuItem, List<MenuItem>> mGroupInfoArray) {
	this.mList = mList;
	this.mGroupInfoArray = mGroupInfoArray;
	count = this.mList.size();
	bSvChildClickedId = new int[count];
	for (int i = 0; i < bSvChildClickedId.length; i++) {
		bSvChildClickedId[i] = 0;
	}
}



public ExpandListAdapter(Context context) {
	super();
	this.mContext = context;
	mGroupInfoArray=new HashMap<MenuItem, List<MenuItem>>();
	mList=new ArrayList<BookContentEntry>();
}
/**
 * Sizes the choice array by the number of groups, as setmList does.
 */
public void setmGroupInfoArray(
		HashMap<MenuItem, List<MenuItem>> mGroupInfoArray) {
	this.mGroupInfoArray = mGroupInfoArray;
	bSvChildClickedId = new int[mList.size()];
	for (int i = 0; i < bSvChildClickedId.length; i++) {
		bSvChildClickedId[i] = 0;
	}

}

public int[] getbSvChildClickedId() {
	return bSvChildClickedId;
}

@Override
public Object getChild(int groupPosition, int childPosition) {
	// Children are found by using the group entry's MenuItem as the HashMap key, so the lookup
	// depends on MenuItem's equals and hashCode.
	return mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem()).get(childPosition);
}


@Override
public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
}
 public ArrayList<MenuItem> getChildList(int groupPosition){
	 // The cast succeeds only when the map holds an ArrayList, or null, for that group.
	 return (ArrayList<MenuItem>) mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
 }

@Override
public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
		View convertView, ViewGroup parent) {
	ChilderViewHolder holder;
	if (convertView==null) {
		convertView=LayoutInflater.from(mContext).inflate(R.layout.childs, null);
		holder=new ChilderViewHolder(convertView);
	
		convertView.setTag(holder);
	}else {
		holder = (ChilderViewHolder) convertView.getTag();
	}
	
	
	
	holder.mTextView.setText(mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem()).get(childPosition).mName);
	
	// Both conditions are needed. For example, with groupPoi 2 and bSvChildClickedId[2] equal to
	// 1, only child 1 of group 2 gets the icon and blue text, and child 1 of group 0 stays plain
	// even if its entry is also 1.
	if(bSvChildClickedId[groupPosition] == childPosition && groupPoi == groupPosition){
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_jc_right);   
	        // setCompoundDrawables draws the drawable at its preset bounds, so the bounds are set
	        // to its minimum size first.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			holder.mTextView.setCompoundDrawables(null, null, drawable, null);
			holder.mTextView.setTextColor(Color.parseColor("#01B9FF"));
		
	}else{
		// Clearing the icon and colour stops a reused child view from keeping an old highlight.
		holder.mTextView.setCompoundDrawables(null, null, null, null);
		holder.mTextView.setTextColor(Color.parseColor("#222222"));
	}

	
	return convertView;
}


@Override
public int getChildrenCount(int groupPosition) {

		List lst = mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
// A group with fewer than two children, or with no list in the map, reports zero and so expands to
// nothing; one child gives 0, three give 3.
if(lst!=null&&lst.size()>=2) {
	return lst.size();
}else {
	return 0;
}



}


@Override
public Object getGroup(int groupPosition) {
	return mGroupInfoArray.get(mList.get(groupPosition).getmMenuItem());
}


@Override
public int getGroupCount() {
	return mList.size();
}


@Override
public long getGroupId(int groupPosition) {
	return groupPosition;
}


@Override
public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
		ViewGroup parent) {
	ViewHolder holder;
	if (convertView==null) {
		convertView=LayoutInflater.from(mContext).inflate(R.layout.groups, null);
		holder=new ViewHolder(convertView);
	
		convertView.setTag(holder);
	}else {
		holder = (ViewHolder) convertView.getTag();
	}
	if(groupPosition<mList.size()){
		holder.mTextView.setText(mList.get(groupPosition).getmMenuItem().mName);
   
		// The arrow follows the expanded state on every bind, since the group view may be reused.
		if(isExpanded){
			  holder.expand.setBackgroundResource(R.drawable.icon_jc_up);
		}else{
			holder.expand.setBackgroundResource(R.drawable.icon_jc_down);
		}
    
	}

	return convertView;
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
	TextView mTextView = null;
	 ImageView expand;
		public ViewHolder(View view) {
			mTextView = (TextView) view.findViewById(R.id.name_textview);
			expand=(ImageView)view.findViewById(R.id.expand);
		}
	}

private class ChilderViewHolder {
	TextView mTextView = null;

		public ChilderViewHolder(View view) {
			mTextView = (TextView) view.findViewById(R.id.name_textview);
		}
	}

public void setSubject(int mSubject) {
	this.mSubject = mSubject;
}

public  void setbookname(String name) {
	bookname = name;
}
}

/*
 * Lists the lines of a two-role dialogue, with role A on even positions and role B on odd ones,
 * and marks each line right or wrong from that role's result list. Position p reads entry p/2 of
 * its role's list, so results are counted per turn of that role. Until a result list is set
 * through its setter, that role's lines show grey text with the face icon hidden.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

public class KaiKouBaoPlayResultAdapter extends android.widget.BaseAdapter {
	
	private Context  mContext = null;
	private LayoutInflater mlInflater = null;
	/**
	 * All lines in speaking order; getCount and the row text come from this list.
	 */
	private ArrayList<String> mData = null;
	/**
	 * Results for role A's lines in order; null or empty means no marking yet.
	 */
	private ArrayList<Boolean> mRoleA_Results = null;
	private ArrayList<Boolean> mRoleB_Results = null;

	
	class ViewHolder{
		TextView  mPlayrole;
		TextView  mPlayContent;
		ImageView  mface;
	}
	public KaiKouBaoPlayResultAdapter(Context context, ArrayList<String> pblist) {
	
		mContext = context;
		mData = pblist;
		mlInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mlInflater.inflate(R.layout.kaikoubao_result_adapter_view, null);
			holder = new ViewHolder();
			holder.mPlayrole = (TextView) convertView.findViewById(R.id.playrole);
			holder.mPlayContent = (TextView) convertView.findViewById(R.id.resultplayContent);
			holder.mface = (ImageView) convertView.findViewById(R.id.face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Defaults are restored before every bind, since a reused holder may carry a previous
		// row's colour and icon.
		holder.mPlayContent.setTextColor(Color.GRAY);
		holder.mface.setVisibility(View.INVISIBLE);
		
		// For example, position 5 gives iIndex 1, so the row is role B and reads B's result at
		// index 2, the third B line.
		int  iIndex = position%2;
		if(iIndex == 0)
		 {
			 holder.mPlayrole.setText(getString(R.string.role_a)+"："); 
			 if(mRoleA_Results !=null && mRoleA_Results.size() > 0)
			 {
				 holder.mface.setVisibility(View.VISIBLE);
				 // The list needs at least position/2 + 1 entries; position 4 reads index 2, so
				 // role A's list must hold three results.
				 if(mRoleA_Results.get(position/2))
				 {
					 holder.mPlayContent.setTextColor(Color.GREEN);
					 holder.mface.setBackgroundResource(R.drawable.face_right);
				 }
				 else
				 {
				  	holder.mPlayContent.setTextColor(Color.RED);
				  	holder.mface.setBackgroundResource(R.drawable.face_wrong);
				}
			 }
		 }
		 else if(iIndex ==1)
		 {
			 
			 holder.mPlayrole.setText(getString(R.string.role_b)+"："); 
			 
			 if(mRoleB_Results !=null && mRoleB_Results.size() > 0)
			 {	
				 holder.mface.setVisibility(View.VISIBLE);
				 if(mRoleB_Results.get(position/2))
				 {
					 holder.mPlayContent.setTextColor(Color.GREEN);
					 holder.mface.setBackgroundResource(R.drawable.face_right);
				 }
				 else
				 {
					holder.mPlayContent.setTextColor(Color.RED);
					holder.mface.setBackgroundResource(R.drawable.face_wrong);
					
				}
			 }
		 }
		 holder.mPlayContent.setText(mData.get(position));
		
		return convertView;
	}
	
	/**
	 * Resolves a string resource through the stored context.
	 */
	private String getString(int id) {
		return mContext.getResources().getString(id);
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

}

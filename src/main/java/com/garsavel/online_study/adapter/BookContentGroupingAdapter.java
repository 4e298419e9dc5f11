/*
 * Expandable-list adapter for a book's contents menu. Groups are the BookContentEntry items in
 * mBookList, and each group's children are found in mGroupInfoArray under the entry's MenuItem. A
 * group with fewer than two children reports none and is drawn as a single selectable row; any
 * other group gets an expand arrow. Highlighting follows public fields set by the caller: singePoi
 * picks the single-row group, groupPoi and bSvChildClickedId pick a child, and the views drawn
 * highlighted are exposed as lastView and secondView. bSvChildClickedId starts null, so setmList
 * or setmGroupInfoArray must run before any child row is drawn.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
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

public class BookContentGroupingAdapter extends BaseExpandableListAdapter
{

   private Context mContext;

   private ArrayList<BookContentEntry> mBookList;
   
   /**
    * Per group, the index of the child to highlight; 0 means the first child.
    */
   private int[] bSvChildClickedId = null;

   /**
    * Group whose child may be highlighted, read together with bSvChildClickedId.
    */
   public int groupPoi;

   /**
    * Group to highlight when it is drawn as a single row.
    */
   public int singePoi;

   /**
    * Group count as of the last setmList call.
    */
   private int count;

   /**
    * Single-row label most recently drawn highlighted; while it is non-null, getChildView
    * highlights no child.
    */
   public TextView lastView;

   /**
    * Child label most recently drawn highlighted.
    */
   public TextView secondView;

   /**
    * Static, so the value is shared by every instance.
    */
   public static String bookname;

   private int mSubject;
   

   private HashMap<MenuItem, List<MenuItem>> mGroupInfoArray = null;

   @Override
   public boolean hasStableIds()
   {
      return false;
   }

   public BookContentGroupingAdapter(Context mContext)
   {
      super();
      this.mContext = mContext;
      mGroupInfoArray = new HashMap<MenuItem, List<MenuItem>>();
      mBookList = new ArrayList<BookContentEntry>();
   }

   public ArrayList<BookContentEntry> getmBookList()
   {
      return mBookList;
   }

   public void setmList(ArrayList<BookContentEntry> mBookList, HashMap<MenuItem, List<MenuItem>> mGroupInfoArray)
   {
      this.mBookList = mBookList;
      this.mGroupInfoArray = mGroupInfoArray;
      this.count = this.mBookList.size();
      // A fresh array already holds zeros; the loop sets every group's highlighted child to the
      // first one again.
      bSvChildClickedId = new int[count];
      for (int i = 0; i < bSvChildClickedId.length; i++)
      {
         bSvChildClickedId[i] = 0;
      }
   }

   public void setmGroupInfoArray(HashMap<MenuItem, List<MenuItem>> mGroupInfoArray)
   {
      this.mGroupInfoArray = mGroupInfoArray;
      // Sized by the number of groups, as in setmList.
      bSvChildClickedId = new int[this.mBookList.size()];
      for (int i = 0; i < bSvChildClickedId.length; i++)
      {
         bSvChildClickedId[i] = 0;
      }
   }

   public int[] getbSvChildClickedId()
   {
      return bSvChildClickedId;
   }

   @Override
   public Object getChild(int groupPosition, int childPosition)
   {
      // Lookup chain: group entry, then its MenuItem, then that item's child list, then the child.
      return mGroupInfoArray.get(mBookList.get(groupPosition).getmMenuItem()).get(childPosition);
   }

   public ArrayList<MenuItem> getChildList(int groupPosition)
   {
      // The stored list must be an ArrayList, or the cast throws ClassCastException.
      return (ArrayList<MenuItem>) mGroupInfoArray.get(mBookList.get(groupPosition).getmMenuItem());
   }

   @Override
   public long getChildId(int groupPosition, int childPosition)
   {
      return childPosition;
   }

   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
         ViewGroup parent)
   {
      ChilderViewHolder holder;
      if (convertView == null)
      {
         convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name_code, null);
         holder = new ChilderViewHolder(convertView);
         convertView.setTag(holder);
      } else
      {
         holder = (ChilderViewHolder) convertView.getTag();
      }

      holder.mTextView.setText(mGroupInfoArray.get(mBookList.get(groupPosition).getmMenuItem()).get(childPosition).mName);
      // For example, with groupPoi 2, bSvChildClickedId[2] equal to 3 and lastView null, only
      // child 3 of group 2 is drawn selected.
      if((bSvChildClickedId[groupPosition] == childPosition)&&(groupPoi==groupPosition)&&(lastView ==null)){
         secondView = holder.mTextView;
         holder.mTextView.setSelected(true);
      }else{
         holder.mTextView.setSelected(false);
      }
      
      return convertView;
   }

   @Override
   public int getChildrenCount(int groupPosition)
   {
      List<MenuItem> childList = (ArrayList<MenuItem>) mGroupInfoArray.get(mBookList.get(groupPosition).getmMenuItem());

      // Lists of size 0 or 1 report no children, so a group with one child is drawn as a plain row
      // and never expands.
      if ((childList == null) || (childList.size() < 2))
      {
         return 0;
      } else
      {
         return childList.size();
      }
   }

   @Override
   public Object getGroup(int groupPosition)
   {
      return mGroupInfoArray.get(mBookList.get(groupPosition).getmMenuItem());
   }

   @Override
   public int getGroupCount()
   {
      return mBookList.size();
   }

   @Override
   public long getGroupId(int groupPosition)
   {
      return groupPosition;
   }

   @Override
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
   {
      ViewHolder holder = null;
      if (convertView == null)
      {
         convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandname_code, null);
         holder = new ViewHolder(convertView);
         convertView.setTag(holder);
      } else
      {
         holder = (ViewHolder) convertView.getTag();
      }
      // Positions past the list's end keep the recycled view's old content.
      if (groupPosition < mBookList.size())
      {
         if (getChildrenCount(groupPosition) < 1)
         {
            String tmpString = mBookList.get(groupPosition).getmMenuItem().mName;

            // a "jump" entry shows the name of its first nested item instead
            if (mContext.getString(R.string.menu_jump).equals(tmpString))
            {
               // Requires the jump item's first sub-item to have at least one sub-item of its own.
               tmpString = mBookList.get(groupPosition).getmMenuItem().mSubMenuList.get(0).mSubMenuList.get(0).mName;
            }

            holder.name_textview1.setText(tmpString);
            holder.expand.setVisibility(View.GONE);
            holder.name_textview1.setVisibility(View.VISIBLE);
            holder.mTextView.setVisibility(View.GONE);
            if(singePoi == groupPosition){
               // Records the highlighted single-row label so getChildView can suppress child
               // highlighting.
               lastView = holder.name_textview1;
               holder.name_textview1.setSelected(true);
            }else
            {
               holder.name_textview1.setSelected(false);
            }
         } else
         {
            holder.name_textview1.setVisibility(View.GONE);
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(mBookList.get(groupPosition).getmMenuItem().mName);
            holder.expand.setVisibility(View.VISIBLE);
            if (isExpanded)
            {
               // The arrow points up while the group is expanded and down while it is collapsed.
               holder.expand.setBackgroundResource(R.drawable.icon_jc_up);
            } else
            {
               holder.expand.setBackgroundResource(R.drawable.icon_jc_down);
            }
         }
      }

      return convertView;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition)
   {
      return true;
   }
   
   public void setSubject(int subject){
	   mSubject = subject;
   }

   public void setbookname(String subject)
   {
      bookname = subject;
   }

   private class ChilderViewHolder
   {
      public ChilderViewHolder(View view)
      {
         mTextView = (TextView) view.findViewById(R.id.name_textview);
      }

      TextView mTextView;

   }

   private class ViewHolder
   {
      public ViewHolder(View view)
      {
         mTextView = (TextView) view.findViewById(R.id.name_textview);
         name_textview1 = (TextView) view.findViewById(R.id.name_textview1);
         expand = (ImageView) view.findViewById(R.id.expand);
      }

      TextView mTextView;

      TextView name_textview1;

      ImageView expand;

   }
}

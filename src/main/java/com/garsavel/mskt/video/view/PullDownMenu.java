package com.garsavel.mskt.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * A filter menu: a text (the pull-down) showing the current choice, which opens a drop-down list
 * of the "item" values of the maps given to setData. Picking a row shows its text, stores the
 * row's map as the pull-down's tag and the row's text as this menu's value (getTag()), calls
 * Click.onClick(index) and then, when setData was told to, the Search listener.
 * The list is the caller's own: after changing it, call notifyAdapter().
 */
public class PullDownMenu extends LinearLayout {

    public interface Click {
        /** A row was picked. */
        void onClick(int index);

        /** The pull-down was tapped; return true to open the list. */
        boolean onClick();
    }

    public interface Search {
        void search();
    }

    private final TextView mPullDown;
    private final ItemAdapter mAdapter = new ItemAdapter();
    private ListPopupWindow mPopup;
    private List<HashMap<String, String>> mList;
    private String mValue;
    private boolean mSearchOnPick;
    private Click mClick;
    private Search mSearch;

    public PullDownMenu(Context context) {
        this(context, null);
    }

    public PullDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mPullDown = new TextView(context);
        mPullDown.setGravity(Gravity.CENTER);
        mPullDown.setSingleLine(true);
        addView(mPullDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPullDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClick == null || mClick.onClick()) {
                    showList();
                }
            }
        });
    }

    public TextView getPullDown() {
        return mPullDown;
    }

    /**
     * Shows title as the current choice and keeps it as the value; list holds the rows.
     * searchOnPick: whether picking a row calls the Search listener.
     */
    public void setData(String title, List<HashMap<String, String>> list, boolean searchOnPick) {
        mValue = title;
        mPullDown.setText(title);
        mList = list;
        mSearchOnPick = searchOnPick;
    }

    /** Shows text on the pull-down; the value is left as it is. */
    public void setTitle(String title) {
        mPullDown.setText(title);
    }

    /** Text colour of the pull-down, from a colour resource. */
    public void setColor(int colorRes) {
        mPullDown.setTextColor(getResources().getColor(colorRes));
    }

    /** The current choice: the text given to setData or of the row picked last. */
    @Override
    public String getTag() {
        return mValue;
    }

    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public void setClick(Click click) {
        mClick = click;
    }

    public void setSearchListen(Search search) {
        mSearch = search;
    }

    private void showList() {
        if (mList == null || mList.isEmpty()) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setModal(true);
            mPopup.setAdapter(mAdapter);
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPopup.dismiss();
                    pick(position);
                }
            });
        }
        mPopup.show();
    }

    private void pick(int position) {
        HashMap<String, String> map = mList.get(position);
        mValue = map.get("item");
        mPullDown.setText(mValue);
        mPullDown.setTag(map);
        if (mClick != null) {
            mClick.onClick(position);
        }
        if (mSearchOnPick && mSearch != null) {
            mSearch.search();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            view.setText(mList.get(position).get("item"));
            return view;
        }
    }
}

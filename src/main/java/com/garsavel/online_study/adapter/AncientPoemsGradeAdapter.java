/*
 * Shows each grade entry of a poem book as a button and, when one is tapped, loads that grade's
 * menu tree from the web service and passes the resulting names to the list adapter. The
 * constructor and setAncientList map grade names to list positions in gradeMap. The click handler
 * looks up the button text in that map to find which entry's id to request. After building mList
 * it resets the pager in AncientPoemsActivity, relabels the caller's button, closes the caller's
 * dialog, refreshes the list adapter and has the activity redraw, so dialog and button must be
 * assigned before any click.
 */
package com.garsavel.online_study.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.activity.AncientPoemsActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AncientPoemsGradeAdapter extends RecyclerView.Adapter<AncientPoemsGradeAdapter.ViewHolder> {

    private static final String TAG = "zdm";
    private Context context;
    private List<BookContentEntry> ancientList;
    private AncientPoemsListAdapter ancientPoemsListAdapter;
    /**
     * Maps each grade name to its index in ancientList; when two entries share a name, the later
     * index wins.
     */
    private Map<String, Integer> gradeMap = new HashMap<String, Integer>();
    private static final int MENU_LEVEL_NUM_GSC = 4;
    private ArrayList<MenuItem> listItems = null;
    /**
     * Rows handed to the list adapter, each a map with a single "text" key holding a menu name;
     * rebuilt from scratch on every successful click.
     */
    private List<Map<String, Object>> mList;
    /**
     * Static, so the highlighted grade position is shared by all instances and outlives any one
     * adapter.
     */
    public static int lastBtnPosition;

    public class ViewHolder extends RecyclerView.ViewHolder {

        View ancientView;
        Button ancientBtn;

        public ViewHolder(@NonNull View ancientView) {
            super(ancientView);
            this.ancientView = ancientView;
            ancientBtn = (Button) ancientView.findViewById(R.id.ancient_btn);
        }
    }

    public AncientPoemsGradeAdapter(Context context, List<BookContentEntry> ancientList, AncientPoemsListAdapter ancientPoemsListAdapter) {
        this.context = context;
        this.ancientList = ancientList;
        this.ancientPoemsListAdapter = ancientPoemsListAdapter;
        Log.e(TAG, "AncientPoemsGradeAdapter:" + ancientList);
        if (ancientList != null) {
            for (int i = 0; i < ancientList.size(); i++) {
                gradeMap.put(ancientList.get(i).getmMenuItem().mName, i);
            }
        }
    }

    /**
     * Assigned from outside; the click handler dismisses this dialog and relabels this button with
     * the chosen grade.
     */
    public Dialog dialog;
    public Button button;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ancient_item_grade, parent, false);
        final ViewHolder viewHolder = new ViewHolder(itemView);

        //按钮点击切换事件
        viewHolder.ancientBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO_POSITION means the holder is no longer tied to adapter data, for instance
                // while it is being removed, so the tap is ignored.
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Button button = (Button) view;
                    // Recorded before the fetch, so the highlight position changes even if the
                    // request fails and the handler returns early.
                    lastBtnPosition = position;
                    int index = gradeMap.get(button.getText());

                    Log.e(TAG, "button:" + button.getText() + "\tindex:" + gradeMap.get(button.getText()));
                    try {
                        // If the request throws, the click is abandoned and nothing is refreshed.
                        listItems = WebService.getBookMenuList(ancientList.get(index).getmMenuItem().mId, MENU_LEVEL_NUM_GSC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    //清除之前的元素,加入新元素
                    if (AncientPoemsActivity.IS_GSC) {
                        // Only the first top-level item is used here: the children of its first
                        // child become the rows.
                        ArrayList<MenuItem> listItem = listItems.get(0).mSubMenuList.get(0).mSubMenuList;
                        int length = listItem.size();
                        String[] menuNames = new String[1];
                        menuNames[0] = "text";
                        int[] textViewID = new int[1];
                        textViewID[0] = R.id.tv_item_content;
                        mList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < length; i++) {
                            Map<String, Object> row = new HashMap<String, Object>();
                            row.put("text", listItem.get(i).mName);
                            Log.i("mList", listItem.get(i).mName);
                            mList.add(row);
                        }
                    } else {
                        // Every top-level item contributes here: the children of each item's first
                        // child are appended in order. For example, 3 items whose first children
                        // hold 5 entries each give 15 rows, against 5 in the branch above.
                        mList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < listItems.size(); j++) {
                            ArrayList<MenuItem> listItem = listItems.get(j).mSubMenuList.get(0).mSubMenuList;
                            int length = listItem.size();
                            for (int i = 0; i < length; i++) {
                                Map<String, Object> row = new HashMap<String, Object>();
                                row.put("text", listItem.get(i).mName);
                                Log.i("mList", listItem.get(i).mName);
                                mList.add(row);
                            }
                        }
                    }
                    // Resets the poem pager to its first page before the new rows arrive.
                    if (AncientPoemsActivity.mLayoutManager != null) {
                        AncientPoemsActivity.mLayoutManager.scrollToPage(0);
                    }
                    AncientPoemsGradeAdapter.this.button.setText(button.getText());
                    AncientPoemsGradeAdapter.this.dialog.dismiss();

                    //刷新RecyclerView
                    if (ancientPoemsListAdapter != null) {
                        // setList only swaps references, so the explicit notify is what redraws
                        // the list.
                        ancientPoemsListAdapter.setList(mList, listItems);
                        ancientPoemsListAdapter.notifyDataSetChanged();
                    }
                    //刷新整个button
                    AncientPoemsActivity.listCount = mList.size();
                    AncientPoemsActivity.drawBtn();
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookContentEntry bookContentEntry = ancientList.get(position);
        Log.d(TAG, "lastBtnPosition:" + lastBtnPosition + "onBindViewHolder:" + bookContentEntry.getmMenuItem());
        // Only the row at lastBtnPosition gets the white text and the selected background; other
        // rows are not restyled here.
        if (position == lastBtnPosition) {
            holder.ancientBtn.setTextColor(Color.parseColor("#FFFFFF"));
            holder.ancientBtn.setBackgroundResource(R.drawable.ancient_item_c);

        }
        holder.ancientBtn.setText(bookContentEntry.getmMenuItem().mName);
    }


    public int getItemCount() {
        // No null check here, so ancientList must be non-null by the first layout, even though the
        // constructor accepts null.
        return ancientList.size();
    }

    //年级列表改变时更新ancientList和gradeMap
    public void setAncientList(List<BookContentEntry> ancientList) {
        // The map is updated in place, not cleared, so names from a previous list stay mapped to
        // their old indexes unless the new list reuses them. No notify is issued here; the caller
        // must refresh the adapter.
        this.ancientList = ancientList;
        for (int i = 0; i < ancientList.size(); i++) {
            gradeMap.put(ancientList.get(i).getmMenuItem().mName, i);
        }
        Log.e(TAG, "setAncientList: " + gradeMap);
    }
}

/*
 * Renders a flat list of menu names as buttons and opens the exercise screen for the tapped row.
 * The grade adapter supplies both the rows and the menu tree through setList and then notifies.
 * Each tap passes the whole tree plus the tapped row index to AncientPoemsExerciseActivity.
 */
package com.garsavel.online_study.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.activity.AncientPoemsExerciseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AncientPoemsListAdapter extends RecyclerView.Adapter<AncientPoemsListAdapter.ViewHolder>{

    private static final String TAG = "zdm";
    /**
     * Each row is a map whose "text" value is the button label.
     */
    private List<Map<String, Object>> ancientList;
    private Activity context;
    private String bookItemName;
    /**
     * Menu tree sent unchanged to the exercise screen on every tap.
     */
    private ArrayList<MenuItem> mMenuList;
    public static String bookname="文言文";

    public class ViewHolder extends RecyclerView.ViewHolder {

        View ancientView;
        Button ancientBtn;

        public ViewHolder(@NonNull View ancientView) {
            super(ancientView);
            this.ancientView=ancientView;
            ancientBtn=(Button)ancientView.findViewById(R.id.ancient_btn);
        }
    }

    public AncientPoemsListAdapter(Activity context, List<Map<String, Object>> list, ArrayList<MenuItem> listItems) {
        this.context = context;
        this.ancientList = list;
        this.mMenuList = listItems;
    }

    //更新列表数据和菜单
    public void setList(List<Map<String, Object>> ancientList, ArrayList<MenuItem> listItems) {
        // Only swaps references; callers must call notifyDataSetChanged for the list to redraw.
        this.ancientList = ancientList;
        this.mMenuList=listItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.ancient_item,parent,false);
        final ViewHolder viewHolder=new ViewHolder(itemView);
        viewHolder.ancientBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                // Rejects NO_POSITION (-1), which is returned while the holder is not bound to a
                // position.
                if (position >= 0) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, AncientPoemsExerciseActivity.class);
                    // Stored as Serializable, so the list and its MenuItem elements must be
                    // serializable when the bundle is parceled for the new activity.
                    bundle.putSerializable("menu", mMenuList);
                    bundle.putInt("jump", position);
                    intent.putExtras(bundle);
                    // CLEAR_TOP reuses an existing exercise screen in the task by finishing the
                    // activities above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Map<String, Object> row = ancientList.get(i);
        Log.d(TAG, "onBindViewHolder:"+row.toString());
        // String concatenation turns a missing value into the text "null" rather than throwing.
        viewHolder.ancientBtn.setText(row.get("text")+"");

    }

    @Override
    public int getItemCount() {
        return ancientList.size();
    }
}

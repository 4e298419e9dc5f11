/*
 * Shows a RecyclerView of grade names as chips, where the row at choosePosition is drawn checked
 * with white text and every other row is grey on the unchecked background. A tap stores that row's
 * adapter position and rebinds every row, so the previous choice is redrawn unchecked.
 * getChoosePosition lets the caller read the current choice.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class GradleChooseAdapter extends RecyclerView.Adapter<GradleChooseAdapter.ViewHolder> {
    private Context context;
    private List<MenuItem> listGrades;
    /**
     * Starts at 0, so the first grade shows as chosen before any tap.
     */
    private int choosePosition = 0;
    public GradleChooseAdapter(Context context, List<MenuItem> listGrades) {
        this.context = context;
        this.listGrades = new ArrayList<>();
        // The caller's list is kept by reference, so changes made to it outside show here once the
        // adapter is notified.
        this.listGrades = listGrades;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the item the RecyclerView's layout
        // params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.grade_choose_dialog_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.gradeName.setText(listGrades.get(position).mName);
        // Both branches set background and colour, because the holder may have shown another row
        // before.
        if(position == choosePosition){
            viewHolder.gradeName.setBackground(context.getResources().getDrawable(R.drawable.poetry_class_checkboxed));
            viewHolder.gradeName.setTextColor(Color.WHITE);
        }else{
            viewHolder.gradeName.setBackground(context.getResources().getDrawable(R.drawable.poetry_class_checkbox));
            viewHolder.gradeName.setTextColor(context.getResources().getColor(R.color.grey_666));
        }
        viewHolder.gradeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paints the tapped row at once; notifyDataSetChanged then rebinds every row from
                // the new choosePosition.
                viewHolder.gradeName.setBackground(context.getResources().getDrawable(R.drawable.poetry_class_checkboxed));
                viewHolder.gradeName.setTextColor(Color.WHITE);
                // getAdapterPosition is read at tap time rather than the captured position, which
                // can be stale if items moved after binding.
                setChoosePosition(viewHolder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
    }

    public void setChoosePosition(int position){
        this.choosePosition = position;
    }

    public int getChoosePosition(){
        return  choosePosition;
    }

    @Override
    public int getItemCount() {
        return listGrades.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView gradeName;
        public ViewHolder(View itemView) {
            super(itemView);
            gradeName = (TextView)itemView.findViewById(R.id.grade_name_text);
        }
    }
}

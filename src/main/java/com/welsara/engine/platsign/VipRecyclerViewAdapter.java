/*
 * Binds each goods item to a card in the horizontal list, showing its price, its name, a highlight
 * tag, a set of icons, and a pressed or unpressed background. The adapter reads the caller's list
 * directly, so it sees additions but needs notifyDataSetChanged to redraw. The selected index
 * changes only through setPosition, called from outside. Taps are reported back through the
 * listener with the bound position.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.List;

public class VipRecyclerViewAdapter extends RecyclerView.Adapter<VipRecyclerViewAdapter.VipMoneyHolder> {

    private  Context context;
    private List<GoodsInfo.DataBean> list;
    public VipRecyclerViewAdapter(List<GoodsInfo.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Starts at 0, so the first card is drawn pressed before any tap.
     */
    private int currentPosition = 0;

    public void setPosition(int position) {
        currentPosition = position;
    }
    @NonNull
    @Override
    public VipMoneyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_vip_item, parent, false);
        VipMoneyHolder vipMoneyHolder = new VipMoneyHolder(inflate);
        return vipMoneyHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VipMoneyHolder holder, int position) {
        // Only the card at currentPosition gets the pressed background; every other bound card is
        // reset to unpressed, since holders are reused.
        if(currentPosition==position){
            holder.lineBg.setBackground(context.getResources().getDrawable(R.drawable.vip_pressed));
        }else{
            holder.lineBg.setBackground(context.getResources().getDrawable(R.drawable.vip_unpressed));
        }
        // An empty brief gives a blank tag with the unchecked shape; any non-empty brief shows a
        // fixed label with the filled shape.
        if(TextUtils.isEmpty(list.get(position).getGoodsBrief())){
            holder.chaozhi.setText("");
            holder.chaozhi.setBackground(context.getResources().getDrawable(R.drawable.chaozhi_shape_uncheck));
        }else{
            holder.chaozhi.setText("超值");
            holder.chaozhi.setBackground(context.getResources().getDrawable(R.drawable.chaozhi_shape));
        }
        if(!TextUtils.isEmpty(list.get(position).getGoodsName())){
            Log.i("onBindViewHolder1--: ",list.get(position).getGoodsName());
            // the literal "/n" in goods names marks a line break
            if(list.get(position).getGoodsName().indexOf("/n") >= 0){
                // For example, "Month/nPlan" becomes "Month \n Plan", two lines with a space kept
                // on each side of the break.
                String goodsName = list.get(position).getGoodsName().replace("/n", " \n ");
                Log.i("onBindViewHolder: ", goodsName);
                holder.title.setText(goodsName);
            }else{
                holder.title.setText(list.get(position).getGoodsName());
            }
        }
        // Items whose custom id equals this value show only the middle icon; all others show all
        // three.
        if(list.get(position).getCustomId().equals("oppoyzjf")){
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.img3.setVisibility(View.GONE);
        }else{
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.VISIBLE);
            holder.img3.setVisibility(View.VISIBLE);
        }
        // The price is shown in its default string form after the currency sign, so 19.9 becomes
        // "¥19.9".
        holder.money.setText("¥"+list.get(position).getGoodsPrice());
        // A click listener is attached only if one was set before binding; the position passed is
        // the one captured when this holder was bound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VipMoneyHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView text;
        private TextView money;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private LinearLayout lineBg;
        private TextView chaozhi;
        public VipMoneyHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(androidx.media.R.id.title);
            this.text = itemView.findViewById(androidx.media.R.id.text);
            this.money = itemView.findViewById(R.id.money);
            this.img1 = itemView.findViewById(R.id.vip_img1);
            this.img2 = itemView.findViewById(R.id.vip_img2);
            this.img3 = itemView.findViewById(R.id.vip_img3);
            this.lineBg = itemView.findViewById(R.id.line_bg);
            this.chaozhi = itemView.findViewById(R.id.chaozhi);
        }
    }

    private  OnItemClickListener mOnItemClickLitener;

    public  void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public  interface OnItemClickListener{
        public void onItemClick(View view, int position);
    }
}

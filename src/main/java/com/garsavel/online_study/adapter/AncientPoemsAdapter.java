/*
 * A RecyclerView adapter that shows one button per BookContentEntry, labelled with its menu item's
 * name. A click records that item as current in UtilService and starts LoadBookMenuTask, which
 * fetches the item's sub-menu from WebService in the background. Back on the UI thread, the task
 * opens AncientPoemsExerciseActivity when the book name is "文言文" and AncientPoemsListActivity
 * otherwise, passing the fetched menu in the Intent. Callers set the list, book name and subject
 * through the setters.
 */
package com.garsavel.online_study.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.AncientPoemsExerciseActivity;
import com.garsavel.online_study.activity.AncientPoemsListActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AncientPoemsAdapter extends RecyclerView.Adapter<AncientPoemsAdapter.ViewHolder> {
    private static final String TAG = "zdm";
    private List<BookContentEntry> ancientList;
    private Activity context;
    private int mSubject;   //当前学科
    /**
     * Static, so the value is shared by every adapter instance and decides which screen any click
     * opens.
     */
    public static String bookname;  //书名
    /**
     * Set on each click but only logged; the Intent uses the task's own item name.
     */
    private String bookItemName;    //目录
    public class ViewHolder extends RecyclerView.ViewHolder {

        View ancientView;
        Button ancientBtn;

        public ViewHolder(View ancientView) {
            super(ancientView);
            this.ancientView = ancientView;

            ancientBtn = (Button) ancientView.findViewById(R.id.ancient_btn);

        }
    }
    public AncientPoemsAdapter(Activity context, List<BookContentEntry> ancientList) {
        this.context = context;
        this.ancientList = ancientList;
    }
    @Override
    public AncientPoemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ancient_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        holder.ancientBtn.setOnClickListener(new View.OnClickListener() {      //监听点击目录事件
            @Override
            public void onClick(View v) {
                // Reading the position at click time keeps it right after items move; NO_POSITION
                // means the holder has no current item, and the click is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    BookContentEntry ancientItem = ancientList.get(position);
                    Log.e(TAG, "onClick: "+ancientItem.getmMenuItem().mName );
                    bookItemName = ancientItem.getmMenuItem().mName;    //获取目录名称
                    doExercise(ancientItem.getmMenuItem());   //获取对应点击的目录
                }
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookContentEntry entry = ancientList.get(position);
        Log.d(TAG, "onBindViewHolder:" + entry.getmMenuItem());
        // Holders are reused, so the text is set again on every bind.
        holder.ancientBtn.setText(entry.getmMenuItem().mName);


    }


    @Override
    public int getItemCount() {
        return ancientList.size();
    }


    public void doExercise(MenuItem item){  //目录
        if(item != null){
            UtilService service = MyApp.getUtilService();   //获取学习服务
            // Without a UtilService the current menu id is not recorded, but loading still goes
            // ahead.
            if(service != null)
                service.setCurMenuId(item.mId);

            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            ThreadPoolExecutor tpe = new ThreadPoolExecutor(1,
                    1 * 3, 5,
                    TimeUnit.SECONDS, workQueue);
            new LoadBookMenuTask().executeOnExecutor(tpe, item);
            // shutdown refuses new tasks but lets the submitted one finish, after which the pool's
            // thread ends.
            tpe.shutdown();

        }
    }

    public void setAncientList(List<BookContentEntry> datas){
        this.ancientList = datas;
    }
    public void setbookname(String nmae){
        this.bookname = nmae;
    }
    public void setSubject(int subject){
        this.mSubject = subject;
    }
    /**
     * 在后台加载子目录，结束后进入对应页面
     */
    private class LoadBookMenuTask extends AsyncTask<MenuItem,Void,Integer> {
        private static final int MENU_LEVEL_NUM = 4;
        private ProgressDialog mWaitDialog = null;
        private ArrayList<MenuItem>		mMenuList = null;
        private MenuItem				mItem = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(MenuItem... params) {
            Integer ret = 0;
            try {
                // Only the first argument is used; doExercise passes exactly one item.
                mItem = params[0];
                Log.e(TAG, "mId="+mItem.mId);
                mMenuList = WebService.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
            } catch (Exception e) {
                e.printStackTrace();;
                // After an exception mMenuList stays null, so onPostExecute returns early and
                // nothing opens.
                ret = -102;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mWaitDialog != null && mWaitDialog.isShowing()){
                mWaitDialog.dismiss();
            }

            // A null list, whether from a failure or returned by the service, ends here without
            // saving the last item or opening a screen.
            if(mMenuList == null)
                return ;

            if(result==0){
                 ConfigUtil.setLastxxYw(context, mItem.mId);

                Intent intent ;
                Bundle bundle = new Bundle();
                Log.e(TAG, "jump_index=0,mSubject="+mSubject+"\tbookname:"+bookname+"\tbookItemName:"+bookItemName);
                // Putting the constant first means a null bookname simply selects the list screen.
                if("文言文".equals(bookname)){
                    intent = new Intent(context, AncientPoemsExerciseActivity.class);

                    // Both branches pass the fetched menu under "menu", but the title differs: the
                    // book name here, and the chosen item's name in the other branch.
                    bundle.putSerializable("menu", mMenuList);
                    bundle.putInt("jump", 0);
                    bundle.putString("title", bookname);
                    bundle.putString("bookItemName", mItem.mName);
                    UtilService service = MyApp.getUtilService();
                    if(service != null)
                        service.setCurName(mItem.mName);
                }else{
                    intent = new Intent(context, AncientPoemsListActivity.class);
                    bundle.putSerializable("menu", mMenuList);
                    bundle.putString("title", mItem.mName);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            super.onPostExecute(result);
        }
    }
}

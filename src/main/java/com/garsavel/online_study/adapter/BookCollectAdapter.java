/*
 * Fills list rows for collected books from a CollectBean list, showing name, publisher, size and a
 * preview icon loaded through BitmapUtils. Each row's download label starts an HttpUtils download
 * into the book folder under external storage, and progress is shown in the row's ProgressBar and
 * label text; a second tap cancels it. The collect button removes the book through DatabaseUtil,
 * reloads every collected entry and hands that list to the callBackToCollect listener set by
 * setmClickListener, which decides how the screen refreshes.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.database.CollectBean;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BookCollectAdapter extends BaseAdapter {

    private static final String TAG = "BookCollectAdapter";
    private Context mContext;
    private List<CollectBean> mList = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    /**
     * Reassigned on every getView call, so it only holds the path checked for the row bound most
     * recently.
     */
    private File file;
    private DatabaseUtil mUtil;
    /**
     * Holds the handler of the download started most recently across all rows; each row's listener
     * keeps its own in handler.
     */
    private HttpHandler mHandler;
    /**
     * Target folder for downloads and the root that isInBookFolder checks paths against.
     */
    private String HOST_PATH = Environment.getExternalStorageDirectory()+"/Solnovik_book/";
    /**
     * Null until setmClickListener runs; in that case a collect tap still deletes the entry but
     * shows no toast and fires no callback.
     */
    private callBackToCollect mClickListener;

    /**
     * Keeps the caller's list object itself. A null list is allowed by getCount, which then
     * reports zero rows.
     */
    public BookCollectAdapter(Context context,List<CollectBean> list){
        super();
        mContext = context;
        mList = list;
        bitmapUtils = new BitmapUtils(context);
        mUtil = new DatabaseUtil(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CollectBean getItem(int position) {

        // Any exception from the lookup, such as an out-of-range position, is printed and null is
        // returned.
        CollectBean bean = null;
        try{
            bean = mList.get(position);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled; the ViewHolder stored as the tag saves repeating the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_item_list, null);
            holder.mResIcon = (ImageView) convertView.findViewById(R.id.res_icon);
            holder.mResName = (TextView) convertView.findViewById(R.id.res_name);
            holder.mPublishInfo = (TextView) convertView.findViewById(R.id.publish_info);
            holder.mResSize = (TextView) convertView.findViewById(R.id.res_size);
            holder.mDownloadTv = (TextView) convertView.findViewById(R.id.tv_download);
            // The label's text and background as inflated are captured once per new view, so a
            // recycled row can be reset to them in the not-downloaded branch.
            holder.mDownloadText = holder.mDownloadTv.getText();
            holder.mDownloadBg = holder.mDownloadTv.getBackground();
            holder.mSubscribeButton = (Button) convertView.findViewById(R.id.btn_subscribe);
            holder.mCollectButton = (Button) convertView.findViewById(R.id.btn_collect);
            holder.mBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectBean cBean = getItem(position);
        holder.mResName.setText(cBean.getBookName());
        holder.mPublishInfo.setText(cBean.getPublisher());
        holder.mResSize.setText(cBean.getSize());
        String iconUrl = "http://books.example/app/text_book_download.php?op=download_preview&id=" + Integer.valueOf(cBean.getId());
        bitmapUtils.display(holder.mResIcon, iconUrl);

        String downUrl ="http://books.example/app/text_book_download.php?op=download&id="+Integer.valueOf(cBean.getId());
        // Download target: HOST_PATH, then the book name, then ".wtp".
        String downPath = HOST_PATH+cBean.getBookName()+".wtp";
        Integer.valueOf(cBean.getSize());
        // Whether this .JXW file exists decides if the row shows as downloaded and unclickable.
        file = new File(Environment.getExternalStorageDirectory()+"/Solnovik_book/"+cBean.getBookName()+".JXW");
        if(file.exists()){
            Log.e(TAG,"--------------file exist");
            holder.mDownloadTv.setText("已下载");
            holder.mDownloadTv.setClickable(false);
            holder.mDownloadTv.setBackgroundResource(R.drawable.cantusebutton_nor);
        }else{
            // Restores the inflated look, because a recycled view may still show another book's
            // downloaded state; setting the listener below also makes the label clickable again.
            holder.mDownloadTv.setText(holder.mDownloadText);
            holder.mDownloadTv.setBackgroundDrawable(holder.mDownloadBg);
            // Final copies so the listener and callback below can reach this row's views.
            final TextView tvDown = holder.mDownloadTv;
            final ProgressBar bar = holder.mBar;
            holder.mDownloadTv.setOnClickListener(new View.OnClickListener() {
                // One flag per listener. It becomes true as soon as a download starts, so a
                // second tap cancels that download.
                private boolean downFlag = false;
                private HttpHandler handler;

                @Override
                public void onClick(View v) {

                    HttpUtils httpUtils = new HttpUtils();
                    if (!downFlag) {
                        // A book name such as "../x" would put the target outside the book folder;
                        // such taps are dropped before any request is made.
                        if (!isInBookFolder(downPath)) {
                            Log.e(TAG, "-------------invalid book path");
                            return;
                        }
                        downFlag = true;
                        // The first true asks xUtils to resume from a partial file, which lets the
                        // next tap after a cancel continue rather than restart.
                        handler = mHandler = httpUtils.download(downUrl,
                                downPath,
                                true,
                                true,
                                new RequestCallBack<File>() {
                                    @Override
                                    public void onStart() {
                                        Log.e(TAG,"-------------onStart");
                                        tvDown.setBackgroundResource(R.color.transparency);
                                        bar.setVisibility(View.VISIBLE);
                                        super.onStart();
                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {
                                        downFlag = true;
                                        NumberFormat formart = new DecimalFormat("0");
                                        // Percent is current/total times 100, printed with no
                                        // decimals; 512 of 2048 bytes gives 0.25 × 100 = 25, shown
                                        // as "25%".
                                        String progress = formart.format(new Double(current / (double) total).doubleValue() * 100);
                                        tvDown.setText("下载中" + progress+ "%");
                                        Log.e(TAG, "current/total:" + current + "/" + total);
                                        // Parses the same rounded string, so the bar and the text
                                        // always show the same number.
                                        bar.setProgress(Integer.parseInt(progress));
                                        super.onLoading(total, current, isUploading);
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        downFlag = true;
                                        Toast.makeText(mContext,"下载成功"+responseInfo.result.getPath(),Toast.LENGTH_LONG).show();
                                        tvDown.setText("已下载");
                                        tvDown.setClickable(false);
                                        tvDown.setBackgroundResource(R.drawable.cantusebutton_nor);
                                        bar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // Cleared so the next tap starts a new download instead of
                                        // calling cancel.
                                        downFlag = false;
                                        Log.e(TAG, "-------------onFailure");
                                    }
                                });
                    } else {
                        // Cancels the download this row started.
                        handler.cancel();
                        // Cleared so the next tap calls download again, and the label switches to
                        // the continue text.
                        downFlag = false;
                        tvDown.setText("继续");
                        Log.e(TAG, "暂停下载");
                    }
                }
            });
        }

        Button mCollectButton = holder.mCollectButton;
        // The state is looked up again for each row that is bound.
        if (mUtil.findById(cBean.getId())) {
            mCollectButton.setBackgroundResource(R.drawable.icon_collect_per);
        }

        mCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the stored state at tap time, since it may have changed after the row was
                // bound.
                if(mUtil.findById(cBean.getId())){
                    mUtil.Delete(cBean.getId());
                    // The adapter's list is replaced with a fresh query, and the listener receives
                    // that same list.
                    mList = mUtil.findAll();
                    if(mClickListener != null){
                        Toast.makeText(mContext,"取消收藏",Toast.LENGTH_SHORT).show();
                        mClickListener.onCallCollect(mList);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's subviews, plus the download label's original text and background used to
     * reset recycled rows.
     */
    class ViewHolder {
        TextView mResName;
        ImageView mResIcon;
        TextView mPublishInfo;
        TextView mResSize;
        TextView mDownloadTv;
        CharSequence mDownloadText;
        Drawable mDownloadBg;
        Button mSubscribeButton;
        Button mCollectButton;
        ProgressBar mBar;
    }
    public void setmClickListener(callBackToCollect listener){
        mClickListener = listener;
    }

    /**
     * Accepts a path only if its canonical form lies under the canonical HOST_PATH plus a
     * separator. A book name containing "../" that resolves elsewhere is refused. The separator
     * also stops a sibling folder such as "Solnovik_book2" from matching. If canonicalization
     * throws, the path is refused.
     */
    private boolean isInBookFolder(String path) {
        try {
            String base = new File(HOST_PATH).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Receives the list reloaded after an entry is removed from the collection.
     */
    public interface callBackToCollect{
        public void onCallCollect(List<CollectBean> list);
    }
}

/*
 * Shows the downloaded books as a grid whose first cell is an "add" button and whose other cells
 * are books, each with a cover fetched from the network. The adapter holds no list of its own. It
 * reads the count and each book from the DownloaderManager singleton on every call. onResume asks
 * that manager to refresh and then notifies the adapter, so the grid follows whatever the manager
 * now reports. Tapping the add cell opens MainActivity. Tapping a book's icon opens VideoDownload
 * with that book's name and id.
 */
package com.garsavel.mskt.filelist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoDownload;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListMsktActivity extends BaseActivity {
      private Context mContext;
    private GridView mFileListView;
    private FrameLayout mContentContainer;
    AddedBookAdapter adapter;
    /**
     * Reassigned at the start of each getView call to the holder of the new or recycled cell, so
     * it carries nothing from one call to the next.
     */
    AddedBookAdapter.ViewHolder holder;


    @Override
    public void onResume() {
        // onResume also runs after onCreate, so the adapter exists before refreshData first uses
        // it.
        super.onResume();
        //刷新已下载的图书。
        refreshData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mskt);
        mContext = this;
        mContentContainer = findViewById(R.id.content_container);
        // Inflated with no parent and then added to the container by hand.
        mFileListView = (GridView) LayoutInflater.from(this).inflate(R.layout.file_grid, null);
        mContentContainer.addView(mFileListView);
        adapter = new AddedBookAdapter();
        mFileListView.setAdapter(adapter);
        findViewById(R.id.b_edit).setVisibility(View.INVISIBLE);//编辑按钮在显示我的书架时隐藏。

    }
    /**
     * Sent as fileTypeId in the cover query unless it is "-1", which drops that parameter.
     */
    String category_id="2";


    void refreshData() {
        // The manager must refresh before notifying, since getCount and getView read straight from
        // it.
        DownloaderManager.getInstance().refreshDownloadedBook();
        adapter.notifyDataSetChanged();

    }
    /*
    定义AddedBookAdapter , 这是GridView需要的数据源。
     */
    public class AddedBookAdapter<T> extends BaseAdapter {


        /*
        已下载的图书有多少本，再加上用于添加的图标，就需要再加1，这样的话就可以显示 x+1个。
         */
        @Override
        public int getCount() {
            // For example, with 3 downloaded books this returns 4: position 0 is the add cell and
            // positions 1 to 3 map to books 0 to 2.
            return DownloaderManager.getInstance().getDownloadBookCounts() + 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are offset by one, so the add cell gets id 1.
            return position + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item, so position 0 gives null and every other position is
            // shifted down by one.
            return position == 0 ? null : DownloaderManager.getInstance().getBookByPostion(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already holds its child views in the tag, which saves the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_layout, null);
                holder.thumb = (FrameLayout) convertView.findViewById(R.id.thumb);
                holder.addBook = (TextView) convertView.findViewById(R.id.addBook);
                holder.addIV = (ImageView) convertView.findViewById(R.id.addIV);
                holder.FileFrame = (ImageView) convertView.findViewById(R.id.file_icon_frame);
                holder.FileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.FileName = (TextView) convertView.findViewById(R.id.file_name);
                holder.FileSelected = (CheckBox) convertView.findViewById(R.id.file_checked);
                holder.voice = (Button) convertView.findViewById(R.id.voice);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //position=0是+按钮 , position>=1对应于已下载的图书
            if (position == 0) {
                // Each visibility is set explicitly because a recycled view may last have shown a
                // book cell.
                holder.FileFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.addIV.setVisibility(View.VISIBLE);
                holder.addBook.setVisibility(View.VISIBLE);
                holder.FileName.setVisibility(View.GONE);
                holder.FileIcon.setVisibility(View.INVISIBLE);
                holder.voice.setVisibility(View.GONE);
                holder.FileSelected.setVisibility(View.GONE);

                //执行添加图书
                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The category extra is a fixed string that MainActivity reads.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("category", "名师课堂");
                        startActivity(intent);
                    }
                });
            } else {
                /*
                *positon==0,显示添加按钮。用此按钮启动添加书籍的程序。
                 * position>=1, 显示已下载的图书。
                 * */
                FileDownloaderModel book = DownloaderManager.getInstance().getBookByPostion(position - 1);
                // When the manager has no book at that index, the cell is returned as it is,
                // showing whatever the recycled view last held.
                if (book == null) return convertView;//容错
                // Final so the click listener below can capture the name and id of this book.
                final String bookName = book.getFileName();
                final int bookId = book.getBookId();
                holder.addIV.setVisibility(View.GONE);
                holder.addBook.setVisibility(View.GONE);
                holder.FileIcon.setVisibility(View.VISIBLE);
                holder.FileName.setVisibility(View.VISIBLE);
                holder.FileName.setText(bookName);

                // Starts an asynchronous lookup; the icon may change later, after getView has
                // returned.
                setImageByFileName(bookName, holder.FileIcon);

                holder.FileIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoDownload.class);
                        intent.putExtra("fileName", bookName);
                        // The book id is passed as a String, not an int.
                        intent.putExtra("bookId",String.valueOf(bookId));
                        mContext.startActivity(intent);

                    }
                });

            }
            return convertView;
        }

        /**
         * Builds a query URL from a base address, an optional fileTypeId and the file name as
         * keyword. It fetches JSON and loads the last listed imageUrl into the view. For example,
         * with category_id "2" and a file named "a b", the query ends
         * "&fileTypeId=2&keyword=a%20b".
         */
        void setImageByFileName(String fileName, ImageView imageView) {
            //------如果 customISBN=gmydzdxt，使用另一个服务器-------
            String preUrl = "http://books.example/api/jxwdownload/filebook2?a=1";
            // When customISBN equals this value, only the host part of the base URL is swapped.
            if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                preUrl = preUrl.replace("http://books.example", "http://books-alt.example");

            }
            String url = preUrl;
            if (!category_id.equals("-1")){
                url = url + "&fileTypeId=" + category_id;
            }
            if (!TextUtils.isEmpty(fileName)) {
                url = url + "&keyword=" + Uri.encode(fileName);
            }

            // The tag records which file this view is waiting for, so a late response can be
            // matched against it.
            imageView.setTag(fileName);
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        // Network errors are ignored and the icon is left unchanged.
                        @Override
                        public void onError(Call call, Exception e, int i) {

                        }

                        @Override
                        public void onResponse(String response, int i) {
                            // The view may have been recycled for another book while the request
                            // ran. A response for a name that no longer matches the tag is
                            // dropped.
                            if (!TextUtils.equals(fileName, (String) imageView.getTag())) return;
                            String imageUrl = null;
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                JSONArray dataArr = dataObj.getJSONArray("list");
                                // Only the last entry's imageUrl survives the loop. An empty list
                                // leaves imageUrl null, and then nothing is loaded.
                                for (int g = 0; g < dataArr.length(); g++) {
                                    JSONObject gObj = dataArr.getJSONObject(g);
                                    imageUrl = gObj.optString("imageUrl");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (imageUrl != null) {

                                try {
                                    // The placeholder is shown while loading. NO_CACHE and
                                    // NO_STORE make Picasso neither read nor write its memory
                                    // cache for this image.
                                    Picasso.get()
                                            .load(imageUrl)
                                            .placeholder(R.drawable.pic)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(imageView, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        /**
         * Caches the child views of one grid cell; it is stored as the cell's tag.
         */
        private class ViewHolder {
            public FrameLayout thumb;
            public TextView addBook;
            public ImageView addIV;
            public ImageView FileFrame;
            public ImageView FileIcon;
            public TextView FileName;
            public CheckBox FileSelected;
            public Button voice;
        }


    }

}

/*
 * Binds book records to grid cells and lets the user add a book to a course list. getView fills
 * each cell from mList and decides the add button's state from mBookList, the list handed in
 * through setmBookList. A click records the add right away in mBookList. For a remote book, the
 * click also starts ModifyBookFavTask. That task tells the server, and if the server call fails it
 * removes the book again and refreshes the grid.
 */
package com.garsavel.online_study.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.view.RemoteImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookStoreGridItemAdapter extends ArrayListAdapter<BookItem> {

    /**
     * Holds the books already added; findBookIndex searches it and the click handler appends to
     * it. It can be null until setmBookList is called.
     */
    private ArrayList<BookItem> mBookList;
    private ViewHolder holder = null;

    public BookStoreGridItemAdapter(Context context) {
        super(context);
    }

    public void setmBookList(ArrayList<BookItem> mBookList) {
        this.mBookList = mBookList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Views are recycled, so child lookups happen once per inflated cell and are cached in the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_info, null);
            holder.mTitlePage = (RemoteImageView) convertView.findViewById(R.id.iv_title_page);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mSubject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.mGrade = (TextView) convertView.findViewById(R.id.tv_grade);
            holder.mPublishingCompany = (TextView) convertView.findViewById(R.id.tv_publishing_company);
            holder.mPublicDate = (TextView) convertView.findViewById(R.id.tv_public_date);
            holder.mAddCourse = (Button) convertView.findViewById(R.id.btn_add_course);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BookItem item = mList.get(position);
        // A local book loads its cover from mLocalPath; a remote one loads it from mIconUrl. Both
        // cache to mIconCachePath.
        if (item.isLocalBook()) {
            holder.mTitlePage.setImageUrl(item.mLocalPath, item.mIconCachePath,
                    position, getListView());
        } else {
            holder.mTitlePage.setImageUrl(item.mIconUrl, item.mIconCachePath,
                    position, getListView());
        }
        holder.mTitle.setText(item.mName);
        holder.mSubject.setText(item.mSubject);
        holder.mGrade.setText(item.mGradeTerm);
        holder.mPublishingCompany.setText(item.mPublishing);
        holder.mPublicDate.setText(formatDateFromString(item.mMakeDate));
        holder.mAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // The stamp is the current date in medium style. A non-empty mFavTime also marks
                // the book as added when the cell is bound again.
                item.mFavTime = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
                // The book is appended only if it is not already in the list, so repeated clicks
                // cannot add duplicates. findBookIndex tolerates a null list, but add does not, so
                // setmBookList must be called before buttons are clicked.
                if (findBookIndex(item) == -1) {
                    mBookList.add(item);
                }
                // The button is disabled before the server answers. If the request fails,
                // onPostExecute clears the stamp and calls notifyDataSetChanged, which enables the
                // button again through the branch below.
                holder.mAddCourse.setText(R.string.is_add);
                holder.mAddCourse.setClickable(false);
                if (!item.isLocalBook()) {
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>());
                    // Letting the single core thread time out ends it after five idle seconds
                    // instead of keeping it alive.
                    executor.allowCoreThreadTimeOut(true);
                    new ModifyBookFavTask(true).executeOnExecutor(executor, item);
                }
                notifyDataSetChanged();
            }
        });
        // Both branches set the text and the clickable flag, because a recycled cell still carries
        // the previous book's button state.
        if (!TextUtils.isEmpty(item.mFavTime) || findBookIndex(item) != -1) {
            holder.mAddCourse.setText(R.string.is_add);
            holder.mAddCourse.setClickable(false);
        } else {
            holder.mAddCourse.setText(R.string.add_courses);
            holder.mAddCourse.setClickable(true);
        }

        return convertView;
    }

    /**
     * Compares two strings where either may be null: two nulls are equal, one null is unequal, and
     * otherwise equals decides.
     */
    private boolean isEqualsStr(String a, String b){
        boolean result = false;
        if (a == null) {
            if (b == null) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (b == null) {
                result = false;
            } else {
                result = a.equals(b);
            }
        }
        return result;
    }

    /**
     * Returns the index of the first entry matching both mId and mLocalPath, or -1. For example,
     * two entries with the same id, one with a local path and one without, count as different
     * books.
     */
    private int findBookIndex(BookItem item) {
        int ret = -1;
        if (mBookList == null || item == null) {
            return ret;
        }
        for (int i = 0, size = mBookList.size(); i < size; i++) {
            BookItem itemCompared = mBookList.get(i);
            if (itemCompared.mId.equals(item.mId) &&
                    isEqualsStr(itemCompared.mLocalPath, item.mLocalPath)) {
                return i;
            }
        }

        return ret;
    }

    /**
     * Expects input like "05/03/2015", read as day/month/year. It returns that date in the default
     * locale's medium style.
     */
    private String formatDateFromString(String dateString) {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.CHINA);
        Date date = null;


        try {
            date = mFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable dates are shown as empty text
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    class ViewHolder {
        RemoteImageView mTitlePage;
        TextView mTitle;
        TextView mSubject;
        TextView mGrade;
        TextView mPublishingCompany;
        TextView mPublicDate;
        Button mAddCourse;
    }

    /**
     * Sends an add or a remove request for one book's id off the main thread. A blocking dialog is
     * shown while the request runs.
     */
    private class ModifyBookFavTask extends AsyncTask<BookItem, Void, Integer> {

        private ProgressDialog mWaitDialog = null;
        private boolean mbIsAddTask = false;
        private BookItem mBookItem = null;

        public ModifyBookFavTask(boolean isAddTask) {
            mbIsAddTask = isAddTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(mContext);
                // The dialog cannot be dismissed, so the user cannot act until onPostExecute
                // closes it.
                mWaitDialog.setCancelable(false);
                mWaitDialog.setCanceledOnTouchOutside(false);
            }
            mWaitDialog.show();
        }

        @Override
        protected Integer doInBackground(BookItem... arg) {
            int result = 0;
            mBookItem = arg[0];
            try {
                if (mbIsAddTask) {
                    result = WebService.addUserBookFav(mBookItem.mId);
                } else {
                    result = WebService.delUserBookFav(mBookItem.mId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = WebService.ERROR_UNKNOW_HOST;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            // Success is reported; a failed add is undone locally and reported.
            if (result == WebService.ERROR_SUCCESS) {
                Toast.makeText(mContext, "添加成功！", Toast.LENGTH_SHORT).show();
            } else if (mbIsAddTask) {
                mBookItem.mFavTime = null;
                int index = findBookIndex(mBookItem);
                if (index != -1) {
                    mBookList.remove(index);
                }
                notifyDataSetChanged();
                Toast.makeText(mContext, "添加失败！", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}

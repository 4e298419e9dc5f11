/*
 * Lists the books recorded as downloaded whose book file is still present on external storage.
 * onCreateView reads the download records from the database. When the application's utility
 * service is available, it keeps only the records whose book the service finds and whose computed
 * file path exists. Without the service, every database record is kept unchecked. The path is
 * built from the grade and subject string-array resources and from two root directories set up in
 * init. If nothing remains, the hint bar is shown instead of the list.
 */
package com.garsavel.online_study.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookStoreDownAdapter;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.database.DownBean;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.util.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookDownedFragment extends Fragment {
    private static final String TAG = "BookDownedFragment";

    private BookStoreDownAdapter adapter;
    private ListView listView;
    private LinearLayout layout;
    private DatabaseUtil mUtil;
    private List<DownBean> mList = new ArrayList<DownBean>();

    private Context mContext;

    private String[] mGradeList;
    private String[] mSubjectList;

    private String PRIMARY_SCHOOL_PATH;
    private String MIDDLE_SCHOOL_PATH;

    public BookDownedFragment() {
        super();
    }

    public BookDownedFragment(Context context) {
        super();
        init(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context constructor has already run init, so this only fills in a fragment made with
        // the no-argument constructor, which leaves mContext null.
        if (mContext == null) {
            init(context);
        }
    }

    private void init(Context context) {
        mContext = context;

        mGradeList = mContext.getResources().getStringArray(R.array.grade_list);
        mSubjectList = mContext.getResources().getStringArray(R.array.text_book_subject_list);
        // Both root paths are fixed once the fragment has a context.
        PRIMARY_SCHOOL_PATH = Environment.getExternalStorageDirectory()
                + "/" + mContext.getResources().getString(R.string.text_book_dir_primary_school);
        MIDDLE_SCHOOL_PATH = Environment.getExternalStorageDirectory()
                + "/" + mContext.getResources().getString(R.string.text_book_dir_middle_school);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookstore_collect_layout, container, false);
        RelativeLayout layout_title = (RelativeLayout) rootView.findViewById(R.id.layout_title);
        layout_title.setVisibility(View.GONE);

        mUtil = new DatabaseUtil(mContext);

        rootView.findViewById(R.id.btn_collect).setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.btn_down_manager).setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.btn_search).setVisibility(android.view.View.GONE);

        listView = (ListView) rootView.findViewById(R.id.book_list);
        layout = (LinearLayout) rootView.findViewById(R.id.hint_bar);

        mList = mUtil.findDown();
        UtilService utilService = MyApp.getUtilService();
        if (utilService != null) {
            List<DownBean> downedList = new ArrayList<DownBean>();
            // Records whose book the service cannot find are dropped along with those whose file
            // is missing.
            for (DownBean bean : mList) {
                BookItem bookItem = utilService.findBook(bean.getBookId());
                if (bookItem != null) {
                    String path = getDownloadPath(bookItem.mGradeTerm, bookItem.mSubject, bookItem.mName);
                    Log.e(TAG, "==============path: "+ path + ", bookid: " + bean.getBookId());
                    File bookFile = new File(getDownloadPath(bookItem.mGradeTerm, bookItem.mSubject, bookItem.mName));
                    if (bookFile.exists()) {
                        downedList.add(bean);
                    } else {
                        Log.e(TAG, "file not exist: " + path);
                    }
                }
            }
            mList = downedList;
        }

        if (mList.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new BookStoreDownAdapter(mContext, mList, true);
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Builds root/subject/bookName.JXW. A null grade or subject is compared as an empty string. A
     * book name of null becomes the text null in the path.
     */
    private String getDownloadPath(String gradeTerm, String subject, String bookName) {
        if (gradeTerm == null) {
            gradeTerm =  "";
        }
        if (subject == null) {
            subject = "";
        }
        String path;
        int index = 0;
        for (String gradeStr : mGradeList) {
            // compareTo returning 0 means an exact, case-sensitive match, so the loop stops at the
            // first equal entry and index is its position.
            if (gradeStr != null && gradeStr.compareTo(gradeTerm) == 0) {
                break;
            } else {
                index++;
            }
        }

        // Positions 0 to 5 pick the primary-school root and later positions pick the middle-school
        // one. A grade that is not found leaves index at the array length, which also picks the
        // middle-school root when the array has at least six entries.
        if (index < 6) {
            path = PRIMARY_SCHOOL_PATH;
        } else {
            path = MIDDLE_SCHOOL_PATH;
        }

        int subjectIndex = 0;
        for (String subjectStr : mSubjectList) {
            if (subjectStr != null && subjectStr.compareTo(subject) == 0) {
                break;
            } else {
                subjectIndex++;
            }
        }
        // A subject that is not found leaves subjectIndex equal to the array length, and the
        // modulo wraps it to 0, so the first subject's directory is used. For example, with 9
        // subjects an unknown subject gives 9 % 9 = 0.
        int realSubject = subjectIndex % mSubjectList.length;

        path += "/" + mSubjectList[realSubject] + "/" + bookName + ".JXW";
        return path;
    }
}

/*
 * Shows the book-store list for one version, subject and grade filter. The filter becomes a URL at
 * construction and is also stored in the arguments. onCreateView reads the URL back from the
 * arguments when mUrl is unset, loads the books for it and binds them to the list. The loaded list
 * and its adapter live in static fields, so getmAdapter returns the adapter of whichever instance
 * last created its view.
 */
package com.garsavel.online_study.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garsavel.online_study.adapter.BookstoreHomeAdapter;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.UiUtils;

import java.util.List;

public class BookStoreHomeFragment extends Fragment {
    private static final String TAG = "BookStoreHomeFragment";

    private ListView mListView;

    private String mUrl = null;

    private static List<BookStoreItem> mBookStoreItems;
    private static BookstoreHomeAdapter mAdapter;

    boolean flag;
    boolean mShowNoData = false;

    public BookStoreHomeFragment() {
        super();
    }

    public BookStoreHomeFragment(String version, String subject, String grade, boolean showNoData) {
        super();
        // The URL is fixed at construction and kept in the arguments for a rebuilt fragment; a new
        // filter needs a new fragment.
        mUrl = UiUtils.getUrl(version, subject, grade);
        mShowNoData = showNoData;
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookstore_list_layout, container, false);
        mListView = (ListView) rootView.findViewById(R.id.book_list);
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString("url");
        }
        mBookStoreItems = UiUtils.getBookList(mUrl);
        mAdapter = new BookstoreHomeAdapter(getActivity(), mBookStoreItems);
        mListView.setAdapter(mAdapter);
        // The not-found toast appears on the first view only if the constructor asked for it.
        // mShowNoData is set true afterwards, so any later view of this instance with no books
        // shows the toast.
        if (mShowNoData && mBookStoreItems.size() < 1) {
            Toast.makeText(getActivity(), getString(R.string.text_book_filter_not_found), Toast.LENGTH_SHORT).show();
        }
        mShowNoData = true;
        return rootView;
    }

    public static BookstoreHomeAdapter getmAdapter() {
        return mAdapter;
    }
}

/*
 * Feeds a cover-flow gallery with book cover images and repeats the book list without end. Once
 * setmBookList supplies a list, getCount reports Integer.MAX_VALUE and every position is folded
 * back onto the list with a modulo, so scrolling never reaches an end.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.view.BookCoverImageView;
import com.garsavel.online_study.view.CoverFlow;

import java.util.ArrayList;

public class BookImageAdapter extends android.widget.BaseAdapter {
	
	private static final int BOOK_LAYOUT_W = 350;
	private static final int BOOK_LAYOUT_H = 450;
	

	private Context mContext;
	private CoverFlow mCoverFlow;
	private ArrayList<BookItem> mBookList;
	
	
	public BookImageAdapter(Context context, CoverFlow coverFlow) {
        mContext = context;
        mCoverFlow = coverFlow;
    }


	@Override
	public int getCount() {
		if( mBookList != null) {
			// Example: with 5 books, position 12 maps to book 12 % 5 = 2.
			return Integer.MAX_VALUE;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if( mBookList != null) {
			return mBookList.get( position % mBookList.size() );
		}
		// Without a list, the item returned is the boxed number 0, not null.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        BookCoverImageView v;
        if (convertView != null) {
            v = (BookCoverImageView) convertView;
        } else {
            v = new BookCoverImageView(mContext);
            v.setDefaultImage(R.drawable.online_default_grid_icon);
        }
        
        BookItem book = mBookList.get( position % mBookList.size() );
         
        // Each cover gets a fixed 350 by 450 pixel gallery cell and is fitted inside it without
        // cropping.
        v.setLayoutParams(new Gallery.LayoutParams( BOOK_LAYOUT_W, BOOK_LAYOUT_H ));
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         
        // The folded list index is passed along with the image URL and its cache path.
        v.setImageUrl(book.mIconUrl, book.mIconCachePath, position % mBookList.size(), null);
         
        return v;

	}

	public void setmBookList(ArrayList<BookItem> mBookList) {
		this.mBookList = mBookList;
		notifyDataSetChanged();
	}

}

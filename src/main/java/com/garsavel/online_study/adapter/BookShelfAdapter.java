/*
 * Shows a bookshelf as rows of five book tiles. setList stores the book list, getCount reports how
 * many five-tile rows that list fills, and getView fills a row layout with the cover and name of
 * each book at indexes position*5 to position*5+4. A tile's cover is chosen by matching keywords
 * in the book's subject text. getView also tags each cover view with a BookItem and sets this
 * adapter as its click listener, and onClick passes the tapped view and its book to the Callback
 * supplied to the constructor. The item0 to item4 fields and holder are shared by every getView
 * call, so values written while filling one row stay in place for the next call.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.view.RemoteImageView;

import java.util.ArrayList;

/**
 * 类的用途：书架的adapter
 */
public class BookShelfAdapter extends ArrayListAdapter<BookItem> implements View.OnClickListener {

    /**
     * Books most recently placed in slots one to five by getView. They are fields, not locals, so
     * a slot that a call does not fill keeps the book from an earlier call, and that value is
     * still written into the slot's tag. onClick also falls back to these fields when a tapped
     * view's tag is not a BookItem. All five start as null.
     */
    BookItem item0, item1, item2, item3, item4;
    /**
     * Receives every tile tap from onClick. The constructor stores it without a check, so a null
     * callback throws NullPointerException on the first tap rather than at construction.
     */
    private Callback mCallback;
    private int mBookPostion;
    /**
     * Reassigned at the start of each getView call to the holder of the row being filled. It is
     * only meaningful during that call.
     */
    private ViewHolder holder = null;
    /**
     * Backing list read by getCount and getView. It starts as an empty ArrayList, so getCount
     * returns 0 and no rows are drawn until setList supplies data. It is a raw list, so getView
     * casts each element to BookItem.
     */
    ArrayList list = new ArrayList();
    /**
     * Kept from the constructor, but getView inflates layouts and loads drawables through the
     * inherited mContext, not through this field.
     */
    private Context context;

    /**
     * The context goes to ArrayListAdapter, and the callback is kept for onClick. Nothing is
     * loaded here: rows appear only after setList.
     */
    public BookShelfAdapter(Context context, Callback callback) {
        super(context);
        this.context = context;
        mCallback = callback;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * the next time rows are drawn. notifyDataSetChanged makes the list view call getCount and
     * getView again. Only this class's field is replaced, and getItem reads from the superclass
     * instead.
     */
    @Override
    public void setList(ArrayList<BookItem> l) {
        list = l;
        notifyDataSetChanged();
    }

    /**
     * Method:getCount
     * 获取数据条目
     */
    @Override
    public int getCount() {
        // Row count is the list size divided by five, rounded up. For example, 7 items give
        // ceil(1.4) = 2, 5 items give 1, and an empty list gives 0, so no rows are requested.
        double size = list.size() / 5.0;
        // The cast cannot lose a fraction because ceil already returns a whole number.
        int count = (int) Math.ceil(size);
        return count;
    }

    /**
     * The bounds check uses the superclass count, not the row count returned by getCount here. A
     * position at or past that count returns null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position < super.getCount())
            return super.getItem(position);
        else
            return null;
    }

    /**
     * Description:重写getView方法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns one row of five tiles for the given row index. The layout is inflated or reused,
        // every slot is reset, and then each slot whose list index exists and holds a non-null
        // book is filled. Finally every cover view gets a click listener and a book tag. Row 0 has
        // its own branch because its first book may be the add-textbook entry.
        View v = null;
        // No recycled view is available, so a new row is inflated. The holder stores the ten child
        // lookups so that later reuse of this row skips findViewById.
        if (convertView == null) {
            // Inflating with a null parent gives a view that is not attached. The list view
            // attaches the returned view itself.
            v = LayoutInflater.from(mContext).inflate(R.layout.bookshelf_list_item, null);
            holder = new ViewHolder();
            holder.button1 = (RemoteImageView) v.findViewById(R.id.button_1);
            holder.button2 = (RemoteImageView) v.findViewById(R.id.button_2);
            holder.button3 = (RemoteImageView) v.findViewById(R.id.button_3);
            holder.button4 = (RemoteImageView) v.findViewById(R.id.button_4);
            holder.button5 = (RemoteImageView) v.findViewById(R.id.button_5);
            holder.text_1 = (TextView) v.findViewById(R.id.text_1);
            holder.text_2 = (TextView) v.findViewById(R.id.text_2);
            holder.text_3 = (TextView) v.findViewById(R.id.text_3);
            holder.text_4 = (TextView) v.findViewById(R.id.text_4);
            holder.text_5 = (TextView) v.findViewById(R.id.text_5);
            // The holder is stored as the tag of the row view. The per-button tags set at the end
            // of getView belong to the child views, so they do not overwrite it.
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Every slot is hidden and its cover cleared first because convertView may be a recycled
        // row. Without this reset, a short last row would still show tiles from whichever row last
        // used this view.
        // Only the slots that are filled below are made visible again.
        holder.button1.setVisibility(View.INVISIBLE);
        holder.button2.setVisibility(View.INVISIBLE);
        holder.button3.setVisibility(View.INVISIBLE);
        holder.button4.setVisibility(View.INVISIBLE);
        holder.button5.setVisibility(View.INVISIBLE);
        holder.button1.setImageDrawable(null);
        holder.button2.setImageDrawable(null);
        holder.button3.setImageDrawable(null);
        holder.button4.setImageDrawable(null);
        holder.button5.setImageDrawable(null);
        holder.text_1.setVisibility(View.INVISIBLE);
        holder.text_2.setVisibility(View.INVISIBLE);
        holder.text_3.setVisibility(View.INVISIBLE);
        holder.text_4.setVisibility(View.INVISIBLE);
        holder.text_5.setVisibility(View.INVISIBLE);

        // Logs the requested row and the list size on every call.
        Log.e("POSITION=", position + "");
        Log.e("L.size=", list.size() + "");

        // Row 0 needs at least one book. With an empty list, getCount returns 0, so the list view
        // does not normally ask for this row.
        if (position == 0 && list.size() > 0) {
            //第一个

            if (list.get(0) != null) {
                Log.e("get(0)","get0");
                // The element is cast to BookItem because the list field is a raw ArrayList. The
                // book is kept in the shared item0 field for the click tag.
                item0 = (BookItem) list.get(0);

                // An mId of "0" marks the add-textbook entry. It gets a fixed icon and label and
                // skips the subject lookup. equals is called on mId, so a null mId throws here.
                // Only row 0's first slot makes this check.
                if (item0.mId.equals("0")) {
                    holder.button1.setImageResource(R.drawable.add_textbook_icon);
                    holder.button1.setVisibility(View.VISIBLE);
                    holder.text_1.setText("添加课本");
                    holder.text_1.setVisibility(View.VISIBLE);
                } else {

                    Log.i("asdfdfs", "getViews00: " + item0.mSubject);

                    // The cover image is chosen by substring match on mSubject, and the first
                    // keyword found wins. A subject containing none of the keywords sets no image.
                    if (item0.mSubject.contains("语文")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item0.mSubject.contains("数学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item0.mSubject.contains("英语")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item0.mSubject.contains("物理")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item0.mSubject.contains("化学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item0.mSubject.contains("历史")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item0.mSubject.contains("科学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item0.mSubject.contains("地理")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item0.mSubject.contains("生物")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item0.mSubject.contains("道德与法治") || item0.mSubject.contains("道德与法制")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item0.mSubject.contains("政治")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));

                    }
                    // The tile is made visible even when no keyword matched. In that case it shows
                    // the cleared, empty cover together with the book name.
                    holder.button1.setVisibility(View.VISIBLE);
                    holder.text_1.setText(item0.mName);
                    holder.text_1.setVisibility(View.VISIBLE);
                }

            }
            // Slot k in row 0 is filled only when the list has an index k-1. For example, with 3
            // books, slots one to three are filled, and slots four and five stay invisible from
            // the reset above.
            if (list.size() >= 2) {

                if (list.get(1) != null) {
                    Log.e("get(1)","get1");
                    item1 = (BookItem) list.get(1);

                    Log.i("asdfdfs", "getViews01: " + item1.mSubject);

                    // Same keyword order as slot one, so the same subject always gets the same
                    // cover in every slot.
                    if (item1.mSubject.contains("语文")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item1.mSubject.contains("数学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item1.mSubject.contains("英语")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item1.mSubject.contains("物理")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item1.mSubject.contains("化学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item1.mSubject.contains("历史")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item1.mSubject.contains("科学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item1.mSubject.contains("地理")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item1.mSubject.contains("生物")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item1.mSubject.contains("道德与法治") || item1.mSubject.contains("道德与法制")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item1.mSubject.contains("政治")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button2.setVisibility(View.VISIBLE);
                    holder.text_2.setText(item1.mName);
                    holder.text_2.setVisibility(View.VISIBLE);
                }
            }
            // The third book, at index 2, needs a list size of at least 3.
            if (list.size() >= 3) {

                if (list.get(2) != null) {
                    Log.e("get(2)","get2");
                    item2 = (BookItem) list.get(2);

                    Log.i("asdfdfs", "getViews02: " + item2.mSubject);

                    if (item2.mSubject.contains("语文")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item2.mSubject.contains("数学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item2.mSubject.contains("英语")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item2.mSubject.contains("物理")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item2.mSubject.contains("化学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item2.mSubject.contains("历史")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item2.mSubject.contains("科学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item2.mSubject.contains("地理")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item2.mSubject.contains("生物")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item2.mSubject.contains("道德与法治") || item2.mSubject.contains("道德与法制")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item2.mSubject.contains("政治")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button3.setVisibility(View.VISIBLE);
                    holder.text_3.setText(item2.mName);
                    holder.text_3.setVisibility(View.VISIBLE);
                }
            }
            // The fourth book, at index 3, needs a list size of at least 4.
            if (list.size() >= 4) {

                if (list.get(3) != null) {
                    Log.e("get(3)","get3");
                    item3 = (BookItem) list.get(3);

                    Log.i("asdfdfs", "getViews03: " + item3.mSubject + "::" + item3.mName);

                    if (item3.mSubject.contains("语文")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item3.mSubject.contains("数学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item3.mSubject.contains("英语")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item3.mSubject.contains("物理")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item3.mSubject.contains("化学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item3.mSubject.contains("历史")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item3.mSubject.contains("科学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item3.mSubject.contains("地理")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item3.mSubject.contains("生物")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item3.mSubject.contains("道德与法治") || item3.mSubject.contains("道德与法制")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item3.mSubject.contains("政治")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button4.setVisibility(View.VISIBLE);
                    holder.text_4.setText(item3.mName);
                    holder.text_4.setVisibility(View.VISIBLE);
                }
            }
            // The fifth book, at index 4, needs a list size of at least 5.
            if (list.size() >= 5) {

                if (list.get(4) != null) {
                    Log.e("get(4)","get4");
                    item4 = (BookItem) list.get(4);

                    Log.i("asdfdfs", "getViews04: " + item4.mSubject);

                    if (item4.mSubject.contains("语文")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item4.mSubject.contains("数学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item4.mSubject.contains("英语")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item4.mSubject.contains("物理")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item4.mSubject.contains("化学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item4.mSubject.contains("历史")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item4.mSubject.contains("科学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item4.mSubject.contains("地理")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item4.mSubject.contains("生物")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item4.mSubject.contains("道德与法治") || item4.mSubject.contains("道德与法制")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item4.mSubject.contains("政治")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button5.setVisibility(View.VISIBLE);
                    holder.text_5.setText(item4.mName);
                    holder.text_5.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Rows after the first compute their indexes from position. These rows never check for
            // the add-textbook entry, so a book with mId "0" here goes through the subject lookup.
            Log.e("Position=", position + "");
            Log.e("L.size=", list.size() + "");
            // postion is the smallest list size that contains this row's first book, at index
            // position*5. For row 2 that is index 10, so the size must be at least 11.
            int postion = position * 5 + 1;//显示本行第一个所需的size
            Log.e("本行第一个size=", postion + "");
            // If the list is shorter than postion, slot one stays hidden. Each later check
            // requires one more element, so all five slots stay hidden too.
            if (list.size() >= postion) {

                // The index position*5 exists here because the size is at least postion. The null
                // check lets a null entry leave its slot hidden.
                if (list.get(position * 5) != null) {
                    Log.e("get()=", "get(" + (position * 5) + ")");
                    item0 = (BookItem) list.get(position * 5);

                    Log.i("asdfdfs", "getViews0: " + item0.mSubject);

                    if (item0.mSubject.contains("语文")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item0.mSubject.contains("数学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item0.mSubject.contains("英语")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item0.mSubject.contains("物理")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item0.mSubject.contains("化学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item0.mSubject.contains("历史")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item0.mSubject.contains("科学")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item0.mSubject.contains("地理")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item0.mSubject.contains("生物")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item0.mSubject.contains("道德与法治") || item0.mSubject.contains("道德与法制")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item0.mSubject.contains("政治")) {
                        holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button1.setVisibility(View.VISIBLE);
                    holder.text_1.setText(item0.mName);
                    holder.text_1.setVisibility(View.VISIBLE);
                }
            }

            // postion + 1 elements are needed to reach index position*5+1. For example, with 13
            // books, row 2 fills indexes 10, 11 and 12 into slots one to three. The checks for 14
            // and 15 fail, so slots four and five stay hidden.
            if (list.size() >= postion + 1) {
                if (list.get(position * 5 + 1) != null) {
                    Log.e("get()=", "get(" + (position * 5 + 1) + ")");
                    item1 = (BookItem) list.get(position * 5 + 1);

                    if (item1.mSubject.contains("语文")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item1.mSubject.contains("数学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item1.mSubject.contains("英语")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item1.mSubject.contains("物理")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item1.mSubject.contains("化学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item1.mSubject.contains("历史")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item1.mSubject.contains("科学")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item1.mSubject.contains("地理")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item1.mSubject.contains("生物")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item1.mSubject.contains("道德与法治") || item1.mSubject.contains("道德与法制")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item1.mSubject.contains("政治")) {
                        holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    Log.i("asdfdfs", "getViews1: " + item1.mSubject);

                    holder.button2.setVisibility(View.VISIBLE);
                    holder.text_2.setText(item1.mName);
                    holder.text_2.setVisibility(View.VISIBLE);
                }
            }
            // The third slot of this row reads index position*5+2, which needs a size of at least
            // postion + 2.
            if (list.size() >= postion + 2) {
                if (list.get(position * 5 + 2) != null) {
                    Log.e("get()=", "get(" + (position * 5 + 2) + ")");
                    item2 = (BookItem) list.get(position * 5 + 2);

                    Log.i("asdfdfs", "getViews2: " + item2.mSubject);

                    if (item2.mSubject.contains("语文")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item2.mSubject.contains("数学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item2.mSubject.contains("英语")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item2.mSubject.contains("物理")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item2.mSubject.contains("化学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item2.mSubject.contains("历史")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item2.mSubject.contains("科学")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item2.mSubject.contains("地理")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item2.mSubject.contains("生物")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item2.mSubject.contains("道德与法治") || item2.mSubject.contains("道德与法制")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item2.mSubject.contains("政治")) {
                        holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button3.setVisibility(View.VISIBLE);
                    holder.text_3.setText(item2.mName);
                    holder.text_3.setVisibility(View.VISIBLE);
                }
            }
            // The fourth slot reads index position*5+3, which needs a size of at least postion +
            // 3.
            if (list.size() >= postion + 3) {
                if (list.get(position * 5 + 3) != null) {
                    Log.e("get()=", "get(" + (position * 5 + 3) + ")");
                    item3 = (BookItem) list.get(position * 5 + 3);

                    Log.i("asdfdfs", "getViews3: " + item3.mSubject);

                    if (item3.mSubject.contains("语文")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item3.mSubject.contains("数学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item3.mSubject.contains("英语")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item3.mSubject.contains("物理")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item3.mSubject.contains("化学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item3.mSubject.contains("历史")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item3.mSubject.contains("科学")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item3.mSubject.contains("地理")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item3.mSubject.contains("生物")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item3.mSubject.contains("道德与法治") || item3.mSubject.contains("道德与法制")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item3.mSubject.contains("政治")) {
                        holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    holder.button4.setVisibility(View.VISIBLE);
                    holder.text_4.setText(item3.mName);
                    holder.text_4.setVisibility(View.VISIBLE);
                }
            }
            // The fifth slot reads index position*5+4, which needs a size of at least postion + 4.
            // This is the last index that belongs to this row.
            if (list.size() >= postion + 4) {
                if (list.get(position * 5 + 4) != null) {
                    Log.e("get()=", "get(" + (position * 5 + 4) + ")");
                    item4 = (BookItem) list.get(position * 5 + 4);

                    if (item4.mSubject.contains("语文")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
                    } else if (item4.mSubject.contains("数学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
                    } else if (item4.mSubject.contains("英语")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
                    } else if (item4.mSubject.contains("物理")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
                    } else if (item4.mSubject.contains("化学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
                    } else if (item4.mSubject.contains("历史")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
                    } else if (item4.mSubject.contains("科学")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
                    } else if (item4.mSubject.contains("地理")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
                    } else if (item4.mSubject.contains("生物")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
                    } else if (item4.mSubject.contains("道德与法治") || item4.mSubject.contains("道德与法制")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
                    } else if (item4.mSubject.contains("政治")) {
                        holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
                    }

                    Log.i("asdfdfs", "getViews4: " + item4.mSubject);

                    holder.button5.setVisibility(View.VISIBLE);
                    holder.text_5.setText(item4.mName);
                    holder.text_5.setVisibility(View.VISIBLE);
                }
            }
        }
        // All five covers get the listener and a tag on every call, including slots left hidden.
        // Each tag is the shared itemN field, so it holds whatever book was last stored for that
        // slot, or null if none ever was.
        holder.button1.setOnClickListener(this);
        holder.button1.setTag(item0);
        holder.button2.setOnClickListener(this);
        holder.button2.setTag(item1);
        holder.button3.setOnClickListener(this);
        holder.button3.setTag(item2);
        holder.button4.setOnClickListener(this);
        holder.button4.setTag(item3);
        holder.button5.setOnClickListener(this);
        holder.button5.setTag(item4);

        return v;
    }

	/**
	 * Resolves which book was tapped and passes it, with the view, to the callback. The view's own
	 * BookItem tag is preferred. A null tag fails the instanceof check, so the code falls back to
	 * the shared itemN field for that slot, which holds the book most recently placed there by any
	 * getView call.
	 */
	@Override
	public void onClick(View v) {
		BookItem item = null;
		Object tag = v.getTag();
		if (tag instanceof BookItem) {
			item = (BookItem) tag;
		}

		// The view ID maps button_1 to button_5 onto item0 to item4. Any other ID matches no case,
		// so the tap is ignored and the callback is not called.
		switch (v.getId()) {
			case R.id.button_1:
				if (item != null)
					mCallback.click(v, item);
				else
					mCallback.click(v, item0);
				break;
			case R.id.button_2:
				if (item != null)
					mCallback.click(v, item);
				else
					mCallback.click(v, item1);
				break;
			case R.id.button_3:
				if (item != null)
					mCallback.click(v, item);
				else
					mCallback.click(v, item2);
				break;
			case R.id.button_4:
				if (item != null)
					mCallback.click(v, item);
				else
					mCallback.click(v, item3);
				break;
			case R.id.button_5:
				if (item != null)
					mCallback.click(v, item);
				else
					mCallback.click(v, item4);
				break;
		}

	}

	/**
	 * Uses the row index as the ID, so IDs are only stable while the list is unchanged.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The five cover views and five labels of one row, in slot order. The holder is kept as the
	 * row view's tag so that a recycled row does not repeat the view lookups.
	 */
	private class ViewHolder {
		private RemoteImageView button1;
		private RemoteImageView button2;
		private RemoteImageView button3;
		private RemoteImageView button4;
		private RemoteImageView button5;
		private TextView text_1, text_2, text_3, text_4, text_5;

	}

    /**
     * Implemented by the owner of the shelf to handle taps. The book passed in may be the
     * add-textbook entry (mId "0"). It may also be null when the tapped slot never had a book
     * stored for it.
     */
    public interface Callback {
        public void click(View v, BookItem item);
    }

}

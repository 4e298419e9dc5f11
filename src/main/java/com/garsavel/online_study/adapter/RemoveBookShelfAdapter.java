/*
 * Lays out a textbook shelf as rows of five books for an editing screen, where each book shows a
 * cover image, its name and a delete checkbox. The caller passes the list to setList, which starts
 * a redraw. getCount turns the list size into a row count, and getView maps the five slots of row
 * p to list indices p*5 through p*5+4. Before filling the slots that have a book, getView resets
 * every widget of a recycled row. Covers are chosen by matching substrings of each book's subject,
 * and a book with id "0" at index 0 is drawn as an add-textbook tile. Taps are reported through
 * the IClick callback registered with addClick: a checkbox tap requests a delete dialog, and a tap
 * on the add tile requests a new textbook.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.view.RemoteImageView;

import java.util.ArrayList;

/**
 * Extends ArrayListAdapter but renders from its own books list. The mContext used in getView is
 * not declared here, so it comes from the superclass, which receives it in the constructor.
 */
public class RemoveBookShelfAdapter extends ArrayListAdapter<BookItem>{
	private Context context;
	double ROW;
	private int mBookPostion;
	IClick api;
	/**
	 * Holds the whole shelf in display order, and elements are cast to BookItem when read. It
	 * starts as an empty list, so getCount returns 0 until setList runs.
	 */
	ArrayList books = new ArrayList();//存放课本

	/**
	 * Scratch references to the books of the row that getView bound most recently. Each getView
	 * call overwrites the ones whose slots it fills. Within this class they are read only inside
	 * getView, so they carry no meaning between calls.
	 */
	BookItem book0,book1,book2,book3,book4;

	/**
	 * Passes the context to the superclass, which supplies the mContext used for inflating rows
	 * and loading cover drawables.
	 */
	public RemoveBookShelfAdapter(Context mContext){
		super(mContext);
		this.context = mContext;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * appear after the next notifyDataSetChanged. The superclass's setList is not called, so
	 * getCount and getView work from books alone. The list must not be null, because getCount
	 * calls size() on it.
	 */
	@Override
	public void setList(ArrayList<BookItem> list) {//重写setList()，列表保存到books
		books = list;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}

	/**
	 * Counts rows, not books: five books per row, rounded up. For example, 7 books give ceil(1.4)
	 * = 2 rows, 10 give exactly 2, 11 give 3 with one book in the last row, and 0 give 0. Dividing
	 * by 5.0 instead of 5 keeps the fraction, so a partial row is still counted.
	 */
	@Override
	public int getCount() {
		return (int) Math.ceil(books.size()/5.0);
	}

	/**
	 * Uses the superclass's own count and item lookup rather than books, and returns null for any
	 * position at or beyond the superclass's count.
	 */
	@Override
	public Object getItem(int position) {
		if(position<super.getCount()) {
			return super.getItem(position);
		}
		return null;
	}
	
	/**
	 * Binds one row of up to five books. The position is a row index, so slot k (0 to 4) shows
	 * books.get(position*5+k). Widgets are looked up once per inflated view and cached in a
	 * ViewHolder tag. Every call then hides and clears all fifteen widgets, sets the click
	 * listeners again, and fills only the slots that have a book.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// Inflation happens only when there is no view to recycle. Every id below must exist
			// in remove_booklist_item, otherwise findViewById returns null and the visibility
			// calls that follow throw.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.remove_booklist_item, null);
			holder = new ViewHolder();
			holder.button1 = (RemoteImageView) convertView.findViewById(R.id.button_1);
			holder.button2 = (RemoteImageView) convertView.findViewById(R.id.button_2);
			holder.button3 = (RemoteImageView) convertView.findViewById(R.id.button_3);
			holder.button4 = (RemoteImageView) convertView.findViewById(R.id.button_4);
			holder.button5 = (RemoteImageView) convertView.findViewById(R.id.button_5);
			holder.check1 = (CheckBox) convertView.findViewById(R.id.delete_button1);
			holder.check2 = (CheckBox) convertView.findViewById(R.id.delete_button2);
			holder.check3 = (CheckBox) convertView.findViewById(R.id.delete_button3);
			holder.check4 = (CheckBox) convertView.findViewById(R.id.delete_button4);
			holder.check5 = (CheckBox) convertView.findViewById(R.id.delete_button5);
			//课本名text控件
			holder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
			holder.text_2 = (TextView) convertView.findViewById(R.id.text_2);
			holder.text_3 = (TextView) convertView.findViewById(R.id.text_3);
			holder.text_4 = (TextView) convertView.findViewById(R.id.text_4);
			holder.text_5 = (TextView) convertView.findViewById(R.id.text_5);
			
			// Stores the holder so the else branch can fetch it when this view is recycled for
			// another row.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//将所有checkbox，button和text控件，初始化为隐藏
		holder.button1.setVisibility(View.INVISIBLE);
		// A recycled view still shows the previous row's books, so every button, checkbox and name
		// is hidden here and every image is cleared below. Any slot that gets no book in this row
		// stays blank; for example, slots 3 to 5 stay blank when the last row holds two books.
		holder.button2.setVisibility(View.INVISIBLE);
		holder.button3.setVisibility(View.INVISIBLE);
		holder.button4.setVisibility(View.INVISIBLE);
		holder.button5.setVisibility(View.INVISIBLE);
		// Clearing the drawable also covers a book whose subject matches none of the cover rules
		// below: its image is never set, so it shows no cover instead of a stale one.
		holder.button1.setImageDrawable(null);
		holder.button2.setImageDrawable(null);
		holder.button3.setImageDrawable(null);
		holder.button4.setImageDrawable(null);
		holder.button5.setImageDrawable(null);
		holder.check1.setVisibility(View.INVISIBLE);
		holder.check2.setVisibility(View.INVISIBLE);
		holder.check3.setVisibility(View.INVISIBLE);
		holder.check4.setVisibility(View.INVISIBLE);
		holder.check5.setVisibility(View.INVISIBLE);
		holder.text_1.setVisibility(View.INVISIBLE);
		holder.text_2.setVisibility(View.INVISIBLE);
		holder.text_3.setVisibility(View.INVISIBLE);
		holder.text_4.setVisibility(View.INVISIBLE);
		holder.text_5.setVisibility(View.INVISIBLE);
		//checkbox单击事件
		holder.check1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered callback, a tap does nothing beyond the checkbox's own
				// toggle.
				if(api!=null){
					CheckBox cb = (CheckBox) v;
					// A CheckBox toggles itself before its click listener runs, so forcing it
					// checked keeps it checked even when the tap has just unchecked it. The
					// callback then receives the checkbox itself, with no row or book index.
					cb.setChecked(true);
					api.deleteDialog(cb);
				}
			}
		});
		// Checkboxes 2 to 5 use the same listener as checkbox 1.
		holder.check2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(api!=null){
					CheckBox cb = (CheckBox) view;
					cb.setChecked(true);
					api.deleteDialog(cb);
				}
			}
		});
		holder.check3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(api!=null){
					CheckBox cb = (CheckBox) view;
					cb.setChecked(true);
					api.deleteDialog(cb);
				}
			}
		});
		holder.check4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(api!=null){
					CheckBox cb = (CheckBox) view;
					cb.setChecked(true);
					api.deleteDialog(cb);
				}
			}
		});
		holder.check5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(api!=null){
					CheckBox cb = (CheckBox) view;
					cb.setChecked(true);
					api.deleteDialog(cb);
				}
			}
		});
		//编辑页面，button1单击添加课本
		holder.button1.setOnClickListener(new View.OnClickListener() {
			// This listener is set on every row but acts only in row 0. Its condition reads books
			// at tap time, so it reflects the list as it is when tapped, not as it was when drawn.
			@Override
			public void onClick(View v) {
				// Calls addTextbook only in row 0 when books[0] is the "add textbook" entry (mId "0")
				// and a callback is set. Any other book in this slot does nothing on tap.
				if(position == 0 && ((BookItem) books.get(0)).mId.equals("0") && api!=null){
					api.addTextbook();
				}
			}
		});
		
		// Row 0 is handled separately only because its first slot may be the add-textbook tile;
		// its other four slots bind exactly as in the general branch with position 0. An empty
		// list falls through to the else branch, where every size check fails and nothing is
		// filled.
		if(position == 0 && books.size()>0){
			//对第一个按钮button1进行操作---start
			if(books.get(0)!=null){
				// A null element leaves its slot hidden, as set by the reset above.
				Log.e("get(0)","get0");
				book0 = (BookItem) books.get(0);
				// An id of "0" marks the add tile. It gets the add icon and the label 添加课本, and
				// its checkbox stays invisible, so it cannot be tapped for deletion; the button1
				// listener turns a tap on it into addTextbook. mId must not be null for this
				// equals call.
				if(book0.mId.equals("0")){
					holder.button1.setImageResource(R.drawable.add_textbook_icon);
					holder.button1.setVisibility(View.VISIBLE);
					holder.check1.setVisibility(View.INVISIBLE);//添加课本按钮不显示删除框
					holder.text_1.setText("添加课本");
					holder.text_1.setVisibility(View.VISIBLE);
				}else{
					//显示课本封面
					if(book0.mSubject.contains("语文")){
						// The cover comes from the first subject substring that matches, in this
						// order. For example, a subject containing both 数学 and 物理 gets the 数学
						// cover. Both 道德与法治 and 道德与法制 map to the same cover, and they are tested
						// before 政治. A subject matching none leaves the image empty while the
						// slot, checkbox and name still become visible. mSubject must not be null
						// for contains.
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
					}else if(book0.mSubject.contains("数学")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
					}else if(book0.mSubject.contains("英语")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
					}else if(book0.mSubject.contains("物理")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
					}else if(book0.mSubject.contains("化学")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
					}else if(book0.mSubject.contains("历史")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
					}else if(book0.mSubject.contains("科学")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
					}else if(book0.mSubject.contains("地理")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
					}else if(book0.mSubject.contains("生物")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
					}else if(book0.mSubject.contains("道德与法治") || book0.mSubject.contains("道德与法制")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
					}else if(book0.mSubject.contains("政治")){
						holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
					}
					holder.button1.setVisibility(View.VISIBLE);
					holder.check1.setVisibility(View.VISIBLE);
					holder.text_1.setText(book0.mName);
					holder.text_1.setVisibility(View.VISIBLE);
				}
			}//第一个按钮中---end
			//对第二个按钮button2进行操作---start
			if(books.size()>=2 && books.get(1)!=null){
				Log.e("get(1)","get1");
				// These slots have no add-tile case, so an id of "0" at indices 1 to 4 is drawn as
				// an ordinary book with a checkbox.
				book1 = (BookItem) books.get(1);
				//显示课本封面
				if(book1.mSubject.contains("语文")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book1.mSubject.contains("数学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book1.mSubject.contains("英语")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book1.mSubject.contains("物理")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book1.mSubject.contains("化学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book1.mSubject.contains("历史")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book1.mSubject.contains("科学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book1.mSubject.contains("地理")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book1.mSubject.contains("生物")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book1.mSubject.contains("道德与法治") || book1.mSubject.contains("道德与法制")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book1.mSubject.contains("政治")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button2.setVisibility(View.VISIBLE);
				holder.check2.setVisibility(View.VISIBLE);
				holder.text_2.setText(book1.mName);
				holder.text_2.setVisibility(View.VISIBLE);
			}
			//对第三个按钮button3进行操作---start
			if(books.size()>=3 && books.get(2)!=null){
				// The third slot reads index 2 and needs at least 3 books.
				Log.e("get(2)","get2");
				book2 = (BookItem) books.get(2);
				//显示课本封面
				if(book2.mSubject.contains("语文")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book2.mSubject.contains("数学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book2.mSubject.contains("英语")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book2.mSubject.contains("物理")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book2.mSubject.contains("化学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book2.mSubject.contains("历史")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book2.mSubject.contains("科学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book2.mSubject.contains("地理")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book2.mSubject.contains("生物")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book2.mSubject.contains("道德与法治") || book2.mSubject.contains("道德与法制")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book2.mSubject.contains("政治")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button3.setVisibility(View.VISIBLE);
				holder.check3.setVisibility(View.VISIBLE);
				holder.text_3.setText(book2.mName);
				holder.text_3.setVisibility(View.VISIBLE);
			}
			// The fourth slot reads index 3 and needs at least 4 books.
			if(books.size()>=4 && books.get(3)!=null){
				Log.e("get(3)","get3");
				book3 = (BookItem) books.get(3);
				//显示课本封面
				if(book3.mSubject.contains("语文")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book3.mSubject.contains("数学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book3.mSubject.contains("英语")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book3.mSubject.contains("物理")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book3.mSubject.contains("化学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book3.mSubject.contains("历史")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book3.mSubject.contains("科学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book3.mSubject.contains("地理")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book3.mSubject.contains("生物")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book3.mSubject.contains("道德与法治") || book3.mSubject.contains("道德与法制")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book3.mSubject.contains("政治")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button4.setVisibility(View.VISIBLE);
				holder.check4.setVisibility(View.VISIBLE);
				holder.text_4.setText(book3.mName);
				holder.text_4.setVisibility(View.VISIBLE);
			}
			//对第五个按钮button5进行操作---start
			if(books.size()>=5 && books.get(4)!=null){
				// The fifth slot reads index 4, the last one in row 0; index 5 begins row 1 in the
				// else branch.
				Log.e("get(4)","get4");
				book4 = (BookItem) books.get(4);
				//显示课本封面
				if(book4.mSubject.contains("语文")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book4.mSubject.contains("数学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book4.mSubject.contains("英语")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book4.mSubject.contains("物理")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book4.mSubject.contains("化学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book4.mSubject.contains("历史")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book4.mSubject.contains("科学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book4.mSubject.contains("地理")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book4.mSubject.contains("生物")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book4.mSubject.contains("道德与法治") || book4.mSubject.contains("道德与法制")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book4.mSubject.contains("政治")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button5.setVisibility(View.VISIBLE);
				holder.check5.setVisibility(View.VISIBLE);
				holder.text_5.setText(book4.mName);
				holder.text_5.setVisibility(View.VISIBLE);
			}
			//对第五个按钮end
			
		}else{//position是0~count()-1
			// These logs only trace which indices the row reads; they do not affect binding.
			Log.e("Position=",""+position);
			Log.e("L.size=",""+books.size());
			Log.e("本行第一个size=",""+(position*3+1));
			//对第一个按钮button1进行操作---start
			if(books.size()>=position*5+1 && books.get(position*5)!=null){
				// Slot k of row p reads index p*5+k, guarded by size >= p*5+k+1. For example, with
				// 12 books row 2 covers indices 10 to 14: slots 1 and 2 pass because 12 >= 11 and
				// 12 >= 12, while slot 3 needs 13 and stays hidden.
				Log.e("get()=","get("+(position*5)+")");
				// There is no mId check here: the add tile is recognised only at index 0, so every
				// book in later rows gets a cover, a name and a checkbox.
				book0 = (BookItem) books.get(position*5);
				//显示课本封面
				if(book0.mSubject.contains("语文")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book0.mSubject.contains("数学")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book0.mSubject.contains("英语")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book0.mSubject.contains("物理")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book0.mSubject.contains("化学")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book0.mSubject.contains("历史")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book0.mSubject.contains("科学")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book0.mSubject.contains("地理")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book0.mSubject.contains("生物")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book0.mSubject.contains("道德与法治")|| book0.mSubject.contains("道德与法制")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book0.mSubject.contains("政治")){
					holder.button1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button1.setVisibility(View.VISIBLE);
				holder.check1.setVisibility(View.VISIBLE);
				holder.text_1.setText(book0.mName);
				holder.text_1.setVisibility(View.VISIBLE);
			}//第一个按钮中---end
			//对第二个按钮button2进行操作---start
			if(books.size()>=position*5+2 && books.get(position*5+1)!=null ){
				// The second slot reads index p*5+1; for row 1 that is index 6, which needs at
				// least 7 books.
				Log.e("get()=","get("+(position*5+1)+")");
				book1 = (BookItem) books.get(position*5+1);
				//显示课本封面
				if(book1.mSubject.contains("语文")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book1.mSubject.contains("数学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book1.mSubject.contains("英语")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book1.mSubject.contains("物理")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book1.mSubject.contains("化学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book1.mSubject.contains("历史")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book1.mSubject.contains("科学")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book1.mSubject.contains("地理")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book1.mSubject.contains("生物")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book1.mSubject.contains("道德与法治") || book1.mSubject.contains("道德与法制")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book1.mSubject.contains("政治")){
					holder.button2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button2.setVisibility(View.VISIBLE);
				holder.check2.setVisibility(View.VISIBLE);
				holder.text_2.setText(book1.mName);
				holder.text_2.setVisibility(View.VISIBLE);
			}
			//对第三个按钮button3进行操作---start
			if(books.size()>=position*5+3 &&books.get(position*5+2)!=null){
				// The third slot reads index p*5+2; for row 1 that is index 7, which needs at
				// least 8 books.
				Log.e("get()=","get("+(position*5+2)+")");
				book2 = (BookItem) books.get(position*5+2);
				//显示课本封面
				if(book2.mSubject.contains("语文")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book2.mSubject.contains("数学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book2.mSubject.contains("英语")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book2.mSubject.contains("物理")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book2.mSubject.contains("化学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book2.mSubject.contains("历史")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book2.mSubject.contains("科学")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book2.mSubject.contains("地理")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book2.mSubject.contains("生物")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book2.mSubject.contains("道德与法治") || book2.mSubject.contains("道德与法制")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book2.mSubject.contains("政治")){
					holder.button3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button3.setVisibility(View.VISIBLE);
				holder.check3.setVisibility(View.VISIBLE);
				holder.text_3.setText(book2.mName);
				holder.text_3.setVisibility(View.VISIBLE);
			}
			// The fourth slot reads index p*5+3; for row 1 that is index 8, which needs at least 9
			// books.
			if(books.size()>=position*5+4 && books.get(position*5+3)!=null ){
				Log.e("get()=","get("+(position*5+3)+")");
				book3 = (BookItem) books.get(position*5+3);
				//显示课本封面
				if(book3.mSubject.contains("语文")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book3.mSubject.contains("数学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book3.mSubject.contains("英语")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book3.mSubject.contains("物理")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book3.mSubject.contains("化学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book3.mSubject.contains("历史")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book3.mSubject.contains("科学")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book3.mSubject.contains("地理")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book3.mSubject.contains("生物")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book3.mSubject.contains("道德与法治") || book3.mSubject.contains("道德与法制")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book3.mSubject.contains("政治")){
					holder.button4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button4.setVisibility(View.VISIBLE);
				holder.check4.setVisibility(View.VISIBLE);
				holder.text_4.setText(book3.mName);
				holder.text_4.setVisibility(View.VISIBLE);
			}
			//对第五个按钮button5进行操作---start
			if(books.size()>=position*5+5 && books.get(position*5+4)!=null ){
				// The fifth slot reads index p*5+4. For row 1 that is index 9, so a full second
				// row needs 10 books, matching getCount's ceil(10/5.0) = 2.
				Log.e("get()=","get("+(position*5+4)+")");
				book4 = (BookItem) books.get(position*5+4);
				//显示课本封面
				if(book4.mSubject.contains("语文")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_ywfm));
				}else if(book4.mSubject.contains("数学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxfm));
				}else if(book4.mSubject.contains("英语")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_yyfm));
				}else if(book4.mSubject.contains("物理")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_wlfm));
				}else if(book4.mSubject.contains("化学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_hxfm));
				}else if(book4.mSubject.contains("历史")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_lsfm));
				}else if(book4.mSubject.contains("科学")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_kxfm));
				}else if(book4.mSubject.contains("地理")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dlfm));
				}else if(book4.mSubject.contains("生物")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_swfm));
				}else if(book4.mSubject.contains("道德与法治") || book4.mSubject.contains("道德与法制")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_zzfm));
				}else if(book4.mSubject.contains("政治")){
					holder.button5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sxzzfm));
				}
				holder.button5.setVisibility(View.VISIBLE);
				holder.check5.setVisibility(View.VISIBLE);
				holder.text_5.setText(book4.mName);
				holder.text_5.setVisibility(View.VISIBLE);
			}
		}
		// Returns the recycled or newly inflated view, now showing only the books of this row.
		return convertView;
	}
	
	
	//设置外部点击回调接口
	public void addClick(IClick api){
		// Replaces any earlier callback. The listeners read api at tap time, so a callback set
		// after the rows are drawn still takes effect without a redraw.
		this.api = api;
	}
	//弹出对话框触发，接口
	public interface IClick{
		/**
		 * Called after a tapped checkbox has been forced checked. Only the CheckBox is passed; no
		 * row or slot index comes with it.
		 */
		public void deleteDialog(CheckBox cb);//接住view返回的checkbox
		/**
		 * Called only when row 0's first slot holds the id "0" add tile and that tile is tapped.
		 */
		public void addTextbook();
	}

	//缓存每行的控件，复用convertView时不必重复findViewById
	private class ViewHolder {
		/**
		 * Slot k of a row uses buttonk, checkk and text_k together. All three are shown or hidden
		 * as a unit, except the add tile, which keeps its checkbox hidden.
		 */
		RemoteImageView button1,button2,button3,button4,button5;
		CheckBox check1,check2,check3,check4,check5;
		TextView text_1,text_2,text_3,text_4,text_5;
	}
}

/*
 * Draws each row with a cached ViewHolder, as either an "add" tile or a file tile with a name, an
 * icon and a checkbox. In NORMAL mode the checkbox is hidden. In EDIT mode it shows the
 * per-position flag in selectItem, which setItemSelected toggles and the checkbox listener writes.
 * When category_id is 2, row data comes from DownloaderManager by position; otherwise it comes
 * from FileListControl.getItem.
 */
package com.garsavel.mskt.filelist.list;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.R;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileDownloaderModel> {
	private static final String TAG = "FileListAdapter";

	private FileIconHelper mFileIconHelper;

	/**
	 * Selection flags keyed by adapter position; a position never put reads as false.
	 */
	private SparseBooleanArray selectItem = new SparseBooleanArray();
	private LayoutInflater mLayoutInflater;

	public enum Model {
		NORMAL, EDIT
	}

	/**
	 * Starts in NORMAL, so checkboxes stay hidden until setAdapterModel(EDIT) is called.
	 */
	private Model mCurrentModel = Model.NORMAL;
	private FileListControl mFileListControl;
	/**
	 * The shorter constructor leaves this at 0, which sends getView down the FileListControl
	 * branch and gives the default voice background.
	 */
	private int category_id;

	public FileListAdapter(Context context, int textViewResourceId,
			FileListControl fileListControl, FileIconHelper mFileIconHelper,
			List<FileDownloaderModel> objects) {
		super(context, textViewResourceId, objects);
		mLayoutInflater = LayoutInflater.from(context);
		this.mFileIconHelper = mFileIconHelper;
		this.mFileListControl = fileListControl;
	}

	public FileListAdapter(Context context, int textViewResourceId,
			FileListControl fileListControl, FileIconHelper mFileIconHelper,
			List<FileDownloaderModel> objects, int category_id) {
		super(context, textViewResourceId, objects);
		mLayoutInflater = LayoutInflater.from(context);
		this.mFileIconHelper = mFileIconHelper;
		this.mFileListControl = fileListControl;
		this.category_id = category_id;
	}

	public Model getAdpterModel() {
		return mCurrentModel;
	}

	/**
	 * NORMAL drops all selections. EDIT writes false for every current position, e.g. with 5 items
	 * keys 0 to 4 all become unselected, so entering edit mode always starts with nothing checked.
	 */
	public void setAdapterModel(Model curStatus) {
		this.mCurrentModel = curStatus;
		notifyDataSetChanged();
		if (mCurrentModel == Model.NORMAL) {
			selectItem.clear();
		} else {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				selectItem.put(i, false);
			}
		}
	}

	/**
	 * Returns the live array held by the adapter, so callers see later toggles, and a later switch
	 * to NORMAL empties what they hold.
	 */
	public SparseBooleanArray getSelectedItemIndex() {
		return selectItem;
	}

	/**
	 * Flips one flag and redraws; a negative position is ignored. A position never set reads
	 * false, so the first tap selects it.
	 */
	public void setItemSelected(int position) {
		if (position < 0 || position > getCount()) {
			return;
		}
		if (selectItem.get(position)) {
			selectItem.put(position, false);
		} else {
			selectItem.put(position, true);
		}

		notifyDataSetChanged();
	}

	/**
	 * Stored on the row with setTag, so a recycled row reuses its looked-up child views instead of
	 * calling findViewById again.
	 */
	class ViewHolder {
		public Button voice;
		public TextView addBook;
		public ImageView addIV;
		public FrameLayout thumb; // 文件图标的layout
		public ImageView FileFrame; // 文件图标的边框
		public ImageView FileIcon; // 文件图标
		public TextView FileName; // 文件名
		public CheckBox FileSelected; // 选中文件的checkbox
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ItemView = convertView;
		Log.e("zdm", "convertView:" + convertView + "\t position:" + position);
		ViewHolder holder;
		FileDownloaderModel FileInfo;
		String filename = null;
		// A recycled row carries its ViewHolder in its tag; a new row is inflated and tagged in
		// the else branch.
		if (ItemView != null) {
			holder = (ViewHolder) ItemView.getTag();
		} else {
			holder = new ViewHolder();

			ItemView = mLayoutInflater.inflate(R.layout.list_item_layout, null);
			holder.thumb = (FrameLayout) ItemView.findViewById(R.id.thumb);
			holder.addBook = (TextView) ItemView.findViewById(R.id.addBook);
			holder.addIV = (ImageView) ItemView.findViewById(R.id.addIV);
			holder.FileFrame = (ImageView) ItemView
					.findViewById(R.id.file_icon_frame);
			holder.FileIcon = (ImageView) ItemView.findViewById(R.id.file_icon);
			holder.FileName = (TextView) ItemView.findViewById(R.id.file_name);
			holder.FileSelected = (CheckBox) ItemView
					.findViewById(R.id.file_checked);
			holder.voice = (Button) ItemView.findViewById(R.id.voice);
			ItemView.setTag(holder);
		}
		// The voice background depends only on category_id: 2 and 4 each have their own drawable,
		// and every other value uses the default one.
		if (category_id == 2) {
			holder.voice.setBackgroundResource(R.drawable.category2);
		} else if (category_id == 4) {
			holder.voice.setBackgroundResource(R.drawable.category5);
		} else {
			holder.voice.setBackgroundResource(R.drawable.category1);
		}
		// In this branch position 0 is always the add tile, hiding name, voice and checkbox. Later
		// positions show the name from DownloaderManager. If it has no model for the position, the
		// row's views are returned as they were.
		if (category_id == 2) {
			FileDownloaderModel model = DownloaderManager.getInstance()
					.getBookByPostion(position);
			if (model != null) {
				filename = model.getFileName();
				if (position == 0) {

					holder.FileFrame.setBackgroundColor(Color
							.parseColor("#FFFFFF"));

					holder.addIV.setVisibility(View.VISIBLE);
					holder.addBook.setVisibility(View.VISIBLE);
					holder.FileFrame.setVisibility(View.VISIBLE);
					holder.FileName.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.FileSelected.setVisibility(View.GONE);
				} else {
					holder.voice.setVisibility(View.VISIBLE);
					holder.addIV.setVisibility(View.GONE);
					holder.addBook.setVisibility(View.GONE);
					holder.FileName.setVisibility(View.VISIBLE);
					holder.voice.setVisibility(View.VISIBLE);
					if (mCurrentModel == Model.NORMAL) {
						holder.FileSelected.setVisibility(View.INVISIBLE);
					}
					if (mCurrentModel == Model.EDIT) {
						holder.FileSelected.setVisibility(View.VISIBLE);
						holder.FileSelected
								.setChecked(selectItem.get(position));
					}
					holder.FileName.setText(filename);

				}
			}

		} else {
			// Here a null item, not position 0, selects the add tile.
			FileInfo = mFileListControl.getItem(position);
			Log.e("zdm","fileInfo:"+FileInfo);
			if (FileInfo == null) {
				holder.FileFrame.setBackgroundColor(Color
						.parseColor("#FFFFFF"));

				holder.addIV.setVisibility(View.VISIBLE);
				holder.addBook.setVisibility(View.VISIBLE);
				holder.FileFrame.setVisibility(View.VISIBLE);
				holder.FileName.setVisibility(View.GONE);
				holder.voice.setVisibility(View.GONE);
				holder.FileSelected.setVisibility(View.GONE);
			} else {

				holder.voice.setVisibility(View.VISIBLE);
				holder.addIV.setVisibility(View.GONE);
				holder.addBook.setVisibility(View.GONE);
				holder.FileName.setVisibility(View.VISIBLE);
				holder.voice.setVisibility(View.VISIBLE);
				if (mCurrentModel == Model.NORMAL) {
					holder.FileSelected.setVisibility(View.INVISIBLE);
				}
				if (mCurrentModel == Model.EDIT) {
					holder.FileSelected.setVisibility(View.VISIBLE);
					// The listener is detached before the flag is restored, because a recycled row
					// still holds a listener bound to its old position; setChecked would otherwise
					// write this row's state into that other position.
					holder.FileSelected.setOnCheckedChangeListener(null);
					holder.FileSelected.setChecked(selectItem.get(position));
				}
				if (FileInfo != null && FileInfo.getFileName() != null) { 
					filename = FileInfo.getFileName();
					
					// Cuts the name at the first "_ISBN", e.g. "Maths_ISBN123.mp4" is shown as
					// "Maths".
					if(filename.contains("_ISBN")){
						int idIndex = filename.indexOf("_ISBN");
						filename = filename.substring(0, idIndex);
					}
			
					holder.FileName.setText(filename); 
				}
				mFileIconHelper.setIcon(FileInfo, holder.FileIcon,holder.FileFrame);
			}
		    
			// Reattached on every bind so the checkbox writes to the position this row now shows.
			// In this branch it is set for both add and file tiles.
			holder.FileSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							selectItem.put(position, isChecked);
						}
					});

		}
		return ItemView;
	}
}

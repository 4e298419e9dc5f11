/*
 * Binds SettingEntry items from the inherited list to rows of item_settings_list2, reusing rows
 * through a ViewHolder tag. A left icon is shown only for entries flagged to animate, and a toggle
 * drawable on the right only for type 1 entries. Rows with text are marked selected, and a flagged
 * entry gets the icon_xz1 background instead of a running animation, while other rows get a
 * transparent one. Entries without text show their string resource id. getType maps the text to
 * one of three localized categories.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.SettingEntry;

@SuppressLint("NewApi")
public class SettingsAdapter2 extends ArrayListAdapter<SettingEntry> {

	AnimationDrawable animation;

	private Drawable mCheckedDrawable = null;
	private Drawable mNoCheckedDrawable = null;
	private Drawable mArrowDrawable = null;
	private final int TYPE_VIDEO = 1;
	private final int TYPE_ANIME = 2;
	private final int TYPE_APORIA = 3;
	/**
	 * Tag for the Log.i calls that trace each bind.
	 */
	private static final String TAG = "SettingsAdapter2";

	static class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

	public SettingsAdapter2(Context context) {

		super(context);

		mCheckedDrawable = mContext.getResources().getDrawable(
				R.drawable.toggle_button_on);
		mNoCheckedDrawable = mContext.getResources().getDrawable(
				R.drawable.toggle_button_off);
		mArrowDrawable = null;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is given; its holder is kept as the tag so
		// later binds skip findViewById.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_settings_list2, null);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.setting_text);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.setting_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SettingEntry entry = mList.get(position);

		Drawable dIcon = null;
		Drawable dEntry = null;

		// dIcon stays null unless the entry is flagged, clearing any left icon left over from the
		// row's previous entry.
		if (entry.isShowAnimation()) {
			dIcon = entry.getDrawable();
		}

		// type 1 entries show a toggle, the others the arrow
		if (entry.getType() == 1) {
			if (entry.getChecked()) {
				dEntry = mCheckedDrawable;
			} else {
				dEntry = mNoCheckedDrawable;
			}
		} else {
			dEntry = mArrowDrawable;
		}

		// All four compound slots are replaced together, so null slots erase what a recycled row
		// showed before.
		holder.textView.setCompoundDrawablesWithIntrinsicBounds(dIcon, null,
				dEntry, null);

		String string = entry.getText();
		if (string != null) {
			Log.i(TAG, "getViedw: " + string);
			holder.textView.setText(string);
			holder.textView.setTextColor(entry.getTextColor());
			// TextView uses the selected state for marquee scrolling, so it is set on every bind
			// of a text row.
			holder.textView.setSelected(true);
			// Each branch sets a background, so a recycled row that was highlighted is reset to
			// transparent for an unflagged entry.
			if (entry.isShowAnimation()) {
				Log.d(getClass().getName(), "animation.start----------->>>"
						+ position);
				holder.textView.setBackgroundResource(R.drawable.icon_xz1);

			} else {
				holder.textView.setBackgroundResource(R.color.transparency);
			}
			switch (getType(string)) {
			case TYPE_VIDEO:

				break;
			case TYPE_APORIA:

				break;
			case TYPE_ANIME:

				break;

			default:
				break;
			}
		} else {
			Log.i(TAG, "getdView: " + entry.getTextId());
			holder.textView.setText(entry.getTextId());
			// The textless branch also resets the background, since the row may have been
			// highlighted for an earlier entry.
			holder.textView.setBackgroundResource(R.color.transparency);
		}

		return convertView;
	}

	/**
	 * Matches the text against three localized strings and returns 1, 2 or 3; anything else
	 * returns 0.
	 */
	private int getType(String string) {
		if (string.equals(mContext.getString(R.string.video_study))) {
			return TYPE_VIDEO;
		}
		if (string.equals(mContext.getString(R.string.aporia))) {
			return TYPE_APORIA;
		}
		if (string.equals(mContext.getString(R.string.anime_classroom))) {
			return TYPE_ANIME;
		}

		return 0;
	}

	/**
	 * Sets the animation-list resource as the image's background, shows the image and starts the
	 * resulting AnimationDrawable; the cast holds only if that resource is a frame animation.
	 */
	public void runAnimation(int position, ViewHolder holder, ViewGroup parent) {
		holder.imageView.setBackgroundResource(R.drawable.menu_flower_list);
		holder.imageView.setVisibility(View.VISIBLE);
		animation = (AnimationDrawable) holder.imageView.getBackground();
		animation.start();
	}

}

/*
 * Click handler for the text-selection menu, with two actions. "Explain" sends the selected word
 * and its on-screen coordinates through a Messenger to a service-side window. "Consult" launches
 * an external search activity for the word. The selection comes from the attached
 * SelectableTextView if there is one, otherwise from setSelectText. The menu is dismissed after
 * handling, unless consult returns early.
 */
package com.garsavel.online_study.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.StringUtils;
import com.garsavel.online_study.view.SelectableTextView;
import com.garsavel.online_study.view.webview.SelectMenu;

import solnovik.dictionary.engine.VHFunc;

/**
 * 按钮单击响应处理类。
 *
 */
public class SelectMenuItemListener implements View.OnClickListener {

	/**
	 * Bundle keys shared with the receiving side of the Messenger messages.
	 */
	public static final String SEARCH_WINDOW_COORDS = "service:window_show_coords";// 取词窗口的显示位置
	public static final String SEARCH_WORD_KEY = "service:search_word_key"; // 搜索词汇Key
	public static final String SEARCH_DICNAME_KEY = "service:dic_nmae_key"; // 词典key
	public static final String SEARCH_FORM_DIC_LIST = "service:from_dic_list_key"; // 是否来自词典列表
	
	public static final String COMMEAND_KEY = "service:command";

	/**
	 * Command codes sent as Message.what.
	 */
	public static final int COMMEAND_MENU_SHOW = 1;
	public static final int COMMEAND_DISCTONARY_SHOW = 2;//显示词典列表
	public static final int COMMAND_EXPLAIN_SHOW = 3; // 显示释义列表
	public static final int COMMAND_HIDE_WINDOW = 4; // 隐藏取词悬浮窗口

	private int locationX = 0;
	private int locationY = 0;

	private SelectableTextView textView;
	private String selectText = "";

	private Context context;

	private Messenger messenger;
	private Messenger reply; // 接受消息

	private SelectMenu menuHandler;

	public SelectMenuItemListener(Context context, Messenger m, Messenger reply) {
		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		this.context = (Activity) context;
		this.messenger = m;
		this.reply = reply;
		
	}

	public SelectMenuItemListener(Context context, SelectMenu menuHandler,
			Messenger m, Messenger reply) {
		this(context, m, reply);
		this.menuHandler = menuHandler;
	}

	public void setTextViewObjet(SelectableTextView obj) {
		this.textView = obj;
	}

	public void setWindowLocation(int x, int y) {
		locationX = x;
		locationY = y;
	}

	public void setSelectText(String s) {
		this.selectText = s;
	}

	public void setMessager(Messenger m) {
		this.messenger = m;
	}

	/**
	 * 隐藏取词提示窗口
	 */
	public void hideWindow() {
		// reply is attached so the receiver can answer. Without a messenger the hide request is
		// silently dropped.
		Message msg = new Message();
		msg.replyTo = reply;
		msg.what = COMMAND_HIDE_WINDOW;
		if (messenger != null) {
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int[] coords = { 0, 0 };
		
		// The selection end position is shifted by the window offset. For example, a cursor end of
		// (40, 120) with location (10, 200) gives (50, 320). Without a text view the offset itself
		// is used.
		if (textView != null) {
			selectText = textView.getCursorSelection().getSelectedText()
					.toString();
			coords = textView.getSelectedEndCursorPostion();
			coords[0] += locationX;
			coords[1] += locationY;
		} else {
			coords[0] = locationX;
			coords[1] = locationY;
		}

		Bundle data = new Bundle();
		
		switch (id) {
		// Explain sends COMMAND_EXPLAIN_SHOW with the word, a not-from-dictionary-list flag and
		// the coordinates. It sends nothing when there is no messenger or no text.
		case R.id.explain:

			if (messenger != null) {
				if (selectText != null) {

					Message imsg = new Message();
					imsg.replyTo = reply;
					imsg.what = COMMAND_EXPLAIN_SHOW;

					data.putString(SelectMenuItemListener.SEARCH_WORD_KEY,
							selectText);
					data.putBoolean(SelectMenuItemListener.SEARCH_FORM_DIC_LIST,
							false);
					data.putIntArray(
							SelectMenuItemListener.SEARCH_WINDOW_COORDS, coords);

					imsg.setData(data);

					try {

						messenger.send(imsg);

					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}

			break;

		case R.id.consult:

			// Empty, purely numeric or punctuation-only selections return early, so neither a
			// search nor the menu dismissal happens.
			if (selectText != null && selectText.length() > 0) {
				Log.d("zzj", "word -1-= " + selectText);
				if(StringUtils.isNumeric(selectText)){
					return;
				}
				if(StringUtils.isMarks(selectText)){
					return;
				}
				// The subject extra is chosen from the language type of the first character: 1
				// gives 语文, 0 gives 英语, and any other value sends no subject.
				int langType = VHFunc.getCharLangType(selectText.charAt(0));
				Log.d("zzj", langType + " = langType");
				Intent i = new Intent();
				i.setClassName("com.garsavel.zncd",
						"com.garsavel.zncd.SearchActivity");
				i.putExtra("word", selectText);
				// The activity is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also clears any existing task for it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Log.d("zzj", "word -2-= " + selectText);
				if (langType == 1) {
					i.putExtra("subject", "语文");
				} else if (langType == 0) {
					i.putExtra("subject", "英语");
				}

				// A launch failure, such as the target activity not being installed, is caught and
				// only logged.
				try {
					context.getApplicationContext().startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ttt", "------");
			}

			break;
		}

		// Dismissal runs for both actions and for unknown view ids alike.
		if (menuHandler != null) {
			menuHandler.dismiss();
		}
	}
}

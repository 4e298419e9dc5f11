/*
 * Lets a page receive key down and key up events, returning a boolean for each.
 */
package com.garsavel.online_study.model;

import android.view.KeyEvent;

public interface ExercisePageOnKeyListener {
	boolean pageOnKeyDown(int keyCode, KeyEvent event);
	boolean pageOnKeyUp(int keyCode, KeyEvent event);
}

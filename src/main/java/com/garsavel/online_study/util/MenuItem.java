/*
 * Builds a menu tree from nested JSON, where each node may carry child menus under "submenu" and
 * exercises under "subexercise". build reads the required "name" and "id", throwing JSONException
 * if either is absent, and the optional "type". It then recurses into each child, passing the node
 * under construction so every child points back up through mParentMenu.
 */
package com.garsavel.online_study.util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Serializable {
	private static final long serialVersionUID = 8391611662728901608L;
    public String mName = null;
    public String mId = null;
    public String mType = null;
	public ArrayList<MenuItem> mSubMenuList = null;
	public ArrayList<ExerciseItem> mSubExerciseList = null;
	public MenuItem mParentMenu = null;
	
	public MenuItem() {
	}
	
	public MenuItem(String name, String id) {
		mName = name;
		mId = id;
	}
	
	@Override
	public String toString() {
		// Prints the child lists but not the parent, so printing a node never loops back up the
		// tree.
		return mName+","+mId+","+mType+","+mSubMenuList+","+mSubExerciseList;
	}
	
	public static MenuItem build(JSONObject jobject, MenuItem parentMenu) throws JSONException {
		MenuItem result = new MenuItem();
		
		result.mName = jobject.getString("name");
		result.mId = jobject.getString("id");
		result.mParentMenu = parentMenu;
		
		if (jobject.has("type")) {
			result.mType = jobject.getString("type");
		}

		if (jobject.has("submenu")) {
			JSONArray submenuArray = jobject.getJSONArray("submenu");

			int length = submenuArray.length();
			// An empty or absent array leaves the list null, not empty.
			if (length > 0) {
				ArrayList<MenuItem> submenu = new ArrayList<MenuItem>(length);
				for (int i = 0; i < length; i++) {
					submenu.add(build(submenuArray.getJSONObject(i), result));
				}

				result.mSubMenuList = submenu;
			}
		}
		
		if (jobject.has("subexercise")) {
			JSONArray exerciseArray = jobject.getJSONArray("subexercise");

			int length = exerciseArray.length();
			if (length > 0) {
				ArrayList<ExerciseItem> exercise = new ArrayList<ExerciseItem>(length);
				for (int i = 0; i < length; i++) {
					// Each exercise receives this node as its parent through ExerciseItem.build.
					exercise.add(ExerciseItem.build(exerciseArray.getJSONObject(i), result));
				}

				result.mSubExerciseList = exercise;
			}
		}

		return result;
	}
}

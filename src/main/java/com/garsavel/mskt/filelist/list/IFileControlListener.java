/*
 * Supplies the host's context, list view, item data and UI-thread access used by FileListControl
 * and the adapter. getItem(pos) backs both click handling and row drawing, and callers treat a
 * null result as the add tile.
 */
package com.garsavel.mskt.filelist.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.garsavel.mskt.FileDownloaderModel;

import java.util.Collection;

public interface IFileControlListener {
    void startActivity(Intent intent);
    void onDataChanged();   // notify the content data is changed.
    Context getContext();
    Collection<FileDownloaderModel> getAllFiles();
    int getItemCount();
    FileDownloaderModel getItem(int pos);
    void clearFileList();
    AbsListView getView();
    void runOnUiThreadImpl(Runnable action);
    FileIconHelper getFileIconHelper();
    View getViewById(int viewId);
}

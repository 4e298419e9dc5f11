/*
 * Background delete callbacks: onFileChanged after the deletes, then onFinish.
 */
package com.garsavel.mskt.filelist.list;

public interface IOperationProgressListener {
    void onFileChanged();

    void onFinish();
}

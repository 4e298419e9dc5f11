package com.garsavel.mskt.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The download / pause / play button of the download rows. Its text shows the task state and its
 * tag holds the id of the task the row shows.
 */
public class DownloadButton extends Button {

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

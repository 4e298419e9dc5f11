/*
 * Observer that is handed a view which has gone.
 */
package com.garsavel.online_study.model;

import android.view.View;

public interface IScrollViewGone extends IObersver {
    void beanGone(View view);
}

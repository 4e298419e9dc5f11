/*
 * Observer with a single no-argument change callback.
 */
package com.garsavel.online_study.model;

/**
 * 切换背景,进行监听
 */
public interface ISysBackground extends IObersver {
    void notifyChanged();
}

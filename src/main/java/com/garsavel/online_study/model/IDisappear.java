/*
 * Observer that is told to come back, given an integer home style.
 */
package com.garsavel.online_study.model;

/**
 * 显示与消失
 */
public interface IDisappear extends IObersver{
    void comeBack(int homestyle);
}

/*
 * Serializable record of one wrongly answered exam question, with its item number, type and menu
 * ids, plus path, time, subject and title.
 */
package com.garsavel.online_study.exam;

import java.io.Serializable;

public class ExamWrongInfo  implements Serializable {

    private static final long serialVersionUID = 5962832987297926751L;

    public String mItemId; //该题在对应页面的题目序号（项目中所谓的ItemId）
    public String typeId;
    public String subjectMenuId;
    public String menuId;
    public String path;
    public String time;
    public String Subject;
    public String title;
}

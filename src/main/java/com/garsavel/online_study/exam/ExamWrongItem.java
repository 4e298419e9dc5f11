/*
 * Serializable group of wrongly answered ExamItem entries under one exam id. The list starts empty
 * and grows through addWrongItem, which skips null items.
 */
package com.garsavel.online_study.exam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamWrongItem implements Serializable{

    private static final long serialVersionUID = 4386476727938827635L;

    private String ExamId;

    private List<ExamItem> wrongItemList;

    public ExamWrongItem(){
        wrongItemList = new ArrayList<>();
    }

    public void addWrongItem(ExamItem item){
        if(item != null){
            wrongItemList.add(item);
        }
    }

    public String getExamId() {
        return ExamId;
    }

    public void setExamId(String examId) {
        ExamId = examId;
    }

    /**
     * Returns the held list itself, so changes made by callers also change this object.
     */
    public List<ExamItem> getWrongItemList() {
        return wrongItemList;
    }

    public void setWrongItemList(List<ExamItem> wrongItemList) {
        this.wrongItemList = wrongItemList;
    }
}

/*
 * Forwards each page-change request to one IKaiKouBaoChangePage held by a statically shared
 * instance. getInstance builds that instance from the first argument it receives and ignores later
 * arguments until release() clears it. A null argument leaves the delegate null, so forwarded
 * calls then throw NullPointerException.
 */
package com.garsavel.online_study.model;

import com.garsavel.online_study.util.ExerciseItem;

import java.util.HashMap;

public class KaiKouBaoChangeContainerTool implements IKaiKouBaoChangePage {

    private static KaiKouBaoChangeContainerTool Instance = null;

    private IKaiKouBaoChangePage mPageChangePage = null;

    public KaiKouBaoChangeContainerTool(IKaiKouBaoChangePage PageChangePage) {
        if (PageChangePage != null) {
            mPageChangePage = PageChangePage;
        }
    }


    /**
     * 获取实例的方法
     *
     * @return 返回KaiKouBaoChangeContainerTool实例
     */
    public static synchronized KaiKouBaoChangeContainerTool getInstance(IKaiKouBaoChangePage PageOperation) {
        // Because the method is synchronized, concurrent first calls create only one instance.
        if (Instance == null) {
            Instance = new KaiKouBaoChangeContainerTool(PageOperation);
        }

        return Instance;
    }

    @Override
    public void gotoTextChoose(int type,HashMap<String, ExerciseItem> results) {
        mPageChangePage.gotoTextChoose(type,results);
    }

    @Override
    public void gotoListenText(KaiKouBaoBaseData data) {
        mPageChangePage.gotoListenText(data);
    }

    @Override
    public void gotoReadText(KaiKouBaoBaseData data) {
        mPageChangePage.gotoReadText(data);
    }

    @Override
    public void gotoPlayTextOfchooseRole(KaiKouBaoBaseData data){
        mPageChangePage.gotoPlayTextOfchooseRole(data);
    }

    @Override
    public void gotoPlayText(KaiKouBaoBaseData data, int type) {
        mPageChangePage.gotoPlayText(data, type);
    }

    @Override
    public void gotoReciteTextOfHelp(KaiKouBaoBaseData data) {
        mPageChangePage.gotoReciteTextOfHelp(data);
    }

    @Override
    public void gotoReciteTextOfPrePare(KaiKouBaoBaseData data) {
        mPageChangePage.gotoReciteTextOfPrePare(data);
    }

    @Override
    public void gotoReciteTextOfTryRecite(KaiKouBaoBaseData data) {
        mPageChangePage.gotoReciteTextOfTryRecite(data);
    }

    @Override
    public void gotoReciteTextOfRecord(KaiKouBaoBaseData data) {
        mPageChangePage.gotoReciteTextOfRecord(data);
    }

    @Override
    public void gotoKaiKoubaoPlayResult(int type,KaiKouBaoBaseData data) {
        mPageChangePage.gotoKaiKoubaoPlayResult(type,data);
    }

    /**
     * Clears the static instance whichever object calls it, and drops this object's delegate, so
     * calls through an old reference then throw NullPointerException. The next getInstance builds
     * a fresh instance with its own argument.
     */
    public void release(){
        Instance = null;
        mPageChangePage = null;
    }
}

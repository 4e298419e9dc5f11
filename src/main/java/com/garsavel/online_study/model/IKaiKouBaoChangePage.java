package com.garsavel.online_study.model;

import com.garsavel.online_study.util.ExerciseItem;

import java.util.HashMap;

/**
 * 切换界面
 */
public interface IKaiKouBaoChangePage {
    //选中的课文
    void gotoTextChoose(int pos, HashMap<String, ExerciseItem> showTextSelectMap);

    //朗读课文
    void gotoReadText(KaiKouBaoBaseData kaiKouBaoBaseData);

    //聆听课文
    void gotoListenText(KaiKouBaoBaseData kaiKouBaoBaseData);




    //排练课文
    /* 开始录音前的准备 */
    void gotoReciteTextOfPrePare(KaiKouBaoBaseData kaiKouBaoBaseData);
    /* 录音 */
    void gotoReciteTextOfRecord(KaiKouBaoBaseData kaiKouBaoBaseData);
    /* 试背 */
    void gotoReciteTextOfTryRecite(KaiKouBaoBaseData kaiKouBaoBaseData);
    /* 帮我读 */
    void gotoReciteTextOfHelp(KaiKouBaoBaseData kaiKouBaoBaseData);


    //回放结果
    void gotoKaiKoubaoPlayResult(int flag, KaiKouBaoBaseData kaiKouBaoBaseData);



    //模拟情景对话(选择角色)
    void gotoPlayTextOfchooseRole(KaiKouBaoBaseData kaiKouBaoBaseData);


    //模拟情景对话(启动)
    void gotoPlayText(KaiKouBaoBaseData kaiKouBaoBaseData, int pos);



}

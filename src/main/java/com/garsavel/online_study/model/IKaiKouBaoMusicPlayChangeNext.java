package com.garsavel.online_study.model;

/**
 * 切换下一个播放的模拟对话
 */
public interface IKaiKouBaoMusicPlayChangeNext {
    //切换
    void onChangeNext(int position);

    //播放完
    void onPlayFinish();

    //某一句读完的触发
    void onOneWordReadComplete(long whichTime);

}

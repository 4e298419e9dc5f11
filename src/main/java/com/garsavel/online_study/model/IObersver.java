/*
 * Base observer interface holding only style codes 0 to 4, each one more than the one before.
 */
package com.garsavel.online_study.model;

public interface IObersver {
    int NON_STYLE = 0;
    int DELETE_MUSICS = NON_STYLE + 1;
    int SHARE_MUSICS = DELETE_MUSICS + 1;
    int SEARCH_RESULT = SHARE_MUSICS + 1;
    int DISAPPEAR = SEARCH_RESULT + 1;   //消失
}

/*
 * Shared integer codes for the grade, subject and publisher choices, a debug switch, and the base
 * addresses used to list, download and preview textbooks.
 */
package com.garsavel.online_study.util;

public interface Constants {
	int SELECT_GRADE = 1;
	int SELECT_SUBJECT = 2;
	int SELECT_PUBLISHER = 3;

    boolean DEBUG_ENABLE = true;

	String HOST_URL = "http://sync.example/app/text_book_download.php?op=list";
	
	String DOWN_URL = "http://sync.example/app/text_book_download.php?op=download&id=";
	
	String IMG_URL = "http://sync.example/app/text_book_download.php?op=download_preview&id=";
	
	String BOOKS_URI = "op=list";
}

/*
 * A bound service that holds the current reading position and an index of locally stored textbooks
 * keyed by book id. Clients bind and call getService() on the returned binder to reach the
 * instance directly. On creation it registers a media receiver and queues a first scan. Each scan
 * message is handled on the handler, and the atomic flag lets at most one scan start at a time. A
 * scan walks grade and subject folders under four storage roots, opens each .jxw or .jxwx file
 * with the engine and stores the parsed BookItem under mLock, the same lock getLocalBookList and
 * findBook read under.
 */
package com.garsavel.online_study.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

//公用服务
public class UtilService extends Service {
    private static final String TAG = "UtilService";
    /**
     * One binder exists for the service's lifetime, and every bind returns it.
     */
    private final IBinder mBinder = new UtilsBinder();
    public class UtilsBinder extends Binder {
        public UtilService getService() {
            return UtilService.this;
        }
    }

    private static final int MSG_UPDATE_TEXT_BOOK_LIST = 0;

    /**
     * The setCur* methods fill this field by field; readers get a copy through getRecord.
     */
    private ItemRecord mCurRecord = new ItemRecord();
	/**
	 * Guards mBookList, which the scan thread writes while callers read it through
	 * getLocalBookList and findBook.
	 */
	private Object     mLock      = new Object();

    /**
     * Keyed by BookItem.mId. After init, entries are only added or replaced, so a rescan
     * overwrites a book with the same id and keeps books no longer found on disk.
     */
    private HashMap<String, BookItem> mBookList= new HashMap<String, BookItem>();
    private Handler mHandler;
    /**
     * This is true while a scan runs. Media broadcasts that arrive meanwhile are dropped,
     * not queued for a later scan.
     */
    private AtomicBoolean mUpdateingTextBookList = new AtomicBoolean(false);
    /**
     * This list is not guarded by mLock; setDownloadingList either stores the caller's list itself
     * or empties the held one in place.
     */
    private ArrayList<BookStoreItem> mDownloadingList = new ArrayList<BookStoreItem>();

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCurBook(String bookPath) {
        mCurRecord.mPath = bookPath;
        Log.e(TAG, "setCurBook, bookPath: " + bookPath);
    }

    public void setCurMenuId(String menuId) {
    	mCurRecord.mMenuId = menuId;
        Log.e(TAG, "setCurMenuId, menuId: " + menuId);
    }

	public void setCurName(String name) {
		mCurRecord.mName = name;
		Log.e(TAG, "setCurName, name: " + name);
	}

	public void setCurTypeId(String typeId) {
		mCurRecord.mTypeId = typeId;
		Log.e(TAG, "setCurTypeId, typeId: " + typeId);
	}

	public void setCurSubMenuId(String subMenuId) {
		mCurRecord.mSubMenuId = subMenuId;
		Log.e(TAG, "setCurSubMenuId, subMenuId: " + subMenuId);
	}

	/**
	 * Stored as text, like every other ItemRecord field, so 7 becomes "7".
	 */
	public void setCurItemId(int itemId) {
		mCurRecord.mItemId = Integer.toString(itemId);
		Log.e(TAG, "setCurItemId, itemId: " + itemId);
	}

	/**
	 * Copies field by field, so later setCur* calls do not change a record already handed out; the
	 * copy shares the same string objects.
	 */
	public ItemRecord getRecord() {
		ItemRecord record = new ItemRecord();
		record.mPath = mCurRecord.mPath;
		record.mMenuId = mCurRecord.mMenuId;
		record.mTypeId = mCurRecord.mTypeId;
		record.mSubMenuId = mCurRecord.mSubMenuId;
		record.mItemId = mCurRecord.mItemId;
		record.mName = mCurRecord.mName;
		return record;
	}

    private void init() {
        mBookList.clear();
        // Created in init, which onCreate calls on the main thread, so the no-argument Handler
        // binds to the main looper and scan requests are handled one at a time there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_TEXT_BOOK_LIST:
                    // compareAndSet lets only one caller, either this handler or findBook, start a
                    // scan; the scan clears the flag when its run ends.
                    if (mUpdateingTextBookList.compareAndSet(false, true)) {
                        startScanTextBooks(true);
                    }
                    break;
                default:
                    break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("file");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHandler != null) {
                    // The receiver only posts a message; the decision to scan is made on the
                    // handler.
                    mHandler.sendEmptyMessage(MSG_UPDATE_TEXT_BOOK_LIST);
                }
            }
        }, intentFilter);

        // Queues the first scan, which runs after onCreate returns, when the main looper handles
        // the message.
        mHandler.sendEmptyMessage(MSG_UPDATE_TEXT_BOOK_LIST);
    }

    /**
     * Public string fields that the setCur* methods fill and getRecord copies.
     */
    public static class ItemRecord implements Serializable {
        private static final long serialVersionUID = 4332822196063085532L;
        public String mPath;
        public String mMenuId;
		public String mItemId;
		public String mName;
        public String mTypeId;
        public String mSubMenuId;

        /**
         * Only path, menu id and type id are required; name, item id and sub-menu id may be null.
         */
        public boolean check() {
            return mPath != null && mMenuId != null && mTypeId != null;
        }

        @Override
        public String toString() {
            // Joins five fields in this order; mSubMenuId is left out, and a null field prints as
            // "null".
            return mPath + "," + mMenuId + "," + mTypeId + "," + mName + "," + mItemId;
        }
    };

    /**
     * File.list returns null when dir is missing or is not a directory, so such a folder adds
     * nothing. The extension is the text after the last dot, compared ignoring case: "unit1.JXW"
     * and "a.b.jxwx" pass, while "book.jxw.bak" and "jxw" do not. Each match is appended as dir +
     * "/" + name.
     */
    private void scanBooksInDir(ArrayList<String> fileList, String dir) {
        String[] files = (new File(dir)).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                int ix = name.lastIndexOf('.');
                if (ix != -1) {
                    String ext = name.substring(ix + 1);
                    if (ext != null
                            && (ext.compareToIgnoreCase("JXW") == 0
                            || ext.compareToIgnoreCase("JXWX") == 0)) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (files != null) {
            for (String file: files) {
                fileList.add(dir + "/" + file);
            }
        }
    }

    /**
     * Builds one folder per grade and subject from two resource arrays; with 3 grades and 4
     * subjects, 12 folders of the form root/grade/subject are listed. The result may be empty but
     * is never null.
     */
    private ArrayList<String> scanTextBooks(String rootPath) {
        ArrayList<String> fileList = new ArrayList<String>();
        String[] gradeList = this.getResources().getStringArray(R.array.text_book_grade_list);
        String[] subjectList = this.getResources().getStringArray(R.array.text_book_subject_list);
        for (String grade: gradeList) {
            for (String subject: subjectList) {
                scanBooksInDir(fileList, rootPath + '/' + grade + '/' + subject);
            }
        }
        for (String file: fileList) {
        	Log.e(TAG, "scanTextBooks, =======================file: " + file);
        }
        return fileList;
    }

    /**
     * Returns null for null bytes, for XML the parser rejects, and for JSON that BookItem.build
     * cannot take; otherwise it returns the BookItem built from the parser's JSON string.
     */
    private BookItem readBook(byte bytes[]) {
    	if (bytes == null) {
    		return null;
    	}
        String xml = null;
        try {
			// The publish XML is decoded as UTF-8 before parsing.
			xml = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
        WebDtbPublishParser parser = new WebDtbPublishParser();
        if (parser.setContent(xml)) {
            xml = parser.getBookItemJSONStr();
        } else {
            xml = null;
        }
        if (xml != null) {
            try {
                return BookItem.build(new JSONObject(xml));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Scans every root on a new thread, or on the caller's thread when inThread is false (findBook,
     * for a book that arrived after the last scan).
     */
    private void startScanTextBooks(boolean inThread) {
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                ArrayList<String> fileList = new ArrayList<String>();
                // The four roots are scanned in turn and their results joined in this order; when
                // two files share a book id, the one from the later root overwrites the earlier in
                // mBookList.
                ArrayList<String> sdcardFiles = scanTextBooks(Environment.getExternalStorageDirectory().getAbsolutePath());
                ArrayList<String> internalSdcardFiles = scanTextBooks("/mnt/oem");
                ArrayList<String> externalSdcardFiles = scanTextBooks("/mnt/extsd1");
                ArrayList<String> usbExternalSdcardFiles;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    usbExternalSdcardFiles = scanTextBooks(FileUtil.getPhysicalExternalFilePathAboveM());
                } else {
                    usbExternalSdcardFiles = scanTextBooks(FileUtil.getSDCardPath());
                }

                if (sdcardFiles != null && sdcardFiles.size() > 0) {
                    fileList.addAll(sdcardFiles);
                }
                if (internalSdcardFiles != null && internalSdcardFiles.size() > 0) {
                    fileList.addAll(internalSdcardFiles);
                }
                if (externalSdcardFiles != null && externalSdcardFiles.size() > 0) {
                    fileList.addAll(externalSdcardFiles);
                }
                if (usbExternalSdcardFiles != null && usbExternalSdcardFiles.size() > 0) {
                    fileList.addAll(usbExternalSdcardFiles);
                }

                // Every scanned file is a JXW or JXWX book, which WebDtbEngine opens.
                BaseEngine engine = new WebDtbEngine();
                // One engine instance is reused for every file and is closed after each successful
                // open; a file it cannot open is only logged.
                for (String file : fileList) {
                	Log.e(TAG, "startScanTextBooks, file: " + file);
                    if (engine.open(file)) {
                        BookItem book = readBook(engine.getPublishXml());
                        Log.e(TAG, "startScanTextBooks, item: " + book);
                        if (book != null) {
                        	// Records the source file path on the item before it goes into the
                        	// map.
                        	book.mLocalPath = file;
                        	Log.e(TAG, "startScanTextBooks, id: " + book.mId);
                        	// Each book is put under the lock as soon as it is parsed, so readers
                        	// can see part of a scan's results while the scan is still running.
                        	synchronized(mLock) {
                        		mBookList.put(book.mId, book);
                        	}
                        }
                        engine.close();
                    }
                    else {
                    	Log.e(TAG, "startScanTextBooks, invald wtb file: " + file);
					}
                }

                // The flag is cleared only after every file is handled, which lets the next
                // handler message or a findBook call start a new scan.
                mUpdateingTextBookList.set(false);
            }
        };
        // Handler requests pass true so the main thread is not blocked; findBook passes false and
        // waits for the whole scan to finish.
        if (inThread) {
            new Thread(scan).start();
        } else {
            scan.run();
        }
    }

    /**
     * This returns a copy taken under the lock, so a scan that adds books later does not change it.
     */
    public HashMap<String, BookItem> getLocalBookList() {
    	synchronized(mLock) {
    		return new HashMap<String, BookItem>(mBookList);
    	}
    }

    /**
     * 查找本地电子教材: a book missing from the last scan is looked for again on disk (one scan on
     * the caller's thread, unless a scan is running), so a book downloaded since is found.
     */
    public BookItem findBook(String id) {
    	// A book already indexed is returned without touching the disk.
    	synchronized(mLock) {
    		if (mBookList.containsKey(id)) {
    			return mBookList.get(id);
    		}
    	}
    	// When another scan holds the flag, no scan starts here, and the lookup below sees only
    	// what that scan has stored so far, so null can come back for a book still being indexed.
    	if (mUpdateingTextBookList.compareAndSet(false, true)) {
    		startScanTextBooks(false);
    	}
    	synchronized(mLock) {
    		// Returns null when the id is still unknown after the scan.
    		return mBookList.get(id);
    	}
    }

	/**
	 * A null argument empties the held list in place, which also empties a list a caller passed
	 * earlier; a non-null argument is stored by reference, not copied.
	 */
	public void setDownloadingList(ArrayList<BookStoreItem> downloadingList) {
		if (null == downloadingList) {
			mDownloadingList.clear();
		}
		else {
			mDownloadingList = downloadingList;
		}
	}

	/**
	 * Returns the held list itself, so changes a caller makes to it show up in the service.
	 */
	public ArrayList<BookStoreItem> getDownloadingList() {
		return mDownloadingList;
	}
}

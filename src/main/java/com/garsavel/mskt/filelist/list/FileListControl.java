/*
 * Wires the list view supplied by an IFileControlListener to click handling. In EDIT mode a tap
 * toggles the adapter's selection; otherwise onListItemClick opens the item. Position 0 or a null
 * item starts an activity chosen by category_id. A path ending in jwar, or a file in categories 5,
 * 6, 10 or 11, goes to an activity in another package by component name. Other files go through
 * viewFile, which checks that the path is mounted and is a video, then picks an activity by
 * extension and passes either the plain path or a port-8100 URL for files with a marker header.
 * The adapter must already be on the view when the constructor runs, because it is read only once.
 */
package com.garsavel.mskt.filelist.list;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.activity.AVideoActivity;
import com.garsavel.mskt.filelist.activity.VideoActivity;
import com.garsavel.mskt.filelist.fileinfo.Module;
import com.garsavel.mskt.filelist.fileinfo.ModuleFactory;
import com.garsavel.mskt.filelist.utils.Util;
import com.garsavel.mskt.video.CPActivity;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FileListControl {
    private static final String VIDEO_PACKAGE_GALLERY3D = "com.android.gallery3d";
    private Context mContext;
    private IFileControlListener mFileControlListener;
    private AbsListView mFileListView;
    private FileListAdapter mListAdapter;
    private int category_id;

    private static final String TAG = "FileControl";
  
    private String mSubject;
    private Module mModule;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           

        }
    };

    /**
     * category_id decides both the launch target for empty rows and how files are opened in
     * onListItemClick.
     */
    public FileListControl(IFileControlListener controlListener, int category_id) {
        mFileControlListener = controlListener;
        this.category_id = category_id;
        mContext = controlListener.getContext();
        setupFileListView();
    }

 

    /**
     * Read only when category_id is 2 and the add tile is tapped. Any value other than empty or
     * "全部科目" is passed on as the subject extra.
     */
    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setupFileListView() {
        mFileListView = mFileControlListener.getView();
        // Read once here and kept by the click listener; if the view had no adapter yet, every
        // click is ignored by the null check below.
        mListAdapter = (FileListAdapter) mFileListView.getAdapter();
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListAdapter == null) {
                    return;
                }
                Log.i(TAG, "setOnItemClickListener : " + mListAdapter.getAdpterModel());
                if (mListAdapter.getAdpterModel() == FileListAdapter.Model.EDIT) {
                    mListAdapter.setItemSelected(position);
                }else {
                    onListItemClick(parent, view, position, id);
                }

            }
        });
   
    }

    /**
     * Delegates to the listener; FileListAdapter calls this for each row it draws outside category
     * 2.
     */
    public FileDownloaderModel getItem(int position) {
        return mFileControlListener.getItem(position);
    }

    /**
     * An unmounted path shows a toast. A non-video path gets a null type from getMimeType, so
     * nothing is started.
     */
    private void viewFile(String filePath) {
        if (!Util.isMounted(filePath)) {
            Toast.makeText(mContext, mContext.getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
            return;
        }

        String type = getMimeType(filePath);
        Log.i(TAG, "type : " + type);
        if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, "*/*")) {
			Intent intent;
			// The extension test is case-insensitive, so "clip.AVI" also goes to AVideoActivity.
			if (filePath.toLowerCase().endsWith("avi")) {
				 intent = new Intent(mContext, AVideoActivity.class); 
			} else {
				 intent = new Intent(mContext, VideoActivity.class); 
			}    
			Log.i(TAG, "filePath: " + filePath);
			
			// 检查是否加密文件
			if (isEncryptedFile(filePath)) {
				 // Files with a marker header are passed as the local URL built by getEncodeUrl
				 // instead of the raw path.
				 intent.putExtra("path", getEncodeUrl(filePath)); 
			}
			else{
				 intent.putExtra("path", filePath); 
			}
			 mContext.startActivity(intent);      
        }
    }
    /**
	 * 获得访问8100服务器路径
	 * @param url
	 * @return
	 */
	private String getEncodeUrl(String url) {
		if(null == url) {
			return null;
		}
		String ret = null;		
		String lowUrl = url.toLowerCase(Locale.CHINA);
		String schema = "file";
		if(lowUrl.startsWith("http://")) {
			schema = "http";
			url = url.substring("http://".length());
		} else if(lowUrl.startsWith("file://")) {
			url = url.substring("file://".length());
		}
		boolean isError = false;
		try {
			ret = "http://127.0.0.1:8100/EncMedia/playvideo?schema="+schema+"&url=" + URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isError = true;
		}
		
		// Null only when UTF-8 is reported as unsupported.
		return isError ? null : ret;
	}
	/**
	 * 判断是否是加密文件
	 * @param filePath
	 * @return
	 */
	private boolean isEncryptedFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
		{
			Log.i(TAG, "isEncryptedFile(): filePath is empty");
			return false;
		}
		
		File file = new File(filePath);
		if (!file.exists())
		{
			Log.i(TAG, "isEncryptedFile(): !file.exists()" );
			return false;
		}
		
		boolean isEncryptedFile = false;
        String strRead = "";
        BufferedInputStream bis = null;
        try {                    
                bis = new BufferedInputStream(new FileInputStream(file));
                // Bytes are read only when more than eight are available (the length of
                // "SOLNOVIK"), so a file of eight bytes or fewer counts as unmarked. The file is
                // marked if its first eight bytes decoded as UTF-8 equal "SOLNOVIK" or start with
                // "JXWVID". Open or read errors are logged and give false.
                if (bis.available() > "SOLNOVIK".length())
                {
	                byte[] buff = new byte["SOLNOVIK".length()];
	                bis.read(buff);
	                strRead = new String(buff, "UTF-8");
	            	Log.e("zzj","strRead="+strRead);
	            
	            	if(strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID"))
	            	{
	            		isEncryptedFile = true;
	            	}
	        	}
                bis.close();
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
			
		return isEncryptedFile;
	}
    
    private String getMimeType(String filePath) {
        String type = null;
        if (FileCategoryHelper.getCategoryFromPath(filePath) == FileCategoryHelper.FileCategory.Video) {
            type = "video/*";
        }
        return type;
    }

  

    /**
     * Replaces mModule with the video-room module as a side effect. Returns false when the factory
     * throws IllegalArgumentException, otherwise true.
     */
    private boolean checkStartArgs(Intent intent) {
        try {
            mModule = ModuleFactory.create(mContext, Module.MODULE_VIDEO_ROOM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileDownloaderModel lFileinfo = mFileControlListener.getItem(position);
        Log.d(TAG, "onListItemClick: position:" + position + "\tlFileinfo:" + lFileinfo);
        // Rebuilt on each click because the category-2 branch below reads its root path.
        mModule = ModuleFactory.create(mContext, Module.MODULE_VIDEO_ROOM);
        // Position 0 and a null item both count as the add tile. Category 4 opens CPActivity with
        // category_id "4". Category 2 opens MainActivity with the module root path and category_id
        // "3". Categories 5, 6, 10 and 11 open MainActivity with the category number as text.
        if (position == 0 || lFileinfo == null) {
        	
            Intent intent = new Intent();  
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            if(category_id == 4){ 
            	
	            intent.setClass(mContext, CPActivity.class); 
	            intent.putExtra("category_id", "4"); 
            }else if(category_id == 2){
            	
            intent.setClass(mContext, MainActivity.class);
            if (!TextUtils.isEmpty(mSubject) && !"全部科目".equals(mSubject)) {
                intent.putExtra("subject", mSubject);
            }
             intent.putExtra("category", mModule.getRootPath());
            intent.putExtra("category_id", "3");
            }
            else if(category_id == 5 || category_id == 6 || category_id == 10 || category_id == 11){
            	
            	intent.setClass(mContext, MainActivity.class);
            	intent.putExtra("category", "" + category_id);
            	
            }
			mContext.startActivity(intent);
			Log.e("vvvvvintent",""+intent);
       
        }else {
        	// A jwar path, matched in any case, is checked before the categories, so it opens this
        	// external activity in every category. A failed launch is only logged.
        	if(lFileinfo.getPath().toLowerCase().endsWith("jwar")){
        		Intent intent = new Intent();
        		intent.setClassName("com.garsavel.singsound", "com.garsavel.singsound.ui.PCActivity");
        		intent.putExtra("path", lFileinfo.getPath());
        		intent.putExtra("bookName", lFileinfo.getFileName());
        		try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		Log.e("zzj", "name="+lFileinfo.getFileName());
        		return;
        	}
        	
        	// Both category groups pass the path from the first "/同步学习" onward, prefixed with
        	// "f:", e.g. "/sdcard/同步学习/a/b" gives "f:/同步学习/a/b". Only 6 and 10 also add the type
        	// extra. If the first component is not found, the same class is tried under a second
        	// package.
        	if(category_id == 6 || category_id == 10){
        		Intent openIntent = new Intent();        		
        		openIntent.setComponent(new ComponentName("com.garsavel.online_study",  
			  			    "com.garsavel.online_study.activity.BookStudyActivity"));
		  		String openpath = lFileinfo.getPath().substring(lFileinfo.getPath().indexOf("/同步学习")); 
		  		Log.e("zzj","open path ="+openpath);
				openIntent.putExtra("StartArgs", "f:"+openpath); 
				openIntent.putExtra("type", "课本点读");
				try {
					mContext.startActivity(openIntent);	
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					openIntent.setComponent(new ComponentName("com.garsavel.launcher",  
				  			    "com.garsavel.online_study.activity.BookStudyActivity"));
					mContext.startActivity(openIntent);	
				}   
				
				
      
        	}else if(category_id == 5 || category_id == 11){
        		Intent openIntent = new Intent();
        		openIntent.setComponent(new ComponentName("com.garsavel.online_study",  
        				"com.garsavel.online_study.activity.BookStudyActivity"));
        		String openpath = lFileinfo.getPath().substring(lFileinfo.getPath().indexOf("/同步学习")); 
        		Log.e("zzj","open path ="+openpath);
				openIntent.putExtra("StartArgs", "f:"+openpath);
				try {
					mContext.startActivity(openIntent);	
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					openIntent.setComponent(new ComponentName("com.garsavel.launcher",  
		        				"com.garsavel.online_study.activity.BookStudyActivity"));
        			mContext.startActivity(openIntent);	
				}  
				
				
        	}  else {
        		// Every other file goes through viewFile's mount, type and marker checks.
        		viewFile(lFileinfo.getPath());
        	}
        	
        }
       
    }

    @Override
    public String toString() {
        return "FileListControl{" +
                "mContext=" + mContext +
                ", mFileControlListener=" + mFileControlListener +
                ", mFileListView=" + mFileListView +
                ", mListAdapter=" + mListAdapter +
                ", category_id=" + category_id +
                ", mSubject='" + mSubject + '\'' +
                ", mModule=" + mModule +
                ", mOnClickListener=" + mOnClickListener +
                '}';
    }
}

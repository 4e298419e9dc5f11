/*
 * Shows a horizontal strip of game tiles built from exercise items and starts the matching game
 * activity when a tile is tapped, provided a separate game package is installed. When the detail
 * list arrives, items are filtered into mGameList, each item's XML content is parsed for a module
 * type and title, the type is mapped to a game constant stored on the item, and a tile tagged with
 * that item is added. A tap first checks for the game package; if it is absent, a DownloadManager
 * record whose id is kept in shared preferences decides whether to report progress, install an APK
 * already on external storage, or offer the download. The mLaunched flag blocks a second launch
 * until the page resumes, stops or is destroyed.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ChoiceQuestion;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.XMLContentParse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FunHousePage extends ExercisePage implements View.OnClickListener {

	
	private TextView textView1;
	private HorizontalScrollView mScrollView;
	private LinearLayout mGameLinear;
	/**
	 * Items accepted by onDetailInfoLoadOK, in arrival order; addGameLoGoView walks this list to
	 * build the tiles.
	 */
	private ArrayList<ExerciseItem> mGameList;
	private static final int LEFT_MARGIN = 0;
	private static final int LEFT_RIGHT_MARGIN = 0;
	private int mScreenHight;
	
	/**
	 * Set to 0 by initData and by every lifecycle override, and set to 1 by onClick just before it
	 * starts a game activity.
	 */
	private final int ANIMATIONTIME_SHOW = 2000;
	// Guards against launching a game twice before the page is left
	int mLaunched = 0;

	/**
	 * Game type codes used as indexes into mLogoResId and into the fun_house_game_stype string
	 * array, so each value must stay within the bounds of both.
	 */
	public static final int ANGRY_CAT = 0;
	public static final int STONE_WAR_WIZARD = 1;
	public static final int SMELL_SOUND = 2;
	public static final int BEAR_SHOOTERS = 3;
	public static final int BALLOON = 4;
	public static final int FIRE_HAMSTER = 5;
	public static final int EAGER_CATCHES_CHICKEN = 6;
	public static final int AQUARIUS_THE_DEMON = 7;
	/**
	 * Eight logos, one for each type code from 0 to 7, in the same order as the constants above.
	 */
	public static final int[] mLogoResId = {R.drawable.logo, R.drawable.img_tyxpy, R.drawable.img_tyxpy,
		    R.drawable.img_tyxhz, R.drawable.img_tyxpy, R.drawable.img_zc,
		    R.drawable.img_tyxhz2, R.drawable.logo_bpsy };
	
	public FunHousePage(Activity context,IPopupView view) {
		super(context,R.layout.fun_house, view);
		initData();
		initView();
	}
	
	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> list) {
		// An empty list returns early, so no tiles are built and the scroll view is not made
		// visible.
		if (list.size()==0) {
			return;
		}
		for (ExerciseItem item : list) {
			// Items whose title equals this fixed literal never become tiles.
			if(item.mTitle.equals("口语")){
				continue;
			}
			mGameList.add(item);
		}
		addGameLoGoView();
		showAnimation(mScrollView);
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> list) {
		
	}

	private void initData() {
		mLaunched = 0;
		mGameList = new ArrayList<ExerciseItem>();
		DisplayMetrics dm = new DisplayMetrics();
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// The product of heightPixels and density is truncated to an int.
    	mScreenHight = (int)(dm.heightPixels*dm.density);
	}

	private void initView() {
		mScrollView = (HorizontalScrollView) findViewById(R.id.game_scrollview);
		mGameLinear = (LinearLayout) findViewById(R.id.game_linear);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(R.string.quweiwu);
	}

	/**
	 * Returns {type, title} taken from the last "module" start tag in the XML, or null when the
	 * input is null. After a parse or IO error the loop stops and the values found so far are
	 * returned, which may both be null.
	 */
	private String[] parseTypeAndName(String xmlStr) {
		if (xmlStr==null) {
			return null;
		}
		String type = null, title = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(xmlStr.getBytes("utf8")), "UTF-8");
			int eventType = parser.getEventType();
			parser.getText();
			// Other tags and text are skipped, so the attributes of a later module tag overwrite
			// those of an earlier one.
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String module = parser.getName();
					if (module.equals("module")) {
						type = parser.getAttributeValue(null,"type");
						title = parser.getAttributeValue(null,"title");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[]{type,title};
	}

	private void addGameLoGoView() {
		if (mGameLinear==null) {
			return;
		}
		LinearLayout.LayoutParams params;
		LinearLayout gameView;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int i=0;
		for (ExerciseItem item : mGameList) {
			Log.e("FunHouse", "游戏名称："+mGameList.get(i));
			i++;
			// Items without content are skipped, so they get no tile and their mGameType is left
			// unchanged.
			if (item.mContent==null) {
				continue;
			}
			gameView = (LinearLayout) inflater.inflate(R.layout.game_item, null);
			gameView.setClickable(true);
			LinearLayout logoView = (LinearLayout) gameView.findViewById(R.id.game_logo);
			TextView gameNameView = (TextView)gameView.findViewById(R.id.game_name);
			TextView questionStyle = (TextView) gameView.findViewById(R.id.question_style);
			String[] res = parseTypeAndName(item.mContent);
		    // getGameType can return a random result, so it is stored on the item here; onClick
		    // reads this stored value, which keeps the launched game in step with the logo and
		    // name shown on the tile.
		    int gametypeint = getGameType(res[0]);
			item.mGameType = gametypeint;
            logoView.setBackgroundResource(mLogoResId[gametypeint]);
            gameNameView.setText(getGameName(gametypeint));
            questionStyle.setText(res[1]);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// First and last items are matched by reference. With one item, it gets both margins;
			// both margin constants are currently 0.
			if (item==mGameList.get(0)) {
				params.leftMargin = LEFT_MARGIN;
			}else {
				params.leftMargin = LEFT_RIGHT_MARGIN;
			}
			if (item==mGameList.get(mGameList.size()-1)) {
				params.rightMargin = LEFT_MARGIN;
			}
			// The item is kept as the tag so onClick can recover the game type and content from
			// the tapped view.
			gameView.setTag(item);
			gameView.setOnClickListener(this);
			mGameLinear.addView(gameView,params);
		}
	}

	private void showAnimation(View view) {
		view.setVisibility(View.VISIBLE);
	}
	/**
	 * Counts a package as installed when getPackageInfo does not throw NameNotFoundException.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}


	@Override
	public void onStop() {
		mLaunched = 0;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mLaunched = 0;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		mLaunched = 0;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intentBpsy;
		
		// With the game package absent, the page never launches a game and instead works out what
		// to do about the download, then returns.
		if(!isAppInstalled(mContext,"com.garsavel.game")){
            SharedPreferences pref = mContext.getSharedPreferences("downloadcomplete", Activity.MODE_PRIVATE);
			// The key "game" matches the name passed to downAndInstallApk, which stores its
			// enqueue id under that name; 0 is returned when no id has been stored.
			long id = pref.getLong("game", 0);
			DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			Cursor cursor = downloadManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					showDownloadingDialog();
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					showStartDownloadDialog();
					break;
				// Any other status, such as a failed download, drops the old record before
				// offering a fresh download.
				default:
					downloadManager.remove(id);
					showStartDownloadDialog();
					break;
				}
			}else{
				showStartDownloadDialog();
			}
			if (cursor != null) {
				cursor.close();
			}
	        return;
		}

		ExerciseItem item = (ExerciseItem) v.getTag();
		item.mTitle.split("\\/");
		// Each case only runs when mLaunched is 0 and sets it to 1 first, so a second tap before
		// leaving the page does nothing. Failures from startActivity are swallowed, which leaves
		// mLaunched at 1 until the next onResume.
		switch (item.mGameType) {
     	case AQUARIUS_THE_DEMON:
			if (mLaunched==0) {
				mLaunched = 1;
			intentBpsy = new Intent("BaoPingShouYao");
			intentBpsy.putExtra("fileXml", item.mContent);
			try {
				mActivity.startActivity(intentBpsy);
			} catch (Exception e) {
			}
		}
			break;
		
     case EAGER_CATCHES_CHICKEN:
    	 if (mLaunched==0) {
    		 mLaunched = 1;
		intentBpsy = new Intent("LaoYingZhuoXiaoJi");
		intentBpsy.putExtra("fileXml", item.mContent);
		try {
			mActivity.startActivity(intentBpsy);
		} catch (Exception e) {
		}
	}
		break;
    case BEAR_SHOOTERS:
  			 if (mLaunched==0) {
    		 mLaunched = 1;
		         System.out.println("_________"+"BEAR_ARCHER"+"________");
		intentBpsy = new Intent("BearArcher");
		intentBpsy.putExtra("fileXml", item.mContent);
		// Bear shooters and fire hamster also receive the resource URL for "name.mp3" under
		// "audioUrl".
		intentBpsy.putExtra("audioUrl",item.getResUrl("name.mp3"));
		try {
			mActivity.startActivity(intentBpsy);
		} catch (Exception e) {
		}
	      }
		break;
		
    case FIRE_HAMSTER:
		  if (mLaunched==0) {
			  mLaunched = 1;
			  System.out.println("_________"+"FIRE_HAMSTER"+"________");
           intentBpsy = new Intent("DouDiShu");
           intentBpsy.putExtra("fileXml", item.mContent);
           intentBpsy.putExtra("audioUrl",item.getResUrl("name.mp3"));
           try {
			mActivity.startActivity(intentBpsy);
           } catch (Exception e) {
		} 

         }
		
		break;
     case SMELL_SOUND:	  
		   if (mLaunched==0) {
			   mLaunched = 1;
		         System.out.println("_________"+"SMELL_SOUND"+"________");
	            // Smell sound receives parsed ChoiceQuestion objects in a Bundle under "data"
	            // rather than the raw XML.
	            List<ChoiceQuestion> questionList = new XMLContentParse().parse(item);
	            Intent requestIntent = new Intent("WenYinQiWu");
	            Bundle bundles = new Bundle();
	            bundles.putSerializable("data", (Serializable) questionList);
	            requestIntent.putExtras(bundles);
	                try {
		 mActivity.startActivity(requestIntent);
	} catch (Exception e) {	
	}
	  }
	     break;	
		// ANGRY_CAT and STONE_WAR_WIZARD launch nothing.
		default:
			break;
		}
	}

	private String getGameName(int type) {
		// The type code indexes the string array directly, so the array needs an entry for every
		// code from 0 to 7.
		return getResources().getStringArray(R.array.fun_house_game_stype)[type];
	}

	// Type "0" picks one of three games at random
	private int getGameType(String str) {
		// Only the first character is read, as a digit: "2" gives 2 and returns
		// AQUARIUS_THE_DEMON. The string must be non-null and non-empty.
		int typeInt = str.charAt(0) - '0';
		Random random = new Random();
		switch (typeInt) {
		case 0:
			// nextInt(6) yields 0 to 5, giving fire hamster, smell sound and bear shooters two
			// chances in six each; the ANGRY_CAT branch inside is never reached.
			switch (random.nextInt(6)) {
			case 0:
			case 1:
				return FIRE_HAMSTER;
			case 2:
			case 4:
				return SMELL_SOUND;
			case 3:
			case 5:
				return BEAR_SHOOTERS;
			default:
				return ANGRY_CAT;
			}
		case 1:return EAGER_CATCHES_CHICKEN;
		case 2:return AQUARIUS_THE_DEMON;
		default:return ANGRY_CAT;
		}
	}
	
	private void downAndInstallApk(String name,final String apkUrl){
		DownloadManager dowanloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setAllowedOverRoaming(true);
		// The file name is the text after the last '='. If the URL has no '=', lastIndexOf returns
		// -1, so the +1 makes the whole URL the name.
		request.setDestinationInExternalPublicDir("appResource",apkUrl.substring((apkUrl.lastIndexOf("=") + 1)));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		request.setTitle(name);
		request.setDescription("下载完成后请点击打开");
		request.setMimeType("application/vnd.android.package-archive");
		long refernece = dowanloadManager.enqueue(request);
		SharedPreferences sPre = mContext.getSharedPreferences("downloadcomplete",Activity.MODE_PRIVATE);
	    // Saving the id under the given name lets onClick query this download's status later;
	    // commit writes it synchronously.
	    sPre.edit().putLong(name, refernece).commit();
	}
	
	private void showDownloadingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("温馨提示").setMessage("趣味屋游戏组件正在下载，\n下载完后会提示您安装\n请您先使用其他功能，谢谢!")
				.setIcon(com.garsavel.mskt.video.R.drawable.ic_launcher)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					   
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * An APK for the game package already on external storage is installed straight away, and the
	 * dialog is only shown when none is found.
	 */
	private void showStartDownloadDialog(){
		boolean installed = false;
		try {
			installed = findAndInstallFiles(Environment.getExternalStorageDirectory().getCanonicalPath()+"/"+"appResource/", "com.garsavel.game");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(installed){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("温馨提示").setMessage("由于您是第一次使用趣味屋，\n后台需要下载游戏所需组件，\n下载完后会提示您安装\n请您先使用其他功能，谢谢!")
				.setIcon(com.garsavel.mskt.video.R.drawable.ic_launcher)
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts a download; the negative button just
						// closes the dialog.
						downAndInstallApk("game","http://apps.example/apkfilelist/game.apk");
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Searches depth-first and stops at the first .apk file whose archive package name equals
	 * pName, installing it and returning true. A missing or unreadable directory gives a null
	 * listing and returns false.
	 */
	private boolean findAndInstallFiles(String fileAbsolutePath,String pName) {
		
		File file = new File(fileAbsolutePath);
		File[] subFile = file.listFiles();
		if (subFile == null) {
			return false;
		}
		for (int i = 0; i < subFile.length; i++) {
			if (subFile[i].isFile()) {
				if (subFile[i].getPath().toLowerCase().endsWith(".apk")&&pName.equals(getAPKPackageName(mContext, subFile[i].getPath()))) {
					installApp(subFile[i],mContext);
					return true;
				}
			} else {
				if (subFile[i].isDirectory()) {
					if (findAndInstallFiles(subFile[i].getPath(),pName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public String getAPKPackageName(Context ctx, String filePath) {
		String pkgName = null;
		PackageManager pm = ctx.getPackageManager();
		// Reads the package name from the archive without installing it; an archive that cannot be
		// parsed gives null, which never equals pName.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
		if (packageInfo != null)
			pkgName = packageInfo.packageName;
		return pkgName;
	}
	
	public void installApp(File file,Context context) {
		Log.d("FunHouse", "file="+file.getAbsolutePath());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		
		// From Android N on, a FileProvider content URI with a read grant is used, because file
		// URIs shared with other apps raise an exception there; older versions pass the plain file
		// URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		Uri contentUri = FileProvider.getUriForFile(context, "com.garsavel.online_study.nearme.gamecenter.fileprovider", file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(contentUri, type);
		}else {
		intent.setDataAndType(Uri.fromFile(file), type);
		}
		
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

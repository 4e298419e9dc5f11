/*
 * Lists ExerciseItem videos, reading each item's mContent as XML with a root element named module.
 * getView builds the row title from the neirong file name through getVedioTitle, which also stores
 * that raw name in localVideoName. getView then joins that name to a fixed folder under external
 * storage to decide between two buttons. One plays the local file, and the other plays the URL
 * built from the shipin name, which needs Wi-Fi. Both paths go through playVideo, which wraps the
 * path with getEncodeUrl and sends a video view intent.
 */
package com.garsavel.online_study.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.NetworkStatusManager;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class VideoDirectoryAdapter extends BaseAdapter {

	class ViewHolder {
		TextView bookname;
		Button Playicon;
	}

	/**
	 * Context used for inflation, the network check and starting the player activity.
	 */
	private Context mContext = null;
	private ArrayList<ExerciseItem> mDataList = null;
	private LayoutInflater inflater;
	/**
	 * Set by getVedioTitle as a side effect and read right after it in getView, so the title must
	 * be computed before the local path is built.
	 */
	private String localVideoName;

	public VideoDirectoryAdapter(Context context,
			ArrayList<ExerciseItem> dataList) {
		mContext = context;
		mDataList = dataList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates a row only when no recycled view is given; the holder saved as its tag avoids
		// repeated findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.directoryadapter, null);
			holder = new ViewHolder();

			holder.bookname = (TextView) convertView.findViewById(R.id.bookname);

			holder.Playicon = (Button) convertView.findViewById(R.id.playicon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExerciseItem item = mDataList.get(position);
		String name = getVedioTitle(item);
		holder.bookname.setText(name);

		// The path is computed per bind because localVideoName changes with each item.
		final String vidaoNamePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/黄冈海淀/" + localVideoName;
		Log.e("  Path:", "   vidaoNamePath ========:" + vidaoNamePath);
		// The listener is replaced on every bind, so a recycled button always acts on the current
		// position and path.
		if (!(new File(vidaoNamePath).exists())) {
			Log.e("  视频不存在:", "   点击在线播放 ========:" + vidaoNamePath);
			holder.Playicon.setText("在线播放");
			holder.Playicon.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(com.garsavel.mskt.video.R.drawable.button_generalbule2);
					// The item is read again at click time by position rather than captured, so it
					// reflects mDataList when the button is pressed.
					ExerciseItem item = mDataList.get(position);

					String aviName = getVedioName(item);
					String aviUrl = item.getVideoUrl(aviName);
					Log.e("aviUrl", "   aviUrl  : " + aviUrl + "     aviName :  "
							+ aviName);

					// Online playback needs Wi-Fi; otherwise a warning dialog is shown and nothing
					// plays.
					if (!NetworkStatusManager.checkIsWifi(mContext)) {
						NetworkStatusManager.showNetWraningDialog(mContext);
					} else {
						// A null URL, for example from a parse failure or a missing shipin
						// element, makes the click do nothing.
						if (null != aviUrl){
							playVideo(aviUrl);
						}
					}
				}
			});

		} else {
			Log.e("  视频存在:", "   本地播放 ========:" + vidaoNamePath);
			holder.Playicon.setText("本地播放");
			holder.Playicon.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo(vidaoNamePath);
				}
			});
		}

		return convertView;
	}

	// reader that does not resolve external entities
	private static SAXReader createReader() {
		// Turning off external general and parameter entities stops the parser from fetching
		// outside resources named in the XML. If either feature is rejected, the exception is
		// printed and the reader is returned as it is.
		SAXReader xmlReader = new SAXReader();
		try {
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return xmlReader;
	}

	/**
	 * Returns the text of the root's shipin child. The result is null when mContent fails to
	 * parse, when the root is not named module, or when that child is absent.
	 */
	public static String getVedioName(ExerciseItem item) {
		SAXReader xmlReader = createReader();
		Document doc;
		try {
			doc = xmlReader.read(new StringReader(item.mContent));
		} catch (DocumentException e1) {
			e1.printStackTrace();
			return null;
		}
		Element root = doc.getRootElement();

		if (root != null && root.getName().equals("module")) {
			return root.elementText("shipin");
		}

		return null;
	}

	// title is the first and last word of the file name without extension
	private String getVedioTitle(ExerciseItem item) {
		SAXReader xmlReader = createReader();
		// Returns "unknown" for a null item or content, and "not module" for another root name.
		String name = "unknown";
		localVideoName = null;
		if (item != null && item.mContent != null) {
			Document doc;
			try {
				doc = xmlReader.read(new StringReader(item.mContent));
			} catch (DocumentException e1) {
				e1.printStackTrace();
				return null;
			}
			Element root = doc.getRootElement();
			if (root != null && root.getName().equals("module")) {
				name = root.elementText("neirong");
				Log.e("tester", "name: " + name);
				localVideoName = name;
				if (name == null)
					return "unknown";

				// Only the last dot counts, so "a.b.mp4" keeps "a.b".
				int iEnd = name.lastIndexOf('.');
				String nName = name;
				if (iEnd != -1)
					nName = name.substring(0, iEnd);
				// For example, "Unit 3 Lesson 2 Fractions.mp4" becomes "Unit Fractions", and
				// "intro.avi" gives "intro intro". With leading whitespace, split yields an empty
				// first element, so " Unit 3.mp4" gives " 3", which is trimmed to "3".
				String[] split = nName.split("\\s+");
				nName = split[0] + " " + split[split.length - 1];

				name = nName;
				Log.e("name:", "name: " + nName);
			} else {
				name = "not module";
			}
		}
		name = name.trim();

		return name;
	}

	public void playVideo(String vidaoNamePath) {
		// Both local paths and remote URLs go through getEncodeUrl, so the intent always carries
		// the wrapped address rather than the raw one.
		String playurl = getEncodeUrl(vidaoNamePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri uri = Uri.parse(playurl);
		Log.e("  Uri", "=======uri====:" + uri);
		intent.setDataAndType(uri, "video/*");
		// A new task is required because startActivity is called on a plain Context that may not
		// be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.gallery3d");
		// If the targeted player package has no matching activity, the exception is printed and
		// nothing else happens.
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private String getEncodeUrl(String uri) {
		if (uri == null)
			return null;
		String source = uri.toLowerCase(Locale.CHINA);
		String schema = "file";
		boolean posHttp = source.startsWith("http://");
		if (posHttp) {
			schema = "http";
			uri = uri.substring("http://".length());
		} else {
			// Any other prefix, https included, leaves the schema as file and the whole string as
			// the url value.
			boolean posFile = source.startsWith("file://");
			if (posFile) {
				uri = uri.substring("file://".length());
			}
		}
		try {
			StringBuffer url = new StringBuffer();
			url.append("http://127.0.0.1:8100/EncMedia/playvideo?");
			url.append("schema=").append(schema).append("&");
			// URLEncoder uses form encoding, so "/sdcard/a b.mp4" becomes "%2Fsdcard%2Fa+b.mp4".
			url.append("url=").append(URLEncoder.encode(uri, "utf-8"));
			return url.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}

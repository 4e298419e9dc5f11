/*
 * Holds one exercise built from server JSON and turns resource names into fetchable URLs. build()
 * or fill() copy id, title, content and resource paths, then endBuild() derives the click-read
 * public path from the web resource path. fill() also reads the content as XML to pick up the
 * module title and its sound. getResUrl sends xml, jpg, png and mp3 resources of a locally stored
 * exercise, and public voices, to the loopback server on port 8099, and all other resources to a
 * URL built from the web resource path.
 */
package com.garsavel.online_study.util;

import android.text.TextUtils;
import android.util.Xml;

import com.garsavel.online_study.service.LocalPubVoiceProvider;
import com.garsavel.online_study.service.WebService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExerciseItem implements Serializable {

    private static final long serialVersionUID = 8391611762728901609L;
    // cour_exercise id
    public String mId = null;
    public String mTitle = null;
    public String mContent = null;

    public int mStateCode;
    // web resource path
    public String mWebResPath = null;
    // local resource path
    private String mLocalResPath = null;
    // web public resource path of ClickRead
    private String mWebResPathForReadClickPublic = null;
    // whether the content info was already fetched
    public boolean mbGotContentInfo = false;
    /**
     * The menu entry passed to build(); fill() leaves it as it is.
     */
    public MenuItem mMenuItem = null;
    
    public int mGameType;

    public int starNum = 0;
    public int mJuZiNum = 0;
    public int mJuDaoDuNum = 0;
    public int mDaoDuNum = 0;
    public int mZiRanDuanNum = 0;

    public String mSound = null;

    @Override
    public String toString() {
        return mId + "," + mTitle + "," + mContent;
    }

    public int getmStateCode() {
        return mStateCode;
    }

    public void setmStateCode(int mStateCode) {
        this.mStateCode = mStateCode;
    }

    public String getmTitle() {
        return mTitle;
    }
    
    public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * "id" and "title" are required and throw JSONException when missing; "content" and "res_path"
     * are optional, and the local resource path is only set by fill().
     */
    public static ExerciseItem build(JSONObject data, MenuItem menu)
            throws JSONException {
        ExerciseItem ret = new ExerciseItem();
        ret.mId = data.getString("id");
        ret.mMenuItem = menu;
        ret.mTitle = data.getString("title");

        if (data.has("content")) {
            ret.mbGotContentInfo = true;
            ret.mContent = data.getString("content");
        }

        if (data.has("res_path")) {
            ret.mWebResPath = data.getString("res_path");
        }

        ret.endBuild();
        return ret;
    }

    /**
     * Returns {title, sound} taken from the attributes of the first start tag when it is "module";
     * for any other first tag both are null. Null is returned only if the text cannot be encoded.
     */
    private String[] parseTitle(String xml) {
        byte[] buffer = null;
        try {
            buffer = xml.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        if (buffer == null) {
            return null;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        XmlPullParser parser = Xml.newPullParser();
        String title = null;
        String sound = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            boolean end = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("module")) {
                        title = parser.getAttributeValue(null, "title");
                        sound = parser.getAttributeValue(null, "yuyin");
                    }
                    // only the first start tag is inspected
                    end = true;
                    break;
                }

                if (end) {
                    break;
                } else {
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] ret = new String[2];
        ret[0] = title;
        ret[1] = sound;

        return ret;
    }

    /**
     * Scans forward to the first "yuyin" element and returns its text, or null if there is none or
     * parsing fails.
     */
    private String parseYuYinTag(String str) {
        byte[] buffer = null;
        try {
            buffer = str.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        if (buffer == null) {
            return null;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        XmlPullParser parser = Xml.newPullParser();
        String value = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            boolean end = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("yuyin")) {
                        value = parser.nextText();
                        end = true;
                    }
                    break;
                }

                if (end) {
                    break;
                } else {
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    public void fill(JSONObject data) throws JSONException {
        if (data.has("content")) {
            mbGotContentInfo = true;
            mContent = data.getString("content");

            // Parsed title and sound replace the current ones only when found, so a JSON title
            // survives content without a module title.
            String[] parseRet = parseTitle(mContent);
            if (parseRet != null && parseRet.length >= 2) {
                if (parseRet[0] != null) {
                    mTitle = parseRet[0];
                }
                if (parseRet[1] != null) {
                    mSound = parseRet[1];
                }
            }

            // Falls back to a "yuyin" element in the content when the module tag has no sound
            // attribute.
            if (TextUtils.isEmpty(mSound)) {
                mSound = parseYuYinTag(mContent);
            }
        }

        if (data.has("res_path")) {
            mWebResPath = data.getString("res_path");
        }

        if (data.has("local_res_path")) {
            mLocalResPath = data.getString("local_res_path");
        }

        endBuild();
    }

    /**
     * Called by both build() and fill(). The result keeps everything up to and including the slash
     * before "/book/" plus "ClickReadPublic": "a/book/x" gives "a/ClickReadPublic"; without
     * "/book/" the index is -1 and the result is just "ClickReadPublic".
     */
    public void endBuild() {
        if (!TextUtils.isEmpty(mWebResPath)) {
            int pos = mWebResPath.indexOf("/book/");
            mWebResPathForReadClickPublic = mWebResPath.substring(0, pos + 1)
                    + "ClickReadPublic";
        }
    }

    private String getResUrlWeb(String res) {
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        if (TextUtils.isEmpty(mWebResPath)) {
            return null;
        }

        String ext = "other";
        // check the last dot
        int dotIndex = ((-1 == (dotIndex = res.lastIndexOf('.'))) ? 0 : dotIndex);
        if (dotIndex > 0/* must be not the 0 position! */) {
            ext = res.substring(dotIndex + 1);
        }

        ext = ext.toLowerCase();
        String name = res;
        if (dotIndex > 0) {
            // Only the extension is lowercased: "041810.MP3" becomes name "041810.mp3" with ext
            // "mp3".
            name = res.substring(0, dotIndex) + "." + ext;
        }

        StringBuilder sb = new StringBuilder(mWebResPath);
        // /mp3/04/041810.mp3

        String str = "/" + ext + "/" + name;
        try {
            // The whole "/mp3/041810.mp3" part is URL-encoded, slashes included, and sent as the
            // name query value after the web resource path.
            str = URLEncoder.encode(str, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        sb.append("&name=").append(str);

        return sb.toString();
    }

    public String getResUrl(String resName) {
        // Public voice resources take precedence; if no URL can be built for them, the normal
        // lookup below still runs.
        if (LocalPubVoiceProvider.isLocalPubVoice(resName)) {
            String ret = getLocalPubVoiceResUrl(resName);
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        }

        boolean isLocal = false;
        if (!TextUtils.isEmpty(mLocalResPath)) {
            if (resName.lastIndexOf('.') > 0) {
                String ext = resName.substring(resName.lastIndexOf('.') + 1);
                ext = ext.toLowerCase();
                // Extensions are compared case-insensitively, and only these four types are served
                // from local storage; any other type goes to the web URL even when a local path
                // exists.
                if (ext.equals("xml") || ext.equals("jpg") || ext.equals("png")
                        || ext.equals("mp3")) {
                    isLocal = true;
                }
            }
        }

        if (isLocal) {
            // return url
            StringBuilder sb = new StringBuilder(mLocalResPath);
            sb.append("/").append(resName);

            // The local path and the resource name are passed as separate encoded query values to
            // the loopback server on port 8099.
            String retUrl = "http://127.0.0.1:8099/wtb/getResource?";
            try {
                retUrl = retUrl + "path="
                        + URLEncoder.encode(mLocalResPath, "utf8");
                retUrl = retUrl + "&id=" + URLEncoder.encode(resName, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return retUrl;
        } else {
            return getResUrlWeb(resName);
        }
    }

    private String getLocalPubVoiceResUrl(String resId) {
        String retUrl = "http://127.0.0.1:8099/wtb/getResource?";
        try {
            retUrl = retUrl
                    + "path="
                    + URLEncoder.encode(
                            LocalPubVoiceProvider.getLocalPubVoicePath(),
                            "utf8");
            retUrl = retUrl + "&id=" + URLEncoder.encode(resId, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure gives an empty string, not null, so callers that check only for
            // null get an unusable URL.
            return "";
        }

        return retUrl;
    }

    public String getClickReadPublicResUrl(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // Same extension rule as for web resources, but the case is kept as given.
        String ext = "other";
        // check the last dot
        int dotIndex = ((-1 == (dotIndex = name.lastIndexOf('.'))) ? 0
                : dotIndex);
        if (dotIndex > 0/* must be not the 0 position! */) {
            ext = name.substring(dotIndex + 1);
        }

        if (TextUtils.isEmpty(mWebResPathForReadClickPublic)) {
            return null;
        }

        StringBuilder sb = new StringBuilder(mWebResPathForReadClickPublic);
        // Resources are grouped by up to the first six characters of the name: "041810.mp3" maps
        // to "/mp3/" + encoded "041810" + "/" + encoded "041810.mp3".
        String str = "/" + ext + "/" + UriUtil.encode(name.substring(0, Math.min(6, name.length())))
                + "/" + UriUtil.encode(name);
        sb.append(str);

        return sb.toString();
    }
    
    public String getVideoUrl(String name)
    {
        return WebService.getVideoUrl(name);
    }
    
}

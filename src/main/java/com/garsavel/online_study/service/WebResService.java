/*
 * Serves the study app's book data from book files on the device. A storage scan collects the .JXW
 * files and opens each one briefly to read its publish XML. It keeps one parser for each book that
 * opens and parses, and the grade, subject, publisher and book lists are built from those parsers.
 * setLocalPath opens one book as the shared current engine, and the menu, exercise and resource
 * methods read from it under the class lock. Two embedded HTTP servers expose the data: port 8099
 * serves the open book's resources through getLocalRes, and port 8100 relays encrypted media
 * through the local DecryptServer.
 */
package com.garsavel.online_study.service;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbMenuParser;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.HttpFileServer;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.NameCodeItem;
import com.solnovik.engine.decrypt.DecryptServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the servers, the scanned book list and the open book are shared by
 * the whole process.
 */
public class WebResService extends WebService {

    private static final String TAG = "zzj";

    /**
     * getLocalRes asks this first for each .mp3 name it recognizes, before it looks at the open
     * book, so those voices are served even when no book is open.
     */
    private static LocalPubVoiceProvider mLocalPubVoiceProvider = new LocalPubVoiceProvider();

    // http 服务器相关定义开始

    // 用来提供 JXW/JXWX 文件访问的Handler
    private static final FileRequestHandler mHttpWtbHandler = new FileRequestHandler();
    private static final EncMediaRequestHandler mHttpEncMediaHandler = new EncMediaRequestHandler();

    private static final Map<String, HttpRequestHandler> mHttpHandler = new HashMap<String, HttpRequestHandler>();
    /**
     * Both servers are assigned together in createHttpServer, and a non-null mHttpWtbServer is
     * what marks the pair as already created.
     */
    private static HttpFileServer mHttpWtbServer;
    private static HttpFileServer mHttpEncMediaServer;

    /**
     * Guards only server creation; the book state below uses the class lock held by the
     * synchronized static methods instead.
     */
    private static final Object mHttpServerLock = new Object();

    /**
     * Idempotent: under mHttpServerLock a second call returns at the null check, so ports 8099 and
     * 8100 are bound at most once per process.
     */
    public static void createHttpServer()
    {
        synchronized(mHttpServerLock)
        {
            if (null != mHttpWtbServer)
            {
                return;
            }
            
            mHttpHandler.put("/wtb/*", mHttpWtbHandler);
            mHttpWtbServer = HttpFileServer.create(8099, mHttpHandler);
            mHttpEncMediaServer = HttpFileServer.create(8100,
                    Collections.<String, HttpRequestHandler>singletonMap("/EncMedia/*", mHttpEncMediaHandler));
        }
        
    }
    
    /**
     * Answers /wtb/ requests from the currently open book through getLocalRes; the query names the
     * directory (path) and the entry (id).
     */
    private static class FileRequestHandler implements HttpRequestHandler {

        private static final String TAG = "FileRequestHandler";
        private static final boolean DEBUG = false;

        @Override
        public void handle(HttpRequest req, HttpResponse resp, HttpContext context) 
                throws HttpException, IOException {
            // The whole URI is decoded before it is split at '?', '&' and '=', so an '&' or '='
            // that comes out of decoding also acts as a separator.
            String strUri = URLDecoder.decode(req.getRequestLine().getUri(), "utf8");
            if (DEBUG) {
                dumpRequest(req);
            }

            String fileName = null;
            String strPath = null;

            // 得到path和name参数
            int i = strUri.indexOf('?');
            // Pairs without '=' are skipped, key names match ignoring case, and a repeated key
            // keeps its last value. Example: /wtb/x?path=/sdcard/book&id=p1.jpg gives strPath
            // /sdcard/book and fileName p1.jpg.
            if (i != -1) 
            {
                Log.e("lyx", "FileRequestHandler-uri-" + strUri);
                String strFile = strUri.substring(i + 1);
                
                String strPairs[] = strFile.split("&");
                for (String s: strPairs) {
                    int iEqual = s.indexOf('=');
                    if (iEqual == -1) {
                        continue;
                    }

                    String strName = s.substring(0, iEqual);

                    if (strName.compareToIgnoreCase("path")==0) {
                        strPath = s.substring(iEqual+1);
                    } else if (strName.compareToIgnoreCase("id")==0) {
                        fileName = s.substring(iEqual+1);    
                    }
                }
            }

            // Both parameters are required; a request missing either one gets 403 with no body.
            if (null == strPath || null == fileName) {
                resp.setStatusCode(HttpStatus.SC_FORBIDDEN);
                return;
            }

            // Joined as path/id, so the example above asks getLocalRes for /sdcard/book/p1.jpg,
            // which takes p1.jpg as the entry name and jpg as its type.
            String str = strPath+"/" + fileName;
            Log.e("lyx", "FileRequestHandler-path-" + str);

            // getLocalRes returns null when no book is open, when the suffix is not one it serves,
            // or when the engine lacks the entry; each of these becomes 404.
            byte[] aData = WebResService.getLocalRes(str);
            if (null == aData) {
                resp.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }

            Log.e(TAG, "name: " + strPath +", length: " + aData.length + ", status: " + resp.getStatusLine().getStatusCode());

            // The whole resource is already in memory, so its length is known up front and is sent
            // both on the entity and as an explicit Content-Length header.
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContentType("application/octet-stream");
            entity.setContentLength(aData.length);
            entity.setContent(new ByteArrayInputStream(aData));

            resp.addHeader("Content-Length", Integer.toString(aData.length));
            resp.setEntity(entity);
            resp.setStatusCode(HttpStatus.SC_OK);

            if (DEBUG) {
                dumpResponse(resp);
            }
        }

        /**
         * These debug helpers run only while DEBUG is true; each logs every header's name and
         * value in order.
         */
        private void dumpRequest(HttpRequest req) {
            Header hdrs[] = req.getAllHeaders();
            for (int i = 0; i < hdrs.length; i++) {
                Log.e(TAG, "dumpRequest, header[" + i + "]"
                        + ", name: " + hdrs[i].getName() + ", value: " + hdrs[i].getValue());
            }
        }

        private void dumpResponse(HttpResponse resp) {
            Header hdrs[] = resp.getAllHeaders();
            for (int i = 0; i < hdrs.length; i++) {
                Log.e(TAG, "dumpResponse, header[" + i + "]"
                        + ", name: " + hdrs[i].getName() + ", value: " + hdrs[i].getValue());
            }
        }
    }

    // 用来提供加密多媒体文件的Handler
    private static class EncMediaRequestHandler implements HttpRequestHandler {

        private static final String TAG = "EncMediaRequestHandler";

        /**
         * "?schema=<http|file>&url=<urlencoded>": the media is read and decrypted by DecryptServer,
         * whose handler takes "/http://..." as a remote URL and any other path as a local file. A
         * file that is missing or not on a storage volume (DecryptServer.isOnStorage) gives 404.
         */
        @Override
        public void handle(HttpRequest req, HttpResponse resp, HttpContext context) 
                throws HttpException, IOException {
            // Decoded whole before the split, as in FileRequestHandler. Callers encode a query
            // inside url twice, so it stays in url here and an http url is decoded once more below.
            String strUri = URLDecoder.decode(req.getRequestLine().getUri(), "utf8");
            String strSchema = null;
            String strUrl = null;
            int i = strUri.indexOf('?');
            if (i != -1) {
                for (String s: strUri.substring(i + 1).split("&")) {
                    int iEqual = s.indexOf('=');
                    if (iEqual == -1) {
                        continue;
                    }
                    String strName = s.substring(0, iEqual);
                    if (strName.compareToIgnoreCase("schema")==0) {
                        strSchema = s.substring(iEqual+1);
                    } else if (strName.compareToIgnoreCase("url")==0) {
                        strUrl = s.substring(iEqual+1);
                    }
                }
            }
            if (null == strSchema || null == strUrl) {
                resp.setStatusCode(HttpStatus.SC_FORBIDDEN);
                return;
            }

            String strSource;
            if (strSchema.equalsIgnoreCase("http")) {
                strSource = "http://" + Uri.decode(strUrl);
            } else if (new File(strUrl).isFile() && DecryptServer.isOnStorage(new File(strUrl))) {
                // DecryptServer's handler decodes a file path once.
                strSource = Uri.encode(strUrl, "/");
            } else {
                resp.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }

            // The decrypted bytes are not buffered: the connection's stream becomes the response
            // entity, so the body streams as DecryptServer produces it. getContentLength gives -1
            // when the relay sends no length, and the entity passes that -1 on as an unknown
            // length.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + DecryptServer.getInstance().getPort() + "/" + strSource).openConnection();
            long length = conn.getContentLength();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContentLength(length);
            entity.setContent(conn.getInputStream());
            resp.setHeader("Content-Type", "video/*");
            resp.setEntity(entity);
            resp.setStatusCode(HttpStatus.SC_OK);
        }
    }

    // http 服务器相关定义结束

    // sd卡上的JXW文件
    private static List<String> mLstFile = null;
    /**
     * Holds one parser per book on storage that opened, had publish XML and accepted both
     * setContent and setLocalPath. It is rebuilt from scratch on every scan and is null when the
     * last scan threw.
     */
    private static List<WebDtbPublishParser> mLstWtbPublishParser = null;
    /**
     * A single engine instance is reused for every file and is opened and closed in turn, so no
     * book stays open here and the shared mWtbEngine is untouched. A file that fails to open is
     * skipped; one that opens but has no publish XML is closed and skipped.
     */
    private static void refreshLstWtbPublishParser() 
    {
        if (null == mLstFile)
        {
            mLstWtbPublishParser = null;
            return;
        }
        mLstWtbPublishParser = new ArrayList<WebDtbPublishParser>();
        // Every file findLocalFile lists is a JXW book, which WebDtbEngine opens.
        BaseEngine engine = new WebDtbEngine();
        for (String file : mLstFile) 
        {
            boolean isOpen = engine.open(file);
            if (isOpen) {
                byte[] data = engine.getPublishXml(); 
                if (data != null)
                {
                    String content = null;
                    try {
                        // Every Java runtime supports UTF-8, so in practice the catch is not
                        // reached and content is set whenever data is non-null.
                        content = new String(data, "UTF-8");
                        Log.e("zzj", "content =" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    WebDtbPublishParser parser = new WebDtbPublishParser();
                    if (parser.setContent(content) && parser.setLocalPath(file))
                    {
                        mLstWtbPublishParser.add(parser);
                    }
                }
                engine.close();
            }
        }
    }
    /**
     * Scans external storage on each call, so a book downloaded since the last call is found. A
     * scan that throws leaves mLstFile null.
     */
    private static void findLocalFile()
    {
        try {
            mLstFile = FileUtil.findFiles(Environment.getExternalStorageDirectory().getCanonicalPath(), ".JXW", true);
        } catch (IOException e) {
            e.printStackTrace();
            mLstFile = null;
        }
        refreshLstWtbPublishParser();       
    }
    
    /**
     * Adds one entry per distinct grade code, in book order. Each parser's code is compared with
     * the mCode of every item already in the list, including items added for earlier books;
     * example: books with grade codes G1, G2, G1 add G1 and G2. Entries already in the passed list
     * also suppress their codes, and a book whose JSON is empty or fails to parse adds nothing.
     */
    private static void fillLocalGradeTermList(ArrayList<NameCodeItem> mLstGradeTerm)
    {
        if (null == mLstWtbPublishParser)
        {// 没有找到可用文件
            return;
        }
        for (WebDtbPublishParser parser : mLstWtbPublishParser)
        {// 一个文件一个parser
            boolean bFind = false;
            for (NameCodeItem gradeTerm : mLstGradeTerm)
            {// 查找年级是否已存在
                if (parser.getGradeCode().equals(gradeTerm.mCode))
                {// 年级已存在
                    bFind = true;
                    break;
                }
            }
            if (bFind)
            {// 年级已存在，跳过
                continue;
            }
            String strGradeJsonStr = parser.getGradeNameCodeItemJSONStr();
            if (TextUtils.isEmpty(strGradeJsonStr))
            {// 无法取得可用年级
                continue;
            }
            try {
                mLstGradeTerm.add(NameCodeItem.build(new JSONObject(strGradeJsonStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same first-seen de-duplication as the grade list, keyed on the subject code.
     */
    private static void fillLocalSubjectList(ArrayList<NameCodeItem> mLstSubject)
    {
        if (null == mLstWtbPublishParser)
        {// 没有找到可用文件
            return;
        }
        for (WebDtbPublishParser parser : mLstWtbPublishParser)
        {// 一个文件一个parser
            boolean bFind = false;
            for (NameCodeItem subject : mLstSubject)
            {// 查找科目是否已存在
                if (parser.getSubjectCode().equals(subject.mCode))
                {// 科目已存在
                    bFind = true;
                    break;
                }
            }
            if (bFind)
            {// 科目已存在，跳过
                continue;
            }
            String strSubjectJsonStr = parser.getSubjectNameCodeItemJSONStr();
            if (TextUtils.isEmpty(strSubjectJsonStr))
            {// 无法取得可用科目
                continue;
            }
            try {
                mLstSubject.add(NameCodeItem.build(new JSONObject(strSubjectJsonStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same first-seen de-duplication as the grade list, keyed on the publisher code.
     */
    private static void fillLocalPublishingList(ArrayList<NameCodeItem> mLstPublishing)
    {
        if (null == mLstWtbPublishParser)
        {// 没有找到可用文件
            return;
        }
        for (WebDtbPublishParser parser : mLstWtbPublishParser)
        {// 一个文件一个parser
            boolean bFind = false;
            for (NameCodeItem publishing : mLstPublishing)
            {// 查找出版社是否已存在
                if (parser.getPublishCode().equals(publishing.mCode))
                {// 出版社已存在
                    bFind = true;
                    break;
                }
            }
            if (bFind)
            {// 出版社已存在，跳过
                continue;
            }
            String strPublishingJsonStr = parser.getPublishNameCodeItemJSONStr();
            if (TextUtils.isEmpty(strPublishingJsonStr))
            {// 无法取得可用出版社
                continue;
            }
            try {
                mLstPublishing.add(NameCodeItem.build(new JSONObject(strPublishingJsonStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Each filter that is non-null and has a non-null code must equal the book's code; a null
     * filter or a null code leaves that field unconstrained. Example: grade G1 with subject and
     * publishing null returns every G1 book. Books are not de-duplicated, so two files with the
     * same publish data yield two items.
     */
    private static void fillLocalBookList(ArrayList<BookItem> mLstBook,
            NameCodeItem gradeTerm, NameCodeItem subject, NameCodeItem publishing)
    {
        if (null == mLstWtbPublishParser)
        {// 没有找到可用文件
            return;
        }
        for (WebDtbPublishParser parser : mLstWtbPublishParser)
        {// 一个文件一个parser
            if ((null != gradeTerm && null != gradeTerm.mCode && !parser.getGradeCode().equals(gradeTerm.mCode))
                || (null != subject && null != subject.mCode && !parser.getSubjectCode().equals(subject.mCode))
                || (null != publishing && null != publishing.mCode && !parser.getPublishCode().equals(publishing.mCode))
                    )
            {// 某个code不同
                continue;
            }
            String strBookJsonStr = parser.getBookItemJSONStr();
            if (TextUtils.isEmpty(strBookJsonStr))
            {// 无法取得可用课本
                continue;
            }
            try {
                mLstBook.add(BookItem.build(new JSONObject(strBookJsonStr)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lists below come from the book files found on external storage (findLocalFile scans again
     * on each call); no server is asked.
     */
    public static ArrayList<NameCodeItem> getGradeTermList() throws UnknownHostException
    {
        ArrayList<NameCodeItem> lstGradeTerm = new ArrayList<NameCodeItem>();
        findLocalFile();
        fillLocalGradeTermList(lstGradeTerm);
        return lstGradeTerm;
    }

    public static ArrayList<NameCodeItem> getSubjectList() throws UnknownHostException
    {
        ArrayList<NameCodeItem> lstSubject = new ArrayList<NameCodeItem>();
        findLocalFile();
        fillLocalSubjectList(lstSubject);
        return lstSubject;
    }

    public static ArrayList<NameCodeItem> getPublishingList() throws UnknownHostException
    {
        ArrayList<NameCodeItem> lstPublishing = new ArrayList<NameCodeItem>();
        findLocalFile();
        fillLocalPublishingList(lstPublishing);
        return lstPublishing;
    }

    /**
     * Because each of these getters rescans storage, fetching grades, subjects, publishers and
     * books in turn walks external storage four times.
     */
    public static ArrayList<BookItem> getBookList(NameCodeItem gradeTerm, NameCodeItem subject,
            NameCodeItem publishing) throws UnknownHostException
    {
        ArrayList<BookItem> lstBook = new ArrayList<BookItem>();
        findLocalFile();
        fillLocalBookList(lstBook, gradeTerm, subject, publishing);
        return lstBook;
    }

    // 在线视频: the named video's address on the server; VideoDirectoryAdapter plays it through 8100.
    private static final String VIDEO_URL = "http://web.example/video/";

    /**
     * A null or empty id gives null. Uri.encode escapes everything outside its unreserved set, '/'
     * included, so the id a b/c yields VIDEO_URL followed by a%20b%2Fc.
     */
    public static String getVideoUrl(String videoId)
    {
        if (TextUtils.isEmpty(videoId))
        {
            return null;
        }
        return VIDEO_URL + Uri.encode(videoId);
    }
    
    /**
     * The currently open book, shared by the menu, exercise and resource methods. Only
     * setLocalPath assigns it, and after an empty path it can remain as a closed engine.
     */
    private static BaseEngine mWtbEngine;
    // 记住本地路径
    private static String mLocalPath = "";
    /**
     * Menu parser for mWtbEngine, built lazily; setLocalPath clears it so that a newly opened
     * book's menu is parsed afresh.
     */
    private static WebDtbMenuParser mMenuParser;

    /**
     * Synchronized on the class, the same lock used by getLocalRes and the other Local methods, so
     * getLocalRes on an HTTP thread never reads through an engine that is being switched. The
     * engine type comes from the path's case-insensitive ending: book.jxw or book.JXWX gets
     * WebDtbEngine, and any other path gets JwfdEngine. An empty path closes the current book, and
     * in every case mLocalPath becomes the path only if the engine then reports it is open.
     */
    public static synchronized void setLocalPath(String path)
    {
        mMenuParser = null;
        
        if (TextUtils.isEmpty(path))
        {// 关闭
            if (null != mWtbEngine)
            {
                mWtbEngine.close();   
            }
        }
        else
        {// 打开
            if (null != mWtbEngine && mWtbEngine.isOpen())
            {
                mWtbEngine.close();
            }
            if (path == null || path.toUpperCase().endsWith("JXW")
                    || path.toUpperCase().endsWith("JXWX"))
            {
                mWtbEngine = new WebDtbEngine();
            }
            else
            { 
                mWtbEngine = new JwfdEngine();
            } 
            mWtbEngine.open(path);
        }
        if (null == mWtbEngine || !mWtbEngine.isOpen())
        {// 本地资源不存在,或资源不合法
            mLocalPath = "";
        }
        else
        {// 资源存在
            mLocalPath = path;
        }
    }

    /**
     * The menu XML is read and parsed only on the first call after a book is opened; later calls
     * reuse mMenuParser. Returns null when the XML is missing, when the parser yields no JSON or
     * when the JSON fails to parse; otherwise it returns the items in array order.
     */
    private static synchronized ArrayList<MenuItem> getBookMenuListLocal(String parent_id,
            int need_type) {
        if (null == mMenuParser &&  null != mWtbEngine)
        {// 目录parser不存在，需要新建
            byte[] data = mWtbEngine.getMenuXml();
            if (data == null)
            {
                Log.e(TAG, "getBookMenuListLocal(): null == data");
                return null;
            }
            String strMenu = null;
            try {
                strMenu = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            Log.e(TAG, "strMenu():" + strMenu);
            mMenuParser = new WebDtbMenuParser();
            mMenuParser.setContent(strMenu);
        }
        
        String strMenuItemsJSONStr = mMenuParser.getMenuList(parent_id, need_type);
        if (TextUtils.isEmpty(strMenuItemsJSONStr))
        {
            Log.e(TAG, "getBookMenuListLocal(): text is empty");
            return null;
        }
        
        try {
            JSONArray json_array = new JSONArray(strMenuItemsJSONStr);
            int iCount = json_array.length();
            ArrayList<MenuItem> lstMI = new ArrayList<MenuItem>(iCount);
            for (int i = 0; i < iCount; i++)
            {// 逐个解析目录
                lstMI.add(MenuItem.build(json_array.getJSONObject(i), null));
            }
            return lstMI;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<MenuItem> getBookMenuList(String parent_id,
            int need_type) throws UnknownHostException {

        // Returns null when no book is open, the same value getBookMenuListLocal uses for its
        // failures.
        if (null != mWtbEngine && mWtbEngine.isOpen()) {// 本地资源存在
            return getBookMenuListLocal(parent_id, need_type);
        }

        return null;
    }

    /**
     * Returns 0 after filling itemExercise, or -5 on any failure. A 课本点读 item always reads
     * page.xml from the click-read area and ignores mId; any other type reads <mId>.xml from the
     * sync area, so id 12 reads 12.xml.
     */
    private static synchronized int getExerciseDetailInfoLocal(ExerciseItem itemExercise)
    {
        Log.e(TAG, "getExerciseDetailInfoLocal: "+itemExercise.mMenuItem.mType);
        boolean isCRType = itemExercise.mMenuItem.mType.equals("课本点读");
        byte[] data = null;
        String content = null;
        if (null != mWtbEngine) {
            Log.e(TAG, "getExerciseDetailInfoLocal(): mId:" + itemExercise.mId+",isCRType="+isCRType);

            if(isCRType)
            {
                data = mWtbEngine.getCRXml("page.xml");
            }else{
                data = mWtbEngine.getSynXml(itemExercise.mId + ".xml");
            }
            Log.e(TAG, "data: "+data);
            if (data == null)
            {
                Log.e(TAG, "getExerciseDetailInfoLocal(): null == data");
                return -5;
            }
        }
        try
        {
            // Only 考试系统 content is decoded as UTF-8, and every other type, 课本点读 included, is
            // decoded as GBK. If there is no engine, data is still null here, the String
            // constructor throws, and the catch returns -5.
            if (itemExercise.mMenuItem.mType.equals("考试系统"))
            {
                content = new String(data, "UTF-8");
            } else {
                content = new String(data, "GBK");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
        
        // The click-read root gets /ClickRead appended, so resource paths built under it carry the
        // /ClickRead/ segment that getLocalRes uses to choose the getCR methods.
        String local_res_path = mLocalPath;
        if(isCRType)
            local_res_path =  local_res_path+"/ClickRead";
        
        // itemExercise.fill receives the decoded XML text under content and the resource root
        // under local_res_path.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("content", content);
            obj.put("local_res_path", local_res_path);

            itemExercise.fill(obj);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return -5;
        }
        Log.e(TAG, "obj="+obj);
        return 0;
    }
    
    /**
     * When no book is open this returns 0 without filling itemExercise, which is the same code as
     * success.
     */
    public static int getExerciseDetailInfo(ExerciseItem itemExercise) throws UnknownHostException
    {
        if (null != mWtbEngine && mWtbEngine.isOpen()) {// 本地资源存在
            return getExerciseDetailInfoLocal(itemExercise); 
        }
        return 0;
    }

    /**
     * Always reads <mId>.xml from the sync area, whatever the menu type, with the same UTF-8 or
     * GBK choice as getExerciseDetailInfoLocal.
     */
    private static synchronized String getExercisePageLocal(ExerciseItem itemExercise)
    {    
        String content = null;
        byte[] data = null;
        if (null != mWtbEngine)
        {
            data = mWtbEngine.getSynXml(itemExercise.mId + ".xml");
        }
        if (data == null)
        {
            Log.e(TAG, "getExerciseDetailInfoLocal(): null == data");
            return null;
        }
        try
        {
            if (itemExercise.mMenuItem.mType.equals("考试系统"))
            {
                content = new String(data, "UTF-8");
            } else {
                content = new String(data, "GBK");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        
        Log.e(TAG, " mId =" + itemExercise.mId + ",content:" + content);
        
        // Returns the text of the first direct child of the root named neirong, where dom4j
        // getText leaves out the text of nested elements. With no such child the whole XML string
        // is returned, and malformed XML gives null. Example: <r><neirong>abc</neirong></r>
        // returns abc, while an empty neirong returns an empty string rather than the full
        // content.
        SAXReader reader = new SAXReader();
        String temp = null;
        try
        { // 将字符创转文档
            Document documnet = reader.read(new StringReader(content));
            Element rootElm = documnet.getRootElement();
            List<Element> childElements = rootElm.elements();
            
            // 遍历根节点的所有子节点
            for (Element child : childElements)
            {
                if (child.getName().equals("neirong"))
                {
                    temp = child.getText();
                    break;
                }
            }
        }catch (DocumentException e) { // 格式错误
            Log.e(TAG, "getExercisePageLocal: DocumentException:" + temp);
            e.printStackTrace();
            return null;
        }
        Log.e(TAG, "getExercisePageLocal: ret" + temp);
        if (temp == null)
        {
            return content;
        } else {
            return temp;
        }
    }
    
    public static String getExercisePage(ExerciseItem itemExercise)
            throws UnknownHostException
    {
        // Returns null when no book is open, as it does for a missing entry or malformed XML.
        if (null != mWtbEngine && mWtbEngine.isOpen())
        {// 本地资源存在
            return getExercisePageLocal(itemExercise); 
        }
        return null;
    }
    
    
    // 根据路径判断是否为本地资源
    public static boolean isLocalResPath(String url)
    {
        // A plain string-prefix test against the path of the last successful setLocalPath; no file
        // is checked.
        return !TextUtils.isEmpty(url) && url.startsWith(mLocalPath);
    }

    /** 得到本地资源数据 */
    public static synchronized byte[] getLocalRes(String path) 
    {
        byte[] data = null;

        // 获得文件名和文件类型
        int pos = path.lastIndexOf('/');
        if (pos < 0) 
        {
            return null;
        }
        String name = path.substring(pos+1);
        pos = path.lastIndexOf('.');
        if (pos <0)
        {
            return null;
        }
        String suffix = path.substring(pos+1).toLowerCase();
        // *课堂同步音频* 优先从本地公共语音获取
        if (suffix.equals("mp3") && LocalPubVoiceProvider.isLocalPubVoice(name))
        {
            data = mLocalPubVoiceProvider.getData(name);
            if (data != null) { return data;}
        }
        
        if (null == mWtbEngine || !mWtbEngine.isOpen())
        {
            return null;
        }

        // Only xml, jpg, png and mp3 are served from either area; any other suffix leaves data
        // null.
        if (path.contains("/ClickRead/")) 
        {
            // *课本点读* xml (单词表和领读句子字典), jpg, png, mp3
            if(suffix.equals("xml") )
            {
                data = mWtbEngine.getCRXml(name);
            }
            else if(suffix.equals("jpg"))
            {
                data = mWtbEngine.getCRJpg(name);
            }
            else if(suffix.equals("png"))
            {
                data = mWtbEngine.getCRPng(name);
            }
            else if(suffix.equals("mp3"))
            {
                data = mWtbEngine.getCRMp3(name);
            }
        }
        else
        { // *所有的页图片(放大和小页图片), 非课本部分的三种语音*
            if(suffix.equals("xml"))
            {
                data = mWtbEngine.getSynXml(name);
            }
            else if(suffix.equals("jpg"))
            {
                data = mWtbEngine.getSynJpg(name);
            }
            else if(suffix.equals("png"))
            {
                data = mWtbEngine.getSynPng(name);
            }
            else if(suffix.equals("mp3"))
            {
                data = mWtbEngine.getSynMp3(name);
            }
        }

        return data;
    }

    /**
     * Opens its own temporary engine and closes it afterwards, so it reads a cover from any book
     * file without touching mWtbEngine or taking the class lock. The engine choice follows
     * setLocalPath's suffix rule, and a null path takes the JwfdEngine branch. Returns null when
     * the file does not open.
     */
    public static byte[] getLocalWtbCoverImg(String path)
    {
        byte[] data;
        BaseEngine engine;
        if (null != path
                && (path.toUpperCase().endsWith("JXW") || path.toUpperCase().endsWith("JXWX")))
        {
            engine = new WebDtbEngine();
        }
        else
        {
            engine = new JwfdEngine();
        }
        if (engine.open(path))
        {
            data = engine.getCoverImg();
            engine.close();
        }
        else
        {
            data = null;
        }
        return data;
    }



}

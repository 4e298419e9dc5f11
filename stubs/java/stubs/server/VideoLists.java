package stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video module's lists, from the folder data/video:
 * <pre>
 *   types.json   [{"id","name"}]  resource categories            /api/jxwdownload/type/list
 *   books.json   [{"id","name","fileSize","imageUrl","publishName","publisherId","bookId",
 *                  "subjectName","gradeName"}]                    /api/jxwdownload/filebook2
 *   files.json   [{"id","fileName","fileSize","typeName","fileType","bookId","isbn","pageName",
 *                  "publishName","publisherId","subjectName","gradeName","filePath","orderIndex"}]
 *                      /api/jxwdownload/filelist2, /api/download/filelist2, /api/jxwdownload/search2,
 *                      /api/jwar/video/list
 * </pre>
 * grade/list, subject/list and publisher/list give the {"id","name"} of the grades, subjects and
 * publishers (ids: position in order of first appearance, publishers their publisherId) of the
 * books that match the other filters. The book and file lists filter by every parameter they share
 * a key with (subjectName, gradeName, publisherId, bookId or fileBook, fileType or fileTypeId,
 * isbn; keyword in the name), sort by sidx (file_name, order_index) and page with page&amp;limit or
 * start&amp;limit. A file also carries the other key names its readers use (typeStr, subjectStr,
 * gradeAnStr, publishStr).
 * A file's address needs, in the "token" header, a token the sign-in server issued (Account),
 * else the answer is code 401: /url (resId: a files.json id) and /api/jwfd/baseapp/url (filePath:
 * a file under data/video/files) give code 0 with data.url, the file's URL on the host asked
 * (/files/&lt;path&gt;), and data.downloadId (the id); /start (downloadId) gives code 0. An unknown
 * id or path gives code 1.
 */
final class VideoLists {
    private static final String NOT_SIGNED_IN = "{\"code\":401,\"msg\":\"未登录\"}";
    private static final String NO_FILE = "{\"code\":1,\"msg\":\"没有此文件\"}";

    private final File dir;
    private final Account account;

    VideoLists(File dir, Account account) {
        this.dir = dir;
        this.account = account;
    }

    void handle(StubServer.Exchange ex, String path, Map<String, String> q) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        List<Map<String, Object>> books = StubServer.list(new File(dir, "books.json"));
        Object data;
        if (path.endsWith("/type/list")) {
            data = StubServer.list(new File(dir, "types.json"));
        } else if (path.endsWith("/grade/list")) {
            data = names(filter(books, q, "gradeName"), "gradeName", null);
        } else if (path.endsWith("/subject/list")) {
            data = names(filter(books, q, "subjectName"), "subjectName", null);
        } else if (path.endsWith("/publisher/list")) {
            data = names(filter(books, q, "publisherId"), "publishName", "publisherId");
        } else if (name.equals("filebook2")) {
            data = page(filter(books, q, null), q, null);
        } else if (name.equals("filelist2") || name.equals("search2") || path.equals("/api/jwar/video/list")) {
            List<Map<String, Object>> files = filter(StubServer.list(new File(dir, "files.json")), q, null);
            for (Map<String, Object> f : files) {
                f.put("typeStr", f.get("typeName"));
                f.put("subjectStr", f.get("subjectName"));
                f.put("gradeAnStr", f.get("gradeName"));
                f.put("publishStr", f.get("publishName"));
            }
            if (path.equals("/api/jwar/video/list")) {
                data = files;
            } else {
                Map<String, Object> paged = page(files, q, q.get("sidx"));
                Map<String, Object> root = new LinkedHashMap<String, Object>();
                root.put("code", 0L);
                root.put("data", paged);
                // the preset readers (DownloadService, DownFdActivity) read the list at the root
                root.put("list", paged.get("list"));
                StubServer.sendJson(ex, Json.write(root));
                return;
            }
        } else if (name.equals("url") || name.equals("start")) {
            if (!account.signedIn(ex)) {
                StubServer.sendJson(ex, NOT_SIGNED_IN);
                return;
            }
            boolean base = path.equals("/api/jwfd/baseapp/url");
            String id = q.get(base ? "filePath" : name.equals("url") ? "resId" : "downloadId");
            String file = base && new File(dir, "files/" + id).isFile() ? id : null;
            for (Map<String, Object> f : StubServer.list(new File(dir, "files.json"))) {
                if (!base && String.valueOf(f.get("id")).equals(id)) {
                    file = (String) f.get("filePath");
                }
            }
            if (file == null) {
                StubServer.sendJson(ex, NO_FILE);
                return;
            }
            Map<String, Object> address = new LinkedHashMap<String, Object>();
            address.put("url", "http://" + ex.header("Host") + "/files/" + encode(file));
            address.put("downloadId", id);
            data = name.equals("url") ? address : null;
        } else {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("code", 0L);
        root.put("data", data);
        StubServer.sendJson(ex, Json.write(root));
    }

    /** A data path as a URL path: each name %-escaped in UTF-8. */
    private static String encode(String path) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("/")) {
            b.append(b.length() == 0 ? "" : "/").append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        }
        return b.toString();
    }

    /** The entries that match every filter parameter given, except the one named by skip. */
    private static List<Map<String, Object>> filter(List<Map<String, Object>> all, Map<String, String> q, String skip) {
        String[][] params = {
                {"subjectName", "subjectName"}, {"gradeName", "gradeName"}, {"publisherId", "publisherId"},
                {"bookId", "bookId"}, {"fileBook", "bookId"}, {"fileType", "fileType"},
                {"fileTypeId", "fileType"}, {"isbn", "isbn"}};
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : all) {
            boolean ok = true;
            for (String[] p : params) {
                String want = q.get(p[0]);
                if (want != null && !want.isEmpty() && !p[1].equals(skip) && e.containsKey(p[1])
                        && !want.equals(String.valueOf(e.get(p[1])))) {
                    ok = false;
                }
            }
            String keyword = q.get("keyword");
            if (keyword != null && !keyword.isEmpty()) {
                Object n = e.containsKey("fileName") ? e.get("fileName") : e.get("name");
                ok &= String.valueOf(n).contains(keyword) || keyword.equals(String.valueOf(e.get("isbn")));
            }
            if (ok) {
                out.add(e);
            }
        }
        return out;
    }

    /** [{"id","name"}] of the distinct values of key, the id from idKey or the position. */
    private static List<Object> names(List<Map<String, Object>> books, String key, String idKey) {
        List<Object> out = new ArrayList<Object>();
        List<Object> seen = new ArrayList<Object>();
        for (Map<String, Object> b : books) {
            Object v = b.get(key);
            if (v != null && !seen.contains(v)) {
                seen.add(v);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", idKey == null ? String.valueOf(seen.size()) : String.valueOf(b.get(idKey)));
                m.put("name", v);
                out.add(m);
            }
        }
        return out;
    }

    /** {"list", "totalCount"} of one page: start&amp;limit, or page (from 1) &amp; limit. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> q, String sidx) {
        if ("file_name".equals(sidx) || "order_index".equals(sidx)) {
            final String key = "file_name".equals(sidx) ? "fileName" : "orderIndex";
            Collections.sort(all, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Object x = a.get(key);
                    Object y = b.get(key);
                    if (x instanceof Long && y instanceof Long) {
                        return ((Long) x).compareTo((Long) y);
                    }
                    return String.valueOf(x).compareTo(String.valueOf(y));
                }
            });
        }
        int limit = number(q.get("limit"), all.size());
        int start = q.containsKey("start") ? number(q.get("start"), 0) : (number(q.get("page"), 1) - 1) * limit;
        start = Math.max(0, Math.min(start, all.size()));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", new ArrayList<Object>(all.subList(start, Math.min(all.size(), start + Math.max(limit, 0)))));
        m.put("totalCount", (long) all.size());
        return m;
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}

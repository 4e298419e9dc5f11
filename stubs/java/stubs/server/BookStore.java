package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The book store, /app/text_book_download.php, from the folder data/store:
 * <pre>
 *   books.json    [{"id","bookid","name","publisher","grade","subject","pubinfo","makedate"}], ids
 *                 ascending
 *   hotkeys.json  ["key", ...]
 *   book/         the content every store book carries: menu.xml, syn/&lt;name&gt;, cr/&lt;name&gt;,
 *                 cover.jpg (optional)
 * </pre>
 * A store book is a ZIP in WebDtbEngine's form: publish.xml written from its books.json entry
 * (id = bookid, grade, subject, publisher, title = name, pubinfo, makedate: every field
 * WebDtbPublishParser reads) plus the files of book/; book/menu.xml is as deep as the study screens
 * read it (unit, lesson, part, section, typed entry; see WebDtbMenuParser). Exercise XML
 * (syn/*.xml) is kept as UTF-8 in the data folder and written in GBK, the encoding WebService reads
 * it in. Operations (op=):
 * <pre>
 *   list&amp;class=&amp;subject=&amp;publisher=   the books whose grade/subject/publisher equal the given
 *                                       values (an empty or missing value matches all), with "size"
 *                                       the byte length of the book's ZIP
 *   search_list                        [{"key"}] from hotkeys.json
 *   count                              the number of books, as plain text
 *   search&amp;keys=&amp;startid=             up to PAGE books with id &gt;= startid whose name, publisher,
 *                                       grade or subject contain every space-separated key
 *   download&amp;id=                       the book's ZIP (Range requests give the rest of it)
 *   download_preview&amp;id=               book/cover.jpg, 404 when there is none
 * </pre>
 */
final class BookStore {
    static final int PAGE = 5;

    private final File dir;
    private final Map<String, byte[]> zips = new HashMap<String, byte[]>();

    BookStore(File dir) {
        this.dir = dir;
    }

    void handle(StubServer.Exchange ex, Map<String, String> q) throws IOException {
        String op = q.containsKey("op") ? q.get("op") : "";
        List<Map<String, Object>> books = StubServer.list(new File(dir, "books.json"));
        if (op.equals("list")) {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> b : books) {
                if (matches(b, "grade", q.get("class")) && matches(b, "subject", q.get("subject"))
                        && matches(b, "publisher", q.get("publisher"))) {
                    out.add(item(b));
                }
            }
            StubServer.sendJson(ex, Json.write(out));
        } else if (op.equals("search_list")) {
            List<Object> out = new ArrayList<Object>();
            for (Object key : (List<?>) Json.parse(StubServer.read(new File(dir, "hotkeys.json")))) {
                Map<String, Object> k = new LinkedHashMap<String, Object>();
                k.put("key", key);
                out.add(k);
            }
            StubServer.sendJson(ex, Json.write(out));
        } else if (op.equals("count")) {
            StubServer.send(ex, 200, "text/plain; charset=utf-8", String.valueOf(books.size()).getBytes("UTF-8"));
        } else if (op.equals("search")) {
            String[] keys = (q.containsKey("keys") ? q.get("keys") : "").trim().split("\\s+");
            long startId = number(q.get("startid"));
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> b : books) {
                if (out.size() < PAGE && number(String.valueOf(b.get("id"))) >= startId && containsAll(b, keys)) {
                    out.add(item(b));
                }
            }
            StubServer.sendJson(ex, Json.write(out));
        } else if (op.equals("download") || op.equals("download_preview")) {
            Map<String, Object> book = null;
            for (Map<String, Object> b : books) {
                if (String.valueOf(b.get("id")).equals(q.get("id"))) {
                    book = b;
                }
            }
            if (book == null) {
                StubServer.send(ex, 404, "text/plain", "no such book".getBytes("UTF-8"));
            } else if (op.equals("download")) {
                StubServer.sendBytes(ex, zip(book), "application/octet-stream");
            } else {
                StubServer.sendFile(ex, new File(dir, "book/cover.jpg"), "image/jpeg");
            }
        } else {
            StubServer.send(ex, 404, "text/plain", ("unknown op " + op).getBytes("UTF-8"));
        }
    }

    private static boolean matches(Map<String, Object> book, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(book.get(key));
    }

    private static boolean containsAll(Map<String, Object> book, String[] keys) {
        String text = book.get("name") + " " + book.get("publisher") + " " + book.get("grade") + " " + book.get("subject");
        for (String k : keys) {
            if (k.isEmpty() || !text.contains(k)) {
                return false;
            }
        }
        return true;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The list form of a book: every value a string, size the ZIP's length. */
    private Map<String, Object> item(Map<String, Object> b) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"id", "bookid", "name", "publisher", "grade", "subject"}) {
            m.put(key, String.valueOf(b.get(key)));
        }
        m.put("size", String.valueOf(zip(b).length));
        return m;
    }

    /** The book's ZIP, made once; entries carry a fixed time so the bytes never change. */
    private synchronized byte[] zip(Map<String, Object> b) throws IOException {
        String id = String.valueOf(b.get("id"));
        byte[] bytes = zips.get(id);
        if (bytes != null) {
            return bytes;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buf);
        String publish = "<publish><id>" + xml(b.get("bookid")) + "</id><grade>" + xml(b.get("grade"))
                + "</grade><subject>" + xml(b.get("subject")) + "</subject><publisher>" + xml(b.get("publisher"))
                + "</publisher><title>" + xml(b.get("name")) + "</title><status>1</status><pubinfo>" + xml(b.get("pubinfo"))
                + "</pubinfo><makedate>" + xml(b.get("makedate")) + "</makedate></publish>";
        put(zip, "publish.xml", publish.getBytes("UTF-8"));
        addDir(zip, new File(dir, "book"), "");
        zip.close();
        bytes = buf.toByteArray();
        zips.put(id, bytes);
        return bytes;
    }

    private static void addDir(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                addDir(zip, f, name + "/");
            } else if (name.startsWith("syn/") && name.endsWith(".xml")) {
                put(zip, name, StubServer.read(f).getBytes("GBK"));
            } else {
                put(zip, name, StubServer.bytes(f));
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(946684800000L);
        zip.putNextEntry(e);
        zip.write(bytes);
        zip.closeEntry();
    }

    private static String xml(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

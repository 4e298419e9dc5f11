package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for web.example, the server of WebUserService, WebCommonService.getCheckFiles and
 * WebResService.getVideoUrl (the code names no host for them: the name is this project's choice).
 * Each device (the dev= that WebService adds to every request) keeps its own accounts, signed-in
 * account, favourites and suggestions, in memory for the server's life. Status replies are
 * {"error":n} with WebService's codes (0, -1 parameter, -2 name, -3 password, -4 name taken,
 * -7 token taken); lists are JSON arrays.
 * <pre>
 *   /app/user.php?op=
 *     register&amp;name&amp;passwd&amp;token&amp;third  a new account (name: 2-20 letters, digits, _ or hanzi;
 *                                        password at least 6 characters; token unique or empty;
 *                                        the third-party tokens are not kept)
 *     login&amp;name&amp;passwd                   signs the account in on the device
 *     user_info&amp;name                      {"error","name","nickname","sex","head"}
 *     modify_info&amp;name&amp;nickname&amp;sex&amp;head, modify_passwd&amp;name&amp;passwd&amp;new_passwd
 *     forgot_passwd&amp;token                 0 when an account holds the token
 *     suggest&amp;text&amp;mobile, suggestions&amp;mobile   [{"text","mobile","time"}], by mobile if given
 *     fav_list, fav_add&amp;id, fav_del&amp;id    favourites: books of data/store/books.json by bookid, as
 *                                        the entries BookItem.build reads, with fav_time
 *     cover&amp;name=&lt;bookid&gt;.jpg           that book's cover (data/store/book/cover.jpg)
 *     search_user&amp;text, regard&amp;name, cancel_regard&amp;name (by the signed-in account),
 *     regard_list&amp;name&amp;page&amp;size, fan_list&amp;name&amp;page&amp;size (name empty: the signed-in
 *     account), talent_list&amp;page&amp;size (most fans first): users {"name","nickname","sex","head"},
 *     pages from 1, size 0 for all
 *   /app/common.php?op=check_files       data/web/checkfiles.json [{"name","version","intro",
 *                                        "refresh_time","path"}], for the files present, with fsize
 *                                        and down_url
 *   /video/&lt;name&gt;                        data/web/video/&lt;name&gt;
 * </pre>
 */
final class UserService {
    private static final String HOST = "http://web.example/";

    private final File data;
    private final Map<String, Device> devices = new HashMap<String, Device>();

    private static final class Account {
        String name;
        String passwd;
        String token;
        String nickname;
        String sex = "";
        String head = "";
        final Set<String> regards = new LinkedHashSet<String>();
    }

    private static final class Device {
        final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        String signedIn;
        final Map<String, String> favs = new LinkedHashMap<String, String>();
        final List<Object> suggestions = new ArrayList<Object>();
    }

    UserService(File data) {
        this.data = data;
    }

    static boolean serves(String path) {
        return path.equals("/app/user.php") || path.equals("/app/common.php") || path.startsWith("/video/");
    }

    synchronized void handle(StubServer.Exchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/video/")) {
            StubServer.sendFile(ex, new File(data, "web/video/" + new File(path).getName()), "video/mp4");
        } else if (path.equals("/app/common.php")) {
            if ("check_files".equals(q.get("op"))) {
                StubServer.sendJson(ex, Json.write(checkFiles()));
            } else {
                StubServer.send(ex, 404, "text/plain", "unknown op".getBytes(StubServer.UTF8));
            }
        } else if ("cover".equals(q.get("op"))) {
            if (book(value(q, "name").replaceFirst("\\.jpg$", "")) != null) {
                StubServer.sendFile(ex, new File(data, "store/book/cover.jpg"), "image/jpeg");
            } else {
                StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StubServer.UTF8));
            }
        } else {
            Device device = devices.get(value(q, "dev"));
            if (device == null) {
                device = new Device();
                devices.put(value(q, "dev"), device);
            }
            Object reply = user(device, value(q, "op"), q);
            StubServer.sendJson(ex, reply instanceof Integer ? "{\"error\":" + reply + "}" : Json.write(reply));
        }
    }

    private static String value(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    /** An error code, or the list or object to send. */
    private Object user(Device d, String op, Map<String, String> q) throws IOException {
        String name = value(q, "name");
        String passwd = value(q, "passwd");
        Account account = d.accounts.get(name);
        if (op.equals("register")) {
            String token = value(q, "token");
            if (name.isEmpty() || passwd.isEmpty()) {
                return -1;
            } else if (!name.matches("[\\w\\u4e00-\\u9fa5]{2,20}")) {
                return -2;
            } else if (passwd.length() < 6) {
                return -3;
            } else if (account != null) {
                return -4;
            } else if (!token.isEmpty() && byToken(d, token) != null) {
                return -7;
            }
            account = new Account();
            account.name = name;
            account.passwd = passwd;
            account.token = token;
            account.nickname = name;
            d.accounts.put(name, account);
            return 0;
        } else if (op.equals("login") || op.equals("modify_passwd")) {
            if (account == null) {
                return -2;
            } else if (!account.passwd.equals(passwd)) {
                return -3;
            } else if (op.equals("login")) {
                d.signedIn = name;
                return 0;
            } else if (value(q, "new_passwd").length() < 6) {
                return -3;
            }
            account.passwd = value(q, "new_passwd");
            return 0;
        } else if (op.equals("user_info")) {
            if (account == null) {
                return -2;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("error", 0);
            m.putAll(user(account));
            return m;
        } else if (op.equals("modify_info")) {
            String sex = value(q, "sex");
            if (account == null) {
                return -2;
            } else if (!sex.isEmpty() && !sex.equals("M") && !sex.equals("W")) {
                return -1;
            }
            account.nickname = value(q, "nickname").isEmpty() ? name : value(q, "nickname");
            account.sex = sex;
            account.head = value(q, "head");
            return 0;
        } else if (op.equals("forgot_passwd")) {
            return value(q, "token").isEmpty() || byToken(d, value(q, "token")) == null ? -2 : 0;
        } else if (op.equals("suggest")) {
            if (value(q, "text").trim().isEmpty()) {
                return -1;
            }
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("text", value(q, "text"));
            s.put("mobile", value(q, "mobile"));
            s.put("time", now());
            d.suggestions.add(s);
            return 0;
        } else if (op.equals("suggestions")) {
            List<Object> out = new ArrayList<Object>();
            for (Object s : d.suggestions) {
                if (value(q, "mobile").isEmpty() || value(q, "mobile").equals(((Map<?, ?>) s).get("mobile"))) {
                    out.add(s);
                }
            }
            return out;
        } else if (op.equals("fav_list")) {
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, String> fav : d.favs.entrySet()) {
                Map<String, Object> b = book(fav.getKey());
                if (b != null) {
                    out.add(bookItem(b, fav.getValue()));
                }
            }
            return out;
        } else if (op.equals("fav_add")) {
            if (book(value(q, "id")) == null) {
                return -1;
            }
            if (!d.favs.containsKey(value(q, "id"))) {
                d.favs.put(value(q, "id"), now());
            }
            return 0;
        } else if (op.equals("fav_del")) {
            return d.favs.remove(value(q, "id")) == null ? -1 : 0;
        }
        return users(d, op, q, name, account);
    }

    /** The ops on other users. */
    private Object users(Device d, String op, Map<String, String> q, String name, Account account) {
        Account me = d.signedIn == null ? null : d.accounts.get(d.signedIn);
        List<Account> found = new ArrayList<Account>();
        if (op.equals("regard") || op.equals("cancel_regard")) {
            if (me == null || account == null || account == me) {
                return -2;
            } else if (op.equals("regard")) {
                me.regards.add(name);
            } else if (!me.regards.remove(name)) {
                return -2;
            }
            return 0;
        } else if (op.equals("search_user")) {
            String text = value(q, "text");
            for (Account a : d.accounts.values()) {
                if (!text.isEmpty() && (a.name.contains(text) || a.nickname.contains(text))) {
                    found.add(a);
                }
            }
        } else if (op.equals("regard_list") || op.equals("fan_list")) {
            Account of = name.isEmpty() ? me : account;
            if (of == null) {
                return -2;
            }
            for (Account a : d.accounts.values()) {
                if (op.equals("regard_list") ? of.regards.contains(a.name) : a.regards.contains(of.name)) {
                    found.add(a);
                }
            }
        } else if (op.equals("talent_list")) {
            found.addAll(d.accounts.values());
            final Map<String, Integer> fans = new HashMap<String, Integer>();
            for (Account a : found) {
                for (String r : a.regards) {
                    fans.put(r, fans.containsKey(r) ? fans.get(r) + 1 : 1);
                }
            }
            Collections.sort(found, new Comparator<Account>() {
                @Override
                public int compare(Account a, Account b) {
                    return count(fans, b.name) - count(fans, a.name);
                }
            });
        } else {
            return -1;
        }
        int size = (int) number(value(q, "size"));
        int from = size <= 0 ? 0 : (int) Math.max(0, number(value(q, "page")) - 1) * size;
        List<Object> out = new ArrayList<Object>();
        for (int i = from; i < found.size() && (size <= 0 || i < from + size); i++) {
            out.add(user(found.get(i)));
        }
        return out;
    }

    private static int count(Map<String, Integer> fans, String name) {
        return fans.containsKey(name) ? fans.get(name) : 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Account byToken(Device d, String token) {
        for (Account a : d.accounts.values()) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> user(Account a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", a.name);
        m.put("nickname", a.nickname);
        m.put("sex", a.sex);
        m.put("head", a.head);
        return m;
    }

    /** The catalogue book with this bookid, or null. */
    private Map<String, Object> book(String bookId) throws IOException {
        for (Map<String, Object> b : StubServer.list(new File(data, "store/books.json"))) {
            if (String.valueOf(b.get("bookid")).equals(bookId)) {
                return b;
            }
        }
        return null;
    }

    private static Map<String, Object> bookItem(Map<String, Object> b, String favTime) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", String.valueOf(b.get("bookid")));
        m.put("book_name", String.valueOf(b.get("name")));
        m.put("subject", String.valueOf(b.get("subject")));
        m.put("grade_term", String.valueOf(b.get("grade")));
        m.put("publishing", String.valueOf(b.get("publisher")));
        m.put("book_intro", b.get("publisher") + " " + b.get("grade") + b.get("subject"));
        m.put("icon_checksum", "");
        m.put("make_date", "");
        m.put("res_path", HOST + "app/user.php?op=cover");
        m.put("fav_time", favTime);
        return m;
    }

    private List<Object> checkFiles() throws IOException {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> f : StubServer.list(new File(data, "web/checkfiles.json"))) {
            File file = new File(data, "web/" + f.get("path"));
            if (file.isFile()) {
                f.put("fsize", file.length());
                f.put("down_url", HOST + f.remove("path"));
                out.add(f);
            }
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}

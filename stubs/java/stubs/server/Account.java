package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the sign-in and order server (api4.example), from the folder data/account:
 * <pre>
 *   accounts.json  [{"ssoid","token"}]  the OPPO accounts it knows (the SDK stand-in's one)
 *   goods.json     {"code","data":[{"id","goodsPrice",...}]}  the VIP goods
 * </pre>
 * <pre>
 *   /api/jxwoppo/userCheck  form token, ssoId: for a known account, code 0 with a new jxw_token
 *                           and a VIP expiry of 0 (nobody is VIP here); code 1 otherwise
 *   /api/order/submit       header token, form goodsId: for a token it issued and a listed goods
 *                           id, code 0 with a new order number (orderInfo.order_sn); code 1
 *                           otherwise. Nothing is ever paid.
 * </pre>
 * The tokens it issued live as long as the server; {@link #signedIn} checks a request's "token"
 * header against them (the video module's file addresses need one).
 */
final class Account {
    private static final String REFUSED = "{\"code\":1,\"msg\":\"未登录\"}";

    private final File dir;
    private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
    private final AtomicInteger orders = new AtomicInteger();

    Account(File dir) {
        this.dir = dir;
    }

    /** The request carries, in its "token" header, a token this server issued. */
    boolean signedIn(StubServer.Exchange ex) {
        String token = ex.header("token");
        return token != null && issued.containsKey(token);
    }

    void handle(StubServer.Exchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/api/jxwoppo/userCheck")) {
            for (Map<String, Object> a : StubServer.list(new File(dir, "accounts.json"))) {
                if (a.get("ssoid").equals(q.get("ssoId")) && a.get("token").equals(q.get("token"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    issued.put(token, q.get("ssoId"));
                    StubServer.sendJson(ex, "{\"code\":0,\"data\":{\"jxw_token\":\"" + token
                            + "\",\"extraInfo\":{\"expireTime\":\"0\"}}}");
                    return;
                }
            }
        } else if (signedIn(ex)) {
            @SuppressWarnings("unchecked")
            Iterable<Map<String, Object>> goods = (Iterable<Map<String, Object>>) ((Map<String, Object>)
                    Json.parse(StubServer.read(new File(dir, "goods.json")))).get("data");
            for (Map<String, Object> g : goods) {
                if (String.valueOf(g.get("id")).equals(q.get("goodsId"))) {
                    String order = "JXW" + issued.get(ex.header("token")) + "-" + g.get("id") + "-"
                            + orders.incrementAndGet();
                    StubServer.sendJson(ex, "{\"code\":0,\"data\":{\"orderInfo\":{\"order_sn\":\"" + order + "\"}}}");
                    return;
                }
            }
        }
        StubServer.sendJson(ex, REFUSED);
    }
}

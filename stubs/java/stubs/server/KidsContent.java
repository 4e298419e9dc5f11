package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the kids' content service that the JmkidResourcesManager stand-in asks
 * (jmkid.example), from data/kids/resources.json
 * ([{"ResourceId","Name","Album","Category","MediaId","MediaUrl"}]):
 * <pre>
 *   /sdk/cert?type=&amp;cert=&amp;device=&amp;package=   type 2 (the device's own certificate, cert
 *                     left empty) with a device id: {"code":0,"session"}, a session for that
 *                     device; anything else {"code":1001}
 *   /sdk/res/info?resId=&amp;session=    {"code":0,"data":{"Products":[{"Name","Album","Media":
 *                     {"MediaId"}}]}}; no such resource: code 404 and no products
 *   /sdk/media/url?mediaId=&amp;session= {"code":0,"data":{"MediaPlay":{"MediaId","MediaUrl"}}};
 *                     no such media: code 404 and an empty MediaUrl
 * </pre>
 * Both content calls need a session this service issued: code 401 otherwise.
 */
final class KidsContent {
    private final File resources;
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    KidsContent(File dir) {
        this.resources = new File(dir, "resources.json");
    }

    void handle(StubServer.Exchange ex, String path, Map<String, String> q) throws IOException {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        if (path.equals("/sdk/cert")) {
            String device = q.containsKey("device") ? q.get("device") : "";
            boolean ok = "2".equals(q.get("type")) && !device.isEmpty();
            root.put("code", ok ? 0L : 1001L);
            if (ok) {
                String session = Integer.toHexString((device + "|" + q.get("package")).hashCode());
                sessions.add(session);
                root.put("session", session);
            }
        } else if (!sessions.contains(q.get("session"))) {
            root.put("code", 401L);
        } else {
            boolean media = path.equals("/sdk/media/url");
            Map<String, Object> found = null;
            for (Map<String, Object> r : StubServer.list(resources)) {
                if (media ? String.valueOf(r.get("MediaId")).equals(q.get("mediaId"))
                        : String.valueOf(r.get("ResourceId")).equals(q.get("resId"))) {
                    found = r;
                }
            }
            root.put("code", found == null ? 404L : 0L);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            if (media) {
                Map<String, Object> play = new LinkedHashMap<String, Object>();
                play.put("MediaId", q.get("mediaId"));
                play.put("MediaUrl", found == null ? "" : found.get("MediaUrl"));
                data.put("MediaPlay", play);
            } else {
                List<Object> products = new ArrayList<Object>();
                if (found != null) {
                    Map<String, Object> product = new LinkedHashMap<String, Object>();
                    product.put("Name", found.get("Name"));
                    product.put("Album", found.get("Album"));
                    product.put("Media", Collections.singletonMap("MediaId", found.get("MediaId")));
                    products.add(product);
                }
                data.put("Products", products);
            }
            root.put("data", data);
        }
        StubServer.sendJson(ex, Json.write(root));
    }
}

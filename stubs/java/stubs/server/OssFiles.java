package stubs.server;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the file store (OSS) that the video module's preset lists name in their ossUrl
 * field: /oss/&lt;path&gt; gives the bytes of data/video/oss/&lt;path&gt; (with Range, as
 * StubServer.sendBytes), 404 for a file it does not hold.
 */
final class OssFiles {
    private final File dir;

    OssFiles(File dir) {
        this.dir = dir;
    }

    void handle(StubServer.Exchange ex, String path) throws IOException {
        File f = new File(dir, path.substring("/oss/".length()));
        if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            f = dir;
        }
        StubServer.sendFile(ex, f, "application/octet-stream");
    }
}

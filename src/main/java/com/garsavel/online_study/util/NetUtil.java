package com.garsavel.online_study.util;

import com.garsavel.mskt.video.util.CommonUtil;

import java.io.IOException;

/**
 * Plain HTTP requests.
 */
public class NetUtil {

    /**
     * HTTP GET; returns the body as UTF-8 text, unchanged (no line endings added). A status other
     * than 2xx or a failed connection throws IOException.
     */
    public static String getRequest(String url) throws IOException {
        byte[] body = CommonUtil.sendGetForFile(url);
        if (body == null) {
            throw new IOException("GET failed: " + url);
        }
        return new String(body, "UTF-8");
    }
}

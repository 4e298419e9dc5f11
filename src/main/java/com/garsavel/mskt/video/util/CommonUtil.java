/*
 * Handles URLs and HTTP downloads. decryptUrl reverses a Base64-plus-XOR encoding of a URL.
 * extactBasePath and getPath cut a URL down to its scheme and host, or to the part before the
 * query, and getQueryParams decodes the query into a map. sendGetForFile fetches a URL with OkHttp
 * and reads the whole body into memory through inputToByte. The methods are static and share no
 * state.
 */
package com.garsavel.mskt.video.util;

import android.util.Base64;

import com.garsavel.mskt.filelist.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonUtil {

    private static final String URL_SECRECT_KEY = "";

    /**
     * The input is Base64-decoded, then each byte is XORed with the key byte at index k, cycling
     * through the key. Once past the first start bytes (start is key length / 3), each byte is
     * also XORed with one of data[0..start-1], which already hold decoded output. The decoded
     * bytes overwrite data in place.
     */
    public static String decryptUrl(String urlString) throws UnsupportedEncodingException {
        int start = CommonUtil.URL_SECRECT_KEY.length() / 3;
        byte[] data = Base64.decode(urlString, Base64.NO_PADDING);
        byte[] key = CommonUtil.URL_SECRECT_KEY.getBytes();
        int j = 0;
        int i = -1;
        int k = 0;
        int p = 0;
        // 解码到原始字符串 str
        for (int b : data) {
            byte code2;
            // 循环依次拿到每一个字节，和密钥的每一个字节进行 异或运算
            i++;
            code2 = (byte) (key[k] ^ b);
            j = k + 1;

            if (j >= key.length) {
                j = 0;
            }

            // 多次异或运算，依次循环使用前 start 个已解出的字节
            if (i >= start) {
                // p cycles through the first start bytes: with a start of 2, byte 2 uses decoded
                // byte 0, byte 3 uses decoded byte 1, and byte 4 uses decoded byte 0 again.
                code2 = (byte) (code2 ^ data[p]);
                p++;
                if (p >= start) {
                    p = 0;
                }
            }

            data[i] = code2;// 第 i 个字节
            k = j;// 密钥的下一个字节
        }

        String decodeStr = new String(data, "utf-8");
        // substring counts characters, not bytes, so the leading padding is removed exactly only
        // when those first start decoded bytes are single-byte UTF-8.
        decodeStr = decodeStr.substring(start);// 去掉“填充”字符串(其实是要被去掉的)
        return decodeStr;
    }

    /**
     * 从url剥出basePath;
     */
    public static String extactBasePath(String urlString) {
        try {
            URL url = new URL(urlString);
            String scheme = url.getProtocol();
            String host = url.getHost();
            return scheme + "://" + host + "/";

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Only the text between the first and second "?" is read, and a URL with no "?" yields
            // an empty map.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Only the text up to a second "=" is kept, so "a=b=c" maps a to "b"; a
                    // repeated key keeps its last value, and a key with no "=" maps to "".
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(ex);
        }
    }

    public static String getPath(String url) {
        String[] urlParts = url.split("\\?");
        return urlParts[0];
    }

    public static String mToken;

    /**
     * get方式提交,获得byte[]
     */
    public static byte[] sendGetForFile(String url) {
        InputStream is = null;
        byte[] contentByte = null;
        Request request = new Request.Builder().url(url).get().build();

        try {
            // A new client per call, and execute blocks the calling thread, so on Android this
            // must run off the main thread. A non-2xx status or an IOException returns null, so
            // callers must check for null.
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                is = response.body().byteStream();
                contentByte = inputToByte(is);
            } else {
                Logger.getLogger().e("【调用HTTP请求异常】 code:{},message:{}" + response.code() + ",msg=" + response.message());
                return null;
            }
        } catch (IOException e) {
            Logger.getLogger().e("发起请求出现异常:" + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.getLogger().e("");
                }
            }
        }

        return contentByte;
    }

    /**
     * 输入流转byte[]
     */
    private static byte[] inputToByte(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length = 0;
        // Copies in 1 KB chunks until read returns -1; the whole body ends up in memory, so a
        // large file costs that much heap.
        while ((length = inputStream.read(bytes, 0, bytes.length)) > 0) {
            baos.write(bytes, 0, length);
        }
        return baos.toByteArray();
    }
}

/*
 * Gson fills the fields by name, so jxw_token and expireTime must keep the exact JSON key
 * spelling. The token is reached through getData().getJxw_token().
 */
package com.welsara.engine.platsign;

/**
 * Reply of api/jxwoppo/userCheck: code 0, the account's token and the VIP expiry (epoch ms).
 */
public class OppoJxwLoginInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String jxw_token;
        private ExtraInfoBean extraInfo;

        public String getJxw_token() {
            return jxw_token;
        }

        public ExtraInfoBean getExtraInfo() {
            return extraInfo;
        }
    }

    public static class ExtraInfoBean {
        /**
         * Kept as text, so it must be parsed to a number before it is compared with a time.
         */
        private String expireTime;

        public String getExpireTime() {
            return expireTime;
        }
    }
}

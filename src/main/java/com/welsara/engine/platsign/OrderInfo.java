/*
 * The order number is reached through getData().getOrderInfo().getOrder_sn(). Each step is null
 * when the reply lacks that key, and Gson fills the fields by name.
 */
package com.welsara.engine.platsign;

/**
 * Reply of api/order/submit: code 0 and the new order's number.
 */
public class OrderInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderInfoBean orderInfo;

        public OrderInfoBean getOrderInfo() {
            return orderInfo;
        }
    }

    public static class OrderInfoBean {
        private String order_sn;

        public String getOrder_sn() {
            return order_sn;
        }

        @Override
        public String toString() {
            return "OrderInfo{order_sn=" + order_sn + "}";
        }
    }
}

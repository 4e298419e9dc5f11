/*
 * Gson, which the Retrofit client uses, fills these private fields by matching their names to the
 * JSON keys, so renaming a field breaks parsing. The class only exposes getters.
 */
package com.welsara.engine.platsign;

import java.util.List;

/**
 * Reply of api/goods/listByCustom: the VIP goods on sale.
 */
public class GoodsInfo {
    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private double goodsPrice;
        private String goodsType;
        private String goodsName;
        private String goodsBrief;
        private String customId;

        public int getId() {
            return id;
        }

        public double getGoodsPrice() {
            return goodsPrice;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsBrief() {
            return goodsBrief;
        }

        public String getCustomId() {
            return customId;
        }
    }
}

package com.skyworth.sdk.entity;

/**
 * Stand-in for the Skyworth SDK's discovery answer: the reply a TV sends.
 */
public class SkyworthResponse {
    private final Reply reply;

    public SkyworthResponse(Reply reply) {
        this.reply = reply;
    }

    public Reply getReply() {
        return reply;
    }

    public static class Reply {
        private final String device_id;
        private final String mac_address;
        private final String product_model;
        private final int product_brand_id;
        private final int product_type_id;

        public Reply(String deviceId, String macAddress, String productModel, int productBrandId, int productTypeId) {
            this.device_id = deviceId;
            this.mac_address = macAddress;
            this.product_model = productModel;
            this.product_brand_id = productBrandId;
            this.product_type_id = productTypeId;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getMac_address() {
            return mac_address;
        }

        public String getProduct_model() {
            return product_model;
        }

        public int getProduct_brand_id() {
            return product_brand_id;
        }

        public int getProduct_type_id() {
            return product_type_id;
        }
    }
}

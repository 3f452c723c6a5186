/*
 * Gson fills the fields by their JSON names. data may be null or an empty object, and then image
 * and linkDetail stay null, as the banner tests exercise.
 */
package com.evredex.autologin;

/**
 * The answer of v1/visitor/get_banner, filled by Gson from its JSON.
 */
public class OrderAdBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String image;
        private String linkDetail;

        public String getImage() {
            return image;
        }

        public String getLinkDetail() {
            return linkDetail;
        }
    }
}

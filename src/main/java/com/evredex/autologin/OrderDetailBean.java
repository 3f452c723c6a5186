/*
 * Mirrors the order-detail JSON for the order screen. The top level gives code and msg, data gives
 * the order, and each entry of gameServiceOrderList is one service row. Gson sets the private
 * fields by name, so the field names must match the JSON keys.
 */
package com.evredex.autologin;

import java.util.List;

/**
 * The answer of v1/purchase/get_order_detail, filled by Gson from its JSON.
 */
public class OrderDetailBean {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String serverName;
        private String gameIconUrl;
        /**
         * specMinute is a ready display string, not a number of minutes.
         */
        private String specMinute;
        private int gameServiceCnt;
        private List<GameServiceOrderListBean> gameServiceOrderList;
        /**
         * Primitive fields stay 0 when the JSON omits them, while the Strings stay null.
         */
        private double totalPrice;
        /**
         * In the tests, beginTime and endTime come as yyyy-MM-dd HH:mm:ss strings, such as
         * 2026-12-16 10:00:00, which the order screen splits into a time and a date.
         */
        private String beginTime;
        private String endTime;
        private int status;
        private String tips;

        public String getTitle() {
            return title;
        }

        public String getServerName() {
            return serverName;
        }

        public String getGameIconUrl() {
            return gameIconUrl;
        }

        public String getSpecMinute() {
            return specMinute;
        }

        public int getGameServiceCnt() {
            return gameServiceCnt;
        }

        public List<GameServiceOrderListBean> getGameServiceOrderList() {
            return gameServiceOrderList;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }

        public String getTips() {
            return tips;
        }

        public static class GameServiceOrderListBean {
            private String serviceName;
            /**
             * cdkey may be absent or carry spaces. The tests send "ACC-1 " and expect the copied
             * code to be trimmed.
             */
            private String cdkey;
            private double servicePrice;
            private String icon;
            private String useUrlMobile;

            public String getServiceName() {
                return serviceName;
            }

            public String getCdkey() {
                return cdkey;
            }

            public double getServicePrice() {
                return servicePrice;
            }

            public String getIcon() {
                return icon;
            }

            public String getUseUrlMobile() {
                return useUrlMobile;
            }
        }
    }
}

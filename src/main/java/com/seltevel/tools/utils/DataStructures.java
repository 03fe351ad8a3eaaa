package com.seltevel.tools.utils;

public class DataStructures {

    /**
     * An installed app of the maker that carries a SelteVelContentProvider.
     */
    public static class AppData {
        private final String bundleID;

        public AppData(String bundleID) {
            this.bundleID = bundleID;
        }

        public String getBundleID() {
            return bundleID;
        }
    }

    /**
     * An event for Unity: the name is the method that receives it, the value its message.
     */
    public static class EventData {
        private final String name;
        private final String value;

        public EventData(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class TutoAds {

        /**
         * A click on an ad for the app bundleID, as recorded in the tutoAdsClicks table.
         */
        public static class Referrer {
            private final String bundleID;
            private final int prodID;
            private final String referrer;
            private final long timestamp;

            public Referrer(String bundleID, int prodID, String referrer, long timestamp) {
                this.bundleID = bundleID;
                this.prodID = prodID;
                this.referrer = referrer;
                this.timestamp = timestamp;
            }

            public String getBundleID() {
                return bundleID;
            }

            public int getProdID() {
                return prodID;
            }

            public String getReferrer() {
                return referrer;
            }

            public long getTimestamp() {
                return timestamp;
            }
        }
    }
}

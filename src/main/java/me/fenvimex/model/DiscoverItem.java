package me.fenvimex.model;

import java.util.Map;

/**
 * One app of the discover data, read with Gson: its store details and the friends who have it,
 * each with the time they installed it.
 */
public class DiscoverItem {

    public String name;
    public Details details;
    // friend's number to install timestamp
    public Map<String, String> user;

    public static class Details {
        public String packageId;
        /**
         * The underscore matches the JSON key that Gson reads.
         */
        public String icon_url;
    }
}

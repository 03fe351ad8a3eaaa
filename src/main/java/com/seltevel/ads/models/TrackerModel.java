package com.seltevel.ads.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tracking links of an ad by event name: VAST's Tracking events under their own names,
 * Impression as "impression", ClickTracking as "click", and the custom_link_… events of the
 * TutoAds extension.
 */
public class TrackerModel implements Serializable {

    private final HashMap<String, ArrayList<String>> event_links = new HashMap<>();

    public void addEventLink(String name, String link) {
        if (!event_links.containsKey(name)) {
            event_links.put(name, new ArrayList<String>());
        }
        event_links.get(name).add(link);
    }

    /**
     * Every link given for that event, in the document's order; an empty list for none.
     */
    public ArrayList<String> getEventLinks(String name) {
        ArrayList<String> links = event_links.get(name);
        return links == null ? new ArrayList<String>() : new ArrayList<>(links);
    }
}

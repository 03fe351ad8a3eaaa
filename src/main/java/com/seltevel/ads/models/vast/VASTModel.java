/*
 * Reads a VAST document in one pull-parser pass over start tags, tracking whether the parser is
 * inside an Extension and the last Duration seen. Known VAST elements fill fields, the media list
 * and the event tracker. Any other element inside an Extension is stored as text under its name in
 * extensions. After the pass, the referrer and creative title fields are copied from extensions
 * and the getters read the rest from it, so a missing element gives null.
 */
package com.seltevel.ads.models.vast;

import android.util.Xml;

import com.seltevel.ads.models.TrackerModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An ad of the ad server, read from its VAST document. VAST's own elements give the campaign (Ad
 * id), the title, the creative (Creative id), the media files, the click-through link of the
 * static ad and the tracking links; the Extension block gives the rest by element name.
 */
public class VASTModel implements Serializable {

    public String ad_title;
    public int campaign_id;
    public String creative_title;
    public int creative_id;
    public String referrer;
    public String referrer_video;
    public String referrer_video_interstitial;

    private String click_through;
    private final ArrayList<MediaFile> media_files = new ArrayList<>();
    private final TrackerModel event_tracker = new TrackerModel();
    /**
     * Maps element name to trimmed text; a name seen twice keeps the last value.
     */
    private final HashMap<String, String> extensions = new HashMap<>();

    /**
     * The ad of the document, or null when the document holds no Ad (no fill).
     */
    public static VASTModel parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        VASTModel vast = new VASTModel();
        boolean has_ad = false;
        boolean in_extension = false;
        int duration = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The Extension end tag is checked before non-start events are skipped, so elements
            // after the block are no longer taken as extensions.
            if (event == XmlPullParser.END_TAG && parser.getName().equals("Extension")) {
                in_extension = false;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Ad":
                    has_ad = true;
                    // A missing or non-numeric id throws NumberFormatException. With several Ad
                    // elements the last id wins, while the media and links from all of them pile
                    // up.
                    vast.campaign_id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    break;
                case "Creative":
                    vast.creative_id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    break;
                case "Extension":
                    in_extension = true;
                    break;
                case "AdTitle":
                    vast.ad_title = parser.nextText().trim();
                    break;
                case "Impression":
                    vast.event_tracker.addEventLink("impression", parser.nextText().trim());
                    break;
                case "ClickTracking":
                    vast.event_tracker.addEventLink("click", parser.nextText().trim());
                    break;
                case "Tracking":
                    // Tracking is matched before the default branch, so Tracking elements inside
                    // an Extension, such as custom_link_ events, also go to the event tracker,
                    // keyed by their event attribute.
                    vast.event_tracker.addEventLink(parser.getAttributeValue(null, "event"), parser.nextText().trim());
                    break;
                case "ClickThrough":
                    vast.click_through = parser.nextText().trim();
                    break;
                case "Duration":
                    String[] time = parser.nextText().trim().split(":");
                    // Read as HH:MM:SS with an optional fraction: 01:02:03.9 gives 3600 + 120 + 3
                    // = 3723 seconds, with the fraction dropped by the cast. Fewer than three
                    // parts throws.
                    duration = Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + (int) Float.parseFloat(time[2]);
                    break;
                case "MediaFile":
                    String type = parser.getAttributeValue(null, "type");
                    int width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                    int height = Integer.parseInt(parser.getAttributeValue(null, "height"));
                    // Each file takes the last Duration read before it, or 0 when none came first.
                    vast.media_files.add(new MediaFile(type, width, height, duration, parser.nextText().trim()));
                    break;
                default:
                    if (in_extension) {
                        // nextText reads text content only, so an Extension child that holds
                        // elements of its own makes it throw.
                        vast.extensions.put(parser.getName(), parser.nextText().trim());
                    }
                    break;
            }
        }
        vast.creative_title = vast.extensions.get("CreativeTitle");
        vast.referrer = vast.extensions.get("Referrer");
        vast.referrer_video = vast.extensions.get("ReferrerVideo");
        vast.referrer_video_interstitial = vast.extensions.get("ReferrerVideoInterstitial");
        // The fields are filled even without an Ad, but only a document with an Ad returns them;
        // AdLoader treats null as no fill.
        return has_ad ? vast : null;
    }

    public String getProductionAppId() {
        return extensions.get("ProductionAppId");
    }

    public String getBundleId() {
        return extensions.get("BundleId");
    }

    public String getClickThroughLink() {
        return click_through;
    }

    public String getClickThroughVideoLink() {
        return extensions.get("ClickThroughVideo");
    }

    public String getClickThroughVideoInterstitialLink() {
        return extensions.get("ClickThroughVideoInterstitial");
    }

    public String getClickThroughAlternativeLink() {
        return extensions.get("ClickThroughAlternative");
    }

    public String getClickThroughAlternativeVideoLink() {
        return extensions.get("ClickThroughAlternativeVideo");
    }

    public String getClickThroughAlternativeVideoInterstitialLink() {
        return extensions.get("ClickThroughAlternativeVideoInterstitial");
    }

    public ArrayList<MediaFile> getMediaFiles() {
        // The live list, not a copy, so callers share it with this model.
        return media_files;
    }

    public TrackerModel getEventTracker() {
        return event_tracker;
    }
}

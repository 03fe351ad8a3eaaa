/*
 * Builds a ready-to-show ad from a parsed VAST model. The constructor copies the click-through
 * links and the event tracker, records whether any V2 custom tracking links exist, then picks
 * media and downloads them into the external cache: an image for every ad type, plus a video for
 * ad types 2 and 3. Media are chosen in two steps. First a size-label filter keeps files of the
 * preferred label, falling back to the other label. Then the file whose height-to-width ratio is
 * closest to the screen's is picked. Tracking getters rebuild their link lists on each call, by
 * filling bracket placeholders (V1) or appending a fixed query string (V2).
 */
package com.seltevel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.utils.Data;
import com.seltevel.tools.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The Context passed to the constructor is used only while constructing, so it is not part of the
 * serialized state; the cached assets are kept as path strings.
 */
public class AdModel implements Serializable{

    /**
     * 62 symbols used by randomString; every index from 0 to 61 can be drawn.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Vast Object
    private VASTModel VAST_Model;

    /**
     * Types 2 and 3 get a video asset; getReferrer maps 2 to the video referrer, 3 to the video
     * interstitial referrer and anything else to the default one.
     */
    private int ad_type;

    private String file_dir_playable;

    private MediaFile media_file_image;
    /**
     * Absolute path of the cached image, or null when no image was chosen or caching failed.
     */
    private String file_dir_image;

    private MediaFile media_file_video;
    private String file_dir_video;

    /**
     * Size label expected as small or large; any other value is treated like small when media are
     * chosen.
     */
    private String connection_speed;
    /**
     * Video size and duration come from the chosen video file and stay 0 for ad types other than 2
     * and 3.
     */
    private int video_height;
    private int video_width;
    private int video_duration;

    /**
     * Click-through links are read from the VAST model once, in the constructor.
     */
    private String click_through;
    private String click_through_video;
    private String click_through_video_interstitial;

    private String click_through_alternative;
    private String click_through_alternative_video;
    private String click_through_alternative_video_interstitial;

    private TrackerModel tracker;

    /**
     * Set by setCustomTrackerV2State during construction; true when any of the six V2 link lists
     * is non-empty.
     */
    private Boolean is_custom_tracker_v2_enabled = false;

    public AdModel(Context context, int ad_type, VASTModel VAST_Model, String connection_speed) {
        this.VAST_Model = VAST_Model;
        this.ad_type = ad_type;
        this.connection_speed = connection_speed;
        click_through = VAST_Model.getClickThroughLink();
        click_through_video = this.VAST_Model.getClickThroughVideoLink();
        click_through_video_interstitial = this.VAST_Model.getClickThroughVideoInterstitialLink();
        click_through_alternative = this.VAST_Model.getClickThroughAlternativeLink();
        click_through_alternative_video = this.VAST_Model.getClickThroughAlternativeVideoLink();
        click_through_alternative_video_interstitial = this.VAST_Model.getClickThroughAlternativeVideoInterstitialLink();
        // The tracker must be assigned before setCustomTrackerV2State runs, because that method
        // reads the V2 links through it.
        tracker = VAST_Model.getEventTracker();

        setCustomTrackerV2State();

        // The display metrics feed the ratio match in selectMediaFile; the download in cacheFile
        // happens here, inside the constructor.
        media_file_image = getImageMedia(VAST_Model.getMediaFiles(), context.getResources().getDisplayMetrics(), this.connection_speed);
        file_dir_image = cacheFile(context, media_file_image, "StaticAssets");

        // Ad types 2 and 3 also carry a video asset
        if (this.ad_type == 2 || this.ad_type == 3) {
            media_file_video = getVideoMedia(VAST_Model.getMediaFiles(), context.getResources().getDisplayMetrics(), this.connection_speed);
            video_height = media_file_video.getHeight();
            video_width = media_file_video.getWidth();
            video_duration = media_file_video.getDuration();
            // Videos go to their own cache subfolder, apart from the images.
            file_dir_video = cacheFile(context, media_file_video, "VideoAssets");
        }

    }

    /**
     * Example: with phone_speed large and only small images present, the large filter returns
     * nothing, so the small images are ranked instead; with neither, selectMediaFile gets an empty
     * list and returns null.
     */
    public MediaFile getImageMedia(ArrayList<MediaFile> media_files, DisplayMetrics dm, String phone_speed) {
        ArrayList<MediaFile> list = new ArrayList<>();

        switch(phone_speed) {
            case "small":
                list = getImageMediaList(media_files, "small");
                if (list.size() == 0) {
                    list = getImageMediaList(media_files, "large");
                }
                break;
            case "large":
                list = getImageMediaList(media_files, "large");
                if (list.size() == 0) {
                    list = getImageMediaList(media_files, "small");
                }
                break;
            default:
                list = getImageMediaList(media_files, "small");
                if (list.size() == 0) {
                    list = getImageMediaList(media_files, "large");
                }
                break;
        }

        return selectMediaFile(list, dm);
    }

    /**
     * Same label preference as getImageMedia, applied to video files.
     */
    public MediaFile getVideoMedia(ArrayList<MediaFile> media_files, DisplayMetrics dm, String phone_speed) {
        ArrayList<MediaFile> list = new ArrayList<>();

        switch(phone_speed) {
            case "small":
                list = getVideoMediaList(media_files, "small");
                if (list.size() == 0) {
                    list = getVideoMediaList(media_files, "large");
                }
                break;
            case "large":
                list = getVideoMediaList(media_files, "large");
                if (list.size() == 0) {
                    list = getVideoMediaList(media_files, "small");
                }
                break;
            default:
                list = getVideoMediaList(media_files, "small");
                if (list.size() == 0) {
                    // if there is none, fall back to the large videos
                    list = getVideoMediaList(media_files, "large");
                }
                break;
        }

        return selectMediaFile(list, dm);
    }

    /**
     * Same label preference as getImageMedia, applied to playable files.
     */
    public MediaFile getPlayableMedia(ArrayList<MediaFile> media_files, DisplayMetrics dm, String type, long width, String phone_speed) {
        ArrayList<MediaFile> list = new ArrayList<>();

        switch(phone_speed) {
            case "small":
                list = getPlayableMediaList(media_files, "small");
                if (list.size() == 0) {
                    list = getPlayableMediaList(media_files, "large");
                }
                break;
            case "large":
                list = getPlayableMediaList(media_files, "large");
                if (list.size() == 0) {
                    list = getPlayableMediaList(media_files, "small");
                }
                break;
            default:
                list = getPlayableMediaList(media_files, "small");
                if (list.size() == 0) {
                    // if there is none, fall back to the large playables
                    list = getPlayableMediaList(media_files, "large");
                }
                break;
        }

        return selectMediaFile(list, dm);
    }

    /**
     * Keeps image files whose size label matches exactly, in their original order, which matters
     * because selectMediaFile keeps the earliest file on a tie.
     */
    private ArrayList<MediaFile> getImageMediaList(ArrayList<MediaFile> media_files, String type_screen) {
        ArrayList<MediaFile> tmp_list = new ArrayList<>();
        // collect the images of the requested size
        for (int i = 0; i < media_files.size(); i++) {
            if(media_files.get(i).isImage() && media_files.get(i).getSize().equals(type_screen)) {
                tmp_list.add(media_files.get(i));
            }
        }
        return tmp_list;
    }

    private ArrayList<MediaFile> getVideoMediaList(ArrayList<MediaFile> media_files, String type_screen) {
        ArrayList<MediaFile> tmp_list = new ArrayList<>();
        // collect the videos of the requested size
        for (int i = 0; i < media_files.size(); i++) {
            if(media_files.get(i).isVideo() && media_files.get(i).getSize().equals(type_screen)) {
                tmp_list.add(media_files.get(i));
            }
        }
        return tmp_list;
    }

    private ArrayList<MediaFile> getPlayableMediaList(ArrayList<MediaFile> media_files,  String type_screen) {
        ArrayList<MediaFile> tmp_list = new ArrayList<>();
        // collect the playables of the requested size
        for (int i = 0; i < media_files.size(); i++) {
            if(media_files.get(i).isPlayable() && media_files.get(i).getSize().equals(type_screen)) {
                tmp_list.add(media_files.get(i));
            }
        }
        return tmp_list;
    }

    /**
     * Example: a screen 1080 wide and 2400 high gives 2400/1080 ≈ 2.22. An image 320 wide and 480
     * high scores |2.22 − 1.5| = 0.72, and one 1080 wide and 1920 high scores |2.22 − 1.78| =
     * 0.44, so the second is chosen.
     */
    private MediaFile selectMediaFile(ArrayList<MediaFile> list, DisplayMetrics dm) {
        MediaFile selected_media = null;

        //We search between the images for the image that best fits the dimensions of the device on which the creative is shown
        //First we take the ratio of the screen
        float screen_ratio = (float)dm.heightPixels / (float)dm.widthPixels;
        float ratio_difference;
        float new_difference;

        // Now in our list of MediaFiles, we search for the image with the best ratio.
        if (list.size() > 0){
            // Seeding with the first entry means the loop, which starts again at index 0, replaces
            // it only on a strictly smaller difference, so ties go to the earlier file; with an
            // empty list the loop never runs and null is returned.
            ratio_difference = Math.abs(screen_ratio - ((float)list.get(0).getHeight() / (float)list.get(0).getWidth()));
            selected_media = list.get(0);
        }
        else{
            //If no one exists, we assign the values to be detected.
            ratio_difference = 10;
        }
        for (int i = 0; i < list.size(); i++) {
            new_difference = Math.abs(screen_ratio - ((float) list.get(i).getHeight() / (float) list.get(i).getWidth()));
            if (new_difference < ratio_difference) {
                ratio_difference = new_difference;
                selected_media = list.get(i);
            }
        }

        return selected_media;
    }

    /**
     * Reads the whole file into memory on the calling thread, then writes it in a per-type
     * subfolder of the external cache. Returns the absolute path, or null when media or its link
     * is missing or empty, the folder can't be made, the file is none of the three kinds, or
     * reading or writing throws.
     */
    public String cacheFile(Context context, MediaFile media, String type) {
        String file_path = null;
        if (media != null && media.getLinkToFile() != null && !media.getLinkToFile().equals("")) {
            File cacheDir = new File(context.getExternalCacheDir(), "TutoAds/" + type);

            // exists() is tested first because mkdirs returns false for a folder that is already
            // there.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                try {

                    URL url = new URL(media.getLinkToFile());
                    Logger.d("TutoAds", media.getLinkToFile());
                    byte[] bytes = IOUtils.toByteArray(url);

                    if (media.isImage()) {
                        // The name is the kind prefix, an underscore, 15 random characters, a dot
                        // and the extension, so several ads cached in one folder are unlikely to
                        // clash.
                        file_path = createFile(cacheDir + File.separator + "Image" + "_" + randomString(15) + "." + media.getExtension(), bytes);
                    } else if (media.isVideo()) {
                        file_path = createFile(cacheDir + File.separator + "Video" + "_" + randomString(15) + "." + media.getExtension(), bytes);
                    }else if (media.isPlayable()) {
                        file_path = createFile(cacheDir + File.separator + "Playable" + "_" + randomString(15) + "." + media.getExtension(), bytes);
                    }

                } catch (OutOfMemoryError | NumberFormatException e) {
                    Logger.d("TutoAds", Log.getStackTraceString(e));
                } catch (IOException e) {
                    Logger.d("TutoAds", Log.getStackTraceString(e));
                } catch (Exception e) {
                    Logger.d("TutoAds", Log.getStackTraceString(e));
                }
            }
        }
        return file_path;
    }

    /**
     * writeByteArrayToFile creates missing parent folders and overwrites any file already at that
     * path.
     */
    private String createFile(String file_path, byte[] bytes) throws IOException {
        File file = new File(file_path);

        FileUtils.writeByteArrayToFile(file, bytes);
        file.createNewFile();

        Logger.d("TutoAds", "File cached: " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Math.random() is below 1, so after scaling by 62 and casting, the index stays within 0 to
     * 61.
     */
    private String randomString(int len) {
        StringBuilder random = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            random.append(CHAR_SEQUENCE.charAt((int)(Math.random()* CHAR_SEQUENCE.length())));
        }
        return random.toString();
    }

    /**
     * Fills bracket placeholders with URL-encoded campaign, creative and publisher values. Known
     * placeholders are replaced before the generic bracket and space replacements; otherwise their
     * brackets would be encoded first and they would never match. Example:
     * t?c=[campaignID]&x=[other] with campaign id 42 becomes t?c=42&x=%5Bother%5D.
     */
    private ArrayList<String> addParamsToCustomTrackingLinks(ArrayList<String> links){
        ArrayList<String> custom_links = new ArrayList<>();
        try {
            for (int i = 0; i < links.size(); i++) {
                String linkAux = links.get(i)
                        .replace("[platform]", encodeURL(Data.getPlatformName()))
                        .replace("[campaignName]", encodeURL(VAST_Model.ad_title))
                        .replace("[campaignID]", encodeURL(Integer.toString(VAST_Model.campaign_id)))
                        .replace("[creativeName]", encodeURL(VAST_Model.creative_title))
                        .replace("[creativeID]", encodeURL(Integer.toString(VAST_Model.creative_id)))
                        .replace("[publisherSiteName]", encodeURL(Data.getApplicationName(UnityBridge.getContext())))
                        .replace("[publisherSiteID]", encodeURL(Data.getBundleID(UnityBridge.getContext())))
                        .replace("[", encodeURL("["))
                        .replace("]", encodeURL("]"))
                        .replace(" ", encodeURL(" "));

                        custom_links.add(linkAux);
            }
        }catch(Exception e){}
        return custom_links;
    }

    /**
     * Appends the same eight encoded parameters to each link, so a link L becomes
     * L?p=…&psid=…&psn=…&pcrn=…&pcid=…&pcn=…&pcrid=…&pshid=…; ad_type only chooses the referrer
     * sent as pshid.
     */
    private ArrayList<String> addParamsToCustomTrackingLinksV2(ArrayList<String> links, int ad_type){
        ArrayList<String> custom_links = new ArrayList<>();
        try {
            for (int i = 0; i < links.size(); i++) {
                String linkAux = links.get(i) + "?";

                linkAux += "p=" + encodeURL(Data.getPlatformName());

                linkAux += "&psid=" + encodeURL(Data.getBundleID(UnityBridge.getContext()));

                linkAux += "&psn=" + encodeURL(Data.getApplicationName(UnityBridge.getContext()));

                linkAux += "&pcrn=" + encodeURL(VAST_Model.ad_title);

                linkAux += "&pcid=" + encodeURL(Integer.toString(VAST_Model.campaign_id));

                linkAux += "&pcn=" + encodeURL(VAST_Model.creative_title);

                linkAux += "&pcrid=" + encodeURL(Integer.toString(VAST_Model.creative_id));

                linkAux += "&pshid=" + encodeURL(getReferrer(ad_type));

                custom_links.add(linkAux);
            }
        }catch(Exception e){}
        return custom_links;
    }

    /**
     * Callers pass 0 for the plain V2 links, which lands in the default branch.
     */
    public String getReferrer(int ad_type) {
        String referrer = "";
        switch (ad_type){
            case 2:
                referrer = this.VAST_Model.referrer_video;
                break;
            case 3:
                referrer = this.VAST_Model.referrer_video_interstitial;
                break;
            default:
                referrer = this.VAST_Model.referrer;
                break;
        }
        return referrer;
    }

    /**
     * URLEncoder turns a space into + and a bracket into %5B; any exception from the encoder
     * yields an empty value rather than dropping the whole link.
     */
    private String encodeURL(String parameter){
        try {
            return URLEncoder.encode(parameter,"UTF-8");
        }catch (Exception e){
            return "";
        }
    }

    // Getters
    public String getVideoLink() {
        // Local cached path; null for ad types without video or after a failed download.
        return this.file_dir_video;
    }

    public String getImageLink() {
        return this.file_dir_image;
    }

    public String getPlayableLink() {
        return this.file_dir_playable;
    }

    public String getClickThroughLink() {
        return this.click_through;
    }

    public String getClickThroughVideoLink() {
        return this.click_through_video;
    }

    public String getClickThroughVideoInterstitialLink() {
        return click_through_video_interstitial;
    }

    public String getClickThroughAlternativeLink() {
        return click_through_alternative;
    }

    public String getClickThroughAlternativeVideoLink() {
        return click_through_alternative_video;
    }

    public String getClickThroughAlternativeVideoInterstitialLink() {
        return click_through_alternative_video_interstitial;
    }

    /**
     * 0 unless the ad type carries video.
     */
    public int getVideoDuration() {
        return this.video_duration;
    }

    public TrackerModel getTracker() {
        return this.tracker;
    }

    public int adType() {
        return ad_type;
    }

    public VASTModel getVastModel() {
        return VAST_Model;
    }

    public int getVideoHeight(){
        return this.video_height;
    }
    public int getVideoWidth(){
        return this.video_width;
    }

    // Get tracking links
    public ArrayList<String> getCustomImpressionEventLinks() {
        // Each call builds a new list from the tracker, re-encoding the current publisher values.
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_impression"));
    }

    public ArrayList<String> getCustomClickEventLinks() {
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_click"));
    }

    public ArrayList<String> getCustomImpressionEventLinksInterstitialVideo() {
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_impression_interstitial_video"));
    }

    public ArrayList<String> getCustomClickEventLinksInterstitialVideo() {
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_click_interstitial_video"));
    }

    public ArrayList<String> getCustomImpressionEventLinksVideo() {
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_open_video"));
    }

    public ArrayList<String> getCustomClickEventLinksVideo() {
        return addParamsToCustomTrackingLinks(tracker.getEventLinks("custom_link_click_video"));
    }

    //V2
    public ArrayList<String> getCustomImpressionEventLinksV2() {
        // The 0 selects the default referrer in getReferrer.
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_impression_v2"), 0);
    }

    public ArrayList<String> getCustomClickEventLinksV2() {
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_click_v2"), 0);
    }

    public ArrayList<String> getCustomImpressionEventLinksInterstitialVideoV2() {
        // The 3 selects the video interstitial referrer.
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_impression_interstitial_video_v2"), 3);
    }

    public ArrayList<String> getCustomClickEventLinksInterstitialVideoV2() {
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_click_interstitial_video_v2"), 3);
    }

    public ArrayList<String> getCustomImpressionEventLinksVideoV2() {
        // The 2 selects the video referrer.
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_open_video_v2"), 2);
    }

    public ArrayList<String> getCustomClickEventLinksVideoV2() {
        return addParamsToCustomTrackingLinksV2(tracker.getEventLinks("custom_link_click_video_v2"), 2);
    }

    //New format status
    private void setCustomTrackerV2State(){
        // Builds the V2 lists, each fully encoded, only to test for emptiness; the || chain stops
        // at the first non-empty list.
        if(getCustomImpressionEventLinksV2().size() > 0 || getCustomClickEventLinksV2().size() > 0  || getCustomImpressionEventLinksInterstitialVideoV2().size() > 0
                || getCustomClickEventLinksInterstitialVideoV2().size() > 0 || getCustomImpressionEventLinksVideoV2().size() > 0
                || getCustomClickEventLinksVideoV2().size() > 0){
                is_custom_tracker_v2_enabled = true;
            }
        else{
            is_custom_tracker_v2_enabled = false;
            }
    }

    /**
     * Fixed at construction; the flag is not recomputed afterwards.
     */
    public Boolean isCustomTrackerV2Enabled() {
        return is_custom_tracker_v2_enabled;
    }
}

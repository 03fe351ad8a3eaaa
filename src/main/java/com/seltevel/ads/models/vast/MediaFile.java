package com.seltevel.ads.models.vast;

import java.io.Serializable;

/**
 * A VAST MediaFile: its MIME type, size in pixels, the duration of its Linear in seconds and its
 * link.
 */
public class MediaFile implements Serializable {

    private final String type;
    private final int width;
    private final int height;
    private final int duration;
    private final String link_to_file;

    public MediaFile(String type, int width, int height, int duration, String link_to_file) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.link_to_file = link_to_file;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isImage() {
        return type.startsWith("image/");
    }

    public boolean isVideo() {
        return type.startsWith("video/");
    }

    public boolean isPlayable() {
        return type.equals("text/html");
    }

    /**
     * "large" for a file of 1280 pixels or more on its longer side, the size for Wi-Fi; "small"
     * otherwise.
     */
    public String getSize() {
        return Math.max(width, height) >= 1280 ? "large" : "small";
    }

    public String getLinkToFile() {
        return link_to_file;
    }

    /**
     * The subtype of the MIME type: "png" for image/png, "mp4" for video/mp4.
     */
    public String getExtension() {
        return type.substring(type.indexOf('/') + 1);
    }
}

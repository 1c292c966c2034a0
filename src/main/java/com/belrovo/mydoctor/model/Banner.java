package com.belrovo.mydoctor.model;

/**
 * The image address is the server address, pathImages and image joined. time is how long the
 * banner stays on screen, in seconds; link may be null or empty.
 */
public class Banner {

    private String pathImages;
    private String image;
    private int time;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPathImages() {
        return pathImages;
    }

    public int getTime() {
        return time;
    }
}

/*
 * Groups a media item's file string with its set of size variants; both fields stay null until
 * they are set.
 */
package com.belrovo.mydoctor.communication.response.blog;

public final class MediaDetailsPost {
    private String file;

    private SizesMediaDetailPost sizes;

    public String getFile() {
        return this.file;
    }

    public SizesMediaDetailPost getSizes() {
        return this.sizes;
    }

    public void setFile(String _file) {
        this.file = _file;
    }

    public void setSizes(SizesMediaDetailPost _sizes) {
        this.sizes = _sizes;
    }
}

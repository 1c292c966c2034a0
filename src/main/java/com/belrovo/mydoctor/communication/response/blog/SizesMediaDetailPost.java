/*
 * Groups three size variants of one media item, full, medium and thumbnail, each a SizeMediaDetail
 * with its own source_url; any of them stays null if it is never set, so check it before reading
 * the URL.
 */
package com.belrovo.mydoctor.communication.response.blog;

public final class SizesMediaDetailPost {
    private SizeMediaDetail full;

    private SizeMediaDetail medium;

    private SizeMediaDetail thumbnail;

    public SizeMediaDetail getFull() {
        return this.full;
    }

    public SizeMediaDetail getMedium() {
        return this.medium;
    }

    public SizeMediaDetail getThumbnail() {
        return this.thumbnail;
    }

    public void setFull(SizeMediaDetail _full) {
        this.full = _full;
    }

    public void setMedium(SizeMediaDetail _medium) {
        this.medium = _medium;
    }

    public void setThumbnail(SizeMediaDetail _thumbnail) {
        this.thumbnail = _thumbnail;
    }
}
